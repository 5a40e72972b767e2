/*
 * Shows an application-modal 1200 by 900 dialog centred on the screen. Its title is built once,
 * when the class loads, by XOR-ing each character of a literal with a repeating key. The
 * constructor configures the dialog and makes it visible.
 */
package com.BrasaLin.Windows.Shear;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

public class ShearDialog extends JDialog implements ActionListener
{
	private static final String title;

	//
	// String constant initializer
	//
	static
	{
		char ascii[] = "".toCharArray();
		char mode = (char)81;
	
		for(int strIndex = 0;strIndex < ascii.length;strIndex++)
		{
			char decoded;
			
			switch(strIndex % 7)
			{
			    case 0: decoded = (char)59; break;
			    case 1: decoded = (char)52; break;
			    case 2: decoded = (char)31; break;
			    case 3: decoded = (char)43; break;
			    case 4: decoded = (char)6; break;
			    case 5: decoded = (char)65; break;
			    default: decoded = 111; break;
			}
			
			// Each character is XORed with mode combined with the key picked by its index modulo
			// 7, so the key pattern repeats every seven characters.
			ascii[strIndex] = (char)(ascii[strIndex] ^ (mode ^ decoded));
		}

		title = new String(ascii).intern();
	}
	
	public ShearDialog()
	{
		try 
		{
			setModalityType(ModalityType.APPLICATION_MODAL);
			getContentPane().setLayout(new BorderLayout(0, 0));
			setSize(1200,900);
			setLocationRelativeTo(null);
			setTitle(title);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			// Because the dialog is application-modal, this call blocks until the dialog is
			// closed, so the constructor returns only after that.
			setVisible(true);
			requestFocus();
		}
		catch(Exception p_exception)
		{
			p_exception.printStackTrace();
		}
	}
		
	/**
	 * The body is empty, so action events sent here have no effect.
	 */
	@Override
	public void actionPerformed(ActionEvent p_event)
	{
	}
}
