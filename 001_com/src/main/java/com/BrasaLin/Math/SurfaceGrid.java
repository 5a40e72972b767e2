package com.BrasaLin.Math;

import com.SoldeBex.Math.Grid3D_Conversion;

/**
 * A Grid of a surface (elevation, time) that can also be sampled between bin centers.
 */
public class SurfaceGrid extends Grid
{
	public SurfaceGrid()
	{
		super();
	}

	public SurfaceGrid(Grid3D_Conversion geometry)
	{
		super(geometry);
	}

	public SurfaceGrid(String fileName)
	{
		super(fileName);
	}

	/**
	 * Value at a world location: with interpolate, bilinear between the four nearest bin centers;
	 * otherwise the value of the bin holding the location.
	 */
	public float valueAt(double worldX, double worldY, boolean interpolate)
	{
		if (!interpolate) return valueAt(worldX, worldY);
		// An empty grid gives 0 in interpolated mode only.
		if (values == null || values.length == 0 || values[0].length == 0) return 0f;
		setWorldLocation(worldX, worldY);
		// fractional bin position from the local coordinates
		double fi = localX / inlineBinSize * inlineIncrement + inlineAtOrigin - inlineMin();
		double fj = localY / crosslineBinSize * crosslineIncrement + crosslineAtOrigin - crosslineMin();
		int ni = values.length, nc = values[0].length;
		// Clamping holds locations outside the grid at the edge values instead of indexing out of
		// range.
		fi = Math.max(0, Math.min(ni - 1, fi));
		fj = Math.max(0, Math.min(nc - 1, fj));
		int i0 = (int) Math.floor(fi), j0 = (int) Math.floor(fj);
		// On the last row or column the second index equals the first, so the weight on it drops
		// out.
		int i1 = Math.min(ni - 1, i0 + 1), j1 = Math.min(nc - 1, j0 + 1);
		double ti = fi - i0, tj = fj - j0;
		double v0 = values[i0][j0] * (1 - tj) + values[i0][j1] * tj;
		double v1 = values[i1][j0] * (1 - tj) + values[i1][j1] * tj;
		return (float) (v0 * (1 - ti) + v1 * ti);
	}
}
