/*
 * Adds one menu to the given menu bar and registers this object as the listener of every item in
 * it. actionPerformed compares the event source with each stored item by identity and takes the
 * first match, so items that share a label are still told apart. A matching item may run the stack
 * action, export up to 100 shots to a file, open a dialog, or ask the shared component manager to
 * show a window with a title and a tab title. Labels and column names come from stringTable, which
 * the static block fills when the class loads, before the constructor reads it. Exceptions are
 * reported to ExceptionMonitor rather than thrown.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Stack.StackAction;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.XtGeo.EnsembleFileWriter;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsemblePanel;
import com.BrasaLin.Windows.LWRS.LwrsPanel;
import com.BrasaLin.Windows.Synthetic.SyntheticPanel;
import com.BrasaLin.Volume.SegyVolume;
import com.BrasaLin.Windows.Volume.SurfaceInterpolationWidget;
import com.BrasaLin.Windows.Volume.Import.ImportDialog;
import com.BrasaLin.Windows.Volume.Stack.SequenceStackPanel;
import com.BrasaLin.Windows.Volume.Stack.Attributes.AttributesSplitPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class StackMenu implements ActionListener {

	/**
	 * Created before the try block, so the menu object exists even if adding it or its items
	 * fails.
	 */
	protected JMenu menu;

	protected JMenuItem viewItem;
	
	protected JMenuItem settingsItem;

	protected JMenuItem extraItem;
	protected JMenuItem modelRunItem;
	protected JMenuItem syntheticItem;
	protected JMenuItem lwrsItem;
	protected JMenuItem volumeItem;

	protected JMenuItem ensembleItem;
	
	protected JMenuItem exportItem;
	protected JMenuItem processItem;
	protected JMenuItem volumeImportItem, sequenceStackItem, attributesItem;

	public StackMenu(JMenuBar menuBar) {

		String label = stringTable[3];

		menu = new JMenu(label);

		try {
			
			menuBar.add(menu);

			// The items appear in the menu in the order they are added here, with one separator
			// after the settings item.
			viewItem = addMenuItem(menu, stringTable[5]);

			settingsItem = addMenuItem(menu, stringTable[18]);
			
			menu.addSeparator();

			{
				ensembleItem = addMenuItem(menu, stringTable[11]);
			}
			// These items share a label with ensembleItem, but actionPerformed matches on the
			// object and not on the text, so each one still reaches its own branch.
			volumeImportItem = addMenuItem(menu, stringTable[11]);
			sequenceStackItem = addMenuItem(menu, stringTable[11]);
			attributesItem = addMenuItem(menu, stringTable[11]);
			syntheticItem = addMenuItem(menu, stringTable[7]);
			lwrsItem = addMenuItem(menu, stringTable[0]);
			volumeItem = addMenuItem(menu, stringTable[20]);
			exportItem = addMenuItem(menu, stringTable[3]);

			processItem = addMenuItem(menu, stringTable[5]);
			modelRunItem = addMenuItem(menu, stringTable[5]);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Adds the item and registers this object as its listener in one step. On an exception it
	 * returns null, and a null field never equals an event source, so that item is simply not
	 * dispatched.
	 */
	protected JMenuItem addMenuItem(JMenu menu, String title) {

		try {

			JMenuItem menuItem = new JMenuItem(title);

			menu.add(menuItem);
			menuItem.addActionListener(this);

			return menuItem;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

		return null;
	}

	/**
	 * The exception is caught inside the method itself, so a caller never sees it despite the
	 * throws clause; only the monitor records it.
	 */
	protected void fail() throws Exception {
		
		try {
			throw new Exception(stringTable[16]);
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	protected void exportShotsToFile() {

		int[] keyArray_ = StackData.getDecodeKey();

		try {
			
			String filePath = Tools_Chooser.getFileName();
			
			Table_Abstract st = RefractionContext.singleton().shotTable();
			
			// The shot number of each row is read from the column whose name is in
			// stringTable[10].
			int elev2dColumn = st.column_indexOfColumn(stringTable[10]);
			
			int shot;
			
			// The first row's shot is loaded only to learn the trace length: the sample count of
			// trace 0 fixes the row width given to the writer.
			shot = st.getInt(0, elev2dColumn);

			Ensemble det;
			det = new Ensemble();
			
			RefractionContext.singleton().ensemble_Shot(det, shot, true);
			
			EnsembleTrace et = det.trace(0);
			int nrows = et.data().length();
			
			// at most the first 100 shots are exported
			int max = Math.min(100, st.row_count());
			
			EnsembleFileWriter efw;
			
			efw = new EnsembleFileWriter(filePath, nrows);
			
			String description = stringTable[19];
			String units = stringTable[15];
			
			efw.openEnsemble(description, units, max);
			
			for (int row = 0; row < max; row++) {
				
				shot = st.getInt(row, elev2dColumn);
				
				// The same Ensemble object is refilled for each shot and not created again.
				RefractionContext.singleton().ensemble_Shot(det, shot, true);
				
				// -9999 is passed for both trailing arguments of every write.
				efw.writeEnsemble(det, shot, -9999, -9999);
				
				System.out.println(String.format(stringTable[8],
						row, st.row_count()));
				
				if(keyArray_ != null) {
					return;
				}
			}

			// The header is written after every ensemble has been written.
			efw.writeHeader();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	// stacks the project's traces by bin into SEG-Y
	protected void runProcess() {
		try {
			RefractionContext.getInstance().runAction(new StackAction());
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {

		try {
			
			// Fetched once before dispatch, for the branches that show components.
			IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();

			if (processItem == e.getSource()) {
				runProcess();
				return;
			}

			if (exportItem == e.getSource()) {
				exportShotsToFile();
				return;
			}
			if (e.getSource() == modelRunItem) {
				// no window hands it a shot line: the dialog starts on its own fields
				new ModelRunDialog(0.0, 0.0, 0.0, 0.0, false, 0.0, 0);
				return;
			}
			
			// Each branch returns after it handles its item, so one click triggers at most one
			// action.
			if (e.getSource() == volumeImportItem) {
				new ImportDialog().showDialog();
				return;
			}
			if (e.getSource() == sequenceStackItem || e.getSource() == attributesItem) {
				// The volume is built from a file chosen at click time, and the clicked item
				// decides which panel wraps it; both panels use the ensemble view's title and tab
				// title.
				SegyVolume volume = new SegyVolume(Tools_Chooser.getFileName());
				componentManager.showComponent(e.getSource() == attributesItem ? new AttributesSplitPane(volume) : new SequenceStackPanel(volume), stringTable[9], stringTable[4]);
				return;
			}
			if (e.getSource() == volumeItem) {
			
				// These branches pass a class name, not an instance, together with a title, a tab
				// title and a terminate option that is set to true.
				String clazzName = SurfaceInterpolationWidget.class.getName();
				String title = stringTable[20];
				String tabTitle = stringTable[14];
				boolean showTerminateOption = true;
				componentManager.showComponent(clazzName, title, tabTitle, showTerminateOption);
				
				return;
			}
			
			if (e.getSource() == lwrsItem) {
				
				String clazzName = LwrsPanel.class.getName();
				String title = stringTable[0];
				String tabTitle = stringTable[17];
				boolean showTerminateOption = true;
				componentManager.showComponent(clazzName, title, tabTitle, showTerminateOption);
				
				return;
			}

			if (e.getSource() == ensembleItem) {
				
				String clazzName = EnsemblePanel.class.getName();
				String title = stringTable[9];
				String tabTitle = stringTable[4];
				boolean showTerminateOption = true;
				componentManager.showComponent(clazzName, title, tabTitle, showTerminateOption);
				
				return;
			}

			if (e.getSource() == settingsItem) {

				String clazzName = StackTabs.class.getName();
				String title = stringTable[12];
				String tabTitle = stringTable[13];
				boolean showTerminateOption = true;
				componentManager.showComponent(clazzName, title, tabTitle, showTerminateOption);

				return;
			}

			if (e.getSource() == viewItem) {

				String clazzName = StackWindow.class.getName();
				String title = stringTable[1];
				String tabTitle = stringTable[6];
				boolean showTerminateOption = true;
				componentManager.showComponent(clazzName, title, tabTitle,
						showTerminateOption);

				return;
			}

			if (e.getSource() == syntheticItem) {

				String clazzName = SyntheticPanel.class.getName();
				String title = stringTable[7];
				String tabTitle = stringTable[2];
				boolean showTerminateOption = true;
				componentManager.showComponent(clazzName, title, tabTitle,
						showTerminateOption);

				return;
			}

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] stringTable;

	// Decodes the string table from two length-prefixed encoded segments.
	static {

		// Slots are first set to "" so that any entry the loop never assigns is not null.
		final String[] a2 = new String[21];
		java.util.Arrays.fill(a2, "");
		int index = 0;
		String s = "";
		int length = s.length();
		char c = 4;
		int n2 = 113;
		boolean secondSegment = false;
		int i = -1;
		while (length > 0) {
			i++;
			final char[] array = s.substring(i, i + c).toCharArray();
			for (int l = 0; l < array.length; ++l) {
				int n6;
				switch (l % 7) {
				case 0: {
					n6 = 52;
					break;
				}
				case 1: {
					n6 = 86;
					break;
				}
				case 2: {
					n6 = 109;
					break;
				}
				case 3: {
					n6 = 38;
					break;
				}
				case 4: {
					n6 = 43;
					break;
				}
				case 5: {
					n6 = 65;
					break;
				}
				default: {
					n6 = 17;
					break;
				}
				}
				// Each character is XORed with n2 ^ n6, where n6 cycles with the character's
				// position modulo 7.
				array[l] = (char)(array[l] ^ (n2 ^ n6));
			}
			a2[index++] = new String(array).intern();
			// When characters remain, the character at i gives the next string's length, and the
			// next pass skips past it.
			if ((i += c) < length) {
				c = s.charAt(i);
				continue;
			}
			if (secondSegment) {
				break;
			}
			// After the first segment is used up, the loop moves to the second one with its own
			// base value n2; after the second, it stops.
			secondSegment = true;
			s = "";
			length = s.length();
			c = 4;
			i = -1;
			n2 = 95;
		}
		stringTable = a2;
	}
}
