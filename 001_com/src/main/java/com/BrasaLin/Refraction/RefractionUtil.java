package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Math.Grid;
import com.BrasaLin.Math.SurfaceGrid;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Helpers over the tables of the current refraction project: the shot and receiver tables (their
 * columns, value ranges, gridding of a column, polygon edits), map layers of their points, names
 * of the project's tables, and the project bin grid.
 */
public class RefractionUtil
{
	/** Value that marks a missing number in the tables. */
	public static final double NULL_VALUE = -9999.0;

	/** Names of the x, y and string (line) columns of the shot and receiver tables; blank as the tables hold them. */
	protected static final String[] COLUMNS = {"", "", ""};
	/**
	 * X and Y index COLUMNS and also give coordinateColumn which numeric column to fall back on: 0
	 * for the first, 1 for the second.
	 */
	protected static final int X = 0, Y = 1, STRING = 2;

	public RefractionUtil()
	{
	}

	// ---------- tables ----------

	protected static RefractionContext context()
	{
		return RefractionContext.getInstance();
	}

	/** The shot and/or receiver tables. */
	protected static ArrayList<Table_Abstract> tables(boolean shots, boolean receivers)
	{
		ArrayList<Table_Abstract> list = new ArrayList<Table_Abstract>();
		RefractionContext c = context();
		// With no context, the list is empty and every loop over it does nothing.
		if (c == null) return list;
		if (shots && c.shotTable() != null) list.add(c.shotTable());
		if (receivers && c.receiverTable() != null) list.add(c.receiverTable());
		return list;
	}

	/** The project table of that name: the shot or the receiver table. */
	protected static Table_Abstract tableByName(String name)
	{
		try
		{
			// A null name matches the first table in the list, so the shot table when there is
			// one. Other names match case-insensitively.
			for (Table_Abstract t : tables(true, true))
				if (name == null || name.equalsIgnoreCase(t.name())) return t;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		return null;
	}

	/** Index of the x or y column: by name, else the first (x) or second (y) numeric column. */
	protected static int coordinateColumn(Table_Abstract table, int which) throws Exception
	{
		// The name match wins. Otherwise only Double and Float columns are counted. For example,
		// with columns {label, easting, northing, elevation}, x is 1 and y is 2. Fewer matching
		// columns give -1, and callers skip that table.
		if (table.column_exists(COLUMNS[which])) return table.column_indexOfColumn(COLUMNS[which]);
		int found = 0;
		for (int c = 0; c < table.column_count(); c++)
		{
			DataType type = table.column_type(c);
			if (type == DataType.Double || type == DataType.Float)
			{
				if (found == which) return c;
				found++;
			}
		}
		return -1;
	}

	/** Replaces the numbers that are not finite by the missing value before a table is saved. */
	public static void prepareTable(Table_Abstract table)
	{
		try
		{
			for (int c = 0; c < table.column_count(); c++)
			{
				DataType type = table.column_type(c);
				if (type != DataType.Double && type != DataType.Float) continue;
				for (int row = 0; row < table.row_count(); row++)
				{
					double v = table.getDouble(row, c);
					// Infinities are replaced as well as NaN, so every such cell ends up as -9999.
					if (Double.isNaN(v) || Double.isInfinite(v)) table.putDouble(row, c, NULL_VALUE);
				}
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/** Moves the x, y of each row to the centre of its cell (cells of cellSize from 0); center false snaps to the corner. */
	public static void applyCellSize(Table_Abstract table, double cellSize, boolean center)
	{
		try
		{
			// Returns before dividing, so a zero or negative size leaves the table unchanged.
			if (cellSize <= 0.0) return;
			int xc = coordinateColumn(table, X), yc = coordinateColumn(table, Y);
			if (xc < 0 || yc < 0) return;
			double shift = center ? 0.5 * cellSize : 0.0;
			for (int row = 0; row < table.row_count(); row++)
			{
				// floor rounds toward minus infinity, so negative coordinates snap down too. With
				// cellSize 25 and center true, 37 becomes 37.5 and -10 becomes -12.5.
				table.putDouble(row, xc, Math.floor(table.getDouble(row, xc) / cellSize) * cellSize + shift);
				table.putDouble(row, yc, Math.floor(table.getDouble(row, yc) / cellSize) * cellSize + shift);
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/** Keeps letters, digits and underscores; others become underscores (replace) or are dropped; optionally upper case. */
	public static String sanitize(String text, boolean replace, boolean upperCase)
	{
		if (text == null) return "";
		StringBuilder b = new StringBuilder();
		// The text is trimmed first, so outer blanks are dropped even when replace is true. For
		// example, " a b-c " becomes "a_b_c".
		for (char ch : text.trim().toCharArray())
		{
			if (Character.isLetterOrDigit(ch) || ch == '_') b.append(ch);
			else if (replace) b.append('_');
		}
		String s = b.toString();
		return upperCase ? s.toUpperCase() : s;
	}

	public static ArrayList<String> splitToList(String text)
	{
		ArrayList<String> list = new ArrayList<String>();
		if (text == null) return list;
		// Runs of commas, semicolons and whitespace count as one separator. The empty piece from a
		// leading separator is skipped, so " a, b;;c" gives [a, b, c].
		for (String part : text.split("[,;\\s]+"))
			if (part.length() > 0) list.add(part);
		return list;
	}

	/** Limits every value to min..max. */
	public static void clampValues(double[] values, double min, double max)
	{
		if (values == null) return;
		// The inner min is applied first, so when min exceeds max every value becomes min.
		for (int i = 0; i < values.length; i++) values[i] = Math.max(min, Math.min(max, values[i]));
	}

	/** Limits every number of a table to min..max. */
	public static void validateRange(Table_Abstract table, double min, double max)
	{
		try
		{
			for (int c = 0; c < table.column_count(); c++)
			{
				DataType type = table.column_type(c);
				if (type != DataType.Double && type != DataType.Float) continue;
				for (int row = 0; row < table.row_count(); row++)
				{
					// A missing value (-9999) is a number here and is limited like any other.
					if (!table.canConvertToDouble(row, c)) continue;
					double v = table.getDouble(row, c);
					if (v < min) table.putDouble(row, c, min);
					else if (v > max) table.putDouble(row, c, max);
				}
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	// ---------- names ----------

	/** Project table names that start with the prefix. */
	public static ArrayList<String> getNames(String prefix)
	{
		ArrayList<String> names = new ArrayList<String>();
		try
		{
			for (String name : context().getTableNames())
				if (prefix == null || name.startsWith(prefix)) names.add(name);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		return names;
	}

	/** Project table names that contain the text. */
	public static ArrayList<String> listEntries(String text)
	{
		ArrayList<String> names = new ArrayList<String>();
		try
		{
			for (String name : context().getTableNames())
				if (text == null || name.contains(text)) names.add(name);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		return names;
	}

	/** Column names of the chosen tables, each once, in table order. */
	protected static ArrayList<String> columnNames(boolean shots, boolean receivers, String prefix)
	{
		// The set keeps a name that appears in both tables once, in first-seen order.
		LinkedHashSet<String> names = new LinkedHashSet<String>();
		try
		{
			for (Table_Abstract t : tables(shots, receivers))
				for (String name : t.column_listOfNames())
					if (prefix == null || name.startsWith(prefix)) names.add(name);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		return new ArrayList<String>(names);
	}

	public static ArrayList<String> getFilteredColumns(String prefix) { return columnNames(true, true, prefix); }
	public static ArrayList<String> getAllColumns() { return columnNames(true, true, null); }
	/** The column names, a new list each call. */
	public static ArrayList<String> getAliases() { return columnNames(true, true, null); }

	/** Columns of the named project table. */
	public static ArrayList<String> getHeaderFieldNames(String tableName)
	{
		ArrayList<String> names = new ArrayList<String>();
		try
		{
			Table_Abstract t = tableByName(tableName);
			if (t != null) names.addAll(t.column_listOfNames());
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		return names;
	}

	/** Whether the column is in the shot (shots) or the receiver (receivers) table. */
	public static boolean columnExists(String column, boolean shots, boolean receivers)
	{
		try
		{
			for (Table_Abstract t : tables(shots, receivers))
				if (t.column_exists(column)) return true;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		return false;
	}

	public static boolean hasColumn(String column, boolean shots, boolean receivers) { return columnExists(column, shots, receivers); }
	public static boolean exists(String column, boolean shots, boolean receivers) { return columnExists(column, shots, receivers); }
	/** Whether the name is already held by a column (the callers then ask to confirm its reuse). */
	public static boolean isNameAvailable(String column, boolean shots, boolean receivers) { return columnExists(column, shots, receivers); }

	/** Names of the layers that have a velocity column. */
	public static ArrayList<String> getLayerNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		// Layer indices 0 to 19 are tried, and a name given by two indices is kept once.
		for (int layer = 0; layer < 20; layer++)
		{
			String column = Pecos.getColNameVel(layer);
			if (columnExists(column, true, true) && !names.contains(column)) names.add(column);
		}
		return names;
	}

	/** The distinct string (line) names of the shot and receiver tables. */
	public static ArrayList<String> getStringNames()
	{
		LinkedHashSet<String> names = new LinkedHashSet<String>();
		try
		{
			for (Table_Abstract t : tables(true, true))
			{
				if (!t.column_exists(COLUMNS[STRING])) continue;
				int c = t.column_indexOfColumn(COLUMNS[STRING]);
				// The set drops repeated names and keeps them in order of first appearance.
				for (int row = 0; row < t.row_count(); row++) names.add(t.getString(row, c));
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		return new ArrayList<String>(names);
	}

	// ---------- ranges ----------

	/** Range of a column over the chosen tables (missing values left out). */
	public static Range_Double getColumnRange(String column, boolean shots, boolean receivers)
	{
		Range_Double range = new Range_Double();
		try
		{
			for (Table_Abstract t : tables(shots, receivers))
			{
				if (!t.column_exists(column)) continue;
				int c = t.column_indexOfColumn(column);
				for (int row = 0; row < t.row_count(); row++)
				{
					double v = t.getDouble(row, c);
					// Only -9999 and NaN are skipped; infinities still widen the range.
					if (v != NULL_VALUE && !Double.isNaN(v)) range.expandRange(v);
				}
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		return range;
	}

	public static Range_Double loadRangeBounds(String column, boolean shots, boolean receivers)
	{
		return getColumnRange(column, shots, receivers);
	}

	// ---------- grids ----------

	/** The project bin grid. */
	public static Grid3D_Conversion currentGrid()
	{
		return context().getGridConversion();
	}

	/** Makes the given geometry the project bin grid. */
	public static void updateGrid(Grid3D_Conversion grid)
	{
		try
		{
			Grid3D_Conversion target = context().getGridConversion();
			// A missing grid, or the same object passed back in, leaves the project grid as it is.
			if (target == null || grid == null || target == grid) return;
			target.setOrigin(grid.originX(), grid.originY());
			target.setBinSize(grid.inlineBinSize(), grid.crosslineBinSize());
			target.setInlineAngle(grid.inlineAngle());
			target.setInlineAtOrigin(grid.inlineAtOrigin());
			target.setCrosslineAtOrigin(grid.crosslineAtOrigin());
			target.inlineIncrement = grid.inlineIncrement();
			target.crosslineIncrement = grid.crosslineIncrement();
			target.setBinCounts(grid.numInline(), grid.numCrossline());
			// Runs after every field is copied, so the derived values see the complete new
			// geometry.
			target.computeInternals(false);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/** Angle (radians) that the project's projections use: the bin grid's inline angle. */
	public static double getProjectionAngle()
	{
		Grid3D_Conversion g = currentGrid();
		// Without a bin grid, the context's gridAngle is used instead.
		return (g != null) ? g.inlineAngle() : context().gridAngle;
	}

	/** Principal direction (radians from x) of the shot and receiver positions. */
	public static double computeInlineAngle(Table_Abstract shots, Table_Abstract receivers)
	{
		try
		{
			double n = 0, sx = 0, sy = 0, sxx = 0, syy = 0, sxy = 0;
			// A null table is skipped. Passing the same table twice counts its points twice.
			for (Table_Abstract t : new Table_Abstract[] {shots, receivers})
			{
				if (t == null) continue;
				int xc = coordinateColumn(t, X), yc = coordinateColumn(t, Y);
				if (xc < 0 || yc < 0) continue;
				for (int row = 0; row < t.row_count(); row++)
				{
					double x = t.getDouble(row, xc), y = t.getDouble(row, yc);
					n++; sx += x; sy += y; sxx += x * x; syy += y * y; sxy += x * y;
				}
			}
			// Fewer than two points have no direction, so the angle is 0.
			if (n < 2) return 0.0;
			double cxx = sxx / n - (sx / n) * (sx / n);
			double cyy = syy / n - (sy / n) * (sy / n);
			double cxy = sxy / n - (sx / n) * (sy / n);
			// This is the angle of the major axis of the position covariance, between -pi/2 and
			// pi/2. Points on the line y = x give cxx = cyy = cxy, so atan2(2c, 0) = pi/2, which
			// halves to pi/4.
			return 0.5 * Math.atan2(2.0 * cxy, cxx - cyy);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		return 0.0;
	}

	/** Sets the grid's origin and bin counts to cover all shots and receivers with a margin. */
	public static void applyOffset(Grid3D_Conversion grid, double margin)
	{
		try
		{
			// Clears the range finder before points are added, so only the current shots and
			// receivers count.
			grid.prepareRangeFinder();
			boolean any = false;
			for (Table_Abstract t : tables(true, true))
			{
				int xc = coordinateColumn(t, X), yc = coordinateColumn(t, Y);
				if (xc < 0 || yc < 0) continue;
				for (int row = 0; row < t.row_count(); row++)
				{
					grid.addToRangeFinder(t.getDouble(row, xc), t.getDouble(row, yc), margin);
					any = true;
				}
			}
			// With no points, the grid keeps its previous origin and counts.
			if (any) grid.computeInternals(true);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/**
	 * A grid on the project bin grid (with the given bin sizes) of a column of the shot and receiver
	 * tables: each point adds its value, then the empty bins are interpolated. fillAll fills every bin.
	 */
	public static SurfaceGrid createGrid(double binSizeX, double binSizeY, String column, boolean fillAll)
	{
		try
		{
			Grid3D_Conversion base = currentGrid();
			// Works on a clone so the project grid is not changed. Without a project grid, a
			// default geometry is used.
			Grid3D_Conversion geometry = (base != null) ? base.clone() : new Grid3D_Conversion();
			if (base != null && binSizeX > 0.0 && binSizeY > 0.0)
			{
				// The bin counts are scaled so the grid keeps its extent. For example, 400 inline
				// bins of 25 regridded at 50 give sx 0.5 and 200 bins. ceil keeps the extent from
				// shrinking, and the count never drops below 1.
				double sx = base.inlineBinSize() / binSizeX, sy = base.crosslineBinSize() / binSizeY;
				geometry.setBinSize(binSizeX, binSizeY);
				geometry.setBinCounts(Math.max(1, (int) Math.ceil(base.numInline() * sx)), Math.max(1, (int) Math.ceil(base.numCrossline() * sy)));
			}
			SurfaceGrid grid = new SurfaceGrid(geometry);
			for (Table_Abstract t : tables(true, true))
			{
				if (!t.column_exists(column)) continue;
				int c = t.column_indexOfColumn(column);
				int xc = coordinateColumn(t, X), yc = coordinateColumn(t, Y);
				if (xc < 0 || yc < 0) continue;
				for (int row = 0; row < t.row_count(); row++)
				{
					double v = t.getDouble(row, c);
					if (v == NULL_VALUE || Double.isNaN(v)) continue;
					// Each point has weight 1 and its value is stored as a float.
					grid.addPoint(t.getDouble(row, xc), t.getDouble(row, yc), (float) v, 1.0f);
				}
			}
			// The search distance is ten times the larger bin size, so bins of 50 by 25 search
			// 500.
			grid.interpolate(Math.max(binSizeX, binSizeY) * 10.0, fillAll);
			return grid;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		return null;
	}

	public static SurfaceGrid loadGrid(double binSizeX, double binSizeY, String column, boolean fillAll)
	{
		return createGrid(binSizeX, binSizeY, column, fillAll);
	}

	/** Fills the missing values of a column (shot and receiver tables) from its grid, limited to min..max. */
	public static void interpolateVelocities(String column, double min, double max)
	{
		try
		{
			Grid3D_Conversion base = currentGrid();
			// A bin size of 100 is used when there is no project grid.
			double size = (base != null) ? base.inlineBinSize() : 100.0;
			// fillAll is true so that every row can read a value from the grid.
			Grid grid = createGrid(size, size, column, true);
			if (grid == null) return;
			for (Table_Abstract t : tables(true, true))
			{
				if (!t.column_exists(column)) continue;
				int c = t.column_indexOfColumn(column);
				int xc = coordinateColumn(t, X), yc = coordinateColumn(t, Y);
				if (xc < 0 || yc < 0) continue;
				for (int row = 0; row < t.row_count(); row++)
				{
					double v = t.getDouble(row, c);
					if (v == NULL_VALUE || Double.isNaN(v)) v = grid.valueAt(t.getDouble(row, xc), t.getDouble(row, yc));
					// Every row is limited to min..max, including rows that already had a value.
					t.putDouble(row, c, Math.max(min, Math.min(max, v)));
				}
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/** Marks the column of the rows that the polygon excludes (inside or outside, by usage) as missing. */
	public static void applyPolygon(String column, PolygonPaintable polygon, PolygonUsage usage)
	{
		try
		{
			if (polygon == null || usage == null || usage == PolygonUsage.NotUsed) return;
			for (Table_Abstract t : tables(true, true))
			{
				if (!t.column_exists(column)) continue;
				int c = t.column_indexOfColumn(column);
				int xc = coordinateColumn(t, X), yc = coordinateColumn(t, Y);
				if (xc < 0 || yc < 0) continue;
				for (int row = 0; row < t.row_count(); row++)
				{
					boolean inside = polygon.contains(t.getDouble(row, xc), t.getDouble(row, yc));
					// Inside keeps the points inside the polygon; any other usage keeps the points
					// outside.
					boolean keep = (usage == PolygonUsage.Inside) ? inside : !inside;
					if (!keep) t.putDouble(row, c, NULL_VALUE);
				}
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/**
	 * Delay time of the first layer at each point of a table, from the grid of the shot and receiver
	 * delay times; points farther than maxGap (metres, or feet when metric is false) from any value stay missing.
	 */
	public static void computeDelayTime(Table_Abstract table, double maxGap, boolean metric)
	{
		try
		{
			String column = Pecos.getColNameDT(0);
			Grid3D_Conversion base = currentGrid();
			double size = (base != null) ? base.inlineBinSize() : 100.0;
			// Converts feet to metres, so 500 ft allows 152.4 m.
			double gap = metric ? maxGap : maxGap * 0.3048;
			Grid grid = createGrid(size, size, column, false);
			// The column is appended before the checks that follow, so it is added even when
			// nothing gets written.
			int target = table.column_exists(column) ? table.column_indexOfColumn(column) : table.column_append(column, DataType.Double);
			int xc = coordinateColumn(table, X), yc = coordinateColumn(table, Y);
			if (grid == null || xc < 0 || yc < 0) return;
			ArrayList<double[]> points = new ArrayList<double[]>();
			for (Table_Abstract t : tables(true, true))
			{
				if (!t.column_exists(column)) continue;
				int txc = coordinateColumn(t, X), tyc = coordinateColumn(t, Y), tc = t.column_indexOfColumn(column);
				if (txc < 0 || tyc < 0) continue;
				for (int row = 0; row < t.row_count(); row++)
				{
					double v = t.getDouble(row, tc);
					if (v == NULL_VALUE || Double.isNaN(v)) continue;
					points.add(new double[] {t.getDouble(row, txc), t.getDouble(row, tyc)});
				}
			}
			for (int row = 0; row < table.row_count(); row++)
			{
				double x = table.getDouble(row, xc), y = table.getDouble(row, yc);
				double nearest = Double.MAX_VALUE;
				// Every row is compared with every point. With no points, nearest stays at
				// MAX_VALUE and every row is written as missing.
				for (double[] p : points) nearest = Math.min(nearest, Math.hypot(p[0] - x, p[1] - y));
				table.putDouble(row, target, (nearest <= gap) ? grid.valueAt(x, y) : NULL_VALUE);
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/** Writes a computed column into the trace data of the project. */
	public static void exportResult(String column)
	{
		try
		{
			context().exportColumn(column, true);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	// ---------- map layers ----------

	/** The points of a project table (shot or receiver table by name). */
	public static PointLayer loadPointLayer(String tableName)
	{
		PointLayer layer = new PointLayer();
		try
		{
			layer.setName(tableName);
			Table_Abstract t = tableByName(tableName);
			// The layer already carries its name, so an unknown table yields a named layer with no
			// data.
			if (t == null) return layer;
			layer.setTable(t);
			// The x and y columns are set only where the named columns exist.
			if (t.column_exists(COLUMNS[X])) layer.setXColumn(COLUMNS[X]);
			if (t.column_exists(COLUMNS[Y])) layer.setYColumn(COLUMNS[Y]);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		return layer;
	}

	/** The points of a project table coloured by a column. */
	public static PointLayer loadPointLayer(String tableName, String valueColumn)
	{
		PointLayer layer = loadPointLayer(tableName);
		try
		{
			Table_Abstract t = layer.getTable();
			if (t != null && valueColumn != null && t.column_exists(valueColumn)) layer.setValueColumn(valueColumn);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		return layer;
	}

	public static PointLayer createPointLayer(String tableName) { return loadPointLayer(tableName); }
	public static PointLayer createValueLayer(String tableName, String valueColumn) { return loadPointLayer(tableName, valueColumn); }
	public static PointLayer createLayer(String tableName, String valueColumn) { return loadPointLayer(tableName, valueColumn); }
	public static PointLayer loadLayer(String tableName) { return loadPointLayer(tableName); }
	public static Paintable loadSeries(String tableName) { return loadPointLayer(tableName); }
	public static Paintable loadBasemap(String tableName) { return loadPointLayer(tableName); }
	public static Paintable loadPaintable(String tableName) { return loadPointLayer(tableName); }

	/** The points of a project table in a fixed colour and size. */
	public static PointLayer loadOverlay(String tableName, int size, Color color)
	{
		PointLayer layer = loadPointLayer(tableName);
		// Turns off colouring by value so the fixed colour is used.
		layer.colored = false;
		layer.size = size;
		layer.color = color;
		return layer;
	}

	/** The points of one string (line) of a project table. */
	public static PointLayer createStringLayer(String tableName, String stringName)
	{
		PointLayer layer = loadPointLayer(tableName);
		try
		{
			layer.setLabel(stringName);
			Table_Abstract t = layer.getTable();
			if (t == null || !t.column_exists(COLUMNS[STRING])) return layer;
			int c = t.column_indexOfColumn(COLUMNS[STRING]);
			int xc = coordinateColumn(t, X), yc = coordinateColumn(t, Y);
			if (xc < 0 || yc < 0) return layer;
			// The subset holds only x and y, filled from the rows of the requested string.
			com.SoldeBex.Data.Table_Memory subset = new com.SoldeBex.Data.Table_Memory();
			int sx = subset.column_append(t.column_listOfNames().get(xc), DataType.Double);
			int sy = subset.column_append(t.column_listOfNames().get(yc), DataType.Double);
			for (int row = 0; row < t.row_count(); row++)
			{
				// The match is exact and case-sensitive. A null stringName keeps every row.
				if (stringName != null && !stringName.equals(t.getString(row, c))) continue;
				int r = subset.row_increment();
				subset.putDouble(r, sx, t.getDouble(row, xc));
				subset.putDouble(r, sy, t.getDouble(row, yc));
			}
			layer.setTable(subset);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		return layer;
	}
}
