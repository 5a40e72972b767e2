/*
 * Builds the import-settings step of the SEG-Y wizard and copies its inputs into the shared
 * SegyWizardSettings model. The constructor decodes labels from the static string table, lays out
 * the statics path selector, two option widgets and a grid of four labelled rows, then registers
 * this page as a listener on the header panel. The wizard may move on only when the statics path
 * is valid; onLeave then copies each widget's value into the model. Listener callbacks route into
 * an empty handler, so selections have no effect until the page is left.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Refraction.PathSelector;
import com.BrasaLin.Windows.Refraction.PathSelector.PathSource;
import com.BrasaLin.Windows.Shared.OptionPairWidget;
import com.BrasaLin.Windows.Shared.SummaryWidget;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyImportSettingsPage extends LinearLayoutWidget implements WizardStep, ActionListener, GenericObjectListener.Listener 
{
    
    // instance variable(s) //
    protected SegyWizardSettings wizard;
    /**
     * Its path validity alone decides canLeave, and its path becomes the model's title.
     */
    protected PathSelector staticsPanel;
    protected OptionPairWidget headerPanel;
    protected SummaryWidget sourcePanel;
    protected JCheckBox skipCheckBox;
    protected JTextField velocityField;
    protected JComboBox<String> modeComboBox;
    protected JTextField countField;
    

    /**
     * Holds the labels and combo items, looked up by fixed index throughout the constructor.
     */
    private static final String [] strings;

    static
    {
        String[] table = new String[16];
        // Pre-filling means any slot that no decoded segment reaches still holds a non-null String
        // rather than null.
        java.util.Arrays.fill(table, "");
        int count = decodeBlock(table, 0, "", '\u001e', 68);
        decodeBlock(table, count, "", '\u001e', 59);
        strings = table;
    }

    // decodes the length-prefixed segments of one block into the string table //
    private static int decodeBlock(String[] table, int count, String block, int firstLength, int key)
    {
        // The first segment's length comes from the caller; each later segment is preceded by one
        // char holding its own length.
        int length = firstLength;
        int position = 0;
        // An empty block never enters the loop, so count comes back unchanged and nothing is
        // written.
        while (block.length() > 0)
        {
            char[] chars = block.substring(position, position + length).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 95;
                        break;
                    case 1:
                        mask = 54;
                        break;
                    case 2:
                        mask = 74;
                        break;
                    case 3:
                        mask = 67;
                        break;
                    case 4:
                        mask = 100;
                        break;
                    case 5:
                        mask = 17;
                        break;
                    default:
                        mask = 50;
                        break;
                }
                // Each char is XORed with the block key combined with a mask that cycles every
                // seven positions, so the same mask repeats at index 0, 7, 14 and so on.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            table[count++] = new String(chars).intern();
            position += length;
            // Returning here stops the loop before charAt reads past the end of the block.
            if (position >= block.length())
                return count;
            length = block.charAt(position);
            position++;
        }
        return count;
    }
    
    /**
     * Constructor for this class.
     *
     * @param wizard is a handle to the model for this data-entry Wizard
     */
    public SegyImportSettingsPage(SegyWizardSettings wizard) {
        super(Direction.Vertical, 3, null); 
        staticsPanel = new PathSelector(3, PathSource.Statics);
        headerPanel = new OptionPairWidget(3, strings[11]);
        sourcePanel  = new SummaryWidget(3);
        skipCheckBox = new JCheckBox(strings[13]);
        velocityField = new JTextField(strings[5]);
        modeComboBox = new JComboBox<String>(); 
        countField = new JTextField(strings[15]);

        // add the various elements of the view //
        try {
            this.wizard = wizard;            
            this.addComponent(staticsPanel, 0);
            this.addComponent(headerPanel, 0);
            this.addComponent(sourcePanel, 0);
            skipCheckBox.setSelected(false);
            
            //create a gridBagWidget to size our components//
            GridLayoutWidget widget = createGridLayoutWidget(0, strings[12], 0);
            // Incremented after each row, placing the four rows at grid rows 0 to 3.
            int row = 0;
            widget.addSimple(row++, new JLabel(" "), skipCheckBox, new JLabel(" "));
            widget.addSimple(row++, new JLabel(strings[8]), velocityField, new JLabel(" "));
            widget.addSimple(row++, new JLabel(strings[7]), modeComboBox, new JLabel(strings[3]));
            widget.addSimple(row++, new JLabel(strings[1]), countField, new JLabel(strings[6], JLabel.LEFT));
            // The insertion order fixes each item's index, which onLeave turns into the stored
            // startIndex.
            modeComboBox.addItem(strings[9]);
            modeComboBox.addItem(strings[10]);
            modeComboBox.addItem(strings[4]);
            modeComboBox.addItem(strings[0]);
            modeComboBox.addItem(strings[14]);
            modeComboBox.addItem(strings[2]);
            
            // add a filler component at the end to consume extra space //
            addStretch(10);

            // add listeners //
            headerPanel.getListeners().addListener(this);
        }
        catch (Exception ex) {ExceptionMonitor.add(ex);}
    }

    /**
     * Intentionally empty, so header-panel events and actionPerformed calls currently change
     * nothing on this page.
     */
    @Override
    public void handleGenericObjectListener(Object Sender, Object Param) 
    {
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try {
            // Null sender and parameter are passed because the handler reads neither.
            handleGenericObjectListener(null, null);
        }
        catch (Exception ex) {ExceptionMonitor.add(ex);}
    }

    @Override
    public void reset() 
    {
    }

    @Override
    public GenericObjectListener getListener() {
        return null;
    }

    @Override
    public boolean canLeave() 
    {
        try
        {
            // Any exception from the path check is logged and falls through to false, blocking
            // navigation.
            return staticsPanel.hasValidPath();
        }
        catch (Exception ex) {ExceptionMonitor.add(ex);}
        return false;
    }

    @Override
    public void onLeave() 
    {
        try
        {
            wizard.format = headerPanel.getSelectedText();
            wizard.title = staticsPanel.getPath();
            wizard.units = sourcePanel.getSelectedText();
            // parse out our float numbers in case of any typos! //
            wizard.sampleRate = (float)Tools_Widget.extractDouble(velocityField, 25.0, 10, 200); 
            wizard.ignoreErrors = skipCheckBox.isSelected();
            // Shifted to be 1-based: the first of the six items gives 1 and the last gives 6,
            // while no selection (index -1) gives 0.
            wizard.startIndex = modeComboBox.getSelectedIndex()+1;
            // The integer is read from countField with the bounds 0 and 100000 passed to the
            // helper.
            wizard.endIndex = Tools_Widget.extractInteger(countField, 0, 0, 100000);
        }
        catch (Exception ex) {ExceptionMonitor.add(ex);}
    }

    @Override
    public void onEnter() 
    {
        
    }
}
