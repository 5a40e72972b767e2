package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * Widget with a title and some buttons.  The constructor populates the buttons.
 */
public class RadioGroupWidget extends LinearLayoutWidget implements ActionListener
{
	/**
	 * Listeners are notified with a null message whenever a button is clicked
	 */
	protected GenericObjectListener listeners;

	public GenericObjectListener getListeners()
	{
		return listeners;
	}

	/**
	 * Buttons
	 */
	protected ArrayList<JRadioButton> buttons;
	
	/**
	 * Button group
	 */
	protected ButtonGroup group;
	
	/**
	 * Constructor
	 * @param direction Vertical or horizontal
	 * @param title The border title
	 * @param fields The button labels
	 */
	public RadioGroupWidget(Direction direction, String title, String ...fields)
	{
		super(direction, 0, title);
		
		listeners=new GenericObjectListener();
		buttons=new ArrayList<JRadioButton>();
		group=new ButtonGroup();
		
		try
		{
			for(String field:fields)
			{
				JRadioButton button=new JRadioButton(field);
				addComponent(button, 0);
				button.addActionListener(this);
				group.add(button);
				buttons.add(button);
			}
			
			buttons.get(0).setSelected(true);
		}
		catch (Exception e) {ExceptionMonitor.add(e);}		
	}
	
	/**
	 * Select given button
	 * @param index
	 */
	public void selectIndex(int index)
	{
		try
		{
			buttons.get(index).setSelected(true);
		}
		catch (Exception e) {ExceptionMonitor.add(e);}		
	}

	/**
	 * Returns index of selected button, or 0 if none is selected
	 */
	public int getSelectedIndex()
	{
		try
		{
		    for(int i=0; i<buttons.size(); i++) if(buttons.get(i).isSelected()) return i;
		}
		catch (Exception e) {ExceptionMonitor.add(e);}		
		
		return 0;
	}

	//****************************************************************
	public void actionPerformed(ActionEvent ae)
	//****************************************************************
	{
		try
		{
			listeners.broadcast(this, null);
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
}
