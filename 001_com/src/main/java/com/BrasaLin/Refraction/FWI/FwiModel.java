package com.BrasaLin.Refraction.FWI;

import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.Grid;

/**
 * A saved FWI velocity model opened by its name: the velocity grid with the per shot and per
 * receiver results of the inversion (shotMap, receiverMap), views of the model as map and section
 * grids, and the vertical time through the model between two depths (computeValue()).
 */
public class FwiModel extends VelocityGrid
{
	/** The result of the inversion for one shot or receiver: its mean residual. */
	public static class Entry
	{
		public int id;
		public double value;
		public double weight;

		public Entry(int id, double value, double weight)
		{
			this.id = id;
			this.value = value;
			this.weight = weight;
		}
	}

	public HashMap_Integers<Entry> shotMap = new HashMap_Integers<Entry>();
	public HashMap_Integers<Entry> receiverMap = new HashMap_Integers<Entry>();

	/** The value left by computeValue(). */
	public double lastSample;

	/**
	 * Loads the grid by name first; the entries are built from its cell statistics afterwards.
	 */
	public FwiModel(String modelName) throws Exception
	{
		super(modelName);
		buildEntries();
	}

	protected void buildEntries()
	{
		try
		{
			// Both maps are cleared first so that a rebuild never keeps entries of cells that are
			// no longer there.
			shotMap.clear();
			receiverMap.clear();
			for (Object o : shotCells.getValues())
			{
				CellStatistics c = (CellStatistics) o;
				// The entry value is the mean of the cell, signedSum / count (12.0 over 4 hits
				// gives 3.0). The entry goes first and its key second.
				shotMap.put(new Entry(c.cellKey, c.signedSum / c.count, c.weight), c.cellKey);
			}
			for (Object o : receiverCells.getValues())
			{
				CellStatistics c = (CellStatistics) o;
				receiverMap.put(new Entry(c.cellKey, c.signedSum / c.count, c.weight), c.cellKey);
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	public String getName() { return getModelName(); }
	public double getCellSize() { return getBinWidth(); }
	public double getLayerSpacing() { return getBinHeight(); }
	public double getLayerOrigin() { return getDepthOffset(); }
	public int getCountX() { return getBinCountX(); }
	public int getCountY() { return getBinCountY(); }
	public int getLayerCount() { return getBinCountZ(); }

	/**
	 * Smooths the velocities over the given horizontal range; with weighted set, the smoothing
	 * takes the hit weights of the cells into account.
	 */
	public void smooth(float range, boolean weighted)
	{
		try
		{
			// The range in cells, never under 5: a range of 250 with a bin width of 25 gives 10,
			// and 50 gives 2, raised to 5. The 1.0e-6 floor keeps a zero bin width from dividing
			// by zero.
			int cellWidth = Math.max(5, (int) Math.round(range / Math.max(1.0e-6, getBinWidth())));
			// A tenth of the layer count, at least 1: 45 layers give 4.
			int halfLength = Math.max(1, getBinCountZ() / 10);
			if (weighted) updateWeightedModel(cellWidth, halfLength, false, false);
			else smoothVelocityModel(cellWidth, halfLength, false, false);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/** Cell indices of a world position, clamped to the grid. */
	protected int[] clampedCell(double x, double y)
	{
		// Rotates the offset from the origin into the grid axes by the inline angle.
		double offsetX = x - originX, offsetY = y - originY;
		double rx = cosAngle * offsetX + sinAngle * offsetY;
		double ry = cosAngle * offsetY - sinAngle * offsetX;
		int ix = (int) Math.floor(rx * invBinWidth);
		int iy = (int) Math.floor(ry * invBinWidth);
		// Positions off the grid take the nearest edge cell instead of failing.
		ix = Math.max(0, Math.min(binCountX - 1, ix));
		iy = Math.max(0, Math.min(binCountY - 1, iy));
		return new int[] {ix, iy};
	}

	/**
	 * Vertical time (ms) through the model at (x, y) between the depths z and referenceZ,
	 * limited to minValue..maxValue; left in lastSample.
	 */
	public void computeValue(double x, double y, double z, double referenceZ, double minValue, double maxValue)
	{
		try
		{
			// minValue is what stays when the grid is empty or an exception is caught.
			lastSample = minValue;
			if (binCountX < 1 || binCountY < 1 || binCountZ < 1) return;
			int[] cell = clampedCell(x, y);
			// 50 midpoint samples. dz is negative when z lies above referenceZ, so the time uses
			// its absolute value.
			int n = 50;
			double dz = (z - referenceZ) / n;
			double time = 0.0;
			for (int i = 0; i < n; i++)
			{
				float depth = (float) (referenceZ + (i + 0.5) * dz);
				float v = interpolateVelocity(depth, cell[0], cell[1]);
				// Samples with no positive velocity add no time. With dz 20 and v 2000, each step
				// adds 1000 * 20 / 2000 = 10 ms.
				if (v > 0.0f) time += 1000.0 * Math.abs(dz) / v;
			}
			lastSample = Math.max(minValue, Math.min(maxValue, time));
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	protected Grid3D_Conversion mapGeometry()
	{
		Grid3D_Conversion g = new Grid3D_Conversion();
		// Map bins are square and follow the model's rotation and origin. Sections are unrotated,
		// start at (0, depthOffset) and have one bin per layer vertically.
		g.setBinSize(binWidth, binWidth);
		g.setInlineAngle(inlineAngle);
		g.setOrigin(originX, originY);
		g.setBinCounts(binCountX, binCountY);
		return g;
	}

	protected Grid3D_Conversion sectionGeometry(int horizontalCount)
	{
		Grid3D_Conversion g = new Grid3D_Conversion();
		g.setBinSize(binWidth, binHeight);
		g.setInlineAngle(0.0);
		g.setOrigin(0.0, depthOffset);
		g.setBinCounts(horizontalCount, binCountZ);
		return g;
	}

	/** Map of the mean (harmonic) velocity over all layers. */
	public Grid getFullGrid()
	{
		try
		{
			Grid grid = new Grid(mapGeometry());
			float[][] values = grid.getValues();
			for (int x = 0; x < binCountX && x < values.length; x++)
				for (int y = 0; y < binCountY && y < values[x].length; y++)
				{
					double sum = 0.0;
					for (int z = 0; z < binCountZ; z++) sum += travelTimes[x][y][z];
					// Harmonic mean from the slownesses (ms per unit): 0.5 and 1.0 over two layers
					// give 1000 * 2 / 1.5 = 1333. A zero sum gives 0.
					values[x][y] = (sum > 0.0) ? (float) (1000.0 * binCountZ / sum) : 0.0f;
				}
			// Marks the grid as changed, since its values were written in place.
			grid.dirty = true;
			return grid;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		// Null on failure; callers have to check.
		return null;
	}

	/** Section of the velocities along y at column x (horizontal axis y, vertical axis layers). */
	public Grid getSliceX(int xIndex)
	{
		try
		{
			// An out of range index takes the edge column.
			int x = Math.max(0, Math.min(binCountX - 1, xIndex));
			Grid grid = new Grid(sectionGeometry(binCountY));
			float[][] values = grid.getValues();
			for (int y = 0; y < binCountY && y < values.length; y++)
				for (int z = 0; z < binCountZ && z < values[y].length; z++)
					values[y][z] = 1000.0f / travelTimes[x][y][z];
			grid.dirty = true;
			return grid;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		return null;
	}

	/** Section of the velocities along x at row y (horizontal axis x, vertical axis layers). */
	public Grid getSliceY(int yIndex)
	{
		try
		{
			int y = Math.max(0, Math.min(binCountY - 1, yIndex));
			Grid grid = new Grid(sectionGeometry(binCountX));
			float[][] values = grid.getValues();
			for (int x = 0; x < binCountX && x < values.length; x++)
				for (int z = 0; z < binCountZ && z < values[x].length; z++)
					values[x][z] = 1000.0f / travelTimes[x][y][z];
			grid.dirty = true;
			return grid;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		return null;
	}

	/** Map of the velocities at the given depth. */
	public Grid getSliceZ(float depth)
	{
		try
		{
			Grid grid = new Grid(mapGeometry());
			float[][] values = grid.getValues();
			for (int x = 0; x < binCountX && x < values.length; x++)
				for (int y = 0; y < binCountY && y < values[x].length; y++)
					values[x][y] = interpolateVelocity(depth, x, y);
			grid.dirty = true;
			return grid;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		return null;
	}
}
