package com.SoldeBex.Shared;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// the program's fixed names and settings: the names of the per-layer result columns of the
//   refraction statics (name stem + layer number), the geometry project kinds, the row limit
//   of table queries and the bin width that a grid size setting stands for
public class Pecos
{
	// no row limit on a query
	public static final int NO_ROW_LIMIT = 0;

	// geometry project kinds, and the version written into new projects (names: kept blank)
	public static final String IMPORTED_GEOMETRY_KIND = "";
	public static final String NEW_GEOMETRY_KIND = "";
	public static final String VERSION = "";

	// name stems of the layer columns, in the order of the getColName... methods below (names: kept blank)
	private static final String[] COLUMN_STEMS = {"", "", "", "", "", "", "", "", ""};

	/**
	 * Indexes into COLUMN_STEMS; they must follow its order.
	 */
	private static final int STEM_VEL = 0;
	private static final int STEM_ELEV = 1;
	private static final int STEM_DT = 2;
	private static final int STEM_ERROR = 3;
	private static final int STEM_HORIZON = 4;
	private static final int STEM_DT_ANIS_MAG = 5;
	private static final int STEM_DT_ANIS_AZ = 6;
	private static final int STEM_CONV_DT = 7;
	private static final int STEM_CONV_VEL = 8;

	private static final double METERS_PER_FOOT = 0.3048;
	private static final double DEFAULT_GRID_SIZE = 1.0;

	protected static String layerColumn(int stem, int layer)
	{
		// No separator: layer 3 gives the stem followed by "3".
		return COLUMN_STEMS[stem] + layer;
	}

	public static String getColNameVel(int layer) {return layerColumn(STEM_VEL, layer);}
	public static String getColNameElev(int layer) {return layerColumn(STEM_ELEV, layer);}
	public static String getColNameDT(int layer) {return layerColumn(STEM_DT, layer);}
	public static String getColNameError(int layer) {return layerColumn(STEM_ERROR, layer);}
	public static String getColNameHorizon(int layer) {return layerColumn(STEM_HORIZON, layer);}
	public static String getColNameDtAnisMag(int layer) {return layerColumn(STEM_DT_ANIS_MAG, layer);}
	public static String getColNameDtAnisAz(int layer) {return layerColumn(STEM_DT_ANIS_AZ, layer);}
	public static String getConvWave_DT(int layer) {return layerColumn(STEM_CONV_DT, layer);}
	public static String getConvWave_Vel(int layer) {return layerColumn(STEM_CONV_VEL, layer);}

	// the bin width in meters that a grid size setting stands for: the number it holds, in feet where
	//   it says so; a setting without a number gives the default width
	public static double gridSize(String setting)
	{
		try
		{
			if(setting == null) return DEFAULT_GRID_SIZE;
			// The first number anywhere in the setting, with an optional decimal point and
			// exponent, e.g. 25 from "25 ft".
			Matcher m = Pattern.compile("[-+]?\\d*\\.?\\d+([eE][-+]?\\d+)?").matcher(setting);
			if(!m.find()) return DEFAULT_GRID_SIZE;
			double value = Double.parseDouble(m.group());
			// Zero and negative values fall back to the default width.
			if(!(value > 0.0)) return DEFAULT_GRID_SIZE;
			// Only the text right after the number counts as the unit, so "ft 25" stays 25.
			String unit = setting.substring(m.end()).trim().toLowerCase(Locale.ROOT);
			// E.g. "25 ft" gives 25 × 0.3048 = 7.62 meters.
			if(unit.startsWith("ft") || unit.startsWith("feet") || unit.startsWith("foot")) value *= METERS_PER_FOOT;
			return value;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return DEFAULT_GRID_SIZE;
		}
	}
}
