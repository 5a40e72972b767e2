package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Tomography.VNS.TomographySegyExport;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.VNS.TomographySection;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyInteractivePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class TomographyMenu implements ActionListener {
    protected JMenu menu;
    protected JMenuItem primaryItem;
    protected JMenuItem secondaryItem;
    protected JMenuItem tertiaryItem;
    protected JMenuItem exportItem;

    private static final String[] strings;

    static {
        String[] decoded = new String[9];
        java.util.Arrays.fill(decoded, "");
        int count = decode("", '\b', 117, decoded, 0);
        decode("", '\u0007', 8, decoded, count);
        strings = decoded;
    }

    // A segment is a run of masked chunks; every chunk after the first is preceded by its length
    private static int decode(String segment, int firstLength, int key, String[] target, int index) {
        int chunkLength = firstLength;
        int position = 0;
        while (segment.length() > 0) {
            char[] chars = segment.substring(position, position + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
            }
            target[index++] = new String(chars).intern();
            position += chunkLength;
            if (position >= segment.length()) {
                return index;
            }
            chunkLength = segment.charAt(position);
            position++;
        }
        return index;
    }

    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 88;
            case 1:
                return 57;
            case 2:
                return 90;
            case 3:
                return 30;
            case 4:
                return 5;
            case 5:
                return 120;
            default:
                return 108;
        }
    }

    public TomographyMenu(JMenuBar menuBar) {
        menu = new JMenu(strings[7]);
        try {
            menuBar.add(menu);
            primaryItem = createItem(menu, strings[2]);
            tertiaryItem = createItem(menu, strings[4]);
            menu.addSeparator();
            secondaryItem = createItem(menu, strings[5]);
            exportItem = createItem(menu, strings[3]);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    protected JMenuItem createItem(JMenu parent, String displayName) {
        try {
            JMenuItem item = new JMenuItem(displayName);
            parent.add(item);
            item.addActionListener(this);
            return item;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return null;
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
            if (event.getSource() == primaryItem) {
                manager.showComponent(TomographyPanel.class.getName(), strings[3], strings[3], true);
            } else if (event.getSource() == secondaryItem) {
                manager.showComponent(TomographyInteractivePanel.class.getName(), strings[0], strings[8], true);
            } else if (event.getSource() == tertiaryItem) {
                manager.showComponent(ElevationCorrector.class.getName(), strings[1], strings[6], true);
            } else if (event.getSource() == exportItem) {
                // the velocities of the VNS section as SEG-Y, from its highest surface down to its lowest depth
                TomographySection section = RefractionContext.getInstance().getTomography();
                if (section == null)
                    return;
                String fileName = Tools_Chooser.getSaveFileName(strings[3]);
                if (fileName == null)
                    return;
                TomographySegyExport action = new TomographySegyExport();
                action.fileName = fileName;
                action.writeVelocity = true;
                action.startDepth = -Double.MAX_VALUE;
                action.endDepth = Double.MAX_VALUE;
                for (float[] column : section.getElevations())
                    for (float elevation : column) {
                        action.startDepth = Math.max(action.startDepth, elevation);
                        action.endDepth = Math.min(action.endDepth, elevation - section.getDepths()[section.getDepths().length - 1]);
                    }
                RefractionContext.getInstance().runAction(action);
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }
}
