/*
 * Copies elevation values from the trace headers of the current ensemble into the shot or receiver
 * table of the current refraction context, and into the database, then commits the matching side
 * of the tomography input. Both update methods follow the same path. They stop early when the
 * ensemble is empty or there is no tomography input, resolve the header entry and the table column
 * once, then map each trace's ensemble index to a table row. A value is written only when it lies
 * strictly between -3000 and 3000. The static initializer fills the string table used for the
 * labels, header keys and column names.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.TomographyInput;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationTab;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeBase;

public class TomographyElevationTool extends DelayTimeBase implements ApplicationTab
    {
    @Override public String getDisplayName() { return strings[0]; }
    @Override public String getDescription2() { return strings[5]; }
    @Override public String getTooltip() { return strings[4]; }
    @Override public boolean isClosable() { return true; }
    
    public TomographyElevationTool()
       { super(2000);
       }
       
    @Override public void updateShotHeaders()
       { RefractionContext[] contexts = ModelData.getContexts();
       try
          {
          // An empty ensemble returns before the context is read, so nothing is written or
          // committed.
          if (ensemble.traceCount() < 1) return;
          RefractionContext context = RefractionContext.current();
          TomographyInput input = context.getTomographyInput();
          if (input == null)
             return;
          HashMap_Integers<TomographyInput.TraceEntry> entries = input.shotEntries;
          EnsembleHeaderDictionary dictionary = ensemble.dictionary();
          // The header entry index is resolved once and reused for every trace in the loop.
          int elevationIndex = dictionary.getEntryIndex(strings[10], strings[9]);
          HashMap_Integer map = context.getShotIndexMap();
          Table_Abstract table = context.shotTable();
          int elevationColumn = table.column_indexOfColumn(strings[3]);
          for(int traceNumber = 0; traceNumber < ensemble.traceCount(); traceNumber++)
             { EnsembleTrace trace = ensemble.trace(traceNumber);
             // The index map turns the trace's ensemble index into the row number of the shot
             // table.
             int index = map.get(trace.ensembleIndex);
             double elevation = trace.header().getDouble(elevationIndex);
             if (contexts == null) return;
             // Both bounds are exclusive: -3000.0 and 3000.0 are skipped, while 2999.5 is written.
             // A skipped trace leaves its row and its database value as they were.
             if (elevation > -3000.0 && elevation < 3000.0)
                { table.putDouble(index, elevationColumn, elevation);
                this.getDatabase().writeDouble(strings[8], strings[3], trace.ensembleIndex, elevation);
                }
             }
          // The commit runs only after the whole loop. An early return or an exception, which goes
          // to ExceptionMonitor, skips it.
          input.commitShots();
          }
       catch(Exception e) { ExceptionMonitor.add(e); }
       }
       
    @Override public void updateReceiverHeaders()
       { RefractionContext[] contexts = ModelData.getContexts();
       try
          {
          if (ensemble.traceCount() < 1) return;
          RefractionContext context = RefractionContext.current();
          TomographyInput input = context.getTomographyInput();
          if (input == null)
             return;
          HashMap_Integers<TomographyInput.TraceEntry> entries = input.receiverEntries;
          EnsembleHeaderDictionary dictionary = ensemble.dictionary();
          // This uses the same steps as the shot update but a different header entry, index map
          // and table, and it ends with commitReceivers.
          int elevationIndex = dictionary.getEntryIndex(strings[7], strings[2]);
          HashMap_Integer map = context.getReceiverIndexMap();
          Table_Abstract table = context.receiverTable();
          int elevationColumn = table.column_indexOfColumn(strings[1]);
          for(int traceNumber = 0; traceNumber < ensemble.traceCount(); traceNumber++)
             { EnsembleTrace trace = ensemble.trace(traceNumber);
             int index = map.get(trace.ensembleIndex);
             double elevation = trace.header().getDouble(elevationIndex);
             if (contexts == null) return;
             if (elevation > -3000.0 && elevation < 3000.0)
                { table.putDouble(index, elevationColumn, elevation);
                this.getDatabase().writeDouble(strings[6], strings[3], trace.ensembleIndex, elevation);
                }
             }
          input.commitReceivers();
          }
       catch(Exception e) { ExceptionMonitor.add(e); }
       }
       
  private static final String[] strings;
  // Decodes the encoded string table in two segments.
  static { String[] decoded = new String[11];
          // Prefilling makes every slot non-null even if decoding produces fewer than eleven
          // entries.
          java.util.Arrays.fill(decoded, "");
          int count = decodeStrings("", '0', 53, decoded, 0);
          // The second segment starts storing at the count returned by the first, so the two
          // segments fill consecutive slots.
          decodeStrings("", '\b', 65, decoded, count);
          strings = decoded;
        }
  // Each chunk is preceded by its length character; the first chunk's length is given.
  private static int decodeStrings(String data, int firstLength, int key, String[] target, int count)
     { int position = 0;
     int length = firstLength;
     // The method returns the next free slot in target, which lets calls be chained. The loop ends
     // once position reaches the end of data.
     while (data.length() > 0)
        { char[] chars = data.substring(position, position + length).toCharArray();
        for(int i = 0; i < chars.length; i++)
           chars[i] = (char)(chars[i] ^ (key ^ mask(i)));
        target[count++] = new String(chars).intern();
        position += length;
        if (position >= data.length())
           return count;
        // The length character is read by its numeric code, then skipped so that position points
        // at the chunk's first character.
        length = data.charAt(position);
        position++;
        }
     return count;
     }
  private static int mask(int i)
     { switch(i % 7)
        { case 0: return 34;
        case 1: return 88;
        case 2: return 25;
        case 3: return 39;
        case 4: return 17;
        case 5: return 69;
        default: return 22;
        }
     }
    }
