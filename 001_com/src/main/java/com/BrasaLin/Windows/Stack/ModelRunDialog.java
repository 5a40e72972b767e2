package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.StackCollection;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class ModelRunDialog extends JDialog implements ActionListener {
    protected JTextField spacingField = new JTextField(labels[8]);
    protected JTextField sampleField = new JTextField(labels[21]);
    protected JProgressBar progressBar = new JProgressBar();
    protected JButton runButton = new JButton(labels[10]);
    protected JButton cancelButton;
    protected JTextField lowerField = new JTextField("");
    protected JTextField upperField = new JTextField(labels[20]);
    protected JCheckBox optionCheckBox = new JCheckBox(labels[2]);


    protected double startX;
    protected double startY;
    protected double endX;
    protected double endY;
    protected boolean singleShot;
    protected double spacing = 0.0;
    protected int shotCount;
    public SeismicLine result = null;

    private static final String[] labels;

    // Decodes the packed label strings.
    static {
        String[] decoded = new String[25];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u000e';
        int position = -1;
        int key = 106;
        boolean secondPart = false;
        while (packedLength > 0) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 28;
                        break;
                    case 1:
                        mask = 14;
                        break;
                    case 2:
                        mask = 127;
                        break;
                    case 3:
                        mask = 72;
                        break;
                    case 4:
                        mask = 31;
                        break;
                    case 5:
                        mask = 26;
                        break;
                    default:
                        mask = 103;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0006';
            position = -1;
            key = 50;
            secondPart = true;
        }
        labels = decoded;
    }

    public ModelRunDialog(double shotStartX,
                          double shotStartY,
                          double shotEndX,
                          double shotEndY,
                          boolean single,
                          double shotSpacing,
                          int shotCount) {
        super();


        try {


            singleShot = single;
            spacing = shotSpacing;
            this.shotCount = shotCount;

            startX = shotStartX;
            startY = shotStartY;
            endX = shotEndX;
            endY = shotEndY;

            Container pane = getContentPane();
            pane.setLayout(new BorderLayout());

            LinearLayoutWidget linearLayoutWidget =
                    new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            GridLayoutWidget rows = linearLayoutWidget.createGridLayoutWidget(3, 0);

            {
                ParameterTree parms = RefractionContext.getInstance().getParameters();

                spacingField.setText(parms.string_get(labels[13], labels[21]));
                sampleField.setText(parms.string_get(labels[16], labels[21]));
                lowerField.setText(parms.string_get(labels[7], ""));
                upperField.setText(parms.string_get(labels[6], labels[19]));

                rows.addSimple(0, new JLabel(labels[22]), spacingField);
                rows.addSimple(1, new JLabel(labels[24]), sampleField);
                rows.addSimple(2, new JLabel(labels[0]), lowerField);
                rows.addSimple(3, new JLabel(labels[17]), upperField);

                if (!singleShot) {
                    if (RefractionContext.getInstance().isOptionAvailable()) {
                        linearLayoutWidget.addComponent(optionCheckBox, 0);
                    }
                }

                runButton.addActionListener(this);

                linearLayoutWidget.addComponent(runButton, 0);
                linearLayoutWidget.addComponent(progressBar, 0);

                LinearLayoutWidget bottomLayoutWidget =
                        new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

                bottomLayoutWidget.addStretch(10);
                cancelButton = bottomLayoutWidget.createButton(labels[23], this, 0);
                bottomLayoutWidget.addStretch(10);

                pane.add(linearLayoutWidget, BorderLayout.CENTER);
                pane.add(bottomLayoutWidget, BorderLayout.SOUTH);
            }

            setModalityType(ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            pack();
            setTitle(labels[12]);
            setLocationRelativeTo(null); // Center on screen
            setVisible(true);
            requestFocus();
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void runSingleModel() {
        int[] cancelToken =
                StackData.getCancelToken();
        boolean wasStacking = false;

        try {

            // Stacking is stopped during this run; afterwards the line
            // is flushed, the collection reloaded and stacking restored.

            StackCollection stack = RefractionContext.getInstance().getStackCollection();

            wasStacking = RefractionContext.getInstance().isStackingEnabled();
            RefractionContext.getInstance().setStackingEnabled(false);

            String key = stack.findFreeFineIndex();
            if (!stack.isValidName(key)) return;

            double range = endX - startX;
            double height = endY - startY;
            double diagonal = Math.sqrt(range * range + height * height + 1.0);

            double minimumSpacing = diagonal / 400.0;
            double maximumSpacing = diagonal / 40.0;

            double actualSpacing =
                    Tools_Widget.extractDouble(
                            spacingField, 100.0, minimumSpacing, maximumSpacing);

            double actualSample =
                    Tools_Widget.extractDouble(
                            sampleField, 100.0, 10.0, 1000.0);

            double actualLower =
                    Tools_Widget.extractDouble(
                            lowerField, 0.0, 0.0, 1000000.0);

            double actualUpper =
                    Tools_Widget.extractDouble(
                            upperField, 50000.0, actualLower + 1.0, actualLower + 1000000.0);

            {
                {
                    {

                        {
                            {
                                {
                                    {
                                        {

                                            RefractionContext refraction =
                                                    RefractionContext.getInstance();

                                            ParameterTree parms = refraction.getParameters();

                                            parms.string_put(labels[14], spacingField.getText());
                                            parms.string_put(labels[4], sampleField.getText());
                                            parms.string_put(labels[1], lowerField.getText());
                                            parms.string_put(labels[15], upperField.getText());

                                            refraction.saveParameters();

                                            ITraceTable traceTable =
                                                    refraction.getDataSet().traceTable();

                                            long total = traceTable.rowCount();

                                            progressBar.setMaximum((int)(total / 10));

                                            Ensemble ensemble = new Ensemble();

                                            String subdirectory =
                                                    Tools_FileSystem.confirmSubDirectoryExists(stack.getDirectory(), key);

                                            SeismicLine seismicLine =
                                                    new SeismicLine(subdirectory, startX, startY, endX, endY, actualSpacing, actualSample);

                                            seismicLine.minDistance = actualLower;
                                            seismicLine.maxDistance = actualUpper;
                                            seismicLine.mirrorX = RefractionContext.getInstance().isMirrored();

                                            {
                                                seismicLine.mirrorY = optionCheckBox.isSelected();
                                            }

                                            {
                                                int height5 = progressBar.getSize().height;
                                                int width = progressBar.getSize().width;
                                                long position = 0;
                                                int hits = 0;

                                                RefractionContext.getInstance().beginStacking();

                                                {
                                                    {
                                                        while (position < total) {
                                                            {
                                                                progressBar.setValue((int)(position / 10));
                                                                boolean isImmediate = true;
                                                                progressBar.paintImmediately(0, 0, width, height5);

                                                                refraction.loadTraces(ensemble, position, 5000, isImmediate);
                                                                {
                                                                    seismicLine.indexEnsemble(ensemble);
                                                                }

                                                                position += 5000;
                                                                hits++;

                                                                if (cancelToken != null) break;

                                                                if ((hits % 20) == 0) {
                                                                    double progress = 100.0 * position / total;
                                                                    System.out.println(labels[11] + Double.toString(progress));
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            seismicLine.flushStations();
                                            stack.reload();

                                            RefractionContext.getInstance().endStacking();

                                            result = seismicLine;

                                            dispose();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
        try {
            RefractionContext.getInstance().setStackingEnabled(wasStacking);
            dispose();
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
        try {
            RefractionContext.getInstance().endStacking();
            dispose();
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void runArrayModel() {
        int[] cancelToken =
                StackData.getCancelToken();
        boolean wasStacking = false;

        try {
            // Stacking is stopped during this run; afterwards the lines
            // are flushed, the collection reloaded and stacking restored.

            StackCollection stack = RefractionContext.getInstance().getStackCollection();

            wasStacking = RefractionContext.getInstance().isStackingEnabled();
            RefractionContext.getInstance().setStackingEnabled(false);

            int index = stack.findFreeCoarseIndex();

            int half = 0;
            {
                shotCount = Math.max(shotCount, 3);
                if ((shotCount % 2) == 0) shotCount++;
                half = (shotCount / 2); // should be odd, so this is a truncation
            }

            double range = endX - startX;
            double height = endY - startY;
            double diagonal = Math.sqrt(range * range + height * height + 1.0);

            double minimumSpacing = diagonal / 400.0;
            double maximumSpacing = diagonal / 40.0;

            double actualSpacing =
                    Tools_Widget.extractDouble(
                            spacingField, 100.0, minimumSpacing, maximumSpacing);

            double actualSample =
                    Tools_Widget.extractDouble(
                            sampleField, 100.0, 10.0, 1000.0);

            double actualLower =
                    Tools_Widget.extractDouble(
                            lowerField, 0.0, 0.0, 1000000.0);

            double actualUpper =
                    Tools_Widget.extractDouble(
                            upperField, 50000.0, actualLower + 1.0, actualLower + 1000000.0);

            double theta = Math.atan2(height, range); // orientation of the shot line
            double phi = theta + (Math.PI / 2.0);     // orientation of the shift from line to line
            double dx = this.spacing * Math.cos(phi); // shift from line to line on the x axis
            double dy = this.spacing * Math.sin(phi); // shift from line to line on the y axis

            ArrayList<SeismicLine> arrayList = new ArrayList<SeismicLine>();

            for (int offset = -half; offset <= half; offset++) {
                int number = index + offset + half;
                String str = labels[5] + Integer.toString(number);
                String subdirectory = stack.getDirectory() + "" + str;

                if ((cancelToken != null) || !stack.isValidName(str)) return;

                double newStartX = startX + (offset * dx);
                double newStartY = startY + (offset * dy);
                double newEndX = endX + (offset * dx);
                double newEndY = endY + (offset * dy);

                SeismicLine model = new SeismicLine(subdirectory, newStartX, newStartY, newEndX, newEndY, actualSpacing, actualSample);

                model.minDistance = actualLower;
                model.maxDistance = actualUpper;
                model.mirrorX = RefractionContext.getInstance().isMirrored();
                model.mirrorY = false;

                arrayList.add(model);

                if (cancelToken != null) break;
            }

            {
                {
                    {
                        {
                            {
                                {
                                    {
                                        RefractionContext refraction = RefractionContext.getInstance();

                                        ITraceTable traceTable =
                                                refraction.getDataSet().traceTable();

                                        long total = traceTable.rowCount();

                                        progressBar.setMaximum((int)(total / 100));

                                        // Allocate a handy Ensemble object.

                                        Ensemble ensemble = new Ensemble();
                                        {
                                            {
                                                {
                                                    {
                                                        {
                                                            {
                                                                {
                                                                    {
                                                                        {
                                                                            int height5 = progressBar.getSize().height;
                                                                            int width = progressBar.getSize().width;
                                                                            long position = 0;
                                                                            int hits = 0;

                                                                            {
                                                                                while (position < total) {
                                                                                    {
                                                                                        progressBar.setValue((int)(position / 100));
                                                                                        boolean isImmediate = true;
                                                                                        progressBar.paintImmediately(0, 0, width, height5);

                                                                                        refraction.loadTraces(ensemble, position, 5000, isImmediate);

                                                                                        for (SeismicLine model : arrayList) {
                                                                                            model.indexEnsemble(ensemble);

                                                                                            if (cancelToken != null) break;
                                                                                        }
                                                                                        position += 5000;
                                                                                        hits++;

                                                                                        if ((cancelToken != null) || ((hits % 20) == 0)) {
                                                                                            double progress = 100.0 * position / total;
                                                                                            System.out.println(labels[9] + Double.toString(progress));

                                                                                            if (cancelToken != null) break;
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        {
                                            for (SeismicLine model : arrayList) {
                                                model.flushStations();

                                                if (cancelToken != null) break;
                                            }
                                        }

                                        stack.reload();

                                        result = arrayList.get(half);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
        try {
            RefractionContext.getInstance().setStackingEnabled(wasStacking);
            dispose();
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        int[] cancelToken =
                StackData.getCancelToken();

        try {
            if (e.getSource() == runButton) {
                if (!singleShot) {
                    runSingleModel();
                    if (cancelToken == null) return;
                }
                runArrayModel();
            } else if (e.getSource() == cancelButton) {
                dispose();
            }
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
