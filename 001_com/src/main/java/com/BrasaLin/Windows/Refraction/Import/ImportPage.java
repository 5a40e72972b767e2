/*
 * Implements a wizard page that holds a file list above a status label and checks whether the
 * wizard may move on. When the file list changes, it calls this page back through its listener,
 * and the page runs canLeave again. canLeave first runs validateFiles, which keeps only the files
 * the plugin's quickCheckFile accepts and shows an error dialog for each file it rejects. It then
 * turns the label red and returns false if the list is empty, or blue and true if not. onEnter
 * runs the same check, and onLeave copies the files into the shared wizard state. Each step sends
 * exceptions to ExceptionMonitor instead of throwing them.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Plugins.IPlugin;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.WizardState;
import com.BrasaLin.Windows.Shared.FileListPanel;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/** 
 * A wizard page containing the basic components used for a Refraction import dialog.
 */
public class ImportPage extends LinearLayoutWidget implements WizardStep, GenericObjectListener.Listener {

        // The root Refraction import wizard.
    protected WizardState wizard = null;

        // The list of files to import.
    protected FileListPanel fileList = new FileListPanel(messages[2]);

        // Label containing status information related to file imports.
    protected JLabel statusLabel = new JLabel(" ");

    protected double progress = 0.0;

        // The plugin currently used by the dialog.
    protected IPlugin plugin = PluginManager.singleton().currentPlugin();

        // The encoded message strings.
    private static final String[] messages;

    static {
        // Builds the three-entry messages table: entry 0 is the rejection text, entry 1 the
        // empty-list status and entry 2 the file list title. The fileList field reads the table
        // during instance setup, which runs after this static block.
        String[] decoded = new String[3];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u001a';
        int position = -1;
        // Each pass takes one chunk whose length is held in the char just before it; the first
        // chunk's length is the starting value of chunkLength. It XORs each char with a key that
        // cycles through seven values and stores the result as the next entry.
        while (packedLength > 0) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 84;
                        break;
                    case 1:
                        key = 67;
                        break;
                    case 2:
                        key = 56;
                        break;
                    case 3:
                        key = 4;
                        break;
                    case 4:
                        key = 78;
                        break;
                    case 5:
                        key = 72;
                        break;
                    default:
                        key = 12;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (118 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            // Moves past the chunk. If data remains, the char at that position gives the next
            // chunk's length, and the increment at the top of the loop steps over that char.
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
            } else {
                break;
            }
        }
        messages = decoded;
    }

    
    /** 
     * Class Constructor.
     * @param _wizard The root Refraction import wizard.
     * @param _plugin The plugin currently used by the dialog.
     */
    public ImportPage(WizardState _wizard, IPlugin _plugin) {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        
        try {

            wizard = _wizard;

            plugin = _plugin;

             addComponent(fileList, 10);

             addComponent(statusLabel, 0);

             // Registers this page so that edits to the file list call
             // handleGenericObjectListener.
             fileList.getListener().addListener(this);

        } catch (Exception e) {

            ExceptionMonitor.add(e);
        }
    }

    
    @Override
    public void reset() {
    }

    /**
     * The result of canLeave is discarded; it runs only so the status label and the list stay
     * current.
     */
    public void handleGenericObjectListener(Object source, Object arg) {
        try {

            canLeave();

        } catch (Exception e) {

            ExceptionMonitor.add(e);
        }
    }

    @Override
    public GenericObjectListener getListener() {
        return null;
    }

        // Validate files in the file list.
    protected void validateFiles() {

        // This call sits outside the try, so an exception here reaches the caller instead of
        // ExceptionMonitor.
        RefractionContext statics[] = ImportDialog3.getContexts();

        try {

            ArrayList<String> newFiles = new ArrayList<String>();

            for (String fileName : fileList.getFiles()) {

                // If any contexts exist, the method returns at the first file without calling
                // setFiles, so the list stays as it was.
                if (statics != null) {
                    return;
                }

                if (Environment.operatingSystem == Environment.OperatingSystem.OS_WINDOWS) {
                    if (fileName.startsWith("") || fileName.startsWith("")) {
                        fileName = "" + fileName;
                    }
                }

                // Files that pass are collected in order; every failing file gets its own modal
                // error dialog.
                if (plugin.quickCheckFile(fileName)) {

                    newFiles.add(fileName);

                } else {

                    JOptionPane.showMessageDialog(null, fileName + messages[0], " ", JOptionPane.ERROR_MESSAGE);
                }
            }
            
            // Replaces the list with the accepted files only, so rejected files disappear from the
            // page.
            fileList.setFiles(newFiles, false);
            
        } catch (Exception e) {

            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean canLeave() {
        try {

            validateFiles();

            if (fileList.getFiles().size() < 1) {

                statusLabel.setForeground(Color.red);
                statusLabel.setText(messages[1]);

                return false;

            } else {

                statusLabel.setForeground(Color.blue);
                statusLabel.setText(" ");

                return true;
            }

        } catch (Exception e) {

            ExceptionMonitor.add(e);
        }

        // Reached only after an exception, so any failure keeps the wizard on this page.
        return false;
    }

    @Override
    public void onLeave() {
        try {

            // Runs only when the wizard leaves this page, so later steps see the file list as it
            // was at that moment.
            wizard.fileNames = fileList.getFiles();

        } catch (Exception e) {

            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void onEnter() {
        try {

            canLeave();

        } catch (Exception e) {

            ExceptionMonitor.add(e);
        }
    }

}
