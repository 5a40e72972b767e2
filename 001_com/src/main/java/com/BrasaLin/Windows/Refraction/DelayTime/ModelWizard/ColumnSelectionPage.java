/*
 * Lets the user pick a velocity, elevation or delay-time column for one layer, or a leading
 * default entry, and writes that choice into the shared DelayTimeSettings. The constructor builds
 * the layout, and reset fills the combo box and reselects the entry matching columnName. Each
 * selection change runs refreshStatus. That calls onLeave to copy the choice into the settings and
 * then picks the status text from the resulting flags. The updating flag keeps the listener quiet
 * while reset rebuilds the list.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionUtil;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

//=====================================================================================================================================

public class ColumnSelectionPage extends LinearLayoutWidget implements ItemListener, WizardStep
{
	protected DelayTimeSettings delayTime;

	protected JComboBox<String> modelCombo = new JComboBox<String>();
	
	/**
	 * Starts true so that item events fired during construction are ignored until reset clears it.
	 */
	protected boolean updating = true;
	
	protected JLabel statusLabel = new JLabel();
	
	/**
	 * Matched case-insensitively against layer column names in reset; it only takes effect on the
	 * next reset call.
	 */
	protected String columnName = "";
	
	//-------------------------------------------------------------------------------------------------------------------------------------

	public ColumnSelectionPage(DelayTimeSettings dt)
	{
		super(Direction.Vertical, 3, null);
		
		try
		{
			delayTime = dt;
			
			createGapLabel(10);
			
			LinearLayoutWidget layout = createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);
	
			layout.addComponent(new JLabel(labels[7]), 0);
			layout.addComponent(modelCombo, 10);
			
			modelCombo.addItemListener(this);
			
			createGapLabel(10);
			
			addComponent(statusLabel, 0);
			
			// reset must run before refreshStatus, because onLeave reads the combo's selected
			// index to set the settings flags.
			reset();
			
			modelCombo.addItemListener(this);
			
			addStretch(10);
	
			refreshStatus();
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------------
	
	@Override
	public void reset()
	{
		try
		{
			// Set so that itemStateChanged ignores the events fired by removeAllItems, addItem and
			// setSelectedIndex below.
			updating = true;
			
			modelCombo.removeAllItems();
			modelCombo.addItem(labels[1]);
			modelCombo.setSelectedIndex(0);
			
			// The per-layer entries are added only when RefractionUtil.hasColumn reports the first
			// velocity column; otherwise the combo holds only the first entry.
			if (RefractionUtil.hasColumn(Pecos.getColNameVel(0), true, true))
			{
				// Adds three entries per layer, so index 1 + 3*(i-1) is layer i's velocity entry.
				// Offset 2 is elevation and offset 3 is delay time, matching the index % 3 mapping
				// in onLeave.
				for (int i = 1; i <= delayTime.layerCount; i++)
				{
					modelCombo.addItem(String.format(labels[0], i));
					modelCombo.addItem(String.format(labels[2], i));
					modelCombo.addItem(String.format(labels[9], i));
				}
							
				for (int i = 1; i <= delayTime.layerCount; i++)
				{
					// If several names match, the last match in loop order decides the selection.
					if (columnName.equalsIgnoreCase(Pecos.getColNameVel(i)))
					{
						modelCombo.setSelectedIndex(1 + 3 * (i - 1));
					}
					
					if (columnName.equalsIgnoreCase(Pecos.getColNameElev(i)))
					{
						modelCombo.setSelectedIndex(2 + 3 * (i - 1));
					}
	
					if (columnName.equalsIgnoreCase(Pecos.getColNameDT(i)))
					{
						modelCombo.setSelectedIndex(3 + 3 * (i - 1));
					}
				}
			}
			
			// The listener is re-enabled before refreshStatus, which then pushes the restored
			// selection into the settings.
			updating = false;
						
			refreshStatus();
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------------
	
	protected void refreshStatus()
	{
		try
		{
			// Syncs the settings from the combo first, so the flags tested below reflect the
			// current selection.
			onLeave();

			// Later checks override earlier ones, so velocity wins. labels[8] remains only if
			// onLeave left every flag false.
			String str = labels[8];
			
			if (delayTime.useElevation)	str = labels[4];
			if (delayTime.useDelayTime)	str = labels[3];
			if (delayTime.useVelocity) 	str = (delayTime.selectedLayer >= 1) ? labels[6] : labels[5];
			
			statusLabel.setText(str);
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------------
	
	public void setColumnName(String columnName)
	{
		try
		{
			this.columnName = columnName;
			// Null becomes "" so that columnName.equalsIgnoreCase in reset never runs on null.
			if (this.columnName == null) this.columnName = "";
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	//-------------------------------------------------------------------------------------------------------------------------------------
	//-- Listener Methods

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try
		{
			// Skips events caused by reset's own list changes.
			if (updating) return;
			
			refreshStatus();
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------------
	//-- WizardStep Methods

	@Override	public GenericObjectListener getListener() { return null; }
	@Override	public boolean canLeave() { return true; }
	@Override	public void onLeave()
	{
		try
		{
			delayTime.selectedModelName = (String)(modelCombo.getSelectedItem());
			delayTime.useDelayTime = false;
			delayTime.useVelocity = false;
			delayTime.useElevation = false;
			
			int index = modelCombo.getSelectedIndex();
			
			if (index >= 1)
			{
				// Removes the leading default entry so index counts from zero. Example: index 5
				// becomes 4, and 4 % 3 = 1 gives elevation for layer 1 + 4/3 = 2.
				index--;	
				
				delayTime.useVelocity = (index % 3 == 0);
				delayTime.useElevation = (index % 3 == 1);
				delayTime.useDelayTime = (index % 3 == 2);
			
				delayTime.selectedLayer = 1 + index / 3;
			}
			else
			{
				// The leading entry means velocity with selectedLayer 0, which refreshStatus shows
				// as labels[5].
				delayTime.useVelocity = true;
				delayTime.selectedLayer = 0;
			}
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}
	
	@Override	public void onEnter() { }

	//-------------------------------------------------------------------------------------------------------------------------------------
	//-- Decodes one packed string: chunks follow each other, each one after the first is prefixed by its length
	
	private static int decodeChunks(String packed, int firstLength, int key, String[] out, int count)
	{
		// Splits packed into chunks. The first chunk is firstLength chars long, and each later
		// chunk is preceded by one char holding its length. Returns the next free index in out.
		int pos = 0;
		int length = firstLength;
		
		// The condition only tests for a non-empty input; the loop ends through the return when
		// pos reaches the end.
		while (packed.length() > 0)
		{
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			
			for (int n = 0; n < chars.length; n++)
			{
				int mask;
				
				// Each char is XORed with key XOR a mask that cycles every 7 positions within the
				// chunk.
				switch (n % 7)
				{
					case 0: mask = 23; break;
					case 1: mask = 53; break;
					case 2: mask = 120; break;
					case 3: mask = 18; break;
					case 4: mask = 84; break;
					case 5: mask = 111; break;
					default: mask = 109; break;
				}
				
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			
			// Fills consecutive slots, so out must have room for every chunk after the starting
			// count.
			out[count++] = new String(chars).intern();
			pos += length;
			
			if (pos >= packed.length()) return count;
			
			length = packed.charAt(pos);
			pos++;
		}
		return count;
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------------
	
	private static final String labels[];
	
	static
	{
		// Pre-filled so that slots not written by decodeChunks are non-null.
		String[] decoded = new String[10];
		java.util.Arrays.fill(decoded, "");
		int count = decodeChunks("", '\u0016', 114, decoded, 0);
		// Continues at the slot index returned by the first call, with its own first length and
		// key.
		decodeChunks("", '\r', 112, decoded, count);
		labels = decoded;
	}

}

//=====================================================================================================================================
