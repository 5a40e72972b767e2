/*
 * Shows the textual header of a shared Segy object as 40 list rows of 80 bytes each, decoded by
 * the charset picked in a combo box. The constructor registers the panel with the Segy's listener
 * controller, so any notification from that Segy, like any change of the combo, funnels into
 * updateLineList. That method rebuilds a whole new list model and swaps it in. The static block
 * fills the string table used for the label, combo items, font name and two charset names.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class SegyTextHeaderPanel extends LinearLayoutWidget implements ItemListener, GenericObjectListener.Listener {

    /**
     * Must be non-null: the constructor calls getListenerController on it, and a failure there is
     * only logged, leaving the panel without its combo row and list.
     */
    protected Segy segy;
    protected JComboBox<String> formatCombo;
    protected JList<String> lineList;

    public SegyTextHeaderPanel(Segy segyData) {
        super(Direction.Vertical, 3, null);
        formatCombo = new JComboBox<>();
        lineList = new JList<>();
        try {
            segy = segyData;
            segy.getListenerController().addListener(this);

            LinearLayoutWidget horizontal = createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);
            horizontal.addComponent(new JLabel(strings[2]), 0);
            horizontal.addComponent(formatCombo, 10);
            formatCombo.addItem(strings[6]);
            formatCombo.addItem(strings[0]);
            formatCombo.addItem(strings[8]);
            formatCombo.addItem(strings[7]);
            // The selection is set before the listener is attached, so it fires no
            // itemStateChanged. The list stays empty until the Segy notifies or the user picks
            // another entry.
            formatCombo.setSelectedIndex(3);
            formatCombo.addItemListener(this);

            lineList.setFont(new Font(strings[5], Font.PLAIN, 12));
            addComponent(new JScrollPane(lineList), 10);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void updateLineList() {
        SegyDialog.getCachedStrings();
        try {
            DefaultListModel<String> listModel = new DefaultListModel<>();

            // An unreadable file gets an empty model, which also clears lines left from an earlier
            // file.
            if (!segy.isFileOK()) {
                lineList.setModel(listModel);
                return;
            }

            // Needs at least 3200 bytes (40 × 80). Row i covers bytes i*80 to i*80+79, so row 2
            // starts at byte 160. A shorter array makes the String constructor throw, which is
            // logged and leaves the old list in place.
            byte[] bytes = segy.ebcdicBytes();

            // Index 0 shows the 40 header lines in the default charset; the others decode with a named charset.
            if (formatCombo.getSelectedIndex() == 0) {
                for (int i = 0; i < 40; ++i)
                    listModel.addElement(new String(bytes, i * 80, 80));
            } else {
                String charsetName = "";

                if (formatCombo.getSelectedIndex() == 1) {
                    charsetName = strings[1];
                } else if (formatCombo.getSelectedIndex() == 2) {
                    charsetName = strings[4];
                } else if (formatCombo.getSelectedIndex() == 3) {
                    // Cp037 is Java's name for the IBM EBCDIC code page 037, and it is the entry
                    // selected at start-up.
                    charsetName = "Cp037";
                }

                for (int i = 0; i < 40; ++i) {
                    // An unsupported charset name throws UnsupportedEncodingException here. The
                    // catch below logs it, and the list keeps its previous model.
                    listModel.addElement(new String(bytes, i * 80, 80, charsetName));
                }
            }

            lineList.setModel(listModel);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object message) {
        try {
            // Only notifications from this panel's own Segy trigger a rebuild; other sources are
            // ignored.
            if (source == segy) {
                updateLineList();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    @Override
    public void itemStateChanged(ItemEvent event) {
        try {
            // A JComboBox fires one event for the deselected item and one for the selected item,
            // so the list is rebuilt twice per change.
            updateLineList();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

private static final String[] strings;

// Decodes the string table used by this panel.
static {
    // Every slot starts as an empty string, so entries the loop does not fill are never null.
    String[] decoded = new String[9];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u001a';
    int position = -1;
    // Each chunk's length is the char stored just before it. Each char is XORed with the seed
    // combined with a key that cycles every 7 positions.
    outer: while (dataLength > 0) {
        int seed = 2;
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
                // After the first data string is used up, the default branch switches to a second
                // string with seed 64 and stage 0. The case 0 branch then stops when that string
                // ends.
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
                            chunkLength = '\u0017';
                            position = -1;
                            break;
                    }
                    seed = 64;
                    position++;
                    chunk = data.substring(position, position + chunkLength);
                    stage = 0;
                    break;
                }
                char current = chars[index];
                int key;
                switch (index % 7) {
                    case 0:
                        key = 63;
                        break;
                    case 1:
                        key = 56;
                        break;
                    case 2:
                        key = 15;
                        break;
                    case 3:
                        key = 56;
                        break;
                    case 4:
                        key = 122;
                        break;
                    case 5:
                        key = 106;
                        break;
                    default:
                        key = 18;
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
