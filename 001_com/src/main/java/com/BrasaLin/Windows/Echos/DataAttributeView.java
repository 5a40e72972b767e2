package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.XtParadigmSeisDataAttributeInfo;
import com.BrasaLin.Refraction.RefractionContext;

public class DataAttributeView
{
	XtParadigmSeisDataAttributeInfo info;
	String family;
	String label;
	String kind;
	String units;
	int start;
	int end;
	int count;
	int index;
	int offset;
	private static final String[] strings = new String[2];
	static
	{
		java.util.Arrays.fill(strings, "");
		String data = "";
		int count = 0, length = data.length();
		char chunk = '\b';
		for(int pos = -1; length > 0;)
		{
			char[] chars = data.substring(++pos, pos + chunk).toCharArray();
			for(int i = 0; i < chars.length; i++)
			{
				int mask;
				switch(i % 7)
				{
					case 0: mask = 37; break;
					case 1: mask = 40; break;
					case 2: mask = 78; break;
					case 3: mask = 50; break;
					case 4: mask = 123; break;
					case 5: mask = 91; break;
					default: mask = 115; break;
				}
				chars[i] ^= 103 ^ mask;
			}
			strings[count++] = new String(chars).intern();
			if((pos += chunk) >= length) break;
			chunk = data.charAt(pos);
		}
	}
	
	public DataAttributeView(XtParadigmSeisDataAttributeInfo info)
	{
		this.info = info;
		family = info.getModel();
		
		String[] flags = EchoSession.getStringTable();
		
		label = info.getLine();
		start = info.getNlocs();
		end = info.getNvals();
		kind = info.getEvent();
		units = info.getAttribute();
		count = info.getFirst();
		index = info.getLast();
		offset = info.getInc();
		
		if(kind.equals(strings[0]) && units.equals(strings[1]))
		{
			int marker = 0;
			marker++;
		}
		
		if(flags != null)	
		{
			int counter = RefractionContext.getCounter();
			counter += 1;
			RefractionContext.setCounter(counter);
		}
	}
	
	public XtParadigmSeisDataAttributeInfo getInfo()
	{
		return this.info;
	}
	
	public String getFamily()
	{
		return this.family;
	}
	
	public String getLabel()
	{
		return this.label;
	}
	
	public int getStart()
	{
		return this.start;
	}
	
	public int getEnd()
	{
		return this.end;
	}
	
	public String getKind()
	{
		return this.kind;
	}
	
	public String getUnits()
	{
		return this.units;
	}
	
	public int getCount()
	{
		return this.count;
	}
	
	public int getIndex()
	{
		return this.index;
	}
	
	public int getOffset()
	{
		return this.offset;
	}
	
	@Override
	public String toString()
	{
		String[] strings = EchoSession.getStringTable();
		
		String d = this.info.getEvent();
		String a = this.info.getAttribute();
		String label = d + " " + a;
		
		int v = RefractionContext.getStatus();
		if(v == 0) EchoSession.setStringTable(new String[3]);
		return label;
	}
}
