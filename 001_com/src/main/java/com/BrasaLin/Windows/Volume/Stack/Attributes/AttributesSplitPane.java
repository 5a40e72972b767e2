/*
 * Builds a horizontal split pane that pairs an attributes panel for a volume with an interactive
 * sequence editor. The constructor creates the sequence editor first and takes its worker, so the
 * attributes panel and the editor act on the same sequence. Label texts come from a static table
 * filled once when the class loads, and at that time a class-wide active flag is reset to false.
 */
package com.BrasaLin.Windows.Volume.Stack.Attributes;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Volume.SegyVolume;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceEditorWidget;
import com.BrasaLin.Windows.Shared.LabelledPanel;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JSplitPane;

public class AttributesSplitPane extends JSplitPane
    {
    /**
     * Volume given to the constructor, also passed straight to the attributes panel.
     */
    protected SegyVolume volume;

    /**
     * Worker owned by the sequence editor and shared with the attributes panel.
     */
    protected EnsembleWorker_Sequence worker;
    protected LabelledPanel listPanel = new LabelledPanel();
    protected SequenceEditorWidget sequence;

    /**
     * Class-wide flag shared by every instance; the static initializer sets it to false before the
     * table is filled.
     */
    private static boolean active;
    /**
     * Three labels: [0] the sequence editor name, [1] the attributes panel title, [2] the heading
     * above the editor.
     */
    private static final String[] strings ;
    static
        {
            String[] decoded = new String[3];
            java.util.Arrays.fill(decoded, "");
            int n = 0;
            String s = "";
            int length = "".length();
            char c1 = '\u0010';
            setActive(false);
            int i = -1;
            // Walks the source string in chunks: the first chunk is 16 characters long, and each
            // later chunk's length is read from the character right after the previous chunk.
            while (length > 0)
                {
                    i++;
                    String s_0 = s.substring(i, i + c1);
                    char[] items_1 = s_0.toCharArray();
                    for (int k = 0; k < items_1.length; k++)
                        {
                            int key;
                            // Each character is XORed with 20 and with a key picked by its
                            // position modulo 7 within the chunk.
                            switch (k % 7)
                                {
                                case 0:
                                    key = 123;
                                    break;
                                case 1:
                                    key = 29;
                                    break;
                                case 2:
                                    key = 86;
                                    break;
                                case 3:
                                    key = 33;
                                    break;
                                case 4:
                                    key = 79;
                                    break;
                                case 5:
                                    key = 123;
                                    break;
                                default:
                                    key = 66;
                                    break;
                                }
                            items_1[k] ^= 20 ^ key;
                        }
                    decoded[n++] = new String(items_1).intern();

                    i += c1;
                    if (i < length)
                        {
                            c1 = s.charAt(i);
                        }
                    else
                        {
                            break;
                        }
                }
            strings = decoded;
        }

    public static void setActive(boolean state)
        {
            active = state;
        }

    public static boolean isActive()
        {
            return active;
        }

    public static boolean isInactive()
        {
            if (!isActive())
                return true;
            return false;
        }

    public AttributesSplitPane(SegyVolume volume_)
        {
            super(JSplitPane.HORIZONTAL_SPLIT) ;

            try
                {
                    volume = volume_ ;
                    sequence = new SequenceEditorWidget(strings[0], EnsembleWorker_Sequence.SequenceType.Interactive);
                    worker = sequence.getSequence();


                    listPanel.addPanel(strings[1], new AttributesPanel(volume_, worker));

                    LinearLayoutWidget layout1 = LinearLayoutWidget.vert(3, null);


                    // Add Sequence editor widget.
                    {
                        JLabel label = layout1.createLabel(strings[2], 0, 0);
                        label.setForeground(Color.BLUE);

                        layout1.addComponent(sequence, 10);
                    }

                    // The left side holds the attributes list and the right side the labelled
                    // sequence editor.
                    setRightComponent(layout1);
                    setLeftComponent(listPanel);


                    // A weight of 1 gives all extra width to the left component when the pane
                    // grows.
                    setResizeWeight(1d);
                }
            catch (Exception e)
                {
                    // A failure is only reported, and the pane keeps whatever components were set
                    // before it.
                    ExceptionMonitor.add(e);
                }
        }
    }
