/*
 * Keeps labels from overlapping within one redraw. tryPlace accepts a box only if it meets none of
 * the boxes accepted since the last reset, then records it enlarged by padding. Box objects are
 * kept and reused across resets.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public class LabelPlacer
{
   protected ArrayList<Rectangle2D.Float> boxes = new ArrayList<Rectangle2D.Float>();
   protected int usedCount = 0;
   protected Rectangle2D.Float probe = new Rectangle2D.Float();
   public float padding = 6;
   
   /**
    * The probe is compared unpadded against padded stored boxes, so an accepted label keeps a gap
    * of at least padding from earlier ones; for example, with padding 6 a box at x 0 of width 10
    * is stored as spanning -6 to 16.
    */
   public boolean tryPlace(float x, float y, float width, float height)
   {
      try
      {
         probe.x = x;
         probe.y = y;
         probe.width = width;
         probe.height = height;
         // Only the boxes placed since the last reset are checked
         for(int index = 0; index < usedCount; index++)
         {
            Rectangle2D.Float b = boxes.get(index);
            if(b.intersects(probe))
               return false;
         }
         
         Rectangle2D.Float w = null;
         // Reuses a box left over from before a reset before allocating a new one.
         if(usedCount < boxes.size())
         {
            w = boxes.get(usedCount);
            usedCount++;
         }
         else
         {
            w = new Rectangle2D.Float(); 
            boxes.add(w);
            usedCount = boxes.size();
         }
         w.x = x - padding;
         w.y = y - padding;
         w.width = width + 2.0f*padding;
         w.height = height + 2.0f*padding;
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
         return false;
      }
      return true;
   }

   public void reset()
   {
      try
      {
         // Only the count is cleared; the boxes stay for reuse.
         usedCount = 0;
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
}
