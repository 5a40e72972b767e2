/*
 * Builds a Swing dialog for inspecting SEG-Y data, with a File menu to close it, an Edit menu that
 * copies screen captures to the clipboard, and tabs for header, trace and tool panels. The header
 * and trace panels are built over one shared Segy and Segy_Dictionary pair. All menu, tab and
 * title text comes from a static label table that is filled before any instance exists.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.ColorPickerPanel;
import com.BrasaLin.Windows.Menus.RefractionMenu;
import com.BrasaLin.Windows.Shared.EnvironmentTable;
import com.BrasaLin.Windows.Shared.ExceptionMonitorWidget;
import com.BrasaLin.Windows.Shared.MemoryMonitorPanel;
import com.BrasaLin.Windows.Shared.SystemPropertiesTable;
import com.BrasaLin.Windows.Synthetic.SyntheticMenu;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

/**
 * Widget for a window showing information about SEG-Y data
 */
public class SegyDialog extends JDialog implements ActionListener, ClipboardOwner {

	/**
	 * Holds 14 label slots that the menus, tabs and title read by fixed index; it is filled once
	 * in the static block below.
	 */
	private static final String[] LABELS;
	/**
	 * Returns the shared array itself, not a copy.
	 */
	public static String[] getCachedStrings() { return LABELS; }

	static {
		String[] decoded = new String[14];
		// Pre-filling keeps every slot non-null even when decoding yields fewer than 14 labels.
		java.util.Arrays.fill(decoded, "");
		int count = decodeLabels("", 3, decoded, 0);
		// The second call starts at the count returned by the first, so its labels follow the
		// first call's labels in order, using a different seed.
		decodeLabels("", 86, decoded, count);
		LABELS = decoded;
	}

	protected JMenuBar menuBar = new JMenuBar();
	/**
	 * Reading LABELS here works because the static block runs at class initialization, before any
	 * instance field initializer.
	 */
	protected JMenu fileMenu = new JMenu(LABELS[0]);
	protected RefractionMenu menus;
	protected SyntheticMenu syntheticHelper;
	protected JTabbedPane tabs = new JTabbedPane();
	protected Segy segy = new Segy();
	protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
	protected SegyToolsSplitPane headerPanel;
	protected SegyEnsembleSplitPane tracePanel;

	protected JMenuItem fullScreenItem;
	protected JMenuItem currentWindowItem;
	protected JMenuItem closeItem;
	protected JMenu editMenu = new JMenu(LABELS[10]);

	/**
	 * Initializes components and displays this widget
	 * @param modal Indicates whether to show as a modal dialog or not
	 */
	public SegyDialog(boolean modal) {
		// Any failure while building the window goes to ExceptionMonitor instead of propagating
		// out of the constructor.
		try {
			if(modal)
				setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			else
				setModalityType(Dialog.ModalityType.MODELESS);

			setJMenuBar(menuBar);
			menuBar.add(fileMenu);
			closeItem = new JMenuItem(LABELS[2]);
			fileMenu.add(closeItem);
			closeItem.addActionListener(this);
			syntheticHelper = new SyntheticMenu(menuBar);

			menuBar.add(editMenu);
			fullScreenItem = new JMenuItem(LABELS[4]);
			editMenu.add(fullScreenItem);
			fullScreenItem.addActionListener(this);
			currentWindowItem = new JMenuItem(LABELS[11]);
			editMenu.add(currentWindowItem);
			currentWindowItem.addActionListener(this);

			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(tabs, BorderLayout.CENTER);

			// Both panels receive the same segy and segyDictionary objects, so they operate on
			// shared data.
			headerPanel = new SegyToolsSplitPane(segy, segyDictionary);
			tracePanel = new SegyEnsembleSplitPane(segy, segyDictionary);

			tabs.addTab(LABELS[9], headerPanel);
			tabs.addTab(LABELS[1], tracePanel);
			// This runs after the two addTab calls, so the tools tab lands third.
			initTabs();

			setSize(1100,950);
			// A null reference centers the dialog on the screen.
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();

			setTitle(LABELS[7]);
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/** Decodes the packed label table into target, starting at count; returns the new count */
	private static int decodeLabels(String packed, int seed, String[] target, int count) {
		// The first chunk is 6 chars long. Each later chunk is preceded by one char whose value
		// gives its length. Each decoded chunk becomes the next target slot.
		int length = packed.length();
		char size = 6;
		int position = -1;
		while (length > 0) {
			position++;
			// The position starts at -1 and is incremented first, so it also skips the length char
			// before each later chunk.
			char[] chars = packed.substring(position, position + size).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 7) {
					case 0:
						key = 82;
						break;
					case 1:
						key = 44;
						break;
					case 2:
						key = 108;
						break;
					case 3:
						key = 28;
						break;
					case 4:
						key = 78;
						break;
					case 5:
						key = 51;
						break;
					default:
						key = 81;
						break;
				}
				// The XOR mask cycles over seven keys by index within the chunk; for seed 3 and i
				// = 0 the mask is 3 ^ 82 = 81.
				chars[i] = (char) (chars[i] ^ (seed ^ key));
			}
			target[count++] = new String(chars).intern();
			position += size;
			// The loop condition never changes, so this is the only exit once input remains.
			if (position >= length)
				return count;
			size = packed.charAt(position);
		}
		return count;
	}

	/**
	 * Nothing is held that needs releasing when another owner takes the clipboard.
	 */
	public void lostOwnership(Clipboard clip, Transferable trans) {}

	/** Copies a capture of this dialog, or of the whole screen, to the system clipboard */
	protected void copyScreenshot(boolean fullScreen) {
		try {
			// This needs the dialog to be showing; otherwise the exception is caught below.
			Point location = getLocationOnScreen();
			Dimension size = getSize();
			Rectangle area = new Rectangle(location, size);

			Toolkit kit = Toolkit.getDefaultToolkit();
			if(fullScreen) {
				Dimension screen = kit.getScreenSize();
				// A Rectangle built from a Dimension sits at the origin, covering the default
				// screen size.
				area = new Rectangle(screen);
			}

			// Robot construction can fail in a headless environment; that failure is also routed
			// to ExceptionMonitor.
			Robot robot = new Robot();
			BufferedImage image = robot.createScreenCapture(area);

			ImageTransferable img = new ImageTransferable(image);
			Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
			// Passing this dialog as owner means lostOwnership is called when other content
			// replaces the image.
			clip.setContents(img, this);
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			// Sources are compared by identity against the three stored menu items.
			if(event.getSource() == currentWindowItem)
				copyScreenshot(false);
			if(event.getSource() == fullScreenItem)
				copyScreenshot(true);
			if(event.getSource() == closeItem)
				dispose();
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}


	/** Adds a tab holding the tool panels */
	protected void initTabs() {
		try {
			JTabbedPane toolsTab = new JTabbedPane();
			toolsTab.addTab(LABELS[8], new ExceptionMonitorWidget());
			toolsTab.addTab(LABELS[6], new SystemPropertiesTable());
			toolsTab.addTab(LABELS[3], new EnvironmentTable());
			toolsTab.addTab(LABELS[5], new ColorPickerPanel(false));
			toolsTab.addTab(LABELS[13], new MemoryMonitorPanel(1));
			tabs.add(LABELS[12], toolsTab);
		}
		catch(Exception ex) {
			// Failures here are printed rather than sent to ExceptionMonitor.
			ex.printStackTrace();
		}
	}

	/**
	 * Wraps a captured image for the clipboard, offering only the standard image flavor.
	 */
	private class ImageTransferable implements Transferable {

		Image image;

		public ImageTransferable(Image image) {
			this.image = image;
		}

		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
			// Any other flavor, or a null image, raises UnsupportedFlavorException.
			if(flavor.equals(DataFlavor.imageFlavor) && image != null)
				return image;
			else
				throw new UnsupportedFlavorException(flavor);
		}

		public DataFlavor[] getTransferDataFlavors() {
			DataFlavor[] flavors = new DataFlavor[1];
			flavors[0] = DataFlavor.imageFlavor;
			return flavors;
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			DataFlavor[] flavors = getTransferDataFlavors();
			for(int i = 0; i < flavors.length; i++) {
				if(flavor.equals(flavors[i]))
					return true;
			}

			return false;
		}
	}
}
