/*
 * Builds a horizontal split panel for a three-input shear separation tool: the left side holds
 * file choosers, a sequence editor, display settings and three cross plots, and the right side
 * holds an ensemble display with sample and trace controls. Swing events arrive through
 * actionPerformed, stateChanged and itemStateChanged, while chooser, sequence, option and
 * time-window changes arrive through handleGenericObjectListener. updateFileStatus checks the
 * three inputs on a shared ShearProcessor and, when they agree on trace count, calls
 * refreshAnalysis. refreshAnalysis reads the widget values, converts the angles to radians, runs
 * processRange and feeds the pair plots. Paths and angles are written to a ParameterTree saved
 * under the project path, and the constructor must build both panels before it restores them.
 */
package com.BrasaLin.Windows.Shear;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.WindowLayoutable;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceEditorWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplay;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.ValueWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Provides the main panel for the shear analysis window.  Handles
 * GUI components and interactions.
 */
@SuppressWarnings("serial")
public class ShearPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener,  WindowLayoutable, ItemListener, ChangeListener
{
/**
 * Chooser for the first input file name
 */
protected FileChooserWidget          firstFileChooser;
/**
 * Chooser for the second input file name
 */
protected FileChooserWidget          secondFileChooser;
/**
 * Chooser for the third input file name
 */
protected FileChooserWidget          thirdFileChooser;
/**
 * Chooser for the fourth input file name
 */
protected FileChooserWidget          fourthFileChooser;
/**
 * Entry for the first angle used in the separation, in degrees
 */
protected JTextField                 phiField;
/**
 * Entry for the second angle used in the separation, in degrees
 */
protected JTextField                 psiField;
/**
 * Indicates if the first source file is available
 */
protected JLabel                     firstFileStatusLabel;
/**
 * Indicates if the second source file is available
 */
protected JLabel                     secondFileStatusLabel;
/**
 * Indicates if the third source file is available
 */
protected JLabel                     thirdFileStatusLabel;
/**
 * Status line for the fourth source file
 */
protected JLabel                     fourthFileStatusLabel;
/**
 * Indicates the status of the process for the current file entries
 */
protected JLabel                     statusLabel;
/**
 * Performs actual separation operations
 */
protected ShearProcessor analysisModel;
/**
 * File to where session parameters should be stored
 */
protected String                     parameterFilePath;
/**
 * User interface parameters 
 */
protected ParameterTree              parameters;
/**
 * Mathematical operations to be applied to traces
 */
protected SequenceEditorWidget       sequenceWidget;
/**
 * Chooser for the data mode shown for analysis traces
 */
protected JComboBox<String>          firstComboBox;
/**
 * Chooser for the analysis trace to show on the Ensemble window
 */
protected JComboBox<String>          secondComboBox;
/**
 * Options to use in the ensemble plot
 */
protected EnsembleOptionsWidget      ensemblePlot;
/**
 * Main plot viewer
 */
protected EnsembleDisplay       ensembleView;
/**
 * Size passed to the ensemble display
 */
protected int                        sampleCount;
/**
 * Number of ensembles to show
 */
protected int                        seriesCount;
/**
 * Entry for the first trace to process
 */
protected JTextField                 sliderValueField;
/**
 * Display for current plot sample count
 */
protected JTextField                 sampleField;
/**
 * Chooser for the portion of the three traces to show
 */
protected JSlider                    traceSlider;
/**
 * Marks if slider events should be ignored
 */
protected boolean                    ignoreSliderEvents;
/**
 * Chooser for the time window to use for the ensemble view
 */
protected ValueWidget                angleWidget;
/**
 * Cross plotter for the first and second inputs and rotated outputs
 */
protected TracePlotPanel             firstPairPanel;
/**
 * Cross plotter for the first and third inputs and rotated outputs
 */
protected TracePlotPanel             secondPairPanel;
/**
 * Cross plotter for the second and third inputs and rotated outputs
 */
protected TracePlotPanel             thirdPairPanel;
/**
 * Display for the name of the output file
 */
protected JTextField                 outputNameField;
/**
 * Button to choose the output file
 */
protected JButton                  browseButton;
/**
 * Button that starts the export
 */
protected JButton                  runButton;
/**
 * Displays progress of saving the output
 */
protected JProgressBar               progressBar;
/**
 * Window layout setting
 */
protected int                        index;

/**
 * Table of 59 labels and parameter keys, filled once by the static block below and indexed by
 * fixed positions everywhere in the panel.
 */
private static final String[]        STRINGS;

/**
 * Decodes the packed string table
 */
static
{
	// Every slot starts out filled, so an index that the loop never reaches yields a string rather
	// than null.
	String[]                   decoded = new String[59];
	java.util.Arrays.fill(decoded, "");
	int                        count = 0;
	String                     data = "";
	// chunkLength is the size of the first segment only; each later size is read from the
	// character that follows the previous segment.
	int                        chunkLength = 24;
	int                        key = 89;
	boolean                    lastSegment = false;
	int                        position = -1;
	
	// Each pass takes one segment, XORs every character with the key combined with a mask that
	// repeats every seven positions, and interns the result into the next slot.
	while (data.length() > 0)
	{
		// Steps over the length character; on the first pass it moves position from -1 to 0.
		position++;
		char[] chars = data.substring( position, position + chunkLength ).toCharArray( );
		for (int n = 0; n < chars.length; n++)
		{
			int mask;
			switch (n % 7)
			{
				case 0:  mask = 62;  break;
				case 1:  mask = 69;  break;
				case 2:  mask = 32;  break;
				case 3:  mask = 59;  break;
				case 4:  mask = 15;  break;
				case 5:  mask = 99;  break;
				default: mask = 103; break;
			}
			chars[n] = (char)(chars[n] ^ (key ^ mask));
		}
		decoded[count++] = new String( chars ).intern( );
		position += chunkLength;
		if (position < data.length( ))
		{
			// The character just past the segment supplies the next segment's length.
			chunkLength = data.charAt( position );
		}
		else if (lastSegment)
		{
			break;
		}
		else
		{
			// When the first block runs out, the loop restarts on a second block with its own
			// first length and key, and lastSegment makes the next run-out end the loop.
			data = "";
			chunkLength = '=';
			key = 119;
			lastSegment = true;
			position = -1;
		}
	}
	STRINGS = decoded;
}

/**
 * Re-reads all four chooser paths, clears the three processed ensembles, stores the paths, and
 * recomputes the status labels and the enabled flag. Processing runs only when the first three
 * inputs open and share one trace count; otherwise the method returns early after redrawing the
 * emptied view.
 */
protected void updateFileStatus( )
{
	try
	{
		statusLabel.setText( "" );

		// Clearing comes before the checks, so traces from earlier files are not left on screen
		// whether or not the new files pass.
		analysisModel.primaryGroup.processedEnsemble.clearTraces( false );
		analysisModel.secondaryGroup.processedEnsemble.clearTraces( false );
		analysisModel.tertiaryGroup.processedEnsemble.clearTraces( false );
		ensembleView.setEnsemble( 0, analysisModel.primaryGroup.processedEnsemble );
		ensembleView.setEnsemble( 1, analysisModel.secondaryGroup.processedEnsemble );
		ensembleView.setEnsemble( 2, analysisModel.tertiaryGroup.processedEnsemble );
		analysisModel.enabled = false;
		analysisModel.primarySegy.setFileName( firstFileChooser.getPath(), false );
		analysisModel.secondarySegy.setFileName( secondFileChooser.getPath(), false );
		analysisModel.tertiarySegy.setFileName( thirdFileChooser.getPath(), false );
		analysisModel.segyDictionary.setOpenFileName( fourthFileChooser.getPath() );
		parameters.string_put( STRINGS[24], firstFileChooser.getPath() );
		parameters.string_put( STRINGS[51], secondFileChooser.getPath() );
		parameters.string_put( STRINGS[26], thirdFileChooser.getPath() );
		parameters.string_put( STRINGS[14], fourthFileChooser.getPath() );
		// The save happens before validation, so paths that fail to open are still kept for the
		// next session.
		parameters.save( parameterFilePath );

		if (analysisModel.secondarySegy.isFileOK() == false)
		{
			secondFileStatusLabel.setText( STRINGS[8] );
			secondFileStatusLabel.setForeground( Color.red );
		}
		else
		{
			secondFileStatusLabel.setText( Integer.toString((int)analysisModel.secondarySegy.traceCount()) + STRINGS[27] );
			secondFileStatusLabel.setForeground( Color.blue );
		}	
		if (analysisModel.tertiarySegy.isFileOK() == false)
		{
			thirdFileStatusLabel.setText( STRINGS[48] );
			thirdFileStatusLabel.setForeground( Color.red );
		}
		else
		{
			thirdFileStatusLabel.setText( Integer.toString((int)analysisModel.tertiarySegy.traceCount()) + STRINGS[18] );
			thirdFileStatusLabel.setForeground( Color.blue );
		}
		if (analysisModel.primarySegy.isFileOK() == false)
		{
			firstFileStatusLabel.setText( STRINGS[48] );
			firstFileStatusLabel.setForeground( Color.red );
		}
		else
		{
			firstFileStatusLabel.setText( Integer.toString((int)analysisModel.primarySegy.traceCount()) + STRINGS[18] );
			firstFileStatusLabel.setForeground( Color.blue );
		}
		// First gate: each of the three inputs must open; the fourth chooser's file plays no part
		// in this check.
		analysisModel.enabled = analysisModel.primarySegy.isFileOK() && analysisModel.secondarySegy.isFileOK() && analysisModel.tertiarySegy.isFileOK();
		if (analysisModel.enabled == false)
		{
			statusLabel.setText( STRINGS[41] );
			statusLabel.setForeground( Color.red );
			setInputsEnabled();
			ensembleView.updateScaling();
			ensembleView.updatePlots();
			return;
		}
		// Second gate: equal trace counts. For example, counts of 500, 500 and 499 fail here and
		// show the mismatch status.
		analysisModel.enabled = (analysisModel.primarySegy.traceCount() == analysisModel.secondarySegy.traceCount()) && (analysisModel.primarySegy.traceCount() == analysisModel.tertiarySegy.traceCount());
		if (analysisModel.enabled == false)
		{
			statusLabel.setText( STRINGS[40] );
			statusLabel.setForeground( Color.red );
			setInputsEnabled();
			ensembleView.updateScaling();
			ensembleView.updatePlots();
			return;
		}
		statusLabel.setText( STRINGS[36] );
		statusLabel.setForeground( Color.blue );
		setInputsEnabled();
		// The slider resets to trace 1, and its upper bound comes from the third input, whose
		// count equals the others once the check above has passed.
		traceSlider.setValue( 1 );
		traceSlider.setMinimum( 1 );
		traceSlider.setMaximum( (int)analysisModel.tertiarySegy.traceCount() );
		sliderValueField.setText( "" );
		
		refreshAnalysis();
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
}
/**
 * Reads the sample count, trace number and both angles through extractInteger or extractDouble
 * with a default and bounds, saves the angles, then asks analysisModel to process that trace and
 * sample count into the ensemble view.
 */
protected void refreshAnalysis( )
{
	try
	{
		// beginUpdate and endUpdate bracket every change made to the view below.
		ensembleView.beginUpdate( );

		int                   traceNumber;

		// This local shadows the sampleCount field. The default is 100 within 10 to 1000, and the
		// trace number's default is 1 within 1 to 100000000.
		int sampleCount = Tools_Widget.extractInteger( sampleField, 100, 10, 1000 );
		traceNumber = Tools_Widget.extractInteger( sliderValueField, 1, 1, 100000000 );
		double phiAngle = Tools_Widget.extractDouble( phiField, 90.0, -360, 360 );
		double psiAngle = Tools_Widget.extractDouble( psiField, 90.0, -360, 360 );
		parameters.double_put( STRINGS[56], phiAngle );
		parameters.double_put( STRINGS[47], psiAngle );
		parameters.save( parameterFilePath );
		
		// Degrees become radians; for example, 90 gives PI/2, about 1.5708.
		analysisModel.azimuthAngle = Math.PI * phiAngle / 180.0;
		analysisModel.tiltAngle = Math.PI * psiAngle / 180.0;
		analysisModel.processRange( ensembleView, traceNumber, sampleCount );
		// Each pair plot gets trace 0 of two processed ensembles; a failure here is printed and
		// the view is still rescaled and redrawn.
		try
		{
			firstPairPanel.setTraces( analysisModel.primaryGroup.processedEnsemble.trace( 0 ), analysisModel.secondaryGroup.processedEnsemble.trace( 0 ) );
			secondPairPanel.setTraces( analysisModel.primaryGroup.processedEnsemble.trace( 0 ), analysisModel.tertiaryGroup.processedEnsemble.trace( 0 ) );
			thirdPairPanel.setTraces( analysisModel.secondaryGroup.processedEnsemble.trace( 0 ), analysisModel.tertiaryGroup.processedEnsemble.trace( 0 ) );
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		ensembleView.updateScaling();
		ensembleView.updatePlots();
		ensembleView.endUpdate();
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
}

/**
 * Mirrors analysisModel.enabled onto the slider and the two numeric fields, so they are usable
 * only while the three inputs are valid.
 */
protected void setInputsEnabled( )
{
	try
	{
		traceSlider.setEnabled( analysisModel.enabled );
		sliderValueField.setEnabled( analysisModel.enabled );
		sampleField.setEnabled( analysisModel.enabled );
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
}

@Override
public void stateChanged( ChangeEvent e )
{
	try
	{
		// Only slider moves are handled, and only while ignoreSliderEvents is false.
		if (e.getSource() != traceSlider)  return;
		if (ignoreSliderEvents)  return;
		int value = traceSlider.getValue( );
		// The field is synced first because refreshAnalysis reads the trace number from the field,
		// not from the slider.
		sliderValueField.setText( Integer.toString( value ) );
		refreshAnalysis( );
	}
	catch (Exception e1)
	{
		ExceptionMonitor.add( e1 );
	}	
}

protected void exportResults( )
{
	try
	{
		// The path is taken from the text field at click time, so a name typed by hand is used as
		// well as one chosen by browsing.
		analysisModel.outputPath = outputNameField.getText( );
		// saveToFile gets the progress bar to report on; errors go to ExceptionMonitor rather than
		// being printed.
		analysisModel.saveToFile( progressBar );
	}
	catch (Exception e)
	{
		ExceptionMonitor.add( e );
	}
}

@Override
public void actionPerformed( ActionEvent e ) 
{
	try
	{
		// Dispatches by event source: run exports, and browse changes the output name only when
		// the chooser returns a name.
		if (e.getSource( ) == runButton) 
		{
			exportResults( );
			return;
		}
		else if (e.getSource( ) == browseButton) 
		{
			String filename = Tools_Chooser.getFileName( );
			if (filename != null)
			{
				outputNameField.setText( filename ); 
			}
		}
		else if (e.getSource( ) == sliderValueField) 
		{
			// The typed trace number is bounded to 1 through traceCount minus 2; for example, 1000
			// traces allow at most 998.
			int traceNumber = Tools_Widget.extractInteger( sliderValueField, 1, 1, (int)analysisModel.tertiarySegy.traceCount( ) - 2 );
			// If the value changes, JSlider fires stateChanged, which writes the bounded number
			// back into the field.
			traceSlider.setValue( traceNumber );
			refreshAnalysis( );
			return;
		}
		else if (e.getSource( ) == sliderValueField) 
		{
			refreshAnalysis( );
			return;
		}
		else if (e.getSource( ) == sampleField) 
		{
			// A new sample count only needs reprocessing, because refreshAnalysis reads this field
			// itself.
			refreshAnalysis( );
			return;
		}
	}
	catch (Exception e1)
	{
		e1.printStackTrace();
	}	
}

/**
 * A change to any chooser revalidates the files; a sequence change reprocesses only when its
 * autoUpdate setting is on; an option change reprocesses; and the time-window widget pushes its
 * range to the ensemble view and the three pair plots.
 */
public void handleGenericObjectListener( Object source, Object argument )
{
	try
	{
		boolean fileChanged = (source == secondFileChooser) || (source == thirdFileChooser) || (source == firstFileChooser) || (source == fourthFileChooser);
		if (fileChanged)
		{
			updateFileStatus( );
			return;
		}
		if (source == analysisModel.sequenceWorker)
		{
			if (analysisModel.sequenceWorker.settings.autoUpdate)
			{
				refreshAnalysis();
			}
			return;
		}
		else if (source == ensemblePlot)
		{
			refreshAnalysis();
			return;
		}
		else if (source == angleWidget)
		{
			// isChecked switches the window on or off for the ensemble view, while the pair plots
			// receive only the minimum and maximum.
			ensembleView.setTimeWindow( angleWidget.isChecked(), angleWidget.getMinValue(), angleWidget.getMaxValue( ) );
			try
			{
				firstPairPanel.setTimeWindow( angleWidget.getMinValue(), angleWidget.getMaxValue( ) );
				secondPairPanel.setTimeWindow( angleWidget.getMinValue(), angleWidget.getMaxValue( ) );
				thirdPairPanel.setTimeWindow( angleWidget.getMinValue(), angleWidget.getMaxValue( ) );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			return;
		}
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
}
/**
 * Applies the selected data and series modes to the ensemble view
 */
@Override
public void itemStateChanged( ItemEvent e ) 
{
	try
	{
		int firstIndex = firstComboBox.getSelectedIndex();
		int secondIndex = secondComboBox.getSelectedIndex();
	
		// Both selections are applied to every series from 0 to seriesCount minus 1; index 0 in
		// each box is the label entry added first in createSettingsPanel.
		for (int i = 0; i < seriesCount; i++)
		{
			ensembleView.setSeriesMode( i, secondIndex );
			ensembleView.dataMode = firstIndex;
		}
		// One redraw after all series are set, rather than one per series.
		ensembleView.refreshDisplay();
	} 
	catch (Exception ex)
	{
		ExceptionMonitor.add( ex );
	}
}
/**
 * Wraps the plot panel in a single tab and returns null if building it fails.
 */
protected JComponent createRightPanel( )
{
	try
	{
		JTabbedPane                    tabs;
		
		tabs = new JTabbedPane( );
		tabs.addTab( STRINGS[9], createPlotPanel( ) );
		return tabs;
	}
	catch (Exception e)
	{
		e.printStackTrace();
		return null;
	}
}
protected JComponent createPlotPanel( )
{
	try
	{
		LinearLayoutWidget                panel;
		LinearLayoutWidget                row;
		
		panel = LinearLayoutWidget.vert( 0, null );
		row = panel.createHorizontal( 0, null, 0 );
		row.addComponent( new JLabel( STRINGS[34] ), 0 );
		row.addComponent( sampleField, 2 );
		row.addComponent( new JLabel( STRINGS[30] ), 0 );
		row.addComponent( sliderValueField, 2 );
		row.addComponent( traceSlider, 7 );
		// This panel listens for Enter in both fields and for slider changes, which routes them to
		// actionPerformed and stateChanged.
		sliderValueField.addActionListener( this );
		sampleField.addActionListener( this );
		traceSlider.addChangeListener( this );
		
		// ensembleView exists only from here on, so the constructor must build the right side
		// before updateFileStatus touches it.
		ensembleView = new EnsembleDisplay( sampleCount );
		// seriesCount drives both the display's series and the entries of secondComboBox, which
		// keeps the two aligned.
		ensembleView.setSeriesCount( seriesCount );
		ensembleView.setSeriesMode( 0, 1 );
		// ensemblePlot is created by createSettingsPanel inside createLeftPanel, which the
		// constructor runs first.
		ensembleView.setOptions( ensemblePlot );
		panel.addComponent( ensembleView, 10 );
		return panel;
	}
	catch (Exception e)
	{
		e.printStackTrace();
		return null;
	}
}
protected JComponent createLeftPanel( )
{
	try
	{
		JTabbedPane		leftTabs;
		
		leftTabs = new JTabbedPane( );
		leftTabs.addTab( STRINGS[7], createFilePanel( ) );
		// createFilePanel runs before this, so the choosers and output controls exist before the
		// remaining tabs are built.
		sequenceWidget = new SequenceEditorWidget( STRINGS[10], EnsembleWorker_Sequence.SequenceType.Interactive );
		// analysisModel shares the editor's worker, and the constructor later registers this panel
		// on it.
		analysisModel.sequenceWorker = sequenceWidget.getSequence();
		leftTabs.addTab( STRINGS[20], sequenceWidget );
		leftTabs.addTab( STRINGS[46], createSettingsPanel( ) );
		leftTabs.addTab( STRINGS[3], createPairPanels( ) );
		return leftTabs;
	}
	catch (Exception e)
	{
		e.printStackTrace();
		return null;
	}
}
protected JComponent createPairPanels( )
{
	try
	{
		LinearLayoutWidget                panel;
		
		panel = LinearLayoutWidget.vert( 0, null );
		// These are three equal-weight cross plots that refreshAnalysis fills with trace 0 of the
		// first and second, first and third, and second and third groups.
		firstPairPanel = new TracePlotPanel( );
		secondPairPanel = new TracePlotPanel( );
		thirdPairPanel = new TracePlotPanel( );
		panel.addComponent( firstPairPanel, 5 );
		panel.addComponent( secondPairPanel, 5 );
		panel.addComponent( thirdPairPanel, 5 );
		
		return panel;
	}
	catch (Exception e)
	{
		e.printStackTrace();
		return null;
	}
}
protected JComponent createSettingsPanel( )
{
	try
	{
		LinearLayoutWidget                panel;
		
		panel = LinearLayoutWidget.vert( 0, null );
		
			ensemblePlot = new EnsembleOptionsWidget( STRINGS[2] );
			// Option changes come back through handleGenericObjectListener and trigger
			// refreshAnalysis.
			ensemblePlot.getChangeListener().addListener( this );
			panel.addComponent( ensemblePlot, 0 );
		
			firstComboBox = new JComboBox<String>( );
			firstComboBox.addItem( STRINGS[55] );
			// Items 1 to 4 follow the label entry, so selected index 1 stands for the item "1".
			for (int i = 1; i < 5; ++i)	firstComboBox.addItem( Integer.toString( i ) );
			firstComboBox.setSelectedIndex( 1 );
			firstComboBox.addItemListener( this );

			secondComboBox = new JComboBox<String>( );
			secondComboBox.addItem( STRINGS[58] );
			// One formatted entry per series from 1 to seriesCount; with seriesCount 4 the box
			// holds five items.
			for (int i = 1; i <= seriesCount; ++i)	secondComboBox.addItem( String.format( STRINGS[42], i ) );
			secondComboBox.setSelectedIndex( 1 );
			secondComboBox.addItemListener( this );
			
			GridLayoutWidget                grid;
	
			grid = new GridLayoutWidget( 0, STRINGS[11] );
			grid.addSimple( 1, new JLabel( STRINGS[19] ), firstComboBox );
			grid.addSimple( 2, new JLabel( STRINGS[12] ), secondComboBox );
			panel.addComponent( grid, 0 );
	
			angleWidget = new ValueWidget( STRINGS[21], STRINGS[49] );
			angleWidget.getListener().addListener(this);
			// The -70 to 100 range bounds the time window that is sent to the view and the pair
			// plots.
			angleWidget.setRange( -70.0, 100.0 );
			panel.addComponent( angleWidget, 0 );

		panel.addStretch( 9 );
		// Applies a size change of -2 to the fonts of this panel.
		Tools_FontChanger.changeSizeOfFont( panel, -2, null, true, true );
		return panel;
	}
	catch (Exception e)
	{
		e.printStackTrace();
		return null;
	}
}
protected JComponent createFilePanel( )
{
	try
	{
		LinearLayoutWidget                panel;
		LinearLayoutWidget                inner;
		GridLayoutWidget                grid;
		int                        row;
	
		panel = LinearLayoutWidget.vert( 0, null );
		// The first three choosers share one set of flags, and the fourth differs in its second
		// flag; each gets this panel as listener, so path changes reach
		// handleGenericObjectListener.
		firstFileChooser = new FileChooserWidget( false, true, 0, STRINGS[25], this );
		secondFileChooser = new FileChooserWidget( false, true, 0, STRINGS[52], this );
		thirdFileChooser = new FileChooserWidget( false, true, 0, STRINGS[54], this );
		fourthFileChooser = new FileChooserWidget( false, false, 0, STRINGS[43], this );
		panel.addComponent( firstFileChooser, 0 );
		panel.addComponent( secondFileChooser, 0 );
		panel.addComponent( thirdFileChooser, 0 );
		panel.addComponent( fourthFileChooser, 0 );
		
		grid = panel.createGridLayoutWidget( 0, STRINGS[45], 0 );
		row = 0;
		grid.addSimple( row++, new JLabel( STRINGS[22] ), firstFileStatusLabel );
		grid.addSimple( row++, new JLabel( STRINGS[1] ), secondFileStatusLabel );
		grid.addSimple( row++, new JLabel( STRINGS[50] ), thirdFileStatusLabel );
		grid.addSimple( row++, new JLabel( STRINGS[29] ), fourthFileStatusLabel );
		// statusLabel carries the overall result that updateFileStatus sets: missing inputs, a
		// trace count mismatch, or ready.
		panel.addComponent( statusLabel, 0 );
		statusLabel.setBorder( BorderFactory.createRaisedBevelBorder( ) );
		
		grid = panel.createGridLayoutWidget( 0, STRINGS[57], 0 );
		row = 0;
		grid.addSimple( row++, new JLabel( STRINGS[5] ), phiField );
		grid.addSimple( row++, new JLabel( STRINGS[32] ), psiField );
		// The angles are read from these fields on every refreshAnalysis and stored as parameters
		// there.
		phiField.addActionListener( this );
		psiField.addActionListener( this );
		
		inner = panel.createVertical( 0, STRINGS[17], 0 );
			LinearLayoutWidget                outer;
			
			outer = inner.createHorizontal( 0, null, 0 );
			outer.addComponent( new JLabel( STRINGS[44] ), 0 );
			outer.addComponent( outputNameField, 10 );
			// createButton registers this panel for clicks, and these fields take the buttons it
			// returns, replacing the ones made in the constructor.
			browseButton = outer.createButton( STRINGS[39], this, 0 );
			outputNameField.setText( STRINGS[0] );
			outer = inner.createHorizontal( 0, null, 0 );
			outer.addComponent( progressBar, 10 );
			runButton = outer.createButton( STRINGS[23], this, 0 );
		
		panel.addStretch( 9 );
		Tools_FontChanger.changeSizeOfFont( panel, -2, null, true, true );
		return panel;
	}
	catch (Exception e)
	{
		e.printStackTrace();
		return null;
	}
}
/**
 * Creates the widgets that the panel builders place, reads the saved parameters from the project
 * folder, builds both sides, then restores the paths and angles and validates the files.
 */
public ShearPanel( )
{
	super( JSplitPane.HORIZONTAL_SPLIT );
	
	phiField = new JTextField( STRINGS[16] );
	psiField = new JTextField( "" );
	firstFileStatusLabel = new JLabel( "", SwingConstants.CENTER );
	secondFileStatusLabel = new JLabel( "", SwingConstants.CENTER );
	thirdFileStatusLabel = new JLabel( "", SwingConstants.CENTER );
	fourthFileStatusLabel = new JLabel( "", SwingConstants.CENTER );
	statusLabel = new JLabel( "", SwingConstants.CENTER );
	analysisModel = new ShearProcessor( );
	parameterFilePath = "";
	parameters = new ParameterTree( );
	// sampleCount is only the initial display size; seriesCount sets both the plotted series and
	// the combo entries.
	sampleCount = 6;
	seriesCount = 4;
	sliderValueField = new JTextField( "" );
	sampleField = new JTextField( STRINGS[13] );
	traceSlider = new JSlider( );
	ignoreSliderEvents = false;
	{
		outputNameField = new JTextField( "" );
		browseButton = new JButton( STRINGS[53] );
		runButton = new JButton( STRINGS[38] );
		progressBar = new JProgressBar( );
	}
	index = 1;
	try
	{
		// The parameter file lives under the project path, and the same path is reused by every
		// later save.
		parameterFilePath = RefractionContext.getInstance().projectPath() + "" + STRINGS[6];
		parameters.read( parameterFilePath );
		
		// Left comes before right because the right side's display takes ensemblePlot, which the
		// left side creates.
		setLeftComponent( createLeftPanel( ) );
		setRightComponent( createRightPanel( ) );
		
		// Paths and angles are restored after both sides exist, and updateFileStatus then runs
		// once on the full set.
		firstFileChooser.setPath( parameters.string_get( STRINGS[33], "" ) );
		secondFileChooser.setPath( parameters.string_get( STRINGS[37], "" ) );
		thirdFileChooser.setPath( parameters.string_get( STRINGS[4], "" ) );
		fourthFileChooser.setPath( parameters.string_get( STRINGS[31], "" ) );
		phiField.setText( parameters.string_get( STRINGS[15], STRINGS[28] ) );
		psiField.setText( parameters.string_get( STRINGS[35], "" ) );
		updateFileStatus( );
		// The listener is attached after createLeftPanel assigned the worker, so sequence notices
		// reach handleGenericObjectListener from here on.
		analysisModel.sequenceWorker.addListener( this );
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
}
	/**
	 * The layout setting starts at 1, and setWindowLayout replaces it with any value it is given.
	 */
	@Override
	public int getWindowLayout() {
		
		return index;
	}
	@Override
	public void setWindowLayout(int level) {
		
		index = level;
	}
}
