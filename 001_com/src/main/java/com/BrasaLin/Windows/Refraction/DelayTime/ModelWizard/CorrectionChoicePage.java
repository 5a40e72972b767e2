/*
 * Wizard page that shows the title and description of a shared DelayTimeSettings and offers two
 * radio options whose meaning depends on its weathering, elevations and uphole flags. onEnter
 * fills the two red value labels, sets the option texts, shows those options and preselects the
 * first. onLeave reads the selection back into the settings' correctionType. onLeave reads the
 * buttons as onEnter set them up. Exceptions in these steps are passed to ExceptionMonitor instead
 * of propagating.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.Color;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class CorrectionChoicePage extends LinearLayoutWidget implements WizardStep
{
    /**
     * The settings reference is stored directly: onEnter reads from it and onLeave writes
     * correctionType into the same object.
     */
    protected DelayTimeSettings delayTime;

    /**
     * The value labels stay empty until onEnter fills them from the settings.
     */
    protected JLabel firstValueLabel = new JLabel("");
    protected JLabel secondValueLabel = new JLabel("");
    /**
     * Option texts are assigned in onEnter according to the settings flags.
     */
    protected JRadioButton firstOptionButton = new JRadioButton("");
    protected JRadioButton secondOptionButton = new JRadioButton("");
    protected JRadioButton thirdOptionButton = new JRadioButton("");

    public CorrectionChoicePage(DelayTimeSettings delayTime)
    {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);

        try
        {
            this.delayTime = delayTime;

            firstValueLabel.setForeground(Color.red);
            secondValueLabel.setForeground(Color.red);

            // This two-row grid pairs a caption taken from labels with each red value label.
            GridLayoutWidget gridLayout = this.createGridLayoutWidget(3, 0);
            gridLayout.addSimple(0, new JLabel(labels[5]), firstValueLabel);
            gridLayout.addSimple(1, new JLabel(labels[7]), secondValueLabel);

            this.createGapLabel(12);

            // Grouping makes the options mutually exclusive, so onLeave sees at most one of them
            // selected.
            ButtonGroup buttonGroup = new ButtonGroup();

            LinearLayoutWidget optionsLayout =this.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null, 10);
            optionsLayout.addComponent(firstOptionButton, 0);
            buttonGroup.add(firstOptionButton);

            optionsLayout.addComponent(secondOptionButton, 0);
            buttonGroup.add(secondOptionButton);

            optionsLayout.addComponent(thirdOptionButton, 0);
            buttonGroup.add(thirdOptionButton);
            optionsLayout.addStretch(10);
        }
        catch(Exception e)
        {
            // A failure here is only logged, so the page may be left partly built.
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void reset()
    {

    }

    @Override
    public GenericObjectListener getListener()
    {
        return null;
    }

    @Override
    public boolean canLeave()
    {
        // Leaving is always allowed, and no input is checked first.
        return true;
    }

    @Override
    public void onLeave()
    {
        try
        {
            // Starting from Nothing means any unmatched case clears an earlier correction, for
            // example weathering set with the second option chosen.
            delayTime.correctionType = DelayTimeSettings.CorrectionType.Nothing;

            if(delayTime.weathering)
            {
                if(firstOptionButton.isSelected()) delayTime.correctionType = DelayTimeSettings.CorrectionType.ModifyWeathering;
            }

            // When layerCount is 0 or less, the first option means elevations; when it is 1 or
            // more, the second option does. For example, layerCount 2 with the first option
            // selected leaves Nothing.
            if(delayTime.elevations && delayTime.layerCount <= 0)
            {
                if(firstOptionButton.isSelected()) delayTime.correctionType = DelayTimeSettings.CorrectionType.ModifyElevations;
            }

            if(delayTime.elevations && delayTime.layerCount >= 1)
            {
                if(secondOptionButton.isSelected()) delayTime.correctionType = DelayTimeSettings.CorrectionType.ModifyElevations;
            }

            // This check comes last, so when several flags are set and the second option is
            // selected, its result overrides the earlier ones.
            if(delayTime.uphole)
            {
                if(secondOptionButton.isSelected()) delayTime.correctionType = DelayTimeSettings.CorrectionType.ModifyElevations;
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void onEnter()
    {
        try
        {
            firstValueLabel.setText(delayTime.title);
            secondValueLabel.setText(delayTime.describeValue());

            // All options are hidden first, so only the ones a matching branch reveals will
            // appear.
            firstOptionButton.setVisible(false);
            secondOptionButton.setVisible(false);
            thirdOptionButton.setVisible(false);

            // The first option is preselected on every entry, which discards any earlier choice.
            firstOptionButton.setSelected(true);

            if(delayTime.weathering)
            {
                firstOptionButton.setText(labels[2]);
                secondOptionButton.setText(labels[4]);
                firstOptionButton.setVisible(true);
                secondOptionButton.setVisible(true);
            }

            if(delayTime.elevations && delayTime.layerCount <= 0)
            {
                firstOptionButton.setText(labels[8]);
                secondOptionButton.setText(labels[1]);
                firstOptionButton.setVisible(true);
                secondOptionButton.setVisible(true);
            }

            if(delayTime.elevations && delayTime.layerCount >= 1)
            {
                firstOptionButton.setText(labels[3]);
                secondOptionButton.setText(labels[9]);
                firstOptionButton.setVisible(true);
                secondOptionButton.setVisible(true);
            }

            // Later branches overwrite the texts set by earlier ones, so when several flags are
            // set, the uphole texts are the ones shown.
            if(delayTime.uphole)
            {
                firstOptionButton.setText(labels[0]);
                secondOptionButton.setText(labels[6]);
                firstOptionButton.setVisible(true);
                secondOptionButton.setVisible(true);
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Label texts are looked up by index and filled once by the static block below.
     */
    private static final String[] labels;
    
    static
    {
        // Decodes the label texts from their stored form, in two parts with different keys.
        String[] decoded = new String[10];
        // Prefilling means every slot holds a non-null string even if fewer than ten chunks are
        // read.
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u007f';
        int offset = -1;
        boolean secondPart = false;
        // Each pass reads one chunk whose length is given by the character just before it; the
        // first length is preset in chunkLength.
        while(encodedLength > 0)
        {
            int key = secondPart ? 42 : 56;
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            for(int index = 0; index < chars.length; index++)
            {
                int mask;
                switch(index % 7)
                {
                    case 0:
                        mask = 21;
                        break;
                    case 1:
                        mask = 99;
                        break;
                    case 2:
                        mask = 120;
                        break;
                    case 3:
                        mask = 11;
                        break;
                    case 4:
                        mask = 87;
                        break;
                    case 5:
                        mask = 68;
                        break;
                    default:
                        mask = 122;
                        break;
                }
                // Each character is XORed with the part's key combined with a mask that cycles
                // every seven positions.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            // If this part has more data, the next chunk length is read and the loop continues;
            // otherwise it switches to the second part once and then stops.
            if(offset < encodedLength)
            {
                chunkLength = encoded.charAt(offset);
                continue;
            }
            if(secondPart)
            {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = 'm';
            offset = -1;
            secondPart = true;
        }
        labels = decoded;
    }
}
