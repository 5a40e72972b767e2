/*
 * Tests Ensemble and its header dictionary. gather() builds five traces with shot, channel and x
 * headers and two samples each, and column() reads one header back for every trace in its current
 * order. The first test sorts and filters that gather and tracks where each trace went by its x
 * value. The second test checks the dictionary's lookup by name, its failures on unknown or empty
 * names, and clear().
 */
package com.SoldeBex.Ensemble;

import static org.junit.Assert.*;

import com.SoldeBex.Data.DataType;

import org.junit.Test;

// Gathers: header access through the dictionary, sorting and filtering of traces.
public class EnsembleTest
{
	static final String T = "t", SHOT = "shot", CHAN = "chan", X = "x";

	// traces with (shot, channel) = (1,2) (0,5) (1,1) (0,5) (0,3); x numbers them 0..4
	static Ensemble gather() throws Exception
	{
		Ensemble e = new Ensemble();
		int[][] keys = {{1, 2}, {0, 5}, {1, 1}, {0, 5}, {0, 3}};
		for (int t = 0; t < keys.length; t++) e.addTrace();
		// x is the entry that later asserts read back to see where each original trace moved.
		Tools_Ensemble.setHeaderValue(e, T, X, 0, 0, 1);
		int shot = e.dictionary().addEntry(T, SHOT, DataType.Int);
		int chan = e.dictionary().addEntry(T, CHAN, DataType.Int);
		for (int t = 0; t < keys.length; t++)
		{
			e.trace(t).header().putInt(shot, keys[t][0]);
			e.trace(t).header().putInt(chan, keys[t][1]);
			e.trace(t).data().insertArray(new float[] {t, t + 1});
		}
		return e;
	}

	static int[] column(Ensemble e, String name) throws Exception
	{
		int index = e.dictionary().getEntryIndex(T, name);
		int[] v = new int[e.traceCount()];
		for (int t = 0; t < v.length; t++) v[t] = e.trace(t).header().getInt(index);
		return v;
	}

	@Test
	public void sortsByTwoKeysKeepingTiesInOrderAndFiltersByRange() throws Exception
	{
		Ensemble e = gather();
		// Sorted by shot and then channel: (0,3)=trace 4, (0,5)=1, (0,5)=3, (1,1)=2, (1,2)=0. The
		// tied traces 1 and 3 keep their input order.
		e.sortInt(0, T, SHOT, T, CHAN);
		assertArrayEquals(new int[] {4, 1, 3, 2, 0}, column(e, X));
		assertEquals(4.0f, e.trace(0).data().getSample(0), 0.0f);

		// The first argument is a start position. Positions 0 and 1 stay as they are, and only
		// {3,2,0} from position 2 on is sorted, to {0,2,3}.
		e.sortDouble(2, T, X);
		assertArrayEquals(new int[] {4, 1, 0, 2, 3}, column(e, X));

		// The channels in order are 3,5,2,1,5. Only the trace with channel 1 (x=2) goes, so
		// channels 2 and 5, the range's ends, are both kept.
		e.filter(T, CHAN, 5, 2);
		assertArrayEquals(new int[] {4, 1, 0, 3}, column(e, X));
	}

	@Test
	public void dictionaryFindsEntriesByNameAndReusesRemovedOnes() throws Exception
	{
		EnsembleHeaderDictionary d = new EnsembleHeaderDictionary();
		int a = d.addEntry(T, SHOT, DataType.Int);
		int b = d.addEntry(T, CHAN, DataType.Float);
		// Names match regardless of case, so the upper-case pair returns shot's index and adds
		// nothing.
		assertEquals(a, d.addEntry(T.toUpperCase(), SHOT.toUpperCase(), DataType.Int));
		assertEquals(b, d.getEntryIndex(T, CHAN));
		assertEquals(-9999, d.getEntryIndex_ReturnInvalid(T, X));
		try {d.getEntryIndex(T, X); fail();} catch (Exception expected) {}
		try {d.addEntry(T, "", DataType.Int); fail();} catch (Exception expected) {}

		d.clear();
		assertEquals(0, d.size());
		// After clear(), indices start again from 0.
		assertEquals(0, d.addEntry(T, CHAN, DataType.Float));
		assertEquals(1, d.addEntry(T, X, DataType.Int));
		assertEquals(2, d.size());
	}
}
