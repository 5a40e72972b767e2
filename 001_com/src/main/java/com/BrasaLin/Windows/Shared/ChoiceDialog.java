/*
 * Shows a modal dialog with one button per given item and records which button was clicked. Each
 * button uses the dialog as its listener: a click stores the button's index in selectedIndex and
 * disposes the dialog, so the caller can read the choice after showDialog returns.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;

public class ChoiceDialog extends JDialog implements ActionListener
{
	private static final String layoutName;
	static
	{
		int val = 90;
		int[] mask = { 39, 94, 112, 46, 2, 14, 10 };
		char[] cArray = "".toCharArray();
		for (int index = 0, len = cArray.length; index < len; index++)
			cArray[index] = (char)(cArray[index] ^ (val ^ mask[index % 7]));
		layoutName = new String(cArray).intern();
	}
	protected LinearLayoutWidget buttonPanel;
	protected ArrayList<JButton> buttons;
	/**
	 * Index into the constructor's items of the clicked button; showDialog resets it to 0, and
	 * closing the window without a click leaves 0, the same value the first button sets.
	 */
	public int selectedIndex;
	
	public ChoiceDialog(LinearLayoutWidget.Direction direction, Frame owner, String title, String... items)
	{
		super(owner, title, true);
		this.buttons = new ArrayList<JButton>();
		this.selectedIndex = 0;

		try {
			getContentPane().setLayout(new BorderLayout());
			this.buttonPanel = new LinearLayoutWidget(direction, 3, null);
			for (String item : items) {
				JButton button = new JButton(item);
				button.addActionListener(this);
				// Buttons are added in items order, so a button's list index equals its item's
				// index.
				this.buttons.add(button);
				this.buttonPanel.addComponent(button, 0);
			}

			this.getContentPane().add(this.buttonPanel, BorderLayout.CENTER);
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			this.pack();
			this.setLocationRelativeTo(null);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	public void showDialog()
	{
		try {
			this.selectedIndex = 0;
			// The dialog is modal, so this call blocks until a button click or the window close
			// disposes it.
			this.setVisible(true);
			this.requestFocus();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try {
			for (int index = 0; index < this.buttons.size(); index++) {
				// Matches the event source by identity against each button to recover its index.
				if (event.getSource() == this.buttons.get(index)) {
					this.selectedIndex = index;
					this.dispose();
					return;
				}
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
