package com.BrasaLin.Stack;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Normal moveout (NMO) correction and stacking of a gather. A trace's offset and midpoint are read
 * from its geometry data (source and receiver positions); the moveout of a sample at time t0
 * (ms) for offset x (m) and velocity v (m/s) is t = sqrt(t0^2 + (1000 x / v)^2); samples
 * stretched by more than the stretch limit (percent) are muted.
 */
public class StackViewModel
{
	protected Ensemble ensemble = null;
	protected float[] stack = null;
	protected int fold = 0;

	/** Sets the gather (a copy with copy). */
	public void setEnsemble(Ensemble input, boolean copy) throws Exception
	{
		ensemble = copy ? input.createExactCopy() : input;
	}

	public void load(Ensemble input, boolean copy) throws Exception { setEnsemble(input, copy); }

	public Ensemble getEnsemble() { return ensemble; }

	/** The last stack made by process. */
	public float[] getStack() { return stack; }

	public int getFold() { return fold; }

	protected static double offsetOf(EnsembleTrace trace)
	{
		EnsembleTrace.GeometryError g = trace.geometryErrorData();
		// Offset and azimuth are prepared on first use, and the flag skips that work afterwards.
		if (!g.isOffsetAzimuthPrepared) g.prepOffAz();
		return g.offsetDistance;
	}

	protected static double midpointX(EnsembleTrace trace)
	{
		EnsembleTrace.GeometryError g = trace.geometryErrorData();
		return 0.5 * (g.sourceX + g.receiverX);
	}

	protected static double midpointY(EnsembleTrace trace)
	{
		EnsembleTrace.GeometryError g = trace.geometryErrorData();
		return 0.5 * (g.sourceY + g.receiverY);
	}

	/**
	 * NMO-corrected samples of a trace for a velocity per output sample (velocities[i] at time
	 * first + i * interval).
	 */
	public static float[] correct(FloatArrayWrapper data, double offset, float[] velocities, double first, double interval,
			double stretchPercent)
	{
		float[] out = new float[velocities.length];
		double start = data.getFirstSampleCoord_WithShifts();
		double si = data.getSampleInterval();
		// A zero or negative sample interval yields all zeros rather than dividing by zero.
		if (si <= 0) return out;
		// Stretch is allowed up to 1 + percent/100. For example, 30 percent gives 1.3.
		double limit = 1.0 + 0.01 * stretchPercent;
		for (int i = 0; i < out.length; i++)
		{
			double t0 = first + i * interval;
			double v = velocities[i];
			if (v <= 0 || t0 < 0) continue;
			// Offset time in ms. For example, 1000 m at 2000 m/s gives 500 ms, so t0 = 1000 ms
			// reads from sqrt(1000² + 500²) ≈ 1118 ms, a stretch of 1.118.
			double dt = 1000.0 * offset / v;
			double t = Math.sqrt(t0 * t0 + dt * dt);
			if (t0 > 0 && t / t0 > limit) continue;
			// At t0 = 0 the stretch ratio is undefined. Only zero offset is kept there.
			if (t0 == 0 && offset != 0) continue;
			double position = (t - start) / si;
			int index = (int) Math.floor(position);
			// The index must stop one short of the end because the interpolation reads index + 1.
			// Samples out of range stay 0.
			if (index < 0 || index >= data.length() - 1) continue;
			double f = position - index;
			// Linear interpolation between the two samples either side of t.
			out[i] = (float) ((1 - f) * data.getSample(index) + f * data.getSample(index + 1));
		}
		return out;
	}

	/**
	 * NMO-corrects every trace of the gather set by setEnsemble with a velocity profile (count
	 * velocities from time min to max) and adds the corrected traces to output.
	 */
	public void buildStack(Ensemble output, float[] profile, float min, float max, double stretchPercent) throws Exception
	{
		try
		{
			if (ensemble == null || profile == null || profile.length < 2) return;
			// For example, min 0, max 2000 and 501 profile values give 4 ms.
			double interval = (max - min) / (profile.length - 1);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				if (trace.data() == null) continue;
				float[] corrected = correct(trace.data(), offsetOf(trace), profile, min, interval, stretchPercent);
				// Corrected copies go to output, and the model's gather is left untouched.
				EnsembleTrace copy = trace.createExactCopy();
				copy.data().insertArray(corrected, corrected.length);
				copy.data().setFirstSampleCoord(min);
				copy.data().setSampleInterval((float) interval);
				output.addTrace(copy);
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	/**
	 * Stacks a gather with a velocity per output sample (clamped to [minVelocity, maxVelocity]),
	 * from startTime every timeStep up to endTime.
	 *
	 * @return The stacked trace (mean of the live corrected samples).
	 */
	public float[] stack(Ensemble input, float[] velocities, float minVelocity, float maxVelocity, double startTime,
			double endTime, double timeStep) throws Exception
	{
		// For example, 0 to 2000 every 4 ms gives 501 samples. There is always at least one.
		int count = Math.max(1, (int) Math.round((endTime - startTime) / timeStep) + 1);
		float[] v = new float[count];
		for (int i = 0; i < count; i++)
		{
			// If velocities is shorter than the output, its last value is repeated. It needs at
			// least one value.
			float value = velocities[Math.min(velocities.length - 1, i)];
			v[i] = Math.max(minVelocity, Math.min(maxVelocity, value));
		}
		float[] sum = new float[count];
		int[] live = new int[count];
		for (int t = 0; t < input.traceCount(); t++)
		{
			EnsembleTrace trace = input.trace(t);
			if (trace.data() == null || Ensemble.isKilled(trace)) continue;
			float[] corrected = correct(trace.data(), offsetOf(trace), v, startTime, timeStep, 1000.0);
			for (int i = 0; i < count; i++)
			{
				// A zero sample is taken as muted and left out of the mean, even if the data
				// really holds zero there.
				if (corrected[i] == 0) continue;
				sum[i] += corrected[i];
				live[i]++;
			}
		}
		// Samples where no trace is live stay 0.
		for (int i = 0; i < count; i++) if (live[i] > 0) sum[i] /= live[i];
		return sum;
	}

	/**
	 * NMO-corrects each trace of input in place with the velocity field of settings at the trace's
	 * midpoint (the field's value at each sample's time).
	 */
	public void apply(Ensemble input, Settings settings, float firstTime, double stretchPercent) throws Exception
	{
		for (int t = 0; t < input.traceCount(); t++)
		{
			EnsembleTrace trace = input.trace(t);
			FloatArrayWrapper data = trace.data();
			if (data == null) continue;
			int n = data.length();
			float si = data.getSampleInterval();
			float first = data.getFirstSampleCoord_WithShifts();
			double x = midpointX(trace), y = midpointY(trace);
			float[] velocities = new float[n];
			// One velocity per existing sample, at that sample's own time.
			for (int i = 0; i < n; i++) velocities[i] = (float) settings.velocityAt(x, y, first + i * si);
			float[] corrected = correct(data, offsetOf(trace), velocities, first, si, stretchPercent);
			// Overwrites the trace's samples. Length, start and interval stay the same because
			// correct was given the trace's own sampling.
			data.insertArray(corrected, corrected.length);
		}
	}

	/**
	 * Stacks a gather whose traces are already corrected: the mean of the live traces, sample by
	 * sample (kept as the stack; with setAsEnsemble the gather also becomes the model's gather).
	 */
	public void process(Ensemble input, boolean setAsEnsemble) throws Exception
	{
		if (setAsEnsemble) ensemble = input;
		int n = 0;
		// The stack is as long as the longest trace. Shorter traces add only over their own
		// length.
		for (int t = 0; t < input.traceCount(); t++)
			if (input.trace(t).data() != null) n = Math.max(n, input.trace(t).data().length());
		stack = new float[n];
		int[] live = new int[n];
		fold = 0;
		for (int t = 0; t < input.traceCount(); t++)
		{
			EnsembleTrace trace = input.trace(t);
			if (trace.data() == null || Ensemble.isKilled(trace)) continue;
			// Fold counts every live trace with data, even if all its samples are zero.
			fold++;
			for (int i = 0; i < trace.data().length(); i++)
			{
				float s = trace.data().getSample(i);
				// Zero samples are skipped here the same way as in stack().
				if (s == 0) continue;
				stack[i] += s;
				live[i]++;
			}
		}
		for (int i = 0; i < n; i++) if (live[i] > 0) stack[i] /= live[i];
	}
}
