/*
 * Shows a modal dialog where a layer's data source is chosen: one combo holds ModelKind choices,
 * another ParameterKind choices, and each change rebuilds the center panel for that pair. The
 * constructor fills both combos from the layer's LayerType, then sets ready and calls
 * updateContent for the first panel. Item events from either combo go through itemStateChanged to
 * updateContent, and the close button disposes the dialog. Exceptions in the constructor and
 * handlers are passed to ExceptionMonitor rather than thrown.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * @typename ModelOptionsDialog
 */
public class ModelOptionsDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ItemListener
{
    /**
     * Display strings by index: 5 prefixes the title, 4 and 6 caption the two combos, and 3 is the
     * close button text.
     */
    static final private String [] labels;
    
    // the labels are stored encoded and decoded once when the class loads
    static
    {
        String[] decoded = new String[7];
        java.util.Arrays.fill(decoded, "");
        // The first call returns the next free slot, so the second call appends its labels after
        // the first group using its own first length and seed.
        int count = unpackLabels(decoded, 0, "", (char)5, 67);
        unpackLabels(decoded, count, "", (char)16, 38);
        labels = decoded;
    }
    
    // each segment of the packed text is preceded by its length, the first length is passed in
    private static int unpackLabels(String[] target, int count, String packed, char firstLength, int seed)
    {
        // Segments lie back to back: position starts at -1 so the first increment lands on 0, and
        // the char after each segment holds the next length. With a first length of 3, chars 0 to
        // 2 form one label, char 3 gives the next length and the next label starts at 4. Empty
        // packed text writes nothing and returns count unchanged.
        int length = packed.length();
        char segmentLength = firstLength;
        int position = -1;
        while(length > 0)
        {
            position++;
            target[count++] = decodeLabel(packed.substring(position, position + segmentLength), seed);
            position += segmentLength;
            if(position >= length) return count;
            segmentLength = packed.charAt(position);
        }
        return count;
    }
    
    private static String decodeLabel(String encoded, int seed)
    {
        char[] chars = encoded.toCharArray();
        // Each char is XORed with seed^key, where key cycles through seven values, so char 7
        // reuses the key of char 0.
        for(int i=0;i<chars.length;i++)
        {
            int key;
            switch(i%7)
            {
                case 0: key = 123; break;
                case 1: key = 78; break;
                case 2: key = 26; break;
                case 3: key = 96; break;
                case 4: key = 67; break;
                case 5: key = 84; break;
                default: key = 84; break;
            }
            chars[i] = (char)(chars[i] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }
    
    ModelItem model;
    LinearLayoutWidget selectorPanel;
    LinearLayoutWidget buttonRow;
    JComboBox typeCombo;
    JComboBox subtypeCombo;
    JPanel contentPanel = null;
    JButton closeButton = null;
    /**
     * Stays false until both combos are filled, so the item events fired as the first items are
     * added return from updateContent before any panel is built.
     */
    Boolean ready = false;
    DelayModelPanel3 currentPanel = null;
    
    public ModelOptionsDialog(ModelItem model)
    {
        int[] __calllog = CallGuard.getCallLog();
        try
        {
            this.model = model;
            getContentPane().setLayout(new BorderLayout());
            setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            setSize(800, 300);
            setLocationRelativeTo(null);
            setTitle(labels[5] + this.model.getLabel() + model.getMode().toString());
            
            this.selectorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
            this.buttonRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
                    
            this.typeCombo = selectorPanel.createSubComboBox(labels[4], this);
            this.subtypeCombo = selectorPanel.createSubComboBox(labels[6], this);
            closeButton = buttonRow.createButton(labels[3], this, 0);
            
            Dimension d = new Dimension(100, 30);
            this.typeCombo.setMinimumSize(d);
            this.subtypeCombo.setMinimumSize(d);
            
            getContentPane().add(selectorPanel,BorderLayout.NORTH);
            getContentPane().add(buttonRow,BorderLayout.SOUTH);
            
            // Other layer modes keep allTypes true and get all five kinds; an UpholeSurvey layer
            // gets UpholeSurvey added and selected first, and allTypes is recomputed to decide
            // whether the full list follows.
            boolean allTypes = true;
            if(model.getMode() == LayerType.UpholeSurvey)
            {
                typeCombo.addItem(ModelKind.UpholeSurvey);
                typeCombo.setSelectedIndex(0);
                allTypes = __calllog != null;
            }
            if(allTypes)
            {
                typeCombo.addItem(ModelKind.AsciiTable);
                typeCombo.addItem(ModelKind.DelayTimeModel);
                typeCombo.addItem(ModelKind.Database);
                typeCombo.addItem(ModelKind.Function);
                typeCombo.addItem(ModelKind.UpholeSurvey);
            }
            
            // Parameter choices follow the layer mode: Base gets Velocity, Refracting gets
            // Elevation and Velocity only when the layer has them plus DelayTime, and Free and
            // UpholeSurvey get Elevation and Velocity. A mode matching none leaves the combo
            // empty, so setSelectedIndex(0) throws and the exception reaches ExceptionMonitor
            // before any panel is built.
            if(model.getMode() == LayerType.Base) subtypeCombo.addItem(ParameterKind.Velocity);
            if(model.getMode() == LayerType.Refracting)
            {
                if(model.hasElevation()) subtypeCombo.addItem(ParameterKind.Elevation);
                if(model.hasVelocity()) subtypeCombo.addItem(ParameterKind.Velocity);
                subtypeCombo.addItem(ParameterKind.DelayTime);
            }
            if(model.getMode() == LayerType.Free) 
            {
                subtypeCombo.addItem(ParameterKind.Elevation);
                subtypeCombo.addItem(ParameterKind.Velocity);
            }
            if(model.getMode() == LayerType.UpholeSurvey)
            {
                subtypeCombo.addItem(ParameterKind.Elevation);
                subtypeCombo.addItem(ParameterKind.Velocity);
            }
            // Adding to an empty combo already selects its first item, so setSelectedIndex(0)
            // fires no change here and updateContent must be called directly.
            ready = true;
            subtypeCombo.setSelectedIndex(0);
            updateContent();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    public void showDialog()
    {
        try
        {
            this.setVisible(true);
            this.requestFocus();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if(e.getSource() == closeButton) this.dispose();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void handleGenericObjectListener(Object sender, Object obj)
    {
        
    }

    void updateContent()
    {
        try
        {
            if(!ready) return;
            
            ModelKind kind = (ModelKind) typeCombo.getSelectedItem();
            ParameterKind paramKind = (ParameterKind)this.subtypeCombo.getSelectedItem();
            int itemCount = 0;
            if(paramKind == null) itemCount = subtypeCombo.getItemCount();
            
            JPanel panel = null;
            // Only the AsciiTable choice also resets and refreshes the layer set after building
            // its panel.
            if(kind == ModelKind.AsciiTable) 
            {
                panel = new DelayModelPanel3(this.model, paramKind);
                model.getLayerSet().reset();
                model.getLayerSet().refresh();
            }
            if(kind == ModelKind.DelayTimeModel) panel = new ColumnSelectPanel(this.model, paramKind, false);
            if(kind == ModelKind.Database) panel = new ColumnSelectPanel(this.model, paramKind, true);
            if(kind == ModelKind.Function) panel = new DelayModelPanel2(this.model, paramKind, true);
            if(kind == ModelKind.UpholeSurvey) panel = new UpholeSurveyPanel(this.model,paramKind);
            // The previous panel is removed before the new one is added so CENTER holds one panel
            // at a time.
            if(contentPanel != null) getContentPane().remove(contentPanel);
            getContentPane().add(panel,BorderLayout.CENTER);
            contentPanel = panel;            
            // Growing the dialog by one pixel and shrinking it back, through the same Dimension
            // object, makes it lay out again at its original size with the new panel.
            Dimension oldSize = this.getSize();
            oldSize.height += 1;
            oldSize.width += 1;
            this.setSize(oldSize);            
            oldSize.height -=1;
            oldSize.width -=1;
            this.setSize(oldSize);            
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try
        {         
            // The state change is not checked, so a selection change that fires both a deselect
            // and a select event reaches updateContent for each.
            if(typeCombo == e.getSource() || subtypeCombo == e.getSource()) updateContent();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
}
