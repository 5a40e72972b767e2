package com.BrasaLin.Geometry;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Windows.ASCII.AsciiLoader;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;

public class GeometryStore
{
	//static strings
	public static String tableName;
	public static String columnName;
	public static String columnKey;
	public static String altSuffix;
	public static String suffix;

	//protected properties
	protected boolean loaded = false;
	protected String name;
	protected String directory;
	protected String filePath;

	//protected objects
	protected ParameterTree						parameters		= new ParameterTree();

	//public objects
	public HashMap<String,Table_Abstract>		tables			= new HashMap<String, Table_Abstract>();

	//protected objects
	protected HashMap<String,AsciiLoader>		asciiTables		= new HashMap<String,AsciiLoader>();

	//isLoaded property
	public boolean isLoaded()
	{
		return this.loaded;
	}

	//name property
	public String getName()
	{
		return this.name;
	}

	//directory property
	public String getDirectory()
	{
		return this.directory;
	}

	//parameters property
	public ParameterTree getParameters()
	{
		return this.parameters;
	}

	//saveParameters method
	public void saveParameters()
	{
		try { this.parameters.save(this.filePath); }
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	//setValue method
	public void setValue(String parameterName,String parameterValue)
	{
		try
		{
			String name = parameterName + suffix;
			this.parameters.string_put(name,parameterValue);
			this.saveParameters();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//getValue method
	public String getValue(String parameterName)
	{
		String result = lookupStrings[0];

		try
		{
			String name = parameterName + suffix;
			result = this.parameters.string_get(name,lookupStrings[0]);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return result;
	}

	//setAltValue method
	public void setAltValue(String parameterName,String parameterValue)
	{
		try
		{
			String name = parameterName + altSuffix;
			this.parameters.string_put(name,parameterValue);
			this.saveParameters();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//getAltValue method
	public String getAltValue(String parameterName)
	{
		String result = lookupStrings[0];

		try
		{
			String name = parameterName + altSuffix;

			if(!this.parameters.string_exists(name))
			{
				String searchPath = this.directory + "" + parameterName + lookupStrings[5];
				this.parameters.string_put(name,searchPath);
			}

			result = this.parameters.string_get(name,lookupStrings[6]);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return result;
	}

	//loadTable method
	public AsciiLoader loadTable(String alias)
	{
		AsciiLoader newTable = null;

		try
		{
			if(!this.asciiTables.containsKey(alias))
			{
				//open the ascii file
				AsciiLoader pedLoad = new AsciiLoader();
				String pedPath = this.getAltValue(alias);

				if(Tools_FileSystem.exists_file(pedPath))
				{
					pedLoad.load(pedPath);
				}

				pedLoad.modified = false;
				this.asciiTables.put(alias,pedLoad);
			}

			newTable = this.asciiTables.get(alias);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return newTable;
	}

	//getFile method: reads the data file of the alias into a table with the alias' column layout
	public Table_Abstract getFile(String alias)
	{
		Table_Memory table = new Table_Memory();

		try
		{
			this.tables.put(alias,table);
			AsciiLoader layout = this.loadTable(alias);
			String path = this.getValue(alias);

			if(Tools_FileSystem.exists_file(path) && layout.prepareTable(table))
			{
				BufferedReader reader = new BufferedReader(new FileReader(path));
				try
				{
					String line;
					while((line = reader.readLine()) != null) layout.appendRow(table,line,-999999);
				}
				finally
				{
					reader.close();
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return table;
	}

	//save method: commits the column layouts and the parameters
	public void save()
	{
		this.saveAllTables();
		this.saveParameters();
	}

	//close method: forgets the tables read
	public void close()
	{
		this.asciiTables.clear();
		this.tables.clear();
		this.loaded = false;
	}

	//showTable method: makes the tables read available to the session by their names
	public void showTable()
	{
		for(String alias:this.tables.keySet())
		{
			TableRegistry.put(alias,this.tables.get(alias));
		}
	}

	//saveAllTables method
	public void saveAllTables()
	{
		int[] tokens = getTokens();

		try
		{
			for(String alias:this.asciiTables.keySet())
			{
				AsciiLoader table = this.loadTable(alias);
				String filePath = this.getAltValue(alias);
				table.save(filePath);

				//with tokens set only the first table is saved
				if(tokens != null) return;
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


//Encoded Strings
//START
	private static int[] tokens;

	private static final String[] lookupStrings;
	static
	{
		String[] tempStrings = new String[8];
		java.util.Arrays.fill(tempStrings, "");
		int tempStringsIndex = 0;
		String encodedData = "";
		int dataLength = "".length();
		char dataTokenLength = '\u0005';
		setTokens(null);
		int tokenIndex = -1;
		int key = 74;
		boolean lastBlock = false;
		while (dataLength > 0)
		{
			tokenIndex++;
			char[] chars = encodedData.substring(tokenIndex, tokenIndex + dataTokenLength).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0:
						mask = 36;
						break;
					case 1:
						mask = 106;
						break;
					case 2:
						mask = 51;
						break;
					case 3:
						mask = 116;
						break;
					case 4:
						mask = 40;
						break;
					case 5:
						mask = 80;
						break;
					default:
						mask = 48;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			tempStrings[tempStringsIndex++] = new String(chars).intern();
			tokenIndex += dataTokenLength;
			if (tokenIndex < dataLength)
			{
				dataTokenLength = encodedData.charAt(tokenIndex);
				continue;
			}
			if (lastBlock) break;

			//switch to the second block of encoded data
			encodedData = "";
			dataLength = "".length();
			dataTokenLength = '\u0005';
			tokenIndex = -1;
			key = 59;
			lastBlock = true;
		}
		lookupStrings = tempStrings;
		tableName = lookupStrings[1];
		columnName = lookupStrings[4];
		columnKey = lookupStrings[7];
		altSuffix = lookupStrings[2];
		suffix = lookupStrings[3];
	}

	public static void setTokens(int[] values)
	{
		tokens = values;
	}

	public static int[] getTokens()
	{
		return tokens;
	}
//END
}
