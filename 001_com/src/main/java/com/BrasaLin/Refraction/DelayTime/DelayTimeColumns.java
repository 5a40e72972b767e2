/*
 * Provides one lazily created table of twenty column entries. Each entry holds a name, label, unit
 * and symbol string, built from a prefix in the decoded message table plus the entry's index. The
 * static initializer fills messages and the public column constants before any instance exists,
 * and the constructor then reads its prefixes from that same table. Instance getters look up one
 * entry by index, and the static ...Of helpers route through getInstance, so callers need no
 * reference.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.BrasaLin.Refraction.RefractionContext;

public class DelayTimeColumns
{
	public static final String columnEleven;
	public static final String columnFive;
	public static final String columnFour;
	public static final String columnOne;
	public static final String columnSeven;
	public static final String columnSix;
	public static final String columnTen;
	public static final String columnThree;
	public static final String columnThirteen;
	public static final String columnTwo;
	public static final String columnZero;

	protected static DelayTimeColumns instance;

	public ColumnEntry[] entries;

	/**
	 * Fifteen decoded strings. Slots 8, 9, 12 and 14 are the entry prefixes, and the remaining
	 * eleven back the public column constants.
	 */
	private static final String[] messages;
	static
	{
		// decode the two encoded string blocks; the second uses another base
		String[] decoded = new String[15];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int length = "".length();
		char chunkLength = '\r';
		int offset = -1;
		int base = 3;
		boolean secondBlock = false;

		while (length > 0)
		{
			++offset;
			char[] chars = source.substring(offset, offset + chunkLength).toCharArray();

			for (int index = 0; index < chars.length; ++index)
			{
				int key;
				switch (index % 7)
				{
					case 0:
						key = 59;
						break;
					case 1:
						key = 73;
						break;
					case 2:
						key = 72;
						break;
					case 3:
						key = 87;
						break;
					case 4:
						key = 15;
						break;
					case 5:
						key = 33;
						break;
					default:
						key = 4;
						break;
				}
				chars[index] = (char) (chars[index] ^ (base ^ key));
			}

			decoded[count++] = new String(chars).intern();

			// Each chunk's length is stored in the char just before it, which is why offset is
			// incremented before every substring. When a block runs out, the loop either resets
			// for the second block or stops after it.
			if ((offset += chunkLength) < length)
			{
				chunkLength = source.charAt(offset);
				continue;
			}

			if (secondBlock)
			{
				break;
			}

			source = "";
			length = "".length();
			chunkLength = '\r';
			offset = -1;
			base = 48;
			secondBlock = true;
		}

		messages = decoded;
		columnOne = messages[1];
		columnTwo = messages[2];
		columnFive = messages[5];
		columnEleven = messages[11];
		columnZero = messages[0];
		columnSeven = messages[7];
		columnTen = messages[10];
		columnFour = messages[4];
		columnSix = messages[6];
		columnThree = messages[3];
		columnThirteen = messages[13];
		instance = null;
	}

	/**
	 * Builds all twenty entries from prefix plus index. For example, entry 3 gets messages[12] +
	 * "3" as its name, messages[8] + "3" as its label, and likewise for unit and symbol.
	 */
	protected DelayTimeColumns()
	{
		RefractionContext[] contexts = DataSources.getContexts();

		this.entries = new ColumnEntry[20];

		for (int i = 0; i < this.entries.length; ++i)
		{
			this.entries[i] = new ColumnEntry();
			this.entries[i].label = messages[8] + Integer.toString(i);
			this.entries[i].name = messages[12] + Integer.toString(i);
			this.entries[i].unit = messages[9] + Integer.toString(i);
			this.entries[i].symbol = messages[14] + Integer.toString(i);

			if (contexts != null)
			{
				break;
			}
		}
	}

	/**
	 * Creates the instance on the first call and reuses it afterwards. If construction throws, the
	 * stack trace is printed and null is returned; instance stays null, so the next call tries
	 * again.
	 */
	public static DelayTimeColumns getInstance()
	{
		try
		{
			try
			{
				if (DelayTimeColumns.instance == null)
				{
					DelayTimeColumns.instance = new DelayTimeColumns();
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}

			return DelayTimeColumns.instance;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();

			return null;
		}
	}

	/**
	 * c must be 0 to 19, the size of entries; any other index throws
	 * ArrayIndexOutOfBoundsException, and the same holds for the other getters.
	 */
	public String getName(int c)
	{
		return this.entries[c].name;
	}

	/**
	 * Resolves the shared instance on every call, so the first use of any ...Of helper also
	 * triggers creation.
	 */
	public static String nameOf(int c)
	{
		return getInstance().getName(c);
	}

	public String getUnit(int c)
	{
		return this.entries[c].unit;
	}

	public static String unitOf(int c)
	{
		return getInstance().getUnit(c);
	}

	public String getSymbol(int c)
	{
		return this.entries[c].symbol;
	}

	public static String symbolOf(int c)
	{
		return getInstance().getSymbol(c);
	}

	public String getLabel(int c)
	{
		return this.entries[c].label;
	}

	public static String labelOf(int c)
	{
		return getInstance().getLabel(c);
	}

	/**
	 * An inner, non-static class, so each entry belongs to the DelayTimeColumns instance that
	 * created it.
	 */
	protected class ColumnEntry
	{
		String name;
		String label;
		String unit;
		String symbol;
	}
}
