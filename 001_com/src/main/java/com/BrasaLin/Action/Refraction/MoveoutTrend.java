/*
 * Builds a depth-dependent moveout trend over a horizontal grid and saves it as a refraction path.
 * execute reads the parameters, then loadCells bins every row with a positive moveout into square
 * cells by midpoint position, and prepareGrid picks the well-populated cells and sizes their depth
 * bins. smoothCells then runs five times, each pass re-weighting samples against the previous
 * pass's per-bin estimate with tighter sigmas. The cells map, sigmas and header column indices are
 * shared state, so these calls must run in that order, before each included cell's well-sampled
 * bins are written to the path and saved.
 */
package com.BrasaLin.Action.Refraction;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionPath;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;

public class MoveoutTrend extends ActionBase
{
	/**
	 * Cells keyed by the rounded grid indices of x/cellSize and y/cellSize, created on first use
	 * by cellAt.
	 */
	protected HashMap_Integers<GridCell> cells = new HashMap_Integers<GridCell>();
	protected String columnName = "";
	protected double cellSize = 5000; 
	protected double depthStep = 1000;
	/**
	 * One weighting scale per depth bin, sized by prepareGrid and refilled by execute before each
	 * smoothing pass.
	 */
	protected double [] sigmas;
	// the trace table with its columns of the midpoint position and depth
	protected TraceHeaders headers = new TraceHeaders();

	/**
	 * Column indices are looked up once at construction; if the table is null or a lookup throws,
	 * any index not yet reached stays -1 and the error goes to ExceptionMonitor.
	 */
	protected static class TraceHeaders
	{
		// names of the midpoint x, midpoint y and depth columns
		private static final String[] COLUMNS = new String[3];
		static
		{
			java.util.Arrays.fill(COLUMNS, "");
		}

		public ITraceTable table;
		public int xColumn = -1;
		public int yColumn = -1;
		public int zColumn = -1;

		protected TraceHeaders()
		{
			try
			{
				table = RefractionContext.getInstance().getDataset().traceTable();
				if (table == null) return;
				xColumn = table.column_indexOfColumn(COLUMNS[0]);
				yColumn = table.column_indexOfColumn(COLUMNS[1]);
				zColumn = table.column_indexOfColumn(COLUMNS[2]);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	}
	
	/**
	 * Per-cell accumulator: count, maxDepth and maxValue come from loading, and the arrays are
	 * indexed by depth bin k, the integer part of z/depthStep.
	 */
	protected class GridCell
	{
		public double originX;
		public double originY;
		
		public int count = 0;
		public double maxDepth = 0;
		public double maxValue = 0;

		public boolean included = false;
		
		public double[] expected;
		public double[] weightedSum;
		public double[] weightTotal;
		public int [] sampleCounts;
		
		
		protected GridCell()
		{

		}
		
		public void allocate(int size)
		{
			expected = new double[size];
			weightedSum = new double[size];
			weightTotal = new double[size];
			sampleCounts = new int[size];
		}
		
		/**
		 * Takes the weighted mean of each bin with more than 20 samples and forces it to be
		 * non-decreasing with depth against the last updated bin, so bin means 120, 110, 140
		 * become 120, 120, 140; bins at or below the threshold keep their earlier value and leave
		 * previous unchanged.
		 */
		public void computeAverages()
		{
			double previous = 0;
			
			for(int i = 0; i < expected.length; i++)
			{
				if(sampleCounts[i] > 20) // TODO: Need to parameterize
				{
					expected[i] = weightedSum[i] / weightTotal[i];
					expected[i] = Math.max(expected[i], previous);
					previous = expected[i];
				}
			}
		}
		
		public void reset()
		{
			for(int i = 0; i < expected.length; i++)
			{
				sampleCounts[i] = 0;
				weightedSum[i] = 0;
				// A tiny nonzero total keeps the division in computeAverages defined.
				weightTotal[i] = 1e-40;
			}
		}
	}
	
	protected GridCell cellAt(double x, double y)
	{
		try
		{
			// Rounding centres each cell on its origin: with cellSize 5000, x = 7400 gives i = 1
			// and origin 5000, covering 2500 to 7500.
			int i = (int) Math.round(x / cellSize);
			int j = (int) Math.round(y / cellSize);
			
			if (cells.containsKey(i, j))
			{
				return cells.get(i, j);
			}
			else
			{
				GridCell cell = new GridCell();
				cell.originX = cellSize * (double)i;
				cell.originY = cellSize * (double)j;
				
				cells.put(cell, i, j);
				return cell;
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			// A null return makes the caller's field access throw, which the caller's own handler
			// records.
			return null;
		}
	}
	
	public MoveoutTrend()
	{
		super();
		
		actionName = strings[0];
		paused = true;
		enabled = true;
		limit = 512;
	}
	
	protected boolean loadCells(IProgressMonitor monitor)
	{
		try
		{
			monitor.setMessage_Level1(strings[1]);
			
			ITraceTable t = RefractionContext.getInstance().getDataset().traceTable();
			ITraceTable h = headers.table;
			
			int m = t.column_indexOfColumn(columnName);
			
			// Both tables are read with the same row index; progress is reported every 100000
			// rows.
			for(long i = 0; i < t.rowCount(); i++)
			{
				float moveout = t.getFloat(i, m);
				// Non-positive moveouts are skipped here and in smoothCells.
				if(moveout > 0)
				{
					double x = h.getInt(i, headers.xColumn);
					double y = h.getInt(i, headers.yColumn);
					double z = h.getFloat(i, headers.zColumn);
					
					GridCell cell = cellAt(x, y);
					cell.count++;
					cell.maxDepth = Math.max(cell.maxDepth, z);
					cell.maxValue = Math.max(cell.maxValue, moveout);
				}
				
				if((i % 100000)== 0)
				{
					monitor.setPercentDone(100.0 * (double) i / (double) t.rowCount());
				}
			}
			
			return true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			
			failureReason = e.getMessage();
			failed = true;
			return false;
		}
	}

	protected boolean smoothCells(IProgressMonitor monitor)
	{
		try
		{
			ITraceTable t = RefractionContext.getInstance().getDataset().traceTable();
			ITraceTable h = headers.table;
			
			int m = t.column_indexOfColumn(columnName);
				
			ArrayList<GridCell> list = cells.getValues();
			for(GridCell cell : list)
			{
				// reset clears the accumulators but not expected, so the previous pass's estimate
				// stays the reference for the weights.
				cell.reset();
			}
			
			for (long i = 0; i < t.rowCount(); i++)
			{
				float moveout = t.getFloat(i, m);
				if (moveout > 0)
				{
					double x = h.getInt(i, headers.xColumn);
					double y = h.getInt(i, headers.yColumn);
					double z = h.getFloat(i, headers.zColumn);

					GridCell cell = cellAt(x, y);
					// Only included cells accumulate bin sums; the others still update their
					// counters below.
					if (cell.included)
					{
						// k stays below the allocated size because prepareGrid sized the arrays to
						// 2 plus maxDepth/depthStep.
						int k = (int) (z / depthStep);
						
						double error = Math.abs(moveout - cell.expected[k]);
						double sigma = error / sigmas[k];
						// A Cauchy-style weight: an error equal to sigma gives 0.5, a zero error
						// gives 1.
						double weight = 1 / (1 + sigma * sigma);
						
						cell.sampleCounts[k]++;
						cell.weightedSum[k] += (weight * moveout);
						cell.weightTotal[k] += weight;
					}

					cell.count++;
					cell.maxDepth = Math.max(cell.maxDepth, z);
					cell.maxValue = Math.max(cell.maxValue, moveout);
				}

				if ((i % 100000) == 0)
				{
					monitor.setPercentDone(100.0 * (double) i / (double) t.rowCount());
				}
			 }
			
			for(GridCell cell : list)
			{
				cell.computeAverages();
			}
			
			return true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			
			failureReason = e.getMessage();
			failed = true;
			return false;
		}
	}
	
	protected boolean prepareGrid()
	{
		try
		{
			double maxDepth = 0;
			double maxAmplitude = 0;
			int maxCount = 0;
			ArrayList<GridCell> list = cells.getValues();
			for(GridCell cell : list)
			{
				maxDepth = Math.max(maxDepth, cell.maxDepth);
				maxAmplitude = Math.max(maxAmplitude, cell.maxValue);
				maxCount = Math.max(maxCount, cell.count);
				
				System.out.println(String.format(strings[6], (int) cell.originX, (int) cell.originY, cell.count, (int) cell.maxDepth, (int) cell.maxValue));
			}
			
			// Fails the action when no cell reaches 3000 samples.
			if(maxCount < 3000) // TODO: Should be a parameter
			{
				failureReason = strings[4];
				failed = true;					
				return false;
			}
			
			// A cell needs at least a third of the busiest cell's count: maxCount 12000 gives
			// 4000, while 6000 gives the floor of 3000.
			int minCount = Math.max(3000, maxCount / 3); // TODO: Should be a parameter

			// For example maxDepth 2950 with step 300 gives 2 + 9 = 11 bins.
			int size = 2 + (int) (maxDepth / depthStep);
			for(GridCell cell : list)
			{
				cell.included = cell.count >= minCount;
				cell.allocate(size);
			}

			sigmas = new double[size];

			return true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			
			failureReason = e.getMessage();
			failed = true;
			return false;
		}
	}
	
	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			columnName = this.parameters.string_get(strings[2], strings[5]);
			// Default 1000, then clamped by the project's unit system.
			cellSize = this.parameters.double_get(strings[7], 1000);
			
			RefractionContext context = RefractionContext.getInstance();
			// Feet projects use 1000 to 10000 cells and 1000-foot bins; otherwise 200 to 3000
			// cells and 300-unit bins.
			if(context.units_feet())
			{
				cellSize = Math.max(cellSize, 1000);
				cellSize = Math.min(cellSize, 10000);
				depthStep = 1000;
			}
			else
			{
				cellSize = Math.max(cellSize, 200);
				cellSize = Math.min(cellSize, 3000);
				depthStep = 300;
			}
			
			if(!loadCells(monitor))
			{
				return false;
			}
				
			if (!prepareGrid())
			{
				return false;
			}
			
			int count = 5; // TODO: Should be a parameter
			for (int i = 1; i <= count; i++)
			{
				monitor.setMessage_Level1(String.format(strings[3], i, count));
				
				// On the first pass sigma is so large that every weight is about 1, and expected
				// starts at zero, so each bin gets a plain mean.
				if (i == 1)
				{
					for (int k = 0; k < sigmas.length; k++)
					{
						sigmas[k] = 10000000;
					}
				}
				else
				{
					// Later passes use 30 plus (k+1) times 500/i divided by the bin count, growing
					// with depth and shrinking each pass: with 10 bins and i = 2, bin 0 gets 55
					// and bin 9 gets 280.
					double range = 500.0 / i;
					double base = 30;
					
					for (int k = 0; k < sigmas.length; k++)
					{
						sigmas[k] = base + (double) (k + 1) * range / (double) sigmas.length;
					}
				}

				smoothCells(monitor);
			}

			RefractionPath path = context.getPath();
			path.clear();
			// Reused for every cell; only the first k2 entries are meaningful in each setSamples
			// call.
			float[] z = new float[sigmas.length];
			float[] s = new float[sigmas.length];

			ArrayList<GridCell> list = cells.getValues();
			for(GridCell cell : list)
			{
				if(cell.included)
				{
					int k2 = 0;
					for (int k = 0; k < sigmas.length; k++)
					{
						// Output uses a stricter threshold than the more-than-20 rule in
						// computeAverages.
						if (cell.sampleCounts[k] > 30) // TODO: This should be parameterized
						{
							// Depth is the bin centre, so k = 2 with step 300 gives 750.
							z[k2] = ((float) k + 0.5f) * (float) depthStep;
							s[k2] = (float) cell.expected[k];
							k2++;
						}
					}

					if (k2 > 0)
					{
						path.setLocation(cell.originX, cell.originY);
						path.setSamples(k2, z, s);
					}
				}
			}
			path.save(context.getProject());
			
			// Listeners are notified only after the path has been saved.
			Messenger.broadcast(Messenger.Message.MoveoutTrendModified, null, null);
			return true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			
			failureReason = e.getMessage();
			failed = true;
			return false;
		}
	}
	
	/**
	 * Message texts, formats and parameter names used by index throughout the class.
	 */
	private static final String[] strings;
	
	// Decodes the packed string table: two packed sources, each split into
	// length-prefixed segments and XOR-decoded with its own salt.
	static
	{
		String[] decoded = new String[8];
		java.util.Arrays.fill(decoded, "");
		int i = 0;
		String key = ""; int pos = -1; char len = 27; int salt = 66; boolean last = false;
		mainLoop:while(key.length() > 0)
		{
			pos++; String str = key.substring(pos, pos + len);
			char[] array = str.toCharArray();
			for(int n=0;n<array.length;n++)array[n]^=salt^((n%7)==0?89:(n%7)==1?50:(n%7)==2?85:(n%7)==3?86:(n%7)==4?96:(n%7)==5?83:41);
			decoded[i++] = new String(array).intern();
			if((pos += len) < key.length())
			{
				len = key.charAt(pos);
				continue mainLoop;
			}
			if(last)
			{
				break;
			}
			key = ""; len = 18; pos = -1; salt = 1; last = true;
		}
		strings = decoded;
	}
}
