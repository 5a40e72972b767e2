package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryProject;
import com.BrasaLin.Geometry.GeometryStore;
import com.BrasaLin.Windows.Refraction.PathSelector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** GeometryImportDialog
 * 
 * Dialog used for selecting the two input files of a geometry project
 *
 */

public class GeometryImportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    protected PathSelector source;
    protected JButton okButton;
    protected JButton cancelButton;
    protected FilePathRow firstFileRow;
    protected FilePathRow secondFileRow;
    protected JLabel statusLabel;
    
    /** Flag indicating ok was clicked */
    public boolean confirmed;
    
    /** Returned source name */
    public String sourceName;
    
    public GeometryImportDialog(Frame parent)
    {
        super(parent, strings[13], true);
        
        source = new PathSelector(3, PathSelector.PathSource.Geometry);
        statusLabel = new JLabel(strings[5], JLabel.CENTER);
        confirmed = false;
        
        try
        {
            // Programmatically use the input geometry path selector to select source
            LinearLayoutWidget vertical = LinearLayoutWidget.vert(0, null);
            vertical.addComponent(source, 0);
            source.pathSource = PathSelector.PathSource.Geometry;
            source.getListener().addListener(this);
            
            // Input geometries
            GridLayoutWidget inputGeometries = vertical.createGridLayoutWidget(3, strings[8], 0);
            firstFileRow = new FilePathRow(inputGeometries, 0, strings[4], this);
            secondFileRow = new FilePathRow(inputGeometries, 1, strings[3], this);
            
            // OK / Cancel
            LinearLayoutWidget okCancel = vertical.createHorizontal(0, null, 0);
            okButton = okCancel.createButton(strings[6], this, 0);
            cancelButton = okCancel.createButton(strings[11], this, 0);
            okCancel.addComponent(statusLabel, 10);
            
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(vertical, BorderLayout.CENTER);
            setDefaultCloseOperation(HIDE_ON_CLOSE);
            pack();
            setSize(getSize().width + 200, getSize().height);
            setLocationRelativeTo(null);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    /********************************************************************************/
    /** Sets the status field to indicate validity                                  */
    /********************************************************************************/
    protected void updateStatus()
    {
        try
        {
        	statusLabel.setForeground(Color.red);
        	okButton.setEnabled(false);
        	
            if (!source.hasValidSelection())
            {
            	statusLabel.setText(strings[1]);
                return;
            }
            
            if (!firstFileRow.fileExists())
            {
            	statusLabel.setText(strings[2]);
            	return;
            }
            
            if (!secondFileRow.fileExists())
            {
            	statusLabel.setText(strings[0]);
            	return;
            }
            
            // At this point, everything is ok!
        	statusLabel.setText(strings[9]);
            statusLabel.setForeground(Color.blue);
            okButton.setEnabled(true);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    /********************************************************************************/
    /** Displays the dialog                                                         */
    /********************************************************************************/
    public void showDialog()
    {
        try
        {
            updateStatus();
            setVisible(true);
            requestFocus();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object extra)
    {
        try
        {
        	updateStatus();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    public void onItemChanged(ItemEvent e)
    {
        try
        {
            updateStatus();
        }
        catch(Exception e1)
        {
            ExceptionMonitor.add(e1);
        }
    }
    
    /********************************************************************************/
    /** Creates and runs a new project based on the dialog settings                 */
    /********************************************************************************/
    protected void applyAndRun()
    {
    	try
    	{
    		// Create the project
            sourceName = source.getSelection();
            GeometryProject project = new GeometryProject(sourceName);
            project.getParameters().string_put(strings[10], Pecos.VERSION);
            project.getParameters().string_put(strings[12], new Date().toString());
            project.setValue(GeometryStore.tableName, firstFileRow.pathField.getText());
            project.setValue(GeometryStore.columnName, secondFileRow.pathField.getText());
            project.loadNodes(project.getFile(GeometryStore.tableName));
            project.loadPolygons(project.getFile(GeometryStore.columnName));
            
            project.save();
            
            project.showTable();
    	}
        catch(Exception e1)
        {
            ExceptionMonitor.add(e1);
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            updateStatus();
            
            if (e.getSource() == okButton)
            {
            	applyAndRun();
                confirmed = true;
                dispose();
            }
            
            else if (e.getSource() == cancelButton)
            {
                confirmed = false;
                dispose();
            }
        }
        catch(Exception e1)
        {
            ExceptionMonitor.add(e1);
        }
    }
    
    /********************************************************************************/
    /** FilePathRow                                                                 */
    /** Encapsulates a row of the file path widgets into one class, including       */
    /** label, path field and browse button                                         */
    /********************************************************************************/
    protected class FilePathRow implements DocumentListener, ActionListener
    {
    	protected GenericObjectListener listeners = new GenericObjectListener();
        public JTextField pathField = new JTextField();
        public JLabel label = new JLabel();
        public JButton browseButton = new JButton(browseText);
        
        /** Indicates if path must be a valid file */
        public boolean checkPath = true;
        
        /** Indicates bad path */
        protected Color invalidColor = new Color(255, 200, 200);
        
        public FilePathRow(GridLayoutWidget parent, int row, String labelText, GenericObjectListener.Listener listener)
        {
            try
            {
            	label.setText(labelText);
            	parent.addSimple(row, label, pathField, browseButton, 0, 10, 0);
                pathField.getDocument().addDocumentListener(this);
                browseButton.addActionListener(this);
                listeners.addListener(listener);
                updateBackground();
            }
            catch(Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }
        
        /** Accessor for the internal listener generator */
        public GenericObjectListener getListener()
        {
        	return listeners;
        }
        
        /********************************************************************/
        /** Returns true if the entered path is an existing file            */
        /********************************************************************/
        public boolean fileExists()
        {
            try
            {
                return Tools_FileSystem.exists_file(pathField.getText());
            }
            catch(Exception e)
            {
                ExceptionMonitor.add(e);
                return false;
            }
        }
        
        @Override
        public void actionPerformed(ActionEvent event)
        {
            try
            {
                if (event.getSource() == browseButton)
                {
                	String selected = Tools_Chooser.getFileName();
                    if (selected != null)
                        pathField.setText(selected);
                }
            }
            catch(Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }
        
        /********************************************************************/
        /** Sets the background color of the pathTextField based on validity */
        /********************************************************************/
        protected void updateBackground()
        {
            try
            {
                if (!checkPath)
                {
                    pathField.setBackground(Color.white);
                	return;
                }
                
                if (!fileExists())
                	pathField.setBackground(invalidColor);
                else
                	pathField.setBackground(Color.white);
            }
            catch(Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }
        
        @Override
        public void insertUpdate(DocumentEvent e)
        {
            try
            {
                updateBackground();
                
                listeners.broadcast(this, null);
            }
            catch(Exception e1)
            {
                ExceptionMonitor.add(e1);
            }
        }
        
        @Override
        public void removeUpdate(DocumentEvent e)
        {
            try
            {
                updateBackground();
            	
            	listeners.broadcast(this, null);
            }
            catch(Exception e1)
            {
                ExceptionMonitor.add(e1);
            }
        }
        
        @Override
        public void changedUpdate(DocumentEvent e)
        {
            try
            {
                updateBackground();
            	
            	listeners.broadcast(this, null);
            }
            catch(Exception e1)
            {
                ExceptionMonitor.add(e1);
            }
        }
    }
    
    

    /** Encoded string table, decoded when the class is loaded */
    private static final String[] strings;
    
    /** Text of the browse buttons */
    private static final String browseText;
    
    static
    {
        String[] decoded = new String[14];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u001c';
        int position = -1;
        int key = 98;
        boolean secondPart = false;
        while (packedLength > 0)
        {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int n = 0; n < chars.length; n++)
            {
                int mask;
                switch (n % 7)
                {
                case 0:
                    mask = 73;
                    break;

                case 1:
                    mask = 46;
                    break;

                case 2:
                    mask = 10;
                    break;

                case 3:
                    mask = 87;
                    break;

                case 4:
                    mask = 121;
                    break;

                case 5:
                    mask = 77;
                    break;

                default:
                    mask = 28;
                    break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            
            position += chunkLength;
            if (position < packedLength)
            {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart)
                break;
            
            // Continue with the second packed part
            packed = "";
            packedLength = "".length();
            chunkLength = '\u000b';
            position = -1;
            key = 89;
            secondPart = true;
        }
        strings = decoded;
    }
    
    static
    {
        char[] chars = "".toCharArray();
        for (int n = 0; n < chars.length; n++)
        {
            int mask;
            switch (n % 7)
            {
            case 0:
                mask = 53;
                break;

            case 1:
                mask = 67;
                break;

            case 2:
                mask = 127;
                break;

            case 3:
                mask = 115;
                break;

            case 4:
                mask = 107;
                break;

            case 5:
                mask = 123;
                break;

            default:
                mask = 38;
                break;
            }
            chars[n] = (char) (chars[n] ^ (20 ^ mask));
        }
        browseText = new String(chars).intern();
    }
}
