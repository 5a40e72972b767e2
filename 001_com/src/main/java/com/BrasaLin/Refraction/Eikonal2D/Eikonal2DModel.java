package com.BrasaLin.Refraction.Eikonal2D;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * A 2D velocity section along a straight line (origin, azimuth) with nx columns along the line and
 * nz rows down from the top elevation, all spacing apart. setSource() solves the eikonal equation
 * |grad T| = 1/v from a source by fast sweeping (Godunov upwind updates in the four sweep orders);
 * travelTime() then gives the first-arrival time at any point, in ms.
 *
 * The model file: int magic 1000, doubles originX, originY, azimuth (radians from the x axis),
 * topElevation, spacing, ints nx, nz, then nx * nz float velocities, column after column.
 */
public class Eikonal2DModel
{
	protected static final int MAGIC = 1000;
	/**
	 * Marks a node not reached yet; any time at or above this counts as unknown.
	 */
	protected static final double UNKNOWN = Double.MAX_VALUE / 4;

	protected double originX;
	protected double originY;
	protected double azimuth;
	protected double topElevation;
	protected double spacing = 1.0;
	protected int nx;
	protected int nz;
	protected float[][] velocity;
	protected double[][] times;
	protected boolean valid = false;
	protected String path = "";

	/**
	 * No source solved yet, so the first setSource always solves.
	 */
	protected int sourceIndex = -9999;
	protected int firstColumn;
	protected int lastColumn;

	/** Sweeps stop when no time changes by more than this (seconds) or after maxSweeps rounds. */
	public double tolerance = 1.0e-6;
	public int maxSweeps = 20;

	/** Opens the model of a folder (its first model file) or of a file; a bare name is looked for in the model folder. */
	public Eikonal2DModel(String modelPath)
	{
		try
		{
			String p = modelPath;
			// A path that does not exist as given is looked for under the model folder.
			if (!new File(p).exists())
				p = RefractionContext.getInstance().getModelFolder() + File.separator + modelPath;
			File f = new File(p);
			if (f.isDirectory())
			{
				File[] files = f.listFiles();
				if (files == null) return;
				// Files are tried in name order and the first that reads as a model wins. A folder
				// with none leaves the model invalid.
				Arrays.sort(files);
				for (File candidate : files)
				{
					if (candidate.isFile() && read(candidate.getPath())) break;
				}
			}
			else if (Tools_FileSystem.exists_file(p)) read(p);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/** A model from velocities [column][row]. */
	public Eikonal2DModel(double originX, double originY, double azimuth, double topElevation, double spacing, float[][] velocity)
	{
		this.originX = originX;
		this.originY = originY;
		this.azimuth = azimuth;
		this.topElevation = topElevation;
		this.spacing = spacing;
		this.velocity = velocity;
		this.nx = velocity.length;
		this.nz = (nx > 0) ? velocity[0].length : 0;
		this.valid = (nx > 1) && (nz > 1) && (spacing > 0.0);
		this.times = new double[nx][nz];
	}

	protected boolean read(String fileName)
	{
		RandomAccessFile file = null;
		try
		{
			file = new RandomAccessFile(fileName, "r");
			// The header is 52 bytes: the int magic, five doubles and two ints.
			if (file.length() < 52 || file.readInt() != MAGIC) return false;
			originX = file.readDouble();
			originY = file.readDouble();
			azimuth = file.readDouble();
			topElevation = file.readDouble();
			spacing = file.readDouble();
			nx = file.readInt();
			nz = file.readInt();
			if (nx < 2 || nz < 2 || spacing <= 0.0) return false;
			// Long arithmetic keeps a large nx * nz from overflowing int. The file must hold 4
			// bytes per velocity after the header.
			if (file.length() < 52L + 4L * nx * nz) return false;
			velocity = new float[nx][nz];
			for (int i = 0; i < nx; i++)
				for (int k = 0; k < nz; k++)
					velocity[i][k] = file.readFloat();
			times = new double[nx][nz];
			path = fileName;
			valid = true;
			return true;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		finally
		{
			try { if (file != null) file.close(); } catch (Exception ex) {ExceptionMonitor.add(ex);}
		}
		return false;
	}

	public void save(String fileName)
	{
		try
		{
			RandomAccessFile file = new RandomAccessFile(fileName, "rw");
			// Truncating first means a longer old file leaves no stale velocities after the new
			// ones.
			file.setLength(0);
			file.writeInt(MAGIC);
			file.writeDouble(originX);
			file.writeDouble(originY);
			file.writeDouble(azimuth);
			file.writeDouble(topElevation);
			file.writeDouble(spacing);
			file.writeInt(nx);
			file.writeInt(nz);
			for (int i = 0; i < nx; i++)
				for (int k = 0; k < nz; k++)
					file.writeFloat(velocity[i][k]);
			file.close();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	public boolean isValid() { return valid; }
	public String getPath() { return path; }
	public int getCountX() { return nx; }
	public int getCountZ() { return nz; }
	public double getSpacing() { return spacing; }

	/** Distance along the line of a map position. */
	public double distanceAlong(double x, double y)
	{
		return (x - originX) * Math.cos(azimuth) + (y - originY) * Math.sin(azimuth);
	}

	protected double slowness(int i, int k)
	{
		float v = velocity[i][k];
		// A zero or negative velocity is read as slowness 1, a very slow cell, instead of dividing
		// by zero.
		return (v > 0.0f) ? 1.0 / v : 1.0;
	}

	/**
	 * Solves the travel times from a source. A source index of 0 or more that matches the last one
	 * keeps the times already solved; -9999 always solves.
	 * @param shotCoordinate unused by the 2D section (the position comes from x, y)
	 * @param maxOffset only the columns within this distance of the source are solved
	 */
	public void setSource(int index, double shotCoordinate, double x, double y, double z, double maxOffset)
	{
		try
		{
			if (!valid) return;
			if (index >= 0 && index == sourceIndex) return;
			sourceIndex = index;

			double u = distanceAlong(x, y) / spacing;
			double w = (topElevation - z) / spacing;
			u = Math.max(0.0, Math.min(nx - 1, u));
			w = Math.max(0.0, Math.min(nz - 1, w));

			// The solved columns reach two beyond the offset: maxOffset 1000 at spacing 25 solves
			// 42 columns on either side of the source. A maxOffset of 0 or less solves every
			// column.
			int reach = (maxOffset > 0.0) ? 2 + (int) (maxOffset / spacing) : nx;
			firstColumn = Math.max(0, (int) u - reach);
			lastColumn = Math.min(nx - 1, (int) u + reach);

			// Every node is reset, so no time from an earlier source survives.
			for (int i = 0; i < nx; i++) Arrays.fill(times[i], UNKNOWN);

			// exact times at the nodes around the source, with the source cell's slowness
			int i0 = (int) Math.floor(u), k0 = (int) Math.floor(w);
			// Seeds the 4 by 4 nodes around the source with straight-line time at the source
			// cell's slowness; the sweeps grow outward from these.
			for (int i = i0 - 1; i <= i0 + 2; i++)
				for (int k = k0 - 1; k <= k0 + 2; k++)
				{
					if (i < firstColumn || i > lastColumn || k < 0 || k >= nz) continue;
					double d = Math.hypot(i - u, k - w) * spacing;
					int si = Math.max(0, Math.min(nx - 1, (int) Math.round(u)));
					int sk = Math.max(0, Math.min(nz - 1, (int) Math.round(w)));
					times[i][k] = d * slowness(si, sk);
				}

			for (int sweep = 0; sweep < maxSweeps; sweep++)
			{
				double change = 0.0;
				change = Math.max(change, sweep(true, true));
				change = Math.max(change, sweep(false, true));
				change = Math.max(change, sweep(false, false));
				change = Math.max(change, sweep(true, false));
				// Stops once a full round of four sweeps lowers no time by tolerance or more.
				if (change < tolerance) break;
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/** One Gauss-Seidel sweep in the given order; returns the largest change. */
	protected double sweep(boolean forwardX, boolean forwardZ)
	{
		double change = 0.0;
		for (int a = 0; a <= lastColumn - firstColumn; a++)
		{
			int i = forwardX ? firstColumn + a : lastColumn - a;
			for (int b = 0; b < nz; b++)
			{
				int k = forwardZ ? b : nz - 1 - b;
				double tx = Math.min(i > firstColumn ? times[i - 1][k] : UNKNOWN, i < lastColumn ? times[i + 1][k] : UNKNOWN);
				double tz = Math.min(k > 0 ? times[i][k - 1] : UNKNOWN, k < nz - 1 ? times[i][k + 1] : UNKNOWN);
				if (tx >= UNKNOWN && tz >= UNKNOWN) continue;
				double f = slowness(i, k) * spacing;
				double t;
				// Uses a one-sided update when the neighbours differ by at least f. Otherwise t
				// solves (t − tx)² + (t − tz)² = f², so tx = tz = 0.01 and f = 0.01 give 0.01707.
				if (Math.abs(tx - tz) >= f) t = Math.min(tx, tz) + f;
				else t = 0.5 * (tx + tz + Math.sqrt(2.0 * f * f - (tx - tz) * (tx - tz)));
				if (t < times[i][k])
				{
					// A node reached for the first time counts as a change of f, so sweeping goes
					// on while the front still spreads.
					if (times[i][k] < UNKNOWN) change = Math.max(change, times[i][k] - t);
					else change = Math.max(change, f);
					times[i][k] = t;
				}
			}
		}
		return change;
	}

	/** First-arrival time (ms) at a point from the last source; 99999 where there is none. */
	public float travelTime(int index, double x, double y, double z)
	{
		try
		{
			if (!valid) return 99999.0f;
			double u = distanceAlong(x, y) / spacing;
			double w = (topElevation - z) / spacing;
			// Points outside the solved columns return 99999. A depth outside the section is
			// clamped to the top or bottom row.
			if (u < firstColumn || u > lastColumn) return 99999.0f;
			w = Math.max(0.0, Math.min(nz - 1, w));
			int i0 = Math.min(lastColumn, (int) Math.floor(u));
			int k0 = Math.min(nz - 1, (int) Math.floor(w));
			int i1 = Math.min(lastColumn, i0 + 1), k1 = Math.min(nz - 1, k0 + 1);
			double fu = u - i0, fw = w - k0;
			double t00 = times[i0][k0], t10 = times[i1][k0], t01 = times[i0][k1], t11 = times[i1][k1];
			if (t00 >= UNKNOWN || t10 >= UNKNOWN || t01 >= UNKNOWN || t11 >= UNKNOWN) return 99999.0f;
			// Bilinear mix of the four nodes around the point, converted from seconds to ms.
			double t = (1 - fu) * (1 - fw) * t00 + fu * (1 - fw) * t10 + (1 - fu) * fw * t01 + fu * fw * t11;
			return (float) (1000.0 * t);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		return 99999.0f;
	}
}
