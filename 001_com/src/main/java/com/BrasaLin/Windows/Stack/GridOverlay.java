/*
 * Lays out and draws a grid of red lines over the area covered by the points of two database
 * tables. buildGrid has scanTable read world coordinates from each table, turn them into inline
 * and crossline indexes through the shared grid conversion, and widen the bounds fields. It then
 * places lines at multiples of the spacings inside those bounds and converts their end points back
 * to world coordinates. paint maps those world ends through the view transform into pixels, so
 * buildGrid must have filled the line lists before anything shows; the constructor runs it once.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;

public class GridOverlay implements Paintable
{

	/**
	 * X bounds are inline indexes and Y bounds are crossline indexes, both gathered by scanTable.
	 */
	protected int minX, maxX, ySpacing = 1, xSpacing = 1, minY, maxY;
	protected ArrayList<HorizontalLine> horizontalLines = new ArrayList<HorizontalLine>();
	protected ArrayList<VerticalLine> verticalLines = new ArrayList<VerticalLine>();

	public GridOverlay(int xSpacing, int ySpacing)
	{
		try
		{
			// Clamping to at least 1 keeps the divisions in buildGrid away from zero and makes
			// every stepping loop advance.
			this.ySpacing = Math.max(1, ySpacing);
			this.xSpacing = Math.max(1, xSpacing);
			this.buildGrid();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void buildGrid()
	{
		// a non-null flag array cuts every loop short after its first step
		final int[] flags = StackData.getFlags();
		try
		{
			int start, value;
			verticalLines.clear();
			horizontalLines.clear();
			// The bounds start at opposite extremes so that the first scanned point sets both min
			// and max; if neither table yields a row, the bounds stay inverted and the check below
			// returns with both lists empty.
			maxX = Integer.MIN_VALUE;
			minX = Integer.MAX_VALUE;
			maxY = Integer.MIN_VALUE;
			minY = Integer.MAX_VALUE;
			// Points from the tables named by labels[4] and labels[0] widen the same bounds.
			scanTable(labels[4]);
			scanTable(labels[0]);
			if (minX > maxX || minY > maxY)
			{
				return;
			}
			VerticalLine verticalLine;
			HorizontalLine horizontalLine;
			// Rounds minY toward zero to a multiple of xSpacing, then steps up to the first
			// multiple not below minY: minY 13 and xSpacing 5 give 10, then 15. If that overshoots
			// maxY (say 14), the midpoint (14+13)/2 = 13 is used so a single line still appears.
			start = minY / xSpacing;
			value = start * xSpacing;
			while (true)
			{
				if (value < minY)
				{
					value += xSpacing;
					if (flags != null)
					{
						break;
					}
					continue;
				}
				if (value > maxY)
				{
					value = (maxY + minY) / 2;
				}
				break;
			}
			// Each vertical line sits at a crossline index and spans the whole inline range. The
			// strict less-than means no line is laid at maxY itself: starting from 13 with maxY 14
			// gives one line, and the next value, 18, ends the loop.
			while (true)
			{
				if (value < maxY)
				{
					verticalLine = new VerticalLine();
					verticalLine.position = value;
					verticalLine.endValue = maxX;
					verticalLine.startValue = minX;
					verticalLines.add(verticalLine);
					value += xSpacing;
					if (flags != null)
					{
						break;
					}
					continue;
				}
				// Horizontal lines repeat the same placement with the axes swapped: inline
				// positions stepped by ySpacing, each spanning minY to maxY.
				start = minX / ySpacing;
				break;
			}
			value = start * ySpacing;
			while (true)
			{
				if (value < minX)
				{
					value += ySpacing;
					if (flags != null)
					{
						break;
					}
					continue;
				}
				if (value > maxX)
				{
					value = (maxX + minX) / 2;
				}
				break;
			}
			while (value < maxX)
			{
				horizontalLine = new HorizontalLine();
				horizontalLine.endValue = maxY;
				horizontalLine.startValue = minY;
				horizontalLine.position = value;
				horizontalLines.add(horizontalLine);
				value += ySpacing;
				if (flags != null)
				{
					return;
				}
			}
			// Line ends are converted from index pairs to world coordinates once here, so paint
			// needs only the view transform.
			final Grid3D_Conversion grid3d_conversion = RefractionContext.getInstance().getGridConversion();
			final Iterator<VerticalLine> iterator = verticalLines.iterator();
			while (iterator.hasNext())
			{
				verticalLine = iterator.next();
				// Along a vertical line the inline index varies and the crossline position stays
				// fixed, hence the argument order (startValue, position); horizontal lines swap
				// it.
				verticalLine.startX = grid3d_conversion.getWorldX(verticalLine.startValue, verticalLine.position);
				verticalLine.startY = grid3d_conversion.getWorldY(verticalLine.startValue, verticalLine.position);
				verticalLine.endX = grid3d_conversion.getWorldX(verticalLine.endValue, verticalLine.position);
				verticalLine.endY = grid3d_conversion.getWorldY(verticalLine.endValue, verticalLine.position);
				if (flags != null)
				{
					break;
				}
			}
			final Iterator<HorizontalLine> iterator1 = horizontalLines.iterator();
			while (iterator1.hasNext())
			{
				horizontalLine = iterator1.next();
				horizontalLine.startX = grid3d_conversion.getWorldX(horizontalLine.position, horizontalLine.startValue);
				horizontalLine.startY = grid3d_conversion.getWorldY(horizontalLine.position, horizontalLine.startValue);
				horizontalLine.endX = grid3d_conversion.getWorldX(horizontalLine.position, horizontalLine.endValue);
				horizontalLine.endY = grid3d_conversion.getWorldY(horizontalLine.position, horizontalLine.endValue);
				if (flags != null)
				{
					return;
				}
			}
		}
		catch (Exception e)
		{
			// A failure anywhere in the build is reported and leaves the lists as far as they had
			// been filled.
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Loads every row of the named table, using labels[1] followed by the name as the load
	 * argument, and reads the two coordinate columns found by labels[2] and labels[3].
	 */
	protected void scanTable(String tableName)
	{
		final int[] flags = StackData.getFlags();
		try
		{
			final Grid3D_Conversion converter = RefractionContext.getInstance().getGridConversion();
			final Table_Abstract table = getDatabase().loadTable(tableName, labels[1] + tableName, Pecos.NO_ROW_LIMIT);
			final int x = table.column_indexOfColumn(labels[2]);
			final int y = table.column_indexOfColumn(labels[3]);
			int i = 0;
			while (i < table.row_count())
			{
				final double sx = table.getDouble(i, x);
				final double sy = table.getDouble(i, y);
				// setWorldLocation updates the converter's inlineIndex and crosslineIndex fields,
				// so they are read right after the call, before the next point overwrites them.
				converter.setWorldLocation(sx, sy);
				maxX = Math.max(maxX, converter.inlineIndex);
				minX = Math.min(minX, converter.inlineIndex);
				maxY = Math.max(maxY, converter.crosslineIndex);
				minY = Math.min(minY, converter.crosslineIndex);
				i++;
				if (flags != null)
				{
					return;
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Returns null when the context throws; scanTable's call on that null then throws, and its own
	 * catch reports the error.
	 */
	protected DatabaseConnection getDatabase()
	{
		try
		{
			return RefractionContext.getInstance().getDatabase();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	@Override
	public void setup(PaintContext paintparams)
	{
	}

	@Override
	public void accumulateRanges(Range_Double xRange, Range_Double yRange, int layer)
	{
	}

	@Override
	public void accumulateRange(Range_Double range, int layer)
	{
	}

	@Override
	public boolean isActive(int layer)
	{
		return false;
	}

	@Override
	public int maxLevel(int layer)
	{
		return 1;
	}

	@Override
	public void paint(PaintContext paintData, int layer)
	{
		final int[] flags;
		flags = StackData.getFlags();
		try
		{
			int layerIndex;
			// Only pass 1 draws; every other pass does nothing.
			layerIndex = paintData.pass;
			switch (layerIndex)
			{
			case 1:
				double a, b, c, d;
				final ViewTransform viewTransform = paintData.transform;
				final Graphics2D g2D = paintData.graphics;
				a = viewTransform.getScaleX();
				b = viewTransform.getOffsetX();
				c = viewTransform.getScaleY();
				d = viewTransform.getOffsetY();
				g2D.setColor(Color.red);
				g2D.setStroke(StrokeStyles.MEDIUM_STROKE);
				int i, j, k, l;
				final Iterator<VerticalLine> iterator = verticalLines.iterator();
				while (iterator.hasNext())
				{
					final VerticalLine verticalLine = iterator.next();
					// Pixel = scale * world + offset, truncated toward zero: scale 2, offset 10
					// and world x 3.7 give 17.4, so pixel 17.
					i = (int) (a * verticalLine.startX + b);
					j = (int) (c * verticalLine.startY + d);
					k = (int) (a * verticalLine.endX + b);
					l = (int) (c * verticalLine.endY + d);
					g2D.drawLine(i, j, k, l);
					if (flags != null)
					{
						break;
					}
				}
				final Iterator<HorizontalLine> iterator1 = horizontalLines.iterator();
				while (iterator1.hasNext())
				{
					final HorizontalLine horizontalLine = iterator1.next();
					i = (int) (a * horizontalLine.startX + b);
					j = (int) (c * horizontalLine.startY + d);
					k = (int) (a * horizontalLine.endX + b);
					l = (int) (c * horizontalLine.endY + d);
					g2D.drawLine(i, j, k, l);
					if (flags != null)
					{
						return;
					}
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * position is the fixed inline index, startValue to endValue the crossline range it spans, and
	 * the start and end coordinates its world ends as set by buildGrid.
	 */
	public static class HorizontalLine
	{

		public double startX;
		public double startY;
		public double endX;
		public double endY;
		public int position;
		public int startValue;
		public int endValue;
		public ArrayList<Span> spans = new ArrayList<Span>();
	}

	/**
	 * position is the fixed crossline index, startValue to endValue the inline range it spans, and
	 * the start and end coordinates its world ends as set by buildGrid.
	 */
	public static class VerticalLine
	{

		public double startX;
		public double startY;
		public double endX;
		public double endY;
		public int position;
		public int startValue;
		public int endValue;
		public ArrayList<Span> spans = new ArrayList<Span>();
	}

	public static class Span
	{

		public int start;
		public int end;
	}

	/**
	 * Five strings filled by the static block: the table names (0 and 4), the load prefix (1) and
	 * the column names (2 and 3).
	 */
	private static final String[] labels;

	static
	{
		String[] decoded = new String[5];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		char chunkLength = 8;
		int position = -1;
		outer:
		while (sourceLength > 0)
		{
			// Each chunk's characters are XORed with key ^ mask, the mask cycling through seven
			// characters by index. The character after a chunk gives the next chunk's length, and
			// once mode is 0 the following chunk uses key 39.
			int key = 43;
			position++;
			String chunk = source.substring(position, position + chunkLength);
			int mode = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++)
				{
					int mask;
					switch (index % 7)
					{
					case 0:
						mask = '6';
						break;

					case 1:
						mask = '?';
						break;

					case 2:
						mask = ';';
						break;

					case 3:
						mask = 'u';
						break;

					case 4:
						mask = '@';
						break;

					case 5:
						mask = '^';
						break;

					default:
						mask = '/';
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (mode)
				{
				case 0:
					decoded[count++] = value;
					if ((position += chunkLength) < sourceLength)
					{
						chunkLength = source.charAt(position);
						break;
					}
					break outer;

				default:
					decoded[count++] = value;
					if ((position += chunkLength) < sourceLength)
					{
						chunkLength = source.charAt(position);
						continue outer;
					}
					source = "";
					sourceLength = source.length();
					chunkLength = 8;
					position = -1;
					break;
				}
				key = 39;
				position++;
				chunk = source.substring(position, position + chunkLength);
				mode = 0;
			}
		}
		labels = decoded;
	}
}
