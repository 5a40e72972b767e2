package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;


public class SyntheticWorker3 extends EnsembleWorker_Base implements ActionListener
{
	protected boolean hasDefaultOutput;
	protected boolean isGroupable;

// data

  // output
  protected Ensemble outputEnsemble = null;

  // temp ens
  protected Ensemble tempEnsemble = new Ensemble();


  // widget
  protected LinearLayoutWidget editorWidget = null;
  protected JTextField baseTextField;
  protected JTextField stepTextField;
  protected JTextField spacing1Field;
  protected JTextField gap1Field;
  protected JTextField spacing2Field;
  protected JTextField gap2Field;
  protected JTextField spacing3Field;
  protected JTextField spacing4Field;
  protected JTextField windowField;
  protected JTextField timeWindowField;

  // layer parameters
  protected double baseDistance,
                   stepDistance,
                   spacing1,
                   gap1,
                   spacing2,
                   gap2,
                   spacing3,
                   spacing4;
  protected double sampleWindow,
                   timeWindow;

  // decoded string table
  private static final String[] STRINGS;

  static
  {
    String[] table = new String[54];
    java.util.Arrays.fill(table, "");
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u0002';
    int pos = -1;
    outer:
    while(dataLength > 0)
    {
      int key = 61;
      pos++;
      String chunk = data.substring(pos, pos + chunkLength);
      int stage = -1;
      while(true)
      {
        char[] chars = chunk.toCharArray();
        for(int k = 0; k < chars.length; k++)
        {
          int mask;
          switch(k % 7)
          {
            case 0: mask = 70; break;
            case 1: mask = 21; break;
            case 2: mask = 18; break;
            case 3: mask = 2; break;
            case 4: mask = 18; break;
            case 5: mask = 17; break;
            default: mask = 56; break;
          }
          chars[k] = (char)(chars[k] ^ (key ^ mask));
        }
        String decoded = new String(chars).intern();
        table[count++] = decoded;

        if((pos += chunkLength) < dataLength)
        {
          chunkLength = data.charAt(pos);
          if(stage != 0) continue outer;
        }
        else if(stage == 0)
        {
          break outer;
        }
        else
        {
          // switch to the second block
          data = "";
          dataLength = "".length();
          chunkLength = '\u000f';
          pos = -1;
        }

        key = 95;
        pos++;
        chunk = data.substring(pos, pos + chunkLength);
        stage = 0;
      }
    }
    STRINGS = table;
  }


// construct
  public SyntheticWorker3()
  {
    try
    {
      name = STRINGS[51];
      description = STRINGS[52];
      category = STRINGS[49];

      hasDefaultOutput = false;
      isGroupable = false;
    }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }


  @Override
  public String uniqueID(){ return STRINGS[5]; }


  // services
  @Override
  public boolean hasMoreEnsembles(){ return false; }
  @Override
  public double percentDone(){ return 0; }
  @Override
  public Ensemble nextEnsemble(){ return null; }


  // get parameters from widget
  @Override
  public void getParametersFromWidget()
  {
    try
    {
      // no editor
      if(editorWidget == null) return;


      // read parameters from widget
      baseDistance = Tools_Widget.extractDouble(baseTextField, 100,  10, 500 );
      stepDistance = Tools_Widget.extractDouble(stepTextField, baseDistance + 100,  baseDistance + 10, baseDistance + 1000);

      parameters.double_put(STRINGS[23], baseDistance);
      parameters.double_put(STRINGS[25], stepDistance);

      spacing1 = Tools_Widget.extractDouble(spacing1Field, 3000,  1000, 5000 );
      parameters.double_put(STRINGS[8], spacing1);
      spacing2 = Tools_Widget.extractDouble(spacing2Field, spacing1 + 2000,  spacing1 + 500,  spacing1 + 5000);
      gap1 = Tools_Widget.extractDouble(gap1Field, 200,  100, 3000);
      parameters.double_put(STRINGS[0], spacing2);
      parameters.double_put(STRINGS[17], gap1);

      spacing3 = Tools_Widget.extractDouble(spacing3Field, spacing2 + 2000,  spacing2 + 500,  spacing2 + 5000);
      gap2 = Tools_Widget.extractDouble(gap2Field, 200,  100, 3000);
      parameters.double_put(STRINGS[9], spacing3);
      parameters.double_put(STRINGS[45], gap2);

      spacing4 = Tools_Widget.extractDouble(spacing4Field, spacing3 + 2000,  spacing3 + 500,  spacing3 + 5000);
                 parameters.double_put(STRINGS[20], spacing4);

      timeWindow = Tools_Widget.extractDouble(timeWindowField, 1000,  300, 2000 );
      sampleWindow = Tools_Widget.extractDouble(windowField, 3000,  2000, 5000 );

      parameters.double_put(STRINGS[42], timeWindow);
      parameters.double_put(STRINGS[40], sampleWindow);
    }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }


// editor
  @Override
  public boolean hasEditorWidget(){ return true; }

  @Override
  public JComponent editorWidget() throws Exception
  {
    try
    {
      // create the widget
      if(editorWidget == null)
      {
        editorWidget = LinearLayoutWidget.vert( 3, null);

        baseTextField   = new JTextField(STRINGS[41]);
        stepTextField    = new JTextField(STRINGS[4]);
        spacing1Field    = new JTextField(STRINGS[29]);
        gap1Field        = new JTextField(STRINGS[2]);
        spacing2Field    = new JTextField(STRINGS[15]);
        gap2Field        = new JTextField(STRINGS[13]);
        spacing3Field    = new JTextField(STRINGS[36]);
        spacing4Field    = new JTextField(STRINGS[36]);
        windowField      = new JTextField(STRINGS[36]);
        timeWindowField  = new JTextField(STRINGS[36]);


        baseTextField.addActionListener(this);
        stepTextField.addActionListener(this);

        spacing1Field.addActionListener(this);
        gap1Field.addActionListener(this);
        spacing2Field.addActionListener(this);
        gap2Field.addActionListener(this);
        spacing3Field.addActionListener(this);
        spacing4Field.addActionListener(this);

        windowField.addActionListener(this);
        timeWindowField.addActionListener(this);


        parameters.double_get(baseTextField,    STRINGS[7], 100);
        parameters.double_get(stepTextField,    STRINGS[31], 400);

        parameters.double_get(windowField,  STRINGS[16], 3000);
        parameters.double_get(timeWindowField, STRINGS[53], 1500);

        parameters.double_get(spacing1Field,   STRINGS[1], 3000);
        parameters.double_get(spacing2Field,   STRINGS[47], 5000);
        parameters.double_get(gap1Field,   STRINGS[24], 500);
        parameters.double_get(spacing3Field,   STRINGS[27], 7000);
        parameters.double_get(gap2Field,   STRINGS[37], 500);
        parameters.double_get(spacing4Field,   STRINGS[48], 10000);


        // create the editor
        GridLayoutWidget grid = editorWidget.createGridLayoutWidget( 3, 0);
        int nR = 0;
        grid.addSimple(nR++, new JLabel(STRINGS[3]), baseTextField);
        grid.addSimple(nR++, new JLabel(STRINGS[44]), stepTextField);

        grid.addSimple(nR++, new JLabel(STRINGS[43]), spacing1Field);
        grid.addSimple(nR++, new JLabel(STRINGS[28]), gap1Field);
        grid.addSimple(nR++, new JLabel(STRINGS[22]), spacing2Field);
        grid.addSimple(nR++, new JLabel(STRINGS[14]), gap2Field);
        grid.addSimple(nR++, new JLabel(STRINGS[35]), spacing3Field);
        grid.addSimple(nR++, new JLabel(STRINGS[12]), spacing4Field);

        grid.addSimple(nR++, new JLabel(STRINGS[30]), windowField);
        grid.addSimple(nR++, new JLabel(STRINGS[34]), timeWindowField);


        // fillers
        editorWidget.addStretch(10);

        getParametersFromWidget();
      }

      return editorWidget;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
      throw e;
    }
  }



  
// work
  // process input ensembles to output ensemble
  protected void work(Ensemble ensemble) throws Exception
  {
    int guard = SyntheticGuard.flag();
    try
    {
      // set output
      outputEnsemble = ensemble;

      // get parameters from interface
      getParametersFromWidget();

      // get parameters from interface
      baseDistance  = parameters.double_get( STRINGS[23],     100);
      stepDistance  = parameters.double_get( STRINGS[25],     400);

      sampleWindow  = parameters.double_get( STRINGS[40], 3000);
      timeWindow    = parameters.double_get( STRINGS[42],   1500);

      spacing1      = parameters.double_get( STRINGS[8],   3000);
      spacing2      = parameters.double_get( STRINGS[0],   5000);
      gap1          = parameters.double_get( STRINGS[17],    500);
      spacing3      = parameters.double_get( STRINGS[9],   7000);
      gap2          = parameters.double_get( STRINGS[45],    500);
      spacing4      = parameters.double_get( STRINGS[20],10000);


      double sampleSpacing = 4;
      int nSamples = (int) (0.5 + (sampleWindow / sampleSpacing));
      float[] samp = new float[ nSamples];


      // header word indices
      int  sourceXWordIndex = ensemble.dictionary().getEntryIndex( STRINGS[10],  STRINGS[32]);
      int  sourceYWordIndex = ensemble.dictionary().getEntryIndex( STRINGS[11],  STRINGS[46]);
      int  offsetTWordIndex = ensemble.dictionary().getEntryIndex( STRINGS[11],  STRINGS[38]);

      int receiverXWordIndex = ensemble.dictionary().getEntryIndex(STRINGS[18], STRINGS[26]);
      int receiverYWordIndex = ensemble.dictionary().getEntryIndex(STRINGS[33], STRINGS[19]);
      int offsetTWordIndex2  = ensemble.dictionary().getEntryIndex(STRINGS[33], STRINGS[50]);


      for( int trIndex=0; trIndex<ensemble.traceCount(); trIndex++)
      {
        EnsembleTrace trace = ensemble.trace( trIndex);
        if(guard == 0) return;

        // reset to zero
        for( int i=0; i< samp.length; i++)  samp[i] = 0;


        // compute offset
        double sx1 = trace.header().getDouble( sourceXWordIndex);
        double sy1 = trace.header().getDouble( sourceYWordIndex);
        double rx1 = trace.header().getDouble( receiverXWordIndex);
        double ry1 = trace.header().getDouble( receiverYWordIndex);


        double dx = (rx1 - sx1);
        double dy = (ry1 - sy1);
        double offsetFromR = Math.sqrt(dx*dx + dy*dy);

        double sourceDepth = layerDepth(sx1, sy1);
        double receiverDepth = layerDepth(rx1, ry1);


        // store depths
        trace.header().putDouble( offsetTWordIndex, 5000 + sourceDepth);
        trace.header().putDouble( offsetTWordIndex2, 5000 + receiverDepth);

        // direct arrival
        addPulse(samp, (float)sampleSpacing, (float) (1000 * offsetFromR / spacing1), 100);


        // head wave of the second layer
        double sourceDelay = interceptDelay2(sourceDepth);
        double receiverDelay = interceptDelay2(receiverDepth);
        addPulse(samp, (float)sampleSpacing, (float) (sourceDelay + receiverDelay + 1000 * offsetFromR / spacing2), 100);


        // head wave of the third layer
        sourceDelay = interceptDelay3(sourceDepth);
        receiverDelay = interceptDelay3(receiverDepth);
        addPulse(samp, (float)sampleSpacing, (float) (sourceDelay + receiverDelay + 1000 * offsetFromR / spacing3), 100);


        // head wave of the fourth layer
        sourceDelay = interceptDelay4(sourceDepth);
        receiverDelay = interceptDelay4(receiverDepth);
        addPulse(samp, (float)sampleSpacing, (float) (sourceDelay + receiverDelay + 1000 * offsetFromR / spacing4), 100);


        // assign
        trace.data().insertArray(samp, samp.length);
        trace.data().setFirstSampleCoord(0);
        trace.data().setSampleInterval((float)sampleSpacing);
      }
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);

      // set error
      success = false;
      errorMessage = e.getMessage();
    }
  }


  // adds a damped cosine pulse centred at mSeconds
  protected void addPulse(float[] samp, float sampleSpacing, float mSeconds, float convMax)
  {
    int guard = SyntheticGuard.flag();
    try
    {
      for(int i = 0; i < samp.length; i++)
      {
        float timeX = (float)Math.abs(0.001 * (mSeconds - i * sampleSpacing));
        float response = (float)(Math.cos(timeX / 0.007F) * Math.exp(0.0 - timeX / 0.012F));

        samp[i] += convMax * response;
        if(guard == 0) return;
      }
    }
    catch(Exception e){ ExceptionMonitor.add(e); }
  }


  // depth of the first interface below a point; constant in this model
  protected double layerDepth(double x, double y)
  {
    try
    {
      return baseDistance;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
      return 400.0;
    }
  }


  // vertical two-way time through the layers
  protected double verticalTime(double depth)
  {
    try
    {
      return 1000.0 * (depth / spacing1 + gap1 / spacing2 + gap2 / spacing3);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
      return 0.0;
    }
  }


  // one-way intercept delay (ms) for the head wave of the second layer
  protected double interceptDelay2(double depth)
  {
    try
    {
      return 1000.0 * depth * Math.sqrt(spacing2 * spacing2 - spacing1 * spacing1) / (spacing2 * spacing1);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
      return 20.0;
    }
  }


  // one-way intercept delay (ms) for the head wave of the third layer
  protected double interceptDelay3(double depth)
  {
    try
    {
      double delay1 = 1000.0 * depth * Math.sqrt(spacing3 * spacing3 - spacing1 * spacing1) / (spacing3 * spacing1);
      double delay2 = 1000.0 * gap1 * Math.sqrt(spacing3 * spacing3 - spacing2 * spacing2) / (spacing3 * spacing2);
      return delay1 + delay2;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
      return 20.0;
    }
  }


  // one-way intercept delay (ms) for the head wave of the fourth layer
  protected double interceptDelay4(double depth)
  {
    try
    {
      double delay1 = 1000.0 * depth * Math.sqrt(spacing4 * spacing4 - spacing1 * spacing1) / (spacing4 * spacing1);
      double delay2 = 1000.0 * gap1 * Math.sqrt(spacing4 * spacing4 - spacing2 * spacing2) / (spacing4 * spacing2);
      double delay3 = 1000.0 * gap2 * Math.sqrt(spacing4 * spacing4 - spacing3 * spacing3) / (spacing4 * spacing3);
      return delay1 + delay2 + delay3;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
      return 20.0;
    }
  }


  @Override
  public void actionPerformed(ActionEvent event)
  {
    try
    {
      getParametersFromWidget();
      broadcast(this, STRINGS[21]);
    }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }


// outputs
  public int outputCount(){ return 1; }

  public boolean outputValid(int index) throws Exception
  {
    if(index != 0) return false;
    return outputEnsemble != null;
  }

  public String outputName(int index) throws Exception
  {
    if(index == 0) return STRINGS[6];
    return STRINGS[39];
  }

  @Override
  public Ensemble output(int index) throws Exception
  {
    if(index == 0) return outputEnsemble;
    return null;
  }

  public void reloadEditorWidgetFromParams() {}
}
