/*
 * Names two orientations, horizontal and vertical.
 */
package com.BrasaLin.Windows.Shared;

public enum Direction
{
	Horizontal,
	Vertical
}
