/*
 * Builds a two-tab pane in which a header tools panel and a trace ensemble panel share one Segy
 * and one Segy_Dictionary, so both tabs work on the same data.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JTabbedPane;

public class SegyTabbedPane extends JTabbedPane {
    protected Segy segy;
    protected Segy_Dictionary segyDictionary;
    protected SegyToolsSplitPane headerPanel;
    protected SegyEnsembleSplitPane tracePanel;

    public SegyTabbedPane()
    {
        segy = new Segy();
        segyDictionary = new Segy_Dictionary();

        try
        {
            // Both panels are built before any tab is added, so if either constructor throws, the
            // error is logged and the pane is left with no tabs.
            headerPanel = new SegyToolsSplitPane(segy, segyDictionary);
            tracePanel = new SegyEnsembleSplitPane(segy, segyDictionary);
            addTab(tabTitles[0], headerPanel);
            addTab(tabTitles[1], tracePanel);
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }

    private static final String[] tabTitles = new String[] {"".intern(), "".intern()};
}
