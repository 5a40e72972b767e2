package com.BrasaLin.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

/********************************************************************************
 * 
 * This class deals with line height and color that is uses to outline graphical objects.
 * 
 *
 */		
public class StrokeStyles
{
	public static Stroke THIN_STROKE = new BasicStroke(0f);// width of a pixel is always as wide as the screen resolution of the device.
	public static Stroke NORMAL_STROKE = new BasicStroke(1f);// width of a pixel is 1 screen pixel wide.
	public static Stroke MEDIUM_STROKE = new BasicStroke(2f);
	public static Stroke THICK_STROKE = new BasicStroke(3f);
	public static Stroke THICKER_STROKE = new BasicStroke(4f);

	public static Stroke DASHED_STROKE = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10f, new float[]{10f}, 0f);
	public static Stroke DASHED_MEDIUM_STROKE = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10f, new float[]{10f}, 0f);
	public static Stroke DASHED_THICK_STROKE = new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 15f, new float[]{10f, 10f}, 5f);
	public static Stroke DASHED_THICKEST_STROKE = new BasicStroke(5, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 15f, new float[]{10f, 10f}, 5f);
	
	// Returns a lighter version of specified color by averaging the specified color with white.
	public static Color lighten(Color baseColor)
	{
		try
		{
			int r = (255 + baseColor.getRed())/2;
			int g = (255 + baseColor.getGreen())/2;
			int b = (255 + baseColor.getBlue())/2;
			Color neutralColor = new Color(r, g, b);
			return neutralColor;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return baseColor;
		}
	}
	public static void setStrings(String[] _strings)
	{
		StrokeStyles.strings = _strings;
	}
	public static  String[] getStrings()
	{
		return strings;
	}
	private static String[] strings;
	static
	{
		setStrings(new String[4]);
	}
}
