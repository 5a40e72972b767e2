/*
 * Lays out a horizontal panel with a pick viewer on the left and a column of controls that show
 * and use a predicted position shift for the current ensemble. setEnsemble runs the delay-time
 * analysis and shows the rounded shift length. The buttons then write the predicted coordinates to
 * the context, apply delay times, or mark traces whose pick error exceeds the typed threshold in
 * both the trace headers and the session trace table. Picker selections and table edits are passed
 * on through this panel's own broadcaster. The branch-option checkbox is kept in step with
 * RefractionContext through Messenger.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Int;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeAnalysis;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Panel for reviewing the delay-time picks of an ensemble and flagging picks
 * whose error exceeds a threshold.
 */
public class
DelayTimePanel 

	extends LinearLayoutWidget
		implements ActionListener, GenericObjectListener.Listener, Messenger.Listener
{

	protected RefractionPickPanel 	picker;		// Viewing of target pick
	protected JButton				predictButton;
	protected JButton				applyButton;							// Apply delay time to either R or S ensemble
	protected JLabel			    resultLabel = new JLabel("", SwingConstants.CENTER);
	protected Ensemble			 	ensemble;
	protected PickPlaneEnum 		pickPlane;
	protected JTextField			thresholdField;
	protected JButton				pickButton;
	protected JCheckBox				optionCheckBox;

	/**
	 * Label and key texts, filled once by the static block; members refer to them only by index.
	 */
	private static final String[] strings;			// 16 decoded entries

	static
	{
		String[] decoded = new String[16];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		// The two calls share one array; each returns the next free index, so the second call
		// appends after the first.
		count = decodeStrings(decoded, count, "", 15, 57);
		count = decodeStrings(decoded, count, "", 2, 71);
		strings = decoded;
	}

	//	Each chunk is XOR-decoded; the character following a chunk gives the length of the next one.
	private static int
	decodeStrings (String[] out, int count, String packed, int firstLength, int key)
	{
		int chunkLength = firstLength;
		// Starts at -1 so the increment at the top of the loop lands on index 0 for the first
		// chunk; later increments step over the length character.
		int pos = -1;
		while (packed.length() > 0)
		{
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int i=0; i<chars.length; i++)
			{
				int mask;
				// The mask cycles with a period of seven over a chunk's positions and is combined
				// with the per-call key.
				switch (i % 7)
				{
				case 0:  mask = 121; break;
				case 1:  mask = 53;  break;
				case 2:  mask = 7;   break;
				case 3:  mask = 25;  break;
				case 4:  mask = 111; break;
				case 5:  mask = 118; break;
				default: mask = 95;  break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			out[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= packed.length())
			{	return count;
			}
			// The character right after a chunk gives the next chunk's length as its numeric
			// value; pos then points at it, and the next pass skips it.
			chunkLength = packed.charAt(pos);
		}
		return count;
	}


	/**
	 * Any exception while building the layout goes to ExceptionMonitor, so a failure can leave
	 * later fields such as picker or the buttons null.
	 */
	public
	DelayTimePanel ()
	{ super(LinearLayoutWidget.Direction.Horizontal, 0, null);

		thresholdField = new JTextField(strings[14]);
		optionCheckBox = new JCheckBox(strings[12]);
		try
		{
			RefractionContext  context	  = RefractionContext.getInstance ();

			picker = new RefractionPickPanel ();
			picker.getSelectionListener			().addListener(this);
			addComponent(picker, 10);
			
			// Resulting Delay Time Delta from prediction.
			LinearLayoutWidget h = this.createVertical		(4, null, 0);
			h.addComponent	(resultLabel, 0);
			resultLabel.setForeground(Color.BLUE);
			resultLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			
			predictButton	= h.createButton	(strings[10], this, 0);
			applyButton		= h.createButton    (strings[8],  this, 0);

			LinearLayoutWidget group = h.createVertical	(0, null,  0);
			group.setBorder(BorderFactory.createRaisedBevelBorder());		// Add a border around threshold/error detection.
			this.pickButton = group.createButton	(strings[0], this, 0);
			group.addHorzPair	(new JLabel(strings[1]), 		0, thresholdField, 9);
			
			h.addStretch(10);
			h.createLabel(strings[3], JLabel.LEFT, 0);
			h.addStretch(10);
			group = h.createVertical(0, null, 0);
			group.addComponent	(new JLabel(strings[2]), 0);
			group.addComponent	(new JLabel(strings[6]), 0);
			group.addComponent	(this.optionCheckBox, 0); optionCheckBox.addActionListener(this);
			// The checkbox starts from the shared context flag rather than its own default.
			optionCheckBox.setSelected(context.branchOptionEnabled);
			
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
			// Registering with the Messenger means this panel also receives the
			// UpdateBranchOptionChanged it broadcasts itself.
			Messenger.singleton().addListener( this );

			
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	
	@Override public void		
    handleMessenger(Messenger.Message id, final Object source, @SuppressWarnings("unused") Object obj_arg)
    {
		try
		{
			// Only the branch-option message matters here; all others are ignored.
			if (id != Messenger.Message.UpdateBranchOptionChanged)
			{	return;
			}
			RefractionContext context	 = RefractionContext.getInstance ();
			// JCheckBox.setSelected fires no ActionEvent, so this resync does not call
			// actionPerformed again and start a broadcast loop.
			this.optionCheckBox.setSelected(context.branchOptionEnabled);
		} 
		catch (Exception e) 
		{	ExceptionMonitor.add(e);
		}
	}
	
	public GenericObjectListener getBroadcaster() {return this.broadcaster;}
	/**
	 * Outside listeners subscribe here; it fires with this panel as source and a null event when
	 * the picker selection changes or error picks are written.
	 */
	protected GenericObjectListener broadcaster = new GenericObjectListener();
	
	@Override public void
	handleGenericObjectListener (final Object lis_source, @SuppressWarnings("unused") Object event)
	{
		try {
			// Relays the picker's selection changes as this panel's own event.
			if (lis_source == picker) {
				broadcaster.broadcast(this, null);
			}
		} 
		catch (Exception e) 
		{	ExceptionMonitor.add(e);
		}
	}
    	
    
	public void setPickPlane (PickPlaneEnum pick_plane)
	{ 
		this.pickPlane   = pick_plane;
		this.picker.setPickPlane(pickPlane);
		repaint ();
	}
	
	
	/**
	 * A null ensemble clears the result label; otherwise the analysis must run before
	 * predictedCoordinates is read, since it derives the prediction from the picks.
	 */
	public void 
	setEnsemble (Ensemble ens)
	{ 
		try
		{
			this.ensemble = ens;
			picker.setEnsemble (this.ensemble);
			if (ensemble != null)
			{
				// the geometry errors and predicted position of the gather from its picks
				DelayTimeCalculator.getInstance().analyzeEnsemble(false, ensemble, strings[7]);
				Ensemble.PredictedCoordinates pred_coords = ensemble.predictedCoordinates();
				final double x = Math.sqrt(.000001 + pred_coords.shiftX * pred_coords.shiftX + pred_coords.shiftY * pred_coords.shiftY);	// hypotenuse
				final double theta = 180 * Math.atan2(pred_coords.shiftY, pred_coords.shiftX)/3.1416;
				double delay_time_delta = x;
				// The length is rounded half-up by adding 0.5 before truncation: a shift of (3, 4)
				// gives about 5.0, then 5.5, and shows as 5.
				resultLabel.setText(strings[9] + Integer.toString((int)(.5 + delay_time_delta)) + strings[5]);
			}	
			else resultLabel.setText(" ");
			repaint ();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
		
	/**
	 * A trace counts as a large error only if it has at least one pick error and its error value
	 * is strictly above the threshold: with threshold 20, an error of 25 is marked and one of
	 * exactly 20 is not.
	 */
	public void
	markLargeErrorPicks ()
	{
		try {
			if (ensemble == null)
			{	return;
			}
			Column_Int id_list = new Column_Int();
			final float threshold = (float)Tools_Widget.extractDouble(thresholdField, 20, 5.0, 500);
			int errorIdx = ensemble.dictionary().getEntryIndex(strings[15], strings[7]);
			int traceKeyIdx = ensemble.dictionary().getEntryIndex(strings[13], strings[4]);
			int count = 0;
			
			// Refresh the pick errors of this ensemble.
			DelayTimeAnalysis.getInstance().updatePickErrors(ensemble);
			
			for (int i=0; i<ensemble.traceCount(); i++)
			{
				EnsembleTrace.DelayTimePickError err = ensemble.trace(i).delayTimePickErrorData();
				if (err.errorCount >= 1 && err.errorValue > threshold) 	// If the pick error is larger than the threshold
				{
					// -9999 is written into the header entry found by strings[15] and strings[7],
					// the entry set that analyzeEnsemble in setEnsemble is called with.
					ensemble.trace(i).header().putFloat(errorIdx, -9999);
					long id = ensemble.trace(i).header().getLong(traceKeyIdx);
					// count also serves as the next write index, so id_list holds exactly count
					// ids in trace order.
					id_list.putLong(count++, id);						
				}
			}
			// When nothing exceeds the threshold, the table is neither written nor saved and no
			// broadcast is sent.
			if (count > 0)
			{
				// Change table
				RefractionContext  context	  = RefractionContext.getInstance ();

		    	int col_picks = context.getSession().traceTable().column_indexOfColumn(strings[11]);
				
				//	Sort the id_list.
				if (count >= 2) id_list.sort(count);	
				//	Scan again, using sorted row ids
				for (int i=0; i<count; i++)
				{	long row_id = id_list.getLong(i);

					context.getSession().traceTable().putFloat(row_id, 	col_picks, -9999);
				}
				// Commits the table edits before listeners are told of the change.
				context.getSession().traceTable().saveCurrentSection();

				this.broadcaster.broadcast(this, null);
			}

		} 
		catch (Exception e) 
		{	ExceptionMonitor.add(e);
		}
	}
	

	@Override public void 	
	actionPerformed (ActionEvent e)
	{
		try
		{
			RefractionContext context	 = RefractionContext.getInstance ();
			// The checkbox writes the shared flag first and then tells the other listeners, which
			// read it back from the context.
			if (e.getSource() == this.optionCheckBox)
			{
				context.branchOptionEnabled = optionCheckBox.isSelected();
				Messenger.broadcast(Messenger.Message.UpdateBranchOptionChanged, this, null);
			}
			else if (e.getSource() == pickButton)
			{
				markLargeErrorPicks ();
			}
			else if (e.getSource() == applyButton)
			{	int shot_idx = Tools_Ensemble.isShotEnsemble	 (this.ensemble);	// Apply on this gather
				int rcvr_idx = Tools_Ensemble.isReceiverEnsemble (this.ensemble);

				// The two checks are independent, so an ensemble that reports both a shot index
				// and a receiver index gets both kinds of delay times applied.
				if (shot_idx >= 1) context.applyShotDelayTimes (this.ensemble, shot_idx);  
				if (rcvr_idx >= 1) context.applyReceiverDelayTimes (this.ensemble, rcvr_idx);
			}
			else if (e.getSource() == predictButton)
			{				
				Ensemble.PredictedCoordinates pred_coords = ensemble.predictedCoordinates();
				// The predicted position is the origin moved by the same shift whose length
				// setEnsemble displays.
				final double x = pred_coords.originX + pred_coords.shiftX;
				final double y = pred_coords.originY + pred_coords.shiftY;
    			int shot_idx = Tools_Ensemble.isShotEnsemble     (this.ensemble);	// Apply on this gather if is one
    			int rcvr_idx = Tools_Ensemble.isReceiverEnsemble (this.ensemble);
	
    			// Unlike apply, prediction writes to only one kind: a receiver ensemble takes
    			// precedence over a shot ensemble.
    			if (rcvr_idx >= 1)
    			{
    				context.setReceiverCoordinates (rcvr_idx, x, y);
    			}
    			else if (shot_idx >= 1)
    			{
    				context.setShotCoordinates (shot_idx, x, y);
    			}
			}
		
		}
		catch (Exception e1)
		{
			ExceptionMonitor.add(e1);
		}
	}


 
}
