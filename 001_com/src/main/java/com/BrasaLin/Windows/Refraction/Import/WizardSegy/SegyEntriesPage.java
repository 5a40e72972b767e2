package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class SegyEntriesPage extends LinearLayoutWidget implements WizardStep, GenericObjectListener.Listener, ActionListener 
	{	
	//Protected Instance Fields	
		protected SegyWizardSettings wizard;
		protected String fileName;
		protected ArrayList<String> headerNames = new ArrayList<String>();
		protected JButton addButton;
		protected ArrayList<EntryRow> rows = new ArrayList<EntryRow>();
		protected ArrayList<String> entryNames = new ArrayList<String>();
		
	//Encoded Labels
		private static final String[] labels;
		
		static
			{
			String[] decoded = new String[21];
			java.util.Arrays.fill(decoded, "");
			int count = decodeLabels("", '\u0013', 41, decoded, 0);
			decodeLabels("", '\t', 19, decoded, count);
			labels = decoded;
			}
		
	//Private Static Methods
		//Decodes length-prefixed chunks of the packed string into target, starting at count
		private static int decodeLabels(String packed, char firstLength, int key, String[] target, int count)
			{
			int length = firstLength;
			int pos = 0;
			while (packed.length() > 0)
				{
				char[] chars = packed.substring(pos, pos + length).toCharArray();
				for (int c=0; c<chars.length; c++)
					chars[c] = (char) (chars[c] ^ (key ^ labelMask(c)));
				target[count++] = new String(chars).intern();
				pos += length;
				if (pos >= packed.length()) return count;
				length = packed.charAt(pos);
				pos++;
				}
			return count;
			}
		
		private static int labelMask(int index)
			{
			switch (index % 7)
				{
				case 0: return 89;
				case 1: return 80;
				case 2: return 1;
				case 3: return 118;
				case 4: return 105;
				case 5: return 16;
				default: return 115;
				}
			}

	//Constructor
		public SegyEntriesPage(String fileName, SegyWizardSettings wizard)
			{
			super(Direction.Vertical, 3, null);
			
			try
				{
				this.wizard = wizard;		
				this.fileName = fileName;
				
				//************ top Buttons
				LinearLayoutWidget top = this.createHorizontal(0, null, 0);
				this.addButton = top.createButton(labels[12], this, 0);
					top.addStretch(10);

				this.createGapLabel(20);
				
				//************ Table
				//Header
				
					//Header Values
				this.headerNames.add(labels[10]);
				this.headerNames.add(labels[2]);
				this.headerNames.add(labels[19]);
				this.headerNames.add(labels[5]);
				this.headerNames.add(labels[3]);
				this.headerNames.add(labels[17]);
				
					//Name Row
					GridLayoutWidget grid = this.createGridLayoutWidget(0, 0);
					
					int r = 0;
					grid.addComponent(new JLabel(" "), r, 0, 1.0, 8.0);
					grid.addComponent(new JLabel(labels[8]), r, 1, 1.0, 8.0);
					grid.addComponent(new JLabel(labels[14]), r, 2, 1.0, 8.0);
					grid.addComponent(new JLabel(labels[11]), r, 3, 1.0, 8.0);
					grid.addComponent(new JLabel(labels[0]), r, 4, 1.0, 8.0);
					grid.addComponent(new JLabel(labels[16]), r, 5, 1.0, 8.0);
					grid.addComponent(new JLabel(labels[6]), r, 6, 1.0, 8.0);
					grid.addComponent(new JLabel(labels[15]), r, 7, 1.0, 8.0);
					
					for (int i=0; i<15; i++)
						{	
						final EntryRow row = new EntryRow();
						
						rows.add(row);
						r++;
						
						row.deleteButton.addActionListener(this);
						grid.addComponent(row.deleteButton, r, 0, 1.0, 8.0);
						grid.addComponent(row.nameField, r, 1, 1.0, 8.0);
						grid.addComponent(row.indexField, r, 2, 1.0, 8.0);
						grid.addComponent(row.typeCombo, r, 3, 1.0, 8.0);
						grid.addComponent(row.modificationCombo, r, 4, 1.0, 8.0);
						grid.addComponent(row.countField, r, 5, 1.0, 8.0);
						grid.addComponent(row.flagCheck, r, 6, 1.0, 8.0);
						grid.addComponent(row.valueField, r, 7, 1.0, 8.0);
						}
					
				this.addStretch(10);
				
				//Fonts
				Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
				
				//Entries
				if (fileName.equalsIgnoreCase(labels[20]))
					{
					this.addEntryName(labels[13]);
					this.addEntryName(labels[1]);
					}
				if (fileName.equalsIgnoreCase(labels[18]))
					{
					this.addEntryName(labels[9]);
					}
				}
			catch (Exception ee) {ExceptionMonitor.add(ee);}
			}
		
	//Inherited Methods
		@Override
		public void reset()
			{
			
			}
		
	//Protected Methods
		protected void addEntryName(String entryName)
			{
			try
				{
				int row = this.entryNames.size();
				EntryRow rw = this.rows.get(row);
				rw.deleteButton.setEnabled(false);
				rw.nameField.setText(entryName);
				this.entryNames.add(entryName);
				}
			catch (Exception ee)
				{ExceptionMonitor.add(ee);}
			}

		
	//Action Listener
		@Override
		public void actionPerformed(final ActionEvent e)
			{
			try
				{
				final Segy_Dictionary dictionary = this.wizard.dictionary;
				
				//Add
				if (e.getSource() == this.addButton)
					{
					//save all rows' entries
						for (EntryRow row : this.rows)
							row.saveEntry();
					
					//prompt for name
					String name = JOptionPane.showInputDialog(null, labels[4], labels[7], JOptionPane.PLAIN_MESSAGE);
					
					//create new entry
					if (name == null) return;

					if (name.length() < 1) return;

					if (dictionary.hasEntry(this.fileName, name)) return;
					
					//-verify not already
					//---a header name
					boolean already = false;

					for (String header : this.headerNames)
						already = already || (header.equalsIgnoreCase(name));
					
					for (String entry : this.entryNames)
						already = already || (entry.equalsIgnoreCase(name));

					if (already) return;
				
					dictionary.addEntry(this.fileName, name, DataType.Short, DataType.Double, 0, Segy_Dictionary.Modification.None, 1);
					this.onEnter();
					}
				
				//Remove
				else
					{
					boolean removed = false;
					
					for (EntryRow row : this.rows)
						if (row.deleteButton == e.getSource())
							{
							dictionary.removeEntry(this.fileName, row.entry.name);
							removed = true;
							}
					if (!removed) return;
					
					//save changes
						for (EntryRow row : this.rows)
							row.saveEntry();
					this.onEnter();
					}
				}
			catch (Exception ee)
				{ExceptionMonitor.add(ee);}
			}

		
	
	//Generic Object Listener
		public void handleGenericObjectListener(final Object sender, final Object arg)
			{
			try
				{
				this.canLeave();
				}
			catch (Exception ee)
				{ExceptionMonitor.add(ee);}
			}
		
		@Override
		public GenericObjectListener getListener()
			{return null;}
		
	//WizardStep Methods
		
			//Can Leave
			@Override
			public boolean canLeave()
				{				
				//Always allowed
				return true;
				}

			//On Leave
			@Override
			public void onLeave()
				{
				try
					{
					for (EntryRow row : rows)
						row.saveEntry();
					}
				catch (Exception ee)
					{ExceptionMonitor.add(ee);}
				}
			
			//On Enter
			@Override
			public void onEnter()
				{
				try
					{
					Segy_Dictionary dict = this.wizard.dictionary;
					
					//Clear Entries
						for (EntryRow row : rows) row.entry = null;
					
					ArrayList<String> columns = dict.columns(this.fileName);
					
					//Hide All Rows
						for (EntryRow row : rows) row.setRowVisible(false);
					
					//Fixed Entries - created in dictionary if missing
						int pos = 0;
						while (pos < this.entryNames.size())
							{
							String name = this.entryNames.get(pos);
							EntryRow row = rows.get(pos);
							row.setRowVisible(true);
							row.deleteButton.setEnabled(false);
							Segy_Dictionary.Entry entry = dict.getEntry_Create(this.fileName, name);
							row.setEntry(entry);
							pos++;
							}
						
					//Remaining Dictionary Columns
						for (String column : columns)
							{
							//Not already named
							boolean already = false;
							
							for (String header : this.headerNames)
								already = already || (header.equalsIgnoreCase(column));
								
							for (String entry : this.entryNames)
								already = already || (entry.equalsIgnoreCase(column));
							
							//Skip if named or no free row
							if (already || (pos >= rows.size())) continue;
							
							Segy_Dictionary.Entry entry = dict.getEntry(this.fileName, column);
							
							EntryRow row = rows.get(pos);
							row.setRowVisible(true);
							row.setEntry(entry);
							pos++;
							}
					}
				catch (Exception ee)
					{ExceptionMonitor.add(ee);}

				}
		
	//Specific Field Row
		protected class EntryRow implements ActionListener
			{
			//Fields
				public Segy_Dictionary.Entry entry;

				public JButton deleteButton;
				public JTextField nameField;
				public JTextField indexField;
				public JComboBox<String> typeCombo;
				public JComboBox<String> modificationCombo;
				public JTextField countField;
				public JCheckBox flagCheck;
				public JTextField valueField;
			
				private static final String[] labels;
				
				static
					{
					String[] decoded = new String[2];
					java.util.Arrays.fill(decoded, "");
					int count = 0;
					String packed = "";
					int length = '\u0006';
					int pos = 0;
					while (packed.length() > 0)
						{
						char[] chars = packed.substring(pos, pos + length).toCharArray();
						for (int c=0; c<chars.length; c++)
							{
							int mask;
							switch (c % 7)
								{
								case 0: mask = 114; break;
								case 1: mask = 104; break;
								case 2: mask = 10; break;
								case 3: mask = 51; break;
								case 4: mask = 15; break;
								case 5: mask = 76; break;
								default: mask = 56; break;
								}
							chars[c] = (char) (chars[c] ^ (29 ^ mask));
							}
						decoded[count++] = new String(chars).intern();
						pos += length;
						if (pos >= packed.length()) break;
						length = packed.charAt(pos);
						pos++;
						}
					labels = decoded;
					}
							
			//Constructor
				public EntryRow()
					{
					this.deleteButton = new JButton(labels[0]);
					this.nameField = new JTextField("");
					this.indexField = new JTextField("");
					this.typeCombo = new JComboBox<String>();
					this.modificationCombo = new JComboBox<String>();
					this.countField = new JTextField("");
					this.flagCheck = new JCheckBox(labels[1]);
					this.valueField = new JTextField("");
					
					try
						{
						this.nameField.setEditable(false);
						
						//Type Combo
						this.typeCombo.addItem(DataType.Short.Description);
						this.typeCombo.addItem(DataType.Int.Description);
						this.typeCombo.addItem(DataType.Float.Description);
						
						//Modification Combo
						for (final Segy_Dictionary.Modification mod : Segy_Dictionary.Modification.values())
							this.modificationCombo.addItem(mod.Description);
						
						//Flag Listener
						this.flagCheck.addActionListener(this);
						}
					catch (Exception ee)
						{ExceptionMonitor.add(ee);}
					}
			
			//Methods
				public void setRowVisible(final boolean visible)
					{
					this.deleteButton.setVisible(visible);
					this.nameField.setVisible(visible);
					this.indexField.setVisible(visible);
					this.typeCombo.setVisible(visible);
					this.modificationCombo.setVisible(visible);
					this.countField.setVisible(visible);
					this.flagCheck.setVisible(visible);
					this.valueField.setVisible(visible);
					}
				
				public void setEntry(Segy_Dictionary.Entry entry)
					{
					this.entry = entry;
					this.nameField.setText(entry.name);
					this.indexField.setText(Integer.toString(1+entry.index));
					this.countField.setText(Integer.toString(entry.count));
					this.typeCombo.setSelectedIndex(entry.type.ordinal());
					this.modificationCombo.setSelectedIndex(entry.modification.ordinal());
					this.flagCheck.setSelected(entry.flag);
					this.valueField.setVisible(!this.flagCheck.isSelected());
					this.valueField.setText(Double.toString(entry.value));
					}
				
				public void saveEntry()
					{
					if (this.entry == null) return;
					
					this.entry.name = this.nameField.getText();
					this.entry.index = Tools_Widget.extractInteger(indexField, 1, 1, 237)-1;
					this.entry.count = Tools_Widget.extractInteger(this.countField, 0, -1000000, +1000000);
					this.entry.type = DataType.values()[this.typeCombo.getSelectedIndex()];
					this.entry.modification = Segy_Dictionary.Modification.values()[this.modificationCombo.getSelectedIndex()];
					this.entry.type = DataType.values()[this.typeCombo.getSelectedIndex()];
					this.entry.flag = this.flagCheck.isSelected();
					this.entry.value = Tools_Widget.extractDouble(this.valueField, 0.0, -1.0E20, 1.0E20);
					}
				
			//Inherited Methods
				@Override
				public void actionPerformed(final ActionEvent e)
					{
					try
						{
						if (e.getSource() == this.flagCheck)
							this.valueField.setVisible(!flagCheck.isSelected());
						}
					catch (Exception ee)
						{ExceptionMonitor.add(ee);}
					}
		
			
			}
	
	}
