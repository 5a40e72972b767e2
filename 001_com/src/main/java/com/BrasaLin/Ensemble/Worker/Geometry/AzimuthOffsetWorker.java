/*
 * Computes azimuth and offset for an ensemble through Tools_Ensemble and passes the same ensemble
 * on as output 0. It has no editor: hasEditorWidget() reports false and editorWidget() always
 * throws. After each work() call, if GeometryWorker.depthFlag() returned 0, the shared counter in
 * RefractionContext goes up by one, whether or not the computation succeeded.
 */
package com.BrasaLin.Ensemble.Worker.Geometry;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JComponent;

public class AzimuthOffsetWorker extends EnsembleWorker_Base implements IParameterWidgetListener
{
  /**
   * Remains null until work() runs; outputValid relies on that.
   */
  protected Ensemble ensemble=null;

  //------------------------------------------------------------------------------
  // Construction
  //------------------------------------------------------------------------------
  public AzimuthOffsetWorker()
  {
    try
    {
      name=strings[5]; category=strings[7]; description=strings[0];
      enabled=true;
    }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }

  //------------------------------------------------------------------------------
  // Identification
  //------------------------------------------------------------------------------
  @Override
  public String uniqueID()
  {
    // The identifier comes from the static string table.
    return strings[3];
  }

  //------------------------------------------------------------------------------
  // Handle changes made to widget values by the user (nothing to edit)
  //------------------------------------------------------------------------------
  public void handleParameterWidgetChanged(Object source)
  {
  }

  //------------------------------------------------------------------------------
  // Update object data from the user widget (nothing to edit)
  //------------------------------------------------------------------------------
  @Override
  public void getParametersFromWidget()
  {
  }

  //------------------------------------------------------------------------------
  // This worker has no editor widget; requesting one fails
  //------------------------------------------------------------------------------
  @Override
  public boolean hasEditorWidget()
  {
    return false;
  }
  @Override
  public JComponent editorWidget() throws Exception
  {
    try
    {
      // Always throws, with message strings[4], after logging through the catch below.
      throw new Exception(strings[4]);
    }
    catch(Exception e) { ExceptionMonitor.add(e); throw e; }
  }

  public void reloadEditorWidgetFromParams()
  {
  }

  //------------------------------------------------------------------------------
  // Perform work
  //------------------------------------------------------------------------------
  protected void work(Ensemble input) throws Exception
  {
    // Read before the try block, so the counter step at the end still has a value when the
    // computation throws.
    int depthFlag=GeometryWorker.depthFlag();
    try
    { 
      // Stored first, so output(0) is available even when the computation reports failure.
      ensemble=input;
     
      /* Compute the azimuth and offset for this ensemble */
      boolean computed=Tools_Ensemble.computeAzimuthAndOffset(input);
      try
      {
        // A false result marks the run failed with message strings[1] without throwing.
        if(!computed) { success=false; errorMessage=strings[1]; }
      }
      catch(Exception e) { throw passException(e); }
    }
    catch(Exception e) { ExceptionMonitor.add(e); success=false; errorMessage=e.getMessage(); }
    // Outside the try block, so it runs after both successful and failed computations. The counter
    // is updated by a separate read and set, not as one step.
    if(depthFlag==0) {
    int count =RefractionContext.getCounter();
    count++;
    RefractionContext.setCounter(count);
    }
  }

  //------------------------------------------------------------------------------
  // Return outputs of this worker for others to know
  //------------------------------------------------------------------------------
  public int outputCount() { return 1; }
  /**
   * Only index 0 exists, and it is valid once work() has stored an ensemble.
   */
  public boolean outputValid(int index) throws Exception
  {
    try
    {
      if(index!=0) return false;
      return (ensemble!=null);
    }
    catch(Exception e) { throw passException(e); }
  }
  public String outputName(int index) throws Exception
  {
    try
    {
      if(index==0) return strings[6];
    }
    catch(Exception e) { throw passException(e); }
    // Any index other than 0 is named strings[2].
    return strings[2];
  }
  @Override
  public Ensemble output(int index) throws Exception
  {
    try
    {
      if(index==0) return ensemble;
    }
    catch(Exception e) { throw passException(e); }
    return null;
  }

  /**
   * Returns its argument unchanged, so each "throw passException(e)" is a plain rethrow.
   */
  private static Exception passException(Exception e)
  {
    return e;
  }

  private static final String[] strings;

  // Decodes the string table from two length-prefixed encoded blocks
  static
  {
    // Decoded in the same way as the other worker's table: per-character XOR with seed^mask, using
    // a seven-value mask cycle and length-prefixed segments. The first block uses seed 59 and a
    // first length of 8; the second uses seed 116 and a first length of 7.
    String[] table=new String[8];
    java.util.Arrays.fill(table, "");
    int tableIndex=0;
    String encoded="";
    int encodedLength=encoded.length();
    int segmentLength=8;
    int position=-1;
    int seed=59;
    boolean lastBlock=false;
    while(encodedLength > 0)
    {
      position++;
      char[] chars=encoded.substring(position,position+segmentLength).toCharArray();
      for(int n=0;n<chars.length;n++)
      {
        int mask;
        switch(n%7)
        {
          case 0: mask=34; break;
          case 1: mask=85; break;
          case 2: mask=118; break;
          case 3: mask=29; break;
          case 4: mask=81; break;
          case 5: mask=58; break;
          default: mask=13; break;
        }
        chars[n]=(char)(chars[n]^(seed^mask));
      }
      table[tableIndex++]=new String(chars).intern();
      position+=segmentLength;
      if(position<encodedLength) { segmentLength=encoded.charAt(position); continue; }
      if(lastBlock) break;
      encoded="";
      encodedLength=encoded.length();
      segmentLength=7;
      position=-1;
      seed=116;
      lastBlock=true;
    }
    strings=table;
  }
}
