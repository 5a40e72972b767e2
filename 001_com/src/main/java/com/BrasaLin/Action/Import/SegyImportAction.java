/*
 * Imports a set of pre-stack SEG-Y files into the current refraction project. execute validates
 * the input file against the shared dictionary and collects the SEG-Y files that are not yet
 * recorded in the project. It opens the project tables and the trace table, then reads each file
 * in batches of 2000 traces. Each batch is RMS-normalized, stamped with header values, passed
 * through the shot and receiver parsers and appended to the trace table. In append mode every
 * written ensemble is also resampled and packed into a byte-quantized file. Afterwards missing
 * table values are filled, the tables are written to the database, and parser conflicts and a
 * summary are stored. The steps share counters and tables held in fields, so openTables must run
 * before importSegy and prepareCompression before writeCompressed.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Seismic.CompressedSeismicFile;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsNormalizeWorker;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.RotatedGrid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.RefractionDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

/**
 * Runs as an action: helper methods report failure through the inherited failed flag and
 * failureReason, and every exception is passed to ExceptionMonitor instead of propagating.
 */
public class SegyImportAction extends ActionBase
{
	/**
	 * Read from the project parameter tree in execute. When true, no header-table rows are added,
	 * trace row values are offset by appendedTraces, and each written ensemble is also sent to the
	 * compressed output.
	 */
	public boolean appendMode = false;
	
    protected Table_Abstract shotTable;
    protected Table_Abstract receiverTable;
    
    /**
     * Built in openTables over shotTable and receiverTable. Each written ensemble is handed to
     * both parsers, and their conflict totals feed the progress messages and the conflict sets
     * stored at the end.
     */
    protected TableParser shotParser;
    protected TableParser receiverParser;
    
    protected TraceTable_Huge_Wrapper traceTableWrapper;
    /**
     * Opened in openTables with an appender already positioned at its end, so each appendEnsemble
     * adds rows after the traces that are already stored; execute calls finishedAppending once all
     * files are done.
     */
    protected TraceTable_Huge traceTable;
    
    protected String filePath;
    protected ArrayList<String> fileNames;
    /**
     * Holds only the files that opened correctly and were not already listed in the project's file
     * table.
     */
    protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();
    
    /**
     * Gets one row per imported file unless in append mode, while fileTable gets a row per file in
     * every mode; both are saved to the project path and written to the database.
     */
    protected Table_Abstract headerTable;
    protected Table_Abstract fileTable;
    
	/**
	 * Column indexes stay -1 until openTables resolves them. openTables throws if any of the three
	 * header-table columns is missing, but it does not check the two file-table columns.
	 */
	protected int sequenceColumn = -1;
    protected int nameColumn = -1;
    protected int dirColumn = -1;
    
    protected int indexNameColumn = -1;
    protected int indexDirColumn = -1;
    
    /**
     * Set in openTables to 999 plus the header table's row count, then incremented once per file
     * before use. With 3 existing rows, the first imported file gets 1003 and the second 1004.
     * After the loop it holds the last file's number, which execute uses as the conflict id.
     */
    protected int sequenceNumber;
    
    protected Segy_Dictionary dictionary = new Segy_Dictionary();
    protected Grid3D_Conversion gridConversion;
    
    /**
     * totalTraces sums the trace counts of the accepted files and is the denominator for progress.
     * tracesProcessed counts the traces returned by normalization. tracesWritten counts what
     * appendEnsemble reports as stored and is added to the summary total.
     */
    protected long totalTraces = 0;
    protected long tracesProcessed = 0;
	protected long tracesWritten = 0;
    
    /**
     * Start at opposite extremes so that the first value seen replaces both. openTables may
     * override them from the parameter file, updateTraceRange widens them, and saveSummary stores
     * them even if no value was ever seen.
     */
    protected int maxHeaderValue = Integer.MIN_VALUE;
    protected int minHeaderValue = Integer.MAX_VALUE;
	
	/**
	 * Working buffers and layout for the compressed output. All of them are set by
	 * prepareCompression and read by writeCompressed.
	 */
	protected float[] traceBuffer;
	protected float[] interpolatedBuffer;
	protected int sampleCount;
	protected float sampleInterval;
	protected int samplesPerTrace;
	protected float outputInterval;
	protected float traceLength;
	protected int bufferSize;
	protected int paddedSamples;
	
	/**
	 * Used by writeCompressed as the number of interpolated samples that share one scale factor.
	 * groupSize is one 4-byte float plus that many bytes, and bytesPerGroup is the size of one
	 * whole trace record.
	 */
	protected int tracesPerGroup = 10;
	protected int groupCount;
	protected int groupSize;
	protected int bytesPerGroup;
	
    /**
     * Starts as the trace table's row count when appending. It grows by each file's processed
     * traces after that file finishes, so it stays constant while the file's batches are written.
     */
    protected long appendedTraces;
    
    /**
     * Both objects are reused for every batch and every trace instead of being created per call.
     */
    protected RmsNormalizeWorker amplitudeWorker = new RmsNormalizeWorker();
    protected CubicTraceInterpolator interpolator = new CubicTraceInterpolator();
    
    private static final String[] strings;
    
    /**
     * Fills the 91-entry table that supplies every header, column, parameter and message name used
     * below. Slots the decoding does not reach keep their fill value.
     */
    static
    {
        String[] decoded = new String[91];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 8;
        int key = 96;
        int pos = -1;
        boolean secondBlock = false;
        
        // Each packed block is consumed in chunks. Every character is XOR-ed with the block key
        // combined with a mask chosen by the character's position in the chunk, and each decoded
        // chunk becomes the next slot.
        while (packedLength > 0)
        {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            
            for (int c = 0; c < chars.length; c++)
            {
                int mask;
                // The mask cycles through seven values, so characters 0 and 7 of a chunk use the
                // same mask.
                switch (c % 7)
                {
                    case 0: mask = 14; break;
                    case 1: mask = 59; break;
                    case 2: mask = 115; break;
                    case 3: mask = 97; break;
                    case 4: mask = 84; break;
                    case 5: mask = 112; break;
                    default: mask = 34; break;
                }
                chars[c] = (char) (chars[c] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            
            // each chunk is followed by the length of the next one
            pos += chunkLength;
            if (pos < packedLength)
            {
                chunkLength = packed.charAt(pos);
                continue;
            }
            
            // After the first block runs out, the second block is decoded with its own key and
            // first chunk length. count keeps increasing, so its strings fill the slots after
            // those of the first block, and the loop ends after the second block.
            if (secondBlock) break;
            
            secondBlock = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = 9;
            key = 82;
            pos = -1;
        }
        
        strings = decoded;
    }
	
	/**
	 * Sets the inherited action state: not visible, enabled, not paused, with a limit of 512.
	 */
	public SegyImportAction()
	{
		this.busy = true;
		this.actionName = strings[17];
		this.paused = false;
		this.limit = 512;
		this.enabled = true;
		this.visible = false;
		
		return;
	}
	
	@Override
    @SuppressWarnings("unused")
	public boolean execute(IProgressMonitor monitor)
    {
        try
        {
            if (!checkInputFile()) return(false);
            if (!loadSegyFiles()) return(false);
            
            // Read before openTables. appendedTraces takes the current trace table's row count, so
            // new trace row values continue after the existing traces.
            appendMode = RefractionContext.current().parameterTree().bool_get(strings[18], false);
            if (appendMode)
            {
                appendedTraces = RefractionContext.current().traceTableWrapper().traceTable().rowCount();
            }

            RefractionContext context =  RefractionContext.current();
            this.filePath = context.projectFile;
            
            if (!openTables()) return(false);
            
            // Once a cancel is requested, the remaining files are skipped. importSegy also checks
            // the flag between batches.
            for (Segy segy : this.segyFiles)
            {
                if (!this.cancelRequested)
                {
                    importSegy(segy, monitor);
                }
            }
            
            // Runs even after a cancel, so traces already appended are completed and the indexers
            // rebuilt before the failure is reported.
            this.traceTable.finishedAppending(null);
            RefractionContext.current().finish();
            RefractionContext.current().traceTableWrapper().recreateIndexers();
            
            if (this.cancelRequested)
            {
                this.failureReason = strings[5];
                this.failed = true;
                return(false);
            }
            
            // The header and file tables are saved only when the import was not cancelled.
            this.headerTable.saveToPath(RefractionContext.current().projectPath());
            this.fileTable.saveToPath(RefractionContext.current().projectPath());
            
            // Missing values are filled before flushTables so that the database receives the
            // filled tables.
            fixMissingValues(this.shotTable);
            fixMissingValues(this.receiverTable);
            
            flushTables();
            
            // the conflicts of the shot and receiver tables go to the project, as the import's
            this.shotParser.conflicts().id = this.receiverParser.conflicts().id = this.sequenceNumber;
            // A conflict set is registered only when its parser found at least one conflict. It is
            // keyed by sequenceNumber, which at this point is the last imported file's number.
            if (this.shotParser.totalConflicts() > 0) context.getPrimaryConflicts().put(this.shotParser.conflicts(), this.sequenceNumber);
            if (this.receiverParser.totalConflicts() > 0) context.getSecondaryConflicts().put(this.receiverParser.conflicts(), this.sequenceNumber);
            
            saveSummary();
            
            RefractionContext.current().setActive(false);
            
            context.update();
            
            // The grid is rebuilt and replaced by a RotatedGrid made from the context's angle,
            // spacing and origin.
            if (context.hasGrid())
            {
                context.buildGrid();
                
                RotatedGrid grid = new RotatedGrid();
                grid.setAngle(context.gridAngle);
                grid.setSpacing(context.gridSpacing);
                grid.setOrigin(context.gridOriginX, context.gridOriginY);
                
                context.setGrid(grid);
            }

            RefractionDialog dlg = new RefractionDialog(false, true);
            return(true);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return(false);
        }
    }
    
	@SuppressWarnings("unused")
	protected boolean openTables()
    {
        try
        {
            String tableFullPath = RefractionContext.current().projectPath() + "";
            
            String indexFileName;
            String indexFilePath;
            
            this.headerTable = Table_Memory.readTable(tableFullPath, strings[43]);
            if (this.headerTable == null) throw new Exception(strings[59]);
            
            // The base is 999 plus the existing row count. importSegy increments it before each
            // file, so numbers continue from the rows already present.
            this.sequenceNumber = 999 + this.headerTable.row_count();
            
            this.sequenceColumn = this.headerTable.column_indexOfColumn(strings[83]);
            this.nameColumn = this.headerTable.column_indexOfColumn(strings[29]);
            this.dirColumn = this.headerTable.column_indexOfColumn(strings[55]);
            
            if ((this.sequenceColumn < 0) || (this.nameColumn < 0) || (this.dirColumn < 0)) throw new Exception(strings[88]);
            
            indexFileName = strings[64];
            indexFilePath = RefractionContext.current().projectPath() + "" + indexFileName;
            
            // The import stops with an exception unless this file exists in the project directory.
            if (!Tools_FileSystem.exists_file(indexFilePath)) throw new Exception(strings[73]);
            
            this.fileTable = Table_Memory.readTable(tableFullPath, strings[41]);
            
            this.indexNameColumn = this.fileTable.column_indexOfColumn(strings[29]);
            this.indexDirColumn = this.fileTable.column_indexOfColumn(strings[89]);
            
            this.shotTable = RefractionContext.current().shotTable();
            this.receiverTable = RefractionContext.current().receiverTable();
            
            this.shotParser = new TableParser(this.shotTable, false);
            this.receiverParser = new TableParser(this.receiverTable, false);
            
            String paramFullPath = RefractionContext.current().projectPath() + "" + strings[31];
            ParameterTree tree = new ParameterTree();
            tree.read(paramFullPath);
            
            // If a key is absent, the initial extreme is kept.
            this.maxHeaderValue = tree.int_get(strings[72], this.maxHeaderValue);
            this.minHeaderValue = tree.int_get(strings[1], this.minHeaderValue);
            
            this.gridConversion = RefractionContext.current().gridConversion();
            
            tableFullPath = RefractionContext.current().projectPath() + "" + strings[66];
            // The appender must exist and the table must be positioned at its end before any
            // appendEnsemble call in writeEnsemble.
            this.traceTable = new TraceTable_Huge(tableFullPath, strings[86]);
            this.traceTable.createAppender();
            this.traceTable.seekToEnd();
            
            return(true);
        }
        catch (Exception ex)
        {
            // Any failure, including a missing table or column, becomes failureReason through the
            // exception message.
            ExceptionMonitor.add(ex);
            
            this.failureReason = ex.getMessage();
            this.failed = true;
            return(false);
        }
    }
	
	protected boolean loadSegyFiles()
    {
        try
        {
            // Fails when the expected string-list parameter is absent, and again below when the
            // list is empty.
            if (!this.parameters.stringList_exists(strings[71]))
            {
                this.failureReason = strings[57];
                this.failed = true;
                return(false);
            }
            
            this.fileNames = this.parameters.stringList_get(strings[43]);
            this.segyFiles.clear();
            
            if (this.fileNames.size() < 1)
            {
                this.failureReason = strings[69];
                this.failed = true;
                return(false);
            }
            
            for (String filename : this.fileNames)
            {
                boolean foundKey = false;
                
                // The key is the last path component, so "/data/line1.sgy" gives "line1.sgy". This
                // key is compared with the file table's entries.
                String fileKey = filename.substring(filename.lastIndexOf(File.separator) + 1, filename.length());
                
                if (fileKey.length() < 1)
                {
                    String trimmed = filename.substring(0, filename.length() - 1);
                    fileKey = trimmed.substring(filename.lastIndexOf(File.separator), trimmed.length());
                }
                
                String tablePath = RefractionContext.current().projectPath() + "";
                Table_Abstract table;
                
                // The table is re-read from disk for every file name in the list.
                table = Table_Memory.readTable(tablePath, strings[0]);
                
                int fileKeyColumn = table.column_indexOfColumn(strings[61]);
                
                // files already listed in the table are skipped
                for (int r = 0; r < table.row_count(); r++)
                {
                    String key = table.getString(r, fileKeyColumn);
                    
                    // The comparison ignores case, and the scan does not stop early, so every row
                    // is checked.
                    if (key.equalsIgnoreCase(fileKey))
                    {
                        foundKey = true;
                    }
                }
                
                Segy segy = new Segy();
                
                segy.setFileName(filename);
                
                // Files that fail to open or are already listed are dropped without being
                // reported. Accepted files share the action's dictionary and add their trace
                // counts to totalTraces.
                if (segy.isFileOK() && !foundKey)
                {
                    segy.setSegyDictionary(dictionary);
                    
                    this.segyFiles.add(segy);
                    this.totalTraces += segy.traceCount();
                }
            }
            
            // The two checks fail separately when no file remains or when the accepted files hold
            // no traces.
            if (this.segyFiles.size() < 1)
            {
                this.failureReason = strings[25];
                this.failed = true;
                return(false);
            }
            
            if (this.totalTraces < 1)
            {
                this.failureReason = strings[79];
                this.failed = true;
                return(false);
            }
            
            return(true);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            
            this.failureReason = ex.getMessage();
            this.failed = true;
            return(false);
        }
    }
    
	protected boolean checkInputFile()
    {
        try
        {
            if (!this.parameters.string_exists(strings[6]))
            {
                this.failureReason = strings[51];
                this.failed = true;
                return(false);
            }
            
            String filename = this.parameters.string_get(strings[90]);
            
            // The dictionary must accept the file name and report a valid pre-stack layout,
            // otherwise the import fails.
            this.dictionary.setOpenFileName(filename);
            
            if (!this.dictionary.isFileNameValid())
            {
                this.failureReason = strings[52];
                this.failed = true;
                return(false);
            }
            
            if (this.dictionary.isValidPreStack())
            {
            }
            else
            {
                this.failureReason = strings[65];
                this.failed = true;
                return(false);
            }
            
            return(true);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            
            this.failureReason = ex.getMessage();
            this.failed = true;
            return(false);
        }
    }
    
	@SuppressWarnings("unused")
	protected void importSegy(Segy segy, IProgressMonitor monitor)
    {
        try
        {
            if (this.cancelRequested) return;
            
            // The path is converted to Unix form, and File is used only to split it into a name
            // and a parent directory for the table rows.
            String fileKey = Tools_FileSystem.convertToUnixFileName(segy.fileName());
            File file = new File(fileKey);
            
            this.sequenceNumber++;
            
            int row;
            
            // Header rows are added only for a new import, while the file table gets a row in
            // every mode.
            if (!appendMode)
			{
            	row = this.headerTable.row_increment();
            	this.headerTable.putInt(row, this.sequenceColumn, this.sequenceNumber);
            	this.headerTable.putString(row, this.nameColumn, file.getName());
            	this.headerTable.putString(row, this.dirColumn,  file.getParent());
			}
			
            row = this.fileTable.row_increment();
            this.fileTable.putString(row, this.indexNameColumn, file.getName());
            this.fileTable.putString(row, this.indexDirColumn, file.getParent());
            
            segy.setSegyDictionary(this.dictionary);
            
            Ensemble ensemble = new Ensemble();
            long[] batchTraceIndexes;
            int traceCount;
            int eof;
            long appendedEnsembleTraces = 0;
            int i;
            
            // Batches always pass 2000 indexes, even past the end of the file. With 4500 traces
            // the batches start at 0, 2000 and 4000, and in the last one eof counts 500 indexes in
            // range while all 2000 are still passed to populateEnsemble.
            int maxTraces = 2000;
            
            batchTraceIndexes = new long[maxTraces];
            
            for (i = 0; i < segy.traceCount(); i += maxTraces)
            {
                if (this.cancelRequested) break;
                
                eof = 0;
                
                for (int t = 0; t < batchTraceIndexes.length; t++)
                {
                    batchTraceIndexes[t] = i + t;
                    if (batchTraceIndexes[t] < segy.traceCount()) eof++;
                }
                
                // The ensemble is cleared, filled from the file and normalized. The worker's
                // output then replaces the reference, so the next batch clears and refills that
                // output ensemble.
                ensemble.clearTraces(false);
                segy.populateEnsemble(ensemble, batchTraceIndexes, batchTraceIndexes.length, true, appendMode);
                amplitudeWorker.performWork(ensemble);	
                ensemble = amplitudeWorker.output(0);

                traceCount = ensemble.traceCount();
                
                // Only ensembles with more than one trace are written. A one-trace batch is still
                // counted in tracesProcessed and appendedEnsembleTraces.
                if (traceCount > 1)
                {
                    writeEnsemble(i, ensemble);
                }
                
                this.tracesProcessed += ensemble.traceCount();
                appendedEnsembleTraces += ensemble.traceCount();
                
                // Progress messages show the running trace count, the current shot and receiver
                // table sizes, and both conflict totals.
                String message = String.format(strings[78], this.tracesProcessed, this.shotTable.row_count(), this.receiverTable.row_count());
                monitor.setMessage_Level1(message);
                
                message = String.format(strings[16], this.shotParser.totalConflicts(), this.receiverParser.totalConflicts());
                monitor.setMessage_Level2(message);
                
                // Uses floating-point division because of the 100.0 factor: 3000 of 12000
                // processed traces gives 25.0.
                monitor.setPercentDone(100.0 * this.tracesProcessed / this.totalTraces);
            }
            
            // appendedTraces is updated only after the whole file, so every batch of one file is
            // offset from the same base.
            if (appendMode)
            {
                this.appendedTraces += appendedEnsembleTraces;
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
	/**
	 * tableRow is the index, within the file, of the batch's first trace, as passed by importSegy.
	 */
	protected void writeEnsemble(long tableRow, Ensemble ensemble)
    {
        try
        {
            // The range is gathered before any header is overwritten below.
            updateTraceRange(ensemble);
 
            Tools_Ensemble.setHeaderValue(ensemble, strings[10], strings[58], 0, 0, 0);
            
            if (appendMode)
			{
            	Tools_Ensemble.setHeaderValue(ensemble, strings[86], strings[21], 0, 1000, 0);
			}
			else
			{
            	Tools_Ensemble.setHeaderValue(ensemble, strings[86], strings[83], 0, this.sequenceNumber, 0);
			}
			
            // In append mode the value passed is offset by the traces already stored. For example,
            // appendedTraces 10000 and a batch starting at 2000 give 12000; otherwise the batch's
            // own start index is passed.
            if (appendMode)
			{
				long row = appendedTraces + tableRow;
				Tools_Ensemble.setHeaderLong(ensemble, strings[86], strings[46], 0, row, 1);
			}
			else
			{
				Tools_Ensemble.setHeaderLong(ensemble, strings[86], strings[70], 0, tableRow, 1);
			}
			
            Tools_Ensemble.setHeaderValue(ensemble, strings[86], strings[30], 0, 0, 0);
            
            // The parsers run after the fixed header values are stamped and before the float
            // entries below are set, so they see the stamped values.
            this.shotParser.handleEnsemble(ensemble);
            this.receiverParser.handleEnsemble(ensemble);
            
            // The float entry is set to -9999 when the shared dictionary lacks one entry, or when
            // the ensemble's own dictionary lacks it.
            if (!this.dictionary.hasEntry(strings[86], strings[35]))
            {
                Tools_Ensemble.setHeaderFloat(ensemble, strings[86], strings[12], -9999.0F);
            }
            
            if (!ensemble.dictionary().containsEntry(strings[86], strings[12]))
            {
                Tools_Ensemble.setHeaderFloat(ensemble, strings[86], strings[12], -9999.0F);
            }
            
            // Six more float header entries are set to -9999 on every written ensemble.
            Tools_Ensemble.setHeaderFloat(ensemble, strings[86], strings[74], -9999.0F);
            Tools_Ensemble.setHeaderFloat(ensemble, strings[86], strings[47], -9999.0F);
            Tools_Ensemble.setHeaderFloat(ensemble, strings[86], strings[48], -9999.0F);
            Tools_Ensemble.setHeaderFloat(ensemble, strings[86], strings[13], -9999.0F);
            Tools_Ensemble.setHeaderFloat(ensemble, strings[86], strings[28], -9999.0F);
            Tools_Ensemble.setHeaderFloat(ensemble, strings[86], strings[22], -9999.0F);
                        
            // Inline and crossline are computed from the project's grid conversion after all the
            // other header values are in place.
            Tools_Ensemble.computeInlineCrossline(ensemble, this.gridConversion);
            
            int tracesStored = this.traceTable.appendEnsemble(ensemble);
            
            // Only append mode writes the compressed copy. prepareCompression reruns for every
            // ensemble and reallocates the buffers each time.
            if (appendMode)
            {
				prepareCompression(ensemble);
                writeCompressed(ensemble);
            }
            
            this.tracesWritten += tracesStored;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
	
	/**
	 * Returns at once when the ensemble's dictionary lacks the checked entry. Otherwise it widens
	 * maxHeaderValue and minHeaderValue over one integer header value of every trace.
	 */
	protected void updateTraceRange(Ensemble ensemble)
	{
    	try
    	{
            if (!ensemble.dictionary().containsEntry(strings[86], strings[42])) return;
            
        	int valueIndex = ensemble.dictionary().getEntryIndex(strings[86], strings[68]);
        
        	int traceCount = ensemble.traceCount();
        	int value;
        
        	for (int i = 0; i < traceCount; i++)
        	{
            	value = ensemble.trace(i).header().getInt(valueIndex);
            
            	this.maxHeaderValue = Math.max(this.maxHeaderValue, value);
            	this.minHeaderValue = Math.min(this.minHeaderValue, value);
        	}
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
	}
    
    /**
     * Adds this import's tracesWritten to the total read from the tree. It records the date, the
     * shot and receiver table sizes and the header value range, then saves the tree to the project
     * path.
     */
    protected void saveSummary()
    {
        try
        {
            ParameterTree tree = RefractionContext.current().parameterTree();
            
            Date date = new Date();
            String dateString = date.toString();
            
            long traces = tree.long_get(strings[32]);
            traces += this.tracesWritten;
            
            tree.string_put(strings[24], dateString);
            tree.int_put(strings[44], this.shotTable.row_count());
            tree.int_put(strings[38], this.receiverTable.row_count());
            tree.long_put(strings[23], traces);
            
            tree.int_put(strings[2], this.maxHeaderValue);
            tree.int_put(strings[8], this.minHeaderValue);
            
            String treePath = RefractionContext.current().projectPath() + "" + strings[26];
            tree.save(treePath);
            
            return;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Each of the four tables is written under its own table name by two writeTable calls, one
     * without and one with an extra 0 argument. The elapsed milliseconds are printed at the end.
     */
    protected void flushTables()
    {
        try
        {
            DatabaseConnection connection = RefractionContext.current().databaseConnection();
            long timeSpent;
            timeSpent = System.currentTimeMillis();
            connection.setTableName(strings[77]);
            connection.writeTable(this.shotTable);
            connection.writeTable(this.shotTable, 0);
            connection.setTableName(strings[82]);
            connection.writeTable(this.receiverTable);
            connection.writeTable(this.receiverTable, 0);
            connection.setTableName(strings[43]);
            connection.writeTable(this.headerTable);
            connection.writeTable(this.headerTable, 0);
            connection.setTableName(strings[41]);
            connection.writeTable(this.fileTable);
            connection.writeTable(this.fileTable, 0);
            timeSpent = System.currentTimeMillis() - timeSpent;
            System.out.println(strings[34] + Long.toString(timeSpent));
            
            return;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Fills missing values in a shot or receiver table. A value below -900000 counts as missing.
     * Missing coordinates are copied from a second pair of columns; for example, xc -999999 with x
     * 512300 becomes 512300. The first optional column defaults to 1.0 and the other optional
     * columns to 0, and the integer columns are compared and written as int.
     */
    @SuppressWarnings("unused")
	protected void fixMissingValues(Table_Abstract table)
    {
    	try
		{
        	int xc_shot = table.column_indexOfColumn(strings[84]);
        	int yc_shot = table.column_indexOfColumn(strings[37]);
        	int x_shot = table.column_indexOfColumn(strings[27]);
        	int y_shot = table.column_indexOfColumn(strings[60]);
        	int g3_band = table.column_indexOfColumn(strings[9]);
        
        	int x5_power = -1;
        	int x6_sus = -1;
        	int x2_hdm = -1;
        	int x2_ver = -1;
        	int x_xt = -1;
        	int x_yt = -1;
        	int x_xm = -1;
        	int x_ym = -1;
        	int x_xx = -1;
        	int x_yx = -1;
        
        	// Optional column indexes stay -1 unless the column exists. The loop checks each
        	// column's existence again on every row before touching it.
        	if (table.column_exists(strings[14])) x5_power = table.column_indexOfColumn(strings[45]);
        	if (table.column_exists(strings[63])) x6_sus = table.column_indexOfColumn(strings[3]);
        	if (table.column_exists(strings[80])) x2_hdm = table.column_indexOfColumn(strings[7]);
        	if (table.column_exists(strings[39])) x2_ver = table.column_indexOfColumn(strings[81]);
        	if (table.column_exists(strings[20])) x_xt = table.column_indexOfColumn(strings[67]);
        	if (table.column_exists(strings[33])) x_yt = table.column_indexOfColumn(strings[4]);
        	if (table.column_exists(strings[53])) x_xm = table.column_indexOfColumn(strings[15]);
        	if (table.column_exists(strings[40])) x_ym = table.column_indexOfColumn(strings[19]);
        	if (table.column_exists(strings[56])) x_xx = table.column_indexOfColumn(strings[87]);
        	if (table.column_exists(strings[62])) x_yx = table.column_indexOfColumn(strings[76]);
        
        	double xc_value;
        	double yc_value;
        
        	double x_value;
        
        	int value_i;
        
        	// values below -900000 are treated as missing
        	for (int r = 0; r < table.row_count(); r++)
        	{
				xc_value = table.getDouble(r, xc_shot);
				yc_value = table.getDouble(r, yc_shot);
            
            if (xc_value < -900000.0)
            {
                x_value = table.getDouble(r, x_shot);
                table.putDouble(r, xc_shot, x_value);
            }
            
            if (yc_value < -900000.0)
            {
                x_value = table.getDouble(r, y_shot);
                table.putDouble(r, yc_shot, x_value);
            }
            
            if (table.column_exists(strings[45]))
            {
                if (table.getDouble(r, x5_power) < -900000.0) {table.putDouble(r, x5_power, 1.0);}
            }
            
            if (table.column_exists(strings[3]))
            {
                if (table.getDouble(r, x6_sus) < -900000.0) {table.putDouble(r, x6_sus, 0.0);}
            }
            
            if (table.column_exists(strings[7]))
            {
                if (table.getInt(r, x2_hdm) < -900000) {table.putInt(r, x2_hdm, 0);}
            }
            
            if (table.column_exists(strings[81]))
            {
                value_i = table.getInt(r, x2_ver);
                
                if (value_i < -900000) {table.putInt(r, x2_ver, 0);}
            }
            
            if (table.column_exists(strings[67]))
            {
                if (table.getDouble(r, x_xt) < -900000.0) {table.putDouble(r, x_xt, 0.0);}
            }
            
            if (table.column_exists(strings[4]))
            {
                if (table.getDouble(r, x_yt) < -900000.0) {table.putDouble(r, x_yt, 0.0);}
            }
            
            if (table.column_exists(strings[15]))
            {
                if (table.getDouble(r, x_xm) < -900000.0) {table.putDouble(r, x_xm, 0.0);}
            }
            
            if (table.column_exists(strings[19]))
            {
                if (table.getDouble(r, x_ym) < -900000.0) {table.putDouble(r, x_ym, 0.0);}
            }
            
            if (table.column_exists(strings[87]))
            {
                if (table.getDouble(r, x_xx) < -900000.0) {table.putDouble(r, x_xx, 0.0);}
            }
            
            if (table.column_exists(strings[76]))
            {
                if (table.getDouble(r, x_yx) < -900000.0) {table.putDouble(r, x_yx, 0.0);}
            }
            
        	}
            
        	return;
    	}
    	catch (Exception ex)
    	{
        	ExceptionMonitor.add(ex);
    	}
	}
    
	/**
	 * Writes one record of bytesPerGroup bytes per trace. The record starts with a 4-byte float
	 * written as 0, followed by groupCount groups, each holding a 4-byte scale factor and
	 * tracesPerGroup signed bytes. The records are appended to the end of the output file.
	 */
	@SuppressWarnings("unused")
	protected void writeCompressed(Ensemble ensemble)
    {
    	try
    	{
        	if (ensemble.traceCount() < 1) return;
        	
        	ByteBuffer buffer;
        	// The shared buffer holds every trace record of the ensemble, and each trace writes at
        	// t times bytesPerGroup.
        	int bufferSize = ensemble.traceCount() * this.bytesPerGroup;
        	buffer = ByteBuffer_Shared.buffer(1, bufferSize);
        
        	FloatArrayWrapper data;
        	byte[] bufferArray;
        
        	bufferArray = buffer.array();
        
        	int t;
        	int pos;
        	float scalor;
        	float traceScalor;
        	float value;
        
        	float sampleMax;
        
        	EnsembleTrace trace;
        
	      for (t = 0; t < ensemble.traceCount(); t++)
    	  {
            	trace = ensemble.trace(t);
            
            	data = trace.data();
            
            	// The trace buffer grows whenever a trace is longer than the buffer, since
            	// prepareCompression sizes it from the bufferSize field.
            	if (this.traceBuffer.length < data.length()) {this.traceBuffer = new float[data.length()];}

            	data.copyToArray(this.traceBuffer);
            
            	// Resamples the trace from sampleInterval to outputInterval into
            	// interpolatedBuffer, which holds paddedSamples values.
            	interpolator.prepareInput(this.traceBuffer, 0.0F, this.sampleInterval);
            	interpolator.interpolate(this.interpolatedBuffer, 0.0F, this.outputInterval);
            
            	pos = t * this.bytesPerGroup;

            	buffer.putFloat(pos, traceScalor = 0.0F);
            	pos += 4;

            	// each group stores its scale factor followed by the samples as bytes
            	for (int cpg = 0; cpg < this.groupCount; cpg++)
            	{
            		// The floor of 1E-20 keeps the division finite for an all-zero group. That
            		// group gets a scale of 1.25e21 and every one of its bytes is 0.
            		sampleMax = 1E-20F;
    
            		for (int j = 0; j < this.tracesPerGroup; j++)
            		{
            			value = this.interpolatedBuffer[j + cpg * this.tracesPerGroup];
            			sampleMax = Math.max(sampleMax, Math.abs(value));
            		}

            		// Scaling to 125 over the largest magnitude keeps every byte within -125..125.
            		// For example, a maximum of 0.5 gives a scale of 250, and a sample of -0.3 is
            		// stored as -75.
            		scalor = 125.0F / sampleMax;
            		buffer.putFloat(pos, scalor);
            		pos += 4;
	
            		for (int j = 0; j < this.tracesPerGroup; j++)
            		{
            			value = this.interpolatedBuffer[j + cpg * this.tracesPerGroup];

            			bufferArray[pos] = (byte) (scalor * value);
            			pos++;
            		}
            	}
    	  }
        
        String filePath = RefractionContext.current().projectPath() + "";
        filePath += strings[75];
        filePath += "";
        filePath += RefractionContext.current().projectName() + strings[36] + strings[54];
        
        // The file is opened in read-write mode, and each call seeks to its current length so
        // records accumulate across ensembles and files.
        RandomAccessFile outputFile = new RandomAccessFile(filePath, "rw");
        
        long fileLength;
        
        fileLength = outputFile.length(); 
        
        outputFile.seek(fileLength);
        outputFile.write(buffer.array(), 0, bufferSize);

        outputFile.close();
        
        return;
    }

    catch (Exception ex)
    {
        ExceptionMonitor.add(ex);
    }
}
	
	/**
	 * Derives the compressed layout from the first trace and the target file. It needs at least
	 * one trace, which writeEnsemble guarantees by writing only ensembles with more than one
	 * trace.
	 */
	public void prepareCompression(Ensemble ensemble)
	{
        try
        {
        	int sampleCount = ensemble.trace(0).data().length();
        	float sampleInterval = ensemble.trace(0).data().getSampleInterval();
        
        	this.sampleCount = sampleCount;
        	this.sampleInterval = sampleInterval;
        	traceBuffer = new float[bufferSize];
        
        	// The input interval is floored at 0.1 before interpolation.
        	if (this.sampleInterval < 0.1F) this.sampleInterval = 0.1F;
            
            CompressedSeismicFile file = new CompressedSeismicFile();

            String filename = RefractionContext.current().projectPath() + "";
            filename += strings[11];
            filename += "";
            filename += RefractionContext.current().projectName() + strings[50] + strings[85];
            
            file.setFileName(filename);
            
            // The output sample count and interval come from the target compressed file, so every
            // trace is resampled to that file's layout.
            this.samplesPerTrace = file.samplesPerTrace();
            this.outputInterval = file.sampleInterval();
            this.traceLength = this.samplesPerTrace * this.outputInterval;
            
            if (this.traceLength < 0) this.traceLength = 0;
            
            // The padded sample count is rounded to the nearest whole number and then cut down to
            // a whole number of groups of at least one. For example, 1001 samples at interval 2
            // give 1001, then groupCount 100 and 1000 samples, a groupSize of 14 and bytesPerGroup
            // 4 + 14*100 = 1404. A length of 0 gives one group of 10 samples.
            this.paddedSamples = (int) (0.5 + this.traceLength / this.outputInterval);
            
            this.groupCount = this.paddedSamples / this.tracesPerGroup;
            this.groupCount = Math.max(this.groupCount, 1);
            
            this.paddedSamples = tracesPerGroup * groupCount;
            
            this.interpolatedBuffer = new float[this.paddedSamples];            
            
            this.groupSize = 4 + this.tracesPerGroup;
            this.bytesPerGroup = 4 + this.groupSize * this.groupCount;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

	}
	
}
