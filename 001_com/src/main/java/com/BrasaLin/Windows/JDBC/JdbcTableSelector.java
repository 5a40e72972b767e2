package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.TablePointPaintable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class JdbcTableSelector extends LinearLayoutWidget
	implements ActionListener, GenericObjectListener.Listener
{

	public GenericObjectListener getListener() {
		return listener;
	}
	protected GenericObjectListener listener = new GenericObjectListener();
	
	protected JCheckBox enableCheckBox;
	protected JCheckBox optionCheckBox;
	protected JCheckBox flagCheckBox; // created but not placed in the layout

	protected ComboStringListWrapper tableCombo;
	protected JButton refreshButton;
	
	protected ComboStringListWrapper columnCombo;
	protected ComboStringListWrapper valueCombo;
	protected ComboStringListWrapper labelCombo;

	protected TablePointPaintable chartPaintable;
	
	public JdbcTableSelector()
	{
		super(Direction.Vertical, 0, null);
		
		enableCheckBox = new JCheckBox(strings[0]);
		optionCheckBox = new JCheckBox(strings[1]);
		flagCheckBox = new JCheckBox(strings[4]);
		tableCombo = new ComboStringListWrapper();
		columnCombo = new ComboStringListWrapper();
		valueCombo = new ComboStringListWrapper();
		labelCombo = new ComboStringListWrapper();
		chartPaintable = new com.BrasaLin.Windows.Java2D.Paintables.TablePointPaintable();

		try {

			addComponent(enableCheckBox,0);
			addComponent(optionCheckBox,0);
			
			optionCheckBox.addActionListener((ActionListener)this);
			enableCheckBox.addActionListener((ActionListener)this);

			LinearLayoutWidget group1 = createVertical(0,strings[2],0);
			group1.addComponent(tableCombo,0);
			refreshButton = group1.createButton(strings[8],this,0);

			GridLayoutWidget grid = createGridLayoutWidget(0,strings[6],0);
			grid.addSimple(0,new JLabel(""),columnCombo);
			grid.addSimple(1,new JLabel(""),valueCombo);
			grid.addSimple(2,new JLabel(strings[5]),labelCombo);

			columnCombo.listener().addListener(this);
			valueCombo.listener().addListener(this);
			labelCombo.listener().addListener(this);
			tableCombo.listener().addListener(this);

			reloadTables();

		} catch(Exception e) { ExceptionMonitor.add(e); }
	}

	public TablePointPaintable createPaintable()
	{
		try {
			
			if(!isEnableChecked()) {
				return null;
			}

			String tableName = tableCombo.getSelectedString();
			String xName = columnCombo.getSelectedString();
			String zName = valueCombo.getSelectedString();
			String labelName = labelCombo.getSelectedString();

			String query = String.format(strings[3],tableName);

			DatabaseConnection connection = RefractionContext.getInstance().getDatabaseConnection();

			Table_Abstract table = connection.queryTable(tableName,query, Pecos.NO_ROW_LIMIT);

			chartPaintable.setTable(table);
			chartPaintable.setXColumn(xName);
			chartPaintable.setZColumn(zName);
			chartPaintable.setLabelColumn(labelName);

			chartPaintable.highlightSelected = isOptionChecked();

			chartPaintable.symbolSize = 3;
			chartPaintable.symbol = Java2D_PointSymbol.FilledOval;

			return chartPaintable;
			
		} catch(Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	public boolean isOptionChecked()
	{
		try {
			return optionCheckBox.isSelected();
		} catch(Exception e) { ExceptionMonitor.add(e); }
		return false;
	}
	public boolean isEnableChecked()
	{
		try {
			if(enableCheckBox.isSelected()) return true;
		} catch(Exception e) { ExceptionMonitor.add(e); }
		return false;
	}

	public String getSelectedLabel()
	{
		try {
			return labelCombo.getSelectedString();
		} catch(Exception e) { ExceptionMonitor.add(e); }
		return strings[7];
	}

	protected void reloadTables()
	{
		try {

			DatabaseConnection connection = RefractionContext.getInstance().getDatabaseConnection();
			ArrayList<String> array = connection.getTableNames();

			enableCheckBox.setEnabled(array.size()>=1);
			if(array.size()<1) enableCheckBox.setSelected(false);

			tableCombo.setStringArray(array);
			
			reloadColumns();
			
		} catch(Exception e) { ExceptionMonitor.add(e); }
	}
	protected void reloadColumns()
	{
		try {

			DatabaseConnection connection = RefractionContext.getInstance().getDatabaseConnection();
			ArrayList<String> array = connection.getTableNames();

			if(array.size()<1) {
				columnCombo.setStringArray(new ArrayList<String>());
				valueCombo.setStringArray(new ArrayList<String>());
				labelCombo.setStringArray(new ArrayList<String>());
				return;
			}

			String tableName = tableCombo.getSelectedString();

			array = connection.getColumnNames(tableName);

			columnCombo.setStringArray(array);
			valueCombo.setStringArray(array);
			labelCombo.setStringArray(array);

		} catch(Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try {
			
			if(e.getSource()==refreshButton) {
				reloadTables();
				return;
			}
			if(e.getSource()==optionCheckBox) {
				listener.broadcast(this,null);
				return;
			}
			if(e.getSource()==enableCheckBox) {
				listener.broadcast(this,null);
				return;
			}

		} catch(Exception ex) { ExceptionMonitor.add(ex); }
	}

	public void handleGenericObjectListener(Object source, Object data)
	{
		try {
			
			if(source==tableCombo) {
				reloadColumns();
				return;
			}
			if(source==labelCombo || source==columnCombo || source==valueCombo) {
				listener.broadcast(this,null);
				return;
			}
			
		} catch(Exception e) { ExceptionMonitor.add(e); }
	}
			
	private static final String[] strings;
	// decodes the label strings once when the class is loaded
	static {
		String[] decoded = new String[9];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u000f';
		int position = -1;
outer:	while(sourceLength > 0) {
			int seed = 28;
			position++;
			String chunk = source.substring(position, position + chunkLength);
			int mode = -1;
			while( true ) {
				int currentMode = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int currentSeed = seed;
				int charIndex = 0;
				while( true ) {
					if( charCount <= charIndex ) {
						String value = new String(chars).intern();
						switch( currentMode ) {
						case 0:
							decoded[count++] = value;
							if( ( position += chunkLength ) < sourceLength ) {
								chunkLength = source.charAt(position);
								break;
							}
							break outer;
						default:
							decoded[count++] = value;
							if( ( position += chunkLength ) < sourceLength ) {
								chunkLength = source.charAt(position);
								continue outer;
							}
							source = "";
							sourceLength = "".length();
							chunkLength = '\u0005';
							position = -1;
							break;
						}
						seed = 14;
						position++;
						chunk = source.substring(position, position + chunkLength);
						mode = 0;
						break;
					}
					int mask;
					switch( charIndex % 7 ) {
					case 0:
						mask = 13;
						break;
					case 1:
						mask = 97;
						break;
					case 2:
						mask = 126;
						break;
					case 3:
						mask = 38;
						break;
					case 4:
						mask = 13;
						break;
					case 5:
						mask = 25;
						break;
					default:
						mask = 26;
						break;
					}
					chars[charIndex] = (char)( chars[charIndex] ^ ( currentSeed ^ mask ) );
					charIndex++;
				}
			}
		}
strings = decoded;
	}
}
