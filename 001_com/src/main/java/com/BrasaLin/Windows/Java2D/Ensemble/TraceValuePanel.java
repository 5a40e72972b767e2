package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Tools.PaletteColors;

import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * The strip beside a gather row that shows its value scale; its height follows the row scale.
 */
public class TraceValuePanel extends JPanel
{
	protected Ensemble ensemble = null;

	/** The gather of the row; the strip is repainted for it. */
	public void setEnsemble(Ensemble e)
	{
		ensemble = e;
		repaint();
	}

	public Ensemble getEnsemble()
	{
		return ensemble;
	}

	/** Height of one row unit in pixels. */
	public int rowHeight = 60;
	protected int scale = 1;

	public void setScale(int value)
	{
		// The scale is at least 1, so 0 or -3 become 1. revalidate makes the layout run again for
		// the new scale.
		scale = Math.max(1, value);
		revalidate();
		repaint();
	}

	public int getScale()
	{
		return scale;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		try
		{
			g.setColor(PaletteColors.PANEL_GRAY);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
