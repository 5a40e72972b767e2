/*
 * A vertical panel lets the user choose between unsorted and sorted picking, using two mutually
 * exclusive radio buttons and three header-selection panels (shot, receiver and custom).
 * Selections are tied to a named parameter subtree through a ControlBinder. Every radio action or
 * panel change is re-announced on changeListener with this widget as sender. sortEnsemble reads
 * the shot and receiver panel choices to reorder an ensemble, while applyHeaders and setPickPlane
 * push the same dictionary or plane into all three panels.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Ensemble.HeaderSelectionWidget;
import com.BrasaLin.Windows.Shared.ControlBinder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class PickSortWidget extends LinearLayoutWidget
    implements ActionListener, GenericObjectListener.Listener {

  private static final String[] strings;
  
  static {
    String[] result = new String[22];
    java.util.Arrays.fill(result, "");
    int index = 0;
    String encoded = "";
    int length = "".length();
    char chunkLength = '\n';
    int position = -1;
    // First encoded block, XOR key 15.
    while (length > 0) {
      position++;
      result[index++] = decodeChunk(encoded.substring(position, position + chunkLength), 15);
      if ((position += chunkLength) >= length) {
        break;
      }
      chunkLength = encoded.charAt(position);
    }
    // Second encoded block, XOR key 52.
    encoded = "";
    length = "".length();
    chunkLength = '\b';
    position = -1;
    while (length > 0) {
      position++;
      result[index++] = decodeChunk(encoded.substring(position, position + chunkLength), 52);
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
        case 0: mask = 8; break;
        case 1: mask = 39; break;
        case 2: mask = 88; break;
        case 3: mask = 80; break;
        case 4: mask = 117; break;
        case 5: mask = 23; break;
        default: mask = 83; break;
      }
      chars[i] = (char) (chars[i] ^ (key ^ mask));
    }
    return new String(chars).intern();
  }
  
  /**
   * Links the radios and panels to named parameter entries; loadParameters points it at a subtree
   * and reset calls storeAll on it.
   */
  protected ControlBinder binder = new ControlBinder();
  protected PickPlaneEnum pickPlane = PickPlaneEnum.Shot;
  protected EnsembleGroupManager groupManager = new EnsembleGroupManager();
  protected GenericObjectListener changeListener = new GenericObjectListener();

  /**
   * These are built inside the constructor's try block, so an exception there leaves the later
   * controls null and any method touching them ends in its own catch.
   */
  protected JRadioButton unsortedRadio;
  protected JRadioButton sortedRadio;
  protected ButtonGroup radioGroup = new ButtonGroup();

  /**
   * All three panels use mode 3. Only shot and receiver get per-plane names, for the Shot and
   * Receiver planes, so customPanel keeps its defaults on every plane.
   */
  protected HeaderSelectionWidget shotPanel;
  protected HeaderSelectionWidget receiverPanel;
  protected HeaderSelectionWidget customPanel;

  public EnsembleGroupManager getGroupManager() {
    return groupManager;
  }

  public GenericObjectListener getChangeListener() {
    return changeListener;
  }

  public PickSortWidget() {
    super(LinearLayoutWidget.Direction.Vertical, 4,
        null);
    try {
      unsortedRadio = new JRadioButton(strings[18]);
      sortedRadio = new JRadioButton(strings[12]);

      unsortedRadio.addActionListener(this);
      sortedRadio.addActionListener(this);

      // The ButtonGroup keeps exactly one radio selected; unsorted is the startup choice.
      radioGroup.add(unsortedRadio);
      radioGroup.add(sortedRadio);
      unsortedRadio.setSelected(true);

      customPanel = new HeaderSelectionWidget(3,
          strings[2]);
      shotPanel = new HeaderSelectionWidget(3,
          strings[17]);
      shotPanel.setPickPlaneNames(PickPlaneEnum.Shot, strings[6],
          strings[11]);
      shotPanel.setPickPlaneNames(PickPlaneEnum.Receiver, strings[14],
          strings[19]);

      receiverPanel = new HeaderSelectionWidget(
          3,
          strings[9]);
      receiverPanel.setPickPlaneNames(PickPlaneEnum.Shot,
          strings[20], strings[7]);
      receiverPanel.setPickPlaneNames(PickPlaneEnum.Receiver, strings[4],
          strings[1]);

      // Connect the listeners.
      shotPanel.getListener().addListener(this);
      receiverPanel.getListener().addListener(this);
      customPanel.getListener().addListener(this);

      // Layout order is the unsorted radio with the shot and receiver panels, a 15-pixel gap, then
      // the sorted radio with the custom panel.
      addComponent(unsortedRadio, 0);
      addComponent(shotPanel, 0);
      addComponent(receiverPanel, 0);
      createGapLabel(15);
      addComponent(sortedRadio, 0);
      addComponent(customPanel, 0);
      createGapLabel(15);

      addStretch(12);

      Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

      // Both radios are registered under one parameter name. The group index 0 matches
      // unsortedRadio, the first button added and the one selected at startup.
      binder.addRadioGroup(strings[8], 0);
      binder.addRadioButton(strings[13], unsortedRadio);
      binder.addRadioButton(strings[13], sortedRadio);

      binder.addStringBinding(strings[10], customPanel,
          strings[5], strings[3]);
      binder.addStringBinding(strings[21], shotPanel,
          strings[20], strings[19]);
      binder.addStringBinding(strings[15], receiverPanel,
          strings[20], strings[1]);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Swing's programmatic setSelected fires no ActionEvent, so this call does not broadcast on
   * changeListener.
   */
  public void setCustomSort(String table, String column) {
    try {
      customPanel.setPreferredSelection(table, column);
      sortedRadio.setSelected(true);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Despite the name, this returns the custom panel's selected table.
   */
  public String getCustomKey() {
    return customPanel.getSelectedTable();
  }

  /**
   * This returns the custom panel's selected column.
   */
  public String getCustomValue() {
    return customPanel.getSelectedColumn();
  }

  public boolean isUnsorted() {
    return unsortedRadio.isSelected();
  }

  public void sortEnsemble(Ensemble ensemble) {
    // This is read outside the try, so an exception from getState propagates to the caller instead
    // of reaching ExceptionMonitor.
    int[] state = PickOptionsPanel.getState();
    try {
      boolean useUniqueSort = false;

      if (ensemble == null) {
        return;
      }

      // A null column would make equalsIgnoreCase throw, which the catch below records.
      String shotLabel = shotPanel.getSelectedColumn();

      // The match ignores case, so for example "ABC" and "abc" both select the integer path.
      if (shotLabel.equalsIgnoreCase(strings[19])
          || shotLabel
              .equalsIgnoreCase(strings[1])
          || shotLabel
              .equalsIgnoreCase(strings[0])) {
        useUniqueSort = true;
      }

      // The integer sort takes the table and column from both the shot and receiver panels.
      if (useUniqueSort) {
        ensemble.sortInt(0, shotPanel.getSelectedTable(),
            shotPanel.getSelectedColumn(), receiverPanel.getSelectedTable(),
            receiverPanel.getSelectedColumn());
        // The method returns here only when the options state is non-null; with a null state, the
        // double sort by the shot key below runs as well.
        if (state != null) {
          return;
        }
      }

      // When the shot column matched none of the three names, this single-key double sort is the
      // only sort applied.
      ensemble.sortDouble(0, shotPanel.getSelectedTable(),
          shotPanel.getSelectedColumn());
      return;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * The same dictionary goes to all three panels; null or failing input is recorded and any panels
   * not yet reached keep their old headers.
   */
  public void applyHeaders(EnsembleHeaderDictionary headers) {
    try {
      shotPanel.setHeader(headers);
      receiverPanel.setHeader(headers);
      customPanel.setHeader(headers);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * The binder is given the named child of parent; a null parent throws inside the try and is
   * recorded.
   */
  public void loadParameters(ParameterTree parent) {
    try {
      binder.setParameters(parent.ParameterTree_get(strings[16]));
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

  /**
   * The plane is stored and forwarded to all three panels, so their displayed names follow the
   * current plane.
   */
  public void setPickPlane(PickPlaneEnum plane) {
    try {
      pickPlane = plane;
      shotPanel.setPickPlane(plane);
      receiverPanel.setPickPlane(plane);
      customPanel.setPickPlane(plane);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Both radios route here and send a null argument, so listeners must query the getters to learn
   * the new state.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      changeListener.broadcast(this, null);
    } catch (Exception ee) {
      ExceptionMonitor.add(ee);
    }
  }

  /**
   * The sender is not checked, so a change in any of the three panels triggers the same broadcast.
   */
  public void handleGenericObjectListener(Object sender, Object eventArgs) {
    try {
      changeListener.broadcast(this, null);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
}
