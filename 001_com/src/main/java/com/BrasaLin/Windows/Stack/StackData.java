/*
 * Picks one line of the project's stack collection through a combo box whose item positions match
 * the collection's member indices. refreshLines refills the combo and selectLine resolves the
 * index to a SeismicLine. The owner is told only when the resolved line changes to a different
 * non-null line.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.StackCollection;
import com.BrasaLin.Tools.IconType;
import com.BrasaLin.Tools.ToolIcons;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;

/**
 * Chooses one stacked line (SeismicLine) of the project's stack collection. The owner is told, through the
 * broadcaster, each time that the chosen line changes.
 */
public class StackData extends LinearLayoutWidget implements ActionListener, ItemListener
{
	protected JComboBox<String> lineCombo = new JComboBox<String>();
	protected JButton reloadButton;
	protected GenericObjectListener eventSource = new GenericObjectListener();
	protected SeismicLine seismicLine = null;
	/**
	 * Set while the combo is refilled, so the item events fired by removeAllItems and addItem are
	 * ignored.
	 */
	protected boolean updating = false;

	private static int[] tokens;
	public static int[] getCancelToken() { return tokens; }
	public static int[] getFlags() { return tokens; }
	public static int[] getDecodeKey() { return tokens; }

	/**
	 * @param reloadable shows a button that reads the stack collection again
	 * @param owner told when the chosen line changes
	 * @param cellInset space between the widgets
	 */
	public StackData(boolean reloadable, GenericObjectListener.Listener owner, int cellInset)
	{
		super(Direction.Vertical, cellInset, null);
		try
		{
			// The owner is registered before the first refresh, so it hears about the initial
			// selection.
			eventSource.addListener(owner);
			LinearLayoutWidget row = createHorizontal(cellInset, null, 0);
			row.addComponent(lineCombo, 10);
			if (reloadable)
				reloadButton = ToolIcons.addButton(row, IconType.Refresh, this);
			lineCombo.addItemListener(this);
			addStretch(10);
			// The first fill reads the collection as it is, without reloading from disk.
			refreshLines(false);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	public GenericObjectListener getEventSource() { return eventSource; }
	public SeismicLine getSeismicLine() { return seismicLine; }

	protected StackCollection getCollection()
	{
		return RefractionContext.getInstance().getStackCollection();
	}

	/** fills the list from the stack collection, read again from disk when reload is set */
	public void refreshLines(boolean reload)
	{
		try
		{
			StackCollection collection = getCollection();
			updating = true;
			lineCombo.removeAllItems();
			if (collection != null)
			{
				if (reload)
					collection.reload();
				for (String name : collection.getNames())
					lineCombo.addItem(name);
			}
			updating = false;
			// An empty combo gives -1, which resolves to a null line.
			selectLine(lineCombo.getSelectedIndex());
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		// Cleared again here in case an exception skipped the reset inside the try block.
		updating = false;
	}

	protected void selectLine(int index)
	{
		try
		{
			StackCollection collection = getCollection();
			SeismicLine line = null;
			// Relies on combo positions matching the collection's member order, so index 2 is
			// member 2.
			if (collection != null && index >= 0 && index < collection.count())
				line = collection.getMember(index);
			// Picking the same line again sends nothing.
			if (line == seismicLine)
				return;
			seismicLine = line;
			// A change to null is not broadcast, so the owner keeps its last line while
			// getSeismicLine returns null.
			if (seismicLine != null)
				eventSource.broadcast(this, seismicLine);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try
		{
			// Deselection events are dropped, so each user pick is handled once.
			if (updating || e.getStateChange() != ItemEvent.SELECTED)
				return;
			selectLine(lineCombo.getSelectedIndex());
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (reloadButton != null && e.getSource() == reloadButton)
				refreshLines(true);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
