/*
 * Imports SEG-Y seismic files into a new output directory. execute runs its checks in order:
 * parameters and dictionary, input files, output name, then output path. It then creates the
 * directory and tables and passes each file through importSegyFile. That method reads 2000-trace
 * batches and hands them to appendEnsemble, which stamps headers, feeds the geometry table and the
 * offset bins, and appends to a trace table it builds on first use. Afterwards the header and file
 * tables are saved as files and in a JDBC store, alongside a properties tree and two bin
 * statistics files. A second group of methods writes a single file's trace headers into a database
 * table and collects inline and crossline locations.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Geometry.GeometryLoader;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

public class SegyImporter extends ActionBase
{
	
	
	
	protected String baseDirectory = "";
	protected String outputName = "";
	protected String outputDirectory = "";
	protected String traceTablePath = "";
	/**
	 * Filled by openSegyFiles from the parameter list; segyFiles keeps only the entries whose file
	 * passed isFileOK, in the same order.
	 */
	protected ArrayList<String> fileNames = null;
	protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();
	/**
	 * Sum of traceCount over the accepted files; importSegyFile divides tracesProcessed by it for
	 * the percent shown, and openSegyFiles fails when it stays below 1.
	 */
	protected long totalTraceCount = 0;
	protected long tracesProcessed = 0;
	
	protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
	
	
	protected boolean geometryEnabled = true;
	/**
	 * Created in initOutputTables over headerTable, so each ensemble passed to appendEnsemble adds
	 * its rows to the table that execute later saves.
	 */
	protected com.BrasaLin.Geometry.EnsembleRowLoader geometry;

	protected Table_Abstract headerTable = new Table_Memory();
	protected Table_Abstract fileTable = new Table_Memory();

	protected int fileNumberColumn;
	protected int fileNameColumn;
	protected int fileDirectoryColumn;

	/**
	 * Stays null until the first non-empty batch reaches appendEnsemble, which builds it from that
	 * ensemble's layout.
	 */
	protected TraceTable_Huge traceTable;
	protected long appendedTraces = 0;
	/**
	 * Incremented before each file is recorded, so the first imported file is numbered 1000, the
	 * second 1001, and so on.
	 */
	protected int fileSequence = 999;
	protected long traceLimit = 999;
	/**
	 * Width of each offset bin in computeBinStats; with 25, an offset of 60 lands in bin
	 * (int)(60/25) = 2.
	 */
	protected double binWidth = 25;

	/**
	 * Indexed by bin number; computeBinStats grows both lists together so they keep the same
	 * length.
	 */
	protected ArrayList<BinStats> primaryBins = new ArrayList<BinStats>();
	protected ArrayList<BinStats> secondaryBins = new ArrayList<BinStats>();

	// the single-file import into a trace database
	protected String parentDirectory = "";
	protected String dataSetName = "";
	protected String scratchDirectory = "";
	/**
	 * P is assigned by the static block at the end of the class; static initialisation finishes
	 * before any instance is built, so this initializer reads a filled array.
	 */
	protected String stackType = P[34];
	protected boolean postStack = true;
	protected String segyFileName;
	protected Segy segyFile = new Segy();
	protected long totalTraces = 0L;
	protected GeometryLoader geometryLoader = new GeometryLoader();
	protected long tracesWritten = 0L;
	protected String databaseDirectory;
	protected String databasePath;
	protected DatabaseConnection database;
	protected Table_Abstract table;
	/**
	 * Sequence value stamped on the first trace of the next batch written by writeEnsemble; starts
	 * at 1 and advances by each batch's trace count.
	 */
	protected long nextTraceSequence = 1L;
	private static final String[] P;

	private static final String[] STRINGS;


	//
	//  Decode the string table.
	//

	static
	{
		// Builds the 62-slot table read through STRINGS; slots the loop never reaches keep the
		// fill value set next.
		String[] strings = new String[62];
		java.util.Arrays.fill(strings, "");
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		// Only the first chunk's length is given here; each later length is read from the
		// character that follows the previous chunk.
		int chunkLength = 9;
		// Starts at -1 because the loop steps position forward before each read, which also skips
		// the length character between chunks: a 9-character chunk at 0 leaves position at 9 on
		// the length character, and the next chunk starts at 10.
		int position = -1;
		int key = 11;
		boolean lastBlob = false;

		while(blobLength > 0)
		{
			position++;
			char[] chars = blob.substring(position, position + chunkLength).toCharArray();

			for(int index=0; index<chars.length; index++)
			{
				int mask;
				// The mask cycles with period 7 over the character's index within its chunk, and
				// each character is XOR-ed with key ^ mask, so one input value maps differently at
				// different positions.
				switch(index % 7)
				{
					case 0:
						mask = 117;
						break;
					case 1:
						mask = 25;
						break;
					case 2:
						mask = 104;
						break;
					case 3:
						mask = 66;
						break;
					case 4:
						mask = 26;
						break;
					case 5:
						mask = 40;
						break;
					default:
						mask = 83;
						break;
				}
				chars[index] = (char)(chars[index] ^ (key ^ mask));
			}

			strings[count++] = new String(chars).intern();
			position += chunkLength;

			// More data is left in the current part, so the next chunk's length is read and the
			// loop continues.
			if(position < blobLength)
			{
				chunkLength = blob.charAt(position);
				continue;
			}

			if(lastBlob)
			{
				break;
			}

			// The first part is used up, so the loop switches to the second part with its own key
			// and starting chunk length; lastBlob ends the loop once that part is used up too.
			blob = "";
			blobLength = blob.length();
			chunkLength = 2;
			position = -1;
			key = 92;
			lastBlob = true;
		}

		STRINGS = strings;
	}


	//
	//
	//  Constructor
	//
	//

	public SegyImporter()
	{
		actionName = STRINGS[9];
		limit = 1024;
	}


	//
	//
	//  Overrides
	//
	//

	@Override
	protected void onParametersLoaded()
	{
		
	}


	/**
	 * Sets up the in-memory outputs: the file table gets three columns whose indices
	 * importSegyFile uses, a trace-table subdirectory is made under outputDirectory, and the
	 * geometry loader is bound to headerTable. It needs outputDirectory to exist, so execute calls
	 * it only after creating that directory.
	 */
	protected boolean initOutputTables()
	{
		try
		{
			fileTable.setName(STRINGS[56]);
			fileNumberColumn = fileTable.column_append(STRINGS[8], DataType.Int);
			fileNameColumn  = fileTable.column_append(STRINGS[58], DataType.Text);
			fileDirectoryColumn = fileTable.column_append(STRINGS[10], DataType.Text);

			// confirmSubDirectoryExists returns the subdirectory's path, which later becomes the
			// TraceTable_Huge location and the path given to TraceTable_Huge_Wrapper.
			traceTablePath = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, STRINGS[31]);
			headerTable.setName(STRINGS[18]);

			geometry = new com.BrasaLin.Geometry.EnsembleRowLoader(headerTable, geometryEnabled);
			geometry.includeAll = true;
		}
		catch(Exception ex)
		{
			// As in every step execute calls, a failure records the exception, sets failureReason
			// and failed, and returns false so execute stops before later steps.
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true;
			return false;
		}

		return true;
	}
	/**
	 * Opens every listed SEG-Y file, keeps those isFileOK accepts and sums their trace counts;
	 * rejected files are dropped without an error. Must run after validateParameters, because each
	 * kept Segy is given segyDictionary, which that step loads.
	 */
	protected boolean openSegyFiles()
	{
		
		try
		{
			if(parameters.stringList_exists(STRINGS[3])==false)
			{
				failureReason = STRINGS[45];
				failed = true;
				return false;
			}
			
			fileNames = parameters.stringList_get(STRINGS[56]);
			
			for(String fileName : fileNames)
			{
				Segy segy = new Segy();
				segy.setFileName(fileName);
				
				if(segy.isFileOK())
				{
					segy.setSegyDictionary(segyDictionary);
					
					segyFiles.add(segy);
					totalTraceCount += segy.traceCount();
				}
			}
			
			// Also covers an empty list or a list where every file was rejected, since the sum
			// then stays 0.
			if(totalTraceCount < 1)
			{
				failureReason = STRINGS[11];
				failed = true;
				return false;
			}
			
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true;
			return false;
		}
		
		return true;
	}
	/**
	 * Must run after validateOutputName, since outputDirectory is built from outputName. The
	 * target must not exist yet, so an import never writes into an earlier result; execute creates
	 * it right after this check passes.
	 */
	protected boolean validateOutputPath()
	{
		try
		{
			//
			//  Get the root path for the output.
			//

			if(parameters.string_exists(STRINGS[52])==false)
			{
				failureReason = STRINGS[48];
				failed = true;
				return false;
			}

			baseDirectory = parameters.string_get(STRINGS[43]);


			if(Tools_FileSystem.exists_path(baseDirectory)==false)
			{
				failureReason = STRINGS[4];
				failed = true;
				return false;
			}


			//
			//  Calculate the production output directory and ensure that it is available for creation.
			//

			outputDirectory = baseDirectory + "" + outputName;

			if(Tools_FileSystem.exists_path(outputDirectory))
			{
				failureReason = STRINGS[47];
				failed = true;
				return false;
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true;
			return false;
		}

		return true;
	}
	/**
	 * Reads the geometry flag, defaulting to true, and loads segyDictionary. It then checks that
	 * the dictionary holds the header entries needed: one entry when geometry is enabled, two
	 * other entries when it is not, and two more in both cases. Runs first in execute, since
	 * openSegyFiles hands this dictionary to every file.
	 */
	protected boolean validateParameters()
	{
		try
		{
			//
			//  Check whether geometry is enabled.
			//

			geometryEnabled = parameters.bool_get(STRINGS[22], true);
			
			
			//
			//  Load the trace dictionary.
			//
	
			if(parameters.string_exists(STRINGS[55])==false)
			{
				failureReason = STRINGS[40];
				failed = true;
				return false;
			}
			
			String segyFileName = parameters.string_get(STRINGS[27]);
			
			segyDictionary.setOpenFileName(segyFileName);
			
			if(segyDictionary.isFileNameValid()==false)
			{
				failureReason = STRINGS[50];
				failed = true;
				return false;
			}
			
			
			//
			//  Check for trace dictionary entries.
			//
			
			if(segyDictionary.hasEntry(STRINGS[12], STRINGS[38])==false)
			{
				failureReason = STRINGS[5];
				failed = true;
				return false;
			}
			
			
			//
			//  Check for header geometry columns.
			//
			
			if(geometryEnabled)
			{
				if(segyDictionary.hasEntry(STRINGS[6], STRINGS[18])==false)
				{
					failureReason = STRINGS[30];
					failed = true;
					return false;
				}
			}
			else
			{
				if(segyDictionary.hasEntry(STRINGS[18], STRINGS[34])==false)
				{
					failureReason = STRINGS[24];
					failed = true;
					return false;
				}
				
				if(segyDictionary.hasEntry(STRINGS[18], STRINGS[0])==false)
				{
					failureReason = STRINGS[26];
					failed = true;
					return false;
				}
			}
			
			
			// These two entries are required whatever the geometry setting.
			if(segyDictionary.hasEntry(STRINGS[18], STRINGS[44])==false)
			{
				failureReason = STRINGS[14];
				failed = true;
				return false;
			}
			
			if(segyDictionary.hasEntry(STRINGS[18], STRINGS[49])==false)
			{
				failureReason = STRINGS[15];
				failed = true;
				return false;
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true;
			return false;
		}

		return true;
	}
	protected boolean validateOutputName()
	{
		try
		{
			//
			//  Get the output name.
			//

			if(parameters.string_exists(STRINGS[35])==false)
			{
				failureReason = STRINGS[53];
				failed = true;
				return false;
			}

			outputName = parameters.string_get(STRINGS[1]);


			// A name of length 0 or 1 is rejected: "A" fails, "AB" passes.
			if(outputName.length() <= 1)
			{
				failureReason = STRINGS[20];
				failed = true;
				return false;
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true;
			return false;
		}

		return true;
	}





	//
	//
	//  Overrides
	//
	//

	@Override
	public boolean execute(IProgressMonitor progressMonitor)
	{
		
		// Each check returns false on failure, and the order matters, since later steps read
		// fields set by earlier ones. Any exception is recorded and turns into a failed result.
		try
		{

			//
			//  Check the validity of the parameters.  Fail immediately if there is an issue.
			//

			if(validateParameters()==false)
			{
				return false;
			}
			

			if(openSegyFiles()==false)
			{
				return false;
			}


			if(validateOutputName()==false)
			{
				return false;
			}

			if(validateOutputPath()==false)
			{
				return false;
			}
			
			
			
			// Created only after validateOutputPath confirmed the directory was absent; from here
			// on, a cancel deletes it again.
			outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(baseDirectory, outputName);


			if(initOutputTables()==false)
			{
				return false;
			}
			

			//
			//  Import each segy file individually.
			//
			
			
			for(Segy segy : segyFiles)
			{
				// Once cancel is set, the remaining files are skipped; importSegyFile also checks
				// the flag between batches.
				if(cancelRequested==false)
				{
					importSegyFile(segy, progressMonitor);
				}
			}
			
			// Called before the cancel check so appending is closed either way. If no batch ever
			// had traces, traceTable is still null and this call throws, which the catch below
			// reports as a failure.
			traceTable.finishedAppending(null);
			
			if(cancelRequested)
			{
				// A cancelled import removes the whole output directory, so no partial result is
				// left behind.
				Tools_FileSystem.deletePathIfExists(outputDirectory);
				failureReason = STRINGS[21];
				failed = true;
				return false;
			}
			
			
			traceTable = null;
			progressMonitor.setMessage_Level1(STRINGS[13]);
			new TraceTable_Huge_Wrapper(traceTablePath);
			progressMonitor.setMessage_Level1(STRINGS[37]);

			// headerTable now holds the rows the geometry loader added while each batch passed
			// through appendEnsemble.
			headerTable.saveToPath(outputDirectory);
			fileTable.saveToPath(outputDirectory);

			String oracleDatabasePath = outputDirectory + "" + STRINGS[59];
			// The store is created inside the output directory; for each table its structure is
			// saved first, then its rows from row 0 onward.
			DatabaseConnection databaseConnection = JdbcTools.createDefaultTableStore(false, oracleDatabasePath);
			
			// Times the database writes in milliseconds and prints the elapsed value to standard
			// output.
			long y1 = System.currentTimeMillis();
			databaseConnection.saveTable(headerTable);
			databaseConnection.saveRows(headerTable, 0);
			databaseConnection.saveTable(fileTable);
			databaseConnection.saveRows(fileTable, 0);
			long y2 = System.currentTimeMillis();
			
			System.out.println(STRINGS[61] + Long.toString(y2-y1));
			
			String segyDictionaryPath = outputDirectory + "" + STRINGS[51] + Segy_Dictionary.FILE_EXTENSION;
			// The dictionary is given a path inside the output directory, and the properties tree
			// below records that same path.
			segyDictionary.setFileName(segyDictionaryPath);
			
			ParameterTree p = new ParameterTree();

			Date now = new Date();
			String nowString = now.toString();

			// The properties record the geometry flag, header row count, appended trace count,
			// dictionary path and the current time in Date.toString form.
			p.bool_put(STRINGS[36], geometryEnabled);
			p.int_put(STRINGS[29], headerTable.row_count());
			p.long_put(STRINGS[41], appendedTraces);
			p.string_put(STRINGS[39], STRINGS[25]);
			p.string_put(STRINGS[27], segyDictionaryPath);
			p.string_put(STRINGS[16], nowString);

			String productionPropertiesPath = outputDirectory + "" + STRINGS[17];
			p.save(productionPropertiesPath);
			
			
			String productionIndexPath = outputDirectory + "" + STRINGS[57];
			
			// Each bin list goes to its own file in the output directory.
			writeBinStats(primaryBins, STRINGS[46]);
			writeBinStats(secondaryBins, STRINGS[19]);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true;
			return false;
		}
		
		return true;
	}
	
	
	//
	//
	//  Protected methods
	//
	//
	
	protected void writeBinStats(ArrayList<BinStats> bins, String suffix)
	{
		// Writes a plain-text summary: a first line with the number of bins and the bin width,
		// then one line per bin with its average and count. Errors are only recorded, so a failed
		// write does not fail the import.
		try
		{
			String filePath = outputDirectory + "" + suffix;
			
		    BufferedWriter writer = new BufferedWriter(new FileWriter(filePath));
		    
		    writer.write(Integer.toString(bins.size()));
		    writer.write(STRINGS[60]);
		    writer.write(Double.toString(binWidth));
		    writer.newLine();
		    
		    for(BinStats binStats : bins)
		    {
		    	// count starts at 1e-40, so a bin that never received a trace gives 0 / 1e-40 = 0
		    	// instead of NaN; after one trace, count is 1 + 1e-40, which rounds to exactly 1.0
		    	// in double.
		    	double offsetAverage = binStats.sum / binStats.count;
		    	writer.write(Double.toString(offsetAverage));
		    	writer.write(STRINGS[7]);
		    	writer.write(Double.toString(binStats.count));
		    	writer.newLine();
		    }
		    
		    writer.close();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Running total for one offset bin; count starts at a tiny positive value rather than 0, so
	 * averages never divide by zero.
	 */
	protected class BinStats
	{
		public double count = 1e-40;
		public double offset = 0;
		public double sum = 0;
		public double extra = 0;
	}
	
	/**
	 * For each trace it derives a time from the first sample coordinate, the sample interval and a
	 * header index, and adds it to the bin chosen by offset. Example: first sample 0, interval 2
	 * and index 150 give 0 + 2 * 150 = 300; with offset 60 and binWidth 25 that goes to bin 2.
	 * Exceptions are only recorded, so a bad header skips the rest of the batch's statistics
	 * without stopping the import.
	 */
	protected void computeBinStats(Ensemble ensemble)
	{
		try
		{
			Tools_Ensemble.findFirstValidSample(ensemble);

			EnsembleHeaderDictionary d = ensemble.dictionary();
			// Entry indices are looked up once per ensemble, since all its traces share the
			// ensemble's dictionary.
			int traceIndexIndex = d.getEntryIndex(STRINGS[42], STRINGS[33]);
			int offsetIndex = ensemble.dictionary().getEntryIndex(STRINGS[42], STRINGS[23]);
			int goodTraceFlagIndex = ensemble.dictionary().getEntryIndex(STRINGS[42], STRINGS[2]);

			for(int f=0; f<ensemble.traceCount(); f++)
			{
				EnsembleTrace trace = ensemble.trace(f);
				FloatArrayWrapper data = trace.data();

				int traceIndex = trace.header().getInt(traceIndexIndex);
				double firstSample = data.getFirstSampleCoord_WithShifts();
				double sampleInterval = data.getSampleInterval();
				double largestTime = firstSample + (sampleInterval * traceIndex);
				
				double offset = trace.header().getDouble(offsetIndex);
				int goodTraceFlag = trace.header().getInt(goodTraceFlagIndex);
				
				
				
				// A trace is counted only when the flag is exactly 1, the index is positive, and
				// both offset and time are non-negative; an offset of -30 would otherwise give bin
				// (int)(-1.2) = -1.
				if(!(goodTraceFlag==1 && traceIndex>0 && offset>=0 && largestTime>=0))
				{
					continue;
				}
				
	
				int primaryBinNumber = (int)(offset / binWidth);
				
				// Both lists are grown to cover the bin: an offset of 260 with width 25 gives bin
				// 10, so each list is filled up to index 10.
				while(primaryBinNumber >= primaryBins.size())
				{
					primaryBins.add(new BinStats());
				}
				
				while(primaryBinNumber >= secondaryBins.size())
				{
					secondaryBins.add(new BinStats());
				}
				
				
				BinStats secondaryBin = secondaryBins.get(primaryBinNumber);
				BinStats primaryBin = primaryBins.get(primaryBinNumber);



				secondaryBin.count++;
				secondaryBin.sum += largestTime;
				
				primaryBin.count++;
				// The primary bin adds 20 more per trace than the secondary bin, so for the same
				// traces its average comes out 20 higher.
				primaryBin.sum += largestTime + 20;
			}

		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	protected void appendEnsemble(long traceNumber, Ensemble ensemble)
	{

		// Stamps the file number and the batch's first trace number into the headers, then feeds
		// the batch to the geometry loader, the bin statistics and the trace table. The stamps
		// come first so they are in place when the later steps read the ensemble.
		try
		{
			//
			//  Save the file number into the header.
			//

			Tools_Ensemble.setHeaderValue(ensemble,
										  STRINGS[42],
										  STRINGS[32],
										  0,
										  fileSequence,
										  0); 
			
			
			//
			//  Save the original trace number into the header.
			//

			Tools_Ensemble.setHeaderLong(ensemble,
										 STRINGS[42],
										 STRINGS[28],
										 0,
										 traceNumber,
										 1);


			//
			//  Load the ensemble into the geometry table.
			//

			geometry.loadFromEnsemble(ensemble);

			
			//
			//  Count bins.
			//
			
			computeBinStats(ensemble);


			//
			//  Initialize the output trace table upon load of the first ensemble.
			//

			if(traceTable==null)
			{
				// The first ensemble fixes the trace table's layout; later batches are appended to
				// it.
				traceTable = new TraceTable_Huge(traceTablePath,  STRINGS[42], ensemble, 8);
			}


			//
			//  Append the ensemble to the trace table.
			//

			int appendedEnsembleTraces = traceTable.appendEnsemble(ensemble);
			// Adds the count reported by the trace table, which execute saves in the properties
			// tree.
			appendedTraces += appendedEnsembleTraces;
		}
		catch(Exception ex)
		{
			// Errors are recorded but not turned into a failure, so the import moves on to the
			// next batch.
			ExceptionMonitor.add(ex);
		}
	}	
	protected void importSegyFile(Segy segy, IProgressMonitor progressMonitor)
	{
		// Records the file in fileTable, then reads it in batches of 2000 trace numbers into one
		// reused ensemble, passing each non-empty batch to appendEnsemble and updating progress.
		// Exceptions are recorded without setting failed.
		try
		{

			//
			//  Check for a cancel request.
			//

			if(cancelRequested)
			{
				return;
			}

			
			//
			//  Append the segy file to the list of imported files.
			//

			String fileName = Tools_FileSystem.convertToUnixFileName(segy.fileName());
			File file = new File(fileName);

			// Bumped before the row is written, so the row and the headers stamped by
			// appendEnsemble for this file carry the same number.
			fileSequence++;
			int fileRow = fileTable.row_increment();
			fileTable.putInt(fileRow, fileNumberColumn, fileSequence);
			fileTable.putString(fileRow, fileNameColumn, file.getName());
			fileTable.putString(fileRow, fileDirectoryColumn, file.getParent());


			
			//
			//  Execute trace imports with a batch size of 2000.
			//  Allocate an array large enough to hold the trace numbers.
			//

			int batchSize = 2000;
			long[] traceNumbers = new long[batchSize];
			long traceIndex = 0;

			
			//
			//  Create the ensemble that holds each batch.
			//

			Ensemble ensemble = new Ensemble();


			segy.setSegyDictionary(segyDictionary);
			
			
			while(traceIndex < segy.traceCount() && cancelRequested==false)
			{
				//
				//  Specify the list of input traces for this batch.
				//

				for(int b=0; b<batchSize; b++)
				{
					// The last batch can ask for numbers past the end: with 4500 traces, batches
					// start at 0, 2000 and 4000, and the third asks for 4000 to 5999. Only the
					// trace count populateEnsemble actually returns is added to progress.
					traceNumbers[b] = traceIndex + b;
				}

				//
				//  Load in the ensemble.
				//	

				ensemble.clearTraces(false); 
				segy.populateEnsemble(ensemble, traceNumbers, batchSize, true, true);
				
				//
				//  Append the ensemble to the output.
				//
				
				if(ensemble.traceCount()>=1)
				{
					appendEnsemble(traceIndex, ensemble);
				}


				//
				//  Update the count of processed traces and report the progress.
				//

				tracesProcessed += ensemble.traceCount();
				String progressMessage = String.format(STRINGS[54], tracesProcessed, headerTable.row_count());

				progressMonitor.setMessage_Level1(progressMessage);
				// 100.0 is a double, so the division is done in floating point: 3000 of 12000
				// traces gives 25.0.
				progressMonitor.setPercentDone(100.0 * tracesProcessed / totalTraceCount);


				//
				//  Update the index of the next trace to load.
				//

				traceIndex += batchSize;
			}


			//
			//  Call the garbage collector to free memory.
			//

			System.gc();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

    protected boolean createScratchDirectory() {
        try {
            // Creates a subdirectory under outputDirectory, so validateDirectories must have set
            // that field first.
            scratchDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, P[0]);
            return (true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            failureReason = e.getMessage();
            failed = true;
            return (false);
        }
    }

    protected boolean readSegyInput() {
        // Opens the single SEG-Y file named in the parameters and stores its trace count in
        // totalTraces, which importTraces uses as the percent denominator.
        try {
            if (!this.parameters.string_exists(P[7])) {
                failureReason = P[44];
                failed = true;
                return (false);
            }
            segyFileName = this.parameters.string_get(P[21]);
            segyFile.setFileName(segyFileName);
            if (!segyFile.isFileOK()) {
                failureReason = P[45];
                failed = true;
                return (false);
            }
            totalTraces = segyFile.traceCount();
            return (true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            failureReason = e.getMessage();
            failed = true;
            return (false);
        }
    }

    protected boolean validateDirectories() {
        // Builds outputDirectory from the parent directory and dataSetName, so checkDataSetName
        // must run first; as in validateOutputPath, it fails when the target already exists.
        try {
            if (!this.parameters.string_exists(P[49])) {
                failureReason = P[42];
                failed = true;
                return (false);
            }
            parentDirectory = this.parameters.string_get(P[5]);
            if (!Tools_FileSystem.exists_path(parentDirectory)) {
                failureReason = P[52];
                failed = true;
                return (false);
            }
            outputDirectory = parentDirectory + "" + dataSetName;
            if (Tools_FileSystem.exists_path(outputDirectory)) {
                failureReason = P[35];
                failed = true;
                return (false);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            failureReason = e.getMessage();
            failed = true;
            return (false);
        }
        return (true);
    }

    protected boolean checkDictionaryOptions() {
        // Reads the stack type and sets postStack when it matches one value, ignoring case, then
        // loads segyDictionary and checks that it fits that mode. postStack later picks the
        // database indexes and decides whether writeEnsemble records locations.
        try {
            if (!this.parameters.string_exists(P[36])) {
                failureReason = P[6];
                failed = true;
                return (false);
            }
            stackType = this.parameters.string_get(P[36]);
            postStack = stackType.equalsIgnoreCase(P[43]);
            if (!this.parameters.string_exists(P[11])) {
                failureReason = P[4];
                failed = true;
                return (false);
            }
            String openFileName = this.parameters.string_get(P[11]);
            segyDictionary.setOpenFileName(openFileName);
            if (!segyDictionary.isFileNameValid()) {
                failureReason = P[12];
                failed = true;
                return (false);
            }
            if (!segyDictionary.isValidPostStack(postStack)) {
                failureReason = P[39];
                failed = true;
                return (false);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            failureReason = e.getMessage();
            failed = true;
            return (false);
        }
        return (true);
    }

    protected boolean checkDataSetName() {
        try {
            if (!this.parameters.string_exists(P[10])) {
                failureReason = P[33];
                failed = true;
                return (false);
            }
            dataSetName = this.parameters.string_get(P[19]);
            // Same length rule as validateOutputName: names shorter than two characters are
            // rejected.
            if (dataSetName.length() <= 1) {
                failureReason = P[37];
                failed = true;
                return (false);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            failureReason = e.getMessage();
            failed = true;
            return (false);
        }
        return (true);
    }


    protected void writeEnsemble(long ensembleStartTraceNumber, Ensemble ensemble) {
        // Stamps the batch's first input trace number and a running sequence into the headers,
        // creates the database on first use and inserts the batch's rows. For post-stack data it
        // also adds each trace's inline, crossline and coordinates to geometryLoader. Exceptions,
        // including those rethrown from setup, reach the outer catch and are only recorded.
        try {
            Tools_Ensemble.setHeaderLong(ensemble, P[32], P[16], 0, ensembleStartTraceNumber, 1);
            Tools_Ensemble.setHeaderLong(ensemble, P[1], P[9], 0, nextTraceSequence, 1);
            // A 2000-trace batch stamped from 1 moves the next batch's start to 2001.
            nextTraceSequence = nextTraceSequence + ensemble.traceCount();
            // Setup runs once: the table shape comes from the first ensemble's headers, and the
            // indexes depend on postStack, two for post-stack and one otherwise.
            if (database == null) {
                try {
                    table = Tools_Ensemble.createEmptyTable(ensemble, P[1]);
                    databaseDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, P[29]);
                    databasePath = databaseDirectory + "" + P[2];
                    database = JdbcTools.createDefaultTableStore(false, databasePath);
                    database.createTable(table);
                    if (postStack) {
                        database.createIndex(P[1], P[3]);
                        database.createIndex(P[1], P[51]);
                    } else {
                        database.createIndex(P[1], P[20]);
                    }
                } catch (Exception e) {
                    throw(e);
                }
            }
            // The same table object is refilled for each batch, and its rows are inserted from row
            // 0.
            table.populateFromEnsemble(ensemble);
            database.insertRows(table,0);
            if (postStack) {
                EnsembleHeaderDictionary dictionary = ensemble.dictionary();
                // The four entry indices are looked up once per batch, then used to read each
                // trace header.
                int indexX = dictionary.getEntryIndex(P[1], P[13]);
                int indexY = ensemble.dictionary().getEntryIndex(P[1], P[41]);
                int indexInlineNumber = ensemble.dictionary().getEntryIndex(P[1], P[22]);
                int indexCrosslineNumber = ensemble.dictionary().getEntryIndex(P[1], P[17]);
                for (int trace = 0; trace < ensemble.traceCount(); ++trace) {
                    Column_Abstract header = ensemble.trace(trace).header();
                    double x = header.getDouble(indexX);
                    double y = header.getDouble(indexY);
                    int inline = header.getInt(indexInlineNumber);
                    int crossline = header.getInt(indexCrosslineNumber);
                    geometryLoader.addLocation(inline, crossline, x, y);
                }
            }
            // Updated only after the insert and location steps, so a batch that throws earlier is
            // not counted.
            tracesWritten = tracesWritten + ensemble.traceCount();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void importTraces(Segy segy, IProgressMonitor monitor) {
        // Reads the file in 2000-trace batches into one reused ensemble, whose dictionary gets
        // segyDictionary's entries plus one extra Int entry before the first batch. Each batch
        // gets maximum and average amplitude entries, then goes to writeEnsemble, and progress is
        // reported against totalTraces. Returns early on cancel; exceptions are only recorded.
        try {
            if (cancelRequested) {
                return;
            }
            segyFile.setSegyDictionary(segyDictionary);
            Ensemble ensemble = new Ensemble();
            segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
            ensemble.dictionary().addEntry(P[1], P[26], DataType.Int);
            final int batchSize = 2000;
            long[] traceNumbers = new long[batchSize];
            int bytesPerTrace = segy.bytesPerTrace();
            // The product is computed in int: 4240 bytes per trace gives 8,480,000, and it
            // overflows once bytesPerTrace exceeds 1,073,741.
            int bytesPerEnsemble = bytesPerTrace * batchSize;
            ByteBuffer bb = ByteBuffer_Shared.buffer(0, bytesPerEnsemble);
            // The buffer uses the byte order stated in the file's binary header.
            bb.order(segy.binaryHeader().byteOrder);
            String fileName = segy.fileName();
            RandomAccessFile din = new RandomAccessFile(fileName, "r");
            int ensembleStartNumber = 0;
            while (ensembleStartNumber < segy.traceCount() && !cancelRequested) {
                for (int i = 0; i < batchSize; ++i) {
                    traceNumbers[i] = ensembleStartNumber + i;
                }
                ensemble.clearTraces(false);
                segy.populateEnsemble(ensemble, traceNumbers, batchSize, true, true);
                // Amplitudes are computed before writeEnsemble, so these header entries are filled
                // when the rows are inserted.
                Tools_Ensemble.computeMaximumAmplitude(ensemble, P[18]);
                Tools_Ensemble.computeAverageAmplitude(ensemble, P[30]);
                writeEnsemble(ensembleStartNumber, ensemble);
                tracesProcessed = tracesProcessed + ensemble.traceCount();
                String progress = String.format(P[50], tracesProcessed);
                monitor.setMessage_Level1(progress);
                double percentDone = 100.0 * tracesProcessed / totalTraces;
                monitor.setPercentDone(percentDone);
                ensembleStartNumber = ensembleStartNumber + batchSize;
            }
            din.close();
            // Printed after the loop ends, whether it ran to the end or stopped on cancel.
            System.out.println(String.format(P[48], tracesProcessed));
            System.gc();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    static {
        // Decodes the string table: two encoded parts of length-prefixed chunks,
        // each character XOR-ed with a part key and a position-dependent key.
        String[] decoded = new String[53];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        // A char holds its code as the length, so '\n' makes the first chunk 10 characters long
        // and '\t' below makes the second part start with 9.
        char chunkLength = '\n';
        int position = -1;
        int partKey = 99;
        boolean lastPart = false;
        while (encodedLength > 0) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int positionKey;
                // Uses its own period-7 cycle of position keys, separate from the first static
                // block's, with the same key at positions 0 and 1.
                switch (index % 7) {
                    case 0:
                        positionKey = 124;
                        break;
                    case 1:
                        positionKey = 124;
                        break;
                    case 2:
                        positionKey = 49;
                        break;
                    case 3:
                        positionKey = 39;
                        break;
                    case 4:
                        positionKey = 30;
                        break;
                    case 5:
                        positionKey = 20;
                        break;
                    default:
                        positionKey = 80;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (partKey ^ positionKey));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\t';
            position = -1;
            partKey = 53;
            lastPart = true;
        }
        // Assigned last, so P is complete before any instance initializer reads it.
        P = decoded;
    }
}
