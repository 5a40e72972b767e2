package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationTab;
import com.BrasaLin.Windows.Java2D.ChartPanel;
import com.BrasaLin.Windows.Java2D.ChartPanel2;
import com.BrasaLin.Windows.Java2D.IntegerSpinner;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class QueryChartPane extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ItemListener, ApplicationTab
{
    protected ArrayList<RowControls> rows=new ArrayList<>();
    protected IntegerSpinner blueWidth=new IntegerSpinner();
    protected IntegerSpinner redWidth=new IntegerSpinner();
    protected JTextField sizeField=new JTextField("");
    protected JComboBox<String> rowSelector=new JComboBox<String>();
    protected ComboStringListWrapper seriesCombo=new ComboStringListWrapper();
    protected JButton loadButton;
    protected JButton drawButton;
    protected int rowCount=5;
    protected ChartPanel chart;
    private static final String[] strings;

    // Decodes the string table.
    static
    {
        String[] decoded=new String[21];
        java.util.Arrays.fill(decoded, "");
        int index=0;
        String source="";
        int sourceLength="".length();
        char chunkLength='\u0006';
        int position=-1;
        outer: while (sourceLength > 0)
        {
            int key=100;
            position++;
            String chunk=source.substring(position, position+chunkLength);
            int pass=-1;
            while (true)
            {
                char[] chars=chunk.toCharArray();
                int charCount=chars.length;
                int pos=0;
                while (true)
                {
                    if (charCount<=pos)
                    {
                        String value=new String(chars).intern();
                        switch (pass)
                        {
                            case 0:
                                decoded[index++]=value;
                                if ((position+=chunkLength)<sourceLength)
                                {
                                    chunkLength=source.charAt(position);
                                    break;
                                }
                                break outer;
                            default:
                                decoded[index++]=value;
                                if ((position+=chunkLength)<sourceLength)
                                {
                                    chunkLength=source.charAt(position);
                                    continue outer;
                                }
                                source="";
                                sourceLength="".length();
                                chunkLength='\u000f';
                                position=-1;
                                break;
                        }
                        key=116;
                        position++;
                        chunk=source.substring(position, position+chunkLength);
                        pass=0;
                        break;
                    }
                    int mask;
                    switch (pos%7)
                    {
                        case 0: mask=116; break;
                        case 1: mask=76; break;
                        case 2: mask=95; break;
                        case 3: mask=37; break;
                        case 4: mask=21; break;
                        case 5: mask=81; break;
                        default: mask=59; break;
                    }
                    chars[pos]=(char)(chars[pos]^(key^mask));
                    pos++;
                }
            }
        }
        strings = decoded;
    }
    
    @Override public String getDisplayName() {return strings[2];}
    @Override public String getDescription2() {return strings[1];}
    @Override public String getTooltip() {return strings[16];}
    @Override public boolean isClosable() {return false;}
    
    public QueryChartPane()
    {
        super(JSplitPane.HORIZONTAL_SPLIT);        
        try
        {
            chart=new ChartPanel(this.rowCount);
            this.chart.setRowCount(3);
            this.chart.setAutoScaleEnabled(false);
            this.setLeftComponent(buildControls());
            this.setRightComponent(chart);
            loadSeriesNames();                    
        }
        catch (Exception ex) {ExceptionMonitor.add(ex);}
    }
    protected JComponent buildControls()
    {
        boolean stopEarly=FlowFlags.isSecondarySet();
        try
        {
            int n=0;
            LinearLayoutWidget w=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);                        
            loadButton=w.createButton(strings[9], this, 0);
            drawButton=w.createButton(strings[15], this, 0);            
            GridLayoutWidget pair=w.createGridLayoutWidget(0, strings[18], 0);
            n=0; pair.addSimple(n++, new JLabel(strings[5]), rowSelector);
            pair.addSimple(n++, new JLabel(strings[4]), seriesCombo);
            pair.addSimple(n++, new JLabel(strings[8]), sizeField);
            pair.addSimple(n++, new JLabel(strings[19]), blueWidth);
            pair.addSimple(n++, new JLabel(strings[10]), redWidth);
            this.seriesCombo.setPreferredSelected(strings[7]);
            this.seriesCombo.listener().addListener(this);            
            this.rowSelector.addItemListener(this);
            
            pair=w.createGridLayoutWidget(0, strings[3], 0);
            for (int row=0;row<this.rowCount;row++)
            {
                this.rowSelector.addItem(Integer.toString(row+1));
                RowControls row0=new RowControls(this,this);                
                pair.addSimple(row, row0.tableCombo, row0.redCheck, row0.blueCheck,10,0,0);
                row0.blueCheck.setSelected(true);
                row0.redCheck.setSelected(true);
                rows.add(row0);
                if (stopEarly) return w;
            }
            this.rowSelector.setSelectedIndex(2);
            w.addStretch(10);           
            Tools_FontChanger.changeSizeOfFont(w,-2,null,true);
            return w;
        }
        catch (Exception ex) {ExceptionMonitor.add(ex); return null;}
    }

    
    protected void drawAllSeries()
    {
        boolean stopEarly=FlowFlags.isSecondarySet();
        try
        {
            for (int row=0;row<=this.rowSelector.getSelectedIndex();row++)
            {
                this.drawRow(row);
                if (stopEarly) return;
            }  
            this.chart.redraw();
        }
        catch (Exception ex) {ExceptionMonitor.add(ex);}
    }
    protected void drawRow(int row)
    {
        try
        {
            RefractionContext lib=RefractionContext.getInstance();            
            RowControls row0=this.rows.get(row);
            ChartPanel2 panel=this.chart.getPanel(row);
            panel.getPixelMapper().setMode(ViewTransform.BasemapLayer.Normal);
            panel.clearData();
            String seriesName=seriesCombo.getSelectedString();
            String groupName=row0.tableCombo.getSelectedString();
            Table_Abstract data;
            if (row0.redCheck.isSelected())
            {
                panel.addSeries(new GridPaintable(),-9999);
                String SQL=String.format(strings[20],seriesName,groupName,strings[0],strings[17]);
                data=lib.getDatabase().queryTable(strings[17],SQL,Pecos.NO_ROW_LIMIT);
                row0.redSeries=new PointLayer();
                row0.redSeries.visible=true;
                row0.redSeries.setData(data);
                row0.redSeries.setSeriesName(seriesName);
                row0.redSeries.setGroupName(groupName);
                row0.redSeries.size=Tools_Widget.extractInteger(this.sizeField,3,1,500);
                row0.redSeries.lineWidth=this.redWidth.getValue();
                row0.redSeries.color=Color.RED;
                panel.addSeries(row0.redSeries,-9999);
            }
            if (row0.blueCheck.isSelected())
            {
                String SQL=String.format(strings[6],seriesName,groupName,strings[13],strings[12]);
                data=lib.getDatabase().queryTable(strings[12],SQL,Pecos.NO_ROW_LIMIT);
                row0.blueSeries=new PointLayer();
                row0.blueSeries.visible=true;
                row0.blueSeries.setData(data);
                row0.blueSeries.setSeriesName(seriesName);
                row0.blueSeries.setGroupName(groupName);
                row0.blueSeries.size=Tools_Widget.extractInteger(this.sizeField,3,3,21);
                row0.blueSeries.lineWidth=this.blueWidth.getValue();
                row0.blueSeries.color=Color.BLUE;
                panel.addSeries(row0.blueSeries,-9999);            
            }                                        
        }
        catch (Exception ex) {ExceptionMonitor.add(ex);}
    }    
    protected void loadSeriesNames()
    {
        boolean fullRun=FlowFlags.isPrimarySet();
        try
        {
            RefractionContext lib=RefractionContext.getInstance();
            DatabaseConnection d=lib.getDatabase();
            ArrayList<String> layers=d.queryStringList(strings[14],strings[11]);            
            for (RowControls row: this.rows)
            {
                row.tableCombo.setStringArray(layers);
                if (!fullRun) return;
            }
            this.seriesCombo.setStringArray(layers);            
        }
        catch (Exception ex) {ExceptionMonitor.add(ex);}
    }

    @Override public void handleGenericObjectListener(Object source, Object message) {} 
    @Override public void itemStateChanged(ItemEvent e)
    {
        try
        {
            if (e.getSource()==rowSelector)
            {
                this.chart.setRowCount(this.rowSelector.getSelectedIndex()+1);
            }
        }
        catch (Exception ex) {ExceptionMonitor.add(ex);}                
    }    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            RefractionContext.getInstance();
            if (e.getSource()==this.loadButton)
            {
                loadSeriesNames();
                return;
            }
            if (e.getSource()==this.drawButton)
            {
                drawAllSeries();
                return;
            }

        }
        catch (Exception ex) {ExceptionMonitor.add(ex);}
    }
    protected class RowControls
    {
        public JCheckBox redCheck,blueCheck;
        public ComboStringListWrapper tableCombo;
        protected PointLayer redSeries,blueSeries;        
        private static final String[] labels;

        // Decodes the checkbox labels.
        static
        {
            String[] decoded=new String[2];
            java.util.Arrays.fill(decoded, "");
            int index=0;
            String source="";
            int sourceLength="".length();
            char chunkLength='\u0003';
            int position=-1;
            outer: while (sourceLength > 0)
            {
                position++;
                char[] chars=source.substring(position, position+chunkLength).toCharArray();
                int charCount=chars.length;
                int key=118;
                int pos=0;
                while (true)
                {
                    if (charCount<=pos)
                    {
                        String value=new String(chars).intern();
                        decoded[index++]=value;
                        if ((position+=chunkLength)<sourceLength)
                        {
                            chunkLength=source.charAt(position);
                            break;
                        }
                        break outer;
                    }
                    int mask;
                    switch (pos%7)
                    {
                        case 0: mask=90; break;
                        case 1: mask=18; break;
                        case 2: mask=100; break;
                        case 3: mask=22; break;
                        case 4: mask=77; break;
                        case 5: mask=68; break;
                        default: mask=62; break;
                    }
                    chars[pos]=(char)(chars[pos]^(key^mask));
                    pos++;
                }
            }
            labels = decoded;
        }

        public RowControls (ActionListener alistener, GenericObjectListener.Listener listener)        
        {
            boolean fullRun=FlowFlags.isPrimarySet();
            redCheck=new JCheckBox(labels[1]); blueCheck=new JCheckBox(labels[0]);
            tableCombo=new ComboStringListWrapper();            
            redCheck.addActionListener(alistener); blueCheck.addActionListener(alistener);
            tableCombo.listener().addListener(listener);
            if (!fullRun)
            {
                int count=RefractionContext.getCounter();
                count++;
                RefractionContext.setCounter(count);
            }
        }
    }
}
