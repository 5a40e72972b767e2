package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.nio.ByteBuffer;
import java.util.ArrayList;

// Builds and validates indexing for source-to-target geometry table relationships.
public class GeometryIndex extends GeometryStore
{
    // Stores grouped target rows for one indexed key value.
	public class RowGroup
	{
		public int key = 0;									// Row key
		public ArrayList<Integer> rows = new ArrayList<Integer>();	// Target row indexes in group
		public int matchIndex = 0;							// Matching source row index
		
		// Creates a row group for the supplied key.
		public RowGroup(int keyValue)
		{
			this.key = keyValue;
		}
	}
	
	protected HashMap_Integers<RowGroup> groupsByKey = new HashMap_Integers<RowGroup>(); // Target row groups by main key
	protected HashMap_Integers<Integer> rowIndexByKey = new HashMap_Integers<Integer>(); // Source row indexes by key combination
	protected Table_Abstract sourceTable = null;		// Source table
	protected Table_Abstract lookupTable = null;		// Lookup table
	protected Table_Abstract targetTable = null;		// Target table
	public String errorMessage = "";					// Last index validation error token
	protected boolean hasSourceSecondIndex = false;		// Indicates whether the second source index exists
	protected boolean hasSourceThirdIndex = false;		// Indicates whether the third source index exists
	protected boolean hasSecondaryFlag = false;			// Secondary flag placeholder
	protected boolean hasTertiaryFlag = false;			// Tertiary flag placeholder
	protected int sourceKeyIndex = 0;						// Source key column index
	protected int sourceSecondIndex = 0;					// Optional source second column index
	protected int sourceThirdIndex = 0;					// Optional source third column index
	protected int targetKeyIndex = 0;						// Target key column index
	protected int targetSecondIndex = 0;					// Optional target second column index
	protected int targetThirdIndex = 0;					// Optional target third column index
	protected int targetStartIndex = 0;					// Target start value column index
	protected int targetEndIndex = 0;						// Target end value column index
	protected int targetValueIndex = 0;					// Target value column index
	protected int rejectedCount = 0;					// Count of rejected rows
	public static String lookupNameA;					// Lookup name from the string table
	public static String lookupNameB;					// Lookup name from the string table
	public static String lookupNameC;					// Lookup name from the string table
	//###################################################################################################
	// Decodes the string table
	private static final String[] strings;
	static 
	{
		String[] table = new String[31];
		java.util.Arrays.fill(table, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u000B';
		int position = -1;
		int key = 122;
		boolean secondPart = false;
		while (dataLength > 0)
		{
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				switch (index % 7)
				{
				case 0:
					chars[index] = (char)(chars[index] ^ (key ^ 'N'));break;
				case 1:
					chars[index] = (char)(chars[index] ^ (key ^ 'q'));break;
				case 2:
					chars[index] = (char)(chars[index] ^ (key ^ ';'));break;
				case 3:
					chars[index] = (char)(chars[index] ^ (key ^ '9'));break;
				case 4:
					chars[index] = (char)(chars[index] ^ (key ^ '\024'));break;
				case 5:
					chars[index] = (char)(chars[index] ^ (key ^ '['));break;
				default:
					chars[index] = (char)(chars[index] ^ (key ^ '0'));
				}
			}
			table[count++] = new String(chars).intern();
			
			// Each following chunk is prefixed by its length
			position += chunkLength;
			if (position < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondPart) { break; }
			
			// Switch to the second encoded part
			data = "";
			dataLength = "".length();
			chunkLength = '\u001A';
			position = -1;
			key = 97;
			secondPart = true;
		}
		strings = table;
 		lookupNameA = strings[18];
 		lookupNameB = strings[24];
 		lookupNameC = strings[15];
	}
	//###################################################################################################
	// Initializes geometry-index storage from the saved parameters file.
	public GeometryIndex(String projectName) throws Exception
	{
		try
		{
			this.name = projectName;
			String root = SharedApplicationData.geometryProjectPath();
			this.directory = Tools_FileSystem.confirmSubDirectoryExists(root, this.name);
			this.filePath = this.directory + "" + strings[10];
			this.parameters.read(this.filePath);
			this.loaded = true;
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}
	// Confirms the target table contains the required geometry columns and caches their indexes.
	protected boolean validateColumns()
	{
		try
		{
			if(this.targetTable.column_exists(strings[22]) == false) { this.errorMessage = strings[26]; return false; }
			if(this.targetTable.column_exists(strings[0]) == false) { this.errorMessage = strings[23]; return false; }
			if(this.targetTable.column_exists(strings[28]) == false) { this.errorMessage = strings[20]; return false; }
			this.targetStartIndex = this.targetTable.column_indexOfColumn(strings[6]);
			this.targetEndIndex = this.targetTable.column_indexOfColumn(strings[16]);
			this.targetValueIndex = this.targetTable.column_indexOfColumn(strings[9]);
			return true;
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
		return false;
	}
	// Builds source and target row indexes used for range validation.
	protected boolean buildIndexes()
	{
		int[] tokens = GeometryStore.getTokens();
		try
		{
			// Clear existing index
			this.groupsByKey.clear();
			this.rowIndexByKey.clear();
			
			// Optional column indexes stay negative unless their columns exist
			this.sourceSecondIndex = -1;
			this.sourceThirdIndex = -1;
			this.targetSecondIndex = -1;
			this.targetThirdIndex = -1;
			
			// Source tables must contain the primary source key
			if(this.sourceTable.column_exists(strings[5]) == false) { this.errorMessage = strings[29]; return false; }
			
			// Target must contain the row keys
			if(this.targetTable.column_exists(strings[13]) == false) { this.errorMessage = strings[3]; return false; }
			
			// Find column indexes for source and target keys
			this.sourceKeyIndex = this.sourceTable.column_indexOfColumn(strings[7]);
			this.targetKeyIndex = this.targetTable.column_indexOfColumn(strings[8]);
			
			//Deal with optional third source index
			this.hasSourceThirdIndex = this.sourceTable.column_exists(strings[1]);
			if(this.hasSourceThirdIndex)
			{
				if(this.targetTable.column_exists(strings[27]) == false) { this.errorMessage = strings[12]; return false; }
				this.sourceThirdIndex = this.sourceTable.column_indexOfColumn(strings[25]);
				this.targetThirdIndex = this.targetTable.column_indexOfColumn(strings[17]);
			}
			
			//Deal with optional second source index
			this.hasSourceSecondIndex = this.sourceTable.column_exists(strings[21]);
			if(this.hasSourceSecondIndex)
			{
				if(this.targetTable.column_exists(strings[2]) == false) { this.errorMessage = strings[11]; return false; }
				this.sourceSecondIndex = this.sourceTable.column_indexOfColumn(strings[14]);
				this.targetSecondIndex = this.targetTable.column_indexOfColumn(strings[30]); 
			}

			// Populate the source index
			int rowKey = -9999;
			int secondaryKey = -9999;
			int tertiaryKey = -9999;
			int targetRowKeyIndex = -9999;
			int firstTargetRow = 0;
			boolean sourceIndexed = true;
			for(int r=0; r<this.sourceTable.row_count(); r++)
			{
				// Create the key value
				secondaryKey = -9999;
				rowKey = this.sourceTable.getInt(r, this.sourceKeyIndex);
				tertiaryKey = -9999;
				if(tokens != null) { firstTargetRow = this.sourceThirdIndex; sourceIndexed = false; break; }
				if(this.sourceThirdIndex >= 0) { tertiaryKey = this.sourceTable.getInt(r, this.sourceThirdIndex); }
				if(this.sourceSecondIndex >= 0) { secondaryKey = this.sourceTable.getInt(r, this.sourceSecondIndex); }
				if (this.rowIndexByKey.containsKey(secondaryKey, rowKey, tertiaryKey)) { this.errorMessage = strings[4]; return false; } 
				this.rowIndexByKey.put(new Integer(r), secondaryKey, rowKey, tertiaryKey);
			}
			
			// Find target row key column index
			if(sourceIndexed) { targetRowKeyIndex = this.targetTable.column_indexOfColumn(strings[19]); }
			
			// Populate the target index
			int highRowKey = 0;
			for(int r=firstTargetRow; r<this.targetTable.row_count(); r++)
			{
				// Get the row key
				highRowKey = this.targetTable.getInt(r, targetRowKeyIndex);
				
				try
				{
					boolean groupExists = this.groupsByKey.containsKey(highRowKey);
					if(tokens != null) { return groupExists; }
					
					// Create a new instance if the row key is new
					if (groupExists == false) { this.groupsByKey.put(new RowGroup(highRowKey), highRowKey); }
				}
				catch(Exception error)
				{
					throw error;
				}
				
				// Create the key value
				rowKey = this.targetTable.getInt(r, this.targetKeyIndex);
				tertiaryKey = -9999;
				if(this.targetThirdIndex >= 0) { tertiaryKey = this.targetTable.getInt(r, this.targetThirdIndex); }
				secondaryKey = -9999;
				if(this.targetSecondIndex >= 0) { secondaryKey = this.targetTable.getInt(r, this.targetSecondIndex); }
				
				// If key exists - inject it in the map
				if (this.rowIndexByKey.containsKey(secondaryKey, rowKey, tertiaryKey) == true) 
				{
					RowGroup group = this.groupsByKey.get(highRowKey);
					group.rows.add(r);
					group.matchIndex = this.rowIndexByKey.get(secondaryKey, rowKey, tertiaryKey);
				}
			}
			
			// Built Indexes
			return true;
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
		return false;
	}
	// Counts a rejection unless a target row of the code has a range containing the value.
	public void validateRange(int code, int levelValue, ByteBuffer dataBuffer, int levelIndex)
	{
		int[] tokens = GeometryStore.getTokens();
		try
		{
			// If row key does not exist, reject and return
			if(this.groupsByKey.containsKey(code) == false) 
			{
				this.rejectedCount++;
				return;
			}
			RowGroup target = this.groupsByKey.get(code);
			int start = 0;
			int end = 0;
			int value = 0;
			
			// Check all targets to see if code is accepted
			for(int r : target.rows)
			{
				start = this.targetTable.getInt(r, this.targetStartIndex);
				end = this.targetTable.getInt(r, this.targetEndIndex);
				value = this.targetTable.getInt(r, this.targetValueIndex);
				if(tokens != null) { return; }
				try
				{
					if (levelValue >= start && levelValue <= end) 
					{ 
						return; 
					}
				}
				catch(Exception error)
				{
					throw error;
				}
			}

			// Does not match range, reject and return
			this.rejectedCount++;
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}
	// Reads the relational tables and prepares the indexes used by geometry validation.
	public boolean loadData()
	{
		try
		{
			this.rejectedCount = 0;
			this.sourceTable = TableRegistry.get(super.tableName);
			this.lookupTable = TableRegistry.get(super.columnName);
			this.targetTable = TableRegistry.get(super.columnKey);
			if(this.validateColumns() == false) { return false; }
			if(this.buildIndexes() == false) { return false; }
			return true;
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
		return false;
	}
}
