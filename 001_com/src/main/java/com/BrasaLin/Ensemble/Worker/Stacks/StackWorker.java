package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.VelocityScan;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

// implements control panel to alter contents of ParameterTree

public class StackWorker extends EnsembleWorker_Base implements IParameterWidgetListener,ActionListener,ItemListener {
	protected String _briefInstructions;
	protected boolean _isEditable;



	protected VelocityScan stack=new VelocityScan();
	protected Ensemble result=null;
	protected float[] values=null;


	public StackWorker() {
		try {
			// basic traits
			name=str[ 7];
			_briefInstructions=str[ 1];
			description=str[ 4];
			_isEditable=true;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID() { return str[17]; }

	// handle parameter widget changing
	public void handleParameterWidgetChanged(Object source) {
		try {
			// apply new settings
			applySettings();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// copy widget values to parameters
	public void getParametersFromWidget() {
		try {
			if (editorPanel==null) return;
			applySettings();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// processor has a control panel
	public boolean hasEditorWidget() { return true; }

	// draw control panel
	public JComponent editorWidget() throws Exception {
		try {
			// create panel once
			if (editorPanel==null) {
				// prepare refraction context
				RefractionContext context=RefractionContext.instance();
				context.prepare();

				// main control panel
				editorPanel=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

				// current settings
				int stackCount=parameters.int_get(str[ 9],2);
				double stackApertureSize=parameters.double_get(str[10],48.0);
				double stackStride=parameters.double_get(str[ 3],16.0);

				// instantiate editor widgets
				sizeField=new JTextField(Double.toString(stackApertureSize));
				strideField=new JTextField(Double.toString(stackStride));
				countField=new JTextField(Integer.toString(stackCount));

				// add listeners
				sizeField.addActionListener(this);
				strideField.addActionListener(this);
				countField.addActionListener(this);

				// table
				GridLayoutWidget table=editorPanel.createGridLayoutWidget(3,0);
				int col;
				col=0;
				table.addSimple(col++,new JLabel(str[ 2]),sizeField );
				table.addSimple(col++,new JLabel(str[15]),strideField);
				table.addSimple(col++,new JLabel(str[ 5]),countField );

				// press stuff to top of panel
				editorPanel.addStretch(10);


				// shrink fonts in widget
				Tools_FontChanger.changeSizeOfFont(editorPanel,-2,null,true);
			}


			// return panel
			return editorPanel;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	protected LinearLayoutWidget editorPanel;
	protected JTextField sizeField;
	protected JTextField strideField;
	protected JTextField countField;


	// respond to change in textbox
	protected void applySettings() {
		try {
			int count=Tools_Widget.extractInteger(countField,1,1,10);
			parameters.int_put(str[12],count);

			double size=Tools_Widget.extractDouble(sizeField,100,32,500);
			parameters.double_put(str[18],size);
			
			double stride=Tools_Widget.extractDouble(strideField,8,4,64);
			parameters.double_put(str[14],stride);

			broadcast(this,str[11]);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// get column name
	public String getColumnName() {
		try {
			String stackCount=parameters.string_get(str[13],"");
			return str[ 0]+stackCount;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return "";
	}

	// check box changed
	public void itemStateChanged(ItemEvent e) {
		try {
			applySettings();
		}
		catch (Exception exc) {
			ExceptionMonitor.add(exc);
		}
	}

	// text box updated
	public void actionPerformed(ActionEvent e) {
		try {
			applySettings();
		}
		catch (Exception exc) {
			ExceptionMonitor.add(exc);
		}
	}



	// process
	protected void work(Ensemble ensemble) throws Exception {
		try {
			// prepare ensemble
			result=ensemble;

			int      stackCount   =parameters.int_get   (str[ 9],2   );
			double   stampSize    =parameters.double_get(str[10],48.0);
			double   stride       =parameters.double_get(str[ 3],16.0);
			double   squaring     =parameters.double_get(str[ 6],0.0 );

			// limit stride to half the stamp size
			stride=Math.min(stride,stampSize/2.0);

			// do the stack
			stack.analyze(ensemble,stackCount,(float)stampSize,(float)stride);
			stack.applyFraction(squaring);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			success=false;
			errorMessage=e.getMessage();
		}
	}

	// number of outputs from stack worker
	public int outputCount() { return 1; }

	// determines whether or not an output contains valid data
	public boolean outputValid(int index) throws Exception {
		try {
			if (index!=0) return false;
				  if (result!=null) return true;
			return false;
		}
		catch (Exception e) {
			throw unwrap(e);
		}
	}

	// name of output
	public String outputName(int index) throws Exception {
		try {
			if (index==0) return str[8];
		}
		catch (Exception e) {
			throw unwrap(e);
		}
		return str[16];
	}

	// return ensemble contained by this worker
	public Ensemble output(int index) throws Exception {
		try {
			if (index==0) return result;
		}
		catch (Exception e) {
			throw unwrap(e);
		}
		return null;
	}

	// reload control panel from parameter tree
	public void reloadEditorWidgetFromParams() {
	}



	private static Exception unwrap(Exception e) { return e; }



	private static final String[] str;

	// decode the string table
	static {
		String[] table=new String[19];
		java.util.Arrays.fill(table, "");
		int index=0;
		String data="";
		int dataLength="".length();
		char chunkLength='\u0004';
		int position=-1;
		int key=63;
		boolean secondPart=false;
		while (dataLength > 0) {
			position++;
			char[] chars=data.substring(position,position+chunkLength).toCharArray();
			for (int j=0;j<chars.length;j++) {
				int mask;
				switch (j%7) {
					case 0: mask=27; break;
					case 1: mask=107; break;
					case 2: mask=72; break;
					case 3: mask=29; break;
					case 4: mask=81; break;
					case 5: mask=41; break;
					default: mask=118; break;
				}
				chars[j]=(char)(chars[j]^(key^mask));
			}
			table[index++]=new String(chars).intern();
			if ((position+=chunkLength)<dataLength) {
				chunkLength=data.charAt(position);
				continue;
			}
			if (secondPart) break;
			data="";
			dataLength="".length();
			chunkLength='\u001a';
			position=-1;
			key=112;
			secondPart=true;
		}
		str=table;
	}

}
