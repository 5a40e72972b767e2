package com.SoldeBex.Project;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectCreator {
    /**
     * prepared - before doing re-sampling number-crunching, let's do a quick check to make sure that everthing is good to go
     */
    public boolean prepared = false;

    public ArrayList<String> errors = new ArrayList<String>();

    public ProjectCreator(Logger logger, String outputPath, String projectTitle, String authorName, boolean compressData,
                          float maxFreq_compression, int filterLength, float blockSizeInMS, EnsembleHeaderDictionary ensHeaderDictionary,
                          boolean meterGrid, boolean northXAxis, boolean multiplePadding, float traceInterval_ms) throws Exception {
        int mode = getRunMode();
        try {
            interpolationInterval = traceInterval_ms;
            interpolationInterval = Math.max(2.0f, interpolationInterval); // let's not consider anything too small

            this.logger = logger;
            prepared = false;
            this.projectPath = outputPath;
            this.projectName = projectTitle;
            this.projectFileName = projectName + STRINGS[60];
            this.authorName = Tools_Strings.removeCrap(authorName);
            this.compressData = compressData;
            this.maxFrequency_hz = maxFreq_compression;

            if (Tools_FileSystem.exists_path(outputPath) == false) {
                errors.add(STRINGS[25] + outputPath);
                logger.log(Level.INFO, STRINGS[30] + outputPath);
                return;
            }

            if (projectTitle.length() < 2) {
                errors.add(STRINGS[33] + projectTitle);
                logger.log(Level.INFO, STRINGS[61] + projectTitle);
                return;
            }


            String rawPath = "";

            if (this.authorName.equalsIgnoreCase(STRINGS[92])) {
                rawPath = SharedApplicationData.staticsProjectPath();
                if (mode != 0) {
                    ExceptionMonitor.setFlagged(ExceptionMonitor.isFlagged());
                    rawPath = Tools_FileSystem.confirmSubDirectoryExists(outputPath, STRINGS[108]);
                }
            } else {
                rawPath = Tools_FileSystem.confirmSubDirectoryExists(outputPath, STRINGS[108]);
            }

            filePath_pxpFolder = rawPath + "" + projectTitle;
            String projectFilePath = rawPath + "" + projectFileName;

            if (Tools_FileSystem.exists_path(filePath_pxpFolder) || Tools_FileSystem.exists_path(projectFilePath)) {
                errors.add(STRINGS[53] + projectTitle);
                logger.log(Level.INFO, STRINGS[100] + projectTitle);
                throw new Exception(STRINGS[48]);
            }

            logger.log(Level.INFO, STRINGS[88] + filePath_pxpFolder);
            if (confirmHeader(ensHeaderDictionary, STRINGS[5], STRINGS[63]) == false) return;
            if (confirmHeader(ensHeaderDictionary, STRINGS[71], STRINGS[99]) == false) return;
            if (confirmHeader(ensHeaderDictionary, STRINGS[71], STRINGS[89]) == false) return;
            if (confirmHeader(ensHeaderDictionary, STRINGS[71], STRINGS[69]) == false) return;
            if (confirmHeader(ensHeaderDictionary, STRINGS[15], STRINGS[52]) == false) return;
            if (confirmHeader(ensHeaderDictionary, STRINGS[15], STRINGS[99]) == false) return;
            if (confirmHeader(ensHeaderDictionary, STRINGS[15], STRINGS[89]) == false) return;
            if (confirmHeader(ensHeaderDictionary, STRINGS[15], STRINGS[12]) == false) return;

            logger.log(Level.INFO, STRINGS[59]);

            if (!compressData) {
                if (confirmHeader(ensHeaderDictionary, STRINGS[78], STRINGS[81]) == false) return;
                if (confirmHeader(ensHeaderDictionary, STRINGS[78], STRINGS[46]) == false) return;
            }

            if (compressData) {
                if (prepareCompressionOptions(filterLength, blockSizeInMS) == false) return;
                logger.log(Level.INFO, STRINGS[65]);
            }

            // create the sub folder where this project will go...
            filePath_pxpFolder = Tools_FileSystem.confirmSubDirectoryExists(rawPath, projectFileName);

            if (prepareTables() == false) {
                logger.log(Level.INFO, STRINGS[2]);
                Tools_FileSystem.deletePathIfExists(filePath_pxpFolder);
                return;
            }

            if (compressData) {
                if (prepareCompressionFile() == false) {
                    Tools_FileSystem.deletePathIfExists(filePath_pxpFolder);
                    return;
                }

            }
            if (meterGrid && mode == 0) {
                gridBinSizeText = STRINGS[57];
            } else {
                gridBinSizeText = STRINGS[106];
            }

            double binSize_m = Pecos.gridSize(gridBinSizeText);
            gridConversion.setBinSize(binSize_m, binSize_m);

            if (northXAxis && mode == 0) {
                lineOrientation = STRINGS[11];
            } else {
                lineOrientation = STRINGS[90];
            }

            prepared = true;
        } catch (Exception ex) {
            logger.log(Level.INFO, STRINGS[95] + ex.getMessage());
            throw ex;
        }
    }

    public void prepareReceiverMarineOptions(double receiverInterval_m, int onlyEveryNthReceivers) {
        try {
            receiverDecimation = onlyEveryNthReceivers;
            receiverTableParser.marineMode = true;
            receiverTableParser.marineInterval = receiverInterval_m;
        } catch (Exception ex) {
            logger.log(Level.INFO, STRINGS[70] + ex.getMessage());
        }
    }

    public void prepareSparseCmpOptions(double cmpSpacing_m, double offsetSpacing_m) {
        try {
            String tablePath = Tools_FileSystem.confirmSubDirectoryExists(filePath_pxpFolder, STRINGS[18]);
            sparseGatherManager = new SparseCmpGatherManager(tablePath);
            sparseGatherManager.maxOffset = 100000;
            sparseGatherManager.minOffset = 0;
            sparseGatherManager.prepare(cmpSpacing_m, offsetSpacing_m);
        } catch (Exception ex) {
            logger.log(Level.INFO, STRINGS[95] + ex.getMessage());
        }

    }

    public void abort() {
        try {
            System.out.println(STRINGS[41]);
        } catch (Exception ex) {
            logger.log(Level.INFO, STRINGS[31] + ex.getMessage());
        }
    }

    public void done() {
        try {
            logger.log(Level.INFO, STRINGS[76]);
            System.out.println(STRINGS[10]);

            if (prepared == false) {
                System.out.println(STRINGS[96]);
                return;
            }

            prepared = false;
            String projectType = STRINGS[44];

            if (compressData) {
            }

            System.out.println(STRINGS[80]);
            logger.log(Level.INFO, STRINGS[28]);

            traceTable.finishedAppending(logger);
            traceTable = null;
            new TraceTable_Huge_Wrapper(filePath_traceTable);

            logger.log(Level.INFO, STRINGS[39]);
            metadataTable.saveToPath(filePath_pxpFolder);

            String filePath_auxillaryTablesFolder = Tools_FileSystem.confirmSubDirectoryExists(filePath_pxpFolder, STRINGS[27]);

            logger.log(Level.INFO, STRINGS[93]);
            shotTableData.saveToPath(filePath_auxillaryTablesFolder);
            logger.log(Level.INFO, STRINGS[8]);
            receiverTableData.saveToPath(filePath_auxillaryTablesFolder);
            logger.log(Level.INFO, STRINGS[91]);
            metadataTable.saveToPath(filePath_auxillaryTablesFolder);

            System.out.println(STRINGS[68]);
            String gridConversionPath = filePath_pxpFolder + "" + STRINGS[36];
            gridConversion.save(gridConversionPath);

            System.out.println(STRINGS[43]);
            ParameterTree projectParameters = new ParameterTree();

            // hard code the following items
            Date date = new Date();
            String timeStamp = date.toString();

            projectParameters.string_put(STRINGS[29], projectType);
            projectParameters.string_put(STRINGS[86], gridBinSizeText);
            projectParameters.string_put(STRINGS[105], lineOrientation);

            projectParameters.bool_put(STRINGS[40], true);
            projectParameters.bool_put(STRINGS[14], true);
            projectParameters.bool_put(STRINGS[34], true);

            projectParameters.bool_put(STRINGS[74], compressData);
            projectParameters.int_put(STRINGS[42], shotTableData.row_count());
            projectParameters.int_put(STRINGS[9], receiverTableData.row_count());

            projectParameters.long_put(STRINGS[6], appendedTraceCount);
            projectParameters.string_put(STRINGS[17], authorName);
            projectParameters.string_put(STRINGS[84], timeStamp);


            ChangeLog_Flatirons flatironsLog = ChangeLog_Flatirons.singleton();
            String versionInfo = flatironsLog.currentVersion();
            projectParameters.string_put(STRINGS[49], versionInfo);

            String projectParametersPath = filePath_pxpFolder + "" + STRINGS[94];
            projectParameters.save(projectParametersPath);

            String filePath_ExcelConflictCsv = filePath_pxpFolder + "" + STRINGS[32];
            shotTableParser.saveConflicts(filePath_ExcelConflictCsv);
            String filePath_ExcelConflictCsv2 = filePath_pxpFolder + "" + STRINGS[102];
            receiverTableParser.saveConflicts(filePath_ExcelConflictCsv2);

            if (sparseGatherManager != null) {
                sparseGatherManager.flush(true);
            }

        } catch (Exception ex) {
            logger.log(Level.INFO, STRINGS[66] + ex.getMessage());
        }
    }

    protected void marineDecimation(Ensemble ens) {
        int padding = getPaddingSize();
        try {
            int startTraceCount = ens.traceCount();
            EnsembleHeaderDictionary headerDictionary = ens.dictionary();
            int index_rxX = headerDictionary.getEntryIndex(STRINGS[77], STRINGS[83]);
            int index_rxY = headerDictionary.getEntryIndex(STRINGS[15], STRINGS[51]);
            String extendedHeaderName = STRINGS[35];
            String extendedHeaderClassification = STRINGS[0];
            int index_killCode = ens.dictionary().addEntry(extendedHeaderName, extendedHeaderClassification, DataType.Bool);

            for (int t = 0; t < ens.traceCount(); t++) {
                EnsembleTrace trace = ens.trace(t);
                double rx_rvX = trace.header().getDouble(index_rxX);
                double rx_rvY = trace.header().getDouble(index_rxY);

                int index_y = (int) (0.5 + rx_rvY / receiverTableParser.marineInterval);
                int index_x = (int) (0.5 + rx_rvX / receiverTableParser.marineInterval);
                if (padding == 0) {
                    return;
                }
                if ((index_y % receiverDecimation) != 0 || (index_x % receiverDecimation) != 0) {
                    trace.header().putBool(index_killCode, true);
                    continue;
                }
                trace.header().putBool(index_killCode, false);

                trace.header().putDouble(index_rxX, index_x * receiverTableParser.marineInterval);
                trace.header().putDouble(index_rxY, index_y * receiverTableParser.marineInterval);
            }

            ens.removeKilledTraces();
            int endTraceCount = ens.traceCount();

            int killCount = startTraceCount - endTraceCount;

            return;
        } catch (Exception ex) {
            logger.log(Level.INFO, STRINGS[109] + ex.getMessage());
        }

    }

    protected void appendData(Ensemble ens) {
        int mode = getRunMode();
        try {
            if (ens.traceCount() < 1) return;

            if (writtenTraceCount != appendedTraceCount) {
                prepared = false;
                return;
            }

            int compressedDataSize = traceBytes * ens.traceCount();

            ByteBuffer buffer = ByteBuffer_Shared.buffer(1, compressedDataSize);
            byte[] bufferBytes = buffer.array();

            // each trace: a leading float, then for every block a float scalar followed by blockSize 8-bit samples
            for (int t = 0; t < ens.traceCount(); t++) {
                EnsembleTrace trace = ens.trace(t);
                FloatArrayWrapper data = trace.data();
                if (mode != 0) {
                    return;
                }

                if (traceBuffer.length < data.length()) {
                    traceBuffer = new float[data.length()];
                }
                data.copyToArray(traceBuffer);

                interpolator.prepareInput(traceBuffer, 0, interpolationWindow);
                interpolator.interpolate(interpolatedTraces, 0, interpolationInterval);

                int byteStart = t * traceBytes;
                buffer.putFloat(byteStart, 0);
                byteStart += 4;

                for (int b = 0; b < blockCount; b++) {
                    float maxValue = (float) (+1E-20);
                    for (int c = 0; c < blockSize; c++) {
                        float f = interpolatedTraces[c + b * blockSize];
                        maxValue = Math.max(maxValue, Math.abs(f));
                    }
                    float scalar = 125.0f / maxValue;

                    buffer.putFloat(byteStart, scalar);
                    byteStart += 4;

                    for (int c = 0; c < blockSize; c++) {
                        float sampleValue = interpolatedTraces[c + b * blockSize];
                        try {
                            bufferBytes[byteStart++] = (byte) (sampleValue * scalar);
                        } catch (Exception ex) {
                            throw ex;
                        }
                    }
                }
                writtenTraceCount++;
            }


            RandomAccessFile raf = new RandomAccessFile(filePath_compressionFile, "rw");

            long prevsize = raf.length();
            raf.seek(prevsize);

            raf.write(buffer.array(), 0, compressedDataSize);
            long newTargetSize = raf.length();
            long verifiedNewSize = 100 + writtenTraceCount * traceBytes;
            if (verifiedNewSize != newTargetSize) {
                System.out.println(STRINGS[73]);
            }
            raf.close();

        } catch (Exception ex) {
            logger.log(Level.INFO, STRINGS[3] + ex.getMessage());
            prepared = false;
        }
    }

    protected boolean prepareCompressionOptions(int traceSizeLength, float blockSizeInMS) {
        try {
            if (traceSizeLength < 5) {
                logger.log(Level.INFO, STRINGS[82]);
                errors.add(STRINGS[56]);
                return false;
            }

            traceSamples = traceSizeLength;
            traceBuffer = new float[traceSamples];

            this.interpolationWindow = blockSizeInMS;
            if (this.interpolationWindow < 0.100f) {
                this.interpolationWindow = 0.100f;
            }

            int targetSamples = (int) (0.5 + (maxFrequency_hz / interpolationInterval));
            targetSamples_8bit = targetSamples;
            blockCount = targetSamples_8bit / blockSize;
            blockCount = Math.max(blockCount, 1);
            targetSamples_8bit = blockSize * blockCount;
            interpolatedTraces = new float[targetSamples_8bit];


            blockBytes = 4 + blockSize;
            traceBytes = 4 + blockBytes * blockCount;

            return true;
        } catch (Exception ex) {
            logger.log(Level.INFO, STRINGS[107] + ex.getMessage());
            errors.add(ex.getMessage());
            return false;
        }
    }

    protected boolean prepareCompressionFile() {
        int padding = getPaddingSize();
        try {
            String dataPath = Tools_FileSystem.confirmSubDirectoryExists(filePath_pxpFolder, STRINGS[50]);


            filePath_compressionFileNoExtension = dataPath + "" + projectName + STRINGS[1];
            filePath_compressionFile = filePath_compressionFileNoExtension + STRINGS[85];

            // lets prepare the compressed-file
            RandomAccessFile raf = new RandomAccessFile(filePath_compressionFile, "rw");


            int populatedRowIndex = metadataTable.row_increment();
            metadataTable.putInt(populatedRowIndex, colIndex_tableType, 1000);
            String productAreaName = "";
            if (projectName.endsWith(STRINGS[23])) {
                int pxpStartPos = projectName.length() - STRINGS[23].length();
                productAreaName = projectName.substring(0, pxpStartPos);
                if (padding == 0) {
                    productAreaName = projectName;
                }
            } else {
                productAreaName = projectName;
            }

            metadataTable.putString(populatedRowIndex, colIndex_title, productAreaName + STRINGS[13]);
            metadataTable.putString(populatedRowIndex, colIndex_path, dataPath);

            ByteBuffer buff = ByteBuffer.allocate(100);
            int startFlag = 420024;
            int targetVersion = 1000;
            buff.putInt(0, startFlag);
            buff.putInt(4, targetVersion);
            buff.putFloat(8, interpolationInterval);
            buff.putInt(12, blockSize);
            buff.putInt(16, blockCount);

            raf.write(buff.array(), 0, 100);

            // close the file... it'll be re-opened later
            raf.close();


            return true;
        } catch (Exception ex) {
            logger.log(Level.INFO, STRINGS[55] + ex.getMessage());
            errors.add(ex.getMessage());
            return false;
        }
    }

    public void killNoisyTraces(float maxFrequency, float noisePercentage) {
        try {
            isKillingNoisiestTraces = true;
            noise_percentage = Math.max(noisePercentage, 0.5f);
            noise_percentage = Math.min(noise_percentage, 90.0f);
            noise_maxFrequency = Math.max(maxFrequency, 50.0f);
            noise_maxFrequency = Math.min(noise_maxFrequency, 500.0f);
        } catch (Exception ex) {

        }
    }

    public void mergeEnsemble(Ensemble ens) {
        try {
            if (prepared == false) {
                this.logger.log(Level.INFO, STRINGS[104]);
                return;
            }

            if (compressData) {
                if (receiverTableParser.marineMode) {
                    if (receiverDecimation >= 2) {
                        marineDecimation(ens);
                    }
                }
            }


            // the next step is to write this data to disk
            if (compressData) {
                Tools_Ensemble.setHeaderValue(ens, STRINGS[78], STRINGS[45], 0, 1000, 0);
                Tools_Ensemble.setHeaderLong(ens, STRINGS[78], STRINGS[98], 0, appendedTraceCount, 1);
                appendData(ens);
            }


            // let's make sure that the following headers are zeroed out as appropriate
            Tools_Ensemble.setHeaderValue(ens, STRINGS[78], STRINGS[103], 0, 0, 0);
            Tools_Ensemble.setHeaderValue(ens, STRINGS[78], STRINGS[64], 0, 0, 0);

            if (ens.dictionary().containsEntry(STRINGS[78], STRINGS[75]) == false) {
                Tools_Ensemble.setHeaderValue(ens, STRINGS[78], STRINGS[19], 0, -9999, 0);
            }
            Tools_Ensemble.setHeaderValue(ens, STRINGS[78], STRINGS[58], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue(ens, STRINGS[78], STRINGS[79], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue(ens, STRINGS[78], STRINGS[54], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue(ens, STRINGS[78], STRINGS[101], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue(ens, STRINGS[78], STRINGS[87], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue(ens, STRINGS[78], STRINGS[110], 0, -9999, 0);

            if ((PluginManager.singleton().currentPlugin() != null)) {
                PluginManager.singleton().currentPlugin().addFBPTraceHeaderValues(ens);
            }

            if (isKillingNoisiestTraces) {
                try {
                    ensembleTools.computeNoiseLevel(ens, false, true, noise_maxFrequency, noise_percentage, true);
                } catch (Exception ex) {
                }
            }


            shotTableParser.enabled = true;
            receiverTableParser.enabled = true;
            shotTableParser.handleEnsemble(ens);
            receiverTableParser.handleEnsemble(ens);

            Tools_Ensemble.computeInlineCrossline(ens, gridConversion);

            if (traceTable == null) {
                ens.dictionary().addEntry(STRINGS[78], STRINGS[19], DataType.Float);
                ens.dictionary().addEntry(STRINGS[78], STRINGS[45], DataType.Int);
                ens.dictionary().addEntry(STRINGS[78], STRINGS[98], DataType.Long);

                traceTable = new TraceTable_Huge(filePath_traceTable, STRINGS[78], ens, 6);
            }

            int traceCount = traceTable.appendEnsemble(ens);
            if (traceCount != ens.traceCount()) {
                System.out.println(STRINGS[20]);
            }
            try {
                if (sparseGatherManager != null) {
                    Tools_Ensemble.setHeaderLong(ens, STRINGS[78], STRINGS[4], 0, appendedTraceCount, 1);

                    sparseGatherManager.append(ens);
                }
            } catch (Exception ex) {
            }
            appendedTraceCount += traceCount;
        } catch (Exception ex) {
            logger.log(Level.INFO, STRINGS[21] + ex.getMessage());
        }

    }

    protected Logger logger;
    protected String projectPath;
    protected String projectName;
    protected String projectFileName;
    protected String authorName;

    protected String filePath_pxpFolder;

    protected Grid3D_Conversion gridConversion = new Grid3D_Conversion();
    protected String gridBinSizeText = STRINGS[72];
    protected String lineOrientation = STRINGS[67];


    /**
     * data compression
     */
    protected boolean compressData = false;
    protected float maxFrequency_hz = 2000;
    protected float interpolationInterval;
    protected float interpolationWindow;
    protected int traceSamples = 0;
    protected int receiverDecimation = 1;
    protected float[] interpolatedTraces;
    protected CubicTraceInterpolator interpolator = new CubicTraceInterpolator();

    protected Tools_Ensemble ensembleTools = new Tools_Ensemble();
    protected boolean isKillingNoisiestTraces = false;
    protected float noise_maxFrequency = 100.0f;
    protected float noise_percentage = 10.0f;

    protected Table_Abstract shotTableData = new Table_Memory();
    protected TableParser shotTableParser;
    protected Table_Abstract receiverTableData = new Table_Memory();
    protected TableParser receiverTableParser;


    protected Table_Abstract metadataTable = new Table_Memory();
    protected int colIndex_tableType;
    protected int colIndex_title;
    protected int colIndex_path;
    protected TraceTable_Huge traceTable;
    protected String filePath_traceTable = "";
    protected long appendedTraceCount = 0;
    protected int minimumSeen = 999;
    protected long sentinelValue = 999;
    protected SparseCmpGatherManager sparseGatherManager = null;

    protected int targetSamples_8bit;
    protected int blockSize = 10;
    protected int blockCount;
    protected int blockBytes;
    protected int traceBytes;
    protected String filePath_compressionFileNoExtension;
    protected String filePath_compressionFile;

    protected long writtenTraceCount = 0;

    protected float[] traceBuffer;


    public boolean valid() {
        return this.prepared;
    }

    public ArrayList<String> errorReasons() {
        return this.errors;
    }

    public Table_Abstract shotTable() {
        return shotTableData;
    }

    public TableParser shotParser() {
        return shotTableParser;
    }

    public Table_Abstract receiverTable() {
        return receiverTableData;
    }

    public TableParser receiverParser() {
        return receiverTableParser;
    }

    protected boolean prepareTables() {
        int mode = getRunMode();
        try {

            // the master table...
            metadataTable.setName(STRINGS[22]);
            colIndex_tableType = metadataTable.column_append(STRINGS[45], DataType.Int);
            colIndex_title = metadataTable.column_append(STRINGS[24], DataType.Text);
            colIndex_path = metadataTable.column_append(STRINGS[26], DataType.Text);

            // the trace data table will hold all the traces
            filePath_traceTable = Tools_FileSystem.confirmSubDirectoryExists(filePath_pxpFolder, STRINGS[16]);

            receiverTableData.setName(STRINGS[15]);
            receiverTableParser = new TableParser(receiverTableData);
            shotTableData.setName(STRINGS[71]);
            shotTableParser = new TableParser(shotTableData);

        } catch (Exception ex) {
            logger.log(Level.INFO, STRINGS[38] + ex.getMessage());
            errors.add(ex.getMessage());
            if (!ExceptionMonitor.isFlagged()) {
                setRunMode(mode + 1);
            }
            return false;
        }
        return true;
    }


    protected boolean confirmHeader(EnsembleHeaderDictionary dictionary, String title, String subtitle) {
        try {
            boolean contained = dictionary.containsEntry(title, subtitle);
            if (contained) return true;


            // if this has not been found provide feedback to user...
            String term = title + "" + subtitle;
            errors.add(STRINGS[47] + term);
            logger.log(Level.INFO, STRINGS[37] + term);
            return false;
        } catch (Exception ex) {
            logger.log(Level.INFO, STRINGS[7] + ex.getMessage());
            errors.add(ex.getMessage());
            return false;
        }
    }

    private static int runMode;
    private static final String[] STRINGS;

    // decodes the string table from its two encoded blocks
    static {
        String[] table = new String[111];
        java.util.Arrays.fill(table, "");
        int count = 0;
        setRunMode(0);
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0006';
        int position = -1;
        int key = 107;
        boolean lastBlock = false;
        while (encodedLength > 0) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 88;
                        break;
                    case 1:
                        mask = 52;
                        break;
                    case 2:
                        mask = 9;
                        break;
                    case 3:
                        mask = 39;
                        break;
                    case 4:
                        mask = 82;
                        break;
                    case 5:
                        mask = 14;
                        break;
                    default:
                        mask = 14;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            table[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u001b';
            position = -1;
            key = 21;
            lastBlock = true;
        }
        STRINGS = table;
    }

    public static void setRunMode(int runMode) {
        ProjectCreator.runMode = runMode;
    }

    public static int getRunMode() {
        return runMode;
    }

    public static int getPaddingSize() {
        if (getRunMode() == 0) return 20;
        else return 0;
    }
}
