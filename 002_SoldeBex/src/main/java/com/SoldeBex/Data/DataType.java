package com.SoldeBex.Data;

// Storage type of a table column or an ensemble header entry.
// The order of the first three follows the type combos of the SEG-Y entry editor (Short, Int, Float).
public enum DataType
{
	Short, Int, Float, Long, Double, Text, Bool, FloatIBM;

	// the name written to and read back from table files
	public final String Description = name();

	public static DataType typeFromDescription(String description)
	{
		if (description == null) return null;
		for (DataType type : values())
		{
			// Matching ignores case and surrounding spaces; null or an unknown name gives null.
			if (type.Description.equalsIgnoreCase(description.trim())) return type;
		}
		return null;
	}
}
