/*
 * Smooths the traces of an ensemble by replacing each one with a weighted average of itself and
 * its neighbours, working separately within each group of traces. The work method splits the input
 * into integer-keyed groups and sorts each group. For every group of at least five traces it calls
 * prepareTraces, which fills the per-trace state list, and then stackTraces, which reads that
 * state, so the two must run in that order. A Swing editor writes the trace count, noise switch
 * and depth into the parameters through pushParamsToTree. The single output stream returns the
 * ensemble last passed to work.
 */
package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class TraceStackWorker extends EnsembleWorker_Base implements IParameterWidgetListener,ActionListener,ItemListener {
	protected boolean available;
	protected boolean listed;

	/**
	 * Per-trace settings, kept at the same list index as the trace's position in the current
	 * group; prepareTraces resets every field before stackTraces reads it.
	 */
	protected class TraceState {
		public boolean enabled=false;
		public float sampleInterval;
		public float firstSampleCoord;
		public float scale;
		public float weight;
		public float floorScale=1.0f;
		public float gain=1.0f;
		public CubicTraceInterpolator interpolator=new CubicTraceInterpolator();
	}

	/**
	 * Grows to the largest group seen and never shrinks, so entries are reused from one group to
	 * the next.
	 */
	protected ArrayList<TraceState> traceStates=new ArrayList<TraceState>();
	protected Ensemble inputEnsemble=null;
	protected float[] scratch=null;
	protected LinearLayoutWidget editorLayout;
	protected JComboBox<String> offsetCombo;
	protected JCheckBox enableCheck;
	protected JTextField offsetField;
	/**
	 * Reallocated to the sample count plus 100 whenever it is not strictly longer than the trace,
	 * so one buffer serves every trace in turn.
	 */
	protected float[] workBuffer=new float[20];

	private static final int[] STRING_MASK={112,35,49,100,66,29,4};
	private static final String[] STRINGS;

	// string table, decoded once at class load
	static {
		String[] table=new String[23];
		java.util.Arrays.fill(table, "");
		// The second call starts at the slot count returned by the first, so its entries follow
		// the first batch in the same table.
		int count=decodeStrings("", 11, 114, table, 0);
		decodeStrings("", 25, 59, table, count);
		STRINGS=table;
	}

	// every entry after the first is preceded by a char holding its length
	private static int decodeStrings(String packed, int firstLength, int key, String[] table, int count) {
		int length=firstLength;
		int pos=0;
		while (packed.length() > 0) {
			char[] chars=packed.substring(pos, pos+length).toCharArray();
			for (int i=0;i<chars.length;i++)
				chars[i]=(char) (chars[i]^(key^STRING_MASK[i%7]));
			table[count++]=new String(chars).intern();
			pos+=length;
			if (pos>=packed.length())
				return count;
			length=packed.charAt(pos);
			pos++;
		}
		return count;
	}

	public void handleParameterWidgetChanged(Object value) {
		pushParamsToTree(true);
	}

	public TraceStackWorker() {
		try {
			available=true;
			title=STRINGS[22];
			description=STRINGS[8];
			category=STRINGS[18];
			listed=true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID() {
		return STRINGS[21];
	}

	@Override
	public JComponent editorWidget() throws Exception {
		try {
			if (editorLayout==null) {
				editorLayout=LinearLayoutWidget.vert(0, null);

				RefractionContext ctx=RefractionContext.getInstance();
				ctx.reset();
				GridLayoutWidget g=editorLayout.createGridLayoutWidget(3, 0);
				int cnt=0;
				int traceCount=parameters.int_get(STRINGS[6],7);

				g.createLabel(STRINGS[12],cnt,0);

				// Combo entry j holds 3+2*j traces, so this maps the count back to an index: 7
				// gives 7/2-1=2, the 7-trace entry, and an even 8 gives index 3, which is 9
				// traces.
				int traceIndex=(traceCount/2)-1; // combo entry i holds 3+2*i traces
				offsetCombo=new JComboBox<String>();
				for (int i=1;i<11;i++) {
					String s=String.format(STRINGS[10], 1+2*i,i);
					offsetCombo.addItem(s);
				}
				offsetCombo.setSelectedIndex(traceIndex);
				offsetCombo.addItemListener(this);
				g.addComponent(offsetCombo,cnt++,1);

				enableCheck=new JCheckBox(STRINGS[7]);
				enableCheck.addActionListener(this);
				enableCheck.setSelected(parameters.bool_get(STRINGS[17],true));
				g.addComponent(enableCheck,cnt++,1);
		
				g.createLabel(STRINGS[4],cnt,0);
				// Defaults to 300 and is clamped to 50..2000, the same default and range
				// pushParamsToTree uses when reading the field back.
				double hyperbolaDepth=parameters.double_get(STRINGS[15],300);
				hyperbolaDepth=Math.max(50, hyperbolaDepth);
				hyperbolaDepth=Math.min(2000, hyperbolaDepth);
				offsetField=new JTextField(Double.toString(hyperbolaDepth));
				offsetField.addActionListener(this);
				g.addComponent(offsetField,cnt++,1);

				// add a spring at the end
				editorLayout.addStretch(10);
			}
			return editorLayout;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	protected void pushParamsToTree(boolean broadcast) {
		try {
			// Inverse of the mapping in editorWidget: index 2 stores 3+4=7 traces.
			int traceCount=3+2*offsetCombo.getSelectedIndex();
			parameters.int_put(STRINGS[19],traceCount);
			
			boolean enabled=enableCheck.isSelected();
			parameters.bool_put(STRINGS[2], enabled);

			double depth=Tools_Widget.extractDouble(offsetField, 300, 50, 2000);
			parameters.double_put(STRINGS[20], depth);
			
			// Widget listeners pass true; getParametersFromWidget passes false so that a plain
			// read does not notify other workers.
			if (broadcast)
				broadcast(this, STRINGS[5]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void getParametersFromWidget() {
		try {
			// The combo, checkbox and field exist only once editorWidget has built them.
			if (editorLayout==null)
				return;
			pushParamsToTree(false);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean hasEditorWidget() {
		return true;
	}

	public void reloadEditorWidgetFromParams() {
		
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		pushParamsToTree(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		pushParamsToTree(true);
	}

	protected void work(Ensemble input) throws Exception {
		try {
			inputEnsemble=input;
			
			// split the input into groups and stack within each group
			EnsembleGroupManager egm=new EnsembleGroupManager();
			egm.setParentEnsemble(inputEnsemble);
			egm.prepareGroupsBasedOnInteger(STRINGS[1], STRINGS[9]);
			
			int grIdx=0;
			while (grIdx<egm.groups.size()) {
				Ensemble gr=egm.groups.get(grIdx).ensemble;
				gr.sortInt(0,STRINGS[16],STRINGS[0],STRINGS[16],STRINGS[13]);
				// Groups with fewer than five traces are left unchanged.
				if (gr.traceCount()>=5) {
					prepareTraces(gr);
					stackTraces(gr);
				}
				grIdx++;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			success=false;
			errorMessage=e.getMessage();
		}
	}
	
	protected void stackTraces(Ensemble gr) {
		try {
			// The window holds halfTraces traces on each side of the centre, clamped to 1..10; a
			// count of 7 gives 3, so 7 traces are averaged.
			int traceCount=parameters.int_get(STRINGS[6],3);
			int halfTraces=traceCount/2;
			halfTraces=Math.max(1, halfTraces);
			halfTraces=Math.min(10, halfTraces);
			float[] scratch=new float[10]; // default length
			int traceIndex=0;
			while (traceIndex<gr.traceCount()) {
				TraceState state=traceStates.get(traceIndex);
				FloatArrayWrapper samples=gr.trace(traceIndex).data();

				// dead or short traces are skipped
				if (state.enabled && state.interpolator.inputValid() && samples.length()>10) {
					// Reallocated only when the trace length differs from the previous trace's.
					if (scratch.length!=samples.length()) {
						scratch=new float[samples.length()];
					}
					for (int i=0;i<scratch.length;i++)
						scratch[i]=0; // reset to zero
					
					float firstSampleCoord=samples.getFirstSampleCoord_WithShifts();
					float sampleInterval=samples.getSampleInterval();
					int stackCount=0;
					float weightSum=0;
					// Near the edges the window is cut short: at traceIndex 0 with halfTraces 3,
					// only traces 0 to 3 contribute.
					for (int i=traceIndex-halfTraces;i<=traceIndex+halfTraces;i++) {
						if (i<0 || i>=gr.traceCount())
							continue; // outside the group boundaries (at the edge)

						TraceState other=traceStates.get(i);
						if (other.enabled && other.interpolator.inputValid()) {
							stackCount++;
							weightSum+=other.weight;
							float coordOffset=0;
							float coord=firstSampleCoord;
							// Every neighbour is interpolated at the centre trace's own sample
							// coordinates, since coordOffset stays zero, so traces with other
							// start times or intervals still line up.
							for (int k=0;k<scratch.length;k++,coord+=sampleInterval) {
								float s=other.interpolator.interpolate(coord+coordOffset);
								scratch[k]+=s;
							}
						}
					}
					// A trace with fewer than two usable traces in its window keeps its original
					// samples.
					if (stackCount>=2) {
						// The interpolated samples were already multiplied by each trace's weight
						// through the gain in prepareTraces, so dividing by the summed weights
						// gives a weighted mean; with all weights 1 it is a plain mean.
						float invWeightSum=1.0f/weightSum;
						for (int k=0;k<scratch.length;k++) {
							scratch[k]*=invWeightSum; // equivalent to dividing by the summed weights
						}
						samples.insertArray(scratch, scratch.length);
					}
				}
				traceIndex++;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void prepareTraces(Ensemble gr) {
		try {
			boolean useNoise=parameters.bool_get(STRINGS[17], false);

			double aperture=parameters.double_get(STRINGS[3],0.03); // 3% by default
			aperture=Math.max(0.01,aperture);
			aperture=Math.min(1.0,aperture);

			double ceilOffset=parameters.double_get(STRINGS[15],300);

			int traceIdx;
			// New states are added only for positions beyond the current list size; existing ones
			// are overwritten below.
			while (traceStates.size()<gr.traceCount())
				traceStates.add(new TraceState()); // fill out the traceState array if we've grown since last time

			traceIdx=0;
			while (traceIdx<gr.traceCount()) {
				EnsembleTrace trc=gr.trace(traceIdx);
				TraceState state=traceStates.get(traceIdx);
				FloatArrayWrapper samples=trc.data();
				// All fields are reset on every call so that values from an earlier group never
				// leak into this one.
				state.enabled=false; // assume we can't use it

				state.sampleInterval=samples.getSampleInterval();
				state.firstSampleCoord=samples.getFirstSampleCoord_WithShifts();
				state.scale=1;
				state.weight=1;
				state.floorScale=1;
				state.gain=1;
				// Only traces with more than 10 samples that pass traceOkay feed the interpolator;
				// stackTraces skips the rest both as centres and as neighbours.
				if (samples.length()>10 && trc.traceOkay()) {
					// enable the trace
					state.enabled=true;

					if (workBuffer.length<=samples.length()) {
						workBuffer=new float[samples.length()+100];
					}

					samples.copyToArray(workBuffer);

					if (useNoise) {
						// The depth is turned into a sample index: 300 with a 2.0 interval gives
						// index 150.
						int noiseIdx=(int) (ceilOffset/state.sampleInterval);
						float noise=samples.noise(noiseIdx);
						// Quieter traces weigh more: noise 0.4 gives 1/0.5=2, so the weight is 4;
						// the 0.1 keeps the value finite at zero noise, where the weight reaches
						// 100.
						noise=1.0f/(0.1f+noise);
						state.weight=noise*noise;
						
						// The gain starts at 1, so it equals the weight and is applied to the
						// samples here, leaving the weighted sum to be formed in stackTraces.
						state.gain*=state.weight;
					}
					
					// Apply gain to the work-buffer only (so as to not contaminate the original values)
					for (int i=0;i<workBuffer.length;i++) {
						workBuffer[i]=workBuffer[i]*state.gain;
					}
					state.interpolator.prepareInput(workBuffer,state.firstSampleCoord,state.sampleInterval);
				}
				traceIdx++;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public int outputCount() {
		return 1; // one output stream
	}

	public boolean outputValid(int streamNumber) throws Exception {
		if (streamNumber!=0)
			return false;
		// True only once work has run and stored an input ensemble.
		return (inputEnsemble!=null);
	}

	public String outputName(int streamNumber) throws Exception {
		if (streamNumber==0) {
			return STRINGS[11];
		}
		// Any stream other than 0 gets this name, and output returns null for it.
		return STRINGS[14];
	}

	@Override
	public Ensemble output(int streamNumber) throws Exception {
		if (streamNumber!=0) {
			return null;
		}
		return inputEnsemble;
	}
}
