package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.Paintables.HeatmapPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Random;

/**
 * The synthetic velocity model of SyntheticPanel: a grid of velocities over distance (X) and depth (Y),
 * painted as a heat map. It is built from a gradient, from a block of one velocity or from a range of
 * velocities, edited inside a polygon that the user draws (set or scaled), given random noise, and saved to
 * and loaded from a text file.
 */
public class SyntheticDataset extends HeatmapPaintable
{
	protected String name = "";
	protected Random random = new Random();

	public SyntheticDataset()
	{
		this(400, 100, 25.0, 50.0);
	}

	/** a grid of xCount by yCount cells of stepX by stepY, all at zero */
	public SyntheticDataset(int xCount, int yCount, double stepX, double stepY)
	{
		super(xCount, yCount);
		setXAxis(0.0, stepX);
		setYAxis(0.0, stepY);
	}

	public String getName() { return name; }

	/**
	 * The point tested for cell i or j is the origin plus whole steps, so editing and scaling look
	 * at this point only.
	 */
	protected double cellX(int i) { return originX + stepX * i; }
	protected double cellY(int j) { return originY + stepY * j; }

	/** resizes the grid to xCount by yCount cells */
	protected void resize(int xCount, int yCount)
	{
		// Rows run along X and columns along Y; a count of zero or less becomes one, so the arrays
		// are never empty.
		rows = Math.max(xCount, 1);
		cols = Math.max(yCount, 1);
		// The new arrays start with every value zero and no cell filled.
		values = new float[rows][cols];
		filled = new boolean[rows][cols];
		dirty = true;
		stale = true;
	}

	/** a velocity that starts at startValue at the top and grows by gradient for each unit of depth, on cells of
	 *  stepX by stepY; seed starts the random numbers of the noise */
	public void generate(String modelName, double startValue, double gradient, double cellX, double cellY, int seed)
	{
		try
		{
			name = modelName;
			// The extent is taken before resize and setXAxis change counts and steps. For example,
			// 400 cells of 25 by 100 of 50 is 10000 by 5000, so cells of 50 by 100 give 200 by 50.
			double width = stepX * rows;
			double depth = stepY * cols;
			resize((int) Math.round(width / cellX), (int) Math.round(depth / cellY));
			setXAxis(0.0, cellX);
			setYAxis(0.0, cellY);
			// Reseeding here makes a later setNoise repeat for the same seed.
			random = new Random(seed);
			for (int i = 0; i < rows; i++)
				for (int j = 0; j < cols; j++)
					setValue(i, j, (float) (startValue + gradient * cellY(j)));
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}

	/** the block from fromX to toX and from startY to endY takes the value */
	public void generateFromValues(double fromX, double toX, double startY, double endY, double value)
	{
		try
		{
			for (int i = 0; i < rows; i++)
			{
				double x = cellX(i);
				// Both ends are inclusive in X and in Y; cells outside keep their values.
				if (x < fromX || x > toX)
					continue;
				for (int j = 0; j < cols; j++)
				{
					double y = cellY(j);
					if (y >= startY && y <= endY)
						setValue(i, j, (float) value);
				}
			}
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}

	/** values from maxValue - range at the top to maxValue at the depth depthRange, the layers dipping one unit of
	 *  depth for each slope units of distance */
	public void generateFromRanges(double maxValue, double range, double depthRange, double slope)
	{
		try
		{
			for (int i = 0; i < rows; i++)
			{
				// A slope under one counts as one, so there is no division by zero: slope 10 at
				// distance 1000 shifts the layers down by 100.
				double shift = cellX(i) / Math.max(slope, 1.0);
				for (int j = 0; j < cols; j++)
				{
					// Cells above the dipping top count as depth zero and take the top value.
					double depth = Math.max(cellY(j) - shift, 0.0);
					// A depthRange under one counts as one, and the fraction is held at 1 below
					// it. With max 3000, range 1000 and depthRange 2000, depth 500 gives 2250.
					double fraction = Math.min(depth / Math.max(depthRange, 1.0), 1.0);
					setValue(i, j, (float) (maxValue - range + range * fraction));
				}
			}
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}

	/** the cells inside the polygon take the value */
	public void editValue(PolygonPaintable polygon, double value)
	{
		try
		{
			for (int i = 0; i < rows; i++)
				for (int j = 0; j < cols; j++)
					if (polygon.contains(cellX(i), cellY(j)))
						setValue(i, j, (float) value);
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}

	/** the cells inside the polygon are multiplied by the multiplier */
	public void scaleSeries(PolygonPaintable polygon, double multiplier)
	{
		try
		{
			// Only filled cells are scaled.
			for (int i = 0; i < rows; i++)
				for (int j = 0; j < cols; j++)
					if (filled[i][j] && polygon.contains(cellX(i), cellY(j)))
						setValue(i, j, (float) (values[i][j] * multiplier));
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}

	/** adds random noise of percent per cent (one standard deviation) of each value */
	public void setNoise(double percent)
	{
		try
		{
			for (int i = 0; i < rows; i++)
				for (int j = 0; j < cols; j++)
					if (filled[i][j])
						setValue(i, j, (float) (values[i][j] * (1.0 + 0.01 * percent * random.nextGaussian())));
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}

	/** first line: x count, y count, origin X, step X, origin Y, step Y; then one line a cell: i, j, value */
	public void save(String path) throws Exception
	{
		PrintWriter writer = new PrintWriter(new FileWriter(path));
		try
		{
			// load reads this header back field by field, so the order must stay. Unfilled cells
			// are not written, so they come back unfilled.
			writer.println(rows + " " + cols + " " + originX + " " + stepX + " " + originY + " " + stepY);
			for (int i = 0; i < rows; i++)
				for (int j = 0; j < cols; j++)
					if (filled[i][j])
						writer.println(i + " " + j + " " + values[i][j]);
		}
		finally
		{
			writer.close();
		}
	}

	public void load(String path) throws Exception
	{
		BufferedReader reader = new BufferedReader(new FileReader(path));
		try
		{
			// A file with no header line, or a header of fewer than six fields, throws here.
			String[] head = reader.readLine().trim().split("\\s+");
			resize(Integer.parseInt(head[0]), Integer.parseInt(head[1]));
			setXAxis(Double.parseDouble(head[2]), Double.parseDouble(head[3]));
			setYAxis(Double.parseDouble(head[4]), Double.parseDouble(head[5]));
			String line;
			while ((line = reader.readLine()) != null)
			{
				String[] parts = line.trim().split("\\s+");
				// Blank or short lines are skipped; fields after the third are ignored.
				if (parts.length < 3)
					continue;
				setValue(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Float.parseFloat(parts[2]));
			}
		}
		finally
		{
			reader.close();
		}
	}
}
