/*
 * Collects a model name for the delay-time wizard, validates it on every edit, and writes the
 * accepted code into the shared DelayTimeModel. Each edit of the name field, click of the confirm
 * box, reset or canLeave call runs checkName. checkName clears modelCode, applies length and
 * character rules, prefixes the name, and asks RefractionUtil about it. Depending on that answer
 * the name passes directly or only once the confirm box is ticked. canLeave returns checkName's
 * result, so the wizard cannot move on until the name passes. onLeave always sets the model's
 * distribution type to Normal.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeKind.DistributionType;
import com.BrasaLin.Refraction.RefractionUtil;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ModelNamePage2 extends LinearLayoutWidget implements ItemListener, ActionListener, WizardStep, DocumentListener
{
	protected DelayTimeModel model;
	protected JTextField nameField;
	protected JLabel statusLabel;
	protected JCheckBox confirmBox;
	/**
	 * Dark yellow (RGB 150,150,0) used for the status text when a name passes only because the
	 * confirm box is ticked.
	 */
	protected Color cautionColor;
	private static final String[] strings;

	// Decodes the page's string table
	static
	{
		final String[] decoded = new String[10];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		char partLength = '\u001c';
		int position = -1;
		Outer:
		while (sourceLength > 0)
		{
			int key = 49;
			position++;
			String part = source.substring(position, position + partLength);
			int stage = -1;
			while (true)
			{
				final char[] chars = part.toCharArray();
				for (int index = 0; index < chars.length; index++)
				{
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 64;
							break;
						case 1:
							mask = 62;
							break;
						case 2:
							mask = 58;
							break;
						case 3:
							mask = 30;
							break;
						case 4:
							mask = 9;
							break;
						case 5:
							mask = 123;
							break;
						default:
							mask = 95;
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
						partLength = '\b';
						position = -1;
						break;
				}
				key = 16;
				position++;
				part = source.substring(position, position + partLength);
				stage = 0;
			}
		}
		strings = decoded;
	}
	
	public ModelNamePage2(final DelayTimeModel delayModel)
	{
		super(Direction.Vertical, 3, null);
		this.nameField = new JTextField(ModelNamePage2.strings[8]);
		this.statusLabel = new JLabel("");
		this.confirmBox = new JCheckBox(ModelNamePage2.strings[7]);
		this.cautionColor = new Color(150, 150, 0);
		try
		{
			this.model = delayModel;
			// The field returned here replaces the one made in the initializer, and the document
			// listener goes on this returned field, so typing in it drives validation.
			this.nameField = this.createSubTextField(ModelNamePage2.strings[3], ModelNamePage2.strings[4], null);
			this.nameField.getDocument().addDocumentListener(this);
			this.addComponent(this.statusLabel, 0);
			this.addComponent(this.confirmBox, 0);
			this.confirmBox.setSelected(false);
			this.confirmBox.addActionListener(this);
			this.addStretch(10);
			// Runs once at construction so the status label and confirm box reflect the default
			// text before any typing.
			this.checkName();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void reset()
	{
		try
		{
			this.checkName();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(final ActionEvent event)
	{
		try
		{
			if (event.getSource() == this.confirmBox)
			{
				this.checkName();
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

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
		// Re-validates instead of caching a result, so the current text and checkbox state decide
		// whether the wizard can move on.
		return this.checkName();
	}

	@Override
	public void onLeave()
	{
		try
		{
			// Set unconditionally on leaving; this page offers no choice of distribution.
			this.model.distributionType = DistributionType.Normal;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void onEnter()
	{
	}
	
	public boolean checkName()
	{
		try
		{
			// Cleared first so that every failing path leaves the model without a code; only
			// passing paths assign it.
			this.model.modelCode = "";
			final String name = this.nameField.getText();
			this.statusLabel.setText("");
			// Example: "ab" has length 2 and fails here; "abc" goes on to the character check.
			if (name.length() < 3)
			{
				this.statusLabel.setForeground(Color.red);
				this.statusLabel.setText(ModelNamePage2.strings[9]);
				return false;
			}
			if (!Tools_Strings.isAlphaNumeric(name, true, false))
			{
				this.statusLabel.setForeground(Color.red);
				this.statusLabel.setText(ModelNamePage2.strings[5]);
				return false;
			}
			// The checked and stored code is always this prefix plus the typed text, not the raw
			// text.
			final String fullName = ModelNamePage2.strings[2] + name;
			final boolean available = RefractionUtil.isNameAvailable(fullName, true, true);
			// The confirm box is shown only when isNameAvailable returns true, the one case where
			// ticking it is needed to pass.
			this.confirmBox.setVisible(available);
			// A false result from isNameAvailable is accepted at once and shown in blue.
			if (!available)
			{
				this.model.modelCode = fullName;
				this.statusLabel.setForeground(Color.blue);
				this.statusLabel.setText(String.format(ModelNamePage2.strings[0], fullName));
				return true;
			}
			// With a true result, the name passes only after the user ticks the box; unticked, it
			// falls through to the red failure below.
			if (this.confirmBox.isSelected())
			{
				this.model.modelCode = fullName;
				this.statusLabel.setForeground(this.cautionColor);
				this.statusLabel.setText(String.format(ModelNamePage2.strings[1], fullName));
				return true;
			}
			this.statusLabel.setForeground(Color.red);
			this.statusLabel.setText(String.format(ModelNamePage2.strings[6], fullName));
			return false;
		}
		catch (Exception ex2)
		{
			ExceptionMonitor.add(ex2);
			// Any exception counts as a failure, so canLeave blocks rather than letting an
			// unchecked name through.
			return false;
		}
	}

	@Override
	public void insertUpdate(final DocumentEvent arg0)
	{
		// Every insert, removal or attribute change re-runs checkName, so the status label tracks
		// each keystroke.
		try
		{
			this.checkName();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void removeUpdate(final DocumentEvent arg0)
	{
		try
		{
			this.checkName();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void changedUpdate(final DocumentEvent arg0)
	{
		try
		{
			this.checkName();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
