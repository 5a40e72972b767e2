package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Tools.PaletteColors;

import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * The strip under a gather row that holds its trace details.
 */
public class TraceDetailPanel extends JPanel
{
	protected Ensemble ensemble = null;

	/** The gather of the row; the strip is repainted for it. */
	public void setEnsemble(Ensemble e)
	{
		// A null gather is accepted and the strip is repainted without one.
		ensemble = e;
		repaint();
	}

	public Ensemble getEnsemble()
	{
		return ensemble;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		try
		{
			g.setColor(PaletteColors.LIGHT_GRAY);
			// The fill covers the whole strip, so super.paintComponent is not needed to clear it.
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
