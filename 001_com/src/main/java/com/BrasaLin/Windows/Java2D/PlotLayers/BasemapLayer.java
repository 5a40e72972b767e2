/*
 * Three layout names in the same order as ViewTransform.BasemapLayer's constants.
 */
package com.BrasaLin.Windows.Java2D.PlotLayers;

public enum BasemapLayer
{
	Normal,
	Basemap,
	Inverted
}
