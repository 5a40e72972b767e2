/*
 * Names three styles a map layer can take: Normal, Basemap or Inverted.
 */
package com.BrasaLin.Windows.Java2D.LayerStyle;

public enum BasemapLayer
{
	Normal,
	Basemap,
	Inverted
}
