package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Math.Grid;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethods;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.RefractionContext;

// ---------- ---------- ---------- ---------- ---------- ----------
// @class           DelayTimeRunData
// @description     The data of a delay-time run: the project's trace table with the columns
//                  of the picks, the map grid, and the source and receiver models holding a
//                  refractor velocity and a delay time per bin (shot or receiver) and refractor.
//                  A pick of refractor n is modelled as
//                      t = delay(shot) + delay(receiver) + offset / v(refractor)
//                  and the delays are solved by averaging the residuals per shot and per receiver.
// ---------- ---------- ---------- ---------- ---------- ----------
public class DelayTimeRunData
{
	// names of the trace table columns: offset, elevation, pick time, refractor, flag, shot bin, receiver bin,
	// inline and crossline of the pick's bin on the map grid
	private static final String[] COLUMNS = new String[9];
	static
	{
		java.util.Arrays.fill(COLUMNS, "");
	}

	// refractors are numbered 1 to MAX_LAYERS
	public static final int MAX_LAYERS = 9;

	/**
	 * One shared instance, replaced by getInstance when the project's trace table object changes.
	 */
	protected static DelayTimeRunData instance;

	public TraceTable_Huge traceTable;
	public Grid grid;

	// trace table columns
	public int distance = -1;
	public int elevation = -1;
	public int traveltime = -1;
	public int sourceIndex = -1;
	public int validFlag = -1;
	public int sourceBin = -1;
	public int receiverBin = -1;
	public int offsetColumn = -1;
	public int positionColumn = -1;
	public int pickTimeColumn = -1;
	public int layerColumn = -1;
	public int foldColumn = -1;
	public int sourceBinColumn = -1;
	public int receiverBinColumn = -1;
	public int inlineColumn = -1;
	public int crosslineColumn = -1;
	// the same columns as the grid builder reads them: refractor, pick time, flag (0: valid)
	public int lineColumn = -1;
	public int delayTimeColumn = -1;
	public int lithologyColumn = -1;

	// number of refractors; the models are indexed [bin][refractor] with refractor 1 to sourceCount
	public int sourceCount = 0;
	public int layerCount = 0;
	public int lineCount = 0;
	// mean pick offset of each refractor
	public double[] layerWidths = new double[MAX_LAYERS + 1];

	public Model sourceModel;
	public Model receiverModel;
	public Model source;
	public Model receiver;
	public Model firstLayer;
	public Model secondLayer;
	public Grid lineGrid;

	// ---------- ---------- ---------- ---------- ---------- ----------
	// @method        getInstance
	// @description   The run data of the open project's trace table, made again when the table changed
	// ---------- ---------- ---------- ---------- ---------- ----------
	public static DelayTimeRunData getInstance()
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			ITraceTable table = context.traceTable();
			// Compared by identity; traceTable stays null for a table that is not TraceTable_Huge,
			// so a non-null one of another kind is rebuilt on every call.
			if (instance == null || instance.traceTable != table)
				instance = new DelayTimeRunData(context);
			return instance;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	public DelayTimeRunData(RefractionContext context)
	{
		try
		{
			ITraceTable table = context.traceTable();
			if (table instanceof TraceTable_Huge)
				traceTable = (TraceTable_Huge) table;
			// grid and lineGrid are the same object.
			grid = lineGrid = context.createGrid();

			// Bin counts start at the table row counts and grow below to the largest bin index in
			// the picks plus one, so every pick's bin has a slot.
			int sourceBins = rowCount(context.shotTable());
			int receiverBins = rowCount(context.receiverTable());
			if (traceTable != null)
			{
				// The chained assignments make several field names hold the same column index.
				distance = offsetColumn = traceTable.column_indexOfColumn(COLUMNS[0]);
				elevation = positionColumn = traceTable.column_indexOfColumn(COLUMNS[1]);
				traveltime = pickTimeColumn = delayTimeColumn = traceTable.column_indexOfColumn(COLUMNS[2]);
				sourceIndex = layerColumn = lineColumn = traceTable.column_indexOfColumn(COLUMNS[3]);
				validFlag = foldColumn = lithologyColumn = traceTable.column_indexOfColumn(COLUMNS[4]);
				sourceBin = sourceBinColumn = traceTable.column_indexOfColumn(COLUMNS[5]);
				receiverBin = receiverBinColumn = traceTable.column_indexOfColumn(COLUMNS[6]);
				inlineColumn = traceTable.column_indexOfColumn(COLUMNS[7]);
				crosslineColumn = traceTable.column_indexOfColumn(COLUMNS[8]);

				// refractors, bin counts and mean offsets from the picks
				double[] offsetSums = new double[MAX_LAYERS + 1];
				long[] offsetCounts = new long[MAX_LAYERS + 1];
				if (distance >= 0 && sourceIndex >= 0 && sourceBin >= 0 && receiverBin >= 0)
				{
					for (long row = 0; row < traceTable.rowCount(); row++)
					{
						int layer = traceTable.getInt(row, sourceIndex);
						// Rows with a refractor outside 1 to MAX_LAYERS, 0 included, are left out.
						if (layer < 1 || layer > MAX_LAYERS)
							continue;
						sourceCount = Math.max(sourceCount, layer);
						sourceBins = Math.max(sourceBins, traceTable.getInt(row, sourceBin) + 1);
						receiverBins = Math.max(receiverBins, traceTable.getInt(row, receiverBin) + 1);
						offsetSums[layer] += Math.abs(traceTable.getFloat(row, distance));
						offsetCounts[layer]++;
					}
				}
				// Mean of absolute offsets, e.g. offsets 100 and -300 on refractor 2 give 200.
				for (int layer = 1; layer <= MAX_LAYERS; layer++)
					if (offsetCounts[layer] > 0)
						layerWidths[layer] = offsetSums[layer] / offsetCounts[layer];
			}
			// Without picks the refractor count comes from the project, at most MAX_LAYERS.
			if (sourceCount < 1)
				sourceCount = Math.min(MAX_LAYERS, context.getLayerCount());
			layerCount = lineCount = sourceCount;

			// source and firstLayer are the same object as sourceModel, and receiver and
			// secondLayer as receiverModel.
			sourceModel = source = firstLayer = new Model(this, true, sourceBins, context.shotTable());
			receiverModel = receiver = secondLayer = new Model(this, false, receiverBins, context.receiverTable());
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected static int rowCount(Table_Abstract table)
	{
		return table == null ? 0 : table.row_count();
	}

	// ---------- ---------- ---------- ---------- ---------- ----------
	// @method        estimateSpeed
	// @param         int layer
	// @description   Refractor velocity from the slope of a least squares line through
	//                the picks (offset, time) of the refractor; 0 where there are too few
	// ---------- ---------- ---------- ---------- ---------- ----------
	public double estimateSpeed(int layer)
	{
		try
		{
			if (traceTable == null || distance < 0 || traveltime < 0 || sourceIndex < 0)
				return 0.0;
			double sw = 0, sx = 0, st = 0, sxx = 0, sxt = 0;
			for (long row = 0; row < traceTable.rowCount(); row++)
			{
				if (traceTable.getInt(row, sourceIndex) != layer)
					continue;
				if (validFlag >= 0 && traceTable.getInt(row, validFlag) != 0)
					continue;
				double t = traceTable.getFloat(row, traveltime);
				// Same time bounds as finishPass: under 0.1 or from 4000 on the pick is left out.
				if (t < 0.1 || t >= 4000)
					continue;
				double x = Math.abs(traceTable.getFloat(row, distance));
				sw += 1;
				sx += x;
				st += t;
				sxx += x * x;
				sxt += x * t;
			}
			// det = n·Σx² − (Σx)², which is zero when all offsets are equal, so no slope can be
			// fitted.
			double det = sw * sxx - sx * sx;
			if (sw < 2 || det <= 0)
				return 0.0;
			double slope = (sw * sxt - sx * st) / det;
			// The slope is ms per offset unit, so 1000 / slope gives velocity per second: 0.5 ms/m
			// gives 2000 m/s. A slope of zero or less gives 0.
			return slope > 0 ? 1000.0 / slope : 0.0;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return 0.0;
		}
	}

	// ---------- ---------- ---------- ---------- ---------- ----------
	// @class           Model
	// @description     The source or receiver side of the run: per bin and refractor a velocity,
	//                  a delay time, static corrections and the sums of the current pass
	// ---------- ---------- ---------- ---------- ---------- ----------
	public static class Model
	{
		protected final DelayTimeRunData owner;
		protected final boolean sourceSide;
		protected final Table_Abstract table;
		public final int binCount;
		public final int layers;

		// bin positions
		public double[] binX;
		public double[] binY;

		// velocity (m/s) and delay time (ms) per bin and refractor
		public float[][] speed;
		public float[][] delay;
		public float[][] smoothedDelay;
		// static corrections added to the pick times
		public float[][] correctionA;
		public float[][] correctionB;
		public float[][] statics;
		public float[][] appliedStatics;

		// sums of the current pass
		public double[][] sumWeighted;
		public double[][] sumWeight;
		public double[][] sumDelay;
		public int[][] count;
		public double[][] residualSum;
		public double[][] offsetResidualSum;
		public double[][] offsetSquareSum;
		public double[][] offsetSum;
		public double[][] weightSum;
		public double[][] errorSum;
		public int[][] pickCount;

		// results of the last pass
		protected float[][] estimate;
		protected float[][] estimateWeight;
		protected int[][] fold;

		public boolean enabled = true;
		public boolean finalized = false;
		public boolean dirtyU = false;
		public boolean dirtyV = false;
		public boolean updated = false;
		public boolean modified = false;
		public boolean unsaved = false;
		public int pass = 0;

		protected DelayTimeMethods.DelayTimeMode mode = DelayTimeMethods.DelayTimeMode.SoftwareDeterminesBest;
		protected boolean solveVelocity = true;

		public Model(DelayTimeRunData owner, boolean sourceSide, int binCount, Table_Abstract table)
		{
			this.owner = owner;
			this.sourceSide = sourceSide;
			this.table = table;
			// A negative bin count gives empty models.
			this.binCount = Math.max(0, binCount);
			// One slot more than MAX_LAYERS so refractor numbers index directly; the refractor
			// loops skip index 0.
			this.layers = DelayTimeRunData.MAX_LAYERS + 1;
			binX = new double[this.binCount];
			binY = new double[this.binCount];
			speed = new float[this.binCount][layers];
			delay = new float[this.binCount][layers];
			smoothedDelay = new float[this.binCount][layers];
			// correctionA and statics are one array, as are correctionB and appliedStatics;
			// writing one changes the other.
			correctionA = statics = new float[this.binCount][layers];
			correctionB = appliedStatics = new float[this.binCount][layers];
			estimate = new float[this.binCount][layers];
			estimateWeight = new float[this.binCount][layers];
			fold = new int[this.binCount][layers];
			clearSums();
			try
			{
				// positions of the shots or receivers (columns 1 and 2 of their table)
				if (table != null && table.column_count() >= 3)
				{
					int rows = Math.min(this.binCount, table.row_count());
					for (int bin = 0; bin < rows; bin++)
					{
						binX[bin] = table.getDouble(bin, 1);
						binY[bin] = table.getDouble(bin, 2);
					}
				}
			}
			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}

		protected void clearSums()
		{
			// New arrays rather than zeroing, so a reference taken before clearSums keeps the old
			// sums. sumWeight and weightSum, sumDelay and errorSum, and count and pickCount share
			// arrays.
			sumWeighted = new double[binCount][layers];
			sumWeight = weightSum = new double[binCount][layers];
			sumDelay = errorSum = new double[binCount][layers];
			count = pickCount = new int[binCount][layers];
			residualSum = new double[binCount][layers];
			offsetResidualSum = new double[binCount][layers];
			offsetSquareSum = new double[binCount][layers];
			offsetSum = new double[binCount][layers];
		}

		protected Model partner()
		{
			// Null until both models of the owner are assigned.
			return sourceSide ? owner.receiverModel : owner.sourceModel;
		}

		// ---------- settings ----------

		public void setEnabled(boolean value)
		{
			enabled = value;
		}

		public void setActive(boolean value)
		{
			setEnabled(value);
		}

		public void setMode(DelayTimeMethods.DelayTimeMode mode)
		{
			if (mode != null)
				this.mode = mode;
		}

		// Velocities of the refractors where the bins have none yet: the specified one
		// (index = refractor), else the one of a line fitted through the picks
		public void setInitial(double[] initialSpeeds)
		{
			// Only refractors 1 to sourceCount are touched.
			for (int layer = 1; layer <= owner.sourceCount && layer < layers; layer++)
			{
				// initialSpeeds is indexed by refractor, so element 0 is not read.
				double v = (initialSpeeds != null && layer < initialSpeeds.length) ? initialSpeeds[layer] : 0.0;
				boolean missing = false;
				// A refractor is filled when any bin lacks a velocity; bins that have one keep it.
				for (int bin = 0; bin < binCount && !missing; bin++)
					missing = speed[bin][layer] <= 0;
				if (!missing)
					continue;
				if (v <= 0)
					v = owner.estimateSpeed(layer);
				if (v <= 0)
					continue;
				for (int bin = 0; bin < binCount; bin++)
					if (speed[bin][layer] <= 0)
						speed[bin][layer] = (float) v;
			}
		}

		// Which quantities are solved, and the starting delays from the tables' delay-time columns
		public void setOptions(DelayTimeSettings options)
		{
			if (options == null)
				return;
			solveVelocity = options.useVelocity;
			// The velocity option is taken even when the delays are not read.
			if (!options.useDelayTime || table == null)
				return;
			try
			{
				int rows = Math.min(binCount, table.row_count());
				for (int layer = 1; layer <= owner.sourceCount && layer < layers; layer++)
				{
					String name = Pecos.getColNameDT(layer);
					// Without the column, that refractor's delays keep their values.
					if (!table.column_exists(name))
						continue;
					int column = table.column_indexOfColumn(name);
					for (int bin = 0; bin < rows; bin++)
						delay[bin][layer] = (float) table.getDouble(bin, column);
				}
			}
			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}

		// ---------- model values ----------

		public float getSpeed(int layer, int bin)
		{
			// Arguments are (layer, bin), but the arrays are indexed [bin][layer].
			return speed[bin][layer];
		}

		public float getVelocity(int layer, int bin)
		{
			return getSpeed(layer, bin);
		}

		// ---------- ---------- ---------- ---------- ---------- ----------
		// @method        getTime
		// @param         int layer, int bin, double elevation, boolean smoothed, boolean taper
		// @description   Delay time (ms) of the bin for the refractor: the smoothed delay where
		//                asked; with taper, reduced where few picks constrain the bin
		// ---------- ---------- ---------- ---------- ---------- ----------
		public float getTime(int layer, int bin, double elevation, boolean smoothed, boolean taper)
		{
			float t = smoothed ? smoothedDelay[bin][layer] : delay[bin][layer];
			if (taper)
			{
				int n = fold[bin][layer];
				// Scaled by n / (n + 2): fold 2 halves the delay, fold 8 keeps 80 percent, fold 0
				// gives 0.
				t = t * n / (n + 2.0f);
			}
			return t;
		}

		public float getDelay(int layer, int bin, float position, boolean smoothed, boolean taper)
		{
			return getTime(layer, bin, position, smoothed, taper);
		}

		// ---------- passes of the velocity inversion ----------

		// ---------- ---------- ---------- ---------- ---------- ----------
		// @method        reset
		// @param         int pass
		// @description   Ends the accumulation of the pass: the weighted mean velocity of each
		//                bin becomes its estimate, and the sums are cleared
		// ---------- ---------- ---------- ---------- ---------- ----------
		public void reset(int pass)
		{
			this.pass = pass;
			for (int bin = 0; bin < binCount; bin++)
			{
				for (int layer = 0; layer < layers; layer++)
				{
					double w = sumWeight[bin][layer];
					// Bins without weight get estimate 0, which accumulate skips.
					estimate[bin][layer] = w > 0 ? (float) (sumWeighted[bin][layer] / w) : 0f;
					estimateWeight[bin][layer] = (float) w;
					fold[bin][layer] = count[bin][layer];
				}
			}
			// The sums are cleared only after the estimates are read from them.
			clearSums();
		}

		// Adds the velocity estimates of the refractor to the grid at the bin positions
		public void accumulate(Grid grid, int layer)
		{
			for (int bin = 0; bin < binCount; bin++)
				if (estimateWeight[bin][layer] > 0 && estimate[bin][layer] > 0)
					grid.addPoint(binX[bin], binY[bin], estimate[bin][layer], estimateWeight[bin][layer]);
		}

		// Velocities of the refractor from the solved grid
		public void apply(Grid grid, int layer)
		{
			// Without velocity solving or grid samples the velocities stay as they are.
			if (!solveVelocity || !hasSamples(grid))
				return;
			grid.solve(grid.getPasses());
			for (int bin = 0; bin < binCount; bin++)
			{
				float v = grid.valueAt(binX[bin], binY[bin]);
				// Grid values of zero or less leave the bin's velocity unchanged.
				if (v > 0)
					speed[bin][layer] = v;
			}
		}

		protected static boolean hasSamples(Grid grid)
		{
			if (grid.weights == null)
				return false;
			for (float[] row : grid.weights)
				for (float w : row)
					if (w > 0)
						return true;
			return false;
		}

		// ---------- ---------- ---------- ---------- ---------- ----------
		// @method        finishPass
		// @description   Solves the delay times of this side with the velocities of the pass and
		//                the delays of the other side: the delay of a bin is the mean over its
		//                picks of  t - delay(other side) - offset / v
		// ---------- ---------- ---------- ---------- ---------- ----------
		public void finishPass()
		{
			try
			{
				// In JustUseUpholeTime mode the source delays are not solved here.
				if (sourceSide && mode == DelayTimeMethods.DelayTimeMode.JustUseUpholeTime)
					return;
				TraceTable_Huge tt = owner.traceTable;
				if (tt == null)
					return;
				Model other = partner();
				// while the other side holds no delays yet (a fresh run), each side takes half the intercept
				boolean[] otherSolved = new boolean[layers];
				for (int bin = 0; bin < other.binCount; bin++)
					for (int layer = 1; layer < layers; layer++)
						otherSolved[layer] |= other.delay[bin][layer] != 0;
				double[][] sums = new double[binCount][layers];
				int[][] counts = new int[binCount][layers];
				for (long row = 0; row < tt.rowCount(); row++)
				{
					int layer = tt.getInt(row, owner.sourceIndex);
					if (layer < 1 || layer > owner.sourceCount)
						continue;
					if (owner.validFlag >= 0 && tt.getInt(row, owner.validFlag) != 0)
						continue;
					float time = tt.getFloat(row, owner.traveltime);
					if (time >= 4000 || time < 0.1f)
						continue;
					int sBin = tt.getInt(row, owner.sourceBin);
					int rBin = tt.getInt(row, owner.receiverBin);
					int ownBin = sourceSide ? sBin : rBin;
					int otherBin = sourceSide ? rBin : sBin;
					Model src = sourceSide ? this : other;
					Model rec = sourceSide ? other : this;
					// Mean of the source and receiver velocities of the refractor; the pick is
					// skipped when it is not positive.
					float v = 0.5f * (src.speed[sBin][layer] + rec.speed[rBin][layer]);
					if (v <= 0)
						continue;
					// Offset over velocity in ms: 1200 m at 2000 m/s gives 600 ms.
					float offsetTime = 1000f * Math.abs(tt.getFloat(row, owner.distance)) / v;
					float corrected = time + src.correctionA[sBin][layer] + src.correctionB[sBin][layer] + rec.correctionB[rBin][layer];
					// The residual left for this side once the other side's delay and the offset
					// time are removed.
					sums[ownBin][layer] += corrected - other.delay[otherBin][layer] - offsetTime;
					counts[ownBin][layer]++;
				}
				for (int bin = 0; bin < binCount; bin++)
				{
					for (int layer = 1; layer < layers; layer++)
					{
						if (counts[bin][layer] < 1)
							continue;
						// On a fresh run each side takes half: a mean residual of 40 ms gives 20
						// ms. Negative means become 0.
						delay[bin][layer] = (float) Math.max(0.0, (otherSolved[layer] ? 1.0 : 0.5) * sums[bin][layer] / counts[bin][layer]);
						// Fold only grows here; smoothDelays weights by it.
						fold[bin][layer] = Math.max(fold[bin][layer], counts[bin][layer]);
					}
				}
				smoothDelays();
				store();
			}
			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}

		// ---------- passes of the delay and slowness regression ----------

		// ---------- ---------- ---------- ---------- ---------- ----------
		// @method        solve
		// @description   Fits per bin and refractor a line through the weighted residuals
		//                (seconds) against offset: its slope corrects the slowness, half its
		//                intercept the delay (the other half goes to the other side)
		// ---------- ---------- ---------- ---------- ---------- ----------
		public void solve()
		{
			for (int bin = 0; bin < binCount; bin++)
			{
				for (int layer = 1; layer < layers; layer++)
				{
					double sw = weightSum[bin][layer];
					// Fold and estimates come from this pass alone, so a bin without weight adds
					// nothing to the grid.
					fold[bin][layer] = pickCount[bin][layer];
					estimate[bin][layer] = 0f;
					estimateWeight[bin][layer] = 0f;
					if (sw <= 0)
						continue;
					double sx = offsetSum[bin][layer];
					double sr = residualSum[bin][layer];
					double det = sw * offsetSquareSum[bin][layer] - sx * sx;
					double slope = 0.0;
					// The slope needs at least 3 picks and a determinant that is not negligible
					// against the sums; otherwise the slope is 0 and the intercept is the mean
					// residual.
					if (pickCount[bin][layer] >= 3 && det > 1e-9 * sw * offsetSquareSum[bin][layer])
						slope = (sw * offsetResidualSum[bin][layer] - sx * sr) / det;
					double intercept = (sr - slope * sx) / sw;
					if (mode != DelayTimeMethods.DelayTimeMode.JustUseUpholeTime || !sourceSide)
						delay[bin][layer] = (float) Math.max(0.0, delay[bin][layer] - 500.0 * intercept);
					float v = speed[bin][layer];
					if (v > 0 && solveVelocity)
					{
						// Slowness in s per offset unit: v 2000 and slope 0.00005 give 1 /
						// 0.00045, about 2222. A slowness of zero or less leaves estimate 0.
						double slowness = 1.0 / v - slope;
						if (slowness > 0)
						{
							estimate[bin][layer] = (float) (1.0 / slowness);
							estimateWeight[bin][layer] = (float) sw;
						}
					}
				}
			}
		}

		public void toGrid(Grid grid, int layer)
		{
			accumulate(grid, layer);
		}

		// Velocities of the refractor from the values of a grid already solved (positive values only)
		public void setGrid(Grid grid, int layer)
		{
			if (layer < 1 || layer >= layers || grid.values() == null)
				return;
			for (int bin = 0; bin < binCount; bin++)
			{
				float v = grid.valueAt(binX[bin], binY[bin]);
				if (v > 0)
					speed[bin][layer] = v;
			}
			modified = true;
		}

		// Solves the delay times again for the velocities now set
		public void update()
		{
			finishPass();
			updated = true;
		}

		// Writes the delays and velocities to the shot or receiver table again
		public void refresh()
		{
			store();
		}

		public void fromGrid(Grid grid, int layer)
		{
			apply(grid, layer);
		}

		// Ends the pass: smoothed delays and table columns are updated and the sums cleared
		public void endIteration()
		{
			// The pass count rises before the delays are stored and the sums cleared.
			pass++;
			smoothDelays();
			store();
			clearSums();
		}

		// Smoothed delays: the delays gridded over the bin positions and read back
		protected void smoothDelays()
		{
			try
			{
				Grid grid = owner.grid;
				for (int layer = 1; layer <= owner.sourceCount && layer < layers; layer++)
				{
					// The owner's grid is shared by both models and all refractors; it is cleared
					// before each refractor and left empty afterwards.
					grid.clear();
					for (int bin = 0; bin < binCount; bin++)
						if (fold[bin][layer] > 0)
							grid.addPoint(binX[bin], binY[bin], delay[bin][layer], fold[bin][layer]);
					boolean gridded = hasSamples(grid);
					// Without samples the smoothed delay is the raw delay.
					if (gridded)
						grid.solve(1);
					for (int bin = 0; bin < binCount; bin++)
						smoothedDelay[bin][layer] = gridded ? grid.valueAt(binX[bin], binY[bin]) : delay[bin][layer];
				}
				grid.clear();
			}
			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}

		// Writes the delays and velocities of the refractors to the shot or receiver table
		protected void store()
		{
			try
			{
				if (table == null)
					return;
				// Only bins with a table row are written.
				int rows = Math.min(binCount, table.row_count());
				for (int layer = 1; layer <= owner.sourceCount && layer < layers; layer++)
				{
					// Missing columns are appended as Double, so the first store adds them.
					int delayColumn = column(Pecos.getColNameDT(layer));
					int speedColumn = column(Pecos.getColNameVel(layer));
					for (int bin = 0; bin < rows; bin++)
					{
						table.putDouble(bin, delayColumn, delay[bin][layer]);
						table.putDouble(bin, speedColumn, speed[bin][layer]);
					}
				}
				// Set only when every column was written.
				dirtyU = true;
				dirtyV = true;
			}
			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}

		protected int column(String name) throws Exception
		{
			if (table.column_exists(name))
				return table.column_indexOfColumn(name);
			return table.column_append(name, DataType.Double);
		}
	}
}
