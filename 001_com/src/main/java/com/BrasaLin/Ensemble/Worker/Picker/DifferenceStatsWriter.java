package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
    Writes the min, max and average absolute difference between two header columns to a file.
*/
public class DifferenceStatsWriter extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener
{
	protected boolean autoRefresh;
	protected boolean autoRun;
	protected boolean editable;

    
    GridLayoutWidget editorLayout = null;
    Ensemble ensemble;
    JLabel folderLabel;
    JTextField folderField;
    JButton browseButton;
    JButton runButton;
    JLabel referenceLabel;
    JLabel targetLabel;
    JTextField referenceField;
    JTextField targetField;
    
    
    static final String FOLDER_KEY;
    static final String REFERENCE_KEY;
    static final String TARGET_KEY;
    private static final String[] STRINGS;

    // Decodes the string table.
    static
    {
        String[] table = new String[30];
        java.util.Arrays.fill(table, "");
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\b';
        int position = -1;
        int key = 82;
        boolean lastSegment = false;
        while (dataLength > 0)
        {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 12;
                        break;
                    case 1:
                        mask = 3;
                        break;
                    case 2:
                        mask = 83;
                        break;
                    case 3:
                        mask = 66;
                        break;
                    case 4:
                        mask = 77;
                        break;
                    case 5:
                        mask = 21;
                        break;
                    default:
                        mask = 118;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            table[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength)
            {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastSegment)
            {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0006';
            position = -1;
            key = 22;
            lastSegment = true;
        }
        STRINGS = table;
        TARGET_KEY = STRINGS[4];
        FOLDER_KEY = STRINGS[18];
        REFERENCE_KEY = STRINGS[26];
    }
    

    public DifferenceStatsWriter()
    {
        autoRun = false;
        autoRefresh = false;
        title = STRINGS[1];
        category = STRINGS[25];
        description = STRINGS[27];
        this.editable = true;
    }

    @Override public String uniqueID(){ return STRINGS[8]; }

    @Override public boolean hasEditorWidget(){ return true; }
    
    @Override public JComponent editorWidget() throws Exception
    {
        if (editorLayout == null)
        {
            editorLayout = new GridLayoutWidget(3);
            folderLabel = editorLayout.createLabel(STRINGS[16], 0, 0);
            folderField = editorLayout.createTextField("", 0, 1, 1, 1, 1, 1);
            browseButton = editorLayout.createButton(STRINGS[21], this, 0, 2);

            referenceLabel = editorLayout.createLabel(STRINGS[2], 1, 0);
            referenceField = editorLayout.createTextField(STRINGS[0], 1, 1, 1, 1, 1, 1);
            
            targetLabel = editorLayout.createLabel(STRINGS[7], 2, 0);
            targetField = editorLayout.createTextField(STRINGS[23], 2, 1, 1, 1, 1, 1);
            
            runButton = editorLayout.createButton(STRINGS[13], this, 3, 0);

            // Default output path built from a system property.
            String path = System.getProperty( STRINGS[9] );
            String remainingPath = STRINGS[5];

            String suggestedPath = path + remainingPath;
            folderField.setText(suggestedPath);

            applyParameters(false);
        }
        return editorLayout;
    }
    

    @Override public void handleParameterWidgetChanged(Object widget){}
    
    protected void applyParameters(boolean isChanged)
    {
        try
        {
            parameters.string_put( FOLDER_KEY, folderField.getText());
            parameters.string_put( REFERENCE_KEY, referenceField.getText());
            parameters.string_put( TARGET_KEY, targetField.getText());

            if (isChanged)
            {
                broadcast(this, STRINGS[3]);
            }
        }
        catch(Exception ex){ ExceptionMonitor.add(ex); }
    }
    
	
    @Override public void getParametersFromWidget() 
	{
        try
        {
            if (editorLayout == null){ return; }
            applyParameters(false);
        }
        catch(Exception ex){ ExceptionMonitor.add(ex); }
    }
    

    // ================
    // PRIMARY   W O R K
    // ================
    @Override protected void work(Ensemble ensemble_in) throws Exception
    {
        EnsembleHeaderDictionary dictionary;
        int referenceIndex;
        int targetIndex;
        double sumTotal=0.0;
        double inactiveCount = 0.0;
        
        float maxDiff = -Float.MAX_VALUE;
        float minDiff = Float.MAX_VALUE;

        try
        {
            ensemble = ensemble_in;
            dictionary = ensemble_in.dictionary();

        	boolean atFirstTrace = false;
        	boolean lastTrace = false;
        	
        	int atFirstTrace_indx = dictionary.getEntryIndex( STRINGS[10], STRINGS[15]);
        	int lastTrace_indx = ensemble_in.dictionary().getEntryIndex( STRINGS[6], STRINGS[28]);
        	int inactiveTrace_indx = ensemble_in.dictionary().getEntryIndex(STRINGS[24], STRINGS[28]);
        	
        	String reference = parameters.string_get(STRINGS[20]);
        	String target  = parameters.string_get(STRINGS[14]);
        	String outputPath = parameters.string_get(STRINGS[12]);
        	
        	referenceIndex = ensemble_in.dictionary().getEntryIndex( STRINGS[19], reference);
        	targetIndex = ensemble_in.dictionary().getEntryIndex( STRINGS[19], target);

            // Go thru every trace in the ensemble.
            int traceCount = ensemble_in.traceCount();
            for (int traceN = 0; traceN < traceCount; traceN++)
            {
            	EnsembleTrace trace = ensemble_in.trace(traceN);
            	Column_Abstract column = trace.header();
            
            	atFirstTrace = (column.getBool(atFirstTrace_indx));
            	lastTrace = (column.getBool(lastTrace_indx));
            	boolean inactive = column.getBool(inactiveTrace_indx);
            
            	if (atFirstTrace || lastTrace || inactive) continue;
            	else
            	{
            	float refValue = column.getFloat(referenceIndex);
            	float targetValue = column.getFloat(targetIndex);
            	
            	float diffValue = refValue - targetValue;
            	float diffAbs = Math.abs(diffValue);
            	if (diffAbs < minDiff){minDiff = diffAbs;}
            	if (diffAbs > maxDiff){maxDiff = diffAbs;}
            	sumTotal +=diffAbs;
            	inactiveCount +=1.0;
            	}
            } // for int traceN = 0
            if (inactiveCount > 0)
            {
            double aveDiff = sumTotal/inactiveCount;
            	
            FileWriter text = new FileWriter(outputPath, false);
            PrintWriter table = new PrintWriter(text);
            table.printf(STRINGS[29], minDiff, maxDiff, aveDiff);
            table.close();
            text.close();
            } 
        }
        catch(Exception ex)
        {
        	ExceptionMonitor.add(ex);
            success = false;
            errorMessage = ex.getMessage();
        }
    }
    
    
    // ================
    // OUTPUT SIGNALS
    // ================
    @Override public int outputCount(){ return 1; } 
    @Override public String outputName( int port) throws Exception
    { 
        if (port==0){ return STRINGS[11]; }
        return STRINGS[22];
    }
    @Override public boolean outputValid( int port) throws Exception
    {
        if( port != 0){ return false; }
        return ensemble != null;
    }
    @Override public Ensemble output( int port) throws Exception
    {
        if (port==0){ return ensemble; }
        return null;
    }
    
    
    //  ===============
    //  EVENT   I N T E R F A C E S
    // ================
    @Override public void actionPerformed( ActionEvent evt)
    {
        try
        {
            if (evt.getSource() == browseButton)
            {
                String path = Tools_Chooser.getSaveFileName( STRINGS[17]);
                folderField.setText( path);
                applyParameters(true);
            }
            if (evt.getSource() == runButton)
            {   	
            }
        }
        catch(Exception ex){ ExceptionMonitor.add(ex); }
    }
       
    @Override public void itemStateChanged( ItemEvent evt)
    {
    }
    
     @Override public void handleGenericObjectListener(Object sender, Object param)
    {
    }

    public void reloadEditorWidgetFromParams()
    {
    }

}
