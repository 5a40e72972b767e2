/*
 * Keeps or drops an ensemble's traces according to one boolean header field. work() finds a
 * dictionary entry by a heading and a description taken from the parameters and reads that entry's
 * flag in every trace header. It removes each trace whose flag differs from the chosen keep
 * setting and offers the same ensemble on one output port. A lazily built editor shows two text
 * fields for the entry and a keep-or-drop combo box. Pressing Enter in a field or changing the
 * combo calls saveParameters(true), which stores all three values and broadcasts, while
 * getParametersFromWidget stores them silently.
 */
package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class HeaderFlagFilterWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener
{
	protected boolean optionFlag;

	/**
	 * Holds the latest input; work() fills it and the output methods read it.
	 */
	protected			Ensemble			ensemble = null;
	
	protected			LinearLayoutWidget		editorLayout;
	protected			JTextField				firstTextField, secondTextField;
	protected			JComboBox<String>		selectionBox;

	private static final String[] strings;

	// Decodes the obfuscated string table used for parameter keys and labels
	static
	{
		// Slots are prefilled with empty strings so an index the loop leaves unfilled still reads
		// as a non-null value.
		String[] decoded = new String[20];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int chunkLength = 5;
		int key = 35;
		boolean secondSource = false;
		int pos = -1;
		while (source.length() > 0)
		{
			pos++;
			char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++)
			{
				int mask;
				switch (j % 7)
				{
					case 0:  mask = 29; break;
					case 1:  mask = 29; break;
					case 2:  mask = 86; break;
					case 3:  mask = 10; break;
					case 4:  mask = 1;  break;
					case 5:  mask = 30; break;
					default: mask = 58; break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < source.length())
			{
				// The char just past each chunk gives the next chunk's length.
				chunkLength = source.charAt(pos);
				continue;
			}
			if (secondSource)	break;

			source = "";
			chunkLength = 35;
			key = 48;
			secondSource = true;
			pos = -1;
		}
		strings = decoded;
	}

	public HeaderFlagFilterWorker()
	{
		try
		{
			name = strings[0];
			category = strings[7];
			description = strings[11];
			
			optionFlag = false;
		}

		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public String uniqueID()
	{
		return strings[18];
	}

	public void			handleParameterWidgetChanged(Object source) 
	{
		try
		{
			saveParameters(true);
		}

		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Combo index 0 is stored as true, meaning flagged traces are kept, and index 1 as false. All
	 * three widgets are dereferenced, so this must run only after editorWidget() has built them.
	 */
	protected void		saveParameters(boolean doBroadcast)
	{
		try
		{
			parameters.string_put(strings[13],firstTextField.getText());
			parameters.string_put(strings[15],secondTextField.getText());
			parameters.bool_put(strings[10],(selectionBox.getSelectedIndex() == 0));
		
			if (doBroadcast)
				broadcast(this,strings[3]);
		}
		
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

		//  implements GenericObjectListener.Listener


	public void			handleGenericObjectListener(Object source,Object data) {}




		//  implements ItemListener

	public void itemStateChanged(ItemEvent event)
	{
		try
		{
			saveParameters(true);
		}

		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}



		//  implements ActionListener


	public void actionPerformed(ActionEvent event)
	{
		try
		{
			saveParameters(true);
		}

		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}




		// Editor Widget

	public void			getParametersFromWidget()
	{
		try
		{
			// Before the editor exists the widgets are null, so the stored parameters are left
			// untouched.
			if (editorLayout == null)	return;

			saveParameters(false);
		}

		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public boolean		hasEditorWidget()  { return true; }

	public JComponent	editorWidget() throws Exception
	{
		try
		{
			// Built once and cached; later calls return the same layout without re-reading
			// parameters.
			if (editorLayout == null)
			{
				editorLayout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
				
				JLabel label = new JLabel(strings[4]);
				label.setForeground(Color.red);
				label.setBorder(BorderFactory.createRaisedBevelBorder());
				editorLayout.addComponent(label, 0);

				String firstValue = parameters.string_get(strings[6],"");
				String secondValue = parameters.string_get(strings[8],"");
				boolean keepFlaggedTraces = parameters.bool_get(strings[5],true);
				
				firstTextField = new JTextField(firstValue);
				secondTextField = new JTextField(secondValue);
				
				// A JTextField fires its action event on Enter, so typed text is saved only then
				// or when the combo box triggers a save.
				firstTextField.addActionListener(this);
				secondTextField.addActionListener(this);
				
				GridLayoutWidget gridWidget = editorLayout.createGridLayoutWidget(3, 0);
				gridWidget.addSimple(0, new JLabel(strings[2]), firstTextField);
				gridWidget.addSimple(1, new JLabel(strings[12]), secondTextField);
				
				selectionBox = new JComboBox<String>();
				selectionBox.addItem(strings[14]);
				selectionBox.addItem(strings[9]);
				// The selection is set before the item listener is attached, so building the
				// editor does not cause a save and broadcast.
				if (keepFlaggedTraces)
					selectionBox.setSelectedIndex(0);
				else
					selectionBox.setSelectedIndex(1);
				// JComboBox fires item events for both the deselected and the selected item, so
				// one change can save and broadcast twice.
				selectionBox.addItemListener(this);
				
				editorLayout.addHorzPair(new JLabel(strings[1]), 0, selectionBox, 10);

				editorLayout.addStretch(10);
			
				Tools_FontChanger.changeSizeOfFont(editorLayout,-2,null,true);
			}

			return editorLayout;
		}

		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	public void			reloadEditorWidgetFromParams()
	{
	}



		// WORKER METHODS

	protected void 	work(final Ensemble input) throws Exception
	{
		try
		{
			ensemble = input;
			
			String dictHeading = parameters.string_get(strings[13],"");
			String dictDesc = parameters.string_get(strings[15],"");
			boolean keepFlaggedTraces = parameters.bool_get(strings[10],true);
			
			// An unknown heading and description pair fails the run with a fixed message and
			// leaves every trace in place. The ensemble is still exposed as output.
			if (!ensemble.dictionary().containsEntry(dictHeading, dictDesc))
			{
				success = false;
				errorMessage = strings[19];
				return;
			}

			int index = ensemble.dictionary().getEntryIndex(dictHeading, dictDesc);
			
			// Walking from the last trace down means a removal only shifts traces already visited.
			// For example, with flags [true, false, true] and keep set to true, i=2 stays, i=1 is
			// removed and i=0 stays, leaving two traces.
			for (int i=ensemble.traceCount()-1; i>=0; i--)
			{
				boolean hasFlag = ensemble.trace(i).header().getBool(index);
				
				// A trace survives only when its flag equals the keep setting, so choosing false
				// keeps the unflagged traces instead.
				if (hasFlag != keepFlaggedTraces)
					ensemble.removeTrace(i);
			}
		}
			
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			// Failure is reported through success and errorMessage, not rethrown. Traces removed
			// before the exception stay removed.
			success = false;
			errorMessage = ex.getMessage();
		}
	}

		// Output Ports


	public int				outputCount()  { return 1; }

	public boolean			outputValid(int which) throws Exception
	{
		if (which!=0)  return false;
		// Only port 0 exists, and it counts as valid once any input has been stored, even after a
		// failed run.
		return (ensemble!=null);
	}

	public String			outputName(int which) throws Exception
	{
		if (which==0)  return strings[17];
		// Any index other than 0 gets this second name, while output() returns null for it.
		return strings[16];
	}

	public Ensemble	output(int which) throws Exception
	{
		if (which==0)  return ensemble;
		return null;
	}
}
