package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class DelayTimeLayerModelPage extends LinearLayoutWidget
                implements ItemListener, ActionListener, WizardStep {

	protected DelayTimeModel model;					// delay time model for the data
	protected JComboBox<String> typeCombo;			// layer model types
	protected JPanel cardPanel = new JPanel();
	protected CardLayout cardLayout = new CardLayout();

	protected GridLayoutWidget velocityGrid, layerPanel;
	protected JTextField layerField, layerOffsetField;

	protected LinearLayoutWidget depthPanel;
	protected JTextField elevationField;

	protected JComboBox<String> layerCountCombo;
	protected JCheckBox overrideCheckBox;
	protected JTextField altSpeedField, altValueField;
	protected boolean altEnabled;

	protected LinearLayoutWidget elevationPanel;
	protected JTextField depthField;

	protected JTable surfaceTable;

	private static final String[] labels;


	public DelayTimeLayerModelPage(DelayTimeModel model) {
		super(Direction.Vertical, 3, null);
		layerField = new JTextField(labels[9]);
		layerOffsetField = new JTextField(labels[0]);
		layerCountCombo = new JComboBox<String>();
		overrideCheckBox = new JCheckBox(labels[10]);
		altSpeedField = new JTextField(labels[12]);
		altValueField = new JTextField(labels[12]);
		altEnabled = false;
		elevationField = new JTextField(labels[13]);
		depthField = new JTextField(labels[7]);
		surfaceTable = new JTable();
		try {
			this.model = model;
			addComponent(new JLabel(labels[4]), 0);
			surfaceTable.setShowGrid(true);
			surfaceTable.setGridColor(Color.LIGHT_GRAY);
			surfaceTable.setModel(new TableModelAdapter(model.upperRows));
			JScrollPane scrollPane1 = new JScrollPane(surfaceTable);
			addComponent(scrollPane1, 11);

			// card panel holding one panel per layer model type
			cardPanel.setLayout(cardLayout);

			// card panel for layer velocity model
			velocityGrid = new GridLayoutWidget(0, null);

			int nx = 0;

			velocityGrid.addSimple(nx++, new JLabel(labels[1]), layerField);
			velocityGrid.addSimple(nx++, new JLabel(labels[2]), layerOffsetField);
			velocityGrid.addComponent(new JLabel(""), nx, 0, 5.0, 5.0);

			// card panel for the layer surface model
			layerPanel = new GridLayoutWidget(0, null);

			// card panel for fixed depth
			depthPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);

			// card panel for fixed elevation
			elevationPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			elevationField = depthPanel.createSubTextField(labels[14], labels[5], null);
			depthPanel.addStretch(10);
			
			depthField = elevationPanel.createSubTextField(labels[8], "", null);
			elevationPanel.addStretch(10);
			
			nx = 0;

			layerPanel.addSimple(nx++, new JLabel(labels[15]), layerCountCombo);
			layerPanel.addSimple(nx++, new JLabel(" "), overrideCheckBox);
			layerPanel.addSimple(nx++, new JLabel(labels[16]), altSpeedField);
			layerPanel.addSimple(nx++, new JLabel(labels[3]), altValueField);
			layerPanel.addComponent(new JLabel(""), nx, 0, 5.0, 5.0);
			overrideCheckBox.setSelected(false);

			// register the listener
			overrideCheckBox.addActionListener(this);
			altSpeedField.setEnabled(overrideCheckBox.isSelected());
			altValueField.setEnabled(overrideCheckBox.isSelected());
			createGapLabel(10);
			
			typeCombo = createSubComboBox(labels[11], this);
			// add the description of each layer model type
			for (DelayTimeModel.LayerType type: DelayTimeModel.LayerType.values()) {
				typeCombo.addItem(type.Description);
			}
			typeCombo.setSelectedIndex(0);
			
			// card panels selected by typeCombo
			cardPanel.add(elevationPanel, DelayTimeModel.LayerType.FixedElevation.Description);
			cardPanel.add(depthPanel, DelayTimeModel.LayerType.FixedDepth.Description);
			cardPanel.add(layerPanel, DelayTimeModel.LayerType.LayerSurface.Description);
			cardPanel.add(velocityGrid, DelayTimeModel.LayerType.Surface.Description);
			addComponent(cardPanel, 10);
	
			cardLayout.show(cardPanel, (String) typeCombo.getSelectedItem());

		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		try {
			Object source = ae.getSource();
			if (source == overrideCheckBox) {
				if (altEnabled) {
					model.altSpeed = Tools_Widget.extractDouble(altSpeedField, 100, 1, 999999);
					model.altValue = Tools_Widget.extractDouble(altValueField, 0, -9999, 999999);
				}
				if (overrideCheckBox.isSelected()) {
					altSpeedField.setText(Double.toString(model.altSpeed));
					altValueField.setText(Double.toString(model.altValue));
					altEnabled = true;
				}
				else {
					altSpeedField.setText(labels[6]);
					altValueField.setText(labels[12]);
					altEnabled = false;
				}
				altSpeedField.setEnabled(overrideCheckBox.isSelected());
				altValueField.setEnabled(overrideCheckBox.isSelected());
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}


	@Override
	public void reset() {
		try {
			surfaceTable.setModel(new TableModelAdapter(model.upperRows));
			layerCountCombo.removeAllItems();
			CallGuard list = model.getItems();
			for (int nx=0; nx<list.count()-1; nx++) {
				ModelItem item = list.get(nx);
				String s = item.getLabel();
				layerCountCombo.addItem(s);
			}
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
			model.layerType = DelayTimeModel.LayerType.values()[n];
			model.layerElevation = Tools_Widget.extractDouble(elevationField, 200.0, -999999.0, 999999.0);
			model.layerDepth = Tools_Widget.extractDouble(depthField, 0, -999999.0, 999999.0);
			model.layerCount = 1+layerCountCombo.getSelectedIndex();
			model.overrideEnabled = overrideCheckBox.isSelected();
			model.altSpeed = Tools_Widget.extractDouble(altSpeedField, 100.0, 1, 999999.0);
			model.altValue = Tools_Widget.extractDouble(altValueField, 0, 0, 999999.0);
			model.layerVelocity = Tools_Widget.extractDouble(layerField, 100.0, 1.0, 999999.0);
			model.layerOffset = Tools_Widget.extractDouble(layerOffsetField, .0, 0, 999999.0);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}


	@Override
	public void onEnter() {
		try {
			surfaceTable.setModel(new TableModelAdapter(model.upperRows));
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	static {
		String[] decoded = new String[17];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int partLength = '\u0003';
		int key = 68;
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
			partLength = '\f';
			key = 23;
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
					mask = 73;
					break;
				case 1:
					mask = 90;
					break;
				case 2:
					mask = 95;
					break;
				case 3:
					mask = 45;
					break;
				case 4:
					mask = 53;
					break;
				case 5:
					mask = 92;
					break;
				default:
					mask = 120;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
