/*
 * Builds a vertical panel with a four-option radio group at the top, then two headed sections,
 * each holding an empty ModePanel. The mode queries read the group's selected index, where 1 means
 * shot and 2 means receiver. setTrace only stores the trace for later use.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PickingWidget extends LinearLayoutWidget
{
	protected ModePanel shotPanel;
	protected ModePanel receiverPanel;
	protected RadioGroupWidget modeSelector;
	protected EnsembleTrace trace;

	private static final String[] labels = {
"",
"",
"",
"",
"",
""
	};

	public PickingWidget()
	{
		super(Direction.Vertical, 0, null);

		shotPanel = new ModePanel();
		receiverPanel = new ModePanel();

		try
		{
			Direction direction = Direction.Vertical;
			String labels[] = PickingWidget.labels;

			// The order of the options matters, because isShotMode and isReceiverMode test indexes
			// 1 and 2; reordering them changes which mode is reported.
			modeSelector = new RadioGroupWidget(direction, labels[0], labels[4], labels[5], labels[2]);

			addComponent(modeSelector, 0);

			JLabel label;

			label = new JLabel(labels[1]);
			// Section headings are drawn 3 points larger and in blue.
			Tools_FontChanger.changeSizeOfFont(label, 3);
			label.setForeground(Color.blue);
			addComponent(label, 0);

			addComponent(shotPanel, 10);

			label = new JLabel(labels[3]);
			Tools_FontChanger.changeSizeOfFont(label, 3);
			label.setForeground(Color.blue);
			addComponent(label, 0);

			addComponent(receiverPanel, 10);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public boolean isShotMode()
	{
		// Index 0 or 3 makes both this method and isReceiverMode return false.
		return modeSelector.getSelectedIndex() == 1;
	}

	public boolean isReceiverMode()
	{
		return modeSelector.getSelectedIndex() == 2;
	}

	public void setTrace(EnsembleTrace trace)
	{
		try
		{
			this.trace = trace;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Adds nothing to JPanel and serves as an empty container for each section.
	 */
	protected class ModePanel extends JPanel
	{

	}

}
