package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class ThresholdTraceRule extends TraceTableScanner
   {
   protected boolean active;
   protected int requiredCount = 0;
   protected boolean includeLow;
   protected int inputColumnIndex;   
   protected int outputColumnIndex;   
   protected float threshold;   
   protected float minValue = -9999999;   
   public boolean offsetEnabled = false;
   public float offset2 = 0f;

   protected ArrayList<Criterion> criteria = new ArrayList<Criterion>();

   protected DataType inputType;
   protected DataType outputType;
   public boolean initialized = false;
   private static final String[] lookupStrings;

   // Decodes the class's string table
   static
      {
      String[] strings = new String[4];
      java.util.Arrays.fill(strings, "");
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\u0005';
      int position = -1;
      int key = 120;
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
                  mask = 27;
                  break;
               case 1:
                  mask = 25;
                  break;
               case 2:
                  mask = 32;
                  break;
               case 3:
                  mask = 125;
                  break;
               case 4:
                  mask = 121;
                  break;
               case 5:
                  mask = 63;
                  break;
               default:
                  mask = 5;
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
         chunkLength = '\b';
         position = -1;
         key = 99;
         lastPart = true;
         }
      lookupStrings = strings;
      }

   public void clearCriteria()
      {
      criteria.clear();;
      }

      
   public void addCriterion(String name, String column, double min, double max)
      {
      try
         {
         Criterion criterion = new Criterion();
         criterion.column = column;
         criterion.name = name;
         criterion.min = min;
         criterion.max = max;
         criteria.add(criterion);
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
         
      }



   /**

   Copies the input column into the output column for rows
   that pass the configured tests and criteria
   */
   public ThresholdTraceRule(ITraceTable table,
                        String inputColumn,
                        String outputColumnName,
                        boolean active,
                        int allocationsRequired,
                        boolean thresholdLow,
                        float thresholdValue,
                        float minimumValue)
      {
      try
         {
         this.minValue = minimumValue;
         this.active = active;
         this.requiredCount = allocationsRequired;
         this.includeLow = thresholdLow;
         outputColumnIndex = table.column_indexOfColumn(outputColumnName);
         inputColumnIndex = table.column_indexOfColumn(inputColumn);
         threshold = thresholdValue;
         outputType = table.column_type(outputColumnIndex);
         inputType = table.column_type(inputColumnIndex);
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }


   @Override
   public void finish() throws Exception
      {
      }



   @Override
   public void processRow() throws Exception
      {
      try
         {
         if (!initialized)
            {
            try
               {
               for (Criterion criterion : criteria)
                  {
                  criterion.evaluated = false;

                  if (lookupStrings[0].equalsIgnoreCase(criterion.name))
                     {
                     if (lookupStrings[1].equalsIgnoreCase(criterion.column))
                        {
                        criterion.evaluated = true;
                        criterion.usesDefaultValue = true;
                        criterion.columnIndex = -9999;
                        }
                     else
                        {
                        criterion.evaluated = true;
                        criterion.usesPrimaryTable = true;
                        criterion.columnIndex = traceTable.column_indexOfColumn(criterion.column);
                        }
                     }

                  if (lookupStrings[2].equalsIgnoreCase(criterion.name))
                     {
                     criterion.evaluated = true;
                     criterion.usesSecondaryTable = true;
                     criterion.columnIndex = receiverTable.column_indexOfColumn(criterion.column);
                     }

                  if (lookupStrings[3].equalsIgnoreCase(criterion.name))
                     {
                     criterion.evaluated = true;
                     criterion.usesTertiaryTable = true;
                     criterion.columnIndex = shotTable.column_indexOfColumn(criterion.column);
                     }
                  }
               }
            catch (Exception ex)
               {
               }
            }
         initialized = true;
         if (active)
            {
            if (qualityValue < 1)
               {
               return;
               }

            if (requiredCount >= 1)
               {
               if (qualityValue != requiredCount)
                  {
                  return;
                  }
               }
            }
            
         boolean testPoints = true;
         if (checkMidpointInside)
            {
            if (!midpointInside)
               {
               testPoints = false;
               }
            }

         if (checkReceiverInside)
            {
            if (!receiverInside)
               {
               testPoints = false;
               }
            }

         if (checkShotInside)
            {
            if (!shotInside)
               {
               testPoints = false;
               }
            }

         if (!testPoints)
            {
            return;
            }

         double inputValue = -9999d;
         if (inputType == DataType.Float)
            {
            inputValue = traceTable.getFloat(rowIndex, inputColumnIndex);
            }
         else if (inputType == DataType.Long)
            {
            inputValue = traceTable.getLong(rowIndex, inputColumnIndex);
            }
         else if (inputType == DataType.Int)
            {
            inputValue = traceTable.getInt(rowIndex, inputColumnIndex);
            }

         if (offsetEnabled)
            {
            inputValue += offset2;
            }

         float currentValue = -9999;
         if (outputType == DataType.Float)
            {
            currentValue = traceTable.getFloat(rowIndex, outputColumnIndex);
            }
         else if (outputType == DataType.Long)
            {
            currentValue = traceTable.getLong(rowIndex, outputColumnIndex);
            }
         else if (outputType == DataType.Int)
            {
            currentValue = traceTable.getInt(rowIndex, outputColumnIndex);
            }

         if (inputValue < this.minValue)
            {
            return;
            }

         boolean proceed = false;
         if (this.includeLow)
            {
            proceed = true;
            }
         else
            {
            if (currentValue < this.threshold)
               {
               proceed = true;
               }
            }
         if (!proceed)
            {
            return;
            }

         for (Criterion criterion : criteria)
            {
            if (criterion.evaluated)
               {
               double criterionValue = -99999;
               if (criterion.usesDefaultValue)
                  {
                  criterionValue = offset;
                  }

               if (criterion.usesPrimaryTable)
                  {
                  criterionValue = traceTable.getFloat(rowIndex, criterion.columnIndex);
                  }

               if (criterion.usesSecondaryTable)
                  {
                  criterionValue = receiverTable.getDouble(receiverRow, criterion.columnIndex);
                  }

               if (criterion.usesTertiaryTable)
                  {
                  criterionValue = shotTable.getDouble(shotRow, criterion.columnIndex);
                  }

               if (criterionValue < criterion.min)
                  {
                  return;
                  }
               
               if (criterionValue > criterion.max)
                  {
                  return;
                  }
               }
            }

         if (outputType == DataType.Float)
            {
            traceTable.putFloat(rowIndex, outputColumnIndex, (float)inputValue);
            return;
            }

         if (outputType == DataType.Long)
            {
            traceTable.putLong(rowIndex, outputColumnIndex, (long)inputValue);
            return;
            }

         if (outputType == DataType.Int)
            {
            traceTable.putInt(rowIndex, outputColumnIndex, (int)inputValue);
            }
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         throw ex;
         }
      }



   protected class Criterion
      {
      public String name;
      public String column;
      public double min;
      public double max;

      public boolean evaluated = false;
      public int columnIndex;
      public boolean usesTertiaryTable = false;
      public boolean usesSecondaryTable = false;
      public boolean usesPrimaryTable = false;
      public boolean usesDefaultValue = false;
      }
   }
