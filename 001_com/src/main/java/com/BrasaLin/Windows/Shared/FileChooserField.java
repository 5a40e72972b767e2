/*
 * Puts a labelled path text field and a browse button on one row of a grid panel and reports each
 * text change to its registered listeners. Typing in the field or picking a file edits the text
 * document, which calls one of the three DocumentListener methods. Each of those methods recolors
 * the field and then broadcasts this object with a null payload. When checking is on, the
 * background turns pink if no file exists at the typed path.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class FileChooserField implements DocumentListener, ActionListener {
    /**
     * Starts with the change listener given to the constructor; callers can reach it through
     * getListener to register more.
     */
    protected GenericObjectListener listener = new GenericObjectListener();
    public JTextField pathField = new JTextField();
    public JLabel label = new JLabel();
    public JButton browseButton = new JButton(browseButtonText);
    /**
     * When false, file checking is off and the field stays white whatever its text.
     */
    public boolean valid = true;
    protected Color invalidColor = new Color(255, 200, 200);

    public FileChooserField(GridLayoutWidget panel, int row, String title, GenericObjectListener.Listener changeListener)
    {
        try
        {
            label.setText(title);
            panel.addSimple(row, label, pathField, browseButton, 0, 10, 0);
            pathField.getDocument().addDocumentListener(this);
            browseButton.addActionListener(this);
            listener.addListener(changeListener);
            // Colors the field for its starting text, since no document event fires until the
            // first edit.
            updateBackground();
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }

    public GenericObjectListener getListener()
    {
        return listener;
    }

    public boolean fileExists()
    {
        boolean exists = false;

        try
        {
            // An exception while checking counts as a missing file, because exists keeps its false
            // start value.
            exists = Tools_FileSystem.exists_file(pathField.getText());
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
        }

        return exists;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            if (event.getSource() == browseButton)
            {
                String response = Tools_Chooser.getFileName();

                if (response != null)
                {
                    // Only a non-null choice is written, and setText edits the document, so the
                    // listener methods below recolor and broadcast without any call here.
                    pathField.setText(response);
                }
            }
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }

    protected void updateBackground()
    {
        try
        {
            // With checking off the file system is not touched at all.
            if (valid != true)
            {
                pathField.setBackground(Color.white);

                return;
            }

            if (fileExists() != true)
            {
                pathField.setBackground(invalidColor);
            }
            else
            {
                pathField.setBackground(Color.white);
            }
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }

    @Override
    public void insertUpdate(DocumentEvent event)
    {
        try
        {
            updateBackground();
            // The field is recolored before listeners are told, so a listener that reads the field
            // sees its updated state.
            listener.broadcast(this, null);
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }

    @Override
    public void removeUpdate(DocumentEvent event)
    {
        try
        {
            updateBackground();
            listener.broadcast(this, null);
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }

    @Override
    public void changedUpdate(DocumentEvent event)
    {
        try
        {
            updateBackground();
            listener.broadcast(this, null);
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }

    private static final String browseButtonText = "".intern();
}
