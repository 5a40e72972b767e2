package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;

import javax.swing.JLabel;

public class GroupSummary 
{
	protected Ensemble ensemble;
	protected EnsembleGroupManager groups = new EnsembleGroupManager();
	protected int groupIndex;
	protected boolean valid = false;
	
	/** One row per group */
	protected Table_Abstract summaryTable;
	protected int groupColumn;
	protected int minColumn;
	protected int maxColumn;
	
	/** One row per trace belonging to the current group */
	protected Table_Abstract traceTable;
	protected int traceIndexColumn;
	protected int sourceColumn;
	protected int channelColumn;
	protected int stackColumn;
	protected int offsetColumn;
	protected int startTimeColumn;
	protected int endTimeColumn;
	
	/** Trace count of current group (i.e. rows in traceTable) */
	protected int traceCount = 0;
	
	/** Per-trace key values of the current group; the first traceCount entries are valid */
	protected int[] primaryKeys = new int[1000];
	protected int[] secondaryKeys = new int[1000];
	
	
	/************************************************************************************************/
	/** Constructor                                                                                 */
	/************************************************************************************************/
	public GroupSummary(Ensemble ensemble)
	{
		try
		{
			this.ensemble = ensemble;
			
			traceTable = new Table_Memory();
			traceTable.setName(strings[10]);
			traceIndexColumn = traceTable.column_append(strings[19], DataType.Int);
			sourceColumn = traceTable.column_append(strings[8], DataType.Int);
			channelColumn = traceTable.column_append(strings[1], DataType.Int);
			stackColumn = traceTable.column_append(strings[9], DataType.Int);
			offsetColumn = traceTable.column_append(strings[6], DataType.Int);
			startTimeColumn = traceTable.column_append(strings[16], DataType.Long);
			endTimeColumn = traceTable.column_append(strings[21], DataType.Long);
			
			summaryTable = new Table_Memory();
			summaryTable.setName(strings[14]);
			groupColumn = summaryTable.column_append(strings[10], DataType.Int);
			minColumn = summaryTable.column_append(strings[11], DataType.Int);
			maxColumn = summaryTable.column_append(strings[17], DataType.Int);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/************************************************************************************************/
	/** Accessor for the table of traces for the current group                                      */
	/************************************************************************************************/
	public Table_Abstract getTraceTable()
	{
		return traceTable;
	}
	
	/************************************************************************************************/
	/** Accessor for the summary table of all groups                                                */
	/************************************************************************************************/
	public Table_Abstract getSummaryTable()
	{
		return summaryTable;
	}
	
	/************************************************************************************************/
	/** Accessor for current group index                                                            */
	/************************************************************************************************/
	public int getGroupIndex()
	{
		return groupIndex;
	}
	
	/************************************************************************************************/
	/** Accessor to set the current group index.  This rebuilds the trace table of the current      */
	/** group.                                                                                      */
	/************************************************************************************************/
	public void setGroupIndex(int groupIndex)
	{
		this.groupIndex = groupIndex;
		buildTraceTable();
	}
	
	/************************************************************************************************/
	/** Accessor for valid; indicates whether groups could be found                                 */
	/************************************************************************************************/
	public boolean isValid()
	{
		return valid;
	}
	
	/************************************************************************************************/
	/** Updates the text of a label (generally a JLabel) with information from this table.          */
	/************************************************************************************************/
	public void updateLabel(JLabel label)
	{
		try
		{
			if (!valid)
			{
				label.setText(strings[2]);
				label.setForeground(Color.red);
				return;
			}
		
			clampGroupIndex();
			EnsembleGroupManager.GroupInfo group = groups.groups.get(groupIndex);
			label.setForeground(Color.blue);
			label.setText(String.format(strings[7], group.header));
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/************************************************************************************************/
	/** Ensures that the group id is within the valid range (disregarded if valid is false).        */
	/************************************************************************************************/
	protected void clampGroupIndex()
	{
		try
		{
			if (!valid)
				return;
			
			groupIndex = Math.max(groupIndex, 0);
			groupIndex = Math.min(groupIndex, groups.groups.size() - 1); 
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/************************************************************************************************/
	/** Loads the groups, valid status, and the current group trace table                           */
	/************************************************************************************************/
	public void loadGroups()
	{
		try
		{
			groupIndex = 0;
			groups.setParentEnsemble(ensemble);
			groups.prepareGroupsBasedOnInteger(strings[15], strings[0]);
			valid = (groups.groups.size() > 0);
			
			if (!valid)
				return;
		
			buildSummary();
			buildTraceTable();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/************************************************************************************************/
	/** Fills in the summary table                                                                  */
	/************************************************************************************************/
	public void buildSummary()
	{
		try
		{
			summaryTable.row_clear(false);
			if (!valid)
				return;
		
			for (int groupi=0; groupi<groups.groups.size(); groupi++)
			{
				EnsembleGroupManager.GroupInfo group = groups.groups.get(groupi);
				int groupId = group.header;
				Ensemble groupEnsemble = group.ensemble;
				int groupColumn = groupEnsemble.dictionary().getEntryIndex(strings[24], strings[12]);
				
				int groupMin = Integer.MAX_VALUE;
				int groupMax = Integer.MIN_VALUE;
				for (int tracei=0; tracei<groupEnsemble.traceCount(); tracei++)
				{
					EnsembleTrace trace = groupEnsemble.trace(tracei);
					int groupValue = trace.header().getInt(groupColumn);
					groupMin = Math.min(groupMin, groupValue);
					groupMax = Math.max(groupMax, groupValue);
				}
					
				int row = summaryTable.row_increment();
				summaryTable.putInt(row, this.groupColumn, groupId);
				summaryTable.putInt(row, this.minColumn, groupMin);
				summaryTable.putInt(row, this.maxColumn, groupMax);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/************************************************************************************************/
	/** Fills in the trace table for the current group                                              */
	/************************************************************************************************/
	public void buildTraceTable()
	{
		try
		{
			traceTable.row_clear(false);
			if (!valid)
				return;
			
			clampGroupIndex();
			EnsembleGroupManager.GroupInfo group = groups.groups.get(groupIndex);
			Ensemble groupEnsemble = group.ensemble;
			groupEnsemble.sortInt(0, strings[15], strings[19], strings[15], strings[22]);
			
			traceCount = groupEnsemble.traceCount();
			if (traceCount > primaryKeys.length)
			{
				// Grow the key arrays with some spare room
				primaryKeys = new int[traceCount + 200];
				secondaryKeys = new int[traceCount + 200];
			}
			
			// Get the trace header indices of traceNo, source index, channel, stack, offset, and times
			int traceNo = groupEnsemble.dictionary().getEntryIndex(strings[15], strings[19]);
			int sourceIndex = groupEnsemble.dictionary().getEntryIndex(strings[15], strings[8]);
			int channel = groupEnsemble.dictionary().getEntryIndex(strings[15], strings[3]);
			int stack = groupEnsemble.dictionary().getEntryIndex(strings[15], strings[5]);
			int offsetColumn = groupEnsemble.dictionary().getEntryIndex(strings[18], strings[13]);
			int startTime = groupEnsemble.dictionary().getEntryIndex(strings[20], strings[23]);
			int endTime = groupEnsemble.dictionary().getEntryIndex(strings[20], strings[4]);
			
			for (int tracei=0; tracei<traceCount; tracei++)
			{
				int summaryRow = traceTable.row_increment();
				Column_Abstract header = groupEnsemble.trace(tracei).header();
				int traceNoValue = header.getInt(traceNo);
				int sourceIndexValue = header.getInt(sourceIndex);
				
				primaryKeys[tracei] = traceNoValue;
				secondaryKeys[tracei] = sourceIndexValue;
				traceTable.putInt(summaryRow, traceIndexColumn, header.getInt(traceNo));
				traceTable.putInt(summaryRow, sourceColumn, header.getInt(sourceIndex));
				traceTable.putInt(summaryRow, channelColumn, header.getInt(channel));
				traceTable.putInt(summaryRow, stackColumn, header.getInt(stack));
				traceTable.putInt(summaryRow, this.offsetColumn, header.getInt(offsetColumn));
				traceTable.putLong(summaryRow, startTimeColumn, header.getLong(startTime));
				traceTable.putLong(summaryRow, endTimeColumn, header.getLong(endTime));
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	

    /** Encoded string table, decoded when the class is loaded */
    private static final String[] strings;
    
    static
    {
        String[] decoded = new String[25];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\n';
        int position = -1;
        int key = 59;
        boolean secondPart = false;
        while (packedLength > 0)
        {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int n = 0; n < chars.length; n++)
            {
                int mask;
                switch (n % 7)
                {
                case 0:
                    mask = 11;
                    break;

                case 1:
                    mask = 47;
                    break;

                case 2:
                    mask = 47;
                    break;

                case 3:
                    mask = 41;
                    break;

                case 4:
                    mask = 65;
                    break;

                case 5:
                    mask = 81;
                    break;

                default:
                    mask = 5;
                    break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            
            position += chunkLength;
            if (position < packedLength)
            {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart)
                break;
            
            // Continue with the second packed part
            packed = "";
            packedLength = "".length();
            chunkLength = '\u000b';
            position = -1;
            key = 9;
            secondPart = true;
        }
        strings = decoded;
    }
}
