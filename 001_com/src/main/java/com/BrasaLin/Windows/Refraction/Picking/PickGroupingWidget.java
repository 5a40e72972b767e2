package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Ensemble.HeaderSelectionWidget;
import com.BrasaLin.Windows.Shared.ControlBinder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class PickGroupingWidget extends LinearLayoutWidget
    implements ActionListener, GenericObjectListener.Listener {

  private static final String[] strings;
  
  static {
    String[] result = new String[17];
    java.util.Arrays.fill(result, "");
    int index = 0;
    String encoded = "";
    int length = "".length();
    char chunkLength = '\b';
    int position = -1;
    // First encoded block, XOR key 51.
    while (length > 0) {
      position++;
      result[index++] = decodeChunk(encoded.substring(position, position + chunkLength), 51);
      if ((position += chunkLength) >= length) {
        break;
      }
      chunkLength = encoded.charAt(position);
    }
    // Second encoded block, XOR key 8.
    encoded = "";
    length = "".length();
    chunkLength = '\u0006';
    position = -1;
    while (length > 0) {
      position++;
      result[index++] = decodeChunk(encoded.substring(position, position + chunkLength), 8);
      if ((position += chunkLength) >= length) {
        break;
      }
      chunkLength = encoded.charAt(position);
    }
    strings = result;
  }

  private static String decodeChunk(String chunk, int key) {
    char[] chars = chunk.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 7) {
        case 0: mask = 29; break;
        case 1: mask = 13; break;
        case 2: mask = 38; break;
        case 3: mask = 2; break;
        case 4: mask = 82; break;
        case 5: mask = 97; break;
        default: mask = 91; break;
      }
      chars[i] = (char) (chars[i] ^ (key ^ mask));
    }
    return new String(chars).intern();
  }
  
  protected ControlBinder binder = new ControlBinder();
  protected PickPlaneEnum pickPlane = PickPlaneEnum.Shot;
  protected String lowerKey;
  protected String upperKey;
  protected EnsembleHeaderDictionary headers = new EnsembleHeaderDictionary();
  protected Ensemble ensemble = null;
  protected EnsembleGroupManager groupManager = new EnsembleGroupManager();
  protected boolean autoUpdate = true;
  protected GenericObjectListener changeListener = new GenericObjectListener();

  protected JRadioButton noGroupingRadio = new JRadioButton(
      strings[2]);
  protected JRadioButton byIntervalRadio = new JRadioButton(
      strings[7]);
  protected JRadioButton byCountRadio = new JRadioButton(
      strings[4]);
  protected ButtonGroup groupButtons = new ButtonGroup();

  protected HeaderSelectionWidget keyPanel;
  protected JTextField countField = new JTextField(strings[11]);
  protected boolean suppressEvents = false;

  public EnsembleGroupManager getGroupManager() {
    return groupManager;
  }

  public GenericObjectListener getChangeListener() {
    return changeListener;
  }

  public PickGroupingWidget() {
    super(LinearLayoutWidget.Direction.Vertical, 4,
        null);
    try {
      noGroupingRadio.addActionListener(this);
      byIntervalRadio.addActionListener(this);
      byCountRadio.addActionListener(this);
      countField.addActionListener(this);

      keyPanel = new HeaderSelectionWidget(0,
          strings[6]);
      keyPanel.getListener().addListener(this);
      keyPanel.setPickPlaneNames(PickPlaneEnum.Shot, strings[5],
          strings[9]);
      keyPanel.setPickPlaneNames(PickPlaneEnum.Receiver, strings[8],
          strings[12]);
      keyPanel.setPickPlaneNames(PickPlaneEnum.Bin, strings[0],
          strings[12]);

      groupButtons.add(noGroupingRadio);
      groupButtons.add(byIntervalRadio);
      groupButtons.add(byCountRadio);

      addComponent(noGroupingRadio, 0);
      createGapLabel(12);

      addComponent(byIntervalRadio, 0);
      addComponent(keyPanel, 0);

      createGapLabel(12);

      addComponent(byCountRadio, 0);
      GridLayoutWidget grid = createGridLayoutWidget(3, 0);
      grid.addSimple(0,
          new JLabel(strings[16]), countField);

      createGapLabel(12);

      addStretch(10);

      byIntervalRadio.setSelected(true);
      keyPanel.setEnabled(true);
      countField.setEnabled(false);

      Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

      binder.addTextField(strings[10], countField,
          strings[14]);
      binder.addRadioGroup(strings[15], 1);
      binder.addRadioButton(strings[1], noGroupingRadio);
      binder.addRadioButton(strings[1], byIntervalRadio);
      binder.addRadioButton(strings[1], byCountRadio);

      binder.addStringBinding(strings[3], keyPanel,
          strings[0], strings[12]);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  public void selectNoGrouping() {
    try {
      noGroupingRadio.setSelected(true);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  public boolean isNoGrouping() {
    return noGroupingRadio.isSelected();
  }

  public void setEnsemble(Ensemble ensemble) {
    try {
      if (ensemble == null) {
        return;
      }

      this.ensemble = ensemble;
      keyPanel.setHeader(ensemble.dictionary());
      updateGroups();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  public void loadParameters(ParameterTree parameters) {
    try {
      binder.setParameters(parameters.ParameterTree_get(strings[13]));
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  public void reset() {
    try {
      binder.storeAll();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  public void setPickPlane(PickPlaneEnum plane) {
    try {
      pickPlane = plane;
      keyPanel.setPickPlane(plane);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  public void updateGroups() {
    try {
      groupManager.setParentEnsemble(ensemble);

      if (noGroupingRadio.isSelected()) {
        groupManager.prepareNoGrouping();
        return;
      }

      if (byCountRadio.isSelected()) {
        int count = Tools_Widget.extractInteger(countField, 100, 10, 1000);
        groupManager.prepareGroupsBasedOnCount(count);
        return;
      }

      String table = keyPanel.getSelectedTable();
      String label = keyPanel.getSelectedColumn();
      groupManager.prepareGroupsBasedOnInteger(table, label);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  public void selectNoGroupingQuietly() {
    try {
      suppressEvents = true;
      noGroupingRadio.setSelected(true);
      suppressEvents = false;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
    suppressEvents = false;
  }

  public void selectIntervalQuietly() {
    try {
      suppressEvents = true;
      byIntervalRadio.setSelected(true);
      suppressEvents = false;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
    suppressEvents = false;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      keyPanel.setEnabled(byIntervalRadio.isSelected());
      countField.setEnabled(byCountRadio.isSelected());
      updateGroups();
      changeListener.broadcast(this, null);
    } catch (Exception ee) {
      ExceptionMonitor.add(ee);
    }
  }

  public void handleGenericObjectListener(Object sender, Object eventArgs) {
    try {
      if (sender == keyPanel) {
        changeListener.broadcast(this, null);
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
}
