package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ParameterDialog
extends JDialog
implements ActionListener, GenericObjectListener.Listener
{
    protected JButton okButton;
    protected JButton cancelButton;
    protected JButton browseButton;
    protected JLabel queueLengthLabel;
    protected JLabel bufferLengthLabel;
    protected JLabel batchSizeLabel;
    protected JLabel minWidthLabel;
    protected JLabel maxWidthLabel;
    protected JLabel minHeightLabel;
    protected JLabel maxHeightLabel;
    protected JLabel minAreaLabel;
    protected JLabel maxAreaLabel;
    protected JLabel coarseStepLabel;
    protected JLabel mediumStepLabel;
    protected JLabel fineStepLabel;
    protected JLabel levelOneLabel;
    protected JLabel levelTwoLabel;
    protected JLabel levelThreeLabel;
    protected JLabel levelFourLabel;
    protected JLabel spacerLabel;
    protected JTextField queueLengthField;
    protected JTextField bufferLengthField;
    protected JTextField batchSizeField;
    protected JTextField minWidthField;
    protected JTextField maxWidthField;
    protected JTextField minHeightField;
    protected JTextField maxHeightField;
    protected JTextField minAreaField;
    protected JTextField maxAreaField;
    protected JTextField coarseStepField;
    protected JTextField mediumStepField;
    protected JTextField fineStepField;
    protected JTextField levelOneField;
    protected JTextField levelTwoField;
    protected JTextField levelThreeField;
    protected JTextField levelFourField;
    protected JTextField thresholdField;
    protected JLabel pathLabel;
    protected String directory;
    protected ParameterTree parameters;
    public boolean confirmed;

    public ParameterDialog()
    {
        okButton = new JButton(strings[56]);
        cancelButton = new JButton(strings[9]);
        browseButton = new JButton(strings[0]);
        queueLengthLabel = new JLabel(strings[3]);
        bufferLengthLabel = new JLabel(strings[19]);
        batchSizeLabel = new JLabel(strings[25]);
        minWidthLabel = new JLabel(strings[26]);
        maxWidthLabel = new JLabel(strings[4]);
        minHeightLabel = new JLabel(strings[54]);
        maxHeightLabel = new JLabel(strings[41]);
        minAreaLabel = new JLabel(strings[5]);
        maxAreaLabel = new JLabel(strings[6]);
        coarseStepLabel = new JLabel(strings[22]);
        mediumStepLabel = new JLabel(strings[44]);
        fineStepLabel = new JLabel(strings[39]);
        levelOneLabel = new JLabel(strings[40]);
        levelTwoLabel = new JLabel(strings[27]);
        levelThreeLabel = new JLabel(strings[14]);
        levelFourLabel = new JLabel(strings[23]);
        spacerLabel = new JLabel(" ");

        queueLengthField = new JTextField(1000);
        bufferLengthField = new JTextField(2000);
        batchSizeField = new JTextField(500);
        minWidthField = new JTextField(Double.toString(100));
        maxWidthField = new JTextField(Double.toString(800));
        minHeightField = new JTextField(Double.toString(100));
        maxHeightField = new JTextField(Double.toString(800));
        minAreaField = new JTextField(Double.toString(100000));
        maxAreaField = new JTextField(Double.toString(100000));
        coarseStepField = new JTextField(Double.toString(300));
        mediumStepField = new JTextField(Double.toString(300));
        fineStepField = new JTextField(Double.toString(300));
        levelOneField = new JTextField(Double.toString(3000));
        levelTwoField = new JTextField(Double.toString(5000));
        levelThreeField = new JTextField(Double.toString(7000));
        levelFourField = new JTextField(Double.toString(9000));
        thresholdField = new JTextField(Double.toString(2000));

        pathLabel = new JLabel("");

        directory = "";
        parameters = new ParameterTree();
        confirmed = false;
        try
        {
            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget leftPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            leftPanel.addComponent(pathLabel, 30);
            pathLabel.setBorder(BorderFactory.createRaisedBevelBorder());
            pathLabel.setText(directory);
            browseButton = leftPanel.createButton(strings[30], this, 0);

            parameters.int_get(queueLengthField, strings[37], 1000);
            parameters.int_get(bufferLengthField, strings[11], 2000);
            parameters.int_get(batchSizeField, strings[49], 500);
            parameters.double_get(minWidthField, strings[57], 100.0);
            parameters.double_get(maxWidthField, strings[1], 800.0);
            parameters.double_get(minHeightField, strings[20], 100.0);
            parameters.double_get(maxHeightField, strings[43], 800.0);
            parameters.double_get(minAreaField, strings[21], 100000.0);
            parameters.double_get(maxAreaField, strings[36], 100000.0);
            parameters.double_get(coarseStepField, strings[45], 300.0);
            parameters.double_get(mediumStepField, strings[50], 300.0);
            parameters.double_get(fineStepField, strings[28], 300.0);
            parameters.double_get(levelOneField, strings[15], 3000.0);
            parameters.double_get(levelTwoField, strings[55], 5000.0);
            parameters.double_get(levelThreeField, strings[12], 7000.0);
            parameters.double_get(levelFourField, strings[34], 9000.0);

            int index = 0;

            GridLayoutWidget centerPanel = new GridLayoutWidget(3, null);
            centerPanel.addSimple(index++, queueLengthLabel, queueLengthField);
            centerPanel.addSimple(index++, bufferLengthLabel, bufferLengthField);
            centerPanel.addSimple(index++, batchSizeLabel, batchSizeField);
            centerPanel.addSimple(index++, minWidthLabel, minWidthField);
            centerPanel.addSimple(index++, maxWidthLabel, maxWidthField);
            centerPanel.addSimple(index++, minHeightLabel, minHeightField);
            centerPanel.addSimple(index++, maxHeightLabel, maxHeightField);
            centerPanel.addSimple(index++, spacerLabel, spacerLabel);
            centerPanel.addSimple(index++, minAreaLabel, minAreaField);
            centerPanel.addSimple(index++, maxAreaLabel, maxAreaField);
            centerPanel.addSimple(index++, spacerLabel, spacerLabel);
            centerPanel.addSimple(index++, coarseStepLabel, coarseStepField);
            centerPanel.addSimple(index++, mediumStepLabel, mediumStepField);
            centerPanel.addSimple(index++, fineStepLabel, fineStepField);
            centerPanel.addSimple(index++, spacerLabel, spacerLabel);
            centerPanel.addSimple(index++, levelOneLabel, levelOneField);
            centerPanel.addSimple(index++, levelTwoLabel, levelTwoField);
            centerPanel.addSimple(index++, levelThreeLabel, levelThreeField);
            centerPanel.addSimple(index++, levelFourLabel, levelFourField);

            LinearLayoutWidget topPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            topPanel.addComponent(okButton, 0);
            topPanel.addComponent(cancelButton, 0);
            topPanel.addStretch(10);

            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            getContentPane().add(leftPanel, BorderLayout.WEST);
            getContentPane().add(centerPanel, BorderLayout.CENTER);
            getContentPane().add(topPanel, BorderLayout.NORTH);

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            pack();
            setSize(new Dimension(350, 600));
            setTitle(strings[46]);
            setLocationRelativeTo(null);
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    public void showDialog()
    {
        try
        {
            confirmed = false;
            setVisible(true);
            requestFocus();
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    public void applyParameters()
    {
        try
        {
            int queueLength = Tools_Widget.extractInteger(queueLengthField, 1000, 1, 1000000);
            int bufferLength = Tools_Widget.extractInteger(bufferLengthField, 2000, 1, 3000000);
            int batchSize = Tools_Widget.extractInteger(batchSizeField, 500, 1, 10000000);
            double minWidth = Tools_Widget.extractDouble(minWidthField, 100.0, 1, 1000);
            double maxWidth = Tools_Widget.extractDouble(maxWidthField, 800.0, 1, 10000);
            double minHeight = Tools_Widget.extractDouble(minHeightField, 100.0, 1, 1000);
            double maxHeight = Tools_Widget.extractDouble(maxHeightField, 800.0, 1, 10000);
            double minArea = Tools_Widget.extractDouble(minAreaField, 100000.0, 0, Double.MAX_VALUE);
            double maxArea = Tools_Widget.extractDouble(maxAreaField, 100000.0, 0, Double.MAX_VALUE);
            double coarseStep = Tools_Widget.extractDouble(coarseStepField, 300.0, 1, 100000000);
            double mediumStep = Tools_Widget.extractDouble(mediumStepField, 300.0, 1, 100000000);
            double fineStep = Tools_Widget.extractDouble(fineStepField, 300.0, 1, 100000000);
            double levelOne = Tools_Widget.extractDouble(levelOneField, 3000.0, 50, 1000000);
            double levelTwo = Tools_Widget.extractDouble(levelTwoField, 5000.0, levelOne + 1, 1000000);
            double levelThree = Tools_Widget.extractDouble(levelThreeField, 7000.0, levelTwo + 1, 1000000);
            double levelFour = Tools_Widget.extractDouble(levelFourField, 9000.0, levelThree + 1, 1000000);

            parameters.int_put(strings[8], queueLength);
            parameters.int_put(strings[7], bufferLength);
            parameters.int_put(strings[48], batchSize);
            parameters.double_put(strings[51], minWidth);
            parameters.double_put(strings[17], maxWidth);
            parameters.double_put(strings[18], minHeight);
            parameters.double_put(strings[52], maxHeight);
            parameters.double_put(strings[31], minArea);
            parameters.double_put(strings[53], maxArea);
            parameters.double_put(strings[32], coarseStep);
            parameters.double_put(strings[10], mediumStep);
            parameters.double_put(strings[33], fineStep);
            parameters.double_put(strings[2], levelOne);
            parameters.double_put(strings[38], levelTwo);
            parameters.double_put(strings[13], levelThree);
            parameters.double_put(strings[35], levelFour);

            double threshold = Tools_Widget.extractDouble(thresholdField, 2000.0, 0, 20000);
            parameters.double_put(strings[29], threshold);
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            Exception exception;
            if (event.getSource() == okButton)
            {
                try
                {
                    applyParameters();
                    if (directory == null)
                    {
                        confirmed = false;
                        return;
                    }
                    confirmed = true;
                    dispose();
                    return;
                }
                catch (Exception exceptionCaught)
                {
                    throw exceptionCaught;
                }
            }
            if (event.getSource() == cancelButton)
            {
                dispose();
                return;
            }
            if (event.getSource() == browseButton)
            {
                try
                {
                    directory = Tools_Chooser.getDirectory(strings[24]);
                    if (Tools_FileSystem.exists_path(directory))
                        pathLabel.setText(directory);
                }
                catch (Exception exception2)
                {
                    exception = exception2;
                    throw exception;
                }
            }
        }
        catch (Exception exceptionCaught)
        {
            ExceptionMonitor.add(exceptionCaught);
        }
    }

    public void handleGenericObjectListener(Object source, Object data)
    {
        try
        {
            applyParameters();
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    public String getDirectory()
    {
        return directory;
    }

    public ParameterTree getParameters()
    {
        return parameters;
    }
    private static final String[] strings;
    // Decodes the class's string table.
    static
    {
        String[] decoded = new String[58];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0006';
        int position = -1;
        outer:
        while (encodedLength > 0)
        {
            int seed = 4;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int part = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                for (int j = 0; j < chars.length; j++)
                {
                    int key;
                    switch (j % 7)
                    {
                        case 0:
                            key = 61;
                            break;
                        case 1:
                            key = 65;
                            break;
                        case 2:
                            key = 14;
                            break;
                        case 3:
                            key = 126;
                            break;
                        case 4:
                            key = 123;
                            break;
                        case 5:
                            key = 29;
                            break;
                        default:
                            key = 98;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (seed ^ key));
                }
                String value = new String(chars).intern();
                switch (part)
                {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < encodedLength)
                        {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < encodedLength)
                        {
                            chunkLength = encoded.charAt(position);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\u0004';
                        position = -1;
                        break;
                }
                seed = 62;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                part = 0;
            }
        }
        strings = decoded;
    }
}
