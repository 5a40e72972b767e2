/*
 * A closable picking tab with the pick symbol pane filling its centre. Its name and tooltip are
 * empty, and MainWindow's addTab uses them in place of the caller's. If building the pane throws,
 * the exception is reported and the panel stays empty.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;

import com.BrasaLin.Windows.ApplicationFrames.ApplicationTab;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * How the picks are drawn: the colour, symbol and visibility of each pick layer.
 */
public class PickDisplayWindow extends JPanel implements ApplicationTab
{
	@Override public String getDisplayName() { return ""; }
	@Override public String getDescription2() { return ""; }
	@Override public String getTooltip() { return ""; }
	@Override public boolean isClosable() { return true; }

	protected PointSymbolScrollPane symbols;

	public PickDisplayWindow()
	{
		super(new BorderLayout());
		try
		{
			this.symbols = new PointSymbolScrollPane();
			this.add(this.symbols, BorderLayout.CENTER);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
