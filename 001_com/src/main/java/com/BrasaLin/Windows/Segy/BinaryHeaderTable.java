package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Windows.Shared.ScrollableTable;

import javax.swing.table.DefaultTableModel;

//presents the values in the binary header section of a segy file
public class BinaryHeaderTable extends ScrollableTable implements GenericObjectListener.Listener
{
	//pointer
	protected Segy segy;
	
	public BinaryHeaderTable(Segy segy)
	{
		try
		{
			this.segy = segy;
			this.segy.getListenerController().addListener(this);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//set table model to blank
	//if file is loaded then set table to file's binary header
	public void handleGenericObjectListener(Object source, Object data)
	{
		try
		{
			if(source != this.segy)return;
			try
			{
				this.table.setModel(new DefaultTableModel());
				if(this.segy.isFileOK())
				{
					this.table.setModel(this.segy.binaryHeader());
					this.table.getColumnModel().getColumn(0).setMinWidth(200);
				}
			}
			catch(Exception e)
			{
				throw(e);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
