package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_ByteArray;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.ScrollableTable;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

//Displays trace headers and ensemble data of a loaded Segy file
//  There is a trace table showing the raw trace headers of the selected traces
//  There is an ensemble/gather table showing the traces of the populated ensemble
public class SegyFileWidget extends LinearLayoutWidget implements GenericObjectListener.Listener, ActionListener, ItemListener, ChangeListener
{
	public GenericObjectListener getBroadcaster(){return(broadcaster);}
	
	protected Segy segy; //pointer
	protected boolean suppressEvents = true;
	protected ScrollableTable traceTable = new ScrollableTable(); //displays the trace headers of the selected segy traces
	protected ScrollableTable ensembleTable = new ScrollableTable(); //displays the ensemble populated from the selected segy traces
    protected JTextField traceNumberField = new JTextField("");
    protected JSlider traceSlider = new JSlider();
    protected JComboBox<String> dataTypeCombo = new JComboBox<String>();
    protected TraceTableModel traceModel = new TraceTableModel();
    protected GenericObjectListener broadcaster = new GenericObjectListener();
    protected Ensemble ensemble = new Ensemble();
    
    //broadcasts when trace table updates so that others can update
    
	public SegyFileWidget(Segy segy)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		
		try
		{
			this.segy = segy;
			this.segy.getListenerController().addListener(this);
			
			LinearLayoutWidget mainWidget = this.createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);
			
			mainWidget.addComponent(dataTypeCombo, 0);
			this.dataTypeCombo.addItem(SegyFileWidget.labels[1]);
			this.dataTypeCombo.addItem(SegyFileWidget.labels[4]);
			this.dataTypeCombo.addItem(SegyFileWidget.labels[5]);
			this.dataTypeCombo.addItem(SegyFileWidget.labels[3]);
			this.dataTypeCombo.setSelectedIndex(0);
			this.dataTypeCombo.addItemListener(this);
			this.traceModel.setDataType(DataType.Int);
			
			//introduce controls to shift through traces
			
			//add text field for searching by trace number
			this.traceNumberField.setMinimumSize(new Dimension(100, 13));
	        this.traceNumberField.addActionListener(this);
			mainWidget.addComponent(traceNumberField, 2);
            
            //add slider for searching by trace number
	        mainWidget.addComponent(traceSlider, 10);
			this.traceSlider.addChangeListener(this);
			
			//add tabbed pane for displaying traces
            JTabbedPane tabbedPane = new JTabbedPane();
            tabbedPane.addTab(SegyFileWidget.labels[2], this.traceTable);
            tabbedPane.addTab(SegyFileWidget.labels[0], this.ensembleTable);
			this.addComponent(tabbedPane, 10);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public byte[] getFirstTraceData()
	{
		return(this.traceModel.getFirstHeader());
	}
	
	public int getTraceIndex()
	{
		try
		{
			return(Integer.parseInt(this.traceNumberField.getText()) - 1);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return(0);
	}
	
	protected void refreshTraces()
	{
		try
		{
			//clear current trace data
			this.traceTable.getTable().setModel(new DefaultTableModel());
            
            //skip processing when file is not valid
            if(this.segy.isFileOK() == false)
            	return;

            //fill the current trace table with new traces and notify listeners that they were updated
            int fileTraceIndex = Integer.parseInt(this.traceNumberField.getText()) - 1;
            int traceByteCount = this.segy.bytesPerTrace();
            this.traceModel.loadTraces(this.segy.fileName(), fileTraceIndex, this.segy.binaryHeader().byteOrder, traceByteCount);
            this.traceTable.getTable().setModel(this.traceModel);
            
            //fill the ensemble table with new traces
        	try
        	{
                this.ensemble.clearTraces(false);
            	segy.populateEnsemble(ensemble, fileTraceIndex, 10, true, true);
            	this.ensembleTable.getTable().setModel(new EnsembleTableModel(fileTraceIndex, this.ensemble));
        	}
        	catch(Exception e){}
            	
            //alert listeners that new trace data is available
            this.broadcaster.broadcast(this, null);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	//slider was moved to select new traces to view
	public void stateChanged(ChangeEvent ce)
	{
		try
		{
			if(this.suppressEvents)return;
			
			//disable events while processing synchronous event
			this.suppressEvents = true;
			
			//change the trace number field based on the current location of the trace slider
			int traceIndex = this.traceSlider.getValue();
			traceNumberField.setText(Integer.toString(1 + traceIndex));
			this.refreshTraces();
			
			//enable events
			this.suppressEvents = false;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//data type combo box changed data type of trace table
	public void itemStateChanged(ItemEvent ie)
	{
		try
		{
			//ignore changes while events are suppressed
			if(this.suppressEvents)return;
			//select the data type to display trace values as
			if(this.dataTypeCombo.getSelectedIndex() == 0)this.traceModel.setDataType(DataType.Int);
			if(this.dataTypeCombo.getSelectedIndex() == 1)this.traceModel.setDataType(DataType.Short);
			if(this.dataTypeCombo.getSelectedIndex() == 2)this.traceModel.setDataType(DataType.Float);
			if(this.dataTypeCombo.getSelectedIndex() == 3)this.traceModel.setDataType(DataType.FloatIBM);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

    //cannot setText() or setValue() like with a slider (it will trigger the stateChanged event and 
	//  cause an infinite loop! - solution is to add some conditional 
	//  checking to see if an event is currently being processed
	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			if(this.suppressEvents)return; //the entire processing is suppressed while processing an event - there can be no parallel events!
			this.suppressEvents = true; //suppress events
			int traceIndex = Integer.parseInt(this.traceNumberField.getText()) - 1; //text is # starting from 1 -> traceIndex starts from 0
			traceIndex = Math.max(traceIndex, 0);
			this.traceSlider.setValue(traceIndex);
			this.refreshTraces();
			this.suppressEvents = false; //return to normal events handling
		}
		catch(Exception e)
		{
			this.suppressEvents = false;
			ExceptionMonitor.add(e);
		}
	}
	
	//this is used to update/initialize the correct values for controls that interact with current segy  
	//  - traceSlider and traceNumber
	//fix for cross interactions between traceSlider and traceNumberField - both fire an event that 
	//  changes the other when changed! - events are suppressed while the controls are updated
	public void handleGenericObjectListener(Object source, Object data)
	{
		try
		{
			if(source != this.segy)return;
			
			//disable controls that are not needed during non valid files
			this.suppressEvents = true;
			this.dataTypeCombo.setEnabled(this.segy.isFileOK());
			this.traceSlider.setEnabled(this.segy.isFileOK());
	        this.traceNumberField.setEnabled(this.segy.isFileOK());
	        
	        //skip processing when segy file is not valid - return
	        if(this.segy.isFileOK() == false)
	        	return;
	        
			//recalculate the traceSlider range when a new file is loaded
			int traceCount = (int)this.segy.traceCount();
			
			//trace slider is set past end of trace range? - move to last trace
			if(this.traceSlider.getValue() > traceCount - 8)
			{
				int traceIndex0 = traceCount - 8;
				traceIndex0 = Math.max(traceIndex0, 0);
				this.traceSlider.setValue(traceIndex0);
				this.traceNumberField.setText(Integer.toString(1 + traceIndex0));
			}
	        
			//set the maximum trace index for the slider to the total number of traces - 8
			this.traceSlider.setMaximum(traceCount - 8);
			
			//refresh tables
			this.refreshTraces();
			
			//enable controls
			this.suppressEvents = false;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//table model that displays the trace header values of the loaded traces - the model has a column for each trace loaded and one row for each
	//  byte offset in the trace header
	public class TraceTableModel extends AbstractTableModel
	{
	
	    protected ArrayList<String> columnNames; //column header values - trace numbers
	    protected ArrayList<ByteBuffer> traceBuffers; //buffers holding the 240 byte header of each loaded trace in the specified byte order - type conversion is performed on the fly
	    protected DataType dataType;
	    protected int traceCount; //number of traces loaded into this table - limited to number of traceBuffers allocated
	    protected byte[] headerBuffer; //holds a single trace header (240 bytes)
	    protected byte[] firstHeader; //secondary storage for the first trace header in a set
	    protected ArrayList<String> shortRowLabels; //row labels used when short words (2 bytes) are read
	    protected ArrayList<String> rowLabels; //row labels used for 4 byte values

	    public TraceTableModel()
	    {
			try
			{
			    this.columnNames = new ArrayList<String>();
			    this.traceBuffers = new ArrayList<ByteBuffer>();
			    this.dataType = DataType.Int;
			    this.traceCount = 0;
			    this.headerBuffer = new byte[240];
			    this.firstHeader = new byte[240];
			    this.shortRowLabels = new ArrayList<String>();
			    this.rowLabels = new ArrayList<String>();
			    
			    //add the column headers (labels) and buffers that hold trace data for each
			    for(int i=0; i < 10; i++)
			    {
		    		this.columnNames.add(traceLabels[6]);
		    		this.traceBuffers.add(ByteBuffer.allocate(240));
			    }
			    
			    //add the row labels values
			    for(int i=1; i <= 240; i++)
			    {
			    	shortRowLabels.add(String.format(traceLabels[2], i, i+1));
			    	rowLabels.add(String.format(traceLabels[3], i, i+3));
			    }
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
			}
	    }

	    //clears the entire table to empty
	    public void reset()
	    {
			try
			{
				this.traceCount = 0;
				this.fireTableStructureChanged();
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
			}
	    }

	    public void setDataType(DataType d)
	    {
	    	try
	    	{
		    	this.dataType = d;
		    	this.fireTableStructureChanged();
	    	}
	    	catch(Exception e)
	    	{
	    		ExceptionMonitor.add(e);
	    	}
	    }

	    //load traces into this model. This is done by copying the trace headers from file
	    //  traces outside the file or that cannot be read completely are skipped
	    //fileName - name of file to load
	    //firstTrace - first file trace to load into view
	    //byteOrder - big endian or little endian byte ordering
	    //bytesPerTrace - length of a trace including 240 byte header
		public void loadTraces(String fileName, int firstTrace, ByteOrder byteOrder, int bytesPerTrace)
		{
			try
			{				
				this.traceCount = 0; //count of traces read in so far
				RandomAccessFile file = new RandomAccessFile(fileName, "r");
		    	
				if(file.length() < 3600)
				{
					file.close();
					return;
				}
				
		    	long fileLength = file.length();
		    	
				//read in (up to) the max number of traces
				for(int i=firstTrace; i < firstTrace + 10; i++)
				{
					long seekOffset = 3600 + (long)i * bytesPerTrace;
			    	
					if(seekOffset < 3600 || seekOffset >= fileLength)
						continue;
					
					//read in the 240 byte trace header
					file.seek(seekOffset);
			        int bytesRead = file.read(this.headerBuffer, 0, 240);
			        
			        if(bytesRead != 240)
			        	continue;
			    	
			        //copy all 240 bytes from buffer into trace table buffer but in endian format specified
			        ByteBuffer buffer = this.traceBuffers.get(this.traceCount);
					buffer.rewind(); //discard old data if it exists
					buffer.put(this.headerBuffer); //fill with new data
					buffer.order(byteOrder); //order as specified
					this.columnNames.set(this.traceCount, Integer.toString(i + 1)); //update column label

					//keep a copy of the first header
					if(this.traceCount == 0)
						System.arraycopy(this.headerBuffer, 0, this.firstHeader, 0, 240);
			        this.traceCount++;
				}
					
				//cleanup
				file.close();

				//update the trace table with new data
				this.fireTableStructureChanged();
			}
	        catch(Exception e)
	        {
				ExceptionMonitor.add(e);
	        }
		}

		public byte[] getFirstHeader()
		{
			return(firstHeader);
		}
		
		public String getColumnName(int col){try{if(col==0)return(traceLabels[0]);return(columnNames.get(col-1));}catch(Exception e){ExceptionMonitor.add(e);}return(traceLabels[1]);}
		public int getRowCount() {if(this.dataType==DataType.Short)return(239);else return(237);}
	    public int getColumnCount(){return(1 + this.traceCount);}

	    //returns the value in a cell (row, col) within the model. 
	    public Object getValueAt(int rowIndex, int columnIndex)
	    {
	    	try
	    	{
				//first column is always the row label - all other columns are trace data represented as strings - all data is converted into strings!
				if(columnIndex == 0)
				{
					if(this.dataType == DataType.Short)
						return(this.shortRowLabels.get(rowIndex));
					else
						return(this.rowLabels.get(rowIndex));
				}
					
		    	int col = columnIndex - 1;
		    	
		    	if(col < 0 || col >= traceCount)
		    		return(traceLabels[5]); //shouldn't happen
		    	ByteBuffer buffer = traceBuffers.get(col);

		    	if(this.dataType==DataType.Short)
		    		return(Integer.toString(buffer.getShort(rowIndex)));
				if(this.dataType==DataType.Int)
					return Integer.toString(buffer.getInt(rowIndex));
				if(this.dataType==DataType.Float)
					return Float.toString(buffer.getFloat(rowIndex));
				if(this.dataType==DataType.Long)
					return Long.toString(buffer.getLong(rowIndex));
				if(this.dataType==DataType.FloatIBM)
				{
					float value = Tools_ByteArray.extractFloatUsingIBM(buffer.array(), rowIndex);
					return(Float.toString(value));
				}
				return(traceLabels[4]);
	    	}
	    	catch(Exception e)
	    	{
	    		ExceptionMonitor.add(e);
	    	}
	    	return(traceLabels[7]);
	    }

		private static final String[] traceLabels;

		static
		{
			String[] decoded = new String[8];
			java.util.Arrays.fill(decoded, "");
			int count = 0;
			String source = "";
			int length = "".length();
			char chunkLength = 5;
			int index = -1;
			int key = 8;
			boolean secondPass = false;
			while(length > 0)
			{
				char[] chars = source.substring(++index, index + chunkLength).toCharArray();
				for(int m = 0; m < chars.length; m++)
				{
					int mask;
					switch(m % 7)
					{
						case 0: mask = 125; break;
						case 1: mask = 22; break;
						case 2: mask = 95; break;
						case 3: mask = 92; break;
						case 4: mask = 60; break;
						case 5: mask = 66; break;
						default: mask = 13; break;
					}
					chars[m] = (char)(chars[m] ^ (key ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				index += chunkLength;
				if(index < length)
				{
					chunkLength = source.charAt(index);
					continue;
				}
				if(secondPass)
					break;
				//continue with the second encoded string
				source = "";
				length = "".length();
				chunkLength = 7;
				index = -1;
				key = 58;
				secondPass = true;
			}
			traceLabels = decoded;
		}
	}

	//each column holds a trace of the ensemble
	//each row holds one sample of the traces
	public class EnsembleTableModel extends AbstractTableModel
	{
	    protected Ensemble ensemble;
	    protected int firstTraceNumber;
	    
	    public EnsembleTableModel(int firstTraceNumber, Ensemble ensemble)
	    {	
	        String[] flags = SegyFlags.current();
	        this.ensemble = ensemble;
	        this.firstTraceNumber = firstTraceNumber;
	        
	        if(flags != null)
	        	RefractionContext.setCounter(1 + RefractionContext.getCounter());
	    }
	    
		public String getColumnName(int col)
		{
			try
			{
				if(col < 1)return(" ");
				return(Integer.toString(col + this.firstTraceNumber));
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
				return(ensembleLabels[0]);
			}
		}
		
		public int getRowCount()
		{
			try
			{
				if(this.ensemble == null)
					return 0;
				if(this.ensemble.traceCount() < 1)
					return 0;
	        	return(this.ensemble.trace(0).data().length());
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return(0);
		}
		
	    //can throw error and not show anything
	    public int getColumnCount()
	    {
	    	try
	    	{
				if(this.ensemble == null)
					return 0;
				if(this.ensemble.traceCount() < 1)
					return 0;
	        	return(1 + this.ensemble.traceCount());
	    	}
	    	catch(Exception e)
	    	{
	    		e.printStackTrace();
	    	}
	    	return(0);
	    }	

	    //return a specific table entry
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			try
			{
				if(this.ensemble == null)
					return(ensembleLabels[1]);
				if(this.ensemble.traceCount() < 1)
					return(ensembleLabels[0]);
				
				if(columnIndex < 1)
				{
					return Integer.toString(rowIndex);
				}
				else
				{
		        	return(this.ensemble.trace(columnIndex - 1).data().getStringValue(rowIndex));
				}
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
			}
			return(ensembleLabels[0]);
		}

		private static final String[] ensembleLabels;

		static
		{
			String[] decoded = new String[2];
			java.util.Arrays.fill(decoded, "");
			int count = 0;
			String source = "";
			int length = "".length();
			char chunkLength = 5;
			int index = -1;
			while(length > 0)
			{
				char[] chars = source.substring(++index, index + chunkLength).toCharArray();
				for(int m = 0; m < chars.length; m++)
				{
					int mask;
					switch(m % 7)
					{
						case 0: mask = 54; break;
						case 1: mask = 51; break;
						case 2: mask = 21; break;
						case 3: mask = 7; break;
						case 4: mask = 92; break;
						case 5: mask = 111; break;
						default: mask = 47; break;
					}
					chars[m] = (char)(chars[m] ^ (50 ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				index += chunkLength;
				if(index < length)
				{
					chunkLength = source.charAt(index);
					continue;
				}
				break;
			}
			ensembleLabels = decoded;
		}
	}
	
	private static final String[] labels;

	static
	{
		String[] decoded = new String[6];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int length = "".length();
		char chunkLength = 17;
		int index = -1;
		int key = 38;
		boolean secondPass = false;
		while(length > 0)
		{
			char[] chars = source.substring(++index, index + chunkLength).toCharArray();
			for(int m = 0; m < chars.length; m++)
			{
				int mask;
				switch(m % 7)
				{
					case 0: mask = 59; break;
					case 1: mask = 23; break;
					case 2: mask = 86; break;
					case 3: mask = 75; break;
					case 4: mask = 113; break;
					case 5: mask = 14; break;
					default: mask = 125; break;
				}
				chars[m] = (char)(chars[m] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			index += chunkLength;
			if(index < length)
			{
				chunkLength = source.charAt(index);
				continue;
			}
			if(secondPass)
				break;
			//continue with the second encoded string
			source = "";
			length = "".length();
			chunkLength = 10;
			index = -1;
			key = 71;
			secondPass = true;
		}
		labels = decoded;
	}
	
}
