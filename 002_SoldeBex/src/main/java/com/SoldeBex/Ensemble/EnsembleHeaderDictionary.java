package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class EnsembleHeaderDictionary implements Serializable
{
	protected ArrayList<Entry> entries;
	protected ArrayList<Entry> removedEntries;


	public EnsembleHeaderDictionary()
	{
		entries = new ArrayList<Entry>();


		removedEntries = new ArrayList<Entry>();

	}	

	protected EnsembleHeaderDictionary(EnsembleHeaderDictionary original, ArrayList<Entry> entryListIn) throws Exception
	{
		ExceptionMonitor[] arrayOfExceptionMonitor = Ensemble.getMonitors();

		entries = new ArrayList<Entry>();

		
		removedEntries = new ArrayList<Entry>();

		try{
			Iterator<Entry> iterator = entryListIn.iterator();
			while (true)
			{
				if (iterator.hasNext())
				{
					Entry item = iterator.next();
					try
					{
						addEntry(item.tableName, item.columnName, item.dataType, item.count);
					}
					catch (Exception e)
					{
						throw unwrapException(e);
					}
					// Without monitors the remaining input entries are handed to the index pass below
					if (arrayOfExceptionMonitor == null)
					{
						break;
					}
					continue;
				}
				iterator = entries.iterator();
				break;
			}
			while (iterator.hasNext())
			{
				Entry item = iterator.next();
				try
				{
					item.index = original.getEntryIndex(item.tableName, item.columnName);
				}
				catch (Exception e)
				{
					throw unwrapException(e);
				}
				if (arrayOfExceptionMonitor == null)
				{
					return;
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public int size()
	{
		return entries.size();
	}

	public Entry getEntry(int i) throws Exception
    {
		try
		{
	       return entries.get(i);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
    }

    public void clear()
    {
    	ExceptionMonitor[] arrayOfExceptionMonitor = Ensemble.getMonitors();
    	try
    	{
	    	removedEntries.clear();
	    	for (Entry entry : entries)
	        {
	    		removedEntries.add(entry);
	    		if (arrayOfExceptionMonitor == null)
	    		{
	    			return;
	    		}
	        }
	        entries.clear();
    	}
    	catch (Exception ex)
    	{
    		ExceptionMonitor.add(ex);
    	}
    }

	public EnsembleHeaderDictionary createExactCopy() throws Exception
	{
		try
		{
			return new EnsembleHeaderDictionary(this, entries);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public boolean compare(EnsembleHeaderDictionary other)
	{
		ExceptionMonitor[] arrayOfExceptionMonitor = Ensemble.getMonitors();

		try
		{
			if (other == null)
			{
				return false;
			}
			for (Entry myEntry : entries)
			{
				if (arrayOfExceptionMonitor == null)
				{
					break;
				}
				if (other.containsEntry(myEntry.tableName, myEntry.columnName))
				{
					if (other.getEntryIndex(myEntry.tableName, myEntry.columnName) != getEntryIndex(myEntry.tableName, myEntry.columnName))
					{
						return false;
					}
				}
				else
				{
					return false;
				}
			}
			for (Entry theirEntry : other.getList())
			{
				boolean containsTheirEntry = containsEntry(theirEntry.tableName, theirEntry.columnName);
				if (arrayOfExceptionMonitor == null)
				{
					return containsTheirEntry;
				}
				if (containsTheirEntry)
				{
					if (other.getEntryIndex(theirEntry.tableName, theirEntry.columnName) != getEntryIndex(theirEntry.tableName, theirEntry.columnName))
					{
						return false;
					}
				}
				else
				{
					return false;
				}
			}
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return false;
	}

	protected ArrayList<Entry> getList()
	{
		return entries;
	}

	public ArrayList<Entry> getListOfColumns(String tableName) throws Exception
	{
		ExceptionMonitor[] arrayOfExceptionMonitor = Ensemble.getMonitors();

		try
		{
			ArrayList<Entry> columnList = new ArrayList<Entry>();
			for (Entry entry : entries)
			{
				if (tableName.equals(entry.tableName))
				{
					columnList.add(entry);
				}
				if (arrayOfExceptionMonitor == null)
				{
					break;
				}
			}
			return columnList;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public ArrayList<String> getListOfColumnNames(String tableName, String startOfColumnName) throws Exception
	{
		ExceptionMonitor[] arrayOfExceptionMonitor = Ensemble.getMonitors();

		try
		{
			ArrayList<String> list = new ArrayList<String>();
			startOfColumnName = startOfColumnName.toUpperCase();
			for (Entry entry : entries)
			{
				if (arrayOfExceptionMonitor == null)
				{
					return list;
				}
				try
				{
					if (tableName.equals(entry.tableName))
					{
						try
	                	{
							if (entry.columnName.toUpperCase().startsWith(startOfColumnName))
							{
								list.add(entry.columnName);
							}
	                	}
	                	catch (Exception localException1)
	                	{
	                		throw unwrapException(localException1);
	                	}
					}
				}
				catch (Exception e) {
					throw unwrapException(e);
				}
			}
			Collections.sort(list);
			return list;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public ArrayList<String> getListOfColumnNames(String tableName) throws Exception
	{
		ExceptionMonitor[] arrayOfExceptionMonitor = Ensemble.getMonitors();

		try
		{
			ArrayList<String> list = new ArrayList<String>();
			for (Entry entry : entries)
			{
				if (arrayOfExceptionMonitor == null)
				{
					return list;
				}
				try
				{
					if (tableName.equals(entry.tableName))
					{
						list.add(entry.columnName);
					}
				}
				catch (Exception e) {
					throw unwrapException(e);
				}
			}
			Collections.sort(list);
			return list;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public ArrayList<String> getListOfFirstBreakNames() throws Exception
	{
		ExceptionMonitor[] arrayOfExceptionMonitor = Ensemble.getMonitors();

		try
		{
			ArrayList<String> list = new ArrayList<String>();
			for (Entry entry : entries)
			{
				if (arrayOfExceptionMonitor == null)
				{
					return list;
				}
				try
				{
					if (entry.tableName.equalsIgnoreCase(stringTable[4]))
					{
						try
						{
							if (entry.columnName.startsWith(stringTable[3]))
							{
								list.add(entry.columnName);
							}
						}
						catch (Exception localException1)
						{
							throw unwrapException(localException1);
						}
					}
				}
				catch (Exception e) {
					throw unwrapException(e);
				}
			}
			Collections.sort(list);
			return list;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public ArrayList<String> getListOfTableNames() throws Exception
	{
		ExceptionMonitor[] arrayOfExceptionMonitor = Ensemble.getMonitors();

		try
		{
			ArrayList<String> list = new ArrayList<String>();
			HashMap<String, String> tableNameTable = new HashMap<String, String>();
			for (Entry entry : entries)
			{
				if (arrayOfExceptionMonitor == null)
				{
					return list;
				}
				try
				{
					if (!entry.tableName.equalsIgnoreCase(stringTable[0]))
					{
						try {
				    		if (!tableNameTable.containsKey(entry.tableName))
							{
								tableNameTable.put(entry.tableName, entry.tableName);
								list.add(entry.tableName);
							}
				    	}
				    	catch(Exception exception)
				    	{
				    		throw unwrapException(exception);
				    	}
					}
				}
				catch (Exception e) {
					throw unwrapException(e);
				}
			}
			Collections.sort(list);
			return list;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public boolean containsEntry(String tableName, String columnName) throws Exception
	{
		ExceptionMonitor[] arrayOfExceptionMonitor = Ensemble.getMonitors();

		try
		{
			boolean x;
			if ((tableName == null) || (columnName == null))
			{
				return false;
			}
			for (Entry entry : entries)
			{
				try {
					x = tableName.equalsIgnoreCase(entry.tableName);
					if (arrayOfExceptionMonitor == null)
					{
						return x;
					}
					if ((x) && 
							(columnName.equalsIgnoreCase(entry.columnName)))
					{
						return true;
					}
				} catch (Exception e) {
					throw unwrapException(e);
				}
			}
			return false;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public int addEntry(String tableName, String columnName, DataType dataType) throws Exception
	{
		return addEntry(tableName, columnName, dataType, 1);
	}

	public int addEntry(String tableName, String columnName, DataType dataType, int count) throws Exception
	{
		ExceptionMonitor[] arrayOfExceptionMonitor = Ensemble.getMonitors();

		try
		{
			boolean foundRemovedEntry = false;
			if (dataType == DataType.Long)
			{
				int z = 0;
				z++;
			}
			if ((tableName.length() < 1) || (columnName.length() < 1))
			{
				throw new Exception(stringTable[5]);
			}
			Iterator<Entry> localIterator1 = entries.iterator();
			boolean stoppedEarly = false;
			while (localIterator1.hasNext())
			{
				Entry entry;
				try {
					entry = localIterator1.next();
					foundRemovedEntry = tableName.equalsIgnoreCase(entry.tableName);
					if (arrayOfExceptionMonitor == null)
					{
						stoppedEarly = true;
						break;
					}
					if ((foundRemovedEntry) && 
							(columnName.equalsIgnoreCase(entry.columnName)))
					{
						return entry.index;
					}
				} catch (Exception e) {
					throw unwrapException(e);
				}
			}
			if (!stoppedEarly)
			{
				localIterator1 = removedEntries.iterator(); 
				foundRemovedEntry = localIterator1.hasNext();
			}
			while (foundRemovedEntry)
			{
				Entry removedEntry = localIterator1.next();
				if (arrayOfExceptionMonitor == null)
				{
					entries.add(removedEntry);
					return removedEntry.index;
				}
				if ((tableName.equalsIgnoreCase(removedEntry.tableName)) && 
						(columnName.equalsIgnoreCase(removedEntry.columnName)) && (dataType == removedEntry.dataType))
				{
					removedEntry.index = entries.size();
					entries.add(removedEntry);
					removedEntries.remove(removedEntry);
					return removedEntry.index;
				}
				foundRemovedEntry = localIterator1.hasNext();
			}
			Entry newEntry = new Entry(tableName, columnName, dataType, entries.size(), count);
			entries.add(newEntry);
			return newEntry.index;
			
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public DataType getPreferredType(String tableName, String columnName) throws Exception
	{
		ExceptionMonitor[] arrayOfExceptionMonitor = Ensemble.getMonitors();

		try
		{
			for (Entry entry : entries)
			{
				try {
					if ((tableName.equalsIgnoreCase(entry.tableName)) && 
							(columnName.equalsIgnoreCase(entry.columnName)))
					{
						return entry.dataType;
					}
				} catch (Exception e) {
					throw unwrapException(e);
				}
				if (arrayOfExceptionMonitor == null)
				{
					break;
				}
			}
			throw new Exception(stringTable[1]);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public int getEntryIndex(String tableName, String columnName) throws Exception
	{
		ExceptionMonitor[] arrayOfExceptionMonitor = Ensemble.getMonitors();

		try
		{
			for (Entry entry : entries)
			{
				try {
					if ((tableName.equalsIgnoreCase(entry.tableName)) && 
							(columnName.equalsIgnoreCase(entry.columnName)))
					{
						return entry.index;
					}
				} catch (Exception e) {
					throw unwrapException(e);
				}
				if (arrayOfExceptionMonitor == null)
				{
					break;
				}
			}
			throw new Exception(stringTable[1]);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public int getIndexInListArray(String tableName, String columnName) throws Exception
	{
		ExceptionMonitor[] arrayOfExceptionMonitor = Ensemble.getMonitors();

		try
		{
			for (int x = 0; x < entries.size(); x++)
			{
				Entry entry = entries.get(x);
				try {
					if ((tableName.equalsIgnoreCase(entry.tableName)) && 
							(columnName.equalsIgnoreCase(entry.columnName)))
					{
						return x;
					}
				} catch (Exception e) {
					throw unwrapException(e);
				}
				if (arrayOfExceptionMonitor == null) {
					break;
				}
			}
			throw new Exception(stringTable[2]);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public int getEntryIndex_ReturnInvalid(String tableName, String columnName) throws Exception
	{
		ExceptionMonitor[] arrayOfExceptionMonitor = Ensemble.getMonitors();

		try
		{
			boolean x;
			for (Entry entry : entries)
			{
				try {
					x = tableName.equalsIgnoreCase(entry.tableName);
					if (arrayOfExceptionMonitor == null)
					{
						return x ? 1 : 0;
					}
					if ((x) && 
							(columnName.equalsIgnoreCase(entry.columnName)))
					{
						return entry.index;
					}
				} catch (Exception e) {
					throw unwrapException(e);
				}
			}
			return -9999;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public static class Entry implements Serializable
	{
		public String tableName;
		public String columnName;
		public int count = 1;
		public DataType dataType;
		public int index = -999999;
		public DataType declaredType;
		public int offset = -999;
		

		public Entry(String tableNameIn, String columnNameIn, DataType dataTypeIn, int indexIn)
		{
			tableName = tableNameIn;
			columnName = columnNameIn;
			dataType = dataTypeIn;
			index = indexIn;

			int nameMatches = 0;
			if ((columnName.equals(lookupStrings[2])) || 
					(columnName.equals(lookupStrings[1])))
			{
				nameMatches++;
			}
			if (nameMatches == 0)
			{
				nameMatches++;
			}
		}

		public Entry(String tableNameIn, String columnNameIn, DataType dataTypeIn, int indexIn, int countIn)
		{
			tableName = tableNameIn;
			columnName = columnNameIn;
			dataType = dataTypeIn;
			index = indexIn;
			count = countIn;

			int nameMatches = 0;
			if ((columnName.equals(lookupStrings[0])) || 
					(columnName.equals(lookupStrings[3])))
			{
				nameMatches++;
			}
			if (nameMatches == 0)
			{
				nameMatches++;
			}
		}
		
		public Entry createExactCopy()
		{
			return new Entry(tableName, columnName, dataType, index, count);
		}

		private static final String[] lookupStrings;

		// Decodes the packed, XOR-encoded string table
		static
		{
			String[] decoded = new String[4];
			java.util.Arrays.fill(decoded, "");
			int stored = 0;
			String packed = "";
			int packedLength = "".length();
			char chunkLength = '\t';
			int position = -1;
			outer:
			while (packedLength > 0)
			{
				int key = 2;
				position++;
				String chunk = packed.substring(position, position + chunkLength);
				int phase = -1;
				while (true)
				{
					char[] chars = chunk.toCharArray();
					for (int k = 0; k < chars.length; k++)
					{
						int mask;
						switch (k % 7)
						{
							case 0:
								mask = 78;
								break;
							case 1:
								mask = 61;
								break;
							case 2:
								mask = 49;
								break;
							case 3:
								mask = 86;
								break;
							case 4:
								mask = 76;
								break;
							case 5:
								mask = 4;
								break;
							default:
								mask = 98;
								break;
						}
						chars[k] = (char) (chars[k] ^ (key ^ mask));
					}
					String value = new String(chars).intern();
					switch (phase)
					{
						case 0:
							decoded[stored++] = value;
							if ((position += chunkLength) < packedLength)
							{
								chunkLength = packed.charAt(position);
								break;
							}
							break outer;
						default:
							decoded[stored++] = value;
							if ((position += chunkLength) < packedLength)
							{
								chunkLength = packed.charAt(position);
								continue outer;
							}
							packed = "";
							packedLength = "".length();
							chunkLength = '\t';
							position = -1;
							break;
					}
					key = 27;
					position++;
					chunk = packed.substring(position, position + chunkLength);
					phase = 0;
				}
			}
			lookupStrings = decoded;
		}
	}

	private static Exception unwrapException(Exception paramException)
	{
		return paramException;
	}
	
	private static final String[] stringTable;

	// Decodes the packed, XOR-encoded string table
	static
	{
		String[] decoded = new String[6];
		java.util.Arrays.fill(decoded, "");
		int stored = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0004';
		int position = -1;
		outer:
		while (packedLength > 0)
		{
			int key = 39;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int phase = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				for (int k = 0; k < chars.length; k++)
				{
					int mask;
					switch (k % 7)
					{
						case 0:
							mask = 105;
							break;
						case 1:
							mask = 102;
							break;
						case 2:
							mask = 65;
							break;
						case 3:
							mask = 15;
							break;
						case 4:
							mask = 96;
							break;
						case 5:
							mask = 29;
							break;
						default:
							mask = 107;
							break;
					}
					chars[k] = (char) (chars[k] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (phase)
				{
					case 0:
						decoded[stored++] = value;
						if ((position += chunkLength) < packedLength)
						{
							chunkLength = packed.charAt(position);
							break;
						}
						break outer;
					default:
						decoded[stored++] = value;
						if ((position += chunkLength) < packedLength)
						{
							chunkLength = packed.charAt(position);
							continue outer;
						}
						packed = "";
						packedLength = "".length();
						chunkLength = '\u0005';
						position = -1;
						break;
				}
				key = 73;
				position++;
				chunk = packed.substring(position, position + chunkLength);
				phase = 0;
			}
		}
		stringTable = decoded;
	}

}
