package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.CounterFields;
import com.BrasaLin.Echos.DataColumn;
import com.BrasaLin.Echos.EchoCalculator;
import com.BrasaLin.Echos.EchosBridge;
import com.BrasaLin.Echos.EchosConfig;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

@SuppressWarnings("unchecked")
public class SeismicWizard
{	
    /** holds the WizardDialog for this wizard */
    WizardDialog wizard;
    /** holds the SurveyPage for the Shot geometry */
    SurveyPage shotStep;
    /** holds the SurveyPage for the Receiver geometry */
    SurveyPage recStep;
    /** holds the Parameter Page */
    LoginPage parameterStep;
    /** holds the Geometry Page */
    ChoicePage geometryStep;
    /** holds the File Page */
    TextEntryPage fileStep;
    /** holds all of the steps in this wizard */
    ArrayList<WizardDialog.WizardPage> steps;
    /** holds application settings */
    EchoSession settings;
    /** This is the object that manages storage of the project's geometry.  It is passed in the constructor.
     */
    EchoTableSource tableSource;
    /** holds the project Name */
    String projectName;
    
    /**
     * This create a Wizard without the File page
     * @param projectName the project name
     * @param title the title stored in the settings
     * @param misc passed to the geometry calculator
     * @param dampener passed to the geometry calculator
     * @param index the index stored in the settings
     * @param tables the places in which we store geometry
     */
    public SeismicWizard(String projectName, String title, String misc, String dampener, int index, EchoTableSource tables)
	{
	    try
	    {
		this.projectName = projectName;
		init(false, title, misc, dampener, index, tables);
	    }
	    catch(Exception e)
	    {
		ExceptionMonitor.add(e);
	    } 
	}
    
    /**
     * This create a Wizard with the File page and an empty title
     * @param projectName the project name
     * @param misc passed to the geometry calculator
     * @param dampener passed to the geometry calculator
     * @param index the index stored in the settings
     * @param tables the places in which we store geometry
     */
    public SeismicWizard(String projectName, String misc, String dampener, int index, EchoTableSource tables)
    {
	try
	{
	    this.projectName = projectName;
	    init(true, "", misc, dampener, index, tables);
	}
	catch(Exception e)
	{
	    ExceptionMonitor.add(e);
	}
    }
    
    /**
     * This create a Wizard
     * @param fileGen Whether to add the File page to the wizard
     * @param title the title stored in the settings
     * @param misc passed to the geometry calculator
     * @param dampener passed to the geometry calculator
     * @param index the index stored in the settings
     * @param tables the places in which we store geometry
     */
    void init(boolean fileGen, String title, String misc, String dampener, int index, EchoTableSource tables)
    {
	try
	{
	    tableSource = tables;
    	    settings = new EchoSession();
	    settings.notes = title;
	    settings.subtitle = misc;
	    settings.title = dampener;
	    settings.lastIndex = index;
	    settings.currentQuestion = EchosConfig.createPrimaryConfig();
	    settings.nextQuestion = EchosConfig.createSecondaryConfig();
	    
	    parameterStep = new LoginPage(settings);
	    geometryStep = new ChoicePage(settings);
	    shotStep = new SurveyPage(true, strings[22], strings[29], settings, tableSource, false);
	    recStep = new SurveyPage(true, strings[7], strings[2], settings, tableSource, false);
	    
	    String fileLabel = strings[24];
	    fileStep = new TextEntryPage(strings[5], settings, tableSource, fileLabel);
	    steps = new ArrayList();
	    if(fileGen)
		steps.add(new WizardDialog.WizardPage(fileStep, strings[15], strings[6]));
	    steps.add(new WizardDialog.WizardPage(parameterStep, strings[27], strings[21]));
	    steps.add(new WizardDialog.WizardPage(geometryStep, strings[0], strings[10]));
	    steps.add(new WizardDialog.WizardPage(shotStep, strings[1], strings[9]));
	    steps.add(new WizardDialog.WizardPage(recStep, strings[3], strings[18]));
	}
	catch(Exception e)
	{
	    ExceptionMonitor.add(e);
	}
    }
    
    public String getTitle()
    {
	return settings.notes;
    }
    
    /**
     * This runs the wizard dialog
     * @return true, if the wizard was finished and the geometry was generated, and false otherwise
     */
    public boolean run()
    {
    	String[] flags = EchoSession.getStringTable();
    	
    	try
    	{
	    wizard = new WizardDialog(steps, strings[20], 800, 700);
	    wizard.display();
	    if(wizard.finished)
	    {
		CounterFields sCtrs = null, rCtrs = null; //holds the info returned from EchoCalculator.calculate
	        
		EchosConfig sFields, rFields; //holds the configuration from each survey page
		sFields = shotStep.getAnswerList();
		rFields = recStep.getAnswerList();
		boolean sFail = false, rFail = false; //determines if the calculations were successful
		Exception se = null, re = null; //holds any exceptions generated
		
		Table_Abstract sLine, rLocs; //holds the geometry Tables
		sLine = tableSource.getShotTable();
		rLocs = this.tableSource.getRecTable();
    
		int index = this.tableSource.findIndex(this.settings.notes);
		if(index < 0)
		    index = this.tableSource.findRecIndex(this.settings.notes);
		
		Table_Abstract sMisc = this.tableSource.getShotTableAt(index), rMisc = this.tableSource.getRecTableAt(index);
		String dampener = EchosBridge.findLineText(settings.lastIndex, settings.survey);
	        
		java.util.List<String> extraCols;
		
		try
		{
		    //get the counters from the geometry calculator
		    sCtrs = EchoCalculator.calculate(sLine, sMisc, sFields, settings.subtitle, dampener, settings.title);
		    
		    //append the extra fields to the geometry
		    java.util.List<DataColumn> cols = sFields.getExtraEntries();
		    extraCols = new ArrayList();
		    boolean complete = true;
		    for(DataColumn d : cols)
		    {
			String n = d.getName();
			try
			{
			    extraCols.add(n);
			    if(flags != null)
			    {
				complete = false;
				break;
			    }
			}
			catch(Exception e){throw wrapException(e);}
		    }
		    if(complete)
			tableSource.loadTable(sMisc, settings.notes, extraCols); //load the shotfile into the appropriate table
		}
		catch(Exception e)
		{
		    sFail = true;
		    se = e;
		    ExceptionMonitor.add(e);
		}	
		
		try
		{
		    if(!sFail)
		    {
			//get the counters from the geometry calculator
			rCtrs = EchoCalculator.calculate(rLocs, rMisc, rFields, settings.subtitle, dampener, settings.title);
			
			//append the extra fields to the geometry
			java.util.List<DataColumn> cols = rFields.getExtraEntries();
			extraCols = new ArrayList();
			boolean complete = true;
			for(DataColumn d : cols)
			{
			    String n = d.getName();
			    try
			    {
				extraCols.add(n);
				if(flags != null)
				{
				    complete = false;
				    break;
				}
			    }
			    catch(Exception e){throw wrapException(e);}
			}
			if(complete)
			    tableSource.loadTable(rMisc, settings.notes, extraCols); //load the recfile into the appropriate table
		    }
		}
		catch(Exception e)
		{
		    rFail = true;
		    re = e;
		    ExceptionMonitor.add(e);
		}
		
		try
		{
		    if(!sFail && !rFail)
		    {
			StringBuilder plw = new StringBuilder();
			plw.append(strings[17]);
			plw.append(strings[11] + Integer.toString(sCtrs.firstValue) + "\n");
			plw.append(strings[25] + projectName + strings[4] + Integer.toString(sCtrs.secondValue) + "\n");
			plw.append(strings[14] + Integer.toString(sCtrs.thirdValue) + "\n");
			plw.append(strings[12] + Integer.toString(sCtrs.fourthValue) + "\n");
			plw.append(strings[28] + Integer.toString(rCtrs.firstValue) + "\n");
			plw.append(strings[16] + projectName + strings[23] + Integer.toString(rCtrs.secondValue) + "\n");
			plw.append(strings[8] + Integer.toString(rCtrs.thirdValue) + "\n");
			plw.append(strings[13] + Integer.toString(rCtrs.fourthValue) + "\n");
			JOptionPane.showMessageDialog(null, plw.toString());
		    }
		}
		catch(Exception e){throw wrapException(e);}
		
		if(sFail)
                {
                    StringBuilder plw = new StringBuilder();
                    plw.append(strings[19]);
                    plw.append(se.getMessage());
                    JOptionPane.showMessageDialog(null, plw.toString());
                    return false;
                }
		if(rFail)
                {
                    StringBuilder plw = new StringBuilder();
                    plw.append(strings[26]);
                    plw.append(re.getMessage());
                    JOptionPane.showMessageDialog(null, plw.toString());
                    return false;
                }
			
		return true;
	    }
	}
	catch(Exception e)
	{
	    ExceptionMonitor.add(e);
	}
	return false;
    }
    
    private static Exception wrapException(Exception e) {return e;}
    
    private static final String[] strings = new String[30];
    static
    {
    	// two encoded segments: the first uses key 4, the second key 45
    	java.util.Arrays.fill(strings, "");
    	String data = "";
		int count = 0, length = data.length();
		char chunk = '\n';
		int key = 4;
		for(int pos = -1; length > 0;)
		{
			char[] chars = data.substring(++pos, pos + chunk).toCharArray();
			for(int i = 0; i < chars.length; i++)
			{
				int mask;
				switch(i % 7)
				{
					case 0: mask = 90; break;
					case 1: mask = 102; break;
					case 2: mask = 56; break;
					case 3: mask = 23; break;
					case 4: mask = 111; break;
					case 5: mask = 48; break;
					default: mask = 88; break;
				}
				chars[i] ^= key ^ mask;
			}
			strings[count++] = new String(chars).intern();
			if((pos += chunk) < length)
			{
				chunk = data.charAt(pos);
				continue;
			}
			if(key == 45) break;
			data = "";
			length = data.length();
			chunk = '\u0018';
			pos = -1;
			key = 45;
		}
    }
}
