/*
 * A modal settings window in which the user picks a statics path, a folder (preset to a
 * subdirectory of the application home), an option pair, a summary field and a list of files. The
 * constructor creates every widget, stacks them vertically above a row holding Cancel and OK, then
 * shows the window; as the window is application-modal, the constructor returns only after it is
 * disposed. isInputComplete reports whether the statics panel is complete and the file list has at
 * least one entry.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.FileListPanel;
import com.BrasaLin.Windows.Shared.OptionPairWidget;
import com.BrasaLin.Windows.Shared.SummaryWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

@SuppressWarnings("serial")
public class RefractionSettingsDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	// **************************************************
	// Members
	// **************************************************
	protected JButton m_CancelButton;
	protected JButton m_OKButton;
	protected FileChooserWidget m_FileChooser;
	/**
	 * Created with PathSource.Statics; its isComplete result is the first check in
	 * isInputComplete.
	 */
	protected PathSelector m_StaticsPanel;
	protected FileListPanel m_SelectionList;
	protected OptionPairWidget m_InputField;
	protected SummaryWidget m_ExtraField;
	
	private static final String[] LABELS;

	// Decodes the label table
	static
	{
		// Decoding runs in two passes that share this array of 9 and the count index. When the
		// first source runs out, the default case loads a second source and restarts with key 98.
		// The second pass ends through case 0.
		String[] decoded = new String[9];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = ""
				.length();
		char partLength = '\u001b';
		int position = -1;
		outer: while (sourceLength > 0)
		{
			int key = 20;
			position++;
			String part = source.substring(position, position + partLength);
			int mode = -1;
			while (true)
			{
				int currentMode = mode;
				char[] chars = part.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true)
				{
					if (charCount <= index)
					{
						String text = new String(chars).intern();
						// currentMode is -1 during the first pass and 0 during the second, which
						// is why case 0 leaves the outer loop entirely once its source is used up.
						switch (currentMode)
						{
							case 0:
								decoded[count++] = text;
								if ((position += partLength) < sourceLength)
								{
									partLength = source.charAt(position);
									break;
								}
								break outer;
							default:
								decoded[count++] = text;
								if ((position += partLength) < sourceLength)
								{
									partLength = source.charAt(position);
									continue outer;
								}
								// Resets source, length and position so that the lines after the
								// switch start reading the second source from its beginning.
								source = "";
								sourceLength = "".length();
								partLength = '\u0011';
								position = -1;
								break;
						}
						key = 98;
						position++;
						part = source.substring(position, position + partLength);
						mode = 0;
						break;
					}
					int mask;
					// Same 7-step mask cycle as the first pass, with a different key; for example,
					// at index 3 the mask is 48, so a character is XORed with 20 ^ 48 = 36 in the
					// first pass and with 98 ^ 48 = 82 in the second.
					switch (index % 7)
					{
						case 0:
							mask = 91;
							break;
						case 1:
							mask = 75;
							break;
						case 2:
							mask = 33;
							break;
						case 3:
							mask = 48;
							break;
						case 4:
							mask = 105;
							break;
						case 5:
							mask = 42;
							break;
						default:
							mask = 124;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
		LABELS = decoded;
	}

	/**
	 * Checks run in order and stop at the first failure; an empty file list matters only once the
	 * statics panel is complete, and any exception also counts as incomplete.
	 */
	protected boolean isInputComplete()
	{
		boolean result = true;
		
		try
		{
			//*********************************************
			if(!this.m_StaticsPanel.isComplete())
			{
				result = false;
			}
			//**********************************************
			else if(m_SelectionList.getItems().size() < 1)
			{
				result = false;
			}
			
			
			
		}
		catch(Exception ex)
		{
			result = false;
			ExceptionMonitor.add(ex);
		}
		
		return result;
	}
	@Override
	public void handleGenericObjectListener(Object source, Object extra)
	{
		try
		{
			
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	public RefractionSettingsDialog()
	{
		// These are built before the try, so the fields are set even if the layout steps below
		// throw.
		m_CancelButton = new JButton(LABELS[5]);
		m_OKButton = new JButton(LABELS[8]);
		m_StaticsPanel = new PathSelector(3, PathSelector.PathSource.Statics);
		m_SelectionList = new FileListPanel(LABELS[6]);
		m_InputField = new OptionPairWidget(3, LABELS[7]);
		m_ExtraField = new SummaryWidget(3);
		
		
		try
		{
			
			this.getContentPane().setLayout(new BorderLayout());
			// ************************************************************
			// Files panels
			// ***********************************************************
			LinearLayoutWidget TopLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3, null);
			
			TopLayout.addComponent(m_StaticsPanel,0);
			
			// The chooser starts at this home subdirectory instead of an empty path.
			String home_directory = SharedApplicationData.singleton().homeSubDirectory(LABELS[2]);
			m_FileChooser = new FileChooserWidget(true,3,LABELS[0], this);
			m_FileChooser.setPath(home_directory);
			TopLayout.addComponent(m_FileChooser,0);

			//***********************************************************
			LinearLayoutWidget Layout_Flags =TopLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3, null,0);
			
			// Option pair and summary share one horizontal row with equal weight 10.
			Layout_Flags.addComponent(m_InputField,10);
			Layout_Flags.addComponent(m_ExtraField,10);
			
			// The file list is the only item in the vertical stack given weight 10 instead of 0.
			TopLayout.addComponent(m_SelectionList,10);
			//****************************************************
			LinearLayoutWidget ButtonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			
			ButtonPanel.addComponent(m_CancelButton,0);
			ButtonPanel.addComponent(m_OKButton,0);
			m_CancelButton.addActionListener(this);
			m_OKButton.addActionListener(this);
			ButtonPanel.addStretch(10);
			// *****************************************************
			getContentPane().add(TopLayout, BorderLayout.CENTER);
			getContentPane().add(ButtonPanel, BorderLayout.SOUTH);
			// *****************************************************
			
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			this.setSize(650, 700);
			
			setTitle(LABELS[3]);
			setLocationRelativeTo(null);
			// setVisible blocks here until dispose, because the window is modal.
			setVisible(true);
			
			requestFocus();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// A click matches at most one of the two button checks.
			if(e.getSource() == m_CancelButton)
			{
				dispose();
			}
			if(e.getSource() == m_OKButton)
			{
				
					dispose();
				
				
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		
	}
}
