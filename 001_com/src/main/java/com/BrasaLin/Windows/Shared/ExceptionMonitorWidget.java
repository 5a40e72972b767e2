package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.ExceptionMonitorEntry;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class ExceptionMonitorWidget extends LinearLayoutWidget implements ActionListener, 
																        ListSelectionListener,
																        GenericObjectListener.Listener
{
	//Widgets
	protected ScrollableTable messageTable   		    = new ScrollableTable();
	protected ScrollableTable detailTable   		    = new ScrollableTable();
    protected JButton saveButton;
    protected JLabel  statusLabel;
	
	public ExceptionMonitorWidget()
	{
		super(Direction.Vertical, 0, null);
		
		try
		{
			LinearLayoutWidget xWidget=createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);
			
			saveButton  =xWidget.createButton(texts[0], this,   0);
			statusLabel =xWidget.createLabel ("",       0,     10);
			addComponent(messageTable, 10);
			addComponent(new JLabel(texts[2]), 0);
			addComponent(detailTable,  10);
			
			messageTable.getTable().setModel(ExceptionMonitor.instance());
			messageTable.getTable().getSelectionModel().addListSelectionListener(this);
			messageTable.setColumnWidth(0, 410);
			messageTable.setColumnWidth(1, 310);
			
			ExceptionMonitor.instance().getListenerController().addListener(this);
			
			resetDetails();			
			statusLabel.setText("");
		}
	    catch (Exception e) {e.printStackTrace();}  //No recursion
	}
	
	protected void resetDetails()
	{
		try
		{
			detailTable.getTable().setModel(new DefaultTableModel());
			ExceptionMonitor.instance().fireTableDataChanged();
			statusLabel.setText(texts[1]);
			statusLabel.setForeground(Color.red);
		}	    
	    catch (Exception e) {e.printStackTrace();}  //No recursion
	}

	@Override
	public void handleGenericObjectListener(Object that, Object message)
	{
		try
		{
			if (that == ExceptionMonitor.instance())
			{
				if (message != null)
				{
					if (message instanceof ExceptionMonitor.Message)
					{
						ExceptionMonitor.Message myMessage=(ExceptionMonitor.Message)message;
						if (myMessage == ExceptionMonitor.Message.ExceptionAdded) resetDetails();
					}
				}
			}
		}
	    catch (Exception e) {e.printStackTrace();}  //No recursion
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		try
		{
			detailTable.getTable().setModel(new DefaultTableModel());
			int[] rows=messageTable.getTable().getSelectedRows();
			if (rows == null) return;
			if (rows.length < 1) return;
			ExceptionMonitorEntry entry=ExceptionMonitor.instance().getEntry(rows[0]);
			if (entry == null) return;
			detailTable.getTable().setModel(entry);
			detailTable.setColumnWidth(0, 410);
			detailTable.setColumnWidth(1, 310);				    
			detailTable.setColumnWidth(3, 310);	
		}
	    catch (Exception ex) {ex.printStackTrace();}  //No recursion
	}

	@Override
	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			if (ae.getSource() == saveButton)
			{
				String message=ExceptionMonitor.instance().saveCurrentState();
				statusLabel.setText(message);
				statusLabel.setForeground(Color.blue);
			}
		}
	    catch (Exception e) {e.printStackTrace();}  //No recursion	
	}
	
	private static final String []texts;

	// Decodes the widget texts at class load
	static
	{
		String[] decoded=new String[3];
		java.util.Arrays.fill(decoded, "");
		int count=0;
		String packed="";
		char chunkLength='\u0004';
		int position=-1;
		while (packed.length() > 0)
		{
			position++;
			char[] chars=packed.substring(position, position+chunkLength).toCharArray();
			for (int index=0; index<chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
					case 0:  mask=29;  break;
					case 1:  mask=70;  break;
					case 2:  mask=68;  break;
					case 3:  mask=126; break;
					case 4:  mask=91;  break;
					case 5:  mask=80;  break;
					default: mask=107; break;
				}
				chars[index]=(char)(chars[index] ^ (97 ^ mask));
			}
			decoded[count++]=new String(chars).intern();
			if ((position+=chunkLength) < packed.length())
			{
				chunkLength=packed.charAt(position);
				continue;
			}
			break;
		}
		texts=decoded;
	}

}
