/*
 * Presents an ITraceTable to Swing with an extra leading column that holds the row number, so
 * model column j shows table column j - 1. Failures in names and values are recorded and replaced
 * by fixed messages.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.table.AbstractTableModel;

public class TraceTableModel extends AbstractTableModel 
   {
   protected ITraceTable table;
   
   private static final String[] messages;

   static
      {
      // The messages are stored encoded and decoded once when the class loads.
      String[] decoded = new String[3];
      java.util.Arrays.fill(decoded, "");
      int[] mask = {49, 71, 43, 62, 17, 126, 109};
      String data = "";
      int count = 0;
      int length = 3;
      int pos = -1;
      while (data.length() > 0)
         {
         pos++;
         char[] chars = data.substring(pos, pos + length).toCharArray();
         for (int i = 0; i < chars.length; i++)
            chars[i] = (char) (chars[i] ^ (49 ^ mask[i % 7]));
         decoded[count++] = new String(chars).intern();
         pos += length;
         if (pos >= data.length())
            break;
         length = data.charAt(pos);
         }
      messages = decoded;
      }
   
   public TraceTableModel(ITraceTable table1)
      {
      table = table1;
      }
   
   @Override
   public String getColumnName(int i)
   {
   try{
	   if (i >= 1)
	      return table.column_name(i - 1);
	   else
	      return messages[0];
   }catch(Exception ExceptionHandling){
	   com.SoldeBex.Shared.ExceptionMonitor.add(ExceptionHandling);
	   return messages[2];
   }
   }
   
   @Override
   public int getRowCount() 
      {
try{
         if (table == null) return 0;
         
         // Caps the row count so that rows times columns stays within 2E9 cells, and never above
         // 126,000,000. With 9 data columns the cap is 2E9 / 10 = 200,000,000, so the fixed limit
         // wins; with 19 data columns it is 100,000,000.
         double maxTableCount = 2E09 / (1 + table.column_count());
          
         int rc = (int)table.rowCount();
         
         rc = Math.min(rc,(int)maxTableCount);
         
         rc = Math.min(rc,126000000);
         
         return rc;
}catch (Exception e){
	// Any failure here reports zero rows without recording the exception.
	return 0;
}        
      }
   
   @Override
   public int getColumnCount() 
   {
   if (table == null) return 0;
   
   return 1 + table.column_count();
   }
   
   @Override
   public Object getValueAt(int i, int j)
      {
try{
      // Column 0 shows the model row index i as text; other columns read table column j - 1 of row
      // i.
      if (j >= 1) 
         return table.getString(i,j - 1);
      else
         return ("" + i);
}catch (Exception e){
	ExceptionMonitor.add(e);
}   
    return messages[1];
    }
   
   }
