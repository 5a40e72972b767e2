/*
 * Draws a line segment for each row of a table, centred on the row's x and y values, with its
 * direction taken from an angle column and its length from a length column. setData stores the
 * table and the angle and length column names, then resolveColumns turns all four names into
 * indexes and sets valid only when every one exists. paint and accumulateRanges do nothing until
 * valid is true. setData also scans the length column for its largest value into maxLength.
 * Painting happens only in pass 0, and errors are passed to ExceptionMonitor instead of being
 * thrown.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;

public class VectorPlot implements Paintable
    {
    
    // state
    protected Table_Abstract table = null;
    /**
     * The x and y names come from the string table in the constructor, while the angle and length
     * names are supplied by setData.
     */
    protected String xColumnName, yColumnName;
    protected String angleColumnName, lengthColumnName;
    /**
     * These hold -999999 until resolveColumns finds the column; any negative index leaves the plot
     * invalid.
     */
    protected int xColumnIndex, yColumnIndex;
    protected int angleColumnIndex, lengthColumnIndex;
    protected boolean valid;
    protected boolean visible;
    /**
     * Multiplies each row's length to give the half-length in pixels of the drawn segment; the
     * view transform's scales do not apply to it.
     */
    public double lengthScale;
    /**
     * Largest length-column value seen by setData, never below 0.01; paint does not read it.
     */
    public double maxLength;
    
    // settings
    public Color color;
    
    // packed string table
    private static final String[] STRINGS;
    
    static
        {
        STRINGS = new String[2];
        // Filled with empty strings first, so any slot the decoder does not reach is never null.
        java.util.Arrays.fill(STRINGS, "");
        decodeStrings("", 7, 7, STRINGS, 0);
        }
    
    // decode a packed run of length-prefixed strings into the table
    private static int decodeStrings(String packed, int chunkLength, int seed, String[] out, int count)
        {
        // Same chunk walk as the other paintables, with its own mask cycle of 7 values: each later
        // chunk length is the character after the previous chunk, and the next free index in out
        // is returned.
        int pos = 0;
        while (packed.length() > 0)
            {
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for ( int k=0 ; k<chars.length ; k++ )
                {
                int mask;
                switch ( k % 7 )
                    {
                    case 0: mask = 83; break;
                    case 1: mask = 106; break;
                    case 2: mask = 127; break;
                    case 3: mask = 62; break;
                    case 4: mask = 59; break;
                    case 5: mask = 84; break;
                    default: mask = 23; break;
                    }
                chars[k] = (char)( chars[k] ^ ( seed ^ mask ) );
                }
            out[count++] = new String(chars).intern();
            pos += chunkLength;
            if ( pos >= packed.length() )
                return count;
            chunkLength = packed.charAt(pos);
            pos++;
            }
        return count;
        }
    
    // constructor
    public VectorPlot()
        {
        // state
        xColumnName = STRINGS[0];
        yColumnName = STRINGS[1];
        angleColumnName = "";
        lengthColumnName = "";
        xColumnIndex = -999999;
        yColumnIndex = -999999;
        angleColumnIndex = -999999;
        lengthColumnIndex = -999999;
        valid = false;
        visible = true;
        lengthScale = 1.0;
        maxLength = 0.0;
        
        // settings
        this.color = Color.black;
        }
    
    // column index lookup
    protected int columnIndex(String name)
        {
        try
            {
            // Returns -999999 for a missing table, a null name, an unknown column or any
            // exception, so callers only need to test for a negative result.
            if ( table == null )
                return -999999;
            if ( name == null )
                return -999999;
            if ( !table.column_exists(name) )
                return -999999;
            return table.column_indexOfColumn(name);
            }
        catch ( Exception ex )
            {
            ExceptionMonitor.add(ex);
            return -999999;
            }
        }
    
    // valid check
    public boolean isValid()
        {
        return valid;
        }
    
    // calculate column indexes and establish validity
    protected void resolveColumns()
        {
        try
            {
            // Cleared first so the plot stays invalid if a lookup throws before the final test.
            valid = false;
            xColumnIndex = columnIndex(xColumnName);
            yColumnIndex = columnIndex(yColumnName);
            angleColumnIndex = columnIndex(angleColumnName);
            lengthColumnIndex = columnIndex(lengthColumnName);
            // A single unresolved column makes the whole plot invalid, which blocks both painting
            // and range accumulation.
            valid = ( xColumnIndex >= 0 && yColumnIndex >= 0 && angleColumnIndex >= 0 &&
                    lengthColumnIndex >= 0 );
            }
        catch ( Exception ex )
            {
            ExceptionMonitor.add(ex);
            }
        }
    
    // set data
    public void setData(Table_Abstract table, String angleColumn, String lengthColumn)
        {
        try
            {
            // Names and table are stored before resolving, so the indexes always refer to the
            // table just given.
            this.angleColumnName = angleColumn;
            this.lengthColumnName = lengthColumn;
            this.table = table;
            resolveColumns();
            
            // find greatest vector length
            this.maxLength = 0.01;
            if ( !valid )
                return;
            for ( int r=0 ; r<table.row_count() ; r++ )
                {
                double _length = table.getDouble(r, lengthColumnIndex);
                maxLength = Math.max(maxLength, _length);
                }
            
            visible = true;
            }
        catch ( Exception ex )
            {
            ExceptionMonitor.add(ex);
            }
        }
    
    // access underlying table
    public Table_Abstract getTable()
        {
        return table;
        }
    
    // Paintable required methods
    @Override
    public boolean isActive(int passIndex)
        {
        return visible;
        }
    @Override
    public int maxLevel(int passIndex)
        {
        return 0;
        }
    @Override
    public void paint(PaintContext paintContext, int passIndex)
        {
        try
            {
            visible = false;
            if ( !valid )
                return;
            if ( paintContext.pass != 0 )
                return;
        
            // parse paint parameters
            ColorScale colorScale = paintContext.colorScale;
            ViewTransform view = paintContext.transform;
            Graphics2D g = paintContext.graphics;
            final double xs = view.getXScale();
            final double xo = view.getXOffset();
            final double ys = view.getYScale();
            final double yo = view.getYOffset();

            // draw vectors
            g.setColor(color);
            g.setStroke(StrokeStyles.THIN_STROKE);
            for ( int r=0 ; r<table.row_count() ; r++ )
                {
                double x = table.getDouble(r, xColumnIndex);
                double y = table.getDouble(r, yColumnIndex);
                double length = table.getDouble(r, lengthColumnIndex);
                double angle = table.getDouble(r, angleColumnIndex);
                // The angle is in radians, as Math.cos and Math.sin expect. Example: length 3,
                // lengthScale 2 and angle 0 give dx 6 and dy 0, so the line runs from 6 pixels
                // right to 6 pixels left of the point, 12 pixels in all.
                final double dx = lengthScale * Math.cos(angle) * length;
                final double dy = lengthScale * Math.sin(angle) * length;
                final int xp1 = (int)( xs*x + xo + dx );
                // At each endpoint the y offset has the opposite sign from the x offset, so both
                // ends lie symmetrically about the mapped point.
                final int yp1 = (int)( ys*y + yo - dy );
                final int xp2 = (int)( xs*x + xo - dx );
                final int yp2 = (int)( ys*y + yo + dy );
                g.drawLine(xp1, yp1, xp2, yp2);
                }
            
            visible = false;
            }
        catch ( Exception ex )
            {
            ExceptionMonitor.add(ex);
            }
        }
    @Override
    public void accumulateRanges(Range_Double xRange, Range_Double yRange, int passIndex)
        {
        try
            {
            // Only the point positions widen the ranges; the extent of the drawn segments is not
            // included.
            if ( !valid )
                return;
            for ( int r=0 ; r<table.row_count() ; r++ )
                {
                xRange.expandRange( table.getDouble(r, xColumnIndex) );
                yRange.expandRange( table.getDouble(r, yColumnIndex) );
                }
            }
        catch ( Exception ex )
            {
            ExceptionMonitor.add(ex);
            }
        }
    @Override
    public void accumulateRange(Range_Double range, int passIndex)
        {
        }
    @Override
    public void setup(PaintContext paintContext)
        {
        }
        
    }
