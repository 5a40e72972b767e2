package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.Settings;
import com.BrasaLin.Stack.XtBuffer;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class GridImportWorker extends EnsembleWorker_Base implements ItemListener {
	protected boolean acceptsInput;
	protected boolean isEnabled;


	protected Ensemble outputEnsemble = null;

	protected long ensemblesDone = 0;
	protected long ensembleTotal = 0;

	protected long[] sampleBuffer = new long[1000];
	protected Ensemble currentEnsemble = new Ensemble();
	protected int minIndex;
	protected int maxIndex;
	protected int currentIndex;
	protected int minCrossline; // for inline/crossline-based scan iteration
	protected int maxCrossline;
	protected int minInline;
	protected int maxInline;
	protected int currentCrossline;
	protected int currentInline;
	protected RefractionContext dataSource;

	protected Settings interpolator;
	protected float sampleInterval = 4.0f;
	protected int sampleCount = 500;

	protected LinearLayoutWidget editorPanel = null;
	protected JTextField intervalField;
	protected JTextField sampleCountField;

	private static final String[] STRINGS;

	// decodes the packed string table
	static {
		String[] decoded = new String[23];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0007';
		int pos = -1;
		int key = 80;
		boolean secondPart = false;
		while (packedLength > 0) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 13;
					break;
				case 1:
					mask = 124;
					break;
				case 2:
					mask = 80;
					break;
				case 3:
					mask = 47;
					break;
				case 4:
					mask = 118;
					break;
				case 5:
					mask = 16;
					break;
				default:
					mask = 45;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondPart)
				break;
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0004';
			pos = -1;
			key = 39;
			secondPart = true;
		}
		STRINGS = decoded;
	}

	public GridImportWorker() {

		minIndex = Integer.MAX_VALUE;
		maxIndex = Integer.MIN_VALUE;

		minCrossline = Integer.MAX_VALUE;
		maxCrossline = Integer.MIN_VALUE;
		minInline = Integer.MAX_VALUE;
		maxInline = Integer.MIN_VALUE;

		try {
			name = STRINGS[0];
			category = STRINGS[9];
			description = STRINGS[11];
			acceptsInput = false;
			isSource = true;
			isEnabled = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID() {
		return STRINGS[14];
	}

	protected boolean scanFirstAxis() {

		String abortReason = ImportWorkerA.abortReason();

		try {

			minIndex = Integer.MAX_VALUE;
			maxIndex = Integer.MIN_VALUE;

			// use this column to iterate along the grid
			ITraceTable table = dataSource.getData().traceTable();
			String colname = STRINGS[8];
			int col = table.column_indexOfColumn(colname);

			for (long i = 0; i < table.rowCount(); i++) {
				int index = table.getInt(i, col);
				maxIndex = Math.max(maxIndex, index);
				minIndex = Math.min(minIndex, index);
				if (abortReason != null)
					return (minIndex < maxIndex);
			}
			currentIndex = minIndex;
			ensembleTotal = (maxIndex - minIndex + 1);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}

		return (minIndex < maxIndex);
	}

	protected boolean scanGridAxes() {

		String abortReason = ImportWorkerA.abortReason();

		try {

			minCrossline = Integer.MAX_VALUE;
			maxCrossline = Integer.MIN_VALUE;
			minInline = Integer.MAX_VALUE;
			maxInline = Integer.MIN_VALUE;

			// use this column to iterate along the grid
			ITraceTable table = dataSource.getData().traceTable();
			int col1 = table.column_indexOfColumn(STRINGS[15]);
			int col2 = table.column_indexOfColumn(STRINGS[7]);

			for (long i = 0; i < table.rowCount(); i++) {
				int index1 = table.getInt(i, col1);
				int index2 = table.getInt(i, col2);
				maxCrossline = Math.max(maxCrossline, index1);
				minCrossline = Math.min(minCrossline, index1);
				maxInline = Math.max(maxInline, index2);
				minInline = Math.min(minInline, index2);
				if (abortReason != null)
					return (minCrossline < maxCrossline);
			}
			currentCrossline = minCrossline - 1;
			currentInline = minInline;
			ensembleTotal = (long) (maxCrossline - minCrossline + 1) * (maxInline - minInline + 1);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}

		return (minCrossline < maxCrossline);
	}

	@Override
	public boolean hasMoreEnsembles() {

		String abortReason = ImportWorkerA.abortReason();

		try {

			boolean memoryclipped = parameters.bool_get(STRINGS[22], false);
			dataSource.setActive(memoryclipped);

			currentEnsemble.clearTraces(false);

			RefractionContext ctx = RefractionContext.getInstance();

			if (interpolator == null) {
				sampleCount = parameters.int_get(STRINGS[1], 500);
				sampleInterval = (float) parameters.double_get(STRINGS[18], 4.0f);
				XtBuffer buffer = ctx.getBuffer();
				String birdname = buffer.names().get(0);
				interpolator = buffer.openSettings(birdname);
				interpolator.init(0.0f, sampleInterval, sampleCount);
			}

			if (dataSource.isValid()) {

				if (currentCrossline >= maxCrossline) {
					currentCrossline = minCrossline - 1;
					currentInline++;
				}

				if (currentInline > maxInline)
					return false;
				currentCrossline++;

				ctx.getGrid3D().setInlineCrossline(currentCrossline, currentInline);

				double x = ctx.getGrid3D().worldX;
				double y = ctx.getGrid3D().worldY;

				float[] value = interpolator.interpolate(x, y);

				currentEnsemble.clearTraces(false);

				int crossline = currentEnsemble.dictionary().addEntry(STRINGS[19], STRINGS[5], DataType.Int);
				int inline = currentEnsemble.dictionary().addEntry(STRINGS[10], STRINGS[20], DataType.Int);
				int x1 = currentEnsemble.dictionary().addEntry(STRINGS[10], STRINGS[12], DataType.Double);
				int y2 = currentEnsemble.dictionary().addEntry(STRINGS[10], STRINGS[4], DataType.Double);

				EnsembleTrace trace = currentEnsemble.addTrace();

				trace.data().insertArray(value, sampleCount);
				trace.data().setFirstSampleCoord(0.0f);
				trace.data().setSampleInterval(sampleInterval);

				trace.header().putInt(crossline, currentCrossline);
				trace.header().putInt(inline, currentInline);
				trace.header().putDouble(x1, x);
				trace.header().putDouble(y2, y);

				if (abortReason != null) {
					if (currentIndex >= maxIndex)
						return false;
					currentIndex++;
				}

			} else {
				if (currentIndex >= maxIndex)
					return false;
				currentIndex++;
			}

			dataSource.setActive(false);
			ensemblesDone++;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}

		return true;
	}

	public long getEnsembleTotal() {
		return ensembleTotal;
	}

	public long getEnsemblesDone() {
		return ensemblesDone;
	}

	@Override
	public double percentDone() {
		if (ensembleTotal > 0)
			return (100.0 * ensemblesDone / ensembleTotal);
		else
			return 0.0;
	}

	@Override
	public Ensemble nextEnsemble() {
		return currentEnsemble;
	}

	/**
	 * Copies the values of the editor fields into the parameter tree.
	 */
	@Override
	public void getParametersFromWidget() {

		try {

			if (editorPanel == null)
				return;

			double new_interval = Tools_Widget.extractDouble(intervalField, 4.0, 1.0, +0.0);
			int new_samples = Tools_Widget.extractInteger(sampleCountField, 500, 5, 5000);

			parameters.double_put(STRINGS[21], new_interval);
			parameters.int_put(STRINGS[16], new_samples);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean hasEditorWidget() {
		return true;
	}

	@Override
	public JComponent editorWidget() throws Exception {

		try {

			if (editorPanel == null) {

				editorPanel = LinearLayoutWidget.vert(3, null);

				String sampleCountText = parameters.string_get(STRINGS[16], STRINGS[13]);
				sampleCountField = new JTextField(sampleCountText);

				String intervalText = parameters.string_get(STRINGS[21], "");
				intervalField = new JTextField(intervalText);

				GridLayoutWidget panel1 = editorPanel.createGridLayoutWidget(0, 0);
				panel1.addSimple(0, new JLabel(STRINGS[2]), intervalField);
				panel1.addSimple(0, new JLabel(STRINGS[6]), sampleCountField);

				editorPanel.addStretch(10);

				getParametersFromWidget();
			}

			return editorPanel;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			getParametersFromWidget();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void work(Ensemble input) throws Exception {
		try {
			outputEnsemble = input;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			success = false;
			errorMessage = ex.getMessage();
		}
	}

	public int outputCount() {
		return 1;
	}

	public boolean outputValid(int index) throws Exception {
		try {
			if (index != 0)
				return false;
			return (outputEnsemble != null);
		} catch (Exception e) {
			throw passThrough(e);
		}
	}

	public String outputName(int index) throws Exception {
		try {
			if (index == 0)
				return STRINGS[17];
			else
				return STRINGS[3];
		} catch (Exception e) {
			throw passThrough(e);
		}
	}

	@Override
	public Ensemble output(int index) throws Exception {
		try {
			if (index == 0)
				return outputEnsemble;
			else
				return null;
		} catch (Exception e) {
			throw passThrough(e);
		}
	}

	public void reloadEditorWidgetFromParams() {
	}

	private static Exception passThrough(Exception e) {
		return e;
	}
}
