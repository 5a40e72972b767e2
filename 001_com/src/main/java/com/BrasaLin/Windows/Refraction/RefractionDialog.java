/*
 * A modal window that hosts a RefractionPanel2 and closes when that panel calls back through
 * attach or detach. The constructor does all the work: it builds the panel with this dialog as its
 * listener, lays it out, sizes the window and shows it. Because the window is application-modal
 * and made visible inside the constructor, `new RefractionDialog(...)` does not return until a
 * callback or the close box disposes it.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

@SuppressWarnings("serial")
public class RefractionDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, RefractionPanel2.RefractionListener
{
	// ****************************************************************
	// Members ********************************************************
	// ****************************************************************
	protected RefractionPanel2 content;
	protected int resultCode;
	// *
	private static final String[] LABELS;

	// Decodes the label table
	static
	{
		// Each finished part is stored in the next slot through count, and the fill leaves every
		// slot that is never reached holding "" rather than null.
		String[] decoded = new String[3];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = ""
				.length();
		// Length of the first part; each later part's length is read from the source character
		// just before it, which the position++ below steps over.
		char partLength = '\n';
		int position = -1;
		outer: while (sourceLength > 0)
		{
			position++;
			char[] chars = source.substring(position, position + partLength).toCharArray();
			int charCount = chars.length;
			int key = 80;
			int index = 0;
			while (true)
			{
				if (charCount <= index)
				{
					String text = new String(chars).intern();
					decoded[count++] = text;
					// Moves past the finished part; if source remains, the next character is the
					// next part's length, otherwise decoding stops.
					if ((position += partLength) < sourceLength)
					{
						partLength = source.charAt(position);
						break;
					}
					break outer;
				}
				int mask;
				// The mask repeats every 7 characters; for example, at index 8 the case is 8 % 7 =
				// 1, so mask 1, and with key 80 the character is XORed with 80 ^ 1 = 81.
				switch (index % 7)
				{
					case 0:
						mask = 33;
						break;
					case 1:
						mask = 1;
						break;
					case 2:
						mask = 115;
						break;
					case 3:
						mask = 63;
						break;
					case 4:
						mask = 52;
						break;
					case 5:
						mask = 102;
						break;
					default:
						mask = 21;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
		}
		LABELS = decoded;
	}
	
	// ****************************************************************
	// Methods ********************************************************
	// ****************************************************************
	public RefractionDialog(boolean show_plots, boolean ppf)
	{
		resultCode = 0;
		try
		{
        	// Passing this as the listener routes the panel's attach and detach calls to this
        	// dialog.
        	content  = new RefractionPanel2(show_plots,this,ppf);
			
        	getContentPane().setLayout(new BorderLayout());
        	
			getContentPane().add(content,BorderLayout.CENTER);
			
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			this.setSize(650, 750);
			
			setTitle(LABELS[1]);
			setLocationRelativeTo(null);
			// Blocks here because the dialog is modal, so requestFocus runs only after the window
			// is disposed.
			setVisible(true);
			
			requestFocus();
			
		}
		catch(Exception ex)
		{
			// A failure while building is recorded, and the dialog may then be left partly built.
			ExceptionMonitor.add(ex);
		}
	}
	/**
	 * Event handler for widget
	 */
	public void handleGenericObjectListener(Object extra, Object source)
	{
		try
		{
			
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

	}
	/**
	 * Event handler for action events
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void attach(RefractionPanel2 source)
	{
		try
		{
			// Disposing ends the modal wait in the constructor.
			dispose();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		
	}
	@Override
	public void detach(RefractionPanel2 source)
	{
		try
		{
			System.out.println(LABELS[0]);
			
			dispose();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

}
