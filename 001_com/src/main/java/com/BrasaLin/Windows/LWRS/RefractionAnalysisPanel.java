package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.QC.HvaComputeAction;
import com.BrasaLin.Math.GridSurface;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Tools.VolumeFilter;
import com.BrasaLin.Windows.Java2D.ChartPanel;
import com.BrasaLin.Windows.Java2D.Paintables.PointSetPaintable;
import com.BrasaLin.Windows.Shared.FormDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class RefractionAnalysisPanel extends LinearLayoutWidget implements ActionListener, Messenger.Listener {
	
	protected LwrsPanel.FlagHolder source;
	
	protected JButton runButton;
	protected JProgressBar progressBar;
	protected JLabel statusLabel;
	
	protected SeismicLine seismicData;
	protected EnsembleWorker_Sequence worker;
	protected ChartPanel chart;
	protected HvaComputeAction qcModel;
	protected boolean dataValid;
	protected double[] headerValues;
	protected boolean pending;
	protected double[] savedValues;
	protected FormDialog parameterPanel;
	private static final String[] strings;
	
	public RefractionAnalysisPanel(LwrsPanel.FlagHolder ref, GenericObjectListener.Listener listener,
			EnsembleWorker_Sequence sequence) {
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		
		this.progressBar = new JProgressBar();
		this.statusLabel = new JLabel("");
		this.qcModel = new HvaComputeAction();
		this.dataValid = false;
		this.pending = false;
		
		try {
			this.source = ref;
			this.worker = sequence;
			
			LinearLayoutWidget row = this.createHorizontal(3, null, 0);
			this.runButton = row.createButton(strings[9], this, 0);
			row.addComponent(this.progressBar, 10);
			row.addComponent(this.statusLabel, 10);
			
			this.chart = new ChartPanel(3);
			this.chart.setLayerFlag(0, false);
			this.chart.setLayerFlag(1, false);
			this.chart.setLayerWeight(2, 2.0);
			this.addComponent(this.chart, 10);
			
			Messenger.singleton().addListener(this);
		}
		catch (Exception exception2) {
			ExceptionMonitor.add(exception2);
		}
	}
	
	public void handleMessenger(Messenger.Message cmd, Object source, Object npt) {
		try {
			if (cmd != Messenger.Message.HvaComputed || source != this.qcModel) {
				return;
			}
			float[][] grid = this.qcModel.getHvaMatrix();
			double start = this.qcModel.m_semblanceEngine.minVelocity;
			double end = this.qcModel.m_semblanceEngine.maxVelocity;
			int length = this.qcModel.m_semblanceEngine.getEnvelopeResolution();
			double step = (end - start) / (length - 1);
			int count = grid.length;
			GridSurface gridSurface = new GridSurface(grid);
			gridSurface.setOrigin(0.0, start);
			gridSurface.setSpacing(1.0, step);
			this.chart.getLayer(2).addPaintable(gridSurface, 1000);
			this.chart.refresh();
		}
		catch (Exception exception4) {
			ExceptionMonitor.add(exception4);
		}
	}
	
	public void setSeismicData(SeismicLine sLine) {
		try {
			this.seismicData = sLine;
			this.chart.clearLayers();
		}
		catch (Exception exception2) {
			ExceptionMonitor.add(exception2);
		}
	}
	
	protected void updateHeaderPlot() {
		int[] gmark = LwrsPanel.FlagHolder.getFlags();
		try {
			this.dataValid = false;
			this.pending = false;
			if (this.seismicData == null) {
				return;
			}
			Ensemble ensemble = this.source.ensemble;
			if (ensemble == null) {
				return;
			}
			int vmin = Integer.MAX_VALUE;
			int vmax = Integer.MIN_VALUE;
			this.headerValues = new double[ensemble.traceCount()];
			EnsembleHeaderDictionary dict = ensemble.dictionary();
			int n = dict.getEntryIndex(strings[5], strings[4]);
			int i = 0;
			while (true) {
				if (i < ensemble.traceCount()) {
					this.headerValues[i] = ensemble.trace(i).header().getFloat(n);
					++i;
					if (gmark == null) {
						break;
					}
					if (gmark != null) continue;
				}
				if (!VolumeFilter.getInstance().interpolateRange(this.headerValues, 0.0, 200000.0)) {
					return;
				}
				this.dataValid = true;
				break;
			}
			PointSetPaintable paintable = new PointSetPaintable();
			paintable.allocate(this.headerValues.length);
			for (int j = 0; j < ensemble.traceCount(); ++j) {
				paintable.setX(j, (double) j);
				paintable.setY(j, this.headerValues[j]);
				if (gmark == null) return;
				if (gmark != null) continue;
			}
			paintable.squareMarkers = false;
			this.chart.getLayer(0).addPaintable(paintable, 1000);
			this.chart.refresh();
		}
		catch (Exception exception3) {
			ExceptionMonitor.add(exception3);
		}
	}
	
	public void runAnalysis() {
		try {
			this.chart.clearLayers();
			this.updateHeaderPlot();
			if (!this.dataValid) {
				return;
			}
			try {
				if (this.parameterPanel == null) {
					this.parameterPanel = new FormDialog(null, strings[6], strings[7],
							strings[2], strings[11], strings[1], strings[8]);
					this.parameterPanel.setValue(0, strings[10]);
					this.parameterPanel.setValue(1, strings[12]);
					this.parameterPanel.setValue(2, "");
					this.parameterPanel.setValue(3, strings[3]);
					this.parameterPanel.setValue(4, strings[0]);
				}
			}
			catch (Exception exception8) {
				throw exception8;
			}
			this.parameterPanel.showDialog();
			if (!this.parameterPanel.accepted) {
				return;
			}
			double n = this.parameterPanel.getDouble(0, 3000.0, 500.0, 15000.0);
			double n2 = this.parameterPanel.getDouble(1, n + 1000.0, n + 10.0, n + 20000.0);
			double n3 = this.parameterPanel.getDouble(2, 0.0, 0.0, 15000.0);
			double n4 = this.parameterPanel.getDouble(3, n3 + 1000.0, n3 + 10.0, n3 + 20000.0);
			double n5 = this.parameterPanel.getDouble(4, 25.0, 5.0, 50.0);
			this.qcModel.m_semblanceEngine.autoRefresh = false;
			this.qcModel.m_computeHva = true;
			this.qcModel.m_recomputeSemblance = false;
			this.qcModel.source = this.seismicData;
			this.qcModel.colorTableMargin = this.headerValues;
			this.qcModel.m_semblanceEngine.setOffsetRange(n3, n4);
			this.qcModel.m_semblanceEngine.setVelocityRange(n, n2);
			this.qcModel.m_semblanceEngine.setEnvelopeResolution(100);
			this.qcModel.m_semblanceEngine.setTimeRange(0.0, 3000.0);
			this.qcModel.m_semblanceEngine.setSampleInterval(8.0);
			this.qcModel.m_semblanceEngine.setWindow(n5);
			this.worker.getParametersFromWidgets();
			this.qcModel.m_worker = this.worker;
			RefractionContext.getInstance().execute(this.qcModel);
		}
		catch (Exception exception10) {
			ExceptionMonitor.add(exception10);
		}
	}
	
	public void actionPerformed(ActionEvent event) {
		try {
			if (event.getSource() == this.runButton) {
				this.runAnalysis();
			}
		}
		catch (Exception exception3) {
			ExceptionMonitor.add(exception3);
		}
	}
	
	// Decodes the packed string table: two packed strings, each a run of
	// length-prefixed segments XOR-ed with a per-part seed and a 7-value key cycle.
	static {
		String[] decoded = new String[13];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char segmentLength = '\u0002';
		int position = -1;
		int seed = 48;
		boolean secondPart = false;
		while (packedLength > 0) {
			String segment = packed.substring(++position, position + segmentLength);
			char[] chars = segment.toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int key;
				switch (index % 7) {
				case 0:
					key = 94;
					break;
				case 1:
					key = 118;
					break;
				case 2:
					key = 58;
					break;
				case 3:
					key = 53;
					break;
				case 4:
					key = 22;
					break;
				case 5:
					key = 9;
					break;
				default:
					key = 117;
					break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ key));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += segmentLength) < packedLength) {
				segmentLength = packed.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			packed = "";
			packedLength = packed.length();
			segmentLength = '\n';
			position = -1;
			seed = 74;
		}
		strings = decoded;
	}
}
