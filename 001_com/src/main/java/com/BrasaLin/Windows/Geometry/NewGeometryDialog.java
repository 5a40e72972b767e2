package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Windows.Refraction.PathSelector;
import com.BrasaLin.Windows.Shared.FileChooserField;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class NewGeometryDialog extends JDialog implements ActionListener,GenericObjectListener.Listener
{
	protected PathSelector nameField=new PathSelector(3,PathSelector.PathSource.Geometry);
	protected JButton okButton,cancelButton;
	protected FileChooserField firstField,secondField,thirdField;
	protected JLabel statusLabel;
	protected RadioGroupWidget fileChooser;
	// State...
	public boolean accepted;
	public String projectName;
	/**
	 * Construct the dialog instance.
	 *
	 * @param frame Owning Java frame.
	 */
	public NewGeometryDialog(Frame frame)
	{
		super(frame,strings[17],true);
		statusLabel=new JLabel(strings[1],SwingConstants.CENTER);
		accepted=false;
		try
		{
			LinearLayoutWidget l0=LinearLayoutWidget.vert(0,null);
			l0.addComponent(nameField,0);
			nameField.pathSource=PathSelector.PathSource.Geometry;
			nameField.getListeners().addListener(this);
			GridLayoutWidget l1=l0.createGridLayoutWidget(3,strings[15],0);
			firstField=new FileChooserField(l1,0,strings[8],this);
			secondField=new FileChooserField(l1,1,strings[16],this);
			thirdField=new FileChooserField(l1,2,strings[21],this);
			fileChooser=new RadioGroupWidget(LinearLayoutWidget.Direction.Horizontal
				,strings[2],strings[4],strings[10]);
			l0.addComponent(fileChooser,0);
			LinearLayoutWidget l2=l0.createHorizontal(0,null,0);
			okButton=l2.createButton(strings[7],this,0);
			cancelButton=l2.createButton(strings[6],this,0);
			l2.addComponent(statusLabel,10);
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(l0, BorderLayout.CENTER);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			setSize(getSize().width+200,getSize().height);
			setLocationRelativeTo(null);
			firstField.pathField.setText(strings[13]);
			secondField.pathField.setText(strings[19]);
			thirdField.pathField.setText(strings[3]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Refresh dialog's current state.
	 */
	protected void refreshState()
	{
		try
		{
			// Default state...
			statusLabel.setForeground(Color.red);
			okButton.setEnabled(false);
			// Validate project name...
			if(!nameField.isNameValid())
			{
				statusLabel.setText(strings[14]);
				return;
			}
			if(!firstField.fileExists())
			{
				statusLabel.setText(strings[0]);
				return;
			}
			if(!secondField.fileExists())
			{
				statusLabel.setText(strings[18]);
				return;
			}
			if(!thirdField.fileExists())
			{
				statusLabel.setText(strings[9]);
				return;
			}
			statusLabel.setText(strings[5]);
			statusLabel.setForeground(Color.blue);
			okButton.setEnabled(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Display the dialog.
	 */
	public void showDialog()
	{
		try
		{
			refreshState();
			setVisible(true);
			requestFocus();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Handle a generic event notification.
	 *
	 * @param sender Event sender.
	 * @param args Optional arguments associated with event, if any.
	 */
	@Override
	public void handleGenericObjectListener(Object sender,Object args)
	{
		try
		{
			refreshState();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Handle selection change events.
	 *
	 * @param e Item event.
	 */
	public void onItemChanged(ItemEvent e)
	{
		try
		{
			refreshState();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	/**
	 * Save project to disk, including all user-selected file names.
	 */
	protected void saveProject()
	{
		int flowState=GeometryEditorWidget.getFlowState();
		try
		{
			projectName=nameField.getSelectedName();
			GeometryIndex idx=new GeometryIndex(projectName);
			try
			{
				idx.getParameters().string_put(strings[12],Pecos.NEW_GEOMETRY_KIND);
				idx.getParameters().string_put(strings[11],new Date().toString());
				idx.setValue(GeometryIndex.lookupNameA,firstField.pathField.getText());
				idx.setValue(GeometryIndex.lookupNameB,secondField.pathField.getText());
				idx.setValue(GeometryIndex.lookupNameC,thirdField.pathField.getText());
				modes:
				{
					if(fileChooser.getSelectedIndex()==0)
					{
						idx.loadTable(GeometryIndex.lookupNameA).applyAlternate();
						idx.loadTable(GeometryIndex.lookupNameB).applyAlternate();
						idx.loadTable(GeometryIndex.lookupNameC).applyAlternateLast();
						if(flowState!=0)
							break modes;
					}
					idx.loadTable(GeometryIndex.lookupNameA).applyDefault();
					idx.loadTable(GeometryIndex.lookupNameB).applyDefault();
					idx.loadTable(GeometryIndex.lookupNameC).applyDefaultLast();
				}
			}
			catch (Exception e1)
			{
				throw passThrough(e1);
			}
			idx.save();
			idx.close();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Handle user action-events; e.g., OK or Cancel.
	 *
	 * @param e Original notification message.
	 */
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Refresh...
			refreshState();
			// OK...
			if(e.getSource()==okButton)
			{
				// Save project and dispose...
				saveProject();
				accepted=true;
				dispose();
				return;
			}
			// Cancel...
			if(e.getSource()==cancelButton)
			{
				accepted=false;
				dispose();
				return;
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	private static final String[] strings;
	private static Exception passThrough(Exception e1337)
	{
		return e1337;
	}
	// Decode the string table...
	static
	{
		String[] decoded=new String[22];
		java.util.Arrays.fill(decoded, "");
		int count=0;
		String source="";
		int sourceLength=source.length();
		char chunkLength='\u001a';
		int position=-1;
		outer:
		while(sourceLength > 0)
		{
			int salt=23;
			position++;
			String chunk=source.substring(position,position+chunkLength);
			int stage=-1;
			while(true)
			{
				char[] chars=chunk.toCharArray();
				for(int index=0;index<chars.length;index++)
				{
					int mask;
					switch(index%7)
					{
						case 0:
							mask=65;
							break;
						case 1:
							mask=80;
							break;
						case 2:
							mask=114;
							break;
						case 3:
							mask=108;
							break;
						case 4:
							mask=113;
							break;
						case 5:
							mask=118;
							break;
						default:
							mask=62;
							break;
					}
					chars[index]=(char)(chars[index]^(salt^mask));
				}
				String value=new String(chars).intern();
				if(stage==0)
				{
					decoded[count++]=value;
					if((position+=chunkLength)<sourceLength)
						chunkLength=source.charAt(position);
					else
					{
						break outer;
					}
				}
				else
				{
					decoded[count++]=value;
					if((position+=chunkLength)<sourceLength)
					{
						chunkLength=source.charAt(position);
						continue outer;
					}
					source="";
					sourceLength=source.length();
					chunkLength='\u0006';
					position=-1;
				}
				salt=62;
				position++;
				chunk=source.substring(position,position+chunkLength);
				stage=0;
			}
		}
		strings = decoded;
	}
}
