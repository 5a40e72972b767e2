/*
 * Sets up how the delay-time reference is defined. A combo filled from ReferenceType switches a
 * CardLayout between five parameter panels, under a preview table of settings.depthData. Field
 * values are copied into the shared DelayTimeKind only in onLeave, where each one is parsed
 * through Tools_Widget.extractDouble. The refractor panel's checkbox turns manual velocity and
 * delay entry on or off through actionPerformed. Column names come from RefractionContext's data
 * table at construction and again on each refresh click. reset rebuilds the preview and the
 * refractor-count choices from settings.refractorMax.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.DelayTime.DelayTimeKind;
import com.BrasaLin.Refraction.DelayTime.DelayTimeKind.ReferenceType;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class DelayTimeParametersStep extends LinearLayoutWidget implements ItemListener, ActionListener, WizardStep
{
	/**
	 * Read for depthData, refractorMax, velocity and delay, and written in onLeave.
	 */
	protected DelayTimeKind settings;
	
	// controls
	
	protected JComboBox<String> referenceCombo;
	
		/**
		 * Each card is registered under a ReferenceType Description, the same strings placed in
		 * referenceCombo, so showing the selected item picks the matching panel.
		 */
		protected JPanel cardPanel=new JPanel();
		protected CardLayout cardLayout=new CardLayout();
		
		// column
		
		protected GridLayoutWidget columnPanel;
			protected JComboBox<String> columnCombo=new JComboBox<>();
			protected JButton refreshButton=new JButton(labels[14]);
			
		// surface
		
		protected GridLayoutWidget surfacePanel;
			protected JTextField surfaceScaleField=new JTextField(labels[16]);
			protected JTextField surfaceOffsetField=new JTextField(labels[10]);
			
		// refractor surface

		protected GridLayoutWidget refractorPanel;
			protected JComboBox<String> refractorCountCombo=new JComboBox<>();
			protected JCheckBox enableCheck=new JCheckBox(labels[18]);
			protected JTextField velocityField=new JTextField(labels[9]);
			protected JTextField delayField=new JTextField(labels[9]);

			/**
			 * True while the checkbox is checked, so the next toggle knows the fields hold values
			 * typed by the user that must be saved first.
			 */
			protected boolean manualOverride=false;
			
		// fixed depth
		protected LinearLayoutWidget depthPanel;
			protected JTextField fixedDepthField=new JTextField(labels[15]);
			
		// fixed elevation
		protected LinearLayoutWidget elevationPanel;
			protected JTextField elevationField=new JTextField(labels[0]);
			
	protected JTable previewTable=new JTable();

	/* CONSTRUCTION */
	
	public DelayTimeParametersStep(DelayTimeKind settings)
	{
		super(Direction.Vertical,3,null);

		try
		{
			this.settings=settings;

			////// top
			
			this.addComponent(new JLabel(labels[8]),0);
			
			this.previewTable.setShowGrid(true);
			this.previewTable.setGridColor(Color.LIGHT_GRAY);
			// The preview wraps depthData and is rebuilt in reset and onEnter, so it reflects the
			// current data whenever the step is shown.
			this.previewTable.setModel(new TableModelAdapter(settings.depthData));
			this.addComponent(new JScrollPane(this.previewTable),11);
					
			////// center panel
			
			this.cardPanel.setLayout(this.cardLayout);
			
			// surface
			
			this.surfacePanel=new GridLayoutWidget(0,null);
			
			int row=0;
			
			this.surfacePanel.addSimple(row++,new JLabel(labels[2]),this.surfaceScaleField);
			this.surfacePanel.addSimple(row++,new JLabel(labels[4]),this.surfaceOffsetField);

			
			this.surfacePanel.addComponent(new JLabel(""),row,0,5.0,5.0);
			
			// refractor surface
			
			this.refractorPanel=new GridLayoutWidget(0,null);
			
			this.depthPanel=new LinearLayoutWidget(Direction.Vertical,0,null);
			this.elevationPanel=new LinearLayoutWidget(Direction.Vertical,0,null);

			// Replaces the initial field with the one placed in depthPanel, so onLeave reads the
			// field on screen; elevationField below is handled the same way.
			this.fixedDepthField=this.depthPanel.createSubTextField(labels[7],labels[5],null);
			this.depthPanel.addStretch(10);
			this.elevationField=this.elevationPanel.createSubTextField(labels[13],"",null);
			this.elevationPanel.addStretch(10);
			
			row=0;
			
			this.refractorPanel.addSimple(row++,new JLabel(" "),this.enableCheck);
			this.refractorPanel.addSimple(row++,new JLabel(labels[11]),this.velocityField);
			this.refractorPanel.addSimple(row++,new JLabel(labels[17]),this.delayField);
			
			this.refractorPanel.addComponent(new JLabel(""),row,0,5.0,5.0);
			
			this.enableCheck.setSelected(false);
			this.enableCheck.addActionListener(this);
			
			// Both fields start disabled because the checkbox starts unchecked.
			this.velocityField.setEnabled(this.enableCheck.isSelected());
			this.delayField.setEnabled(this.enableCheck.isSelected());
			
			// database column
			
			this.columnPanel=new GridLayoutWidget(0,null);
							
			row=0;
			
			this.columnPanel.addSimple(row++,new JLabel(labels[3]),this.columnCombo);
							
			this.refreshButton.addActionListener(this);

			this.columnPanel.addComponent(this.refreshButton,row++,1);
			
			this.columnPanel.addComponent(new JLabel(""),row,0,5.0,5.0);
			
			////// bottom - reference type
			
			//// load columns
			
			{
				RefractionContext context=RefractionContext.getInstance();
				// The same listing runs again when the refresh button is clicked.
				ArrayList<String> list=context.listColumns(context.getDataTable(),true);
				
				for (String column: list)
					this.columnCombo.addItem(column);				
			}
			
			this.createGapLabel(10);
			
			// Passing this registers itemStateChanged, which switches the visible card.
			this.referenceCombo=this.createSubComboBox(labels[12],this);
			
			// Combo order follows ReferenceType.values(), and onLeave relies on this to map the
			// selected index back to a type.
			for (ReferenceType type: ReferenceType.values())
				this.referenceCombo.addItem(type.Description);

			this.referenceCombo.setSelectedIndex(0);
			
			this.cardPanel.add(this.elevationPanel,ReferenceType.FixedElevation.Description);
			this.cardPanel.add(this.depthPanel,ReferenceType.FixedDepth.Description);
			this.cardPanel.add(this.refractorPanel,ReferenceType.RefractorSurface.Description);
			this.cardPanel.add(this.surfacePanel,ReferenceType.Surface.Description);
			this.cardPanel.add(this.columnPanel,ReferenceType.DatabaseColumn.Description);
			
			this.addComponent(this.cardPanel,10);
			
			// Shows the card for the initial selection, the first ReferenceType constant.
			this.cardLayout.show(this.cardPanel,(String)this.referenceCombo.getSelectedItem());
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
			if (event.getSource()==this.refreshButton)
			{
				// Items are cleared first so a refresh does not append duplicates.
				this.columnCombo.removeAllItems();
				
				RefractionContext context=RefractionContext.getInstance();
				ArrayList<String> list=context.listColumns(context.getDataTable(),true);
				
				for (String column: list)
					this.columnCombo.addItem(column);		
				
				return;
			}
			
			if (event.getSource()!=this.enableCheck)
				return;
			
			// Before the fields are overwritten, values the user typed under manual override are
			// saved into settings, so they come back when the box is rechecked.
			if (this.manualOverride)
			{
				this.settings.velocity=Tools_Widget.extractDouble(this.velocityField,100.0,1.0,999999.0);
				this.settings.delay=Tools_Widget.extractDouble(this.delayField,0.0,-9999.0,999999.0);
			}
			
			// When unchecked, the fields show label texts and override ends. When checked, they
			// are filled from the saved settings values so editing starts from them.
			if (!this.enableCheck.isSelected())
			{
				this.velocityField.setText(labels[6]);
				this.delayField.setText(labels[9]);
				
				this.manualOverride=false;
			}
			else
			{
				this.velocityField.setText(Double.toString(this.settings.velocity));
				this.delayField.setText(Double.toString(this.settings.delay));

				this.manualOverride=true;
			}
			
			this.velocityField.setEnabled(this.enableCheck.isSelected());
			this.delayField.setEnabled(this.enableCheck.isSelected());
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	
	/* WIZARD STEP INTERFACE */

	@Override
	public void reset()
	{
		try
		{
			this.previewTable.setModel(new TableModelAdapter(this.settings.depthData));
			
			// refractor surface parameters
			
			this.refractorCountCombo.removeAllItems();

			// For example, a refractorMax of 3 gives three entries formatted with 1, 2 and 3;
			// onLeave turns the selected index back into a count by adding one.
			for (int i=1;i<=this.settings.refractorMax;++i)
				this.refractorCountCombo.addItem(String.format(labels[1],i));
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public void onEnter()
	{
		try
		{
			this.previewTable.setModel(new TableModelAdapter(this.settings.depthData));
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	
	@Override
	public boolean canLeave()
	{		
		// No checks are made here; values are only parsed and limited in onLeave.
		return true;
	}

	@Override
	public void onLeave()
	{
		try
		{
			int type=this.referenceCombo.getSelectedIndex();

			// column
			
			if (this.columnCombo.getSelectedItem()!=null)
				this.settings.columnName=this.columnCombo.getSelectedItem().toString();

			// Index-to-type mapping depends on the combo being filled in ReferenceType.values()
			// order.
			this.settings.referenceType=ReferenceType.values()[type];

			// fixed depth
			
			this.settings.fixedDepth=Tools_Widget.extractDouble(this.fixedDepthField,200.0,-999999.0,999999.0);
			this.settings.fixedElevation=Tools_Widget.extractDouble(this.elevationField,0.0,-999999.0,999999.0);

			// refractor surface parameters
			
			this.settings.refractorCount=1+this.refractorCountCombo.getSelectedIndex();
		
			// Velocity and delay below are read whether or not the fields are enabled.
			this.settings.manualOverride=this.enableCheck.isSelected();
			this.settings.velocity=Tools_Widget.extractDouble(this.velocityField,100.0,1.0,999999.0);
			this.settings.delay=Tools_Widget.extractDouble(this.delayField,0.0,0.0,999999.0);

			// surface parameters
			
			this.settings.surfaceScale=Tools_Widget.extractDouble(this.surfaceScaleField,100.0,1.0,999999.0);
			this.settings.surfaceOffset=Tools_Widget.extractDouble(this.surfaceOffsetField,0.0,0.0,999999.0);
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	
	/* WIZARD EVENT LISTENER */

	@Override
	public void itemStateChanged(ItemEvent event)
	{
		try
		{
			// Fires for both the deselected and the selected item, but both calls show the card
			// for the current selection.
			this.cardLayout.show(this.cardPanel,(String)this.referenceCombo.getSelectedItem());
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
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
		String[] decoded=new String[19];
		java.util.Arrays.fill(decoded, "");
		int count=unpackLabels("",4,20,decoded,0);
		unpackLabels("",14,115,decoded,count);
		labels=decoded;
	}

	/**
	 * Uses the same length-prefixed XOR scheme as the name step, with its own seven-value mask
	 * cycle, and returns the next free index for the second block.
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
						mask=59;
						break;
					case 1:
						mask=83;
						break;
					case 2:
						mask=47;
						break;
					case 3:
						mask=61;
						break;
					case 4:
						mask=16;
						break;
					case 5:
						mask=114;
						break;
					default:
						mask=32;
						break;
				}
				
				chars[index]=(char)(chars[index]^(key^mask));
			}
			
			target[count++]=new String(chars).intern();
			
			position+=length;
			
			if (position>=packed.length())
				return count;
			
			// each following entry is prefixed by its length
			length=packed.charAt(position++);
		}
		return count;
	}
}
