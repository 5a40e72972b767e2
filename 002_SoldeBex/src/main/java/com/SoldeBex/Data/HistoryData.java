/*
 * Holds a serializable, in-memory history of text lines, with a start time for elapsed-time
 * entries and no file behind it. The add methods append plain lines, or lines prefixed with the
 * current date or with the seconds since startTime. fillDefaultListModel copies the lines into a
 * Swing list model. Exceptions are passed to ExceptionMonitor rather than thrown.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListModel;

public class HistoryData implements Serializable {

	protected ArrayList<String> history ;
	protected long startTime;

	private static final String tokens[];

	static {
		String[] table = new String[6];
		// Slots left unfilled by decodeTokens remain empty strings rather than null.
		java.util.Arrays.fill(table, "");
		int count = decodeTokens(table, 0, "", 3, 34);
		decodeTokens(table, count, "", 13, 43);
		tokens = table;
	}

	// Splits an encoded block into length-prefixed segments and decodes each one into the table
	private static int decodeTokens(String[] table, int count, String encoded, int firstLength, int key) {
		int length = encoded.length();
		int segmentLength = firstLength;
		// Starting at -1 puts the first segment at index 0; each later increment steps over the
		// length character read at the end of the previous pass. An empty block returns count
		// unchanged.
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
					mask = 52;
					break;
				case 1:
					mask = 1;
					break;
				case 2:
					mask = 25;
					break;
				case 3:
					mask = 21;
					break;
				case 4:
					mask = 72;
					break;
				case 5:
					mask = 4;
					break;
				default:
					mask = 71;
					break;
			}
			// Each character is XORed with the key combined with a mask chosen by its position
			// modulo 7.
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	public HistoryData() {
		history = new ArrayList<String>();
		startTime = System.currentTimeMillis();
	}
	
	public List<String> getHistoryAsList() {
		// Returns the live list, so changes made by the caller alter this history.
		return history;
	}
	
	public long getStartTimeInMS() {
		return startTime;
	}
	
	public void resetStartTime() {
		startTime = System.currentTimeMillis();
	}
	
	public void fillDefaultListModel(DefaultListModel<String> model) {
		try {
			// Clearing first keeps repeated calls from duplicating entries in the model.
			model.clear();

			for(String line : history)
				model.addElement(line);

		}catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void add(String line) {
		try {
			history.add(line);
		}catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void addWithTimeNoSpace(String s) {
		try {
			Date d=new Date();
			String ds = d.toString();
			history.add(ds + tokens[5] + s);
		}catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void addWithElapsedTimeNoSpace(String s) {
		try {
			long elapsedtimeMS = System.currentTimeMillis() - startTime;
			// Elapsed milliseconds are truncated to whole seconds before formatting; for example,
			// 1500 ms passes 1.
			String es = Tools_Strings.runTimeMessage((int)(elapsedtimeMS/1000L));
			history.add(es + tokens[4] + s);
		}catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void addWithElapsedTime(String s) {
		try {
			long elapsedtimeMS = System.currentTimeMillis() - startTime;
			String es = Tools_Strings.runTimeMessage((int)(elapsedtimeMS/1000L));;
			String text = es + tokens[3] + s;
			// This entry adds two lines: tokens[0] on its own, then the elapsed-time text.
			history.add(tokens[0]);
			history.add(text);
		}catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void addWithTime(String s) {
		try {
			Date d=new Date();
			String ds = d.toString();
			String text = ds + tokens[1] + s;
			// This entry adds two lines: tokens[2] first, then the dated text, which uses
			// tokens[1] as its separator.
			history.add(tokens[2]);
			history.add(text);
		}catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

}
