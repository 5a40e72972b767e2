package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;

public class TextFieldDouble extends TextFieldBase
{
	public TextFieldDouble()
	{
		super( DataType.Double );
		try
		{
			setText( "" );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			return;
		}
	}

	protected double rangeMinValue = 0;
	protected double rangeMaxValue = 0;
	protected boolean hasRange = false;
	protected void setRange( double minValue, double maxValue ) { rangeMinValue = minValue; rangeMaxValue = maxValue; hasRange = true; }
	public double rangeMax() { return rangeMaxValue; }
	public double rangeMin() { return rangeMinValue; }
	public boolean rangeSet() { return hasRange; }
	public void clearRange() { hasRange = false; }

	public double getDouble( double fallbackValue )
	{
		try
		{
			// Make sure it's cleaned up
			if( !valid )
			{
				updating = true;
				setText( Double.toString(fallbackValue) );
				valid = true;
				setForeground( Color.black );
				updating = false;
				return fallbackValue;
			}

			// Make sure the value even is in range
			double value = Double.parseDouble( getText() );
			if( !hasRange )
				return value;
			if( value < rangeMinValue )
			{
				updating = true;
				setText( Double.toString(rangeMinValue) );
				valid = true;
				setForeground( Color.black );
				updating = false;
				return rangeMinValue;
			}
			if( value > rangeMaxValue )
			{
				updating = true;
				setText( Double.toString(rangeMaxValue) );
				valid = true;
				setForeground( Color.black );
				updating = false;
				return rangeMaxValue;
			}

			// Yeah, accept it
			return value;
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			return fallbackValue;
		}
	}

	@Override
	public boolean checkText()
	{
		// Save it off and check for any badness
		double value = 0.0;
		try
		{
			// Try to parse this value
			value = Double.parseDouble( getText() );
		}
		catch( Exception ex )
		{
			// It is not a double, so definitely not okay
			badnessReason = messages[0];
			setForeground( Color.red );
			return false;
		}

		// If there is no range, we can leave now with success
		if( !hasRange )
		{
			setForeground( Color.black );
			return true;
		}

		// With the range we have to see if we can leave
		if( !(value < rangeMinValue) && !(value > rangeMaxValue) )
		{
			setForeground( Color.black );
			return true;
		}

		// It is definitely not okay
		setForeground( Color.red );
		badnessReason = messages[1];
		return false;
	}

	private static final String[] messages = TextFieldDouble.assembleMessageList();
	private static String[] assembleMessageList()
	{
		String[] messages = new String[2];
		java.util.Arrays.fill(messages, "");
		String data = "";
		char sep = (char)22;
		int seekStart = -1;
		int dataLength = data.length();
		int mIndex = 0;

		while(dataLength > 0)
		{
			// Do the decode
			seekStart += 1;
			char intermediate[] = data.substring(seekStart, seekStart + sep).toCharArray();
			int iLength = intermediate.length;

			for(int i = 0; i < iLength; ++i)
			{
				int kIndex = i%7;
				int xValue = 0;
				switch(kIndex)
				{
					case 0: xValue=97;break;
					case 1: xValue=114;break;
					case 2: xValue=5;break;
					case 3: xValue=107;break;
					case 4: xValue=32;break;
					case 5: xValue=121;break;
					default: xValue=16;break;
				}
				intermediate[i] = (char)(intermediate[i] ^ (xValue ^ 37));
			}

			
			// Write it into the messages
			messages[mIndex++] = (new String(intermediate)).intern();

			// Update the trackers
			seekStart += sep;
			if( seekStart >= dataLength )
				break;
			sep = data.charAt(seekStart);
		}

		return messages;
	}
}
