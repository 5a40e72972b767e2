package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

public class FloatTraceImport extends ActionBase
{
/////////////////////////////////////////////////////////////////////////////////////
// Begin class
/////////////////////////////////////////////////////////////////////////////////////

  private static final String[] strings;

  // decode the string table: two encoded blocks, each a run of length-prefixed chunks
  static
  {
    String[] decoded = new String[11];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String data = "";
    char chunkLength = '\u0016';
    int position = -1;
    int seed = 96;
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
            key = 126;
            break;
          case 1:
            key = 54;
            break;
          case 2:
            key = 12;
            break;
          case 3:
            key = 123;
            break;
          case 4:
            key = 27;
            break;
          case 5:
            key = 29;
            break;
          default:
            key = 86;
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
      chunkLength = '\u0007';
      position = -1;
      seed = 127;
    }
    strings = decoded;
  }

  // parameters
  public String    columnName = strings[6];
  public String    filePath = "";
  public double    offset = 0.0;

  protected Ensemble    ensemble;
  protected int         shotHeaderIndex;
  protected int         traceHeaderIndex;
  protected Table_Abstract        shotTable;
  protected int         shotIdColumn;
  protected int         traceIdColumn;
  protected int         ensembleColumn;
  protected ITraceTable        traceTable;
  protected int         valueColumn;
  
  public FloatTraceImport()
  {
    busy = true;
    actionName = strings[10];
    paused = false;
    limit = 512;
  }
  
  @Override
  protected void onParametersLoaded()
  {

  }
  
  protected void locateEnsemble(int traceNumber, int fieldRecordNumber) throws Exception
  {
    try
    {
      ensemble = null;
      
      RefractionContext refractionContext = RefractionContext.getInstance();

      for(int index = 0; index< shotTable.row_count(); index++)
      {
        int rowFieldRecord = shotTable.getInt(index, shotIdColumn);
        int rowTraceNumber = shotTable.getInt(index, traceIdColumn);
        
        if((rowFieldRecord == fieldRecordNumber) && (rowTraceNumber == traceNumber))
        {
          int ensembleIndex = shotTable.getInt(index, ensembleColumn);
          ensemble = new Ensemble();
          
          // load the full ensemble
          refractionContext.ensemble_Shot(ensemble, ensembleIndex, false);
          EnsembleHeaderDictionary dictionary = ensemble.dictionary();
          shotHeaderIndex = dictionary.getEntryIndex(strings[2], strings[9]);
          traceHeaderIndex = ensemble.dictionary().getEntryIndex(strings[7], strings[3]);
          break;
        }
      }
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
      throw exception;
    }
  }
  
  protected void storeTraceValue(int realFieldNumber, float value) throws Exception
  {
    try
    {
      if(ensemble == null)
        return;
        
      value += (float) offset;
      
      for(int index=0; index<ensemble.traceCount(); index++)
      {
        int traceFieldNumber = ensemble.trace(index).header().getInt(shotHeaderIndex);
        if(traceFieldNumber == realFieldNumber)
        {
          long traceNumber = ensemble.trace(index).header().getInt(traceHeaderIndex);
          traceTable.putFloat(traceNumber, valueColumn, value);
          break;
        }
      }
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
      throw exception;
    }
  }
  
  @Override
  public boolean execute(IProgressMonitor progressMonitor) 
  {
    try
    {
      if(Tools_FileSystem.exists_file(filePath) == false)
      {          
        return false;
      }
      
      // get the shot log table
      RefractionContext refractionContext = RefractionContext.getInstance();
      shotTable = refractionContext.shotTable();
      shotIdColumn = shotTable.column_indexOfColumn(strings[5]);
      traceIdColumn = shotTable.column_indexOfColumn(strings[8]);
      ensembleColumn = shotTable.column_indexOfColumn(strings[4]);
      
      // get the trace table
      traceTable = refractionContext.getTraceData().traceTable();
      valueColumn = traceTable.column_append(columnName, DataType.Float);
      
      // initialize the column to missing data
      progressMonitor.setMessage_Level1(strings[0]);
      for(long index=0; index<traceTable.rowCount(); index++)
      {
        traceTable.putFloat(index, valueColumn, -9999);
        if(index % 10000 == 0)
        {
          progressMonitor.setPercentDone((100.0 * index) / (traceTable.rowCount()));
        }
      } 
      progressMonitor.setPercentDone(0);
      progressMonitor.setMessage_Level1(strings[1]);
      
      BufferedReader in = new BufferedReader(new FileReader(filePath));
 
      String traceString;
      
      // repeat until all lines is read
      int traceNumber = 1;
      int currentFieldRecordNumber = -9999;
      int currentTraceNumber = -9999;
       
      traceString = in.readLine();
      while((traceString != null) && (cancelRequested == false))
      {
        if(traceString.startsWith("") == false)
        {
          ArrayList<String> tokens = Tools_Strings.tokenizer(traceString);

          if (tokens.size() >= 1)
          {
            if (tokens.get(0).equalsIgnoreCase(""))
            {
              if (tokens.size() == 2)
              {
                float currentValue = Float.parseFloat(tokens.get(1));
                storeTraceValue(traceNumber,currentValue);
              }
              traceNumber++;
            }
            
            if(tokens.size() == 3)
            {
              if (tokens.get(0).equalsIgnoreCase(""))
              {
                traceNumber = 1;
                currentTraceNumber = Integer.parseInt(tokens.get(1));
                currentFieldRecordNumber = Integer.parseInt(tokens.get(2));
                locateEnsemble(currentTraceNumber, currentFieldRecordNumber);
              }
            }            
          }
        }
             
        // get next line
        traceString = in.readLine();
      }
      
      in.close();
     
      traceTable.saveCurrentSection();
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
