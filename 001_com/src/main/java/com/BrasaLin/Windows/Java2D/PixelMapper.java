package com.BrasaLin.Windows.Java2D;

/**
 * A ViewTransform, with the names of its layouts as some panels spell them
 * (PixelMapper.ViewTransform.Basemap for ViewTransform.BasemapLayer.Basemap).
 */
public class PixelMapper extends com.BrasaLin.Windows.Java2D.ViewTransform
{
	/**
	 * Names must match ViewTransform.BasemapLayer, since setTransform converts by name.
	 */
	public enum ViewTransform
	{
		Normal,
		Basemap,
		Inverted
	}
}
