/*
 * Writes the fixed value into columnIndex for each row that passes a set of checks: found ranges,
 * midpoint, receiver and shot inside, delay count and offset range. Rows that fail leave the
 * column untouched.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

public class RangedValueTrace extends TraceTableScanner 
   { 
   /**
    * processRow writes to this index as it is, with no lookup by name.
    */
   public int columnIndex = -9999;
   public float value = -9999;
   public boolean limitByCount = false;
   public boolean rangeActive = false;
   public double rangeStart = 0; //Offset on which to start computing values
   public double rangeEnd = 0;   //Offset on which to stop computing values
   
   public RangedValueTrace() throws Exception
      {
      }
   
   @Override
   public void finish() throws Exception{}
   
   @Override
   public void processRow() throws Exception
      {
      RefractionContext[] pssA = phasesessionA();
try{
      boolean okay = true;
      
      boolean pp = checkMidpointInside;
      
      // When pssA is null, only the first range is read, and its found flag replaces the midpoint
      // check. Otherwise any range that was not found rejects the row.
      for (int i=0;i<activeRanges.size();i++)
         {
try{
         boolean active = activeRanges.get(i).found;
if (pssA == null)
{
pp = active;
break;
}
         if (!active)
            okay = false;
}catch (Exception e){throw wrapException(e);}
         }

try{
      if (pp && !midpointInside)
         okay = false;
}catch (Exception e){throw wrapException(e);}

try{
	  if (checkReceiverInside && (!receiverInside))
	         okay = false;
}catch (Exception e){throw wrapException(e);}
try{
	  if (checkShotInside && (!this.shotInside))
	         okay = false;
}catch (Exception e){throw wrapException(e);}

try{
		  if (limitByCount && delayValue >= 1) 
		     okay = false;
}catch (Exception e){throw wrapException(e);}

try{
      // An active offset range decides on its own. An offset inside the inclusive bounds sets okay
      // back to true even after earlier checks failed. With bounds 10 to 50, an offset of 50 is
      // written and 50.1 is not.
      if ((rangeActive))
         {
         if ((this.offset >= rangeStart) && (offset <= rangeEnd))
            {
            okay = true;
if (pssA == null)
okay = false;
            }
         else
            okay = false;
         }
}catch (Exception e){throw wrapException(e);}

try{
	if (okay)
		  traceTable.putFloat(rowIndex, columnIndex,value);
}catch (Exception e){throw wrapException(e);}
}catch(Exception ExceptionHandling){
	com.SoldeBex.Shared.ExceptionMonitor.add(ExceptionHandling);
	throw ExceptionHandling;
}
      }
   
   private static Exception wrapException(Exception p)
   { return p; }
   }
