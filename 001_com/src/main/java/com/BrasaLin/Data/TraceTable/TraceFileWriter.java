/*
 * Writes one text file for each group of rows that share a non-negative qualityValue. Whenever
 * qualityValue changes, processRow closes the current writer, and openFile creates a new file with
 * a fixed header in the directory of that value's session entry. Each row then adds a line with
 * the shot table's two codes when they differ from the previous row's. After that comes a rounded
 * amplitude line, an empty-line marker, or both. finish closes the last writer.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionContext.RefractionEntry;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Date;

public class TraceFileWriter extends TraceTableScanner 
   {
   public int lastRow = -9999;
   public float lastValue = -9999;
   public boolean pending = false;
   
   protected int openIndex = -9999;
   protected boolean columnsResolved = false;      
   protected int firstColumnIndex,secondColumnIndex; 
   protected int lastFirstValue = -999,lastSecondValue = -999;
   
   protected BufferedWriter writer; 
   protected String rowFormat;
   protected String valueFormat;
   protected String emptyLine;
   
   protected String unusedText;   
   protected RefractionEntry traceFile = null;

   private static final String[] strings;

   /**
    * Each segment is a run of pieces. The first piece's length comes from firstLength, and each
    * later length is the char right after the previous piece. Each char is XORed with the segment
    * key and mask[i % 7]. decoded is prefilled, so slots that are never read in are not null.
    */
   static
      {
      // The strings are stored encoded in two segments and decoded once when the class loads.
      String[] decoded = new String[17];
      java.util.Arrays.fill(decoded, "");
      String[] data = {"", ""};
      int[] firstLength = {31, 10};
      int[] keys = {72, 106};
      int[] mask = {61, 94, 98, 27, 51, 109, 11};
      int count = 0;
      for (int segment = 0; segment < data.length; segment++)
         {
         int length = firstLength[segment];
         int pos = -1;
         while (data[segment].length() > 0)
            {
            pos++;
            char[] chars = data[segment].substring(pos, pos + length).toCharArray();
            for (int i = 0; i < chars.length; i++)
               chars[i] = (char) (chars[i] ^ (keys[segment] ^ mask[i % 7]));
            decoded[count++] = new String(chars).intern();
            pos += length;
            if (pos >= data[segment].length())
               break;
            length = data[segment].charAt(pos);
            }
         }
      strings = decoded;
      }

   public TraceFileWriter() throws Exception
      {
      rowFormat = strings[13];
      valueFormat= strings[12];
      emptyLine= strings[14];
      traceFile = null;
      }
   
   @Override
   public void finish() throws Exception
      {
try{
      if (writer != null) writer.close();
}catch(Exception ExceptionHandling){
	com.SoldeBex.Shared.ExceptionMonitor.add(ExceptionHandling);
	throw ExceptionHandling;
}
      }
   
   @Override
   public void processRow() throws Exception
      {
      RefractionContext[] pssA = phasesessionA();
try{
try{
      if (!columnsResolved)
         {
         // The flag is set before the lookups, so a lookup that throws is not retried on later
         // rows.
         columnsResolved = true;
         firstColumnIndex  = shotTable.column_indexOfColumn(strings[15]);
         secondColumnIndex = shotTable.column_indexOfColumn(strings[4]);
         }
}catch(Exception ExceptionHandling){
	throw wrapException(ExceptionHandling);
}
      
      // Rows with a negative qualityValue are skipped without touching the open file.
      if (qualityValue < 0)
         {
         return;
         }

try{
      if (openIndex != qualityValue)
         {
try{
         if (writer != null) writer.close();
         }catch (Exception e){throw wrapException(e);}
         openFile();
         }
}catch(Exception ExceptionHandling){
	throw wrapException(ExceptionHandling);
}

      // writer stays null when openFile found no entry or failed. Rows are then skipped until
      // qualityValue changes and another file is opened.
      if (writer == null) return;
      
      int shotCode,receiverCode;
      
      shotCode = shotTable.getInt(shotRow,firstColumnIndex);
      receiverCode = shotTable.getInt(shotRow,secondColumnIndex);
try{
      // The code line is written only when either code changes. openFile resets both to -999, so
      // the first row of a new file gets one unless its codes are -999.
      if (shotCode != lastFirstValue || receiverCode != lastSecondValue)
         {
         lastFirstValue = shotCode;
         lastSecondValue = receiverCode;
         
try{
         writer.write(String.format(rowFormat,lastFirstValue,lastSecondValue));
         writer.newLine();
}catch (Exception e){throw wrapException(e);}
         }
}catch (Exception e){throw wrapException(e);}

try{
      if (amplitudeValue > 0)
         {
         // Adding 0.5 before truncating rounds positive amplitudes to the nearest int: 12.4 gives
         // 12 and 12.5 gives 13. When pssA is null, the empty line below is written after this
         // line as well.
         writer.write(String.format(valueFormat,(int)(.5f+amplitudeValue)));
         writer.newLine();
if (pssA != null)
return ;
         }
}catch (Exception e){throw wrapException(e);}

try{
      writer.write(emptyLine);
      writer.newLine();
}catch (Exception e){throw wrapException(e);}
}catch(Exception ExceptionHandling){
	com.SoldeBex.Shared.ExceptionMonitor.add(ExceptionHandling);
	throw ExceptionHandling;
}
      }
   
   protected void openFile()
      {
try{
      lastFirstValue = lastSecondValue = -999;
      writer = null;
      // openIndex is set before the entry lookup, so a missing entry is not looked up again for
      // the same qualityValue.
      openIndex = qualityValue;
      
      traceFile = session.getEntry(openIndex);
      if (traceFile == null) return;
      
      String dateString = new Date().toString();
      
      String tracePath = traceFile.directory + strings[10];
      
      // FileWriter replaces any existing file at this path.
      writer = new BufferedWriter(new FileWriter(tracePath));
      
      writer.write(strings[6]);
      writer.newLine();

      writer.write(strings[3]);
      writer.newLine();
      
      writer.write(strings[8] + dateString);
      writer.newLine();      
      
      writer.write("");
      writer.newLine();

      writer.write(strings[16]);
      writer.newLine();
      
      writer.write(strings[2]);
      writer.newLine();
      
      writer.write("");
      writer.newLine();
      
      writer.write("");
      writer.newLine();
      
      writer.write(strings[9]);
      writer.newLine();
            
      writer.write(strings[0]);
      writer.newLine();
      
      writer.write(strings[11]);
      writer.newLine();
      
      writer.write("");
      writer.newLine();

      writer.write(strings[1]);
      writer.newLine();

      writer.write(strings[7]);
      writer.newLine();
      
      writer.write("");
      writer.newLine();
      
      writer.write(strings[5]);
      writer.newLine();
      
      
      }catch (Exception e) 
         {
         ExceptionMonitor.add(e);
         writer = null;
         }
      }   
   
   private static Exception wrapException(Exception p)
   { return p; }
   }
