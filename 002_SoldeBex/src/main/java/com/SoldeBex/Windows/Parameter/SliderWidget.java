package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SliderWidget extends LinearLayoutWidget implements
	ChangeListener,
	ActionListener,
	DocumentListener
{
	protected ParameterWidgetListenerList listeners = new ParameterWidgetListenerList();

	protected double minValue = 10;
	protected double maxValue = 10;
	protected double value = 10;

	public SliderWidget( IParameterWidgetListener listener, String checkString, String fieldName, int minSize, double value, double minValue, double maxValue )
	{
		super( Direction.Vertical, minSize, fieldName );
		try
		{
			listeners.add( listener );

			// Set the dimension
			this.value = value;
			this.minValue = Math.min( minValue, this.value-0.01 );
			this.maxValue = Math.max( maxValue, this.value+0.01 );
			double range = this.maxValue - this.minValue;

			// Set up the text fields with the data
			{
				valueField.setText( Tools_Strings.doubleToString( this.value, range ) );
				minField.setText( Tools_Strings.doubleToString( this.minValue, range ) );
				maxField.setText( Tools_Strings.doubleToString( this.maxValue, range ) );
				valueDirty = false;
				minDirty = false;
				maxDirty = false;
			}

			// Set up the checkbox if there is one and set it as such
			if( (checkString != null) && (checkString.length() > 0) )
			{
				checkBox = new JCheckBox( checkString );
				checkBox.addActionListener( this );
				addComponent( checkBox, 0 );
			}

			// Create up a second layer
			LinearLayoutWidget bottomLayoutWidget = createLinearLayoutWidget( Direction.Horizontal, 0, null, 0 );
			LinearLayoutWidget lowerLayoutWidget = createLinearLayoutWidget( Direction.Horizontal, 0, null, 0 );

			// Set up the slider and the value box
			bottomLayoutWidget.addComponent( slider, 3 );
			bottomLayoutWidget.addComponent( valueField, 2 );
			valueField.setMinimumSize( new Dimension( 70, 10 ) );

			// Set up the border box
			lowerLayoutWidget.addComponent( new JLabel(messages[0]), 0 );
			lowerLayoutWidget.addComponent( minField, 10 );
			lowerLayoutWidget.addComponent( new JLabel(messages[2]), 0 );
			lowerLayoutWidget.addComponent( maxField, 10 );

			// Set up listening
			{
				valueField.getDocument().addDocumentListener( this );
				minField.getDocument().addDocumentListener( this );
				maxField.getDocument().addDocumentListener( this );

				slider.setMinimum( 0 );
				slider.setMaximum( 1000 );
				slider.addChangeListener( this );

				valueField.addActionListener( this );
				minField.addActionListener( this );
				maxField.addActionListener( this );
			}

			// Finish initializing
			prepareSliderConversion();
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			return;
		}
	}

	public boolean hasCheck() { return (checkBox != null); }

	public void setCheckSelected( boolean value ) throws Exception
	{
		try
		{
			if( checkBox == null ) throw new Exception(messages[1]);
			checkBox.setSelected( value );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			throw ex;
		}
	}

	public boolean isCheckSelected() throws Exception
	{
		try
		{
			if( checkBox == null ) throw new Exception(messages[3]);
			return checkBox.isSelected();
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			throw ex;
		}
	}

	public void setRangeLocked( boolean value )
	{
		try
		{
			rangeLocked = value; this.minField.setEnabled(!rangeLocked ); this.maxField.setEnabled(!rangeLocked );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			return;
		}
	}

	public double getDoubleValue() { return Double.parseDouble(valueField.getText().replace("", "")); }

	public void setDoubleValue( double value )
	{
		try
		{
			this.value = value; this.minValue = Math.min( minValue, value ); this.maxValue = Math.max( maxValue, value ); writeDataToTextFields(); prepareSliderConversion();
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			return;
		}
	}

	public long getLongValue() { return Long.parseLong(valueField.getText()); }

	////////////////////////////////////////////////////////////////////////////
	//
	// In terms of clearly separating the slider and the value from the users
	// perspective, the slider makes sense of expressing everything on a 1000
	// increment basis, while the value box wants to work in the values the way
	// they appear -- with maximums and minimums.
	protected void prepareSliderConversion()
	{
		try
		{
			updatingSlider = true;
			sliderScale = slider.getMaximum() / (maxValue - minValue);
			sliderOffset = 0.0 - (minValue * sliderScale);

			slider.setValue((int)(sliderOffset + (sliderScale * value)));
			updatingSlider = false;
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			return;
		}
	}

	protected void handleValueTextFieldChanged()
	{
		try
		{
			// Place the new value in
			this.value = Double.parseDouble( valueField.getText() );
			if( !rangeLocked )
			{
				this.minValue = Math.min( minValue, value-0.001 );
				this.maxValue = Math.max( maxValue, value+0.001 );
			}
			else
			{
				this.value = Math.max( value, minValue );
				this.value = Math.min( value, maxValue );
			}

			writeDataToTextFields();
			prepareSliderConversion();
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			return;
		}
	}

	protected void writeDataToTextFields()
	{
		try
		{
			double range = this.maxValue - this.minValue;
			valueField.setText( Tools_Strings.doubleToString( this.value, range ) );
			minField.setText( Tools_Strings.doubleToString( this.minValue, range ) );
			maxField.setText( Tools_Strings.doubleToString( this.maxValue, range ) );
			valueDirty = false;
			minDirty = false;
			maxDirty = false;
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			return;
		}
	}

	protected void overwriteMinChanges()
	{
		try
		{
			if( !minDirty ) return;

			double range = this.maxValue - this.minValue;
			minField.setText( Tools_Strings.doubleToString( this.minValue, range ) );
			minDirty = false;
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			return;
		}
	}

	protected void overwriteMaxChanges()
	{
		try
		{
			if( !maxDirty ) return;

			double range = this.maxValue - this.minValue;
			maxField.setText( Tools_Strings.doubleToString( this.maxValue, range ) );
			maxDirty = false;
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			return;
		}
	}

	protected boolean updatingSlider = true;
	protected double sliderScale = 1;
	protected double sliderOffset = 0;
	@Override
	public void stateChanged( ChangeEvent event )
	{
		try
		{
			if( updatingSlider ) return;

			// First, make sure there aren't any border value changes
			overwriteMinChanges();
			overwriteMaxChanges();

			// Get the new slider value
			int sliderValue = slider.getValue();
			value = (sliderValue - sliderOffset) / sliderScale;
			writeDataToTextFields();

			// Send the message
			listeners.send( this );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			return;
		}
	}

	@Override
	public void insertUpdate( DocumentEvent e )
	{
		try
		{
			if( e.getDocument() == valueField.getDocument() )
				valueDirty = true;
			if( e.getDocument() == minField.getDocument() )
				minDirty = true;
			if( e.getDocument() == maxField.getDocument() )
				maxDirty = true;
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			return;
		}
	}

	@Override
	public void removeUpdate( DocumentEvent e )
	{
		try
		{
			if( e.getDocument() == valueField.getDocument() )
				valueDirty = true;
			if( e.getDocument() == minField.getDocument() )
				minDirty = true;
			if( e.getDocument() == maxField.getDocument() )
				maxDirty = true;
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			return;
		}
	}

	@Override
	public void changedUpdate( DocumentEvent e )
	{
		try
		{
			if( e.getDocument() == valueField.getDocument() )
				valueDirty = true;
			if( e.getDocument() == minField.getDocument() )
				minDirty = true;
			if( e.getDocument() == maxField.getDocument() )
				maxDirty = true;
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			return;
		}
	}

	@Override
	public void actionPerformed( ActionEvent event )
	{
		try
		{
			// A check box was modified
			if( event.getSource() == (Object)checkBox )
			{
				listeners.send( this );
				return;
			}

			// The value field was modified
			if( event.getSource() == (Object)valueField )
			{
				handleValueTextFieldChanged();
				listeners.send( this );
				return;
			}

			// The max field was updated
			if( event.getSource() == (Object)maxField )
			{
				maxValue = Double.parseDouble( maxField.getText() );
				minValue = Double.parseDouble( minField.getText() );
				this.value = Math.min( value, maxValue );
				this.minValue = Math.min( minValue, value-0.01 );
			}

			// The min field was updated
			if( event.getSource() == (Object)minField )
			{
				minValue = Double.parseDouble( minField.getText() );
				maxValue = Double.parseDouble( maxField.getText() );
				this.value = Math.max( value, minValue );
				this.maxValue = Math.max( maxValue, value+0.01 );
			}

			writeDataToTextFields();
			prepareSliderConversion();
			listeners.send( this );
			return;
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			try
			{
				this.minValue = Math.min( minValue, value-0.01 );
				this.maxValue = Math.max( maxValue, value+0.01 );
				writeDataToTextFields();
				updatingSlider = true;
				sliderScale = slider.getMaximum() / (maxValue - minValue);
				sliderOffset = 0.0 - (minValue * sliderScale);
				slider.setValue((int)(sliderOffset + (sliderScale * value)));
				updatingSlider = false;
				return;
			}
			catch( Exception exx )
			{
				ExceptionMonitor.add( exx );
				return;
			}
		}
	}

	protected JSlider slider = new JSlider();
	protected JTextField valueField = new JTextField("");
	protected JTextField minField = new JTextField("");
	protected JTextField maxField = new JTextField("");
	protected JCheckBox checkBox = null;
	protected boolean rangeLocked = false;

	protected boolean valueDirty = true;
	protected boolean minDirty = true;
	protected boolean maxDirty = true;

	private static ExceptionMonitor[] exceptionMonitors = null;
	public static void setExceptionMonitors(ExceptionMonitor[] value) { exceptionMonitors = value; } 
	public static ExceptionMonitor[] getExceptionMonitors() { return exceptionMonitors; }

	private static final String messages[];
	static
	{
		setExceptionMonitors(null);

		String decoded[] = new String[4];
		java.util.Arrays.fill(decoded, "");
		int mIndex = 0;

		// Two encoded blocks, each a run of length-prefixed chunks with its own scramble value
		String blocks[] = { "", "" };
		int scrambles[] = { 79, 101 };
		for(int block = 0; block < blocks.length; ++block)
		{
			String data = blocks[block];
			int dataLength = data.length();
			char sep = 3;
			int seekStart = -1;
			int scramble = scrambles[block];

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
						case 0: xValue=8;break;
						case 1: xValue=108;break;
						case 2: xValue=87;break;
						case 3: xValue=8;break;
						case 4: xValue=96;break;
						case 5: xValue=3;break;
						default: xValue=103;break;
					}
					intermediate[i] = (char)(intermediate[i] ^ (xValue ^ scramble));
				}

				// Write it into the messages
				decoded[mIndex++] = (new String(intermediate)).intern();

				// Update the trackers
				seekStart += sep;
				if( seekStart >= dataLength )
					break;
				sep = data.charAt(seekStart);
			}
		}
		messages = decoded;
	}

	/**
	 * Creates a slider widget
	 * @param listener The listener to which notification of changes will be sent
	 * @param checkString The label of the check box, if not provided, or empty, then no check box appears
	 * @param fieldName The name of the field displayed on the left
	 * @param minSize The minimum width of the left field, used to align multiple sliders if desired
	 * @param value The value of the slider
	 * @param minValue The minimum officially allowed value
	 * @param maxValue The maximum officially allowed  value
	 */
}
