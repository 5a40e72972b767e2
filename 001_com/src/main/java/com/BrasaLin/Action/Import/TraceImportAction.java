package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;

/** Perform trace data import actions */
public class TraceImportAction extends ActionBase
{
	
	// input parameters
	protected String inputDirectory = "";
	protected String outputSuffix = "";
	protected String outputDirectory = "";
	protected String traceDirectory = "";
	protected ArrayList<String> fileNames = null; // user selected file list 
	protected String gridSizeSetting = ""; // size of bins in grid
	protected String modeSetting = "";
	
	// grid 
	protected Grid3D_Conversion gridConverter = new Grid3D_Conversion();
	
	// survey points
	protected Table_Abstract pointTable = new Table_Memory();
	protected HashMap_Integer pointIdMap = new HashMap_Integer();
	protected int pointIdColumn;
	protected int pointValueColumn;
	protected int pointFileColumn; // number of the file the point was read from
	protected int pointFlagColumn;
	protected int pointXColumn;
	protected int pointYColumn;
	protected int pointGridXColumn;
	protected int pointGridYColumn;
	protected int pointValueDoubleColumn;
	
	// segments
	protected Table_Abstract segmentTable = new Table_Memory();
	protected HashMap_Integer segmentRowMap = new HashMap_Integer();
	protected int segmentIdColumn;
	protected int segmentNumberColumn;
	protected int segmentCountColumn;
	protected int segmentFlagColumn;
	protected int segmentStartXColumn;
	protected int segmentStartYColumn;
	protected int segmentEndYColumn;
		
	// files
	protected Table_Abstract fileTable = new Table_Memory();
	protected int fileIdColumn;
	protected int fileNameColumn;
	protected int fileDirectoryColumn;
	
	// full list of traces 
	protected Table_Abstract traceTable = new Table_Memory(); // buffer of trace records, flushed to the huge trace table every 5000 rows
	protected int traceRowColumn;
	protected int traceSequenceColumn;
	protected int traceFileColumn;
	protected int tracePointColumn;
	protected int traceSegmentColumn;
	protected int traceGridXColumn; // virtual x location of midpoint
	protected int traceGridYColumn; // virtual y location of midpoint
	protected int traceValueColumn; // trace data value
	protected int traceCount = 0;
	protected TraceTable_Huge traceTableHuge; 	
	
	// current state
	protected int lastPointNumber; // store point number from point row for referencing by subsequent trace rows 
	protected double lastXValue; // store most recent x coordinate from point row for referencing by subsequent trace rows 
	protected double lastYValue; // store most recent y coordinate from point row for referencing by subsequent trace rows 
	protected int fileCounter = 999; // for file table
	protected int traceSequenceCounter = 999; // for trace table
	protected int pointCounter = 999; 	
	
	// string constants
	private static final String[] strings;

	static {
	
		String[] decoded = new String[96];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0006';
		int position = -1;
		outer:
		while (dataLength > 0) {
			int key = 75;
			position++;
			String chunk = data.substring(position, position + chunkLength);
			int phase = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int n = 0; n < chars.length; n++) {
					int salt;
					switch (n % 7) {
						case 0:
							salt = 28;
							break;
						case 1:
							salt = 33;
							break;
						case 2:
							salt = 12;
							break;
						case 3:
							salt = 5;
							break;
						case 4:
							salt = 37;
							break;
						case 5:
							salt = 48;
							break;
						default:
							salt = 98;
							break;
					}
					chars[n] = (char) (chars[n] ^ (key ^ salt));
				}
				String value = new String(chars).intern();
				if (phase == 0) {
					decoded[count++] = value;
					if ((position += chunkLength) < dataLength) {
						chunkLength = data.charAt(position);
					} else {
						break outer;
					}
				} else {
					decoded[count++] = value;
					if ((position += chunkLength) < dataLength) {
						chunkLength = data.charAt(position);
						continue outer;
					}
					// switch to the second block of encoded data
					data = "";
					dataLength = "".length();
					chunkLength = '\u001a';
					position = -1;
				}
				key = 104;
				position++;
				chunk = data.substring(position, position + chunkLength);
				phase = 0;
			}
		}
		strings = decoded;
	}
	
	public TraceImportAction()
	{
		
		// assign action name
		actionName = strings[29];

		// row limit
		limit=1024;
			
	}

	/** Has parameter contents loaded into manager object */
	@Override
	protected void onParametersLoaded()
	{

		// nothing to do

	}
	
	/** Create tables */
	protected boolean createTables()
	{
		
		// for catching exceptions
		try
		{
		
			
			// ==============================================================================================
			// FILE TABLE : for tracking files that are imported (one record per file)
			// ==============================================================================================
	
			// column structure
			fileTable.setName(strings[79]);	
			fileIdColumn = fileTable.column_append(strings[35], DataType.Int);
			fileNameColumn = fileTable.column_append(strings[40], DataType.Text);
			fileDirectoryColumn = fileTable.column_append(strings[54], DataType.Text);
	
			// ==============================================================================================
			// TRACE TABLE : table for containing values in individual trace records 
			// ==============================================================================================
	
			// column structure
			traceTable.setName(strings[87]);
			traceRowColumn = traceTable.column_append(strings[0], DataType.Int);
			traceSequenceColumn = traceTable.column_append(strings[15], DataType.Int);
			traceFileColumn = traceTable.column_append(strings[26], DataType.Int);
			tracePointColumn = traceTable.column_append(strings[51], DataType.Int);
			traceSegmentColumn = traceTable.column_append(strings[49], DataType.Int);
			traceGridXColumn = traceTable.column_append(strings[60], DataType.Int); // virtual x location of midpoint
			traceGridYColumn = traceTable.column_append(strings[24], DataType.Int); // virtual y location of midpoint
			traceValueColumn = traceTable.column_append(strings[72], DataType.Float); // trace data value
			
			
			// create trace structure
			traceDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, strings[63]);
			traceTableHuge = new TraceTable_Huge(traceDirectory, strings[6], traceTable, 8);	
			
			// ==============================================================================================
			// SEGMENT TABLE : table of distinct segments that have been read, one record per segment
			// ==============================================================================================
			
		    // column structure	
			segmentTable.setName(strings[39]);
			segmentIdColumn = segmentTable.column_append(strings[88], DataType.Int);
			segmentNumberColumn = segmentTable.column_append(strings[92], DataType.Int);
			segmentCountColumn = segmentTable.column_append(strings[44], DataType.Int);
			segmentFlagColumn = segmentTable.column_append(strings[75], DataType.Int);
			segmentStartXColumn = segmentTable.column_append(strings[89], DataType.Double);
			segmentStartYColumn = segmentTable.column_append(strings[7], DataType.Double);
			segmentEndYColumn = segmentTable.column_append(strings[81], DataType.Double);
	
			// ==============================================================================================
			// POINT TABLE : table of points that have been read, one record per point
			// ==============================================================================================
			
	
			// column structure
			pointTable.setName(strings[2]);	
			pointIdColumn = pointTable.column_append(strings[28], DataType.Int);
			pointValueColumn = pointTable.column_append(strings[84], DataType.Int);
			pointFileColumn = pointTable.column_append(strings[50], DataType.Int);
			pointFlagColumn = pointTable.column_append(strings[45], DataType.Int);
			pointXColumn = pointTable.column_append(strings[89], DataType.Double);
			pointYColumn = pointTable.column_append(strings[7], DataType.Double);
			pointGridXColumn = pointTable.column_append(strings[81], DataType.Double);
			pointGridYColumn = pointTable.column_append(strings[57], DataType.Double);
			pointValueDoubleColumn = pointTable.column_append(strings[36], DataType.Double);
			
			// done
			return true;
			
		}
		
		// inform developer of problem
		catch (Exception e)
		{
			
			// send exception to exception monitor
			ExceptionMonitor.add(e);

			// populate reason for failure variable
			failureReason = e.getMessage();
			
			// inform program
			failed = true;	
		
			// done
			return false;
			
		}

	}
	
	/** Get mode setting from parameters */
	protected boolean readMode()
	{

		// for catching exceptions
		try
		{

			// ================================================================
			// get mode setting
			// ================================================================
			
			// check if parameter is missing
			if (false==parameters.string_exists(strings[66]))
			{
				
				// inform user
				failureReason = strings[34];
				
				// notify program
				failed = true;
				
				// done
				return false;
				
			}

			// try retrieving parameter
			try {modeSetting = parameters.string_get(strings[66]);} 
			
			// inform developer of problem
			catch (Exception e) {throw wrap(e);}

			// check valid values
			if (false==modeSetting.equalsIgnoreCase(strings[11]))
			{
				
				// use default setting
				modeSetting = strings[68];
								
			}

			// done
			return true;
			
		}
		
		// inform developer of problem
		catch (Exception e)
		{
			
			// send exception to exception monitor
			ExceptionMonitor.add(e);

			// populate reason for failure variable
			failureReason = e.getMessage();
			
			// inform program
			failed = true;	
		
			// done
			return false;
			
		}

	}
	
	/** Get grid size setting from parameters */
	protected boolean readGridSize()
	{

		// for catching exceptions
		try
		{

			// ================================================================
			// get grid size, this determines the width of the bins in the grid space
			// ================================================================
			
			// check if parameter is missing
			if (false==parameters.string_exists(strings[1]))
			{
				
				// inform user
				failureReason = strings[43];
				
				// notify program
				failed = true;
				
				// done
				return false;
				
			}

			// try retrieving parameter
			try 
			{
			
				// retrieve setting
				gridSizeSetting = parameters.string_get(strings[1]);
				
				// check valid values
				if (false==gridSizeSetting.equalsIgnoreCase(strings[53]))
				{
					
					// use default setting
					gridSizeSetting = strings[65];
									
				}
				
			} 
			
			// inform developer of problem
			catch (Exception e) {throw wrap(e);}
			
			// get a translation from the grid size setting to a numeric width
			double gridSize = Pecos.gridSize(gridSizeSetting);

			// inform virtual grid of dimensions
			gridConverter.setBinSize(gridSize, gridSize);
				
			// done
			return true;
			
		}
		
		// inform developer of problem
		catch (Exception e)
		{
			
			// send exception to exception monitor
			ExceptionMonitor.add(e);

			// populate reason for failure variable
			failureReason = e.getMessage();
			
			// inform program
			failed = true;	
		
			// done
			return false;
			
		}

	}
		
	/** Read file list parameter from parameters */
	protected boolean readFileList()
	{
		
		// briefly
		try 
		{

			// assume success
			boolean valid = true;
			
			// check for required parameter
			valid &= parameters.stringList_exists(strings[71]);
	
			// quit if missing any of the parameters
			if (false==valid)
			{
				
				// inform user
				failureReason = strings[5];
				
				// notify program
				failed = true;
				
				// done
				return false;
				
			}
			
			// retrieve setting
			fileNames = parameters.stringList_get(strings[79]);
						
			// check that files were actually chosen
			if (false==(fileNames.size() >= 1))
			{

				// inform user
				failureReason = strings[83];
				
				// notify program
				failed = true;
				
				// done
				return false;
				
			}
		
			// done
			return true;
			
		}
		
		// inform developer of problem
		catch (Exception e)
		{
			
			// send exception to exception monitor
			ExceptionMonitor.add(e);

			// populate reason for failure variable
			failureReason = e.getMessage();
			
			// inform program
			failed = true;	
		
			// done
			return false;
			
		}
		
	}
	
	/** Read directory paths */
	protected boolean readOutputPaths()
	{
		
		// briefly
		try 
		{

			// assume success
			boolean valid = true;
			
			// check for required parameter
			valid &= parameters.string_exists(strings[77]);
	
			// quit if missing any of the parameters
			if (false==valid)
			{
				
				// inform user
				failureReason = strings[38];
				
				// notify program
				failed = true;
				
				// done
				return false;
				
			}
			
			// retrieve setting
			inputDirectory = parameters.string_get(strings[48]);
						
			// check that required path exists
			if (false==(Tools_FileSystem.exists_path(inputDirectory)))
			{

				// inform user
				failureReason = strings[25];
				
				// notify program
				failed = true;
				
				// done
				return false;
				
			}
		
			// then, check if candidates for output paths exist
			final String outputSeisPath = inputDirectory+""+outputSuffix;
			outputDirectory = inputDirectory+""+outputSuffix+strings[58];

			// check if output directory already exists
			if (true==(Tools_FileSystem.exists_path(outputDirectory)))
			{
				
				// inform user
				failureReason = strings[30];
				
				// notify program
				failed = true;
				
				// done
				return false;				
				
			}

			// check if relevant directories already exist in output path
			if (true==Tools_FileSystem.exists_path(outputSeisPath))
			{
				
				// inform user
				failureReason = strings[93];
				
				// notify program
				failed = true;
				
				// done
				return false;
				
			}
			
			// done
			return true;
			
		}
		
		// inform developer of problem
		catch (Exception e)
		{
			
			// send exception to exception monitor
			ExceptionMonitor.add(e);

			// populate reason for failure variable
			failureReason = e.getMessage();
			
			// inform program
			failed = true;	
		
			// done
			return false;
			
		}
		
	}
	
	/** Read output suffix setting */
	protected boolean readOutputSuffix()
	{
		
		// briefly
		try 
		{

			// assume success
			boolean valid = true;
			
			// check for required parameter
			valid &= parameters.string_exists(strings[19]);
	
			// quit if missing any of the parameters
			if (false==valid)
			{
				
				// inform user
				failureReason = strings[56];
				
				// notify program
				failed = true;
				
				// done
				return false;
				
			}
			
			// retrieve setting
			outputSuffix = parameters.string_get(strings[80]);
						
			// check that the suffix is long enough
			if (false==(outputSuffix.length() > 1))
			{

				// inform user
				failureReason = strings[41];
				
				// notify program
				failed = true;
				
				// done
				return false;
				
			}
		
			// done
			return true;
			
		}
		
		// inform developer of problem
		catch (Exception e)
		{
			
			// send exception to exception monitor
			ExceptionMonitor.add(e);

			// populate reason for failure variable
			failureReason = e.getMessage();
			
			// inform program
			failed = true;	
		
			// done
			return false;
			
		}
		
	}
	
	/** Run the import of all selected files and build the output dataset */
	@Override
	public boolean execute(IProgressMonitor parentProgressMonitor)
	{

		// for catching exceptions
		try 
		{
			
			// set default DBMS driver for use by SharedApplicationData
			final String databaseDriver = strings[67];
			SharedApplicationData.singleton().setDatabaseDriver(databaseDriver);
			
			// get parameters
			final boolean success = 
				readGridSize() &&
				readMode() &&
				readFileList() &&
				readOutputSuffix() &&
				readOutputPaths();
			
			// quit if any required parameter is missing
			if (false==success) 
				return false;
			
			// create output directory
			final String outputDirectoryName = outputSuffix + strings[23];
			outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(inputDirectory, outputDirectoryName);
			
			// create table structures
			if (false==createTables())
				return false;
			
			// configure initial conditions for fixed variables
			lastPointNumber = -999999;
			lastXValue = -999999;
			lastYValue = -999999;

			// iterate objects for importing
			int fileNumber = 1000;

			// iterate set of file names
			for (String fileName : fileNames)
			{

				// skip remaining files once cancel is requested
				if (true==cancelRequested)
					continue;

				// import file
				importFile(fileNumber, fileName, parentProgressMonitor);
				
				// next file
				++fileNumber;
				
			}
			
			// finish writing trace rows
			traceTableHuge.finishedAppending(null);
			
			// free
			traceTableHuge = null;
			
			// inform user about processing step
			parentProgressMonitor.setMessage_Level1(strings[16]);
			
			// retrieve trace table and calibrate on disk
			new TraceTable_Huge_Wrapper(traceDirectory);
			
			// process step completed			
			parentProgressMonitor.setMessage_Level1(strings[21]);
			
			// create directory for data
			final String outputDataDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, strings[27]);
			final String outputDatabaseDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDataDirectory, strings[55]);
						
			// ==============================================================================================
			// FINISH BUILDING TABLES : build indices and check constraints
			// ==============================================================================================

			// pass table to disk
			fileTable.saveToPath(outputDirectory);
			
			// database file path
			final String database_path = outputDatabaseDirectory+""+strings[32];

			// create database
			DatabaseConnection db = JdbcTools.createDefaultTableStore(false, database_path);

			// time the table build
			long timeBegin = System.currentTimeMillis();
			
			db.addTable(pointTable); db.createIndex(pointTable, 0);	
			db.addTable(segmentTable); db.createIndex(segmentTable, 0);	
			db.addTable(fileTable); db.createIndex(fileTable, 0);
							
			// done with table build
			long timeEnd = System.currentTimeMillis();			
			System.out.println(strings[82] + Long.toString(timeEnd-timeBegin));

			
			// ==============================================================================================
			// BUILD DERIVED COLUMNS :  
			// ==============================================================================================
			
			// add flag column and execute statement
			db.addColumn(strings[33], strings[18], DataType.Bool);
			db.executeSql(String.format(strings[94], strings[0]));
			
			// add flag column and execute statement
			db.addColumn(strings[86], strings[0], DataType.Bool);
			db.executeSql(String.format(strings[95], strings[0]));
			
			// add column to point table and execute statement
			db.addColumn(strings[2], strings[73], DataType.Double);
			db.executeSql(String.format(strings[42], strings[91], strings[52]));
			
			// add column to point table and execute statement
			db.addColumn(strings[2], strings[46], DataType.Double);
			db.executeSql(String.format(strings[62], strings[10], strings[76]));
			
			// add column to point table and execute statement
			db.addColumn(strings[2], strings[9], DataType.Double);
			db.executeSql(String.format(strings[62], strings[3], strings[12]));
			
			// add column to segment table and execute statement
			db.addColumn(strings[39], strings[91], DataType.Double);
			db.executeSql(String.format(strings[13], strings[91], strings[81]));
			
			// add column to segment table and execute statement
			db.addColumn(strings[39], strings[10], DataType.Double);
			db.executeSql(String.format(strings[31], strings[10], strings[89]));
			
			// add column to segment table and execute statement
			db.addColumn(strings[39], strings[3], DataType.Double);
			db.executeSql(String.format(strings[31], strings[3], strings[7]));
			
			// ==============================================================================================
			// GRID FILE : store grid conversion settings
			// =============================================================================================

			// grid file path
			final String gridPath = outputDirectory + "" + strings[17];
			
			// save to a file			
			gridConverter.save(gridPath);
							
			// ==============================================================================================
			// PARAMETER FILE : store information about dataset in parameter file
			// =============================================================================================
			
			// build parameters for output dataset
			ParameterTree outputParameters = new ParameterTree();
			Date now = new Date();
			String nowText = now.toString();

			// string values			
			outputParameters.string_put(strings[61], databaseDriver);
			outputParameters.string_put(strings[64], gridSizeSetting);
			outputParameters.string_put(strings[69], modeSetting);
			
			// boolean values
			outputParameters.bool_put(strings[70], false);
			outputParameters.bool_put(strings[20], true);
			outputParameters.bool_put(strings[90], true);
			
			// numeric values
			outputParameters.int_put(strings[37], pointTable.row_count());
			outputParameters.int_put(strings[78], segmentTable.row_count());
			outputParameters.int_put(strings[85], traceCount);
			
			// dataset state
			outputParameters.string_put(strings[74], strings[22]);	
			outputParameters.string_put(strings[59], nowText);
			
			// parameter file path
			final String parameterFileName = outputDirectory + "" + strings[47];
			
			// save to file			
			outputParameters.save(parameterFileName);

			// close database
			db.close();
			
			// release database object
			db = null;

			// for resource recovery
			System.gc();
			
			// done
			return true;
			
		}
		

		// inform developer of problem
		catch (Exception e)
		{
			
			// send exception to exception monitor
			ExceptionMonitor.add(e);
			
			// inform user
			failureReason = e.getMessage();
			
			// notify program
			failed = true;
			
			// done
			return false;
			
		}

	}

	/** Import file from external disk */
	protected void importFile(int fileNumber, String fileName, IProgressMonitor parentProgressMonitor)
	{

		// for catching exceptions
		try 
		{
			
			// check if file actually exists
			if (false==Tools_FileSystem.exists_file(fileName))
				return;
			
			// import file
			File file = null;
			file = new File(Tools_FileSystem.convertToUnixFileName(fileName));
			
			// increment file number
			fileCounter++;
			
			// generate file record
			int fileRow = fileTable.row_increment();
			fileTable.putInt(fileRow, fileIdColumn, fileCounter);
			fileTable.putString(fileRow, fileNameColumn, file.getName());
			fileTable.putString(fileRow, fileDirectoryColumn, file.getParent());
			
 		    // string constants
		    final String sourceCode = strings[4];
		    final String segmentCode = strings[14];

			// open file reader
		    String line;
			BufferedReader reader = new BufferedReader(new FileReader(fileName));

			// iterate lines
			while (((line=reader.readLine()) != null) && (false==cancelRequested))
			{
		
				// split line into tokens
				ArrayList<String> fields = Tools_Strings.tokenizer(line);
				
				// point record
				if ((fields.size() >= 7) && (fields.get(0).equalsIgnoreCase(sourceCode)))	
				{

					// increment counter
					pointCounter++;

					// keep point number for reference by trace records
					lastPointNumber = pointCounter;
					
					// values found at token positions 1 to 6
					int pointValue = Integer.parseInt(fields.get(1));
					lastXValue = Double.parseDouble(fields.get(2));
					lastYValue = Double.parseDouble(fields.get(3));
					double pointGridX = Double.parseDouble(fields.get(4));
					double pointGridY = Double.parseDouble(fields.get(5));
					double pointValueDouble = Double.parseDouble(fields.get(6));
					
					// create point for storage
					int ndx = pointTable.row_increment();
					pointTable.putInt(ndx, pointIdColumn, pointCounter);
					pointTable.putInt(ndx, pointValueColumn, pointValue);
					pointTable.putInt(ndx, pointFileColumn, fileNumber);
					pointTable.putInt(ndx, pointFlagColumn, 1); // active
					pointTable.putDouble(ndx, pointXColumn, lastXValue);
					pointTable.putDouble(ndx, pointYColumn, lastYValue);
					pointTable.putDouble(ndx, pointGridXColumn, pointGridX);
					pointTable.putDouble(ndx, pointGridYColumn, pointGridY);
					pointTable.putDouble(ndx, pointValueDoubleColumn, pointValueDouble);

					// inform user about status of import
					final String message = String.format(
						strings[8],
						traceCount, 
						pointTable.row_count(),
						segmentTable.row_count());
					
					// notify user
					parentProgressMonitor.setMessage_Level1(message);
										
				}
			
				// segment record
				if ((fields.size() >= 6) && (fields.get(0).equalsIgnoreCase(segmentCode)))	
				{
			
					// values found at token positions 1 to 5
					int segmentId = Integer.parseInt(fields.get(1));
					double start_x = Double.parseDouble(fields.get(2));		
					double start_y = Double.parseDouble(fields.get(3));					
					double end_y = Double.parseDouble(fields.get(4));
					double bin_spacing= Double.parseDouble(fields.get(5));

					// create segment account if needed
					if (false==segmentRowMap.containsKey(segmentId))
					{
						
						// create row
						int row = segmentTable.row_increment();
						
						// populate data values
						segmentTable.putInt(row, segmentIdColumn, segmentId);
						segmentTable.putInt(row,  segmentNumberColumn, segmentId);
						segmentTable.putInt(row,  segmentCountColumn, 1);
						segmentTable.putInt(row,  segmentFlagColumn, 1);
						segmentTable.putDouble(row, segmentStartXColumn, start_x);
						segmentTable.putDouble(row, segmentStartYColumn, start_y);
						segmentTable.putDouble(row, segmentEndYColumn, end_y);
						
						// save to map for quicker retrieval in future
						segmentRowMap.put(segmentId, row);
					
					}
					
					// calculate midpoint
					final double midpoint_x = 0.5*(start_x + lastXValue);
					final double midpoint_y = 0.5*(start_y + lastYValue);				
					
					// translate to grid position
					gridConverter.setWorldLocation(midpoint_x, midpoint_y);
					
					// get virtual position
					final int midpoint_I = gridConverter.inlineFromMin;
					final int midpoint_J = gridConverter.crosslineFromMin;

					// increment sequence counter
					traceSequenceCounter++;
					
					// generate trace record
					int row = traceTable.row_increment();
					
					// try storing into trace table
					try
					{
						
						// populate data values
						traceTable.putInt(row, traceRowColumn, 0);
						traceTable.putInt(row, traceSequenceColumn, traceSequenceCounter);
						traceTable.putInt(row, traceFileColumn, fileCounter);
						traceTable.putInt(row, tracePointColumn, lastPointNumber);
						traceTable.putInt(row, traceSegmentColumn, segmentId);
						traceTable.putInt(row, traceGridXColumn, midpoint_I);
						traceTable.putInt(row, traceGridYColumn, midpoint_J);
						traceTable.putFloat(row, traceValueColumn, (float)bin_spacing);
						
						// offload table if number of rows exceeds limit
						if (traceTable.row_count() > 5000)
						{
							
							// write out table data
							traceTableHuge.appendTable(traceTable);
							
							// purge out of memory
							traceTable.row_clear(false);
							

						}
						
					}
					

					// pass problem to outer handler
					catch (Exception e) {throw wrap(e);}
					
					// increment trace counter
					traceCount++;
					
				}

			}

			// check if any traces are unwritten
			if (traceTable.row_count() > 0)
			{
				
				// write out table data
				traceTableHuge.appendTable(traceTable);

				// purge out of memory
				traceTable.row_clear(false);
				
			}

			// close reader
			reader.close();
			
		}
		
		// send exception to exception manager
		catch (Exception e)
		{
			
			ExceptionMonitor.add(e);
						
		}
		
	}

	/** Pass an exception on unchanged */
	private static Exception wrap(Exception e)
	{
		return e;
	}

}
