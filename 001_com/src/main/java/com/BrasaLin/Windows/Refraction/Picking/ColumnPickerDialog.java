package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class ColumnPickerDialog extends JDialog implements ActionListener
{
	protected JButton exportButton = new JButton(strings[1]);
	protected JButton cancelButton = new JButton(strings[3]);

	protected ComboStringListWrapper columnList = new ComboStringListWrapper();

	public boolean exported = false;


	public ColumnPickerDialog()
	{
		try
		{
			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget main1_LinearLayoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
			{
				GridLayoutWidget gridLayoutWidget = main1_LinearLayoutWidget.createGridLayoutWidget(3,0);

				gridLayoutWidget.addSimple(0,new JLabel(strings[2]),columnList);
				columnList.setPreferredSelected(strings[6]);
			}

			main1_LinearLayoutWidget.addStretch(10);

			LinearLayoutWidget main2_LinearLayoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
			{
				main2_LinearLayoutWidget.addComponent(exportButton,0);
				main2_LinearLayoutWidget.addComponent(cancelButton,0);
			}

			exportButton.addActionListener(this);
			cancelButton.addActionListener(this);

			main2_LinearLayoutWidget.addStretch(10);

			getContentPane().add(main1_LinearLayoutWidget,BorderLayout.CENTER);
			getContentPane().add(main2_LinearLayoutWidget,BorderLayout.SOUTH);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			setSize(getSize().width + 100,getSize().height);
			setTitle(strings[0]);
			setLocationRelativeTo(null);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	public void showDialog()
	{
		try
		{
			exported = false;

			ITraceTable traceTable = RefractionContext.getInstance().getActiveSession().traceTable();
			ArrayList<String> stringList = traceTable.columns();

			columnList.setStringArray(stringList);

			setVisible(true);
			requestFocus();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	protected boolean isCloseAllowed()
	{
		return true;
	}


	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == exportButton)
			{
				ITraceTable traceTable = RefractionContext.getInstance().getActiveSession().traceTable();
				String column = columnList.getSelectedString();

				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				RefractionContext.getInstance().getActiveSession().exportColumn(column, false);

				setCursor(Cursor.getDefaultCursor());

				exported = true;

				dispose();
			}

			if (e.getSource() == cancelButton)
			{
				dispose();
			}
		}
		catch (Exception ex)
		{
			setCursor(Cursor.getDefaultCursor());
			ExceptionMonitor.add(ex);
		}
	}




	private static final String[] strings;
	// decodes the encoded string table in parts, each part XOR-ed with a key and a 7-step mask
	static
	{
		String[] decoded = new String[7];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char partLength = '\u0019';
		int position = -1;
		outer: while (encodedLength > 0)
		{
			int key = 39;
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
								partLength = '\u0006';
								position = -1;
								break;
						}
						key = 5;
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
							mask = 76;
							break;
						case 1:
							mask = 56;
							break;
						case 2:
							mask = 63;
							break;
						case 3:
							mask = 21;
							break;
						case 4:
							mask = 86;
							break;
						case 5:
							mask = 88;
							break;
						default:
							mask = 81;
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
