/*
 * Imports one or more SEG-Y files into a new project directory; execute runs a fixed sequence of
 * steps, each of which records failureReason and sets failed before returning false. After
 * parameters are checked and the readable files collected, trace headers are read twice in batches
 * of 2000. The first pass feeds one coordinate pair per trace into a line fitter. Once the line is
 * fitted, the second pass snaps and projects coordinates onto it and hands each batch to
 * processEnsemble, which appends it to a lazily created trace table. The inline, crossline and
 * file tables are then stored in a database, and grid, dictionary, summary and conflict files are
 * written into the output directory.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Project.ProjectCreator;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTools;
import com.BrasaLin.Math.LinearRegression;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

/**
 * Fields build up across the steps of one execute call, and nothing in this class clears them
 * between calls.
 */
public class SegyImport extends ActionBase
	{
	//todo: add some colums to file table giving range of inline/xline/cdp/etc
	protected String								baseDirectory			= "";
	protected String								outputName				= "";

	/**
	 * Set twice: setupOutputPaths joins base and name to check that the path does not exist yet,
	 * then execute replaces it with the path returned when the directory is created.
	 */
	protected String								outputDirectory			= "";	// this will be a subdirectory of base, created from
																					// subdirectory
	protected String								tempDirectory			= "";
	protected ArrayList<String>						fileNames				= null;
	/**
	 * Holds only the files whose isFileOK check passed; both passes in execute walk this list in
	 * the same order.
	 */
	protected ArrayList<Segy>						segyFiles				= new ArrayList<Segy>();
	protected String								gridType				= "";
	protected String								description2			= "";


	/**
	 * Sum of traceCount over the accepted files. loadSegyFiles fails unless it reaches 1, and it
	 * is the denominator of the progress percentage.
	 */
	protected long									totalTraceCount			= 0;
	/**
	 * Runs across all files in the second pass, so progress keeps rising from one file to the next
	 * instead of restarting.
	 */
	protected long									tracesProcessed			= 0;
	protected Segy_Dictionary						segyDictionary			= new Segy_Dictionary();

	/**
	 * When set before execute, loadSegyDictionary adopts this instance and reads no dictionary
	 * file.
	 */
	public Segy_Dictionary							sharedSegyDictionary	= null;

	/**
	 * Receives its bin size in loadGridSize, is used by computeInlineCrossline for every batch,
	 * and is saved to the output directory at the end.
	 */
	protected Grid3D_Conversion						gridConversion			= new Grid3D_Conversion();

	/**
	 * Filled only through inlineParser in processEnsemble; its row count feeds the progress text
	 * and the summary.
	 */
	protected Table_Abstract						inlineTable				= new Table_Memory();
	protected TableParser							inlineParser;
	protected Table_Abstract						crosslineTable			= new Table_Memory();
	protected TableParser							crosslineParser;
	/**
	 * Gets one row per file in the second pass, using the three column indices stored below.
	 */
	protected Table_Abstract						fileTable				= new Table_Memory();
	protected int									fileIndexColumn;
	protected int									fileNameColumn;
	protected int									fileDirectoryColumn;

	/**
	 * Stays null until the first ensemble reaches processEnsemble, which creates it.
	 */
	protected TraceTable_Huge						traceTable;
	protected long appendedTraceCount = 0;

	/**
	 * Start at opposite extremes so that the first value seen sets both. If no ensemble carries
	 * the checked entry, they are saved unchanged as Integer.MIN_VALUE and Integer.MAX_VALUE.
	 */
	protected int									maxInline				= Integer.MIN_VALUE;
	protected int									minInline				= Integer.MAX_VALUE;

	/**
	 * Incremented before each file in the second pass, so the first file gets 1000 and the second
	 * 1001. The same number goes into the file table's index column and into every trace header of
	 * that file, linking traces to their file row.
	 */
	protected int									ensembleCounter			= 999;
	protected long									defaultLong				= 999;

	//these are for determining inline, crossline from (x,y)
	double binSize = 20;
	protected ProjectCreator projectCreator = null;
	/**
	 * Collects points in the first pass and is fitted once between the passes. In the second pass
	 * it is queried through projectOntoLine, whose results are read back from its fields.
	 */
	protected LinearRegression lineFitter = new LinearRegression();
	private static final String[]					STRINGS;

	// decodes the class's string table
	static
		{
		// Every slot is pre-filled, so an index the loop never reaches yields a string rather than
		// null.
		String[] decoded = new String[100];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		int chunkLength = 5;
		int position = -1;
		int key = 95;
		boolean secondPass = false;
		int[] mask = {39, 82, 81, 40, 30, 99, 70};
		while(sourceLength > 0)
			{
			position++;
			char[] chars = source.substring(position, position + chunkLength).toCharArray();
			for(int index = 0; index < chars.length; index++)
				{
				chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
				}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if(position < sourceLength)
				{
				chunkLength = source.charAt(position);
				continue;
				}
			if(secondPass)
				{
				break;
				}
			secondPass = true;
			source = "";
			sourceLength = source.length();
			chunkLength = 5;
			position = -1;
			key = 26;
			}
		STRINGS = decoded;
		}

	public SegyImport()
		{
		this.actionName = STRINGS[16];
		this.limit = 1024;
		}

	/**
	 * Nothing happens when parameters load; all parameter reading happens in the load steps that
	 * execute calls.
	 */
	@Override
	protected void onParametersLoaded()
		{
		}

	/**
	 * Must run after the output directory exists, because the temporary subdirectory is created
	 * inside it. The column indices kept here are used by loadSegyTraces to fill one row per file.
	 */
	protected boolean prepareOutputTables()
		{
		try
			{
			this.fileTable.setName(STRINGS[28]);
			this.fileIndexColumn=fileTable.column_append(STRINGS[64], DataType.Int);
			this.fileNameColumn=fileTable.column_append(STRINGS[66], DataType.Text);
			this.fileDirectoryColumn=fileTable.column_append(STRINGS[74], DataType.Text);

			this.tempDirectory=Tools_FileSystem.confirmSubDirectoryExists(this.outputDirectory, STRINGS[68]);



			this.crosslineTable.setName(STRINGS[26]);
			// Each parser is bound to its table, so the tables fill as processEnsemble hands
			// ensembles to the parsers.
			this.crosslineParser=new TableParser(this.crosslineTable);

			this.inlineTable.setName(STRINGS[60]);
			this.inlineParser=new TableParser(this.inlineTable);

			return true;
			}
		catch(Exception e)
			{
			ExceptionMonitor.add(e);
			this.failureReason = e.getMessage();
			this.failed = true;
			return false;
			}
		}

	/**
	 * Always passes here; execute calls it between loading the grid size and loading the
	 * dictionary.
	 */
	protected boolean checkPreconditions()
		{
		return true;
		}

	/**
	 * Fails when the required parameter is absent. Any grid type other than the one recognised
	 * value (compared ignoring case) is replaced by a default, so Pecos.gridSize only ever sees
	 * those two types.
	 */
	protected boolean loadGridSize()
		{
		try
			{
			if(this.parameters.string_exists(STRINGS[70])==false)
				{
				this.failureReason = STRINGS[38];
				this.failed = true;
				return false;
				}
			
			try
				{
				this.gridType = this.parameters.string_get(STRINGS[96]);
				if(this.gridType.equalsIgnoreCase(STRINGS[89])==false)
					{
					this.gridType = STRINGS[21];
					}
				}
			catch(Exception e)
				{
				throw e;
				}
			this.binSize = Pecos.gridSize(this.gridType);

			// The same size is used on both axes, giving square bins.
			this.gridConversion.setBinSize(binSize, binSize);
			return true;
			}
		catch(Exception e)
			{
			ExceptionMonitor.add(e);
			this.failureReason = e.getMessage();
			this.failed = true;
			return false;
			}
		}

	/**
	 * Files that fail isFileOK are dropped without failing the step; the step fails only when the
	 * accepted files together hold no traces. For example, files of 1200 and 800 traces plus one
	 * rejected file give totalTraceCount 2000 and succeed.
	 */
	protected boolean loadSegyFiles()
		{
		try
			{
			if(this.parameters.stringList_exists(STRINGS[75])==false)
				{
				this.failureReason = STRINGS[72];
				this.failed = true;
				return false;
				}
			this.fileNames = this.parameters.stringList_get(STRINGS[75]);
			for(String fileName : this.fileNames)
				{
				Segy segy = new Segy();
				try
					{
					segy.setFileName(fileName);
					if(segy.isFileOK())
						{
						// Every Segy shares the one dictionary object, which is why
						// loadSegyDictionary has to run before this step.
						segy.setSegyDictionary(this.segyDictionary);
						this.segyFiles.add(segy);
						this.totalTraceCount+=segy.traceCount();
						}
					}
				catch(Exception e)
					{
					throw e;
					}
				}
			if(this.totalTraceCount<1)
				{
				this.failureReason = STRINGS[56];
				this.failed = true;
				return false;
				}

			return true;
			}
		catch(Exception e)
			{
			ExceptionMonitor.add(e);
			this.failureReason = e.getMessage();
			this.failed = true;
			return false;
			}
		}


	/**
	 * Needs outputName from loadSubdirectoryName. Fails if the base directory is absent or if the
	 * target directory already exists, so an import never writes into an existing directory.
	 */
	protected boolean setupOutputPaths()
		{
		try
			{
			if(this.parameters.string_exists(STRINGS[58])==false)
				{
				this.failureReason = STRINGS[20];
				this.failed = true;
				return false;
				}
			this.baseDirectory = this.parameters.string_get(STRINGS[33]);
			if(Tools_FileSystem.exists_path(this.baseDirectory)==false)
				{
				this.failureReason = STRINGS[4];
				this.failed = true;
				return false;
				}

			this.outputDirectory = this.baseDirectory+""+this.outputName;
			if(Tools_FileSystem.exists_path(this.outputDirectory)==true)
				{
				this.failureReason = STRINGS[10];
				this.failed = true;
				return false;
				}
			return true;
			}
		catch(Exception e)
			{
			ExceptionMonitor.add(e);
			this.failureReason = e.getMessage();
			this.failed = true;
			return false;
			}
		}

	protected boolean loadSegyDictionary()
		{
		try
			{
			// A shared dictionary takes priority over any dictionary file named in the parameters.
			if(this.sharedSegyDictionary!=null)
				{
				this.segyDictionary=this.sharedSegyDictionary;
				return true;
				}

			if(this.parameters.string_exists(STRINGS[69])==false)
				{
				this.failureReason = STRINGS[47];
				this.failed = true;
				return false;
				}
			String fileName = this.parameters.string_get(STRINGS[13]);
			this.segyDictionary.setOpenFileName(fileName);
			// A failing isFileNameValid check ends the step before any SEG-Y file is opened.
			if(this.segyDictionary.isFileNameValid()==false)
				{
				this.failureReason = STRINGS[41];
				this.failed = true;
				return false;
				}
			return true;
			}
		catch(Exception e)
			{
			ExceptionMonitor.add(e);
			this.failureReason = e.getMessage();
			this.failed = true;
			return false;
			}
		}


	protected boolean loadSubdirectoryName()
		{
		try
			{
			if(this.parameters.string_exists(STRINGS[32])==false)
				{
				this.failureReason = STRINGS[53];
				this.failed = true;
				return false;
				}
			this.outputName = this.parameters.string_get(STRINGS[65]);
			// Names of 0 or 1 characters are rejected; two characters is the shortest name
			// accepted.
			if(this.outputName.length()>1)
				{
				return true;
				}
			this.failureReason = STRINGS[92];
			this.failed = true;
			return false;
			}
		catch(Exception e)
			{
			ExceptionMonitor.add(e);
			this.failureReason = e.getMessage();
			this.failed = true;
			return false;
			}
		}
	
	
	@Override
	public boolean execute(IProgressMonitor monitor)
		{
		try
			{
			String db_driver = STRINGS[30];
			// The driver is set globally before any step runs, and it is also written into the
			// summary dictionary at the end.
			SharedApplicationData.singleton().setDatabaseDriver(db_driver);
			
			
			// Order matters: the dictionary must be in place before the files are given it, and
			// the subdirectory name must be loaded before the output paths are built from it.
			if(this.loadGridSize()==false){	return false;}
			if(this.checkPreconditions()==false){	return false;}
			if(this.loadSegyDictionary()==false){	return false;}
			
			if(this.loadSegyFiles()==false){	return false;}

			if(this.loadSubdirectoryName()==false){	return false;}
			if(this.setupOutputPaths()==false){	return false;}

			// The directory is created only here, after setupOutputPaths has confirmed that it is
			// absent.
			this.outputDirectory=Tools_FileSystem.confirmSubDirectoryExists(this.baseDirectory, this.outputName);
			
			if(this.prepareOutputTables()==false) {return false;}
			
			
			
			// First pass: the headers of every file are read to collect points for the line fit.
			for(Segy segy : this.segyFiles)
				{
				if(this.cancelRequested==false)
					{
					this.scanSegyCoordinates(segy, monitor);
					}
				}
			// Points from all files are fitted together, so a single line serves every file in the
			// second pass.
			this.lineFitter.fit();

			
			for(Segy segy : this.segyFiles)
				{
				if(this.cancelRequested==false)
					{
					this.loadSegyTraces(segy, monitor);
					}
				}
			
			// Called once after all files, and also on cancellation, before the output is deleted.
			this.traceTable.finishedAppending(null);
			if(cancelRequested)
				{
				// Cancelling removes the whole output directory, including the temporary trace
				// files written under it.
				Tools_FileSystem.deletePathIfExists(this.outputDirectory);
				failureReason = STRINGS[71];
				failed = true;
				return false;
				}

			
			// Drops the trace table reference once appending is finished, before the wrapper is
			// built over the same temporary directory.
			this.traceTable=null;
			
			monitor.setMessage_Level1(STRINGS[50]);
			new TraceTable_Huge_Wrapper(this.tempDirectory);


			
			monitor.setMessage_Level1(STRINGS[97]);
			
			String dataDirectory = Tools_FileSystem.confirmSubDirectoryExists(this.outputDirectory, STRINGS[62]);
			String databaseDirectory = Tools_FileSystem.confirmSubDirectoryExists(dataDirectory, STRINGS[54]);
			
			// The file table is written both as a file in the output directory and, below, into
			// the database.
			this.fileTable.saveToPath(this.outputDirectory);

			String databaseFileName = databaseDirectory+""+STRINGS[12];		
			DatabaseConnection db_store = JdbcTools.createDefaultTableStore(false, databaseFileName);
			long dbProcessStartTime = System.currentTimeMillis();
			// Each table is saved and then indexed on its first column; the printed figure is the
			// elapsed milliseconds for these three saves.
			db_store.saveTable(this.inlineTable);
			db_store.addIndex(this.inlineTable, 0);
			
			db_store.saveTable(this.crosslineTable);
			db_store.addIndex(this.crosslineTable, 0);
			
			db_store.saveTable(this.fileTable);
			db_store.addIndex(this.fileTable, 0);
			long dbProcessEndTime = System.currentTimeMillis();
			System.out.println(STRINGS[15]+Long.toString(dbProcessEndTime-dbProcessStartTime));
			
			
			// Adds a boolean column with the same name to two tables and fills each one through
			// its own formatted SQL statement.
			db_store.addColumn(STRINGS[23], STRINGS[83], DataType.Bool);
			db_store.executeSql(String.format(STRINGS[81], STRINGS[83]));

			db_store.addColumn(STRINGS[3], STRINGS[83], DataType.Bool);
			db_store.executeSql(String.format(STRINGS[43], STRINGS[83]));

			
			
			// Three double columns are added to the first table, each filled by a formatted
			// statement that takes two column names; the next block does the same for the second
			// table.
			db_store.addColumn(STRINGS[23], STRINGS[73], DataType.Double);
			db_store.executeSql(String.format(STRINGS[51], STRINGS[76], STRINGS[84]));

			db_store.addColumn(STRINGS[23], STRINGS[39], DataType.Double);
			db_store.executeSql(String.format(STRINGS[22], STRINGS[57], STRINGS[1]));

			db_store.addColumn(STRINGS[23], STRINGS[35], DataType.Double);
			db_store.executeSql(String.format(STRINGS[22], STRINGS[82], STRINGS[95]));
			
			
			db_store.addColumn(STRINGS[3], STRINGS[76], DataType.Double);
			db_store.executeSql(String.format(STRINGS[29], STRINGS[76], STRINGS[86]));

			db_store.addColumn(STRINGS[3], STRINGS[57], DataType.Double);
			db_store.executeSql(String.format(STRINGS[34], STRINGS[57], STRINGS[94]));

			db_store.addColumn(STRINGS[3], STRINGS[82], DataType.Double);
			db_store.executeSql(String.format(STRINGS[34], STRINGS[82], STRINGS[80]));
			
			
			
			
			
			// Only the name is set here; the summary below refers to the dictionary by this path.
			String dictionaryFileName = this.outputDirectory+""+STRINGS[87]+Segy_Dictionary.FILE_EXTENSION;
			this.segyDictionary.setFileName(dictionaryFileName);

			String gridFileName = this.outputDirectory+""+STRINGS[63];
			this.gridConversion.save(gridFileName);

			
			// The summary records settings, table sizes, the appended trace count and the inline
			// range, with one date string stored under three keys.
			ParameterTree resultDictionary = new ParameterTree();
			Date date = new Date();
			String dateString = date.toString();
			resultDictionary.string_put(STRINGS[9], db_driver);
			resultDictionary.string_put(STRINGS[96], this.gridType);
			resultDictionary.string_put(STRINGS[90], this.description2);
			resultDictionary.bool_put(STRINGS[40], true);
			resultDictionary.bool_put(STRINGS[25], true);
			resultDictionary.bool_put(STRINGS[18], true);
			resultDictionary.int_put(STRINGS[67], this.inlineTable.row_count());
			resultDictionary.int_put(STRINGS[7], this.crosslineTable.row_count());
			resultDictionary.long_put(STRINGS[42], this.appendedTraceCount);
			resultDictionary.string_put(STRINGS[49], STRINGS[8]);
			resultDictionary.string_put(STRINGS[13], dictionaryFileName);
			resultDictionary.string_put(STRINGS[45], dateString);
			resultDictionary.string_put(STRINGS[59], dateString);
			resultDictionary.string_put(STRINGS[55], dateString);
			resultDictionary.int_put(STRINGS[17], this.maxInline);
			resultDictionary.int_put(STRINGS[11], this.minInline);

			String resultDictFileName = this.outputDirectory+""+STRINGS[14];
			resultDictionary.save(resultDictFileName);

			String inlineConflictFileName = this.outputDirectory+""+STRINGS[37];
			// Conflicts the parsers collected during processEnsemble are written to separate files
			// for inline and crossline.
			this.inlineParser.saveConflicts(inlineConflictFileName);
			
			String crosslineConflictFileName = this.outputDirectory+""+STRINGS[27];
			this.crosslineParser.saveConflicts(crosslineConflictFileName);
			
			
			return true;
			}
		catch(Exception e)
			{
			ExceptionMonitor.add(e);
			this.failureReason = e.getMessage();
			this.failed = true;
			return false;
			}
		}

	/**
	 * Widens the running min and max over every trace in the ensemble, skipping ensembles whose
	 * dictionary lacks the checked entry. Errors are logged, and the range keeps whatever it
	 * reached.
	 */
	protected void updateInlineRange(Ensemble ensemble)
		{
		try
			{
			if(ensemble.dictionary().containsEntry(STRINGS[98], STRINGS[44]) == false)
				{
				return;
				}
			int columnIndex = ensemble.dictionary().getEntryIndex(STRINGS[98], STRINGS[5]);
			for(int i = 0; i < ensemble.traceCount(); i++)
				{
				int inlineValue = ensemble.trace(i).header().getInt(columnIndex);
				try
					{
					this.maxInline = Math.max(this.maxInline, inlineValue);
					this.minInline = Math.min(this.minInline, inlineValue);
					}
				catch(Exception e)
					{
					throw e;
					}
				}
			}
		catch(Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	/**
	 * Errors are logged rather than thrown, so a failing batch is skipped and the import goes on
	 * with the next one. The step order matters: the parsers, computeInlineCrossline and the trace
	 * table all read headers written earlier in this method.
	 */
	protected void processEnsemble(long ensembleStartingIndex, Ensemble ensemble)
		{
		try
			{
			this.updateInlineRange(ensemble);

			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[0], STRINGS[36], 0, 0, 0);
			// Stamps the current file counter, which matches the index written to this file's row
			// in the file table.
			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[98], STRINGS[91], 0, this.ensembleCounter, 0);
			// Records the trace index where this batch starts within the file, for example 4000
			// for the third batch of 2000.
			Tools_Ensemble.setHeaderLong(ensemble, STRINGS[98], STRINGS[52], 0, ensembleStartingIndex,
					1);
			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[98], STRINGS[77], 0, 0, 0);

			{
			this.inlineParser.handleEnsemble(ensemble);
			this.crosslineParser.handleEnsemble(ensemble);


			// -9999 is written as a fallback when the SEG-Y dictionary lacks the entry, and again
			// below when the ensemble's own dictionary lacks the target entry.
			if(this.segyDictionary.hasEntry(STRINGS[98], STRINGS[2])==false)
				{
				Tools_Ensemble.setHeaderValue(ensemble, STRINGS[98], STRINGS[93], 0, -9999, 0);
				}
			}

			try
				{
				if(ensemble.dictionary().containsEntry(STRINGS[98],STRINGS[93])==false)
					{
					Tools_Ensemble.setHeaderValue(ensemble, STRINGS[98], STRINGS[93], 0, -9999, 0);
					}
				}
			catch(Exception e)
				{
				throw e;
				}

			try
				{
				// Six entries are filled with -9999 before computeInlineCrossline runs.
				Tools_Ensemble.setHeaderValue(ensemble, STRINGS[98], STRINGS[85], 0, -9999, 0);
				Tools_Ensemble.setHeaderValue(ensemble, STRINGS[98], STRINGS[48], 0, -9999, 0);
				Tools_Ensemble.setHeaderValue(ensemble, STRINGS[98], STRINGS[88], 0, -9999, 0);
				Tools_Ensemble.setHeaderValue(ensemble, STRINGS[98], STRINGS[19], 0, -9999, 0);
				Tools_Ensemble.setHeaderValue(ensemble, STRINGS[98], STRINGS[31], 0, -9999, 0);
				Tools_Ensemble.setHeaderValue(ensemble, STRINGS[98], STRINGS[78], 0, -9999, 0);


				Tools_Ensemble.computeInlineCrossline(ensemble, this.gridConversion);

				if(this.traceTable == null)
					{
					// The first ensemble that arrives here shapes the table, and every later
					// ensemble is appended to that same table.
					this.traceTable = new TraceTable_Huge(this.tempDirectory, STRINGS[98], ensemble, 6);
					}
				}
			catch(Exception e)
				{
				throw e;
				}

			{
			long appendedCount = this.traceTable.appendEnsemble(ensemble);	
			// appendEnsemble returns the number of traces it wrote; the running sum is stored in
			// the summary.
			this.appendedTraceCount+=appendedCount;
			}
			}
		catch(Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}


	/**
	 * First pass: only headers are decoded, batch by batch, and one point per trace is added to
	 * lineFitter. Nothing is written. An error is logged and the rest of that file's points are
	 * lost, but execute continues.
	 */
	protected void scanSegyCoordinates(final Segy segy, IProgressMonitor monitor)
		{
		try
			{
			if(cancelRequested)
				{
				return;
				}

			String strippedFileName = Tools_FileSystem.convertToUnixFileName(segy.fileName());

			File file = new File(strippedFileName);

			Ensemble ensemble= new Ensemble();
			{
			this.segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
			}


			long ensembleStartingIndex = 0l;

			int batchSize = 2000;

			// The buffer holds one full batch; at 1240 bytes per trace that is 2000 × 1240 =
			// 2,480,000 bytes.
			int bufferLength = batchSize * segy.bytesPerTrace();

			final ByteBuffer buffer = ByteBuffer_Shared.buffer(0, bufferLength);
			// Byte order comes from the file's binary header, so multi-byte header values decode
			// correctly.
			buffer.order(segy.binaryHeader().byteOrder);


			RandomAccessFile randAccess = new RandomAccessFile(segy.fileName(), "r");

			while(ensembleStartingIndex < segy.traceCount())
				{
				
				
				
				if(this.cancelRequested)
					{
					break;
					}

				// With 4500 traces, batches start at 0, 2000 and 4000; the end is clamped to 4499,
				// giving lengths 2000, 2000 and 500.
				long ensembleEndingIndex = (ensembleStartingIndex + batchSize) - 1;
				ensembleEndingIndex = Math.min(ensembleEndingIndex, segy.traceCount() - 1);
				long lengthLong = (ensembleEndingIndex - ensembleStartingIndex) + 1;

				if(lengthLong > Integer.MAX_VALUE)
					{
					throw new Exception(STRINGS[61]);
					}
				int length = (int) lengthLong;

				// The same ensemble is reused for every batch, so its traces are cleared first.
				ensemble.clearTraces(false);

				if(length >= 1)
					{
					// read only the trace data for the full ensemble sets, store it in buffer
					//TODO: Add checks on file io
					final long ioPosition = 3600 + (ensembleStartingIndex * segy.bytesPerTrace());
					// 3600 is the size of the SEG-Y textual header (3200 bytes) plus the binary
					// header (400 bytes). At 1240 bytes per trace, the batch starting at 2000
					// begins at byte 3600 + 2,480,000 = 2,483,600.
					randAccess.seek(ioPosition);
					int bufferLength2 = length * segy.bytesPerTrace();
					randAccess.read(buffer.array(), 0, bufferLength2);

					for(int i = 0; i < length; ++i)
						{
						EnsembleTrace ensembleTrace = ensemble.addTrace();
						int bufferOffset = i * segy.bytesPerTrace();
						try
							{
							// Each trace's header is decoded from its own offset within the
							// buffer.
							this.segyDictionary.fillTraceHeader(buffer, bufferOffset, ensembleTrace.header());		
							}
						catch(Exception e2)
							{
							throw e2;
							}
						}
					}
				if(ensemble.traceCount() >= 1)
					{
					int inlineColumnIndex = ensemble.dictionary().getEntryIndex(STRINGS[23], STRINGS[94]);
					int crosslineColumnIndex = ensemble.dictionary().getEntryIndex(STRINGS[23], STRINGS[80]);
					
					for(int i = 0; i < ensemble.traceCount(); ++i)
						{
						EnsembleTrace ensembleTrace = ensemble.trace(i);
						double inline = ensembleTrace.header().getDouble(inlineColumnIndex);
						double crossline = ensembleTrace.header().getDouble(crosslineColumnIndex);
						
						// The two header values are treated as an (x, y) point for the fit.
						this.lineFitter.addPoint(inline, crossline);
						}
					}
				// Steps by the full batch size; after the shortened last batch the index passes
				// traceCount and the loop ends.
				ensembleStartingIndex += batchSize;
				}
			randAccess.close();
			}
		catch(Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	/**
	 * Second pass: same batching as scanSegyCoordinates, but each batch has its coordinates
	 * snapped and projected onto the fitted line and is then passed to processEnsemble. Errors are
	 * logged, and execute moves on to the next file.
	 */
	protected void loadSegyTraces(final Segy segy, IProgressMonitor monitor)
		{
		try
			{
			if(cancelRequested)
				{
				return;
				}

			String strippedFileName = Tools_FileSystem.convertToUnixFileName(segy.fileName());

			File file = new File(strippedFileName);

			this.ensembleCounter += 1;
			// The file row is added before any reading, so a file that later errors still has a
			// row.
			int fileIndex = this.fileTable.row_increment();
			this.fileTable.putInt(fileIndex, this.fileIndexColumn, this.ensembleCounter);
			this.fileTable.putString(fileIndex, this.fileNameColumn, file.getName());
			this.fileTable.putString(fileIndex, this.fileDirectoryColumn, file.getParent());

			Ensemble ensemble= new Ensemble();
			{
			this.segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
			// Adds the entry that processEnsemble fills with the file counter.
			ensemble.dictionary().addEntry(STRINGS[98], STRINGS[91], DataType.Int);
			}

			long ensembleStartingIndex = 0l;

			int batchSize = 2000;

			int bufferLength = batchSize * segy.bytesPerTrace();

			final ByteBuffer buffer = ByteBuffer_Shared.buffer(0, bufferLength);
			buffer.order(segy.binaryHeader().byteOrder);


			RandomAccessFile randAccess = new RandomAccessFile(segy.fileName(), "r");


			while(ensembleStartingIndex < segy.traceCount())
				{
				if(this.cancelRequested)
					{
					break;
					}

				long ensembleEndingIndex = (ensembleStartingIndex + batchSize) - 1;
				ensembleEndingIndex = Math.min(ensembleEndingIndex, segy.traceCount() - 1);
				long lengthLong = (ensembleEndingIndex - ensembleStartingIndex) + 1;

				if(lengthLong > Integer.MAX_VALUE)
					{
					throw new Exception(STRINGS[99]);
					}
				int length = (int) lengthLong;

				ensemble.clearTraces(false);

				if(length >= 1)
					{
					// read only the trace data for the full ensemble sets, store it in buffer
					//TODO: Add checks on file io
					final long ioPosition = 3600 + (ensembleStartingIndex * segy.bytesPerTrace());
					randAccess.seek(ioPosition);
					int bufferLength2 = length * segy.bytesPerTrace();
					randAccess.read(buffer.array(), 0, bufferLength2);

					for(int i = 0; i < length; ++i)
						{
						EnsembleTrace ensembleTrace = ensemble.addTrace();
						int bufferOffset = i * segy.bytesPerTrace();
						try
							{
							this.segyDictionary.fillTraceHeader(buffer, bufferOffset, ensembleTrace.header());		
							}
						catch(Exception e2)
							{
							throw e2;
							}
						}
					int inlineColumnIndex = ensemble.dictionary().getEntryIndex(STRINGS[3], STRINGS[94]);
					int crosslineColumnIndex = ensemble.dictionary().getEntryIndex(STRINGS[3], STRINGS[80]);
					// Adds an integer entry that receives the bin index of each trace.
					int binColumnIndex = ensemble.dictionary().addEntry(STRINGS[3], STRINGS[79], DataType.Int);
					
					for(int i = 0; i < ensemble.traceCount(); ++i)
						{
						EnsembleTrace ensembleTrace = ensemble.trace(i);
						double inline = ensembleTrace.header().getDouble(inlineColumnIndex);
						double crossline = ensembleTrace.header().getDouble(crosslineColumnIndex);
						
						
						
						
						lineFitter.projectOntoLine(inline, crossline);
						
						
						
						// snap the distance along the fitted line to the nearest bin
						int bin = (int)(0.5+lineFitter.projectedDistance/binSize);
						
						// Example: a distance of 47 with bin size 20 gives (int) 2.85 = 2, so the
						// trace moves to distance 40. For negative distances the cast truncates
						// toward zero, so -47 gives bin -1.
						double projectedDist = bin*binSize;
						
						// Converts the along-line distance back to an x offset. With slope 0.75
						// the factor is sqrt(1.5625) = 1.25, so 40 becomes x = 32 and y = 32 ×
						// 0.75 + intercept = 24 + intercept, a point 40 units along the line from
						// its x = 0 point.
						double shiftedXDist = projectedDist/Math.sqrt(1+lineFitter.slope*lineFitter.slope);
						double fitY = shiftedXDist*lineFitter.slope+lineFitter.intercept;
						
						try
							{
							// The pair that was just projected is overwritten with the snapped
							// point, and the bin index is recorded.
							ensembleTrace.header().putInt(binColumnIndex, bin);
							ensembleTrace.header().putDouble(inlineColumnIndex, shiftedXDist);		
							ensembleTrace.header().putDouble(crosslineColumnIndex, fitY);		
							}
						catch(Exception e2)
							{
							throw e2;
							}
						}
					// The pair used in the first pass is projected onto the line without snapping.
					inlineColumnIndex = ensemble.dictionary().getEntryIndex(STRINGS[23], STRINGS[94]);
					crosslineColumnIndex = ensemble.dictionary().getEntryIndex(STRINGS[23], STRINGS[80]);
					for(int i = 0; i < ensemble.traceCount(); ++i)
						{
						EnsembleTrace ensembleTrace = ensemble.trace(i);
						double inline = ensembleTrace.header().getDouble(inlineColumnIndex);
						double crossline = ensembleTrace.header().getDouble(crosslineColumnIndex);
						
						lineFitter.projectOntoLine(inline, crossline);
						try
							{
							ensembleTrace.header().putDouble(inlineColumnIndex, lineFitter.projectedX);		
							ensembleTrace.header().putDouble(crosslineColumnIndex, lineFitter.projectedY);		
							}
						catch(Exception e2)
							{
							throw e2;
							}
						}
					// processEnsemble runs only when the batch produced traces.
					this.processEnsemble(ensembleStartingIndex, ensemble);
					}

				this.tracesProcessed+=ensemble.traceCount();

				String status1 = String.format(STRINGS[6], this.tracesProcessed, this.inlineTable.row_count(), this.crosslineTable.row_count());
				monitor.setMessage_Level1(status1);

				String status2 = String.format(STRINGS[46],this.inlineParser.totalConflicts(), this.crosslineParser.totalConflicts());
				monitor.setMessage_Level2(status2);

				// Example: 3000 traces processed out of 12000 gives 25 percent.
				monitor.setPercentDone(100.0*((double)this.tracesProcessed)/((double)this.totalTraceCount));

				ensembleStartingIndex += batchSize;				
				}
			randAccess.close();
			System.out.println(String.format(STRINGS[24], this.tracesProcessed, this.inlineTable.row_count(), this.crosslineTable.row_count()));

			System.gc();
			}
		catch(Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}


	
	
	}
