package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Synthetic.SyntheticCreator;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

/* 
 * ----------------------------------------------------------------------
 * Class: SyntheticExporter
 * 
 * Description:
 *     This class is an action which step by step creates synthetic
 *     data set files.
 */
public class SyntheticExporter extends ActionBase
{
    //***************************************
    // Public members
    //***************************************
    //Output path for exporting synthetic data
    public String outputPath;
    //Parameters used for synthetic data generation
    public ParameterTree tree;

    //***************************************
    // Protected Members
    //***************************************
    //Main worker which does the calculations of the action
    protected SyntheticCreator creator;

    //***************************************
    // Strings
    //***************************************
    private static final String[] strings;

    static
    {
        String[] decoded = new String[29];
        java.util.Arrays.fill(decoded, "");
        int count = decodeBlock(decoded, 0, "", '9', 54);
        decodeBlock(decoded, count, "", '\b', 32);
        strings = decoded;
    }

    //***************************************
    // Constructors
    //***************************************
    /*
     * Constructor for the Synthetic Exporter class
     */
    public SyntheticExporter()
    {
    	//Use base to do common setup
        super();
        
        //Set more specific values
        this.busy = false;
        this.actionName = strings[0];
        this.paused = false;
        this.limit = 512;
    }
    
    //***************************************
    // Methods
    //***************************************
    /*
     * Overrides base class,
     * Goes through a series of steps,
     * The progress parameter just reports progress to calling code.
     * Return is true for success, or false for failure
     */
    @Override
    public boolean execute(IProgressMonitor progress)
    {
        //Test if works
        try
        {
        	//Define paths
			String shotHeaderPath = this.outputPath + strings[28];
			String receiverHeaderPath = this.outputPath + strings[20];
			String picksHeaderPath = this.outputPath + strings[8];
        	
        	//Remove previously existing files
        	File picksFile = new File(picksHeaderPath);
        	if ( picksFile.exists() )
        	{
        		boolean success = picksFile.delete();
        		
        		try { if ( ! success) throw new Exception(strings[24] + picksHeaderPath); }
        		catch (Exception ex) { throw wrapException(ex); }
        	}
        	File shotDirectory = new File(shotHeaderPath);
        	if ( shotDirectory.exists() )
        	{
        		boolean success = shotDirectory.delete();
        		
        		try { if ( ! success) throw new Exception(strings[22] + shotHeaderPath); }
        		catch (Exception ex) { throw wrapException(ex); }
        	}
        	File receiverDirectory = new File(receiverHeaderPath);
        	if ( receiverDirectory.exists() )
        	{
        		boolean success = receiverDirectory.delete();
        		
        		try { if ( ! success) throw new Exception(strings[22] + receiverHeaderPath); }
        		catch (Exception ex) { throw wrapException(ex); }
        	}
        	File outputDirectory = new File(this.outputPath);
        	if ( outputDirectory.exists() )
        	{
        		boolean success = outputDirectory.delete();
        		
        		try { if ( ! success) throw new Exception(strings[22] + this.outputPath); }
        		catch (Exception ex) { throw wrapException(ex); }
        	}
        	
        	//Create worker
            this.creator = new SyntheticCreator();
            
            //Create the synthetic geometry
            this.creator.createGeometry(this.tree);
            
            //Set the velocity model
            this.creator.setVelocityModel(this.tree);
            
            //Get shot and receiver table datasets
            Table_Abstract shotTable = this.creator.getShotTable();
            Table_Abstract receiverTable = this.creator.getReceiverTable();
            int shotCount = shotTable.row_count();
            int receiverCount = receiverTable.row_count();
        	
            //Ensure we are able to create the directory before trying to write anything,
            //failure here is fatal
            try
            {
            	System.out.println(strings[23] + Integer.toString(shotCount));
            	System.out.println(strings[27] + Integer.toString(receiverCount));
            	
	            //Ensure directory can be created
	            boolean dirCreated = outputDirectory.mkdir();
	            if(! dirCreated) throw new Exception(strings[9] + this.outputPath);
            }
            catch(Exception ex) { throw wrapException(ex); }
        	
        	//Write shot table to file
        	System.out.println(strings[14]);
        	this.writeTableToFile(shotTable, shotDirectory);
        	
        	//Write receiver table to file
        	System.out.println(strings[7]);
        	this.writeTableToFile(receiverTable, receiverDirectory);
        	
        	//Write picks to file
        	System.out.println(strings[5]);
        	this.writePicksFile(picksFile);
        	
        	//Report finish
        	System.out.println(strings[13]);
        }
        catch (Exception ex)
        {
        	ExceptionMonitor.add(ex);
			return false;
		}

        return true;
    }
    
    /*
     * This method writes a table dataset to a file.
     * It will create the file if it isn't already there, so
     * file should point to a location on a file system.
     * File will be nuked and overwritten.
     */
    private void writeTableToFile(Table_Abstract table, File file) throws Exception
    {
    	//Define constants
    	final int RECORD_BYTE_LENGTH = 72;
    	
    	//Project path, the records are only written out when it is available
    	String projectPath = ShotExporter.getProjectPath();
    	
    	try
    	{
	    	//Create file output stream
        	FileOutputStream stream = new FileOutputStream(file);
        	
        	//Ensure file exists
        	try
        	{
	        	if ( ! file.exists() ) 
	        	{
	        		//Ensure file is created properly
					boolean created = file.createNewFile();
	        		try { if (! created) throw new Exception(strings[17] + file.getAbsolutePath()); }
	        		catch (Exception ex) { throw wrapException(ex); }
	        	}
        	}
			catch (Exception ex) { throw wrapException(ex); }
        	
        	//Get the file channel
        	FileChannel channel = stream.getChannel();
        	
        	//Pack bytes into a byte buffer and output a row at a time
        	//number of bytes is 6 integers (4 each), and 6 doubles (8 each)
        	//Each record requires 72 bytes
        	int rowCount = table.row_count();
        	int byteLength = rowCount * RECORD_BYTE_LENGTH;
	       	ByteBuffer bbuf = ByteBuffer.allocate(byteLength);
	       	bbuf.order(ByteOrder.LITTLE_ENDIAN);
	       	
	       	//Get indexes of columns
	       	int indexID = table.column_indexOfColumn(table.name() + strings[15]);
	       	int indexAbsSx = table.column_indexOfColumn(strings[25]);
	       	int indexSeqN = table.column_indexOfColumn(strings[4]);
	       	int indexRlnN = table.column_indexOfColumn(strings[11]);
	       	int indexRsiN = table.column_indexOfColumn(strings[19]);
	       	int indexSx = table.column_indexOfColumn(strings[10]);
	       	int indexSy = table.column_indexOfColumn(strings[6]);
	       	int indexSz = table.column_indexOfColumn(strings[2]);
	       	
	       	//Get special indexes which may or may not exist
	       	int indexRx = -999;
	       	if(table.column_exists(strings[3])) { 
	       		indexRx = table.column_indexOfColumn(strings[1]); }
	       	int indexRy = -999;
	       	if(table.column_exists(strings[16])) {
	       		indexRy = table.column_indexOfColumn(strings[18]);
	       	}
	       	int indexRz = -999;
	       	if(table.column_exists(strings[21])) {
	       		indexRz = table.column_indexOfColumn(strings[26]);
	       	}
        	
        	//For every row write out the values if they exist, if they don't,
        	//Zero fill
	       	writeRecords:
	       	{
	        	for( int row = 0; row < rowCount; row ++)
	        	{
	        		bbuf.putInt(90909);
	        		
	        		//Required fields
	        		bbuf.putInt( table.getInt(row, indexID) );
	        		bbuf.putInt( table.getInt(row, indexSeqN) );
	        		bbuf.putInt( table.getInt(row, indexRlnN) );
	        		
	        		bbuf.putInt( table.getInt(row, indexRsiN) );
	        		bbuf.putInt( table.getInt(row, indexAbsSx) );
	        		
	        		bbuf.putDouble( table.getDouble(row, indexSx) );
	        		bbuf.putDouble( table.getDouble(row, indexSy) );
	        		bbuf.putDouble( table.getDouble(row, indexSz) );
	        		
	        		//Without a project path nothing is written to the file
	        		if ( projectPath == null ) break writeRecords;
	        		
	        		//Optional fields, zero filled when the column is missing
	    			try
	    			{
	    				if ( indexRx >= 0 ) { bbuf.putDouble( table.getDouble(row, indexRx) ); }
	    				else { bbuf.putDouble( 0.0 ); }
	    				if ( indexRy >= 0 ) { bbuf.putDouble( table.getDouble(row, indexRy) ); }
	    				else { bbuf.putDouble( 0.0 ); }
	    				if ( indexRz >= 0 ) { bbuf.putDouble( table.getDouble(row, indexRz) ); }
	    				else { bbuf.putDouble( 0.0 ); }
	    			}
	    			catch (Exception ex) { throw wrapException(ex); }
	        	}
	        	
	        	//Write out the records
				bbuf.flip();
				channel.write(bbuf);
	       	}
        	
        	//Close out file
			channel.close();
        	stream.flush();
        	stream.close();
    	}
    	catch (Exception ex) { throw ex; }
    }

    /*
     * This method writes the picks file to disk in the specific
     * way that it is expected to be
     */
    private void writePicksFile(File file) throws Exception
    {
    	//Get the output stream
    	try
    	{
	    	//Create file output stream
        	FileOutputStream stream = new FileOutputStream(file);
        	
        	//Ensure file exists
        	try
        	{
	        	if ( ! file.exists() ) 
	        	{
	        		//Ensure file is created properly
					boolean created = file.createNewFile();
	        		try { if (! created) throw new Exception(strings[12] + file.getAbsolutePath()); }
	        		catch (Exception ex) { throw wrapException(ex); }
	        	}
        	}
			catch (Exception ex) { throw wrapException(ex); }
        	
        	//Get the file channel
        	FileChannel channel = stream.getChannel();
        	
        	//Allocate byte buffer
        	//4 + 4 + 4
        	ByteBuffer bbuf = ByteBuffer.allocate(12);
	       	bbuf.order(ByteOrder.LITTLE_ENDIAN);
	       	
	       	//Allow the creator to write out the file
	       	this.creator.createBinaryPicks(bbuf, channel);
	       	
        	//Close the file and stream
        	channel.close();
        	stream.flush();
        	stream.close();
    	}
    	catch (Exception ex) { throw ex; }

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
    	for (int i = 0; i < chars.length; i++)
    	{
    		int mask;
    		switch (i % 7)
    		{
    			case 0: mask = 71; break;
    			case 1: mask = 127; break;
    			case 2: mask = 93; break;
    			case 3: mask = 93; break;
    			case 4: mask = 111; break;
    			case 5: mask = 71; break;
    			default: mask = 6; break;
    		}
    		chars[i] = (char)(chars[i] ^ (key ^ mask));
    	}
    	return new String(chars).intern();
    }

}
