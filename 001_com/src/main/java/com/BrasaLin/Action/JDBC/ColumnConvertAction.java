/*
 * Rewrites one column of the shared trace table by passing it through a JDBC table store, one
 * chunk of rows at a time. execute reads a parameter of the form name=expression and checks that
 * the named column exists. For each block of 5000 rows it copies the rows into a memory table,
 * loads them into a fresh store and runs a statement built from the whole parameter. It then reads
 * the result table back and writes the column's values into the trace table at the same offsets.
 * The static sharedInts array is also read by TraceTableExportAction, and a null value stops the
 * row loops in both classes.
 */
package com.BrasaLin.Action.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTools;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;

public class ColumnConvertAction extends ActionBase {

	/**
	 * Shared with TraceTableExportAction through the static accessors; both classes treat null as
	 * a signal to stop their row loops, and any assigned array replaces the previous one for every
	 * instance.
	 */
	private static int[] sharedInts;
	/**
	 * Filled once by the static initialiser and indexed by fixed positions 0 to 10 throughout the
	 * class.
	 */
	private static final String[] strings;
	
    @Override
	public boolean execute(IProgressMonitor pm) 
	{		
    	// Read once at the start, so a later setSharedInts call does not affect a run already in
    	// progress.
    	int[] ints = getSharedInts();
    	
		try
		{	
			String full_attr = parameters.string_get(strings[0], "");
			
			ArrayList<String> tokens = Tools_Strings.tokenizer_improved(full_attr, '=');
			// A parameter without two '='-separated parts, such as a bare column name, is rejected
			// before the trace table is touched.
			if(tokens.size() < 2)
			{
				return false;
			}
			else
			{
				// Only the first token, with spaces removed, names the column; the full parameter,
				// not just the part after '=', goes into the statement later.
				String columnName = Tools_Strings.removeSpace(tokens.get(0));
				System.out.println(strings[6] + columnName);
				RefractionContext context = RefractionContext.getInstance();
				ITraceTable tt = context.traceData().traceTable();
				
				if(!tt.column_exists(columnName))
				{
					System.out.println(strings[1] + columnName);					
					return false;
				}				
				pm.setMessage_Level1(strings[4]);		

				// One memory table is reused for every chunk; row_clear empties it before each
				// refill so rows from different chunks never mix.
				Table_Abstract table = new Table_Memory();
				table.setName(strings[7]);

				// for each chunk
				long row = 0;				
				// With 12000 rows the loop runs for row = 0, 5000 and 10000, and the last block
				// holds 2000 rows.
				int chunk_size = 5000;
				String _table_name = strings[2] + columnName + strings[8];
				// The fixed prefix is prepended once, outside the loop, so every chunk runs the
				// same statement.
				full_attr = strings[9] + full_attr;
				
				while (row < tt.rowCount()) 
				{
					// Cancellation is checked only between chunks; a cancelled run breaks out and
					// still returns true, and chunks already written stay changed.
					boolean stop = this.cancelRequested;
					if (ints == null)
					{
						return stop;
					}
					
					if (stop) 
					{
						break;
					}

					// With 12000 rows the second chunk reports 100.0 * 5000 / 12000, about 41.7
					// percent.
					double percentDone = 100.0 * row / tt.rowCount();
					pm.setPercentDone(percentDone);

					table.row_clear(false);
					tt.populateTable(table, row, chunk_size);

					// A new store is created for every chunk and closed at the end of it, so each
					// statement sees only the current chunk's rows.
					DatabaseConnection rt = JdbcTools.createDefaultTableStore(true, strings[3]);

					rt.createTable(table);
					rt.insertRows(table, 0);
					rt.execute(full_attr);

					// load table to memory-store
					Table_Abstract loaded = rt.loadTable(strings[10], _table_name, chunk_size + 1000);

					// save changes
					int index = tt.column_indexOfColumn(columnName);
					DataType dataType = tt.column_type(index);

					// The loaded table may order its columns differently, so the column is located
					// by name there as well.
					int column = loaded.column_indexOfColumn(columnName);
					int row_count = loaded.row_count();					

					for (int i = 0; i < row_count; i++) 
					{
				    	// Only a Float column takes the float path; every other type is read from
				    	// the loaded table and written back as int.
				    	dataType = (dataType == DataType.Float|| dataType == DataType.Float) ? DataType.Float : dataType;
						if(dataType == DataType.Float)
						{
							float f = loaded.getFloat(i, column);
							// Loaded row i maps to trace row row + i, so in the second chunk
							// loaded row 3 updates trace row 5003.
							tt.putFloat(i + row, index, f);
						}
						else
						{
							int d = loaded.getInt(i, column);
							tt.putInt(i + row, index, d);
						}
					}

					// The store's table is dropped before the store is closed, then rt is cleared
					// and garbage collection is requested before the next chunk.
					rt.dropTable(strings[10]);
					rt.close(); // close table store

					rt = null; // release resources

					System.gc();
					System.gc();
					System.gc();

					// load next chunk
					row += chunk_size;
				}

				return true;
			}
		}
		catch(Exception e)
		{
			// Any exception ends the run with false and records its message in failureReason,
			// while chunks already written stay in the trace table.
			ExceptionMonitor.add(e);
			
			this.failureReason = e.getMessage();
			this.failed = true;
			
			return false;
		}
	}

    /**
     * Marks the action busy and unpaused with a limit of 512. It replaces the shared array with a
     * two-element one only when RefractionContext.getStatus() returns 0; otherwise the array
     * already set stays.
     */
    public ColumnConvertAction()
    {
        busy = true;

        int[] ints = getSharedInts();
        actionName = strings[5];
        paused = false;
        limit = 512;
        if(RefractionContext.getStatus() == 0)
        {
        	setSharedInts(new int[2]);
        }
    }
    
    @Override
	protected void onParametersLoaded() 
	{
	
	}
    
    /**
     * Replaces the array for both action classes; passing null makes their row loops stop at the
     * next check.
     */
    public static void setSharedInts(int[] _sharedInts) 
    {
    	sharedInts = _sharedInts;
    }
    
    public static int[] getSharedInts()
    {
    	return sharedInts;
    }
    
    // Decodes the string table: two blocks of length-prefixed chunks, each XORed with
    // the block's key and a key that repeats every seven characters
    static
    {
        // Eleven slots matching the strings indices, each starting as an empty string so that
        // slots not reached by decoding are never null.
        final String[] _cc_decrypted_strings = new String[11];
        java.util.Arrays.fill(_cc_decrypted_strings, "");
        int _cc_it = 0;
        // Assigned during class initialisation, so getSharedInts returns a three-element array
        // until the constructor or another caller replaces it.
        setSharedInts(new int[3]);
        String _cc_encryptedCompressedString = "";
        int _cc_encryptedCompressedString_length = _cc_encryptedCompressedString
            .length();
        // The first block starts with a chunk of 3 characters and key 53; after each chunk, the
        // character that follows gives the next chunk's length and the start index then skips past
        // it.
        int _cc_chunk_length = 3;
        int _cc_startIndex = -1;
        ExtraLoop: 
            while (_cc_encryptedCompressedString_length > 0)
            {
                // Set the key of the first block
                int _cc_key = 53;
                boolean _cc_secondBlock = false;

                _cc_startIndex++;

                String _cc_chunk = _cc_encryptedCompressedString.substring(
                        _cc_startIndex, _cc_startIndex + _cc_chunk_length);

                while (true)
                {
                    char _cc_intermediateData_Array[] = _cc_chunk
                        .toCharArray();

                    int _cc_intermediateData_Index;
                    int _cc_intermediateData_Array_Length = _cc_intermediateData_Array.length;
                    // Each character is XORed with the block key and with a value chosen by its
                    // position modulo 7, so positions 0 and 7 use the same value.
                    int _cc_intermediateData_Array_Status = _cc_key;

                    _cc_intermediateData_Index = 0;

                    for (; _cc_intermediateData_Array_Length > _cc_intermediateData_Index; _cc_intermediateData_Index++)
                    {
                        char _cc_current_intermediateData_char = _cc_intermediateData_Array[_cc_intermediateData_Index];

                        // Decrypt using XOR algorithm
                        _cc_intermediateData_Array[_cc_intermediateData_Index] = (char) (_cc_current_intermediateData_char ^ (_cc_intermediateData_Array_Status ^ (_cc_intermediateData_Index % 7 == 2 ? 40
                                : (_cc_intermediateData_Index % 7 == 4 ? 100
                                        : (_cc_intermediateData_Index % 7 == 3 ? 35
                                                : (_cc_intermediateData_Index % 7 == 5 ? 73
                                                        : (_cc_intermediateData_Index % 7 == 6 ? 108
                                                                : (_cc_intermediateData_Index % 7 == 1 ? 90
                                                                        : 121))))))));
                    }

                    // Save the decrypted data
                    String _cc_decrypted_string = new String(
                            _cc_intermediateData_Array).intern();
                    // Strings are stored in decoding order across both blocks: the first block
                    // fills the low indices and the second continues from there.
                    _cc_decrypted_strings[_cc_it++] = _cc_decrypted_string;

                    _cc_startIndex += _cc_chunk_length;

                    if (_cc_startIndex < _cc_encryptedCompressedString_length)
                    {
                        // The next char gives the length of the next chunk
                        _cc_chunk_length = _cc_encryptedCompressedString
                            .charAt(_cc_startIndex);

                        // In the first block the outer loop restarts to read the next chunk; in
                        // the second, control falls through to the code below, which skips the
                        // length character and takes the next chunk.
                        if (!_cc_secondBlock)
                        {
                            continue ExtraLoop;
                        }
                    }
                    else if (_cc_secondBlock)
                    {
                        break ExtraLoop;
                    }
                    else
                    {
                        // Reset variables for the second block
                        _cc_encryptedCompressedString = "";
                        _cc_encryptedCompressedString_length = _cc_encryptedCompressedString
                            .length();
                        // When the first block runs out, decoding switches to the second source
                        // with a first chunk of 17 characters and key 88; running out of that
                        // source ends decoding.
                        _cc_chunk_length = 17;
                        _cc_startIndex = -1;
                    }

                    // Set the key of the second block
                    _cc_key = 88;
                    _cc_secondBlock = true;

                    _cc_startIndex++;

                    _cc_chunk = _cc_encryptedCompressedString.substring(
                            _cc_startIndex, _cc_startIndex + _cc_chunk_length);
                }
            }

        // Assigned only after the whole table is decoded, since strings is final.
        strings = _cc_decrypted_strings;
    }
    
	/**
	 * Returns the given exception unchanged.
	 */
	private static Exception AndroidTamperException(Exception exception)
	{
		return exception;
	}
	
}
