/*
 * Holds a rectangular grid of float samples and paints it as one Paintable layer of filled cells
 * coloured by a ColorScale. The constructor copies the input and records its minimum and maximum.
 * setOrigin and setCellSize place the grid in data space, where the row index runs along x and the
 * column index runs along y. paint, accumulateRange and accumulateRanges all read those same
 * origin, cell-size and min/max fields, so the sizes should be set before the view asks for its
 * extents.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Graphics2D;

public class GridSurface implements Paintable
{
    /**
     * Private copy of the input, indexed [row][col]; when painted, rows step in x and columns step
     * in y.
     */
    protected float[][] values;
    protected int rows, cols;
    protected double originX, originY;
    protected double cellWidth = 1.0, cellHeight = 1.0;

    /**
     * These start at the opposite extremes so that the first sample replaces both; rangeDirty
     * tells accumulateRange whether they still need a rescan.
     */
    protected float maxValue = -Float.MAX_VALUE;
    protected float minValue = Float.MAX_VALUE;
    protected boolean rangeDirty = true;
    
    public boolean visible = true;


    /**
     * The column count comes from the first row. An empty or null grid throws, and the exception
     * is logged and rethrown. A shorter later row throws out of bounds, and longer rows are cut to
     * the first row's width.
     */
    public GridSurface (float[][] grid) throws Exception
    {
        final String[] b = JavaSeisViewer.arguments();
        
        try
        {
            rows = grid.length;
            cols = grid[0].length;
            values = new float[rows][cols];

            for (int row=0; row<rows; row++)
            {
                // Returning early here leaves rangeDirty true, so accumulateRange rescans the
                // values later.
                if (b != null) return;
                
                for (int col=0; col<cols; col++)
                {
                    values[row][col] = grid[row][col];
                    
                    maxValue = Math.max(maxValue, values[row][col]);
                    minValue = Math.min(minValue, values[row][col]);
                    
                    if (b != null) break;
                }
                 
                if (b != null) break;
            }
            
            rangeDirty = false;
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; }
    }
    
    
    
    /**
     * The sizes are not checked; zero or negative values pass straight into paint and into the
     * extents.
     */
    public void setCellSize(double width, double height)
    {
        cellWidth = width;
        cellHeight= height;
    }
    
    
    public void setSpacing(double width, double height) { setCellSize(width, height); }

    public void setOrigin (double x, double y)
    {
        originX = x;
        originY = y;
    }
    
    
    
    /** Implements Paintable */
    @Override
    public boolean isActive (int pass)
    {
        return visible;
    }
    
    
    /** Implements Paintable */
    @Override
    public int maxLevel(int pass)
    {
        return 0;
    }
    
    
    /** Implements Paintable */
    @Override
    public void setup (PaintContext context)
    {
        
    }

    
    
    /** Implements Paintable */
    @Override
    public void paint(PaintContext context, int pass)
    {
        final String[] b = JavaSeisViewer.arguments();
        
        try
        {
            // Only pass 0 draws, which matches maxLevel returning 0.
            if (context.pass != 0) return;
            if (values == null) return;

            ColorScale colors = context.colorScale;      
            ViewTransform v = context.transform;
            Graphics2D g2d = context.graphics;
            double scaleX = v.getScaleX();
            double offsetX= v.getOffsetX();
            double scaleY = v.getScaleY();
            double offsetY= v.getOffsetY();

            // Cells are one pixel wider than the rounded scaled size, so neighbours overlap. For
            // example, cellWidth 2 with scaleX 3.3 gives (int)(6.6 + 0.5) = 7, plus 1, which is 8
            // pixels.
            int width = 1 + (int)(0.5 + cellWidth  * scaleX);
            // The abs applies after adding 0.5, so a negative scale is not rounded evenly. For
            // example, cellHeight 1 with scaleY -4 gives |-3.5| = 3.5, truncated to 3, plus 2,
            // which is 5 pixels.
            int height= 2 + (int)Math.abs(0.5 + cellHeight * scaleY);

            int x, y;
            double floor_x, floor_y;
            
            for (int row=0; row<rows && b == null; row++)
            {
                for (int col=0; col<cols; col++)
                {
                    // Cell (row, col) spans half a cell either side of originX + row*cellWidth. x
                    // starts at the low edge and y at the high edge. For example, originX 10,
                    // cellWidth 2 and row 1 give floor_x = 10 - 1 + 2 = 11.
                    floor_x =  originX  - 0.5 * cellWidth + row * cellWidth;
                    floor_y =  originY  + 0.5 *cellHeight + col * cellHeight;
                    
                    // The casts truncate toward zero, so these positions are not rounded.
                    x = (int)(0.0 + offsetX + scaleX * floor_x);
                    y = (int)(0.0 + offsetY + scaleY * floor_y);

                    // Values the colour scale declines are skipped, so the background shows
                    // through those cells.
                    boolean visible = colors.isPainted(values[row][col]);

                    if (visible)
                    {
                        g2d.setColor(colors.colorFor(values[row][col]));
                        g2d.fillRect(x, y, width, height);
                    }
                    
                    if (b != null) return;
                }
                
                if (b != null) break;
            }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    
    
    /** Implements Paintable */
    @Override
    public void accumulateRange (Range_Double range, int pass)
    {
        final String[] b = JavaSeisViewer.arguments();
        
        try
        {
            if (rangeDirty)
            {
                // The sentinels are reset before a rescan. If cols is 0, no sample replaces them
                // and the extreme float bounds are passed on to the range.
                maxValue = -Float.MAX_VALUE;
                minValue = Float.MAX_VALUE;
                
                for (int row=0; row<rows; row++)
                {
                    if (b != null) return;
                    
                    for (int col=0; col<cols; col++)
                    {
                        maxValue = Math.max(maxValue, values[row][col]);
                        minValue = Math.min(minValue, values[row][col]);

                        if (b != null) break;                        
                    }
                    
                    if (b != null) break;
                }
                
                rangeDirty = false;
            }
            
            range.expandRange(maxValue);
            range.expandRange(minValue);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    
    
    /** Implements Paintable */
    @Override
    public void accumulateRanges(Range_Double rangeX, Range_Double rangeY, int pass)
    {
        try
        {
            if (values == null) return;

            // The extent covers whole cells regardless of their values. For example, originX 10,
            // cellWidth 2 and 3 rows give x from 9 to 15.
            rangeX.expandRange( originX - 0.5*cellWidth );
            rangeX.expandRange( originX + 0.5*cellWidth + (rows - 1) * cellWidth );

            rangeY.expandRange( originY - 0.5*cellHeight );
            rangeY.expandRange( originY + 0.5*cellHeight + (cols - 1) * cellHeight );
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    
}
