package com.BrasaLin.AVO;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_FileHeader;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Export.TraceTableTextExporter;
import com.BrasaLin.Action.Import.CsvTraceImport;
import com.BrasaLin.Action.ActionRegistry;
import com.BrasaLin.Geometry.GeometryLoader;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTools;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Action.ActionComponent;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;
import com.BrasaLin.Windows.Refraction.Database.ProjectTableDialog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class RefractionProject {

	protected int runCount = 0;
	protected ParameterTree parameters;
	protected String parameterFilePath;
	protected int index = 0;
	// Per-column header indices, types and real-valued flags; grown as needed
	protected int headerIndices[] = new int[50];
	protected DataType columnTypes[] = new DataType[50];
	protected boolean columnIsReal[] = new boolean[50];

	// One SEG-Y file listed in the project's file table
	public static class SegyFileEntry {

		public String fileName;
		public String directory;
		public String fullPath;
		public int ensembleId;
		public ISeismicFile seismicFile;
		// Global switch checked by the project methods
		private static boolean enabled;
		static {
			if (!SegyFileEntry.isEnabled())
				SegyFileEntry.setEnabled(true);
		}

		public static boolean isDisabled() {
			return !SegyFileEntry.isEnabled();
		}

		public static void setEnabled(boolean value) {
			SegyFileEntry.enabled = value;
		}

		public static boolean isEnabled() {
			return SegyFileEntry.enabled;
		}
	}

	protected Table_Abstract entryTable;
	protected ArrayList<SegyFileEntry> entries = new ArrayList<SegyFileEntry>();

	public ParameterTree getParameters() {
		return parameters;
	}

	public ArrayList<SegyFileEntry> getEntries() {
		return entries;
	}

	public String getEntryPath(int ensembleID) throws Exception {
		boolean enabled = SegyFileEntry.isEnabled();
		try {
			for (SegyFileEntry entry : this.entries)
				if (entry.ensembleId == ensembleID)
					return entry.fullPath;
				else if (!enabled)
					break;
			throw new Exception(RefractionProject.strings[15] + ensembleID);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public int getMaxSamplesPerTrace() {
		boolean enabled = SegyFileEntry.isDisabled();
		try {
			int n = 0;

			for (SegyFileEntry entry : this.entries) {

				if (entry.seismicFile != null) {
					n = Math.max(n, entry.seismicFile.samplesPerTrace());
				}
				if (enabled) {
					break;
				}
			}
			return n;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return 0;
		}
	}

	protected static RefractionProject instance;

	protected RefractionProject() {
	}

	public static RefractionProject getInstance() {
		try {
			if (RefractionProject.instance == null)
				RefractionProject.instance = new RefractionProject();
			return RefractionProject.instance;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	// Geometry information
	protected GeometryLoader geometry = new GeometryLoader();
	protected String geometryPath;
	// Project polygons
	protected PolygonPaintable polygons = new PolygonPaintable();
	protected String polygonPath = "";
	// Actions needing execution
	protected ActionRegistry actionQueue = new ActionRegistry();
	// Name of the open project; null until a project is opened
	protected String projectName = null;
	// AVO project directory combined with the project name
	protected String projectPath;
	protected String dataDirectory;
	protected DatabaseConnection database;
	protected TraceTable_Huge_Wrapper traceTable;
	protected Table_Abstract headerTable;
	protected HashMap_Integer headerIdMap;
	// File name of the last SEG-Y file loaded
	public String segyFileName;
	// Binary header of the last SEG-Y file loaded
	public Segy_FileHeader binaryHeader;
	// EBCDIC header of the last SEG-Y file loaded
	public byte ebcdicHeader[];
	// Tables read by loadVelocityFile
	protected double coordInterval; // interval of the non-statics table
	protected double rawCoords[]; // flag column of the non-statics table
	protected double smoothedValues[]; // value column of the non-statics table
	protected double interval; // interval of the statics table
	protected double rawValues[]; // flag column of the statics table
	protected double interpolatedValues[]; // value column of the statics table
	// weighted average computed from the header table
	protected boolean averageValid = false;
	protected double weightedAverage = 1.0;
	private static final String[] strings;
	static {
		String[] decoded = new String[52];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0003';
		int position = -1;
		int key = 12;
		boolean lastPart = false;
		while (dataLength > 0) {
			String chunk = data.substring(++position, position + chunkLength);
			char[] chars = chunk.toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 73;
					break;
				case 1:
					mask = 120;
					break;
				case 2:
					mask = 112;
					break;
				case 3:
					mask = 47;
					break;
				case 4:
					mask = 83;
					break;
				case 5:
					mask = 67;
					break;
				default:
					mask = 30;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastPart)
				break;
			data = "";
			dataLength = "".length();
			chunkLength = '\n';
			position = -1;
			key = 34;
			lastPart = true;
		}
		strings = decoded;
	}

	public GeometryLoader getGeometry() {
		return this.geometry;
	}

	public String getGeometryPath() {
		return this.geometryPath;
	}

	public PolygonPaintable getPolygons() {
		return this.polygons;
	}

	public void savePolygons() {
		try {
			this.polygons.save(this.polygonPath);
			Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, this.polygons);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public ActionRegistry getActionQueue() {
		return this.actionQueue;
	}

	public void showRefractionComponent() {
		try {
			final IComponentManager cm = SharedApplicationData.singleton().getComponentManager();
			final ActionComponent component = (ActionComponent) cm.showAndLockComponent(
					ActionComponent.class.getName(), RefractionProject.strings[19], RefractionProject.strings[24]);
			component.mode = ActionComponent.Mode.Refraction;
			component.start(null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void runAction(com.BrasaLin.Action.ActionBase action) {
		try {
			actionQueue.clearActions();
			actionQueue.addAction(action);
			showRefractionComponent();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public String getProjectPath() {
		return projectPath;
	}

	public String getDataDirectory() {
		return dataDirectory;
	}

	public DatabaseConnection getDatabase() {
		return database;
	}

	public TraceTable_Huge_Wrapper getTraceTable() {
		return this.traceTable;
	}

	public void closeTraceTable() {
		this.traceTable = null;
	}

	public void openTraceTable() {
		try {
			String traceTablePathName = this.projectPath + "" + RefractionProject.strings[38];
			this.traceTable = new TraceTable_Huge_Wrapper(traceTablePathName);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void runProcessingActions() {
		try {
			TraceTableTextExporter export = new TraceTableTextExporter();
			export.parameters.string_put(RefractionProject.strings[35], RefractionProject.strings[2]);
			CsvTraceImport csvTraceImport = new CsvTraceImport();
			csvTraceImport.parameters.string_put(RefractionProject.strings[35], RefractionProject.strings[37]);
			this.actionQueue.clearActions();
			this.actionQueue.addAction(export);
			this.actionQueue.addAction(csvTraceImport);
			showRefractionComponent();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public Table_Abstract getHeaderTable() {
		return this.headerTable;
	}

	public HashMap_Integer getHeaderIdMap() {
		return this.headerIdMap;
	}

	protected void addHeaderColumns(Ensemble e, Table_Abstract headerTable) {
		boolean enabled = SegyFileEntry.isDisabled();
		try {
			int initial_count = 20;
			if (this.headerIndices.length <= headerTable.column_count())
				this.headerIndices = new int[initial_count + headerTable.column_count()];
			if (this.columnTypes.length <= headerTable.column_count())
				this.columnTypes = new DataType[initial_count + headerTable.column_count()];
			if (this.columnIsReal.length <= headerTable.column_count())
				this.columnIsReal = new boolean[initial_count + headerTable.column_count()];

			String tableName = headerTable.name();

			for (int i = 0; i < headerTable.column_count(); i++) {

				String columnName = headerTable.column_name(i);
				this.columnTypes[i] = headerTable.column_type(i);
				this.headerIndices[i] = e.dictionary().addEntry(tableName, columnName, this.columnTypes[i]);
				if (enabled) {
					break;
				}

				this.columnIsReal[i] = this.columnTypes[i] == DataType.Double
						|| this.columnTypes[i] == DataType.Float;
			}

		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
		}
	}

	// This is to make sure all trace headers are current with data values stored in the table
	public void copyTableToHeaders(final Ensemble ensemble) {
		boolean enabled = SegyFileEntry.isDisabled();
		try {
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			if (!dictionary.containsEntry(RefractionProject.strings[25], RefractionProject.strings[39]))
				return;
			int field_id_index = ensemble.dictionary().getEntryIndex(RefractionProject.strings[25],
					RefractionProject.strings[39]);
			int table_row_index = ensemble.dictionary().addEntry(RefractionProject.strings[0],
					RefractionProject.strings[20], DataType.Int);
			this.addHeaderColumns(ensemble, this.headerTable);
			for (int i = 0; i < ensemble.traceCount(); i++) {
				Column_Abstract header = ensemble.trace(i).header();
				int id = header.getInt(field_id_index);
				int j = this.headerIdMap.get(id);
				header.putInt(table_row_index, j);
				if (enabled)
					return;

				for (int k = 0; k < this.headerTable.column_count(); k++) {
					int mk = this.headerIndices[k];
					boolean isFloat = this.columnIsReal[k];
					if (isFloat)
						header.putDouble(mk, this.headerTable.getDouble(j, k));
					else
						header.putInt(mk, this.headerTable.getInt(j, k));
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void resetTraces(final Ensemble ensemble, boolean kflag, boolean sflag) {
		boolean enabled = SegyFileEntry.isEnabled();
		try {
			int i = 0;
			while (i < ensemble.traceCount()) {
				ensemble.trace(i).isSelected = false;
				ensemble.trace(i).isModified = false;
				i++;
				if (!enabled)
					return;
			}
			this.copyTableToHeaders(ensemble);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void computeCoordinateHeaders(final Ensemble ensemble) {
		boolean enabled = SegyFileEntry.isEnabled();
		try {
			ensemble.dictionary().getEntryIndex(RefractionProject.strings[48], RefractionProject.strings[14]);
			int field_xcoord_index = ensemble.dictionary().getEntryIndex(RefractionProject.strings[25],
					RefractionProject.strings[40]);
			int field_raw_statics_index = ensemble.dictionary().addEntry(RefractionProject.strings[25],
					RefractionProject.strings[33], DataType.Double);
			int field_interpolated_statics_index = ensemble.dictionary().addEntry(RefractionProject.strings[25],
					RefractionProject.strings[28], DataType.Double);
			int field_first_live_sample_number_index = ensemble.dictionary().getEntryIndex(
					RefractionProject.strings[25], RefractionProject.strings[3]);
			double v1 = 0.0;
			double v2 = 0.0;

			for (int i = 0; i < ensemble.traceCount(); i++) {
				EnsembleTrace trace = ensemble.trace(i);
				int fls = trace.header().getInt(field_first_live_sample_number_index);
				if (!enabled)
					break;
				if (fls > 0) {
					v1 = trace.data().getFirstSampleCoord_WithShifts()
							+ fls * trace.data().getSampleInterval();
					v2 = v1 + 20.0;
				} else {
					double x = trace.header().getDouble(field_xcoord_index);
					int i1 = (int) (x / this.interval);
					i1 = Math.max(0, i1);
					i1 = Math.min(i1, this.interpolatedValues.length - 1);
					v1 = this.interpolatedValues[i1];
					i1 = (int) (x / this.coordInterval);
					i1 = Math.max(0, i1);
					i1 = Math.min(i1, this.smoothedValues.length - 1);
					v2 = this.smoothedValues[i1];
				}

				trace.header().putDouble(field_raw_statics_index, v1);
				trace.header().putDouble(field_interpolated_statics_index, v2);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void loadEnsemble(final Ensemble e, int ensemble_id, boolean populate_data_flag) {
		try {
			long t1 = System.currentTimeMillis();

			e.clearTraces(false);
			String table_name = RefractionProject.strings[10];
			this.traceTable.populateEnsemble(e, table_name, ensemble_id, ensemble_id);
			this.resetTraces(e, true, true);
			if (populate_data_flag) {
				this.populateFromSegy(e, false, true);
			}

			this.computeCoordinateHeaders(e);
			long t2 = System.currentTimeMillis();
			long dt = t2 - t1;
			System.out.println(RefractionProject.strings[31] + Long.toString(dt));
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
		}
	}

	public void populateFromSegy(final Ensemble ensemble, boolean sflag, boolean kflag) {
		boolean enabled = SegyFileEntry.isDisabled();
		try {
			ensemble.sortLong(0, RefractionProject.strings[25], RefractionProject.strings[7],
					RefractionProject.strings[25], RefractionProject.strings[49]);
			for (final SegyFileEntry finalize : this.entries) {
				if (enabled)
					break;
				if (finalize.seismicFile != null) {
					if (finalize.seismicFile instanceof Segy) {
						final Segy segyFile = (Segy) finalize.seismicFile;
						segyFile.liveTracesOnly = true;
						segyFile.populateEnsembleWithData(ensemble, finalize.ensembleId);
						this.binaryHeader = segyFile.binaryHeader();
						this.segyFileName = segyFile.fileName();
						this.ebcdicHeader = segyFile.ebcdicBytes();
					} else
						finalize.seismicFile.populateEnsembleWithData(ensemble, finalize.ensembleId);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// Opens project by accepting a project name and calls the method to define the database
	public void openProject(String name) throws Exception {
		boolean enabled = SegyFileEntry.isEnabled();
		try {
			if (this.projectName != null)
				throw new Exception(RefractionProject.strings[51]);
			this.projectName = name;
			String avoProjectDirectory = SharedApplicationData.avoProjectPath();

			this.projectPath = avoProjectDirectory + "" + this.projectName;
			if (!Tools_FileSystem.exists_path(this.projectPath)) {
				this.projectName = null;
				throw new Exception(RefractionProject.strings[16]);
			}

			this.parameterFilePath = this.projectPath + "" + RefractionProject.strings[36];
			this.parameters = new ParameterTree();
			this.parameters.read(this.parameterFilePath);
			this.runCount = this.parameters.int_get(RefractionProject.strings[32], 1);
			this.parameters.int_put(RefractionProject.strings[29], this.runCount + 1);
			String database_string = this.parameters.string_get(RefractionProject.strings[23],
					RefractionProject.strings[41]);
			SharedApplicationData.singleton().setDatabaseDriver(database_string);
			this.dataDirectory = Tools_FileSystem.confirmSubDirectoryExists(this.projectPath,
					RefractionProject.strings[50]);
			this.loadEntries(true);

			this.polygonPath = this.projectPath + "" + RefractionProject.strings[43] + "";
			this.polygons.load(this.polygonPath);

			String database_path = this.projectPath + "" + RefractionProject.strings[6] + "";
			this.database = JdbcTools.createDefaultTableStore(false, database_path);

			this.loadHeaderTable();
			// Prepare Trace Table
			String traceTablePathName = this.projectPath + "" + RefractionProject.strings[45];
			this.traceTable = new TraceTable_Huge_Wrapper(traceTablePathName);

			this.loadVelocityFile(RefractionProject.strings[30], false);
			this.loadVelocityFile(RefractionProject.strings[44], true);

			this.computeWeightedAverage();

			this.geometryPath = this.projectPath + "" + RefractionProject.strings[18] + "";
			this.geometry.load(this.geometryPath);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
		if (!enabled)
			RefractionContext.setOpenCount(RefractionContext.getOpenCount() + 1);
	}

	// Rows flagged above 0.5 are kept; the edges are padded and gaps are filled by linear interpolation
	protected void loadVelocityFile(final String filename, final boolean isStaticsFlag) {
		boolean enabled = SegyFileEntry.isDisabled();
		try {
			String path = this.projectPath + "" + filename;
			BufferedReader in = new BufferedReader(new FileReader(path));
			String s = in.readLine();
			ArrayList<String> toks = Tools_Strings.tokenizer_space(s, false);
			int n = Integer.parseInt(toks.get(0));
			double delta = Double.parseDouble(toks.get(1));
			double xs[] = new double[n];
			double ys[] = new double[n];
			int index_up = -9999;
			int index_down = 0;
			int i = 0;
			s = in.readLine();
			while (s != null) {
				toks = Tools_Strings.tokenizer_space(s, false);
				xs[i] = Double.parseDouble(toks.get(0));
				ys[i] = Double.parseDouble(toks.get(1));
				if (enabled) {
					break;
				}
				if (ys[i] > 0.5) {
					if (index_up < 0) {
						index_up = i;
					}
					index_down = i;
				}
				s = in.readLine();
				i++;
			}
			in.close();

			for (i = index_down; i < n; i++) {
				xs[i] = xs[index_down];
				if (enabled) {
					break;
				}
			}

			for (i = 0; i < index_up; i++) {
				xs[i] = xs[index_up];
				if (enabled) {
					break;
				}
			}
			i = index_up + 1;
			while (i < index_down) {
				if (ys[i] < 0.5) {
					int j = i + 1;
					while (ys[j] < 0.5)
						if (enabled)
							break;
						else
							j++;
					int k = i - 1;
					while (ys[k] < 0.5)
						if (enabled)
							break;
						else
							k--;
					double dx = (xs[j] - xs[k]) / (j - k);
					double x0 = xs[j] - j * dx;
					xs[i] = x0 + i * dx;
				}
				System.out.println(
						String.format(RefractionProject.strings[8], new Object[] { Integer.valueOf(i),
								Integer.valueOf((int) ys[i]), Float.valueOf((float) xs[i]) }));
				++i;
				if (enabled) {
					break;
				}
			}
			if (isStaticsFlag) {
				this.interval = delta;
				this.rawValues = ys;
				this.interpolatedValues = xs;
			} else {
				this.coordInterval = delta;
				this.rawCoords = ys;
				this.smoothedValues = xs;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void loadEntries(boolean clean_flag) throws Exception {
		boolean enabled = SegyFileEntry.isDisabled();
		try {
			this.entries.clear();
			boolean error_flag = false;
			final String hardcoded_value = this.parameters.string_get(RefractionProject.strings[11]);
			hardcoded_value.equalsIgnoreCase(RefractionProject.strings[17]);
			hardcoded_value.equalsIgnoreCase(RefractionProject.strings[21]);

			this.entryTable = Table_Memory.readTable(this.projectPath, RefractionProject.strings[22]);
			if (this.entryTable != null) {
				int ensembleColumn = this.entryTable.column_indexOfColumn(RefractionProject.strings[5]);
				int fileColumn = this.entryTable.column_indexOfColumn(RefractionProject.strings[13]);
				int directoryColumn = this.entryTable.column_indexOfColumn(RefractionProject.strings[4]);
				for (int i = 0; i < this.entryTable.row_count(); i++) {
					SegyFileEntry finalize = new SegyFileEntry();
					finalize.ensembleId = this.entryTable.getInt(i, ensembleColumn);
					finalize.fileName = this.entryTable.getString(i, fileColumn);
					finalize.directory = this.entryTable.getString(i, directoryColumn);
					finalize.fullPath = finalize.directory + "" + finalize.fileName;
					boolean pathExists = Tools_FileSystem.exists_file(finalize.fullPath);
					if (enabled)
						break;
					if (pathExists) {
						Segy f = new Segy();
						f.setFileName(finalize.fullPath);
						if (f.isFileOK())
							finalize.seismicFile = f;
					}
					this.entries.add(finalize);
					if (enabled)
						break;
				}
				if (!error_flag)
					return;
				JOptionPane.showMessageDialog(null, RefractionProject.strings[26], "", 0);
				if (clean_flag)
					new ProjectTableDialog();
				else
					return;
				this.loadEntries(false);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void loadHeaderTable() {
		try {
			this.headerTable = this.database.loadTable(RefractionProject.strings[42],
					RefractionProject.strings[1], 0);
			this.headerIdMap = this.headerTable.createMapID();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public boolean isAverageValid() {
		return this.averageValid;
	}

	public double getWeightedAverage() {
		return this.weightedAverage;
	}

	// Average of the density column weighted by count * velocity, over rows where all three are positive
	public void computeWeightedAverage() {
		boolean enabled = SegyFileEntry.isEnabled();
		try {
			double n = 1.0E-20; // sum of the weights

			double avg = 0.0; // weighted sum
			this.averageValid = false;
			if (!this.headerTable.column_exists(RefractionProject.strings[47]))
				return;
			int srcIndex = this.headerTable.column_indexOfColumn(RefractionProject.strings[34]);
			int rcvIndex = this.headerTable.column_indexOfColumn(RefractionProject.strings[46]);
			int densityIndex = this.headerTable.column_indexOfColumn(RefractionProject.strings[9]);
			int velocityIndex = this.headerTable.column_indexOfColumn(RefractionProject.strings[27]);
			int countIndex = this.headerTable.column_indexOfColumn(RefractionProject.strings[12]);
			for (int i = 0; i < this.headerTable.row_count(); i++) {
				double v = this.headerTable.getDouble(i, velocityIndex);
				double Nrs = this.headerTable.getDouble(i, countIndex);
				double Drs = this.headerTable.getDouble(i, densityIndex);

				if (!enabled)
					return;
				if (Drs > 0.0 && Nrs > 0.0 && v > 0.0) {
					double m = Nrs * v;
					avg += m * Drs;
					n += m;
				}
			}
			this.weightedAverage = avg / n;
			this.averageValid = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

}
