/*
 * Six constants naming point-marker shapes, with no fields or methods.
 */
package com.SoldeBex.Windows.Java2D;

public enum Java2D_PointSymbol
{
	FilledSquare, HollowSquare, FilledOval, HollowOval, X, Plus
}
