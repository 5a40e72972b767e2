/*
 * Applies a smoothing frequency filter to every trace of an ensemble in place, with cutoff, order
 * and window size kept in the worker's parameter store. The editor panel is built lazily. Slider
 * moves and Enter in the text fields call applyParameters, which writes the values to the store
 * and broadcasts a change. work reads the stored values (defaults 35.0, 4 and 21), configures
 * bandConfig and bandFilter, and runs each trace through a reusable buffer. The filtered input
 * ensemble is handed on as the single output, and a static abort reason, also read by
 * PeakDetectWorker, stops the trace loop when set.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.Filter.ButterworthFilter;
import com.BrasaLin.Math.Filter.SpectralSmoother;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

//Filters each trace of the input ensemble using a cutoff, an order and a window size
public class FrequencyFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {
	protected String inputName;
	protected boolean ready;

	protected SpectralSmoother bandFilter = new SpectralSmoother();
	protected ButterworthFilter bandConfig = new ButterworthFilter();	//Holds the cutoff and the order
	protected Ensemble inputEnsemble = null;
	/**
	 * Scratch copy of one trace, reused across traces and across calls to work while the trace
	 * length stays the same.
	 */
	protected float[] sampleBuffer = null;
	
	protected LinearLayoutWidget editorPanel;
	protected SliderWidget cutoffSlider;
	protected JTextField orderField, windowField;
	/**
	 * String table filled once by the static block; titles, descriptions, output names and
	 * parameter keys are looked up in it by index.
	 */
	private static final String[] TEXT;

	static {
		// Clears the shared abort reason when the class is first loaded, which also happens when
		// PeakDetectWorker first calls getAbortReason.
		setAbortReason(null);
		String[] table = new String[16];
		java.util.Arrays.fill(table, "");
		// The second call appends after the entries the first one produced, because decodeStrings
		// returns the next free index.
		int count = decodeStrings(table, 0, "", 24, 11);
		decodeStrings(table, count, "", 4, 106);
		TEXT = table;
	}

	//Decodes a sequence of length-prefixed chunks into the string table
	private static int decodeStrings(String[] table, int count, String data, int firstLength, int key) {
		int length = firstLength;
		int position = 0;
		// Each chunk is XORed character by character with key combined with a mask that cycles
		// every seven positions. The character right after a chunk gives the next chunk's length,
		// and decoding ends once the position reaches the end of data.
		while (data.length() > 0) {
			char[] chars = data.substring(position, position + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0: mask = 108; break;
					case 1: mask = 122; break;
					case 2: mask = 82; break;
					case 3: mask = 93; break;
					case 4: mask = 25; break;
					case 5: mask = 33; break;
					default: mask = 8; break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			table[count++] = new String(chars).intern();
			position += length;
			if (position >= data.length()) return count;
			length = data.charAt(position);
			position++;
		}
		return count;
	}
	
	public FrequencyFilterWorker() {
		try {
			title = TEXT[14];
			description = TEXT[7];
			inputName = TEXT[13];
			// work later sets cutoff and order on bandConfig without passing it to bandFilter
			// again, so this single link is how those settings reach the smoother.
			bandFilter.setResponseFilter(bandConfig);
			ready = true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	@Override public String uniqueID() {
		return TEXT[4];
	}
	public void handleParameterWidgetChanged(Object widget) {
		try {
			applyParameters(true);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	public void actionPerformed(ActionEvent e) {
		//Calls applyParameters if a setting is changed
		try {
			// Only the two text fields send action events here, when Enter is pressed; the slider
			// reports through handleParameterWidgetChanged instead.
			if (e.getSource() == windowField) applyParameters(true);
			if (e.getSource() == orderField) applyParameters(true);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	protected void applyParameters(boolean refreshMainWindowTree) {
		//pull the parameters from the GUI editor and store them to persistence
		try {
			// Until editorWidget has built the fields there is nothing to read, so calls made
			// before then do nothing.
			if (editorPanel == null) return;
			int frequencyWindow = Tools_Widget.extractInteger(windowField, 21, 11, 121);
			parameters.int_put(TEXT[11], frequencyWindow);
			int filterOrder = Tools_Widget.extractInteger(orderField, 4, 1, 20);
			parameters.int_put(TEXT[9], filterOrder);
			parameters.double_put(TEXT[15], cutoffSlider.getDoubleValue());
			if (refreshMainWindowTree)
				broadcast(this,TEXT[6]);	//Notify listeners that a parameter was changed in the editor
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	public void getParametersFromWidget() {
		//Get parameters from the editor widget, but don't broadcast
		try {
			if (editorPanel == null) return;
			applyParameters(false);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	public boolean hasEditorWidget() {
		return true;
	}
	public JComponent editorWidget() throws Exception {
		try {
			// Built only on the first request; later calls return the same panel, so the fields
			// keep their listeners and their typed values.
			if (editorPanel == null) {
				editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				double initialFrequency = parameters.double_get(TEXT[1], 35.0);
				cutoffSlider = new SliderWidget(this, null, TEXT[10], 0, initialFrequency, 1.0, 100.0);
				cutoffSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(cutoffSlider, -1, null, true);
				editorPanel.addComponent(cutoffSlider, 0);
				GridLayoutWidget sliderGrid = editorPanel.createGridLayoutWidget(3, 0);
	
				// The fields open on the stored values, using the same defaults that work falls
				// back to.
				int frequencyWindow = parameters.int_get(TEXT[5], 21);
				int filterOrder = parameters.int_get(TEXT[8], 4);
				windowField = new JTextField(Integer.toString(frequencyWindow));
				orderField = new JTextField(Integer.toString(filterOrder));
				windowField.addActionListener(this);
				orderField.addActionListener(this);
	
				sliderGrid.addSimple(0, new JLabel(TEXT[3]), windowField);
				sliderGrid.addSimple(1, new JLabel(TEXT[0]), orderField);
				editorPanel.addStretch(10);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			// The failure is logged and then rethrown, so the caller still sees the exception.
			throw ex;
		}
		return editorPanel;
	}
	public void reloadEditorWidgetFromParams() {

	}
	/**
	 * Each setter writes under the same key that work reads, so the value takes effect on the next
	 * run without the editor being involved.
	 */
	public void setCutoff(double cutoffFreq) {
		try {
			parameters.double_put(TEXT[1], cutoffFreq); 
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	public void setWindowSize(int windowSize) {
		try {
			parameters.int_put(TEXT[5], windowSize);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	public void setOrder(int order) {
		try {
			parameters.int_put(TEXT[8], order);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	@Override
	protected void work(Ensemble input) throws Exception {
		// The shared abort reason is read once, here; when it is non-null the loop stops before
		// the first trace is filtered.
		String panicMessage = getAbortReason();
		try {
			//Extract parameters
			inputEnsemble = input;
			int windowSize = parameters.int_get(TEXT[5], 21);
			int filterOrder = parameters.int_get(TEXT[8], 4);
			double cutoffFreq = parameters.double_get(TEXT[1], 35.0);
			// Filter settings are applied once per run and then shared by every trace.
			bandConfig.setCutoff((float)cutoffFreq);
			bandConfig.setOrder(filterOrder);
			bandFilter.setWindowSize(windowSize);
			//Apply the filter to each trace
			for (int traceIndex=0; traceIndex < input.traceCount(); traceIndex++) {
				EnsembleTrace t = input.trace(traceIndex);
				if (panicMessage != null) {
					break;
				}
				if (t.hasData()) {
					FloatArrayWrapper a = t.data();
					// A new buffer is allocated only when a trace's length differs from the
					// previous one, so an ensemble of 1000-sample traces uses one buffer
					// throughout.
					if ((sampleBuffer == null) || (sampleBuffer.length != a.length()))
						sampleBuffer = new float[a.length()];
					a.copyToArray(sampleBuffer);
					float sampleInterval = a.getSampleInterval();
					// This is set for each trace because each trace carries its own sample
					// interval.
					bandFilter.setFrequencyScale(sampleInterval);
					bandFilter.applyCoefficients(sampleBuffer,sampleBuffer.length);
					// Writing the result back into the trace makes the input ensemble itself the
					// output.
					a.insertArray(sampleBuffer, sampleBuffer.length);	
				}
				if (panicMessage != null) {
					break;
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			// The failure is recorded on the worker instead of being propagated, and traces
			// filtered before it stay modified.
			success = false; errorMessage = ex.getMessage();
		}
	}
	public int outputCount() {
		return 1;
	}
	public boolean outputValid(int outputIndex) throws Exception {
		try {
			if (outputIndex != 0) return false;
			// This is true only after work has run and stored an ensemble.
			return (inputEnsemble != null);
		} catch (Exception ex) { throw ex; }
	}
	public String outputName(int outputIndex) throws Exception {
		if (outputIndex == 0) return TEXT[12];
		return TEXT[2];
	}	
	public Ensemble output(int outputIndex) throws Exception {
		if (outputIndex == 0) return inputEnsemble;
		return null;
	}
	private static String abortReason;
	public static void setAbortReason(String reason) {abortReason=reason;}
	public static String getAbortReason() {return abortReason;}
}
