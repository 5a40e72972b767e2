/*
 * Builds a binned stack from the project's trace table and writes it as two SEG-Y files. execute
 * reads the table in blocks of 10000 rows and runs each block through the worker sequence set up
 * in the constructor. Every resulting trace is resampled to 600 samples at 4 ms and added into a
 * TraceSum keyed by its inline and crossline, while the inline and crossline bounds are tracked.
 * Both files then get identical textual, binary and trace headers for each bin of the bounding
 * rectangle. The first file's trace data is a synthetic wavelet with noise, and the second's is
 * the theoretical trace from the first attribute settings.
 */
package com.BrasaLin.Action.Stack;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Seismic.Segy.Segy_FileHeader;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_ByteArray;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsNormalizeWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.MoveoutStackWorker;
import com.BrasaLin.Math.Grid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.Settings;
import com.BrasaLin.Stack.SettingsCollection;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

public class StackAction extends ActionBase
{
	/**
	 * Running total for one (inline, crossline) bin: samples holds the element-wise sum of every
	 * resampled trace added so far, and fold counts how many were added.
	 */
	protected class TraceSum
	{
		public float[] samples;
		public int fold;

		public TraceSum(int sampleCount)
		{
			fold = 0;
			samples = new float[sampleCount];
		}
	}

	/* Fields */
	public EnsembleWorker_Sequence sequence;

	/* Properties */
	public String subDirectoryName;
	public String auxName;
	public int stackMode;
	public float sampleInterval;
	public float startTime;
	public float offsetLimit;
	public double minFrequency;
	public double velocity;
	public double depthLimit;
	public int minFold;
	public String outputDirectory;
	public ParameterTree parameters2;
	public String outputFileName;

	/* Strings */
	private static final String[] strings;

	/**
	 * Fills the 26-entry table used for header names, text lines and file name parts; entries
	 * start empty, and the second call continues at the index the first one returned.
	 */
	static
	{
		// The packed strings hold length-prefixed segments, each masked with its own key
		String[] decoded = new String[26];
		java.util.Arrays.fill(decoded, "");
		int count = decodeStrings(decoded, 0, "", 33, 80);
		decodeStrings(decoded, count, "", 13, 78);
		strings = decoded;
	}

	/**
	 * Walks packed one segment at a time: the first segment is firstLength chars long, and each
	 * later one is preceded by a char holding its length. Each char is XORed with key combined
	 * with maskAt of its position within the segment, so the mask restarts for every segment.
	 * Returns the next free index in target.
	 */
	private static int decodeStrings(String[] target, int count, String packed, int firstLength, int key)
	{
		int position = 0;
		int length = firstLength;
		while (packed.length() > 0)
		{
			char[] chars = packed.substring(position, position + length).toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				chars[k] = (char) (chars[k] ^ (key ^ maskAt(k)));
			}
			target[count++] = new String(chars).intern();
			position += length;
			if (position >= packed.length())
			{
				return count;
			}
			length = packed.charAt(position);
			position++;
		}
		return count;
	}

	/**
	 * Cycles through seven fixed values by index mod 7, so index 7 gives the same value as index
	 * 0.
	 */
	private static int maskAt(int index)
	{
		switch (index % 7)
		{
			case 0:
				return 11;
			case 1:
				return 49;
			case 2:
				return 83;
			case 3:
				return 9;
			case 4:
				return 60;
			case 5:
				return 121;
			default:
				return 92;
		}
	}

	/* Construction */
	public StackAction()
	{
		// Sets default properties and builds the worker sequence; an exception here is only
		// logged, leaving the object partly set up.
		try
		{
			busy = true;
			actionName = strings[24];

			stackMode = 1;
			sampleInterval = 4;
			startTime = 0;
			offsetLimit = 1000;
			minFrequency = 33;
			velocity = 1200;
			depthLimit = 7000;
			minFold = 5;
			parameters2 = new ParameterTree();

			paused = false;
			limit = 1024;
			sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
			sequence.add(new AgcWorker());
			sequence.add(new RmsNormalizeWorker());
			sequence.add(new MoveoutStackWorker());
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/* Methods */
	public void createOutputDirectory()
	{
		try
		{
			// Resolves the project root subdirectory named by strings[2] and then subDirectoryName
			// inside it; subDirectoryName must be set before this call.
			RefractionContext context = RefractionContext.getInstance();

			//Confirm that the root directory exists
			String literalDirectoryName = Tools_FileSystem.confirmSubDirectoryExists(
				context.projectPath(),
				strings[2]);
			this.outputDirectory =
				Tools_FileSystem.confirmSubDirectoryExists(
					literalDirectoryName,
					subDirectoryName);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			// Any exception in this method is logged and turns into a false result.
			RefractionContext context = RefractionContext.getInstance();

			ITraceTable linearTraceTable = context.traceData().traceTable();
			linearTraceTable.rowCount();

			SettingsCollection settingsCollection = RefractionContext.getInstance().settingsCollection();
			// Only the first attribute name in the collection is used, both for sampling and for
			// the theoretical traces.
			String activeAttributeName = settingsCollection.names().get(0);
			Settings attributeSettings = settingsCollection.settings(activeAttributeName);
			Grid3D_Conversion gridConversion = context.gridConversion();
			Grid grid = context.getGrid();

			int minInline = Integer.MAX_VALUE;
			int minCrossline = Integer.MAX_VALUE;
			int maxInline = Integer.MIN_VALUE;
			int maxCrossline = Integer.MIN_VALUE;

			double inlineBinSize = grid.inlineBinSize();
			double crosslineBinSize = grid.crosslineBinSize();

			int sampleCount = 600;
			double sampleInterval2 = 4.0d;
			// The settings get the same 600-sample, 4 ms sampling that every input trace is
			// resampled to, so theoretical traces line up with the stack.
			attributeSettings.setSampling(0, (float) sampleInterval2, sampleCount);
			float[] aSample = new float[sampleCount];

			long firstRow = 0;
			// Rows are read in blocks of this size; firstRow advances by it, and the last block
			// may be shorter.
			int traceLimit = 10000;
			HashMap_Integers<TraceSum> sums = new HashMap_Integers<TraceSum>();
			Ensemble loadedEnsemble = new Ensemble();
			CubicTraceInterpolator interpolator = new CubicTraceInterpolator();
			// Cancellation is checked only between blocks, so a block already loaded is always
			// finished.
			while (!cancelRequested && firstRow < linearTraceTable.rowCount())
			{
				// For example, with 50000 rows and firstRow at 20000 this reports 40 percent.
				monitor.setPercentDone(100.0 * firstRow / (double) linearTraceTable.rowCount());

				// The same Ensemble is reused for every block, so its traces are cleared before
				// the next load.
				loadedEnsemble.clearTraces(false);
				System.gc();
				System.gc();
				context.loadEnsemble(loadedEnsemble, firstRow, traceLimit, true);
				Ensemble processedEnsemble = sequence.work(loadedEnsemble);

				// Header dictionary indices are looked up per block because each processed
				// ensemble carries its own dictionary.
				int inlineIndex = processedEnsemble.dictionary().getEntryIndex(strings[20], strings[25]);
				int crosslineIndex = processedEnsemble.dictionary().getEntryIndex(strings[17], strings[16]);

				for (int traceIndex = 0; traceIndex < processedEnsemble.traceCount(); traceIndex++)
				{
					EnsembleTrace trace = processedEnsemble.trace(traceIndex);
					int inline = trace.header().getInt(inlineIndex);
					int crossline = trace.header().getInt(crosslineIndex);

					maxInline = Math.max(maxInline, inline);
					minInline = Math.min(minInline, inline);
					maxCrossline = Math.max(maxCrossline, crossline);
					minCrossline = Math.min(minCrossline, crossline);

					// A bin's TraceSum is created the first time its inline and crossline pair is
					// seen, so only bins that received traces hold an entry.
					boolean hasKey = sums.containsKey(inline, crossline);
					if (!hasKey)
					{
						sums.put(new TraceSum(sampleCount), inline, crossline);
					}
					TraceSum sum = sums.get(inline, crossline);

					interpolator.prepareInput(trace);
					// Resamples the trace onto aSample from time 0 at 4 ms steps, so every bin
					// sums traces on a common 600-sample axis.
					interpolator.interpolate(aSample, (float) 0, (float) sampleInterval2);
					for (int x = 0; x < sampleCount; x++)
					{
						sum.samples[x] += aSample[x];
					}
					sum.fold++;
				}
				firstRow = firstRow + traceLimit;
			}
			// A cancelled run returns before either output file is opened.
			if (cancelRequested)
			{
				return false;
			}

			String projectName = context.projectName();
			RandomAccessFile segyFile = new RandomAccessFile(strings[21] + projectName + strings[23], "rw");
			RandomAccessFile segyFile_2 = new RandomAccessFile(strings[5] + projectName + strings[4], "rw");

			ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;

			//Create the ASCII header
			byte[] byteArray = new byte[3200];
			// The 3200-byte textual header starts as all spaces; twelve text lines are then copied
			// in at 80-byte card positions 0, 80, ..., 880.
			for (int i = 0; i < byteArray.length; i++)
			{
				byteArray[i] = (byte) 32;
			}
			String headerText = strings[18];
			for (int i = 0; i < headerText.getBytes().length; i++)
			{
				byteArray[0 + i] = headerText.getBytes()[i];
			}
			headerText = strings[6];
			for (int i = 0; i < headerText.getBytes().length; i++)
			{
				byteArray[80 + i] = headerText.getBytes()[i];
			}
			headerText = strings[10];
			for (int i = 0; i < headerText.getBytes().length; i++)
			{
				byteArray[160 + i] = headerText.getBytes()[i];
			}
			headerText = strings[0];
			for (int i = 0; i < headerText.getBytes().length; i++)
			{
				byteArray[240 + i] = headerText.getBytes()[i];
			}
			headerText = strings[8];
			for (int i = 0; i < headerText.getBytes().length; i++)
			{
				byteArray[320 + i] = headerText.getBytes()[i];
			}
			headerText = strings[7];
			for (int i = 0; i < headerText.getBytes().length; i++)
			{
				byteArray[400 + i] = headerText.getBytes()[i];
			}
			headerText = strings[9];
			for (int i = 0; i < headerText.getBytes().length; i++)
			{
				byteArray[480 + i] = headerText.getBytes()[i];
			}
			headerText = strings[3];
			for (int i = 0; i < headerText.getBytes().length; i++)
			{
				byteArray[560 + i] = headerText.getBytes()[i];
			}
			headerText = strings[19];
			for (int i = 0; i < headerText.getBytes().length; i++)
			{
				byteArray[640 + i] = headerText.getBytes()[i];
			}
			headerText = strings[14];
			for (int i = 0; i < headerText.getBytes().length; i++)
			{
				byteArray[720 + i] = headerText.getBytes()[i];
			}
			headerText = strings[12];
			for (int i = 0; i < headerText.getBytes().length; i++)
			{
				byteArray[800 + i] = headerText.getBytes()[i];
			}
			headerText = strings[1];
			for (int i = 0; i < headerText.getBytes().length; i++)
			{
				byteArray[880 + i] = headerText.getBytes()[i];
			}

			//Write the ASCII header
			headerText = new String(byteArray);
			// The header is written first to both files, so the files begin at offset 0 with
			// identical layouts.
			byte[] bytes = headerText.getBytes("US-ASCII");
			segyFile.write(bytes, 0, bytes.length);
			segyFile_2.write(bytes, 0, bytes.length);

			//Prepare binary header record

			ByteBuffer byteBuffer = ByteBuffer.allocate(400);
			byteBuffer.order(byteOrder);

			// Binary header words, bytes 3201-3600
			int headerBytePosition = 3200;
			// Because headerBytePosition is 3200, each index reduces to the entry's ByteOffset,
			// which must lie inside the 400-byte buffer.
			byteBuffer.putInt(3200 - headerBytePosition + Segy_FileHeader.Entry.JobID.ByteOffset, 1000);
			byteBuffer.putInt(3200 - headerBytePosition + Segy_FileHeader.Entry.LineNumber.ByteOffset, 1000);
			byteBuffer.putInt(3200 - headerBytePosition + Segy_FileHeader.Entry.ReelNumber.ByteOffset, 1000);

			byteBuffer.putShort(3200 - headerBytePosition + Segy_FileHeader.Entry.EnsembleTraceCount.ByteOffset, (short) 0);
			byteBuffer.putShort(3200 - headerBytePosition + Segy_FileHeader.Entry.TracesPerEnsembleExpected.ByteOffset, (short) 0);
			byteBuffer.putShort(3200 - headerBytePosition + Segy_FileHeader.Entry.EnsembleTraceCountAuxiliary.ByteOffset, (short) 0);

			// Microseconds, rounded: 4.0 ms gives 4000.
			byteBuffer.putShort(
				3200
					- headerBytePosition
					+ Segy_FileHeader.Entry.SampleIntervalMicro.ByteOffset,
				(short) (0.5 + sampleInterval2 * 1000.0));
			byteBuffer.putShort(
				3200
					- headerBytePosition
					+ Segy_FileHeader.Entry.SampleIntervalMicroOriginal.ByteOffset,
				(short) (0.5 + sampleInterval2 * 1000.0));
			byteBuffer.putShort(
				3200
					- headerBytePosition
					+ Segy_FileHeader.Entry.SamplesPerTrace.ByteOffset,
				(short) sampleCount);
			byteBuffer.putShort(
				3200
					- headerBytePosition
					+ Segy_FileHeader.Entry.SamplesPerTraceOriginal.ByteOffset,
				(short) sampleCount);

			// In SEG-Y, format code 1 means 4-byte IBM floating point, which matches the
			// conversion and the 4 bytes per sample used below; units code 1 means metres.
			byteBuffer.putShort(3200 - headerBytePosition + Segy_FileHeader.Entry.FormatCode.ByteOffset, (short) 1);
			byteBuffer.putShort(
				3200
					- headerBytePosition
					+ Segy_FileHeader.Entry.Units.ByteOffset,
				(short) 1);

			//Write the binary header
			segyFile.write(byteBuffer.array(), 0, 400);
			segyFile_2.write(byteBuffer.array(), 0, 400);

			//Write traces

			//Prepare trace header
			ByteBuffer thsBuffer = ByteBuffer.allocate(240);
			thsBuffer.order(byteOrder);
			// Holds one trace of IBM floats: 600 samples give 2400 bytes.
			byte[] samples = new byte[4 * sampleCount];

			Random random = new Random();
			// Integer midpoint, e.g. inlines 10 to 21 give 15; only this bin's theoretical trace
			// is printed.
			int inlineCenter = (minInline + maxInline) / 2;
			int crosslineCenter = (minCrossline + maxCrossline) / 2;
			// Every bin of the full rectangle is written, including bins with no traces. If no
			// trace was read the bounds stay at their initial extremes, min exceeds max, and only
			// the two headers are written.
			for (int inline = minInline; inline <= maxInline; inline++)
			{
				for (int crossline = minCrossline; crossline <= maxCrossline; crossline++)
				{

					gridConversion.setInlineCrossline(inline, crossline);

					// theoreticalTrace is read for sampleCount entries, so it must hold at least
					// 600 samples.
					float[] theoreticalTrace = attributeSettings.theoreticalTrace(gridConversion.worldX, gridConversion.worldY);

					// Coordinates count from the rectangle's corner, rounded: three inlines past
					// minInline with a 25 bin size give 75.
					int cdpX = (int) (0.5 + (inline - minInline) * inlineBinSize);
					int cdpY = (int) (0.5 + (crossline - minCrossline) * crosslineBinSize);

					int fold = 0;

					// aSample is reused across bins, so it is cleared before a bin's sum is copied
					// in.
					for (int sample = 0; sample < sampleCount; sample++)
					{
						aSample[sample] = 0;
					}

					if (sums.containsKey(inline, crossline))
					{
						TraceSum sum = sums.get(inline, crossline);
						fold = sum.fold;
						for (int sample = 0; sample < sampleCount; sample++)
						{
							aSample[sample] = sum.samples[sample];
						}
					}

					if (inline == inlineCenter && crossline == crosslineCenter)
					{
						for (int sample = 0; sample < sampleCount; sample++)
						{
							System.out.println(strings[13] + theoreticalTrace[sample]);
						}
					}
					fold = 10;

					// Replace the trace with a synthetic wavelet plus random noise
					double noise = 0.01d;
					int wavelet = sampleCount / 4;
					double time, hanningWindow, cosInput;
					for (int sample = 0; sample < sampleCount; sample++)
					{
						// time runs in seconds from the wavelet centre at sample 150. There time
						// is 0, both factors are 1, and the sample is -100 plus noise in (-0.5,
						// 0.5].
						time = 0.004 * Math.abs(sample - wavelet);
						hanningWindow = 1 - (time * time) / (noise * noise);
						cosInput = (time * time) / (2 * noise * noise);
						aSample[sample] = -100.0f * (float) (hanningWindow * Math.exp(-cosInput));
						aSample[sample] += (float) (0.5d - random.nextDouble());
					}

					// thsBuffer is reused for every trace; only the fields set here change, and
					// every other byte stays zero.
					thsBuffer.putShort(28, (short) 1);

					thsBuffer.putInt(100, fold);

					thsBuffer.putInt(104, cdpX);
					thsBuffer.putInt(108, cdpY);
					thsBuffer.putInt(112, inline);
					thsBuffer.putInt(116, crossline);
					thsBuffer.putInt(120, minInline);
					thsBuffer.putInt(124, minCrossline);
					thsBuffer.putInt(128, maxInline);
					thsBuffer.putInt(132, maxCrossline);
					// Bin sizes are stored times 100, rounded: 12.5 becomes 1250.
					thsBuffer.putInt(136, (int) (0.5 + 100.0 * gridConversion.inlineBinSize()));
					thsBuffer.putInt(140, (int) (0.5 + 100.0 * gridConversion.crosslineBinSize()));

					// Write the trace header
					segyFile.write(thsBuffer.array(), 0, 240);
					segyFile_2.write(thsBuffer.array(), 0, 240);

					//Write the trace data
					Tools_ByteArray.convertFloatToIBM(samples, aSample, sampleCount);
					segyFile.write(samples);

					Tools_ByteArray.convertFloatToIBM(samples, theoreticalTrace, sampleCount);
					segyFile_2.write(samples);
				}
			}

			//Close the files
			segyFile.close();
			segyFile_2.close();

			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}
	}
}
