package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Widget of the SEGY wizard with the options for importing data from
 * a SEGY file.
 */
public class ImportOptionsWidget extends LinearLayoutWidget
    implements WizardStep, ActionListener, GenericObjectListener.Listener {

  protected SegyWizardSettings settings;
  protected JCheckBox enableCheck = new JCheckBox(labels[30]);
  protected JTextField maxValueField = new JTextField(labels[33]);
  protected JTextField scaleField = new JTextField("");
  protected JCheckBox optionCheckA = new JCheckBox(labels[38]);
  protected JTextField minValueField = new JTextField("");
  protected JTextField maxLimitField = new JTextField(labels[31]);
  protected JCheckBox optionCheckB = new JCheckBox(labels[22]);
  protected JTextField startOffsetField = new JTextField("");
  protected JTextField endOffsetField = new JTextField("");
  protected JCheckBox rangeEnableCheck = new JCheckBox(labels[10]);
  protected JTextField rangeField = new JTextField("");
  protected JCheckBox optionCheckC = new JCheckBox(labels[15]);
  protected JTextField lowerBoundField = new JTextField(labels[29]);
  protected JTextField upperBoundField = new JTextField(labels[11]);
  protected JCheckBox headerCheck = new JCheckBox(labels[20]);
  protected JTextField headerStartField = new JTextField(labels[16]);
  protected JTextField headerStepField = new JTextField(labels[36]);
  protected JCheckBox[] rowChecks;
  protected JComboBox[] rowTypeBoxes;
  protected JTextField[] rowIndexFields;
  protected JTextField[] rowMinFields;
  protected JTextField[] rowMaxFields;
  protected GridLayoutWidget rowGrid;
  protected int rowCount = 3;

  /**
   * Creates the widget.
   * @param settings the settings object that stores options for the wizard.
   */
  public ImportOptionsWidget(SegyWizardSettings settings)
  {
    super(LinearLayoutWidget.Direction.Vertical, 3, null);

    try {
      this.settings = settings;
      addComponent(createMainPanel(), 0);
      addComponent(createFrequencyPanel(), 0);
      addComponent(createHeaderPanel(), 0);
      addStretch(10);
    } 
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void handleGenericObjectListener(Object source, Object vals)
  {
    try {
      updateEnabledStates();
    } 
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  protected void updateEnabledStates()
  {
    int dummy = SegyWizardSettings.getCompileFlag();
    try {
      boolean formatMatches = 
          this.settings.format.equalsIgnoreCase(labels[13]);
      boolean enable = this.enableCheck.isSelected();
      for (int i = 0; i < this.rowCount; i++) {
        this.rowChecks[i].setEnabled(this.enableCheck.isSelected());
        this.rowTypeBoxes[i].setEnabled(this.enableCheck.isSelected());
        this.rowIndexFields[i].setEnabled(this.enableCheck.isSelected());
        this.rowMinFields[i].setEnabled(this.enableCheck.isSelected());
        this.rowMaxFields[i].setEnabled(this.enableCheck.isSelected());
      }

      this.maxValueField.setEnabled(this.enableCheck.isSelected());
      this.scaleField.setEnabled(this.enableCheck.isSelected());
      this.rangeField.setEnabled(this.rangeEnableCheck.isSelected());
      this.startOffsetField.setEnabled(this.optionCheckB.isSelected() && 
          this.enableCheck.isSelected());
      this.endOffsetField.setEnabled(this.optionCheckB.isSelected() && 
          this.enableCheck.isSelected());
      this.minValueField.setEnabled(this.optionCheckA.isSelected() && 
          this.enableCheck.isSelected());
      this.maxLimitField.setEnabled(this.optionCheckA.isSelected() && 
          this.enableCheck.isSelected());
      if ((formatMatches) && (enable)) {
        this.optionCheckC.setEnabled(true);
      } 
      else {
        this.optionCheckC.setSelected(false);
        this.optionCheckC.setEnabled(false);
      }

      this.lowerBoundField.setEnabled((formatMatches) && 
          (this.optionCheckC.isSelected()));
      this.upperBoundField.setEnabled((formatMatches) && 
          (this.optionCheckC.isSelected()));

      this.headerCheck.setEnabled(enable);
      if (!enable) {
        this.headerCheck.setSelected(false);
      }
      this.headerStepField.setEnabled(this.headerCheck.isSelected());
      this.headerStartField.setEnabled(this.headerCheck.isSelected());

      ArrayList<float[]> vec = new ArrayList<>();
      for (float[] arr : vec) {
      }
    } 
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void actionPerformed(ActionEvent ev)
  {
    try {
      handleGenericObjectListener(null, null);
    } 
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  protected JComponent createHeaderPanel()
  {
    try {
      JLabel warningLabel = new JLabel(labels[34]);
      warningLabel.setForeground(Color.red);
      LinearLayoutWidget body = LinearLayoutWidget.vert(3, labels[5]);
      body.addComponent(warningLabel, 0);
      body.addComponent(this.headerCheck, 0);
      body.addHorzPair(new JLabel(labels[3]), 0, this.headerStartField, 10);

      body.addHorzPair(new JLabel(labels[2]), 0, this.headerStepField, 10);

      this.headerStartField.setEnabled(false);
      this.headerStepField.setEnabled(false);
      this.headerCheck.addActionListener(this);
      this.headerCheck.setEnabled(false);
      return body;
    } 
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return null;
  }

  protected JComponent createFrequencyPanel()
  {
    try {
      JLabel warningLabel = new JLabel(labels[27]);
      warningLabel.setForeground(Color.red);
      LinearLayoutWidget body = LinearLayoutWidget.vert(3, labels[24]);
      String descriptionText = labels[17];
      body.addComponent(warningLabel, 0);
      body.addComponent(new JLabel(descriptionText), 0);
      body.addComponent(this.optionCheckC, 0);
      body.addHorzPair(new JLabel(labels[6]), 0, this.lowerBoundField, 10);

      body.addHorzPair(new JLabel(labels[18]), 0, this.upperBoundField, 10);

      this.lowerBoundField.setEnabled(false);
      this.upperBoundField.setEnabled(false);
      this.optionCheckC.addActionListener(this);
      this.optionCheckC.setEnabled(false);
      return body;
    } 
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return null;
  }

  protected JComponent createMainPanel()
  {
    int dummy = SegyWizardSettings.getCompileFlag();
    try {
      LinearLayoutWidget body = LinearLayoutWidget.vert(3, labels[26]);
      body.addComponent(new JLabel(labels[23]), 0);
      body.addComponent(this.enableCheck, 0);

      GridLayoutWidget grid = body.createGridLayoutWidget(0, 0);
      int col = 0;
      grid.addSimple(col++, new JLabel(labels[0]), this.maxValueField);
      grid.addSimple(col++, new JLabel(labels[32]), this.scaleField);

      grid.addSimple(col++, new JLabel(" "), this.optionCheckA);
      grid.addSimple(col++, new JLabel(labels[1]), this.minValueField);

      grid.addSimple(col++, new JLabel(labels[37]), this.maxLimitField);

      grid.addSimple(col++, new JLabel(" "), this.optionCheckB);
      grid.addSimple(col++, new JLabel(labels[14]), this.startOffsetField);

      grid.addSimple(col++, new JLabel(labels[19]), this.endOffsetField);

      grid.addSimple(col++, new JLabel(" "), this.rangeEnableCheck);
      grid.addSimple(col++, new JLabel(labels[21]), this.rangeField);

      this.rangeField.setEnabled(this.rangeEnableCheck.isSelected());
      this.maxValueField.setEnabled(false);
      this.scaleField.setEnabled(false);
      this.minValueField.setEnabled(false);
      this.maxLimitField.setEnabled(false);
      this.rangeEnableCheck.addActionListener(this);
      this.enableCheck.addActionListener(this);
      this.optionCheckA.addActionListener(this);
      this.optionCheckB.addActionListener(this);

      this.rowChecks = new JCheckBox[this.rowCount];
      this.rowTypeBoxes = new JComboBox[this.rowCount];
      this.rowIndexFields = new JTextField[this.rowCount];
      this.rowMinFields = new JTextField[this.rowCount];
      this.rowMaxFields = new JTextField[this.rowCount];
      this.rowGrid = body.createGridLayoutWidget(0, labels[8], 0);

      col = 0;
      this.rowGrid.addSimple(col++, 
          new JLabel(""), 
          new JLabel(labels[28]), 
          new JLabel(labels[35]), 
          new JLabel(labels[9]), 
          new JLabel(labels[25]), 0, 1, 2, 2, 2);

      for (int i = 0; i < this.rowCount; i++) {
        this.rowChecks[i] = new JCheckBox(labels[12]);
        this.rowTypeBoxes[i] = new JComboBox<>();
        this.rowTypeBoxes[i].addItem(labels[7]);
        this.rowTypeBoxes[i].addItem(labels[4]);
        this.rowIndexFields[i] = new JTextField("");
        this.rowMinFields[i] = new JTextField("");
        this.rowMaxFields[i] = new JTextField("");
        this.rowGrid.addSimple(col++, this.rowChecks[i], 
            this.rowIndexFields[i], this.rowTypeBoxes[i], 
            this.rowMinFields[i], this.rowMaxFields[i], 0, 1, 2, 2, 2);
      }

      for (int i = 0; i < this.rowCount; i++) {
        this.rowChecks[i].setEnabled(this.enableCheck.isSelected());
        this.rowTypeBoxes[i].setEnabled(this.enableCheck.isSelected());
        this.rowIndexFields[i].setEnabled(this.enableCheck.isSelected());
        this.rowMinFields[i].setEnabled(this.enableCheck.isSelected());
        this.rowMaxFields[i].setEnabled(this.enableCheck.isSelected());
      }
      return body;
    } 
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return null;
  }

  @Override
  public void reset()
  {
  }

  @Override
  public GenericObjectListener getListener()
  {
    return null;
  }

  @Override
  public boolean canLeave()
  {
    return true;
  }

  @Override
  public void onLeave()
  {
    int dummy = SegyWizardSettings.getCompileFlag();
    try {
      try {
        this.settings.columns.clear();
        if (this.enableCheck.isSelected()) {
          for (int i = 0; i < this.rowCount; i++) {
            if (this.rowChecks[i].isSelected()) {
              SegyWizardSettings.ColumnSpec spec = 
                  new SegyWizardSettings.ColumnSpec();
              spec.sampleCount = this.rowTypeBoxes[i].getSelectedIndex();
              spec.startPos = Tools_Widget.extractInteger(
                  this.rowIndexFields[i], 1, 1, 237);

              spec.endPos = Tools_Widget.extractInteger(
                  this.rowMinFields[i], 1, -999999999, 999999999);

              spec.stepSize = Tools_Widget.extractInteger(
                  this.rowMaxFields[i], 1, -999999999, 999999999);

              this.settings.columns.add(spec);
            }
          }
        }
      } 
      catch (Exception ex) {
        ex.printStackTrace();
      }
      this.settings.checked = this.rangeEnableCheck.isSelected();
      this.settings.revision = 
          Tools_Widget.extractInteger(this.rangeField, 2, 2, 50);

      this.settings.strictMode = this.enableCheck.isSelected();
      this.settings.maxOffset = (float)Tools_Widget.extractDouble(
          this.maxValueField, 2000.0D, 200.0D, 10000.0D);

      this.settings.gain = (float)Tools_Widget.extractDouble(
          this.scaleField, 4.0D, 2.0D, 8.0D);

      this.settings.reverse = this.optionCheckB.isSelected();
      this.settings.offsetIndex = Tools_Widget.extractInteger(
          this.startOffsetField, 0, 0, 50000);

      this.settings.sampleLimit = Tools_Widget.extractInteger(
          this.endOffsetField, 0, 0, 510000);

      this.settings.skipEmpty = this.optionCheckA.isSelected();
      this.settings.offset = (float)Tools_Widget.extractDouble(
          this.minValueField, 0.0D, 0.0D, 50000.0D);

      this.settings.maxSize = (float)Tools_Widget.extractDouble(
          this.maxLimitField, 20000.0D, 0.0D, 510000.0D);

      this.settings.autoDetect = this.optionCheckC.isSelected();
      this.settings.minFrequency = 
          ((float)Tools_Widget.extractDouble(this.upperBoundField, 200.0D, 
          40.0D, 1000.0D) * 0.5F);

      this.settings.maxTime = 
          ((float)Tools_Widget.extractDouble(
          this.lowerBoundField, 5000.0D, 800.0D, 10000.0D));

      this.settings.autoScale = this.headerCheck.isSelected();
      this.settings.spacing = 
          ((float)Tools_Widget.extractDouble(this.headerStartField, 100.0D, 
          40.0D, 1000.0D));

      this.settings.tolerance = 
          ((float)Tools_Widget.extractDouble(this.headerStepField, 10.0D, 
          1.0D, 99.0D));
    } 
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void onEnter()
  {
    try {
      updateEnabledStates();
    } 
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  private static final String[] labels;

  // Decodes the label texts from the packed string tables.
  static {
      String[] decoded = new String[39];
      java.util.Arrays.fill(decoded, "");
      int count = 0;
      String packed = "";
      int packedLength = ""
              .length();
      char chunkLength = '\u0013';
      int pos = -1;
      outer:
      while (packedLength > 0) {
          int seed = 103;
          pos++;
          String chunk = packed.substring(pos, pos + chunkLength);
          int stage = -1;
          while (true) {
              char[] chars = chunk.toCharArray();
              for (int k = 0; k < chars.length; k++) {
                  int mask;
                  switch (k % 7) {
                      case 0:
                          mask = 28;
                          break;
                      case 1:
                          mask = 10;
                          break;
                      case 2:
                          mask = 102;
                          break;
                      case 3:
                          mask = 86;
                          break;
                      case 4:
                          mask = 102;
                          break;
                      case 5:
                          mask = 9;
                          break;
                      default:
                          mask = 34;
                          break;
                  }
                  chars[k] = (char) (chars[k] ^ (seed ^ mask));
              }
              String value = new String(chars).intern();
              switch (stage) {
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
                      chunkLength = '\u000e';
                      pos = -1;
                      break;
              }
              seed = 27;
              pos++;
              chunk = packed.substring(pos, pos + chunkLength);
              stage = 0;
          }
      }
      labels = decoded;
  }
}
