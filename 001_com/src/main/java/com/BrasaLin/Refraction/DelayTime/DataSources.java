package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.History;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.EnsembleIndexes;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.HashMap;

// ---------- ---------- ---------- ---------- ---------- ----------
// @class           DataSources
// @description     The delay-time sources of the project: per source, the residual
//                  times gathered over map cells, their options, and the layer columns
// ---------- ---------- ---------- ---------- ---------- ----------
public class DataSources
{
	public static final int MAX_SOURCES = 10;

	// a named value of one source
	public static class Option
	{
		public String name = "";
		public double value = 0.0;

		public void setValue(double value)
		{
			this.value = value;
		}

		public double getValue()
		{
			return value;
		}
	}

	// residuals of one source, summed per map cell
	public static class CellSums
	{
		public HashMap<Long, double[]> cells = new HashMap<Long, double[]>();
		public int minCount = 0;
		public int maxCount = Integer.MAX_VALUE;
		public HashMap<String, Option> options = new HashMap<String, Option>();
	}

	private static RefractionContext[] contexts;

	protected boolean active = false;
	protected int sourceIndex = 1;
	/**
	 * sums[0] is not used by the per-source methods; sources run from 1 to MAX_SOURCES.
	 */
	protected CellSums[] sums = new CellSums[MAX_SOURCES + 1];
	protected ColumnOrder columnOrder = new ColumnOrder();
	protected DelayTimeSources delayTimeSources = DelayTimeSources.getInstance();
	protected JavaSeisViewer viewer = new JavaSeisViewer(columnOrder);

	public DataSources()
	{
		for (int i = 0; i < sums.length; i++) sums[i] = new CellSums();
	}

	public static RefractionContext[] getContexts() {return contexts;}
	public static RefractionContext[] getAllContexts() {return contexts;}
	public static RefractionContext[] getNullAbortFlags() {return contexts;}

	public void setActive(boolean value) {this.active = value;}
	public boolean isActive() {return this.active;}

	public void setSourceIndex(int index)
	{
		// Clamped to 1..MAX_SOURCES; for example, 0 becomes 1 and 12 becomes 10.
		this.sourceIndex = Math.max(1, Math.min(MAX_SOURCES, index));
	}

	public int getSourceIndex() {return this.sourceIndex;}

	// ---------- ---------- ---------- ---------- ---------- ----------
	// @method        computeDelay
	// @return        the residual's misfit to the mean residual of its cell so far
	// @description   Adds a ray's residual time to the cell of its midpoint
	// ---------- ---------- ---------- ---------- ---------- ----------
	public float computeDelay(int source, double sourceX, double sourceY, double receiverX, double receiverY, float residual, int cellSize)
	{
		// Source 0, sources beyond MAX_SOURCES and a non-positive cell size add nothing and return
		// 0.
		if (source < 1 || source > MAX_SOURCES || cellSize <= 0) return 0f;
		double midX = 0.5 * (sourceX + receiverX);
		double midY = 0.5 * (sourceY + receiverY);
		// The floored cell indices are packed into one key, x in the high 32 bits and y masked to
		// the low 32, so a negative y does not spill into the x half. For example, cellSize 50 and
		// midpoint (120, -30) give cells 2 and -1, which make key 0x2FFFFFFFF.
		long key = (((long) Math.floor(midX / cellSize)) << 32) ^ (((long) Math.floor(midY / cellSize)) & 0xffffffffL);
		double[] cell = sums[source].cells.get(key);
		if (cell == null)
		{
			// sum, count, mean
			cell = new double[3];
			sums[source].cells.put(key, cell);
		}
		// The mean is taken before this residual is added, so the first ray of a cell is measured
		// against itself and returns 0.
		double mean = cell[1] > 0 ? cell[0] / cell[1] : residual;
		cell[0] += residual;
		cell[1] += 1.0;
		return (float) Math.abs(residual - mean);
	}

	// keeps the cells of the source holding between minCount and maxCount rays
	public void setRange(int source, int maxCount, int minCount)
	{
		if (source < 1 || source > MAX_SOURCES) return;
		// Note the argument order, max before min. The two are swapped if given in reverse, so
		// minCount never exceeds maxCount.
		sums[source].minCount = Math.min(minCount, maxCount);
		sums[source].maxCount = Math.max(minCount, maxCount);
	}

	public Option getOption(int source, String name)
	{
		// A source out of range is clamped rather than rejected. An unknown name creates and keeps
		// an option with value 0.
		CellSums s = sums[Math.max(1, Math.min(MAX_SOURCES, source))];
		Option option = s.options.get(name);
		if (option == null)
		{
			option = new Option();
			option.name = name;
			s.options.put(name, option);
		}
		return option;
	}

	// mean residual of the cell, where its ray count lies in the source's range
	public double cellMean(int source, long key)
	{
		double[] cell = sums[source].cells.get(key);
		if (cell == null) return 0.0;
		// Slot 2 is filled only by finish. An unknown key, or a cell that finish removed, gives 0.
		return cell[2];
	}

	// Computes the mean residual of each cell, dropping cells outside the ray-count range
	public void finish()
	{
		for (int source = 1; source <= MAX_SOURCES; source++)
		{
			CellSums s = sums[source];
			// Cells outside the ray-count range are removed before the means are taken.
			s.cells.values().removeIf(cell -> cell[1] < s.minCount || cell[1] > s.maxCount);
			for (double[] cell : s.cells.values())
				cell[2] = cell[1] > 0 ? cell[0] / cell[1] : 0.0;
		}
		this.active = false;
	}

	public void refresh()
	{
		for (CellSums s : sums) s.cells.clear();
	}

	public ColumnOrder getLayerSet() {return columnOrder;}
	public ColumnOrder getColumnOrder() {return columnOrder;}
	public ColumnOrder getDelayTimes() {return columnOrder;}
	public DelayTimeSources getDelayTimeSources() {return delayTimeSources;}
	public JavaSeisViewer getViewer() {return viewer;}
	public void setViewer(JavaSeisViewer viewer) {this.viewer = viewer;}

	public History getHistory()
	{
		return RefractionContext.getInstance().getHistory();
	}

	// ---------- ---------- ---------- ---------- ---------- ----------
	// @method        computeDelayTimes
	// @description   Fills the ensemble's trace headers from the project, then computes the delay times of
	//                its picks into the shot and receiver delay headers. A pick of refractor n at offset x is
	//                t = delay(shot) + delay(receiver) + x / v(n); the refractor of a pick is the one that
	//                arrives first (intercept + x / v) among the layers after the surface layer.
	//                rayTerm: the pick's delay is split evenly between shot and receiver, else the shot
	//                takes half the refractor's intercept time and the receiver the rest; detailed: the
	//                delays of every refractor are written, else those of the pick's refractor only;
	//                average: the shot delay of a refractor is the mean over the ensemble's picks of it
	//                (sameSide: over the picks on the trace's side of the shot), the receiver takes the rest;
	//                globalLayers: the layers' velocities, else the mean of the trace's shot and receiver
	//                velocity headers where they hold one
	// ---------- ---------- ---------- ---------- ---------- ----------
	public void computeDelayTimes(Ensemble ensemble, boolean rayTerm, boolean detailed, boolean average, boolean sameSide, boolean globalLayers)
	{
		try
		{
			delayTimeSources.prepare(ensemble);
			DelayTimeMethods.getInstance().apply(ensemble);
			// The layers used are the fewer of the column order's layers and the ensemble's layer
			// count.
			int layers = Math.min(columnOrder.count(), Ensemble.LAYER_COUNT);
			int traces = ensemble.traceCount();
			// At least the surface layer and one refractor are needed; otherwise only the headers
			// filled above change.
			if (layers < 2) return;
			// the geometry and pick of each trace, from the headers where they hold them
			EnsembleIndexes keys = new EnsembleIndexes();
			keys.loadIndexes(ensemble);
			float[][] delays = new float[traces][layers];
			float[][] shotDelays = new float[traces][layers];
			for (int t = 0; t < traces; t++)
			{
				Column_Abstract header = ensemble.trace(t).header();
				EnsembleTrace.GeometryError geom = ensemble.trace(t).geometryErrorData();
				if (keys.sourceXIndex >= 0) geom.sourceX = header.getDouble(keys.sourceXIndex);
				if (keys.sourceYIndex >= 0) geom.sourceY = header.getDouble(keys.sourceYIndex);
				if (keys.receiverXIndex >= 0) geom.receiverX = header.getDouble(keys.receiverXIndex);
				if (keys.receiverYIndex >= 0) geom.receiverY = header.getDouble(keys.receiverYIndex);
				if (keys.timeIndex >= 0) geom.pickTime = header.getFloat(keys.timeIndex);
				geom.prepOffAz();
				// Reset, so a trace without a pick, or with no usable refractor, is skipped in the
				// second pass.
				geom.layer = 0;
				// Picks at or below 0.1 ms count as missing.
				if (geom.pickTime <= 0.1f) continue;
				double best = Double.MAX_VALUE;
				for (int layer = 1; layer < layers; layer++)
				{
					ColumnOrder.Layer refractor = columnOrder.getLayer(layer);
					double velocity = refractor.velocity;
					if (!globalLayers)
					{
						// The local speed is the mean of the shot and receiver velocity headers. A
						// non-positive mean falls back to the layer's speed.
						double local = 0.5 * (header.getDouble(ensemble.shotVelocityColumns[layer]) + header.getDouble(ensemble.receiverVelocityColumns[layer]));
						if (local > 0.0) velocity = local;
					}
					if (!refractor.active || velocity <= 0.0) continue;
					// Travel time through the refractor in ms; for example, offset 1200 at 3000
					// gives 400 ms, and the delay is the pick minus it.
					double through = 1000.0 * geom.offsetDistance / velocity;
					delays[t][layer] = (float) (geom.pickTime - through);
					shotDelays[t][layer] = rayTerm ? 0.5f * delays[t][layer] : (float) (0.5 * refractor.intercept);
					// The refractor is chosen by the predicted time, intercept plus travel, not by
					// the pick, so the pick goes to the layer predicted to arrive first.
					if (refractor.intercept + through < best)
					{
						best = refractor.intercept + through;
						geom.layer = layer;
					}
				}
			}
			// A second pass is needed because the averages need the layer of every trace, which is
			// known only after the first loop.
			for (int t = 0; t < traces; t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				EnsembleTrace.GeometryError geom = trace.geometryErrorData();
				if (geom.layer < 1) continue;
				for (int layer = 1; layer < layers; layer++)
				{
					if (!detailed && layer != geom.layer) continue;
					float shot = shotDelays[t][layer];
					if (average)
					{
						double sum = 0.0;
						int count = 0;
						for (int other = 0; other < traces; other++)
						{
							EnsembleTrace.GeometryError o = ensemble.trace(other).geometryErrorData();
							if (o.layer != layer) continue;
							// sameSide compares only the sign of receiver x minus source x. A
							// trace with zero x offset matches only others with zero x offset.
							if (sameSide && Math.signum(o.receiverX - o.sourceX) != Math.signum(geom.receiverX - geom.sourceX)) continue;
							sum += shotDelays[other][layer];
							count++;
						}
						// With no matching picks the trace keeps its own shot delay.
						if (count > 0) shot = (float) (sum / count);
					}
					geom.shotDelays[layer] = shot;
					// The receiver takes the rest, so shot plus receiver delay equals the pick's
					// delay whatever the split.
					geom.receiverDelays[layer] = delays[t][layer] - shot;
					trace.header().putDouble(ensemble.shotDelayIndex[layer], geom.shotDelays[layer]);
					trace.header().putDouble(ensemble.receiverDelayIndex[layer], geom.receiverDelays[layer]);
				}
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
