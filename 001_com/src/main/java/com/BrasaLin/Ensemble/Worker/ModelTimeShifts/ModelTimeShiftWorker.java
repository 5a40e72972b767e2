/*
 * Applies shifts to a shot ensemble's traces from travel times computed in a 2D eikonal model
 * chosen from the subdirectories of a model root that the refraction context supplies. The editor
 * widget fills a combo with those subdirectories. A selection stores the path in the parameters,
 * reloads the model and broadcasts a notice, and the button refreshes the list. During work the
 * model's source is placed from the first trace's headers, then each receiver's travel time is
 * subtracted from that trace's first-sample coordinate. Output 0 is the ensemble last given to
 * work.
 */
package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Eikonal2D.Eikonal2DModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class ModelTimeShiftWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, GenericObjectListener.Listener, Messenger.Listener
{
	protected boolean hasEditor;
	protected boolean hasOutput;
	protected boolean hasParameters;

	/**
	 * Set by every call to work once it starts; output 0 returns it, and outputValid reports true
	 * once it is non-null.
	 */
	protected Ensemble ensemble = null;
	protected float[] shiftValues = null;


	protected LinearLayoutWidget layout;
	protected ComboStringListWrapper directoryList;
	protected JButton runButton;
	protected Eikonal2DModel model;
	/**
	 * Starts true, so combo selection events that arrive before the first refreshDirectories
	 * finishes are ignored.
	 */
	protected boolean refreshing = true;
	/**
	 * -9999 means no shot; loadModel resets it, and work records the latest shot index here.
	 */
	protected int shotIndex = -9999;
	/**
	 * Filled once by the static block below; entries are used by index as parameter keys, labels
	 * and messages.
	 */
	private static final String[] STRINGS;


	static
	{
		// Every slot starts as an empty string, so a slot the decoding does not reach reads as
		// empty rather than null.
		String[] decoded = new String[27];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		count = decodeInto(decoded, count, "", 8, 119);
		// Starts at the count returned by the first call, so the second table fills the slots
		// right after the first.
		decodeInto(decoded, count, "", 7, 75);
		STRINGS = decoded;
	}


	// Unpacks length-prefixed entries of a packed string table into target, starting at count.
	private static int decodeInto(String[] target, int count, String packed, int firstLength, int key)
	{
		int position = 0;
		int length = firstLength;
		// The first entry takes firstLength chars, and each later entry's length is the char that
		// follows the previous entry. With firstLength 3, chars 0 to 2 form entry one, char 3
		// gives its length n, and chars 4 to 3+n form entry two.
		while(packed.length() > 0) {
			char[] chars = packed.substring(position, position + length).toCharArray();
			for(int j = 0; j < chars.length; j++) {
				// Each char is XORed with key combined with a position mask that repeats every
				// seven chars.
				chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
			}
			target[count++] = new String(chars).intern();
			position += length;
			// Stops when the packed text is used up exactly, without reading past its end for
			// another length.
			if(position >= packed.length()) return count;
			length = packed.charAt(position);
			position++;
		}
		return count;
	}


	private static int mask(int index)
	{
		// Example: index 9 gives 9 % 7 = 2, so the mask is 16.
		switch(index % 7) {
			case 0: return 62;
			case 1: return 51;
			case 2: return 16;
			case 3: return 123;
			case 4: return 11;
			case 5: return 120;
			default: return 96;
		}
	}
	

	public ModelTimeShiftWorker() 
	{
		try {
			hasEditor = true;
			name = STRINGS[7];
			description = STRINGS[4];
			shortLabel = STRINGS[10];
			hasParameters = true;
			hasOutput = true;
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	

	public void handleMessenger(Messenger.Message message, Object source, Object object) {}


	@Override
	public void handleGenericObjectListener(Object source, Object object) 
	{
		try {
			// Events from other sources, and events raised while the list is being refilled, must
			// not reload the model.
			if(source != directoryList) return;
			if(refreshing) return;
			
			String path = directoryList.getSelectedString();
			parameters.string_put(STRINGS[15], path);
			loadModel();
			broadcast(this, STRINGS[20]);
			
		} catch(Exception e) { ExceptionMonitor.add(e); } 		
	}
	
	
	@Override
	public String uniqueID() 
	{
		return STRINGS[13];
	}

	
	protected void refreshDirectories()
	{
		try {
			refreshing = true;
            RefractionContext context = RefractionContext.singleton();
			String modelRoot = context.getDirectory(STRINGS[9]);
			ArrayList<String> subdirectories = Tools_FileSystem.subdirectories(modelRoot, false);
			directoryList.setStringArray(subdirectories);
			// A stored selection is reapplied only when it is longer than one character.
			String selected = parameters.string_get(STRINGS[2], "");
			if(selected.length() > 1) {
				directoryList.setPreferredSelected(selected);
			}
			
			// Auto-loads only when no model is held yet, so pressing refresh keeps a model that is
			// already loaded.
			if(directoryList.getItemCount() >= 1 && model == null) {
				String modelPath = directoryList.getSelectedString();
				parameters.string_put(STRINGS[15], modelPath);
				loadModel();
				broadcast(this, STRINGS[21]);
			}
			
			refreshing = false;
		} catch(Exception e) { ExceptionMonitor.add(e); }		
	}
	
	
	protected void loadModel()
	{
		try {
			// Cleared first, so any failed or invalid load leaves model null, and work then
			// reports its error.
			model = null;
			shotIndex = -9999;
			String modelPath = parameters.string_get(STRINGS[15], "");
			if(modelPath.length() < 1) return;
			model = new Eikonal2DModel(modelPath);
			if(!model.isValid()) {
				model = null;
			}			
			
		} catch(Exception e) { ExceptionMonitor.add(e); }		
	}


	@Override
	public void actionPerformed(ActionEvent arg0) 
	{
		try {
			refreshDirectories();
		} catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	
	@Override
	public void handleParameterWidgetChanged(Object source) { }
	
	
	@Override
	public void getParametersFromWidget() 
	{
		try {
			if(layout == null) return;
			// Does nothing before the widget exists or while the list is empty, so the stored path
			// is kept.
			if(directoryList.getItemCount() < 1) return;
			String selected = directoryList.getSelectedString();
			parameters.string_put(STRINGS[15], selected);
			
		} catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	
	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}
	
	
	@Override
	public JComponent editorWidget() throws Exception
	{
		try {
			// Built once; later calls return the same layout, and the messenger listener is
			// registered only once.
			if(layout == null) {
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				directoryList = new ComboStringListWrapper();
				directoryList.listener().addListener(this);
				
				JLabel label = new JLabel(STRINGS[23]);
				layout.addComponent(label, 0);
				layout.createGapLabel(15);
				layout.addComponent(directoryList, 0);

				runButton = layout.createButton(STRINGS[11], this, 0);
				layout.addStretch(10);
				
				refreshDirectories();
				loadModel();
				Messenger.singleton().addListener(this);
			}			
			
			return layout;
			
		} catch(Exception e) { ExceptionMonitor.add(e); throw e; } 
	}


	protected void work(Ensemble ensemble) throws Exception
	{
		int[] abort = AbortFlags.current();
		try {
			this.ensemble = ensemble;
			// An empty ensemble returns without changing success or errorMessage.
			if(ensemble.traceCount() < 1) return;
            RefractionContext c = RefractionContext.singleton();
			if(!c.isReady()) return;			
			// Loads lazily when no model was built through the editor widget.
			if(model == null) loadModel();			
			if(model == null) {
				errorMessage = STRINGS[6];
				success = false;
				return;
			}
			
			// A negative index marks the ensemble as not a shot gather, and work fails with a
			// message.
			int shotIndex = Tools_Ensemble.isShotEnsemble(ensemble);
			if(shotIndex < 0) {
				errorMessage = STRINGS[1];
				success = false;
				return;
			}
			
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			// Header indexes are looked up once here, then read for every trace in the loop.
			int shotCoordIndex = dictionary.getEntryIndex(STRINGS[14], STRINGS[24]);
			int sourceXIndex = ensemble.dictionary().getEntryIndex(STRINGS[17], STRINGS[0]);
			int sourceYIndex = ensemble.dictionary().getEntryIndex(STRINGS[17], STRINGS[12]);
			int sourceElevIndex = -9999;
			// Source elevation is optional; without it sourceZ stays 0.
			if(ensemble.dictionary().containsEntry(STRINGS[17], STRINGS[26])) {
				sourceElevIndex = ensemble.dictionary().getEntryIndex(STRINGS[17], STRINGS[16]);
			}
			
			int receiverXIndex = dictionary.getEntryIndex(STRINGS[22], STRINGS[5]);
			int receiverYIndex = ensemble.dictionary().getEntryIndex(STRINGS[8], STRINGS[18]);
			int receiverElevIndex = ensemble.dictionary().getEntryIndex(STRINGS[8], STRINGS[19]);
			
			// Source position comes only from trace 0, since every trace in a shot ensemble
			// belongs to that shot.
			double shotCoord = ensemble.trace(0).header().getDouble(shotCoordIndex);
			double sourceX = ensemble.trace(0).header().getDouble(sourceXIndex);
			double sourceY = ensemble.trace(0).header().getDouble(sourceYIndex);
			double sourceZ = 0;
			if(sourceElevIndex >= 0) sourceZ = ensemble.trace(0).header().getDouble(sourceElevIndex);
			
			// The ensemble's maximum offset is handed to setSource together with the source
			// position.
			double maxOffset = Tools_Ensemble.maximumOffset(ensemble);
			try {
				model.setSource(-9999, shotCoord, sourceX, sourceY, sourceZ, maxOffset);
				if(shotIndex != this.shotIndex) {
					this.shotIndex = shotIndex;
				}
			} catch(Exception e) { throw wrapMethod(e); }

			for(int i=0; i<ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				
				double receiverX = trace.header().getDouble(receiverXIndex);
				double receiverY = trace.header().getDouble(receiverYIndex);
				double
				receiverZ = trace.header().getDouble(receiverElevIndex);				
				
				float value = model.travelTime(-9999, receiverX, receiverY, receiverZ);
				try {
					if(abort != null) return;
					// Times of 20000 or more are skipped. A time of 35.5 shifts the first-sample
					// coordinate by -35.5.
					if(value < 20000.0F) {
						trace.data().addShiftToFirstSampleCoord(-value);
					}
				} catch(Exception e) { throw wrapMethod(e); }
				
				if(abort != null) return;
			}

		} catch(Exception e) { ExceptionMonitor.add(e); success = false; errorMessage = e.getMessage(); }
	}
	
	
	public int outputCount()
	{
		return 1;
	}
	
	
	public boolean outputValid(int index) throws Exception
	{
		try {
			// Only output 0 exists; any other index is reported invalid.
			if(index != 0) return false;
			return(ensemble != null);
			
		} catch(Exception e) { throw wrapMethod(e); }		
	}
	

	public String outputName(int index) throws Exception
	{
		try {
			if(index == 0) return STRINGS[25];
		} catch(Exception e) { throw wrapMethod(e); }
		// Indexes other than 0 fall through to this name.
		return STRINGS[3];
	}
	

	@Override
	public Ensemble output(int index) throws Exception
	{
		try {
			if(index == 0) return ensemble;
			return null;
		} catch(Exception e) { throw wrapMethod(e); }
	}
	

	public void reloadEditorWidgetFromParams() 
	{


	}


	/**
	 * Returns the exception unchanged, so callers rethrow the original.
	 */
	private static Exception wrapMethod(Exception e)
	{
		return e;
	}
}
