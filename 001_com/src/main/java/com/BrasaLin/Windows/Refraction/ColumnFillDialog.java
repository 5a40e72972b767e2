package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

public class ColumnFillDialog extends JDialog implements ActionListener, ItemListener, ITraceTableScannerMonitor,
	GenericObjectListener.Listener
{
    protected JButton okButton = new JButton(STRINGS[6]);
    protected JButton cancelButton = new JButton(STRINGS[3]);
    protected ComboStringListWrapper columnSelector = new ComboStringListWrapper();
    protected JTextField valueField = new JTextField("");
    protected JLabel statusLabel = new JLabel(" ");
    protected JProgressBar progressBar = new JProgressBar();

    public boolean completed = false;

    private static final String[] STRINGS;

    // Decodes the dialog's text resources.
    static {
        String[] decoded = new String[18];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\n';
        int position = -1;
        chunks: while (encodedLength > 0) {
            int seed = 31;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 42;
                            break;
                        case 1:
                            mask = 82;
                            break;
                        case 2:
                            mask = 86;
                            break;
                        case 3:
                            mask = 69;
                            break;
                        case 4:
                            mask = 88;
                            break;
                        case 5:
                            mask = 127;
                            break;
                        default:
                            mask = 116;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ mask));
                }
                String value = new String(chars).intern();
                switch (pass) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        break chunks;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            continue chunks;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\u0006';
                        position = -1;
                        break;
                }
                seed = 120;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                pass = 0;
            }
        }
        STRINGS = decoded;
    }

	public ColumnFillDialog()
    {
        try {
			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			GridLayoutWidget locationLayout = layout.createGridLayoutWidget(3, null, 0);
			locationLayout.addSimple(0, new JLabel(STRINGS[4]), columnSelector);
			locationLayout.addSimple(1, new JLabel(STRINGS[2]), valueField);

			columnSelector.setPreferredSelected(STRINGS[9]);
			columnSelector.listener().addListener(this);

			layout.addComponent(statusLabel, 0);

			progressBar.setMaximum(1000);
			layout.addComponent(progressBar, 0);

			layout.addStretch(10);

			LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

			buttonLayout.addComponent(okButton, 0);
			buttonLayout.addComponent(cancelButton, 0);

			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			buttonLayout.addStretch(10);

			getContentPane().add(layout, BorderLayout.CENTER);
			getContentPane().add(buttonLayout, BorderLayout.SOUTH);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
			pack();
			setSize(getSize().width + 50, getSize().height);

			setTitle(STRINGS[13]);
			setLocationRelativeTo(null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
    }

    // Progress monitor implementation
    @Override
    public void setPercentDone(double percent)
    {
        try {
			percent = Math.max(percent, 0.0);
			percent = Math.min(percent, 99.99);

			progressBar.setValue((int) (percent * 10.0));

			progressBar.paintImmediately(0, 0, 500, 30);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
    }

    public void setMessage(String message)
    {
    }

    protected DatabaseConnection connection()
    {
        try {
            return RefractionContext.current().connection();
        }
        catch (Exception e) {
			ExceptionMonitor.add(e);
            return null;
        }
    }

    @Override
    public void itemStateChanged(ItemEvent arg0)
    {
    }

    protected void loadColumns()
    {
		try
		{
			ITraceTable traceTable = RefractionContext.current().traceData().traceTable();

			ArrayList<String> columns = null;

			columns = traceTable.columns();

			columnSelector.setStringArray(columns);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
    }

    public void showDialog()
    {
        try {
			completed = false;

			loadColumns();

			progressBar.setValue(0);

			validateSelection();

			setVisible(true);
			requestFocus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
    }

    protected boolean validateSelection()
    {
        String columnName;

        try {
			columnName = columnSelector.getSelectedString();

			boolean nameReserved =	   columnName.equalsIgnoreCase(STRINGS[16])
									|| columnName.equalsIgnoreCase(STRINGS[0])
									|| columnName.equalsIgnoreCase(STRINGS[5])
									|| columnName.equalsIgnoreCase(STRINGS[12])
									|| columnName.equalsIgnoreCase(STRINGS[17])
									|| columnName.equalsIgnoreCase(STRINGS[7]);

			if (nameReserved) {
				okButton.setEnabled(false);
				statusLabel.setText(STRINGS[15]);
				statusLabel.setForeground(Color.red);

				return false;
			}

			statusLabel.setText(STRINGS[8]);
			okButton.setEnabled(true);

			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
    }
	
	@Override
	public void handleGenericObjectListener(Object sender, Object eventObject)
	{
		try
		{
			validateSelection();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

    protected void applyFill()
    {
        try
        {
            if( !validateSelection() )
				return;

            String columnName = columnSelector.getSelectedString();

            int option = JOptionPane.showConfirmDialog(this, STRINGS[14] + columnName + "", STRINGS[11], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null );
            if( option != JOptionPane.OK_OPTION)
				return;

			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			ITraceTable traceTable = RefractionContext.current().traceData().traceTable();
			int columnIndex = traceTable.column_indexOfColumn(columnName);
			DataType columnType = traceTable.column_type(columnIndex);

			if (columnType == DataType.Int || columnType == DataType.Short)
			{
				int value = Tools_Widget.extractInteger(valueField, 0, -100000000, 100000000);
				for (long traceIndex = 0; traceIndex < traceTable.rowCount(); traceIndex++)
				{
					traceTable.putInt(traceIndex, columnIndex, value);

					if( traceIndex % 10000 == 0 )
						setPercentDone((100.0 * traceIndex) / traceTable.rowCount());
				}
			}
			else
			{
				float value = (float) Tools_Widget.extractDouble(valueField, 0.0, -100000000.0, 100000000.0);
				for (long traceIndex = 0; traceIndex < traceTable.rowCount(); traceIndex++)
				{
					traceTable.putFloat(traceIndex, columnIndex, value);

					if( traceIndex % 10000 == 0 )
						setPercentDone((100.0 * traceIndex) / traceTable.rowCount());
				}
			}

			traceTable.saveCurrentSection();

            setCursor( Cursor.getDefaultCursor() );

            progressBar.setValue(0);
			
            completed = true;
            dispose();

        }
        catch (Exception e) {
			ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        try {
			if (ae.getSource() == okButton)
				applyFill();
			else if (ae.getSource() == cancelButton)
				dispose();
		} catch (Exception e) {
			setCursor(Cursor.getDefaultCursor());
			ExceptionMonitor.add(e);
		}
    }
}
