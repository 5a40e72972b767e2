/*
 * Applies time shifts to each trace of an input ensemble, computed from the selected probe of the
 * shared refraction context. On each run, work stores the input, readies the probe, finds header
 * indices and adds two Double header entries. It then moves the first-sample coordinate of every
 * trace not flagged for refraction estimation. The same ensemble object is then offered as the
 * only output. Fixed texts such as titles and header keys come from a string table that is filled
 * once when the class loads.
 */
package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.GLI.Probe;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class ModelTimeShiftWorker2
	extends EnsembleWorker_Base
		implements IParameterWidgetListener, ActionListener, GenericObjectListener.Listener, Messenger.Listener
{
	protected boolean persistent;
	protected boolean visible;

	/**
	 * Set by work to its input and read by the output methods, so output 0 stays invalid until
	 * work has run once.
	 */
	protected Ensemble ensemble = null;
	protected float [] shiftValues = null;
	protected LinearLayoutWidget editorWidget; //gui
	
	protected int missingIndex = -9999;

	private static final String[] strings;

	// encoded string table, decoded once at class load
	static {
		String[] decoded = new String[24];
		java.util.Arrays.fill(decoded, "");
		// The second call starts at the count the first call returned, so both blocks fill one
		// array in order; any slot not reached keeps its fill value.
		int count = decodeStrings(decoded, 0, "", 73);
		decodeStrings(decoded, count, "", 17);
		strings = decoded;
	}

	// each encoded block is a sequence of chunks; the first is 8 chars long, every later one is prefixed by its length
	private static int decodeStrings(String[] target, int count, String encoded, int key) {
		// The first chunk always has eight characters; the length of each later chunk is read from
		// the character just after the previous chunk.
		int chunkLength = 8;
		int pos = 0;
		while (encoded.length() > 0) {
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				// The mask repeats every seven positions within a chunk and is combined with the
				// key, so one character value decodes differently at different positions.
				switch (j % 7) {
				case 0: mask = 125; break;
				case 1: mask = 10; break;
				case 2: mask = 53; break;
				case 3: mask = 43; break;
				case 4: mask = 42; break;
				case 5: mask = 19; break;
				default: mask = 68; break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			target[count++] = new String(chars).intern();
			pos += chunkLength;
			// Decoding ends when the position reaches the end of the block; otherwise the next
			// character gives the next chunk length and is skipped.
			if (pos >= encoded.length()) return count;
			chunkLength = encoded.charAt(pos);
			pos++;
		}
		return count;
	}

	//constructor
	public ModelTimeShiftWorker2() {
		super();
		try {
			enabled = true;
			// Any exception while setting this metadata is recorded rather than thrown, so
			// construction still completes.
			category = strings[9];
			title = strings[6];
			description = strings[17];
			visible = true;
			persistent = true;
			
		} catch( Exception e ) {
			ExceptionMonitor.add(e);
		}
	}

	//////////////////
	// Interfaces	//
	//////////////////
	
	@Override
	public void handleMessenger(Messenger.Message m, Object source, Object data) {
	}
	
	@Override
	public void handleGenericObjectListener(Object source, Object data) {
	}
	
	@Override
	public String uniqueID() {
		return strings[14];
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Widget values are read before the broadcast, so listeners act on current parameters.
			getParametersFromWidget();
			broadcast(this, strings[22]);
		} catch( Exception ex ) { ExceptionMonitor.add(ex); }
	}

	/////////////////
	// Parameters	//
	/////////////////
	
	public void storeBoolean(boolean b) {
		try {
			parameters.bool_put(strings[1], b);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void handleParameterWidgetChanged(Object source) {
	}

	@Override
	public void getParametersFromWidget() {
		try {
			if( editorWidget == null ) return;
			
		} catch( Exception e ) { ExceptionMonitor.add(e); }
	}

	///////////////////
	// EnsembleWorker//
	///////////////////
	
	@Override public boolean hasEditorWidget() { return true; }
	@Override public JComponent editorWidget() throws Exception {
		try {
			if( editorWidget == null ) {
				editorWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				// Registration happens only when the widget is first created, so repeated calls do
				// not add the listener again.
				Messenger.singleton().addListener(this);				
			}
			return editorWidget;
		} catch( Exception e ) { ExceptionMonitor.add(e); throw e; }
	}
	
	@Override protected void work( Ensemble input ) throws Exception {
		try {
			ensemble = input;	
			// An empty ensemble or a context with no model ends the run early and leaves success
			// as it was.
			if( ensemble.traceCount() < 1 ) return;
			if( !RefractionContext.instance().hasModel() ) return;
			Probe probe = RefractionContext.instance().getSelectedProbe();
			if( !probe.isLoaded() ) probe.load();
			
			// Probe entries are updated from 1 through count inclusive, so indexing here is
			// one-based.
			for(int i = 1; i <= probe.count(); i++)
				probe.update(i);
			
			parameters.bool_get(strings[0], true);
			if( probe == null ) {
				errorMessage = strings[19];
				success = false;
				return;
			}

			EnsembleHeaderDictionary dic = ensemble.dictionary();
			int refractionEstFlagIndex = dic.getEntryIndex(strings[5], strings[15]);
			int offsetAngleIndex = -9999; 
			if( ensemble.dictionary().containsEntry(strings[18], strings[20])  )
				offsetAngleIndex = ensemble.dictionary().getEntryIndex(strings[18], strings[13]);
			int manRefractionEstFlagIndex = dic.getEntryIndex(strings[10], strings[2]);
			int manOffsetAngleIndex = -9999; 
			if( ensemble.dictionary().containsEntry(strings[11], strings[3])  )
				manOffsetAngleIndex = ensemble.dictionary().getEntryIndex(strings[11], strings[8]);
			float s = 0;
			float staticVal = 0;
			
			// Both Double entries are added before the loop, so every trace header has them when
			// traces are processed.
			ensemble.dictionary().addEntry(strings[23], strings[16], DataType.Double);		
			ensemble.dictionary().addEntry(strings[4], strings[21], DataType.Double);

			for(int i = 0; i < ensemble.traceCount(); i++) {
				EnsembleTrace tr = ensemble.trace(i);
				boolean refractEstimate = false;

				// A trace is skipped if either the automatic or the manual estimation flag is set.
				if( tr.header().getBool(refractionEstFlagIndex) || 
						tr.header().getBool(manRefractionEstFlagIndex)	)
					refractEstimate = true;

				int offsetAngle = tr.header().getInt(offsetAngleIndex);
				int angle = tr.header().getInt(manOffsetAngleIndex);
			
				if( !refractEstimate )
					try {
						// The probe value is scaled by 1000 and subtracted: s = 0.012 gives
						// staticVal = 12, so the first sample coordinate moves by -12. If
						// evaluation throws, s is reset and that trace is left unshifted.
						s = (float)probe.evaluate(offsetAngle, angle);
						staticVal = 1000 * s;
						tr.data().addShiftToFirstSampleCoord(-staticVal);						
					}catch(Exception e) { s = 0; }
			}
		} catch( Exception e ) {
			// Any failure in the run is recorded, marks the run unsuccessful and keeps the
			// exception message as the error text.
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();
		}
	}
	
	@Override public int outputCount() { return 1; }
	/**
	 * Only index 0 is a real output; every other index reports invalid, returns null and gets the
	 * fallback name.
	 */
	@Override public boolean outputValid(int out) throws Exception {
		try {
			switch(out) {
			case 0: return ensemble != null;
			}
			return false;
		} catch( Exception e ) { try { throw (passException(e)); } catch( Exception ee ) { throw (passException(ee));} }
	}
	@Override public String outputName(int out) throws Exception {
		try {
			switch(out) {
			case 0: return strings[7];
			}
			return strings[12];
		} catch( Exception e ) { throw (passException(e)); }
	}
	@Override public Ensemble output(int out) throws Exception {
		try {
			switch(out) {
			case 0: return ensemble;
			}
			return null;
		} catch( Exception e ) { throw (passException(e)); }
	}
	@Override public void reloadEditorWidgetFromParams() {
	}

	/**
	 * Returns its argument unchanged, so the catch blocks rethrow the original exception.
	 */
	private static Exception passException(Exception e) {
		return e;
	}
	
}
