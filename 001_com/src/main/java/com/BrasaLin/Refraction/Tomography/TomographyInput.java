package com.BrasaLin.Refraction.Tomography;

import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

/**
 * The refraction tomography model: a 3D grid of sizeX by sizeY columns of sizeZ cells, cellSize apart,
 * from (originX, originY) and down from the top elevation, holding the slowness (ms per unit) of each
 * cell (speed), the accumulated slowness corrections (refraction), their weights and the ray density,
 * and per column the top and base cell (lowerBound, upperBound). It traces straight rays through the
 * cells (trace(), addRay()), fills vertical sections along a path (traceToGrid()) and back-projects
 * travel-time residuals into the accumulators (addWeight(), updateGrid()), SIRT fashion.
 */
public class TomographyInput
{
	/** Residual statistics of one shot or receiver. */
	public static class TraceEntry
	{
		/**
		 * Mean signed residual of the entry; the per-call values are not kept.
		 */
		public int id;
		public int hits = 0;
		public double sumTime = 0.0;
		public double sumResidual = 0.0;
		public double residual = 0.0;
		public double x, y, z;

		public TraceEntry(int id)
		{
			this.id = id;
		}

		/**
		 * sumTime sums absolute values, residual the signed mean: add(2) then add(-4) gives hits
		 * 2, sumResidual -2, residual -1, sumTime 6.
		 */
		public void add(float residualValue)
		{
			hits++;
			sumResidual += residualValue;
			sumTime += Math.abs(residualValue);
			residual = sumResidual / hits;
		}
	}

	protected int sizeX, sizeY, sizeZ;
	protected double cellSize;
	protected double originX, originY, topElevation;
	protected float[][][] speed;
	protected float[][][] refraction;
	protected float[][][] weights;
	protected float[][][] density;
	protected float[][] lowerBound;
	protected float[][] upperBound;

	public HashMap_Integers<TraceEntry> shotEntries = new HashMap_Integers<TraceEntry>();
	public HashMap_Integers<TraceEntry> receiverEntries = new HashMap_Integers<TraceEntry>();

	/** Position left by makePositionFromIndex(); index left by toGridIndex(); time left by trace()/addRay(). */
	public double x, y, z;
	public double lastIndex;
	public double travelTime;

	protected ArrayList<int[]> rayCells = new ArrayList<int[]>();
	protected ArrayList<Float> rayLengths = new ArrayList<Float>();

	public TomographyInput(int sizeX, int sizeY, int sizeZ, double cellSize, double originX, double originY, double topElevation, float slowness)
	{
		// Sizes of at least 1 and a positive cellSize keep every array non-empty and every
		// division by cellSize finite.
		this.sizeX = Math.max(1, sizeX);
		this.sizeY = Math.max(1, sizeY);
		this.sizeZ = Math.max(1, sizeZ);
		this.cellSize = (cellSize > 0.0) ? cellSize : 1.0;
		this.originX = originX;
		this.originY = originY;
		this.topElevation = topElevation;
		speed = new float[this.sizeX][this.sizeY][this.sizeZ];
		refraction = new float[this.sizeX][this.sizeY][this.sizeZ];
		weights = new float[this.sizeX][this.sizeY][this.sizeZ];
		density = new float[this.sizeX][this.sizeY][this.sizeZ];
		lowerBound = new float[this.sizeX][this.sizeY];
		upperBound = new float[this.sizeX][this.sizeY];
		for (int i = 0; i < this.sizeX; i++)
			for (int j = 0; j < this.sizeY; j++)
			{
				java.util.Arrays.fill(speed[i][j], slowness);
				// Columns start open down to the last layer; lowerBound stays 0 until
				// commitEntries() sets it.
				upperBound[i][j] = this.sizeZ - 1;
			}
	}

	/** A copy for a job: the model (speed, bounds, entries) is shared, the accumulators are its own. */
	public TomographyInput(TomographyInput other)
	{
		// Speed, bounds and entries are the same arrays and maps as the other's, so a change
		// through either is seen by both. Accumulators and the ray lists start empty here, so
		// addRay() and addWeight() on a copy never touch the other's.
		sizeX = other.sizeX; sizeY = other.sizeY; sizeZ = other.sizeZ;
		cellSize = other.cellSize;
		originX = other.originX; originY = other.originY; topElevation = other.topElevation;
		speed = other.speed;
		lowerBound = other.lowerBound;
		upperBound = other.upperBound;
		shotEntries = other.shotEntries;
		receiverEntries = other.receiverEntries;
		refraction = new float[sizeX][sizeY][sizeZ];
		weights = new float[sizeX][sizeY][sizeZ];
		density = new float[sizeX][sizeY][sizeZ];
	}

	public int getSizeX() { return sizeX; }
	public int getSizeY() { return sizeY; }
	public int getSizeZ() { return sizeZ; }
	public int getNx() { return sizeX; }
	public int getNy() { return sizeY; }
	public int getNz() { return sizeZ; }
	public double getCellSize() { return cellSize; }
	public double getGridSpacing() { return cellSize; }
	public double gridWidth() { return sizeX * cellSize; }
	public double gridHeight() { return sizeY * cellSize; }
	public float[][][] getSpeed() { return speed; }
	public float[][][] getSlownessGrid() { return speed; }
	public float[][][] getRefraction() { return refraction; }
	public float[][][] getWeights() { return weights; }
	public float[][][] getDensity() { return density; }
	public float[][] getLowerBound() { return lowerBound; }
	public float[][] getUpperBound() { return upperBound; }

	/** Centre of cell (ix, iy, iz) into x, y, z (z an elevation). */
	public void makePositionFromIndex(int ix, int iy, int iz)
	{
		x = originX + (ix + 0.5) * cellSize;
		y = originY + (iy + 0.5) * cellSize;
		z = topElevation - (iz + 0.5) * cellSize;
	}

	/** Column index (ix * sizeY + iy) of a position into lastIndex, clamped to the grid where asked. */
	public void toGridIndex(double px, double py, boolean clampX, boolean clampY)
	{
		// floor, not a cast: px 5 left of the origin with cellSize 10 gives -1, not 0. Without
		// clamping, lastIndex can fall outside 0 to sizeX * sizeY - 1.
		int ix = (int) Math.floor((px - originX) / cellSize), iy = (int) Math.floor((py - originY) / cellSize);
		if (clampX) ix = Math.max(0, Math.min(sizeX - 1, ix));
		if (clampY) iy = Math.max(0, Math.min(sizeY - 1, iy));
		lastIndex = (double) ix * sizeY + iy;
	}

	protected int[] cellOf(double px, double py, double pz)
	{
		int ix = (int) Math.floor((px - originX) / cellSize);
		int iy = (int) Math.floor((py - originY) / cellSize);
		// Layers count down from topElevation; a point above the top gives a negative iz and so
		// null.
		int iz = (int) Math.floor((topElevation - pz) / cellSize);
		if (ix < 0 || iy < 0 || iz < 0 || ix >= sizeX || iy >= sizeY || iz >= sizeZ) return null;
		return new int[] {ix, iy, iz};
	}

	/** A section as long as the grid's diagonal, one row per layer. */
	public TomographyGrid createGrid()
	{
		// In cells, two more than the diagonal: 30 by 40 columns give 52.
		int n = 2 + (int) Math.ceil(Math.hypot(sizeX, sizeY));
		return new TomographyGrid(cellSize, 0.0, n, sizeZ);
	}

	public TomographyGrid createRay() { return createGrid(); }

	/** Fills a section with the slowness below the straight line from (sx, sy) to (rx, ry). */
	public void fillGrid(TomographyGrid grid, double sx, double sy, double rx, double ry)
	{
		try
		{
			double length = Math.hypot(rx - sx, ry - sy);
			// At least 2 columns, so columns - 1 is never zero. Length 95 with cellSize 10 gives
			// 11 columns, step 9.5.
			int columns = Math.max(2, 1 + (int) Math.ceil(length / cellSize));
			if (columns != grid.sizeX || grid.sizeY != sizeZ) grid.resize(columns, sizeZ);
			// A zero-length path keeps the cell size as its step.
			grid.step = (length > 0.0) ? length / (columns - 1) : cellSize;
			grid.x0 = 0.0;
			grid.startX = sx; grid.startY = sy; grid.endX = rx; grid.endY = ry;
			for (int i = 0; i < columns; i++)
			{
				double f = (double) i / (columns - 1);
				int ix = (int) Math.floor((sx + f * (rx - sx) - originX) / cellSize);
				int iy = (int) Math.floor((sy + f * (ry - sy) - originY) / cellSize);
				// Path points off the grid read the nearest edge column.
				ix = Math.max(0, Math.min(sizeX - 1, ix));
				iy = Math.max(0, Math.min(sizeY - 1, iy));
				for (int k = 0; k < sizeZ; k++)
				{
					// Row k lies k * step down; step 9.5 with cellSize 10 puts row 3 in layer 2,
					// and deep rows repeat the last layer.
					int kk = (int) Math.min(sizeZ - 1, Math.floor(k * grid.step / cellSize));
					grid.times[k][i] = speed[ix][iy][kk];
				}
			}
			grid.lastRow = sizeZ - 1;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	public void traceToGrid(TomographyGrid grid, double sx, double sy, double rx, double ry) { fillGrid(grid, sx, sy, rx, ry); }
	public void traceRay(TomographyGrid grid, double sx, double sy, double rx, double ry) { fillGrid(grid, sx, sy, rx, ry); }

	/** Straight ray from (sx, sy, sz) to (rx, ry, rz): its cells and lengths, and its time (ms) in travelTime. */
	public void addRay(double sx, double sy, double sz, double rx, double ry, double rz)
	{
		rayCells.clear();
		rayLengths.clear();
		travelTime = 0.0;
		double length = Math.sqrt((rx - sx) * (rx - sx) + (ry - sy) * (ry - sy) + (rz - sz) * (rz - sz));
		// Four midpoint samples per cell length: length 25, cellSize 10 gives 10 segments of 2.5.
		// A zero-length ray gives one segment of length 0.
		int n = Math.max(1, (int) Math.ceil(4.0 * length / cellSize));
		float segment = (float) (length / n);
		for (int s = 0; s < n; s++)
		{
			double f = (s + 0.5) / n;
			int[] c = cellOf(sx + f * (rx - sx), sy + f * (ry - sy), sz + f * (rz - sz));
			// Samples off the grid are dropped, so travelTime and the summed lengths cover only
			// the part inside.
			if (c == null) continue;
			rayCells.add(c);
			rayLengths.add(segment);
			travelTime += segment * speed[c[0]][c[1]][c[2]];
		}
	}

	public void trace(double sx, double sy, double sz, double rx, double ry, double rz)
	{
		addRay(sx, sy, sz, rx, ry, rz);
	}

	/** Back-projects the residual of the last straight ray (observed minus traced, ms) along its cells. */
	public void addWeight(float observed, float weight)
	{
		try
		{
			double total = 0.0;
			for (float l : rayLengths) total += l;
			// A ray with no cells inside the grid, or of zero length, adds nothing.
			if (total <= 0.0) return;
			// Residual spread evenly per unit length: observed 12 ms, traced 10 ms over 40 units
			// gives 0.05 ms per unit.
			double correction = (observed - travelTime) / total;
			for (int i = 0; i < rayCells.size(); i++)
			{
				int[] c = rayCells.get(i);
				float w = weight * rayLengths.get(i);
				// refraction / weights is the weighted mean of the corrected slowness of the cell.
				refraction[c[0]][c[1]][c[2]] += (float) (w * (speed[c[0]][c[1]][c[2]] + correction));
				weights[c[0]][c[1]][c[2]] += w;
				// Density sums unweighted length.
				density[c[0]][c[1]][c[2]] += rayLengths.get(i);
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/**
	 * Back-projects the residual of a recorded section ray into the cells below the section path,
	 * damped, in a few inner passes.
	 */
	public void updateGrid(TomographyGrid ray, float observed, float weight, int innerIterations, float damping)
	{
		try
		{
			double total = 0.0;
			for (float l : ray.hitLengths) total += l;
			if (total <= 0.0) return;
			double residual = observed - ray.travelTime;
			double correction = 0.0;
			// At least one pass. After p passes the correction holds 1 - (1 - damping)^p of the
			// residual: damping 0.5 over 3 passes gives 0.875.
			for (int pass = 0; pass < Math.max(1, innerIterations); pass++)
			{
				correction += damping * residual / total;
				residual -= damping * residual;
			}
			for (int i = 0; i < ray.hitCells.size(); i++)
			{
				int[] rc = ray.hitCells.get(i);
				// rc[1] is the section column, rc[0] the row; the column maps back to its point on
				// the path.
				double f = (ray.sizeX > 1) ? (double) rc[1] / (ray.sizeX - 1) : 0.0;
				// Row centre as an elevation, rows being step apart below topElevation.
				int[] c = cellOf(ray.startX + f * (ray.endX - ray.startX), ray.startY + f * (ray.endY - ray.startY), topElevation - (rc[0] + 0.5) * ray.step);
				if (c == null) continue;
				float w = weight * ray.hitLengths.get(i);
				refraction[c[0]][c[1]][c[2]] += (float) (w * (speed[c[0]][c[1]][c[2]] + correction));
				weights[c[0]][c[1]][c[2]] += w;
				density[c[0]][c[1]][c[2]] += ray.hitLengths.get(i);
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/** Top cell of each column from the shot elevations (the entries' z). */
	public void commitShots() { commitEntries(shotEntries); }

	/** Top cell of each column from the receiver elevations (the entries' z). */
	public void commitReceivers() { commitEntries(receiverEntries); }

	/**
	 * Shots and receivers write the same lowerBound: a column gets the value of the last entry
	 * visited in it.
	 */
	protected void commitEntries(HashMap_Integers<TraceEntry> entries)
	{
		try
		{
			for (Object o : entries.getValues())
			{
				TraceEntry e = (TraceEntry) o;
				int ix = (int) Math.floor((e.x - originX) / cellSize), iy = (int) Math.floor((e.y - originY) / cellSize);
				// Entries off the grid are skipped.
				if (ix < 0 || iy < 0 || ix >= sizeX || iy >= sizeY) continue;
				// Elevations above the top give layer 0.
				lowerBound[ix][iy] = (float) Math.max(0.0, Math.floor((topElevation - e.z) / cellSize));
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
