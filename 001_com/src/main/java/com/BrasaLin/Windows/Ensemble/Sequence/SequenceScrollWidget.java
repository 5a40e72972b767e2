/*
 * Pairs a sequence strip panel with a vertical scrollbar and keeps them in step in both
 * directions. After each strip repaint, onRepaint copies the strip's offset and heights into the
 * scrollbar, or disables the scrollbar when everything fits. When the user moves the scrollbar,
 * the new value is written back into the strip, which then repaints.
 */
package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

public class SequenceScrollWidget extends LinearLayoutWidget implements
        SequenceStripPanel.StripListener,
        AdjustmentListener {
    protected SequenceStripPanel strip;
    protected JScrollBar scrollBar;
    /**
     * Starts true so scrollbar events before the first sync are ignored; onRepaint raises it while
     * it sets the scrollbar values, so those changes are not fed back into the strip.
     */
    protected boolean adjusting = true;

    public SequenceScrollWidget(EnsembleWorker_Sequence sequence) {
        super(Direction.Horizontal, 0, null);
        try {
            strip = new SequenceStripPanel(sequence);

            scrollBar = new JScrollBar(JScrollBar.VERTICAL);

            addComponent(strip, 10);
            addComponent(scrollBar, 0);

            strip.addStripListener(this);
            scrollBar.addAdjustmentListener(this);
        } catch (Exception E) {
            ExceptionMonitor.add(E);
        }
    }

    @Override
    public void onRepaint(SequenceStripPanel strip2) {
        try {
            adjusting = true;

            // For example, content 300 and view 200 leave 100 px to scroll; at 0 or less the
            // scrollbar is disabled and adjusting stays true.
            int DIFF = strip.contentHeight - strip.viewHeight;

            if (DIFF <= 0) {
                scrollBar.setEnabled(false);
                return;
            }
            if (!scrollBar.isEnabled())
                scrollBar.setEnabled(true);
            scrollBar.setValues(strip.scrollOffset, strip.viewHeight, 0, strip.contentHeight);
            adjusting = false;
        } catch (Exception E) {
            ExceptionMonitor.add(E);
        }
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
        try {
            if (adjusting)
                return;
            strip.scrollOffset = scrollBar.getValue();
            strip.repaint();
        } catch (Exception E) {
            ExceptionMonitor.add(E);
        }
    }
}
