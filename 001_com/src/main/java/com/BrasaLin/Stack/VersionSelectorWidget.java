package com.BrasaLin.Stack;

/**
 * Envelope engine of a horizontal velocity analysis: for each block, the amplitude envelope of
 * the stack made by the stack model, resampled to envelopeResolution values; the largest and
 * smallest envelope values over all blocks are kept.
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

	/** Starts a run over blockCount blocks. */
	public void init(int blockCount, Object grid)
	{
		this.blockCount = blockCount;
		maxEnvelope = 0f;
		minEnvelope = Float.MAX_VALUE;
		envelope = new float[envelopeResolution];
	}

	public int getEnvelopeResolution() { return envelopeResolution; }

	public void setEnvelopeResolution(int resolution) { envelopeResolution = Math.max(2, resolution); }

	/** Share of the progress given to the envelope (percent) and its number of steps. */
	public void setProgressTier(int percent, int steps)
	{
		progressPercent = percent;
		progressSteps = Math.max(1, steps);
	}

	/** Computes the envelope of the model's current stack for a block. */
	public void process(int block, Object grid)
	{
		float[] trace = stack == null ? null : stack.getStack();
		envelope = new float[envelopeResolution];
		if (trace == null || trace.length == 0) return;
		int n = trace.length;
		float[] amplitude = new float[n];
		for (int i = 0; i < n; i++)
		{
			// envelope from the sample and its quadrature estimate (central difference)
			float q = 0.5f * ((i + 1 < n ? trace[i + 1] : 0f) - (i > 0 ? trace[i - 1] : 0f));
			amplitude[i] = (float) Math.sqrt(trace[i] * trace[i] + q * q);
		}
		for (int k = 0; k < envelopeResolution; k++)
		{
			int from = (int) ((long) k * n / envelopeResolution);
			int to = Math.max(from + 1, (int) ((long) (k + 1) * n / envelopeResolution));
			float max = 0f;
			for (int i = from; i < to && i < n; i++) max = Math.max(max, amplitude[i]);
			envelope[k] = max;
			maxEnvelope = Math.max(maxEnvelope, max);
			minEnvelope = Math.min(minEnvelope, max);
		}
	}

	/** Copies the last envelope into row; values below margin (a fraction of the largest) are zero. */
	public void fillRow(double margin, float[] row)
	{
		float floor = (float) (margin * maxEnvelope);
		for (int k = 0; k < row.length && k < envelope.length; k++)
			row[k] = envelope[k] >= floor ? envelope[k] : 0f;
	}

	/** Largest envelope value of the run. */
	public float geometryListIndex() { return maxEnvelope; }

	/** Smallest envelope value of the run. */
	public float worksetRootId() { return minEnvelope == Float.MAX_VALUE ? 0f : minEnvelope; }
}
