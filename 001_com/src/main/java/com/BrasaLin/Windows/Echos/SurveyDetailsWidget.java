package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The details of the survey to open: its project directory (label), its survey name (note) and the index
 * passed on when the survey is opened.
 */
public class SurveyDetailsWidget extends LinearLayoutWidget
{
	protected JTextField labelField = new JTextField();
	protected JTextField noteField = new JTextField();
	/**
	 * Starts at 0, the same value getIndex is given as its fallback.
	 */
	protected JTextField indexField = new JTextField("0");

	public SurveyDetailsWidget()
	{
		super(Direction.Vertical, 3, null);
		try
		{
			GridLayoutWidget grid = createGridLayoutWidget(3, 0);
			grid.addSimple(0, new JLabel(""), labelField);
			grid.addSimple(1, new JLabel(""), noteField);
			grid.addSimple(2, new JLabel(""), indexField);
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}

	/**
	 * Both text getters trim, so blanks around the text are dropped.
	 */
	public String getLabel() { return labelField.getText().trim(); }
	public String getNote() { return noteField.getText().trim(); }
	/**
	 * Read through extractInteger with 0 and Integer.MAX_VALUE passed as its limits.
	 */
	public int getIndex() { return Tools_Widget.extractInteger(indexField, 0, 0, Integer.MAX_VALUE); }

	public void setDetails(String label, String note)
	{
		// The index field is left as it is.
		labelField.setText(label);
		noteField.setText(note);
	}
}
