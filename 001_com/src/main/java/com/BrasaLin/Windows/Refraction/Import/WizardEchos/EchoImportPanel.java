package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

// Wizard step holding the Echos import options.
public class EchoImportPanel
	extends LinearLayoutWidget
	implements WizardStep, ActionListener, GenericObjectListener.Listener
{
	protected com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchosWizardState settings;

	protected JCheckBox enableBox;
	protected JTextField minDepthField, maxDepthField;

	protected JCheckBox autoBox;
	protected JTextField autoMinField, autoMaxField;

	protected JCheckBox pointsBox;
	protected JTextField pointsField;

	protected JCheckBox secondaryBox;
	protected JTextField secondaryMinField, secondaryMaxField;

	protected JCheckBox tertiaryBox;
	protected JTextField tertiaryMinField, tertiaryMaxField;

	protected JCheckBox[] rowChecks;
	protected JComboBox<String>[] rowCombos;
	protected JTextField[] rowMinFields;
	protected JTextField[] rowMaxFields;

	protected GridLayoutWidget rowGrid;

	protected int rowCount = 3;



	public EchoImportPanel( com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchosWizardState settings )
	{
		super( LinearLayoutWidget.Direction.Vertical, 3, null );

		enableBox = new JCheckBox( t( 10 ) );
		minDepthField = new JTextField( t( 31 ) );
		maxDepthField = new JTextField( "" );

		autoBox = new JCheckBox( t( 14 ) );
		autoMinField = new JTextField( "" );
		autoMaxField = new JTextField( t( 25 ) );

		pointsBox = new JCheckBox( t( 29 ) );
		pointsField = new JTextField( "" );

		secondaryBox = new JCheckBox( t( 19 ) );
		secondaryMinField = new JTextField( t( 26 ) );
		secondaryMaxField = new JTextField( t( 5 ) );

		tertiaryBox = new JCheckBox( t( 15 ) );
		tertiaryMinField = new JTextField( t( 22 ) );
		tertiaryMaxField = new JTextField( t( 27 ) );

		try {
			this.settings = settings;

			this.addComponent( createPrimaryPanel(), 0 );
			this.addComponent( createSecondaryPanel(), 0 );
			this.addComponent( createTertiaryPanel(), 0 );

			this.addStretch( 10 );
		} catch( Exception e ) {
			ExceptionMonitor.add( e );
		}
	}

	static private final String[] stringTable;

	// Decodes the packed string table in two passes, each with its own key.
	static {
		String[] decoded = new String[34];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char partLength = '\u000f';
		int pos = -1;
		int key = 72;
		boolean secondPass = false;
		while(packedLength > 0) {
			pos++;
			char[] chars = packed.substring( pos, pos + partLength ).toCharArray();
			for( int idx = 0 ; idx < chars.length ; idx++ ) {
				int mask;
				switch( idx % 7 ) {
					case 0: mask = 66; break;
					case 1: mask = 112; break;
					case 2: mask = 13; break;
					case 3: mask = 100; break;
					case 4: mask = 87; break;
					case 5: mask = 101; break;
					default: mask = 25; break;
				}
				chars[idx] = (char)( chars[idx] ^ ( key ^ mask ) );
			}
			decoded[count++] = new String( chars ).intern();
			if ( ( pos += partLength ) < packedLength ) {
				partLength = packed.charAt( pos );
				continue;
			}
			if ( secondPass ) break;
			packed = "";
			packedLength = ""
					.length();
			partLength = '\u0007';
			pos = -1;
			key = 119;
			secondPass = true;
		}
		stringTable = decoded;
	}

	static private String t( int i ) { return stringTable[i]; }

	public void handleGenericObjectListener( Object sender, Object value ) {
		try {
			refreshEnabled();
		} catch( Exception e ) {
			ExceptionMonitor.add( e );
		}
	}

	protected void refreshEnabled() {
		try {
		boolean amplitudeMode = settings.mode.equalsIgnoreCase( t( 7 ) );
		boolean traceEnabled = enableBox.isSelected();

		for( int i = 0 ; i < rowCount ; i++ ) {
			rowChecks[i].setEnabled( enableBox.isSelected() );
			rowCombos[i].setEnabled( enableBox.isSelected() );
			rowMinFields[i].setEnabled( enableBox.isSelected() );
			rowMaxFields[i].setEnabled( enableBox.isSelected() );
		}

		minDepthField.setEnabled( enableBox.isSelected() );
		maxDepthField.setEnabled( enableBox.isSelected() );

		pointsField.setEnabled( pointsBox.isSelected() );

		autoMinField.setEnabled( autoBox.isSelected() && enableBox.isSelected() );
		autoMaxField.setEnabled( autoBox.isSelected() && enableBox.isSelected() );

		if ( !amplitudeMode || !traceEnabled ) {
			secondaryBox.setSelected( false );
			secondaryBox.setEnabled( false );
		}
		else {
			secondaryBox.setEnabled( true );
		}

		secondaryMinField.setEnabled( amplitudeMode && secondaryBox.isSelected() );
		secondaryMaxField.setEnabled( amplitudeMode && secondaryBox.isSelected() );

		tertiaryBox.setEnabled( traceEnabled );
		if ( !traceEnabled ) tertiaryBox.setSelected( false );

		tertiaryMaxField.setEnabled( tertiaryBox.isSelected() );
		tertiaryMinField.setEnabled( tertiaryBox.isSelected() );

		ArrayList<float[]> finalLayerDepthList = new ArrayList<float[]>();

		for( int i = 0 ; i < finalLayerDepthList.size() ; i++ ) {
			float[] finalDepthData = finalLayerDepthList.get( i );
		}

		for( int i = 0 ; i < rowCount ; i++ ) {
			populateComboBox( rowCombos[i] );
		}} catch( Exception e ) { ExceptionMonitor.add( e ); }
	}

	public void actionPerformed( ActionEvent event ) {
		try {
			handleGenericObjectListener( null, null );
		} catch( Exception e ) {
			ExceptionMonitor.add( e );
		}
	}

	protected JComponent createTertiaryPanel() {
		try {
			JLabel tertiaryWarningLabel = new JLabel( t( 33 ) );
			tertiaryWarningLabel.setForeground( Color.red );

			LinearLayoutWidget panel = LinearLayoutWidget.vert( 3, t( 13 ) );

			panel.addComponent( tertiaryWarningLabel, 0 );
			panel.addComponent( tertiaryBox, 0 );
			panel.addHorzPair( new JLabel( t( 2 ) ), 0, tertiaryMinField, 10 );
			panel.addHorzPair( new JLabel( t( 20 ) ), 0, tertiaryMaxField, 10 );

			tertiaryMinField.setEnabled( false );
			tertiaryMaxField.setEnabled( false );
			tertiaryBox.addActionListener( this );
			tertiaryBox.setEnabled( false );

			return panel;
		} catch( Exception e ) {
			ExceptionMonitor.add( e );
		}

		return null;
	}

	protected JComponent createSecondaryPanel() {
		try {
			JLabel secondaryWarningLabel = new JLabel( t( 23 ) );
			secondaryWarningLabel.setForeground( Color.red );

			LinearLayoutWidget panel = LinearLayoutWidget.vert( 3, t( 4 ) );

			panel.addComponent( secondaryWarningLabel, 0 );
			JLabel secondaryNoteLabel = new JLabel( t( 18 ) );
			panel.addComponent( secondaryNoteLabel, 0 );
			panel.addComponent( secondaryBox, 0 );
			panel.addHorzPair( new JLabel( t( 30 ) ), 0, secondaryMinField, 10 );
			panel.addHorzPair( new JLabel( t( 24 ) ), 0, secondaryMaxField, 10 );

			secondaryMinField.setEnabled( false );
			secondaryMaxField.setEnabled( false );
			secondaryBox.addActionListener( this );
			secondaryBox.setEnabled( false );

			return panel;
		} catch( Exception e ) {
			ExceptionMonitor.add( e );
		}

		return null;
	}

	protected JComponent createPrimaryPanel() {try{
		LinearLayoutWidget panel = LinearLayoutWidget.vert( 3, t( 8 ) );

		panel.addComponent( new JLabel( t( 9 ) ), 0 );
		panel.addComponent( enableBox, 0 );

		GridLayoutWidget grid = panel.createGridLayoutWidget( 0, 0 );
		int j = 0;
		grid.addSimple( j++, new JLabel( t( 21 ) ), minDepthField );
		grid.addSimple( j++, new JLabel( t( 0 ) ), maxDepthField );
		grid.addSimple( j++, new JLabel( " " ), autoBox );
		grid.addSimple( j++, new JLabel( t( 3 ) ), autoMinField );
		grid.addSimple( j++, new JLabel( t( 16 ) ), autoMaxField );
		grid.addSimple( j++, new JLabel( " " ), pointsBox );
		grid.addSimple( j++, new JLabel( t( 17 ) ), pointsField );

		pointsField.setEnabled( pointsBox.isSelected() );

		minDepthField.setEnabled( false );
		maxDepthField.setEnabled( false );
		autoMinField.setEnabled( false );
		autoMaxField.setEnabled( false );
		pointsBox.addActionListener( this );
		enableBox.addActionListener( this );
		autoBox.addActionListener( this );

		rowChecks = new JCheckBox[rowCount];
		rowCombos = (JComboBox<String>[])new JComboBox[rowCount];
		rowMinFields = new JTextField[rowCount];
		rowMaxFields = new JTextField[rowCount];

		rowGrid = panel.createGridLayoutWidget( 0, t( 28 ), 0 );
		j = 0;
		rowGrid.addSimple( j++, new JLabel( "" ), new JLabel( t( 6 ) ), new JLabel( t( 1 ) ), new JLabel( t( 11 ) ), 1, 2, 2, 2 );

		for( int i = 0 ; i < rowCount ; i++ ) {
			rowChecks[i] = new JCheckBox( t( 12 ) );
			rowCombos[i] = new JComboBox<String>();
			rowMinFields[i] = new JTextField( "" );
			rowMaxFields[i] = new JTextField( "" );

			rowGrid.addSimple( j++, rowChecks[i], rowCombos[i], rowMinFields[i], rowMaxFields[i], 0, 2, 2, 2 );
		}

		for( int i = 0 ; i < rowCount ; i++ ) {
			rowChecks[i].setEnabled( enableBox.isSelected() );
			rowCombos[i].setEnabled( enableBox.isSelected() );
			rowMinFields[i].setEnabled( enableBox.isSelected() );
			rowMaxFields[i].setEnabled( enableBox.isSelected() );
		}
		return panel;} catch( Exception e ) { ExceptionMonitor.add( e ); return null; }
	}

	void populateComboBox( JComboBox<String> box ) {try{
		Object prevSelection = box.getSelectedItem();
		box.removeAllItems();

		if ( settings.echoSettings == null ) return;

		settings.echoSettings.openPecosRAF();
		int recordCount = settings.echoSettings.getRecords().count();

		ArrayList<String> availableRecords = new ArrayList<String>();
		for( int i = 0 ; i < recordCount ; i++ ) {
			String currentRecord = settings.echoSettings.getRecords().getRecord( i );
			availableRecords.add( currentRecord );
		}

		Collections.sort( availableRecords );

		recordCount = availableRecords.size();
		int prevSelectionIndex = -1;
		for( int i = 0 ; i < recordCount ; i++ ) {
			String recordName = availableRecords.get( i );
			boolean skippedSearch = recordName.equalsIgnoreCase( t( 32 ) );

			if ( skippedSearch ) continue;

			box.addItem( recordName );
		}

		for( int i = 0, count = box.getItemCount(); i < count; i++ ) {
			Object itemObj = box.getItemAt( i );
			String item = itemObj.toString();
			boolean matchedPrevSelection = item.equals( prevSelection );
			if ( matchedPrevSelection ) prevSelectionIndex = i;
		}

		if ( box.getItemCount() > 0 ) {
			if ( prevSelectionIndex >= 0 ) box.setSelectedIndex( prevSelectionIndex );
			else box.setSelectedIndex( 0 );
		}

		settings.echoSettings.closePecosRAF();} catch( Exception e ) { ExceptionMonitor.add( e ); }
	}

	public void reset()
	{
	}

	public GenericObjectListener getListener()
	{
		return null;
	}

	public boolean canLeave()
	{
		return true;
	}

	public void onLeave(){try{
		try {
			settings.columnSpecs.clear();

			if ( enableBox.isSelected() ) {
				for( int i = 0 ; i < rowCount ; i++ ) {
					if ( !rowChecks[i].isSelected() ) continue;
					com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyWizardSettings.ColumnSpec spec = new com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyWizardSettings.ColumnSpec();
					spec.fileFormat = rowCombos[i].getSelectedItem().toString();
					spec.endPos = Tools_Widget.extractInteger( rowMinFields[i], 1, -999999999, 999999999 );
					spec.stepSize = Tools_Widget.extractInteger( rowMaxFields[i], 1, -999999999, 999999999 );
					settings.columnSpecs.add( spec );
				}
			}
		} catch( Exception e ) {
			e.printStackTrace();
		}

		settings.pointsEnabled = pointsBox.isSelected();
		settings.pointCount = Tools_Widget.extractInteger( pointsField, 2, 2, 50 );

		settings.enabled = enableBox.isSelected();
		settings.minDepth  = (float)Tools_Widget.extractDouble( minDepthField, 2000.0, 200.0, 10000.0 );
		settings.maxDepth  = (float)Tools_Widget.extractDouble( maxDepthField, 4.0, 2.0, 8.0 );

		settings.autoEnabled = autoBox.isSelected();
		settings.autoMin  = (float)Tools_Widget.extractDouble( autoMinField, 0.0, 0.0, 50000.0 );
		settings.autoMax  = (float)Tools_Widget.extractDouble( autoMaxField, 20000.0, 0.0, 510000.0 );

		settings.secondaryEnabled = secondaryBox.isSelected();
		settings.secondaryMaxScaled = 0.5f * (float)Tools_Widget.extractDouble( secondaryMaxField, 200.0, 40.0, 1000.0 );
		settings.secondaryMin = (float)Tools_Widget.extractDouble( secondaryMinField, 5000.0, 800.0, 10000.0 );

		settings.tertiaryEnabled = tertiaryBox.isSelected();
		settings.tertiaryMin  = (float)Tools_Widget.extractDouble( tertiaryMinField, 100.0, 40.0, 1000.0 );
		settings.tertiaryMax  = (float)Tools_Widget.extractDouble( tertiaryMaxField, 10.0, 1.0, 99.0 );} catch( Exception e ) { ExceptionMonitor.add( e ); }
	}

	public void onEnter(){try{
		refreshEnabled();} catch( Exception e ) { ExceptionMonitor.add( e ); }
	}
}
