/*
 * Holds the name page of a delay-time wizard and keeps the shared DelayTimeKind's name in step
 * with what the user types. Every edit to the name field, every toggle of the confirm box, reset
 * and canLeave all rerun validateName. It either stores the full prefixed name in settings.name or
 * leaves it empty, and shows the outcome in the status label. A name is accepted when it has at
 * least three characters, passes the alphanumeric check, and either does not already exist or the
 * confirm box is checked. Leaving the page also sets the distribution type to Normal.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeKind;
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

public class DelayTimeNameStep extends LinearLayoutWidget implements ItemListener, ActionListener, WizardStep, DocumentListener
{
	/**
	 * Shared with the other wizard steps; this step writes only name and distributionType into it.
	 */
	protected DelayTimeKind settings;
	
	/**
	 * Replaced in the constructor by the field that createSubTextField builds, so the document
	 * listener is attached to the field actually on screen.
	 */
	protected JTextField nameField=new JTextField(labels[5]);

	protected JLabel statusLabel=new JLabel("");
	/**
	 * Shown only while the prefixed name already exists; validateName toggles its visibility on
	 * every run.
	 */
	protected JCheckBox confirmCheck=new JCheckBox(labels[6]);

	/**
	 * Status colour used when an existing name is accepted because the confirm box is checked.
	 */
	protected Color highlightColor=new Color(150,150,0);
	
	/* CONSTRUCTION */
	
	public DelayTimeNameStep(DelayTimeKind settings)
	{
		super(Direction.Vertical,3,null);

		try
		{
			this.settings=settings;

			this.nameField=this.createSubTextField(labels[7],labels[8],null);
			// Each insert or removal in the field calls a DocumentListener method below, so the
			// status updates on every keystroke.
			this.nameField.getDocument().addDocumentListener(this);
					
			this.addComponent(this.statusLabel,0);
			
			this.addComponent(this.confirmCheck,0);
			this.confirmCheck.setSelected(false);
			this.confirmCheck.addActionListener(this);
			
			this.addStretch(10);
			
			// Runs once at construction so the status label and confirm box visibility are correct
			// before any input.
			this.validateName();
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	
	/* GENERIC EVENT LISTENER */

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// Toggling the confirm box can turn a rejected existing name into an accepted one, so
			// the name is rechecked.
			if (event.getSource()==this.confirmCheck)
				this.validateName();
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	
	/* WIZARD STEP INTERFACE */
	
	@Override
	public boolean canLeave()
	{
		// The wizard cannot move on until the name validates, and this also refreshes
		// settings.name to the current text.
		return this.validateName();
	}

	@Override
	public void reset()
	{
		try
		{
			this.validateName();
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public void onEnter()
	{
	}

	@Override
	public void onLeave()
	{
		try
		{
			// Every exit from this step resets the distribution type to Normal, whatever was set
			// before.
			this.settings.distributionType=DistributionType.Normal;
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	
	public boolean validateName()
	{
		try
		{
			// Cleared first, so any rejection or exception leaves settings without a stale name.
			this.settings.name="";

			String name=this.nameField.getText();
			
			this.statusLabel.setText("");

			// For example, "ab" is rejected here while "abc" goes on to the character check.
			if (name.length()<3)
			{
				this.statusLabel.setForeground(Color.red);
				this.statusLabel.setText(labels[2]);
				
				return false;
			}
			
			if (!Tools_Strings.isAlphaNumeric(name,true,false))
			{
				this.statusLabel.setForeground(Color.red);
				this.statusLabel.setText(labels[0]);
				
				return false;
			}
			
			// The prefix is added before the existence lookup, so the lookup and the stored name
			// use the same full string.
			name=labels[9]+name;

			boolean alreadyExists=RefractionUtil.exists(name,true,true);
			
			// an existing name is only accepted once the confirm box is checked
			this.confirmCheck.setVisible(alreadyExists);

			if (!alreadyExists)
			{
				this.settings.name=name;

				this.statusLabel.setForeground(Color.blue);
				this.statusLabel.setText(String.format(labels[3],name));

				return true;
			}

			// An existing name with the box unchecked is rejected and settings.name stays empty.
			if (!this.confirmCheck.isSelected())
			{
				this.statusLabel.setForeground(Color.red);
				this.statusLabel.setText(String.format(labels[4],name));

				return false;
			}

			this.settings.name=name;

			this.statusLabel.setForeground(this.highlightColor);
			this.statusLabel.setText(String.format(labels[1],name));

			return true;
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
			
			// Returning false on an exception makes canLeave block the step.
			return false;
		}
	}

	@Override
	public void insertUpdate(DocumentEvent event)
	{
		try
		{
			// All three document callbacks do the same full revalidation.
			this.validateName();
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public void removeUpdate(DocumentEvent event)
	{
		try
		{
			this.validateName();
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public void changedUpdate(DocumentEvent event)
	{
		try
		{
			this.validateName();
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}

	/* EVENT LISTENER */
	
	@Override
	public void itemStateChanged(ItemEvent event)
	{
	}
	
	@Override
	public GenericObjectListener getListener()
	{
		return null;
	}
	
	/* LOCALIZATION */

	private final static String[] labels;

	// labels are stored in two scrambled blocks, each decoded with its own key
	static
	{
		String[] decoded=new String[10];
		java.util.Arrays.fill(decoded, "");
		int count=unpackLabels("",41,72,decoded,0);
		unpackLabels("",8,59,decoded,count);
		labels=decoded;
	}

	/**
	 * Decodes a block of entries into target starting at count and returns the next free index, so
	 * the second call appends after the first. The first entry's length comes from the parameter,
	 * and each later entry's length from the single char before it. Every char is XORed with key
	 * combined with a mask that cycles through seven values by its position inside the entry.
	 */
	private static int unpackLabels(String packed,int length,int key,String[] target,int count)
	{
		int position=0;
		
		while (packed.length() > 0)
		{
			char[] chars=packed.substring(position,position+length).toCharArray();
			
			for (int index=0;index<chars.length;++index)
			{
				int mask;
				
				switch (index%7)
				{
					case 0:
						mask=86;
						break;
					case 1:
						mask=79;
						break;
					case 2:
						mask=86;
						break;
					case 3:
						mask=62;
						break;
					case 4:
						mask=19;
						break;
					case 5:
						mask=40;
						break;
					default:
						mask=59;
						break;
				}
				
				chars[index]=(char)(chars[index]^(key^mask));
			}
			
			// Each decoded entry is interned and takes the next slot in target.
			target[count++]=new String(chars).intern();
			
			position+=length;
			
			// Decoding stops once position reaches the end of the packed string, so no length char
			// is read past it.
			if (position>=packed.length())
				return count;
			
			// each following entry is prefixed by its length
			length=packed.charAt(position++);
		}
		return count;
	}
}
