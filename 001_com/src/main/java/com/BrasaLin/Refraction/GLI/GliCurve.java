package com.BrasaLin.Refraction.GLI;

import com.BrasaLin.Windows.Java2D.PaintContext;

import java.awt.Color;
import java.io.RandomAccessFile;

/**
 * A refraction curve of the GLI model at one map position, drawn in its own colour; with the offset
 * enabled and a moveout velocity set, the times are drawn reduced by offset / moveout velocity.
 */
public class GliCurve extends RefractionCurve
{
	public Color curveColor = Color.BLUE;
	public boolean moveoutEnabled = false;
	public double moveoutVelocity = 5000.0;
	protected boolean offsetEnabled = false;

	public GliCurve()
	{
	}

	public GliCurve(RandomAccessFile inputStream) throws Exception
	{
		super(inputStream);
		// Computed right after reading, so a loaded curve can be drawn at once.
		computeCurve(false);
	}

	/** Offset reduction on or off; the curve is recomputed from its points. */
	public void setOffsetEnabled(boolean enabled)
	{
		offsetEnabled = enabled;
		// The reduction is set before the recompute so that computeCurve() uses the new setting.
		applyReduction();
		computeCurve(false);
	}

	public boolean isOffsetEnabled() { return offsetEnabled; }

	protected void applyReduction()
	{
		// Reduces only with the offset and the moveout both on and a positive velocity. Otherwise
		// offsetScale keeps the last positive velocity.
		useOffset = offsetEnabled && moveoutEnabled && moveoutVelocity > 0.0;
		if (moveoutVelocity > 0.0) offsetScale = moveoutVelocity;
	}

	@Override
	public void paint(PaintContext paintContext, int aTag)
	{
		// Applied again on every paint, so direct changes to moveoutEnabled or moveoutVelocity
		// show up on the next paint.
		applyReduction();
		if (curveColor != null) color = curveColor;
		super.paint(paintContext, aTag);
	}
}
