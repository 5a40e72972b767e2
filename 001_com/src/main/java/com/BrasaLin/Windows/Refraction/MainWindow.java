/*
 * Builds the application frame. The constructor registers it with the shared application data as
 * both frame and component manager, puts every part's menu on one menu bar, and lays out either
 * one tabbed pane or, in the shared split layout, a left and a right pane side by side. Components
 * arrive by class name through reflection or as ready instances, and each becomes the selected
 * tab. Two sets track which tabs may close and which are locked, and every close request goes
 * through close, which checks both.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationTab;
import com.BrasaLin.Windows.ApplicationFrames.WindowLayoutable;
import com.BrasaLin.Windows.ApplicationFrames.WindowMenu;
import com.BrasaLin.Windows.ConvertedWave.ConvertedWaveMenu;
import com.BrasaLin.Windows.Extra.ExtraMenu;
import com.BrasaLin.Windows.GLI.GliMenu;
import com.BrasaLin.Windows.Menus.RefractionMenu;
import com.BrasaLin.Windows.Menus.SegyLauncherMenu;
import com.BrasaLin.Windows.Refraction.Database.DatabaseMenu;
import com.BrasaLin.Windows.Refraction.Database.SortMenu;
import com.BrasaLin.Windows.Refraction.FWI.FwiMenu;
import com.BrasaLin.Windows.Refraction.HybridGliDt.HybridGliDtMenu;
import com.BrasaLin.Windows.Refraction.Picking.PickingMenu;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyMenu;
import com.BrasaLin.Windows.Stack.StackMenu;

import java.awt.Component;
import java.awt.FlowLayout;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

// the application's frame: its menu bar holds the menus of every part, and as the component
//   manager it shows the components that the menus open as tabs, in one tabbed pane or, in the
//   split layout, in a left and a right one
public class MainWindow extends JFrame implements IComponentManager
{
	protected final JTabbedPane leftTabs = new JTabbedPane();
	protected final JTabbedPane rightTabs = new JTabbedPane();
	/**
	 * Read once in the constructor, so a later change of the shared window layout does not
	 * rearrange an open window.
	 */
	protected final boolean split;
	/**
	 * Only tabs in this set get a close button and can be removed by close; tabs added with closes
	 * false stay open through every close call.
	 */
	protected final Set<Component> closable = new HashSet<Component>();
	/**
	 * A locked tab refuses to close until unlockAllComponents clears the whole set; no call
	 * unlocks a single tab.
	 */
	protected final Set<Component> locked = new HashSet<Component>();

	public MainWindow()
	{
		SharedApplicationData appData = SharedApplicationData.singleton();
		split = appData.windowLayout() == SharedApplicationData.layoutSplit;
		appData.setAppFrame(this);
		appData.setComponentManager(this);

		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		new RefractionMenu(menuBar);
		new SegyLauncherMenu(menuBar);
		new ConvertedWaveMenu(menuBar);
		new ExtraMenu(menuBar);
		new GliMenu(menuBar);
		new DatabaseMenu(menuBar);
		new SortMenu(menuBar);
		new FwiMenu(menuBar);
		new HybridGliDtMenu(menuBar);
		new PickingMenu(menuBar);
		new TomographyMenu(menuBar);
		// Fully qualified because this TomographyMenu shares its simple name with the one imported
		// from the Tomography package.
		new com.BrasaLin.Windows.Refraction.Tomography.VNS.TomographyMenu(menuBar);
		new StackMenu(menuBar);
		new WindowMenu(menuBar);

		// Without the split layout the right pane is never placed in the frame, and addTab never
		// picks it because split is false.
		add(split ? new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftTabs, rightTabs) : leftTabs);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setSize(1200, 800);
		setLocationRelativeTo(null);
	}

	// the class named by className, created with its no-argument constructor, shown as a tab
	@Override
	public void showComponent(String className, String tip, String identifier, boolean closes)
	{
		add(className, tip, identifier, closes);
	}

	@Override
	public void showComponent(JComponent jc, String name, String tip)
	{
		addTab(jc, name, tip, true);
	}

	@Override
	public JComponent showAndLockComponent(String className, String tip, String identifier)
	{
		// closes is false here, but an ApplicationTab still replaces it with its own isClosable in
		// addTab; the lock keeps the tab open either way. A null result means creation failed and
		// nothing is locked.
		JComponent jc = add(className, tip, identifier, false);
		if (jc != null) locked.add(jc);
		return jc;
	}

	@Override
	public void unlockAllComponents()
	{
		locked.clear();
	}

	@Override
	public void closeSelectedComponent() {close(leftTabs, leftTabs.getSelectedIndex());}
	@Override
	public void closeAllComponents() {closeAll(leftTabs); closeAll(rightTabs);}
	@Override
	public void closeLeftSelectedComponent() {close(leftTabs, leftTabs.getSelectedIndex());}
	@Override
	public void closeRightSelectedComponent() {close(rightTabs, rightTabs.getSelectedIndex());}
	@Override
	public void closeAllLeftComponents() {closeAll(leftTabs);}
	@Override
	public void closeAllRightComponents() {closeAll(rightTabs);}

	protected JComponent add(String className, String tip, String identifier, boolean closes)
	{
		try
		{
			// A missing class, a missing no-argument constructor or a class that is not a
			// JComponent is reported to ExceptionMonitor, and the method returns null without
			// adding a tab.
			JComponent jc = (JComponent) Class.forName(className).getDeclaredConstructor().newInstance();
			addTab(jc, identifier, tip, closes);
			return jc;
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
		return null;
	}

	// an ApplicationTab gives its own name, tooltip and whether it closes
	protected void addTab(JComponent jc, String name, String tip, boolean closes)
	{
		if (jc instanceof ApplicationTab)
		{
			ApplicationTab tab = (ApplicationTab) jc;
			name = tab.getDisplayName();
			tip = tab.getTooltip();
			closes = tab.isClosable();
		}
		if (jc instanceof WindowLayoutable) ((WindowLayoutable) jc).setWindowLayout(SharedApplicationData.singleton().windowLayout());
		// Keeps the split panes balanced: a tab goes right only while the right pane has fewer
		// tabs, so the first three tabs land left, right, left.
		JTabbedPane tabs = (split && rightTabs.getTabCount() < leftTabs.getTabCount()) ? rightTabs : leftTabs;
		tabs.addTab(name, null, jc, tip);
		int index = tabs.indexOfComponent(jc);
		if (closes)
		{
			closable.add(jc);
			JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
			header.setOpaque(false);
			header.add(new JLabel(name));
			JButton close = new JButton(UIManager.getIcon("InternalFrame.closeIcon"));
			close.setBorderPainted(false);
			close.setContentAreaFilled(false);
			// The index is looked up at click time because closing earlier tabs shifts the
			// positions after this header is made.
			close.addActionListener(e -> close(tabs, tabs.indexOfComponent(jc)));
			header.add(close);
			tabs.setTabComponentAt(index, header);
		}
		tabs.setSelectedIndex(index);
	}

	protected void close(JTabbedPane tabs, int index)
	{
		if (index < 0) return;
		Component c = tabs.getComponentAt(index);
		if (!closable.contains(c) || locked.contains(c)) return;
		tabs.removeTabAt(index);
		closable.remove(c);
	}

	protected void closeAll(JTabbedPane tabs)
	{
		// Walks from the last tab down so that each removal leaves the indices still to visit
		// unchanged.
		for (int i = tabs.getTabCount() - 1; i >= 0; i--) close(tabs, i);
	}
}
