package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import java.awt.BorderLayout;

public class SegyHeaderFilterDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

    protected FileChooserWidget inputFile;
    protected FileChooserWidget outputFile;
    protected JTextField startIndexField;
    protected JTextField minValueField;
    protected JTextField maxValueField;
    protected JLabel statusLabel;
    protected JButton okButton;
    protected JButton cancelButton;

    public SegyHeaderFilterDialog() {
        startIndexField = new JTextField(strings[16]);
        minValueField = new JTextField(strings[14]);
        maxValueField = new JTextField(strings[17]);
        statusLabel = new JLabel("");

        try {
            inputFile = new FileChooserWidget(false, 3, strings[1], this);
            outputFile = new FileChooserWidget(false, 3, strings[2], this);
            outputFile.enableEditing();

            LinearLayoutWidget vertical = LinearLayoutWidget.vert(0, null);
            vertical.addComponent(inputFile, 0);
            vertical.addComponent(outputFile, 0);

            GridLayoutWidget gridLayoutWidget = vertical.createGridLayoutWidget(3, strings[3], 0);
            gridLayoutWidget.addSimple(0, new JLabel(strings[13]), startIndexField);
            gridLayoutWidget.addSimple(1, new JLabel(strings[8]), minValueField);
            gridLayoutWidget.addSimple(2, new JLabel(strings[0]), maxValueField);

            LinearLayoutWidget horizontal = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            okButton = horizontal.createButton(strings[6], this, 0);
            cancelButton = horizontal.createButton(strings[15], this, 0);
            horizontal.addComponent(statusLabel, 10);

            getContentPane().add(vertical, BorderLayout.CENTER);
            getContentPane().add(horizontal, BorderLayout.SOUTH);

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            pack();
            setSize(850, getSize().height);
            setTitle(strings[9]);
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object message) {
    }

    public boolean filterHeaders() {
        String segyFileName;
        String outputFileName;
        int fieldByteLocation;
        int minValue;
        int maxValue;
        try {
            segyFileName = inputFile.getPath();
            outputFileName = outputFile.getPath();
            statusLabel.setForeground(Color.RED);
            if (!Tools_FileSystem.exists_file(segyFileName)) {
                statusLabel.setText(strings[4]);
                return false;
            }

            Segy segy = new Segy();
            segy.setFileName(segyFileName);

            if (segy.isFileOK() == false) {
                statusLabel.setText(strings[7]);
                return false;
            }

            if (Tools_FileSystem.exists_file(outputFileName)) {
                statusLabel.setText(strings[11]);
                return false;
            }

            if (segyFileName.equalsIgnoreCase(outputFileName)) {
                statusLabel.setText(strings[12]);
                return false;
            }

            statusLabel.setForeground(Color.BLUE);
            statusLabel.setText("");
            statusLabel.paintImmediately(0, 0, 1000, 30);

            fieldByteLocation = Tools_Widget.extractInteger(startIndexField, 1, 1, 237);
            minValue = Tools_Widget.extractInteger(minValueField, 1, -9999999, 999999999);
            maxValue = Tools_Widget.extractInteger(maxValueField, 1, -9999999, 999999999);
            segy.outputHeaderFilteredVersion(outputFileName, fieldByteLocation - 1, minValue, maxValue);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }

        return true;
    }

    public void actionPerformed(ActionEvent event) {
        try
        {
            if (event.getSource() == okButton)
            {
                if (filterHeaders() == false) {
                    return;
                }
                dispose();
            }
            else if (event.getSource() == cancelButton)
            {
                dispose();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

private static final String[] strings;

// Decodes the string table used by this dialog.
static {
    String[] decoded = new String[18];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u0012';
    int position = -1;
    outer: while (dataLength > 0) {
        int seed = 126;
        position++;
        String chunk = data.substring(position, position + chunkLength);
        int stage = -1;
        while (true) {
            int currentStage = stage;
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int currentSeed = seed;
            int index = 0;
            while (true) {
                if (charCount <= index) {
                    String value = new String(chars).intern();
                    switch (currentStage) {
                        case 0:
                            decoded[count++] = value;
                            if ((position += chunkLength) < dataLength) {
                                chunkLength = data.charAt(position);
                                break;
                            }
                            break outer;
                        default:
                            decoded[count++] = value;
                            if ((position += chunkLength) < dataLength) {
                                chunkLength = data.charAt(position);
                                continue outer;
                            }
                            data = "";
                            dataLength = "".length();
                            chunkLength = '\u0002';
                            position = -1;
                            break;
                    }
                    seed = 59;
                    position++;
                    chunk = data.substring(position, position + chunkLength);
                    stage = 0;
                    break;
                }
                char current = chars[index];
                int key;
                switch (index % 7) {
                    case 0:
                        key = 54;
                        break;
                    case 1:
                        key = 43;
                        break;
                    case 2:
                        key = 6;
                        break;
                    case 3:
                        key = 107;
                        break;
                    case 4:
                        key = 117;
                        break;
                    case 5:
                        key = 119;
                        break;
                    default:
                        key = 52;
                        break;
                }
                chars[index] = (char) (current ^ (currentSeed ^ key));
                index++;
            }
        }
    }
    strings = decoded;
}

}
