/*
 * Writes every column and row of the shared trace table to a text file under the project
 * directory. execute removes a temporary directory under the project path, makes sure the output
 * subdirectory exists and calls writeCsv. writeCsv writes a header of column names, then one line
 * per row, using getString for each cell and separators taken from the strings table. Both
 * writeCsv and the constructor read the static array kept by ColumnConvertAction. In writeCsv a
 * null array cuts the header short and stops the row loop; in the constructor it increments
 * RefractionContext's counter.
 */
package com.BrasaLin.Action.JDBC;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class TraceTableExportAction extends ActionBase {

	/**
	 * Eight entries, filled once by the static initialiser and indexed 0 to 7.
	 */
	private static final String[] strings;

	protected boolean writeCsv(IProgressMonitor pm) 
	{		
		// Read once, so every check below sees the same value for this call.
		int[] ints = ColumnConvertAction.getSharedInts();
		
		try
		{
			pm.setMessage_Level1(strings[4]);
		
			RefractionContext context = RefractionContext.getInstance();
			ITraceTable tt = context.traceData().traceTable();			
		
			// Creates the subdirectory if it is missing; execute calls the same method for the
			// same subdirectory first.
			String tmp_dir = Tools_FileSystem.confirmSubDirectoryExists(context.projectPath(), strings[6]);
			String outFile = tmp_dir + "" + strings[5];
		
			// A new FileWriter on this path replaces any existing file of that name.
			BufferedWriter bw = new BufferedWriter(new FileWriter(outFile));
		
			// write column names
			boolean headerComplete = true;
			for (int col = 0; col < tt.column_count(); col++)
			{
				if (ints == null)
				{
					headerComplete = false;
					break;
				}
				// The separator goes before every column except the first, so columns a, b, c are
				// written as a, separator, b, separator, c.
				if (col > 0)
				{
					bw.write(strings[3]);
				}
				String name = tt.column_name(col);
				bw.write(name);
			}
		
			if (headerComplete)
			{
				bw.newLine();
			}
		
			// write column values			
			for (long row = 0; row < tt.rowCount(); row++)
			{
				// When the shared array is null and the table has rows, the export returns false
				// at the first row.
				if (ints == null)
				{
					return false;
				}
				for (int col2 = 0; col2 < tt.column_count(); col2++)
				{
					if (col2 > 0)
					{
						// Cell values use strings[2] as their separator, while the header uses
						// strings[3].
						bw.write(strings[2]);
					}
					String value = tt.getString(row, col2);
					bw.write(value);		
				}
			
				bw.newLine();
			
				// Progress is reported every 1000 rows. The denominator is rowCount() + 1, so with
				// 4999 rows, row 4000 reports 100.0 * 4000 / 5000 = 80.0, and the value stays
				// below 100.
				if (row % 1000 == 0)
				{
					pm.setPercentDone((100.0 * row / (tt.rowCount() + 1))); 
				}						
			}
			bw.close();
			return true;
		}
		catch(Exception e)
		{
			// An I/O or table exception returns false and records its message in failureReason.
			ExceptionMonitor.add(e);
			
			this.failureReason = e.getMessage();
			failed = true;
			
			return false;
		}
	}

    @Override
	public boolean execute(IProgressMonitor pm) 
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			context.traceData().traceTable();
			
			// Any existing directory at the project path plus strings[1] is removed before the
			// export writes anything.
			String tmpTableDir = context.projectPath() + "" + strings[1];
			Tools_FileSystem.deletePathIfExists(tmpTableDir);
			
			String tmp_dir = Tools_FileSystem.confirmSubDirectoryExists(context.projectPath(), strings[6]);
			String outFile = tmp_dir + "" + strings[0];
			
			// The result of writeCsv is not used: execute returns true unless a step above throws,
			// and a failure inside writeCsv shows only through failed and failureReason.
			writeCsv(pm);
			
			return true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			
			this.failureReason = e.getMessage();
			this.failed = true;
			
			return false;
		}
	}

    /**
     * Sets the same busy, unpaused, limit 512 state as ColumnConvertAction; while the shared array
     * is null, each instance created increments RefractionContext's counter by one.
     */
    public TraceTableExportAction()
    {
        super();
        
        busy = true;
        int[] ints = ColumnConvertAction.getSharedInts();        
        actionName = strings[7];        
        paused = false;
        limit = 512;
        if(ints == null)
        {
        	int value = RefractionContext.getCounter();
        	value++;
        	RefractionContext.setCounter(value);
        }
    }
    
    @Override
	protected void onParametersLoaded() 
	{
	
	}    
    
    
    // Decodes the string table: two blocks of length-prefixed chunks, each XORed with
    // the block's key and a key that repeats every seven characters
    static
    {
        // Eight slots, each starting as an empty string so that slots not reached by decoding are
        // never null.
        final String[] _cc_decrypted_strings = new String[8];
        java.util.Arrays.fill(_cc_decrypted_strings, "");
        int _cc_it = 0;
        String _cc_encryptedCompressedString = "";
        int _cc_encryptedCompressedString_length = _cc_encryptedCompressedString
            .length();
        // The first block starts with a chunk of 8 characters and key 118; the second starts with
        // 13 characters and key 13.
        int _cc_chunk_length = 8;
        int _cc_startIndex = -1;
        ExtraLoop: 
            while (_cc_encryptedCompressedString_length > 0)
            {
                // Set the key of the first block
                int _cc_key = 118;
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
                    // Each character is XORed with the block key and with a value picked by its
                    // index modulo 7.
                    int _cc_intermediateData_Array_Status = _cc_key;

                    _cc_intermediateData_Index = 0;

                    for (; _cc_intermediateData_Array_Length > _cc_intermediateData_Index; _cc_intermediateData_Index++)
                    {
                        char _cc_current_intermediateData_char = _cc_intermediateData_Array[_cc_intermediateData_Index];

                        // Decrypt using XOR algorithm
                        _cc_intermediateData_Array[_cc_intermediateData_Index] = (char) (_cc_current_intermediateData_char ^ (_cc_intermediateData_Array_Status ^ (_cc_intermediateData_Index % 7 == 2 ? 99
                                : (_cc_intermediateData_Index % 7 == 4 ? 58
                                        : (_cc_intermediateData_Index % 7 == 3 ? 68
                                                : (_cc_intermediateData_Index % 7 == 5 ? 121
                                                        : (_cc_intermediateData_Index % 7 == 6 ? 99
                                                                : (_cc_intermediateData_Index % 7 == 1 ? 98
                                                                        : 119))))))));
                    }

                    // Save the decrypted data
                    String _cc_decrypted_string = new String(
                            _cc_intermediateData_Array).intern();
                    // Strings are stored in the order they are decoded, with the second block
                    // continuing after the first.
                    _cc_decrypted_strings[_cc_it++] = _cc_decrypted_string;

                    _cc_startIndex += _cc_chunk_length;

                    // After each chunk, the next character holds the next chunk's length; in the
                    // first block the outer loop restarts and skips it, and in the second the code
                    // below does.
                    if (_cc_startIndex < _cc_encryptedCompressedString_length)
                    {
                        // The next char gives the length of the next chunk
                        _cc_chunk_length = _cc_encryptedCompressedString
                            .charAt(_cc_startIndex);

                        if (!_cc_secondBlock)
                        {
                            continue ExtraLoop;
                        }
                    }
                    else if (_cc_secondBlock)
                    {
                        // Running out of input in the second block ends decoding.
                        break ExtraLoop;
                    }
                    else
                    {
                        // Reset variables for the second block
                        _cc_encryptedCompressedString = "";
                        _cc_encryptedCompressedString_length = _cc_encryptedCompressedString
                            .length();
                        _cc_chunk_length = 13;
                        _cc_startIndex = -1;
                    }

                    // Set the key of the second block
                    _cc_key = 13;
                    _cc_secondBlock = true;

                    _cc_startIndex++;

                    _cc_chunk = _cc_encryptedCompressedString.substring(
                            _cc_startIndex, _cc_startIndex + _cc_chunk_length);
                }
            }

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
