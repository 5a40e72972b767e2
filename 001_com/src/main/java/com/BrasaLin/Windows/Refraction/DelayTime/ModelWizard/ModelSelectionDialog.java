/*
 * Shows a modal dialog listing every parameter of every layer in the wizard model, then each
 * calculation name, and puts a reference string for the chosen entry into a text field. loadModel
 * fills the combo and the choices list in step, so for layer entries a combo index is also a
 * choices index, and indexes past choices.size() are calculations. A selection change runs
 * getSelectedValue through itemStateChanged; OK or Cancel sets confirmed and disposes the dialog,
 * after which callers read getConfirmed and getValue.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * @typename ModelSelectionDialog
 */
public class ModelSelectionDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ItemListener
{
	/**
	 * Display strings by index: 4 is the title, 5 and 0 caption the combo and the field, 2 and 6
	 * label OK and Cancel, and 3 joins a layer label to a parameter name.
	 */
	static final private String [] labels;
	
	// the labels are stored encoded and decoded once when the class loads
	static
	{
		String[] decoded = new String[8];
		java.util.Arrays.fill(decoded, "");
		// The second call continues from the slot the first call returned.
		int count = unpackLabels(decoded, 0, "", (char)16, 87);
		unpackLabels(decoded, count, "", (char)6, 83);
		labels = decoded;
	}
	
	// each segment of the packed text is preceded by its length, the first length is passed in
	private static int unpackLabels(String[] target, int count, String packed, char firstLength, int seed)
	{
		// A length char follows each segment, so with a first length of 4, chars 0 to 3 form a
		// label, char 4 gives the next length and the next label starts at 5; empty packed text
		// returns count unchanged.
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
		// Same XOR scheme over index modulo 7, with this class's own seven-entry key table.
		for(int i=0;i<chars.length;i++)
		{
			int key;
			switch(i%7)
			{
				case 0: key = 13; break;
				case 1: key = 9; break;
				case 2: key = 112; break;
				case 3: key = 11; break;
				case 4: key = 54; break;
				case 5: key = 8; break;
				default: key = 94; break;
			}
			chars[i] = (char)(chars[i] ^ (seed ^ key));
		}
		return new String(chars).intern();
	}
    
    CallGuard wizardModel;
    LinearLayoutWidget buttonPanel;
    LinearLayoutWidget inputPanel;
    public  JComboBox<String> itemCombo =  new JComboBox<>();
    JButton okButton;
    JButton cancelButton;
    boolean confirmed = false;
    /**
     * True while loadModel refills the combo, so the item events from removeAllItems and addItem
     * leave valueField untouched.
     */
    boolean updating = false;
    /**
     * One DelayModel per layer parameter, in the same order as the combo's leading entries;
     * calculation entries have none.
     */
    ArrayList<DelayModel> choices = new ArrayList<>();
    
    JTextField valueField;
    
    JLabel typeLabel;
    JLabel textLabel;
    
    public ModelSelectionDialog(CallGuard wizardModel)
    {
        try
        {
            getContentPane().setLayout(new BorderLayout());
            setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            setSize(800, 600);
            setLocationRelativeTo(null);
            setTitle(labels[4]);
            
            inputPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
            this.typeLabel = inputPanel.createLabel(labels[5], 0, 0);
            inputPanel.addComponent(itemCombo,0);
            itemCombo.addItemListener(this);
            
            this.textLabel = inputPanel.createLabel(labels[0], 0, 0);
            valueField = inputPanel.createTextField("", this, 2);
            
            buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
            okButton = buttonPanel.createButton(labels[2], this, 3);
            cancelButton = buttonPanel.createButton(labels[6], this, 3);
            
            getContentPane().add(buttonPanel,BorderLayout.SOUTH);
            getContentPane().add(inputPanel,BorderLayout.CENTER);
            
            // loadModel runs last so the combo, field and listener are in place when its selection
            // events arrive.
            loadModel(wizardModel);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    public String getValue()
    {
        return valueField.getText();
    }
    
    public void loadModel(CallGuard wizardModel)
    {
		int[] __calllog = CallGuard.getCallLog();
        try
        {
            updating = true;
            this.wizardModel = wizardModel;
            // The combo and choices are cleared together to keep their indexes aligned.
            choices.clear();
            itemCombo.removeAllItems();
                    
            // Get a list of all items.  the layers as well as delay models associated with them
            int layerCount = this.wizardModel.getLayerCount();
            for(int layerIndex = 0; layerIndex<layerCount;++layerIndex)
            {
                ModelItem layer = this.wizardModel.getLayer(layerIndex);
                ParameterKind[] kinds = layer.getAllParams();
                if(__calllog != null) return;
                for(ParameterKind kind : kinds)
                {
                    DelayModel model = layer.getParameter(kind);
                    String name = layer.getLabel() + labels[3] + kind.toString();
                    itemCombo.addItem(name);
                    choices.add(model);
                    if(__calllog != null) break;
                    if(__calllog == null) continue;
                }
                if(__calllog != null) break;
            }
            
            // Get the result of all calculations
            ArrayList<String> calculationItems = this.wizardModel.getCalculationNames();
            // Calculation names are added after every layer entry, so their indexes start at
            // choices.size() and no DelayModel is stored for them.
            for(int calcIndex=0;calcIndex<calculationItems.size();++calcIndex)
            {
                String calcItem = calculationItems.get(calcIndex);
                itemCombo.addItem(calcItem);
                if(__calllog != null) return;
                if(__calllog == null) continue;
            }           
            // updating is cleared first so the selections below reach itemStateChanged. Adding to
            // an empty combo already selected index 0, so selecting 1 then 0 makes a real change
            // that fills valueField for the first entry; with fewer than two entries
            // setSelectedIndex(1) throws and the exception is caught, leaving the field as it was.
            updating = false;
            this.itemCombo.setSelectedIndex(1);
            this.itemCombo.setSelectedIndex(0);
            return;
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

    public Boolean getConfirmed()
    {
        return confirmed;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // Both buttons dispose the dialog and differ only in confirmed; closing from the
            // window frame hides it without touching confirmed.
            if(e.getSource() == okButton)
            {
                confirmed = true;
                dispose();
            }
            if(e.getSource() == cancelButton)
            {
                confirmed = false;
                dispose();                    
            }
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

    public String getSelectedValue()
    {
		int[] __calllog = CallGuard.getCallLog();
        try
        {
            // Returns an empty string when no model is loaded, nothing is selected or any step
            // throws. An index at or beyond choices.size() is a calculation entry and its combo
            // text is returned; otherwise the DelayModel at that index becomes a reference built
            // from its parent layer's index and its data. With two layer parameters and one
            // calculation, index 2 returns the calculation name and index 1 returns getReference
            // for the second parameter.
            if (this.wizardModel == null) return "";
            Boolean useItem = false;
            Boolean useOk = false;

            int selectedIndex = itemCombo.getSelectedIndex();
            if (selectedIndex < 0) return "";

            { 
                String result = ""; 
                if (selectedIndex >= choices.size()) useItem = true; 
                if(useItem)
                {
                    result = itemCombo.getItemAt(selectedIndex).toString();
                    if(__calllog == null) return result;
                }
                if(useOk)
                {
                    return result;
                }
                else
                {
                    DelayModel model = choices.get(selectedIndex);
                    ModelItem item = model.getParent();
                    result = wizardModel.getReference(item.getIndex(), model.getData());
                    return result;
                }
            }
        }
        catch (Exception ex) 
        { 
            ExceptionMonitor.add(ex);  
        }
        return "";
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            if(e.getSource() != itemCombo) return;
            if(updating) return;
            String value = this.getSelectedValue();
            // Each selection change replaces whatever text the field held.
            valueField.setText(value);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

}
