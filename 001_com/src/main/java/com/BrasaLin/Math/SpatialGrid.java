package com.BrasaLin.Math;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashKey_Integers;
import com.SoldeBex.Seismic.Segy.Segy;

import java.util.ArrayList;
import java.util.HashMap;

public class SpatialGrid
{
	protected HashKey_Integers lookupKey = new HashKey_Integers(0);
	public HashMap<HashKey_Integers, GridCell> cells = new HashMap<HashKey_Integers, GridCell>();
	public double cellSize = 500;
	
	public void loadSegy(Segy segy)
	{
	String[] vars = Grid.currentState();
	try
	{
		Ensemble ensemble = new Ensemble();
		int batchSize = 1000;
		// read the traces in batches
		for (int t = 0; t < segy.traceCount(); t+= batchSize)
		{
			ensemble.clearTraces(true);
			segy.populateEnsemble(ensemble, t, batchSize, true, true);
			if (vars != null) break;
			// only if the ensemble carries the required header entries
			if ((ensemble.dictionary().containsEntry(strings[4], strings[2])) &&	
				(ensemble.dictionary().containsEntry(strings[1], strings[5])))
			{
				EnsembleHeaderDictionary dict = ensemble.dictionary();
				int xInd = dict.getEntryIndex(strings[1], strings[0]);
				int yInd = ensemble.dictionary().getEntryIndex(strings[1], strings[3]);
				for (int tr = 0; tr < ensemble.traceCount(); tr++)
				{
					EnsembleTrace trace = ensemble.trace(tr);
					double x = trace.header().getDouble(xInd);
					double y = trace.header().getDouble(yInd);
					FloatArrayWrapper wrapper = trace.data();
					addSample(wrapper.cloneData(), x, y);
					if (vars != null) return;
				}
			}
		}
	}
	catch (Exception ex) { ex.printStackTrace(); }			
	}

	public void addSample(float[] data, double x_dbl, double y_dbl)
	{
		try
		{
			int x_int = (int)(0.5 + (x_dbl / cellSize));
			int y_int = (int)(0.5 + (y_dbl / cellSize));
			try
			{
				lookupKey.setKey(x_int, y_int);
				// if no corresponding cell exists yet, create it
				if (!cells.containsKey(lookupKey))
				{
					cells.put(new HashKey_Integers(x_int, y_int), new GridCell(x_int * cellSize, y_int * cellSize)); 
				}
			}
			catch (Exception ex) { throw wrapException(ex); }
			cells.get(lookupKey).addSample(data, x_dbl, y_dbl);
		}
		catch (Exception ex) { ex.printStackTrace(); }		
	}
	
	public float[] nearestValue(double x_dbl, double y_dbl)
	{
		String[] vars = Grid.currentState();
		try
		{
			int x_int = (int)(0.5 + (x_dbl / cellSize));
			int y_int = (int)(0.5 + (y_dbl / cellSize));
			// form increasingly larger squares of cells around
			float[] nearest = null;
			double minDist = 1e30;
			for (int rad = 2; rad < 1000; rad++)
			{
				for (int xCand = x_int - rad; xCand <= x_int + rad; xCand++)
				{
					if (vars != null) break;
					for (int yCand = y_int - rad; yCand <= y_int + rad; yCand++)
					{
						// if there's a value in that cell
						lookupKey.setKey(xCand, yCand);
						boolean has = cells.containsKey(lookupKey);
						if (vars != null) break;
						if (has)
						{
							// get the cell
							GridCell cell = cells.get(lookupKey);
							for (GridSample sample : cell.samples)
							{
								// if it's the new best, save it
								double dist = Math.sqrt(1e-10 + ((x_dbl - sample.x) * (x_dbl - sample.x)) + (((y_dbl - sample.y) * (y_dbl - sample.y))));
								if (dist < minDist) 
								{
									minDist = dist;
									nearest = sample.values;
								}
								if (vars != null) break;
							}
						}
						if (vars != null) break;
					}
					if (vars != null) break;
				}
				// if there's a near value, return it
				if (nearest != null) return nearest;
				if (vars != null) break;
			}
			return nearest;
		}
		catch (Exception ex) { ex.printStackTrace(); }	
		return null;
	}

	// Grid Helper Classes
	public class GridSample
	{
		public double x, y;
		public float values[];
		public GridSample(float[] pt, double xPos, double yPos)
		{
			values = pt;
			x = xPos;
			y = yPos;
		}
	}
	
	public class GridCell
	{
		public double originX, originY;
		public GridCell(double x0, double y0)
		{
			originX = x0;
			originY = y0;
		}
		public void addSample(float[] pt, double x, double y)
		{
			samples.add(new GridSample(pt, x, y));
		}
		public ArrayList<GridSample> samples = new ArrayList<GridSample>();
	}

private static final String[] strings;

static
{
	// decode the packed string table: two blocks of length-prefixed chunks
	String[] decoded = new String[6];
	java.util.Arrays.fill(decoded, "");
	int count = decodeBlock(decoded, 0, "", '\u0004', 107);
	decodeBlock(decoded, count, "", '\u0005', 52);
	strings = decoded;
}

private static int decodeBlock(String[] out, int count, String block, char length, int blockKey)
{
	int pos = 0;
	while (block.length() > 0)
	{
		char[] chars = block.substring(pos, pos + length).toCharArray();
		for (int j = 0; j < chars.length; j++) chars[j] ^= (blockKey ^ mask(j % 7));
		out[count++] = new String(chars).intern();
		pos += length;
		if (pos >= block.length()) return count;
		// the next chunk's length precedes it
		length = block.charAt(pos++);
	}
	return count;
}

private static int mask(int index)
{
	switch (index)
	{
		case 0: return 60;
		case 1: return 96;
		case 2: return 47;
		case 3: return 55;
		case 4: return 120;
		case 5: return 3;
		default: return 121;
	}
}

private static Exception wrapException(Exception ex) { return ex; }

}
