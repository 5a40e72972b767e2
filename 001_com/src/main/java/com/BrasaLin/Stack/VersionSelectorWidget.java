package com.BrasaLin.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

/**
 * Semblance engine of a horizontal velocity analysis: for each block (station), the semblance of the
 * stack model's gather over envelopeResolution velocities (minVelocity to maxVelocity) and the times
 * startTime to endTime every sampleInterval, in windows of window ms, written into the station's row
 * of the semblance grid; the envelope of a block is its largest semblance per velocity. The largest
 * and smallest envelope values over all blocks are kept.
 */
public class VersionSelectorWidget extends StackParameters
{
	protected StackViewModel stack;
	protected int envelopeResolution = 100;
	protected float[] envelope = new float[100];
	protected float maxEnvelope = 0f;
	protected float minEnvelope = Float.MAX_VALUE;
	protected int blockCount = 0;
	protected int progressPercent = 0;
	protected int progressSteps = 1;

	public VersionSelectorWidget(StackViewModel stack)
	{
		this.stack = stack;
	}

	/** Starts a run over blockCount blocks: sizes the grid (a SemblancePicker) for them where it differs. */
	public void init(int blockCount, Object grid)
	{
		this.blockCount = blockCount;
		maxEnvelope = 0f;
		minEnvelope = Float.MAX_VALUE;
		// The extrema start so that the first value processed sets both.
		envelope = new float[envelopeResolution];
		// Without a SemblancePicker only the run counters are reset.
		if (!(grid instanceof SemblancePicker)) return;
		SemblancePicker picker = (SemblancePicker) grid;
		// For example, 0 to 2000 every 4 ms gives 501 samples.
		int samples = Math.max(1, (int) Math.round((endTime - startTime) / sampleInterval) + 1);
		// The grid is reallocated only when a dimension differs, so a matching grid keeps its
		// contents. Float values are compared after the same casts that allocate uses.
		if (!picker.isValid() || picker.getStationCount() != blockCount || picker.getVelocityCount() != envelopeResolution
				|| picker.getSampleCount() != samples || picker.getMinVelocity() != (float) minVelocity
				|| picker.getMaxVelocity() != (float) maxVelocity || picker.getStartTime() != (float) startTime
				|| picker.getSampleInterval() != (float) sampleInterval)
			picker.allocate(blockCount, envelopeResolution, (float) minVelocity, (float) maxVelocity, samples, (float) startTime,
					(float) sampleInterval);
	}

	public int getEnvelopeResolution() { return envelopeResolution; }

	/**
	 * At least 2, so the velocity step always spans minVelocity to maxVelocity.
	 */
	public void setEnvelopeResolution(int resolution) { envelopeResolution = Math.max(2, resolution); }

	/** Share of the progress given to the envelope (percent) and its number of steps. */
	public void setProgressTier(int percent, int steps)
	{
		progressPercent = percent;
		progressSteps = Math.max(1, steps);
	}

	/**
	 * Computes the semblance of the model's gather (its live traces within the offset range, NMO-corrected
	 * with each velocity) for a block, writes it into the block's station of the grid (saved with the last
	 * block, so that the grid reads it back) and keeps the largest value per velocity as the envelope.
	 */
	public void process(int block, Object grid) throws Exception
	{
		envelope = new float[envelopeResolution];
		Ensemble gather = stack == null ? null : stack.getEnsemble();
		SemblancePicker picker = grid instanceof SemblancePicker ? (SemblancePicker) grid : null;
		int samples = Math.max(1, (int) Math.round((endTime - startTime) / sampleInterval) + 1);
		// Half window in samples. For example, 20 ms at 4 ms gives round(2.5) = 3, a window of 7
		// samples.
		int half = Math.max(0, (int) Math.round(0.5 * window / sampleInterval));
		double step = envelopeResolution > 1 ? (maxVelocity - minVelocity) / (envelopeResolution - 1) : 0.0;
		for (int k = 0; k < envelopeResolution; k++)
		{
			float[] velocities = new float[samples];
			java.util.Arrays.fill(velocities, (float) (minVelocity + k * step));
			double[] sum = new double[samples];
			double[] energy = new double[samples];
			int live = 0;
			for (int t = 0; gather != null && t < gather.traceCount(); t++)
			{
				EnsembleTrace trace = gather.trace(t);
				if (trace.data() == null || Ensemble.isKilled(trace)) continue;
				double offset = StackViewModel.offsetOf(trace);
				// The offset limit applies only when maxOffset > minOffset. With the defaults of 0
				// and 0, every offset is used.
				if (maxOffset > minOffset && (offset < minOffset || offset > maxOffset)) continue;
				float[] corrected = StackViewModel.correct(trace.data(), offset, velocities, startTime, sampleInterval, 1000.0);
				for (int i = 0; i < samples; i++)
				{
					sum[i] += corrected[i];
					energy[i] += corrected[i] * corrected[i];
				}
				live++;
			}
			float max = 0f;
			for (int i = 0; i < samples; i++)
			{
				double numerator = 0.0, denominator = 0.0;
				for (int j = Math.max(0, i - half); j <= Math.min(samples - 1, i + half); j++)
				{
					numerator += sum[j] * sum[j];
					denominator += energy[j];
				}
				// With no live trace the denominator is 0 and the semblance is 0.
				float semblance = denominator > 0.0 ? (float) (numerator / (live * denominator)) : 0f;
				// Writes outside the grid's current dimensions are skipped.
				if (picker != null && block < picker.getStationCount() && i < picker.getSampleCount() && k < picker.getVelocityCount())
					picker.setValue(block, k, i, semblance);
				max = Math.max(max, semblance);
			}
			envelope[k] = max;
			maxEnvelope = Math.max(maxEnvelope, max);
			minEnvelope = Math.min(minEnvelope, max);
		}
		// The grid is saved only after the block with index blockCount - 1.
		if (picker != null && block == blockCount - 1) picker.save();
	}

	/** Copies the last envelope into row; values below margin (a fraction of the largest) are zero. */
	public void fillRow(double margin, float[] row)
	{
		// For example, a margin of 0.2 with a largest value of 0.8 zeroes entries below 0.16.
		float floor = (float) (margin * maxEnvelope);
		for (int k = 0; k < row.length && k < envelope.length; k++)
			row[k] = envelope[k] >= floor ? envelope[k] : 0f;
	}

	/** Largest envelope value of the run. */
	public float geometryListIndex() { return maxEnvelope; }

	/** Smallest envelope value of the run. */
	public float worksetRootId() { return minEnvelope == Float.MAX_VALUE ? 0f : minEnvelope; }
}
