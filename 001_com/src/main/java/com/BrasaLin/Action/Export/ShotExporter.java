/*
 * Writes a text export of shots taken from the context returned by RefractionContext.current().
 * Each shot-table row is kept only if it passes the optional polygon test on its coordinates and
 * its exclusion column is false. For each kept row, the shot's traces are loaded into one reused
 * Ensemble, and computeMoveout can store a per-trace minimum time in a header field. The code then
 * writes one shot line, followed by one line for each trace that passes the same polygon test and
 * has a positive value. Column and header names come from the static string table built at class
 * load. Errors go to ExceptionMonitor and mark the action failed.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class ShotExporter extends ActionBase {
	/**
	 * Static, so one value is shared by every instance and read by SubdirectoryExporter too; the
	 * static initialiser sets it before any outside call to setProjectPath can run.
	 */
	private static String projectPath;
	public boolean useDepthFilter;
	public String outputPath;
	public PolygonPaintable depthFilter;
	public boolean writeTraces;
	public double offsetNear;
	public double offsetMid;
	public double offsetFar;
	public double offsetStart;
	public double offsetEnd;
	protected DelayTimeModel delayCurveA;
	protected DelayTimeModel delayCurveB;
	
	/**
	 * Sets the defaults; offsetStart -100 and offsetEnd -800 make the second delay input -100 -
	 * (-800) = 700.
	 */
	public ShotExporter() {
		this.useDepthFilter = false;
		this.depthFilter = null;
		this.writeTraces = false;
		this.offsetNear = 3000.0;
		this.offsetMid = 6000.0;
		this.offsetFar = 8000.0;
		this.offsetStart = -100.0;
		this.offsetEnd = -800.0;
		this.delayCurveA = new DelayTimeModel();
		this.delayCurveB = new DelayTimeModel();
		this.busy = true;
		this.actionName = strings[9];
		this.paused = false;
		this.limit = 512;
	}

	@Override
	protected void onParametersLoaded() {
		
	}
	
	/**
	 * For every trace, stores the smallest of three times in the output header field: the direct
	 * time at offsetNear speed and two delayed times at offsetMid and offsetFar. Example with
	 * default offsets and distance 3000: direct 1000*3000/3000 = 1000, mid 500 + delayA1 +
	 * delayB1, far 375 + delayA2 + delayB2. If the mid delays sum to 200, 700 is stored.
	 * Exceptions are recorded, not thrown, so traces after a failure keep their old value.
	 */
	protected void computeMoveout(final Ensemble ensemble) {
		boolean hasProjectPath = ShotExporter.getProjectPath() != null;
		try {
			// Both curves are reset from the current offsets on each call, so edits to offsetNear,
			// offsetMid or offsetFar take effect on the next shot.
			this.delayCurveA.count = 2;
			this.delayCurveA.knots[0] = this.offsetNear;
			this.delayCurveA.knots[1] = this.offsetMid;
			this.delayCurveA.knots[2] = this.offsetFar;
			this.delayCurveB.count = 2;
			this.delayCurveB.knots[0] = this.offsetNear;
			this.delayCurveB.knots[1] = this.offsetMid;
			this.delayCurveB.knots[2] = this.offsetFar;
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			final String[] strings = ShotExporter.strings;
			dictionary.getEntryIndex(strings[7], strings[19]);
			final int secondInputIndex = ensemble.dictionary().getEntryIndex(strings[22], strings[13]);
			ensemble.dictionary().getEntryIndex(strings[25], strings[0]);
			final int firstInputIndex = ensemble.dictionary().getEntryIndex(strings[4], strings[3]);
			final int outputIndex = ensemble.dictionary().getEntryIndex(strings[26], strings[23]);
			final int distanceIndex = ensemble.dictionary().getEntryIndex(strings[11], strings[1]);
			for (int n = 0; n < ensemble.traceCount(); ++n) {
				Column_Abstract header = ensemble.trace(n).header();
				final float distance = (float) header.getDouble(distanceIndex);
				// The first input is the header value shifted by offsetStart, e.g. 50 - (-100) =
				// 150; curve B uses the other header field the same way.
				this.delayCurveA.inputs[0] = header.getDouble(firstInputIndex) - this.offsetStart;
				this.delayCurveA.inputs[1] = this.offsetStart - this.offsetEnd;
				final float delayA1 = (float) this.delayCurveA.evaluate(1);
				final float delayA2 = (float) this.delayCurveA.evaluate(2);
				this.delayCurveB.inputs[0] = header.getDouble(secondInputIndex) - this.offsetStart;
				this.delayCurveB.inputs[1] = this.offsetStart - this.offsetEnd;
				final float delayB1 = (float) this.delayCurveB.evaluate(1);
				final float delayB2 = (float) this.delayCurveB.evaluate(2);
				// The float cast on each offset keeps the arithmetic in float; an offset of zero
				// would give infinity or NaN here.
				float time = 1000.0f * distance / (float) this.offsetNear;
				float candidate = 1000.0f * distance / (float) this.offsetMid + delayA1 + delayB1;
				time = Math.min(time, candidate);
				candidate = 1000.0f * distance / (float) this.offsetFar + delayA2 + delayB2;
				time = Math.min(time, candidate);
				header.putFloat(outputIndex, time);
				if (!hasProjectPath) {
					return;
				}
			}
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
	
	@Override
	public boolean execute(final IProgressMonitor progress) {
		boolean hasProjectPath = ShotExporter.getProjectPath() != null;
		try {
			final String[] strings = ShotExporter.strings;
			this.parameters.string_get(strings[14], strings[11]);
			
			final RefractionContext refraction = RefractionContext.current();
			final Table_Abstract shotTable = refraction.shotTable();
			final int shotIdIndex = shotTable.column_indexOfColumn(strings[10]);
			final int excludedIndex = shotTable.column_indexOfColumn(strings[0]);
			final int xIndex = shotTable.column_indexOfColumn(strings[20]);
			final int yIndex = shotTable.column_indexOfColumn(strings[17]);
			final int elevationIndex = shotTable.column_indexOfColumn(strings[3]);
			// -9999 marks an optional column as absent, so the later checks for index >= 0 write
			// the placeholder text instead.
			int firstOptionalIndex = -9999;
			int secondOptionalIndex = -9999;
			if (shotTable.column_exists(strings[8])) {
				firstOptionalIndex = shotTable.column_indexOfColumn(strings[21]);
			}
			if (shotTable.column_exists(strings[5])) {
				secondOptionalIndex = shotTable.column_indexOfColumn(strings[27]);
			}
			final double sumX = 0.0;
			final double sumY = 0.0;
			// One Ensemble is reused for every shot, which is why its traces are cleared before
			// each load.
			final Ensemble ensemble = new Ensemble();
			BufferedWriter writer = new BufferedWriter(new FileWriter(this.outputPath));
			for (int n = 0; n < shotTable.row_count(); ++n) {
				final double shotX = shotTable.getDouble(n, xIndex);
				final double shotY = shotTable.getDouble(n, yIndex);
				boolean shotSelected = true;
				if (!hasProjectPath) {
					return this.useDepthFilter;
				}
				if (this.useDepthFilter && this.depthFilter != null) {
					shotSelected = ( shotSelected && this.depthFilter.contains(shotX, shotY));
				}
				// A row is written only if it passes the polygon test and its exclusion flag is
				// false; the polygon test applies only when useDepthFilter is true and a polygon
				// is set.
				if (shotSelected && !shotTable.getBool(n, excludedIndex)) {
					int shotId = shotTable.getInt(n, shotIdIndex);
					ensemble.clearTraces(false);
					refraction.ensemble_Shot(ensemble, shotId, false);
					// With writeTraces off, the header field set by computeMoveout is left as
					// loaded.
					if (this.writeTraces) {
						this.computeMoveout(ensemble);
					}
					// Shot line layout: a leading tag, then id, x, y and elevation, then the two
					// optional fields or their placeholders, each followed by a space.
					writer.write(strings[18]);
					writer.write(Integer.toString(shotId) + " ");
					writer.write(shotTable.getString(n, xIndex) + " ");
					writer.write(shotTable.getString(n, yIndex) + " ");
					writer.write(shotTable.getString(n, elevationIndex) + " ");
					if (firstOptionalIndex >= 0) {
						writer.write(shotTable.getString(n, firstOptionalIndex) + " ");
					} else {
						writer.write(strings[15]);
					}
					if (secondOptionalIndex >= 0) {
						writer.write(shotTable.getString(n, secondOptionalIndex) + " ");
					} else {
						writer.write(strings[24]);
					}
					writer.newLine();
					// Header indices are looked up again for each shot because the dictionary
					// belongs to the freshly loaded ensemble.
					final EnsembleHeaderDictionary traceDictionary = ensemble.dictionary();
					traceDictionary.getEntryIndex(strings[22], strings[0]);
					final int traceIdIndex = ensemble.dictionary().getEntryIndex(strings[22], strings[12]);
					final int traceXIndex = ensemble.dictionary().getEntryIndex(strings[22], strings[16]);
					final int traceYIndex = ensemble.dictionary().getEntryIndex(strings[22], strings[28]);
					final int traceElevationIndex = ensemble.dictionary().getEntryIndex(strings[22], strings[3]);
					final int traceValueIndex = ensemble.dictionary().getEntryIndex(strings[11], strings[6]);
					for (int traceIndex = 0; traceIndex < ensemble.traceCount(); ++traceIndex) {
						final EnsembleTrace trace = ensemble.trace(traceIndex);
						final float traceValue = trace.header().getFloat(traceValueIndex);
						final double traceX = trace.header().getDouble(traceXIndex);
						final double traceY = trace.header().getFloat(traceYIndex);
						boolean traceSelected = true;
						if (this.useDepthFilter && this.depthFilter != null) {
							traceSelected = ( traceSelected && this.depthFilter.contains(traceX, traceY));
						}
						// Traces with a value of zero or below are skipped, as are traces outside
						// the polygon when filtering is on.
						if (traceSelected && traceValue > 0.0f) {
							writer.write(strings[2]);
							int traceId = trace.header().getInt(traceIdIndex);
							writer.write(Integer.toString(traceId) + " ");
							writer.write(trace.header().getString(traceXIndex) + " ");
							writer.write(trace.header().getString(traceYIndex) + " ");
							writer.write(trace.header().getString(traceElevationIndex) + " ");
							writer.write(trace.header().getString(traceValueIndex) + " ");
							writer.newLine();
						}
						if (!hasProjectPath) {
							break;
						}
					}
				}
				// The percentage is taken before n is incremented, so with 4 rows it reports 0,
				// 25, 50 and 75.
				progress.setPercentDone(100.0 * n / shotTable.row_count());
				if (this.cancelRequested) {
					// Pushing n past the row count ends the loop on the next check, so a cancel
					// still reaches writer.close() and returns true.
					n = 100000000;
				}
				if (!hasProjectPath) {
					break;
				}
			}
			writer.close();
			return true;
		} catch (Exception exception) {
			// The exception message becomes failureReason so callers can show why the export
			// stopped.
			ExceptionMonitor.add(exception);
			this.failureReason = exception.getMessage();
			this.failed = true;
			return false;
		}
	}
	
	/**
	 * Sets the path shared by every ShotExporter and read by SubdirectoryExporter.
	 */
	public static void setProjectPath(final String string) {
		ShotExporter.projectPath = string;
	}
	
	public static String getProjectPath() {
		return ShotExporter.projectPath;
	}
	private static final String[] strings;
	static {
		// decode the string table
		String[] decoded = new String[29];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = 6;
		int position = -1;
		int key = 64;
		boolean secondPart = false;
		ShotExporter.setProjectPath("");
		// Decodes chunks by XORing each character with the key combined with a salt that cycles on
		// the character index mod 7. The length of each following chunk is read from the character
		// just after the previous chunk. A second pass with its own key and first length fills
		// further slots.
		while (encodedLength > 0) {
			position++;
			char[] chunk = encoded.substring(position, position + chunkLength).toCharArray();
			for (int i = 0; i < chunk.length; i++) {
				int salt;
				switch (i % 7) {
				case 0:
					salt = 23;
					break;
				case 1:
					salt = 123;
					break;
				case 2:
					salt = 38;
					break;
				case 3:
					salt = 119;
					break;
				case 4:
					salt = 114;
					break;
				case 5:
					salt = 85;
					break;
				default:
					salt = 9;
					break;
				}
				chunk[i] = (char) (chunk[i] ^ (key ^ salt));
			}
			// Slots never reached by the loop keep the fill value set above.
			decoded[count++] = new String(chunk).intern();
			position += chunkLength;
			if (position < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = 10;
			position = -1;
			key = 16;
			secondPart = true;
		}
		strings = decoded;
	}
}
