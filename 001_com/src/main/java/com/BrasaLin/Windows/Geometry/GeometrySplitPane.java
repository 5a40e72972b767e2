/*
 * Builds a horizontal split with a project list on the left and a tab set of opened projects on
 * the right. When the list reports a selection, handleGenericObjectListener reads the selected
 * name and kind from form. It then either selects the tab already showing that pair or adds a new
 * view chosen by kind, with a closable TabHeader. Display strings come from the labels array,
 * filled once by the static block, and exceptions are handed to ExceptionMonitor instead of
 * propagating.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationTab;
import com.BrasaLin.Windows.Shared.TabHeader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * The geometry editor.
 */
public class GeometrySplitPane extends JSplitPane implements ActionListener, GenericObjectListener.Listener, Messenger.Listener, ItemListener, ApplicationTab
{
	/** contains all other tab windows that correspond to the listed projects */
	protected JTabbedPane tabs = new JTabbedPane();

	/** lists the available projects */
	protected GeometryProjectListWidget form;

	/** return the tab name
	 *
	 * @return name of tab
	 */
	@Override
	public String getDisplayName()
	{
		// The labels slots are shared by position: 0 is the name, 1 the tab title format, 2 the
		// tooltip and 3 the description.
		return labels[0];
	}

	/** return a short description
	 *
	 * @return description
	 */
	@Override
	public String getDescription2()
	{
		return labels[3];
	}

	/** return the tooltip for this tab
	 *
	 * @return tooltip
	 */
	@Override
	public String getTooltip()
	{
		return labels[2];
	}

	/** return whether this tab is closable or not
	 *
	 * @return true if this tab can be closed
	 */
	@Override
	public boolean isClosable()
	{
		return true;
	}

	/** create the component */
	public GeometrySplitPane()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		try
		{
			setRightComponent(tabs);
			setLeftComponent(createLeftPanel());
			setOneTouchExpandable(true);
			Messenger.singleton().addListener(this);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** create the panel on left side
	 *
	 * @return left panel
	 */
	protected JComponent createLeftPanel()
	{
		JComponent ret = null;
		try
		{
			LinearLayoutWidget parent = LinearLayoutWidget.vert(0, null);
			// The widget gets this pane, whose handleGenericObjectListener reads form's selection,
			// so form must be assigned before any selection arrives.
			form = new GeometryProjectListWidget(this);
			parent.addComponent(form, 10);
			ret = parent;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		// Stays null if building the panel threw, and the constructor then passes null to
		// setLeftComponent.
		return ret;
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
	}

	public void handleMessenger(Messenger.Message message, Object data, Object src)
	{
	}

	public void handleGenericObjectListener(Object src, Object dst)
	{
		try
		{
			String project = form.selectedName, type = form.selectedKind;
			// labels[1] takes the project then the kind, so the same pair always yields the same
			// title and a repeat selection finds the existing tab.
			String tabname = String.format(labels[1], project, type);
			boolean bFound = false;
			for (int i = 0; i < tabs.getTabCount(); i++)
			{
				String user = tabs.getTitleAt(i);
				// Titles are compared ignoring case, so a pair differing only in letter case
				// reuses the open tab.
				if (user.equalsIgnoreCase(tabname))
				{
					tabs.setSelectedIndex(i);
					bFound = true;
					break;
				}
			}
			// A kind matching neither constant opens nothing.
			if (!bFound)
			{
				if (type.equalsIgnoreCase(Pecos.IMPORTED_GEOMETRY_KIND))
				{
					tabs.addTab(tabname, new GeometryTabs(project));
					// The tab just added is last, so getTabCount() - 1 addresses it; for example,
					// with two tabs open the new one sits at index 2.
					tabs.setTabComponentAt(tabs.getTabCount() - 1, new TabHeader(tabs));
				}
				if (type.equalsIgnoreCase(Pecos.NEW_GEOMETRY_KIND))
				{
					tabs.addTab(tabname, new GeometryTabbedPane(project));
					tabs.setTabComponentAt(tabs.getTabCount() - 1, new TabHeader(tabs));
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	private final static String[] labels;



	/** decode the display strings, stored as length-prefixed chunks in two blocks */
	static
	{
		// Each of the four slots starts as "" so a slot the decoding never reaches reads as empty,
		// not null.
		String[] decoded = new String[4];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		// The first chunk length is the character '#' taken as an int; each later length is the
		// character just after the previous chunk.
		int chunkLength = '#';
		int position = -1;
		int key = 41;
		boolean lastBlock = false;
		while (encodedLength > 0)
		{
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int n = 0; n < chars.length; n++)
			{
				int mask;
				switch (n % 7)
				{
					case 0:
						mask = 9;
						break;
					case 1:
						mask = 86;
						break;
					case 2:
						mask = 64;
						break;
					case 3:
						mask = 103;
						break;
					case 4:
						mask = 36;
						break;
					case 5:
						mask = 23;
						break;
					default:
						mask = 29;
						break;
				}
				// Each char is XORed with key ^ mask, where mask cycles through seven values by
				// position within the chunk.
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength)
			{
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastBlock)
			{
				break;
			}
			// Once the first block is used up, decoding moves to a second block with chunk length
			// 8 and key 122; lastBlock ends the loop after it.
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = 8;
			position = -1;
			key = 122;
			lastBlock = true;
		}
		labels = decoded;
	}
}
