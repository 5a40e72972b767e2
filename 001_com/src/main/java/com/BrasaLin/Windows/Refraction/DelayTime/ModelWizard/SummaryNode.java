package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

public class SummaryNode
{
	CallGuard model;
	
	Table_Abstract primaryTable, secondaryTable;
	String columnName;
	
	int valueColumn=-1, baseValueColumn=-1;
	int countColumn=-1, baseCountColumn=-1;
	
	private static final String[] labels;
	static
	{
		String[] strings=new String[13];
		java.util.Arrays.fill(strings, "");
		int counter=0;
		String s="";
		int length="".length();
		char delta='\n';
		int pos=-1;
		
		decode:
		while (length > 0)
		{
			int key=124;
			++pos;
			String sub=s.substring(pos, pos+delta);
			int state=-1;
			for (;;)
			{
				char[] chars=sub.toCharArray();
				for (int i=0; i<chars.length; ++i)
				{
					int mask;
					switch (i%7)
					{
					case 0: mask=68; break;
					case 1: mask=81; break;
					case 2: mask=81; break;
					case 3: mask=18; break;
					case 4: mask=101; break;
					case 5: mask=5; break;
					default: mask=34; break;
					}
					chars[i]^=(key^mask);
				}
				
				strings[counter++]=new String(chars).intern();
				
				if (state==0)
				{
					if ((pos+=delta)>=length) break decode;
					delta=s.charAt(pos);
				}
				else
				{
					if ((pos+=delta)<length)
					{
						delta=s.charAt(pos);
						continue decode;
					}
					//switch to the second encoded block
					s="";
					length="".length();
					delta='\u0005';
					pos=-1;
				}
				key=8;
				++pos;
				sub=s.substring(pos, pos+delta);
				state=0;
			}
		}
		labels=strings;
	}//static
	
	public SummaryNode(CallGuard model)
	{
		try
		{
		this.model=model;
		primaryTable=model.getPrimaryTable();
		secondaryTable=model.getSecondaryTable();
		columnName=labels[6];
		
		if (secondaryTable==null) return;
		if (primaryTable==null) return;
		
		//the value column
		try
		{
		if (secondaryTable.column_exists(columnName)) valueColumn=secondaryTable.column_indexOfColumn(columnName);
		}
		catch (Exception ex) { throw ex; }
		try
		{
		if (primaryTable.column_exists(columnName)) baseValueColumn=primaryTable.column_indexOfColumn(columnName);
		}
		catch (Exception ex) { throw ex; }
		
		//the count column
		try
		{
		if (secondaryTable.column_exists(labels[4])) countColumn=secondaryTable.column_indexOfColumn(labels[9]);
		}
		catch (Exception ex) { throw ex; }
		try
		{
		if (primaryTable.column_exists(labels[0])) baseCountColumn=primaryTable.column_indexOfColumn(labels[10]);
		}
		catch (Exception ex) { throw ex; }
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}//ctor
	
	@Override
	public String toString()
	{
		int[] flags=CallGuard.getFlags();
		
		try
		{
		RowSelection selectionInfo=model.getSelection();
		if (selectionInfo.enabled)
		{
		int primaryCount=model.getPrimaryCount();
		try
		{
		if (selectionInfo.index>=0&&selectionInfo.index<primaryCount)
		{
		double average=getValue(selectionInfo.index);
		int count=getCount(selectionInfo.index);
		return labels[5]+String.format(labels[3],average)+labels[2]+Integer.toString(count);
		}
		}
		catch (Exception ex) { throw ex; }
		if (flags==null) return labels[12];
		}
		
		int secondaryCount=model.getSecondaryCount();
		try
		{
		if (selectionInfo.index>=0&&selectionInfo.index<secondaryCount)
		{
		double average=getBaseValue(selectionInfo.index);
		int count=getBaseCount(selectionInfo.index);
		return labels[7]+String.format(labels[8],average)+labels[1]+Integer.toString(count);
		}
		}
		catch (Exception ex) { throw ex; }
		
		return labels[12];
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
		
		return labels[11];
	}//toString
	
	public int getCount(int row) throws Exception
	{
		int value=0;
		if (countColumn>=0)
			value=secondaryTable.getInt(row, countColumn);
		return value;
	}
	
	public double getValue(int row) throws Exception
	{
		double value=0;
		if (valueColumn>=0)
			value=secondaryTable.getDouble(row, valueColumn);
		return value;
	}
	
	public int getBaseCount(int row) throws Exception
	{
		int value=0;
		if (baseCountColumn>=0)
			value=primaryTable.getInt(row, baseCountColumn);
		return value;
	}
	
	public double getBaseValue(int row) throws Exception
	{
		double value=0;
		if (baseValueColumn>=0)
			value=primaryTable.getDouble(row, baseValueColumn);
		return value;
	}
	
}//SummaryNode
