package com.BrasaLin.Geometry;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.SessionStore;

/**
 * Survey bin geometry found from trace locations: each location (inline, crossline, x, y) adds to
 * two least-squares fits x = a0 + a1 inline + a2 crossline and y = b0 + b1 inline + b2 crossline,
 * from which computeGeometry sets the origin (at the first inline and crossline), the bin sizes
 * and the inline angle. The geometry is saved to and loaded from a geometry file.
 */
public class GeometryLoader extends Grid3D_Conversion
{
	protected double[][] normal = new double[3][3];
	protected double[] sumX = new double[3];
	protected double[] sumY = new double[3];
	protected long locationCount = 0;
	protected int firstInline = Integer.MAX_VALUE;
	protected int lastInline = Integer.MIN_VALUE;
	protected int firstCrossline = Integer.MAX_VALUE;
	protected int lastCrossline = Integer.MIN_VALUE;

	/** Adds one trace location. */
	public void addLocation(int inline, int crossline, double x, double y)
	{
		// Accumulates the normal equations: normal sums row times row, and sumX and sumY sum row
		// times x and y.
		double[] row = {1.0, inline, crossline};
		for (int i = 0; i < 3; i++)
		{
			for (int j = 0; j < 3; j++) normal[i][j] += row[i] * row[j];
			sumX[i] += row[i] * x;
			sumY[i] += row[i] * y;
		}
		locationCount++;
		firstInline = Math.min(firstInline, inline);
		lastInline = Math.max(lastInline, inline);
		firstCrossline = Math.min(firstCrossline, crossline);
		lastCrossline = Math.max(lastCrossline, crossline);
	}

	public long locationCount() { return locationCount; }

	/** Forgets the locations added. */
	public void clearLocations()
	{
		normal = new double[3][3];
		sumX = new double[3];
		sumY = new double[3];
		locationCount = 0;
		firstInline = Integer.MAX_VALUE;
		lastInline = Integer.MIN_VALUE;
		firstCrossline = Integer.MAX_VALUE;
		lastCrossline = Integer.MIN_VALUE;
	}

	/**
	 * Sets the geometry from the locations added.
	 *
	 * @return false if the locations don't span two directions.
	 */
	public boolean computeGeometry()
	{
		try
		{
			// Fewer than three locations cannot fix three coefficients.
			if (locationCount < 3) return false;
			SessionStore n = new SessionStore(3, 3);
			// The rows are copied so the SessionStore does not share the accumulator arrays.
			for (int i = 0; i < 3; i++) n.data[i] = normal[i].clone();
			SessionStore inverse = n.inverse();
			SessionStore bx = new SessionStore(3, 1), by = new SessionStore(3, 1);
			for (int i = 0; i < 3; i++) { bx.data[i][0] = sumX[i]; by.data[i][0] = sumY[i]; }
			SessionStore a = inverse.multiply(bx), b = inverse.multiply(by);
			double a0 = a.data[0][0], a1 = a.data[1][0], a2 = a.data[2][0];
			double b0 = b.data[0][0], b1 = b.data[1][0], b2 = b.data[2][0];
			inlineAtOrigin = firstInline;
			crosslineAtOrigin = firstCrossline;
			inlineIncrement = 1;
			crosslineIncrement = 1;
			// The origin is the fitted position of the first inline and crossline, not a measured
			// location.
			originX = a0 + a1 * firstInline + a2 * firstCrossline;
			originY = b0 + b1 * firstInline + b2 * firstCrossline;
			// The bin size is the length of the step per inline. Example: a1 = 3 and b1 = 4 give
			// 5.
			inlineBinSize = Math.sqrt(a1 * a1 + b1 * b1);
			crosslineBinSize = Math.sqrt(a2 * a2 + b2 * b2);
			// Angle in radians from the x axis.
			inlineAngle = Math.atan2(b1, a1);
			computeInternals(false);
			minInline = firstInline;
			maxInline = lastInline;
			minCrossline = firstCrossline;
			maxCrossline = lastCrossline;
			// Inclusive count: inlines 100 to 150 give 51.
			numInline = maxInline - minInline + 1;
			numCrossline = maxCrossline - minCrossline + 1;
			return true;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		return false;
	}

	/** Reads the geometry from a geometry file. */
	public void load(String fileName)
	{
		read(fileName);
	}
}
