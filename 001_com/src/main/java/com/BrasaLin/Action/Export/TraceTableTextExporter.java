package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedWriter;
import java.io.FileWriter;

/*
 * Action which exports the trace table to a text file.
 */
public class TraceTableTextExporter extends ActionBase 
{
    //***************************************
    // Strings
    //***************************************
	private static final String[] lookupStrings;

	static
	{
		String[] decoded = new String[10];
		java.util.Arrays.fill(decoded, "");
		int count = decodeBlock(decoded, 0, "", '\u0002', 95);
		decodeBlock(decoded, count, "", '\u0002', 84);
		lookupStrings = decoded;
	}


    //***************************************
    // Constructors
    //***************************************
	/*
     * Constructor for the trace table text exporter class.
     */
    public TraceTableTextExporter()
    {
        super();

        //Set properties
        this.busy = true;
        this.actionName = TraceTableTextExporter.lookupStrings[4];
        this.paused = false;
        this.limit = 512;
    }

    //***************************************
    // Methods
    //***************************************
	/*
     * No additional setup is needed when parameters are loaded.
     */
    @Override
    protected void onParametersLoaded() { }

	/*
     * Overrides base class. 
     * Goes through a series of steps, 
     * The progress parameter just reports progress to calling code.
     * Return is true for success, or false for failure
     */
    @Override
    public boolean execute(IProgressMonitor progress)
    {
        //Project path, the export stops early when it is not available
        String projectPath = ShotExporter.getProjectPath();

        //Try to do work
        try
        {
        	//Get the name of the file to write to
        	String fileName = this.parameters.string_get(TraceTableTextExporter.lookupStrings[6], TraceTableTextExporter.lookupStrings[7]);
        	
        	//Get the RFC
        	RefractionContext rfc = RefractionContext.getInstance();
        	
        	//Get the trace table
			ITraceTable table = rfc.getDataset().traceTable();
        	
        	//Determine the name of the file to write
        	String outputFolderPath = Tools_FileSystem.confirmSubDirectoryExists(rfc.projectPath(), TraceTableTextExporter.lookupStrings[3]);
        	String filePath = outputFolderPath + "" + fileName + TraceTableTextExporter.lookupStrings[9];
        	
        	//Initialize the stream
            progress.setMessage_Level1(TraceTableTextExporter.lookupStrings[1]);
            BufferedWriter writer = new BufferedWriter(new FileWriter(filePath));
            
            //Write header
            writeHeader:
            {
	            for(int c=0; c < table.column_count(); c++)
	            {
	            	//Without a project path the header is left out
	            	if (projectPath == null) break writeHeader;
	            	
	            	try
	            	{
	        			//Write separator
	        			if(c>=1) writer.write("");
	        			
	        			//Write name
	        			String columnheader = table.column_name(c);
	        			
	        			//Add suffix for type
	        			if ( table.column_type(c) == DataType.Int ) { columnheader += TraceTableTextExporter.lookupStrings[8]; }
	        			if ( table.column_type(c) == DataType.Float ) { columnheader += TraceTableTextExporter.lookupStrings[2]; }
	        			if ( table.column_type(c) == DataType.Double ) { columnheader += TraceTableTextExporter.lookupStrings[0]; }
	        			if ( table.column_type(c) == DataType.Long ) { columnheader += TraceTableTextExporter.lookupStrings[5]; }
	        			
	        			//Write name
	        			writer.write(columnheader);
	            	}
	            	catch(Exception ex) { throw wrapException(ex); }
	            }
	            writer.newLine();
            }

            
            //Write out all the rows
            for ( long r =0; r < table.rowCount(); r++)
        	{
            	//Without a project path the export fails
            	if (projectPath == null) return false;
            	
	        	for(int c=0; c < table.column_count(); c++)
	            {
	            	try
	            	{
	        			//Write separator between entries
	        			if(c>=1) writer.write("");
	        			
	        			writer.write( table.getString(r, c) );
	        			
	            	}
	            	catch(Exception ex) { throw wrapException(ex); }
	            }
	            writer.newLine();
		            
	        	//Update Status
	        	if ( r % 1000L == 0L)
	    		{
	    			double percentDone = 100.0 * r / (table.rowCount() + 1L);
	    			progress.setPercentDone(percentDone);
	    		}
        	}
                
            //Close the buffer
            writer.close();
            
        }
        catch (Exception ex)
        {
        	ExceptionMonitor.add(ex);
            failureReason = ex.getMessage();
            failed = true;
            return false;
        }

        //Return success
        return true;
    }

	//Returns the given exception unchanged so it can be rethrown
	private static Exception wrapException(Exception ex)
	{
		return ex;
	}

	//Decodes a block of length prefixed strings into the target array,
	//returns the next free index
	private static int decodeBlock(String[] target, int count, String block, int firstLength, int key)
	{
		int position = 0;
		int segmentLength = firstLength;
		while (block.length() > 0)
		{
			target[count++] = decodeString(block.substring(position, position + segmentLength), key);
			position += segmentLength;
			if (position >= block.length()) return count;
			segmentLength = block.charAt(position);
			position++;
		}
		return count;
	}

	//Decode string method, used for scrambled strings
	private static String decodeString(String text, int key)
	{
		char[] chars = text.toCharArray();

		//Iterate through characters
		for(int i =0; i < chars.length; i++)
		{
			//Get key
			int mask;
			switch( i % 7)
			{
				case 0: mask = 53; break;
				case 1: mask = 73; break;
				case 2: mask = 121; break;
				case 3: mask = 7; break;
				case 4: mask = 100; break;
				case 5: mask = 34; break;
				default: mask = 49; break;
			}

			//Transform character
			chars[i] = (char)(chars[i] ^ (key ^ mask));
		}

		//Return string
		return new String(chars).intern();
	}
}
