package com.BrasaLin.Refraction.Uphole;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.Uphole.ColumnPickerDialog;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * An uphole survey: for each uphole its position and its vertical time-depth pairs, read from the
 * uphole table of the project database (schema name). From these it gives the velocity profile
 * below any point (inverse-distance weighted interval velocities), the depth reached between two
 * vertical times, and a sampled depth model (build()).
 *
 * The uphole table's columns, by position unless setColumns() names them: uphole id, depth, one-way
 * vertical time (ms), then optionally x, y.
 */
public class Guard
{
	/** One uphole: position and time-depth pairs sorted by depth. */
	public static class Uphole
	{
		public int id;
		public double x;
		public double y;
		public ArrayList<double[]> pairs = new ArrayList<double[]>();

		/** Vertical time (ms) at a depth, linear between the pairs (from 0 at the surface). */
		public double timeAt(double depth)
		{
			// Starts from time 0 at depth 0; needs pairs sorted by depth, as load() leaves them.
			double d0 = 0.0, t0 = 0.0;
			for (double[] p : pairs)
			{
				if (depth <= p[0])
				{
					// Floor keeps two pairs at the same depth from dividing by zero.
					double f = (depth - d0) / Math.max(1.0e-9, p[0] - d0);
					return t0 + f * (p[1] - t0);
				}
				d0 = p[0];
				t0 = p[1];
			}
			// Past the last pair, the slope of the last two continues: (10, 5) and (20, 8) give 11
			// ms at depth 30.
			if (pairs.size() >= 2)
			{
				double[] a = pairs.get(pairs.size() - 2), b = pairs.get(pairs.size() - 1);
				double slope = (b[1] - a[1]) / Math.max(1.0e-9, b[0] - a[0]);
				return t0 + (depth - d0) * slope;
			}
			// One pair is a line through the surface: (10, 5) gives 10 ms at depth 20. No pairs
			// give 0.
			return (d0 > 0.0) ? t0 * depth / d0 : 0.0;
		}

		/** Interval velocity (units per second) at a depth. */
		public double velocityAt(double depth, double step)
		{
			// 1000 turns ms into seconds: step 0.5 over 0.25 ms gives 2000. A time that does not
			// increase gives 0.
			double dt = timeAt(depth + step) - timeAt(depth);
			return (dt > 1.0e-9) ? 1000.0 * step / dt : 0.0;
		}

		public double maxDepth()
		{
			return pairs.isEmpty() ? 0.0 : pairs.get(pairs.size() - 1)[0];
		}
	}

	/** The uphole tables of this session by name. */
	protected static final java.util.HashMap<String, Table_Abstract> tables = new java.util.HashMap<String, Table_Abstract>();

	protected String name = null;
	protected ArrayList<Uphole> upholes = new ArrayList<Uphole>();
	/**
	 * Column positions of id, depth, time, x, y.
	 */
	protected int[] columns = {0, 1, 2, 3, 4};
	protected boolean useLocations = true;
	protected boolean error = false;

	protected double minimumDepth = 0.0;
	protected double maximumDepth = 0.0;
	protected double spacing = 0.0;
	protected double rangeDepth = 0.0;
	protected boolean rangeAutomatic = false;

	protected double modelStep = 0.0;
	protected double modelDepth = 0.0;
	protected double[] modelTimes = new double[0];

	public Guard()
	{
	}

	/** The guard of a new uphole table: its name and rows as given. */
	public static Guard create(UpholeInfo info)
	{
		Guard guard = new Guard();
		try
		{
			guard.name = info.name;
			guard.load(loadSourceTable(info));
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); guard.error = true;}
		// Returned even when loading fails, with the error flag set.
		return guard;
	}

	/** The table an uphole description refers to: its own, or the one registered under its name. */
	public static Table_Abstract loadSourceTable(UpholeInfo info) throws Exception
	{
		if (info.table != null)
		{
			// Registered so later guards can find the table by name alone; a null name is not
			// registered.
			if (info.name != null) tables.put(info.name, info.table);
			return info.table;
		}
		// The table found is also written back into info.
		info.table = tables.get(info.name);
		if (info.table == null) throw new Exception(info.name);
		return info.table;
	}

	public void setName(String name)
	{
		this.name = name;
		reload();
	}

	public String getSchemaName() { return name; }
	public DatabaseConnection getDatabase() { return RefractionContext.getInstance().getDatabase(); }
	public boolean isValid() { return !error && !upholes.isEmpty(); }
	public boolean hasError() { return error; }
	public ArrayList<Uphole> getUpholes() { return upholes; }

	/** The uphole table the guard reads; null while none is named. */
	public Table_Abstract getColumnSet()
	{
		try
		{
			return (name == null) ? null : loadSourceTable(nameInfo());
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		return null;
	}

	/** Column roles from the column picker: the row order gives id, depth, time, x, y. */
	public void setColumns(ArrayList<ColumnPickerDialog.ColumnRow> rows, boolean useLocations)
	{
		try
		{
			this.useLocations = useLocations;
			Table_Abstract table = (name == null) ? null : loadSourceTable(nameInfo());
			// Rows beyond the five roles are ignored; a name not in the table keeps the earlier
			// index.
			for (int i = 0; i < rows.size() && i < columns.length; i++)
			{
				String column = rows.get(i).nameCombo.getSelectedString();
				if (table != null && column != null && table.column_exists(column))
					columns[i] = table.column_indexOfColumn(column);
			}
			reload();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	protected UpholeInfo nameInfo()
	{
		UpholeInfo info = new UpholeInfo();
		info.name = name;
		return info;
	}

	protected void reload()
	{
		try
		{
			// An unnamed guard keeps its upholes and error flag.
			if (name == null || name.length() < 1) return;
			load(loadSourceTable(nameInfo()));
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); error = true;}
	}

	/** Reads the upholes from a table. */
	public void load(Table_Abstract table) throws Exception
	{
		upholes.clear();
		error = false;
		if (table == null) { error = true; return; }
		int n = table.column_count();
		if (columns[0] >= n || columns[1] >= n || columns[2] >= n) { error = true; return; }
		// Without both position columns every uphole stays at (0, 0), so all get equal weights.
		boolean located = useLocations && columns[3] < n && columns[4] < n;
		// TreeMap keeps the upholes in ascending id order.
		TreeMap<Integer, Uphole> byId = new TreeMap<Integer, Uphole>();
		for (int row = 0; row < table.row_count(); row++)
		{
			int id = table.getInt(row, columns[0]);
			Uphole u = byId.get(id);
			if (u == null)
			{
				u = new Uphole();
				u.id = id;
				// Position comes from the first row of each id.
				if (located)
				{
					u.x = table.getDouble(row, columns[3]);
					u.y = table.getDouble(row, columns[4]);
				}
				byId.put(id, u);
			}
			u.pairs.add(new double[] {table.getDouble(row, columns[1]), table.getDouble(row, columns[2])});
		}
		maximumDepth = 0.0;
		for (Uphole u : byId.values())
		{
			// timeAt() needs the pairs in increasing depth.
			u.pairs.sort((a, b) -> Double.compare(a[0], b[0]));
			maximumDepth = Math.max(maximumDepth, u.maxDepth());
			upholes.add(u);
		}
		// The range follows the data until setRange() or setDepthRange() fixes it.
		if (rangeDepth <= 0.0 || rangeAutomatic) { rangeDepth = maximumDepth; rangeAutomatic = true; }
	}

	/** Deepest uphole depth, or the depth of the range when one is set. */
	public double getDepth() { return (rangeDepth > 0.0) ? rangeDepth : maximumDepth; }
	public double getMinimumDepth() { return minimumDepth; }
	public double getSpacing() { return spacing; }
	public double getModelDepth() { return modelDepth; }

	public void setDepthRange(double minimumDepth, double maximumDepth)
	{
		this.minimumDepth = minimumDepth;
		this.rangeDepth = maximumDepth;
		this.rangeAutomatic = false;
	}

	/** Sampling of the velocity profiles: a spacing down to a depth. */
	public void setRange(double spacing, double depth)
	{
		this.spacing = spacing;
		this.rangeDepth = depth;
		this.rangeAutomatic = false;
	}

	public ArrayList<Point2D.Double> getPoints()
	{
		ArrayList<Point2D.Double> points = new ArrayList<Point2D.Double>();
		for (Uphole u : upholes) points.add(new Point2D.Double(u.x, u.y));
		return points;
	}

	/** Inverse-distance weights of the upholes at a point. */
	protected double[] weightsAt(double x, double y)
	{
		double[] w = new double[upholes.size()];
		double sum = 0.0;
		for (int i = 0; i < w.length; i++)
		{
			Uphole u = upholes.get(i);
			double d2 = (x - u.x) * (x - u.x) + (y - u.y) * (y - u.y);
			// 1 / (1 + d²) stays finite at an uphole: distances 0 and 3 give weights 0.909 and
			// 0.091.
			w[i] = 1.0 / (1.0 + d2);
			sum += w[i];
		}
		for (int i = 0; i < w.length; i++) w[i] /= sum;
		return w;
	}

	/** Interval velocities at (x, y) at the depths below the surface (the elevation is kept for the caller). */
	public void computeLayer(double x, double y, double elevation, float[] depths, float[] values)
	{
		try
		{
			if (upholes.isEmpty()) return;
			double[] w = weightsAt(x, y);
			// Sampling step 0.5 while no spacing is set.
			double step = (spacing > 0.0) ? spacing : 0.5;
			for (int k = 0; k < depths.length && k < values.length; k++)
			{
				double v = 0.0;
				for (int i = 0; i < w.length; i++) v += w[i] * upholes.get(i).velocityAt(depths[k], step);
				values[k] = (float) v;
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/** The same as computeLayer(): the velocities of a sample point at the layer depths. */
	public void addSample(double x, double y, double elevation, float[] depths, float[] values)
	{
		computeLayer(x, y, elevation, depths, values);
	}

	/** Samples the mean time-depth curve of all upholes every step down to depth. */
	public void build(double step, double depth)
	{
		try
		{
			error = upholes.isEmpty() || step <= 0.0 || depth <= 0.0;
			if (error) return;
			modelStep = step;
			modelDepth = depth;
			// One more sample than steps, the last at or past depth: depth 10, step 3 gives 5
			// samples to 12.
			int n = 1 + (int) Math.ceil(depth / step);
			modelTimes = new double[n];
			for (int k = 0; k < n; k++)
			{
				double sum = 0.0;
				for (Uphole u : upholes) sum += u.timeAt(k * step);
				modelTimes[k] = sum / upholes.size();
			}
			// A mean time that decreases with depth flags an error but keeps the curve.
			for (int k = 1; k < n; k++)
				if (modelTimes[k] < modelTimes[k - 1]) error = true;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); error = true;}
	}

	/** Depth at which the built time-depth curve reaches a vertical time (ms). */
	protected double depthAtTime(double time)
	{
		// Before build() there is no curve and every depth is 0.
		if (modelTimes.length < 2) return 0.0;
		if (time <= modelTimes[0]) return 0.0;
		for (int k = 1; k < modelTimes.length; k++)
		{
			if (time <= modelTimes[k])
			{
				double f = (time - modelTimes[k - 1]) / Math.max(1.0e-9, modelTimes[k] - modelTimes[k - 1]);
				// Linear between samples: times 4 and 6 at step 2 put 5 ms at depth 3.
				return (k - 1 + f) * modelStep;
			}
		}
		// Times past the curve give modelDepth, not the depth of the last sample.
		return modelDepth;
	}

	/** Thickness between the depths that the vertical times topTime and baseTime (ms) reach. */
	public double computeDepth(double topTime, double baseTime)
	{
		return depthAtTime(baseTime) - depthAtTime(topTime);
	}

	/**
	 * Velocities at depths (offsets below the top) from the built curve: between the depths of
	 * topTime and baseTime the uphole interval velocity, below it the base velocity.
	 */
	public void fillVelocities(double topTime, double baseTime, double velocityBase, float[] offsets, float[] values)
	{
		try
		{
			double top = depthAtTime(topTime);
			double base = depthAtTime(baseTime);
			for (int k = 0; k < offsets.length && k < values.length; k++)
			{
				double depth = top + offsets[k];
				// Depths at or below the base, or with no curve, take the base velocity.
				if (depth >= base || modelTimes.length < 2)
				{
					values[k] = (float) velocityBase;
					continue;
				}
				// Index clamped so i + 1 stays on the curve.
				int i = Math.min(modelTimes.length - 2, (int) (depth / modelStep));
				double dt = modelTimes[i + 1] - modelTimes[i];
				// 1000 turns ms into seconds; a flat stretch of the curve gives the base velocity.
				values[k] = (dt > 1.0e-9) ? (float) (1000.0 * modelStep / dt) : (float) velocityBase;
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
