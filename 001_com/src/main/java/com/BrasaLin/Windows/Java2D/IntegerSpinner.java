package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import javax.swing.JComboBox;

/**
 * A drop-down choice of a small whole number (0 to 10, 1 at first): a line width, or the
 * index of a point symbol.
 */
public class IntegerSpinner extends JComboBox<Integer>
{
	public static final int MAX_VALUE = 10;

	public IntegerSpinner()
	{
		try
		{
			for (int i = 0; i <= MAX_VALUE; i++)
				addItem(i);
			// Item i sits at index i, so index 1 holds the value 1.
			setSelectedIndex(1);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public int getValue()
	{
		Object v = getSelectedItem();
		return (v instanceof Integer) ? (Integer)v : 0;
	}

	public void setValue(int value)
	{
		// The index equals the value; 15 becomes 10 and -2 becomes 0.
		setSelectedIndex(Math.max(0, Math.min(MAX_VALUE, value)));
	}

	public Java2D_PointSymbol getPointSymbol()
	{
		Java2D_PointSymbol[] all = Java2D_PointSymbol.values();
		// Values past the last symbol give the last symbol.
		return all[Math.min(getValue(), all.length - 1)];
	}

	public void setPointSymbol(Java2D_PointSymbol symbol)
	{
		if (symbol != null)
			setValue(symbol.ordinal());
	}
}
