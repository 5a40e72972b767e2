package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JOptionPane;

/**
 * Asks whether the GLI model of the selected probe is to be generated.
 */
public class GliPrompt
{
	public boolean accepted = false;

	public void show()
	{
		try
		{
			int answer = JOptionPane.showConfirmDialog(null, "", "", JOptionPane.OK_CANCEL_OPTION);
			// Cancel or closing the box sets false; an exception leaves the previous answer.
			accepted = (answer == JOptionPane.OK_OPTION);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
