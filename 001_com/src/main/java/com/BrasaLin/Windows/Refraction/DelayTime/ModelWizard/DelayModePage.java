/*
 * Lets the user pick how delay times are handled by choosing one of three radio buttons (none,
 * zero mean, or tied to another named item) and records the choice in the shared DelayTimeModel.
 * Button clicks update the model's delayMode at once and show or hide the tie row, which holds a
 * combo of names. onEnter reloads and sorts those names each time the page is shown, and onLeave
 * syncs the mode again and stores the combo selection. Errors are passed to ExceptionMonitor
 * rather than thrown to the wizard.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeKind.DelayMode;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionUtil;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DelayModePage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardStep, DocumentListener
{
	/**
	 * Receives delayMode on every button click and on leaving, and selectedName on leaving.
	 */
	protected DelayTimeModel model;
	protected JRadioButton noneButton;
	protected JRadioButton zeroMeanButton;
	protected JRadioButton tieButton;
	protected ButtonGroup group;
	/**
	 * Holds the label and names combo; it is visible only while the tie button is selected.
	 */
	protected LinearLayoutWidget tieOptions;
	/**
	 * Filled by refreshNames on each entry to the page, so it may be empty before the first
	 * onEnter.
	 */
	protected ComboStringListWrapper namesCombo;
	private static final String[] strings;

	// Decodes the page's string table
	static
	{
		final String[] decoded = new String[5];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		char partLength = '\b';
		int position = -1;
		Outer:
		while (sourceLength > 0)
		{
			int key = 21;
			position++;
			// Parts are read in sequence: the first uses the preset length, and after each part
			// the character at the new position gives the next part's length.
			String part = source.substring(position, position + partLength);
			int stage = -1;
			while (true)
			{
				final char[] chars = part.toCharArray();
				// Each character is XORed with the current key combined with a mask picked by
				// index modulo 7, so the masks repeat every seven characters.
				for (int index = 0; index < chars.length; index++)
				{
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 55;
							break;
						case 1:
							mask = 106;
							break;
						case 2:
							mask = 74;
							break;
						case 3:
							mask = 99;
							break;
						case 4:
							mask = 81;
							break;
						case 5:
							mask = 85;
							break;
						default:
							mask = 49;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				final String value = new String(chars).intern();
				switch (stage)
				{
					case 0:
						decoded[count++] = value;
						if ((position += partLength) < sourceLength)
						{
							partLength = source.charAt(position);
							break;
						}
						break Outer;
					default:
						decoded[count++] = value;
						if ((position += partLength) < sourceLength)
						{
							partLength = source.charAt(position);
							continue Outer;
						}
						source = "";
						sourceLength = source.length();
						partLength = '\u001a';
						position = -1;
						break;
				}
				key = 120;
				position++;
				part = source.substring(position, position + partLength);
				stage = 0;
			}
		}
		strings = decoded;
	}
	
	public DelayModePage(final DelayTimeModel delayModel)
	{
		super(Direction.Vertical, 3, null);
		this.noneButton = new JRadioButton(DelayModePage.strings[3]);
		this.zeroMeanButton = new JRadioButton(DelayModePage.strings[1]);
		this.tieButton = new JRadioButton(DelayModePage.strings[2]);
		this.group = new ButtonGroup();
		try
		{
			this.model = delayModel;
			this.addComponent(this.noneButton, 0);
			this.addComponent(this.zeroMeanButton, 0);
			this.addComponent(this.tieButton, 0);
			// Putting the three buttons in one ButtonGroup keeps exactly one selected, which
			// actionPerformed and onLeave rely on when they test them in turn.
			this.group.add(this.noneButton);
			this.group.add(this.zeroMeanButton);
			this.group.add(this.tieButton);
			// Selecting None and writing DelayMode.None together keeps the model matching the
			// visible default before any click.
			this.noneButton.setSelected(true);
			this.model.delayMode = DelayMode.None;
			this.noneButton.addActionListener(this);
			this.zeroMeanButton.addActionListener(this);
			this.tieButton.addActionListener(this);
			this.namesCombo = new ComboStringListWrapper();
			this.tieOptions = this.createHorizontal(3, null, 0);
			this.tieOptions.addComponent(new JLabel(DelayModePage.strings[4]), 0);
			this.tieOptions.addComponent(this.namesCombo, 10);
			// Hidden at start because None is the default; actionPerformed shows it when the tie
			// button is chosen.
			this.tieOptions.setVisible(false);
			this.addStretch(10);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Refreshes RefractionContext before querying so the list reflects current state, then sorts
	 * by natural String order, which is case-sensitive; on failure the combo keeps its previous
	 * contents.
	 */
	protected void refreshNames()
	{
		try
		{
			RefractionContext.refresh();
			final ArrayList<String> names = RefractionUtil.getNames(DelayModePage.strings[0]);
			Collections.sort(names);
			this.namesCombo.setStringArray(names);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void reset()
	{
	}

	@Override
	public void actionPerformed(final ActionEvent event)
	{
		try
		{
			try
			{
				if (this.noneButton.isSelected())
				{
					this.model.delayMode = DelayMode.None;
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}
			try
			{
				if (this.zeroMeanButton.isSelected())
				{
					this.model.delayMode = DelayMode.ZeroMean;
				}
			}
			catch (Exception ex2)
			{
				throw ex2;
			}
			try
			{
				if (this.tieButton.isSelected())
				{
					this.model.delayMode = DelayMode.TieToAnother;
				}
			}
			catch (Exception ex3)
			{
				throw ex3;
			}
			// Follows the tie button's state on every click, so picking None or ZeroMean hides the
			// names row again.
			this.tieOptions.setVisible(this.tieButton.isSelected());
		}
		catch (Exception ex4)
		{
			ExceptionMonitor.add(ex4);
		}
	}

	/**
	 * These listener methods and reset do nothing; the constructor registers this page only as an
	 * action listener on the buttons.
	 */
	@Override
	public void itemStateChanged(final ItemEvent event)
	{
	}

	@Override
	public GenericObjectListener getListener()
	{
		return null;
	}

	@Override
	public boolean canLeave()
	{
		// Every mode is a valid choice and no name is required, so the page never blocks
		// navigation.
		return true;
	}

	@Override
	public void onLeave()
	{
		try
		{
			try
			{
				if (this.noneButton.isSelected())
				{
					this.model.delayMode = DelayMode.None;
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}
			try
			{
				if (this.zeroMeanButton.isSelected())
				{
					this.model.delayMode = DelayMode.ZeroMean;
				}
			}
			catch (Exception ex2)
			{
				throw ex2;
			}
			try
			{
				if (this.tieButton.isSelected())
				{
					this.model.delayMode = DelayMode.TieToAnother;
				}
			}
			catch (Exception ex3)
			{
				throw ex3;
			}
			// Stored whatever mode is selected, so code reading selectedName should check
			// delayMode first.
			this.model.selectedName = this.namesCombo.getSelectedString();
		}
		catch (Exception ex4)
		{
			ExceptionMonitor.add(ex4);
		}
	}

	@Override
	public void onEnter()
	{
		try
		{
			// Reloading on every entry picks up names created since the page was last shown.
			this.refreshNames();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void insertUpdate(final DocumentEvent arg0)
	{
	}

	@Override
	public void removeUpdate(final DocumentEvent arg0)
	{
	}

	@Override
	public void changedUpdate(final DocumentEvent arg0)
	{
	}
}
