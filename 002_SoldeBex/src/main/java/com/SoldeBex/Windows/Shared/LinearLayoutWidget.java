package com.SoldeBex.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

// a panel that lays its child widgets out in one row (Horizontal) or one column (Vertical),
//   each child taking a share of the free room given by its weight
public class LinearLayoutWidget extends JPanel
{
	public enum Direction {Horizontal, Vertical}

	protected Direction direction = Direction.Vertical;
	protected int cellInset = 2;
	protected int cellCount = 0;
	protected GridBagLayout gridBagLayout = new GridBagLayout();

	public LinearLayoutWidget(Direction direction, int cellInset, String title)
	{
		try
		{
			this.direction = (direction == null) ? Direction.Vertical : direction;
			this.cellInset = Math.max(0, cellInset);
			if(title != null)
			{
				setBorder(BorderFactory.createTitledBorder(title));
			}
			setLayout(gridBagLayout);
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}

	public static LinearLayoutWidget vert(int cellInset, String title)
	{
		return new LinearLayoutWidget(Direction.Vertical, cellInset, title);
	}

	public static LinearLayoutWidget horz(int cellInset, String title)
	{
		return new LinearLayoutWidget(Direction.Horizontal, cellInset, title);
	}
}
