package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DataSources;
import com.BrasaLin.Refraction.HybridGLI.HybridModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Ensemble.HeaderSelectionWidget;
import com.BrasaLin.Windows.Shared.ControlBinder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class PickingWidget2 extends LinearLayoutWidget
    implements GenericObjectListener.Listener, ActionListener, ItemListener, MouseListener {

   protected JRadioButton allTracesButton = new JRadioButton(strings[17]);
   protected JRadioButton headerButton = new JRadioButton(strings[18]);
   protected JRadioButton rangeButton = new JRadioButton(strings[27]);
   protected JRadioButton hybridButton = new JRadioButton(strings[7]);
   protected ButtonGroup radioGroup = new ButtonGroup();
   protected PickPlaneEnum pickPlane = PickPlaneEnum.Shot;
   protected LinearLayoutWidget shotRow;
   protected JComboBox<String> shotCombo = new JComboBox<>();
   protected LinearLayoutWidget receiverRow;
   protected JComboBox<String> receiverCombo = new JComboBox<>();
   protected LinearLayoutWidget rangeRow;
   protected HeaderSelectionWidget headerSelector;
   protected JTextField minField = new JTextField("");
   protected JTextField maxField = new JTextField(strings[1]);
   protected ControlBinder binder = new ControlBinder();
   protected GenericObjectListener broadcaster = new GenericObjectListener();
   protected boolean suppressEvents = false;
   private static final String[] strings;

   static {
      String[] decoded = new String[30];
      java.util.Arrays.fill(decoded, "");
      int count = decodeStrings(decoded, 0, "", '\u0006', 56);
      decodeStrings(decoded, count, "", '\u0010', 60);
      strings = decoded;
   }

   // Decodes length-prefixed, XOR-masked chunks of data into target, starting at index count
   private static int decodeStrings(String[] target, int count, String data, int firstLength, int key) {
      int chunkLength = firstLength;
      int position = 0;
      while (data.length() > 0) {
         char[] chars = data.substring(position, position + chunkLength).toCharArray();
         for (int i = 0; i < chars.length; ++i) {
            chars[i] = (char)(chars[i] ^ (key ^ mask(i % 7)));
         }
         target[count++] = new String(chars).intern();
         position += chunkLength;
         if (position >= data.length()) {
            return count;
         }
         chunkLength = data.charAt(position);
         ++position;
      }
      return count;
   }

   private static int mask(int index) {
      switch (index) {
         case 0:
            return 48;
         case 1:
            return 16;
         case 2:
            return 18;
         case 3:
            return 13;
         case 4:
            return 38;
         case 5:
            return 13;
         default:
            return 5;
      }
   }

   public PickingWidget2(String name) {
      super(Direction.Vertical, 3, name);

      try {
         headerSelector = new HeaderSelectionWidget(3, strings[24]);
         headerSelector.getListener().addListener(this);
         radioGroup.add(allTracesButton);
         radioGroup.add(rangeButton);
         radioGroup.add(headerButton);
         radioGroup.add(hybridButton);
         minField.addActionListener(this);
         maxField.addActionListener(this);
         allTracesButton.addActionListener(this);
         rangeButton.addActionListener(this);
         headerButton.addActionListener(this);
         hybridButton.addActionListener(this);
         addComponent(allTracesButton, 0);
         allTracesButton.setSelected(true);
         createGapLabel(20);
         addComponent(headerButton, 0);
         shotRow = createHorizontal(0, null, 0);
         shotRow.addComponent(new JLabel(strings[6]), 0);
         shotRow.addComponent(shotCombo, 10);
         shotCombo.addItem(strings[23]);

         for(int i = 1; i < 10; ++i) {
            shotCombo.addItem(String.format(strings[29], i));
         }

         shotCombo.setSelectedIndex(0);
         shotCombo.addItemListener(this);
         createGapLabel(20);
         addComponent(hybridButton, 0);
         receiverRow = createHorizontal(0, null, 0);
         receiverRow.addComponent(new JLabel(strings[8]), 0);
         receiverRow.addComponent(receiverCombo, 10);
         receiverCombo.addItem(strings[2]);

         for(int i = 1; i < 10; ++i) {
            receiverCombo.addItem(String.format(strings[13], i));
         }

         receiverCombo.setSelectedIndex(0);
         receiverCombo.addItemListener(this);
         createGapLabel(20);
         addComponent(rangeButton, 0);
         rangeRow = createLinearLayoutWidget(Direction.Vertical, 3, null, 0);
         rangeRow.addComponent(headerSelector, 0);
         LinearLayoutWidget rangeRow2 = rangeRow.createLinearLayoutWidget(Direction.Horizontal, 0, null, 0);
         rangeRow2.addComponent(new JLabel(strings[10]), 0);
         rangeRow2.addComponent(minField, 10);
         rangeRow2.addComponent(new JLabel(strings[19]), 0);
         rangeRow2.addComponent(maxField, 10);
         rangeRow.setEnabled(rangeButton.isSelected());
         addStretch(10);
         Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
         binder.addComboBox(strings[15], shotCombo, 0);
         binder.addComboBox(strings[5], receiverCombo, 0);
         binder.addRadioGroup(strings[12], 0);
         binder.addRadioButton(strings[3], allTracesButton);
         binder.addRadioButton(strings[3], headerButton);
         binder.addRadioButton(strings[3], hybridButton);
         binder.addRadioButton(strings[3], rangeButton);
         binder.addStringBinding(strings[25], headerSelector, strings[20], strings[0]);
         binder.addTextField(strings[22], minField, "");
         binder.addTextField(strings[11], maxField, strings[14]);
      } catch (Exception error) {
         ExceptionMonitor.add(error);
      }

   }

   public boolean isHeaderSelected() {
      return headerButton.isSelected();
   }

   public void loadParameters(ParameterTree parameters) {
      try {
         ParameterTree node = parameters.ParameterTree_get(strings[16]);
         binder.setParameters(node);
      } catch (Exception error) {
         ExceptionMonitor.add(error);
      }

   }

   public void reset() {
      try {
         binder.storeAll();
      } catch (Exception error) {
         ExceptionMonitor.add(error);
      }

   }

   public int countSelectedTraces(Ensemble ensemble) {
      try {
         if (ensemble == null) {
            return 0;
         }
         if (allTracesButton.isSelected()) {
            return ensemble.traceCount();
         }

         if(hybridButton.isSelected()) {
            HybridModel model = RefractionContext.getCurrent().getHybridModel();
            if(model.getDelayTimes().getCount() < 1) {
               return 0;
            } else {
               model.getDelayTimes().storeInHeader(ensemble, strings[21]);
               if(!ensemble.dictionary().containsEntry(strings[20], strings[21])) {
                  return 0;
               } else {
                  int selectedIndex = receiverCombo.getSelectedIndex();
                  int selectedColumn = ensemble.dictionary().getEntryIndex(strings[20], strings[21]);
                  int matchingTraces = 0;

                  for(int i = 0; i < ensemble.traceCount(); ++i) {
                     EnsembleTrace trace = ensemble.trace(i);
                     int rcvr = trace.header().getInt(selectedColumn);
                     trace.paintInfo.isSelected = false;
                     if(rcvr >= 1 && (rcvr == selectedIndex || selectedIndex == 0)) {
                        ++matchingTraces;
                     }
                  }

                  return matchingTraces;
               }
            }
         } else if(headerButton.isSelected()) {
            DataSources sources = RefractionContext.getDataSources();
            if(sources.getDelayTimes().getCount() < 1) {
               return 0;
            } else if(!ensemble.dictionary().containsEntry(strings[20], strings[26])) {
               return 0;
            } else {
               int selectedIndex = shotCombo.getSelectedIndex();
               int selectedColumn = ensemble.dictionary().getEntryIndex(strings[20], strings[26]);
               int matchingTraces = 0;

               for(int i = 0; i < ensemble.traceCount(); ++i) {
                  EnsembleTrace trace = ensemble.trace(i);
                  int shot = trace.header().getInt(selectedColumn);
                  trace.paintInfo.isSelected = false;
                  trace.paintInfo.isHighlighted = false;
                  if(shot >= 1 && (shot == selectedIndex || selectedIndex == 0)) {
                     ++matchingTraces;
                     trace.paintInfo.isHighlighted = true;
                  }
               }

               return matchingTraces;
            }
         } else if(rangeButton.isSelected()) {
            String table = headerSelector.getSelectedTable();
            String column = headerSelector.getSelectedColumn();
            if(!ensemble.dictionary().containsEntry(table, column)) {
               return 0;
            } else {
               int selectedColumn = ensemble.dictionary().getEntryIndex(table, column);
               double minValue = Tools_Widget.extractDouble(minField, 0.0D, -1.0E30D, 1.0E30D);
               double maxValue = Tools_Widget.extractDouble(maxField, 0.0D, -1.0E30D, 1.0E30D);
               int matchingTraces = 0;

               for(int i = 0; i < ensemble.traceCount(); ++i) {
                  EnsembleTrace trace = ensemble.trace(i);
                  double currentValue = trace.header().getDouble(selectedColumn);
                  if(currentValue >= minValue && currentValue <= maxValue) {
                     ++matchingTraces;
                  }
               }

               return matchingTraces;
            }
         } else {
            return 0;
         }
      } catch (Exception error) {
         ExceptionMonitor.add(error);
         return 0;
      }
   }

   public void applySelection(Ensemble ensemble) {
      try {
         if (ensemble == null) {
            return;
         }

         for(int index = 0; index < ensemble.traceCount(); ++index) {
            EnsembleTrace model = ensemble.trace(index);
            model.paintInfo.isSelected = true;
            model.paintInfo.isHighlighted = true;
         }

         if(hybridButton.isSelected()) {
            HybridModel hybridModel = RefractionContext.getCurrent().getHybridModel();
            if(hybridModel.getDelayTimes().getCount() < 1) {
               allTracesButton.setSelected(true);
            } else {
               hybridModel.getDelayTimes().storeInHeader(ensemble, strings[9]);
               if(!ensemble.dictionary().containsEntry(strings[4], strings[21])) {
                  return;
               }

               int selectedIndex = receiverCombo.getSelectedIndex();
               int selectedColumn = ensemble.dictionary().getEntryIndex(strings[20], strings[21]);

               for(int i = 0; i < ensemble.traceCount(); ++i) {
                  EnsembleTrace trace = ensemble.trace(i);
                  int rcvr = trace.header().getInt(selectedColumn);
                  trace.paintInfo.isSelected = false;
                  if(rcvr >= 1 && (rcvr == selectedIndex || selectedIndex == 0)) {
                     trace.paintInfo.isSelected = true;
                  }
               }
            }
         } else if(headerButton.isSelected()) {
            DataSources sources = RefractionContext.getDataSources();
            if(sources.getDelayTimes().getCount() >= 1) {
               if(!ensemble.dictionary().containsEntry(strings[20], strings[28])) {
                  return;
               }

               int selectedIndex = shotCombo.getSelectedIndex();
               int selectedColumn = ensemble.dictionary().getEntryIndex(strings[20], strings[26]);

               for(int i = 0; i < ensemble.traceCount(); ++i) {
                  EnsembleTrace trace = ensemble.trace(i);
                  int shot = trace.header().getInt(selectedColumn);
                  trace.paintInfo.isSelected = false;
                  trace.paintInfo.isHighlighted = false;
                  if(shot >= 1 && (shot == selectedIndex || selectedIndex == 0)) {
                     trace.paintInfo.isSelected = true;
                     trace.paintInfo.isHighlighted = true;
                  }
               }

               return;
            }

            allTracesButton.setSelected(true);
         } else if(rangeButton.isSelected()) {
            String table = headerSelector.getSelectedTable();
            String column = headerSelector.getSelectedColumn();
            if(!ensemble.dictionary().containsEntry(table, column)) {
               return;
            }

            int selectedColumn = ensemble.dictionary().getEntryIndex(table, column);
            double minValue = Tools_Widget.extractDouble(minField, 0.0D, -1.0E30D, 1.0E30D);
            double maxValue = Tools_Widget.extractDouble(maxField, 0.0D, -1.0E30D, 1.0E30D);

            for(int i = 0; i < ensemble.traceCount(); ++i) {
               EnsembleTrace trace = ensemble.trace(i);
               double currentValue = trace.header().getDouble(selectedColumn);
               trace.paintInfo.isSelected = currentValue >= minValue && currentValue <= maxValue;
            }
         }

      } catch (Exception error) {
         ExceptionMonitor.add(error);
      }
   }

   @Override
   public void mouseClicked(MouseEvent evt) {
   }

   @Override
   public void mouseEntered(MouseEvent evt) {
   }

   @Override
   public void mouseExited(MouseEvent evt) {
   }

   @Override
   public void mousePressed(MouseEvent evt) {
   }

   @Override
   public void mouseReleased(MouseEvent evt) {
   }

   public void setHeader(EnsembleHeaderDictionary dictionary) {
      try {
         headerSelector.setHeader(dictionary);
      } catch (Exception error) {
         ExceptionMonitor.add(error);
      }

   }

   public GenericObjectListener getBroadcaster() {
      return broadcaster;
   }

   public void selectIndex(int n) {
      try {
         if (n >= 0 && n < shotCombo.getItemCount()) {
            shotCombo.setSelectedIndex(n);
            receiverCombo.setSelectedIndex(n);
         }
      } catch (Exception error) {
         ExceptionMonitor.add(error);
      }

   }

   public void setPickPlane(PickPlaneEnum type) {
      try {
         pickPlane = type;
         headerSelector.setPickPlane(type);
      } catch (Exception error) {
         ExceptionMonitor.add(error);
      }

   }

   public void setHeaderRange(String Table, String column, double min, double max, boolean notify) {
      try {
         suppressEvents = true;
         headerSelector.setPreferredSelection(Table, column);
         minField.setText(Double.toString(min));
         maxField.setText(Double.toString(max));
         rangeButton.setSelected(true);
         if (notify) {
            broadcaster.broadcast(this, null);
         }
      } catch (Exception error) {
         ExceptionMonitor.add(error);
      } finally {
         suppressEvents = false;
      }

   }

   public void selectAllTraces(boolean notify) {
      try {
         suppressEvents = true;
         allTracesButton.setSelected(true);
         if (notify) {
            broadcaster.broadcast(this, null);
         }
      } catch (Exception error) {
         ExceptionMonitor.add(error);
      } finally {
         suppressEvents = false;
      }

   }

   public void selectHeaderMode(boolean notify) {
      try {
         suppressEvents = true;
         headerButton.setSelected(true);
         shotCombo.setSelectedIndex(0);
         if (notify) {
            broadcaster.broadcast(this, null);
         }
      } catch (Exception error) {
         ExceptionMonitor.add(error);
      } finally {
         suppressEvents = false;
      }

   }

   @Override
   public void actionPerformed(ActionEvent evt) {
      try {
         rangeRow.setEnabled(rangeButton.isSelected());
         broadcaster.broadcast(this, null);
      } catch (Exception error) {
         ExceptionMonitor.add(error);
      }

   }

   @Override
   public void itemStateChanged(ItemEvent evt) {
      try {
         if (suppressEvents) {
            return;
         }

         broadcaster.broadcast(this, null);
      } catch (Exception error) {
         ExceptionMonitor.add(error);
      }

   }

    public void handleGenericObjectListener(Object userData, Object sourceWidget) {
        try {
            broadcaster.broadcast(this, null);
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

}
