/*
 * Stacks titled frames top to bottom, with a 4-pixel strut between neighbours and none before the
 * first.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A column of panels, each framed with its title.
 */
public class LabelledPanel extends JPanel
{
	protected JPanel column = new JPanel();

	public LabelledPanel()
	{
		super(new BorderLayout());
		try
		{
			column.setLayout(new BoxLayout(column, BoxLayout.Y_AXIS));
			// Placed at NORTH, the column keeps its preferred height instead of stretching to fill
			// the panel.
			add(column, BorderLayout.NORTH);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void addPanel(String title, JComponent panel)
	{
		try
		{
			// A null panel is ignored, so no empty frame or strut is added.
			if (panel == null)
				return;
			JPanel frame = new JPanel(new BorderLayout());
			frame.setBorder(BorderFactory.createTitledBorder(title == null ? "" : title));
			frame.add(panel, BorderLayout.CENTER);
			// BoxLayout lines children up by alignmentX, so every frame gets the same left
			// alignment.
			frame.setAlignmentX(Component.LEFT_ALIGNMENT);
			if (column.getComponentCount() > 0)
				column.add(Box.createVerticalStrut(4));
			column.add(frame);
			revalidate();
			repaint();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void clearPanels()
	{
		// The struts go as well, so the next added frame starts with no gap above it.
		column.removeAll();
		revalidate();
		repaint();
	}
}
