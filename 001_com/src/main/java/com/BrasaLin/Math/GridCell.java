/*
 * One sample from sampleLine: its index, world position and grid cell.
 */
package com.BrasaLin.Math;

public class GridCell
{public int index;
public int cellColumn;
public int cellRow;
public double worldX;
public double worldY;
}
