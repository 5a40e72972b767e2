package com.BrasaLin.Volume;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Geometry.GeometryLoader;
import com.BrasaLin.Math.Grid;

/**
 * A SEG-Y volume: its trace headers as a table (one row per trace, one column per header entry)
 * and, when the headers hold inline, crossline and location columns, its bin geometry. Traces are
 * loaded by row, by bin, by inline or by crossline.
 */
public class SegyVolume
{
	/** Header columns of the inline and crossline numbers and of the trace location. */
	public static String inlineColumnName = "";
	/**
	 * The four names are static and shared by every volume. They must be set before a volume is
	 * constructed, because the headers are read and matched only once, in the constructor.
	 */
	public static String crosslineColumnName = "";
	public static String xColumnName = "";
	public static String yColumnName = "";

	/** The bin geometry of a volume, painted as its grid of bins. */
	public static class VolumeGeometry extends Grid
	{
		/**
		 * The first coordinate is the inline and the second is the crossline, so both names give
		 * the same result.
		 */
		public int firstCoordinateAt(double x, double y) { return inlineAt(x, y); }
		public int secondCoordinateAt(double x, double y) { return crosslineAt(x, y); }
		public int getInlineAt(double x, double y) { return inlineAt(x, y); }
		public int getCrosslineAt(double x, double y) { return crosslineAt(x, y); }
		public int getMinCross() { return crosslineMin(); }
		public int getMaxCross() { return crosslineMax(); }

		protected void setFrom(GeometryLoader loader)
		{
			copyGeometry(loader);
			allocate();
		}
	}

	protected Segy segy = new Segy();
	protected Table_Abstract headerTable = new Table_Memory();
	protected VolumeGeometry geometry = new VolumeGeometry();
	protected boolean typeMatch = false;
	protected int inlineColumn = -1, crosslineColumn = -1, xColumn = -1, yColumn = -1;

	public SegyVolume(String fileName)
	{
		try
		{
			segy.setFileName(fileName);
			// A file that does not read leaves the header table empty and typeMatch false.
			if (!segy.isFileOK()) return;
			readHeaders();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	public Segy getSegy() { return segy; }

	protected void readHeaders() throws Exception
	{
		Ensemble ensemble = new Ensemble();
		// Headers are read 1000 traces at a time. For example, 2500 traces are read as batches of
		// 1000, 1000 and 500.
		int batch = 1000;
		long count = segy.traceCount();
		int[] columns = null;
		for (long first = 0; first < count; first += batch)
		{
			ensemble.clearTraces(false);
			segy.populateEnsemble(ensemble, (int) first, (int) Math.min(batch, count - first), true, false);
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			// Columns come from the first batch's dictionary. Later batches fill only the entries
			// that fall within that count, by position.
			if (columns == null)
			{
				columns = new int[dictionary.size()];
				for (int e = 0; e < dictionary.size(); e++)
					columns[e] = headerTable.column_append(dictionary.getEntry(e).columnName, DataType.Double);
			}
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				// Rows are appended in file order, so a row number is also the trace number that
				// loadTraceEnsemble and loadWhere pass to populateEnsemble.
				int row = headerTable.row_increment();
				for (int e = 0; e < columns.length && e < dictionary.size(); e++)
					headerTable.putDouble(row, columns[e], ensemble.trace(t).header().getDouble(dictionary.getEntry(e).index));
			}
		}
		inlineColumn = headerTable.column_indexOfColumn(inlineColumnName);
		crosslineColumn = headerTable.column_indexOfColumn(crosslineColumnName);
		xColumn = headerTable.column_indexOfColumn(xColumnName);
		yColumn = headerTable.column_indexOfColumn(yColumnName);
		// All four columns must exist before any geometry is built.
		typeMatch = inlineColumn >= 0 && crosslineColumn >= 0 && xColumn >= 0 && yColumn >= 0;
		if (!typeMatch) return;
		GeometryLoader loader = new GeometryLoader();
		for (int r = 0; r < headerTable.row_count(); r++)
			loader.addLocation(headerTable.getInt(r, inlineColumn), headerTable.getInt(r, crosslineColumn),
					headerTable.getDouble(r, xColumn), headerTable.getDouble(r, yColumn));
		// The geometry is also needed for a match. When the loader cannot compute it, the geometry
		// stays as constructed.
		typeMatch = loader.computeGeometry();
		if (typeMatch) geometry.setFrom(loader);
	}

	public Table_Abstract getHeaderTable() { return headerTable; }

	/** True when the volume is binned (inline, crossline and location headers). */
	public boolean isTypeMatch() { return typeMatch; }

	public VolumeGeometry getGeometry() { return geometry; }

	/** Loads the trace of a header table row. */
	public void loadTraceEnsemble(Ensemble ensemble, int row, boolean clear) throws Exception
	{
		if (clear) ensemble.clearTraces(false);
		// A row out of range loads nothing and leaves the ensemble as it is, cleared or not.
		if (row < 0 || row >= headerTable.row_count()) return;
		segy.populateEnsemble(ensemble, row, 1, true, true);
	}

	/** Loads every trace. */
	public void loadAllTraces(Ensemble ensemble, boolean clear) throws Exception
	{
		if (clear) ensemble.clearTraces(false);
		segy.populateEnsemble(ensemble, 0, (int) segy.traceCount(), true, true);
	}

	protected void loadWhere(Ensemble ensemble, int column, int value, int column2, int value2, boolean clear) throws Exception
	{
		if (clear) ensemble.clearTraces(false);
		// A missing inline or crossline column loads nothing.
		if (column < 0) return;
		for (int r = 0; r < headerTable.row_count(); r++)
		{
			if (headerTable.getInt(r, column) != value) continue;
			// When column2 is -1, only the first column is tested. Values are compared as ints.
			if (column2 >= 0 && headerTable.getInt(r, column2) != value2) continue;
			segy.populateEnsemble(ensemble, r, 1, true, true);
		}
	}

	/** Loads the traces of a bin. */
	public void loadEnsemble(Ensemble ensemble, int inline, int crossline, boolean clear) throws Exception
	{
		loadWhere(ensemble, inlineColumn, inline, crosslineColumn, crossline, clear);
	}

	/** Loads the traces of an inline. */
	public void loadEnsembleByIndex(Ensemble ensemble, int inline, boolean clear) throws Exception
	{
		loadWhere(ensemble, inlineColumn, inline, -1, 0, clear);
	}

	/** Loads the traces of a crossline. */
	public void loadEnsembleByOffset(Ensemble ensemble, int crossline, boolean clear) throws Exception
	{
		loadWhere(ensemble, crosslineColumn, crossline, -1, 0, clear);
	}

	/** Row of the trace nearest to the location, -1 without location headers. */
	public int getNearestTraceNumber(double x, double y) throws Exception
	{
		if (xColumn < 0 || yColumn < 0) return -1;
		int best = -1;
		// Squared distances are compared, so no root is needed. On a tie the first row is kept,
		// and an empty table gives -1.
		double bestDistance = Double.MAX_VALUE;
		for (int r = 0; r < headerTable.row_count(); r++)
		{
			double dx = headerTable.getDouble(r, xColumn) - x, dy = headerTable.getDouble(r, yColumn) - y;
			double d2 = dx * dx + dy * dy;
			if (d2 < bestDistance) { bestDistance = d2; best = r; }
		}
		return best;
	}
}
