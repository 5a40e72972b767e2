package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Synthetic.SyntheticCreator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SyntheticEnsembleWorker extends EnsembleWorker_Base implements ItemListener, ActionListener, DocumentListener 
{
	protected boolean acceptsInput;
	protected boolean generatesEnsembles;
	protected boolean processesInPlace;

  //construction

  public SyntheticEnsembleWorker()
    {
    labelTraceCount = new JLabel(strings[5]);
    labelSampleCount = new JLabel(strings[0]);
    labelReceiverCount = new JLabel(strings[41]);
    labelShotSpacing = new JLabel(strings[35]);
    labelShotSpacingMax = new JLabel(strings[10]);
    labelReceiverSpacing = new JLabel(strings[57]);
    labelReceiverSpacingMax = new JLabel(strings[14]);
    labelOffsetMin = new JLabel(strings[25]);
    labelOffsetMax = new JLabel(strings[46]);

    labelVelocityA = new JLabel(strings[31]);
    labelVelocityB = new JLabel(strings[62]);
    labelVelocityC = new JLabel(strings[55]);

    labelDepthA = new JLabel(strings[2]);
    labelDepthB = new JLabel(strings[9]);
    labelDepthC = new JLabel(strings[28]);
    labelDepthD = new JLabel(strings[11]);

    spacerLabel = new JLabel(" ");

    traceCountField = new JTextField();
    sampleCountField = new JTextField();
    receiverCountField = new JTextField();
    shotSpacingField = new JTextField(Double.toString(100.0));
    shotSpacingMaxField = new JTextField(Double.toString(800.0));
    receiverSpacingField = new JTextField(Double.toString(100.0));
    receiverSpacingMaxField = new JTextField(Double.toString(800.0));
    offsetMinField = new JTextField(Double.toString(100000.0));
    offsetMaxField = new JTextField(Double.toString(100000.0));

    velocityAField = new JTextField(Double.toString(300.0));
    velocityBField = new JTextField(Double.toString(300.0));
    velocityCField = new JTextField(Double.toString(300.0));

    depthAField = new JTextField(Double.toString(3000.0));
    depthBField = new JTextField(Double.toString(5000.0));
    depthCField = new JTextField(Double.toString(7000.0));
    depthDField = new JTextField(Double.toString(9000.0));

    shotIndex = 0;
    optionCheckBox = new JCheckBox();

    try {
      name = strings[56];
      category = strings[47];
      description = strings[3];
      acceptsInput = false;
      processesInPlace = false;
      generatesEnsembles = true;
      } catch (Exception e) { ExceptionMonitor.add(e); }
    }

  
  //uniqueID
  
  public String uniqueID()
    {
    return strings[29];
    }
    
  
  //prepareSource
  
  public boolean prepareSource()
    {
    try {
      shotIndex = 0;
      return true;
      }
    catch (Exception e) {
      ExceptionMonitor.add(e);
      } 
    return false;
    }

    
  //hasMoreEnsembles
  
  public boolean hasMoreEnsembles()
    {
    try {
      try {
        if (creator == null) creator = new SyntheticCreator();
        } catch (Exception e) { throw wrapException(e); }

      try {
        if (shotIndex == 0) {
          creator.createGeometry(parameters);
          creator.setVelocityModel(parameters);
          }
        } catch (Exception e) { throw wrapException(e); }
      
      if (shotIndex >= creator.shotCount()) return false;

      int ensNumber = shotIndex + 1000;
      workEnsemble.clearTraces(false);
      storeParameters(false);

      creator.createEnsemble(workEnsemble,ensNumber,optionCheckBox.isSelected());
      shotIndex++;
      return true;
      } catch (Exception e) { ExceptionMonitor.add(e); }
    return false;
    }

    
  //nextEnsemble
  
  public Ensemble nextEnsemble()
    {
    try { // wrap whole method definition
    return workEnsemble;
    } catch (Exception e) { ExceptionMonitor.add(e); } return(null);
    }
    

  //itemStateChanged
  
  public void itemStateChanged(ItemEvent e)
    {
    try { // wrap whole method definition
    getParametersFromWidget();
    } catch (Exception e2) { ExceptionMonitor.add(e2); }
    }

    
  //hasEditorWidget
  
  public boolean hasEditorWidget()
    {
    return true;
    }
      

  //editorWidget
  
  public JComponent editorWidget() throws Exception
    {
    int mode = EditorMode.current();
    JTabbedPane pane;
    try {
      parameters.int_get(traceCountField, strings[40], 1000);
      parameters.int_get(sampleCountField, strings[54], 2000);
      parameters.int_get(receiverCountField, strings[53], 500);
      parameters.double_get(shotSpacingField, strings[19], 100.0);
      parameters.double_get(shotSpacingMaxField, strings[37], 800.0);
      parameters.double_get(receiverSpacingField, strings[51], 100.0);
      parameters.double_get(receiverSpacingMaxField, strings[43], 800.0);
      parameters.double_get(offsetMinField, strings[6], 100000.0);
      parameters.double_get(offsetMaxField, strings[7], 100000.0);

      parameters.double_get(velocityAField, strings[42], 300.0);
      parameters.double_get(velocityBField, strings[48], 300.0);
      parameters.double_get(velocityCField, strings[38], 300.0);
      
      parameters.double_get(depthAField, strings[30], 3000.0);
      parameters.double_get(depthBField, strings[60], 5000.0);
      parameters.double_get(depthCField, strings[8], 7000.0);
      parameters.double_get(depthDField, strings[33], 9000.0);
      
      tabs = new JTabbedPane();
      
      GridLayoutWidget geometryGrid = new GridLayoutWidget(3, null);
      int row = 0;
      geometryGrid.addSimple(row++, labelTraceCount, traceCountField);
      geometryGrid.addSimple(row++, labelSampleCount, sampleCountField);
      geometryGrid.addSimple(row++, labelReceiverCount, receiverCountField);
      geometryGrid.addSimple(row++, labelShotSpacing, shotSpacingField);
      geometryGrid.addSimple(row++, labelShotSpacingMax, shotSpacingMaxField);
      geometryGrid.addSimple(row++, labelReceiverSpacing, receiverSpacingField);
      geometryGrid.addSimple(row++, labelReceiverSpacingMax, receiverSpacingMaxField);
      geometryGrid.addSimple(row++, spacerLabel, spacerLabel);
      geometryGrid.addSimple(row++, labelOffsetMin, offsetMinField);
      geometryGrid.addSimple(row++, labelOffsetMax, offsetMaxField);
      
      tabs.add(geometryGrid, strings[18]);

      LinearLayoutWidget vert = LinearLayoutWidget.vert(3, null);
      
      optionCheckBox.setSelected(parameters.bool_get(strings[24], false));
      double offset = parameters.double_get(strings[15], 2000.0);
      maxOffsetField = new JTextField(Double.toString(offset));
      maxOffsetField.addActionListener(this);
      vert.addHorzPair(optionCheckBox,0,new JLabel(strings[4]),10);
      vert.addHorzPair(new JLabel(strings[20]),0,maxOffsetField,10);
      
      GridLayoutWidget velocityGrid = vert.createGridLayoutWidget(0, null, 0);
      row = 0;
      velocityGrid.addSimple(row++, labelVelocityA, velocityAField);
      velocityGrid.addSimple(row++, labelVelocityB, velocityBField);
      velocityGrid.addSimple(row++, labelVelocityC, velocityCField);
      velocityGrid.addSimple(row++, spacerLabel, spacerLabel);
      velocityGrid.addSimple(row++, labelDepthA, depthAField);
      velocityGrid.addSimple(row++, labelDepthB, depthBField);
      velocityGrid.addSimple(row++, labelDepthC, depthCField);
      velocityGrid.addSimple(row++, labelDepthD, depthDField);
      
      tabs.add(vert,strings[39]);
      pane = tabs;
      } catch (Exception e) { ExceptionMonitor.add(e); throw e; }

    if (mode != 0) {
      int count = RefractionContext.counter();
      count++;
      RefractionContext.setCounter(count);
      }
    return pane;
    }
    

  //getParametersFromWidget
  
  public void getParametersFromWidget()
    {
    try { // wrap whole method definition
    storeParameters(false);
    } catch (Exception e) { ExceptionMonitor.add(e); }
    }
   

  //percentDone

  public double percentDone()
    {
    if (creator != null) 
      return 100.0 * shotIndex / (0.01 + (double)creator.shotCount());
    return 0.0;
    }
    

  //work

  protected void work(Ensemble ens) throws Exception
    {
    try {
      outputEnsemble = ens;
      } catch (Exception e) { ExceptionMonitor.add(e); success=false; errorMessage=e.getMessage(); }
    }
    

  //outputCount

  public int outputCount() { return 1; }

  
  //outputValid

  public boolean outputValid(int n) throws Exception
    {
    try {
      if (n != 0) return false;
      return (outputEnsemble != null);
      } catch (Exception e) { throw wrapException(e); }
    }
    

  //outputName

  public String outputName(int n) throws Exception
    {
    try {
      if (n == 0) return strings[32];
      } catch (Exception e) { throw wrapException(e); }
    return strings[12];
    }

  
  //output

  public Ensemble output(int n) throws Exception
    {
    try {
      if (n == 0) return outputEnsemble;
      } catch (Exception e) { throw wrapException(e); }
    return null;
    }
   

  //reloadEditorWidgetFromParams
  
  public void reloadEditorWidgetFromParams()
    {
    }
  
  
  //actionPerformed
  
  public void actionPerformed(ActionEvent evt)
    {
    try { // wrap whole method definition
    getParametersFromWidget();
    broadcast(this, strings[22]); 
    } catch (Exception e) { ExceptionMonitor.add(e); }
    }
    

  //insertUpdate
  
  public void insertUpdate(DocumentEvent evt)
    {
    try { // wrap whole method definition
    storeParameters(false);
    } catch (Exception e) { ExceptionMonitor.add(e); }
    }
    
  
  //removeUpdate
  
  public void removeUpdate(DocumentEvent evt)
    {
    try { // wrap whole method definition
    storeParameters(false);
    } catch (Exception e) { ExceptionMonitor.add(e); }
    }
    
  
  //changedUpdate
  
  public void changedUpdate(DocumentEvent evt)
    {
    try { // wrap whole method definition
    storeParameters(false);
    } catch (Exception e) { ExceptionMonitor.add(e); }
    }
    

  //storeParameters
  
  public void storeParameters(boolean notify)
    {
    try { 
    if (tabs == null) return;
    int traceCount = Tools_Widget.extractInteger(traceCountField, 1000, 1, 1000000);
    int sampleCount = Tools_Widget.extractInteger(sampleCountField, 2000, 1, 3000000);
    int channelCount = Tools_Widget.extractInteger(receiverCountField, 500, 1, 10000000);
    double shotSpacing = Tools_Widget.extractDouble(shotSpacingField, 100.0, 1.0, 1000.0);
    double shotSpacingMax = Tools_Widget.extractDouble(shotSpacingMaxField, 800.0, 1.0, 10000.0);
    double recSpacing = Tools_Widget.extractDouble(receiverSpacingField, 100.0, 1.0, 1000.0);
    double recSpacingMax = Tools_Widget.extractDouble(receiverSpacingMaxField, 800.0, 1.0, 10000.0);
    double minOffset = Tools_Widget.extractDouble(offsetMinField, 100000.0, 0.0, Double.MAX_VALUE);
    double maxOffset = Tools_Widget.extractDouble(offsetMaxField, 100000.0, 0.0, Double.MAX_VALUE);

    double velocityA = Tools_Widget.extractDouble(velocityAField, 300.0, 1.0, 100000000.0);
    double velocityB = Tools_Widget.extractDouble(velocityBField, 300.0, 1.0, 100000000.0);
    double velocityC = Tools_Widget.extractDouble(velocityCField, 300.0, 1.0, 100000000.0);
    
    double depthA = Tools_Widget.extractDouble(depthAField, 3000.0,50.0, 1000000.0);
    double depthB = Tools_Widget.extractDouble(depthBField, 5000.0,depthA+1, 1000000.0);
    double depthC = Tools_Widget.extractDouble(depthCField, 7000.0,depthB+1, 1000000.0);
    double depthD = Tools_Widget.extractDouble(depthDField, 9000.0,depthC+1, 1000000.0);
 
    parameters.int_put(strings[52], traceCount);
    parameters.int_put(strings[34], sampleCount);
    parameters.int_put(strings[26], channelCount); 
    parameters.double_put(strings[49], shotSpacing);
    parameters.double_put(strings[17], shotSpacingMax);
    parameters.double_put(strings[23], recSpacing);
    parameters.double_put(strings[63], recSpacingMax);
    parameters.double_put(strings[45], minOffset);
    parameters.double_put(strings[21], maxOffset);

    boolean opt = optionCheckBox.isSelected();
    parameters.bool_put(strings[59], opt);
    double offset = Tools_Widget.extractDouble(maxOffsetField, 2000.0, 0.0, 20000.0);
    
    try { 
      parameters.double_put(strings[27], offset);
      parameters.double_put(strings[50], velocityA);
      parameters.double_put(strings[36], velocityB);
      parameters.double_put(strings[1], velocityC);
      
      parameters.double_put(strings[13], depthA);
      parameters.double_put(strings[58], depthB);
      parameters.double_put(strings[44], depthC);
      parameters.double_put(strings[16], depthD);
      
      if (notify) broadcast(this, strings[61]);
      } catch (Exception e) { throw wrapException(e); }
    } catch (Exception e) { ExceptionMonitor.add(e); }
    }


  //parameters

  protected JTabbedPane tabs = null;

  protected Ensemble outputEnsemble = null;
  protected Ensemble workEnsemble = new Ensemble();

  protected JLabel labelTraceCount;
  protected JLabel labelSampleCount;
  protected JLabel labelReceiverCount;
  protected JLabel labelShotSpacing;
  protected JLabel labelShotSpacingMax;
  protected JLabel labelReceiverSpacing;
  protected JLabel labelReceiverSpacingMax;
  protected JLabel labelOffsetMin;
  protected JLabel labelOffsetMax;

  protected JLabel labelVelocityA;
  protected JLabel labelVelocityB;
  protected JLabel labelVelocityC;
  
  protected JLabel labelDepthA;
  protected JLabel labelDepthB;
  protected JLabel labelDepthC;
  protected JLabel labelDepthD;
  
  protected JLabel spacerLabel;
  
  protected JTextField traceCountField;
  protected JTextField sampleCountField;
  protected JTextField receiverCountField;
  protected JTextField shotSpacingField;
  protected JTextField shotSpacingMaxField;
  protected JTextField receiverSpacingField;
  protected JTextField receiverSpacingMaxField;
  protected JTextField offsetMinField;
  protected JTextField offsetMaxField;
  
  protected JTextField velocityAField;
  protected JTextField velocityBField;
  protected JTextField velocityCField;
  
  protected JTextField depthAField;
  protected JTextField depthBField;
  protected JTextField depthCField;
  protected JTextField depthDField;
  
  protected JTextField maxOffsetField;

  
  protected long lastTimestamp;
  protected int shotIndex;
  
  protected JCheckBox optionCheckBox;
  
  protected SyntheticCreator creator;
  
  private static final String[] strings;

  // decodes the encoded string table in chunks, the first set keyed with 37, the rest with 41
  static
    {
    String[] decoded = new String[64];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u000e';
    int pos = -1;
    outer:
    while (dataLength > 0) {
      int key = 37;
      pos++;
      String chunk = data.substring(pos, pos + chunkLength);
      int stage = -1;
      while (true) {
        char[] chars = chunk.toCharArray();
        for (int index = 0; index < chars.length; index++) {
          int mask;
          switch (index % 7) {
            case 0: mask = 10; break;
            case 1: mask = 57; break;
            case 2: mask = 120; break;
            case 3: mask = 119; break;
            case 4: mask = 104; break;
            case 5: mask = 38; break;
            default: mask = 63; break;
            }
          chars[index] = (char) (chars[index] ^ (key ^ mask));
          }
        String text = new String(chars).intern();
        if (stage == 0) {
          decoded[count++] = text;
          if ((pos += chunkLength) < dataLength) {
            chunkLength = data.charAt(pos);
            }
          else {
            break outer;
            }
          }
        else {
          decoded[count++] = text;
          if ((pos += chunkLength) < dataLength) {
            chunkLength = data.charAt(pos);
            continue outer;
            }
          data = "";
          dataLength = "".length();
          chunkLength = '\u0011';
          pos = -1;
          }
        key = 41;
        pos++;
        chunk = data.substring(pos, pos + chunkLength);
        stage = 0;
        }
      }
    strings = decoded;
    }

  private static Exception wrapException(Exception e) { return e; }
}
