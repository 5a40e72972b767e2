package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileListPanel;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class SegyFileSelectPage extends LinearLayoutWidget implements WizardStep, GenericObjectListener.Listener
{
    
    // instance variable(s) //
    protected SegyWizardSettings wizard;
    protected FileListPanel fileSelector;
    protected JLabel statusLabel;
    protected double totalBytes;

    // static final constant(s) //
    private static final String [] strings;

    static
    {
        String[] table = new String[4];
        java.util.Arrays.fill(table, "");
        int count = decodeBlock(table, 0, "", '\u0014', 55);
        decodeBlock(table, count, "", '\u0002', 122);
        strings = table;
    }

    // decodes the length-prefixed segments of one block into the string table //
    private static int decodeBlock(String[] table, int count, String block, int firstLength, int key)
    {
        int length = firstLength;
        int position = 0;
        while (block.length() > 0)
        {
            char[] chars = block.substring(position, position + length).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 101;
                        break;
                    case 1:
                        mask = 112;
                        break;
                    case 2:
                        mask = 87;
                        break;
                    case 3:
                        mask = 16;
                        break;
                    case 4:
                        mask = 99;
                        break;
                    case 5:
                        mask = 51;
                        break;
                    default:
                        mask = 64;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            table[count++] = new String(chars).intern();
            position += length;
            if (position >= block.length())
                return count;
            length = block.charAt(position);
            position++;
        }
        return count;
    }

    public SegyFileSelectPage(SegyWizardSettings wizard)
    {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);

        fileSelector =  new FileListPanel(strings[0]);
        statusLabel = new JLabel(" ");
        totalBytes = 0;
        
        try
        {
            this.wizard = wizard;            
            addComponent(fileSelector, 10);
            addComponent(statusLabel, 0);
            fileSelector.getListener().addListener(this);
        }
        catch (Exception ex) {ExceptionMonitor.add(ex);}
    }

    @Override
    public void reset() {
    }

    @Override
    public void handleGenericObjectListener(Object source, Object object) {
        try
        {
            canLeave();
        }
        catch (Exception ex) {ExceptionMonitor.add(ex);}
    }

    @Override
    public GenericObjectListener getListener() 
    {
        return null;
    }

    protected void scanFiles()
    {
        int abortFlag = SegyWizardSettings.getCompileFlag();
        try
        {
            // clear all relevant file data //
            totalBytes = 0;
            ArrayList<String> valid = new ArrayList<String>();
            
            // cycle through all files and get the statistics we most care about //
            for(String name : fileSelector.getFiles())
            {
               Segy segy = new Segy();
               segy.setFileName(name);
               // a non-zero flag stops the scan without updating the file list //
               if(abortFlag != 0)
                    return;
               if(segy.isFileOK())
               {
                    valid.add(name);
                    totalBytes += segy.fileByteCount();
               }
               else
                    JOptionPane.showMessageDialog(null, name+strings[1]," ", JOptionPane.ERROR_MESSAGE);
            }
            
            fileSelector.setFiles(valid, false);
        }
        catch (Exception ex) {ExceptionMonitor.add(ex);}
    }
    
    @Override
    public boolean canLeave() 
    {
        try
        {
            // scan the selected files and keep only the usable ones //
            scanFiles();
            
            // ensure the user has selected at least one file //
            if (fileSelector.getFiles().size() < 1)
            {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(strings[3]);
                return false;
            }
            
            statusLabel.setForeground(Color.blue);
            statusLabel.setText(strings[2]);
            return true;
        }
        catch (Exception ex) {ExceptionMonitor.add(ex);}
        return false;
    }

    @Override
    public void onLeave() 
    {
        try
        {
            // now that we know they are all valid we can populate the wizard settings //
            wizard.extraKeys = fileSelector.getFiles();
        }
        catch (Exception ex) {ExceptionMonitor.add(ex);}
    }

    @Override
    public void onEnter() 
    {
        try
        {
            // call canLeave() to validate the currently selected files //
            canLeave();
        }
        catch (Exception ex) {ExceptionMonitor.add(ex);}
    }
    
}
