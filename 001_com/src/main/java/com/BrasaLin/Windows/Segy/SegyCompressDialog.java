/*
 * Runs a modal Swing dialog that batch-processes a folder of SEGY files: the user picks input and
 * output folders and a window size, then either writes a compressed copy of each accepted file
 * into the output folder or scans the input folder and changes the sample interval of each valid
 * file. The dialog is application-modal and shown from the constructor, so the constructor returns
 * only after the dialog closes. Button clicks reach actionPerformed, which routes to runConversion
 * (folder checks, then processFile per file) or to checkFiles. Both paths share the status label
 * for red error messages and blue per-file progress.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import java.awt.BorderLayout;

public class SegyCompressDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    protected FileChooserWidget inputField;
    protected FileChooserWidget outputField;
    protected JTextField windowSizeField;
    protected JLabel statusLabel;
    protected JButton runButton;
    protected JButton closeButton;
    protected JButton scanButton;
    protected JCheckBox windowedCompressionBox;
    protected boolean refractionEnabled;
    /**
     * Text for labels, messages and file suffixes, filled once by the static initializer and read
     * by index throughout the class.
     */
    private static final String[] strings;
    
    static
    {
        // Decode the encoded string table from its two segments.
        
        String[] decoded = new String[23];
        java.util.Arrays.fill(decoded, "");
        // Each call returns the next free slot, so the second segment's entries land right after
        // the first's.
        int count = decodeSegment("", (char) 3, 91, decoded, 0);
        decodeSegment("", (char) 28, 81, decoded, count);
        strings = decoded;
    }
    
    /**
     * Decodes the length-prefixed entries of data into target from index on and returns the slot
     * after the last one written. The first entry's length is firstLength; each later length is
     * the character just before that entry. With empty data the loop never runs and index comes
     * back unchanged.
     */
    private static int decodeSegment(String data, char firstLength, int key, String[] target, int index)
    {
        int position = 0;
        char length = firstLength;
        while (data.length() > 0)
        {
            char[] chars = data.substring(position, position + length).toCharArray();
            for (int k = 0; k < chars.length; k++)
            {
                // The mask repeats every seven positions, so equal characters decode differently
                // depending on their offset within the entry.
                chars[k] = (char) (chars[k] ^ (key ^ decodeMask(k % 7)));
            }
            target[index++] = new String(chars).intern();
            position += length;
            // Reaching the end of data ends decoding, so the last entry carries no length prefix
            // after it.
            if (position >= data.length()) return index;
            
            // Each following entry is prefixed by its length.
            
            length = data.charAt(position);
            position++;
        }
        return index;
    }
    
    /**
     * Slots 0 to 5 have their own mask; the caller's k % 7 leaves only slot 6 for the default.
     */
    private static int decodeMask(int slot)
    {
        switch (slot)
        {
            case 0: return 20;
            case 1: return 13;
            case 2: return 4;
            case 3: return 29;
            case 4: return 115;
            case 5: return 114;
            default: return 43;
        }
    }
    
    public SegyCompressDialog()
    {
        super();
        windowSizeField = new JTextField(strings[9]);
        statusLabel = new JLabel("");
        windowedCompressionBox = new JCheckBox(strings[8]);
        
        try
        {
            // Define the dialog options.
            
            inputField = new FileChooserWidget(true,3,strings[18],this);
            outputField = new FileChooserWidget(true,3,strings[20],this);
            
            LinearLayoutWidget fileArea = LinearLayoutWidget.vert(0,null);
            fileArea.addComponent(inputField,0);
            fileArea.addComponent(outputField,0);
            
            GridLayoutWidget optionArea = fileArea.createGridLayoutWidget(3,strings[10],0);
            optionArea.addSimple(0,new JLabel(strings[16]),windowSizeField);
            
            // Determine if the refraction module is enabled.
            refractionEnabled = RefractionContext.getInstance().isRefractionEnabled();
            
            // Create the action buttons and status label.
            
            LinearLayoutWidget actionArea = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
            runButton = actionArea.createButton(strings[6],this,0);
            closeButton = actionArea.createButton(strings[13],this,0);
            scanButton = actionArea.createButton(strings[7],this,0);
            actionArea.addComponent(statusLabel,10);
            actionArea.addComponent(windowedCompressionBox,0);
            
            
            // Add the information and action areas to the dialog.
            
            getContentPane().add(fileArea, BorderLayout.CENTER);
            getContentPane().add(actionArea, BorderLayout.SOUTH);
            
            // Create the main dialog frame.
            
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            pack();
            // The width is fixed at 850 while the height computed by pack is kept, so pack must
            // run first.
            setSize(850,getSize().height);
            setTitle(strings[21]);
            setLocationRelativeTo(null);
            // Because the dialog is application-modal, this call blocks until the dialog is
            // disposed.
            setVisible(true);
            requestFocus();
        }
        catch (Exception e)
        {
            // Setup failures are logged instead of thrown, so construction still completes.
            ExceptionMonitor.add(e);
        }	
    }
    
    /**
     * The two file choosers get this dialog as their listener, but their notifications are
     * ignored.
     */
    @Override
    public void handleGenericObjectListener(Object source, Object arguments)
    {
    	// Do nothing.
    }
    
    /**
     * A file is skipped unless its name ends with one of four accepted suffixes and the Segy
     * reader accepts it. Otherwise the output keeps the same name in the output folder and the
     * windowed algorithm is used when the check box is ticked. Errors are logged here, so one bad
     * file does not stop the loop in runConversion.
     */
    protected void processFile(String fileName)
    {
        try
        {
            // Only process files with a recognised extension.
        	
            boolean result = (fileName.endsWith(strings[14]) || fileName.endsWith(strings[12]) || fileName.endsWith(strings[0]) || fileName.endsWith(strings[5]));
            if (!result) return;
            
            // Get the window size from the user input.
            
            int convertedSize = Tools_Widget.extractInteger(windowSizeField,100,10,100000);
            String inputRoot = inputField.getPath();
            String outputRoot = outputField.getPath();
            
            // Input and output share the bare file name, which is why runConversion refuses
            // identical folders.
            String sourceFile = inputRoot + File.separator + fileName;
            String outputFile = outputRoot + File.separator + fileName;
            
            // Determine if the specified file name is actually a SEGY file.
            
            Segy segy = new Segy();
            segy.setFileName(sourceFile);
            if (!segy.isFileOK()) return;
            
            // Perform the selected compression algorithm
            
            if (windowedCompressionBox.isSelected())
            {
                String currentFileName="";
                
                if(outputFile.endsWith(strings[3])) {
                    int firstIndex = outputFile.length() - strings[17].length();
                    currentFileName = outputFile.substring(0,firstIndex);
                }
                outputFile = outputFile + strings[4];
                segy.outputWindowedCompression(outputFile, convertedSize);
            }
            else
            {
                segy.outputCompressedVersion(outputFile,convertedSize);
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Returns false with a red status message when either folder is missing or both are the same.
     * It returns true once the loop ends, even if some files failed, because processFile only logs
     * its own errors.
     */
    public boolean runConversion()
    {
        try
        {
            // Check to make sure the directories exist.
            
            String inputRoot = inputField.getPath();
            String outputRoot = outputField.getPath();
            // Red is set before the checks, so any early return shows its message as an error.
            statusLabel.setForeground(Color.RED);
            
            // Check to make sure the source folder exists.
            
            if (!Tools_FileSystem.exists_path(inputRoot))
            {
                statusLabel.setText(strings[19]);
                return false;
            }
            
            // Check to make sure the destination folder exists.
            
            if (!Tools_FileSystem.exists_path(outputRoot))
            {
                statusLabel.setText(strings[2]);
                return false;
            }

            // Check that the input and output directories are different.
            
            if (outputRoot.equalsIgnoreCase(inputRoot))
            {
                statusLabel.setText(strings[22]);
                return false;
            }

            // Process each file in the input folder.
            
            statusLabel.setForeground(Color.BLUE);
            statusLabel.setText("");
            // This runs on the Swing event thread inside a button click, so an ordinary repaint
            // would wait until the whole loop had finished. Painting immediately shows each file
            // name as it starts.
            statusLabel.paintImmediately(0,0,1000,30);

            ArrayList<String> fileList = Tools_FileSystem.files(inputRoot, false, false);
            for (String fileName : fileList)
            {
                statusLabel.setText(fileName);
                statusLabel.paintImmediately(0,0,1000,30);	        	
                processFile(fileName);
            }

            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
    }
    
    /**
     * Needs only the input folder. Every file the Segy reader accepts gets
     * changeSampleInterval(4000), and rejected files are left untouched. Returns false only when
     * the folder is missing or an exception escapes.
     */
    public boolean checkFiles()
    {
        try
        {
            // Check to make sure the directory exists.
            
            String inputRoot = inputField.getPath();
            statusLabel.setForeground(Color.RED);
            
            // Check to make sure the source folder exists.
            
            if (!Tools_FileSystem.exists_path(inputRoot))
            {
                statusLabel.setText(strings[1]);
                return false;
            }
            
            // Process each file to see if the file is a SEGY file.
            
            statusLabel.setForeground(Color.BLUE);
            statusLabel.setText("");
            statusLabel.paintImmediately(0,0,1000,30);

            ArrayList<String> fileList = Tools_FileSystem.files(inputRoot, false, false);
            for (String fileName : fileList)
            {
                // The full path is stored in fileName here, so the status label shows full paths,
                // unlike runConversion.
                fileName = inputRoot + File.separator + fileName;
                statusLabel.setText(fileName);
                statusLabel.paintImmediately(0,0,1000,30);
                
                // Determine if the specified file name is actually a SEGY file.
                
                Segy segy = new Segy();
                segy.setFileName(fileName);
                boolean returnValue = segy.isFileOK();
                if (returnValue) segy.changeSampleInterval(4000);
            }
            
            // Success!
            
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
    }
    
    /**
     * Scan leaves the dialog open whatever the outcome. Run closes it only when runConversion
     * returns true, so validation messages stay visible. Close simply disposes it.
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            if (event.getSource() == scanButton)
            {
                checkFiles();
                return;
            }
            
            if (event.getSource() == runButton)
            {
                if (!runConversion()) return;
                dispose();
            }
            
            if (event.getSource() == closeButton)
            {
                dispose();
            }
        }
        catch ( Exception e )
        {
            ExceptionMonitor.add(e);
        }
    }
}
