package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class NearestValueDialog extends JDialog implements GenericObjectListener.Listener, ActionListener
{
	protected String tableName;
	protected RefractionContext context;
	protected JButton cancelButton;
	protected JButton okButton;
	protected ComboStringListWrapper valueColumnCombo;
	protected ComboStringListWrapper targetColumnCombo;
	protected ComboStringListWrapper xColumnCombo;
	protected ComboStringListWrapper yColumnCombo;

	// <editor-fold defaultstate="collapsed" desc="Lifecycle Code">
	public NearestValueDialog(String tableName)
	{
		cancelButton = new JButton(strings[5]);
		okButton = new JButton(strings[2]);
		valueColumnCombo = new ComboStringListWrapper();
		targetColumnCombo = new ComboStringListWrapper();
		xColumnCombo = new ComboStringListWrapper();
		yColumnCombo = new ComboStringListWrapper();
		
		try
		{
			this.tableName = tableName;
			context = RefractionContext.getInstance();
			getContentPane().setLayout(new BorderLayout());

			// Setup dialogs
			LinearLayoutWidget mainLayout;
			GridLayoutWidget gridLayout;
			LinearLayoutWidget tempLayout;
			LinearLayoutWidget buttonLayout;
			
			mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			int row = 0;
			gridLayout = mainLayout.createGridLayoutWidget(3, strings[14], 0);
			gridLayout.addSimple(row++, new JLabel(strings[10]), xColumnCombo);
			gridLayout.addSimple(row++, new JLabel(strings[6]), yColumnCombo);
			gridLayout.addSimple(row++, new JLabel(strings[15]), targetColumnCombo);

			tempLayout = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[3], 0);
			tempLayout.addComponent(valueColumnCombo, 0);

			buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonLayout.addStretch(10);
			buttonLayout.addComponent(okButton, 0);
			buttonLayout.addComponent(cancelButton, 0);
			buttonLayout.addStretch(10);

			// Add listeners
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			// Finish dialog
			getContentPane().add(mainLayout, BorderLayout.CENTER);
			getContentPane().add(buttonLayout, BorderLayout.SOUTH);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			pack();
			populateCombos();
			setSize(getSize().width + 200, getSize().height);
			setTitle(strings[13]);
			setLocationRelativeTo(null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void showDialog()
	{
		try
		{
			try
			{
				populateCombos();
			}
			catch (Exception e)
			{
			}
			setVisible(true);
			requestFocus();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void populateCombos()
	{
		try
		{
			String currentValueColumnName = context.getCurrentTable();
			ArrayList<String> columns = context.listColumns(currentValueColumnName, true);
			valueColumnCombo.setStringArray(columns);
			
			columns = context.getDataAccess().getColumnNames(tableName);
			targetColumnCombo.setStringArray(columns);
			
			xColumnCombo.setStringArray(columns);
			yColumnCombo.setStringArray(columns);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected DatabaseConnection getConnection()
	{
		try
		{
			return RefractionContext.getInstance().getDatabase();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object event)
	{
	}
	// </editor-fold>

	protected boolean assignNearestValues()
	{
		boolean renderFlagsEnabled = RenderFlags.isEnabled();
		Exception caught;
		try
		{
			String valueColumnName = valueColumnCombo.getSelectedString();
			String targetColumnName = targetColumnCombo.getSelectedString();
			String xColumnName = xColumnCombo.getSelectedString();
			String yColumnName = yColumnCombo.getSelectedString();

			double x, y, distanceSquared, minDistanceSquared;

			String query = String.format(strings[4], xColumnName, yColumnName, targetColumnName, tableName + strings[9], tableName);
			Table_Abstract targetTable = context.getDataAccess().query(tableName, query, Pecos.NO_ROW_LIMIT);
			int targetTableXColumnIndex = targetTable.column_indexOfColumn(xColumnName);
			int targetTableYColumnIndex = targetTable.column_indexOfColumn(yColumnName);
			int targetTableZColumnIndex = targetTable.column_indexOfColumn(targetColumnName);
			
			Table_Abstract shotTable = context.shotTable();
			int shotTableXColumnIndex = shotTable.column_indexOfColumn(strings[8]);
			int shotTableYColumnIndex = shotTable.column_indexOfColumn(strings[16]);
			int shotTableZColumnIndex = shotTable.column_indexOfColumn(valueColumnName);
			shotTable.column_indexOfColumn(strings[0]);

			Table_Abstract receiverTable = context.receiverTable();
			int receiverTableXColumnIndex = receiverTable.column_indexOfColumn(strings[17]);
			int receiverTableYColumnIndex = receiverTable.column_indexOfColumn(strings[1]);
			int receiverTableZColumnIndex = receiverTable.column_indexOfColumn(valueColumnName);
			receiverTable.column_indexOfColumn(strings[12]);
			
			for (int tableRow = 0; tableRow < targetTable.row_count(); ++tableRow)
			{
				double targetValue = 0;	
				minDistanceSquared = 1E50;
				x = targetTable.getDouble(tableRow, targetTableXColumnIndex);
				y = targetTable.getDouble(tableRow, targetTableYColumnIndex);
				if (renderFlagsEnabled)
				{
					return false;
				}

				// Search through shot data
				try
				{
					for (int row = 0; row < shotTable.row_count(); ++row)
					{	
						double dx = x - shotTable.getDouble(row, shotTableXColumnIndex);
						double dy = y - shotTable.getDouble(row, shotTableYColumnIndex);
						distanceSquared = dx * dx + dy * dy;
						if (distanceSquared < minDistanceSquared)
						{
							minDistanceSquared = distanceSquared;
							targetValue = shotTable.getDouble(row, shotTableZColumnIndex);
						}
					}
				}
				catch (Exception searchException)
				{
					caught = searchException;throw wrapException(caught);
				}

				// Search through receiver data
				for (int row = 0; row < receiverTable.row_count(); ++row)
				{
					double dx = x - receiverTable.getDouble(row, receiverTableXColumnIndex);
					double dy = y - receiverTable.getDouble(row, receiverTableYColumnIndex);
					distanceSquared = dx * dx + dy * dy;
					if (distanceSquared < minDistanceSquared)
					{
						minDistanceSquared = distanceSquared;
						targetValue = receiverTable.getDouble(row, receiverTableZColumnIndex);
					}
				}

				targetTable.putDouble(tableRow, targetTableZColumnIndex, targetValue);
			}
			context.getDataAccess().saveTable(targetTable, targetColumnName);
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == okButton)
			{
				if (!assignNearestValues())
				{
					return;
				}
				dispose();
				return;
			}
			if (event.getSource() != cancelButton)
			{
				return;
			}
			dispose();
			return;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	private static Exception wrapException(Exception exception)
	{
		return exception;
	}
	private static final String[] strings;

	// Decodes the encoded string table used by the dialog
	static
	{
		String[] decoded = new String[18];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0006';
		int position = -1;
		outer:
		while (dataLength > 0)
		{
			int key = 16;
			position++;
			String chunk = data.substring(position, position + chunkLength);
			int mode = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++)
				{
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 20;
							break;
						case 1:
							mask = 45;
							break;
						case 2:
							mask = 29;
							break;
						case 3:
							mask = 95;
							break;
						case 4:
							mask = 10;
							break;
						case 5:
							mask = 107;
							break;
						default:
							mask = 30;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (mode)
				{
					case 0:
						decoded[count++] = value;
						if ((position += chunkLength) < dataLength)
						{
							chunkLength = data.charAt(position);
							break;
						}
						break outer;
					default:
						decoded[count++] = value;
						if ((position += chunkLength) < dataLength)
						{
							chunkLength = data.charAt(position);
							continue outer;
						}
						data = "";
						dataLength = "".length();
						chunkLength = '\b';
						position = -1;
						break;
				}
				key = 10;
				position++;
				chunk = data.substring(position, position + chunkLength);
				mode = 0;
			}
		}
		strings = decoded;
	}
}
