package com.SoldeBex.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTextField;

// reading numbers that the user typed into text fields, and enabling whole groups of widgets
public class Tools_Widget
{
	// the number in the text, or the default where the text holds none; kept within [min, max]
	public static double extractDouble(String text, double defaultValue, double min, double max)
	{
		double value = defaultValue;
		try
		{
			if(text != null && !text.trim().isEmpty())
			{
				value = Double.parseDouble(text.trim());
			}
		}
		catch(NumberFormatException ex)
		{
			value = defaultValue;
		}
		// A parsed "NaN" falls back to the default; infinities are clamped by min and max.
		if(Double.isNaN(value)) value = defaultValue;
		// The default is clamped too.
		if(value < min) value = min;
		if(value > max) value = max;
		return value;
	}

	// as above; where the field's text is not the value returned, the field is set to show it
	public static double extractDouble(JTextField field, double defaultValue, double min, double max)
	{
		try
		{
			String text = field.getText();
			double value = extractDouble(text, defaultValue, min, max);
			// Compared as numbers, so "5.0" for 5 is left alone; only a clamped or unreadable
			// entry is rewritten.
			if(!isSameNumber(text, value)) field.setText(Double.toString(value));
			return value;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return defaultValue;
		}
	}

	public static int extractInteger(String text, int defaultValue, int min, int max)
	{
		int value = defaultValue;
		try
		{
			if(text != null && !text.trim().isEmpty())
			{
				String t = text.trim();
				try
				{
					value = Integer.parseInt(t);
				}
				catch(NumberFormatException nfe)
				{
					// A decimal entry is rounded: "2.5" gives 3, "1e3" gives 1000.
					value = (int) Math.round(Double.parseDouble(t));
				}
			}
		}
		catch(NumberFormatException ex)
		{
			value = defaultValue;
		}
		if(value < min) value = min;
		if(value > max) value = max;
		return value;
	}

	public static int extractInteger(JTextField field, int defaultValue, int min, int max)
	{
		try
		{
			String text = field.getText();
			int value = extractInteger(text, defaultValue, min, max);
			if(!isSameNumber(text, value)) field.setText(Integer.toString(value));
			return value;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return defaultValue;
		}
	}

	// enables or disables the component and, when asked, every component inside it
	public static void setEnabled(Component component, boolean enabled, boolean recursive)
	{
		try
		{
			if(component == null) return;
			component.setEnabled(enabled);
			if(recursive && component instanceof Container)
			{
				for(Component child : ((Container) component).getComponents())
				{
					setEnabled(child, enabled, true);
				}
			}
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}

	protected static boolean isSameNumber(String text, double value)
	{
		try
		{
			// Parsed as a double, so "7" and "7.0" both match 7.
			return text != null && Double.parseDouble(text.trim()) == value;
		}
		catch(NumberFormatException ex)
		{
			return false;
		}
	}
}
