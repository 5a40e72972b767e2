package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TableSelectionDialog extends JDialog implements ActionListener, ListSelectionListener
{
	// elements of the GUI
	protected LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
	protected JButton confirmButton = new JButton(strings[1]);
	protected JButton cancelButton = new JButton(strings[0]);

	// variables declarations
	protected JTable table;
	protected SelectionTable.Model model;
	protected ArrayList<SelectionTable.Row> rows;
	public int selectedIndex = -1; // initialization indicates "nothing selected"
	public boolean confirmed = false;

	// constructor
	public TableSelectionDialog(SelectionTable.Model model, ArrayList<SelectionTable.Row> rows)
	{
		try
		{
			// initialization
			this.model = model;
			this.rows = rows;

			// get content pane
			getContentPane().setLayout(new BorderLayout());

			// add table and scroll pane
			table = new JTable();
			table.setModel(this.model);
			getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);

			// set selection mode so that only one row can be selected at a time
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			// get notified when selection changes
			table.getSelectionModel().addListSelectionListener(this);

			// create a layout for the buttons
			layout.addComponent(confirmButton, 0);
			layout.addComponent(cancelButton, 0);
			layout.addStretch(12);
			confirmButton.addActionListener(this);
			cancelButton.addActionListener(this);
			getContentPane().add(layout, BorderLayout.SOUTH);

			// show
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			this.pack();
			this.setSize(1200, 500);
			this.setModalityType(ModalityType.APPLICATION_MODAL);
			setLocationRelativeTo(null);
			setVisible(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// process list selection
	public void valueChanged(ListSelectionEvent arg0)
	{
		try
		{
		    if (arg0.getSource() == table.getSelectionModel())
		    {
		        // find out which index is selected
		    	int i = table.getSelectedRow();

				// process result
				if (i >= 0) i = rows.size()-1 - i; // account for row reversal
				selectedIndex = i;
		    }
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void itemChanged(ItemEvent e)
	{
	}
	
	@Override
	public void actionPerformed(ActionEvent arg0)
	{
		try
		{
			if (arg0.getSource() == confirmButton)
			{
				confirmed = true;
				this.dispose();
			}
			else if (arg0.getSource() == cancelButton)
			{
				this.dispose();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	private static final String[] strings;

	// decodes the string table
	static {
		String[] data = new String[4];
		java.util.Arrays.fill(data, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = '\u0005';
		int position = -1;
		int key = 77;
		boolean secondPart = false;
		while (packedLength > 0)
		{
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++)
			{
				int mask;
				switch (j % 7)
				{
					case 0:
						mask = 55;
						break;
					case 1:
						mask = 88;
						break;
					case 2:
						mask = 100;
						break;
					case 3:
						mask = 29;
						break;
					case 4:
						mask = 127;
						break;
					case 5:
						mask = 120;
						break;
					default:
						mask = 98;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			data[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0005';
			position = -1;
			key = 114;
			secondPart = true;
		}
		strings = data;
	}
}
