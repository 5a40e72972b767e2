package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.ScaledCalculatedColumnFilter;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.ColumnOrder;
import com.BrasaLin.Refraction.DelayTime.DataSources;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * presents a simple dialog to assist in applying delay settings
 */
public class DelayTimeSettingsDialog extends JDialog implements ActionListener,
																 GenericObjectListener.Listener,
																 ITraceTableScannerMonitor {
	protected RefractionContext context;
	protected DataSources session;
	protected ColumnOrder results;
	protected JProgressBar progressBar;
	protected JTextField delayField;
	protected JTextField windowField;
	protected JTextField labelField;
	protected ComboStringListWrapper columnCombo;
	protected JButton okButton;
	protected JButton cancelButton;
	public boolean confirmed;

	public DelayTimeSettingsDialog() {
		super();
		progressBar= new JProgressBar();
		delayField= new JTextField(labels[8]);
		windowField= new JTextField(labels[5]);
		labelField= new JTextField(labels[10]);
		columnCombo= new ComboStringListWrapper();
		okButton= new JButton(labels[2]);
		cancelButton= new JButton(labels[1]);
		confirmed= false;
		try {
			context= RefractionContext.getInstance();
			session= context.getDataSources();
			results= session.getColumnOrder();
			// layout
			getContentPane().setLayout(new BorderLayout());
			GridLayoutWidget grid= new GridLayoutWidget(3,null);
			int row= 0;
			grid.addSimple(row++,new JLabel(labels[11]),columnCombo);
			grid.addSimple(row++,new JLabel(labels[0]),delayField);
			grid.addSimple(row++,new JLabel(labels[3]),windowField);
			grid.addSimple(row++,new JLabel(labels[4]),labelField);
			ArrayList<String> columnNames= context.getTraceSource()
					.traceTable().columns(labels[7]);
			columnCombo.setStringArray(columnNames);
			LinearLayoutWidget buttons= new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Horizontal,3,null);
			buttons.addComponent(okButton,0);
			buttons.addComponent(cancelButton,0);
			buttons.addComponent(progressBar,10);
			// progress is reported in tenths of a percent
			progressBar.setMaximum(1000);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			getContentPane().add(grid,BorderLayout.CENTER);
			getContentPane().add(buttons,BorderLayout.SOUTH);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			pack();
			setTitle(labels[6]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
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
			progressBar.setValue((int)(10.0 * percentDone));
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
	}

	protected void runDelayTimeScan() {
		try {
			double speed= Tools_Widget.extractDouble(windowField,500.0,100.0,
					2000.0);
			double interval= Tools_Widget.extractDouble(delayField,
					140.0,1.0,2000.0);
			String flag= labelField.getText();
			String name= columnCombo.getSelectedString();
			ScaledCalculatedColumnFilter calculator=
					new ScaledCalculatedColumnFilter(
							context.getTraceSource().traceTable(),name,
							flag,interval,
							speed,context.createGrid(speed,speed,speed));
			calculator.scan(context.getTraceSource().traceTable(),this);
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
			if (e.getSource() == okButton) {
				runDelayTimeScan();
				confirmed= true;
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
		String[] rawLabels= new String[13];
		java.util.Arrays.fill(rawLabels, "");
		int count= 0;
		String encoded= "";
		int encodedLength= encoded.length();
		char entryLength= '\u000e';
		int position= -1;
		int key= 57;
		boolean lastRun= false;
		while (encodedLength > 0) {
			position++;
			char[] chars= encoded.substring(position,position + entryLength)
					.toCharArray();
			for (int i= 0;i < chars.length;++i) {
				int mask;
				switch (i % 7) {
				case 0:
					mask= 58;
					break;
				case 1:
					mask= 87;
					break;
				case 2:
					mask= 7;
					break;
				case 3:
					mask= 82;
					break;
				case 4:
					mask= 70;
					break;
				case 5:
					mask= 48;
					break;
				default:
					mask= 80;
					break;
				}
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
			entryLength= '\f';
			position= -1;
			key= 43;
			lastRun= true;
		}
		labels= rawLabels;
	}
}
