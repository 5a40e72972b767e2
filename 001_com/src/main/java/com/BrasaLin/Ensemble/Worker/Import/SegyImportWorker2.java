package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Imports ensembles from one or more SEGY files.
 */
public class SegyImportWorker2 extends EnsembleWorker_Base 
  implements IParameterWidgetListener, ActionListener, ItemListener {
	protected boolean isEnabled;


	protected int lastEnsembleIndex = -999999;
	protected int lastTraceIndex = -999999;
	
	protected Ensemble outputEnsemble = null;
	
	protected float[] floatBuffer = null;

	protected LinearLayoutWidget editorPanel;
	protected JTextField nameField;
	protected JComboBox<String> typeCombo;
	protected JCheckBox enabledCheck;
	protected JTextField valueField;
	protected JComboBox<String> valueTypeCombo;
	protected JCheckBox flagCheck;

	protected ArrayList<String> fileNames; // file names
	protected ArrayList<Segy> segyFiles = new ArrayList<Segy>(); // list of files to import... could be single or multiple
	protected long totalTraceCount = 0; // total traces in input
	protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
	protected int traceOffset = 0;
	protected int fileIndex = 0;
	protected long tracesRead = 0;
	protected long[] traceIndexBuffer = new long[1000]; // max ensemble width
	
	protected Ensemble ensemble = new Ensemble();
	public boolean active = true;
	private static final String[] STRINGS;
	
	// Decodes the encrypted string table
	static {
		String[] strings = new String[19];
		java.util.Arrays.fill(strings, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0005';
		int position = -1;
		int key = 52;
		boolean secondBlock = false;
		while(dataLength > 0) {
			position++;
			char[] chars = data.substring(position, position + partLength).toCharArray();
			for(int k = 0; k < chars.length; k++) {
				int mask;
				switch(k % 7) {
					case 0:
						mask = 87;
						break;
					case 1:
						mask = 90;
						break;
					case 2:
						mask = 85;
						break;
					case 3:
						mask = 24;
						break;
					case 4:
						mask = 19;
						break;
					case 5:
						mask = 50;
						break;
					default:
						mask = 96;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			strings[count++] = new String(chars).intern();
			position += partLength;
			if(position < dataLength) {
				partLength = data.charAt(position);
				continue;
			}
			if(secondBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			partLength = '\b';
			position = -1;
			key = 69;
			secondBlock = true;
		}
		STRINGS = strings;
	}
	
	public SegyImportWorker2() {
		try {
			name = STRINGS[16];
			title = STRINGS[9];
			category = STRINGS[0];
			isSource = true;
			isEnabled = true;
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public String uniqueID() {
		return STRINGS[10];
	}

	public void addEntry(String entry) {
		try {
			ArrayList<String> list = parameters.stringList_get(STRINGS[4]);
			list.add(entry);
		} catch(Exception e) {
			ExceptionMonitor.add(e);	
		}
	}
	
	public void setSourceParam(String sourceParam) {
		try {
			parameters.string_put(STRINGS[13], sourceParam);
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean prepareSource() {
		boolean okay = false;
		
		try {
			if(parameters.string_exists(STRINGS[15])) {
				String name = parameters.string_get(STRINGS[15], ""); //$NON-NLS-1$
				if(Tools_FileSystem.exists_file(name)) {
					segyDictionary.setOpenFileName(name);
				}
			}
			
			fileNames = parameters.stringList_get(STRINGS[1]);
			Segy segy;
			boolean fileOkay;
			for(String fileName : fileNames) {
				segy = new Segy();
				segy.setFileName(fileName);
				fileOkay = segy.isFileOK();
				if(fileOkay && segy.traceCount() > 0) {
					totalTraceCount += segy.traceCount();
					segyFiles.add(segy);
					segy.setSegyDictionary(segyDictionary);
				}
			}
			
			fileIndex = 0;
			traceOffset = 0;
			tracesRead = 0;
			okay = totalTraceCount > 0;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);	
		}
	    return okay;
	}
	
	@Override
	public boolean hasMoreEnsembles() {
		boolean okay = false;
		try
		{
			ensemble.clearTraces(false);
			// sanity
			if(totalTraceCount < 1) { return false; }
			
			// between 0 and N-1... inclusive
			if(fileIndex >= segyFiles.size()) { return false; }
			
			// are we on a file that's already done?
			Segy segy = segyFiles.get(fileIndex);
			while(traceOffset >= segy.traceCount()) {
				fileIndex++;
				if(fileIndex >= segyFiles.size()) {
					return false;
				}
				segy = segyFiles.get(fileIndex);
				traceOffset = 0;
			}
			
			sharedData.clear();
			sharedData.put(STRINGS[17], segy.fileName());
			
			for(int i = 0; i < traceIndexBuffer.length; i++) {
				traceIndexBuffer[i] = traceOffset + i;
			}
			segy.populateEnsemble(ensemble, traceIndexBuffer, traceIndexBuffer.length, true, true);
			tracesRead += ensemble.traceCount();
			traceOffset += traceIndexBuffer.length;
			
			okay = true;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
			okay = false;
		}
		return okay;
		
	}
	
	@Override
	public double percentDone() {
		return totalTraceCount > 0 ? (tracesRead * 100.0) / totalTraceCount : 0;
	}
	
	@Override	
	public Ensemble nextEnsemble() {
		return ensemble;
	}


	public void handleParameterWidgetChanged(Object sender) {
	}
	
	@Override	
	public void getParametersFromWidget() {
		try {
			if(editorPanel == null) { return; }
			applyWidgetParameters( false );
			
		} catch(Exception e) {
			ExceptionMonitor.add(e);			
		}
	}
	
	@Override	
	public boolean hasEditorWidget() {		
		return true;
	}

	@Override	
	public JComponent editorWidget() throws Exception {
		try
		{
			if(editorPanel == null) {
				editorPanel = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 0, null);
				nameField = new JTextField(""); //$NON-NLS-1$
				nameField.addActionListener( this );
				typeCombo = new JComboBox<String>();
				typeCombo.addItem( DataType.Int.Description );
				typeCombo.addItem( DataType.Short.Description);
				typeCombo.setSelectedIndex( 0 );
				typeCombo.addItemListener( this );
				enabledCheck = new JCheckBox(STRINGS[12]);
				enabledCheck.setSelected( true );
				enabledCheck.setEnabled(false);
				enabledCheck.addActionListener( this );
				valueField = new JTextField(""); //$NON-NLS-1$
				valueField.addActionListener( this );
				valueTypeCombo = new JComboBox<String>();
				valueTypeCombo.addItem( DataType.Int.Description );
				valueTypeCombo.addItem( DataType.Short.Description);
				valueTypeCombo.setSelectedIndex( 0 );
				valueTypeCombo.addItemListener( this );
				flagCheck = new JCheckBox(STRINGS[6]);
				flagCheck.setSelected( false );
				flagCheck.setEnabled(true);
				flagCheck.addActionListener( this );

				GridLayoutWidget grid = editorPanel.createGridLayoutWidget( 0, STRINGS[14], 0);
				int gridY = 0;
				grid.addSimple( gridY++,  
						new JLabel( "" ), //$NON-NLS-1$
						new JLabel(STRINGS[5]),
						new JLabel(STRINGS[8]),
						new JLabel(STRINGS[18])
				);
				
				grid.addSimple( gridY++,  
						new JLabel(STRINGS[7]),
						enabledCheck, 
						nameField,
						typeCombo
				);
				grid.addSimple( gridY++,  
						new JLabel(STRINGS[2]),
						flagCheck,
						valueField,
						valueTypeCombo
				);
				
				Tools_FontChanger.changeSizeOfFont( editorPanel, -2, null, true );
				editorPanel.addStretch(10);
			}
			return editorPanel;
			
		} catch(Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	protected void applyWidgetParameters( boolean updateNow ) {
	}

	protected class SegyBlock {
		public Segy segy = null;
		public ArrayList<SortKeys> entries = new ArrayList<SortKeys>();
	}

	protected class SortKeys {
		public int primaryKey = -9999;
		public int secondaryKey = -9999;
		public int tertiaryKey = -9999;
		public int quaternaryKey = -9999;
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
		try {
			applyWidgetParameters( true );
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try
		{
			applyWidgetParameters( true );
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	

	protected void work(Ensemble ensemble) throws Exception {
		try {
			
			// Imported ensembles pass through as is
			
			outputEnsemble = ensemble;

		} catch(Exception e) {
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();
		}
	}

	public int outputCount() {
		return 1;
	}

	public boolean outputValid( int index ) throws Exception {
		try {
			if(index != 0) { return false; }
			boolean valid = outputEnsemble != null;
			return valid;
		} catch(Exception e) {
			throw e;
		}
	}

	public String outputName(int index) throws Exception {
		try
		{
			if(index == 0) {
				return STRINGS[11];
			}
		} catch(Exception e) {
			throw e;
		}

		return STRINGS[3];
	}

	@Override
	public Ensemble output(int index) throws Exception {
		try {
			if(index == 0) {
				return outputEnsemble;
			}
			return null;
		} catch(Exception e) {
			throw e;
		}
	}
	
	public void reloadEditorWidgetFromParams() {
	}
	
}
