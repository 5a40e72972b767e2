package com.BrasaLin.Windows.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A dialog with navigation panes that lead you through the process of completing an action using
 * several different interface components, kind of like... well, a Wizard.
 */
public class WizardDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
	{
	protected ArrayList<WizardPage> pages;
	
	protected JButton nextButton, backButton, cancelButton;
	protected JPanel cards = new JPanel();
	protected CardLayout cardLayout = new CardLayout();
	
	protected JLabel titleLabel = new JLabel("", JLabel.CENTER);
	protected JLabel statusLabel = new JLabel("", JLabel.CENTER);
	
	protected int index = 0;
	public boolean finished = false, cancelled = false;
	
	/**
	 * Constructor that takes an already created list of WizardPage objects.
	 * 
	 * @param pages The list of pages
	 * @param title The text to place in the title bar.
	 * @param width  pixel width for dialog.
	 * @param height pixel height for dialog.
	 */
	public WizardDialog( ArrayList<WizardPage> pages, String title, int width, int height)
		{
		this(pages, title, width, height, false);

		if (RefractionContext.getCounter() == 0)
			setMarker("");
		}
	
	/**
	 * Constructor that takes an already created list of WizardPage objects.
	 * 
	 * @param pages The list of pages
	 * @param title The text to place in the title bar.
	 * @param width pixel width for dialog.
	 * @param height pixel height for dialog.
	 * @param disposeOnClose Uses DISPOSE_ON_CLOSE instead of HIDE_ON_CLOSE as the close operation.
	 */
	public WizardDialog(ArrayList<WizardPage> pages, String title, int width, int height, boolean disposeOnClose)
		{
		String marker_ = getMarker();
		try
			{
			getContentPane().setLayout(new BorderLayout() ) ;
			
			this.pages = pages;
			cards.setLayout(cardLayout);

			titleLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			titleLabel.setForeground(Color.BLUE);
			Tools_FontChanger.changeSizeOfFont(titleLabel, 3, true);

			LinearLayoutWidget layout0 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			layout0.addComponent(titleLabel, 0);
			layout0.addComponent(cards, 10);

			for (WizardPage page : pages)
				{
				cards.add(page.component, page.cardName);

				if (marker_ == null)
					return;
				
				if (page.component instanceof WizardStep)
					{
					WizardStep step = (WizardStep)page.component;
					
					if (step.getListener() != null)
						step.getListener().addListener(this);
					}
				}

			LinearLayoutWidget layout1 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

			cancelButton = layout1.createButton(strings[1], this, 0);
			layout1.addComponent(statusLabel, 10);
			backButton = layout1.createButton(strings[3], this, 0);
			nextButton = layout1.createButton(strings[5], this, 0);
			
			getContentPane().add(layout0, BorderLayout.CENTER);
			getContentPane().add(layout1, BorderLayout.SOUTH);

			refreshControls();

			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

			if (disposeOnClose && marker_ != null)
				setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			else
				setDefaultCloseOperation(HIDE_ON_CLOSE);
			
			setSize(width, height);
			setLocationRelativeTo(null);
			setTitle(title);
			
			} //end try
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	/**
	 * displays the dialog
	 */
	public void display()
		{
		String marker_ = getMarker();
		try
			{
			finished = false;

			// Without a marker the pages are not reset; the dialog is only shown if the first page is no WizardStep.
			if (marker_ == null && !pages.isEmpty())
				{
				Iterator<WizardPage> iterator = pages.iterator();
				if (iterator.next().component instanceof WizardStep)
					{
					iterator.next();
					return;
					}
				setVisible(true);
				requestFocus();
				return;
				}

			boolean wizardStep = false;
			for (WizardPage page : pages)
				{
				wizardStep = page.component instanceof WizardStep;
				
				if (wizardStep)
					{
					WizardStep step = (WizardStep)page.component;
					step.reset();
					}
				}
		
			index = 0;
			refreshControls();
			
			wizardStep = false;
			for (WizardPage page : pages)
				{
				wizardStep = page.component instanceof WizardStep;
				
				if (wizardStep)
					{
					WizardStep step = (WizardStep)page.component;
					step.reset();
					}
				}
			
			setVisible(true);
			requestFocus();
			} //end try
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		 }

	/**
	 * Catches message from the GenericObjectListener
	 *
	 * @param sourceObj The object that fired this listener
	 * @param arg Any object passed in the fire command.
	 */
	@Override
	public void handleGenericObjectListener(Object sourceObj, Object arg)
		{
		try
			{
			if (arg== null || !(arg instanceof String))
				return ;
			
			String message = (String)arg ;
			
			if( message.equalsIgnoreCase(strings[8]))
				{
				finished = true;
				cancelled = true;
	            this.dispose();
				}
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	
	/**
	 * Updates the controls after the user switches pages, adjusts titles and data in the controls
	 * to match whatever needs to be displayed.
	 */
	protected void refreshControls()
		{
		String marker_ = getMarker();
		try
			{
			statusLabel.setText(String.format(strings[6], index+1, pages.size()));
			
			// We're at the end, make the next button finish
			if ( index >= pages.size()-1 && marker_ != null)
				nextButton.setText(strings[4]);
			else
				nextButton.setText(strings[7]);
			
			backButton.setEnabled(index >= 1);
			
			titleLabel.setText(pages.get(index).title);

			cardLayout.show(cards, pages.get(index).cardName);
			
			if (pages.get(index).component instanceof WizardStep)
				{
				WizardStep step = (WizardStep)pages.get(index).component;
				step.onEnter();
				}
			} //end try
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	
	@Override
	public void actionPerformed(ActionEvent e)
		{
		try
			{
			// Test if user cancelled the dialog.
			if (e.getSource() == cancelButton)
				{
				finished = false;
				dispose();
				}
			
			// Leaving the current page is handled separately from entering the next one.
			if (e.getSource() == nextButton && pages.get(index).component instanceof WizardStep)
				{
				WizardStep step = (WizardStep)pages.get(index).component;
				
				if (!step.canLeave())
					return;
				}
			
			if (e.getSource() == nextButton || e.getSource() == backButton)
				{
				if (pages.get(index).component instanceof WizardStep)
					{
					WizardStep step = (WizardStep)pages.get(index).component;
					step.onLeave();
					}
				}
			
			if (e.getSource() == nextButton)
				{
				// Move to the next page, or finish if we're at the end
				if (index < pages.size()-1)
					{
					index++;
					refreshControls();
					}
				else	// conclude dialog
					{
					finished = true;
					dispose();
					}
				return;
				}
			else if (e.getSource() == backButton)
				{
				if (index >= 1)
					{
					index--;
					refreshControls();
					}
				return;
				}
			} //end try
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}
	
	/**
	 * Class to hold data about a page in the dialog.
	 */
    public static class WizardPage
		{
		public JComponent component ;
		public String title, cardName;
		
	    public WizardPage(JComponent component_, String title_, String cardName_)
			{
			String marker_ = getMarker();
			component = component_;
		
			title = title_;
			cardName = cardName_;

			if (marker_ == null)
				RefractionContext.setCounter(RefractionContext.getCounter() + 1);
			}
		}

	public static void setMarker(String marker_)
		{
		marker = marker_;
		}

	public static String getMarker()
		{
		return marker;
		}

	private static String marker;
	private static final String[] strings;
	static
        {
            String[] decoded = new String[9];
            java.util.Arrays.fill(decoded, "");
            int n = 0;
            String s = "";
            int length = "".length();
            char c1 = '\u0006';
            int i = -1;
            setMarker("");
            int base = 93;
            boolean second = false;

            while (length > 0)
                {
                    i++;
                    String s_0 = s.substring(i, i + c1);
                    char[] items_1 = s_0.toCharArray();
                    for (int k = 0; k < items_1.length; k++)
                        {
                            int key;
                            switch (k % 7)
                                {
                                case 0:
                                    key = 40;
                                    break;
                                case 1:
                                    key = 105;
                                    break;
                                case 2:
                                    key = 52;
                                    break;
                                case 3:
                                    key = 84;
                                    break;
                                case 4:
                                    key = 26;
                                    break;
                                case 5:
                                    key = 5;
                                    break;
                                default:
                                    key = 102;
                                    break;
                                }
                            items_1[k] ^= base ^ key;
                        }
                    decoded[n++] = new String(items_1).intern();

                    i += c1;
                    if (i < length)
                        {
                            c1 = s.charAt(i);
                        }
                    else if (!second)
                        {
                            // The remaining entries come from a second table with another key.
                            s = "";
                            length = "".length();
                            c1 = '\u0007';
                            i = -1;
                            base = 123;
                            second = true;
                        }
                    else
                        {
                            break;
                        }
                }
            strings = decoded;
        }
    }
