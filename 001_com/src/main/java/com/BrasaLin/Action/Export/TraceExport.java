/*
 * Exports the refraction context's shot, receiver and trace tables to one text file. execute
 * writes shot rows, then receiver rows, through writeRows, which records each written key in
 * shotIndexMap or receiverIndexMap. Trace records are written only when both of their keys are in
 * those maps, so this order of passes matters. A polygon filter can drop shot and receiver points
 * by position, and that also drops their traces. applyDelayCorrection separately computes a
 * per-trace delay from two DelayTimeModel instances and stores it in a trace header, and the
 * labels and codes used throughout come from staticText, built at class load.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class TraceExport extends ActionBase 
{
	/**
	 * The polygon filter applies only when this is true and filter is non-null, and then points
	 * whose x and y fall outside the polygon are skipped.
	 */
	public boolean filterEnabled = false;
	public PolygonPaintable filter = null;
	public String fileName;
	
	////////////////Parameters//////////////
	public boolean enableLimit = false;
	/**
	 * These three velocities fill the layer velocities of both delay models and also divide the
	 * offset in the straight-path terms of applyDelayCorrection.
	 */
	public double velocityLow = 3000;
	public double velocityMid = 6000;
	public double velocityHigh = 8000;	
	/**
	 * The first layer thickness is the trace's shot depth minus zeroOffset, and the second is
	 * zeroOffset minus minOffset, which is 600 with the defaults.
	 */
	public double zeroOffset = 0;
	public double minOffset = -600;
	/////////End Parameters/////////////////
	
	//////protected members/////
	protected DelayTimeModel leftDelayTime = new DelayTimeModel();
	protected DelayTimeModel rightDelayTime = new DelayTimeModel();
	///end protected members/////
	
	HashMap_Integer shotIndexMap = new HashMap_Integer();
	HashMap_Integer receiverIndexMap = new HashMap_Integer();
	
	/**
	 * Sets the action's state and, when there is no project path, raises the shared
	 * RefractionContext counter by one through a get and a set.
	 */
	public TraceExport()
	{
		super();
		String projectPath = ShotExporter.getProjectPath();
		busy = true;
		actionName = staticText[11];
		paused = false;
		limit = 512;
		
		if (projectPath == null)
		{
			int counter = RefractionContext.getCounter();
			counter++;
			RefractionContext.setCounter(counter);
		}
	}
	
	@Override
	protected void onParametersLoaded()
	{
	}
		
	/**
	 * Writes one float delay per trace into a header column, taking the smallest of a direct path
	 * at velocityLow and two refracted paths that add left and right delay-model times to the
	 * offset travel at velocityMid or velocityHigh. Any exception is reported to ExceptionMonitor
	 * and is not rethrown.
	 */
	protected void applyDelayCorrection(Ensemble e)
	{
		String projectPath = ShotExporter.getProjectPath();
		try
		{
			leftDelayTime.layerCount = 2;
			leftDelayTime.velocities[0] = velocityLow;
			leftDelayTime.velocities[1] = velocityMid;
			leftDelayTime.velocities[2] = velocityHigh;
		  
			rightDelayTime.layerCount = 2;
			rightDelayTime.velocities[0] = velocityLow;
			rightDelayTime.velocities[1] = velocityMid;
			rightDelayTime.velocities[2] = velocityHigh;
		   
			e.dictionary().getEntryIndex(staticText[21], staticText[31]);
			int rightShotDepthColumn = e.dictionary().getEntryIndex(staticText[6], staticText[18]);
			e.dictionary().getEntryIndex(staticText[22], staticText[31]);
			int leftShotDepthColumn = e.dictionary().getEntryIndex(staticText[14], staticText[18]);
			int corrStatHeaderW1 = e.dictionary().getEntryIndex(staticText[7], staticText[25]);
			int offsetColumn = e.dictionary().getEntryIndex(staticText[26], staticText[1]);
			
			for (int j = 0; j < e.traceCount(); j++)
			{
				Column_Abstract traceHeadersView = e.trace(j).header();
				float offset = (float)traceHeadersView.getDouble(offsetColumn);

				// Each trace sets its own shot depth on the shared models before delayTime is
				// read, so the models hold the last trace's values afterwards.
				leftDelayTime.thicknesses[0] = traceHeadersView.getDouble(leftShotDepthColumn)-zeroOffset;
				leftDelayTime.thicknesses[1] = zeroOffset-minOffset;
				
				float leftMid = (float)leftDelayTime.delayTime(1);
				float leftFar = (float)leftDelayTime.delayTime(2);
				
				rightDelayTime.thicknesses[0] = traceHeadersView.getDouble(rightShotDepthColumn)-zeroOffset;
				rightDelayTime.thicknesses[1] = zeroOffset-minOffset;
				float rightMid = (float)rightDelayTime.delayTime(1);
				float rightFar = (float)rightDelayTime.delayTime(2);
				 
				// For example, with offset 1200 and the default velocities, the direct term is 400
				// and the mid term is 200 plus leftMid plus rightMid. If those two are 50 each,
				// the mid term is 300, and 300 is kept unless the far term, 150 plus leftFar and
				// rightFar, is smaller.
				float delay = 1000.0f*offset / (float)velocityLow;
				float delay2 = 1000.0f*offset/(float)velocityMid + leftMid + rightMid;
				
				delay = Math.min(delay, delay2);
				
				float delay3 = 1000.0f*offset/(float)velocityHigh + leftFar + rightFar;
				delay = Math.min(delay, delay3);
				try {traceHeadersView.putFloat(corrStatHeaderW1, delay);}catch(Exception excp){throw excp;}
				// When there is no project path, only the first trace gets a delay.
				if (projectPath==null || !(projectPath!=null))break;
			}
		}
		catch (Exception exception)
		{ 
			ExceptionMonitor.add(exception); 
		}
	}
	
	/**
	 * Writes one line per table row that passes the filter: rowCode, then key, line, point and
	 * static, x, y and elevation, then two optional fields, each followed by a space. Exceptions
	 * are reported and swallowed, so execute goes on to its next pass.
	 */
	protected void writeRows(BufferedWriter writer, Table_Abstract table, String rowCode, String keyField, HashMap_Integer indexMap)
	{
		String projectPath = ShotExporter.getProjectPath();
		try 
		{
			int keyIndex = table.column_indexOfColumn(keyField);
			table.column_indexOfColumn(staticText[2]);
			int xIndex = table.column_indexOfColumn(staticText[13]);
			int yIndex = table.column_indexOfColumn(staticText[0]);
			int elevationIndex = table.column_indexOfColumn(staticText[24]);
			
			int lineIndex = table.column_indexOfColumn(staticText[23]);
			int pointIndex = table.column_indexOfColumn(staticText[27]);
			int staticIndex = table.column_indexOfColumn(staticText[16]);
			// A negative index marks an optional column as absent, and each absent one is written
			// as a fixed text from staticText instead of a cell value.
			int smartIndex=-9999;
			int staticIndex2 =-9999;
			
			if (table.column_exists(staticText[3]))
				smartIndex = table.column_indexOfColumn(staticText[28]);

			if (table.column_exists(staticText[12]))
				staticIndex2 = table.column_indexOfColumn(staticText[4]);
			
			for (int i = 0; i < table.row_count(); i++)
			{
				int key = table.getInt(i, keyIndex);
				int line = table.getInt(i, lineIndex);
				int point = table.getInt(i, pointIndex);
				int pointStatic = table.getInt(i, staticIndex);
				double xValue = table.getDouble(i, xIndex);
				double yValue = table.getDouble(i, yIndex);
				
				boolean exportPoint = true;
				// With no project path, the method returns before writing any row or filling the
				// map.
				if (projectPath == null)
					return;
				if (filter != null && filterEnabled)
					exportPoint = filter.contains(xValue, yValue);
				if (!exportPoint)
					continue;
				// A repeated key overwrites its earlier row index.
				indexMap.put(key, i);
				writer.write(rowCode);
				writer.write(Integer.toString(key) + " ");
				writer.write(Integer.toString(line) + " ");
				writer.write(Integer.toString(point) + " ");
				writer.write(Integer.toString(pointStatic) + " ");
				writer.write(table.getString(i, xIndex) + " ");
				writer.write(table.getString(i, yIndex) + " ");
				writer.write(table.getString(i, elevationIndex) + " ");
				if (smartIndex >=0)				
					writer.write(table.getString(i, smartIndex) + " ");
				else
					writer.write(staticText[9]);					
				
				if (staticIndex2 >= 0)
					writer.write(table.getString(i, staticIndex2) + " ");
				else
					writer.write(staticText[29]);
				
				writer.newLine();
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }

	}
	
	@Override
	public boolean execute(IProgressMonitor progress)
	{
		String projectPath = ShotExporter.getProjectPath();
		try
		{
			RefractionContext context = RefractionContext.getInstance();

			//do Shot/Receiver files first
			BufferedWriter writer = new BufferedWriter(new FileWriter(fileName));
			Table_Abstract shotTable = context.shotTable();
			String[] codes = staticText;
			// Shot and receiver rows must be written first, because the trace pass checks keys
			// against the maps that these calls fill.
			writeRows(writer, shotTable, codes[5], codes[15], shotIndexMap);
			
			Table_Abstract receiverTable = context.receiverTable();
			writeRows(writer, receiverTable, codes[20], codes[8], receiverIndexMap);

			ITraceTable traceTable = context.traceContext().traceTable();
			int keyIndex1 = traceTable.column_indexOfColumn(codes[10]);
			int keyIndex2 = traceTable.column_indexOfColumn(codes[17]);
			int dataIndex = traceTable.column_indexOfColumn(codes[19]);
			// The row index is a long, so the trace table may hold more rows than an int can
			// count.
			for (long i = 0; i < traceTable.rowCount(); i++)
			{
				int key1 = traceTable.getInt(i, keyIndex1);
				int key2 = traceTable.getInt(i, keyIndex2);
				float value = traceTable.getFloat(i, dataIndex);
				
				// With no project path, the first trace row ends the method, and the result only
				// says whether that row's value is non-zero.
				if (projectPath == null)
					return value != 0;
				try
				{
					// Only positive values are written, so zero and negative values are dropped,
					// and so is any trace whose shot or receiver key was filtered out or never
					// listed.
					if (value > 0 && shotIndexMap.containsKey(key1) && receiverIndexMap.containsKey(key2))
					{						
						writer.write(codes[30]);							
						writer.write(Integer.toString(key1) + " ");
						writer.write(Integer.toString(key2) + " ");
						writer.write(Float.toString(value));
						writer.newLine();
					}
					
					// Progress is updated every 20000 rows, for example row 40000 of 100000
					// reports 40 percent.
					if ((i%20000) == 0)
						progress.setPercentDone(100.0*(double)i/(double)traceTable.rowCount());

				}
				catch (Exception ex) { throw ex; }
				if (projectPath == null)
					return true;
			}
			writer.close();
			return true;
		}
		catch (Exception ex)
		{
			// Any failure is recorded in failureReason and failed, and the method returns false
			// instead of throwing.
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true; 
			return false;
		}
	}
	
	private static final String[] staticText;

	static
	{
		String[] decoded = new String[32];
		// Prefilling means any slot the decoder does not reach is not null.
		java.util.Arrays.fill(decoded, "");
		int count = decodeChunks(decoded, 0, "", 8, 89);
		decodeChunks(decoded, count, "", 6, 73);
		staticText = decoded;
	}

	// Every chunk after the first is preceded by its length; each chunk is XOR-masked.
	private static int decodeChunks(String[] target, int count, String packed, int firstLength, int key)
	{
		// Returns the index of the next free slot in target, so the second call continues where
		// the first stopped. An empty packed string writes nothing and returns count unchanged.
		int chunkLength = firstLength;
		int position = 0;
		while (packed.length() > 0)
		{
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0:
						mask = 107;
						break;
					case 1:
						mask = 75;
						break;
					case 2:
						mask = 93;
						break;
					case 3:
						mask = 71;
						break;
					case 4:
						mask = 73;
						break;
					case 5:
						mask = 17;
						break;
					default:
						mask = 85;
						break;
				}
				// Each character is XORed with key XOR a mask, and the mask is picked from seven
				// fixed values by the character's position within its chunk.
				chars[i] = (char)(chars[i] ^ (key ^ mask));
			}
			target[count++] = new String(chars).intern();
			position += chunkLength;
			if (position >= packed.length())
				return count;
			// The character after a chunk is read as the next chunk's length, and decoding then
			// starts one position later.
			chunkLength = packed.charAt(position);
			position++;
		}
		return count;
	}

}
