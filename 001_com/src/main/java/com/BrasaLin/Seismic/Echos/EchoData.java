package com.BrasaLin.Seismic.Echos;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.BrasaLin.Echos.XtHeaderType;

import java.util.ArrayList;
import java.util.List;

/**
 * The trace header columns read from the seismic processing system: each column names a header
 * of the system's gathers and the ensemble header entry (in the group named by the key) that
 * receives it.
 */
public class EchoData
{
	/** One trace header column. */
	public static class EchosTraceColumn
	{
		/** Header name in the gathers and in the ensemble dictionary. */
		public String name = "";
		public String unit = "";
		public DataType dataType = DataType.Double;
		/** Index of the header in the current gather, -1 if absent. */
		public int gatherIndex = -1;
		/** Type of the header in the current gather. */
		public XtHeaderType headerType = XtHeaderType.XtTypeUndefined;
		/** True if the current gather holds the header. */
		public boolean present = false;
		/** Index of the ensemble header entry that receives the value. */
		public int headerColumn = -1;
		/** Value stored when the gather lacks the header. */
		public double defaultValue = 0.0;

		/**
		 * The gather and dictionary fields keep their unbound defaults until a gather is read and
		 * bindDictionary runs.
		 */
		public EchosTraceColumn(String name, String unit, DataType dataType)
		{
			this.name = name;
			this.unit = unit;
			this.dataType = dataType;
		}
	}

	protected String key;
	protected ArrayList<EchosTraceColumn> columns = new ArrayList<EchosTraceColumn>();

	/**
	 * @param key			Group of the ensemble header entries.
	 * @param withDefaults	True to start with the standard header fields.
	 */
	public EchoData(String key, boolean withDefaults)
	{
		this.key = key;
		if (withDefaults)
		{
			// Columns are added in the order of the entry list.
			List<HeaderField> fields = EchoStrings.getEntries();
			for (HeaderField field : fields)
				addColumn(field.name, field.unit, field.dataType);
		}
	}

	public String getKey() { return key; }

	public EchosTraceColumn addColumn(String name, String unit, DataType dataType)
	{
		EchosTraceColumn column = new EchosTraceColumn(name, unit, dataType);
		columns.add(column);
		return column;
	}

	/**
	 * Later columns shift down one index, so headerColumn values already bound stay with their
	 * columns.
	 */
	public void removeColumn(int index) { columns.remove(index); }

	public int getColumnCount() { return columns.size(); }

	public EchosTraceColumn getColumn(int index) { return columns.get(index); }

	/**
	 * Returns the live list, so changes through it alter this object's columns.
	 */
	public List<EchosTraceColumn> getColumns() { return columns; }

	/** Adds (or finds) the ensemble header entry of each column, in the key's group. */
	public void bindDictionary(EnsembleHeaderDictionary dictionary) throws Exception
	{
		// Only columns present now are bound; a column added later keeps headerColumn -1 until
		// this runs again.
		for (EchosTraceColumn column : columns)
			column.headerColumn = dictionary.addEntry(key, column.name, column.dataType);
	}

	/** True if there are columns and each has a name used by no other column. */
	public boolean isValid()
	{
		// An empty column list is invalid.
		if (columns.isEmpty()) return false;
		for (int i = 0; i < columns.size(); i++)
		{
			String name = columns.get(i).name;
			// Null or all-blank names fail. The duplicate test uses exact equals, so names
			// differing only in case or surrounding spaces count as distinct.
			if (name == null || name.trim().length() < 1) return false;
			for (int j = i + 1; j < columns.size(); j++)
				if (name.equals(columns.get(j).name)) return false;
		}
		return true;
	}

	/** True if the current gather holds every column. */
	public boolean isComplete()
	{
		for (EchosTraceColumn column : columns)
			if (!column.present) return false;
		// Checked last so that an empty list reports incomplete even though no column is missing.
		return !columns.isEmpty();
	}
}
