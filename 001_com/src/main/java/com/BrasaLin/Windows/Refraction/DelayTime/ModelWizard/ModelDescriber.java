/*
 * Builds the display label for a DelayModel: the parameter's text, plus that row's value and
 * auxiliary count when a row is selected. The selection from settings decides the side, shots when
 * enabled and receivers otherwise, and an out-of-range index leaves just the parameter text.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;

public class ModelDescriber
{
	DelayModel model;
	ParameterKind data;
	CallGuard settings;
	
	public ModelDescriber(DelayModel model, CallGuard settings)
	{
		this.settings = settings;
		this.model = model;
		data = model.getData();
	}
	
	public DelayModel getModel()
	{
		return model;
	}
	
	@Override
	public String toString()
	{
		try
		{
			String description = data.toString();
			RowSelection rs = settings.getRowSelection();
			// An enabled selection means the index is a shot: with 5 shots, index 4 adds a value,
			// index 5 or -1 leaves the plain text, and receivers are not consulted.
			if(rs.enabled)
			{
				int sn = settings.getShotCount();
				if(rs.index >=0 && rs.index < sn)
				{
					double v = model.getShotValue(rs.index);
					int ntr = model.getShotAux(rs.index);
					description = description + labels[4] + String.format(labels[2], v) + labels[1] + Integer.toString(ntr);
					return description;
				}
				return description;
			}
			// A disabled selection treats the same index as a receiver index.
			int rn = settings.getReceiverCount();
			if(rs.index >=0 && rs.index < rn)
			{
				double v = model.getReceiverValue(rs.index);
				int ntr = model.getReceiverAux(rs.index);
				description = description + labels[6] + String.format(labels[3], v) + labels[5] + Integer.toString(ntr);
				return description;
			}
			return description;
		}
		catch(Exception err)
		{
			// Any failure from the model getters is logged, and a fixed fallback label is returned
			// instead of throwing.
			ExceptionMonitor.add(err);
			return labels[0];
		}
	}
	
	private static final String[] labels;
	static{
		// Seven labels are filled from two encoded blobs by the same scheme as DelayModel's, using
		// this class's own mask.
		String[] ipush = new String[7];
		java.util.Arrays.fill(ipush, "");
		int nv = decodeStrings(ipush, 0, "", 5, 4);
		decodeStrings(ipush, nv, "", 4, 54);
		labels = ipush;
	}

	// Each encoded blob holds a first entry of the given length, then entries prefixed by their length
	private static int decodeStrings(String[] target, int nv, String cs, int tlen, int skey)
	{
		int csn = cs.length();
		int p = -1;
		while(csn > 0 && p < csn)
		{
			p++;
			char[] tbuf = cs.substring(p, p + tlen).toCharArray();
			for(int i = 0; i < tbuf.length; i++)
			{
				tbuf[i] = (char)(tbuf[i] ^ (skey ^ maskAt(i)));
			}
			target[nv++] = new String(tbuf).intern();
			p += tlen;
			if(p < csn) tlen = cs.charAt(p);
		}
		return nv;
	}

	private static int maskAt(int i)
	{
		switch(i % 7)
		{
			case 0: return 13;
			case 1: return 77;
			case 2: return 96;
			case 3: return 112;
			case 4: return 11;
			case 5: return 77;
			default: return 10;
		}
	}
}
