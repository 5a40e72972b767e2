package com.BrasaLin.Windows.Refraction.FWI;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.Grid;
import com.BrasaLin.Refraction.FWI.FwiModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionUtil;
import com.BrasaLin.Refraction.Tomography.TomographyGrid;
import com.BrasaLin.Refraction.Tomography.TomographyInput;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationTab;
import com.BrasaLin.Windows.Java2D.ChartPanel;
import com.BrasaLin.Windows.Java2D.ColorPickerPanel;
import com.BrasaLin.Windows.Java2D.ChartPanel2;
import com.BrasaLin.Windows.Java2D.UserEventHandler.AngleLineHandler;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Refraction.Tomography.EikonalRunner;
import com.BrasaLin.Windows.Shared.MenuButton;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Panel for running full wave inversion and exporting its results.
 */
public class FwiPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, 
	ItemListener, Messenger.Listener, MenuButton.MenuItemListener, ApplicationTab {

	// Protected Data
	
	/** Shows the current model */
	protected StartModelPanel startModelPanel = new StartModelPanel(true);
	
	/** Shows the current model in the right tabs */
	protected StartModelPanel secondModelPanel = new StartModelPanel(false);
	
	/** Charts of the selected region */
	protected ChartPanel viewPanel;
	
	/** Control selection box */
	protected AngleLineHandler selectionBox = new AngleLineHandler();
	
	/** Runs the workflow */
	protected JButton tomographyButton;
	
	/** Lists projects available for inversion */
	protected ComboStringListWrapper projectList = new ComboStringListWrapper();
	
	/** Stops infinite combo note loop */
	protected boolean suppressEvents = true;
	
	// Model Statistics
	
	protected JLabel firstValueLabel = new JLabel("", JLabel.RIGHT);
	protected JLabel secondValueLabel = new JLabel("", JLabel.RIGHT);
	protected JLabel thirdValueLabel = new JLabel("", JLabel.RIGHT);
	protected JLabel fourthValueLabel = new JLabel("", JLabel.RIGHT);
	protected JLabel fifthValueLabel = new JLabel("", JLabel.RIGHT);
	protected JLabel sizeLabel = new JLabel("", JLabel.RIGHT);
	
	// Input / Output
	
	protected JTextField modelNameField = new JTextField(STRINGS[93]); 
	protected JTextField outputField = new JTextField(STRINGS[76]);
	protected JTextField pathField = new JTextField(STRINGS[74]);
	protected JTextField unitsField = new JTextField(STRINGS[0]);
	protected JButton pickButton;
	protected JTextField statusField = new JTextField("");
	protected JButton parallelButton;
	
	// Data
	
	protected ComboStringListWrapper columnList; // Lists trace table columns
	protected JTextField traceField = new JTextField(STRINGS[14]);
	protected JTextField maxTraceField = new JTextField(STRINGS[68]);
	protected JCheckBox enableCheck = new JCheckBox(STRINGS[59]);
	
	// Jobs
	
	protected DefaultListModel<String> listModel = new DefaultListModel<>(); // Job data
	protected JList<String> jobList = new JList<>(); // A job list
	protected JButton clearButton; // Clears the list
	
	// Smoothing
	
	/** Type smoothing range */
	protected JTextField velocityField = new JTextField(STRINGS[6]);

	/** Smoothing option */
	protected JCheckBox smoothCheck = new JCheckBox(STRINGS[24]);
	
	/** Run smoothing */
	protected JButton applyButton;
	
	// Model
	
	/** Export the result column after it is computed */
	protected JCheckBox openCheck = new JCheckBox(STRINGS[84]);
	
	/** Computes and exports results */
	protected JButton exportButton;
	
	/** Chooses how the reference value is found */
	protected ButtonGroup modeGroup = new ButtonGroup();
	
	/** Use a constant reference value */
	protected JRadioButton constantRadio = new JRadioButton(STRINGS[9]);
	
	/** Use a reference value relative to the row's z value */
	protected JRadioButton gradientRadio = new JRadioButton(STRINGS[50]);
	
	/** Shows messages */
	protected JLabel messageLabel = new JLabel(" ");
	
	/** Type result name */
	protected JTextField columnNameField = new JTextField(STRINGS[13]);
		
	// Model Build

	/** Amount subtracted from z for the reference value */
	protected JTextField gradientField = new JTextField(STRINGS[43]);
	
	/** Constant reference value */
	protected JTextField constantField = new JTextField(STRINGS[83]);
	
	/** Type in a minimum value */
	protected JTextField minValueField = new JTextField(STRINGS[34]);
	
	/** Type in a maximum value */
	protected JTextField maxValueField = new JTextField(STRINGS[42]);
	
	/** Add weighted values from the model's entries */
	protected JCheckBox weightCheck = new JCheckBox(STRINGS[26]);
	
	/** Type weight */
	protected JTextField weightField = new JTextField("");
	
	/** Add scaled values from a table column */
	protected JCheckBox scaleCheck = new JCheckBox(STRINGS[55]);
	
	/** Scale factor for the added column values */
	protected JTextField scaleField = new JTextField(STRINGS[56]);
	
	// Other Data
	
	protected EikonalRunner tomography;

	protected String resultName;

	private static final String[] STRINGS;

	static {
		String[] decoded = new String[96];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		setCancelState(null);
		char chunkLength = '\u0002';
		int pos = -1;
		outer: while (packedLength > 0) {
			int key = 26;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (mode) {
							case 0:
								decoded[count++] = value;
								if ((pos += chunkLength) < packedLength) {
									chunkLength = packed.charAt(pos);
									break;
								}
								break outer;
							default:
								decoded[count++] = value;
								if ((pos += chunkLength) < packedLength) {
									chunkLength = packed.charAt(pos);
									continue outer;
								}
								packed = "";
								packedLength = ""
										.length();
								chunkLength = '\u0014';
								pos = -1;
								break;
						}
						key = 4;
						pos++;
						chunk = packed.substring(pos, pos + chunkLength);
						mode = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 13;
							break;
						case 1:
							mask = 66;
							break;
						case 2:
							mask = 78;
							break;
						case 3:
							mask = 106;
							break;
						case 4:
							mask = 56;
							break;
						case 5:
							mask = 102;
							break;
						default:
							mask = 51;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
		STRINGS = decoded;
	}
	
	// Interface Implementation

	@Override
	public String getDisplayName() {
		return STRINGS[8];
	}

	@Override
	public String getDescription2() {
		return STRINGS[65];
	}

	@Override
	public String getTooltip() {
		return STRINGS[54];
	}

	@Override
	public boolean isClosable() {
		return true;
	}
	
	public FwiPanel() {
		super(JSplitPane.HORIZONTAL_SPLIT);
		try {
			setLeftComponent(createLeftTabs());
			setRightComponent(createRightTabs());
			
			// Set up a notification handler
			Messenger.singleton().addListener(this);
			
			// Load results
			loadProjectList();
			loadSelectedProject();
		} catch (Exception e1) {
			ExceptionMonitor.add(e1);
		}
	}

	/**
	 * Creates a combo box listing columns of the project's trace table.
	 */
	protected ComboStringListWrapper reset() {
		try {
			ComboStringListWrapper ret = new ComboStringListWrapper(STRINGS[80]);
			ITraceTable traceTable = RefractionContext.getInstance().getProject().traceTable();
			ArrayList<String> columnNames = traceTable.columns(STRINGS[45]);
			ret.setStringArray(columnNames);
			ret.listener().addListener(this);
			return ret;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	protected JComponent createRightTabs() {
		try {
			JTabbedPane ret = new JTabbedPane();
			ret.addTab(STRINGS[85], secondModelPanel);
			viewPanel = new ChartPanel(2);
			ret.addTab(STRINGS[72], viewPanel);
			return ret;
		} catch (Exception e1) {
			ExceptionMonitor.add(e1);
		}
		return null;
	}

	protected JComponent createLeftTabs() {
		try {
			JTabbedPane ret = new JTabbedPane();
			ret.addTab(STRINGS[11], createFileInfoPanel());
			ret.addTab(STRINGS[67], this.createDataPanel());
			ret.addTab(STRINGS[17], this.createModelPanel());
			ret.addTab(STRINGS[57], this.createSmoothPanel());
			ret.addTab(STRINGS[91], this.createJobPanel());
			return ret;
		} catch (Exception e1) {
			ExceptionMonitor.add(e1);
		}
		return null;
	}

	protected JComponent createJobPanel() {
		try {
			LinearLayoutWidget ret = LinearLayoutWidget.vert(0, null);
			clearButton = ret.createButton(STRINGS[90], this, 0);
			ret.addComponent(new JScrollPane(jobList), 10);
			return ret;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Removes jobs from the job list.
	 */
	protected void clearJobs() {
		try {
			listModel.clear();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected JComponent createModelPanel() {
		try {
			LinearLayoutWidget ret = LinearLayoutWidget.vert(0, null);
			
			modeGroup.add(constantRadio);
			modeGroup.add(gradientRadio);
			constantRadio.setSelected(true);
			constantRadio.addActionListener(this);
			gradientRadio.addActionListener(this);
			
			GridLayoutWidget radio = ret.createGridLayoutWidget(3, STRINGS[81], 0);
			int row = 0;
			radio.addSimple(row++, constantRadio, constantField);
			radio.addSimple(row++, gradientRadio, gradientField);
			constantField.setEnabled(constantRadio.isSelected());
			gradientField.setEnabled(gradientRadio.isSelected());
			GridLayoutWidget vals = ret.createGridLayoutWidget(0, STRINGS[70], 0);
			row = 0;
			vals.addSimple(row++, new JLabel(STRINGS[30]), minValueField);
			vals.addSimple(row++, new JLabel(STRINGS[31]), maxValueField);
			String label1 = STRINGS[73];
			LinearLayoutWidget weightGroup = ret.createVertical(0, STRINGS[87], 0);
			weightGroup.addComponent(new JLabel(label1, JLabel.CENTER), 0);
			weightGroup.addComponent(weightCheck, 0);
			weightCheck.setSelected(true);
			weightGroup.addHorzPair(new JLabel(STRINGS[10]), 0, weightField, 10);
			label1 = STRINGS[95];
			LinearLayoutWidget scaleGroup = ret.createVertical(0, STRINGS[41], 0);
			scaleGroup.addComponent(new JLabel(label1, JLabel.CENTER), 0);
			scaleGroup.addComponent(scaleCheck, 0);
			scaleCheck.setSelected(false);
			scaleGroup.addHorzPair(new JLabel(STRINGS[12]), 0, scaleField, 10);
			ret.addHorzPair(new JLabel(STRINGS[22]), 0, this.columnNameField, 10);
			ret.addComponent(openCheck, 0);
			exportButton = ret.createButton(STRINGS[62], this, 0);
			ret.addComponent(messageLabel, 0);
			ret.addStretch(10);
			return ret;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	protected JComponent createDataPanel() {
		try {
			LinearLayoutWidget ret = LinearLayoutWidget.vert(0, null);
			pickButton = new JButton(STRINGS[39]);
			pickButton.addActionListener(this);
			parallelButton = new JButton(STRINGS[47]);
			parallelButton.addActionListener(this);
			columnList = reset();
			GridLayoutWidget gridLayout = ret.createGridLayoutWidget(3, STRINGS[33], 0);
			int row = 0;
			gridLayout.addSimple(row++, new JLabel(" "), this.enableCheck);
			gridLayout.addSimple(row++, new JLabel(STRINGS[5]), traceField);
			gridLayout.addSimple(row++, new JLabel(STRINGS[77]), maxTraceField);
			gridLayout = ret.createGridLayoutWidget(3, STRINGS[21], 0);
			row = 0;
			gridLayout.addSimple(row++, new JLabel(STRINGS[27]), this.modelNameField);
			gridLayout.addSimple(row++, new JLabel(STRINGS[48]), this.outputField);
			gridLayout.addSimple(row++, new JLabel(STRINGS[40]), this.pathField);
			gridLayout.addSimple(row++, new JLabel(STRINGS[94]), this.unitsField);
			gridLayout.addSimple(row++, new JLabel(STRINGS[23]), columnList);
			gridLayout.addSimple(row++, new JLabel(" "), pickButton);
			gridLayout.addSimple(row++, new JLabel(STRINGS[29]), statusField);
			gridLayout.addSimple(row++, new JLabel(" "), parallelButton);
			int numProc = Runtime.getRuntime().availableProcessors();
			if (numProc <= 2) {
				parallelButton.setEnabled(false);
				statusField.setEnabled(false);
				JLabel warning = new JLabel(STRINGS[63]);
				warning.setForeground(Color.RED);
				gridLayout.addComponent(warning, row++, 0, 1.0, 1.0, 1, 2);
			}
			ret.addStretch(10);
			return ret;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	protected JComponent createSmoothPanel() {
		try {
			LinearLayoutWidget ret = LinearLayoutWidget.vert(3, null);
			LinearLayoutWidget layMain = ret.createVertical(0, STRINGS[52], 0);
			JLabel label1 = new JLabel(STRINGS[66], JLabel.CENTER);
			label1.setForeground(Color.RED);
			layMain.addComponent(label1, 0);
			layMain.addHorzPair(new JLabel(STRINGS[16]), 0, velocityField, 10);
			layMain.addComponent(smoothCheck, 0);
			smoothCheck.setSelected(true);
			applyButton = layMain.createButton(STRINGS[46], this, 0);
			Tools_FontChanger.changeSizeOfFont(ret, -2, null, true);
			ret.addStretch(10);
			return ret;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	protected JComponent createFileInfoPanel() {
		try {
			LinearLayoutWidget ret = LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget layMain = ret.createHorizontal(0, STRINGS[19], 0);
			layMain.addComponent(projectList, 10);
			projectList.listener().addListener(this);
			tomographyButton = layMain.createButton(STRINGS[64], this, 0);
			GridLayoutWidget grid = ret.createGridLayoutWidget(0, STRINGS[69], 0);
			int row = 0;
			grid.addSimple(row++, new JLabel(STRINGS[58]), this.firstValueLabel);
			grid.addSimple(row++, new JLabel(STRINGS[89]), this.secondValueLabel);
			grid.addSimple(row++, new JLabel(STRINGS[20]), this.thirdValueLabel);
			grid.addSimple(row++, new JLabel(STRINGS[28]), this.fourthValueLabel);
			grid.addSimple(row++, new JLabel(STRINGS[18]), this.fifthValueLabel);
			grid.addSimple(row++, new JLabel(STRINGS[78]), this.sizeLabel);
			JLabel label1 = new JLabel(STRINGS[38], JLabel.CENTER);
			label1.setForeground(Color.BLUE);
			label1.setBorder(BorderFactory.createRaisedBevelBorder());
			ret.addComponent(label1, 0);
			ret.addComponent(startModelPanel, 11);
			startModelPanel.mapPanel.getPlot().autoScaleX();
			startModelPanel.mapPanel.getPlot().addEventHandler(selectionBox);
			selectionBox.addListener(this);
			return ret;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Updates project list with the contents of the projects directory.
	 */
	protected void loadProjectList() {
		int[] cancelState = FwiPanel.getCancelState();
		try {
			suppressEvents = true;
			RefractionContext context = RefractionContext.getInstance();
			String projectPath = context.getProjectsDirectory();
			ArrayList<String> projects = Tools_FileSystem.subdirectories(projectPath, false);
			ArrayList<String> keepers = new ArrayList<String>();
			for (String name : projects) {
				if (cancelState != null) {
					return;
				}
				if (!name.equalsIgnoreCase(STRINGS[2])) {
					keepers.add(name);
				}
			}
			this.projectList.setStringArray(keepers);
			suppressEvents = false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Refreshes GUI components.
	 */
	protected void refreshInfo() {
		try {
			RefractionContext context = RefractionContext.getInstance();
			FwiModel model = context.getFwiModel();
			this.startModelPanel.refreshValues();
			this.secondModelPanel.refreshValues();
			clearJobs();
			if (model == null) {
				firstValueLabel.setText("");
				secondValueLabel.setText("");
				thirdValueLabel.setText("");
				fourthValueLabel.setText("");
				fifthValueLabel.setText("");
				sizeLabel.setText("");
				return;
			}
			firstValueLabel.setText(Double.toString(model.getCellSize()));
			secondValueLabel.setText(Double.toString(model.getLayerSpacing()));
			thirdValueLabel.setText(Integer.toString(model.getCountX()));
			fourthValueLabel.setText(Integer.toString(model.getCountY()));
			fifthValueLabel.setText(Integer.toString(model.getLayerCount()));
			double sizeMB = (double) model.getCountX() * model.getCountY() * model.getLayerCount();
			sizeMB *= 8;
			sizeMB *= 1.0e-6;
			sizeLabel.setText(Integer.toString(1 + (int) sizeMB));
			startModelPanel.updatePlot();
			secondModelPanel.updatePlot();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Loads the selected project from the project list.
	 */
	protected void loadSelectedProject() {
		try {
			String projectName = projectList.getSelectedString();
			if (projectName == null) {
				return;
			}
			if (projectName.length() < 1) {
				return;
			}
			FwiModel model = new FwiModel(projectName);
			RefractionContext.getInstance().setFwiModel(model);
			refreshInfo();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Performs inversion
	 */
	protected void runInversion() {
		try {
			if (tomography == null) {
				tomography = new EikonalRunner(EikonalRunner.SolverKind.FWI3D, EikonalRunner.PickSource.Linear);
			}
			tomography.run();
			if (!tomography.completed) {
				return;
			}
			this.loadProjectList();
			RefractionContext context = RefractionContext.getInstance();
			FwiModel model = context.getFwiModel();
			if (model != null) {
				suppressEvents = true;
				this.projectList.setPreferredSelected(model.getName());
				suppressEvents = false;
			}
			this.refreshInfo();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Smooths the current model.
	 */
	protected void applySmoothing() {
		try {
			RefractionContext context = RefractionContext.getInstance();
			FwiModel model = context.getFwiModel();
			if (model == null) {
				JOptionPane.showMessageDialog(null, STRINGS[36], STRINGS[71], JOptionPane.ERROR_MESSAGE);
				return;
			}
			int traceCount = (int) RefractionContext.getInstance().traceTable().rowCount();
			if (traceCount < 1) {
				JOptionPane.showMessageDialog(null, STRINGS[35], STRINGS[1], JOptionPane.ERROR_MESSAGE);
				return;
			}
			double range = Tools_Widget.extractDouble(this.velocityField, 100.0, 1.0, 1000.0);
			boolean smooth = this.smoothCheck.isSelected();
			model.smooth((float) range, smooth);
			this.clearJobs();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Computes the results for the shot and receiver tables.
	 */
	protected void exportResults() {
		try {
			RefractionContext context = RefractionContext.getInstance();
			FwiModel model = context.getFwiModel();
			if (model == null) {
				return;
			}
			this.appendResults(model.shotMap, context.shotTable(), STRINGS[44], false);
			this.appendResults(model.receiverMap, context.receiverTable(), STRINGS[82], true);
			if (this.openCheck.isSelected()) {
				RefractionUtil.exportResult(resultName);
			}
			clearJobs();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Computes model values for each table row and stores them in a new column.
	 */
	protected void appendResults(HashMap_Integers<FwiModel.Entry> dataMap, Table_Abstract table, String columnName, boolean saveFlag) {
		int[] cancelState = FwiPanel.getCancelState();
		try {
			RefractionContext context = RefractionContext.getInstance();
			FwiModel model = context.getFwiModel();
			if (model == null) {
				return;
			}
			this.resultName = this.columnNameField.getText();
			resultName = Tools_Strings.removeCrap(resultName, true);
			if (resultName.length() < 2) {
				return;
			}
			resultName = STRINGS[49] + resultName;
			boolean addScaled = scaleCheck.isSelected();
			double scaleFactor = Tools_Widget.extractDouble(this.scaleField, 1.0, -10.0, 10.0);
			double modelWeight = Tools_Widget.extractDouble(this.weightField, 1.0, -10.0, 10.0);
			boolean addModel = weightCheck.isSelected();
			boolean useConstant = constantRadio.isSelected();
			double constVal = Tools_Widget.extractDouble(this.constantField, 0.0, -30000.0, 30000.0);
			double vGradient = 100.0;
			if (!useConstant) {
				vGradient = Tools_Widget.extractDouble(this.gradientField, 100.0, 1.0, 30000.0);
			}
			double minValue = Tools_Widget.extractDouble(this.minValueField, 0.0, -30000.0, 30000.0);
			double maxValue = Tools_Widget.extractDouble(this.maxValueField, 1000.0, 100.0, 30000.0);
			int columnIdx = table.column_append(resultName, DataType.Double);
			int columnIdx2 = table.column_indexOfColumn(columnName);
			int scaledIdx = table.column_indexOfColumn(STRINGS[25]);
			int xIdx = table.column_indexOfColumn(STRINGS[79]);
			int yIdx = table.column_indexOfColumn(STRINGS[37]);
			int zIdx = table.column_indexOfColumn(STRINGS[92]);
			int hIdx = -9999;
			if (table.column_exists(STRINGS[51])) {
				hIdx = table.column_indexOfColumn(STRINGS[15]);
			}
			
			// Set the values
			int row = 0;
			while (row < table.row_count() && cancelState == null) {
				double shotX = table.getDouble(row, xIdx);
				double shotY = table.getDouble(row, yIdx);
				double z = table.getDouble(row, zIdx);
				double refLev = 0.0;
				if (hIdx >= 0) {
					refLev = table.getDouble(row, hIdx);
				}
				int shotTrace = table.getInt(row, columnIdx2);
				double refZ = constVal;
				if (!useConstant) {
					refZ = z - vGradient;
				}
				model.computeValue(shotX, shotY, z - refLev, refZ, minValue, maxValue);
				double value = model.lastSample;
				if (addScaled) {
					value += scaleFactor * table.getDouble(row, scaledIdx);
				}
				if (addModel) {
					if (dataMap.containsKey(shotTrace)) {
						FwiModel.Entry entry = dataMap.get(shotTrace);
						value += modelWeight * entry.value;
					}
				}
				table.putDouble(row, columnIdx, value);
				row++;
			}
			context.getTableStore().store(table, resultName);
			if (saveFlag) {
				try {
					model.getHistory().addWithTime(STRINGS[75]);
					model.getHistory().add(STRINGS[88] + resultName);
					if (addModel) {
						model.getHistory().add(STRINGS[61] + Double.toString(modelWeight));
					}
					if (this.openCheck.isSelected()) {
						model.getHistory().add(STRINGS[86]);
					}
					if (useConstant) {
						model.getHistory().add(STRINGS[4] + Double.toString(constVal));
					} else {
						model.getHistory().add(STRINGS[60] + Double.toString(vGradient));
					}
					model.getHistory().add(STRINGS[32] + Double.toString(minValue));
					model.getHistory().add(STRINGS[53] + Double.toString(maxValue));
					model.getHistory().save();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	// Event Handlers

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			RefractionContext.getInstance();
			if (e.getSource() == this.clearButton) {
				this.clearJobs();
				return;
			}
			if (e.getSource() == this.applyButton) {
				this.applySmoothing();
				return;
			}
			if (e.getSource() == this.exportButton) {
				this.exportResults();
				return;
			}
			if (e.getSource() == this.gradientRadio) {
				constantField.setEnabled(constantRadio.isSelected());
				gradientField.setEnabled(gradientRadio.isSelected());
				return;
			}
			if (e.getSource() == this.constantRadio) {
				constantField.setEnabled(constantRadio.isSelected());
				gradientField.setEnabled(gradientRadio.isSelected());
				return;
			}
			if (e.getSource() == this.tomographyButton) {
				this.runInversion();
				return;
			}
		} catch (Exception e1) {
			ExceptionMonitor.add(e1);
		}
	}

	// Unused Event Handlers
	
	@Override
	public void onItemSelected(MenuButton source, String menuText) {
		// Do nothing
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Do nothing
	}

	public void handleMessenger(Messenger.Message message, Object data1, Object data2) {
		// Do nothing
	}
	
	/**
	 * Draws the grid for the selected region in the result charts.
	 */
	protected void updateViewPanel() {
		try {
			this.viewPanel.clearCharts();
			
			RefractionContext context = RefractionContext.getInstance();
			TomographyInput tomoModel = context.getTomographyInput();
			if (tomoModel == null) {
				return;
			}

			// Set up selection box values
			double startX = selectionBox.startWorldX;
			double startY = selectionBox.startWorldY;
			double endX = selectionBox.endWorldX;
			double endY = selectionBox.endWorldY;
			
			// Convert the corners to grid indices
			tomoModel.toGridIndex(startX, startY, true, true);
			double startIndex = tomoModel.lastIndex;
			tomoModel.toGridIndex(endX, endY, true, true);
			double endIndex = tomoModel.lastIndex;
			
			// Create a new grid
			TomographyGrid grid = tomoModel.createGrid();
			tomoModel.fillGrid(grid, startX, startY, endX, endY);
			grid.setMinVelocity((float) startIndex);
			grid.setMaxVelocity((float) endIndex, 1000.0f);
			viewPanel.getChart(0).addSeries(grid, 1000);
			viewPanel.getChart(1).addSeries(grid, 1002);
			viewPanel.setChartTitle(0, STRINGS[7]);
			viewPanel.setChartTitle(1, STRINGS[3]);
			viewPanel.setBasemapLayer(ViewTransform.BasemapLayer.Normal);
			viewPanel.refresh();
			startModelPanel.mapPanel.getPlot().repaint();
		} catch (Exception e1) {
			ExceptionMonitor.add(e1);
		}
	}

	public void handleGenericObjectListener(Object source, Object parameter) {
		try {
			if (source == selectionBox) {
				updateViewPanel();
				return;
			}
			if (source != projectList) {
				return;
			}
			if (suppressEvents) {
				return;
			}
			loadSelectedProject();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	// Subclasses
	
	/**
	 * Shows a plot of the current model with controls to choose the view.
	 */
	protected class StartModelPanel extends LinearLayoutWidget implements ActionListener, ItemListener {

		public ColorPickerPanel mapPanel;
		public JComboBox<String> modeCombo = new JComboBox<String>();
		public JComboBox<String> indexCombo = new JComboBox<String>();
		public JTextField valueField = new JTextField("");
		public JCheckBox layerACheck = new JCheckBox(LABELS[3]);
		public JCheckBox layerBCheck = new JCheckBox(LABELS[1]);
		public JButton updateButton;
		public boolean updating = false;

		private static final String[] LABELS;

		static {
			String[] decoded = new String[11];
			java.util.Arrays.fill(decoded, "");
			int count = 0;
			String packed = "";
			int packedLength = ""
					.length();
			char chunkLength = '\b';
			int pos = -1;
			outer: while (packedLength > 0) {
				int key = 9;
				pos++;
				String chunk = packed.substring(pos, pos + chunkLength);
				int mode = -1;
				while (true) {
					char[] chars = chunk.toCharArray();
					int charCount = chars.length;
					int index = 0;
					while (true) {
						if (charCount <= index) {
							String value = new String(chars).intern();
							switch (mode) {
								case 0:
									decoded[count++] = value;
									if ((pos += chunkLength) < packedLength) {
										chunkLength = packed.charAt(pos);
										break;
									}
									break outer;
								default:
									decoded[count++] = value;
									if ((pos += chunkLength) < packedLength) {
										chunkLength = packed.charAt(pos);
										continue outer;
									}
									packed = "";
									packedLength = ""
											.length();
									chunkLength = '\u001f';
									pos = -1;
									break;
							}
							key = 8;
							pos++;
							chunk = packed.substring(pos, pos + chunkLength);
							mode = 0;
							break;
						}
						int mask;
						switch (index % 7) {
							case 0:
								mask = 66;
								break;
							case 1:
								mask = 83;
								break;
							case 2:
								mask = 70;
								break;
							case 3:
								mask = 102;
								break;
							case 4:
								mask = 26;
								break;
							case 5:
								mask = 34;
								break;
							default:
								mask = 114;
								break;
						}
						chars[index] = (char) (chars[index] ^ (key ^ mask));
						index++;
					}
				}
			}
			LABELS = decoded;
		}

		public StartModelPanel(boolean topFlag) {
			super(LinearLayoutWidget.Direction.Vertical, 0, null);
			try {
				LinearLayoutWidget ctlPair = this.createHorizontal(0, null, 0);
				ctlPair.addComponent(modeCombo, 0);
				ctlPair.addComponent(new JLabel(LABELS[4]), 0);
				ctlPair.addComponent(indexCombo, 2);
				ctlPair.addComponent(new JLabel(LABELS[7]), 0);
				ctlPair.addComponent(valueField, 2);
				modeCombo.addItem(LABELS[6]);
				modeCombo.addItem(LABELS[2]);
				modeCombo.addItem(LABELS[9]);
				modeCombo.addItem(LABELS[5]);
				modeCombo.setSelectedIndex(0);
				modeCombo.addItemListener(this);
				indexCombo.addItemListener(this);
				valueField.addActionListener(this);
				valueField.setEnabled(modeCombo.getSelectedIndex() == 3);
				indexCombo.setEnabled(modeCombo.getSelectedIndex() == 1 || modeCombo.getSelectedIndex() == 2);
				LinearLayoutWidget ctlPair2 = this.createHorizontal(0, null, 0);
				ctlPair2.addComponent(layerBCheck, 0);
				layerBCheck.addActionListener(this);
				ctlPair2.addComponent(layerACheck, 0);
				layerACheck.addActionListener(this);
				updateButton = ctlPair2.createButton(LABELS[10], this, 0);
				ctlPair2.addStretch(10);
				Tools_FontChanger.changeSizeOfFont(ctlPair, -2, null, true);
				Tools_FontChanger.changeSizeOfFont(ctlPair2, -2, null, true);
				mapPanel = new ColorPickerPanel(true);
				mapPanel.setLabelAndSwatchVisible(true, true);
				mapPanel.setSlidersVisible(true, true);
				this.addComponent(mapPanel, 10);
			} catch (Exception e1) {
				ExceptionMonitor.add(e1);
			}
		}

		/**
		 * Reloads the index choices from the current model.
		 */
		public void refreshValues() {
			int[] cancelState = FwiPanel.getCancelState();
			try {
				FwiModel model = RefractionContext.getInstance().getFwiModel();
				indexCombo.removeAllItems();
				if (model == null) {
					return;
				}
				for (int n = 0; n < model.getLayerCount(); n++) {
					this.indexCombo.addItem(Double.toString(model.getLayerOrigin() + n * model.getLayerSpacing()));
					if (cancelState != null) {
						return;
					}
				}
				this.indexCombo.setSelectedIndex(0);
			} catch (Exception e1) {
				ExceptionMonitor.add(e1);
			}
		}

		/**
		 * Redraws the plot for the selected view.
		 */
		public void updatePlot() {
			try {
				RefractionContext context = RefractionContext.getInstance();
				FwiModel model = context.getFwiModel();
				ChartPanel2 plot = this.mapPanel.getPlot();
				plot.clearData();
				if (model == null) {
					plot.fitToData();
					return;
				}
				Grid grid = null;
				if (modeCombo.getSelectedIndex() == 0) {
					grid = model.getFullGrid();
				}
				if (modeCombo.getSelectedIndex() == 1) {
					int xIdx = indexCombo.getSelectedIndex();
					grid = model.getSliceX(xIdx);
				}
				if (modeCombo.getSelectedIndex() == 2) {
					int yIdx = indexCombo.getSelectedIndex();
					grid = model.getSliceY(yIdx);
				}
				if (modeCombo.getSelectedIndex() == 3) {
					float zVal = (float) Tools_Widget.extractDouble(valueField, 0.0, 0.0, 100000.0);
					grid = model.getSliceZ(zVal);
				}
				if (grid != null) {
					grid.visible = true;
					plot.addSeries(grid, 0);
				}
				if (this.layerACheck.isSelected()) {
					try {
						plot.addSeries(RefractionUtil.loadBasemap(LABELS[8]), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (this.layerBCheck.isSelected()) {
					try {
						plot.addSeries(RefractionUtil.loadBasemap(LABELS[0]), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				plot.getPixelMapper().setLayer(ViewTransform.BasemapLayer.Basemap);
				plot.fitToData();
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}

		@Override
		public void itemStateChanged(ItemEvent e) {
			try {
				if (this.updating) {
					return;
				}
				valueField.setEnabled(modeCombo.getSelectedIndex() == 3);
				indexCombo.setEnabled(modeCombo.getSelectedIndex() == 1 || modeCombo.getSelectedIndex() == 2);
				if (e.getSource() == this.modeCombo) {
					updatePlot();
					return;
				}
				if (e.getSource() == this.indexCombo) {
					updatePlot();
					return;
				}
			} catch (Exception e1) {
				ExceptionMonitor.add(e1);
			}
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				updatePlot();
			} catch (Exception e1) {
				ExceptionMonitor.add(e1);
			}
		}
	}
	
	// Cancellation state
	
	private static int [] cancelState = null;
	/**
	 * @param value the cancelState to set
	 */
	public static void setCancelState(int[] value) {
		cancelState = value;
	}

	/**
	 * @return the cancelState
	 */
	public static int[] getCancelState() {
		return cancelState;
	}
}
