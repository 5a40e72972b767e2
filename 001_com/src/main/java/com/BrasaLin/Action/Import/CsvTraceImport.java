package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class CsvTraceImport extends ActionBase
{
/////////////////////////////////////////////////////////////////////////////////////
// Begin class
/////////////////////////////////////////////////////////////////////////////////////

  private static final String[] strings;

  // decode the string table: two encoded blocks, each a run of length-prefixed chunks
  static
  {
    String[] decoded = new String[19];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String data = "";
    char chunkLength = '\u0005';
    int position = -1;
    int seed = 64;
    boolean secondBlock = false;
    while(data.length() > 0)
    {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      for(int index = 0; index < chars.length; index++)
      {
        int key;
        switch(index % 7)
        {
          case 0:
            key = 18;
            break;
          case 1:
            key = 7;
            break;
          case 2:
            key = 31;
            break;
          case 3:
            key = 50;
            break;
          case 4:
            key = 3;
            break;
          case 5:
            key = 41;
            break;
          default:
            key = 2;
            break;
        }
        chars[index] = (char) (chars[index] ^ (seed ^ key));
      }
      decoded[count++] = new String(chars).intern();

      if((position += chunkLength) < data.length())
      {
        chunkLength = data.charAt(position);
        continue;
      }
      if(secondBlock)
        break;

      secondBlock = true;
      data = "";
      chunkLength = '\u0005';
      position = -1;
      seed = 51;
    }
    strings = decoded;
  }

  public CsvTraceImport()
  {
    busy = true;
    actionName = strings[15];
    paused = false;
    limit = 512;
  }
  
  @Override
  protected void onParametersLoaded()
  {
  }
  
  /**
   * Returns true if succeeded, false if failed.
   */
  @Override
  public boolean execute(IProgressMonitor progressMonitor ) 
  {
    try
    {
      // get the name parameter
      String currentName = parameters.string_get(strings[18], strings[2]);
      
      RefractionContext refractionContext = RefractionContext.getInstance();
      String directory = refractionContext.projectPath();
      directory = Tools_FileSystem.confirmSubDirectoryExists(directory,strings[9]);
      String filePath = directory + "" + currentName + strings[4];
      
      if(Tools_FileSystem.exists_file(filePath) == false)
      {          
        failureReason = strings[5];
        return false;
      }
      
      progressMonitor.setMessage_Level1(strings[12]);

      BufferedReader in = new BufferedReader(new FileReader(filePath));
      String traceString;
      
      // read trace headers
      traceString = in.readLine();

      // just in case the file is empty
      if(traceString == null)
      {
        in.close();
        JOptionPane.showMessageDialog(null, strings[7], strings[3], JOptionPane.ERROR_MESSAGE);
        return false;
      }

      // clear the existing trace tables
      currentName = refractionContext.projectPath() + "" + strings[13];
      refractionContext.clearTraceTables();
      Tools_FileSystem.deletePathIfExists(currentName);
      
      currentName = refractionContext.projectPath();
      currentName = Tools_FileSystem.confirmSubDirectoryExists(currentName,strings[8]);

      // create the table schema
      Table_Abstract sourceTable = new Table_Memory();
 
      // set the table name
      sourceTable.setName(strings[16]);
      
      // get the column names
      ArrayList<String> columns = Tools_Strings.tokenizer_comma(traceString, true);
      
      // create the empty columns and keep track of every column's data type
      DataType[] dataTypes = new DataType[columns.size()];
      int index = 0;
      for(String string: columns)
      {
        DataType dataType = DataType.Float;
        String name = string;
        
        if(string.endsWith(strings[11]))
        {
          dataType = DataType.Double;
          name = string.substring(0,string.length()-2);
        }
        
        if(string.endsWith(strings[6]))
        {
          dataType = DataType.Float;
          name = string.substring(0,string.length()-2);
        }
        
        if(string.endsWith(strings[14]))
        {
          dataType = DataType.Int;
          name = string.substring(0,string.length()-2);
        }
        
        if(string.endsWith(strings[10]))
        {
          dataType = DataType.Long;
          name = string.substring(0,string.length()-2);
        }
        
        sourceTable.column_append(name, dataType);
        dataTypes[index++] = dataType;
      }
      
      // create the trace table
      TraceTable_Huge traceTable = new TraceTable_Huge(currentName, strings[16], sourceTable, 8);
        
      // read the first data line
      traceString = in.readLine();
      int lineCount = 0;
  
      //// read source items
      while((traceString != null))
      {
        ArrayList<String> tokens;

        // parse the line into tokens
        tokens = Tools_Strings.tokenizer_improved(traceString, ',');
        
        // insert the row
        int row = sourceTable.row_increment();

        // populate the row
        for(int column = 0; column< tokens.size(); column++)
        {
          String token = tokens.get(column);
          
          if((token != null) && (token.isEmpty() == false))
            sourceTable.putString(row, column, token);    
          else if(token != null)
            sourceTable.putString(row, column, strings[17]);            
          else
            sourceTable.putString(row, column, strings[0]);            
        }
        
        // read next source
        traceString = in.readLine();
          
        if(sourceTable.row_count() >= 1000)
        {
          traceTable.appendTable(sourceTable);
          sourceTable.row_clear(false);
        }
        
        lineCount++;
        if(lineCount % 10000 == 0)
          progressMonitor.setMessage_Level1(strings[1] + Integer.toString(lineCount));
          
      }
          
      if(sourceTable.row_count() >= 1)
      {
        traceTable.appendTable(sourceTable);
        sourceTable.row_clear(false);
      }

      traceTable.finishedAppending(null);

      in.close();

      // refresh the traces and broadcast the reload
      refractionContext.refreshTraces(); 
      
      Messenger.broadcast(Messenger.Message.TraceTableReloaded, null, null);
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
      failureReason = exception.getMessage();
      failed = true;
      return false;
    }

    return true;
  }
  
}
