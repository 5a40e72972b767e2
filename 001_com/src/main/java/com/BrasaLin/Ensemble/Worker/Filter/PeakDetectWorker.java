/*
 * Replaces each trace of an ensemble, in place, by an envelope of its absolute values. Samples
 * that exceed both neighbours are kept as peaks, and every other interior sample becomes a
 * straight-line interpolation between the nearest anchors on either side. work does the whole job,
 * reusing flags and magnitudes as scratch arrays across traces of equal length. The worker has no
 * parameters, its only output is the modified input ensemble, and it stops early when the abort
 * reason shared through FrequencyFilterWorker is set.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_1D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

//Replaces each trace by straight lines between the peaks of its absolute values
public class PeakDetectWorker extends EnsembleWorker_Base implements IParameterWidgetListener{
	protected String inputName;
	protected boolean ready;

	protected Ensemble inputEnsemble = null;
	protected FFT_1D_Wrapper fftWrapper = new FFT_1D_Wrapper(512);
	/**
	 * Working copy of one trace: it first holds absolute values, then the interpolated result.
	 */
	protected float[] magnitudes = null;
	/**
	 * flags[i] is true where sample i is an anchor, meaning a peak or one of the two endpoints.
	 */
	protected boolean[] flags = null;
	
	
	protected LinearLayoutWidget editorPanel;
	private static final String[] TEXT;

	static {
		String[] table = new String[6];
		java.util.Arrays.fill(table, "");
		// The second call continues at the index returned by the first.
		int count = decodeStrings(table, 0, "", 8, 45);
		decodeStrings(table, count, "", 15, 116);
		TEXT = table;
	}

	//Decodes a sequence of length-prefixed chunks into the string table
	private static int decodeStrings(String[] table, int count, String data, int firstLength, int key) {
		int length = firstLength;
		int position = 0;
		// Chunks are XORed with key combined with a seven-step cycling mask; the character after
		// each chunk sets the next chunk's length.
		while (data.length() > 0) {
			char[] chars = data.substring(position, position + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0: mask = 61; break;
					case 1: mask = 13; break;
					case 2: mask = 29; break;
					case 3: mask = 4; break;
					case 4: mask = 114; break;
					case 5: mask = 74; break;
					default: mask = 14; break;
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
	
	public PeakDetectWorker() {
		try {
			title = TEXT[0];
			description = TEXT[4];
			inputName = TEXT[2];
			ready = true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	@Override public String uniqueID() {
		return TEXT[3];
	}
	public void handleParameterWidgetChanged(Object widget) {
	}
	
	public void getParametersFromWidget() {
	}
	public boolean hasEditorWidget() {
		// No editor is offered, though editorWidget still returns an empty panel if it is asked
		// for one.
		return false;
	}
	public JComponent editorWidget() throws Exception {
		try {
			if (editorPanel == null) {
				editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
		return editorPanel;
	}
	public void reloadEditorWidgetFromParams() {
	}
	@Override
	protected void work(Ensemble input) throws Exception {
		int i;
		// Read once at the start; a non-null value stops processing before the first trace.
		String panicMessage = FrequencyFilterWorker.getAbortReason();
		try {
			inputEnsemble = input;	//Set the input
			
			//Apply the 3-point peak algorithm to each trace
			for (int traceIndex=0; traceIndex < input.traceCount(); traceIndex++) {
				EnsembleTrace t = input.trace(traceIndex);
				if (panicMessage != null) {
					break;
				}
				if (t.hasData()) {
					FloatArrayWrapper a = t.data();
					
					if (flags == null) flags = new boolean[a.length()];
					if (flags.length != a.length()) flags = new boolean[a.length()];
					if (magnitudes == null) magnitudes = new float[a.length()];
					if (magnitudes.length != a.length()) magnitudes = new float[a.length()];
					a.copyToArray(magnitudes);
					// Anchoring both ends guarantees that the left and right scans below always
					// stop at a flagged index. The endpoints keep their signed values because only
					// interior samples are made absolute. An empty trace fails here and is
					// reported through the catch.
					flags[0] = flags[flags.length-1] = true;	//Endpoints serve as anchors for the interpolation
					
					//Find peaks: Fill list of flags
					for (i=1; i<magnitudes.length-1;i++) {
						// The sample is made absolute in place, so for i >= 2 the left neighbour
						// is already absolute; Math.abs on left and right covers the endpoint and
						// the unprocessed right sample.
						magnitudes[i] = Math.abs(magnitudes[i]); 
						float left=Math.abs(magnitudes[i-1]),center=magnitudes[i],right=Math.abs(magnitudes[i+1]);
						// The comparison is strict, so a flat top such as 3, 5, 5, 3 yields no
						// peak and its samples get interpolated.
						flags[i] = center > left && center > right;
						if (panicMessage != null) break;
					}
					//Interpolate the points between peaks
					for (i=1; i<magnitudes.length-1;i++) {
						boolean p = flags[i];
						if (panicMessage != null) break;
						// Peaks are left untouched, so interpolating earlier samples never alters
						// the anchors used for later ones.
						if (!p) {
							//need to interpolate between peaks
							float peakLeftValue,peakRightValue;
							int peakLeftIndex,peakRightIndex;
							for (peakLeftIndex=i; !flags[peakLeftIndex]; peakLeftIndex--) {
								if (panicMessage != null) break;
							}
							for (peakRightIndex=i; !flags[peakRightIndex]; peakRightIndex++) {
								if (panicMessage != null) break;
							}
							//must interpolate between peakRight and peakLeft
							peakLeftValue = magnitudes[peakLeftIndex];
							peakRightValue = magnitudes[peakRightIndex];
							// The difference is multiplied as a float before the division, so no
							// integer truncation occurs. For example, peaks of 4 at index 2 and 8
							// at index 6 give index 3 the value 4 + 4*1/4 = 5.
							float desiredValue = peakLeftValue + (peakRightValue - peakLeftValue) * (i - peakLeftIndex)/(peakRightIndex - peakLeftIndex);
							magnitudes[i] = desiredValue;
						}
					}
					a.insertArray(magnitudes,magnitudes.length);
				}
				if (panicMessage != null) break;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			// The failure is recorded on the worker, and traces already processed stay modified.
			success = false; errorMessage = ex.getMessage();
		}
	}
	public int outputCount() {
		return 1;
	}
	public boolean outputValid(int outputIndex) throws Exception {
		try {
			if (outputIndex != 0) return false;
			return (inputEnsemble != null);
		} catch (Exception ex) { throw ex; }
	}
	public String outputName(int outputIndex) throws Exception {
		if (outputIndex == 0) return TEXT[5];
		return TEXT[1];
	}	
	public Ensemble output(int outputIndex) throws Exception {
		// This is the same ensemble that work modified in place.
		if (outputIndex == 0) return inputEnsemble;
		return null;
	}
}
