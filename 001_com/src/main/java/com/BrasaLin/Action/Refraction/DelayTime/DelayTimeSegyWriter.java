/*
 * Writes a SEG-Y velocity volume under the project path, with one ensemble per inline and one
 * trace per grid cell. It first refreshes the context and builds five grids with the same inline
 * and crossline steps: a time grid, two elevation grids and two velocity grids. A scan of those
 * grids sets the sample count, and buffers sized to it are shared by every trace. Each sample
 * takes the null value, the first velocity or the second velocity, depending on its level measured
 * down from the time value against the two elevation surfaces. The fields hold the grids and
 * buffers between these steps, so they are valid only during one execute call.
 */
package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Math.Grid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionUtil;

public class DelayTimeSegyWriter extends ActionBase {

	protected double crosslineStep = 100;
	protected double inlineStep = 100;
	protected int sampleCount = 100;
	protected float sampleInterval = 10;
	/**
	 * Written into samples whose level is at or above the first elevation grid's value.
	 */
	protected double nullValue = 10000.0;

	/**
	 * Running extremes for the pre-scan, which must start at these sentinels before the first
	 * comparison.
	 */
	protected double minElevation = Double.MAX_VALUE;
	protected double maxElevation = Double.MIN_VALUE;
	/**
	 * Divided by sampleInterval to give stepCount, for example 200 / 10 = 20.
	 */
	protected double ensembleSpacing = 200;

	protected boolean valid = true;

	protected int stepCount = 1;
	/**
	 * Both buffers are allocated once per execute with sampleCount entries and reused for every
	 * trace.
	 */
	protected float[] traceBuffer;
	protected float[] outputTrace;

	protected Grid timeGrid;
	protected float[][] timeData;

	protected Grid elevationGrid;
	protected float[][] elevationData;

	protected Grid elevationGrid1;
	protected float[][] elevationData1;

	protected Grid velocityGrid;
	protected float[][] velocityData;

	protected Grid velocityGrid1;
	protected float[][] velocityData1;

	private static final String[] STRINGS;

	static {
		String[] strings = new String[21];
		java.util.Arrays.fill(strings, "");
		// The second decode continues at the index returned by the first, filling one 21-entry
		// table.
		int count = decode(strings, 0, "", 8, 94);
		decode(strings, count, "", 9, 57);
		STRINGS = strings;
	}

	// Decodes length-prefixed, XOR-masked string chunks into the target array.
	private static int decode(String[] target, int index, String data, int length, int key) {
		int position = 0;
		while (data.length() > 0) {
			char[] chars = data.substring(position, position + length).toCharArray();
			for (int i = 0; i < chars.length; ++i)
				chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
			target[index++] = new String(chars).intern();
			position += length;
			if (position >= data.length())
				return index;
			length = data.charAt(position++);
		}
		return index;
	}

	private static int mask(int position) {
		switch (position % 7) {
			case 0:
				return 90;
			case 1:
				return 101;
			case 2:
				return 20;
			case 3:
				return 93;
			case 4:
				return 8;
			case 5:
				return 51;
			default:
				return 117;
		}
	}

	public DelayTimeSegyWriter() {
		super();
		busy = true;
		actionName = STRINGS[10];
		paused = false;
		limit = 512;
	}

	/**
	 * Nothing needs to happen when parameters load, because all settings here are fields with
	 * fixed defaults.
	 */
	@Override
	protected void onParametersLoaded() {

	}

	@Override
	public boolean execute(IProgressMonitor monitor) {

		try {

			RefractionContext ctx = RefractionContext.instance();

			// Data is refreshed before the grids are built, so they reflect the current project
			// state.
			ctx.refreshData();

			// All five grids share the steps, and every later loop takes its inline and crossline
			// counts from elevationGrid1.
			timeGrid = RefractionUtil.createGrid(inlineStep, crosslineStep, STRINGS[17], false);
			timeData = timeGrid.values();

			elevationGrid = RefractionUtil.createGrid(inlineStep, crosslineStep, Pecos.getColNameElev(0), false);
			elevationData = elevationGrid.values();

			elevationGrid1 = RefractionUtil.createGrid(inlineStep, crosslineStep, Pecos.getColNameElev(1), false);
			elevationData1 = elevationGrid1.values();

			velocityGrid = RefractionUtil.createGrid(inlineStep, crosslineStep, Pecos.getColNameVel(0), false);
			velocityData = velocityGrid.values();

			velocityGrid1 = RefractionUtil.createGrid(inlineStep, crosslineStep, Pecos.getColNameVel(1), false);
			velocityData1 = velocityGrid1.values();

			for (int inline = 0; inline < elevationGrid1.numInline(); ++inline) {

				for (int crossline = 0; crossline < elevationGrid1.numCrossline(); ++crossline) {

					float elevationValue = elevationData1[inline][crossline];
					float timeValueForElevation = timeData[inline][crossline];

					// minElevation comes from the second elevation grid, while maxElevation below
					// comes from the time grid.
					minElevation = Math.min(minElevation, elevationValue);
					maxElevation = Math.max(maxElevation, timeValueForElevation);
				}
			}

			// Five extra samples pad the span, so a range of 1000 at interval 10 gives 105
			// samples.
			sampleCount = 5 + (int) ((maxElevation - minElevation) / sampleInterval);

			stepCount = (int) (ensembleSpacing / sampleInterval);

			// Integer truncation can give 0 when the spacing is below the interval, so the count
			// is raised to at least 1.
			if (stepCount < 1)
				stepCount = 1;

			if (ensembleSpacing < 1)
				valid = false;

			traceBuffer = new float[sampleCount];
			outputTrace = new float[sampleCount];

			Segy_Exporter segy = new Segy_Exporter();
			// The output file name is the project path followed by a decoded name.
			segy.fileName = ctx.projectPath() + "" + STRINGS[15];
			segy.sampleInterval = sampleInterval;
			segy.sampleCount = sampleCount;
			segy.dictionary = new Segy_Dictionary();

			// Each header value is mapped to an integer field at a fixed byte offset, here 200
			// through 228 in steps of 4.
			segy.dictionary.addEntry(STRINGS[2], STRINGS[11], DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1);
			segy.dictionary.addEntry(STRINGS[16], STRINGS[0], DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1);
			segy.dictionary.addEntry(STRINGS[16], STRINGS[3], DataType.Int, DataType.Int, 208, Segy_Dictionary.Modification.None, 1);
			segy.dictionary.addEntry(STRINGS[16], STRINGS[5], DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
			segy.dictionary.addEntry(STRINGS[16], STRINGS[1], DataType.Int, DataType.Int, 228, Segy_Dictionary.Modification.None, 1);
			segy.dictionary.addEntry(STRINGS[16], STRINGS[13], DataType.Int, DataType.Int, 216, Segy_Dictionary.Modification.None, 1);
			segy.dictionary.addEntry(STRINGS[16], STRINGS[6], DataType.Int, DataType.Int, 220, Segy_Dictionary.Modification.None, 1);
			segy.dictionary.addEntry(STRINGS[16], STRINGS[9], DataType.Int, DataType.Int, 224, Segy_Dictionary.Modification.None, 1);

			// The file is prepared once, before any ensemble is appended.
			segy.prepareFile();

			for (int inlineNumber = 0; inlineNumber < elevationGrid1.numInline(); ++inlineNumber) {

				Ensemble ensemble = new Ensemble();

				// Each new ensemble gets its own dictionary, and the returned indices are used
				// below to address header fields on its traces.
				int gx = ensemble.dictionary().addEntry(STRINGS[16], STRINGS[4], DataType.Int);

				int gy = ensemble.dictionary().addEntry(STRINGS[16], STRINGS[8], DataType.Int);

				int inline = ensemble.dictionary().addEntry(STRINGS[16], STRINGS[7], DataType.Int);
				int crossline = ensemble.dictionary().addEntry(STRINGS[16], STRINGS[19], DataType.Int);
				int elevs = ensemble.dictionary().addEntry(STRINGS[16], STRINGS[18], DataType.Int);
				int selev = ensemble.dictionary().addEntry(STRINGS[16], STRINGS[14], DataType.Int);
				int svel = ensemble.dictionary().addEntry(STRINGS[16], STRINGS[12], DataType.Int);
				int sou_z = ensemble.dictionary().addEntry(STRINGS[16], STRINGS[20], DataType.Int);

				for (int crosslineNumber = 0; crosslineNumber < elevationGrid1.numCrossline(); ++crosslineNumber) {

					double gridx = elevationGrid1.xAt(inlineNumber, crosslineNumber);
					double gridy = elevationGrid1.yAt(inlineNumber, crosslineNumber);
					double elevationValue = elevationData1[inlineNumber][crosslineNumber];
					double velocityValue = velocityData[inlineNumber][crosslineNumber];
					double velocityValue1 = velocityData1[inlineNumber][crosslineNumber];
					double timeValueForElevation = elevationData[inlineNumber][crosslineNumber];
					double timeValue = timeData[inlineNumber][crosslineNumber];

					for (int s = 0; s < sampleCount; ++s) {
						// assign velocity to trace based on elevation at sample time

						double sampleElevation = timeValue - (s * sampleInterval);

						// Samples at or above the first elevation surface get nullValue, and those
						// below it get the first velocity.
						if (sampleElevation >= timeValueForElevation)
							traceBuffer[s] = (float) nullValue;
						else
							traceBuffer[s] = (float) velocityValue;

						// This test runs after the first, so below the second elevation surface
						// the second velocity overrides either earlier value.
						if (sampleElevation < elevationValue)
							traceBuffer[s] = (float) velocityValue1;
					}

					// The finished samples are copied into outputTrace, which is the array handed
					// to the trace.
					for (int sampleIndex = 0; sampleIndex < sampleCount; ++sampleIndex)
						outputTrace[sampleIndex] = traceBuffer[sampleIndex];

					EnsembleTrace trace = ensemble.addTrace();
					trace.header().putDouble(elevs, timeValueForElevation);
					trace.header().putDouble(selev, elevationValue);
					trace.header().putDouble(svel, velocityValue);
					trace.header().putInt(inline, inlineNumber);
					trace.header().putInt(crossline, crosslineNumber);
					trace.header().putDouble(gx, gridx);
					trace.header().putDouble(gy, gridy);
					trace.header().putDouble(sou_z, timeValue);
					// Exactly sampleCount samples are inserted, matching the count set on the
					// exporter.
					trace.data().insertArray(outputTrace, sampleCount);
				}

				// An ensemble is appended after all crossline traces of its inline are built.
				segy.appendEnsemble(ensemble, false);
			}

		} catch (Exception ex) {
			// Any exception is recorded with ExceptionMonitor, and its message becomes
			// failureReason.
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true;
			return false;
		}

		return true;
	}
}
