package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.History;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Geometry.TableParserConflict;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionRegistry;
import com.BrasaLin.Action.Export.ShotExporter;
import com.BrasaLin.Action.Export.SyntheticExportParameters;
import com.BrasaLin.Action.Sort.ExternalTraceSorter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTools;
import com.BrasaLin.Math.Grid;
import com.BrasaLin.Math.GridGeometry;
import com.BrasaLin.Math.RotatedGrid;
import com.BrasaLin.Refraction.DelayTime.ColumnOrder;
import com.BrasaLin.Refraction.DelayTime.DataSources;
import com.BrasaLin.Refraction.DelayTime.DelayTimeControlPoints;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethods;
import com.BrasaLin.Refraction.DelayTime.DelayTimeOptions;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSources;
import com.BrasaLin.Refraction.FWI.FwiModel;
import com.BrasaLin.Refraction.GLI.GliLayer;
import com.BrasaLin.Refraction.GLI.GliModel;
import com.BrasaLin.Refraction.GLI.Probe;
import com.BrasaLin.Refraction.HybridGLI.HybridModel;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.AirVelocity;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyModel;
import com.BrasaLin.Refraction.Tomography.TomographyInput;
import com.BrasaLin.Refraction.Tomography.VNS.TomographySection;
import com.BrasaLin.Refraction.Tomography.VNS.VelocityModel;
import com.BrasaLin.Refraction.Uphole.Guard;
import com.BrasaLin.Refraction.Uphole.PointPlot;
import com.BrasaLin.Stack.StackCollection;
import com.BrasaLin.Stack.StackInfo;
import com.BrasaLin.Stack.StackManager;
import com.BrasaLin.Stack.SettingsCollection;
import com.BrasaLin.Stack.XtBuffer;
import com.BrasaLin.Windows.Java2D.Paintables.BinGrid;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;
import com.BrasaLin.Windows.Refraction.SelectionDialog;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.prefs.Preferences;

// ---------- ---------- ---------- ---------- ---------- ----------
// @class           RefractionContext
// @description     The refraction project's shared state: the open project,
//                  its table store, its shot, receiver and trace tables and settings
// ---------- ---------- ---------- ---------- ---------- ----------
public class RefractionContext {

	// One SEG-Y file of the project's trace data
	public static class RefractionEntry {
		/**
		 * firstTrace is the sum of the traceCounts of the entries before this one; e.g. counts
		 * 120, 0 and 80 give firstTrace 0, 120 and 120.
		 */
		public String fileName;
		public String directory;
		public String fullPath;
		public int ensembleId;
		public int firstTrace;
		public int traceCount;
		// the opened seismic file of the entry (a Segy for SEG-Y entries)
		public ISeismicFile data;
	}

	// names of the project's tables, columns and folders
	private static final String[] KEYS = new String[34];
	static {
		// Every key starts filled so no slot is null; only those set below get a name here.
		java.util.Arrays.fill(KEYS, "");
	}
	/**
	 * Indices into KEYS; each must stay below its length of 34.
	 */
	protected static final int SHOT_TABLE = 0;
	protected static final int RECEIVER_TABLE = 1;
	protected static final int SHOT_COLUMN = 2;
	protected static final int RECEIVER_COLUMN = 3;
	protected static final int BIN_COLUMN = 4;
	protected static final int MODELS_FOLDER = 5;
	protected static final int PROBES_FOLDER = 6;
	protected static final int SETTINGS_FOLDER = 7;
	protected static final int DATABASE_FOLDER = 8;
	protected static final int HISTORY_FILE = 9;
	protected static final int PARAMETER_TABLE = 10;
	protected static final int TRACE_FOLDER = 11;
	protected static final int UNITS_KEY = 12;
	protected static final int ENTRY_FILE = 13;
	protected static final int POLYGON_FILE = 14;
	protected static final int SELECTION_FILE = 15;
	protected static final int GATHERS_FOLDER = 16;
	protected static final int STACKS_FOLDER = 17;
	protected static final int TOMOGRAPHY_FILE = 18;
	protected static final int TREND_SETTINGS = 19;
	protected static final int BIN_FILE = 20;
	protected static final int INLINE_COLUMN = 21;
	protected static final int CROSSLINE_COLUMN = 22;
	protected static final int TRACE_TABLE = 23;
	protected static final int SOURCE_X = 24;
	protected static final int SOURCE_Y = 25;
	protected static final int RECEIVER_X = 26;
	protected static final int RECEIVER_Y = 27;
	protected static final int OFFSET_COLUMN = 28;
	// the table of the project's SEG-Y files that the SEG-Y import writes, and its columns
	protected static final int ENTRY_TABLE = 29;
	protected static final int ENSEMBLE_COLUMN = 30;
	protected static final int FILE_COLUMN = 31;
	protected static final int DIRECTORY_COLUMN = 32;
	protected static final int GRID_SETTINGS = 33;
	static {
		// the project's own files and folders and its grid settings key, which no other code names
		KEYS[MODELS_FOLDER] = "models";
		KEYS[PROBES_FOLDER] = "probes";
		KEYS[SETTINGS_FOLDER] = "settings";
		KEYS[DATABASE_FOLDER] = "database";
		KEYS[HISTORY_FILE] = "history.txt";
		KEYS[ENTRY_FILE] = "entries.bin";
		KEYS[POLYGON_FILE] = "polygon.txt";
		KEYS[SELECTION_FILE] = "selection.txt";
		KEYS[GATHERS_FOLDER] = "gathers";
		KEYS[STACKS_FOLDER] = "stacks";
		KEYS[TOMOGRAPHY_FILE] = "tomography.txt";
		KEYS[BIN_FILE] = "bins.txt";
		KEYS[GRID_SETTINGS] = "grid";
	}
	// the user preference that keeps the project chosen with the chooser's remember box
	protected static final String REMEMBERED_PROJECT = "refractionProject";

	protected static RefractionContext instance;

	// Counters and states shared by the callers
	protected static int counter = 0;
	protected static int itemCounter = 0;
	protected static int sessionCounter = 0;
	protected static int errorCount = 0;
	protected static int currentPage = 0;
	protected static int runCount = 0;
	protected static int usageCount = 0;
	protected static int checkValue = 0;
	protected static int openCount = 0;
	protected static int state = 0;
	protected static int flag = 0;

	// Name of the open project; null until a project is opened
	protected String projectName = null;
	// Folder of the open project, ending with the separator
	protected String projectPath;
	// Name of the table store in use inside the project
	protected String databaseName = "project.db";
	protected boolean readOnly = false;
	// The project's table store
	protected DatabaseConnection database;
	protected Table_Abstract shotTable;
	protected Table_Abstract receiverTable;
	/**
	 * Replaced, not updated, each time the tables are read; each holds the rows of the last read.
	 */
	protected HashMap_Integer shotIndexMap = new HashMap_Integer();
	protected HashMap_Integer receiverIndexMap = new HashMap_Integer();
	protected HashMap_Integers<TableParserConflict> primaryConflicts = new HashMap_Integers<TableParserConflict>();
	protected HashMap_Integers<TableParserConflict> secondaryConflicts = new HashMap_Integers<TableParserConflict>();
	protected ParameterTree parameters = new ParameterTree();
	protected History history;
	protected StringBuilder log = new StringBuilder();
	// The project's trace headers
	protected ITraceTable_Wrapper traces;
	protected ArrayList<RefractionEntry> entries = new ArrayList<RefractionEntry>();
	// Actions needing execution
	protected ActionRegistry actionQueue = new ActionRegistry();
	protected ExternalTraceSorter externalSorter;
	protected EntryStore entryStore;
	// Bin grids of the project
	protected Grid3D_Conversion gridConversion = new Grid3D_Conversion();
	protected GridGeometry gridGeometry;
	protected RotatedGrid grid;
	protected boolean rebin = false;
	protected Object currentSelection;
	// the project's polygon, and the selection polygon of the map
	protected PolygonPaintable polygon = new PolygonPaintable();
	protected PolygonPaintable selection;
	// delay times
	protected DataSources dataSources = new DataSources();
	// made on first use: its constructor reads the shared instance
	protected DelayTimeControlPoints controlPoints;
	protected DelayTimeSettings delayTimeSettings = new DelayTimeSettings();
	protected DelayTimeMethods.DelayTimeMode delayTimeMode = DelayTimeMethods.DelayTimeMode.SoftwareDeterminesBest;
	protected DelayTimeSources.DelayTimeSource delayTimeSource = DelayTimeSources.DelayTimeSource.FixedValue;
	protected Ensemble currentEnsemble;

	// Import settings of the bin grid
	public String projectFile;
	public double gridAngle = 0.0;
	public double gridSpacing = 0.0;
	public double gridOriginX = 0.0;
	public double gridOriginY = 0.0;
	// Colour interval chosen by the range widgets
	public double intervalStart = 0.0;
	public double intervalEnd = 0.0;
	public boolean intervalStored = false;
	public boolean toggled = false;
	public boolean branchOptionEnabled = false;
	public boolean forceRecompute = false;

	// Settings of the project
	protected boolean active = true;
	protected boolean modified = false;
	protected boolean stackingEnabled = false;
	protected boolean flagEnabled = false;
	protected XtBuffer stackBuffer = null;
	protected StackInfo stackInfo = null;
	protected StackManager stackManager = null;
	protected SettingsCollection settingsCollection = null;
	protected boolean modeEnabled = false;
	protected boolean angleEnabled = false;
	protected double length = 0.0;
	protected double maxLength = 0.0;
	protected double startAngle = 0.0;
	protected double endAngle = 2.0 * Math.PI;
	protected double delayValue = 0.0;
	protected double minimumTime = 0.0;
	protected int count = 0;
	protected int maxPoints = 100;
	protected int binSize = 1;
	protected int sampleCount = 0;

	/**
	 * With no project open, projectName stays null, so isReady is false.
	 */
	protected RefractionContext() {
	}

	// ---------- ---------- ---------- ---------- ---------- ----------
	// @method        RefractionContext
	// @param         String name, boolean readOnly
	// @description   Opens the named project of the refraction projects folder
	// ---------- ---------- ---------- ---------- ---------- ----------
	public RefractionContext(String name, boolean readOnly) {
		// readOnly must be set before open, because switchDatabase opens the store writable only
		// when it is false. A failed open still leaves an object; isReady tells whether the store
		// opened.
		try {
			this.readOnly = readOnly;
			open(name);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// ---------- the shared instance ----------

	public static RefractionContext getInstance() {
		// The first call makes an instance with no project open. Null comes back only if that
		// construction throws.
		try {
			if (RefractionContext.instance == null)
				RefractionContext.instance = new RefractionContext();
			return RefractionContext.instance;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * The old instance is replaced without being closed; openProject closes it first.
	 */
	public static void setInstance(RefractionContext context) {
		RefractionContext.instance = context;
	}

	public static RefractionContext current() {
		return getInstance();
	}

	public static RefractionContext instance() {
		return getInstance();
	}

	public static RefractionContext getCurrent() {
		return getInstance();
	}

	public static RefractionContext getContext() {
		return getInstance();
	}

	public static RefractionContext singleton() {
		return getInstance();
	}

	public static RefractionContext shared() {
		return getInstance();
	}

	public static RefractionContext getDataSet() {
		return getInstance();
	}

	public static RefractionContext getDataset() {
		return getInstance();
	}

	public static RefractionContext getProject() {
		return getInstance();
	}

	public static RefractionContext getSurvey() {
		return getInstance();
	}

	public static RefractionContext getCurrentProject() {
		return getInstance();
	}

	public static RefractionContext getApplicationContext() {
		return getInstance();
	}

	public static RefractionContext getSettings() {
		return getInstance();
	}

	public static RefractionContext settings() {
		return getInstance();
	}

	public static RefractionContext delayTimes() {
		return getInstance();
	}

	public static RefractionContext getLayerData() {
		return getInstance();
	}

	public static RefractionContext getSession() {
		return getInstance();
	}

	public static void initialize() {
		getInstance();
	}

	public static void ensureLoaded() {
		getInstance();
	}

	public static void forceCalculatorConstructor() {
		getInstance();
	}

	// Re-reads the open project's tables
	public static void refresh() {
		getInstance().notifyTableChanged();
	}

	public static void reload() {
		getInstance().notifyTableChanged();
	}

	public static ActionRegistry getActionQueue() {
		return getInstance().actionQueue;
	}

	// ---------- counters and states ----------

	public static int getCounter() {
		return counter;
	}

	public static void setCounter(int value) {
		counter = value;
	}

	/**
	 * Returns the counter without changing it.
	 */
	public static int nextCounter() {
		return counter;
	}

	public static int counter() {
		return counter;
	}

	public static int readCounter() {
		return counter;
	}

	public static void writeCounter(int value) {
		counter = value;
	}

	public static int getItemCounter() {
		return itemCounter;
	}

	public static void setItemCounter(int value) {
		itemCounter = value;
	}

	public static int getSessionCounter() {
		return sessionCounter;
	}

	public static void setSessionCounter(int value) {
		sessionCounter = value;
	}

	public static int getErrorCount() {
		return errorCount;
	}

	public static void setErrorCount(int value) {
		errorCount = value;
	}

	public static int getCurrentPage() {
		return currentPage;
	}

	public static void setCurrentPage(int value) {
		currentPage = value;
	}

	public static int getRunCount() {
		return runCount;
	}

	public static void setRunCount(int value) {
		runCount = value;
	}

	public static int getUsageCount() {
		return usageCount;
	}

	public static void setUsageCount(int value) {
		usageCount = value;
	}

	public static int getCheckValue() {
		return checkValue;
	}

	public static void setCheckValue(int value) {
		checkValue = value;
	}

	public static int getOpenCount() {
		return openCount;
	}

	public static void setOpenCount(int value) {
		openCount = value;
	}

	public static int getCounterA() {
		return counter;
	}

	public static int getCounterB() {
		return itemCounter;
	}

	public static int getState() {
		return state;
	}

	public static int state() {
		return state;
	}

	public static int getStatus() {
		return state;
	}

	public static int status() {
		return state;
	}

	public static int statusCode() {
		return state;
	}

	public static int readState() {
		return state;
	}

	public static int offsetMode() {
		return state;
	}

	public static int pendingCount() {
		return state;
	}

	/**
	 * Resets the shared state to 0 for every caller.
	 */
	public static void refreshState() {
		state = 0;
	}

	public static int getFlag() {
		return flag;
	}

	public static int getFlagValue() {
		return flag;
	}

	// ---------- the project ----------

	// ---------- ---------- ---------- ---------- ---------- ----------
	// @method        open
	// @param         String name
	// @description   Opens the named project: its table store, tables, history and traces
	// ---------- ---------- ---------- ---------- ---------- ----------
	public void open(String name) throws Exception {
		// The project path is set first because the history, store, traces and entries are all
		// found under it. The open count rises only when every step succeeded.
		try {
			this.projectName = name;
			this.projectPath = Tools_FileSystem.confirmSubDirectoryExists(getProjectsPath(), name);
			this.history = new History(this.projectPath + KEYS[HISTORY_FILE]);
			switchDatabase(this.databaseName);
			this.traces = new TraceTable_Huge_Wrapper(this.projectPath + KEYS[TRACE_FOLDER]);
			this.entryStore = new EntryStore();
			this.entryStore.load(this.projectPath + KEYS[ENTRY_FILE]);
			loadEntries();
			RefractionContext.setOpenCount(RefractionContext.getOpenCount() + 1);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			// The failure is logged here and thrown on; the constructor logs it again.
			throw e;
		}
	}

	// Saves the project and closes its table store
	public void close() {
		// Saving comes first, while the store is still open. Clearing the store afterwards makes
		// isReady false.
		try {
			save();
			if (this.database != null)
				this.database.close();
			this.database = null;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// ---------- ---------- ---------- ---------- ---------- ----------
	// @method        openProject
	// @param         String name
	// @description   Closes the open project, opens the named one and makes it the shared instance
	// ---------- ---------- ---------- ---------- ---------- ----------
	public static RefractionContext openProject(String name) {
		// The old shared project is closed before the new one opens. The new one becomes shared
		// even when its open failed.
		if (RefractionContext.instance != null)
			RefractionContext.instance.close();
		RefractionContext context = new RefractionContext(name, false);
		setInstance(context);
		return context;
	}

	// ---------- ---------- ---------- ---------- ---------- ----------
	// @method        chooseProject
	// @param         boolean useRemembered
	// @description   Opens the project remembered from an earlier choice (when asked to and it still
	//                exists), else the one chosen in the project chooser; a choice made with the
	//                chooser's remember box is kept for the next start. False when nothing was chosen
	// ---------- ---------- ---------- ---------- ---------- ----------
	public static boolean chooseProject(boolean useRemembered) {
		try {
			String name = useRemembered ? Preferences.userRoot().get(REMEMBERED_PROJECT, "") : "";
			// The remembered name is used only when it is non-empty and its folder still exists;
			// otherwise the chooser is shown.
			if (name.length() < 1 || !Tools_FileSystem.exists_path(SharedApplicationData.staticsProjectPath() + name)) {
				SelectionDialog dialog = new SelectionDialog(false, false);
				// Cancelling keeps the project that is open now.
				if (!dialog.accepted)
					return false;
				name = dialog.result;
				// Leaving the remember box unchecked stores an empty name, which clears any
				// earlier choice.
				SharedApplicationData.singleton().saveUserPreference(REMEMBERED_PROJECT, dialog.rememberChoice ? name : "");
			}
			openProject(name);
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	public boolean isReady() {
		// Traces are not required here; isValid adds that check.
		return this.projectName != null && this.database != null;
	}

	public boolean isValid() {
		return isReady() && this.traces != null;
	}

	public boolean hasModel() {
		return isReady();
	}

	public String projectName() {
		return this.projectName;
	}

	public String getProjectName() {
		return this.projectName;
	}

	public String getCurrentName() {
		return this.databaseName;
	}

	public String projectPath() {
		return this.projectPath;
	}

	public String getDirectory() {
		return this.projectPath;
	}

	public String getProjectDirectory() {
		return this.projectPath;
	}

	public String getDirectory(String name) {
		return Tools_FileSystem.confirmSubDirectoryExists(this.projectPath, name);
	}

	public String getProjectsPath() {
		return Tools_FileSystem.confirmSubDirectoryExists(SharedApplicationData.staticsProjectPath(), "");
	}

	public String getProjectsDirectory() {
		return getProjectsPath();
	}

	public String getModelFolder() {
		return getDirectory(KEYS[MODELS_FOLDER]);
	}

	public String getProbesDirectory() {
		return getDirectory(KEYS[PROBES_FOLDER]);
	}

	public String getSettingsFolder() {
		return getDirectory(KEYS[SETTINGS_FOLDER]);
	}

	public String getDatabaseRoot() {
		return getDirectory(KEYS[DATABASE_FOLDER]);
	}

	public String getDatabasePath() {
		return getDatabaseRoot() + this.databaseName;
	}

	public String getWindowTitle() {
		return this.projectName == null ? "" : this.projectName;
	}

	public ArrayList<String> getModelNames() {
		return Tools_FileSystem.subdirectories(getModelFolder(), false);
	}

	public History getHistory() {
		return this.history;
	}

	public RefractionContext getHistoryWidget() {
		return this;
	}

	public StringBuilder getLog() {
		return this.log;
	}

	public ParameterTree getParameters() {
		return this.parameters;
	}

	public ParameterTree parameters() {
		return this.parameters;
	}

	public ParameterTree parameterTree() {
		return this.parameters;
	}

	public ParameterTree getParameterTree() {
		return this.parameters;
	}

	// Stores the project's parameters in its table store
	public void saveParameters() {
		try {
			// Without an open store, the parameters are not saved and nothing is reported.
			if (this.database != null)
				this.database.writeParameters(KEYS[PARAMETER_TABLE], this.parameters);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void saveSettings() {
		saveParameters();
	}

	/**
	 * Parameters are written before the tables and history.
	 */
	public void save() {
		saveParameters();
		flush();
	}

	public void setModified(boolean value) {
		this.modified = value;
	}

	public boolean isActive() {
		return this.active;
	}

	public void setActive(boolean value) {
		this.active = value;
	}

	// Writes the shot and receiver tables and the history to disk
	public void flush() {
		try {
			// A read-only project skips the tables, but its history is still saved and the
			// modified flag is still cleared.
			if (this.database != null && !this.readOnly) {
				if (this.shotTable != null)
					saveTable(this.shotTable);
				if (this.receiverTable != null)
					saveTable(this.receiverTable);
			}
			if (this.history != null)
				this.history.save();
			this.modified = false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// Makes sure the open project's tables are read
	public void prepare() {
		if (this.shotTable == null || this.receiverTable == null)
			notifyTableChanged();
	}

	public void refreshDisplay() {
		notifyTableChanged();
	}

	// Re-reads the project's tables and SEG-Y entries, as after an import
	public void update() {
		notifyTableChanged();
		loadEntries();
	}

	public void refreshData() {
		notifyTableChanged();
	}

	public void updateInterface() {
		notifyTableChanged();
	}

	public void refreshViews() {
		notifyTableChanged();
	}

	public void finish() {
		flush();
		refreshTraces();
	}

	public void reset() {
		this.count = 0;
		this.currentSelection = null;
		this.currentEnsemble = null;
	}

	// ---------- the table store ----------

	// ---------- ---------- ---------- ---------- ---------- ----------
	// @method        switchDatabase
	// @param         String name
	// @description   Opens the named table store of the project and reads its tables
	// ---------- ---------- ---------- ---------- ---------- ----------
	public void switchDatabase(String name) {
		try {
			if (this.database != null)
				this.database.close();
			this.databaseName = name;
			// The store is writable unless the project was opened read-only. If no store comes
			// back, the parameters stay as they were and notifyTableChanged returns at once.
			this.database = JdbcTools.createDefaultTableStore(!this.readOnly, getDatabasePath());
			ParameterTree stored = this.database == null ? null : this.database.readParameters(KEYS[PARAMETER_TABLE]);
			// A stored tree replaces the whole in-memory one, and values set before this point are
			// dropped.
			if (stored != null)
				this.parameters = stored;
			// the 2D bin grid kept with the project: angle, spacing, origin x and y
			ArrayList<String> grid = this.parameters.stringList_get(KEYS[GRID_SETTINGS]);
			// The grid is read only when exactly four values are stored. A value that does not
			// parse ends the method here: fields already set keep their new values, and the tables
			// are not read.
			if (grid != null && grid.size() == 4) {
				this.gridAngle = Double.parseDouble(grid.get(0));
				this.gridSpacing = Double.parseDouble(grid.get(1));
				this.gridOriginX = Double.parseDouble(grid.get(2));
				this.gridOriginY = Double.parseDouble(grid.get(3));
				// buildGrid writes the four values back through setGrid. A stored "45" comes back
				// as "45.0", so the list differs and is saved once in that form; after that it
				// matches and nothing is written.
				buildGrid();
			}
			notifyTableChanged();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// Re-reads the shot and receiver tables and their row maps
	public void notifyTableChanged() {
		try {
			if (this.database == null)
				return;
			// A table missing from the store leaves the earlier table and row map in place.
			if (this.database.hasTable(KEYS[SHOT_TABLE])) {
				this.shotTable = readTable(KEYS[SHOT_TABLE]);
				this.shotIndexMap = this.shotTable.createMapID();
			}
			if (this.database.hasTable(KEYS[RECEIVER_TABLE])) {
				this.receiverTable = readTable(KEYS[RECEIVER_TABLE]);
				this.receiverIndexMap = this.receiverTable.createMapID();
			}
			// the delay-time layers: the surface layer (0), then each refractor whose velocity column a table holds, at the
			// mean velocity of its stations and the intercept time of two mean delay times; minimum time: the earliest intercept
			ColumnOrder order = this.dataSources.getColumnOrder();
			this.minimumTime = 0.0;
			for (int layer = 0; layer < Ensemble.LAYER_COUNT; layer++) {
				double velocity = 0.0, delay = 0.0;
				int velocityCount = 0, delayCount = 0;
				for (Table_Abstract table : new Table_Abstract[] { this.shotTable, this.receiverTable }) {
					if (table == null || !table.column_exists(Pecos.getColNameVel(layer)))
						continue;
					int v = table.column_indexOfColumn(Pecos.getColNameVel(layer));
					int d = table.column_indexOfColumn(Pecos.getColNameDT(layer));
					for (int row = 0; row < table.row_count(); row++) {
						// Only positive velocities count. Delays count in every row where the
						// column exists, zeros included.
						if (table.getDouble(row, v) > 0.0) {
							velocity += table.getDouble(row, v);
							velocityCount++;
						}
						// d is negative when the table has no delay column for this layer.
						if (d >= 0) {
							delay += table.getDouble(row, d);
							delayCount++;
						}
					}
				}
				// The first layer with no positive velocity ends the list, even if deeper layers
				// have velocities. Layers kept from before, from this index on, are switched off.
				if (velocityCount == 0) {
					// no more layers: those an earlier project left are off
					for (int i = layer; i < order.count(); i++)
						order.getLayer(i).active = false;
					break;
				}
				// Layer objects already in the order are reused and their fields overwritten. A
				// new one is appended only when the order is shorter than the layer index.
				ColumnOrder.Layer entry = layer < order.count() ? order.getLayer(layer) : order.addLayer("", 0.0, 0.0);
				entry.column = layer == 0 ? "" : Pecos.getColNameDT(layer);
				entry.velocity = velocity / velocityCount;
				// Intercept is twice the mean delay; e.g. delays 10, 20 and 30 give a mean of 20
				// and an intercept of 40. The surface layer, and a layer with no delay column, get
				// 0.
				entry.intercept = layer == 0 || delayCount == 0 ? 0.0 : 2.0 * delay / delayCount;
				entry.active = true;
				// Layer 1 always sets the minimum, and deeper layers can only lower it; e.g.
				// intercepts 40, 25 and 60 give 25. With no refractor the minimum stays 0.
				if (layer >= 1 && (layer == 1 || entry.intercept < this.minimumTime))
					this.minimumTime = entry.intercept;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Either run reads the shot and receiver tables again.
	 */
	public void onPrimaryExecuted() {
		notifyTableChanged();
	}

	public void onSecondaryExecuted() {
		notifyTableChanged();
	}

	protected Table_Abstract readTable(String name) throws Exception {
		// The name goes into the query text as it stands; no row limit is applied.
		return this.database.queryTable(name, "SELECT * FROM " + name, Integer.MAX_VALUE);
	}

	public DatabaseConnection getDatabase() {
		return this.database;
	}

	public DatabaseConnection getDatabaseConnection() {
		return this.database;
	}

	public DatabaseConnection getConnection() {
		return this.database;
	}

	/**
	 * One store serves every table; the name is not used.
	 */
	public DatabaseConnection getConnection(String tableName) {
		return this.database;
	}

	public DatabaseConnection databaseConnection() {
		return this.database;
	}

	public DatabaseConnection connection() {
		return this.database;
	}

	public DatabaseConnection database() {
		return this.database;
	}

	public DatabaseConnection getDatabaseReader() {
		return this.database;
	}

	public DatabaseConnection geometryConnection() {
		return this.database;
	}

	// the table store as the column reader and writer of the dialogs
	public RefractionContext importConnection() {
		return this;
	}

	public RefractionContext sourceDatabase() {
		return this;
	}

	public RefractionContext dataAccess() {
		return this;
	}

	public RefractionContext getDataAccess() {
		return this;
	}

	public RefractionContext getTableWriter() {
		return this;
	}

	public RefractionContext getTableStore() {
		return this;
	}

	public RefractionContext getVelocityStore() {
		return this;
	}

	public RefractionContext getCache() {
		return this;
	}

	public RefractionContext columnManager() {
		return this;
	}

	public RefractionContext tableListener() {
		return this;
	}

	public ArrayList<String> getTableNames() {
		try {
			// With no store open, the call fails, is logged, and an empty list comes back.
			return this.database.getTableNames();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return new ArrayList<String>();
		}
	}

	public ArrayList<String> tableNames() {
		return getTableNames();
	}

	public ArrayList<String> getColumnNames(String tableName) {
		try {
			return this.database.getColumnNames(tableName);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return new ArrayList<String>();
		}
	}

	public ArrayList<String> getColumnNames(String tableName, boolean sorted) {
		ArrayList<String> names = getColumnNames(tableName);
		// Sorts, in place, the list that getColumnNames returned.
		if (sorted)
			Collections.sort(names);
		return names;
	}

	public ArrayList<String> columnNames(String tableName) {
		return getColumnNames(tableName);
	}

	public ArrayList<String> tableColumns(String tableName) {
		return getColumnNames(tableName);
	}

	public ArrayList<String> listColumns(String tableName, boolean sorted) {
		return getColumnNames(tableName, sorted);
	}

	// columns of the table that the shot table holds too
	public ArrayList<String> getPrimaryColumnNames(String tableName) {
		try {
			return this.database.getCommonColumns(tableName, KEYS[SHOT_TABLE]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return new ArrayList<String>();
		}
	}

	// columns of the table that the receiver table holds too
	public ArrayList<String> getSecondaryColumnNames(String tableName) {
		try {
			return this.database.getCommonColumns(tableName, KEYS[RECEIVER_TABLE]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return new ArrayList<String>();
		}
	}

	public HashMap_Integers<TableParserConflict> getPrimaryConflicts() {
		return this.primaryConflicts;
	}

	public HashMap_Integers<TableParserConflict> getSecondaryConflicts() {
		return this.secondaryConflicts;
	}

	/**
	 * Always the shot table, whatever else is open.
	 */
	public String getActiveTable() {
		return KEYS[SHOT_TABLE];
	}

	public String getDataTable() {
		return KEYS[SHOT_TABLE];
	}

	public String getCurrentTable() {
		return KEYS[SHOT_TABLE];
	}

	public Table_Abstract query(String tableName, String sql, int maxRows) {
		try {
			return this.database.queryTable(tableName, sql, maxRows);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	// Writes one column of the table into the table store, adding the column where missing
	public void updateColumn(Table_Abstract table, String columnName) {
		try {
			// The column is added to the store only when the in-memory table holds it. The update
			// runs either way, and a failure there is logged.
			int index = table.column_indexOfColumn(columnName);
			if (index >= 0)
				this.database.ensureColumn(table.name(), columnName, table.column_type(index));
			this.database.updateColumn(table, columnName);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void saveColumn(Table_Abstract table, String columnName) {
		updateColumn(table, columnName);
	}

	public void saveTable(Table_Abstract table, String columnName) {
		updateColumn(table, columnName);
	}

	public void writeColumn(Table_Abstract table, String columnName) {
		updateColumn(table, columnName);
	}

	public void addColumn(Table_Abstract table, String columnName) {
		updateColumn(table, columnName);
	}

	public void write(Table_Abstract table, String columnName) {
		updateColumn(table, columnName);
	}

	public void store(Table_Abstract table, String columnName) {
		updateColumn(table, columnName);
	}

	public void register(Table_Abstract table, String columnName) {
		updateColumn(table, columnName);
	}

	public void refreshColumn(Table_Abstract table, String columnName) {
		updateColumn(table, columnName);
	}

	public void columnAdded(Table_Abstract table, String columnName) {
		updateColumn(table, columnName);
	}

	public void registerColumn(String tableName, String columnName, DataType dataType) {
		try {
			this.database.ensureColumn(tableName, columnName, dataType);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// Writes every column of the table into the table store
	public void saveTable(Table_Abstract table) {
		try {
			// A table the store lacks is created and all its rows inserted from row 0. An existing
			// table is written column by column.
			if (!this.database.hasTable(table.name())) {
				this.database.createTable(table);
				this.database.insertRows(table, 0);
				return;
			}
			for (String column : table.column_listOfNames())
				updateColumn(table, column);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// Adds a column of the given value to the shot and receiver tables
	public void defineColumn(String columnName, double value) {
		try {
			for (Table_Abstract table : new Table_Abstract[] { this.shotTable, this.receiverTable }) {
				if (table == null)
					continue;
				// A new column is of type Double; an existing one keeps its type. Every row is
				// overwritten.
				int index = table.column_exists(columnName) ? table.column_indexOfColumn(columnName) : table.column_append(columnName, DataType.Double);
				table.column_setToValue(index, value);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void setColumnDefault(String columnName, double value) {
		defineColumn(columnName, value);
	}

	// ---------- shot and receiver tables ----------

	public Table_Abstract shotTable() {
		return this.shotTable;
	}

	public Table_Abstract getShotTable() {
		return this.shotTable;
	}

	public Table_Abstract receiverTable() {
		return this.receiverTable;
	}

	public Table_Abstract getRecTable() {
		return this.receiverTable;
	}

	// shot number to row of the shot table
	public HashMap_Integer shotIndexMap() {
		return this.shotIndexMap;
	}

	public HashMap_Integer getShotIndexMap() {
		return this.shotIndexMap;
	}

	public HashMap_Integer getShotIndex() {
		return this.shotIndexMap;
	}

	public HashMap_Integer getShotRowIndex() {
		return this.shotIndexMap;
	}

	public HashMap_Integer getShotRowMap() {
		return this.shotIndexMap;
	}

	public HashMap_Integer shotRowMap() {
		return this.shotIndexMap;
	}

	public HashMap_Integer shotMap() {
		return this.shotIndexMap;
	}

	public HashMap_Integer getShotMap() {
		return this.shotIndexMap;
	}

	public HashMap_Integer shotBinMap() {
		return this.shotIndexMap;
	}

	// receiver number to row of the receiver table
	public HashMap_Integer receiverIndexMap() {
		return this.receiverIndexMap;
	}

	public HashMap_Integer getReceiverIndexMap() {
		return this.receiverIndexMap;
	}

	public HashMap_Integer getReceiverIndex() {
		return this.receiverIndexMap;
	}

	public HashMap_Integer getReceiverRowIndex() {
		return this.receiverIndexMap;
	}

	public HashMap_Integer getReceiverRowMap() {
		return this.receiverIndexMap;
	}

	public HashMap_Integer receiverRowMap() {
		return this.receiverIndexMap;
	}

	public HashMap_Integer receiverMap() {
		return this.receiverIndexMap;
	}

	public HashMap_Integer receiverBinMap() {
		return this.receiverIndexMap;
	}

	protected void setCoordinates(Table_Abstract table, HashMap_Integer map, int id, double x, double y) {
		try {
			// Columns 1 and 2 hold x and y, as addToRange also assumes. The change reaches disk
			// only through flush.
			int row = map.get(id);
			table.putDouble(row, 1, x);
			table.putDouble(row, 2, y);
			this.modified = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void setShotCoordinates(int shotId, double x, double y) {
		setCoordinates(this.shotTable, this.shotIndexMap, shotId, x, y);
	}

	public void setReceiverCoordinates(int receiverId, double x, double y) {
		setCoordinates(this.receiverTable, this.receiverIndexMap, receiverId, x, y);
	}

	// ---------- trace data ----------

	public ITraceTable traceTable() {
		// Null while no trace headers are open.
		return this.traces == null ? null : this.traces.traceTable();
	}

	public ITraceTable getTraceTable() {
		return traceTable();
	}

	public ITraceTable_Wrapper getTraceTableWrapper() {
		return this.traces;
	}

	public ITraceTable_Wrapper traceTableWrapper() {
		return this.traces;
	}

	// the project as the source of its trace headers
	public RefractionContext getTraceData() {
		return this;
	}

	public RefractionContext traceData() {
		return this;
	}

	public RefractionContext getTraceSource() {
		return this;
	}

	public RefractionContext getActiveDataset() {
		return this;
	}

	public RefractionContext activeDataset() {
		return this;
	}

	public RefractionContext getActiveSession() {
		return this;
	}

	public RefractionContext getTraceDataset() {
		return this;
	}

	public RefractionContext getTraceTableSource() {
		return this;
	}

	public RefractionContext getTableSet() {
		return this;
	}

	public RefractionContext traceContext() {
		return this;
	}

	public RefractionContext getDataSource() {
		return this;
	}

	public RefractionContext getData() {
		return this;
	}

	public RefractionContext getDisplays() {
		return this;
	}

	public RefractionContext getSeismicData() {
		return this;
	}

	public RefractionContext getTraceDatabase() {
		return this;
	}

	public RefractionContext getEnsembleProvider() {
		return this;
	}

	public RefractionContext headerCalculator() {
		return this;
	}

	// ---------- ---------- ---------- ---------- ---------- ----------
	// @method        compute
	// @param         Ensemble ensemble, String columnName, boolean usePairedCDPs
	// @description   Puts the moveout trend's time of each trace for its offset in the trace
	//                header column: the time at the midpoint, or with paired CDPs the mean of
	//                the times at the midpoint, the source and the receiver
	// ---------- ---------- ---------- ---------- ---------- ----------
	public void compute(Ensemble ensemble, String columnName, boolean usePairedCDPs) {
		try {
			if (ensemble == null || ensemble.traceCount() < 1)
				return;
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			int sx = dictionary.getEntryIndex_ReturnInvalid(KEYS[TRACE_TABLE], KEYS[SOURCE_X]);
			int sy = dictionary.getEntryIndex_ReturnInvalid(KEYS[TRACE_TABLE], KEYS[SOURCE_Y]);
			int rx = dictionary.getEntryIndex_ReturnInvalid(KEYS[TRACE_TABLE], KEYS[RECEIVER_X]);
			int ry = dictionary.getEntryIndex_ReturnInvalid(KEYS[TRACE_TABLE], KEYS[RECEIVER_Y]);
			int offsetIndex = dictionary.getEntryIndex_ReturnInvalid(KEYS[TRACE_TABLE], KEYS[OFFSET_COLUMN]);
			// All five geometry headers must be present; otherwise no column is added and nothing
			// is written.
			if (sx < 0 || sy < 0 || rx < 0 || ry < 0 || offsetIndex < 0)
				return;
			int column = dictionary.addEntry(KEYS[TRACE_TABLE], columnName, DataType.Float);
			MoveoutTrendGrid trend = getMoveoutTrend();
			for (int t = 0; t < ensemble.traceCount(); t++) {
				Column_Abstract header = ensemble.trace(t).header();
				double x1 = header.getDouble(sx), y1 = header.getDouble(sy);
				double x2 = header.getDouble(rx), y2 = header.getDouble(ry);
				float offset = (float) header.getDouble(offsetIndex);
				// The trend is read at the source-receiver midpoint; offset is narrowed to float.
				float time = trend.getTime(0.5 * (x1 + x2), 0.5 * (y1 + y2), offset, true);
				if (usePairedCDPs)
					time = (time + trend.getTime(x1, y1, offset, true) + trend.getTime(x2, y2, offset, true)) / 3.0f;
				header.putFloat(column, time);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public ArrayList<RefractionEntry> getEntries() {
		return this.entries;
	}

	public RefractionEntry getEntry(int index) {
		if (index < 0 || index >= this.entries.size())
			return null;
		return this.entries.get(index);
	}

	// ---------- ---------- ---------- ---------- ---------- ----------
	// @method        loadEntries
	// @description   Reads the project's SEG-Y entries from its file table, opens a Segy for each
	//                file that exists and takes the largest samples per trace as the sample count
	// ---------- ---------- ---------- ---------- ---------- ----------
	public void loadEntries() {
		try {
			// Cleared first, so if reading the file table fails the project is left with no
			// entries and a sample count of 0.
			this.entries.clear();
			this.sampleCount = 0;
			Table_Abstract table = Table_Memory.readTable(this.projectPath, KEYS[ENTRY_TABLE]);
			int ensembleColumn = table.column_indexOfColumn(KEYS[ENSEMBLE_COLUMN]);
			int fileColumn = table.column_indexOfColumn(KEYS[FILE_COLUMN]);
			int directoryColumn = table.column_indexOfColumn(KEYS[DIRECTORY_COLUMN]);
			int firstTrace = 0;
			for (int row = 0; row < table.row_count(); row++) {
				RefractionEntry entry = new RefractionEntry();
				entry.ensembleId = table.getInt(row, ensembleColumn);
				entry.fileName = table.getString(row, fileColumn);
				entry.directory = table.getString(row, directoryColumn);
				entry.fullPath = entry.directory + entry.fileName;
				entry.firstTrace = firstTrace;
				// A missing or unreadable file still gets an entry, with no data and traceCount 0.
				// The next entry's firstTrace therefore does not move.
				if (Tools_FileSystem.exists_file(entry.fullPath)) {
					Segy segy = new Segy();
					segy.setFileName(entry.fullPath);
					if (segy.isFileOK()) {
						entry.data = segy;
						entry.traceCount = (int) segy.traceCount();
						// Sample count is the largest across files; e.g. files of 1000 and 1500
						// samples give 1500.
						this.sampleCount = Math.max(this.sampleCount, segy.samplesPerTrace());
					}
				}
				firstTrace += entry.traceCount;
				this.entries.add(entry);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public EntryStore getEntryStore() {
		return this.entryStore;
	}

	public void exportColumn(String columnName, boolean threaded) {
		if (this.traces != null)
			this.traces.exportColumn(columnName, threaded);
	}

	// Re-opens the trace headers from disk
	public void refreshTraces() {
		try {
			if (this.projectPath != null)
				this.traces = new TraceTable_Huge_Wrapper(this.projectPath + KEYS[TRACE_FOLDER]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// Saves the trace headers, then opens them again with room for new columns
	public void expandTraceTableMemory() {
		try {
			// Unsaved header changes are written before the table is opened again.
			if (traceTable() != null)
				traceTable().saveCurrentSection();
			refreshTraces();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// Lets go of the trace tables and entries; the importer that clears them deletes their files
	public void clearTraceTables() {
		this.traces = null;
		this.entries.clear();
	}

	public int getSampleCount() {
		return this.sampleCount;
	}

	public double getMinimumTime() {
		return this.minimumTime;
	}

	// ---------- ensembles ----------

	// Fills the ensemble with the traces whose key column lies between first and last
	protected void populate(Ensemble ensemble, String keyColumn, int first, int last, boolean clear) {
		try {
			// With clear false, the traces are appended to those already in the ensemble. With no
			// traces open, the call fails and is logged.
			if (clear)
				ensemble.clearTraces(false);
			this.traces.populateEnsemble(ensemble, keyColumn, first, last);
			this.currentEnsemble = ensemble;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void populateEnsemble(Ensemble ensemble, String keyColumn, int first, int last) {
		populate(ensemble, keyColumn, first, last, true);
	}

	public void ensemble_Shot(Ensemble ensemble, int shotId, boolean clear) {
		populate(ensemble, KEYS[SHOT_COLUMN], shotId, shotId, clear);
	}

	public void ensemble_Receiver(Ensemble ensemble, int receiverId, boolean clear) {
		populate(ensemble, KEYS[RECEIVER_COLUMN], receiverId, receiverId, clear);
	}

	// Fills the ensemble with the traces of the 2D bins within the radius (in bins) of the bin
	public void ensemble_Bin2D(Ensemble ensemble, int bin, int radius, boolean clear) {
		// A negative radius counts as 0; e.g. bin 10 with radius 2 takes bins 8 to 12.
		int r = Math.max(0, radius);
		populate(ensemble, KEYS[BIN_COLUMN], bin - r, bin + r, clear);
	}

	// Fills the ensemble with the traces of the 3D bins within the radius (in bins) of the inline and crossline
	public void ensemble_Bin3D(Ensemble ensemble, int inline, int crossline, int radius, boolean clear) {
		try {
			if (clear)
				ensemble.clearTraces(false);
			// A negative radius counts as 0; the traces come from a square of 2r + 1 bins each
			// way.
			int r = Math.max(0, radius);
			this.traces.populateEnsemble(ensemble, KEYS[INLINE_COLUMN], inline - r, inline + r, KEYS[CROSSLINE_COLUMN], crossline - r, crossline + r);
			this.currentEnsemble = ensemble;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// Puts the delay times of the shot's table row in the headers of its gather
	public void applyShotDelayTimes(Ensemble ensemble, int shotId) {
		try {
			// Only the id's presence in the map is checked; the fill works on the ensemble as
			// given.
			if (this.shotIndexMap.containsKey(shotId))
				RefractionTraceHeaders.fillDelayTimes(ensemble, true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// Puts the delay times of the receiver's table row in the headers of its gather
	public void applyReceiverDelayTimes(Ensemble ensemble, int receiverId) {
		try {
			if (this.receiverIndexMap.containsKey(receiverId))
				RefractionTraceHeaders.fillDelayTimes(ensemble, true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// Fills the ensemble with the traces of the given rows
	public void ensemble_Indices(Ensemble ensemble, long[] rows, int count, boolean clear) {
		try {
			if (clear)
				ensemble.clearTraces(false);
			traceTable().populateEnsemble(ensemble, rows, count);
			this.currentEnsemble = ensemble;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// Fills the ensemble with count traces from the given row on
	public void loadEnsemble(Ensemble ensemble, long firstRow, int count, boolean clear) {
		try {
			if (clear)
				ensemble.clearTraces(false);
			traceTable().populateEnsemble(ensemble, firstRow, count);
			this.currentEnsemble = ensemble;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void loadTraces(Ensemble ensemble, long firstRow, int count, boolean clear) {
		loadEnsemble(ensemble, firstRow, count, clear);
	}

	public void readTraces(Ensemble ensemble, long firstRow, int count, boolean clear) {
		loadEnsemble(ensemble, firstRow, count, clear);
	}

	// Fills the headers of the ensemble's traces from the trace table
	public void applyHeaders(Ensemble ensemble, boolean clear, boolean refresh) {
		try {
			traceTable().fillEnsembleHeaders(ensemble);
			this.currentEnsemble = ensemble;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void loadEnsemble(Ensemble ensemble, boolean clear, boolean refresh) {
		applyHeaders(ensemble, clear, refresh);
	}

	public void loadGather(Ensemble ensemble, boolean clear, boolean refresh) {
		applyHeaders(ensemble, clear, refresh);
	}

	public void refreshTraces(Ensemble ensemble, boolean clear, boolean refresh) {
		applyHeaders(ensemble, clear, refresh);
	}

	public void refreshDisplay(Ensemble ensemble, boolean clear, boolean refresh) {
		applyHeaders(ensemble, clear, refresh);
	}

	public void prepareEnsemble(Ensemble ensemble, boolean clear, boolean refresh) {
		applyHeaders(ensemble, clear, refresh);
	}

	public void prepare(Ensemble ensemble, boolean clear, boolean refresh) {
		applyHeaders(ensemble, clear, refresh);
	}

	public void fillSparseEnsemble(Ensemble ensemble, boolean clear, boolean refresh) {
		applyHeaders(ensemble, clear, refresh);
	}

	// Offsets first: writes offset, azimuth and midpoint of the ensemble's traces from their source and receiver
	// positions; clear resets the traces' geometry sums, refresh prepares offsets already prepared again
	public void applyOffsets(Ensemble ensemble, boolean clear, boolean refresh) {
		try {
			// Offsets for the whole ensemble come first, then each trace's geometry data.
			com.SoldeBex.Ensemble.Tools_Ensemble.computeAzimuthAndOffset(ensemble);
			for (int t = 0; t < ensemble.traceCount(); t++) {
				com.SoldeBex.Ensemble.EnsembleTrace.GeometryError g = ensemble.trace(t).geometryErrorData();
				if (clear)
					g.clear();
				// Without refresh, only traces not yet prepared are prepared.
				if (refresh || !g.isOffsetAzimuthPrepared)
					g.prepOffAz();
			}
			this.currentEnsemble = ensemble;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void prepareEnsemble(Ensemble ensemble) {
		applyHeaders(ensemble, false, true);
	}

	public void applyGeometry(Ensemble ensemble) {
		applyHeaders(ensemble, false, true);
	}

	public void populateEnsembleUsingTraceIndex(Ensemble ensemble) {
		try {
			traceTable().populateEnsembleUsingTraceIndex(ensemble);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// Writes the ensemble's trace headers back into the trace table
	public void addEnsemble(Ensemble ensemble, boolean first, boolean last) {
		try {
			traceTable().appendEnsemble(ensemble);
			// Appending is closed only when the caller marks the last ensemble.
			if (last)
				traceTable().finishedAppending(null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void processEnsemble(Ensemble ensemble, boolean clear, boolean refresh) {
		applyHeaders(ensemble, clear, refresh);
	}

	public void process(Ensemble ensemble) {
		applyHeaders(ensemble, false, true);
	}

	public void registerEnsemble(Ensemble ensemble) {
		this.currentEnsemble = ensemble;
	}

	public void setEnsemble(Ensemble ensemble) {
		this.currentEnsemble = ensemble;
	}

	public void updateEnsemble(Ensemble ensemble) {
		this.currentEnsemble = ensemble;
	}

	public void finishEnsemble(Ensemble ensemble) {
		try {
			traceTable().saveCurrentSection();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// Drops the killed traces of the ensemble
	public void preserveDeadTracesByBlockIndex(Ensemble ensemble, boolean clear, boolean refresh) {
		ensemble.removeKilledTraces();
	}

	public void rectifySuperset(Ensemble ensemble) {
		ensemble.removeKilledTraces();
	}

	public Object getCurrentSelection() {
		return this.currentSelection;
	}

	// ---------- bin grids ----------

	public Grid3D_Conversion getGrid3D() {
		return this.gridConversion;
	}

	public Grid3D_Conversion getGridConversion() {
		return this.gridConversion;
	}

	public Grid3D_Conversion gridConversion() {
		return this.gridConversion;
	}

	public Grid3D_Conversion getGrid3DConversion() {
		return this.gridConversion;
	}

	public Grid3D_Conversion binGrid() {
		return this.gridConversion;
	}

	public GridGeometry gridGeometry() {
		return this.gridGeometry;
	}

	public GridGeometry getGrid2D() {
		return this.gridGeometry;
	}

	public void setGridGeometry(GridGeometry geometry) {
		// A RotatedGrid goes through setGrid so the grid settings and bin size follow it. Other
		// geometries change only gridGeometry.
		if (geometry instanceof RotatedGrid)
			setGrid((RotatedGrid) geometry);
		else
			this.gridGeometry = geometry;
	}

	// The 2D bin grid: its angle, spacing and origin become the project's grid settings (kept with its parameters),
	// its spacing the offset bin size
	public void setGrid(RotatedGrid grid) {
		this.grid = grid;
		this.gridGeometry = grid;
		this.gridAngle = grid.getAngle();
		this.gridSpacing = grid.getSpacing();
		this.gridOriginX = grid.getOriginX();
		this.gridOriginY = grid.getOriginY();
		ArrayList<String> values = new ArrayList<String>();
		for (double value : new double[] { this.gridAngle, this.gridSpacing, this.gridOriginX, this.gridOriginY })
			values.add(Double.toString(value));
		// Saved only when the values differ from the stored ones, so reopening a project rewrites
		// nothing.
		if (!values.equals(this.parameters.stringList_get(KEYS[GRID_SETTINGS]))) {
			this.parameters.stringList_put(KEYS[GRID_SETTINGS], values);
			saveParameters();
		}
		// Offset bin size is the spacing rounded, with a floor of 1; e.g. 12.5 gives 13 and 0.3
		// gives 1. Listeners hear only when it changes.
		int size = Math.max(1, (int) Math.round(this.gridSpacing));
		if (size != this.binSize) {
			this.binSize = size;
			Messenger.broadcast(Messenger.Message.OffsetBinSizeChanged, this, null);
		}
	}

	public boolean hasGrid() {
		// Spacing 0 means no grid, even though buildGrid still makes a RotatedGrid with it.
		return this.gridSpacing > 0.0;
	}

	// Makes the 2D bin grid from the import settings
	public void buildGrid() {
		RotatedGrid newGrid = new RotatedGrid();
		newGrid.setAngle(this.gridAngle);
		newGrid.setSpacing(this.gridSpacing);
		newGrid.setOrigin(this.gridOriginX, this.gridOriginY);
		setGrid(newGrid);
	}

	public void rebuildGrids() {
		if (this.gridGeometry != null)
			this.gridGeometry.recompute(true);
	}

	public boolean rebinEnabled() {
		return this.rebin;
	}

	public void beginRebin() {
		this.rebin = true;
	}

	public boolean is3D() {
		// The project counts as 3D until a 2D geometry is set; setting one makes it 2D.
		return this.gridConversion != null && this.gridGeometry == null;
	}

	public boolean isGeometry3D() {
		return is3D();
	}

	public boolean isGeometry2D() {
		return !is3D();
	}

	public boolean usesIndexCoordinates() {
		return is3D();
	}

	public boolean gridEditingEnabled() {
		return this.gridGeometry != null;
	}

	public int getBinSize() {
		return this.binSize;
	}

	// ---------- actions ----------

	// Queues the action and runs the queue in an action component, as RefractionProject.runAction does
	public void runAction(ActionBase action) {
		try {
			// The queue is emptied first, so only this action runs.
			this.actionQueue.clearActions();
			this.actionQueue.addAction(action);
			// A component of another type fails the cast; the error is logged and the action does
			// not start.
			com.BrasaLin.Windows.Action.ActionComponent component = (com.BrasaLin.Windows.Action.ActionComponent) SharedApplicationData.singleton().getComponentManager().showAndLockComponent(com.BrasaLin.Windows.Action.ActionComponent.class.getName(), "", "");
			component.start(null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// Queues the export of the shots with the synthetic times of the model given (its velocities)
	public void runExport(SyntheticExportParameters params) {
		// Only the offsets and the output path are taken from the parameters.
		ShotExporter action = new ShotExporter();
		action.writeTraces = true;
		action.offsetNear = params.offsetNear;
		action.offsetMid = params.offsetMid;
		action.offsetFar = params.offsetFar;
		action.offsetStart = params.offsetStart;
		action.offsetEnd = params.offsetEnd;
		action.outputPath = params.outputPath;
		runAction(action);
	}

	public void execute(ActionBase action) {
		runAction(action);
	}

	public void submit(ActionBase action) {
		runAction(action);
	}

	public void applySortAction(ActionBase action) {
		runAction(action);
	}

	public ActionRegistry getActionRegistry() {
		return this.actionQueue;
	}

	public ActionRegistry actionRegistry() {
		return this.actionQueue;
	}

	public void setExternalSorter(ExternalTraceSorter sorter) {
		this.externalSorter = sorter;
	}

	public boolean isSortEnabled() {
		return this.externalSorter != null;
	}

	public void runSort() {
		if (this.externalSorter != null)
			runAction(this.externalSorter);
	}

	public void exportTraces() {
		runSort();
	}

	// ---------- settings ----------

	public boolean units_feet() {
		// False when the parameter is absent.
		return this.parameters.bool_get(KEYS[UNITS_KEY], false);
	}

	public boolean isRefraction() {
		return AppType.isRefraction();
	}

	public boolean isRefractionEnabled() {
		return isReady();
	}

	public boolean isEnabled() {
		return this.active;
	}

	public boolean isOptionAvailable() {
		return isReady();
	}

	public boolean isFlagAvailable() {
		return this.flagEnabled;
	}

	public boolean isFlagEnabled() {
		return this.flagEnabled;
	}

	public void setFlag(boolean value) {
		this.flagEnabled = value;
	}

	public boolean isModeEnabled() {
		return this.modeEnabled;
	}

	public void setMode(boolean value) {
		this.modeEnabled = value;
	}

	public boolean isAdvancedMode() {
		return this.modeEnabled;
	}

	public boolean isExtended() {
		return this.modeEnabled;
	}

	public boolean isBatchMode() {
		return SharedApplicationData.headless;
	}

	/**
	 * A negative inline increment means the inline axis runs the other way.
	 */
	public boolean isMirrored() {
		return this.gridConversion != null && this.gridConversion.inlineIncrement < 0;
	}

	public boolean isAngleEnabled() {
		return this.angleEnabled;
	}

	public void setAngleEnabled(boolean value) {
		this.angleEnabled = value;
	}

	public double getLength() {
		return this.length;
	}

	public void setLength(double value) {
		this.length = value;
	}

	public double getMaxLength() {
		return this.maxLength;
	}

	public void setMaxLength(double value) {
		this.maxLength = value;
	}

	public double getStartAngle() {
		return this.startAngle;
	}

	public void setStartAngle(double value) {
		this.startAngle = value;
	}

	public double getEndAngle() {
		return this.endAngle;
	}

	public void setEndAngle(double value) {
		this.endAngle = value;
	}

	// Value range of the picking display
	public void setRange(double low, double high, double step) {
		this.intervalStart = low;
		this.intervalEnd = high;
		// The step goes into length, the same field getLength returns.
		this.length = step;
		this.intervalStored = true;
	}

	public int getDelayValue() {
		// Rounds half up; e.g. 2.5 gives 3 and -2.5 gives -2.
		return (int) Math.round(this.delayValue);
	}

	public void setDelayValue(double value) {
		this.delayValue = value;
	}

	public void setDelayValue(int value) {
		this.delayValue = value;
	}

	public int getCount() {
		return this.count;
	}

	public void setCount(int value) {
		this.count = value;
	}

	public int getMaxPoints() {
		return this.maxPoints;
	}

	public boolean isStackingEnabled() {
		return this.stackingEnabled;
	}

	public void setStackingEnabled(boolean value) {
		this.stackingEnabled = value;
	}

	public void beginStacking() {
		this.stackingEnabled = true;
	}

	public void endStacking() {
		this.stackingEnabled = false;
	}

	public void beginTraceAccess() {
		this.active = true;
	}

	// Saves the trace headers after a run of trace reads and writes
	public void endTraceAccess() {
		try {
			if (traceTable() != null)
				traceTable().saveCurrentSection();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// ---------- polygons ----------

	public PolygonPaintable getPolygon() {
		return this.polygon;
	}

	public PolygonPaintable getSelection() {
		return this.selection;
	}

	public PolygonPaintable selectionPolygon() {
		return this.selection;
	}

	public void setSelection(PolygonPaintable polygon) {
		this.selection = polygon;
	}

	// the project as the tool that shows a selection polygon on the windows
	public RefractionContext getPicker() {
		return this;
	}

	// Makes the polygon the selection and tells the windows to show it
	public void show(PolygonPaintable polygon) {
		this.selection = polygon;
		this.currentSelection = polygon;
		Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, polygon);
	}

	public boolean isPolygonEnabled() {
		return this.polygon != null && this.polygon.isValid();
	}

	public boolean hasPolygons() {
		return isPolygonEnabled() || (this.selection != null && this.selection.isValid());
	}

	public RefractionContext getPolygonSource() {
		return this;
	}

	// Saves the project's polygon in the project folder
	public void storePolygon() {
		// Without a project, nothing is saved, but the selection is still updated.
		if (this.projectPath != null && this.polygon != null)
			this.polygon.save(this.projectPath + KEYS[POLYGON_FILE]);
		// the polygon drawn is the current selection
		this.currentSelection = this.polygon != null && this.polygon.isValid() ? this.polygon : null;
	}

	// ---------- delay times ----------

	public static DataSources getDataSources() {
		return getInstance().dataSources;
	}

	public DataSources getSources() {
		return this.dataSources;
	}

	public ColumnOrder columnOrder() {
		return this.dataSources.getColumnOrder();
	}

	public DataSources getDelayTimes() {
		return this.dataSources;
	}

	public int getLayerCount() {
		return this.dataSources.getColumnOrder().layerCount();
	}

	public RefractionContext layers() {
		return this;
	}

	public int count() {
		return getLayerCount();
	}

	public DelayTimeControlPoints getControlPoints() {
		// Made on the first call; the field's comment gives the reason it is not made earlier.
		if (this.controlPoints == null) this.controlPoints = new DelayTimeControlPoints();
		return this.controlPoints;
	}

	public DelayTimeMethods.DelayTimeMode getDelayTimeMode() {
		return this.delayTimeMode;
	}

	public void setDelayTimeMode(DelayTimeMethods.DelayTimeMode mode) {
		this.delayTimeMode = mode;
	}

	public void setDelayTimeMode(DelayTimeOptions.DelayTimeMode mode) {
		// The option's mode is converted to the method mode this context stores.
		this.delayTimeMode = mode.toMethod();
	}

	public DelayTimeMethods.DelayTimeMode createMode() {
		return this.delayTimeMode;
	}

	// ---------- ---------- ---------- ---------- ---------- ----------
	// @method        createInitial
	// @description   Starting velocity of each refractor (index 1 to 9): the mean of the positive
	//                values of its velocity column in the shot and receiver tables; 0 where none
	// ---------- ---------- ---------- ---------- ---------- ----------
	public double[] createInitial() {
		// Index 0 stays 0; e.g. velocities 1500, 0 and 1700 give 1600, because the 0 is skipped.
		double[] speeds = new double[10];
		try {
			for (int layer = 1; layer < speeds.length; layer++) {
				String name = Pecos.getColNameVel(layer);
				double sum = 0.0;
				int n = 0;
				for (Table_Abstract table : new Table_Abstract[] { this.shotTable, this.receiverTable }) {
					if (table == null || !table.column_exists(name))
						continue;
					int column = table.column_indexOfColumn(name);
					for (int row = 0; row < table.row_count(); row++) {
						double v = table.getDouble(row, column);
						if (v > 0.0) {
							sum += v;
							n++;
						}
					}
				}
				speeds[layer] = n > 0 ? sum / n : 0.0;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return speeds;
	}

	// what the delay-time runs solve
	public DelayTimeSettings getOptions() {
		return this.delayTimeSettings;
	}

	public DelayTimeSources.DelayTimeSource getDelayTimeSource() {
		return this.delayTimeSource;
	}

	public void setDelayTimeSource(DelayTimeSources.DelayTimeSource source) {
		this.delayTimeSource = source;
	}

	// the project's tables as the store of the delay-time results
	public RefractionContext getDelayTimeModel() {
		return this;
	}

	protected Table_Abstract tableNamed(String tableName) throws Exception {
		// Any name other than the receiver table's, compared without case, gives the shot table.
		// With no shot table, the caller's next step fails and is logged.
		if (this.receiverTable != null && this.receiverTable.name().equalsIgnoreCase(tableName))
			return this.receiverTable;
		return this.shotTable;
	}

	// Sets the column of the named table to the value in every row
	public void set(String tableName, String columnName, double value) {
		try {
			Table_Abstract table = tableNamed(tableName);
			int index = table.column_exists(columnName) ? table.column_indexOfColumn(columnName) : table.column_append(columnName, DataType.Double);
			table.column_setToValue(index, value);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// Sets the column of the named table to the value in the row of the shot or receiver id
	public void set(String tableName, String columnName, int id, double value) {
		try {
			Table_Abstract table = tableNamed(tableName);
			// The row map is chosen by which table came back, not by the name given.
			HashMap_Integer map = table == this.receiverTable ? this.receiverIndexMap : this.shotIndexMap;
			// An unknown id writes nothing and adds no column.
			if (!map.containsKey(id))
				return;
			int index = table.column_exists(columnName) ? table.column_indexOfColumn(columnName) : table.column_append(columnName, DataType.Double);
			table.putDouble(map.get(id), index, value);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// ---------- models of the project ----------

	protected TomographyModel tomographyModel;
	protected com.BrasaLin.Refraction.Tomography.VNS.TomographyModel stationModel;
	protected PointPlot pointPlot;
	protected SparseCmpGatherManager gatherManager;
	protected MoveoutTrendGrid moveoutTrend;
	protected VelocityModel velocityModel;
	protected StackCollection stackCollection;
	protected EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence();

	public static RefractionContext getRefractionContext() {
		return getInstance();
	}

	// Sets the project's defaults where no project is open yet
	public void defaultRefractionContext_Set() {
		// The tables are read only if they are still missing.
		if (this.parameters == null)
			this.parameters = new ParameterTree();
		prepare();
	}

	// the stations of the VNS tomography
	public com.BrasaLin.Refraction.Tomography.VNS.TomographyModel tomographyModel() {
		if (this.stationModel == null)
			this.stationModel = new com.BrasaLin.Refraction.Tomography.VNS.TomographyModel();
		return this.stationModel;
	}

	public TomographyModel getTomographyModel() {
		// Null while no project is open. It is made once per context, so reopening a project on
		// this same object keeps it.
		if (this.tomographyModel == null && this.projectPath != null)
			this.tomographyModel = new TomographyModel(this.projectPath + KEYS[TOMOGRAPHY_FILE]);
		return this.tomographyModel;
	}

	public PointPlot getPointPlot() {
		if (this.pointPlot == null)
			this.pointPlot = new PointPlot();
		return this.pointPlot;
	}

	// the sparse CMP gathers of the project
	public SparseCmpGatherManager getGatherManager() {
		if (this.gatherManager == null && this.projectPath != null)
			this.gatherManager = new SparseCmpGatherManager(getDirectory(KEYS[GATHERS_FOLDER]));
		return this.gatherManager;
	}

	public SparseCmpGatherManager getSparseCmpGatherManager() {
		return getGatherManager();
	}

	public SparseCmpGatherManager getCmpGatherManager() {
		return getGatherManager();
	}

	public boolean isSparseMode() {
		return this.gatherManager != null;
	}

	public boolean isCmpMode() {
		return !isSparseMode() && is3D();
	}

	// the moveout trends of the project
	public MoveoutTrendGrid getMoveoutTrend() {
		if (this.moveoutTrend == null) {
			// The cell size comes from the parameters and defaults to 5000; the maximum length is
			// 5000 while none is set. It is made once, so later changes to either do not reach it.
			double cellSize = this.parameters.double_get(KEYS[TREND_SETTINGS], 5000.0);
			this.moveoutTrend = new MoveoutTrendGrid(cellSize, this.maxLength > 0.0 ? this.maxLength : 5000.0, 1000.0);
		}
		return this.moveoutTrend;
	}

	public MoveoutTrendGrid moveoutTrend() {
		return getMoveoutTrend();
	}

	// ---------- ---------- ---------- ---------- ---------- ----------
	// @method        getVelocityModel
	// @description   The layered model of the refractors below the surface elevation grid:
	//                region k has the mean velocity of layer k and reaches down to the mean
	//                depth of the base of layer k in the shot and receiver tables; the deepest
	//                refractor reaches down as far again as the interfaces above it
	// ---------- ---------- ---------- ---------- ---------- ----------
	public VelocityModel getVelocityModel() {
		// Built once and then cached; later table changes do not reach it.
		if (this.velocityModel != null)
			return this.velocityModel;
		this.velocityModel = new VelocityModel();
		try {
			int layers = this.dataSources.getColumnOrder().layerCount();
			// One more slot than the layer count; the last slot is the region below the deepest
			// refractor.
			float[] depths = new float[layers + 1];
			float[] velocities = new float[layers + 1];
			double surface = 0.0;
			int surfaceCount = 0;
			for (int k = 0; k <= layers; k++) {
				double depthSum = 0.0, velocitySum = 0.0;
				int depthCount = 0, velocityCount = 0;
				for (Table_Abstract table : new Table_Abstract[] { this.shotTable, this.receiverTable }) {
					// A table without the surface elevation column is skipped entirely, so its
					// velocities are not counted either.
					if (table == null || !table.column_exists(Pecos.getColNameElev(0)))
						continue;
					int top = table.column_indexOfColumn(Pecos.getColNameElev(0));
					int base = table.column_exists(Pecos.getColNameElev(k + 1)) ? table.column_indexOfColumn(Pecos.getColNameElev(k + 1)) : -1;
					int speed = table.column_exists(Pecos.getColNameVel(k)) ? table.column_indexOfColumn(Pecos.getColNameVel(k)) : -1;
					for (int row = 0; row < table.row_count(); row++) {
						if (k == 0) {
							surface += table.getDouble(row, top);
							surfaceCount++;
						}
						if (base >= 0 && k < layers) {
							// Thickness down to layer k is the surface elevation minus the
							// elevation of the base column k + 1.
							depthSum += table.getDouble(row, top) - table.getDouble(row, base);
							depthCount++;
						}
						if (speed >= 0 && table.getDouble(row, speed) > 0.0) {
							velocitySum += table.getDouble(row, speed);
							velocityCount++;
						}
					}
				}
				double above = k > 0 ? depths[k - 1] : 0.0;
				// A layer base is never shallower than the one above. The deepest region, or a
				// layer with no base column, reaches twice the depth above; e.g. bases at 10 and
				// 30 put the deepest region down to 60.
				depths[k] = (float) (k < layers && depthCount > 0 ? Math.max(above, depthSum / depthCount) : 2.0 * above);
				// A layer without positive velocities takes the velocity of the layer above; the
				// surface layer falls back to 0.
				velocities[k] = (float) (velocityCount > 0 ? velocitySum / velocityCount : (k > 0 ? velocities[k - 1] : 0.0));
			}
			// Regions are set only when the surface velocity and the deepest depth are both
			// positive; otherwise the model keeps its defaults.
			if (velocities[0] > 0.0f && depths[layers] > 0.0f)
				this.velocityModel.setRegions(depths, velocities);
			// Without an inline bin size, the surface grid uses bins of 100.
			double size = this.gridConversion.inlineBinSize() > 0.0 ? this.gridConversion.inlineBinSize() : 100.0;
			this.velocityModel.setSurface(RefractionUtil.loadGrid(size, size, Pecos.getColNameElev(0), true), surfaceCount > 0 ? surface / surfaceCount : 0.0);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return this.velocityModel;
	}

	public StackCollection getStackCollection() {
		if (this.stackCollection == null && this.projectPath != null)
			this.stackCollection = new StackCollection(getDirectory(KEYS[STACKS_FOLDER]));
		return this.stackCollection;
	}

	// the stacks of the project, by key
	public StackManager getStackManager() {
		if (this.stackManager == null)
			this.stackManager = new StackManager();
		return this.stackManager;
	}

	// the profile fields of the project's stack attributes, by name: those the stack windows edit in the stack manager
	public SettingsCollection settingsCollection() {
		if (this.settingsCollection == null)
			this.settingsCollection = new SettingsCollection();
		// Refilled from the stack manager on every call; a key the manager no longer has keeps its
		// old entry.
		for (String key : getStackManager().keys())
			this.settingsCollection.put(key, getStackManager().getSettings(key));
		return this.settingsCollection;
	}

	// the stack versions of the project
	public XtBuffer getBuffer() {
		if (this.stackBuffer == null)
			this.stackBuffer = new XtBuffer();
		return this.stackBuffer;
	}

	// the stack settings of the project, one per quality
	public StackInfo stackInfo() {
		if (this.stackInfo == null)
			this.stackInfo = new StackInfo();
		return this.stackInfo;
	}

	public EnsembleWorker_Sequence getSequence() {
		return this.sequence;
	}

	public void setSequence(EnsembleWorker_Sequence sequence) {
		this.sequence = sequence;
	}

	// ---------- models of the refraction tools ----------

	protected Guard guard;
	protected HybridModel hybridModel;
	protected FwiModel fwiModel;
	protected GliLayer refractionLayer;
	protected GliModel gliModel;
	protected Probe selectedProbe;
	protected TomographyInput tomographyInput;
	protected TomographySection tomography;
	protected AirVelocity airVelocity;
	protected RefractionPath path;
	protected Grid projectGrid;
	protected Grid hitGrid;
	protected BinGrid binGrid;

	// the uphole model in use; null until one is selected
	public Guard getGuard() {
		return this.guard;
	}

	public void setGuard(Guard guard) {
		this.guard = guard;
	}

	// the uphole model in use as the source of the column pickers' table
	public Guard getTable() {
		return this.guard;
	}

	public HybridModel getHybridModel() {
		if (this.hybridModel == null)
			this.hybridModel = new HybridModel();
		return this.hybridModel;
	}

	// the FWI model in use; null until a project is loaded
	public FwiModel getFwiModel() {
		return this.fwiModel;
	}

	public void setFwiModel(FwiModel model) {
		this.fwiModel = model;
	}

	// the layer of the GLI models shown on the maps
	public GliLayer getRefractionLayer() {
		if (this.refractionLayer == null)
			this.refractionLayer = new GliLayer();
		return this.refractionLayer;
	}

	// Makes the folder of a new GLI model in the models folder and makes it the current model
	public void addModel(GliModel model) {
		try {
			Tools_FileSystem.confirmSubDirectoryExists(getModelFolder(), model.getName());
			this.gliModel = model;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// the GLI probe in use; null until one is added
	public Probe getSelectedProbe() {
		return this.selectedProbe;
	}

	// Makes the folder of a new probe in the probes folder and selects it
	public void addProbe(Probe probe) {
		try {
			Tools_FileSystem.confirmSubDirectoryExists(getProbesDirectory(), probe.getName());
			this.selectedProbe = probe;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// the rays of the refraction tomography; null until one is run
	public TomographyInput getTomographyInput() {
		return this.tomographyInput;
	}

	public void setTomographyInput(TomographyInput input) {
		this.tomographyInput = input;
	}

	// the VNS tomography result; null until one is run
	public TomographySection getTomography() {
		return this.tomography;
	}

	public void setTomography(TomographySection tomography) {
		this.tomography = tomography;
	}

	public AirVelocity getAirVelocity() {
		if (this.airVelocity == null)
			this.airVelocity = new AirVelocity();
		return this.airVelocity;
	}

	// the path of the moveout trend
	public RefractionPath getPath() {
		if (this.path == null)
			this.path = new RefractionPath();
		return this.path;
	}

	// ---------- grids over the project ----------

	// A grid with the project's bin grid geometry
	public Grid createGrid() {
		return new Grid(this.gridConversion);
	}

	// ---------- ---------- ---------- ---------- ---------- ----------
	// @method        createGrid
	// @param         double inlineBinSize, double crosslineBinSize, double fillDistance
	// @description   A grid at the angle of the project's bin grid, with the specified bin sizes,
	//                covering the shots and receivers; empty bins are filled from samples
	//                within the fill distance (world units)
	// ---------- ---------- ---------- ---------- ---------- ----------
	public Grid createGrid(double inlineBinSize, double crosslineBinSize, double fillDistance) {
		Grid grid = new Grid();
		try {
			grid.setOrigin(this.gridConversion.originX(), this.gridConversion.originY());
			grid.setInlineAngle(this.gridConversion.inlineAngle());
			grid.setBinSize(inlineBinSize, crosslineBinSize);
			grid.computeInternals(true);
			boolean found = addToRange(grid, this.shotTable, fillDistance);
			// The call comes before the ||, so receivers widen the range even when shots were
			// already found.
			found = addToRange(grid, this.receiverTable, fillDistance) || found;
			// With no shot or receiver positions, the grid gets one bin each way rather than none.
			if (!found)
				grid.setBinCounts(1, 1);
			// Fill distance is converted from world units to bins, using the smaller bin side with
			// a floor of 1; e.g. 250 with bins of 25 by 50 gives 10 bins.
			grid.setFillDistance(fillDistance / Math.max(1.0, Math.min(grid.inlineBinSize(), grid.crosslineBinSize())));
			grid.allocate();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return grid;
	}

	// Expands the grid's range by the positions of the table (its columns 1 and 2)
	protected boolean addToRange(Grid grid, Table_Abstract table, double radius) throws Exception {
		// Positions are read from columns 1 and 2, so fewer than three columns gives nothing. An
		// empty table adds nothing and reports false.
		if (table == null || table.column_count() < 3)
			return false;
		for (int row = 0; row < table.row_count(); row++)
			grid.addToRangeFinder(table.getDouble(row, 1), table.getDouble(row, 2), radius);
		return table.row_count() > 0;
	}

	// the project's grid shared by the map tools
	public Grid getGrid() {
		// Built from the bin grid as it is at the first call; later grid changes do not reach it.
		if (this.projectGrid == null)
			this.projectGrid = createGrid();
		return this.projectGrid;
	}

	// the grid of the trace hit counts
	public Grid hitGrid() {
		if (this.hitGrid == null)
			this.hitGrid = createGrid();
		return this.hitGrid;
	}

	public GridGeometry getGridGeometry() {
		return this.gridGeometry;
	}

	// the bins of the project with their traces
	public BinGrid getBinGrid() {
		if (this.binGrid == null && this.projectPath != null)
			this.binGrid = new BinGrid(this.projectPath + KEYS[BIN_FILE]);
		return this.binGrid;
	}
}
