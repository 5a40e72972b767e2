/*
 * Three options for a polygon: not used, inside, or outside.
 */
package com.SoldeBex.Shared;

public enum PolygonUsage
{
	NotUsed, Inside, Outside
}
