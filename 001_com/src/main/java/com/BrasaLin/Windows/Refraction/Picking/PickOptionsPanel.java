package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.PhaseType;
import com.BrasaLin.Refraction.PickingModel;
import com.BrasaLin.Refraction.PickingModel.ControlPointMode;
import com.BrasaLin.Refraction.PickingModel.PickColumn;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class PickOptionsPanel extends LinearLayoutWidget implements GenericObjectListener.Listener, ItemListener, ActionListener
{
	protected JComboBox<String> controlPointCombo;
	protected JCheckBox addCheckBox;
	protected JCheckBox optionCheckBox;
	protected JCheckBox sortCheckBox;
	protected boolean updating;
	protected JTable table;
	protected JComboBox<String> columnCombo;
	protected JComboBox<String> typeCombo;
	protected JRadioButton leftRadio;
	protected JRadioButton rightRadio;
	protected ButtonGroup radioGroup;
	/**
	 * Instantiates a new pick options panel.
	 */
	public PickOptionsPanel()
	{
		super(LinearLayoutWidget.Direction.Vertical, 0, null);
		controlPointCombo = new JComboBox<String>();
		addCheckBox=new JCheckBox(labels[7]);
		optionCheckBox = new JCheckBox(labels[5]);
		sortCheckBox = new JCheckBox(labels[3]);
		updating = true;
		table = new JTable();
		columnCombo = new JComboBox<String>();
		typeCombo = new JComboBox<String>();
		leftRadio = new JRadioButton(labels[2]);
		rightRadio = new JRadioButton(labels[0]);
		radioGroup = new ButtonGroup();

		try
		{
			LinearLayoutWidget phaseCard = null;
			typeCombo.setEditable(false);

			for(PhaseType phaseType : PhaseType.values())
			{
				typeCombo.addItem(phaseType.name());
			}

			typeCombo.setSelectedItem(PickingModel.getInstance().getPhase().name());
			typeCombo.addItemListener(this);

			phaseCard = createHorizontal(0, null, 0);
			phaseCard.addComponent(new JLabel(labels[1]), 0);
			phaseCard.addComponent(typeCombo, 10);

			phaseCard = createHorizontal(0, labels[4], 0);
			phaseCard.addComponent(leftRadio, 0);
			phaseCard.addComponent(rightRadio, 0);
			radioGroup.add(leftRadio);
			radioGroup.add(rightRadio);
			phaseCard.addStretch(10);
			leftRadio.setSelected(true);
			controlPointCombo.setEditable(false);

			for(ControlPointMode controlPointMode : ControlPointMode.values())
			{
				controlPointCombo.addItem(controlPointMode.name());
			}

			controlPointCombo.setSelectedItem(PickingModel.getInstance().controlPointMode.name());
			controlPointCombo.addItemListener(this);
			updating = false;
			LinearLayoutWidget buttonCard = createVertical(0, labels[6], 0);
			buttonCard.addComponent(controlPointCombo, 0);
			buttonCard.addComponent(addCheckBox, 0);
			addCheckBox.addActionListener(this);
			addCheckBox.setSelected(PickingModel.getInstance().addFlag);
			addCheckBox.setEnabled(PickingModel.getInstance().controlPointMode == ControlPointMode.ControlPointAdd);
			addComponent(optionCheckBox, 0);
			optionCheckBox.addActionListener(this);
			optionCheckBox.setSelected(PickingModel.getInstance().optionFlag);
			addComponent(sortCheckBox, 0);
			sortCheckBox.setSelected(PickingModel.getInstance().sortFlag);
			sortCheckBox.addActionListener(this);
			table.setModel(PickingModel.getInstance());
			table.setGridColor(Color.lightGray);
			table.setShowGrid(true);
			table.getColumnModel().getColumn(0).setMaxWidth(50);
			addComponent(new JScrollPane(table), 10);

			for(PickColumn pickColumn : PickColumn.values())
			{
				columnCombo.addItem(pickColumn.name());
			}

			columnCombo.setEditable(false);
			Tools_FontChanger.changeSizeOfFont(columnCombo, -2);
			TableColumn column = table.getColumnModel().getColumn(1);
			column.setCellEditor(new DefaultCellEditor(columnCombo));
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

			PickingModel.getInstance().getBroadcaster().addListener(this);
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}

	/**
	 * Checks if is right selected.
	 *
	 * @return true, if is right selected
	 */
	public boolean isRightSelected()
	{
		try
		{
			return rightRadio.isSelected();
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
		return false;
	}

	/**
	 * Checks if is left selected.
	 *
	 * @return true, if is left selected
	 */
	public boolean isLeftSelected()
	{
		try
		{
			return leftRadio.isSelected();
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
		return false;
	}

	/**
	 * Refreshes the controls from the picking model.
	 *
	 * @param controlObject the object that sent the notification
	 * @param contents the contents
	 */
	public void handleGenericObjectListener(Object controlObject, Object contents)
	{
		try
		{
			if(controlObject != PickingModel.getInstance())
				return;

			updating = true;
			controlPointCombo.setSelectedItem(PickingModel.getInstance().controlPointMode.name());
			typeCombo.setSelectedItem(PickingModel.getInstance().getPhase().name());
			sortCheckBox.setSelected(PickingModel.getInstance().sortFlag);
			addCheckBox.setSelected(PickingModel.getInstance().addFlag);
			addCheckBox.setEnabled(PickingModel.getInstance().controlPointMode == ControlPointMode.ControlPointAdd);
			optionCheckBox.setSelected(PickingModel.getInstance().optionFlag);
			updating = false;
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}

	/**
	 * Action performed.
	 *
	 * @param event the event
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if(event.getSource() == sortCheckBox)
			{
				PickingModel.getInstance().sortFlag = sortCheckBox.isSelected();
				PickingModel.getInstance().fireChanged();

				return;
			}

			if(event.getSource() == optionCheckBox)
			{
				PickingModel.getInstance().optionFlag = optionCheckBox.isSelected();
				PickingModel.getInstance().fireChanged();

				return;
			}

			if(event.getSource() == addCheckBox)
			{
				PickingModel.getInstance().addFlag = addCheckBox.isSelected();
				PickingModel.getInstance().fireChanged();

				return;
			}
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}

	/**
	 * Item state changed.
	 *
	 * @param event the event
	 */
	@Override
	public void itemStateChanged(ItemEvent event)
	{
		try
		{
			if(updating)
				return;

			if(event.getSource() == typeCombo)
			{
				PickingModel pickingModel = PickingModel.getInstance();
				PhaseType phaseType = PhaseType.values()[typeCombo.getSelectedIndex()];
				pickingModel.setPhase(phaseType);

				return;
			}

			if(event.getSource() != controlPointCombo)
				return;

			PickingModel pickingModel2 = PickingModel.getInstance();
			String controlItem = (String) controlPointCombo.getSelectedItem();
			pickingModel2.controlPointMode = ControlPointMode.valueOf(controlItem);
			addCheckBox.setEnabled(pickingModel2.controlPointMode == ControlPointMode.ControlPointAdd);
			pickingModel2.fireChanged();
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}

	private static int[] state;
	public static void setState(int[] newState)
	{
		state = newState;
	}
	public static int[] getState()
	{
		return state;
	}

	private static final String[] labels;
	// Decodes the label texts from two packed blocks; each chunk is preceded by its length.
	static
	{
		String[] decoded = new String[8];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		setState(new int[1]);
		String packed = "";
		char chunkLength = '\u000e';
		int key = 4;
		int pos = -1;
		boolean secondBlock = false;
		while(packed.length() > 0)
		{
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for(int i = 0; i < chars.length; i++)
			{
				int mask;
				switch(i % 7) {
					case 0: {
						mask = 105; break;
					}
					case 1: {
						mask = 33; break;
					}
					case 2: {
						mask = 54; break;
					}
					case 3: {
						mask = 66; break;
					}
					case 4: {
						mask = 92; break;
					}
					case 5: {
						mask = 77; break;
					}
					default: {
						mask = 56; break;
					}
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if((pos += chunkLength) < packed.length())
			{
				chunkLength = packed.charAt(pos);
				continue;
			}
			if(secondBlock)
				break;
			packed = "";
			chunkLength = '\u0012';
			key = 31;
			pos = -1;
			secondBlock = true;
		}
		labels = decoded;
	}
}
