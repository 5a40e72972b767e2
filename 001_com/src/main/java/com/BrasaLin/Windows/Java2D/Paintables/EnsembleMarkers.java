/*
 * Draws a filled circular marker for each trace of an ensemble, placed at two header values of
 * that trace, as a Paintable for the Java2D plot windows. The four key and value strings pick
 * dictionary entries whose indexes locate the x and y header fields. paint resolves those entries
 * on every call and maps each trace's values to pixels through the paint context's view transform.
 * Drawing happens only in pass 1, only when an ensemble is set and visible is true, and disabled
 * traces are skipped unless includeDisabled is set. Exceptions raised while painting go to
 * ExceptionMonitor and are not rethrown.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;

public class EnsembleMarkers implements Paintable
    {
    
    // state
    public Ensemble ensemble = null;
    
    // settings
    public String xKey, yKey, xValue, yValue;
    /**
     * Pixel diameter of each marker; paint clamps it into 3..21 and writes the clamped value back
     * to this field.
     */
    public int markerSize;
    public boolean drawFlagged;
    public Color fillColor, borderColor;
    public boolean dimmed;
    public boolean verbose;
    public boolean includeDisabled;
    /** When false the markers are not drawn. */
    public boolean visible = true;
    
    // packed string table
    private static final String[] STRINGS;
    
    static
        {
        // The table is filled with empty strings first, so any slot the decoder does not reach is
        // never null; the second call continues at the index the first call returned.
        STRINGS = new String[6];
        java.util.Arrays.fill(STRINGS, "");
        int count = decodeStrings("", 48, 93, STRINGS, 0);
        decodeStrings("", 5, 118, STRINGS, count);
        }
    
    // decode a packed run of length-prefixed strings into the table
    private static int decodeStrings(String packed, int chunkLength, int seed, String[] out, int count)
        {
        // Walks the packed string chunk by chunk: the first chunk's length comes from the argument
        // and each later length from the character that follows the previous chunk. Every
        // character is XOR-ed with seed XOR a mask chosen by its position modulo 7. Returns the
        // next free index in out, so an empty input adds nothing and returns count unchanged.
        int pos = 0;
        while (packed.length() > 0)
            {
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for ( int k=0 ; k<chars.length ; k++ )
                {
                int mask;
                switch ( k % 7 )
                    {
                    case 0: mask = 3; break;
                    case 1: mask = 36; break;
                    case 2: mask = 12; break;
                    case 3: mask = 45; break;
                    case 4: mask = 52; break;
                    case 5: mask = 28; break;
                    default: mask = 107; break;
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
    public EnsembleMarkers()
        {
        // settings
        this.xKey = STRINGS[4];
        this.yKey = STRINGS[5];
        this.xValue = STRINGS[1];
        this.yValue = STRINGS[2];
        this.markerSize = 7;
        this.drawFlagged = false;
        // Black at alpha 128, so overlapping markers show through one another.
        this.fillColor = new Color(0, 0, 0, 128);
        this.borderColor = Color.magenta;
        this.dimmed = false;
        this.verbose = false;
        this.includeDisabled = false;
        }

    // Paintable required methods
    @Override
    public boolean isActive(int passIndex)
        {
        return false;
        }
    @Override
    public int maxLevel(int passIndex)
        {
        return 1;
        }
    @Override
    public void paint(PaintContext paintContext, int passIndex)
        {
        try
            {
            if ( ensemble == null )
                {
                if ( verbose ) System.out.println(STRINGS[3]);
                return;
                }
            // This test comes after the null check, so a missing ensemble is still reported when
            // verbose, even outside pass 1.
            if ( paintContext.pass != 1 || !visible )
                return;
            if ( verbose ) System.out.println(STRINGS[0]);
            
            // parse paint parameters
            ColorScale colorScale = paintContext.colorScale;
            ViewTransform view = paintContext.transform;
            Graphics2D g = paintContext.graphics;
            final double xs = view.getXScale();
            final double xo = view.getXOffset();
            final double ys = view.getYScale();
            final double yo = view.getYOffset();
            
            // nominal marker size adjustment
            markerSize = Math.max(markerSize, 3);
            markerSize = Math.min(markerSize, 21);
            final int markerShift = markerSize / 2;
            
            // check for plot coordinates
            if ( !ensemble.dictionary().containsEntry(xKey, xValue) )
                return;
            if ( !ensemble.dictionary().containsEntry(yKey, yValue) )
                return;
            
            // draw markers on traces
            g.setColor(this.fillColor);
            int xIndex = ensemble.dictionary().getEntryIndex(xKey, xValue);
            int yIndex = ensemble.dictionary().getEntryIndex(yKey, yValue);
            for ( int t=0 ; t<ensemble.traceCount() ; t++ )
                {
                EnsembleTrace trace = ensemble.trace(t);
                if ( !trace.traceEnabled && !includeDisabled )
                    continue;
                double x = trace.header().getDouble(xIndex);
                double y = trace.header().getDouble(yIndex);
                // Header values in data units become pixels as scale*value+offset, and the int
                // cast truncates toward zero.
                int px = (int)( xs*x + xo );
                int py = (int)( ys*y + yo );
                g.fillOval(px-markerShift, py-markerShift, markerSize, markerSize);
                }
            }
        catch ( Exception ex )
            {
            // Any failure ends the whole paint call, so traces after the failing one are not
            // drawn.
            ExceptionMonitor.add(ex);
            }
        }
    @Override
    public void accumulateRanges(Range_Double xRange, Range_Double yRange, int passIndex)
        {
        }
    @Override
    public void accumulateRange(Range_Double range, int passIndex)
        {
        }
    @Override
    public void setup(PaintContext paintContext)
        {
        }
        
    // end class
    }
