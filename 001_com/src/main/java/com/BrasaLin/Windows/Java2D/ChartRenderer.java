/*
 * Renders a stack of Paintable layers into one cached off-screen image, and redraws it only when
 * needed. Callers add LayerEntry pairs to the list returned by getLayers and then call render.
 * render asks needsRender whether the image size, an active layer, a moved view or a pending
 * invalidate calls for a redraw; if none does, it returns the cached image. A redraw clears the
 * image to white, fits the color scale to the layers' value range, resets label placement and
 * paints every layer once per pass through the shared PaintContext. The view bounds that were
 * painted are saved so the next call can detect movement.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Tools.PaletteColors;
import com.BrasaLin.Tools.StrokeStyles;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class ChartRenderer
{
   /**
    * Created and resized only by needsRender, so render relies on needsRender running first;
    * between redraws the same object is returned each time.
    */
   protected BufferedImage image = null;
   /**
    * Painted in list order, so later entries draw over earlier ones.
    */
   protected ArrayList<LayerEntry> layers = new ArrayList<LayerEntry>();
   /**
    * Set true when a redraw starts and false when render skips one.
    */
   public boolean rendering = false;
   /**
    * Filled only by updateRanges; render itself never refreshes the x and y ranges.
    */
   protected Range_Double xRange = new Range_Double();
   protected Range_Double yRange = new Range_Double();
   /**
    * Refilled from the layers on every redraw and pushed into the color scale.
    */
   protected Range_Double colorRange = new Range_Double();
   /**
    * Forces the next render to redraw even when nothing else changed; it is cleared only after a
    * full redraw completes.
    */
   protected boolean invalidated = false;
   /**
    * Created once and shared with every painter; its graphics field is non-null only while a
    * redraw is running.
    */
   protected PaintContext context;
   /**
    * View bounds of the last completed redraw, compared in needsRender to detect panning or
    * zooming.
    */
   protected double lastMinX = 0.0;
   protected double lastMaxX = 0.0;
   protected double lastMinY = 0.0;
   protected double lastMaxY = 0.0;
   protected boolean debug = false;
   /**
    * When true, extra passes 1 to N follow the base pass, where N is the highest level any layer
    * reports.
    */
   public boolean paintLevels = false;
   private static final String[] MESSAGES;

   // Decodes the string table used below.
   static
   {
      String[] decoded = new String[5];
      java.util.Arrays.fill(decoded, "");
      int count = 0;
      String source = "";
      int sourceLength = source.length();
      int segmentLength = 18;
      int pos = -1;
      int key = 71;
      boolean lastSource = false;
      while(sourceLength > 0)
      {
         pos++;
         char[] chars = source.substring(pos, pos + segmentLength).toCharArray();
         for(int index = 0; index < chars.length; index++)
         {
            int mask;
            switch(index % 7)
            {
               case 0:
                  mask = 21;
                  break;
               case 1:
                  mask = 10;
                  break;
               case 2:
                  mask = 8;
                  break;
               case 3:
                  mask = 40;
                  break;
               case 4:
                  mask = 78;
                  break;
               case 5:
                  mask = 51;
                  break;
               default:
                  mask = 21;
                  break;
            }
            chars[index] = (char)(chars[index] ^ (key ^ mask));
         }
         decoded[count++] = new String(chars).intern();
         pos += segmentLength;
         if(pos < sourceLength)
         {
            segmentLength = source.charAt(pos);
            continue;
         }
         if(lastSource)
         {
            break;
         }
         source = "";
         sourceLength = source.length();
         segmentLength = 7;
         pos = -1;
         key = 39;
         lastSource = true;
      }
      MESSAGES = decoded;
   }
   
   /**
    * The transform and scale are stored in the shared context, where painters later read them.
    */
   public ChartRenderer(ViewTransform trans, ColorScale scale)
   {
      context = new PaintContext();
      try
      {
         context.transform = trans;
         context.colorScale = scale;
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   
   public void setScale(ColorScale scale)
   {
      try
      {
         context.colorScale = scale;
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   /**
    * Clears all three ranges and lets each layer widen them, so each range reflects only the
    * current layers; an empty layer list leaves them cleared.
    */
   public void updateRanges()
   {
      try
      {
         xRange.clearRange();
         yRange.clearRange();
         colorRange.clearRange();
         for(LayerEntry entry: layers)
         {
            entry.painter.accumulateRanges(xRange, yRange, entry.layerIndex);
            entry.painter.accumulateRange(colorRange, entry.layerIndex);
         }
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   
   /**
    * Does the color part of updateRanges only; this is the part render runs on each redraw.
    */
   public void updateColorRange()
   {
      try
      {
         colorRange.clearRange();
         for(LayerEntry entry: layers)
         {
            entry.painter.accumulateRange(colorRange, entry.layerIndex);
         }
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   
   /**
    * Returns the live object, so later clearRange and accumulate calls are visible to the caller.
    */
   public Range_Double getXRange()
   {
      return xRange;
   }
   
   public Range_Double getYRange()
   {
      return yRange;
   }
   
   public Range_Double getColorRange()
   {
      return colorRange;
   }
   
   /**
    * The live list. Adding or removing entries does not by itself make needsRender redraw; call
    * invalidate, or rely on one of its other conditions.
    */
   public ArrayList<LayerEntry> getLayers()
   {
      return layers;
   }
   
   /**
    * Only sets a flag; the redraw happens at the next render call.
    */
   public void invalidate()
   {
      if(debug)
      {
         System.out.println(String.format(MESSAGES[0]));
      }
      invalidated = true;
   }
   
   public BufferedImage render()
   {
      try
      {
         // Must run before image is used below, since it creates or resizes the image.
         if(!needsRender())
         {
            if(debug)
            {
               System.out.println(String.format(MESSAGES[4]));
            }
            rendering = false;
            return image;
         }
         
         if(debug)
         {
            System.out.println(String.format(MESSAGES[2]));
         }
         
         rendering = true;
         
         // The whole image is cleared to white before any layer draws.
         int iWidth = image.getWidth();
         int iHeight = image.getHeight();
         context.graphics = image.createGraphics();
         context.graphics.setColor(PaletteColors.WHITE);
         context.graphics.fillRect(0, 0, iWidth, iHeight);
         context.graphics.setStroke(StrokeStyles.NORMAL_STROKE);

         // With an unusable transform the cleared white image is returned, while invalidated and
         // the saved bounds are left unchanged, so a pending invalidate still applies on the next
         // call.
         if(!context.transform.isValid())
         {
            context.graphics = null;
            return image;
         }

         // The scale is reset and then refit to the color range of the current layers; when no
         // layer supplies a valid range, setRange is skipped and the scale keeps whatever reset
         // leaves.
         context.colorScale.reset();
         updateColorRange();
         if(colorRange.rangeValid())
         {
            context.colorScale.setRange(colorRange.rangeMin(),colorRange.rangeMax());
         }
         
         // Label boxes from the previous redraw are dropped, so labels are placed afresh.
         context.labels.reset();
         
         // Pass 0 is the base pass that every layer always gets.
         context.pass = 0;
         for(LayerEntry entry: layers)
         {
            entry.painter.paint(context, entry.layerIndex);
         }
         
         if(paintLevels)
         {
            // Starting at 0 means layers reporting zero or negative levels add no extra passes;
            // for example, reported levels 2 and 3 give passes 1, 2 and 3, with every layer
            // painted in each.
            int maxLevel = 0;
            for(LayerEntry entry: layers)
            {
               int layerLevel = entry.painter.maxLevel(entry.layerIndex);
               maxLevel = Math.max(maxLevel, layerLevel); 
            }
            
            for(int i = 1; i <= maxLevel; i++)
            {
               context.pass = i;
               for(LayerEntry entry: layers)
               {
                  entry.painter.paint(context, entry.layerIndex);
               }
            }
         }

         // Saved only after a complete redraw, so needsRender measures movement since the last
         // finished image.
         lastMaxY = context.transform.getMaxY();
         lastMinY = context.transform.getMinY();
         lastMinX = context.transform.getMinX();
         lastMaxX = context.transform.getMaxX();
         
         // With the reference dropped, drawLine calls made outside a redraw fail and are reported
         // instead of drawing.
         context.graphics = null;
         
         invalidated = false;
      }
      
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
         // Any failure during a redraw yields null instead of the image.
         return null;
      }
      return image;
   }
   
   /**
    * Returns true at the first condition met, in this order: image missing or of the wrong size,
    * any active layer, a moved view, and finally the invalidate flag.
    */
   protected boolean needsRender()
   {
      try
      {
         int iWidth = context.transform.getPixelWidth();
         int iHeight = context.transform.getPixelHeight();
         // Sizes are floored at 20 pixels; for example, a 5 by 300 view still gets a 20 by 300
         // image.
         iWidth = Math.max(iWidth, 20);
         iHeight = Math.max(iHeight, 20);
         // A newly created image is blank, so it always needs a redraw.
         if(image == null)
         {
            image = new BufferedImage(iWidth, iHeight, BufferedImage.TYPE_INT_ARGB);
            return true;
         }
         if (image.getWidth() != iWidth || image.getHeight() != iHeight)
         {
            image = new BufferedImage(iWidth, iHeight, BufferedImage.TYPE_INT_ARGB);
            return true;
         }

         // If any layer is active return true
         for(LayerEntry entry: layers)
         {
            if(entry.painter.isActive(entry.layerIndex))
            {
               if(debug)
               {
                  System.out.println(MESSAGES[3] + entry.painter.getClass().getName());
               }
               return true;
            }
         }

         // If x and/or y range has changed, return true        
         double dy = Math.abs(lastMinX - context.transform.getMinX()) + Math.abs(lastMaxX - context.transform.getMaxX());
         // dy holds the change in the x bounds and dx the change in the y bounds; each is tested
         // against one millionth of the matching extent, dx0 for x and dy0 for y.
         double dx = Math.abs(lastMinY - context.transform.getMinY()) + Math.abs(lastMaxY - context.transform.getMaxY());
         
         // For example, an x extent of 1000 gives a tolerance of 0.001, so moving both x bounds by
         // 0.0004 (0.0008 in total) does not trigger a redraw.
         double dx0 = 1.e-6 * context.transform.getXExtent();
         double dy0 = 1.e-6 * context.transform.getYExtent();
         
         if(dy > dx0)
         {
            return true;
         }
         if(dx > dy0)
         {
            return true;
         }
         if(debug)
         {
            System.out.println(MESSAGES[1] + Boolean.toString(invalidated)); 
         }
         // Reached only when nothing else changed, so the result depends solely on invalidate.
         return invalidated;
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
      // A failed check reports false, so render returns the cached image, which is null if no
      // image was made yet.
      return false;
   }
}
