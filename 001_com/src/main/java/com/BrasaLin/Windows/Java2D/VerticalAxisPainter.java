package com.BrasaLin.Windows.Java2D;

/**
 * A vertical axis strip: values from start at the top to end at the bottom.
 */
public class VerticalAxisPainter extends AxisPainter
{
	public VerticalAxisPainter()
	{
		// true picks the vertical strip; the horizontal painters pass false.
		super(true);
	}
}
