/*
 * Builds a modal form with one label and empty text field per label string, laid out as grid rows,
 * plus OK and Cancel buttons below. A caller shows it with showDialog or showWithOkLabel, which
 * block while the dialog is open, then checks accepted and reads fields by position through
 * getValue, getDouble or getInteger. The field list shares the order of the labels array, so index
 * 0 is always the first label's field.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class FormDialog extends JDialog implements ActionListener
{
	private static final String[] captions;
	static
	{
		// Each packed string holds XOR-masked chunks; every chunk after the first is preceded by its length
		String[] outputs = new String[4];
		java.util.Arrays.fill(outputs, "");
		int outIndex = 0;
		String[] packed = { "", "" };
		int[] firstLengths = { 6, 6 };
		int[] keys = { 62, 32 };
		int[] mask = { 41, 57, 59, 30, 63, 37, 3 };
		// For each character the XOR key is keys[part] ^ mask[index % 7], where index restarts at
		// zero in every chunk. Outputs are filled in order across both packed strings, so caption
		// indices count chunks from the first string and then the second.
		for (int part = 0; part < packed.length; part++) {
			String source = packed[part];
			int chunkLength = firstLengths[part];
			int position = 0;
			while (source.length() > 0) {
				char[] cArray = source.substring(position, position + chunkLength).toCharArray();
				for (int index = 0; index < cArray.length; index++)
					cArray[index] = (char)(cArray[index] ^ (keys[part] ^ mask[index % 7]));
				outputs[outIndex++] = new String(cArray).intern();
				position += chunkLength;
				if (position >= source.length())
					break;
				// The length prefix is a single char read as its numeric value, and position then
				// skips past it.
				chunkLength = source.charAt(position);
				position++;
			}
		}
		captions = outputs;
	}
	protected LinearLayoutWidget buttonPanel;
	protected GridLayoutWidget fieldGrid;
	protected int fieldCount;
	protected JButton okButton;
	protected JButton cancelButton;
	protected ArrayList<JLabel> labelList;
	protected ArrayList<JTextField> fieldList;
	public boolean accepted;		
	
	public FormDialog(Frame owner, String title, String... labels)
	{
		super(owner, title, true);
		this.buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
		this.fieldGrid = new GridLayoutWidget(3, null);		
		this.fieldCount = 0;
		this.okButton = new JButton(captions[1]);
		this.cancelButton = new JButton(captions[2]);
		this.labelList = new ArrayList<JLabel>();
		this.fieldList = new ArrayList<JTextField>();
		this.accepted = false;
		
		try {
			getContentPane().setLayout(new BorderLayout());
			this.fieldCount = 0;
			for (String labelText : labels) {
				JLabel label = new JLabel(labelText); 
				this.labelList.add(label);
				JTextField field = new JTextField("");
				this.fieldList.add(field);
				// Row index is post-incremented, so rows run 0 to n-1 and fieldCount ends equal to
				// the number of labels.
				this.fieldGrid.addSimple(this.fieldCount++, label, field);
			}

			this.getContentPane().add(this.fieldGrid, BorderLayout.CENTER);
			this.okButton.addActionListener(this);
			this.cancelButton.addActionListener(this);
			this.buttonPanel.addComponent(this.okButton, 0);
			this.buttonPanel.addComponent(this.cancelButton, 0);
			this.buttonPanel.addStretch(10);
			this.getContentPane().add(this.buttonPanel, BorderLayout.SOUTH);
	
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			this.pack();
			// Widens the packed size by 250 pixels so the text fields get room beyond their
			// preferred width.
			this.setSize(this.getSize().width + 250, this.getSize().height);		
			this.setLocationRelativeTo(null);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	public int getFieldCount() { return this.fieldCount; }
	public GridLayoutWidget getFieldGrid() { return this.fieldGrid; }
	/**
	 * Replaces the OK button text and keeps it for later showings; it resets accepted first so a
	 * previous OK is not reported again.
	 */
	public void showWithOkLabel(String title)
	{
		try {
			this.okButton.setText(title);
			accepted = false;
			this.setVisible(true);
			this.requestFocus();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	public void showDialog()
	{
		try {
			this.accepted = false;
			this.setVisible(true);
			this.requestFocus();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	/**
	 * An index outside 0 to fieldCount-1 makes the list throw; unlike the show methods, this
	 * records the exception and rethrows it to the caller.
	 */
	public void setValue(int index, String text) throws Exception
	{
		try {
			this.fieldList.get(index).setText(text);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}	

	}
	public String getValue(int index) throws Exception
	{
		try {
			return this.fieldList.get(index).getText();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}	

	}
	/**
	 * Forwards the field at index to Tools_Widget.extractDouble together with the caller's default
	 * and bounds; getInteger does the same for integers.
	 */
	public double getDouble(int index, double defaultValue, double min, double max) throws Exception
	{
		try {
			return Tools_Widget.extractDouble(this.fieldList.get(index), defaultValue, min, max);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}	
	}
	public int getInteger(int index, int defaultValue, int min, int max) throws Exception
	{
		try {
			return Tools_Widget.extractInteger(this.fieldList.get(index), defaultValue, min, max);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}	
	}
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try {
			// Only OK sets accepted. Cancel and the window close both dispose with accepted still
			// false.
			if (event.getSource() == this.okButton) {
				this.accepted = true;
				this.dispose();
			}
			else if (event.getSource() == this.cancelButton) {
				this.dispose();
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
