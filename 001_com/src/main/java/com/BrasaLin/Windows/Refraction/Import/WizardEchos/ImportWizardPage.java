/*
 * Scans the trace headers of the wizard's SEG-Y files and shows what was found, alongside a panel
 * for echo settings that decides whether the wizard may move on. When the run button is pressed,
 * actionPerformed calls loadFiles. loadFiles checks every file and sums their trace counts, then
 * calls loadTraces once per file. loadTraces reads the headers in chunks into an Ensemble and
 * feeds each chunk to two TableParsers, which fill the traces and headers tables. Afterwards the
 * four tables and the point plot are rebuilt from those tables. canLeave sets the status labels
 * and gates leaving the step; it runs again on echo panel changes, data source events and entry to
 * the page.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Echos.EchoSettingsPanel;
import com.BrasaLin.Windows.Java2D.ColorPickerPanel;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.BrasaLin.Windows.Segy.SegyEnsembleSplitPane;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Wizard step that scans the trace headers of the selected SEG-Y files
 * and shows the parsed header tables and a map of them.
 */
public class ImportWizardPage extends LinearLayoutWidget
   implements WizardStep, ActionListener, GenericObjectListener.Listener,
              ItemListener, PropertyChangeListener
{
   protected EchosWizardState         wizard;
   protected GenericObjectListener    listener = new GenericObjectListener();
   protected EchoSettingsPanel        echoPanel;
   protected JLabel                   messageLabel = new JLabel(" ", JLabel.CENTER);
   protected JLabel                   hintLabel = new JLabel(" ");
   protected JButton                  runButton;
   protected JProgressBar             progressBar = new JProgressBar();
   protected JLabel                   summaryLabel = new JLabel("", JLabel.CENTER);

   /**
    * These initializers can read strings because the static block fills that array when the class
    * is initialized, before any instance exists.
    */
   protected JRadioButton             fileRadio = new JRadioButton(strings[7]);
   protected JRadioButton             batchRadio = new JRadioButton(strings[11]);
   protected ButtonGroup              radioGroup = new ButtonGroup();
   protected JTextField               limitField = new JTextField(strings[16]);

   protected JTable                   traceTable = new JTable();
   protected JTable                   headerTable = new JTable();
   /**
    * traces, headers and both parsers are replaced on every run of loadFiles, so nothing from an
    * earlier scan carries over.
    */
   protected Table_Abstract           traces;
   protected TableParser              traceParser;
   protected Table_Abstract           headers;
   protected TableParser              headerParser;

   /**
    * Both counters span all files of one run, so the progress bar advances smoothly across files
    * rather than restarting for each one.
    */
   protected long                     tracesRead = 0;
   protected long                     totalTraceCount = 0;

   protected JTable                   parsedTraceTable = new JTable();
   protected JTable                   parsedHeaderTable = new JTable();
   protected ColorPickerPanel         plotPanel;
   protected SegyEnsembleSplitPane    segyViewer;
   protected JButton                  refreshButton;
   protected JComboBox<String>        fileCombo = new JComboBox<String>();
   /**
    * Per-file trace cap read by loadTraces; the default of one billion is the value used when the
    * file radio button is selected, and it is far beyond any count the dialog is meant to limit.
    */
   protected int                      maxTraces = 1000*1000*1000;

   /**
    * Registers with the data source and with the echo panel, so that either one changing triggers
    * canLeave and refreshes the status message.
    */
   public ImportWizardPage(EchosWizardState wizard)
   {
      super(Direction.Vertical, 3, null);
      try
      {
         this.wizard = wizard;
         this.wizard.dataSource.editable = false;
         this.wizard.dataSource.getListenerController().addListener(this);
         echoPanel = new EchoSettingsPanel(this.wizard.echoes, true, strings[3]);
         echoPanel.addPropertyChangeListener(this);

         JTabbedPane tab = new JTabbedPane();
         tab.addTab(strings[23], echoPanel);
         addComponent(tab, 10);

         LinearLayoutWidget temp = createHorizontal(0, null, 0);
         temp.addComponent(messageLabel, 10);
         // Enlarges the status font by 3 and colours it red, so the initial prompt stands out
         // until canLeave replaces it.
         Tools_FontChanger.changeSizeOfFont(messageLabel, 3);
         messageLabel.setForeground(Color.red);
         messageLabel.setText(strings[4]);
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   /**
    * Builds the run controls, the four result tables and the map tab; on any exception it logs the
    * error and returns null instead of a partial component.
    */
   protected JComponent buildContent()
   {
      try
      {
         LinearLayoutWidget vertical = LinearLayoutWidget.vert(0, null);

         LinearLayoutWidget horizontal = vertical.createHorizontal(3, null, 0);
         // The button group makes the file and batch options mutually exclusive; batch is selected
         // below, so the trace limit applies by default.
         radioGroup.add(fileRadio);
         radioGroup.add(batchRadio);
         horizontal.addComponent(fileRadio, 0);
         horizontal.addComponent(batchRadio, 0);
         horizontal.addComponent(limitField, 2);
         batchRadio.setSelected(true);
         runButton = horizontal.createButton(strings[9], this, 0);
         horizontal.addComponent(progressBar, 4);
         horizontal.addComponent(summaryLabel, 12);
         // A range of 0 to 1000 matches the per-mille value computed in loadTraces, e.g. 1500 of
         // 6000 traces read gives 250.
         progressBar.setMaximum(1000);
         progressBar.setMinimum(0);

         JTabbedPane tab = new JTabbedPane();
         tab.addTab(strings[18], new JScrollPane(traceTable));
         traceTable.setGridColor(Color.black);
         traceTable.setShowGrid(true);
         tab.addTab(strings[24], new JScrollPane(headerTable));
         headerTable.setGridColor(Color.black);
         headerTable.setShowGrid(true);
         tab.addTab(strings[25], new JScrollPane(parsedTraceTable));
         parsedTraceTable.setGridColor(Color.black);
         parsedTraceTable.setShowGrid(true);
         tab.addTab(strings[28], new JScrollPane(parsedHeaderTable));
         parsedHeaderTable.setGridColor(Color.black);
         parsedHeaderTable.setShowGrid(true);

         plotPanel = new ColorPickerPanel(false);
         plotPanel.setSlidersVisible(true, true);
         tab.addTab(strings[8], plotPanel);

         vertical.addComponent(tab, 10);
         return vertical;
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
         return null;
      }
   }

   /**
    * Rebuilds the file choice list from wizard.fileNames and selects the first entry; with no
    * files it gives the viewer an empty Segy and leaves the list empty.
    */
   protected void refreshFileList()
   {
      try
      {
         fileCombo.removeAllItems();
         if (wizard.fileNames.size() < 1)
         {
            segyViewer.setSegy(new Segy());
            return;
         }

         for (String fileName: wizard.fileNames)
         {
            fileCombo.addItem(fileName);
         }
         fileCombo.setSelectedIndex(0);
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   /**
    * All four tables get empty models first, so a run that stops early never shows results from an
    * earlier scan.
    */
   protected void loadFiles()
   {
      try
      {
         traceTable.setModel(new DefaultTableModel());
         headerTable.setModel(new DefaultTableModel());
         parsedTraceTable.setModel(new DefaultTableModel());
         parsedHeaderTable.setModel(new DefaultTableModel());

         progressBar.setValue(0);
         traces = new Table_Memory();
         traces.setName(strings[14]);
         traceParser = new TableParser(traces);

         headers = new Table_Memory();
         headers.setName(strings[13]);
         headerParser = new TableParser(headers);

         ArrayList<Segy> todo = new ArrayList<Segy>();
         totalTraceCount = 0;
         tracesRead = 0;

         summaryLabel.setForeground(Color.red);
         // Any file that fails isFileOK ends the whole run before any trace is read, with that
         // file's name shown in red in the summary.
         for (String fileName: wizard.fileNames)
         {
            Segy segy = new Segy();
            segy.setFileName(fileName);
            if (segy.isFileOK() == true)
            {
               todo.add(segy);
               totalTraceCount += segy.traceCount();
            }
            else
            {
               summaryLabel.setText(fileName + strings[12]);
               return;
            }
         }

         maxTraces = 1000*1000*1000;
         // In batch mode the limit field caps how many traces loadTraces reads from each file; the
         // cap is applied per file, not to the total.
         if (batchRadio.isSelected())
            maxTraces = Tools_Widget.extractInteger(limitField, 1000*100, 1000, 1000*1000*1000);

         long conflicts = 0;
         // The conflict total is checked before each file, so once both parsers together reach
         // 100000 conflicts the remaining files are skipped entirely.
         for (Segy segy: todo)
         {
            conflicts = headerParser.totalConflicts() + traceParser.totalConflicts();
            if (conflicts < 1000*100)
               loadTraces(segy);
         }

         progressBar.setValue(0);
         conflicts = headerParser.totalConflicts() + traceParser.totalConflicts();
         // Blue summary text only when neither parser reported a conflict; the trace total is cast
         // to int for the format call.
         if (conflicts < 1)
         {
            summaryLabel.setForeground(Color.blue);
            summaryLabel.setText(String.format(strings[10], traces.row_count(), headers.row_count(), (int)totalTraceCount));
         }
         else
         {
            summaryLabel.setForeground(Color.red);
            summaryLabel.setText(strings[26]);
         }

         traceTable.setModel(new TableModelAdapter(traces));
         headerTable.setModel(new TableModelAdapter(headers));
         parsedTraceTable.setModel(new TableModelAdapter(traceParser.createSimpleTable()));
         parsedHeaderTable.setModel(new TableModelAdapter(headerParser.createSimpleTable()));
         updatePlot();
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   /**
    * Adds two point layers: one for the headers table drawn as plus signs and one for the traces
    * table drawn as crosses. The basemap and refresh step has its own try, so the plot still
    * redraws if building a layer fails.
    */
   protected void updatePlot()
   {
      try
      {
         plotPanel.getPlot().clear();
         plotPanel.setTitle(strings[15]);

         PointLayer layer;
         layer = new PointLayer();
         layer.setTable(headers);
         layer.setLayerName(strings[19]);
         layer.visible = true;
         layer.symbolSize = 3;
         layer.symbol = Java2D_PointSymbol.Plus;
         layer.setCaption(strings[22]);
         layer.setDescription(strings[17]);
         plotPanel.getPlot().addLayer(layer, -9999);

         layer = new PointLayer();
         layer.setTable(traces);
         layer.setLayerName(strings[19]);
         layer.visible = true;
         layer.symbolSize = 3;
         layer.symbol = Java2D_PointSymbol.X;
         layer.setCaption(strings[6]);
         layer.setDescription(strings[29]);
         plotPanel.getPlot().addLayer(layer, -9999);
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }

      try
      {
         plotPanel.getPlot().getPixelMapper().setBasemap(ViewTransform.BasemapLayer.Basemap);
         plotPanel.getPlot().refresh();
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   /**
    * Reads one file's trace headers in chunks of up to 2000 traces into a reused buffer and
    * ensemble, then passes each chunk to both parsers. Reading stops at the per-file cap or at
    * 100000 combined conflicts.
    */
   protected void loadTraces(Segy segy)
   {
      try
      {
         Ensemble ensemble = new Ensemble();
         wizard.dataSource.prepareSeismicHeaderDictionary(ensemble.dictionary());

         int firstTrace = 0;
         // This local chunk size shadows the maxTraces field; the field's cap is read as
         // this.maxTraces below.
         int maxTraces = 2000;
         int bytesPerTrace = segy.bytesPerTrace();
         // Sized for one full chunk, e.g. 1240 bytes per trace times 2000 gives a 2,480,000-byte
         // buffer that every chunk is read into from offset zero.
         int bytesPerBuffer = bytesPerTrace * maxTraces;
         ByteBuffer buffer = ByteBuffer_Shared.buffer(0, bytesPerBuffer);
         // Header values are decoded with the byte order given in the file's binary header.
         buffer.order(segy.binaryHeader().byteOrder);
         RandomAccessFile file = new RandomAccessFile(segy.fileName(), "r");

         long conflicts = headerParser.totalConflicts() + traceParser.totalConflicts();
         // The cap is only tested at the start of each chunk, and the chunk end is clipped to the
         // file's trace count, not the cap. A cap of 1000 on a file of 4500 traces therefore still
         // reads one full chunk of 2000.
         int maxTraces2 = Math.min((int)segy.traceCount(), this.maxTraces);

         while (firstTrace < maxTraces2 && conflicts < 1000*100)
         {
            // For 4500 traces the chunks are 0 to 1999, 2000 to 3999, and 4000 to 4499; the last
            // one is clipped to 500 traces.
            int lastTrace = firstTrace + maxTraces - 1;
            lastTrace = Math.min(lastTrace, (int)segy.traceCount() - 1);
            int traceCount = lastTrace - firstTrace + 1;
            // The ensemble is emptied rather than recreated, so each chunk starts with no traces
            // while keeping the dictionary prepared above.
            ensemble.clearTraces(false);

            if (traceCount >= 1)
            {
               // traces start after the 3600 bytes of SEG-Y file headers
               long position = 3600L + firstTrace * (long)bytesPerTrace;
               // The cast to long in the position keeps large offsets from overflowing int, e.g.
               // firstTrace 2000 at 1240 bytes each seeks to 3600 + 2,480,000 = 2,483,600.
               file.seek(position);
               int bytesToRead = traceCount * segy.bytesPerTrace();
               file.read(buffer.array(), 0, bytesToRead);

               for (int traceNumber = 0; traceNumber < traceCount; traceNumber++)
               {
                  EnsembleTrace trace = ensemble.addTrace();
                  // Each trace's header starts at its index times the trace length within the
                  // buffer, matching the order in which the chunk was read.
                  int headerByteOffset = traceNumber * segy.bytesPerTrace();
                  wizard.dataSource.fillTraceHeader(buffer, headerByteOffset, trace.header());
               }

               // Two headers named in the string table are set through Tools_Ensemble before the
               // chunk goes to both parsers.
               Tools_Ensemble.setHeaderValue(ensemble, strings[27], strings[5], 0, 1, 0);
               Tools_Ensemble.setHeaderLong(ensemble, strings[1], strings[2], 0, 1L, 1L);
               traceParser.handleEnsemble(ensemble);
               headerParser.handleEnsemble(ensemble);
               // Refreshing the conflict total after each chunk lets the loop stop as soon as the
               // combined parsers reach the 100000 limit.
               conflicts = headerParser.totalConflicts() + traceParser.totalConflicts();
            }

            tracesRead += ensemble.traceCount();
            progressBar.setValue((int)(tracesRead * 1000.0 / totalTraceCount));
            // loadTraces runs on the event thread from actionPerformed, so the bar is painted at
            // once; a normal repaint would wait until the whole run returns.
            progressBar.paintImmediately(0, 0, 1000, 40);

            firstTrace += maxTraces;
         }

         file.close();
         System.gc();
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   @Override
   public void itemStateChanged(ItemEvent event)
   {
      try
      {
         // removeAllItems and addItem also fire item events, so events from other sources and
         // events arriving while the list is empty are ignored.
         if (event.getSource() != fileCombo) return;
         if (fileCombo.getItemCount() < 1) return;
         String fileName = (String)fileCombo.getSelectedItem();
         Segy segy = new Segy();
         segy.setFileName(fileName);
         segyViewer.setSegy(segy);
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   /**
    * Data source events only re-run canLeave, which refreshes the status labels.
    */
   public void handleGenericObjectListener(Object thisSender, Object source)
   {
      try
      {
         canLeave();
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   @Override
   public void reset()
   {
   }

   @Override
   public GenericObjectListener getListener()
   {
      return listener;
   }

   /**
    * Three outcomes: invalid echoes show a red hint and refuse; valid but incomplete echoes refuse
    * with a red message; complete echoes allow leaving with a blue message. Any exception also
    * refuses.
    */
   @Override
   public boolean canLeave()
   {
      try
      {
         messageLabel.setText("");
         if (wizard.echoes.isValid() == false)
         {
            hintLabel.setForeground(Color.red);
            hintLabel.setText(strings[30]);
            messageLabel.setForeground(Color.red);
            messageLabel.setText(strings[0]);
            return false;
         }

         hintLabel.setText(" ");
         if (wizard.echoes.isComplete())
         {
            messageLabel.setForeground(Color.blue);
            messageLabel.setText(strings[20]);
            return true;
         }

         messageLabel.setForeground(Color.red);
         messageLabel.setText(strings[21]);
         return false;
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
         return false;
      }
   }

   @Override
   public void onLeave()
   {
   }

   @Override
   public void onEnter()
   {
      try
      {
         echoPanel.load(wizard.survey, wizard.indices);
         canLeave();
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   @Override
   public void actionPerformed(ActionEvent event)
   {
      try
      {
         // The refresh button rebuilds the file list; only the run button starts a scan, and all
         // other sources are ignored.
         if (event.getSource() == refreshButton)
         {
            refreshFileList();
            return;
         }

         if (event.getSource() != runButton) return;
         loadFiles();
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   @Override
   public void propertyChange(PropertyChangeEvent event)
   {
      try
      {
         Object source = event.getSource();
         // Only property changes from the echo panel re-check whether the step can be left.
         if (source == echoPanel) canLeave();
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   /* SYMBOLICS_OFF */
   private static final String[] strings;

   // decodes the packed string table
   static
   {
      // Thirty-one slots cover every index the class reads, the highest being strings[30].
      String[] decoded = new String[31];
      // Each slot starts as an empty string, so an entry the loop does not fill reads as empty
      // rather than null.
      java.util.Arrays.fill(decoded, "");
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      // Each part of the packed text is preceded by one char whose numeric value gives that part's
      // length.
      char partLength = '&';
      int position = -1;
      outer:
      while (packedLength > 0)
      {
         int seed = 108;
         position++;
         String part = packed.substring(position, position + partLength);
         int block = -1;
         while (true)
         {
            char[] chars = part.toCharArray();
            int charCount = chars.length;
            int index = 0;
            while (true)
            {
               if (charCount <= index)
               {
                  String value = new String(chars).intern();
                  // block is -1 only for the first part; later parts set it to 0 and use the
                  // second seed.
                  switch (block)
                  {
                     case 0:
                        decoded[count++] = value;
                        if ((position += partLength) < packedLength)
                        {
                           partLength = packed.charAt(position);
                           break;
                        }
                        break outer;
                     default:
                        decoded[count++] = value;
                        if ((position += partLength) < packedLength)
                        {
                           partLength = packed.charAt(position);
                           continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        partLength = '\b';
                        position = -1;
                        break;
                  }
                  seed = 87;
                  position++;
                  part = packed.substring(position, position + partLength);
                  block = 0;
                  break;
               }
               char current = chars[index];
               int key;
               // The key repeats every seven characters and is combined with the current seed
               // before each char is transformed.
               switch (index % 7)
               {
                  case 0:
                     key = 17;
                     break;
                  case 1:
                     key = 66;
                     break;
                  case 2:
                     key = 49;
                     break;
                  case 3:
                     key = 46;
                     break;
                  case 4:
                     key = 127;
                     break;
                  case 5:
                     key = 124;
                     break;
                  default:
                     key = 8;
                     break;
               }
               chars[index] = (char)(current ^ (seed ^ key));
               index++;
            }
         }
      }
      // The finished array is assigned to the final field only once every part has been processed.
      strings = decoded;
   }
   /* SYMBOLICS_ON */
}
