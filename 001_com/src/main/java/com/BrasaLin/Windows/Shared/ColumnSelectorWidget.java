package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;

import javax.swing.JLabel;

public class ColumnSelectorWidget extends GridLayoutWidget implements GenericObjectListener.Listener, Messenger.Listener
	{
		public GenericObjectListener listeners() { return listeners; }
		protected GenericObjectListener listeners = new GenericObjectListener();
		
	// Attributes
		protected ParameterTree parameters = null;
		protected String sourceKey;
		protected String columnKey;

		protected ComboStringListWrapper sourceCombo = new ComboStringListWrapper();
		protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();
		
	// Layout
		public int rowIndex = 0;
		
	// Construction / Destruction
		public ColumnSelectorWidget(String type, int pad, ParameterTree nparameters,
								GenericObjectListener.Listener nListener,
								String newSourceKey, String newColumnKey,
								String defaultSourceString, String defaultColumnString)
			{
		// Initialize the base class
			super(pad, type);

			try
				{
			// Add our listener
				if (nListener != null)
					listeners().addListener(nListener);

			// Cache the parameter adapter
				parameters = nparameters;
						
			// Assign preferred values
				sourceCombo.setPreferredSelected(defaultSourceString);
				columnCombo.setPreferredSelected(defaultColumnString);

			// Build the window widgets
				addSimple(rowIndex++, new JLabel(strings[5]), sourceCombo);
				addSimple(rowIndex++, new JLabel(strings[2]), columnCombo);

			// Add ourselves as a listener to the Messenger
				Messenger.singleton().addListener(this);

			// Add ourselves as a listener to the combos
				sourceCombo.listener().addListener(this);
				columnCombo.listener().addListener(this);

			// Catch-up
				sourceKey = newSourceKey;
				columnKey = newColumnKey;
				if (parameters != null)
					{
					defaultSourceString = parameters.string_get(sourceKey, defaultSourceString);
					defaultColumnString = parameters.string_get(columnKey, defaultColumnString);

					sourceCombo.setPreferredSelected(defaultSourceString);
					columnCombo.setPreferredSelected(defaultColumnString);

					refreshColumns();
					}
				refreshColumns();
				} // end try

			catch (Exception error)
				{
				ExceptionMonitor.add(error);
				}
			} // end constructor

	// GenericObjectListener
		public void handleGenericObjectListener(Object sender, Object e)
			{
			try
				{
				// Get the context
					RefractionContext context = RefractionContext.current();

				// The source combo ?
					if (sender == sourceCombo)
						{
					// Retrieve column list
						String sourceString = sourceCombo.getSelectedString();
						ArrayList<String> columns = null;
						if (sourceString.equalsIgnoreCase(strings[7]))
							columns = context.shotTable().column_listOfNames();
						if (sourceString.equalsIgnoreCase(strings[4]))
							columns = context.receiverTable().column_listOfNames();
						if (sourceString.equalsIgnoreCase(strings[1]))
							columns = context.getTraceData().traceTable().columns();
						columnCombo.setStringArray(columns);

					// Persist the selection
						String columnString = columnCombo.getSelectedString();
						if (parameters != null)
							{
							parameters.string_put(sourceKey, sourceString);
							parameters.string_put(columnKey, columnString);
							}
						} // end source combo

				// Column Combo ?
					if (sender == columnCombo)
						{
					// Cache the key
						String columnString = columnCombo.getSelectedString();
						if (parameters != null)
							parameters.string_put(columnKey, columnString);
						} // end column combo

				// Report upwards that the column selection changed
					listeners().broadcast(this, e);
				} // end try

			catch (Exception error)
				{
				ExceptionMonitor.add(error);
				}
			} // end handler

	// Messenger.Listener
		public void handleMessenger(Messenger.Message eCode, Object sender, Object eData)
			{
			try
				{
				if (eCode == Messenger.Message.ColumnsModified || eCode == Messenger.Message.ProjectVersionChanged)
					refreshColumns();
				} // end try

			catch (Exception error)
				{
				ExceptionMonitor.add(error);
				}
			} // end handler
			
	// Column Utility
		protected void refreshColumns()
			{
			try
				{
				// Get the context
					RefractionContext context = RefractionContext.current();
					
				// Populate the combo with options
					ArrayList<String> options = new ArrayList<String>();
					options.add(strings[0]);
					options.add(strings[3]);
					options.add(strings[6]);
					sourceCombo.setStringArray(options);

				// Retrieve column list
					String sourceString = sourceCombo.getSelectedString();
					ArrayList<String> columns = null;
					if (sourceString.equalsIgnoreCase(strings[0]))
						columns = context.shotTable().column_listOfNames();
					if (sourceString.equalsIgnoreCase(strings[3]))
						columns = context.receiverTable().column_listOfNames();
					if (sourceString.equalsIgnoreCase(strings[6]))
						columns = context.getTraceData().traceTable().columns();
					columnCombo.setStringArray(columns);

				// Persist the selection
					String columnString = columnCombo.getSelectedString();
					if (parameters != null)
						{
						parameters.string_put(sourceKey, sourceString);
						parameters.string_put(columnKey, columnString);
						}
				} // end try

			catch (Exception error)
				{
				ExceptionMonitor.add(error);
				}
			} // end refresh
		
	// Static Utility
		private static final String[] strings;
		static
			{
			String[] result = new String[8];
			java.util.Arrays.fill(result, "");
			int count = unpack("", '\u0004', 10, result, 0);
			unpack("", '\u0005', 20, result, count);
			strings = result;
			}

		// Decodes length-prefixed pieces of a packed string into the result array
		private static int unpack(String packed, int length, int key, String[] result, int count)
			{
			int[] mask = { 26, 27, 85, 83, 25, 121, 102 };
			int position = 0;
			while (packed.length() > 0)
				{
				char[] chars = packed.substring(position, position + length).toCharArray();
				for (int i = 0; i < chars.length; i++)
					chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
				result[count++] = new String(chars).intern();
				position += length;
				if (position >= packed.length())
					return count;
				length = packed.charAt(position);
				position++;
				}
			return count;
			}
	} // end class
