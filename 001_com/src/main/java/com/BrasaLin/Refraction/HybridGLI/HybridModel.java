package com.BrasaLin.Refraction.HybridGLI;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Math.Grid;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A hybrid GLI / delay-time project: a folder among the projects with its cell size and the layer
 * grids it holds, the static components of each shot and receiver (the hybrid result), and the
 * receiver delay times. process() shifts the traces of an ensemble by the sum of the chosen
 * components of their shot and receiver.
 */
public class HybridModel
{
	/** Number of static components kept for each shot and receiver. */
	public static final int COMPONENTS = 4;

	/** Receiver delay times (ms) by receiver id. */
	public class DelayTimes
	{
		protected HashMap<Integer, Float> values = new HashMap<Integer, Float>();

		public int getCount() { return values.size(); }
		public void clear() { values.clear(); }
		public void put(int receiverId, float delay) { values.put(receiverId, delay); }
		public Float get(int receiverId) { return values.get(receiverId); }

		/** Writes each trace's receiver delay into the header column of that name (0 where there is none). */
		public void storeInHeader(Ensemble ensemble, String columnName)
		{
			try
			{
				EnsembleHeaderDictionary dictionary = ensemble.dictionary();
				// Without a receiver id column the header is left untouched.
				if (!dictionary.containsEntry(headerTable, receiverIdColumn)) return;
				int receiverIndex = dictionary.getEntryIndex(headerTable, receiverIdColumn);
				// Adds the float column and returns the index to write into.
				int target = dictionary.addEntry(headerTable, columnName, DataType.Float);
				for (int i = 0; i < ensemble.traceCount(); i++)
				{
					EnsembleTrace trace = ensemble.trace(i);
					Float delay = values.get(trace.header().getInt(receiverIndex));
					// Receivers without a delay get 0.
					trace.header().putFloat(target, (delay == null) ? 0.0f : delay.floatValue());
				}
			}
			catch (Exception ex) {ExceptionMonitor.add(ex);}
		}
	}

	/** Header table and columns that hold the shot and receiver ids of a trace. */
	public String headerTable = "";
	public String shotIdColumn = "";
	public String receiverIdColumn = "";

	protected String projectName = "";
	protected double cellSize = 3000.0;
	protected HashMap<Integer, double[]> shotComponents = new HashMap<Integer, double[]>();
	protected HashMap<Integer, double[]> receiverComponents = new HashMap<Integer, double[]>();
	protected DelayTimes delayTimes = new DelayTimes();

	public HybridModel()
	{
	}

	public String getProjectName() { return projectName; }
	public double getCellSize() { return cellSize; }
	public DelayTimes getDelayTimes() { return delayTimes; }

	public String getProjectPath()
	{
		// The name is appended to the projects path with no separator in between.
		return RefractionContext.getInstance().getProjectsPath() + "" + projectName;
	}

	/** Selects a project (its folder is made when missing); a size of 0 or less keeps the cell size. */
	public void setProject(String name, double size)
	{
		try
		{
			if (name == null) return;
			// Switching to another project drops the components and delays; selecting the same
			// name again keeps them.
			if (!name.equals(projectName))
			{
				shotComponents.clear();
				receiverComponents.clear();
				delayTimes.clear();
			}
			projectName = name;
			if (size > 0.0) cellSize = size;
			Tools_FileSystem.confirmSubDirectoryExists(RefractionContext.getInstance().getProjectsPath(), name);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/** Names of the layer grids (the grid files) of the project. */
	public ArrayList<String> getLayerNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		try
		{
			if (projectName.length() < 1) return names;
			String path = getProjectPath();
			if (!Tools_FileSystem.exists_path(path)) return names;
			names.addAll(Tools_FileSystem.files(path, false));
			java.util.Collections.sort(names);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		return names;
	}

	/** The layer grid of that name, or null. */
	public Grid getLayerGrid(String name)
	{
		try
		{
			if (name == null || name.length() < 1) return null;
			String file = getProjectPath() + File.separator + name;
			if (!Tools_FileSystem.exists_file(file)) return null;
			return new Grid(file);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		return null;
	}

	public void setShotComponents(int shotId, double[] components)
	{
		// Copies into exactly 4 values, padding with zeros or cutting off the rest. A null array
		// throws from copyOf to the caller.
		shotComponents.put(shotId, java.util.Arrays.copyOf(components, COMPONENTS));
	}

	public void setReceiverComponents(int receiverId, double[] components)
	{
		receiverComponents.put(receiverId, java.util.Arrays.copyOf(components, COMPONENTS));
	}

	/**
	 * Shifts each trace by minus the sum of the chosen components (ms) of its shot and receiver.
	 */
	public void process(Ensemble ensemble, boolean first, boolean second, boolean third, boolean fourth)
	{
		try
		{
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			if (!dictionary.containsEntry(headerTable, shotIdColumn)) return;
			if (!dictionary.containsEntry(headerTable, receiverIdColumn)) return;
			int shotIndex = dictionary.getEntryIndex(headerTable, shotIdColumn);
			int receiverIndex = dictionary.getEntryIndex(headerTable, receiverIdColumn);
			// The flags select components 0 to 3 in order.
			boolean[] use = {first, second, third, fourth};
			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				double shift = 0.0;
				double[] s = shotComponents.get(trace.header().getInt(shotIndex));
				double[] r = receiverComponents.get(trace.header().getInt(receiverIndex));
				for (int c = 0; c < COMPONENTS; c++)
				{
					if (!use[c]) continue;
					// A shot or receiver with no components adds nothing.
					if (s != null) shift += s[c];
					if (r != null) shift += r[c];
				}
				// Applied with a negative sign: a shot of 4 and a receiver of 6 move the trace by
				// -10 ms. A zero sum leaves the trace untouched.
				if (shift != 0.0) trace.data().addShiftToFirstSampleCoord((float) -shift);
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
