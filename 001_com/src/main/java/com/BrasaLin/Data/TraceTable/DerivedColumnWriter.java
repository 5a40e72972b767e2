package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.Grid;

public class DerivedColumnWriter extends TraceTableScanner
   {

   protected Grid calculator = null;
   protected int columnIndex = -9999;
   private static final String[] lookupStrings;

   // Decodes the class's string table
   static
      {
      String[] strings = new String[6];
      java.util.Arrays.fill(strings, "");
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\f';
      int position = -1;
      int key = 122;
      boolean lastPart = false;
      while (packedLength > 0)
         {
         position++;
         char[] chars = packed.substring(position, position + chunkLength).toCharArray();
         for (int k = 0; k < chars.length; k++)
            {
            int mask;
            switch (k % 7)
               {
               case 0:
                  mask = 31;
                  break;
               case 1:
                  mask = 22;
                  break;
               case 2:
                  mask = 100;
                  break;
               case 3:
                  mask = 33;
                  break;
               case 4:
                  mask = 111;
                  break;
               case 5:
                  mask = 37;
                  break;
               default:
                  mask = 40;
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
         if (lastPart)
            {
            break;
            }
         packed = "";
         packedLength = "".length();
         chunkLength = '\u0007';
         position = -1;
         key = 5;
         lastPart = true;
         }
      lookupStrings = strings;
      }

   /**
   This is called at the end of calculation
   */
   @Override
   public void finish() throws Exception
      {
      try
         {
         calculator.solve(1);

         String columnName = lookupStrings[3];
         Table_Abstract table = session.receiverTable();
         int xIndex = table.column_indexOfColumn(lookupStrings[4]);
         int yIndex = table.column_indexOfColumn(lookupStrings[1]);
         int outputIndex = table.column_append(columnName, DataType.Double);
         for (int row = 0; row < table.row_count(); row++)
            {
            double x = table.getDouble(row, xIndex);
            double y = table.getDouble(row, yIndex);
            float value = calculator.valueAt(x, y);
            table.putDouble(row, outputIndex, value);
            }
         session.tableListener().columnAdded(table, columnName);

         table = session.shotTable();
         xIndex = table.column_indexOfColumn(lookupStrings[2]);
         yIndex = table.column_indexOfColumn(lookupStrings[5]);
         outputIndex = table.column_append(columnName, DataType.Double);
         for (int row = 0; row < table.row_count(); row++)
            {
            double x = table.getDouble(row, xIndex);
            double y = table.getDouble(row, yIndex);
            float value = calculator.valueAt(x, y);
            table.putDouble(row, outputIndex, value);
            }
         session.tableListener().columnAdded(table, columnName);
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         throw ex;
         }
      }



   @Override
   public void processRow() throws Exception
      {
      try
         {
         if (calculator == null)
            {
            calculator = session.createGrid();
            calculator.reset();
            columnIndex = traceTable.column_indexOfColumn(lookupStrings[0]);
            }

         float value = traceTable.getFloat(rowIndex, columnIndex);
         calculator.addPoint(midX, midY, value, 1f);
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         throw ex;
         }
      }
   }
