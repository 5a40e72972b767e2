package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

// ---------- ---------- ---------- ---------- ---------- ----------
// @class           DelayTimeWriter
// @description     Stores the delay-time columns of a shot or receiver table in the project
// ---------- ---------- ---------- ---------- ---------- ----------
public class DelayTimeWriter
{
	protected static DelayTimeWriter instance;

	public static DelayTimeWriter getInstance()
	{
		if (instance == null) instance = new DelayTimeWriter();
		return instance;
	}

	public void updateTimes(Table_Abstract table)
	{
		try
		{
			// A null table is ignored. A failing save is logged, not thrown, so the caller cannot
			// tell it apart from success.
			if (table != null) RefractionContext.getInstance().saveTable(table);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
