/*
 * Layer painter contract used by ChartRenderer; each call carries a layer index, so one
 * implementation can handle several layers.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.Range_Double;

public interface Paintable
{
   public boolean isActive(int layerIndex);
   public int maxLevel(int layerIndex);
   public void paint(PaintContext context, int layerIndex);
   public void accumulateRanges(Range_Double xRange, Range_Double yRange, int layerIndex);
   public void accumulateRange(Range_Double Range, int layerIndex);
   public void setup(PaintContext context);
}
