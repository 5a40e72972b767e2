/*
 * Wraps a TraceTable opened from a path and keeps two single-column indexers (shot and receiver)
 * that map column values to row numbers, rebuilding them from the table when they load as invalid.
 * Row selection by value range or value list goes through an indexer when the column name matches
 * and the indexer is valid; otherwise it falls back to the table's own methods. Selected rows
 * collect in the shared rowIndices/matchCount pair, so setIntValueUsingPreparedIndices acts on
 * whatever the last prepareIndexColumn or indexed populateEnsemble left there. Exceptions are
 * recorded in ExceptionMonitor; the constructor and rebuild methods stop there, while the others
 * rethrow.
 */
package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.List;

public class TraceTable_Wrapper
  implements ITraceTable_Wrapper
{
  /**
   * Two-column index over the STRINGS[0] and STRINGS[9] columns, built only by
   * recomputeGridIndexer.
   */
  protected TraceTable_TwoColumnIndexer gridIndexer;
  protected TraceTable_SingleColumnIndexer receiverIndex;
  protected TraceTable_SingleColumnIndexer shotIndex;
  protected TraceTable table;
  /**
   * Row numbers chosen by the most recent selection. Only the first matchCount entries belong to
   * it; later slots may hold rows from an earlier, longer selection.
   */
  protected Column_Long rowIndices = new Column_Long();
  
  /**
   * Count of valid entries in rowIndices. Each selection resets it to zero before filling.
   */
  protected int matchCount = 0;
  
  /**
   * Constants used as column names, the export file suffix, the table-open argument and the
   * progress-message prefixes, filled once by the static block below.
   */
  private static final String[] STRINGS;
  
  static
  {
    // Decodes the class's string constants: each part holds length-prefixed segments,
    // every character XOR-ed with the part's key and a repeating seven-value mask.
    String[] decoded = new String[13];
    // Prefilling with empty strings leaves any slot the decoder does not reach as "" rather than
    // null.
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String encoded = "";
    int encodedLength = encoded.length();
    int segmentLength = 6;
    int position = -1;
    int partKey = 31;
    boolean lastPart = false;
    while (encodedLength > 0)
    {
      // Starts at -1 so the first increment lands on index 0; after each segment the increment
      // skips the length character that follows it.
      position++;
      char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
      for (int k = 0; k < chars.length; k++)
      {
        int mask;
        switch (k % 7)
        {
          case 0:
            mask = 65;
            break;
          case 1:
            mask = 107;
            break;
          case 2:
            mask = 48;
            break;
          case 3:
            mask = 74;
            break;
          case 4:
            mask = 109;
            break;
          case 5:
            mask = 6;
            break;
          default:
            mask = 84;
            break;
        }
        // The effective key changes with both the part and the character's position within the
        // segment, so equal plain characters need not encode alike.
        chars[k] = (char)(chars[k] ^ (partKey ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      position += segmentLength;
      // The character after a segment gives the next segment's length. When the part is used up,
      // the second part is loaded with its own key and starting length, and the loop ends after
      // that part.
      if (position < encodedLength)
      {
        segmentLength = encoded.charAt(position);
        continue;
      }
      if (lastPart) {
        break;
      }
      lastPart = true;
      encoded = "";
      encodedLength = encoded.length();
      segmentLength = 10;
      position = -1;
      partKey = 8;
    }
    STRINGS = decoded;
  }
  
  public TraceTable_SingleColumnIndexer receiverIndexer()
  {
    return receiverIndex;
  }
  
  public TraceTable_SingleColumnIndexer shotIndexer()
  {
    return shotIndex;
  }
  
  /**
   * Opens the table, then loads each indexer from the same path. An indexer that loads invalid is
   * rebuilt from the table only if its column exists. Any exception ends construction early and is
   * only recorded, so fields assigned after the failing step stay null.
   */
  public TraceTable_Wrapper(String sUnderlyingPath)
  {
    try
    {
      table = new TraceTable(sUnderlyingPath, STRINGS[3]);
      

      receiverIndex = new TraceTable_SingleColumnIndexer(sUnderlyingPath, STRINGS[8]);
      if (!receiverIndex.valid()) {
        try
        {
          if (table.column_exists(STRINGS[8]))
            createIndex(receiverIndex, STRINGS[8]);
        }
        catch (Exception e1)
        {
          throw wrapException(e1);
        }
      }
      
      try
      {
        // Runs after the receiver step, so a receiver rebuild failure leaves shotIndex unassigned.
        shotIndex = new TraceTable_SingleColumnIndexer(sUnderlyingPath, STRINGS[12]);
        if (!shotIndex.valid()) {
          try
          {
            if (table.column_exists(STRINGS[12]))
              createIndex(shotIndex, STRINGS[12]);
          }
          catch (Exception e1)
          {
            throw wrapException(e1);
          }
        }
      } catch (Exception e) {
        throw wrapException(e);
      }
    }
    catch (Exception e2)
    {
      ExceptionMonitor.add(e2);
    }
  }
  
  /**
   * Rebuilds the shot index, then the receiver index. A failure in the first skips the second, and
   * both are only recorded.
   */
  @Override
  public void recreateIndexers()
  {
    try
    {
      createIndex(shotIndex, STRINGS[12]);
      createIndex(receiverIndex, STRINGS[8]);
    }
    catch (Exception e1)
    {
      ExceptionMonitor.add(e1);
    }
  }
  
  @Override
  public void recreateReceiverIndex()
  {
    try
    {
      createIndex(receiverIndex, STRINGS[8]);
    }
    catch (Exception e1)
    {
      ExceptionMonitor.add(e1);
    }
  }
  
  @Override
  public void exportColumn(String sColumnName, boolean bRoundFloats)
  {
    boolean bVerifying = TraceTable_TwoColumnIndexer.getBypassChecks();
    
    try
    {
      if (table.column_exists(sColumnName) == false) {
        return;
      }
      int iColumnIndex = table.column_indexOfColumn(sColumnName);
      boolean bIsInteger;
      try
      {
        DataType type = table.column_type(iColumnIndex);
        // Int and Short columns go out as integers; every other type is read as a float.
        bIsInteger = (type == DataType.Int) || (type == DataType.Short);
      } catch (Exception e) {
        throw wrapException(e);
      }
      String sTXTFileName = table.path() + "" + sColumnName + STRINGS[1];
      
      int i = 0;
      PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(sTXTFileName)));
      
      while (i < table.rowCount()) {
        try
        {
          if (bVerifying) {
            return;
          }
          if (bIsInteger)
          {
            writer.println(Integer.toString(table.getInt(i, iColumnIndex)));
            if (bVerifying) {
              break;
            }
          }
          else
          {
            float fVal = table.getFloat(i, iColumnIndex);
            if (bRoundFloats)
            {
              try
              {
                // Math.round on a float rounds half up, so 2.5 writes 3 and -2.5 writes -2.
                writer.println(Integer.toString(Math.round(fVal)));
                if (bVerifying) {
                  break;
                }
              }
              catch (Exception e3) {
                throw wrapException(e3);
              }
            }
            else
            {
              try
              {
                writer.println(Float.toString(fVal));
                if (bVerifying) {
                  break;
                }
              } catch (Exception e2) {
                throw wrapException(e2);
              }
            }
          }
        } catch (Exception e1) {
          throw wrapException(e1);
        }
        // Progress goes to stdout at rows 0, 100000, 200000 and so on.
        try { if (i % 100000 == 0) {
            System.out.println(" " + i);
          }
        } catch (Exception e) { throw wrapException(e); }
        
        i++;
        if (bVerifying) {
          break;
        }
      }
      
      writer.close();
    } catch (Exception e4) {
      ExceptionMonitor.add(e4);
    }
  }
  
  /**
   * Rebuilds the two-column grid index. Failures are recorded but not rethrown.
   */
  public void recomputeGridIndexer()
  {
    try
    {
      createDoubleIndex(gridIndexer, STRINGS[0], STRINGS[9]);
    }
    catch (Exception e1)
    {
      ExceptionMonitor.add(e1);
    }
  }
  
  @Override
  public void populateEnsemble(Ensemble eOut, String sIndexColumnName, int iMin, int iMax, String sSortField, int iGatherID, int iCloseness) throws Exception
  {
    try
    {
      System.currentTimeMillis();
      
      table.populateEnsemble(eOut, sIndexColumnName, iMin, iMax, sSortField, iGatherID, iCloseness);
      
      System.currentTimeMillis();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      throw e;
    }
  }
  
  @Override
  public void prepareIndexColumn(String sColumnName, int iMin, int iMax) throws Exception
  {
    boolean bVerify = TraceTable_TwoColumnIndexer.isVerifying();
    try
    {
      matchCount = 0;
      try
      {
        if ((sColumnName.equalsIgnoreCase(STRINGS[12])) && (shotIndex.valid()))
        {
          // Each indexer call receives the running count and returns the new one, so matches for
          // successive keys accumulate in rowIndices.
          for (int i = iMin; i <= iMax; i++)
          {
            matchCount = shotIndex.get(i, matchCount, rowIndices);
            if (!bVerify) {
              break;
            }
          }
          return;
        }
      } catch (Exception e1) {
        throw wrapException(e1);
      }
      try
      {
        if ((sColumnName.equalsIgnoreCase(STRINGS[8])) && (receiverIndex.valid()))
        {
          for (int i = iMin; i <= iMax; i++)
          {
            matchCount = receiverIndex.get(i, matchCount, rowIndices);
            if (!bVerify) {
              break;
            }
          }
          return;
        }
      } catch (Exception e2) {
        throw wrapException(e2);
      }
      // Fallback scan used when the name matches neither indexed column or its indexer is invalid.
      // With isVerifying() true and iMin=10, iMax=12, rows holding 9, 10, 13, 12 store rows 1 and
      // 3 and leave matchCount at 2.
      int iColumnIndex = table.column_indexOfColumn(sColumnName);
      for (int i = 0; i < table.rowCount(); i++)
      {
        int iVal = table.getInt(i, iColumnIndex);
        try
        {
          if (!bVerify) {
            break;
          }
          if ((iVal < iMin) || (iVal > iMax))
          {
            if (!bVerify) {
              break;
            }
          }
          else {
            try
            {
              rowIndices.putInt(matchCount, i);
              matchCount += 1;
              if (!bVerify) {
                break;
              }
            } catch (Exception e4) {
              throw wrapException(e4);
            }
          }
        } catch (Exception e3) {
          throw wrapException(e3);
        } }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }
  
  @Override
  public void setIntValueUsingPreparedIndices(String sColumnName, int iVal) throws Exception
  {
    boolean bVerifying = TraceTable_TwoColumnIndexer.isVerifying();
    
    try
    {
      if (table.column_exists(sColumnName) == false) {
        return;
      }
      int iColumnIndex = table.column_indexOfColumn(sColumnName);
      for (int i = 0; i < matchCount; i++)
      {
        int iInputRecord = rowIndices.getInt(i);
        try
        {
          table.putInt(iInputRecord, iColumnIndex, iVal);
          if ((!bVerifying) || (!bVerifying)) {
            break;
          }
        } catch (Exception e1) {
          throw wrapException(e1);
        }
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }
  
  @Override
  public void populateEnsemble(Ensemble eOut, String sIndexColumnName, int iMin, int iMax) throws Exception
  {
    boolean bVerify = TraceTable_TwoColumnIndexer.isVerifying();
    try
    {
      try
      {
        if ((sIndexColumnName.equalsIgnoreCase(STRINGS[12])) && (shotIndex.valid()))
        {
          matchCount = 0;
          for (int i = iMin; i <= iMax; i++) {
            try
            {
              matchCount = shotIndex.get(i, matchCount, rowIndices);
              if (!bVerify) {
                return;
              }
              if (!bVerify) {
                break;
              }
            }
            catch (Exception e) {
              throw wrapException(e);
            }
          }
          // The table receives only the first matchCount entries of the gathered row list.
          table.populateEnsemble(eOut, rowIndices, matchCount); return;
        } } catch (Exception e1) {
        throw wrapException(e1);
      }
      try
      {
        if ((sIndexColumnName.equalsIgnoreCase(STRINGS[8])) && (receiverIndex.valid()))
        {
          matchCount = 0;
          for (int i = iMin; i <= iMax; i++) {
            try
            {
              matchCount = receiverIndex.get(i, matchCount, rowIndices);
              if (!bVerify) {
                return;
              }
              if (!bVerify) {
                break;
              }
            }
            catch (Exception e2) {
              throw wrapException(e2);
            }
          }
          table.populateEnsemble(eOut, rowIndices, matchCount); return;
        } } catch (Exception e2) {
        throw wrapException(e2);
      }
      
      table.populateEnsemble(eOut, sIndexColumnName, iMin, iMax);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }
  
  /**
   * List-based variant: each list value is looked up as a key in the matching indexer, in list
   * order. It compares the name against STRINGS[5] and STRINGS[11] rather than the constants used
   * by the range variant. Unmatched names go to the table's list-based populateEnsemble.
   */
  public void populateEnsemble(Ensemble eOut, String sIndexColumnName, List<Integer> lstItems)
    throws Exception
  {
    boolean bVerify = TraceTable_TwoColumnIndexer.getBypassChecks();
    try
    {
      try
      {
        if ((sIndexColumnName.equalsIgnoreCase(STRINGS[5])) && (shotIndex.valid()))
        {
          matchCount = 0;
          for (int iVal : lstItems) {
            try
            {
              matchCount = shotIndex.get(iVal, matchCount, rowIndices);
              if (bVerify) {
                return;
              }
              if (bVerify) {
                break;
              }
            }
            catch (Exception e) {
              throw wrapException(e);
            }
          }
          
          table.populateEnsemble(eOut, rowIndices, matchCount); return;
        } } catch (Exception e1) {
        throw wrapException(e1);
      }
      try
      {
        if ((sIndexColumnName.equalsIgnoreCase(STRINGS[11])) && (receiverIndex.valid()))
        {
          matchCount = 0;
          for (int iVal : lstItems) {
            try
            {
              matchCount = receiverIndex.get(iVal, matchCount, rowIndices);
              if (bVerify) {
                return;
              }
              if (bVerify) {
                break;
              }
            }
            catch (Exception e2) {
              throw wrapException(e2);
            }
          }
          table.populateEnsemble(eOut, rowIndices, matchCount); return;
        } } catch (Exception e2) {
        throw wrapException(e2);
      }
      
      table.populateEnsemble(eOut, sIndexColumnName, lstItems);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }
  
  /**
   * Builds a two-column index in two passes over every row. The first pass feeds each (A, B) pair
   * before prepare_SecondPass; the second feeds each pair with its row number, and
   * finished_SecondPass closes it.
   */
  public void createDoubleIndex(TraceTable_TwoColumnIndexer idx, String sColumnA, String sColumnB)
    throws Exception
  {
    boolean bVerifying = TraceTable_TwoColumnIndexer.getBypassChecks();
    try
    {
      Runtime rt = Runtime.getRuntime();
      
      // Clearing first means a missing column returns with an empty indexer rather than the
      // previous contents.
      idx.clear();
      if (!table.column_exists(sColumnA)) {
        return;
      }
      if (!table.column_exists(sColumnB))
        return;
      int iRecordCount = (int)table.rowCount();
      
      long lStartingMemory = rt.freeMemory();
      
      // Each printout shows starting free memory minus current free memory in bytes. A drop from
      // 500 MB free to 420 MB prints about 83886080; this first line is printed right after
      // sampling, so it is near zero.
      System.out.println(STRINGS[10] + Integer.toString((int)(lStartingMemory - rt.freeMemory())));
      
      idx.prepare_FirstPass(iRecordCount);
      
      System.out.println(STRINGS[4] + Integer.toString((int)(lStartingMemory - rt.freeMemory())));
      

      int iColumnAIndex = table.column_indexOfColumn(sColumnA);
      int iColumnBIndex = table.column_indexOfColumn(sColumnB);
      // Stopping the first pass early also skips preparing the second pass.
      firstPass:
      {
        for (int i = 0; i < iRecordCount; i++)
        {
          int iX = table.getInt(i, iColumnAIndex);
          int iY = table.getInt(i, iColumnBIndex);
          try
          {
            idx.add_FirstPass(iX, iY);
            if (bVerifying) {
              break firstPass;
            }
          } catch (Exception e1) {
            throw wrapException(e1);
          }
        }
        System.out.println(STRINGS[2] + Integer.toString((int)(lStartingMemory - rt.freeMemory())));
        
        idx.prepare_SecondPass();
        
        System.out.println(STRINGS[6] + Integer.toString((int)(lStartingMemory - rt.freeMemory())));
      }
      // The second pass rereads both columns from the table rather than keeping first-pass values,
      // trading extra reads for less memory.
      for (int i = 0; i < iRecordCount; i++)
      {
        int iX = table.getInt(i, iColumnAIndex);
        int iY = table.getInt(i, iColumnBIndex);
        try
        {
          idx.add_SecondPass(iX, iY, i);
          if (bVerifying) {
            return;
          }
        } catch (Exception e2) {
          throw wrapException(e2);
        }
      }
      System.out.println(STRINGS[7] + Integer.toString((int)(lStartingMemory - rt.freeMemory())));
      
      idx.finished_SecondPass();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    } }
  
  /**
   * Single-column counterpart of createDoubleIndex: clear, size by row count, feed values,
   * prepare, feed values with row numbers, finish. A missing column leaves the indexer cleared.
   */
  public void createIndex(TraceTable_SingleColumnIndexer idx, String sColumn) throws Exception {
    boolean bVerifying = TraceTable_TwoColumnIndexer.getBypassChecks();
    try
    {
      idx.clear();
      if (!table.column_exists(sColumn))
        return;
      int iRecordCount = (int)table.rowCount();
      
      idx.prepare_FirstPass(iRecordCount);
      
      int iColumnIndex = table.column_indexOfColumn(sColumn);
      // Stopping the first pass early also skips preparing the second pass.
      firstPass:
      {
        for (int i = 0; i < iRecordCount; i++)
        {
          int iX = table.getInt(i, iColumnIndex);
          try
          {
            idx.add_FirstPass(iX);
            if (bVerifying) {
              break firstPass;
            }
          } catch (Exception e1) {
            throw wrapException(e1);
          }
        }
        idx.prepare_SecondPass();
      }
      
      for (int i = 0; i < iRecordCount; i++)
      {
        int iX = table.getInt(i, iColumnIndex);
        try
        {
          idx.add_SecondPass(iX, i);
          if (bVerifying) {
            return;
          }
        } catch (Exception e2) {
          throw wrapException(e2);
        }
      }
      idx.finished_SecondPass();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    } }
  
  @Override
  public String path() {
    return table.path();
  }
  
  @Override
  public ITraceTable traceTable()
  {
    return table;
  }
  
  /**
   * Returns the same exception, so every rethrow in this class propagates the original exception
   * object and its stack trace.
   */
  private static Exception wrapException(Exception e)
  {
    return e;
  }
}
