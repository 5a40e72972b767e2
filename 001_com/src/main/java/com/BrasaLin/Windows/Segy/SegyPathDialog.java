/*
 * Provides a modal dialog that asks the user for one path and reports the outcome through the
 * public fields selectedPath and confirmed. The constructor only builds the dialog. A caller
 * invokes showDialog, which blocks until the dialog closes, then checks confirmed and reads
 * selectedPath only when confirmed is true.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class SegyPathDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	protected JButton okButton;
    protected JButton cancelButton;
    protected FileChooserWidget pathField;
    public String selectedPath;
    public boolean confirmed;
    /**
     * Button labels and the dialog title, filled once by the static initializer.
     */
    private static final String[] strings;
	
	static
	{
		// Decode the encoded string table from its two segments.
		
		String[] decoded = new String[6];
		java.util.Arrays.fill(decoded, "");
		// The second segment fills the slots after those written by the first.
		int count = decodeSegment("", (char) 6, 19, decoded, 0);
		decodeSegment("", (char) 23, 15, decoded, count);
		strings = decoded;
	}
	
	/**
	 * Entries are length-prefixed, except the first, whose length is firstLength. Each character
	 * is XORed with key and a mask that repeats every seven positions. Empty data leaves index
	 * unchanged.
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
				chars[k] = (char) (chars[k] ^ (key ^ decodeMask(k % 7)));
			}
			target[index++] = new String(chars).intern();
			position += length;
			if (position >= data.length()) return index;
			
			// Each following entry is prefixed by its length.
			
			length = data.charAt(position);
			position++;
		}
		return index;
	}
	
	private static int decodeMask(int slot)
	{
		switch (slot)
		{
			case 0: return 83;
			case 1: return 80;
			case 2: return 84;
			case 3: return 39;
			case 4: return 71;
			case 5: return 57;
			default: return 34;
		}
	}
		
	public SegyPathDialog()
	{
		super();
		okButton = new JButton(strings[5]);
		cancelButton = new JButton(strings[0]);
		confirmed = false;
		
		try
		{	
			// Create the layout areas.
			
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget workArea = LinearLayoutWidget.vert(3, null);
			
			pathField = new FileChooserWidget(false,3,strings[4],this);
			pathField.openFiles = true;
			workArea.addComponent(pathField,0);
			
			LinearLayoutWidget actionArea = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
			actionArea.addComponent(okButton,0);
			actionArea.addComponent(cancelButton,0);
			actionArea.addStretch(10);

			getContentPane().add(workArea, BorderLayout.CENTER);
			getContentPane().add(actionArea, BorderLayout.SOUTH);
	        
			// Set the action listeners for the widgets.
	        
	        okButton.addActionListener(this);
	        cancelButton.addActionListener(this);
			
			// Set the dialog parameters.
			
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			// Closing the window only hides it and leaves confirmed false, so the caller treats it
			// as a cancel.
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			pack();
			setSize(new Dimension(300,200));
			setTitle(strings[2]);
			setLocationRelativeTo(null);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	/**
	 * confirmed is reset first so a result from an earlier showing cannot carry over. Because of
	 * the modality, setVisible blocks until the dialog is hidden or disposed.
	 */
	public void showDialog()
	{
		try
		{
			// show the path options.
			
			confirmed = false;
			setVisible(true);
			requestFocus();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	/**
	 * Notifications from the path chooser are ignored.
	 */
	public void handleGenericObjectListener(Object parent, Object event) { }
	
    @Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
	        if ( event.getSource() == okButton )
	        {
	        	// With no path chosen, OK leaves the dialog open and confirmed false.
	        	if (pathField.getPath() == null)
	        	{
	        		confirmed = false;
	        		return;
	        	}
	        	
	        	// selectedPath is set before confirmed, and both are set before dispose, so the
	        	// blocked showDialog caller sees both values.
	        	selectedPath = pathField.getPath();
	        	confirmed = true;
        		dispose();
	            return;
	        }
	        // Events from any other source are ignored. Cancel closes the dialog with confirmed
	        // still false from showDialog.
	        if( event.getSource() != cancelButton ) return;
	        dispose();	        
		}
		catch (Exception e) { ExceptionMonitor.add(e); }        	
	}
}
