package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.ParameterManager;
import com.SoldeBex.Windows.Parameter.Parameter_Grid;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ChartEventHandler;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Java2D.ColorPickerPanel;
import com.BrasaLin.Windows.Java2D.ChartPanel2;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class SyntheticPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener
{
  protected ParameterManager firstParameters;
  protected String firstSection;
  protected JButton firstButton;

  protected ParameterManager secondParameters;
  protected String secondSection;
  protected JButton secondButton;

  protected ParameterManager thirdParameters;
  protected String thirdSection;
  protected JButton thirdButton;
  protected JButton scaleButton;
  protected JButton clearSeriesButton;
  protected JButton editValueButton;
  protected JButton openButton;
  protected JButton saveButton;

  protected ParameterManager chartParameters;
  protected String chartSection;
  protected JButton generateButton;

  protected ColorPickerPanel chartView;
  protected SyntheticDataset dataset;
  protected ChartEventHandler eventHandler;
  protected PolygonPaintable series;

  private static boolean suppressed;
  private static final String[] strings;

  // Decodes the string table from two encoded pools of length-prefixed segments.
  static
  {
    String[] decoded = new String[68];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String pool = "";
    int poolLength = "".length();
    char segmentLength = '\u0004';
    setSuppressed(true);
    int index = -1;
    int key = 121;
    boolean secondPool = false;

    while (poolLength > 0)
    {
      ++index;
      char[] chars = pool.substring(index, index + segmentLength).toCharArray();

      for (int j = 0; j < chars.length; ++j)
      {
        int mask;

        switch (j % 7)
        {
          case 0:
            mask = 108;
            break;
          case 1:
            mask = 115;
            break;
          case 2:
            mask = 81;
            break;
          case 3:
            mask = 124;
            break;
          case 4:
            mask = 95;
            break;
          case 5:
            mask = 121;
            break;
          default:
            mask = 115;
            break;
        }

        chars[j] = (char) (chars[j] ^ (key ^ mask));
      }

      decoded[count++] = new String(chars).intern();

      if ((index += segmentLength) < poolLength)
      {
        segmentLength = pool.charAt(index);
        continue;
      }

      if (secondPool)
        break;

      pool = "";
      poolLength = "".length();
      segmentLength = '\u0005';
      index = -1;
      key = 76;
      secondPool = true;
    }

    strings = decoded;
  }

  public SyntheticPanel()
  {
    super(JSplitPane.HORIZONTAL_SPLIT);
    String[] table = strings;

    firstSection = table[4];
    secondSection = table[38];
    thirdSection = table[26];
    chartSection = table[61];

    dataset = new SyntheticDataset();
    
    try
    {
      JTabbedPane tabs = new JTabbedPane();
      
      LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
      LinearLayoutWidget vert = layout.createVertical(0, table[63], 0);
      firstParameters = new ParameterManager(null);

      Parameter_Grid pg = firstParameters.create_Parameter_Grid(firstSection, table[29]);
      pg.addRow(table[58], table[18], table[28]);
      pg.addRow(table[8], table[2], table[22]);
      pg.addRow(table[46], table[31], table[0]);
      pg.addRow(table[6], table[45], table[60]);

      vert.addComponent(firstParameters.editor(), 0);
      firstButton = vert.createButton(table[33], this, 0);

      vert = layout.createVertical(0, table[50], 0);
      secondParameters = new ParameterManager(null);

      pg = secondParameters.create_Parameter_Grid(secondSection, table[55]);
      pg.addRow(table[37], table[19], table[20]);
      pg.addRow(table[53], table[17], table[34]);
      pg.addRow(table[64], table[47], "");
      pg.addRow(table[7], table[15], table[9]);
      pg.addRow(table[11], table[42], table[24]);

      vert.addComponent(secondParameters.editor(), 0);
      secondButton = vert.createButton(table[36], this, 0);

      vert = layout.createVertical(0, table[16], 0);
      thirdParameters = new ParameterManager(null);

      pg = thirdParameters.create_Parameter_Grid(thirdSection, table[55]);
      pg.addRow(table[52], table[30], table[62]);

      vert.addComponent(thirdParameters.editor(), 0);
      thirdButton = vert.createButton(table[56], this, 0);
      scaleButton = vert.createButton(table[39], this, 0);

      editValueButton = layout.createButton(table[5], this, 0);
      clearSeriesButton = layout.createButton(table[10], this, 0);
      layout.addStretch(10);

      openButton = layout.createButton(table[40], this, 0);
      saveButton = layout.createButton(table[67], this, 0);
      layout.addStretch(10);

      tabs.addTab(table[1], layout);

      layout = LinearLayoutWidget.vert(0, null);
      vert = layout.createVertical(0, table[13], 0);
      chartParameters = new ParameterManager(null);

      pg = chartParameters.create_Parameter_Grid(chartSection, table[55]);
      pg.addRow(table[12], table[25], table[32]);
      pg.addRow(table[23], table[65], table[27]);

      vert.addComponent(chartParameters.editor(), 0);
      generateButton = vert.createButton(table[35], this, 0);
    
      layout.addStretch(10);
      
      tabs.addTab(table[51], layout);

      this.setLeftComponent(tabs);

      chartView = new ColorPickerPanel(false);
      this.setRightComponent(chartView);

      eventHandler = new ChartEventHandler();
      eventHandler.addListener(this);
      eventHandler.recordPolygon = true;

      refreshChart();
      setupChart();
      
      Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  public void handleGenericObjectListener(Object sender, Object data)
  {
    boolean suppressedBefore = SyntheticPanel.isSuppressed();

    try
    {
      if (sender == eventHandler)
      {
        if (eventHandler.busy)
          return;

        if (eventHandler.ready == false)
          return;

        int count = eventHandler.getCount();

        if (eventHandler.getCount() < 3)
          return;

        series = new PolygonPaintable();

        series.xs = new double[count];
        series.ys = new double[count];
        series.fillColor = new Color(100, 100, 100, 100);

        for (int i = 0; i < count; ++i)
        {
          series.xs[i] = eventHandler.getX(i);
          series.ys[i] = eventHandler.getY(i);

          if (!suppressedBefore)
            return;
        }

        refreshChart();
      }
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  protected void setupChart()
  {
    try
    {
      ChartPanel2 chart = chartView.getPlot();

      chart.invalidatePlot();
      chart.autoScaleX();
      chart.addEventHandler(eventHandler);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  protected void refreshChart()
  {
    try
    {
      ChartPanel2 chart = chartView.getPlot();

      chart.clearData();
      chart.addSeries(dataset, -9999);

      if (series != null)
        chart.addSeries(series, -9999);

      chart.getPixelMapper().setInverted(ViewTransform.BasemapLayer.Inverted);
      chart.fitToData();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  public void actionPerformed(ActionEvent e)
  {
    try
    {
      if (e.getSource() == openButton)
      {
        String name = Tools_Chooser.getFileName();

        if (name == null)
          return;

        dataset.load(name);
        refreshChart();
      }

      if (e.getSource() == saveButton)
      {
        String name = Tools_Chooser.getSaveFileName(strings[59]);

        if (name == null)
          return;

        dataset.save(name);
        refreshChart();
      }

      if (e.getSource() == scaleButton)
      {
        if (series == null)
          return;

        double multiplier = thirdParameters.getGridDouble(thirdSection, strings[43],
            0.0, 0.0, 50.0);

        dataset.scaleSeries(series, multiplier);
        refreshChart();
      }

      if (e.getSource() == thirdButton)
      {
        double multiplier = thirdParameters.getGridDouble(thirdSection, strings[43],
            0.0, 0.0, 50.0);

        dataset.setNoise(multiplier);
        refreshChart();
      }

      if (e.getSource() == generateButton)
      {
        double spreadX = chartParameters.getGridDouble(chartSection, strings[21],
            2000.0, 500.0, 5000.0);

        double spreadY = chartParameters.getGridDouble(chartSection, strings[44],
            2000.0, 500.0, 5000.0);

        dataset.generate(strings[14], spreadX, 0.001 * spreadY,
            25.0, 50.0, 1111);

        refreshChart();
      }

      if (e.getSource() == editValueButton)
      {
        if (series == null)
          return;

        String dialog = strings[54];
        String dialog2 = strings[42];
        String response = JOptionPane.showInputDialog(null, dialog, dialog2, JOptionPane.PLAIN_MESSAGE);

        if (response == null)
          return;

        double center = Tools_Widget.extractDouble(response, 2000.0, 1000.0, 6000.0);

        dataset.editValue(series, center);
        refreshChart();
      }

      if (e.getSource() == clearSeriesButton)
      {
        series = null;
        refreshChart();
      }

      if (e.getSource() == secondButton)
      {
        double from = secondParameters.getGridDouble(secondSection, strings[19],
            0.0, 0.0, 20000.0);

        double to = secondParameters.getGridDouble(secondSection, strings[17],
            from + 10.0, from + 5.0, from + 100000.0);

        double startY = secondParameters.getGridDouble(secondSection, strings[48],
            0.0, 0.0, 6000.0);

        double endY = secondParameters.getGridDouble(secondSection, strings[3],
            startY + 10.0, startY + 10.0, 226000.0);
        
        double center = secondParameters.getGridDouble(secondSection, strings[42], 2000.0,
            1000.0, 6000.0);

        dataset.generateFromValues(from, to, startY, endY, center);

        refreshChart();
      }

      if (e.getSource() == firstButton)
      {
        double maxY = firstParameters.getGridDouble(firstSection, strings[66], 5000.0,
            1000.0, 20000.0);

        double rangeY = firstParameters.getGridDouble(firstSection, strings[57], 3000.0,
            600.0, 20000.0);

        double rangeX = firstParameters.getGridDouble(firstSection, strings[49], 1500.0,
            1000.0, 5000.0);

        double slope = firstParameters.getGridDouble(firstSection, strings[41], 5000.0,
            1000.0, 5000.0);

        dataset.generateFromRanges(maxY, rangeY, rangeX, slope);

        refreshChart();
      }
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  public static void setSuppressed(boolean isSuppressed)
  {
    suppressed = isSuppressed;
  }

  public static boolean isSuppressed()
  {
    return suppressed;
  }

  public static boolean isNotSuppressed()
  {
    if (isSuppressed() == false)
      return true;
    else
      return false;
  }
}
