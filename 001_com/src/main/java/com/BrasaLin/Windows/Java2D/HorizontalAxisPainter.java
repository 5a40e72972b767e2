package com.BrasaLin.Windows.Java2D;

/**
 * A horizontal axis strip: values from start at the left to end at the right.
 */
public class HorizontalAxisPainter extends AxisPainter
{
	public HorizontalAxisPainter()
	{
		// The constructor adds nothing beyond the false flag it passes to AxisPainter.
		super(false);
	}
}
