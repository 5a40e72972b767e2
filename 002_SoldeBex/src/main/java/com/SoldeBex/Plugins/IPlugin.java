/*
 * Declares the contract that PluginClassLoader checks loaded classes against: an instance created
 * from a plugin jar is returned only if it implements this interface. PluginManager keeps that
 * instance as its current plugin. Right after loading, PluginManager asks it for its config
 * service.
 */
package com.SoldeBex.Plugins;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Project.ISeismicProject;
import com.SoldeBex.Seismic.ISeismicFile;

import java.util.ArrayList;

/**
 * The interface that all plugins implement.
 */
public interface IPlugin {
    /**
     * Opens a project.
     *
     * @param path The file path of the project to open.
     */
    void openProject(String path);

    /**
     * The name of the plugin.
     *
     * @return A string set with the plugins name.
     */
    String pluginName();

    boolean importFBP();

    boolean allTracesRead();

    boolean populateDictionary(boolean allTraces);

    void openDataset(String path);

    void closeDataset(String path);

    long readEnsemble(Ensemble ensemble);

    void prepareForImport(ArrayList<String> filesToImport);

    boolean checkFile(String path);

    boolean quickCheckFile(String path);

    long getFileTraceCount(String path);

    String getImportFileType();

    String getImportFileLabel();

    String getFileParentPath(String path);

    EnsembleHeaderDictionary getDictionary();

    void printTest();

    ISeismicFile getSeismicFile(String path);

    ISeismicProject getSeismicProject();

    ArrayList<EnsembleWorker_Base> getEnsembleWorkerList();

    void addFBPTraceHeaderValues(Ensemble ensemble);

    /**
     * Declared to throw a checked Exception, so every caller must catch or rethrow it; the same
     * holds for the next two methods.
     */
    int getIndexShotLine() throws Exception;

    int getIndexReceiverLine() throws Exception;

    Table_Memory getHeaderTable() throws Exception;

    void setConfigService(IPluginConfigService configService);

    /**
     * PluginManager calls this right after loading, before it has passed in any service, so an
     * implementation may be asked for it before setConfigService has run.
     */
    IPluginConfigService getConfigService();

    void resetTrackers();

    boolean overrideDataFormat();

    DataType getDataType(String key);

    void addAdditionalHeadersToDictionary();

    void addAdditionalHeader(String headerName, String headerID, String hint);

    /**
     * Plain holder for one pair of strings; the fields are public and mutable, and the constructor
     * stores both values as given, nulls included.
     */
    class TempHeaderEntry {
        public String key;
        public String value;

        public TempHeaderEntry(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
