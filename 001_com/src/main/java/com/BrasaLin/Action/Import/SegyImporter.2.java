package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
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

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Date;

public class SegyImporter extends ActionBase {
    protected String parentDirectory = "";
    protected String dataSetName = "";
    protected String outputDirectory = "";
    protected String scratchDirectory = "";
    protected String stackType;
    protected boolean postStack;
    protected String segyFileName;
    protected Segy segyFile;
    protected long totalTraces;
    protected long tracesProcessed;
    protected Segy_Dictionary segyDictionary;
    protected GeometryLoader geometry;
    protected long tracesWritten;
    protected String databaseDirectory;
    protected String databasePath;
    protected DatabaseConnection database;
    protected Table_Abstract table;
    protected long nextTraceSequence;
    private static final String[] P;

    @Override
    protected void onParametersLoaded() {
    }

    protected boolean createScratchDirectory() {
        try {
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

    @Override
    public boolean execute(IProgressMonitor monitor) {
        try {
            if (!(checkDictionaryOptions())) {
                return (false);
            }
            if (!(readSegyInput())) {
                return (false);
            }
            if (!(checkDataSetName())) {
                return (false);
            }
            if (!(validateDirectories())) {
                return (false);
            }
            outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(parentDirectory, dataSetName);
            if (!(createScratchDirectory())) {
                return (false);
            }
            geometry.initialize(totalTraces);
            importTraces(segyFile, monitor);
            if (postStack) {
                geometry.finish();
            }
            if (cancelRequested) {
                Tools_FileSystem.deletePathIfExists(this.outputDirectory);
                this.failureReason = P[31];
                this.failed = true;
                return (false);
            }
            monitor.setMessage_Level1(P[46]);
            if (postStack) {
                String geometryFileName = outputDirectory + "" + P[28];
                geometry.save(geometryFileName);
            }
            String outputSegyDictionary = outputDirectory + "" + P[38] + Segy_Dictionary.FILE_EXTENSION;
            segyDictionary.setFileName(outputSegyDictionary);
            ParameterTree p = new ParameterTree();
            Date d = new Date();
            String timeStampString = d.toString();
            p.long_put(P[25], tracesWritten);
            p.string_put(P[23], P[21]);
            p.string_put(P[27], outputSegyDictionary);
            p.string_put(P[40], timeStampString);
            p.string_put(P[24], stackType);
            p.string_put(P[21], segyFileName);
            p.int_put(P[14], segyFile.samplesPerTrace());
            p.double_put(P[15], segyFile.sampleInterval());
            String importInfoFileName = outputDirectory + "" + P[8];
            p.save(importInfoFileName);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            this.failureReason = e.getMessage();
            this.failed = true;
            return (false);
        }
        return (true);
    }

    protected void writeEnsemble(long ensembleStartTraceNumber, Ensemble ensemble) {
        try {
            Tools_Ensemble.setHeaderLong(ensemble, P[32], P[16], 0, ensembleStartTraceNumber, 1);
            Tools_Ensemble.setHeaderLong(ensemble, P[1], P[9], 0, nextTraceSequence, 1);
            nextTraceSequence = nextTraceSequence + ensemble.traceCount();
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
            table.populateFromEnsemble(ensemble);
            database.insertRows(table,0);
            if (postStack) {
                EnsembleHeaderDictionary dictionary = ensemble.dictionary();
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
                    geometry.addLocation(inline, crossline, x, y);
                }
            }
            tracesWritten = tracesWritten + ensemble.traceCount();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void importTraces(Segy segy, IProgressMonitor monitor) {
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
            int bytesPerEnsemble = bytesPerTrace * batchSize;
            ByteBuffer bb = ByteBuffer_Shared.buffer(0, bytesPerEnsemble);
            bb.order(segy.binaryHeader().byteOrder);
            String fileName = segy.fileName();
            RandomAccessFile din = new RandomAccessFile(fileName, "");
            int ensembleStartNumber = 0;
            while (ensembleStartNumber < segy.traceCount() && !cancelRequested) {
                for (int i = 0; i < batchSize; ++i) {
                    traceNumbers[i] = ensembleStartNumber + i;
                }
                ensemble.clearTraces(false);
                segy.populateEnsemble(ensemble, traceNumbers, batchSize, true, true);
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
            System.out.println(String.format(P[48], tracesProcessed));
            System.gc();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public SegyImporter() {
        super();
        this.stackType = P[34];
        this.postStack = true;
        this.segyFile = new Segy();
        this.totalTraces = 0L;
        this.tracesProcessed = 0L;
        this.segyDictionary = new Segy_Dictionary();
        this.geometry = new GeometryLoader();
        this.tracesWritten = 0L;
        this.nextTraceSequence = 1L;
        this.actionName = P[47];
        this.limit = 1024;
    }

    static {
        // Decodes the string table: two encoded parts of length-prefixed chunks,
        // each character XOR-ed with a part key and a position-dependent key.
        String[] decoded = new String[53];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\n';
        int position = -1;
        int partKey = 99;
        boolean lastPart = false;
        while (encodedLength > 0) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int positionKey;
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
        P = decoded;
    }
}
