package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.History;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class RefractionCorrectionDialog
  extends JDialog
  implements GenericObjectListener.Listener, ActionListener, DocumentListener
{
    private static final String[] STRINGS;

    // Decodes the string table used by this dialog
    static {
        String[] decoded = new String[41];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0005';
        int position = -1;
        outer: while (encodedLength > 0) {
            int key = 60;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charKey = key;
                int charIndex = 0;
                while (true) {
                    if (charCount <= charIndex) {
                        String value = new String(chars).intern();
                        switch (currentStage) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = ""
                                        .length();
                                chunkLength = '\u0014';
                                position = -1;
                                break;
                        }
                        key = 6;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        stage = 0;
                        break;
                    }
                    char current = chars[charIndex];
                    int mask;
                    switch (charIndex % 7) {
                        case 0:
                            mask = 80;
                            break;
                        case 1:
                            mask = 55;
                            break;
                        case 2:
                            mask = 42;
                            break;
                        case 3:
                            mask = 33;
                            break;
                        case 4:
                            mask = 36;
                            break;
                        case 5:
                            mask = 126;
                            break;
                        default:
                            mask = 76;
                            break;
                    }
                    chars[charIndex] = (char) (current ^ (charKey ^ mask));
                    charIndex++;
                }
            }
        }
        STRINGS = decoded;
    }

    protected RefractionContext project;
    
    protected JButton cancelButton = new JButton(STRINGS[38]);
    protected JButton okButton = new JButton(STRINGS[29]);

    protected JTextField nameField = new JTextField(STRINGS[9]);
    protected JLabel statusLabel = new JLabel(" ");
    protected JTextField upperVelocityField = new JTextField(STRINGS[31]);
    protected JTextField lowerVelocityField = new JTextField(STRINGS[37]);
    protected JCheckBox applyCorrectionCheckBox = new JCheckBox(STRINGS[6]);

    protected String parameterFilePath;
    protected ParameterTree parameters = new ParameterTree();
    
    protected RadioGroupWidget modeRadioGroup;
    
    protected double correctionSum = 0.0;
    protected double weightSum = 1e-40;
    protected double meanCorrection = 0.0;
    
    public
    RefractionCorrectionDialog() {
        try {
            // Memorize
            this.project = RefractionContext.getInstance();
            this.parameterFilePath = project.getDirectory() + "" + STRINGS[28];
            
            // Import parameters
                parameters.read(parameterFilePath);
                
            // Set layout
            this.getContentPane().setLayout(new BorderLayout());
            
            // Create core layout
            LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            
            // Create grid editor
                // Create grid
                GridLayoutWidget grid = mainLayout.createGridLayoutWidget(3, 0);
                
                // Create entries
                int column=0;
                grid.addSimple(column++, new JLabel(STRINGS[26]), nameField);
                grid.addSimple(column++, new JLabel(STRINGS[7]), statusLabel);

                grid.addSimple(column++, new JLabel(STRINGS[10]), upperVelocityField);
                grid.addSimple(column++, new JLabel(STRINGS[2]), lowerVelocityField);
                grid.addSimple(column++, new JLabel(" "), applyCorrectionCheckBox);

                // Import parameters
                nameField.setText(parameters.string_get(STRINGS[13], STRINGS[35]));
                upperVelocityField.setText(Double.toString(parameters.double_get(STRINGS[22], 1000.0)));
                lowerVelocityField.setText(Double.toString(parameters.double_get(STRINGS[24], 1000.0)));
                applyCorrectionCheckBox.setSelected(false); // Force false

                // Add listeners
                nameField.getDocument().addDocumentListener(this);
                
            // Create radiogroup for selecting the mode
            this.modeRadioGroup = new RadioGroupWidget(LinearLayoutWidget.Direction.Horizontal, STRINGS[33], STRINGS[1], STRINGS[5], STRINGS[19]);
                modeRadioGroup.selectIndex(1);
                mainLayout.addComponent(modeRadioGroup, 0);
                
            // Create button holder
            LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            
            // Center buttons
            buttonLayout.addStretch(10);
            buttonLayout.addComponent(okButton, 0);
            buttonLayout.addComponent(cancelButton, 0);
            buttonLayout.addStretch(10);
            
            // Link buttons to actions
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            
            // Add items
            this.getContentPane().add(mainLayout, BorderLayout.CENTER);
            this.getContentPane().add(buttonLayout, BorderLayout.SOUTH);
            
            // Set modal
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            this.pack();
            
            // Set size
            this.setSize(getSize().width + 200, getSize().height);
            
            // Set additional features
            this.setTitle(STRINGS[40]);
            this.setLocationRelativeTo(null);
            
            // Validate name
            validateName();
            
            // Show
            this.setVisible(true);
            this.requestFocus();
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    protected void
    validateName() 
    {
        try {
            // Set button
            okButton.setEnabled(false);
            
            // Get name
            String name = nameField.getText();
            statusLabel.setText("");
            
            // Verify that name is large enough
            if(name.length() < 3) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(STRINGS[25]);
                return;
            }
                
            // Verify that name is alpha-numeric
            if(!Tools_Strings.isAlphaNumeric(name, true, false)) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(STRINGS[16]);
                return;
            }
            
            // Verify that first character isn't a number
            if(Tools_Strings.startsWithNumber(name)) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(STRINGS[27]);
                return;
            }
            
            String safeName = STRINGS[12] + name;
                
            okButton.setEnabled(true);
            statusLabel.setForeground(Color.blue);
            statusLabel.setText(safeName);
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    @Override
    public void 
    insertUpdate(
        DocumentEvent e) 
    {
        try{validateName();} catch(Exception ex) {ExceptionMonitor.add(ex);}
    }

    @Override
    public void 
    removeUpdate(
        DocumentEvent e) 
    {
        try{validateName();} catch(Exception ex) {ExceptionMonitor.add(ex);}
    }

    @Override
    public void 
    changedUpdate(
        DocumentEvent e) 
    {
        try{validateName();} catch(Exception ex) {ExceptionMonitor.add(ex);}
    }
    
    protected DatabaseConnection
    getDatabaseConnection() {
        try {
            return RefractionContext.getInstance().getDatabase();
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }
    
    @Override
    public void
    handleGenericObjectListener(Object source, Object data) {
    }
    
    protected boolean
    accumulateCorrections(
        String name, 
        double staticDatum,
        double refractionVelocity,
        Table_Abstract table)
    {
        RefractionContext[] contexts = ImportContext.current.getContexts();
        try
        {
            boolean replaceResiduals = (
                (this.modeRadioGroup.getSelectedIndex() == 0) && (
                    table.column_exists(STRINGS[23])));
            boolean includeResiduals = (
                (this.modeRadioGroup.getSelectedIndex() == 1) && (
                    table.column_exists(STRINGS[14])));
            
            // Get element's altitude
            int altitudeIndex = table.column_indexOfColumn(STRINGS[30]);
            
            // Create new column
            int newColumnIndex = table.column_append(name, DataType.Double);
            
            // Get observed static column
            int observedStaticIndex = -9999;
            if(table.column_exists(STRINGS[8])) {
                observedStaticIndex = table.column_indexOfColumn(STRINGS[8]);
            }
            
            // Get residual static column
            int residualStaticIndex = -9999;
            if(table.column_exists(STRINGS[18])) {
                residualStaticIndex = table.column_indexOfColumn(STRINGS[18]);
            }
            
            // Calculate base static for each element in table
            for(int i=0; i<table.row_count(); i++)
            {
                // Get altitude
                double altitude = table.getDouble(i, altitudeIndex);
                
                if(contexts != null) {
                    return includeResiduals;
                }
                
                // Apply residual shift
                if(includeResiduals)
                {
                    double residualStatic = table.getDouble(i, residualStaticIndex);
                    
                    if(residualStatic > 0.0) {
                        altitude -= residualStatic;
                    }
                }
                
                // Calculate correction
                double correction = 1000.0 * (staticDatum - altitude) / refractionVelocity;
                
                // Apply observed shift
                if(replaceResiduals) {
                    correction += table.getDouble(i, observedStaticIndex);
                }
                
                // Save
                table.putDouble(i, newColumnIndex, correction);
                
                // Accumulate
                weightSum += 1.0;
                correctionSum += correction;
                
                if(contexts != null) {
                    break;
                }
            }
            
            return true;
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }
    
    protected boolean
    applyMeanCorrection(
        String name, 
        Table_Abstract table)
    {
        RefractionContext[] contexts = ImportContext.current.getContexts();
        try
        {
            // Create new column
            int newColumnIndex = table.column_append(name, DataType.Double);
            
            // Create correction
            for(int i=0; i<table.row_count(); i++) {
                double correction = table.getDouble(i, newColumnIndex);
                table.putDouble(i, newColumnIndex, correction - meanCorrection);
                
                if(contexts != null) {
                    break;
                }
            }
            
            return true;
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }
    
    protected boolean
    applyAndSave() 
    {
        try
        {
            // Create safe name
            String safeName = STRINGS[32] + nameField.getText();
            
            // Get parameters
            double upperVelocity;
            double lowerVelocity;
            { // Initialize parameters
                upperVelocity = Tools_Widget.extractDouble(
                    this.upperVelocityField, 
                    5000.0, 
                    -20000.0, 
                    20000.0);
                
                lowerVelocity = Tools_Widget.extractDouble(
                    this.lowerVelocityField, 
                    3000.0, 
                    10.0,
                    20000.0);
            }
            
            // Save parameters
            try {
                parameters.string_put(STRINGS[17], nameField.getText());
                parameters.double_put(STRINGS[3], upperVelocity);
                parameters.double_put(STRINGS[4], lowerVelocity);
                parameters.bool_put(STRINGS[21], this.applyCorrectionCheckBox.isSelected());
                parameters.save(parameterFilePath);
            }
            catch(Exception e) {
                throw e;
            }
            
            // Reset mean
            correctionSum = 0.0;
            weightSum = 1e-40;
            
            // Accumulate mean for receivers
            accumulateCorrections(
                safeName,
                upperVelocity,
                lowerVelocity,
                project.receiverTable());
            
            // Accumulate mean for sources
            accumulateCorrections(
                safeName,
                upperVelocity,
                lowerVelocity,
                project.shotTable());
            
            // Calculate
            meanCorrection = correctionSum / weightSum;
            
            // Apply correction
            if(applyCorrectionCheckBox.isSelected()) {
                applyMeanCorrection(safeName, project.receiverTable());
                applyMeanCorrection(safeName, project.shotTable());
            }
            
            // Add columns to database
            getDatabaseConnection().addColumn(project.receiverTable(), safeName);
            getDatabaseConnection().addColumn(project.shotTable(), safeName);
            
            // Update history
            History history = RefractionContext.getCurrentProject().getHistory();
            try {
                history.addWithTime(STRINGS[20]);
                history.add(STRINGS[39] + safeName.toUpperCase());
                history.add(String.format(STRINGS[34], (float)upperVelocity));
                history.add(String.format(STRINGS[36], (float)lowerVelocity));
                if(applyCorrectionCheckBox.isSelected()) {
                    history.add(STRINGS[15]);
                }
            }
            catch(Exception e) {
                throw e;
            }
            history.save();
            
            // Exit, save successful
            return true;
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }
    
    @Override
    public void 
    actionPerformed(
        ActionEvent e) 
    {
        try
        {
            // OK Button
            if(e.getSource() == okButton) 
            {
                // Save and verify successful
                if(!applyAndSave()) { return; }
                
                this.dispose();
                return;
            }
            
            // Cancel button
            if(e.getSource() == cancelButton) 
            {
                // Close dialog
                this.dispose();
                return;
            }
        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
