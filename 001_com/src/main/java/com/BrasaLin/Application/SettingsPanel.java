/*
 * A licence settings panel that edits the licence manager's settings and checks the licence out
 * again. The constructor lays out one labelled text field per setting, filled from the manager's
 * getters, with a status line showing the manager's last error message. Check first copies the
 * trimmed field texts back into the manager and saves its preferences, then checks out the
 * licence. It shows the result message and closes the panel's window only on success. Cancel
 * clears the flag and closes the window, so the caller reads getValid once the window has gone.
 */
package com.BrasaLin.Application;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Licence settings dialog panel: shown when the licence check fails. It shows the licence source
 * settings of the licence manager for editing; Check stores them and checks the licence out again,
 * and the panel's window closes when the check succeeds. getValid tells whether it did.
 */
public class SettingsPanel extends JPanel implements ActionListener
{
	protected LicenseManager manager;
	/**
	 * Starts false, so closing the window without a successful check reads as a failure.
	 */
	protected boolean valid = false;

	protected JTextField licenseFilePathField = new JTextField(30);
	protected JTextField ownerNameField = new JTextField(30);
	protected JTextField productNameField = new JTextField(30);
	protected JTextField licenseKeyField = new JTextField(30);
	protected JTextField serverPortField = new JTextField(30);
	protected JTextField serverHostField = new JTextField(30);
	protected JTextField secondaryHostField = new JTextField(30);
	protected JTextField licenseFileField = new JTextField(30);
	protected JTextField hostNameField = new JTextField(30);
	protected JTextField portNumberField = new JTextField(30);
	protected JTextField backupServerField = new JTextField(30);
	protected JTextField backupPortField = new JTextField(30);
	protected JTextField backupFileField = new JTextField(30);
	/**
	 * A single space rather than an empty string keeps the label's height before any message is
	 * set.
	 */
	protected JLabel statusLabel = new JLabel(" ");
	protected JButton checkButton = new JButton("");
	protected JButton cancelButton = new JButton("");

	/**
	 * Held per class, not per panel, and only set and read through the two accessors below.
	 */
	private static String[] stringTable;

	public static String[] getStringTable()
	{
		return stringTable;
	}

	public static void setStringTable(String[] table)
	{
		stringTable = table;
	}

	public SettingsPanel(LicenseManager manager)
	{
		super(new BorderLayout());
		this.manager = manager;
		// Any exception while building is reported and swallowed, so the panel may be left partly
		// built.
		try
		{
			JPanel fields = new JPanel(new GridBagLayout());
			// Each addField call returns the next free grid row, so the fields stack in call
			// order.
			int row = 0;
			row = addField(fields, row, "", licenseFilePathField, manager.getLicenseFilePath());
			row = addField(fields, row, "", ownerNameField, manager.getOwnerName());
			row = addField(fields, row, "", productNameField, manager.getProductName());
			row = addField(fields, row, "", licenseKeyField, manager.getLicenseKey());
			row = addField(fields, row, "", serverPortField, manager.getServerPort());
			row = addField(fields, row, "", serverHostField, manager.getServerHost());
			row = addField(fields, row, "", secondaryHostField, manager.getSecondaryHost());
			row = addField(fields, row, "", licenseFileField, manager.getLicenseFile());
			row = addField(fields, row, "", hostNameField, manager.getHostName());
			row = addField(fields, row, "", portNumberField, manager.getPortNumber());
			row = addField(fields, row, "", backupServerField, manager.getBackupServer());
			row = addField(fields, row, "", backupPortField, manager.getBackupPort());
			row = addField(fields, row, "", backupFileField, manager.getBackupFile());

			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttons.add(checkButton);
			buttons.add(cancelButton);
			checkButton.addActionListener(this);
			cancelButton.addActionListener(this);

			JPanel bottom = new JPanel(new BorderLayout());
			bottom.add(statusLabel, BorderLayout.CENTER);
			bottom.add(buttons, BorderLayout.EAST);

			// Shows why the last licence check failed before the user edits anything.
			statusLabel.setText(manager.getErrorMessage());
			add(fields, BorderLayout.CENTER);
			add(bottom, BorderLayout.SOUTH);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/**
	 * Puts the label in column 0 anchored left, and the field in column 1, stretched horizontally
	 * with weightx 1 so it takes any extra width. A null value shows as an empty field. Returns
	 * row + 1.
	 */
	protected int addField(JPanel panel, int row, String label, JTextField field, String value)
	{
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 4, 2, 4);
		c.gridy = row;
		c.gridx = 0;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(label), c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		panel.add(field, c);
		field.setText(value == null ? "" : value);
		return row + 1;
	}

	/** @return true if the last check succeeded. */
	public boolean getValid()
	{
		return valid;
	}

	/** Stores the edited settings in the licence manager and its preferences. */
	protected void applySettings()
	{
		manager.setLicenseFilePath(licenseFilePathField.getText().trim());
		manager.setOwnerName(ownerNameField.getText().trim());
		manager.setProductName(productNameField.getText().trim());
		manager.setLicenseKey(licenseKeyField.getText().trim());
		manager.setServerPort(serverPortField.getText().trim());
		manager.setServerHost(serverHostField.getText().trim());
		manager.setSecondaryHost(secondaryHostField.getText().trim());
		manager.setLicenseFile(licenseFileField.getText().trim());
		manager.setHostName(hostNameField.getText().trim());
		manager.setPortNumber(portNumberField.getText().trim());
		manager.setBackupPort(backupServerField.getText().trim());
		manager.setBackupPortValue(backupPortField.getText().trim());
		manager.setBackupFile(backupFileField.getText().trim());
		// Preferences are saved only after every setter has run, so the stored settings match the
		// edited fields.
		manager.savePreferences();
	}

	protected void closeWindow()
	{
		// getWindowAncestor returns null when the panel is not inside a window, and then nothing
		// is closed.
		Window window = SwingUtilities.getWindowAncestor(this);
		if (window != null) window.dispose();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Both buttons share this listener, so the source is compared by identity to tell them
			// apart.
			if (e.getSource() == checkButton)
			{
				// Applied before the checkout so the check uses the edited values rather than the
				// old ones.
				applySettings();
				valid = manager.checkoutLicense();
				statusLabel.setText(manager.getErrorMessage());
				// On failure the window stays open with the new error message, so the user can
				// edit and check again.
				if (valid) closeWindow();
			}
			else if (e.getSource() == cancelButton)
			{
				// Forced to false so the caller sees a cancel as a failed check.
				valid = false;
				closeWindow();
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
