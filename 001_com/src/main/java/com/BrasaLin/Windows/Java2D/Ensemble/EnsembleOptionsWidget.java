package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.IconType;
import com.BrasaLin.Tools.ToolIcons;
import com.BrasaLin.Windows.Java2D.Paintables.PrimaryMarker;
import com.BrasaLin.Windows.Shared.ControlBinder;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class EnsembleOptionsWidget extends LinearLayoutWidget
	implements ActionListener, GenericObjectListener.Listener
	{      
	// region variable declees
	protected JCheckBox enabledCheck = new JCheckBox(labels[21]);
	protected JButton firstColorButton;
	protected Color firstColor = Color.BLACK;

	protected JCheckBox secondCheck = new JCheckBox(labels[15]);
	protected JButton secondColorButton;
	protected Color secondColor = Color.RED;

	protected JCheckBox visibleCheck = new JCheckBox(labels[22]);
	protected JCheckBox labelCheck = new JCheckBox(labels[3]);
	protected JTextField minValueField = new JTextField("");
	protected JTextField maxValueField = new JTextField("");
	protected GenericObjectListener changeListener = new GenericObjectListener();
	protected JCheckBox reverseCheck = new JCheckBox(labels[11]);

	protected JRadioButton linearRadio = new JRadioButton(labels[0]);
	protected JRadioButton customRadio = new JRadioButton(labels[6]);
	protected ButtonGroup radioGroup = new ButtonGroup();
	protected JTextField customCountField = new JTextField("");
	protected ControlBinder settings = new ControlBinder();
	// endregion
	public GenericObjectListener getChangeListener()
		{ return changeListener; }

	public void setRange(double lowRange, double highRange)
		{
		try
			{
			minValueField.setText(Double.toString(lowRange));
			maxValueField.setText(Double.toString(highRange));
			}
		catch(Exception ex)
			{ ExceptionMonitor.add( ex); }
		}

	public EnsembleOptionsWidget(String _name)
		{
		// region set up layout
		super(LinearLayoutWidget.Direction.Vertical, 0, labels[25]);
		// endregion
		try
			{
			LinearLayoutWidget first = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			first.addComponent(enabledCheck, 0);
			enabledCheck.setSelected(true);
			enabledCheck.addActionListener(this);
			firstColorButton = ToolIcons.addButton(first, IconType.Color, labels[20], this);
			first.addStretch(10);

			first.addComponent(secondCheck, 0);
			secondCheck.setSelected(false);
			secondCheck.addActionListener(this);
			secondColorButton = ToolIcons.addButton(first, IconType.Color, labels[5], this);

			first = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			first.addComponent(new JLabel(labels[13]), 0);
			first.addComponent(minValueField, 10);
			first.addComponent(new JLabel(labels[19]), 0);
			first.addComponent(maxValueField, 10);
			first.addComponent(labelCheck, 0);
			maxValueField.addActionListener(this);
			minValueField.addActionListener(this);
			labelCheck.addActionListener(this);
			labelCheck.setSelected(true);

			addComponent(visibleCheck, 0);
			visibleCheck.addActionListener(this);
			visibleCheck.setSelected(true);

			addComponent(reverseCheck, 0);
			reverseCheck.addActionListener(this);
			reverseCheck.setSelected(false);

			LinearLayoutWidget searchOptionss = createVertical(0, labels[24], 0);
			try
				{
				searchOptionss.addComponent(linearRadio, 0);
				searchOptionss.addComponent(customRadio, 0);
				linearRadio.addActionListener(this);
				radioGroup.add(linearRadio);
				customRadio.addActionListener(this);
				radioGroup.add(customRadio);
				linearRadio.setSelected(true);
				searchOptionss.addHorzPair(new JLabel(labels[14]), 0, customCountField, 10);
				customCountField.addActionListener(this);
				customCountField.setEnabled(customRadio.isSelected());
				if (_name == null)
					addStretch(10);
				}
			catch(Exception ex)
				{ throw ex; }
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
			settings.addCheckBox(labels[8], visibleCheck, true);
			settings.addCheckBox(labels[1], secondCheck, false);
			settings.addCheckBox(labels[7], enabledCheck, true);
			settings.addCheckBox(labels[9], labelCheck, true);
			settings.addCheckBox(labels[18], reverseCheck, false);
			settings.addTextField(labels[26], customCountField, "");
			settings.addTextField(labels[23], minValueField, labels[16]);
			settings.addTextField(labels[17], maxValueField, labels[10]);
			}
		catch(Exception ex)
			{ ExceptionMonitor.add( ex); }
		}

	@Override
	public void handleGenericObjectListener(Object invoker, Object data)
		{
		// Nothing to do.
		}

	public void setVisibleSelected(boolean selected)
		{
		try
			{
			visibleCheck.setSelected(selected);
			}
		catch(Exception ex)
			{ ExceptionMonitor.add( ex); }
		}

	public void loadSettings(ParameterTree settings)
		{
		try
			{
			this.settings.setParameters(settings.ParameterTree_get(labels[2]));
			}
		catch(Exception ex)
			{ ExceptionMonitor.add( ex); }
		}

	public void reset()
		{
		try
			{
			settings.storeAll();
			}
		catch(Exception ex)
			{ ExceptionMonitor.add( ex); }
		}

	public void selectCustomRadio()
		{
		try
			{
			customRadio.setSelected(true);
			customCountField.setEnabled(true);
			}
		catch(Exception ex)
			{ ExceptionMonitor.add( ex); }
		}

	public void setCheckStates(boolean secondState, boolean enabledState)
		{
		secondCheck.setSelected(secondState);
		enabledCheck.setSelected(enabledState);
		}

	public void setLabelSelected(boolean selected)
		{
		try
			{
			labelCheck.setSelected(selected);
			}
		catch(Exception ex)
			{ ExceptionMonitor.add( ex); }
		}

	public void applySettings(PrimaryMarker markerToModify)
		{
		try
			{
			markerToModify.showLabels = labelCheck.isSelected();
			markerToModify.maxValue = (float) Tools_Widget.extractDouble(maxValueField, 1.2, 1.0, 20.0);
			markerToModify.minValue = (float) Tools_Widget.extractDouble(minValueField, 1.2, 0.5, 20.0);
			markerToModify.visible = visibleCheck.isSelected();
			markerToModify.firstColorEnabled = enabledCheck.isSelected();
			markerToModify.firstColor = firstColor;
			markerToModify.secondColorEnabled = secondCheck.isSelected();
			markerToModify.secondColor = secondColor;
			markerToModify.reversed = reverseCheck.isSelected();          
			markerToModify.linear = linearRadio.isSelected();
			markerToModify.customCount = Tools_Widget.extractInteger(customCountField, 5, 2, 20);
			}
		catch(Exception ex)
			{ ExceptionMonitor.add( ex); }
		}

	public void setColors(Color first, Color second)
		{
		try
			{
			secondColor = second;
			firstColor = first;
			}
		catch(Exception ex)
			{ ExceptionMonitor.add( ex); }
		}

	// region events
	@Override
	public void actionPerformed(ActionEvent e)
		{
		try
			{
			if(e.getSource() == secondColorButton)
				{
				Color newColor = JColorChooser.showDialog(this, labels[12], secondColor);
				if (newColor == null)
					return;
				secondColor = newColor;
				}
			if(e.getSource() == firstColorButton)
				{
				Color newColor = JColorChooser.showDialog(this, labels[4], firstColor);
				if (newColor == null)
					return;
				firstColor = newColor;
				}

			customCountField.setEnabled(customRadio.isSelected());
			changeListener.broadcast(this, null);
			}
		catch(Exception ex)
			{ ExceptionMonitor.add(ex ); }
		}
	// endregion
	
	// region labels
	private static final String[] labels;

	static
		{
		String[] decoded = new String[27];
		java.util.Arrays.fill(decoded, "");
		int count = decodeInto(decoded, 0, "", '\u000f', 13);
		decodeInto(decoded, count, "", '\u0016', 77);
		labels = decoded;
		}

	// Each chunk after the first is preceded by a character holding its length.
	private static int decodeInto(String[] target, int index, String data, int firstLength, int key)
		{
		int[] mask = { 115, 71, 79, 54, 106, 45, 84 };
		int length = firstLength;
		int position = -1;
		while (data.length() > 0)
			{
			position++;
			char[] chars = data.substring(position, position + length).toCharArray();
			for (int i = 0; i < chars.length; i++)
				chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
			target[index++] = new String(chars).intern();
			position += length;
			if (position >= data.length())
				return index;
			length = data.charAt(position);
			}
		return index;
		}
	// endregion
	}
