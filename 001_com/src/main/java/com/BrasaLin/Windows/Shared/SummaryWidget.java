package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/** Widget providing two radio buttons in a single exclusive group. */
public class SummaryWidget extends LinearLayoutWidget
{
    /* MEMBER VARIBALES */
    protected JRadioButton defaultRadio;
    protected JRadioButton secondRadio;
    protected ButtonGroup radioGroup;
    private static final String[] labels;

    static
    {
        String[] list = new String[4];
        java.util.Arrays.fill(list, "");
        int m = 0;
        String str = "";
        int length = str.length();
        int keyLength = 6;
        int key = 38;
        boolean secondPart = false;
        int off = -1;

        while (length > 0)
        {
            off++;
            String sub = str.substring (off, off + keyLength);
            {
                char[] chars = sub.toCharArray();
                int n = chars.length;
                for (int j = 0; n > j; j++) { chars[j] = (char)(chars[j] ^ (key ^ ((j % 7) == 0 ? 106 : (j % 7) == 4 ? 4 : (j % 7) == 3 ? 53 : (j % 7) == 5 ? 81 : (j % 7) == 1 ? 59 : (j % 7) == 2 ? 79 : 3))); }
                sub = new String (chars);
            }

            list[m++] = sub.intern();
            off += keyLength;
            // Each segment is followed by the length of the next one
            if (off < length) { keyLength = str.charAt (off); continue; }
            if (secondPart) { break; }
            // Continue with the second encoded block
            str = "";
            length = str.length();
            keyLength = 12;
            key = 68;
            off = -1;
            secondPart = true;
        }

        labels = list;
    }

    /* CONSTRUCTOR */
    public SummaryWidget (int dummyParam)
    {
        super (Direction.Horizontal, 0, labels[2]);
        defaultRadio = new JRadioButton (labels[3]);
        secondRadio = new JRadioButton (labels[1]);
        radioGroup = new ButtonGroup();

        try
        {
            addComponent (defaultRadio, 0);
            addComponent (secondRadio, 0);
            addStretch (10);
            radioGroup.add (defaultRadio);
            radioGroup.add (secondRadio);
            defaultRadio.setSelected (true);
        } catch (Exception e) { ExceptionMonitor.add (e); }
    }

    /* MEMBER METHODS */

    /** Returns the text of the selected option, or a default label on error.
     * <br><br>
     * @return the selected option's text
     */
    public String getSelectedText()
    {
        try
        {
            String result = null;
            if (secondRadio.isSelected()) { result = secondRadio.getText(); }
            else { result = defaultRadio.getText(); }
            return result;
        } catch (Exception e) { ExceptionMonitor.add (e); }
        return labels[0];
    }

    /** Programatically selects the first option. */
    public void selectFirst (){ try { defaultRadio.setSelected (true); } catch (Exception e) { ExceptionMonitor.add (e); } }

    /** Programatically selects the second option. */
    public void selectSecond (){ try { secondRadio.setSelected (true); } catch (Exception e) { ExceptionMonitor.add (e); } }
}
