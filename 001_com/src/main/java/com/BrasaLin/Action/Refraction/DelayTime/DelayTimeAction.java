package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.EntryStore;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Sets a fixed delay time on a source entry of the project's entry store: the entry named
 * sourceName (with its shot count and single-shot flag) gets delayTime (ms) for all its values.
 * Without a source name, a new entry is added under the next free name.
 */
public class DelayTimeAction extends ActionBase
{
	public boolean singleShot = false;
	public int shotCount = 1;
	public String sourceName = null;
	public float delayTime = 20.0f;
	/** Selection the change is meant for, and the picking options (kept with the action). */
	public Object target = null;
	public boolean primaryOption = false;
	public boolean firstOption = false;
	public boolean secondOption = false;
	public boolean thirdOption = false;

	@Override
	public boolean execute(IProgressMonitor progress)
	{
		try
		{
			EntryStore store = RefractionContext.instance().getEntryStore();
			if (store == null)
			{
				failed = true;
				return false;
			}
			EntryStore.Entry entry;
			if (sourceName == null)
			{
				// Starts at the entry count plus one and counts up past names already taken with
				// this shot count and flag, e.g. 3 entries with "4" taken give "5".
				int n = store.entries.size() + 1;
				while (store.findEntry(Integer.toString(n), shotCount, singleShot) != null) n++;
				entry = store.addEntry(Integer.toString(n), 0, shotCount, singleShot);
			}
			else
			{
				// Name, shot count and single-shot flag must all match; without a match no entry
				// is created and the action fails.
				entry = store.findEntry(sourceName, shotCount, singleShot);
				if (entry == null)
				{
					failed = true;
					return false;
				}
			}
			// An entry without values is only marked modified.
			if (entry.values != null)
				java.util.Arrays.fill(entry.values, Math.round(delayTime));
			entry.modified = true;
			percentDone = 100.0;
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			failed = true;
			failureReason = ex.getMessage();
			return false;
		}
	}
}
