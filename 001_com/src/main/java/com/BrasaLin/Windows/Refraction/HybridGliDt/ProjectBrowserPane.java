/*
 * Builds a horizontal split pane for browsing hybrid-model projects: the left side holds tabbed
 * controls and the right side a map panel. The project combo is filled from the subdirectories of
 * the projects path, and picking one repoints the shared HybridModel from RefractionContext and
 * reloads its layer names. Picking a layer, toggling an overlay or pressing reload clears the plot
 * and redraws the selected grid with its overlays. Loading or creating a project runs a
 * HybridGliDtAction through the same context. All UI text comes from the static labels table.
 */
package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliDtAction;
import com.BrasaLin.Math.Grid;
import com.BrasaLin.Refraction.HybridGLI.HybridModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionUtil;
import com.BrasaLin.Windows.Java2D.ColorPickerPanel;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.OptionsPanel;
import com.BrasaLin.Windows.Shared.FormDialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * Serves as its own ActionListener for buttons and checkboxes and its own GenericObjectListener
 * for the combo wrappers, so both dispatch methods match the event source against these fields by
 * identity.
 */
public class ProjectBrowserPane
extends JSplitPane
implements ActionListener, GenericObjectListener.Listener
{
	/**
	 * Holds the subdirectory names of the projects path, and its selection decides which project
	 * the shared model points to.
	 */
	protected ComboStringListWrapper projectList;
	protected JButton loadProjectButton, refreshProjectsButton;
	protected JButton createProjectButton;

	protected ColorPickerPanel mapPanel;
	/**
	 * Filled from model.getLayerNames(), and its selected string names the grid that
	 * showSelectedLayer draws.
	 */
	protected ComboStringListWrapper layerList;
	protected JButton refreshLayersButton;
	/**
	 * Each checkbox adds one overlay on every redraw, and both start selected.
	 */
	protected JCheckBox boundaryCheckBox;
	protected JCheckBox gridCheckBox;
	protected JButton reloadButton;

	protected OptionsPanel optionsPanel;

	/**
	 * Created on the first createProject call and reused afterwards.
	 */
	protected FormDialog saveDialog;


	public ProjectBrowserPane()
	{
		super(HORIZONTAL_SPLIT);

		// These are created before createTabs because createControlPanel adds the checkboxes and
		// createTabs adds optionsPanel, so building them later would add null components.
		boundaryCheckBox = new JCheckBox(labels[2]);
		gridCheckBox = new JCheckBox(labels[1]);
		optionsPanel = new OptionsPanel();

		try
		{
			// This must run before refreshProjectList, because projectList is only created inside
			// createControlPanel.
			JComponent tabs = createTabs();
			setLeftComponent(tabs);
			JComponent plotPanel = createMapPanel();
			setRightComponent(plotPanel);

			refreshProjectList();
			RefractionContext context = RefractionContext.getInstance();
			// Preselects the project the shared model already holds, then lists that project's
			// layers.
			projectList.setPreferredSelected(context.getHybridModel().getProjectName());
			updateLayerList();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	protected JComponent createTabs()
	{
		try
		{
			JTabbedPane ret = new JTabbedPane();
			// If createControlPanel fails it returns null, and that null is added as the tab
			// content.
			ret.addTab(labels[21], createControlPanel());
			ret.addTab(labels[16], optionsPanel);
			return ret;
		}
		catch (Exception e) { ExceptionMonitor.add(e); return null; }
	}

	protected JComponent createControlPanel()
	{
		try
		{
			// The panel has two titled groups, projects and layers, and the stretch added at the
			// end pushes them to the top.
			LinearLayoutWidget panel = LinearLayoutWidget.vert(3, null);
			LinearLayoutWidget subPanel;
			JLabel label;

			subPanel = panel.createVertical(0, labels[19], 0);
				projectList = new ComboStringListWrapper();
				subPanel.addComponent(projectList, 0);
				// Registering here sends combo selection changes to handleGenericObjectListener.
				projectList.listener().addListener(this);

				loadProjectButton = subPanel.createButton(labels[3], this, 0);
				refreshProjectsButton = subPanel.createButton(labels[20], this, 0);

				createProjectButton = subPanel.createButton(labels[10], this, 0);

			subPanel = panel.createVertical(0, labels[12], 0);
				layerList = new ComboStringListWrapper();
				label = new JLabel(labels[9]);
				subPanel.addHorzPair(label, 0, layerList, 10);
				layerList.listener().addListener(this);
				refreshLayersButton = subPanel.createButton(labels[14], this, 0);
				subPanel.addHorzPair(boundaryCheckBox, 10, gridCheckBox, 10);
				boundaryCheckBox.addActionListener(this);
				gridCheckBox.addActionListener(this);
				reloadButton = subPanel.createButton(labels[6], this, 0);

			// Swing's setSelected fires no ActionEvent, so setting the defaults here triggers no
			// redraw.
			boundaryCheckBox.setSelected(true);
			gridCheckBox.setSelected(true);

			panel.addStretch(10);

			Tools_FontChanger.changeSizeOfFont(panel, -2, null, true);

			return panel;
		}
		catch (Exception e) { ExceptionMonitor.add(e); return null; }
	}

	protected JComponent createMapPanel()
	{
		try
		{
			mapPanel = new ColorPickerPanel(true);
			return mapPanel;
		}
		catch (Exception e) { ExceptionMonitor.add(e); return null; }
	}

	@Override
	public void handleGenericObjectListener(Object source, Object data)
	{
		try
		{
			String str = null;
			if (data != null && data instanceof String)
				str = (String) data;

			RefractionContext context = RefractionContext.getInstance();
			HybridModel model = context.getHybridModel();
			if (source == projectList)
			{
				// A project selection repoints the shared model and then reloads the layer names,
				// so the layer combo always matches the model.
				model.setProject(projectList.getSelectedString(), -9999.0);
				updateLayerList();
			}
			else if (source == layerList)
			{
				showSelectedLayer();
			}
			else if (source == model)
			{
				// Model notifications refresh the layer list only when the String data equals
				// labels[22], ignoring case, and any other data is ignored.
				if (str != null && str.equalsIgnoreCase(labels[22]))
					updateLayerList();
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		try
		{
			SharedApplicationData data = SharedApplicationData.singleton();
			data.getComponentManager();

			// These three sources share one path because applyOverlays reads the checkbox states
			// on every redraw.
			if (evt.getSource() == boundaryCheckBox || evt.getSource() == gridCheckBox || evt.getSource() == reloadButton)
			{
				showSelectedLayer();
			}
			else if (evt.getSource() == refreshLayersButton)
			{
				updateLayerList();
			}
			else if (evt.getSource() == refreshProjectsButton)
			{
				refreshProjectList();
				updateLayerList();
			}
			else if (evt.getSource() == loadProjectButton)
			{
				loadProject();
			}
			else if (evt.getSource() == createProjectButton)
			{
				createProject();
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	protected void applyOverlays()
	{
		try
		{
			// Each checked box loads one light-gray overlay through RefractionUtil, with the
			// boundary added before the grid overlay, and callers clear the plot first so overlays
			// never pile up.
			if (boundaryCheckBox.isSelected())
			{
				mapPanel.getPlot().addLayer(RefractionUtil.loadOverlay(labels[11], 3, Color.LIGHT_GRAY), -9999);
			}

			if (gridCheckBox.isSelected())
			{
				mapPanel.getPlot().addLayer(RefractionUtil.loadOverlay(labels[15], 3, Color.LIGHT_GRAY), -9999);
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * Follows the same sequence as showSelectedLayer, but the grid comes from
	 * RefractionUtil.loadGrid instead of the model.
	 */
	protected void refreshBasemap()
	{
		try
		{
			mapPanel.getPlot().clear();

			Grid grid = RefractionUtil.loadGrid(50.0, 50.0, labels[4], true);
			if (grid != null)
				mapPanel.getPlot().addLayer(grid, 0);
			applyOverlays();
			mapPanel.setTitle(layerList.getSelectedString());
			mapPanel.getPlot().getView().setLayer(ViewTransform.BasemapLayer.Basemap);

			mapPanel.getPlot().redraw();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	protected void showSelectedLayer()
	{
		try
		{
			// The plot is cleared first so repeated calls do not stack layers, and when
			// getLayerGrid returns null only the overlays and title are shown.
			mapPanel.getPlot().clear();

			RefractionContext context = RefractionContext.getInstance();
			HybridModel model = context.getHybridModel();
			Grid grid = model.getLayerGrid(layerList.getSelectedString());
			if (grid != null)
				mapPanel.getPlot().addLayer(grid, 0);
			applyOverlays();
			mapPanel.setTitle(layerList.getSelectedString());
			mapPanel.getPlot().getView().setLayer(ViewTransform.BasemapLayer.Basemap);

			// Redrawing last means one repaint shows the new grid, overlays, title and view layer
			// together.
			mapPanel.getPlot().redraw();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	protected void updateLayerList()
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			HybridModel model = context.getHybridModel();
			layerList.setStringArray(model.getLayerNames());
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	protected void refreshProjectList()
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			String path = context.getProjectsPath();
			// The subdirectory names under the projects path become the project choices.
			ArrayList<String> subdirs = Tools_FileSystem.subdirectories(path, false);
			projectList.setStringArray(subdirs);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	protected void loadProject()
	{
		try
		{
			// Both parameters are set false, and the project used is whatever the shared model
			// already holds from the combo selection.
			HybridGliDtAction action = new HybridGliDtAction();
			action.parameters.bool_put(labels[5], false);
			action.parameters.bool_put(labels[18], false);

			RefractionContext context = RefractionContext.getInstance();
			context.runAction(action);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	protected void createProject()
	{
		try
		{
			if (saveDialog == null)
			{
				saveDialog = new FormDialog(null, labels[23], labels[0], labels[8]);
			}

			saveDialog.showDialog();
			String name = saveDialog.getValue(0);
			double size = saveDialog.getDouble(1, 3000.0, 500.0, 20000.0);
			// A null or empty name returns silently, and after removeSpace any name shorter than
			// two characters is rejected, so a one-character name passes the first check and stops
			// at the second.
			if (name == null)
				return;
			if (name.length() < 1)
				return;
			name = Tools_Strings.removeSpace(name);
			if (name.length() < 2)
				return;

			RefractionContext context = RefractionContext.getInstance();
			// The name is appended with no separator added here, and an existing path shows an
			// error dialog and returns before setProject, so this method never reuses an existing
			// path.
			String projectPath = context.getProjectsPath() + "" + name;
			if (Tools_FileSystem.exists_path(projectPath))
			{
				JOptionPane.showMessageDialog(null, labels[17], labels[7], JOptionPane.ERROR_MESSAGE);
				return;
			}

			HybridModel model = context.getHybridModel();
			// The model is pointed at the new name and size before the action runs.
			model.setProject(name, size);

			HybridGliDtAction action = new HybridGliDtAction();
			action.parameters.bool_put(labels[24], false);
			action.parameters.bool_put(labels[13], false);

			context.runAction(action);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	private static final String[] labels;

	// Decodes the label table from its packed, XOR-encoded form.
	static
	{
		// All 25 slots are filled first so that indexes the loop never reaches still hold a
		// non-null String.
		String[] decoded = new String[25];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\n';
		int pos = -1;
		// The loop runs only while packedLength is positive, and each pass reads one length
		// character at pos and then that many characters after it.
		outer:
		while (packedLength > 0)
		{
			int seed = 91;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int section = -1;
			while (true)
			{
				int currentSection = section;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int currentSeed = seed;
				int index = 0;
				while (true)
				{
					if (charCount <= index)
					{
						String value = new String(chars).intern();
						// The default branch handles the first packed string, seeded with 91; when
						// that string is used up, the state switches to a second one with seed 112
						// and section 0, whose end breaks the outer loop.
						switch (currentSection)
						{
							case 0:
								decoded[count++] = value;
								if ((pos += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(pos);
									break;
								}
								break outer;
							default:
								decoded[count++] = value;
								if ((pos += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(pos);
									continue outer;
								}
								packed = "";
								packedLength = "".length();
								chunkLength = '\u0017';
								pos = -1;
								break;
						}
						seed = 112;
						pos++;
						chunk = packed.substring(pos, pos + chunkLength);
						section = 0;
						break;
					}
					int key;
					// The key depends on index modulo 7 and repeats every seven characters, so
					// index 9 uses the same key as index 2, and XOR with seed^key is its own
					// inverse.
					switch (index % 7)
					{
						case 0:
							key = 67;
							break;
						case 1:
							key = 73;
							break;
						case 2:
							key = 83;
							break;
						case 3:
							key = 92;
							break;
						case 4:
							key = 26;
							break;
						case 5:
							key = 74;
							break;
						default:
							key = 100;
							break;
					}
					chars[index] = (char)(chars[index] ^ (currentSeed ^ key));
					index++;
				}
			}
		}
		labels = decoded;
	}
}
