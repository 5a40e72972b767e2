package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationTab;

public class DelayTimeWindow extends DelayTimeBase implements ApplicationTab
{
	 @Override public String getDisplayName()    { return strings[13]; }
	 @Override public String getDescription2()   { return strings[1]; }
	 @Override public String getTooltip()      { return strings[7]; }
	 @Override public boolean isClosable()     { return true; }
	
	public DelayTimeWindow()
	{
		super(1000);
	}
	
	@Override
	public void updateShotDelays()
	{
		try 
		{
			if (this.ensemble.traceCount() < 1) return;
			
			RefractionContext context = RefractionContext.instance();
			String col_DT = Pecos.getColNameDT(this.layer);
			
			EnsembleHeaderDictionary U = this.ensemble.dictionary();
			int dindex = U.getEntryIndex(strings[2], strings[9]);
			dindex = U.getEntryIndex(strings[4], strings[8]);
			int sindex = 0;
			sindex = U.getEntryIndex(strings[0], strings[11]);
			double amp = Tools_Widget.extractDouble(this.percentField, 50.0, 10.0, 100.0);
			amp *=  0.01;
			
			HashMap_Integer map_A = context.shotIndexMap();
			Table_Abstract shotTable = context.shotTable();
			
			EnsembleTrace trc;
			
			int r_col_DT = shotTable.column_indexOfColumn(col_DT);
			
			for (int v = 0; v < this.ensemble.traceCount(); v++)
			{
				trc       = this.ensemble.trace(v);
				int A_row = map_A.get(trc.A);

				double q = trc.header().getDouble(dindex);
				double T = trc.header().getDouble(sindex);
				
				if ((q > -300.0) && (q < 300.0))
				{
					double t = T + amp * q;
					t = Math.max(t, 0.0);
					shotTable.putDouble(A_row, r_col_DT, t);
					
					changeLog().record(strings[0], col_DT, trc.A, t);
				}
			}
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	@Override
	public void updateReceiverDelays()
	{
		try 
		{
			if (this.ensemble.traceCount() < 1) return;
			
			RefractionContext context = RefractionContext.instance();
			String col_DT = Pecos.getColNameDT(this.layer);
			
			EnsembleHeaderDictionary U = this.ensemble.dictionary();
			int dindex = U.getEntryIndex(strings[10], strings[5]);
			dindex = U.getEntryIndex(strings[6], strings[3]);
			int rindex = 0;
			rindex = U.getEntryIndex(strings[12], strings[14]);
			double amp = Tools_Widget.extractDouble(this.percentField, 50.0, 10.0, 100.0);
			amp *=  0.01;
			
			HashMap_Integer map_B = context.receiverIndexMap();
			Table_Abstract rcvrTable = context.receiverTable();
			
			EnsembleTrace trc;
			
			int r_col_DT = rcvrTable.column_indexOfColumn(col_DT);
			
			for (int v = 0; v < this.ensemble.traceCount(); v++)
			{
				trc       = this.ensemble.trace(v);
				int B_row = map_B.get(trc.A);
				
				double p = trc.header().getDouble(dindex);
				double R = trc.header().getDouble(rindex);
				
				if ((p > -300.0) && (p < 300.0))
				{
					double t = R + amp * p;
					t = Math.max(t, 0.0);
					rcvrTable.putDouble(B_row, r_col_DT, t);
					
					changeLog().record(strings[12], col_DT, trc.A, t);
				}
			}
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	private static final String[] strings;
    
	// Decodes the packed string table: each segment is preceded by its length
	// and masked with a per-part key combined with a seven-entry cycle.
	static
	{
		String[] table = new String[15];
		java.util.Arrays.fill(table, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char segmentLength = '\u0004';
		int pos = -1;
		int key = 31;
		boolean lastPart = false;
		
		while (packedLength > 0)
		{
			pos++;
			char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0:  mask = 30;  break;
					case 1:  mask = 1;   break;
					case 2:  mask = 34;  break;
					case 3:  mask = 45;  break;
					case 4:  mask = 11;  break;
					case 5:  mask = 66;  break;
					default: mask = 125; break;
				}
				chars[i] = (char)(chars[i] ^ (key ^ mask));
			}
			table[count++] = new String(chars).intern();
			
			pos += segmentLength;
			if (pos < packedLength)
			{
				segmentLength = packed.charAt(pos);
				continue;
			}
			if (lastPart)
				break;
			
			packed = "";
			packedLength = packed.length();
			segmentLength = '/';
			pos = -1;
			key = 64;
			lastPart = true;
		}
		strings = table;
	}
}
