/*
 * Builds one line's delay-time velocity grid from the shared refraction run data. Each qualifying
 * trace-table row contributes its offset and delay time to the line grid. The grid is then
 * interpolated and smoothed, and its values are overwritten with 1000 divided by the grid ratios.
 * Optional gain and clipping follow, and the result goes to both refraction layers, which are
 * updated and refreshed. The context and history are saved last, and any failure sets failed and
 * failureReason and returns false.
 */
package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Math.Grid;
import com.BrasaLin.Refraction.RefractionContext;

public class DelayTimeGridBuilder extends ActionBase {

	/**
	 * Chooses the fixed interpolate radius 7.0 and smoothing 5 when true, or radius 2.0 and
	 * windowSize when false.
	 */
	public boolean verbose = true;

	/**
	 * Smoothing window, read only when verbose is false.
	 */
	public int windowSize = 1;
	public boolean gainEnabled = false;
	/**
	 * Passed to applyGain only when gainEnabled is set.
	 */
	public double gain = 2.0;
	public boolean clipEnabled = false;
	/**
	 * Clip bounds, applied together only when clipEnabled is set, with no polygon.
	 */
	public double clipMin = 30;
	public double clipMax = 30000;

	private static final String[] STRINGS;

	static {
		String[] strings = new String[7];
		java.util.Arrays.fill(strings, "");
		// The count returned by the first decode gives the starting index for the second call, so
		// both calls fill one array in sequence.
		int count = decode(strings, 0, "", 11, 83);
		decode(strings, count, "", 34, 46);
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
			// After each chunk, the next character holds the length of the following chunk.
			length = data.charAt(position++);
		}
		return index;
	}

	private static int mask(int position) {
		switch (position % 7) {
			case 0:
				return 48;
			case 1:
				return 114;
			case 2:
				return 73;
			case 3:
				return 42;
			case 4:
				return 104;
			case 5:
				return 37;
			default:
				return 63;
		}
	}

	/**
	 * Creates a new DelayTimeGridBuilder object.
	 */
	public DelayTimeGridBuilder() {
		super();
		busy = true;
		// The action name comes from the decoded string table.
		actionName = STRINGS[5];
		paused = true;
		limit = 512;
		enabled = false;
		visible = true;
	}

	@Override
	public boolean execute(IProgressMonitor monitor) {

		try {
			RefractionContext ctx = RefractionContext.instance();
			DelayTimeRunData refraction = DelayTimeRunData.getInstance();

			double maximumDistance = 29000;
			double minimumDistance = 400;

			// The bounds are in feet, so metric projects divide them by 3.1, giving about 129.0 to
			// 9354.8.
			if (!ctx.units_feet()) {
				maximumDistance /= 3.1;
				minimumDistance /= 3.1;
			}

			TraceTable_Huge table = refraction.traceTable;

			parameters.string_get(STRINGS[0], STRINGS[1]);
			// The line number defaults to 1 and must lie between 1 and the run's lineCount,
			// otherwise the action fails before the grid is touched.
			int linenumber = parameters.int_get(STRINGS[6], 1);

			if (linenumber < 1 || linenumber > refraction.lineCount) {
				failureReason = STRINGS[3];
				failed = true;
				return false;
			}

			Grid grid = refraction.lineGrid;
			// The grid object belongs to the run data and is reused, so earlier points are cleared
			// before this line is gathered.
			grid.clear();

			int count = 0;

			for (long row = 0; row < table.rowCount(); ++row) {

				// This counter is reset on every row, so each row adds at most 1 to count.
				int livetraces = 0;

				int linenum = table.getInt(row, refraction.lineColumn);

				float delaytime = table.getFloat(row, refraction.delayTimeColumn);
				float offset = table.getFloat(row, refraction.offsetColumn);
				int datalithology = table.getInt(row, refraction.lithologyColumn);

				// A row is kept only with lithology 0, the selected line, a delay time of at least
				// 0.1 and below 6000, and an offset of at least 10.
				if (datalithology == 0 && linenumber == linenum && delaytime >= 0.1f && delaytime < 6000 && offset >= 10) {

					// Apparent velocity, for example offset 2000 and delay 1000 give 2000, which
					// passes both the feet and metric bounds.
					double vel = offset * 1000.0 / delaytime;

					if (vel >= minimumDistance && vel <= maximumDistance) {

						int inlineNumber = table.getInt(row, refraction.inlineColumn);
						int crosslineNumber = table.getInt(row, refraction.crosslineColumn);
						grid.addPoint(inlineNumber, crosslineNumber, offset, delaytime, 1.0f);
					} else {

						// Counts rows that pass the row filter but fall outside the velocity
						// window, and the total is printed after the scan.
						++livetraces;
					}
				}

				count += livetraces;
			}

			System.out.println(STRINGS[4] + count);

			if (verbose) {

				grid.interpolate(7.0, true);
				grid.smooth(5);
			} else {

				grid.interpolate(2.0, true);
				grid.smooth(windowSize);
			}

			float[][] data = grid.values();
			float[][] ardata = grid.ratios;

			int numInline = grid.numInline();
			int numCrossline = grid.numCrossline();

			for (int inlineNumber = 0; inlineNumber < numInline; ++inlineNumber) {

				for (int crosslineNumber = 0; crosslineNumber < numCrossline; ++crosslineNumber) {

					// Each cell becomes 1000 over its ratio, so a ratio of 0.5 gives 2000, and
					// this replaces whatever interpolate and smooth left in values.
					data[inlineNumber][crosslineNumber] = 1000.0f / ardata[inlineNumber][crosslineNumber];
				}
			}

			if (gainEnabled)
				grid.applyGain(gain);

			if (clipEnabled)
				grid.clip((float) clipMin, (float) clipMax, PolygonUsage.NotUsed, null);

			// The same grid instance is assigned to both layers under this line number.
			refraction.firstLayer.setGrid(grid, linenumber); // add grid to layer
			refraction.secondLayer.setGrid(grid, linenumber); // add grid to layer

			refraction.firstLayer.update();
			refraction.secondLayer.update();

			refraction.firstLayer.refresh();
			refraction.secondLayer.refresh();

			ctx.save();
			refraction.firstLayer.modified = true;
			refraction.secondLayer.modified = true;

			History history = ctx.getHistory();
			// The history entry carries the processed line number and a timestamp.
			history.addWithTime(STRINGS[2] + Integer.toString(linenumber));
			history.save();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true;
			return false;
		}

		return true;
	}
}
