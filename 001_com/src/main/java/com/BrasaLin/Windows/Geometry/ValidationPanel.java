package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryIndex;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * The validation tab of GeometryTabbedPane: reads the relational tables of the geometry index and builds its
 * indexes, showing whether they hold together or the error that the index gives.
 */
public class ValidationPanel extends LinearLayoutWidget implements ActionListener
{
	protected GeometryIndex settings;
	protected JButton validateButton;
	protected JLabel statusLabel = new JLabel("", JLabel.CENTER);

	public ValidationPanel(GeometryIndex settings)
	{
		super(Direction.Vertical, 3, null);
		try
		{
			this.settings = settings;
			LinearLayoutWidget row = createHorizontal(3, null, 0);
			validateButton = row.createButton("", this, 0);
			row.addComponent(statusLabel, 10);
			addStretch(10);
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}

	public void validateIndex()
	{
		try
		{
			// Cleared first so a message from an earlier run does not stay up after a load that
			// sets none.
			settings.errorMessage = "";
			boolean ok = settings.loadData();
			// Blue when loadData succeeds, red otherwise; the label shows whatever errorMessage
			// holds after the load.
			statusLabel.setForeground(ok ? Color.blue : Color.red);
			statusLabel.setText(settings.errorMessage);
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == validateButton)
				validateIndex();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
