/*
 * Imports a tokenized text file into in-memory tables and expands them into a large trace table.
 * execute reads and checks the parameters, creates the tables, and then importTextFile fills the
 * section, line, path, span, grid and cell tables one input line at a time. Those tables are saved
 * to files and to two JDBC table stores. buildTraces then pairs grid rows with cell rows and
 * streams the trace rows through a TraceTable_Huge writer. The fields hold both the column
 * positions and the state each later step reads, so the steps only work in the order execute calls
 * them.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTools;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;

public class TraceTableImportAction extends ActionBase
{
	
/**
 * Read in validateOutputDir; outputDirectory is this value followed directly by filePrefix, and
 * every output location below is derived from it.
 */
protected String inputDirectory = "";
protected String filePrefix 	= "";
protected String outputDirectory = "";
/**
 * Set in createTables as a subdirectory of outputDirectory; buildTraces reopens it through
 * TraceTable_Huge_Wrapper once the writer has finished.
 */
protected String traceDir = "";

protected String inputFile 	= null;
	
protected String gridSize 	= "";
protected String dataMode   = "";

/**
 * Converts world coordinates into bin indices. readGridSize sets its bin size, addTracePoint uses
 * it per trace, and execute saves it next to the output.
 */
protected Grid3D_Conversion grid = new Grid3D_Conversion();

protected Table_Abstract sectionTable = new Table_Memory();
/**
 * Each int below is the column position returned by column_append in createTables; they are only
 * meaningful after that call.
 */
protected int sectionSourceId;
protected int sectionTargetId;
protected int sectionPointId;
protected int sectionLength;
protected int sectionFlag;

protected Table_Abstract lineTable = new Table_Memory();
protected int lineSourceId;
protected int lineTargetId;
protected int linePointId;
protected int lineLength;
protected int lineFlag;
protected int lineName;

protected Table_Abstract spanTable = new Table_Memory();
protected int spanSourceId;
protected int spanTargetId;
protected int spanPointId;
protected int spanFlag;
protected int spanWidth;

protected Table_Abstract pathTable = new Table_Memory();
protected int pathSourceId;
protected int pathTargetId;
protected int pathPointId;
protected int pathFlag;
protected int pathWeight;


protected Table_Abstract gridTable = new Table_Memory();
/**
 * Pair-keyed maps from (point id, target value) to a row index; buildTraces fills them from
 * gridTable and cellTable before any addTracePoint call reads them.
 */
protected HashMap_Integer gridLookup = new HashMap_Integer();
protected HashMap_Integers<Integer> pathLookup = new HashMap_Integers<Integer>();
protected int gridSourceId;
protected int gridTargetId;
protected int gridPointId;
protected int gridFlag;
protected int gridX;
protected int gridY;
protected int gridZ;

protected Table_Abstract cellTable = new Table_Memory();
protected HashMap_Integer cellLookupSingle = new HashMap_Integer();
protected HashMap_Integers<Integer> cellLookup = new HashMap_Integers<Integer>();
protected int cellId;
protected int cellRow;
protected int cellCol;
protected int cellFlag;
protected int cellX;
protected int cellY;
protected int cellValue;

protected Table_Abstract traceTable = new Table_Memory();
protected int traceId;
protected int traceSourceId;
protected int traceTargetId;
protected int tracePointId;
protected int traceLayer;
protected int traceValue;
/**
 * traceCount counts the traces actually added. traceIndex is the last trace id handed out, and
 * starting at 999 makes the first id 1000.
 */
protected int traceCount = 0;
protected int traceIndex = 999;

/**
 * Created in createTables and fed batches of traceTable rows; buildTraces finishes it and sets it
 * to null, so a second buildTraces run needs createTables again.
 */
protected TraceTable_Huge traceWriter;

	/**
	 * Filled once by the static block and read only by fixed index, so each index must stay tied
	 * to its place in the encoded data.
	 */
	private static final String[] lookupStrings;
	
	// Decodes the table of column names, parameter keys and messages
	static
	{
		String[] strings = new String[91];
		java.util.Arrays.fill(strings, "");
		int count = 0;
		
		String data = "";
		int dataLength = "".length();
		// The first segment's length is this char's code; each later length is the data char that
		// directly follows the previous segment.
		int segmentLength = '\n';
		int key = 31;
		boolean secondBlock = false;
		int position = -1;
		
		// The loop runs only while the current block has data; each pass copies out one segment
		// and turns it into one table entry.
		while (dataLength > 0)
		{
			// Steps over the length char read at the end of the previous pass; starting at -1
			// makes the first segment begin at index 0.
			position++;
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			
			for (int n = 0; n < chars.length; n++)
			{
				int mask;
				// The mask repeats every 7 chars within a segment and is XORed with the block key,
				// so the same char value decodes differently by position and block.
				switch (n % 7)
				{
					case 0:
						mask = 125;
						break;
					case 1:
						mask = 97;
						break;
					case 2:
						mask = 76;
						break;
					case 3:
						mask = 100;
						break;
					case 4:
						mask = 15;
						break;
					case 5:
						mask = 84;
						break;
					default:
						mask = 89;
						break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			
			// Entries fill the table in the order they are decoded, which is what fixes the
			// indices used everywhere else.
			strings[count++] = new String(chars).intern();
			
			position += segmentLength;
			if (position < dataLength)
			{
				segmentLength = data.charAt(position);
				continue;
			}
			
			// After the first block ends, the data, key and starting length are swapped for the
			// second block; after the second block ends the loop stops.
			if (secondBlock) break;
			
			data = "";
			dataLength = "".length();
			segmentLength = '\t';
			position = -1;
			key = 53;
			secondBlock = true;
		}
		
		lookupStrings = strings;
	}
	
public TraceTableImportAction()
	{
		// The action name comes from the decoded table rather than a literal.
		actionName = lookupStrings[54];
		
		limit = 1024;
	}
	
	
	/**
	 * Nothing happens when parameters load; execute reads them itself through the read methods.
	 */
	@Override
	protected void onParametersLoaded()
	{
		
	}
	
	
	/**
	 * Defines every table's name and columns and stores the returned positions. It also creates
	 * the trace subdirectory under outputDirectory and the TraceTable_Huge writer, so it needs
	 * validateOutputDir to have set outputDirectory first.
	 */
	protected boolean createTables()
	{
		try
		{
			lineTable.setName(lookupStrings[77]);
			
			lineSourceId = lineTable.column_append(lookupStrings[34], DataType.Int);
			lineTargetId = lineTable.column_append(lookupStrings[14], DataType.Int);
			linePointId = lineTable.column_append(lookupStrings[67], DataType.Int);
			lineLength = lineTable.column_append(lookupStrings[47], DataType.Float);
			lineFlag = lineTable.column_append(lookupStrings[13], DataType.Int);
			lineName = lineTable.column_append(lookupStrings[28], DataType.Text);
			
			sectionTable.setName(lookupStrings[26]);
			
			sectionSourceId = sectionTable.column_append(lookupStrings[29], DataType.Int);
			sectionTargetId = sectionTable.column_append(lookupStrings[70], DataType.Int);
			sectionPointId = sectionTable.column_append(lookupStrings[11], DataType.Int);
			sectionLength = sectionTable.column_append(lookupStrings[61], DataType.Float);
			sectionFlag = sectionTable.column_append(lookupStrings[40], DataType.Int);
			
			spanTable.setName(lookupStrings[55]);
			
			spanSourceId = spanTable.column_append(lookupStrings[55], DataType.Int);
			spanTargetId = spanTable.column_append(lookupStrings[29], DataType.Int);
			spanPointId = spanTable.column_append(lookupStrings[70], DataType.Int);
			spanFlag = spanTable.column_append(lookupStrings[11], DataType.Int);
			spanWidth = spanTable.column_append(lookupStrings[61], DataType.Float);
			
			pathTable.setName(lookupStrings[41]);
			
			pathSourceId = pathTable.column_append(lookupStrings[55], DataType.Int);
			pathTargetId = pathTable.column_append(lookupStrings[29], DataType.Int);
			pathPointId = pathTable.column_append(lookupStrings[70], DataType.Int);
			pathFlag = pathTable.column_append(lookupStrings[11], DataType.Int);
			pathWeight = pathTable.column_append(lookupStrings[61], DataType.Float);
			
			traceTable.setName(lookupStrings[88]);
			
			traceId = traceTable.column_append(lookupStrings[12], DataType.Int);
			traceSourceId = traceTable.column_append(lookupStrings[46], DataType.Int);
			traceTargetId = traceTable.column_append(lookupStrings[21], DataType.Int);
			tracePointId = traceTable.column_append(lookupStrings[5], DataType.Int);
			traceLayer = traceTable.column_append(lookupStrings[89], DataType.Int);
			traceValue = traceTable.column_append(lookupStrings[81], DataType.Float);
			
			traceDir = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, lookupStrings[3]);
			// The writer takes traceTable as its column layout, so the trace columns must be
			// appended before this line.
			traceWriter = new TraceTable_Huge(traceDir, lookupStrings[71], traceTable, 8);
			
			cellTable.setName(lookupStrings[24]);
			
			cellId = cellTable.column_append(lookupStrings[4], DataType.Int);
			cellRow = cellTable.column_append(lookupStrings[86], DataType.Int);
			cellCol = cellTable.column_append(lookupStrings[56], DataType.Int);
			cellFlag = cellTable.column_append(lookupStrings[0], DataType.Int);
			cellX = cellTable.column_append(lookupStrings[51], DataType.Double);
			cellY = cellTable.column_append(lookupStrings[18], DataType.Double);
			cellValue = cellTable.column_append(lookupStrings[62], DataType.Double);
			
			gridTable.setName(lookupStrings[31]);
			
			gridSourceId = gridTable.column_append(lookupStrings[7], DataType.Int);
			gridTargetId = gridTable.column_append(lookupStrings[15], DataType.Int);
			gridPointId = gridTable.column_append(lookupStrings[42], DataType.Int);
			gridFlag = gridTable.column_append(lookupStrings[83], DataType.Int);
			gridX = gridTable.column_append(lookupStrings[66], DataType.Double);
			gridY = gridTable.column_append(lookupStrings[6], DataType.Double);
			gridZ = gridTable.column_append(lookupStrings[63], DataType.Double);
			
			return true;
		
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true;
			return false;
		}
	}
	
	
	/**
	 * Builds outputDirectory from the input directory and filePrefix, which readFilePrefix must
	 * already have set. It rejects an input path that does not exist and an output path that
	 * already exists, so an import never writes into an existing directory.
	 */
	protected boolean validateOutputDir()
	{
		try
		{
			if (!parameters.string_exists(lookupStrings[16]))
			{
				failureReason = lookupStrings[8];
				failed = true;
				return false;
			}
			
			inputDirectory = parameters.string_get(lookupStrings[22]);
			
			if (!Tools_FileSystem.exists_path(inputDirectory))
			{
				failureReason = lookupStrings[45];
				failed = true;
				return false;
			}
			
			// A plain concatenation with no separator added, so any separator must already end
			// inputDirectory.
			outputDirectory = inputDirectory + "" + filePrefix;
			
			if (Tools_FileSystem.exists_path(outputDirectory))
			{
				failureReason = lookupStrings[39];
				failed = true;
				return false;
			}
			
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true;
			return false;
		}
	}
	
	/**
	 * Only two modes can come out of this: a value equal to the reference string, ignoring case,
	 * is kept, and any other value is replaced by the default.
	 */
	protected boolean readDataMode()
	{
		try
		{
			if (!parameters.string_exists(lookupStrings[64]))
			{
				failureReason = lookupStrings[53];
				failed = true;
				return false;
			}
			
			try
			{
				dataMode = parameters.string_get(lookupStrings[64]);
				
				if (!dataMode.equalsIgnoreCase(lookupStrings[76]))
				{
					dataMode = lookupStrings[9];
				}
			}
			catch (Exception e)
			{
				// wrapException returns its argument, so this rethrow hands the original exception
				// to the outer catch, which records it and marks the action failed.
				throw wrapException(e);
			}
			
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true;
			return false;
		}
	}
	
	/**
	 * Like readDataMode, this collapses the parameter to one of two sizes. It then turns that size
	 * into a bin size through Pecos.gridSize and applies it to both grid axes.
	 */
	protected boolean readGridSize()
	{
		try
		{
			if (!parameters.string_exists(lookupStrings[35]))
			{
				failureReason = lookupStrings[73];
				failed = true;
				return false;
			}
			
			try
			{
				gridSize = parameters.string_get(lookupStrings[35]);
				
				if (!gridSize.equalsIgnoreCase(lookupStrings[87]))
				{
					gridSize = lookupStrings[52];
				}
			}
			catch (Exception e)
			{
				throw wrapException(e);
			}
			
			double binSize = Pecos.gridSize(gridSize);
			
			grid.setBinSize(binSize, binSize);
		
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true;
			return false;
		}
	}	
	
	protected boolean readInputFile()
	{
		try
		{
			if (!parameters.string_exists(lookupStrings[57]))
			{
				failureReason = lookupStrings[74];
				failed = true;
				return false;
			}
			
			inputFile = parameters.string_get(lookupStrings[37]);
			
			if (!Tools_FileSystem.exists_file(inputFile))
			{
				failureReason = lookupStrings[32];
				failed = true;
				return false;
			}
			
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true;
			return false;
		}
	}
	
	
	protected boolean readFilePrefix()
	{
		try
		{
			if (!parameters.string_exists(lookupStrings[30]))
			{
				failureReason = lookupStrings[78];
				failed = true;
				return false;
			}
			
			filePrefix = parameters.string_get(lookupStrings[10]);
			// Prefixes of zero or one character are rejected, so the output folder name gains at
			// least two characters.
			if (filePrefix.length() <= 1)
			{
				failureReason = lookupStrings[65];
				failed = true;
				return false;
			}
			
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true;
			return false;
		}
	}
	
	
	
	/**
	 * The order matters: readFilePrefix must run before validateOutputDir, which builds the output
	 * path, and validateOutputDir before createTables, which creates the trace directory there.
	 * The tables are filled before they are saved, and they are saved before buildTraces reads
	 * them. The first failing check returns false with failureReason already set.
	 */
	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			if (!readGridSize()) return false;
			if (!readDataMode()) return false;
			if (!readInputFile()) return false;
			if (!readFilePrefix()) return false;
			if (!validateOutputDir()) return false;
			if (!createTables()) return false;
			
			// Import errors are recorded inside importTextFile and not rethrown, so the saves
			// below still run on whatever rows were read before the error.
			importTextFile(monitor);
		
			String tablesDir = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, lookupStrings[50]);
			String mapsDir = Tools_FileSystem.confirmSubDirectoryExists(tablesDir, lookupStrings[59]);
			
			pathTable.saveToPath(outputDirectory);
			spanTable.saveToPath(outputDirectory);
			sectionTable.saveToPath(outputDirectory);
			lineTable.saveToPath(outputDirectory);
			
			// Grid and cell tables go into the nested maps directory, while the other four go to
			// the top of the output directory.
			gridTable.saveToPath(mapsDir);
			cellTable.saveToPath(mapsDir);
			
			String path = outputDirectory + "" + lookupStrings[85];
			DatabaseConnection db = JdbcTools.createDefaultTableStore(false, path);
			
			db.createTable(pathTable);	
			db.insertRows(pathTable, 0);
			
			db.createTable(spanTable);	
			db.insertRows(spanTable, 0);
			
			db.createTable(sectionTable);	
			db.insertRows(sectionTable, 0);
			
			db.createTable(lineTable);	
			db.insertRows(lineTable, 0);
			
			path = mapsDir + "" + lookupStrings[49];
			db = JdbcTools.createDefaultTableStore(false, path);
			
			// Only the grid and cell database inserts are timed; the elapsed milliseconds are
			// printed after the decoded label.
			long startTime = System.currentTimeMillis();
			
			db.createTable(gridTable);	
			db.insertRows(gridTable, 0);
			
			db.createTable(cellTable);	
			db.insertRows(cellTable, 0);
			
			long endTime = System.currentTimeMillis();
			
			System.out.println(lookupStrings[17] + Long.toString(endTime-startTime));
			
			// Runs after the saves, so traces are built from the same rows that were written out;
			// its failures are recorded internally, and execute still goes on to save the grid and
			// the summary.
			buildTraces(monitor);
			
			String file = outputDirectory + "" + lookupStrings[2];
			grid.save(file);
			
			ParameterTree p = new ParameterTree();
			
			Date now = new Date();		
			String createdOn = now.toString();
			
			p.string_put(lookupStrings[68], gridSize);
			p.string_put(lookupStrings[36], dataMode);
			p.bool_put(lookupStrings[75], false);
			p.bool_put(lookupStrings[79], true);
			p.bool_put(lookupStrings[84], true);
			// The summary records the row and trace counts as they stand after buildTraces,
			// together with the chosen grid size and data mode.
			p.int_put(lookupStrings[69], gridTable.row_count());
			p.int_put(lookupStrings[58], cellTable.row_count());
			p.int_put(lookupStrings[33], traceCount);
			p.string_put(lookupStrings[80], lookupStrings[44]);
			p.string_put(lookupStrings[19], createdOn);
			
			String readmeFile = outputDirectory + "" + lookupStrings[1];
			
			p.save(readmeFile);
			
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true;
			return false;
		}
	}


	
	// Adds a trace at the midpoint between a grid point and a cell point, if both exist
	protected void addTracePoint(int gridRow, int gridCol, int cellRow, int cellCol)
	{
		try
		{
			if (!pathLookup.containsKey(gridRow, gridCol)) return;
			if (!cellLookup.containsKey(cellRow, cellCol)) return;
			
			int pIndex = pathLookup.get(gridRow, gridCol);
			int cIndex = cellLookup.get(cellRow, cellCol);
			
			int X = gridTable.getInt(pIndex, gridSourceId);
			int Y = cellTable.getInt(cIndex, cellId);
			
			double w1 = gridTable.getDouble(pIndex, gridX);
			double v1 = gridTable.getDouble(pIndex, gridY);
			
			double w2 = cellTable.getDouble(cIndex, cellX);
			double v2 = cellTable.getDouble(cIndex, cellY);
			
			double w = 0.5 * (w1 + w2);
			double v = 0.5 * (v1 + v2);
			
			// The bin indices read on the next lines are taken from the converter after this call,
			// so they must be read straight after it.
			grid.setWorldLocation(w, v);
			
			int col = grid.inlineFromMin;
			int row = grid.crosslineFromMin;
			
			traceIndex++;
			traceCount++;
			
			int ptr = traceTable.row_increment();
			
			try
			{
				traceTable.putInt(ptr, traceId, traceIndex);
				traceTable.putInt(ptr, traceSourceId, X);
				traceTable.putInt(ptr, traceTargetId, Y);
				traceTable.putInt(ptr, tracePointId, col);
				traceTable.putInt(ptr, traceLayer, row);
				// Every trace starts with the same value, -9999.
				traceTable.putFloat(ptr, traceValue, -9999.0f);
			
				// Flushing once the count passes 5000 keeps at most 5001 rows in memory; after the
				// flush the table is cleared and the next row starts a new batch.
				if (traceTable.row_count() > 5000)
				{
					traceWriter.appendTable(traceTable);
					traceTable.row_clear(false);
				}
			}
			catch (Exception e)
			{
				throw wrapException(e);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	/**
	 * Resets the trace counters, indexes the grid and cell rows by their key pairs, and then, for
	 * each path row, walks every span row with the same source id. A nested loop over the path's
	 * range and the span's range calls addTracePoint for each pair, so the work grows with path
	 * rows times span rows times both range lengths.
	 */
	protected void buildTraces(IProgressMonitor monitor)
	{
		try
		{
			monitor.setMessage_Level1(lookupStrings[20]);
			
			traceIndex = 999;
			traceCount = 0;
			
			int C;
			int R;
			
			int row;
			int col;
			
			try
			{
				for (row=0; row<gridTable.row_count(); row++)
				{
					C = gridTable.getInt(row, gridPointId);
					R = gridTable.getInt(row, gridTargetId);
					
					// The key is (point id, target value), the same pair that addTracePoint's
					// first lookup uses; if a key repeats, the later row is the one stored.
					pathLookup.put(new Integer(row), C, R);
				}
			}
			catch (Exception e)
			{
				throw wrapException(e);
			}
			
			try
			{
				for (row=0; row<cellTable.row_count(); row++)
				{
					C = cellTable.getInt(row, cellCol);
					R = cellTable.getInt(row, cellRow);
					
					// Cells are keyed by (column, row) in that order, matching the (spanTId, E)
					// pair passed as addTracePoint's last two arguments.
					cellLookup.put(new Integer(row), C, R);
				}
			}
			catch (Exception e)
			{
				throw wrapException(e);
			}
			
			int S;
			int E;
			int step;
			
			int pathSId;
			int pathTId;
			int pathPId;
			int pathFlagValue;
			float pathWeightValue;
			
			int spanSId;
			int spanTId;
			int spanPId;
			int spanFlagValue;
			float spanWidthValue;
			
			for (row=0; row<pathTable.row_count(); row++)
			{
				double pctDone = 100.0 * row / pathTable.row_count();
				monitor.setPercentDone(pctDone);
				
				pathSId = pathTable.getInt(row, pathSourceId);
				pathTId = pathTable.getInt(row, pathTargetId);
				pathPId = pathTable.getInt(row, pathPointId);
				pathFlagValue = pathTable.getInt(row, pathFlag);
				pathWeightValue = pathTable.getFloat(row, pathWeight);
				// The path weight is rounded to a step of at least 1, so a weight of 0.3 still
				// advances S by 1 and the loop cannot stall.
				step = Math.round(pathWeightValue);
				
				if (step < 1) step = 1;
				
				for (col=0; col<spanTable.row_count(); col++)
				{
					spanSId = spanTable.getInt(col, spanSourceId);
					
					try
					{
						if (spanSId != pathSId) continue;
						
					}
					catch (Exception e)
					{
						throw wrapException(e);
					}
					
					spanTId = spanTable.getInt(col, spanTargetId);
					spanPId = spanTable.getInt(col, spanPointId);
					spanFlagValue = spanTable.getInt(col, spanFlag);
					spanWidthValue = spanTable.getFloat(col, spanWidth);
					
					
					int s = Math.round(spanWidthValue);
					if (s < 1) s = 1;
					
					// S runs from the path's point id to its flag value inclusive; if the start is
					// above the end, no traces come from this span.
					for (S=pathPId; S<=pathFlagValue; S+=step)
					{
						for (E=spanPId; E<=spanFlagValue; E+=s)
						{
							addTracePoint(pathTId, S, spanTId, E);
						}
					}
				}
				
				// traceIndex is 999 plus traceCount, so v - 1000 reports the running number of
				// traces added so far. For example, after 42 traces traceIndex is 1041, v is 1042
				// and the message shows 42.
				int v = 1 + traceIndex;
			
				String msg = String.format(lookupStrings[27], v-1000);
				System.out.println(msg);
				monitor.setMessage_Level2(msg);
			}
			
			try
			{
				// Writes the last partial batch, which is never above the 5000-row threshold,
				// before the writer is finished.
				if (traceTable.row_count() > 0)
				{
					traceWriter.appendTable(traceTable);
					traceTable.row_clear(false);
				}
			}
			catch (Exception e)
			{
				throw wrapException(e);
			}
			
			traceWriter.finishedAppending(null);
			traceWriter = null;
			
			monitor.setMessage_Level1(lookupStrings[60]);
			
			new TraceTable_Huge_Wrapper(traceDir);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	
	/**
	 * Reads the file line by line until it ends or cancellation is requested. Each line is
	 * tokenized and tested against every record type by its first token and a minimum token count.
	 * Header records set the current source id for the path and span rows that follow them, and
	 * grid and cell records are expanded into evenly stepped points. A parse error in any record
	 * stops the whole import, because it is rethrown to the outer catch.
	 */
	protected void importTextFile(IProgressMonitor monitor)
	{
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(inputFile));
			String line = reader.readLine();
			
			int gridPId;
			int S;
			int E;
			int step;
			float d;
			int v;
			int count;
			
			double sx;
			double sy;
			double ex;
			double ey;
			double z;
			
			double mx;
			double my;
			double n;
			double g;
			
			int row;
			int ptrX;
			int ptrY;
			
			// The -9999 defaults are the source ids given to path or span rows that appear before
			// any matching header record; the point counters start at 999, so the first generated
			// grid or cell id is 1000.
			int spanSIdCounter 			= -9999;
			int lineSIdCounter 			= -9999;
			int grid2SIdCounter 		= 999;
			int gridCellSIdCounter 		= 999;
			
			while ((line != null) && !cancelRequested)
			{
				ArrayList<String> blocks = Tools_Strings.tokenizer(line);
				
				try
				{
					if (blocks.size() >= 6)
					{
						if (blocks.get(0).equalsIgnoreCase(lookupStrings[90]))
						{
							S 		= Integer.parseInt(blocks.get(1));
							E		= Integer.parseInt(blocks.get(2));
							step	= Integer.parseInt(blocks.get(3));	
							d 		= Float.parseFloat(blocks.get(4));	
							v 		= Integer.parseInt(blocks.get(5));	
							
							row = sectionTable.row_increment();
							
							sectionTable.putInt(row, sectionSourceId, S);
							sectionTable.putInt(row, sectionTargetId, E);
							sectionTable.putInt(row, sectionPointId, step);
							sectionTable.putFloat(row, sectionLength, d);
							sectionTable.putInt(row, sectionFlag, v);
							
						}
					}
				}
				catch (Exception e)
				{
					throw wrapException(e);
				}
				
				try
				{
					if (blocks.size() >= 7)
					{
						if (blocks.get(0).equalsIgnoreCase(lookupStrings[43]))
						{
							S 		= Integer.parseInt(blocks.get(1));
							E		= Integer.parseInt(blocks.get(2));
							step	= Integer.parseInt(blocks.get(3));	
							d 		= Float.parseFloat(blocks.get(4));	
							v 		= Integer.parseInt(blocks.get(5));	
							String t = blocks.get(6);
						
							row = lineTable.row_increment();
							
							lineTable.putInt(row, lineSourceId, S);
							lineTable.putInt(row, lineTargetId, E);
							lineTable.putInt(row, linePointId, step);
							lineTable.putFloat(row, lineLength, d);
							lineTable.putInt(row, lineFlag, v);
							lineTable.putString(row, lineName, t);
							
						}
					}
				}
				catch (Exception e)
				{
					throw wrapException(e);
				}
				
				try
				{
					if (blocks.size() >= 2)
					{
						if (blocks.get(0).equalsIgnoreCase(lookupStrings[48]))
						{
							S = Integer.parseInt(blocks.get(1));
							
							// Only remembered here; every later path row takes this value as its
							// source id until the next header of this kind.
							lineSIdCounter = S;
							
						}
					}
				}
				catch (Exception e)
				{
					throw wrapException(e);
				}
				
				
				try
				{
					if (blocks.size() >= 5)
					{
						if (blocks.get(0).equalsIgnoreCase(lookupStrings[23]))
						{
							S 		= Integer.parseInt(blocks.get(1));
							E		= Integer.parseInt(blocks.get(2));
							step	= Integer.parseInt(blocks.get(3));	
							d 		= Float.parseFloat(blocks.get(4));	
							
							ptrX = pathTable.row_increment();
							
							pathTable.putInt(ptrX, pathSourceId, lineSIdCounter);
							pathTable.putInt(ptrX, pathTargetId, S);
							pathTable.putInt(ptrX, pathPointId, E);
							pathTable.putInt(ptrX, pathFlag, step);
							pathTable.putFloat(ptrX, pathWeight, d);
						}
					}
				}
				catch (Exception e)
				{
					throw wrapException(e);
				}
				
				
				
				try
				{
					if (blocks.size() >= 2)
					{
						if (blocks.get(0).equalsIgnoreCase(lookupStrings[72]))
						{
							S = Integer.parseInt(blocks.get(1));
							
							// Same as the other header record, but for span rows.
							spanSIdCounter = S;
						}
					}
				}
				catch (Exception e)
				{
					throw wrapException(e);
				}
				
				try
				{
					if (blocks.size() >= 5)
					{
						if (blocks.get(0).equalsIgnoreCase(lookupStrings[38]))
						{
							S 		= Integer.parseInt(blocks.get(1));
							E		= Integer.parseInt(blocks.get(2));
							step	= Integer.parseInt(blocks.get(3));	
							d 		= Float.parseFloat(blocks.get(4));	
							
							ptrX = spanTable.row_increment();
							
							spanTable.putInt(ptrX, spanSourceId, spanSIdCounter);
							spanTable.putInt(ptrX, spanTargetId, S);
							spanTable.putInt(ptrX, spanPointId, E);
							spanTable.putInt(ptrX, spanFlag, step);
							spanTable.putFloat(ptrX, spanWidth, d);
						}
					}
				}
				catch (Exception e)
				{
					throw wrapException(e);
				}
				
				
				
				
				try
				{
					if (blocks.size() >= 10)
					{
						if (blocks.get(0).equalsIgnoreCase(lookupStrings[82]))
						{
							gridPId 	= Integer.parseInt(blocks.get(1));
							
							S 		= Integer.parseInt(blocks.get(2));
							E		= Integer.parseInt(blocks.get(3));
							d		= Float.parseFloat(blocks.get(4));	
							
							// The spacing is rounded and clamped to at least 1, as in buildTraces,
							// so the point loop always advances.
							step = Math.round(d);
							if (step < 1) step = 1;
							
							sx = Double.parseDouble(blocks.get(5));	
							sy = Double.parseDouble(blocks.get(6));	
							ex = Double.parseDouble(blocks.get(7));	
							ey = Double.parseDouble(blocks.get(8));	
							
							z = Double.parseDouble(blocks.get(9));	
							
							mx = 0.0;
							my = 0.0;
							
							// When E is not above S the slope stays zero, so every point sits at
							// the start coordinates.
							if (E > S)
							{
								mx = (ex-sx) / (E-S);
								my = (ey-sy) / (E-S);
							}
						
							// For example, S = 10, E = 20 and d = 2.6 give step 3 and count 1 + 10
							// / 3 = 4, so the points are at v = 10, 13, 16 and 19, and E itself is
							// skipped when step does not divide E - S. With E below S the integer
							// division can make count zero or negative, which means no points.
							count = 1 + ((E-S) / step);
							
							for (row=0; row<count; row++)
							{
								gridCellSIdCounter++;
								
								v = S + (row * step);
								// Linear interpolation: v - S over E - S is the fraction of the
								// way from the start to the end coordinates, so the point at v =
								// 15 in the example lies halfway between them.
								n = sx + (mx * (v-S));
								g = sy + (my * (v-S));
								
								ptrY = cellTable.row_increment();
								
								try
								{
									cellTable.putInt(ptrY, cellId, gridCellSIdCounter);
									cellTable.putInt(ptrY, cellRow, v);
									cellTable.putInt(ptrY, cellCol, gridPId);
									cellTable.putInt(ptrY, cellFlag, 1);
									cellTable.putDouble(ptrY, cellX, n);
									cellTable.putDouble(ptrY, cellY, g);
									cellTable.putDouble(ptrY, cellValue, z);
								}
								catch (Exception e)
								{
									throw wrapException(e);
								}
								
								
							}
						}
					}
				}
				catch (Exception e) 
				{
					throw wrapException(e);
				}
				
				
				// The same expansion as the record above, but it writes into gridTable with its
				// own id counter, so grid and cell ids can overlap in value.
				try
				{
					if (blocks.size() >= 10)
					{
						if (blocks.get(0).equalsIgnoreCase(lookupStrings[25]))
						{
							gridPId 	= Integer.parseInt(blocks.get(1));
							
							S 		= Integer.parseInt(blocks.get(2));
							E		= Integer.parseInt(blocks.get(3));
							d		= Float.parseFloat(blocks.get(4));	
							
							step = Math.round(d);
							if (step < 1) step = 1;
							
							sx = Double.parseDouble(blocks.get(5));	
							sy = Double.parseDouble(blocks.get(6));	
							ex = Double.parseDouble(blocks.get(7));	
							ey = Double.parseDouble(blocks.get(8));	
							
							z = Double.parseDouble(blocks.get(9));	
							
							mx = 0.0;
							my = 0.0;
							
							if (E > S)
							{
								mx = (ex-sx) / (E-S);
								my = (ey-sy) / (E-S);
							}
						
							count = 1 + ((E-S) / step);
							
							for (row=0; row<count; row++)
							{
								grid2SIdCounter++;
								
								v = S + (row * step);
								n = sx + (mx * (v-S));
								g = sy + (my * (v-S));
								
								ptrY = gridTable.row_increment();
								
								try
								{
									gridTable.putInt(ptrY, gridSourceId, grid2SIdCounter);
									gridTable.putInt(ptrY, gridTargetId, v);
									gridTable.putInt(ptrY, gridPointId, gridPId);
									gridTable.putInt(ptrY, gridFlag, 1);
									gridTable.putDouble(ptrY, gridX, n);
									gridTable.putDouble(ptrY, gridY, g);
									gridTable.putDouble(ptrY, gridZ, z);
								}
								catch (Exception e)
								{
									throw wrapException(e);
								}
							}
						}
					}
				}
				catch (Exception e)
				{
					throw wrapException(e);
				}
				
				
				line = reader.readLine();
			}
			
			reader.close();
		
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	/**
	 * Returns its argument unchanged, so each throw wrapException(e) rethrows the original
	 * exception with its type and message kept for failureReason.
	 */
	private static Exception wrapException(Exception e)
	{
		return e;
	}
}
