package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;

public class ExtentTracker extends TraceTableScanner
   {
   protected int minX = Integer.MAX_VALUE;
   protected int maxX = Integer.MIN_VALUE;
   protected int minY = Integer.MAX_VALUE;
   protected int maxY = Integer.MIN_VALUE;
   protected boolean first = true;

   protected int spanCount;
   protected int minCells = Integer.MAX_VALUE;
   protected int maxCells = Integer.MIN_VALUE;
   private static final String[] lookupStrings;

   // Decodes the class's string table
   static
      {
      String[] strings = new String[3];
      java.util.Arrays.fill(strings, "");
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\u0003';
      int position = -1;
      while (packedLength > 0)
         {
         position++;
         char[] chars = packed.substring(position, position + chunkLength).toCharArray();
         int key = 49;
         for (int k = 0; k < chars.length; k++)
            {
            int mask;
            switch (k % 7)
               {
               case 0:
                  mask = 70;
                  break;
               case 1:
                  mask = 12;
                  break;
               case 2:
                  mask = 26;
                  break;
               case 3:
                  mask = 33;
                  break;
               case 4:
                  mask = 57;
                  break;
               case 5:
                  mask = 1;
                  break;
               default:
                  mask = 115;
                  break;
               }
            chars[k] = (char)(chars[k] ^ (key ^ mask));
            }
         strings[count++] = new String(chars).intern();
         position += chunkLength;
         if (position < packedLength)
            {
            chunkLength = packed.charAt(position);
            continue;
            }
         break;
         }
      lookupStrings = strings;
      }

   public ExtentTracker(ITraceTable table)
      {
      try
         {
         scan(table, null);
         first = false;
         spanCount = table.column_append(lookupStrings[0], DataType.Int);
         scan(table, null);
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }



   @Override
   public void finish() throws Exception
      {
      try{System.out.println(lookupStrings[1] + minCells);
      System.out.println(lookupStrings[2] + maxCells);}
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         throw ex;
         }
      }



   // The first pass records the extents, later passes number each cell
   @Override
   public void processRow() throws Exception
      {
      try{if (first)
         {
         minX = Math.min(minX, secondaryValue);
         maxX = Math.max(maxX, secondaryValue);
         minY = Math.min(minY, tertiaryValue);
         maxY = Math.max(maxY, tertiaryValue);
         }
      else
         {
         int extentX = 1 + (maxX - minX);
         int extentY = 1 + (maxY - minY);
     
         int offsetX = secondaryValue - minX;
         int offsetY = tertiaryValue - minY;
         int cell = offsetX + extentX * offsetY;
         cell++;
         traceTable.putInt(rowIndex, spanCount, cell);

         if (cell > maxCells)
            {
            maxCells = cell;
            }

         if (cell < minCells)
            {
            minCells = cell;
            }
         }}
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         throw ex;
         }
      }
   }
