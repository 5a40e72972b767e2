/*
 * Shows JVM free-memory status as a horizontal row of bevel-bordered labels. A Swing timer fires
 * every two minutes; each tick requests a garbage collection, then writes the free heap, in
 * millions of bytes, into the first label and colours it red below 50 and blue otherwise. Any
 * exception is passed to ExceptionMonitor.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * Simple heartbeat monitor of JVM memory status
 */
public class MemoryMonitorPanel extends LinearLayoutWidget implements java.awt.event.ActionListener
{
    /* MEMBER VARIABLES */
    protected Timer refreshTimer;
    protected ArrayList<JLabel> memoryLabels;
    private static final String memoryTextFormat;

    static
    {
        // Each char is XORed with 19 and then with one of seven constants chosen by its index
        // modulo 7, and the result is interned for use as the String.format pattern.
        char[] array = "".toCharArray();
        for (int i = 0, n = array.length; i < n; i++) { array[i] = (char) (array[i] ^ (19 ^ ((i % 7) == 0 ? 126 : (i % 7) == 1 ? 127 : (i % 7) == 2 ? 21 : (i % 7) == 3 ? 38 : (i % 7) == 4 ? 20 : (i % 7) == 5 ? 5 : 28))); }
        memoryTextFormat = new String (array).intern();
    }

    /* CONSTRUCTOR */
    public MemoryMonitorPanel (int segmentCount)
    {
        super (Direction.Horizontal, 0, null);
        // 2000 * 60 = 120,000 ms. The first tick comes only after this delay, so the labels stay
        // blank until then.
        refreshTimer = new Timer (2000 * 60, this);

        memoryLabels = new ArrayList<JLabel>();
        try
        {
            // If segmentCount is zero or negative, no labels are created, and each tick's get(0)
            // throws and is reported.
            for (int m = 0; m < segmentCount; m++)
            {
                JLabel nextLabel = new JLabel();
                try
                {
                    nextLabel.setBorder (BorderFactory.createRaisedBevelBorder());
                    addComponent (nextLabel, 8);
                    // A label joins the list only after addComponent succeeds. A failure skips the
                    // remaining labels and refreshTimer.start().
                    memoryLabels.add (nextLabel);
                } catch (Exception e) { throw e; }
            }

            // Run background refresh
            refreshTimer.start();
        } catch (Exception e) { ExceptionMonitor.add (e); }
    }

    /* MEMBER METHODS */

    /** ActionListener implemented method to respond to memory timer heartbeat */
    public void actionPerformed(java.awt.event.ActionEvent e)
    {
        try
        {
            // Only this panel's own timer updates the display.
            if (e.getSource() == refreshTimer)
            {
                // Before
                long curTime = System.currentTimeMillis();
                // The threshold uses the same unit as memoryAvailableAfterGC: millions of bytes.
                long threshold = 50;

                // Request garbage collect
                System.gc();

                // After
                curTime = System.currentTimeMillis();
                // freeMemory covers only the heap already allocated. Integer division truncates,
                // so 49,999,999 bytes gives 49 (red) and 50,000,000 gives 50 (blue).
                long memoryAvailableAfterGC = java.lang.Runtime.getRuntime().freeMemory() / 1000000;

                // Print current memory status after GC
                String formattedString = String.format (memoryTextFormat, memoryAvailableAfterGC);
                try
                {
                    // Only the first label is ever written; the others keep no text.
                    memoryLabels.get(0).setText (formattedString);
                    // Color text on threshold
                    if (memoryAvailableAfterGC < threshold) { try { memoryLabels.get(0).setForeground (Color.red); } catch (Exception e3) { throw e3; } }
                    else                     { try { memoryLabels.get(0).setForeground (Color.blue); } catch (Exception e4) { throw e4; } }
                } catch (Exception e2) { throw e2; }
            }
        } catch (Exception ex) { ExceptionMonitor.add (ex); }
    }
}
