package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class VersionSelectorWidget extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener
{
	protected boolean C;
	protected String D;
	protected String l_2;
	protected String m;
	protected String n_2;
	protected boolean s;

    protected Ensemble ensemble = null;
    protected JTextField keyField, valueField;
    protected JTextField minField, maxField;

    protected LinearLayoutWidget editorLayout;

    private static int flowKey;
    private static final String[] STRINGS;

    // Decodes the string table: length-prefixed segments in two chunks, each XOR-ed with a chunk key and a 7-entry table.
    static {
        String[] decoded = new String[22];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\b';
        int position = -1;
        setFlowKey(80);
        int chunkKey = 115;
        boolean secondChunk = false;
        while (dataLength > 0) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0: mask = 90; break;
                    case 1: mask = 16; break;
                    case 2: mask = 7; break;
                    case 3: mask = 1; break;
                    case 4: mask = 43; break;
                    case 5: mask = 50; break;
                    default: mask = 104; break;
                }
                chars[i] = (char) (chars[i] ^ (chunkKey ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (secondChunk)
                break;
            data = "";
            dataLength = "".length();
            segmentLength = '\u0007';
            position = -1;
            chunkKey = 41;
            secondChunk = true;
        }
        STRINGS = decoded;
    }

    public VersionSelectorWidget()
    {
        try {
            l_2 = STRINGS[12];
            m = STRINGS[11];
            n_2 = STRINGS[16];
            s = false;
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    @Override
    public String uniqueID() { return STRINGS[2]; }

    @Override
    public void handleGenericObjectListener(Object source, Object data) { }

    @Override
    public void handleParameterWidgetChanged(Object sender) {
        try {

            storeParameters(true);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        try {

            storeParameters(true);
        }
        catch (Exception ee) { ExceptionMonitor.add(ee); }

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {

            storeParameters(true);
        }
        catch (Exception ee) { ExceptionMonitor.add(ee); }
    }

    protected void storeParameters(boolean doBroadcast)
    {
        try {
            double min = Tools_Widget.extractDouble(minField, 0, -1e20, 1e20);
            double max = Tools_Widget.extractDouble(maxField, 0, -1e20, 1e20);

            parameters.string_put(STRINGS[13], keyField.getText());
            parameters.string_put(STRINGS[15], valueField.getText());
            parameters.double_put(STRINGS[9], min);
            parameters.double_put(STRINGS[1], max);

            if (doBroadcast)
                broadcast(this, STRINGS[0]);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            //If the editor layout is null, means the widget wasn't created yet so no editing could have been done.
            if (editorLayout == null)
                return;

            storeParameters(false);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    @Override
    public boolean hasEditorWidget() { return true; }

    @Override
    public void reloadEditorWidgetFromParams() { }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (editorLayout == null)
            {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                String keyStr = parameters.string_get(STRINGS[19], "");
                String valStr = parameters.string_get(STRINGS[14], "");
                double minDbl = parameters.double_get(STRINGS[5], 0.0);
                double maxDbl = parameters.double_get(STRINGS[4], 1000.0);
                parameters.bool_get(STRINGS[17], true);

                keyField = new JTextField(keyStr);
                valueField = new JTextField(valStr);
                keyField.addActionListener(this);
                valueField.addActionListener(this);

                minField = new JTextField(Double.toString(minDbl));
                maxField = new JTextField(Double.toString(maxDbl));
                minField.addActionListener(this);
                maxField.addActionListener(this);

                GridLayoutWidget g = editorLayout.createGridLayoutWidget(3, 0);

                g.addSimple(0, new JLabel(STRINGS[10]), keyField);
                g.addSimple(1, new JLabel(STRINGS[20]), valueField);
                g.addSimple(2, new JLabel(STRINGS[8]), minField);
                g.addSimple(3, new JLabel(STRINGS[18]), maxField);



                editorLayout.addStretch(10);

                Tools_FontChanger.changeSizeOfFont(editorLayout, -2, null, true);


            }

            return editorLayout;
        }
        catch (Exception e) { ExceptionMonitor.add(e); throw e; }

    }

    @Override
    protected void work(Ensemble input) throws Exception {
        int flowState = flowKey();
        try {

            ensemble = input;
            String key = parameters.string_get(STRINGS[13], "");
            String val = parameters.string_get(STRINGS[15], "");
            double mint = parameters.double_get(STRINGS[9], 0.0);
            double maxt = parameters.double_get(STRINGS[1], 1000.0);
            parameters.bool_get(STRINGS[3], true);

            if (!ensemble.dictionary().containsEntry(key, val))
            {
                C = false;
                D = STRINGS[7];
                return;
            }

            int keyInd = ensemble.dictionary().getEntryIndex(key, val);

            for (int j = ensemble.traceCount() - 1; j >= 0; j--){
                double t = ensemble.trace(j).header().getDouble(keyInd);

                if (flowState == 0)
                    return;

                if (t < mint || t > maxt)
                    ensemble.removeTrace(j);
            }
        }
        catch (Exception e) { ExceptionMonitor.add(e); C = false; D = e.getMessage();  }
    }

    @Override
    public int outputCount() { return 1; }

    @Override
    public boolean outputValid(int index) throws Exception {
        try
        {
            if (index != 0)
                return false;

            return ensemble != null;
        }
        catch (Exception e) { throw e; }
    }

    @Override
    public String outputName(int index) throws Exception {
        try
        {
            if (index == 0)
                return STRINGS[6];

            return STRINGS[21];
        }
        catch (Exception e) { throw e; }
    }

    @Override
    public Ensemble output(int index) throws Exception {
        try
        {
            if (index == 0)
                return ensemble;

            return null;
        }
        catch (Exception e) { throw e; }
    }

    public static void setFlowKey(int value) {
        flowKey = value;
    }

    public static int flowKey() {
        return flowKey;
    }

    public static int flowKeyCheck() {
        if (flowKey() == 0)
            return 57;

        return 0;
    }


}
