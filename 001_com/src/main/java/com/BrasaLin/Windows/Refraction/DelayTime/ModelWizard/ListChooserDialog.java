package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListChooserDialog extends JDialog implements ActionListener, ListSelectionListener {
	
    
	// Layout manager
	protected LinearLayoutWidget buttonBar = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

	// Buttons
	protected JButton closeButton;
	
	// List widget
    protected JList list;

    protected ArrayList<String> items = new ArrayList<String>();

    
    // Modal list of the stored model names; the chosen name is placed in the shared application data
    public ListChooserDialog(Frame parent, String title) {
        super(parent, title, true);
        
        closeButton = new JButton(strings[2]);
        list = new JList();
        items = new ArrayList<String>();

        try
        {
    		getContentPane().setLayout(new BorderLayout());
    		
    		getContentPane().add(new JScrollPane(list),BorderLayout.CENTER);



    		//Connect and configure our list widget.
    		list.addListSelectionListener(this);
    		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    		
    		// Now populate the list
    		items = CallGuard.getModelNames();
    		
    		list.setListData(items.toArray());


    		buttonBar.addStretch(12);
    		buttonBar.addComponent(closeButton, 0);
    		buttonBar.addStretch(12);

    		// Connect the buttons
    		closeButton.addActionListener(this);
    		
    		getContentPane().add(buttonBar,BorderLayout.SOUTH);
    		
    		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    		
    		setSize(300,380);
    		
    		setLocationRelativeTo(null);
    		
    		setVisible(true);

         }catch (Exception e) {ExceptionMonitor.add(e);}

    }

    
    /**
     * Object selection changed
     */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		
		try {
	            int index = list.getSelectedIndex();
	            
	            if (index >= 0) {
	            	
	            	SharedApplicationData.singleton().pickedItem = items.get(index);
	            	
	            	dispose();
	            }
	            
		}catch (Exception ex) {ExceptionMonitor.add(ex);}

		
	}

	/*
	 * Button events
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		
		try
		{
			// Cancel
			if (ae.getSource() == closeButton) {
				
            	SharedApplicationData.singleton().pickedItem = null;

				dispose();
				
				return;
			}
		
		}catch (Exception ex) {ExceptionMonitor.add(ex);}

	}

	
	private static final String[] strings;

	// Decodes the dialog texts
	static {
		String[] decoded = new String[3];
		java.util.Arrays.fill(decoded, "");
		int index = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0006';
		int pos = -1;
		outer: while (dataLength > 0) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int charCount = chars.length;
			int seed = 3;
			int charIndex = 0;
			while (true) {
				if (charCount <= charIndex) {
					String value = new String(chars).intern();
					decoded[index++] = value;
					if ((pos += chunkLength) < dataLength) {
						chunkLength = data.charAt(pos);
						break;
					}
					break outer;
				}
				int mask;
				switch (charIndex % 7) {
				case 0:
					mask = 45;
					break;
				case 1:
					mask = 106;
					break;
				case 2:
					mask = 107;
					break;
				case 3:
					mask = 44;
					break;
				case 4:
					mask = 27;
					break;
				case 5:
					mask = 93;
					break;
				default:
					mask = 7;
					break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (seed ^ mask));
				charIndex++;
			}
		}
		strings = decoded;
	}
}
