package com.BrasaLin.Windows.ConvertedWave;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NameEntryDialog extends JDialog implements GenericObjectListener.Listener,ActionListener,DocumentListener 
{
	protected RefractionContext refraction;
	protected JButton cancelButton;
	protected JButton okButton;
	protected JTextField nameField;
	protected JLabel statusLabel;
	protected JTextField offsetField;
	protected JTextField spanField;	
	protected String configPath;
	protected ParameterTree settings;
	public boolean confirmed;

	private static final String[] strings;

	// Decodes the string table.
	static
	{
		String[] decoded = new String[22];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0004';
		int pos = -1;
		outer:
		while(dataLength > 0)
		{
			int key = 1;
			pos++;
			String chunk = data.substring(pos,pos+chunkLength);
			int stage = -1;
			while(true)
			{
				char[] chars = chunk.toCharArray();
				for(int n = 0;n<chars.length;n++)
				{
					int mask;
					switch(n%7)
					{
						case 0:
							mask = 33;
							break;
						case 1:
							mask = 79;
							break;
						case 2:
							mask = 76;
							break;
						case 3:
							mask = 93;
							break;
						case 4:
							mask = 51;
							break;
						case 5:
							mask = 72;
							break;
						default:
							mask = 124;
							break;
					}
					chars[n] = (char)(chars[n]^(key^mask));
				}
				String value = new String(chars).intern();
				switch(stage)
				{
					case 0:
						decoded[count++] = value;
						if((pos += chunkLength)<dataLength)
						{
							chunkLength = data.charAt(pos);
							break;
						}
						break outer;
					default:
						decoded[count++] = value;
						if((pos += chunkLength)<dataLength)
						{
							chunkLength = data.charAt(pos);
							continue outer;
						}
						data = "";
						dataLength = "".length();
						chunkLength = '\u0004';
						pos = -1;
						break;
				}
				key = 117;
				pos++;
				chunk = data.substring(pos,pos+chunkLength);
				stage = 0;
			}
		}
		strings = decoded;
	}
	
	//----------------------------------------------------------------------
	public double getOffset()
	{
		return Tools_Widget.extractDouble(offsetField,-20000.0,-20000.0,100000.0);
	}
	//----------------------------------------------------------------------
	public double getSpan()
	{
		return Tools_Widget.extractDouble(spanField,1000.0,100.0,20000.0);
	}
	//----------------------------------------------------------------------
	public String getEnteredName()
	{
		try
		{
			return(strings[1]+nameField.getText());
		}
		catch(Exception e) {ExceptionMonitor.add(e);}
		return("");
	}
	//----------------------------------------------------------------------
	public NameEntryDialog()
	{
		super();
		cancelButton = new JButton(strings[2]);
		okButton = new JButton(strings[9]);
		nameField = new JTextField(strings[6]);
		statusLabel = new JLabel(" ");
		offsetField = new JTextField(strings[0]);
		spanField = new JTextField(strings[13]);
		settings = new ParameterTree();
		confirmed = false;
		try
		{
			refraction = RefractionContext.getInstance();
			configPath = (refraction.getDirectory()+""+strings[16]);
			settings.read(configPath);

			getContentPane().setLayout(new BorderLayout());
			
			LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);			
			GridLayoutWidget grid = panel.createGridLayoutWidget(3,0);
			int row = 0;
			grid.addSimple(row++,new JLabel(strings[14]),nameField);
			grid.addSimple(row++,new JLabel(strings[19]),statusLabel);
			grid.addSimple(row++,new JLabel(strings[18]),offsetField);
			grid.addSimple(row++,new JLabel(strings[3]),spanField);
					
			nameField.setText(settings.string_get(strings[20],strings[8]));
			offsetField.setText(Double.toString(settings.double_get(strings[10],1000.0)));
			spanField.setText(Double.toString(settings.double_get(strings[4],1000.0)));
			
			nameField.getDocument().addDocumentListener(this);
			
			LinearLayoutWidget hbox = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
			hbox.addStretch(10);
			hbox.addComponent(okButton,0);
			hbox.addComponent(cancelButton,0);
			hbox.addStretch(10);
			
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			
			getContentPane().add(panel, BorderLayout.CENTER);
			getContentPane().add(hbox, BorderLayout.SOUTH);
						
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			pack();
			final int EXTRA_WIDTH = 200;
			setSize(getSize().width+EXTRA_WIDTH,getSize().height);
			setTitle(strings[7]);
			setLocationRelativeTo(null);
			validateName();
			setVisible(true);	
			requestFocus();
		}
		catch(Exception e) {ExceptionMonitor.add(e);}
	}
	//----------------------------------------------------------------------
	protected void validateName()
	{
		try
		{
			okButton.setEnabled(false);
			String name = nameField.getText();
			statusLabel.setText("");			
			if(name.length()<3)
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(strings[21]);
			}
			else
			if(!Tools_Strings.isAlphaNumeric(name,true,false))
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(strings[11]);
			}
			else
			if(Tools_Strings.startsWithNumber(name))
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(strings[17]);
			}
			else
			{
				final String message = strings[12]+name;
				okButton.setEnabled(true);
				statusLabel.setForeground(Color.blue);
				statusLabel.setText(message);				
			}
		}
		catch(Exception e) {ExceptionMonitor.add(e);}
	}
	//----------------------------------------------------------------------
	public void insertUpdate(DocumentEvent e)
	{
		try
		{
			validateName();
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}
	//----------------------------------------------------------------------
	public void removeUpdate(DocumentEvent e)
	{
		try
		{
			validateName();
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}
	//----------------------------------------------------------------------
	public void changedUpdate(DocumentEvent e)
	{
		try
		{
			validateName();
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}
	//----------------------------------------------------------------------
	protected DatabaseConnection getConnection()
	{
		try
		{
			return(RefractionContext.getInstance().getConnection());
		}
		catch(Exception e) {ExceptionMonitor.add(e);}
		return(null);
	}
	//----------------------------------------------------------------------
	public void handleGenericObjectListener(Object o,Object p) 
	{
	}
	//----------------------------------------------------------------------
	public void actionPerformed(ActionEvent e)
	{
		try
		{			
			if(e.getSource() == okButton)
			{
				confirmed = true;
				dispose();
			}
			else
			if(e.getSource() == cancelButton)
				dispose();
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}	
	}
}
