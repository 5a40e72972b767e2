/*
 * Shows a modal dialog of four check boxes that set which clearing modes a range-clearing filter
 * uses on the current trace table, and runs that filter with this dialog as its progress monitor.
 * The constructor builds the layout and, since the dialog is application-modal, its setVisible
 * call returns only once the dialog is disposed. The run button's enabled state is recomputed from
 * the check boxes on every action and from column assignments when the column order reports a
 * change. A pick button opens the shared column-picking dialog.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.ClearRangeFilter;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.ColumnOrder;
import com.BrasaLin.Refraction.DelayTime.DataSources;
import com.BrasaLin.Windows.Refraction.Picking.ColumnPickDialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

public class TraceScanOptionsDialog extends JDialog implements ActionListener,GenericObjectListener.Listener,ITraceTableScannerMonitor {
	protected RefractionContext context;
	protected DataSources session;
	protected ColumnOrder results;
	protected JCheckBox useDelay;
	protected JProgressBar progressBar;
	protected JCheckBox useFilter;
	protected JCheckBox useCorrection;
	protected JCheckBox useSmoothing;
	protected JButton runButton;
	protected JButton cancelButton;
	protected JButton pickButton;
	/**
	 * Becomes true only after a run has finished scanning; read it once the constructor returns,
	 * because the modal dialog has closed by then.
	 */
	public boolean accepted;

	public TraceScanOptionsDialog() {
		super();
		progressBar= new JProgressBar();
		runButton= new JButton(labels[10]);
		cancelButton= new JButton(labels[6]);
		pickButton= new JButton(labels[11]);
		accepted= false;
		try {
			context= RefractionContext.getInstance();
			session= context.getDataSources();
			results= session.getColumnOrder();
			// layout
			getContentPane()
					.setLayout(new BorderLayout());
			LinearLayoutWidget column= new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical,3,null);
			useDelay= new JCheckBox(labels[0]);
			column.addComponent(useDelay,0);
			useFilter= new JCheckBox(labels[4]);
			column.addComponent(useFilter,0);
			useCorrection= new JCheckBox(labels[7]);
			column.addComponent(useCorrection,0);
			useSmoothing= new JCheckBox(labels[5]);
			column.addComponent(useSmoothing,0);
			useDelay.addActionListener(this);
			useFilter.addActionListener(this);
			useCorrection.addActionListener(this);
			useSmoothing.addActionListener(this);
			LinearLayoutWidget buttons= new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Horizontal,3,null);
			buttons.addComponent(cancelButton,0);
			buttons.addComponent(runButton,0);
			buttons.addStretch(10);
			buttons.addComponent(pickButton,0);
			// Progress is held in tenths of a percent, so 1000 steps cover 0 to 100 percent.
			progressBar.setMaximum(1000);
			runButton.addActionListener(this);
			cancelButton.addActionListener(this);
			pickButton.addActionListener(this);
			// Starts disabled, so a scan cannot run until a check box is ticked or validateScan
			// passes.
			runButton.setEnabled(false);
			column.addComponent(progressBar,0);
			getContentPane().add(column,BorderLayout.CENTER);
			getContentPane().add(buttons,BorderLayout.SOUTH);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			pack();
			setTitle(labels[9]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Enables the run button only when there is at least one column and every index from 1 up to
	 * count minus one is assigned; with count 3, indexes 1 and 2 are checked. An exception leaves
	 * the button disabled and returns false.
	 */
	protected boolean validateScan() {
		try {
			runButton.setEnabled(false);
			int count= results.getColumnCount();
			if (count < 1) {
				return false;
			}
			for (int i= 1;i < count;++i) {
				boolean found= results.isAssigned(i);
				if (!found) {
					return false;
				}
			}
			runButton.setEnabled(true);
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor#setPercentDone
	 * (double)
	 */
	@Override
	public void setPercentDone(double percentDone) {
		try {
			percentDone= Math.max(percentDone,0.0);
			percentDone= Math.min(percentDone,99.99);
			// Clamping to 0..99.99 keeps the value inside the bar's range; for example 45.3 gives
			// 453, and 120 is cut to 99.99, which gives 999.
			progressBar.setValue((int)(10.0 * percentDone));
			// The scan is started from actionPerformed on the event thread, so a queued repaint
			// would not show until the scan ended; painting immediately makes progress visible
			// while it runs.
			progressBar.paintImmediately(0,0,500,30);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor#setMessage(java
	 * .lang.String)
	 */
	@Override
	public void setMessage(String message) {
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.SoldeBex.Shared.GenericObjectListener.Listener#handleGenericObjectListener
	 * (java.lang.Object, java.lang.Object)
	 */
	@Override
	public void handleGenericObjectListener(Object source,Object receiver) {
		try {
			// Only change events from the column order trigger revalidation; events from any other
			// source are ignored.
			if (source == results) {
				validateScan();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Invoked when an action occurs.
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Recomputed before the source is checked, on every action including the pick and
			// cancel buttons, so here the button state depends only on the check boxes.
			runButton.setEnabled(useFilter.isSelected() ||
					useDelay.isSelected() || useSmoothing.isSelected() ||
					useCorrection.isSelected());
			if (e.getSource() == pickButton) {
				ColumnPickDialog picker= ColumnPickDialog.getInstance();
				picker.open(null);
			} else if (e.getSource() == runButton) {
				// run the clearing filter over the trace table with the
				// selected options
				ITraceTable table= RefractionContext.getInstance()
						.getTraceSource().traceTable();
				ClearRangeFilter filter= new ClearRangeFilter(table,
						labels[2]);
				// Each check box switches on one clearing mode of the filter; the scan then
				// applies them over the whole table.
				filter.clearAlways= useFilter.isSelected();
				filter.clearAboveThreshold= useDelay.isSelected();
				filter.clearWhenFlagG= useSmoothing.isSelected();
				filter.clearWhenFlagF= useCorrection.isSelected();
				filter.scan(table,this);
				// Prints how many entries the scan cleared.
				System.out.println(labels[3] + filter.clearedCount);
				accepted= true;
				dispose();
			}
			if (e.getSource() == cancelButton) {
				dispose();
			}
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
		}
	}

	private static final String[] labels;
	static {
		// labels are stored xor-encoded in two length-prefixed runs
		String[] rawLabels= new String[12];
		// Pre-filling with empty strings means any slot not written by the loop holds an empty
		// string instead of null.
		java.util.Arrays.fill(rawLabels, "");
		int count= 0;
		String encoded= "";
		int encodedLength= encoded.length();
		char entryLength= '4';
		int position= -1;
		int key= 27;
		boolean lastRun= false;
		// Each entry is read at the current position with the current length, then the character
		// right after it gives the next entry's length; when a run's text is used up, the second
		// run starts with its own key and initial length.
		while (encodedLength > 0) {
			position++;
			char[] chars= encoded.substring(position,position + entryLength)
					.toCharArray();
			for (int i= 0;i < chars.length;++i) {
				int mask;
				switch (i % 7) {
				case 0:
					mask= 102;
					break;
				case 1:
					mask= 54;
					break;
				case 2:
					mask= 107;
					break;
				case 3:
					mask= 33;
					break;
				case 4:
					mask= 112;
					break;
				case 5:
					mask= 14;
					break;
				default:
					mask= 33;
					break;
				}
				// Each character is XORed with the run key combined with one of seven masks,
				// chosen by the character's index modulo 7.
				chars[i]= (char)(chars[i] ^ (key ^ mask));
			}
			rawLabels[count++]= new String(chars).intern();
			position+= entryLength;
			if (position < encodedLength) {
				entryLength= encoded.charAt(position);
				continue;
			}
			if (lastRun) {
				break;
			}
			encoded= "";
			encodedLength= encoded.length();
			entryLength= '\n';
			position= -1;
			key= 125;
			lastRun= true;
		}
		labels= rawLabels;
	}
}
