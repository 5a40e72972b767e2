/*
 * Pairs a painter with the layer index passed on each of its calls, so one painter can serve
 * several layers.
 */
package com.BrasaLin.Windows.Java2D;

public class LayerEntry
{
   public Paintable painter = null;
   public int layerIndex = -9999;
}
