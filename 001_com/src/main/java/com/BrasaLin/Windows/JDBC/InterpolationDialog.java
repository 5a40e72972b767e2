package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class InterpolationDialog extends JDialog implements GenericObjectListener.Listener, ActionListener
{
	// elements of the interface
	protected JButton cancelButton = new JButton(strings[17]);
	protected JButton computeButton = new JButton(strings[16]);
	protected ComboStringListWrapper keyCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper firstCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper secondCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper thirdCombo = new ComboStringListWrapper();
	protected JTextField minValueField = new JTextField(strings[21]);

	// variables declarations
	protected ComboStringListWrapper tableColumnCombo = new ComboStringListWrapper();
	protected RefractionContext refraction;
	protected String tableName;	
	
	// constructor
	public InterpolationDialog(String tableName)
	{
		try
		{
			// initialization
			this.tableName = tableName;
			this.refraction = RefractionContext.getInstance();

			// use a border layout for the content pane
			getContentPane().setLayout(new BorderLayout());

			// main layout
			LinearLayoutWidget layoutMain = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			// specify the column to interpolate
			LinearLayoutWidget layout00 = layoutMain.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[19], 0);
			layout00.addComponent(tableColumnCombo, 0);
			tableColumnCombo.setStringArray(refraction.dataAccess().tableColumns(this.tableName));

			// layout table
			GridLayoutWidget layout00a = layoutMain.createGridLayoutWidget(3, strings[15], 0);
			int layout00aRow = 0;
			layout00a.addSimple(layout00aRow++, new JLabel(strings[18]), keyCombo);
			layout00a.addSimple(layout00aRow++, new JLabel(strings[14]), secondCombo);
			layout00a.addSimple(layout00aRow++, new JLabel(strings[7]), thirdCombo);
			layout00a.addSimple(layout00aRow++, new JLabel(strings[3]), firstCombo);
			layout00a.addSimple(layout00aRow++, new JLabel(strings[10]), minValueField);
			keyCombo.listener().addListener(this);

			// populate keyCombo with table names
			keyCombo.setStringArray(refraction.sourceDatabase().tableNames());
			String selectedTable = keyCombo.getSelectedString();
			refraction.sourceDatabase().columnNames(selectedTable);

			// compute/cancel buttons
			LinearLayoutWidget layout01 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			layout01.addStretch(10);
			layout01.addComponent(computeButton, 0);
			layout01.addComponent(cancelButton, 0);
			layout01.addStretch(10);
			computeButton.addActionListener(this);
			cancelButton.addActionListener(this);

			// show the interface
			getContentPane().add(layoutMain, BorderLayout.CENTER);
			getContentPane().add(layout01, BorderLayout.SOUTH);
			this.setModalityType(ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			updateCombos();
			this.setSize(this.getSize().width + 200, this.getSize().height);
			this.setTitle(strings[22]);
			setLocationRelativeTo(null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// refresh and get focus
	public void refresh()
	{
		try
		{
			// populate keyCombo with table names
			try
			{
				keyCombo.setStringArray(refraction.sourceDatabase().tableNames());
				updateCombos();
			}
			catch (Exception e)
			{
				// failures here are ignored so that the dialog is still shown
			}

			// activate/focus and visible
			setVisible(true);
			requestFocus();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// update combos based on current table
	protected void updateCombos()
	{
		try
		{
			// get information about the selected table
			String tableName = keyCombo.getSelectedString();
			ArrayList<String> headers = refraction.sourceDatabase().columnNames(tableName);

			// populate stuff with headers
			firstCombo.setStringArray(headers);
			secondCombo.setStringArray(headers);
			thirdCombo.setStringArray(headers);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// convenience method
	protected DatabaseConnection getDataAccess()
	{
		try
		{
			return RefractionContext.getInstance().getDatabase();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	// process event notification
	public void handleGenericObjectListener(Object o, Object hint)
	{
		try
		{
			if (o == keyCombo)
				updateCombos();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	// method to compute the interpolation
	protected boolean computeInterpolation()
	{
		boolean b_3_ = RenderFlags.isActive();
		try
		{
			// get destination column selection
			String destinationColumnName = tableColumnCombo.getSelectedString();

			// sanity checks
			if (
					(destinationColumnName.equalsIgnoreCase(strings[1])) || 
					(destinationColumnName.equalsIgnoreCase(strings[13])) || 
					(destinationColumnName.equalsIgnoreCase(strings[5])) || 
					(destinationColumnName.equalsIgnoreCase(strings[2]))
				)
			{
				// if user is requesting one of the reserved columns, stop here
				JOptionPane.showMessageDialog(null, strings[8], " ", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			// get selected table
			Table_Abstract table = null;
			if (tableName.equalsIgnoreCase(strings[11]))
				table = refraction.shotTable();
			if (tableName.equalsIgnoreCase(strings[9]))
				table = refraction.receiverTable();
			
			// get selected paramaters
			String tableToSearch = keyCombo.getSelectedString();
			String xHeaderName = secondCombo.getSelectedString();
			String yHeaderName = thirdCombo.getSelectedString();
			String zHeaderName = firstCombo.getSelectedString();
			double minZ = Tools_Widget.extractDouble(minValueField, -1e3, -1e20, 1e20);

			// get rough location table
			String SQL2 = String.format(strings[20], xHeaderName, yHeaderName, zHeaderName, tableToSearch);
			Table_Abstract roughLocations = refraction.sourceDatabase().query(tableToSearch, SQL2, Pecos.NO_ROW_LIMIT);
			
			// get indices
			int xIndex = roughLocations.column_indexOfColumn(xHeaderName);
			int yIndex = roughLocations.column_indexOfColumn(yHeaderName);
			int zIndex = roughLocations.column_indexOfColumn(zHeaderName);
			int shotColumn = table.column_indexOfColumn(strings[4]);
			int receiverColumn = table.column_indexOfColumn(strings[6]);
			int destinationColumn = table.column_indexOfColumn(destinationColumnName);
			
			// for each row, store the value of the closest point
			for (int i0 = 0; i0 < table.row_count(); i0++)
			{
				double minDistanceSquared = 1e80;
				double interpolation = 0.0;
				
				// use these reference coordinates to decide closeness in space with interpolation points
				double referenceX = table.getDouble(i0, shotColumn);
				double referenceY = table.getDouble(i0, receiverColumn);
				if (b_3_)
					return false;
				
				// for each point
				for (int i1 = 0; i1 < roughLocations.row_count(); i1++)
				{
					// get point attributes
					double pointX = roughLocations.getDouble(i1, xIndex);
					double pointY = roughLocations.getDouble(i1, yIndex);
					double pointZ = roughLocations.getDouble(i1, zIndex);
					
					// compute the horizontal distance between reference and current points
					double dxSquared = (referenceX - pointX) * (referenceX - pointX);
					double dySquared = (referenceY - pointY) * (referenceY - pointY);
					int compare = Double.compare(dxSquared + dySquared, minDistanceSquared);
					
					// only care about objects closest to the reference object
					if (compare < 0 && pointZ >= minZ)
					{
						// if this point in space is closer to reference object, remember its height and squared distance
						minDistanceSquared = dxSquared + dySquared;
						interpolation = pointZ;
					}
					if (b_3_)
						break;
				}
				// populate with the closest value
				table.putDouble(i0, destinationColumn, interpolation);
				if (b_3_)
					break;
			}

			// save the column
			refraction.dataAccess().saveColumn(table, destinationColumnName);
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}
	
	// process action
	public void actionPerformed(ActionEvent arg0)
	{
		try
		{
			if (arg0.getSource() == computeButton)
			{
				// compute and close if OK
				if (!computeInterpolation())
					return;
				this.dispose();
			}
			else if (arg0.getSource() == cancelButton)
			{
				// destroy interface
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
		String[] data = new String[23];
		java.util.Arrays.fill(data, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = '\u0006';
		int position = -1;
		int key = 99;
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
						mask = 121;
						break;
					case 1:
						mask = 63;
						break;
					case 2:
						mask = 124;
						break;
					case 3:
						mask = 43;
						break;
					case 4:
						mask = 66;
						break;
					case 5:
						mask = 37;
						break;
					default:
						mask = 77;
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
			key = 73;
			secondPart = true;
		}
		strings = data;
	}
}
