package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class QueryDialog extends JDialog implements ActionListener, ListSelectionListener, ItemListener, DocumentListener, DatabaseButton.SelectionListener
{
	protected LinearLayoutWidget buttonBar=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

	protected JButton closeButton=new JButton(strings[4]);

	protected JList nameList=new JList();
	protected ArrayList<String> nameItems=new ArrayList();
	protected JList sqlList=new JList();
	protected ArrayList<String> sqlItems=new ArrayList();

	protected JTextField editField=new JTextField("");

	protected JTextField primaryField=new JTextField("");
	protected JTextField secondaryField=new JTextField("");

	protected JTextField queryField=new JTextField("");
	protected JButton primaryButton=new JButton(strings[5]);
	protected JButton secondaryButton=new JButton(strings[23]);
	protected JCheckBox confirmCheckBox=new JCheckBox(strings[16]);
	protected JButton executeButton=new JButton(strings[0]);
	protected JLabel statusLabel=new JLabel(" ", JLabel.CENTER);

	protected GridLayoutWidget gridPanel=new GridLayoutWidget(3, null);
	protected LinearLayoutWidget mainPanel=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

	protected DatabaseConnection executor;

	protected String mode;
	protected boolean refractionMode=false;
	protected JButton saveButton;

	protected boolean isFirstType=false;
	protected boolean isSecondType=false;

	protected boolean busy=false;

	public boolean confirmed=false;
	public String result="";

	public QueryDialog(String mode, Frame parentFrame, String title, DatabaseConnection executor)
	{
		super(parentFrame, title, true);

		try
		{
			if(AppType.isRefraction())
			{
				RefractionContext context=RefractionContext.getInstance();
				if(executor==context.getDatabaseConnection())
				{
					isFirstType=mode.equalsIgnoreCase(strings[36]);
					isSecondType=mode.equalsIgnoreCase(strings[11]);
					refractionMode=(isFirstType || isSecondType);
				}
			}

			if(AppType.isVelocity())
			{
				isFirstType=mode.equalsIgnoreCase(strings[14]);
				isSecondType=mode.equalsIgnoreCase(strings[26]);
				refractionMode=(isFirstType || isSecondType);
			}

			this.executor=executor;
			this.mode=mode;

			this.getContentPane().setLayout(new BorderLayout());
			this.getContentPane().add(mainPanel, BorderLayout.CENTER);

			nameItems.add(strings[12]);
			nameItems.add(strings[15]);

			nameItems.add(strings[37]);
			nameItems.add(strings[1]);

			mainPanel.createLabel(strings[6], 2, 0);

			mainPanel.addComponent(new JScrollPane(nameList), 10);
			nameList.setListData(nameItems.toArray());
			nameList.addListSelectionListener(this);
			nameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			//SQL list
			mainPanel.createLabel(strings[32], 2, 0);

			mainPanel.addComponent(new JScrollPane(sqlList), 20);
			sqlList.setListData(sqlItems.toArray());
			sqlList.addListSelectionListener(this);
			sqlList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			//Edit field
			mainPanel.createLabel(strings[35], 2, 0);

			mainPanel.addComponent(editField, 0);
			editField.getDocument().addDocumentListener(this);

			//Execution fields
			mainPanel.addComponent(gridPanel, 0);

			if(refractionMode)
			{
				gridPanel.addComponent(primaryField, 0, 0, 1.0, 10.0);
				gridPanel.addComponent(primaryButton, 0, 1, 1.0, 0.0);

				gridPanel.addComponent(secondaryField, 1, 0, 1.0, 10.0);
				gridPanel.addComponent(secondaryButton, 1, 1, 1.0, 0.0);

				gridPanel.addComponent(confirmCheckBox, 2, 1, 1.0, 0.0);
				confirmCheckBox.setSelected(true);

				gridPanel.addComponent(statusLabel, 2, 0, 1.0, 10.0);

				primaryButton.addActionListener(this);
				secondaryButton.addActionListener(this);

				primaryField.setEditable(false);
				secondaryField.setEditable(false);
			}
			else
			{
				gridPanel.addComponent(queryField, 0, 0, 1.0, 10.0);
				gridPanel.addComponent(executeButton, 0, 1, 1.0, 0.0);

				gridPanel.addComponent(statusLabel, 1, 0, 1.0, 10.0);

				executeButton.addActionListener(this);

				queryField.setEditable(false);
			}

			buttonBar.addComponent(closeButton, 0);
			buttonBar.addComponent(new DatabaseButton(strings[31], strings[32], this), 0);
			buttonBar.addStretch(12);
			saveButton=buttonBar.createButton(strings[29], this, 0);

			closeButton.addActionListener(this);

			loadSqlList();

			this.getContentPane().add(buttonBar, BorderLayout.SOUTH);
			this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			this.setSize(950, 780);
			this.setLocationRelativeTo(null);
			this.setVisible(true);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void loadSqlList()
	{
		try
		{
			sqlItems=SharedApplicationData.singleton().getListSQL(strings[31]);
			sqlList.setListData(sqlItems.toArray());
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void itemStateChanged(ItemEvent ev)
	{
	}

	public void valueChanged(ListSelectionEvent e)
	{
		try
		{
			if(busy){return;}
			busy=true;

			if(e.getSource()==nameList)
			{
				int i=nameList.getSelectedIndex();
				try
				{
					if(i>=0)
					{
						editField.setText(nameItems.get(i));
					}
				}
				catch(Exception ex){throw ex;}
				sqlList.clearSelection();
			}

			if(e.getSource()==sqlList)
			{
				int i=sqlList.getSelectedIndex();
				try
				{
					if(i>=0)
					{
						editField.setText(sqlItems.get(i));
					}
				}
				catch(Exception ex){throw ex;}
				nameList.clearSelection();
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		busy=false;
	}

	protected void runPrimary()
	{
		String errorMessage="";

		try
		{
			if(confirmCheckBox.isSelected())
			{
				try
				{
					int option=JOptionPane.showConfirmDialog(this, strings[10], strings[17], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
					if(option!=JOptionPane.OK_OPTION){return;}
				}
				catch(Exception ex){throw ex;}
			}

			try
			{
				String sql=primaryField.getText();
				try
				{
					executor.execute(sql);
					if(AppType.isRefraction()){RefractionContext.getInstance().onPrimaryExecuted();}
				}
				catch(Exception ex){throw ex;}
			}
			catch(Exception ex){throw ex;}
		}
		catch(Exception ex)
		{
			errorMessage=ex.getMessage(); ExceptionMonitor.add(ex);

			try
			{
				try
				{
					JOptionPane.showMessageDialog(null, strings[34], strings[13], JOptionPane.ERROR_MESSAGE);
				}
				catch(Exception ex3){throw ex3;}
			}
			catch(Exception ex2){ExceptionMonitor.add(ex2);}

			return;
		}
	}

	protected void runSecondary()
	{
		String errorMessage="";

		try
		{
			if(confirmCheckBox.isSelected())
			{
				try
				{
					int option=JOptionPane.showConfirmDialog(this, strings[8], strings[9], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
					if(option!=JOptionPane.OK_OPTION){return;}
				}
				catch(Exception ex){throw ex;}
			}

			try
			{
				String sql=secondaryField.getText();
				try
				{
					executor.execute(sql);
					if(AppType.isRefraction()){RefractionContext.getInstance().onSecondaryExecuted();}
				}
				catch(Exception ex){throw ex;}
			}
			catch(Exception ex){throw ex;}
		}
		catch(Exception ex)
		{
			errorMessage=ex.getMessage(); ExceptionMonitor.add(ex);

			try
			{
				try
				{
					JOptionPane.showMessageDialog(null, strings[3], strings[25], JOptionPane.ERROR_MESSAGE);
				}
				catch(Exception ex3){throw ex3;}
			}
			catch(Exception ex2){ExceptionMonitor.add(ex2);}

			return;
		}
	}

	protected void runQuery()
	{
		String errorMessage="";

		try
		{
			try
			{
				String sql=queryField.getText();
				try
				{
					executor.execute(sql);
				}
				catch(Exception ex){throw ex;}
			}
			catch(Exception ex){throw ex;}
		}
		catch(Exception ex)
		{
			errorMessage=ex.getMessage(); ExceptionMonitor.add(ex);

			try
			{
				try
				{
					JOptionPane.showMessageDialog(null, strings[3], strings[21], JOptionPane.ERROR_MESSAGE);
				}
				catch(Exception ex3){throw ex3;}
			}
			catch(Exception ex2){ExceptionMonitor.add(ex2);}

			return;
		}
	}

	@Override
	public void onSelect(DatabaseButton viewer, String value)
	{
		try
		{
			editField.setText(value);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void accept()
	{
		try
		{
			try
			{
				confirmed=true;
				result=editField.getText();
				this.dispose();

			}
			catch(Exception ex){throw ex;}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void actionPerformed(ActionEvent av)
	{
		try
		{
			try
			{
				if(av.getSource()==primaryButton)
				{
					runPrimary(); return;
				}
			}
			catch(Exception ex){throw ex;}

			try
			{
				if(av.getSource()==secondaryButton)
				{
					runSecondary(); return;
				}
			}
			catch(Exception ex){throw ex;}

			try
			{
				if(av.getSource()==executeButton)
				{
					if(mode.equalsIgnoreCase(strings[22]))
					{
						try
						{
							accept();
						}
						catch(Exception ex){throw ex;}
					}
					else
					{
						try
						{
							runQuery();
						}
						catch(Exception ex){throw ex;}
					}

					return;
				}
			}
			catch(Exception ex){throw ex;}

			try
			{
				if(av.getSource()==saveButton)
				{
					try
					{
						String sql=editField.getText();
						try
						{
							if(sql==null){return;}
							try
							{
								if(sql.length()<1){return;}
								try
								{
									SharedApplicationData.singleton().appendSQL(strings[24], sql);
									loadSqlList();
								}
								catch(Exception ex){throw ex;}
							}
							catch(Exception ex){throw ex;}
						}
						catch(Exception ex){throw ex;}
					}
					catch(Exception ex){throw ex;}
				}
			}
			catch(Exception ex){throw ex;}

			try
			{
				if(av.getSource()==closeButton)
				{
					try
					{
						this.dispose();
					}
					catch(Exception ex){throw ex;}
				}
			}
			catch(Exception ex){throw ex;}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void updateButtonStates()
	{
		try
		{
			try
			{
				String value=editField.getText();
				try
				{
					primaryField.setText(strings[2]+value);
					secondaryField.setText(strings[38]+value);

					boolean invalid= (Tools_Strings.startsWithIgnoreCase(value, strings[27]) || Tools_Strings.startsWithIgnoreCase(value, strings[28]));

					try
					{
						secondaryButton.setEnabled(!invalid);
						primaryButton.setEnabled(!invalid);

						if(invalid)
						{
							statusLabel.setText(strings[30]);
							statusLabel.setForeground(Color.red);
						}
						else
						{
							statusLabel.setText(strings[19]);
							statusLabel.setForeground(Color.blue);
						}
					}
					catch(Exception ex){throw ex;}
				}
				catch(Exception ex){throw ex;}
			}
			catch(Exception ex){throw ex;}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void updateQueryField()
	{
		try
		{
			try
			{
				String value=editField.getText();
				try
				{
					queryField.setText(strings[33]+mode+strings[7]+value);
					executeButton.setEnabled(true);
				}
				catch(Exception ex){throw ex;}
			}
			catch(Exception ex){throw ex;}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void insertUpdate(DocumentEvent e)
	{
		try
		{
			try
			{
				if(refractionMode)
				{
					updateButtonStates();
					return;
				}
			}
			catch(Exception ex){throw ex;}
			updateQueryField();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void removeUpdate(DocumentEvent e)
	{
		try
		{
			try
			{
				if(refractionMode)
				{
					updateButtonStates();
					return;
				}
			}
			catch(Exception ex){throw ex;}
			updateQueryField();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void changedUpdate(DocumentEvent e)
	{
		try
		{
			try
			{
				if(refractionMode)
				{
					updateButtonStates();
					return;
				}
			}
			catch(Exception ex){throw ex;}
			updateQueryField();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] strings;

	//Decodes two blocks of length-prefixed entries, each XOR-masked with a block key
	static
	{
		String[] decoded=new String[39];
		java.util.Arrays.fill(decoded, "");
		int count=0;
		String data="";
		int dataLength=""
			.length();
		int chunkLength='\u0006';
		int key=119;
		int index=-1;
		boolean secondBlock=false;
		while(dataLength > 0)
		{
			index++;
			char[] charData=data.substring(index, index+chunkLength).toCharArray();
			for(int tempIndex=0; tempIndex<charData.length; tempIndex++)
			{
				int mask;
				switch(tempIndex%7)
				{
					case 0: mask=123; break;
					case 1: mask=79; break;
					case 2: mask=47; break;
					case 3: mask=104; break;
					case 4: mask=74; break;
					case 5: mask=30; break;
					default: mask=18; break;
				}

				charData[tempIndex]=(char)(charData[tempIndex]^(key^mask));
			}

			decoded[count++]=new String(charData).intern();

			if((index+=chunkLength)<dataLength)
			{
				chunkLength=data.charAt(index);
				continue;
			}

			if(secondBlock)
			{
				break;
			}

			data="";
			dataLength=""
				.length();
			chunkLength='#';
			index=-1;
			key=122;
			secondBlock=true;
		}
		strings=decoded;
	}
}
