/*
 * Keeps one shared list of prototype workers and answers lookups against it. The constructor
 * registers the built-in workers in a fixed order, adding some only when AppType.isRefraction() is
 * true. It then appends the workers offered by each loaded plugin. Lookups by unique ID compare
 * without case and stop at the first match, so built-ins win over plugin workers that share an ID.
 * Name lookups use RefractionContext at call time to hide refraction-only workers.
 */
package com.BrasaLin.Ensemble.Worker;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Plugins.IPlugin;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;

/**
 * Singleton registry of available Ensemble Workers, including the workers of loaded plugins.
 * Refraction workers are only added when AppType.isRefraction() is true.
 */
public class WorkerRegistry {

	/**
	 * Held in registration order, with no check for duplicates; lookups depend on that order.
	 */
	protected ArrayList<EnsembleWorker_Base> workers;
	/**
	 * Created on the first getInstance call and reused for every call after that.
	 */
	protected static WorkerRegistry instance = null;
	
	/**
	 * Two worker names that getWorkerNames lists only for Processing sequences.
	 */
	private static final String[] lookupStrings;
	
	/**
	 * @return true if an Ensemble Worker with the given unique ID is registered
	 */
	public boolean hasWorker(String workerName) {
		try {
			// A null ID finds nothing.
			if (workerName == null)
				return false;
			
			for (EnsembleWorker_Base worker : workers) {
				String className = worker.getClass().getName();
				// The ID is compared without case, so "ABC" and "abc" count as the same worker.
				if (worker.uniqueID().equalsIgnoreCase(workerName))
					return true;
			}
			return false;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
	}
	
	/**
	 * @return a new copy of the Ensemble Worker with the given unique ID. If no
	 * 		worker by that ID is found, returns null.
	 */
	public EnsembleWorker_Base getWorkerCopy(String workerName) {
		try {
			if (workerName == null)
				return null;
			
			for (EnsembleWorker_Base worker : workers) {
				String className = worker.getClass().getName();
				if (worker.uniqueID().equalsIgnoreCase(workerName))
					return worker.cloneWithParameterTree();
			}
			return null;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	/**
	 * @return true if a worker of the given class name is registered
	 */
	public boolean hasWorkerOfClass(String className) {
		try {
			if (className == null)
				return false;
			
			for (EnsembleWorker_Base worker : workers) {
				String workerClassName = worker.getClass().getName();
				// Unlike the ID lookups, class names must match exactly, including case.
				if (workerClassName.equals(className))
					return true;
			}
			return false;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
	}
	
	/**
	 * @return a list of distinct worker names
	 * @param onlyProcessing If true, returns only processing workers. Otherwise, returns all workers
	 * @param type Type of the sequence the names are listed for
	 */
	public ArrayList<String> getWorkerNames(boolean onlyProcessing, EnsembleWorker_Sequence.SequenceType type) {
		try {
			// Only a Processing sequence may list the two names held in lookupStrings.
			boolean includeProcessing = (type == EnsembleWorker_Sequence.SequenceType.Processing);
			boolean refractionContext = RefractionContext.getInstance().isRefraction();	

			ArrayList<String> results = new ArrayList<String>();
			
			for (EnsembleWorker_Base worker : this.workers) {
				boolean addWorker = true;

				if (onlyProcessing)
					addWorker = worker.processingWorker;

				if (worker.refractionOnly)
					addWorker = addWorker && refractionContext;
				
				if (worker.name.equalsIgnoreCase(lookupStrings[0]))
					if (!includeProcessing)
						addWorker = false;

				if (worker.name.equalsIgnoreCase(lookupStrings[1]))
					if (!includeProcessing)
						addWorker = false;

				
				if (addWorker) {
					boolean exists = false;
					
					for (String name : results)
						exists = exists || name.equalsIgnoreCase(worker.name);
					
					if (!exists)
						results.add(worker.name);
				}
			}
			return results;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	/**
	 * @return All workers matching the given name.
	 */
	public ArrayList<EnsembleWorker_Base> getWorkersByName(String simpleName) {
		try {
			boolean refractionContext = RefractionContext.getInstance().isRefraction();	

			ArrayList<EnsembleWorker_Base> results = new ArrayList<EnsembleWorker_Base>();
			
			for (EnsembleWorker_Base worker : workers) {
				// A null name matches nothing and yields an empty list, because equalsIgnoreCase
				// returns false for null.
				if (worker.name.equalsIgnoreCase(simpleName)) {
					
					boolean contextOk = true;
					// Unlike getWorkerNames, there is no processing filter here; every same-named
					// worker allowed in this context is returned.
					if (worker.refractionOnly)
						contextOk = refractionContext;
					
					if (contextOk)
						results.add(worker);
				}
			}
		    
		    return results;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	//
	// Constructor
	//
	protected WorkerRegistry() {
		// The list is created before the try block, so it exists even if a registration below
		// throws.
		workers = new ArrayList<>();
		
		// One catch covers every registration; an exception stops all later entries, including
		// plugins, but the partly filled registry is still returned.
		try {
			// GENERAL workers (always loaded)
			addWorker(new com.BrasaLin.Ensemble.Worker.Filter.BandpassFilterWorker());
			addWorker(new com.BrasaLin.Ensemble.Worker.Filter.FrequencyFilterWorker());
			addWorker(new com.BrasaLin.Ensemble.Worker.Filter.FftNoiseFilterWorker());
			addWorker(new com.BrasaLin.Ensemble.Worker.Filter.SpikeFilter());
			addWorker(new com.BrasaLin.Ensemble.Worker.Filter.SignalFilterWorker());
			addWorker(new com.BrasaLin.Ensemble.Worker.Filter.EnvelopeFilter());
			addWorker(new com.BrasaLin.Ensemble.Worker.Picker.PickerWorker());

			addWorker(new com.BrasaLin.Ensemble.Worker.Amplitude.SquareRootAmplitude());
			addWorker(new com.BrasaLin.Ensemble.Worker.Amplitude.ExponentWorker());
			addWorker(new com.BrasaLin.Ensemble.Worker.Amplitude.ClipAmplitude());
			addWorker(new com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker());
			addWorker(new com.BrasaLin.Ensemble.Worker.Amplitude.RmsNormalizeWorker());
		    addWorker(new com.BrasaLin.Ensemble.Worker.Amplitude.LogAmplitudeWorker());
		    addWorker(new com.BrasaLin.Ensemble.Worker.Amplitude.MovingAverageNormalizer());
		    addWorker(new com.BrasaLin.Ensemble.Worker.Amplitude.AmplitudeRenormalizer());
		    
			addWorker(new com.BrasaLin.Ensemble.Worker.Filter.PeakDetectWorker());

		    // REFRACTION workers
			if (AppType.isRefraction()) {
				addWorker(new com.BrasaLin.Ensemble.Worker.Picker.PeakPickerWorker());
				addWorker(new com.BrasaLin.Ensemble.Worker.Picker.PickerEnsembleWorker());
				addWorker(new com.BrasaLin.Ensemble.Worker.Picker.PickWorker());
				addWorker(new com.BrasaLin.Ensemble.Worker.Picker.PlotPickWorker());
				addWorker(new com.BrasaLin.Ensemble.Worker.Picker.DerivativeFilterWorker());
				addWorker(new com.BrasaLin.Ensemble.Worker.Picker.EventPicker());
				addWorker(new com.BrasaLin.Ensemble.Worker.Stacks.StackWorker2());
				addWorker(new com.BrasaLin.Ensemble.Worker.Stacks.TraceStackWorker());
				addWorker(new com.BrasaLin.Ensemble.Worker.Picker.PickerWorker2());
				addWorker(new com.BrasaLin.Ensemble.Worker.Stacks.StackWorker());
				addWorker(new com.BrasaLin.Ensemble.Worker.Attribute.FrequencyAttributeWorker());
				addWorker(new com.BrasaLin.Ensemble.Worker.Picker.DifferenceStatsWriter());
				addWorker(new com.BrasaLin.Ensemble.Worker.Picker.ColumnPicker());
			}
			
			if (AppType.isRefraction()) {
				addWorker(new com.BrasaLin.Ensemble.Worker.TimeShift.HeaderTimeShiftWorker());
				addWorker(new com.BrasaLin.Ensemble.Worker.TimeShift.MultiTimeShift());
			}
			
			addWorker(new com.BrasaLin.Ensemble.Worker.Gravity.LinearMoveoutWorker());
			addWorker(new com.BrasaLin.Ensemble.Worker.TimeShift.SliderTimeShiftWorker());
			addWorker(new com.BrasaLin.Ensemble.Worker.TimeShift.HeaderTimeShift());

			if (AppType.isRefraction()) {
				addWorker(new com.BrasaLin.Ensemble.Worker.DelayTime.DelayTimeWorker());
				addWorker(new com.BrasaLin.Ensemble.Worker.ModelTimeShifts.ModelTimeShiftsWorker());
				addWorker(new com.BrasaLin.Ensemble.Worker.ModelTimeShifts.ModelTimeShiftWorker());
				addWorker(new com.BrasaLin.Ensemble.Worker.ModelTimeShifts.ModelTimeShiftWorker2());
			}
			
			addWorker(new com.BrasaLin.Ensemble.Worker.QC.NoiseLevelWorker());
			addWorker(new com.BrasaLin.Ensemble.Worker.QC.DcBiasWorker());
			addWorker(new com.BrasaLin.Ensemble.Worker.QC.FrequencySpikeWorker());
			
			addWorker(new com.BrasaLin.Ensemble.Worker.Geometry.AzimuthOffsetWorker());
			addWorker(new com.BrasaLin.Ensemble.Worker.Geometry.GeometryWorker());
		    addWorker(new com.BrasaLin.Ensemble.Worker.Moveout.LinearMoveoutWorker());
		    addWorker(new com.BrasaLin.Ensemble.Worker.Moveout.MoveoutTrendWorker2());
		    addWorker(new com.BrasaLin.Ensemble.Worker.Moveout.MoveoutTrendWorker());
			addWorker(new com.BrasaLin.Ensemble.Worker.Moveout.MoveoutStackWorker());
			addWorker(new com.BrasaLin.Ensemble.Worker.Moveout.NormalMoveoutWorker());
			 
			addWorker(new com.BrasaLin.Ensemble.Worker.Selectors.CriteriaSelectWorker());
			addWorker(new com.BrasaLin.Ensemble.Worker.Selectors.HeaderFlagFilterWorker());
			addWorker(new com.BrasaLin.Ensemble.Worker.Selectors.VersionSelectorWidget());
			addWorker(new com.BrasaLin.Ensemble.Worker.Selectors.AzimuthFilterWorker());
			addWorker(new com.BrasaLin.Ensemble.Worker.Selectors.DecimationWorker());
	
			addWorker(new com.BrasaLin.Ensemble.Worker.Import.GridImportWorker());
			addWorker(new com.BrasaLin.Ensemble.Worker.Import.SegyImportWorker());

			addWorker(new com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticWorker());
			addWorker(new com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticEnsembleWorker());
			addWorker(new com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticTraceWorker3());
			addWorker(new com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticTraceWorker2());
			addWorker(new com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticWorker2());
			addWorker(new com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticWorker3());
			addWorker(new com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticTraceWorker());

			addWorker(new com.BrasaLin.Ensemble.Worker.Output.HeaderFileWriterWorker());
			addWorker(new com.BrasaLin.Ensemble.Worker.Output.HeaderMergeWorker());
			addWorker(new com.BrasaLin.Ensemble.Worker.Export.SegyExportWorker());

			// --- Plugin loading ---

			PluginManager pluginManager = PluginManager.singleton();
			// The plugin list is loaded before any plugin is read, and each plugin is made current
			// before it is loaded and fetched.
			pluginManager.loadList();
			
			ArrayList<String> pluginList = pluginManager.getPluginList();
			for (String filename : pluginList) {
			    pluginManager.setCurrentPlugin(filename);
			    pluginManager.loadCurrentPlugin();
			    IPlugin plugin = pluginManager.currentPlugin();

			    // Plugins that fail to load or that offer no workers add nothing.
			    if (plugin != null) {
			        ArrayList<EnsembleWorker_Base> pluginWorkers = plugin.getEnsembleWorkerList();

			        if (pluginWorkers != null && pluginWorkers.size() > 0) {
			            for (EnsembleWorker_Base w : pluginWorkers)
			                addWorker(w);
			        }
			    }
			}

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Adds a new worker to list.
	 */
	public void addWorker(EnsembleWorker_Base worker) {
		try {
			// The worker is appended as given, even when it is null or already present.
			this.workers.add(worker);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Returns instance of Singleton factory.
	 */
	public static WorkerRegistry getInstance() throws Exception {
		try {
			// The instance is created lazily on the first call.
			if (instance == null)
				instance = new WorkerRegistry();
			
			return instance;
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			// The exception is recorded and then rethrown, so callers such as readWorkersFromXml
			// see it.
			throw(ex);
		}
	}
	
	public static void setSourceTag(String tag) {
		sourceTag = tag;
	}
	
	public static String getSourceTag() {
		return sourceTag;
	}

	/**
	 * Starts as null when the class loads, through the static block below.
	 */
	private static String sourceTag;

	static {
		setSourceTag(null);

		// Decodes the packed lookup strings; every chunk after the first is preceded by its length
		String[] decoded = new String[2];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		// The length is read once; the loop ends only through the break, or at once when the input
		// is empty.
		int packedLength = packed.length();
		int chunkLength = 5;
		// As in SequenceXmlIO.unpack, position starts at -1 so that each pass steps over the
		// length character that comes before a chunk.
		int position = -1;
		int[] keys = {59, 32, 52, 56, 73, 5, 61};
		while (packedLength > 0) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
				chars[index] = (char) (chars[index] ^ (82 ^ keys[index % 7]));
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position >= packedLength)
				break;
			// The next chunk's length is taken from the character right after the current chunk.
			chunkLength = packed.charAt(position);
		}
		lookupStrings = decoded;
 	}
}
