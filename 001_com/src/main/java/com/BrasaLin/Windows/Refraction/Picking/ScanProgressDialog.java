/*
 * Shows a modal progress dialog that drives a trace-table scan and reports its progress. The
 * constructor starts a 100 ms Swing timer before making the dialog visible, so ticks arrive while
 * the modal call blocks. On the third tick the timer handler runs the scanner on the active
 * session's trace table, passing this dialog as the monitor, then disposes the dialog. During the
 * scan, setPercentDone and setMessage update the bar and the text field.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.Timer;

public class ScanProgressDialog extends JDialog implements ActionListener, ITraceTableScannerMonitor
{
	protected JProgressBar progressBar = new JProgressBar();
	protected JTextField messageField = new JTextField("");

	protected com.BrasaLin.Data.TraceTable.TraceTableScanner scanner;
	protected boolean scanStarted = false;
	/**
	 * Fires on the event thread every 100 ms with this dialog as its listener; tickCount counts
	 * its ticks.
	 */
	protected javax.swing.Timer timer = new javax.swing.Timer(100,this);
	protected int tickCount=0;


	public ScanProgressDialog(com.BrasaLin.Data.TraceTable.TraceTableScanner scanner, String title)
	{
		try
		{
			this.scanner = scanner;

			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget main_LinearLayoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
			{
				main_LinearLayoutWidget.addComponent(messageField,0);
				main_LinearLayoutWidget.addComponent(progressBar,0);
				progressBar.setMinimum(0); // 0-99.9%
				progressBar.setMaximum(1000);
			}
			getContentPane().add(main_LinearLayoutWidget,BorderLayout.CENTER);

			// Started before setVisible because setVisible on a modal dialog does not return until
			// the dialog is disposed.
			timer.start();

			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();
			setSize(getSize().width + 300,getSize().height);
			setTitle(title);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	@Override
	public void setPercentDone(double percent)
	{
		try
		{
			// Clamps to 0..99.99 and scales by ten to fit the 0..1000 bar, so 45.55 becomes 455
			// and 120 becomes 999; the bar never reaches its maximum.
			percent = Math.max(percent,0);
			percent = Math.min(percent,99.99);
			progressBar.setValue((int) (percent * 10));
			// The scan runs inside the timer callback on the event thread, so a queued repaint
			// would wait until the scan returns; paintImmediately draws the fixed 500 by 30 area
			// at once.
			progressBar.paintImmediately(0,0,500,30);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	public void setMessage(String message)
	{
		try
		{
			messageField.setText(message);
			// Repaints at once for the same reason as in setPercentDone.
			messageField.paintImmediately(0,0,500,30);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	@Override
	public void actionPerformed(ActionEvent e)
	{
		int[] flags = PickOptionsPanel.getState();
		try
		{
			if (e.getSource() == timer)
			{
				System.out.println(strings[2] + tickCount);
				tickCount++;
				// The third tick, about 300 ms after the timer starts, ends the delay.
				if (tickCount >= 3)
				{
					timer.stop();
					// Once the field is null, a tick that was already queued no longer matches the
					// source check above.
					timer = null;

					// scanStarted ensures the scan runs at most once per dialog.
					if (!scanStarted)
					{
						scanStarted = true;
						scanner.scan(RefractionContext.getInstance().getActiveSession().traceTable(),this);
						System.out.println(strings[1]);
						dispose();
						// When flags is non-null the method returns after the first message;
						// otherwise it falls through, prints strings[0] as well and calls dispose
						// a second time.
						if (flags != null)
						{
							return;
						}
					}
					System.out.println(strings[0]);
					dispose();
					return;
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	/**
	 * Holds the messages that actionPerformed prints to standard output, read at indexes 0 to 2.
	 */
	private static final String[] strings;
	// decodes the encoded string table in parts, each part XOR-ed with a key and a 7-step mask
	static
	{
		String[] decoded = new String[4];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char partLength = '\r';
		int position = -1;
		outer: while (encodedLength > 0)
		{
			int key = 51;
			position++;
			String part = encoded.substring(position, position + partLength);
			int stage = -1;
			while (true)
			{
				int currentStage = stage;
				char[] chars = part.toCharArray();
				int charCount = chars.length;
				int partKey = key;
				int index = 0;
				while (true)
				{
					if (charCount <= index)
					{
						String value = new String(chars).intern();
						switch (currentStage)
						{
							case 0:
								decoded[count++] = value;
								if ((position += partLength) < encodedLength)
								{
									partLength = encoded.charAt(position);
									break;
								}
								break outer;
							default:
								decoded[count++] = value;
								if ((position += partLength) < encodedLength)
								{
									partLength = encoded.charAt(position);
									continue outer;
								}
								encoded = "";
								encodedLength = "".length();
								partLength = ')';
								position = -1;
								break;
						}
						key = 14;
						position++;
						part = encoded.substring(position, position + partLength);
						stage = 0;
						break;
					}
					char current = chars[index];
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 24;
							break;
						case 1:
							mask = 106;
							break;
						case 2:
							mask = 125;
							break;
						case 3:
							mask = 117;
							break;
						case 4:
							mask = 114;
							break;
						case 5:
							mask = 118;
							break;
						default:
							mask = 99;
							break;
					}
					chars[index] = (char) (current ^ (partKey ^ mask));
					index++;
				}
			}
		}
		strings = decoded;
	}
}
