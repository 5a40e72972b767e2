/*
 * Builds a non-closable application tab as a horizontal split pane, with a file chooser and one
 * button stacked on the left and an empty vertical layout on the right. A notification from the
 * chooser and a click on the button both lead to updateFromSelection, which tests the chosen
 * path's ending against two table entries. Every label and suffix comes from stringTable, which
 * the static block fills when the class initializes, so it is ready before any instance is built.
 * Exceptions are handed to ExceptionMonitor and are never passed to callers.
 */
package com.BrasaLin.Windows.Spreadsheet;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationTab;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSplitPane;

public class SpreadsheetSplitPane extends JSplitPane implements
		ActionListener, GenericObjectListener.Listener, ApplicationTab {

	/**
	 * Assigned only inside createLeftPanel during construction; if that step fails first, it stays
	 * null and the handlers' calls on it throw an exception that is then reported.
	 */
	protected FileChooserWidget spreadsheetWidget;
	
	protected JButton actionButton;

	@Override
	public String getDisplayName() {
		return stringTable[1];
	}

	@Override
	public String getDescription2() {
		return stringTable[4];
	}
	
	@Override
	public String getTooltip() {
		return stringTable[0];
	}
	
	@Override
	public boolean isClosable() {
		return false;
	}
	
	public SpreadsheetSplitPane() {
		
		super(JSplitPane.HORIZONTAL_SPLIT);

		try {
			
			// The left panel is built first because it assigns the widget and button that both
			// handlers compare against; a builder that fails returns null, and that null becomes
			// the side's component.
			setLeftComponent(createLeftPanel());
			setRightComponent(createRightPanel());
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected JComponent createLeftPanel() {

		try {

			final int col = 0;

			LinearLayoutWidget panel = LinearLayoutWidget.vert(col, null);

			// This pane is passed in, and handleGenericObjectListener acts only when the notifying
			// object is this exact widget.
			spreadsheetWidget = new FileChooserWidget(false, false, 0, stringTable[2], this);
			panel.addComponent(spreadsheetWidget, col);
			
			actionButton = panel.createButton(stringTable[3], this, col);
			
			panel.addStretch(10);
			
			Tools_FontChanger.changeSizeOfFont(panel, -2, null, true);

			return panel;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

		return null;
	}

	protected JComponent createRightPanel() {

		try {

			final int col = 0;

			LinearLayoutWidget panel = LinearLayoutWidget.vert(col, null);

			Tools_FontChanger.changeSizeOfFont(panel, -2, null, true);

			return panel;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

		return null;
	}
	
	/**
	 * Hook returning the result for a path with the first suffix; a subclass can override it, and
	 * this class always answers true.
	 */
	public boolean shouldRefresh() {
		return true;
	}
	
	public boolean allowsUpdate() {
		return true;
	}
	
	public void updateFromSelection() {

		try {
			
			String path = spreadsheetWidget.getPath();
			
			boolean valid = false;
			
			// These are two separate checks, not else-if, so a path that matches both suffixes
			// keeps the second result.
			if(path.endsWith(stringTable[5])) {
				valid = shouldRefresh();
			}
			
			if(path.endsWith(stringTable[6])) {
				valid = allowsUpdate();
			}
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void handleGenericObjectListener(Object object, Object arg) {
		
		try {
			
			if(object == spreadsheetWidget) {
				updateFromSelection();
				return;
			}

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		try {
			
			if (e.getSource() != actionButton)
				return;
			
			updateFromSelection();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Static, so one array is shared by every instance; the setter stores the reference it is
	 * given.
	 */
	private static int[] decodeKey;
	
	public static void setDecodeKey(int[] value) {
		decodeKey = value;
	}
	
	public static int[] getDecodeKey() {
		return decodeKey;
	}
	
	// Decodes the string table from two length-prefixed encoded segments.
	static {
		
		final String[] ss = new String[7];
		java.util.Arrays.fill(ss, "");
		int index = 0;
		int[] key = new int[2];
		String s = "";
		int length = s.length();
		SpreadsheetSplitPane.setDecodeKey(key);
		char c = 11;
		int n = 97;
		boolean secondSegment = false;
		int i = -1;
		while (length > 0) {
			i++;
			// The loop's i++ skips the length character at i, so a string of length c is read from
			// the next c characters. On the first pass i is -1, so reading starts at index 0.
			final char[] array = s.substring(i, i + c).toCharArray();
			for (int l = 0; l < array.length; ++l) {
				int mask;
				switch (l % 7) {
				case 0: {
					mask = 58;
					break;
				}
				case 1: {
					mask = 90;
					break;
				}
				case 2: {
					mask = 123;
					break;
				}
				case 3: {
					mask = 81;
					break;
				}
				case 4: {
					mask = 1;
					break;
				}
				case 5: {
					mask = 43;
					break;
				}
				default: {
					mask = 46;
					break;
				}
				}
				// Each character is XORed with n ^ mask, and the mask depends on its position in
				// the string modulo 7; applying the same XOR again restores the original.
				array[l] = (char)(array[l] ^ (n ^ mask));
			}
			ss[index++] = new String(array).intern();
			if ((i += c) < length) {
				c = s.charAt(i);
				continue;
			}
			// The first time a segment runs out, the loop switches to the second segment with its
			// own starting length, base value and index. The second time, it stops.
			if (secondSegment) {
				break;
			}
			secondSegment = true;
			s = "";
			length = s.length();
			c = 3;
			i = -1;
			n = 35;
		}
		stringTable = ss;
	}
	
	private static final String[] stringTable;
}
