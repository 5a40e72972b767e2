/*
 * Turns each row's offset into a millisecond value with a logarithmic formula set by scale and
 * exponent, and writes it as a float into a trace table column found by name. Failures are
 * recorded with ExceptionMonitor and rethrown.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;

public class LogCurveTrace extends TraceTableScanner 
   { 
   public double scale = 3000;
   public double exponent = 2;
   
   /**
    * A negative value means the column is not yet resolved; processRow looks it up on the first
    * row and reuses the index afterwards.
    */
   protected int columnIndex = -9999;
   
   public boolean enabled = false;
   
   private static final String columnName;

   static
      {
      // The column name is stored encoded and decoded once when the class loads.
      char[] chars = "".toCharArray();
      int[] mask = {1, 81, 49, 62, 43, 104, 68};
      for (int i = 0; i < chars.length; i++)
         chars[i] = (char) (chars[i] ^ (57 ^ mask[i % 7]));
      columnName = new String(chars).intern();
      }
   
   @Override
   public void finish() throws Exception{}
   
   @Override
   public void processRow() throws Exception
      {
try{
try{
      if (columnIndex < 0)
         columnIndex = traceTable.column_indexOfColumn(columnName);
}catch(Exception ExceptionHandling){
	throw wrapException(ExceptionHandling);
}
      
      float offsetMillis = 0;
      
      double CX = 0;
      double CY = 0;
   
      
      double yt = (this.offset + CY) / 2;
      double m = -scale / exponent;
      
      double offset2 = this.offset;
      
      // dist is at least half the absolute offset, so t2 stays positive while scale is nonzero,
      // and the result takes the sign of the offset. With scale 3000, exponent 2 and offset 100: m
      // = -1500, dist ≈ 1500.83, t1 ≈ 1550.83 and t2 ≈ 1450.83, giving 1000 * ln(1.0689) / 2 ≈
      // 33.3. An offset of 0 gives 0.
      double dist = Math.sqrt(0.25 * this.offset*this.offset + m * m); 
      
         {
         double t1 = dist + yt - CY;
         double t2 = dist + yt - offset2;
         offsetMillis = 1000 * (float)(Math.log(t1 / t2) / exponent);
         }
       
      traceTable.putFloat(rowIndex,columnIndex,offsetMillis);
}catch(Exception ExceptionHandling){
	ExceptionMonitor.add(ExceptionHandling);
	throw ExceptionHandling;
}
      }
   
   private static Exception wrapException(Exception p)
   { return p; }
   }
