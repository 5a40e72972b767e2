package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;

import javax.swing.JFrame;

public class SyntheticDataFrame extends JFrame
{

	protected SyntheticPanel panel;

	public SyntheticDataFrame()
	{
		try {

			// Create the panel
			panel = new SyntheticPanel();

			// Set up the main UI window
			this.getContentPane().setLayout(new BorderLayout());
			this.getContentPane().add(panel, BorderLayout.CENTER);
			this.setSize(1100, 950);
			this.setLocationRelativeTo(null);
			this.setTitle(strings[1]);
			this.setDefaultCloseOperation(EXIT_ON_CLOSE);

		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
	
	// define the strings
	private static final String[] strings;
	static {
		String[] result = new String[2];
		java.util.Arrays.fill(result, "");
		int index = 0;
		String s = "";
		int length = "".length();
		char segmentLength = '\u0006';

		int key = 34;
		char[] chars;
		int position = -1;
		while (length > 0) {
			position++;
			chars = s.substring(position, position + segmentLength).toCharArray();
			for (int x = 0; x < chars.length; x++) {
				int mask;
				switch (x % 7) {
					case 0: mask = 96; break;
					case 1: mask = 76; break;
					case 2: mask = 122; break;
					case 3: mask = 85; break;
					case 4: mask = 46; break;
					case 5: mask = 123; break;
					default: mask = 105; break;
				}
				chars[x] = (char) (chars[x] ^ (key ^ mask));
			}
			result[index++] = new String(chars).intern();
			if ((position += segmentLength) < length) {
				segmentLength = s.charAt(position);
				continue;
			}
			break;
		}
		strings = result;
	}
}
