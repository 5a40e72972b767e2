/*
 * Keeps a history as an in-memory list of text lines. The constructor loads the lines from a file
 * if it exists, and the add methods append lines, some prefixed with the current date or with the
 * time elapsed since startTime. save then overwrites the file with the whole list, and
 * fillDefaultListModel copies the list into a Swing list model for display. Every method reports
 * exceptions to ExceptionMonitor instead of throwing them, so a failed load or save leaves the
 * list as it stands.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.DefaultListModel;

public class History {
	protected String fileName;
	protected ArrayList<String> lines;

	/**
	 * Reference point for the elapsed-time entries, set on construction and again by
	 * resetStartTime.
	 */
	protected long startTime;

	public void resetStartTime() {
		startTime = System.currentTimeMillis();
	}

	private static final String tokens[];

	static {
		String[] table = new String[6];
		// Slots that decodeTokens does not fill stay empty strings, so concatenating them never
		// inserts "null".
		java.util.Arrays.fill(table, "");
		// The second block starts writing at the returned count, so both blocks fill one shared
		// table.
		int count = decodeTokens(table, 0, "", 3, 18);
		decodeTokens(table, count, "", 4, 38);
		tokens = table;
	}

	// Splits an encoded block into length-prefixed segments and decodes each one into the table
	private static int decodeTokens(String[] table, int count, String encoded, int firstLength, int key) {
		int length = encoded.length();
		int segmentLength = firstLength;
		// Starting at -1 lets the first increment land on 0; on later passes the increment steps
		// over the character that held the segment length. With firstLength 3, the first segment
		// covers indexes 0 to 2, character 3 gives the next length, and that segment starts at 4.
		// An empty block skips the loop and returns count unchanged.
		int index = -1;
		while (length > 0) {
			index++;
			table[count++] = decodeToken(encoded.substring(index, index + segmentLength), key);
			index += segmentLength;
			if (index >= length) return count;
			segmentLength = encoded.charAt(index);
		}
		return count;
	}

	private static String decodeToken(String segment, int key) {
		char[] chars = segment.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 55;
					break;
				case 1:
					mask = 98;
					break;
				case 2:
					mask = 124;
					break;
				case 3:
					mask = 87;
					break;
				case 4:
					mask = 126;
					break;
				case 5:
					mask = 85;
					break;
				default:
					mask = 15;
					break;
			}
			// Each character is XORed with the key combined with a mask chosen by its position
			// modulo 7.
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}


	public History(String fileName1) {
		lines = new ArrayList<String>();
		startTime = System.currentTimeMillis();


		try {
			// The name is stored before the existence check, so save can still create the file
			// later.
			this.fileName = fileName1;

			if (Tools_FileSystem.exists_file(fileName) == false) return;

			BufferedReader reader = new BufferedReader(new FileReader(this.fileName));

			String line = reader.readLine();

			while (line != null) {
				lines.add(line);
				line =  reader.readLine();
			}

			reader.close();

		}catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void fillDefaultListModel(DefaultListModel<String> model) {
		try {
			// Clearing first keeps repeated calls from duplicating entries in the model.
			model.clear();

			for(String line : lines)
				model.addElement(line);

		}catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public String getFileName() {
		return fileName;
	}

	public void add(String line) {
		try {
			lines.add(line);
		}catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void addWithTimeNoSpace(String s) {
		try {
			Date d=new Date();
			String ds = d.toString();
			lines.add(ds + tokens[4] + s);
		}catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void addWithElapsedTimeNoSpace(String s) {
		try {
			// Milliseconds are truncated to whole seconds before formatting; for example, 61999 ms
			// passes 61.
			long elapsedtimeMS = System.currentTimeMillis() - startTime;
			String es = Tools_Strings.runTimeMessage((int)(elapsedtimeMS/1000L));
			lines.add(es + tokens[3] + s);
		}catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void addWithElapsedTime(String s) {
		try {
			long elapsedtimeMS = System.currentTimeMillis() - startTime;
			String es = Tools_Strings.runTimeMessage((int)(elapsedtimeMS/1000L));;
			String text = es + tokens[5] + s;
			// This entry adds two lines: a token line first, then the timed text.
			lines.add(tokens[0]);
			lines.add(text);
		}catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void addWithTime(String s) {
		try {
			Date d=new Date();
			String ds = d.toString();
			String text = ds + tokens[2] + s;
			lines.add(tokens[1]);
			lines.add(text);
		}catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void save() {		
		try {
			// FileWriter without append replaces the file's contents, and newLine ends each line
			// with the platform line separator.
			BufferedWriter writer = new BufferedWriter(new FileWriter(fileName));

			for(String line : lines) {
				writer.write(line);
				writer.newLine();
			}

			writer.close();
		}catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

}
