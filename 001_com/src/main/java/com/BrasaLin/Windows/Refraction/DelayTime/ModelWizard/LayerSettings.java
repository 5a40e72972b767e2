package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * Where the values of a layer parameter come from: the source kind and,
 * for tables, the table and its row, column and value names.
 */
public class LayerSettings
{
	// the settings are complete
	public boolean valid = false;

	// the kind of source
	public ModelKind kind = ModelKind.Function;

	// the column that holds the values
	public String name = "";

	// a function's value text and whether it adds to the layer above
	public String value = "";
	public boolean cumulative = false;

	// an ascii or database table
	public String tableName = "";
	public String rowName = "";
	public String columnName = "";
	public String valueName = "";

	/**
	 * these accessors read and write the same fields as the public tableName, rowName and
	 * columnName.
	 */
	public String getTable()
	{
		return tableName;
	}

	public void setTable(String name)
	{
		tableName = name;
	}

	public String getRow()
	{
		return rowName;
	}

	public void setRow(String name)
	{
		rowName = name;
	}

	public String getColumn()
	{
		return columnName;
	}

	public void setColumn(String name)
	{
		columnName = name;
	}
}
