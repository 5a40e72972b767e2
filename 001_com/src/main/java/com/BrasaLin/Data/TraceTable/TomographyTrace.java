package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.TomographyGrid;
import com.BrasaLin.Refraction.Tomography.TomographyInput;

/**
 * Writes a value for each shot/receiver pair into a trace table column. Pairs whose offset
 * is below three times the model's grid spacing are computed directly by the tomography model,
 * all others through the tomography grid.
 */
public class TomographyTrace extends TraceTableScanner 
   {
   protected TomographyInput tomographyModel;
   TomographyGrid tomographyResult;
   protected int columnIndex = -999;

   private static final String columnName;

   static
      {
      // The column name is stored encoded and decoded once when the class loads.
      char[] chars = "".toCharArray();
      int[] mask = {35, 117, 80, 39, 11, 54, 57};
      for (int i = 0; i < chars.length; i++)
         chars[i] = (char) (chars[i] ^ (25 ^ mask[i % 7]));
      columnName = new String(chars).intern();
      }

public TomographyTrace()
      {
try{
         tomographyModel = RefractionContext.getInstance().getTomographyInput();
         tomographyResult = tomographyModel.createGrid();
}catch (Exception e){
	com.SoldeBex.Shared.ExceptionMonitor.add(e);
}		   
      }
   
   @Override
   public void finish() throws Exception
      {
      }
   
   @Override
   public void processRow() throws Exception
      {
      RefractionContext[] pssA = phasesessionA();
try{
try{
	   if (columnIndex < 0)
	      {
	      columnIndex = traceTable.column_indexOfColumn(columnName);
	      }
}catch(Exception ExceptionHandling){
	throw wrapException(ExceptionHandling);
}
	   double tt = 0;
	   
	   if (this.offset < 3.0*tomographyModel.getGridSpacing())
	      {
	      tomographyModel.trace(this.shotX,shotY,shotZ,receiverX,receiverY,receiverZ);
	      
	      tt = tomographyModel.travelTime;
	      
if (pssA != null)
{
traceTable.putFloat(rowIndex, columnIndex,(float)tt);
return ;
}
	      }
	   
	      {
	      tomographyModel.traceToGrid(tomographyResult,this.shotX,shotY,receiverX,receiverY);   
	      tomographyResult.setSourceDepth((float)shotZ);
	      
	      tomographyResult.evaluate((float)receiverZ,0);
	      
	      tt = tomographyResult.travelTime;
	      }

	   traceTable.putFloat(rowIndex, columnIndex,(float)tt);
}catch(Exception ExceptionHandling){
	ExceptionMonitor.add(ExceptionHandling);
	throw ExceptionHandling;
}
      } 
   
   
   private static Exception wrapException(Exception p)
   { return p; }
   }
