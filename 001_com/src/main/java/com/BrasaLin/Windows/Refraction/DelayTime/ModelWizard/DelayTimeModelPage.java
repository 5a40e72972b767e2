package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionUtil;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class DelayTimeModelPage extends LinearLayoutWidget
		implements ItemListener, ActionListener, WizardStep {

	protected DelayTimeModel model;
	protected JComboBox<String> typeCombo;			// model types
	protected JPanel cardPanel = new JPanel();
	protected CardLayout cardLayout = new CardLayout();

	protected JTextField layerField;

	protected LinearLayoutWidget depthPanel;
	protected JTextField elevationField;

	protected JTextField depthField;

	protected LinearLayoutWidget elevationPanel;
	protected JTextField offsetField;

	protected JTable topTable, bottomTable;
	

	private static final String[] labels;
	

	public DelayTimeModelPage(DelayTimeModel model) {
		super(Direction.Vertical, 0, null);

		elevationField = new JTextField(labels[10]);
		depthField = new JTextField("");
		offsetField = new JTextField(labels[3]);

		topTable = new JTable();
		bottomTable = new JTable();

		try {
			this.model = model;
	// TOP TABLE
			addComponent(new JLabel(labels[0]), 0);
			topTable.setShowGrid(true);
			topTable.setGridColor(Color.LIGHT_GRAY);
			topTable.setModel(new TableModelAdapter(model.upperRows));
			
			JScrollPane scrollPane1 = new JScrollPane(topTable);
			addComponent(scrollPane1, 11);
	// BOTTOM TABLE
			addComponent(new JLabel(labels[8]), 0);
			bottomTable.setShowGrid(true);
			bottomTable.setGridColor(Color.LIGHT_GRAY);
			bottomTable.setModel(new TableModelAdapter(model.lowerRows));
			
			JScrollPane scrollPane2 = new JScrollPane(bottomTable);
			addComponent(scrollPane2, 11);
	// STATIC MODEL PARAMS
			// card panel holding one panel per model type
			cardPanel.setLayout(cardLayout);
			// card panel for fixed depth
			depthPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			// card panel for fixed elevation
			elevationPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			
			elevationField = depthPanel.createSubTextField(labels[2],labels[1], null);
			depthField = depthPanel.createSubTextField(labels[9], "", null);
			depthPanel.addStretch(10);
			
			offsetField = elevationPanel.createSubTextField(labels[6], "", null);
			elevationPanel.addStretch(10);
			
			createGapLabel(14);
			typeCombo = createSubComboBox(labels[7],this);
			// add the description of each model type
			for (DelayTimeModel.ModelType type: DelayTimeModel.ModelType.values()) {
				typeCombo.addItem(type.Description);
			}
			typeCombo.setSelectedIndex(0);
			
			// card panels selected by typeCombo
			cardPanel.add(elevationPanel, DelayTimeModel.ModelType.FixedElevation.Description);
			cardPanel.add(depthPanel, DelayTimeModel.ModelType.FixedDepth.Description);
	
			addComponent(cardPanel, 10);
			
			layerField = createSubTextField(labels[11], labels[4], null);
			
			createGapLabel(14);
			RefractionContext.reload();
			cardLayout.show(cardPanel, (String) typeCombo.getSelectedItem());
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}


	@Override
	public void reset() {
		try {
			topTable.setModel(new TableModelAdapter(model.upperRows));
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}


	@Override
	public void actionPerformed(ActionEvent ae) {
	}


	protected void applyInputs() {
		try {
			onLeave();
			RefractionUtil.validateRange(model.values, -888.0, 888.0);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	
	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			cardLayout.show(cardPanel, (String) typeCombo.getSelectedItem());
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}


	@Override
	public GenericObjectListener getListener() {
		return null;
	}


	@Override
	public boolean canLeave() {
		return true;
	}


	@Override
	public void onLeave() {
		try {
			int n = typeCombo.getSelectedIndex();
			model.modelType = DelayTimeModel.ModelType.values()[n];
			model.fixedVelocity = Tools_Widget.extractDouble(layerField, 200.0, 10.0, 999999.);
			
			model.fixedElevation = Tools_Widget.extractDouble(elevationField, 200.0, -999999., 999999.);
			model.fixedDepth = Tools_Widget.extractDouble(depthField, .0, .0, 999999.);
			
			model.fixedOffset = Tools_Widget.extractDouble(offsetField,0.,-999999.,999999.);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}


	@Override
	public void onEnter() {
		try {
			topTable.setModel(new TableModelAdapter(model.upperRows));
			bottomTable.setModel(new TableModelAdapter(model.lowerRows));
			ArrayList<String> datumList = RefractionUtil.listEntries(labels[5]);
			Collections.sort(datumList);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	
	static {
		String[] decoded = new String[12];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int partLength = ' ';
		int key = 42;
		int pos = -1;
		boolean lastBlock = false;
		while (packedLength > 0) {
			pos++;
			decoded[count++] = unpack(packed.substring(pos, pos + partLength), key);
			pos += partLength;
			if (pos < packedLength) {
				// the next part's length is stored in front of it
				partLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// second packed block
			packed = "";
			packedLength = packed.length();
			partLength = '\u0003';
			key = 75;
			pos = -1;
			lastBlock = true;
		}
		labels = decoded;
	}

	// each char is xored with the block key and a position-dependent mask
	private static String unpack(String part, int key) {
		char[] chars = part.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 18;
					break;
				case 1:
					mask = 40;
					break;
				case 2:
					mask = 94;
					break;
				case 3:
					mask = 76;
					break;
				case 4:
					mask = 37;
					break;
				case 5:
					mask = 4;
					break;
				default:
					mask = 43;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
