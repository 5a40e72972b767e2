package com.BrasaLin.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

/*
 Creates a flattened join between two tables with 1:n relation.
 
 Source rows that repeat the same extra, key and group values are written to the
 result table together with the row they duplicate. Related rows that match a
 source row are collected per group in the group map.
 */
public class GroupTableBuilder 
{
   public boolean isBuilt()
   {
      return built;
   }
   
   public String getErrorMessage()
   {
      return errorMessage;
   }
   
   public Table_Abstract getResultTable()
   {
      return resultTable;
   }

   public HashMap_Integers<Group> getGroupMap()
   {
      return groupMap;
   }

   public static class Group
   {
     public Group(int inKey)
     {
        this.groupKey = inKey;
     }
     
     public int groupKey;
     public ArrayList<Integer> rows = new ArrayList<Integer>();
     public int representativeRow = 0;
   }  

   public GroupTableBuilder(Table_Abstract sourceTable, Table_Abstract relatedTable, HashMap_Integers<String> names)
   {
      int[] flags = ControlFlags.getFlags();
      try
      {     
         this.names = names;
         this.sourceTable = sourceTable;
         this.relatedTable = relatedTable;

         resultTable = new Table_Memory();
         resultTable.setName(TOKEN[18]);

         int extraColumn = resultTable.column_append(TOKEN[4], DataType.Int);
         int keyColumn = resultTable.column_append(TOKEN[16], DataType.Int);
         int groupColumn = resultTable.column_append(TOKEN[15], DataType.Int);
         int okNameColumn = resultTable.column_append(TOKEN[13], DataType.Text);
         int okColumn = resultTable.column_append(TOKEN[0], DataType.Int);
         int rkNameColumn = resultTable.column_append(TOKEN[7], DataType.Text);
         int rkColumn = resultTable.column_append(TOKEN[2], DataType.Int);
         
         if(sourceTable.column_exists(TOKEN[12]) == false)
         {   
            errorMessage = TOKEN[5];
            return;
         }   
         
         if(relatedTable.column_exists(TOKEN[22]) == false)
         {
            errorMessage = TOKEN[3];
            return;
         }   
         
         // Locate the key, group and extra columns in both tables
         try
         {
           srcKeyColumn = sourceTable.column_indexOfColumn(TOKEN[12]);
           dstKeyColumn = relatedTable.column_indexOfColumn(TOKEN[21]);
           
           // The group columns are optional
           srcGroupColumn = -9999;
           dstGroupColumn = -9999;
           if(sourceTable.column_exists(TOKEN[1])) 
           {
              if(relatedTable.column_exists(TOKEN[10]) == false)
              { 
                 errorMessage = TOKEN[14];
                 return;
              }
              srcGroupColumn = sourceTable.column_indexOfColumn(TOKEN[1]);
              dstGroupColumn = relatedTable.column_indexOfColumn(TOKEN[11]);
           }  
           
           // The extra columns are optional
           srcExtraColumn = -9999;
           dstExtraColumn = -9999;
           if(sourceTable.column_exists(TOKEN[20])) 
           {   
              // A missing related column only records the error message
              if(relatedTable.column_exists(TOKEN[23]) == false)
              { 
                 errorMessage = TOKEN[17];
              }

              srcExtraColumn = sourceTable.column_indexOfColumn(TOKEN[20]);
              dstExtraColumn = relatedTable.column_indexOfColumn(TOKEN[6]);
           }  
         }
         catch (Exception e)
         {
           throw passThrough(e);
         }
         
         
         // srcIdColumn holds the original id value;
         //   it is saved to the result table as okColumn and rkColumn
         int srcIdColumn = sourceTable.column_indexOfColumn(TOKEN[19]);

         // srcNameColumn is looked up in names;
         //   it is saved to the result table as okNameColumn and rkNameColumn
         int srcNameColumn = sourceTable.column_indexOfColumn(TOKEN[8]);
         
         int relatedGroupColumn;
         int startRow;
         scan:
         {
            for(int i=0; i<sourceTable.row_count(); i++)
            {
               int key = sourceTable.getInt(i, srcKeyColumn);
               int groupKey = 0;
               
               // Set control flags stop the scan after the first key is read
               if(flags != null)
               {
                  relatedGroupColumn = 0;
                  startRow = srcGroupColumn;
                  break scan;
               }
               
               try
               {
                 if(srcGroupColumn>=0)
                    groupKey = sourceTable.getInt(i, srcGroupColumn);
                 int extraKey = 0;
                 if(srcExtraColumn >=0)
                    extraKey = sourceTable.getInt(i, srcExtraColumn);
                 
                 // Rows with the same extra, key and group values are duplicates
                 if(rowIndexMap.containsKey(extraKey, key, groupKey))
                 {

                    // Found a dup, the original row index is the value in rowIndexMap
                    int prevRow = rowIndexMap.get(extraKey, key, groupKey);

                    int prevRefKey = sourceTable.getInt(prevRow, srcNameColumn);
                    int prevGon = sourceTable.getInt(prevRow, srcIdColumn);
                    String prevKeyName = names.get(prevRefKey);

                    int refKey = sourceTable.getInt(i, srcNameColumn);
                    int id = sourceTable.getInt(i, srcIdColumn);
                    String keyName = names.get(refKey);

                    int row = resultTable.row_increment();
                    resultTable.putInt(row, extraColumn, extraKey);
                    resultTable.putInt(row, keyColumn, key);
                    resultTable.putInt(row, groupColumn, groupKey);
                    resultTable.putString(row, okNameColumn, keyName);
                    resultTable.putInt(row, okColumn, id);
                    resultTable.putString(row, rkNameColumn, prevKeyName);
                    resultTable.putInt(row, rkColumn, prevGon);
                 }
                 else
                 {
                    rowIndexMap.put(new Integer(i), extraKey, key, groupKey);
                 }
               }
               catch (Exception e)
               {
                 throw passThrough(e);
               }
            }
            
            relatedGroupColumn = relatedTable.column_indexOfColumn(TOKEN[9]);
            startRow = 0;
         }
         
         for(int i=startRow; i<relatedTable.row_count(); i++)
         {
            try
            {
               int groupKey = relatedTable.getInt(i, relatedGroupColumn);
               
               // Set control flags stop the scan after the first group key is read
               if(flags != null)
                  break;
               
               if(groupMap.containsKey(groupKey)==false)
               {
                  Group group = new Group(groupKey);
                  groupMap.put(group, groupKey);
               }
            
               int extraKey = 0;
               int key = relatedTable.getInt(i, dstKeyColumn);
               int groupKey2 = 0;
               if(dstGroupColumn >=0) 
                  groupKey2 = relatedTable.getInt(i, dstGroupColumn);
               if(dstExtraColumn >=0) 
                  extraKey = relatedTable.getInt(i, dstExtraColumn);
               
               if(rowIndexMap.containsKey(extraKey, key, groupKey2))
               {
                  Group group = groupMap.get(groupKey);
                  group.rows.add(Integer.valueOf(i));
                  // The source row that has the same extra, key and group values
                  group.representativeRow = rowIndexMap.get(extraKey, key, groupKey2);
               }
            }   
            catch(Exception e)
            {
              throw passThrough(e);
            }
         }   
         
         built = true;
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }  
   
   private static Exception passThrough(Exception e)
   {
      return e;
   }
   
   protected boolean built = false;
   protected String errorMessage = "";
   protected Table_Abstract sourceTable;
   protected Table_Abstract relatedTable;
   protected Table_Abstract resultTable;
   
   protected int srcExtraColumn = -9999;
   protected int srcKeyColumn = -9999;
   protected int srcGroupColumn = -9999;

   protected int dstExtraColumn = -9999;
   protected int dstKeyColumn = -9999;
   protected int dstGroupColumn = -9999;

   protected HashMap_Integers<Integer> rowIndexMap = new HashMap_Integers();
   protected HashMap_Integers<Group> groupMap = new HashMap_Integers();
   protected HashMap_Integers<String> names;

   private static final String[] TOKEN;

   // Decodes the packed string table
   static
   {
      String[] decoded = new String[24];
      java.util.Arrays.fill(decoded, "");
      int count = 0;
      String packed = "";
      int packedLength = ""
              .length();
      char chunkLength = '\u0006';
      int pos = -1;
      outer: while (packedLength > 0)
      {
         int seed = 117;
         pos++;
         String chunk = packed.substring(pos, pos + chunkLength);
         int mode = -1;
         while (true)
         {
            int currentMode = mode;
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int key = seed;
            int index = 0;
            while (true)
            {
               if (charCount <= index)
               {
                  String value = new String(chars).intern();
                  switch (currentMode)
                  {
                     case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < packedLength)
                        {
                           chunkLength = packed.charAt(pos);
                           break;
                        }
                        break outer;
                     default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < packedLength)
                        {
                           chunkLength = packed.charAt(pos);
                           continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u000f';
                        pos = -1;
                        break;
                  }
                  seed = 114;
                  pos++;
                  chunk = packed.substring(pos, pos + chunkLength);
                  mode = 0;
                  break;
               }
               int mask;
               switch (index % 7)
               {
                  case 0:
                     mask = 41;
                     break;
                  case 1:
                     mask = 84;
                     break;
                  case 2:
                     mask = 58;
                     break;
                  case 3:
                     mask = 57;
                     break;
                  case 4:
                     mask = 113;
                     break;
                  case 5:
                     mask = 110;
                     break;
                  default:
                     mask = 26;
                     break;
               }
               chars[index] = (char) (chars[index] ^ (key ^ mask));
               index++;
            }
         }
      }
      TOKEN = decoded;
   }
}
