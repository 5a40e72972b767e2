package com.BrasaLin.Math;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;

import java.util.ArrayList;

/**
 * Supports distance-weighted interpolation of scattered points.
 */
public class ScatterInterpolator
{
	// added points, distributed by location
	protected double cellSize;
	protected double xs[];
	protected double ys[];
	protected double values[];
	protected double weights[];
	protected int pointCount = 0;
	protected HashMap_Integers<ArrayList<Integer>> cells;

	// range of active cells
	public int maxCellX = Integer.MIN_VALUE;
	public int minCellX = Integer.MAX_VALUE;
	public int maxCellY = Integer.MIN_VALUE;
	public int minCellY = Integer.MAX_VALUE;

	private static final String[] columnNames;

	// decodes the column names from two packed, xor-encoded blocks
	static
	{
		String[] decoded = new String[5];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int pieceLength = 8;
		int pos = -1;
		int key = 106;
		boolean lastBlock = false;
		while (packedLength > 0)
		{
			pos++;
			char[] chars = packed.substring(pos, pos + pieceLength).toCharArray();
			for (int i = 0; i < chars.length; ++i)
			{
				int mask;
				switch (i % 7)
				{
					case 0:
						mask = 110;
						break;
					case 1:
						mask = 127;
						break;
					case 2:
						mask = 5;
						break;
					case 3:
						mask = 44;
						break;
					case 4:
						mask = 116;
						break;
					case 5:
						mask = 42;
						break;
					default:
						mask = 102;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += pieceLength;
			if (pos < packedLength)
			{
				pieceLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			packed = "";
			packedLength = packed.length();
			pieceLength = 7;
			pos = -1;
			key = 3;
			lastBlock = true;
		}
		columnNames = decoded;
	}

/**
 * Creates a scatter interpolator.
 * 
 * @param minCellSize minimum cell size to use
 * @param maxPoints number of points that can be added
 */
public ScatterInterpolator(
	double minCellSize,
	int maxPoints)
{
	try
	{
		cellSize = Math.max(minCellSize, 20);
		cells = new HashMap_Integers<ArrayList<Integer>>();
		xs = new double[maxPoints];
		ys = new double[maxPoints];
		values = new double[maxPoints];
		weights = new double[maxPoints];
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
}

/**
 * Adds points to the pool to be used for later interpolation.
 *  
 * @param table table to copy points from
 * @param columnName column to read
 * @param weightColumnName column containing weights
 */
public void addPointsFromTable(Table_Abstract table, String columnName, String weightColumnName)
{ 	String cancelToken[] = JavaSeisViewer.getCancelToken();
	try
	{
		int xColIndex = table.column_indexOfColumn(columnNames[3]);
		int yColIndex = table.column_indexOfColumn(columnNames[2]);
		int valueColIndex = table.column_indexOfColumn(columnName);
		int skipColIndex = table.column_indexOfColumn(columnNames[1]);

		int weightsIndex = -99;
		if (table.column_exists(weightColumnName))
				weightsIndex = table.column_indexOfColumn(weightColumnName);

		for (int row = 0; row < table.row_count(); ++row)
		{
			if (cancelToken != null) break;
			try
			{
				if (table.getBool(row, skipColIndex))
					continue;
			}
			catch (Exception e)
			{
				throw wrap(e);
			}

			double x = table.getDouble(row, xColIndex);
			double y = table.getDouble(row, yColIndex);
			double value = table.getDouble(row, valueColIndex);
			double weight = 1;
			if (weightsIndex >= 0)
				weight = table.getDouble(row, weightsIndex);
			addPoint(x, y, value, weight);
			if (cancelToken != null) break;
		}
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
}

/**
 * Adds a point to be used for later interpolation.
 * 
 * @param x horizontal position of point
 * @param y vertical position of point
 * @param value data value
 * @param weight weight
 */
public void addPoint(
	double x,
	double y,
	double value,
	double weight)
{
	try
	{
		xs[pointCount] = x;
		ys[pointCount] = y;
		values[pointCount] = value;
		weights[pointCount] = weight;

		int cellX = (int) (x / cellSize);
		int cellY = (int) (y / cellSize);

		try
		{
			if (!cells.containsKey(cellX, cellY))
				cells.put(new ArrayList<Integer>(), cellX, cellY);
		}
		catch (Exception e)
		{
			throw wrap(e);
		}
		ArrayList<Integer> pointList = cells.get(cellX, cellY);
		pointList.add(new Integer(pointCount));

		pointCount++;

		maxCellX = Math.max(maxCellX, cellX);
		minCellX = Math.min(minCellX, cellX);
		maxCellY = Math.max(maxCellY, cellY);
		minCellY = Math.min(minCellY, cellY);
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
}

/**
 * Interpolates points at the x, y coordinates in the specified table column.
 *  
 * @param table table to write to
 * @param columnName column to write
 * @param isDataQuadrantVerticallySymmetric if true, use the quadratic estimate, otherwise the quartic one
 */
public void interpolateColumn(Table_Abstract table, String columnName, boolean isDataQuadrantVerticallySymmetric)
{ 	String cancelToken[] = JavaSeisViewer.getCancelToken();
	try
	{
		int xColIndex = table.column_indexOfColumn(columnNames[4]);
		int yColIndex = table.column_indexOfColumn(columnNames[0]);
		int valueColIndex = table.column_indexOfColumn(columnName);

		for (int row = 0; row < table.row_count(); ++row)
		{
			double x = table.getDouble(row, xColIndex);
			double y = table.getDouble(row, yColIndex);
			if (cancelToken != null) break;
			try
			{
				if (isDataQuadrantVerticallySymmetric)
					table.putDouble(row, valueColIndex, estimateQuadratic(x, y));
				else
					table.putDouble(row, valueColIndex, estimateQuartic(x, y));
			}
			catch (Exception e)
			{
				throw wrap(e);
			}
			if (cancelToken != null) break;
		}
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
}

/**
 * Returns an interpolation of the added data points at the x, y coordinates.
 * 
 * @param x horizontal position
 * @param y vertical position
 * @return interpolated value
 */
public double estimateQuartic(double x, double y)
{ 	String cancelToken[] = JavaSeisViewer.getCancelToken();
	try
	{
		int cellX = (int) (x / cellSize);
		int cellY = (int) (y / cellSize);

		double sum = 0;
		double totalWeight = 1.0e-30;

		int range = 4;

		for (int scanCellX = cellX - range; scanCellX <= cellX + range; ++scanCellX)
		{
			for (int scanCellY = cellY - range; scanCellY <= cellY + range; ++scanCellY)
			{
				boolean isCellPopulated = cells.containsKey(scanCellX, scanCellY);
				if (cancelToken != null) break;
				if (!isCellPopulated)
					continue;

				ArrayList<Integer> pointList = cells.get(scanCellX, scanCellY);

				for (Integer pointIndex : pointList)
				{
					double dx = x - xs[pointIndex];
					double dy = y - ys[pointIndex];
					double weight = cellSize / (cellSize + Math.sqrt(1e-20 + dx * dx + dy * dy));
					weight = weight * weight * weight * weight * weights[pointIndex];
					sum += weight * values[pointIndex];
					totalWeight += weight;
					if (cancelToken != null) break;
				}
			}
		}

		return sum / totalWeight;
	}
	catch (Exception e)
	{
		e.printStackTrace();
		return -9999;
	}
}

/**
 * Returns an interpolation of the added data points at the x, y coordinates, using a quadratic weighting.
 * 
 * @param x horizontal position
 * @param y vertical position
 * @return interpolated value
 */
public double estimateQuadratic(
	double x,
	double y)
{ 	String cancelToken[] = JavaSeisViewer.getCancelToken();
	try
	{
		int cellX = (int) (x / cellSize);
		int cellY = (int) (y / cellSize);

		double sum = 0;
		double totalWeight = 1.0e-30;

		int range = 6;

		for (int scanCellX = cellX - range; scanCellX <= cellX + range; ++scanCellX)
		{
			for (int scanCellY = cellY - range; scanCellY <= cellY + range; ++scanCellY)
			{
				boolean isCellPopulated = cells.containsKey(scanCellX, scanCellY);
				if (cancelToken != null) break;
				if (!isCellPopulated)
					continue;

				ArrayList<Integer> pointList = cells.get(scanCellX, scanCellY);

				for (Integer pointIndex : pointList)
				{
					double dx = x - xs[pointIndex];
					double dy = y - ys[pointIndex];
					double weight = cellSize / (cellSize + Math.sqrt(1e-20 + dx * dx + dy * dy));
					weight = weight * weight * weights[pointIndex];
					sum += weight * values[pointIndex];
					totalWeight += weight;
					if (cancelToken != null) break;
				}
			}
		}

		return sum / totalWeight;
	}
	catch (Exception e)
	{
		e.printStackTrace();
		return -9999;
	}
}

// returns the exception unchanged so it can be rethrown
private static Exception wrap(Exception e)
{
	return e;
}
}
