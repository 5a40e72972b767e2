package com.BrasaLin.Math;

import com.SoldeBex.Math.Grid3D_Conversion;

/**
 * Bin geometry that numbers its bins: the id of a bin is
 * (inline - inlineMin) * numCrossline + (crossline - crosslineMin).
 */
public class BinGrid extends Grid3D_Conversion
{
	public BinGrid()
	{
		super();
	}

	/** A bin grid with the geometry of the specified one. */
	public BinGrid(Grid3D_Conversion g)
	{
		super(g.originX, g.originY, g.inlineAtOrigin, g.crosslineAtOrigin, g.inlineIncrement, g.crosslineIncrement,
				g.inlineBinSize, g.crosslineBinSize, g.inlineAngle);
		minInline = g.inlineMin();
		maxInline = g.inlineMax();
		minCrossline = g.crosslineMin();
		maxCrossline = g.crosslineMax();
		// A range with max below min gives a count of 0, so binCount is 0 and toIndex returns -1.
		numInline = Math.max(0, maxInline - minInline + 1);
		numCrossline = Math.max(0, maxCrossline - minCrossline + 1);
	}

	public int binCount()
	{
		return numInline() * numCrossline();
	}

	/** @return The id of the bin holding the world location, or -1 outside the grid. */
	public int toIndex(double worldX, double worldY)
	{
		// Updates the inherited inline and crossline index fields, so concurrent callers on one
		// grid would interfere.
		setWorldLocation(worldX, worldY);
		int i = inlineIndex - inlineMin();
		int j = crosslineIndex - crosslineMin();
		if (i < 0 || j < 0 || i >= numInline() || j >= numCrossline()) return -1;
		// Row-major by inline. With crosslineMin 20 and numCrossline 50, inline inlineMin+2 at
		// crossline 27 gives 2 * 50 + 7 = 107.
		return i * numCrossline() + j;
	}

	/** @return World X of the center of the bin of that id. */
	public double indexToX(int id)
	{
		// Clamped to 1, so a grid with no crosslines does not divide by zero.
		int nc = Math.max(1, numCrossline());
		return getWorldX(inlineMin() + id / nc, crosslineMin() + id % nc);
	}

	/** @return World Y of the center of the bin of that id. */
	public double indexToY(int id)
	{
		int nc = Math.max(1, numCrossline());
		return getWorldY(inlineMin() + id / nc, crosslineMin() + id % nc);
	}
}
