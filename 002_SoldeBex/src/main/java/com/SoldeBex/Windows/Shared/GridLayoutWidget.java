/*
 * Panel laid out by a GridBagLayout, with helpers that create labels, text fields and buttons and
 * place any component at a cell given as row first (gridy) and then column (gridx). Every
 * placement ends in the seven-argument addComponent, which fills the cell both ways, centres it,
 * spans at least one cell and pads each side by cellInset. The addSimple overloads lay out a whole
 * row from column 0 upward. The single helpers log a failure and rethrow it, while addSimple only
 * logs it, so a row can end up partly added.
 */
package com.SoldeBex.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class GridLayoutWidget extends JPanel
{
	protected int cellInset = 2;
	protected GridBagLayout gridBagLayout = new GridBagLayout();
	
	/**
	 * A negative inset becomes 0. A null title gives a raised bevel border instead of a titled
	 * one.
	 */
	public GridLayoutWidget(int cellInset, String title)
	{
		try{
			
			this.cellInset = Math.max(0, cellInset);
			
			if(title != null)
			{
				setBorder(BorderFactory.createTitledBorder(title));
			}
			else
			{
				setBorder(BorderFactory.createRaisedBevelBorder());
			}
			
			setLayout(gridBagLayout);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Sets no border, unlike the titled constructor.
	 */
	public GridLayoutWidget(int cellInset)
	{
		try{
			
			this.cellInset = Math.max(0, cellInset);
			
			setLayout(gridBagLayout);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public JLabel createLabel(String text, int gridy,int gridx) throws Exception
	{
		try{
			return createLabel(text,gridy,gridx,0.0,0.0,1,1);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	public JLabel createLabel(String text, int gridy,int gridx,double weightx,double weighty, int gridHeight, int gridWidth) throws Exception
	{
		try{
			JLabel lbl = new JLabel(text);
			
			addComponent(lbl,gridy,gridx,weightx,weighty,gridHeight,gridWidth);
			return lbl;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	public JLabel createLabel(String text, int gridy,int gridx, int gridHeight, int gridWidth) throws Exception
	{
		try{
			JLabel lbl = new JLabel(text,gridWidth);
			addComponent(lbl,gridy,gridx,0.0,0.0,1,1);
			return lbl;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	public JTextField createTextField(String init, int gridy,int gridx,double weightx,double weighty, int gridHeight, int gridWidth) throws Exception
	{
		try
		{

			JTextField tf = new JTextField(init);
			addComponent(tf,gridy,gridx,weightx,weighty,gridHeight,gridWidth);
			return tf;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	public JButton createButton(String label, ActionListener al, int gridy,int gridx) throws Exception
	{
		try
		{
			JButton button = new JButton(label);
			
			// A null listener is allowed and simply leaves the button without an action.
			if(al != null)
				button.addActionListener(al);
			
			addComponent(button,gridy,gridx);
			return button;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	public void addComponent(Component comp, int gridy, int gridx) throws Exception
	{
		try
		{
			addComponent(comp, gridy, gridx,0.0,0.0,1,1);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	//variable inputs for adding full rows of components
	public void addSimple(int gridy,Component c0,Component c1)
	{
		try 
		{
			addComponent(c0,gridy, 0,0.0,0.0);
			addComponent(c1,gridy, 1,0.0,9.0);
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}
	
	public void addSimple(int gridy,Component c0,Component c1,Component c2)
	{
		try 
		{
			addComponent(c0,gridy, 0,0.0,0.0);
			addComponent(c1,gridy, 1,0.0,9.0);
			addComponent(c2,gridy, 2,0.0,9.0);
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}
	
	/**
	 * The int weights become the horizontal weights of columns 0 to 2. E.g. weights 0, 1, 2 leave
	 * c0 at its preferred width and split extra width between c1 and c2 in proportion 1:2.
	 */
	public void addSimple(int gridy,Component c0,Component c1,Component c2,
				   int weightX, int weightY, int weightZ)
	{
		try 
		{
			addComponent(c0,gridy, 0,0.0,weightX);
			addComponent(c1,gridy, 1,0.0,weightY);
			addComponent(c2,gridy, 2,0.0,weightZ);
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}
	
	public void addSimple(int gridy,Component c0,Component c1,Component c2,Component c3)
	{
		try 
		{
			addComponent(c0,gridy, 0,0.0,9.0);
			addComponent(c1,gridy, 1,0.0,9.0);
			addComponent(c2,gridy, 2,0.0,9.0);
			addComponent(c3,gridy, 3,0.0,9.0);
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}
	
	public void addSimple(int gridy,Component c0,Component c1,Component c2,Component c3,Component c4)
	{
		try 
		{
			addComponent(c0,gridy, 0,0.0,9.0);
			addComponent(c1,gridy, 1,0.0,9.0);
			addComponent(c2,gridy, 2,0.0,9.0);
			addComponent(c3,gridy, 3,0.0,9.0);
			addComponent(c4,gridy, 4,0.0,9.0);
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}
	
	/**
	 * The last int is the horizontal weight of c3, in column 3.
	 */
	public void addSimple(int gridy, Component c0,Component c1,Component c2,Component c3,
				   int weightX, int weightY, int weightZ, int scalar)
	{
		try 
		{
			addComponent(c0,gridy, 0,0.0,weightX);
			addComponent(c1,gridy, 1,0.0,weightY);
			addComponent(c2,gridy, 2,0.0,weightZ);
			addComponent(c3,gridy, 3,0.0,scalar);
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}
	
	public void addSimple(int gridy, Component c0,Component c1,Component c2,Component c3,Component c4,
				   int weightX, int weightY, int weightZ, int weightS, int weightT)
	{
		try 
		{
			addComponent(c0,gridy, 0,0.0,weightX);
			addComponent(c1,gridy, 1,0.0,weightY);
			addComponent(c2,gridy, 2,0.0,weightZ);
			addComponent(c3,gridy, 3,0.0,weightS);
			addComponent(c4,gridy, 4,0.0,weightT);
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}
	
	public void addSimple(int gridy,Component c0,Component c1,Component c2,Component c3,Component c4,Component c5)
	{
		try 
		{
			addComponent(c0,gridy, 0,0.0,9.0);
			addComponent(c1,gridy, 1,0.0,9.0);
			addComponent(c2,gridy, 2,0.0,9.0);
			addComponent(c3,gridy, 3,0.0,9.0);
			addComponent(c4,gridy, 4,0.0,9.0);
			addComponent(c5,gridy, 5,0.0,9.0);
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}
	
	public void addSimple(int gridy, Component c0,Component c1,Component c2,Component c3,Component c4,Component c5,
				   int weightX, int weightY, int weightZ, int weightS, int weightT, int weightU)
	{
		try 
		{
			addComponent(c0,gridy, 0,0.0,weightX);
			addComponent(c1,gridy, 1,0.0,weightY);
			addComponent(c2,gridy, 2,0.0,weightZ);
			addComponent(c3,gridy, 3,0.0,weightS);
			addComponent(c4,gridy, 4,0.0,weightT);
			addComponent(c5,gridy, 5,0.0,weightU);
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}
	
	// a full row of any number of components, one per column
	public void addSimple(int gridy, Component... components)
	{
		try 
		{
			for(int i=0;i<components.length;i++)
				addComponent(components[i],gridy, i,0.0,9.0);
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}
	
	public void addComponent(Component comp, int gridy, int gridx,double weightx,double weighty) throws Exception
	{
		try
		{
			addComponent(comp, gridy, gridx, weightx,weighty,1,1);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	/**
	 * The fifth argument sets the horizontal weight and the fourth the vertical weight, each
	 * floored at 0. Spans below 1 become 1, e.g. a gridWidth of -3 spans one column.
	 */
	public void addComponent(Component comp, int gridy, int gridx,double weightx,double weighty, int gridHeight, int gridWidth) throws Exception
	{
		try
		{
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = gridx;
			c.gridy = gridy;
			c.weightx = Math.max(weighty, 0.0);
			c.weighty = Math.max(weightx, 0.0);

			c.anchor = GridBagConstraints.CENTER;
			c.fill = GridBagConstraints.BOTH;
			c.gridheight = Math.max(gridHeight, 1);
			c.gridwidth = Math.max(gridWidth, 1);
			// The inset is clamped again because the protected field can be changed after
			// construction.
			int inset = Math.max(cellInset,0);
			Insets insets = new Insets(inset,inset,inset,inset);
			
			c.insets = insets;
			
			// The constraints are registered on the layout first, and add(comp) is called with no
			// constraint object, so the registered constraints apply.
			gridBagLayout.setConstraints(comp, c);

			add(comp);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
}
