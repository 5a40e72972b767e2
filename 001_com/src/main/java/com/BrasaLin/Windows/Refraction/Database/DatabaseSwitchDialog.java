/*
 * A modal dialog that lists the subdirectories under the session's database root and lets the user
 * either switch to one of them or copy the current database into a new named subdirectory and
 * switch to that. The constructor builds and shows the dialog; because it is application modal,
 * setVisible blocks until dispose is called. Copying flushes the session, saves the shot and
 * receiver tables into a new store at the destination, copies the current database directory,
 * switches the session and records the change in the application history.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.History;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTools;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

public class DatabaseSwitchDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

	protected RefractionContext session;

	protected JButton cancelButton = new JButton(strings[8]);
	protected JList directoryList = new JList();
	protected JLabel currentLabel = new JLabel();
	protected JButton copyButton;
	protected JButton switchButton;
	protected ArrayList<String> subdirectories;

	public DatabaseSwitchDialog() {
		try {

			session = RefractionContext.getInstance();

			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget top = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical, 3, null);
			top.addComponent(new JLabel(strings[17]), 0);

			session = RefractionContext.getInstance();
			// Shows the current database name after the prefix strings[5], in blue with a raised
			// border.
			currentLabel.setText(strings[5] + session.getCurrentName());
			currentLabel.setForeground(Color.BLUE);
			Tools_FontChanger.changeSizeOfFont(currentLabel, 1);
			currentLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			top.addComponent(currentLabel, 0);

			top.addComponent(new JScrollPane(directoryList), 10);
			copyButton = top.createButton(strings[0], this, 0);
			switchButton = top.createButton(strings[13], this, 0);

			// The list is filled before pack, so the dialog is sized with its entries.
			loadDirectories();

			LinearLayoutWidget bot = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Horizontal, 3, null);
			bot.addStretch(10);
			bot.addComponent(cancelButton, 0);
			bot.addStretch(10);
			cancelButton.addActionListener(this);

			getContentPane().add(top, BorderLayout.CENTER);
			getContentPane().add(bot, BorderLayout.SOUTH);

			// Together with setVisible(true) below, this makes the constructor return only after
			// the dialog is closed.
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			pack();
			setTitle(strings[16]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * subdirectories keeps the same order as the list, so actionPerformed can turn a list index
	 * into a directory name.
	 */
	protected void loadDirectories() {
		try {

			String databaseRoot = session.getDatabaseRoot();
			subdirectories = Tools_FileSystem.subdirectories(databaseRoot,
					false);
			directoryList.setListData(subdirectories.toArray());

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void handleGenericObjectListener(Object sender, Object args) {
	}

	/**
	 * Shows an information message, then asks for a new name; a cancelled prompt (null) or an
	 * empty name ends the copy with nothing changed.
	 */
	protected void copyDatabase() {
		try {

			JOptionPane.showMessageDialog(null, strings[10], "",
					JOptionPane.INFORMATION_MESSAGE);

			String name = JOptionPane.showInputDialog(null, strings[12],
					strings[6], JOptionPane.PLAIN_MESSAGE);
			if (name == null)
				return;
			if (name.length() < 1)
				return;

			String destination = Tools_FileSystem.confirmSubDirectoryExists(
					session.getDatabaseRoot(), name);
			// If no destination directory is returned, an error message is shown and nothing is
			// written.
			if (destination == null) {
				JOptionPane.showMessageDialog(null, strings[4], strings[15],
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			String source = session.getDatabasePath();
			String oldName = session.getCurrentName();

			// The session is flushed before its tables are saved or its directory is copied.
			session.flush();
			// The new store sits at the destination joined with strings[3]; each of the shot and
			// receiver tables is saved twice, once with the extra argument 0.
			DatabaseConnection database = JdbcTools.createDefaultTableStore(
					false, destination + "" + strings[3]);
			database.saveTable(session.shotTable());
			database.saveTable(session.shotTable(), 0);
			database.saveTable(session.receiverTable());
			database.saveTable(session.receiverTable(), 0);
			database = null;

			System.gc();
			// The session switches only after the copy finishes, so it opens the directory that
			// now holds the copied data.
			Tools_FileSystem.copySubdirectory(source, destination, strings[14]);
			session.switchDatabase(name);

			// Records a timestamped entry followed by the old and new names, then saves the
			// history before closing.
			History history = RefractionContext.getApplicationContext()
					.getHistory();
			history.addWithTime(strings[7]);
			history.add(strings[9] + oldName);
			history.add(strings[1] + name);
			history.save();

			dispose();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void actionPerformed(ActionEvent e) {
		try {

			if (e.getSource() == switchButton) {
				// With nothing selected the index is -1, get throws, the exception is logged and
				// the dialog stays open.
				int selectedIndex = directoryList.getSelectedIndex();
				String selectedName = subdirectories.get(selectedIndex);
				// Choosing the current database (compared without regard to case) does nothing and
				// leaves the dialog open.
				if (selectedName.equalsIgnoreCase(session.getCurrentName()))
					return;
				session.switchDatabase(selectedName);
				dispose();
			} else if (e.getSource() == copyButton)
				copyDatabase();
			else if (e.getSource() == cancelButton)
				dispose();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Holds the 18 texts used for button labels, prompts, messages, history entries and path
	 * parts.
	 */
	private static final String[] strings;
	// decodes the packed string table; entries come from two packed strings
	static {
		String[] decoded = new String[18];
		java.util.Arrays.fill(decoded, "");
		int index = 0;
		String packed = "";
		int packedLength = packed.length();
		// Decoding runs over two packed strings: the first starts with segment length 20 and salt
		// 40, the second with 15 and 15, and secondPart stops the loop after the second string is
		// used up.
		char segmentLength = (char) 20;
		int position = -1;
		int salt = 40;
		boolean secondPart = false;
		while (packedLength > 0) {
			position++;
			char[] chars = packed.substring(position, position + segmentLength)
					.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 32;
					break;
				case 1:
					mask = 113;
					break;
				case 2:
					mask = 41;
					break;
				case 3:
					mask = 46;
					break;
				case 4:
					mask = 69;
					break;
				case 5:
					mask = 106;
					break;
				default:
					mask = 30;
					break;
				}
				chars[i] = (char) (chars[i] ^ (salt ^ mask));
			}
			decoded[index++] = new String(chars).intern();
			position += segmentLength;
			if (position < packedLength) {
				segmentLength = packed.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			packed = "";
			packedLength = packed.length();
			segmentLength = (char) 15;
			position = -1;
			salt = 15;
			secondPart = true;
		}
		strings = decoded;
	}

}
