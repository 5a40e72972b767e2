/*
 * Builds a Swing panel whose children sit in one GridBagLayout row or column, each added child
 * taking the next cell index from cellCount. Each create helper makes a widget, hands it to
 * addComponent with a weight, and returns it so the caller keeps a handle. The sub-row helpers
 * first add a nested horizontal panel and then fill it. Exceptions are logged to ExceptionMonitor
 * and never thrown, and a helper that fails before it can return gives null, so callers should
 * check results for null.
 */
package com.SoldeBex.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

// a panel that lays its child widgets out in one row (Horizontal) or one column (Vertical);
//   the room left over along that line is shared among the children in proportion to their
//   weights (weight 0: the child keeps its preferred size); across the line each child fills the panel
public class LinearLayoutWidget extends JPanel
{
	public enum Direction {Horizontal, Vertical}

	/**
	 * Set once by the constructor, where null becomes Vertical. addComponent and createGapLabel
	 * read it.
	 */
	protected Direction direction = Direction.Vertical;
	/**
	 * Empty pixels on all four sides of every cell, so the contents of neighbouring cells sit 2 *
	 * cellInset apart, for example 4 pixels at the default of 2.
	 */
	protected int cellInset = 2;
	/**
	 * The number of components added so far, and so the grid index the next one takes. It is only
	 * ever incremented.
	 */
	protected int cellCount = 0;
	/**
	 * Kept as a field because addComponent registers each child's constraints on this same
	 * instance.
	 */
	protected GridBagLayout gridBagLayout = new GridBagLayout();

	public LinearLayoutWidget(Direction direction, int cellInset, String title)
	{
		try
		{
			// A negative inset is clamped to 0, so -3 gives 0.
			this.direction = (direction == null) ? Direction.Vertical : direction;
			this.cellInset = Math.max(0, cellInset);
			// With a null title there is no border at all; any other title, even an empty one,
			// gets a titled border.
			if(title != null)
			{
				setBorder(BorderFactory.createTitledBorder(title));
			}
			// The layout is set before any child is added, so the constraints that addComponent
			// registers on gridBagLayout are the ones used to place children.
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

	public Direction getDirection() {return direction;}

	public boolean isHorizontal() {return direction == Direction.Horizontal;}

	// appends the component after the ones already added
	public void addComponent(Component comp, int weight)
	{
		try
		{
			// In a horizontal panel, child n goes to column n of row 0 and its weight shares out
			// extra width; in a vertical panel it goes to row n of column 0. The cross-axis weight
			// is 1 and fill is BOTH, so every child fills the panel across the line. For example,
			// with weights 1 and 3 in a horizontal panel 400 pixels wider than the children need,
			// they gain about 100 and 300 pixels. Negative weights become 0.
			GridBagConstraints c = new GridBagConstraints();
			if(direction == Direction.Horizontal)
			{
				c.gridx = cellCount;
				c.gridy = 0;
				c.weightx = Math.max(weight, 0);
				c.weighty = 1.0;
			}
			else
			{
				c.gridx = 0;
				c.gridy = cellCount;
				c.weightx = 1.0;
				c.weighty = Math.max(weight, 0);
			}
			c.anchor = GridBagConstraints.CENTER;
			c.fill = GridBagConstraints.BOTH;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.insets = new Insets(cellInset, cellInset, cellInset, cellInset);
			cellCount++;

			// The constraints are registered with the layout before add, and the layout then
			// places the component by them.
			gridBagLayout.setConstraints(comp, c);
			add(comp);
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}

	// empty room that takes its weight's share of the free space
	public JPanel addStretch(int weight)
	{
		try
		{
			JPanel stretch = new JPanel();
			// Not opaque, so the parent's background shows through the empty space.
			stretch.setOpaque(false);
			// With a preferred and minimum size of 0, the stretch only gets room through its
			// weight. For example, addStretch(1) after weight-0 widgets in a column takes all the
			// extra height and pushes those widgets to the top.
			stretch.setPreferredSize(new Dimension(0, 0));
			stretch.setMinimumSize(new Dimension(0, 0));
			addComponent(stretch, weight);
			return stretch;
		}
		catch(Exception ex) {ExceptionMonitor.add(ex); return null;}
	}

	// a fixed gap of the given number of pixels along the line
	public JLabel createGapLabel(int gap)
	{
		try
		{
			JLabel label = new JLabel();
			// Only the length along the line is fixed, because fill BOTH stretches the 1-pixel
			// cross size. A negative gap becomes 0. With the default inset of 2, a gap of 10 adds
			// 14 pixels between its neighbours: 10 plus the gap cell's own two insets.
			Dimension d = (direction == Direction.Horizontal) ? new Dimension(Math.max(gap, 0), 1) : new Dimension(1, Math.max(gap, 0));
			label.setPreferredSize(d);
			label.setMinimumSize(d);
			// Weight 0 keeps the gap at its fixed length when the panel grows.
			addComponent(label, 0);
			return label;
		}
		catch(Exception ex) {ExceptionMonitor.add(ex); return null;}
	}

	// two components side by side in a row of their own, with their own weights
	public LinearLayoutWidget addHorzPair(Component first, int firstWeight, Component second, int secondWeight)
	{
		try
		{
			// The row has zero inset, so the pair sits flush together while the row as a whole
			// gets this panel's inset. The row is added with weight 0, so it keeps its preferred
			// size along this panel's line.
			LinearLayoutWidget row = new LinearLayoutWidget(Direction.Horizontal, 0, null);
			row.addComponent(first, firstWeight);
			row.addComponent(second, secondWeight);
			addComponent(row, 0);
			return row;
		}
		catch(Exception ex) {ExceptionMonitor.add(ex); return null;}
	}

	public JLabel createLabel(String text, int horizontalAlignment, int weight)
	{
		try
		{
			JLabel label = new JLabel(text, horizontalAlignment);
			addComponent(label, weight);
			return label;
		}
		catch(Exception ex) {ExceptionMonitor.add(ex); return null;}
	}

	public JButton createButton(String text, ActionListener listener, int weight)
	{
		try
		{
			JButton button = new JButton(text);
			if(listener != null) button.addActionListener(listener);
			addComponent(button, weight);
			return button;
		}
		catch(Exception ex) {ExceptionMonitor.add(ex); return null;}
	}

	public JTextField createTextField(String text, ActionListener listener, int weight)
	{
		try
		{
			JTextField field = new JTextField(text);
			if(listener != null) field.addActionListener(listener);
			addComponent(field, weight);
			return field;
		}
		catch(Exception ex) {ExceptionMonitor.add(ex); return null;}
	}

	public JCheckBox createCheckBox(String text, int weight, ItemListener listener)
	{
		try
		{
			JCheckBox box = new JCheckBox(text);
			if(listener != null) box.addItemListener(listener);
			addComponent(box, weight);
			return box;
		}
		catch(Exception ex) {ExceptionMonitor.add(ex); return null;}
	}

	// a row of its own: the label, then the text field taking the rest of the row
	public JTextField createSubTextField(String label, String text, ActionListener listener)
	{
		try
		{
			// The label has weight 0 and the field weight 10, so all the extra width of the row
			// goes to the field.
			LinearLayoutWidget row = createHorizontal(0, null, 0);
			row.createLabel(label, JLabel.LEFT, 0);
			return row.createTextField(text, listener, 10);
		}
		catch(Exception ex) {ExceptionMonitor.add(ex); return null;}
	}

	// a row of its own: the label, then the combo box taking the rest of the row
	public JComboBox<String> createSubComboBox(String label, ItemListener listener)
	{
		try
		{
			LinearLayoutWidget row = createHorizontal(0, null, 0);
			row.createLabel(label, JLabel.LEFT, 0);
			// The combo box starts with no items.
			JComboBox<String> combo = new JComboBox<String>();
			if(listener != null) combo.addItemListener(listener);
			row.addComponent(combo, 10);
			return combo;
		}
		catch(Exception ex) {ExceptionMonitor.add(ex); return null;}
	}

	public LinearLayoutWidget createLinearLayoutWidget(Direction direction, int cellInset, String title, int weight)
	{
		try
		{
			// The nested panel fills one cell of this panel and keeps its own direction and inset.
			LinearLayoutWidget child = new LinearLayoutWidget(direction, cellInset, title);
			addComponent(child, weight);
			return child;
		}
		catch(Exception ex) {ExceptionMonitor.add(ex); return null;}
	}

	public LinearLayoutWidget createHorizontal(int cellInset, String title, int weight)
	{
		return createLinearLayoutWidget(Direction.Horizontal, cellInset, title, weight);
	}

	public LinearLayoutWidget createVertical(int cellInset, String title, int weight)
	{
		return createLinearLayoutWidget(Direction.Vertical, cellInset, title, weight);
	}

	public GridLayoutWidget createGridLayoutWidget(int cellInset, String title, int weight)
	{
		try
		{
			// A null title selects the GridLayoutWidget constructor that takes no title.
			GridLayoutWidget child = (title == null) ? new GridLayoutWidget(cellInset) : new GridLayoutWidget(cellInset, title);
			addComponent(child, weight);
			return child;
		}
		catch(Exception ex) {ExceptionMonitor.add(ex); return null;}
	}

	public GridLayoutWidget createGridLayoutWidget(int cellInset, int weight)
	{
		return createGridLayoutWidget(cellInset, null, weight);
	}
}
