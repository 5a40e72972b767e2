/*
 * Maps signed float values to colors: non-negative values pick from the blue table and negative
 * values from the red table, with larger magnitudes giving higher indices. setScale sets the
 * magnitude that spans the tables, and applyColor then sets the chosen color on a Graphics2D.
 * Shared default and grayscale instances are created on first request.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.Graphics2D;

public class ColorMap
{
   /**
    * Both tables have the same length, and maxIndex is their last index.
    */
   protected Color[] blueColors;
   protected Color[] redColors;
   protected int maxIndex;
   protected float scale = 1.0f;
   /**
    * Stays 0 until setScale is called, and while it is 0 every value maps to index 0.
    */
   protected float indexScale;
   protected static ColorMap defaultInstance = null;
   protected static ColorMap grayInstance = null;
   
   public static ColorMap getDefault()
   {
      try
      {
         if(defaultInstance == null)
         {
            defaultInstance = new ColorMap();
         }
      }
      catch(Exception e)
      {
         e.printStackTrace();
         return null;
      }
      return defaultInstance;
   }

   public static ColorMap getGrayscale()
   {
    try
    {
       if(grayInstance == null)
       {
          grayInstance = new ColorMap();
          // Replaces the default tables built by the constructor.
          grayInstance.initGrayscale();
       }
    }
    catch(Exception e)
    {
       e.printStackTrace();
       return null;
    }
    return grayInstance;
   }
   
   public ColorMap()
   {
      try
      {
         blueColors = new Color[52];
         redColors = new Color[52];
         for(int index = 0; index < blueColors.length; index++)
         {
            // Steps of 5 run from 255 at index 0 down to 0 at index 51, so blue fades from white
            // to pure blue and red from white to pure red.
            int val = 255-5*index;
            blueColors[index] = new Color(val, val, 255);
            redColors[index] = new Color(255, val, val);
         }
         maxIndex = blueColors.length-1;
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   
   public void initGrayscale()
   {
      try
      {
         blueColors = new Color[127];
         redColors = new Color[127];
         for(int index = 0; index < blueColors.length; index++)
         {
            // Non-negative values run from mid gray 127 down to 1, and negative values from 128 up
            // to 254, so larger positive magnitudes darken and larger negative ones lighten.
            int val = 127-index;
            blueColors[index] = new Color(val, val, val);
            val = 255-val;
            redColors[index] = new Color(val, val, val);
         }
         maxIndex = blueColors.length-1;
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   
   public void setScale(float s)
   {
      try
      {
         // The floor keeps the division finite and positive; a scale of 0 becomes 1e-20, which
         // pushes every nonzero value to the last index.
         scale = Math.max(s, 1.0e-20f);
         indexScale = redColors.length / scale;
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   
   public void applyColor(Graphics2D g2, float v)
   {
      try
      {
         int ind;
         if(v >= 0)
         {
            // For example, with 52 entries and scale 10, indexScale is 5.2, so v = 3 gives index
            // 15 and v = 10 gives 52, clamped to 51.
            ind = (int)(v * indexScale);
            ind = Math.min(ind, maxIndex);
            ind = Math.max(ind, 0);
            g2.setColor(blueColors[ind]);
         }
         else
         {
            v = -v;
            ind = (int)(v * indexScale);
            ind = Math.min(ind, maxIndex);
            ind = Math.max(ind, 0);
            g2.setColor(redColors[ind]);
         }
         
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
}
