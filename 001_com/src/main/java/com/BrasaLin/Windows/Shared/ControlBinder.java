package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Ensemble.HeaderSelectionWidget;

import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ControlBinder
{
	// store a list of string controls that will automatically be synced with the parameter tree
	protected ArrayList<StringBinding> stringBindings = new ArrayList<>();
	protected ArrayList<RadioGroup> radioGroups = new ArrayList<>();
	protected ArrayList<TextFieldBinding> textFieldBindings = new ArrayList<>();
	protected ArrayList<CheckBoxBinding> checkBoxBindings = new ArrayList<>();
	protected ArrayList<ComboBoxBinding> comboBoxBindings = new ArrayList<>();
	protected ParameterTree parameters;

	public boolean hasStringBinding(String name) throws Exception
	{
		try
		{
			for(StringBinding binding : stringBindings)
				try
				{
					if(binding.name.equalsIgnoreCase(name))
						return true;
				}
				catch(Exception e)
				{
					throw wrapException(e);
				}
			return false;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	public void addStringBinding(String controlName, com.BrasaLin.Windows.Ensemble.HeaderSelectionWidget ensemble,
			String name, String selection)
	{
		try
		{
			try
			{
				if(controlName == null)
					throw new Exception(messages[3]);
			}
			catch(Exception e)
			{
				throw wrapException(e);
			}

			try
			{
				if(controlName.isEmpty())
					throw new Exception(messages[6]);
			}
			catch(Exception e)
			{
				throw wrapException(e);
			}

			try
			{
				if(isNameRegistered(controlName))
					throw new Exception(messages[4] + controlName);
			}
			catch(Exception e)
			{
				throw wrapException(e);
			}
			stringBindings.add(new StringBinding(controlName, ensemble, name, selection));
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void loadStrings()
	{
		try
		{
			for(StringBinding binding : stringBindings)
			{
				String selectionName = parameters.string_get(binding.nameSection, binding.nameKey);
				String selectionTable = parameters.string_get(binding.valueSection, binding.valueKey);
				try
				{
					binding.ensemble.setPreferredSelection(selectionTable, selectionName);
				}
				catch(Exception e)
				{
					throw wrapException(e);
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void storeStrings()
	{
		try
		{
			for(StringBinding binding : stringBindings)
				try
				{
					parameters.string_put(binding.nameSection, binding.ensemble.getSelectedColumn());
					parameters.string_put(binding.valueSection, binding.ensemble.getSelectedTable());
				}
				catch(Exception e)
				{
					throw wrapException(e);
				}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// radio button functionality
	public boolean hasRadioGroup(String name) throws Exception
	{
		try
		{
			for(RadioGroup group : radioGroups)
				try
				{
					if(group.key.equalsIgnoreCase(name))
						return true;
				}
				catch(Exception e)
				{
					throw wrapException(e);
				}
			return false;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	public void addRadioGroup(String groupKey, int defaultIndex)
	{
		try
		{
			try
			{
				if(groupKey == null)
					throw new Exception(messages[3]);
			}
			catch(Exception e)
			{
				throw wrapException(e);
			}

			try
			{
				if(groupKey.isEmpty())
					throw new Exception(messages[6]);
			}
			catch(Exception e)
			{
				throw wrapException(e);
			}

			try
			{
				if(isNameRegistered(groupKey))
					throw new Exception(messages[4] + groupKey);
			}
			catch(Exception e)
			{
				throw wrapException(e);
			}
			radioGroups.add(new RadioGroup(groupKey, defaultIndex));
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void addRadioButton(String groupKey, JRadioButton button)
	{
		try
		{
			for(RadioGroup group : radioGroups)
				try
				{
					if(group.key.equalsIgnoreCase(groupKey))
						group.buttons.add(button);
				}
				catch(Exception e)
				{
					throw wrapException(e);
				}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void loadRadioGroups()
	{
		try
		{
			for(RadioGroup group : radioGroups)
			{
				try
				{
					if(group.buttons.size() < 1)
						continue;
				}
				catch(Exception e)
				{
					throw wrapException(e);
				}
				for(JRadioButton button : group.buttons)
					try
					{
						button.setSelected(false);
					}
					catch(Exception e)
					{
						throw wrapException(e);
					}
				int indexToSelect = parameters.int_get(group.key, group.defaultIndex);
				indexToSelect = Math.max(0, indexToSelect);
				indexToSelect = Math.min(group.buttons.size() - 1, indexToSelect);

				group.buttons.get(indexToSelect).setSelected(true);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void storeRadioGroups()
	{
		try
		{
			for(RadioGroup group : radioGroups)
			{
				parameters.int_put(group.key, group.defaultIndex);

				for(int i = 0; i < group.buttons.size(); ++i)
					if(group.buttons.get(i).isSelected())
					{
						parameters.int_put(group.key, i);
						break;
					}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// text field functionality
	public void addTextField(String controlName, JTextField textField, String defaultValue) throws Exception
	{
		try
		{
			try
			{
				if(defaultValue == null)
					throw new Exception(messages[1]);
			}
			catch(Exception e)
			{
				throw wrapException(e);
			}

			try
			{
				if(controlName == null)
					throw new Exception(messages[3]);
			}
			catch(Exception e)
			{
				throw wrapException(e);
			}

			try
			{
				if(textField == null)
					throw new Exception(messages[8]);
			}
			catch(Exception e)
			{
				throw wrapException(e);
			}

			try
			{
				if(controlName.isEmpty())
					throw new Exception(messages[6]);
			}
			catch(Exception e)
			{
				throw wrapException(e);
			}

			try
			{
				if(isNameRegistered(controlName))
					throw new Exception(messages[4] + controlName);
			}
			catch(Exception e)
			{
				throw wrapException(e);
			}
			textFieldBindings.add(new TextFieldBinding(controlName, textField, defaultValue));
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public boolean hasTextField(String name) throws Exception
	{
		try
		{
			for(TextFieldBinding binding : textFieldBindings)
				try
				{
					if(binding.key.equalsIgnoreCase(name))
						return true;
				}
				catch(Exception e)
				{
					throw wrapException(e);
				}
			return false;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	protected void loadTextFields()
	{
		try
		{
			for(TextFieldBinding binding : textFieldBindings)
			{
				String value = parameters.string_get(binding.key, binding.defaultValue);
				try
				{
					binding.textField.setText(value);
				}
				catch(Exception e)
				{
					throw wrapException(e);
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void storeTextFields()
	{
		try
		{
			for(TextFieldBinding binding : textFieldBindings)
				try
				{
					parameters.string_put(binding.key, binding.textField.getText());
				}
				catch(Exception e)
				{
					throw wrapException(e);
				}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// check box functionality
	public void addCheckBox(String controlName, JCheckBox checkBox, boolean defaultValue) throws Exception
	{
		try
		{
			try
			{
				if(controlName == null)
					throw new Exception(messages[2]);
			}
			catch(Exception e)
			{
				throw wrapException(e);
			}

			try
			{
				if(checkBox == null)
					throw new Exception(messages[7]);
			}
			catch(Exception e)
			{
				throw wrapException(e);
			}

			try
			{
				if(controlName.isEmpty())
					throw new Exception(messages[0]);
			}
			catch(Exception e)
			{
				throw wrapException(e);
			}

			try
			{
				if(isNameRegistered(controlName))
					throw new Exception(messages[5] + controlName);
			}
			catch(Exception e)
			{
				throw wrapException(e);
			}
			checkBoxBindings.add(new CheckBoxBinding(controlName, checkBox, defaultValue));
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public boolean hasCheckBox(String name) throws Exception
	{
		try
		{
			for(CheckBoxBinding binding : checkBoxBindings)
				try
				{
					if(binding.key.equalsIgnoreCase(name))
						return true;
				}
				catch(Exception e)
				{
					throw wrapException(e);
				}
			return false;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	protected void loadCheckBoxes()
	{
		try
		{
			for(CheckBoxBinding binding : checkBoxBindings)
			{
				boolean checkValue = parameters.bool_get(binding.key, binding.defaultValue);
				try
				{
					binding.checkBox.setSelected(checkValue);
				}
				catch(Exception e)
				{
					throw wrapException(e);
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void storeCheckBoxes()
	{
		try
		{
			for(CheckBoxBinding binding : checkBoxBindings)
				try
				{
					parameters.bool_put(binding.key, binding.checkBox.isSelected());
				}
				catch(Exception e)
				{
					throw wrapException(e);
				}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void addComboBox(String controlName, JComboBox<String> comboBox, int defaultIndex) throws Exception
	{
		try
		{
			try
			{
				if(controlName == null)
					throw new Exception(messages[3]);
			}
			catch(Exception e)
			{
				throw wrapException(e);
			}

			try
			{
				if(comboBox == null)
					throw new Exception(messages[8]);
			}
			catch(Exception e)
			{
				throw wrapException(e);
			}

			try
			{
				if(controlName.isEmpty())
					throw new Exception(messages[6]);
			}
			catch(Exception e)
			{
				throw wrapException(e);
			}

			try
			{
				if(isNameRegistered(controlName))
					throw new Exception(messages[4] + controlName);
			}
			catch(Exception e)
			{
				throw wrapException(e);
			}
			comboBoxBindings.add(new ComboBoxBinding(controlName, comboBox, defaultIndex));
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public boolean hasComboBox(String name) throws Exception
	{
		try
		{
			for(ComboBoxBinding binding : comboBoxBindings)
				try
				{
					if(binding.key.equalsIgnoreCase(name))
						return true;
				}
				catch(Exception e)
				{
					throw wrapException(e);
				}
			return false;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	protected void loadComboBoxes()
	{
		try
		{
			for(ComboBoxBinding binding : comboBoxBindings)
			{
				int index = parameters.int_get(binding.key, binding.defaultIndex);
				try
				{
					if(index >= 0 && index < binding.comboBox.getItemCount())
						binding.comboBox.setSelectedIndex(index);
				}
				catch(Exception e)
				{
					throw wrapException(e);
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void storeComboBoxes()
	{
		try
		{
			for(ComboBoxBinding binding : comboBoxBindings)
				try
				{
					parameters.int_put(binding.key, binding.comboBox.getSelectedIndex());
				}
				catch(Exception e)
				{
					throw wrapException(e);
				}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public ParameterTree getParameters()
	{
		return parameters;
	}

	public void setParameters(ParameterTree parameters)
	{
		try
		{
			this.parameters = parameters;
			loadAll();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void loadAll()
	{
		try
		{
			if(parameters == null)
				return;
			loadTextFields();
			loadRadioGroups();
			loadStrings();
			loadCheckBoxes();
			loadComboBoxes();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void storeAll()
	{
		try
		{
			if(parameters == null)
				return;
			storeTextFields();
			storeRadioGroups();
			storeStrings();
			storeCheckBoxes();
			storeComboBoxes();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public boolean isNameRegistered(String name) throws Exception
	{
		try
		{
			try
			{
				if(hasTextField(name) ||
						hasRadioGroup(name) ||
						hasStringBinding(name) ||
						hasCheckBox(name) ||
						hasComboBox(name))
					return true;
			}
			catch(Exception e)
			{
				throw wrapException(e);
			}
			return false;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	private static final String[] messages;

	// decodes the exception messages
	static
	{
		String[] decoded = new String[9];
		java.util.Arrays.fill(decoded, "");
		int decodedIndex = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u0015';
		int position = -1;
		outer:
		while(encodedLength > 0)
		{
			int key = 83;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int mode = -1;
			while(true)
			{
				char[] chars = chunk.toCharArray();
				for(int i = 0; i < chars.length; ++i)
				{
					int salt;
					switch(i % 7)
					{
					case 0:
						salt = 29;
						break;
					case 1:
						salt = 2;
						break;
					case 2:
						salt = 83;
						break;
					case 3:
						salt = 9;
						break;
					case 4:
						salt = 74;
						break;
					case 5:
						salt = 80;
						break;
					default:
						salt = 54;
						break;
					}
					chars[i] = (char)(chars[i] ^ (key ^ salt));
				}
				String value = new String(chars).intern();
				switch(mode)
				{
				case 0:
					decoded[decodedIndex++] = value;
					if((position += chunkLength) < encodedLength)
					{
						chunkLength = encoded.charAt(position);
						break;
					}
					break outer;
				default:
					decoded[decodedIndex++] = value;
					if((position += chunkLength) < encodedLength)
					{
						chunkLength = encoded.charAt(position);
						continue outer;
					}
					encoded = "";
					encodedLength = encoded.length();
					chunkLength = '\n';
					position = -1;
					break;
				}
				key = 72;
				position++;
				chunk = encoded.substring(position, position + chunkLength);
				mode = 0;
			}
		}
		messages = decoded;
	}
	private static Exception wrapException(Exception e) {
		return e;
	}

	protected class TextFieldBinding
	{
		public TextFieldBinding(String keyName, JTextField textBox, String defaultValue)
		{
			key = keyName;
			this.defaultValue = defaultValue;
			if(this.defaultValue.isEmpty())
				this.defaultValue = "";
			textField = textBox;
		}

		public String key;
		public String defaultValue;
		public JTextField textField;
	}

	protected class StringBinding
	{
		public StringBinding(String controlName, HeaderSelectionWidget ensemble, String name, String selection)
		{
			this.ensemble = ensemble;
			this.name = controlName;
			valueSection = controlName + messages[1];
			nameSection = controlName + messages[0];
			valueKey = name;
			nameKey = selection;
		}

		public com.BrasaLin.Windows.Ensemble.HeaderSelectionWidget ensemble;
		public String valueSection;
		public String nameSection;
		public String valueKey;
		public String nameKey;
		public String name;

		private static final String[] messages;

		// decodes the section suffixes
		static
		{
			String[] decoded = new String[2];
			java.util.Arrays.fill(decoded, "");
			int decodedIndex = 0;
			String encoded = "";
			int encodedLength = encoded.length();
			char chunkLength = '\u0007';
			int position = -1;
			while(encodedLength > 0)
			{
				position++;
				char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
				int key = 78;
				for(int i = 0; i < chars.length; ++i)
				{
					int salt;
					switch(i % 7)
					{
					case 0:
						salt = 99;
						break;
					case 1:
						salt = 40;
						break;
					case 2:
						salt = 83;
						break;
					case 3:
						salt = 79;
						break;
					case 4:
						salt = 119;
						break;
					case 5:
						salt = 93;
						break;
					default:
						salt = 10;
						break;
					}
					chars[i] = (char)(chars[i] ^ (key ^ salt));
				}
				decoded[decodedIndex++] = new String(chars).intern();
				if((position += chunkLength) < encodedLength)
				{
					chunkLength = encoded.charAt(position);
					continue;
				}
				break;
			}
			messages = decoded;
		}
	}

	protected class RadioGroup
	{
		public RadioGroup(String groupKey, int defaultIndex)
		{
			this.key = groupKey;
			this.defaultIndex = defaultIndex;
		}

		public void addButton(JRadioButton button)
		{
			if(button != null)
				buttons.add(button);
		}

		public String key;
		public ArrayList<JRadioButton> buttons = new ArrayList<>();
		public int defaultIndex;
	}

	protected class CheckBoxBinding
	{
		public CheckBoxBinding(String keyName, JCheckBox checkBox, boolean defaultValue)
		{
			key = keyName;
			this.defaultValue = defaultValue;
			this.checkBox = checkBox;
		}

		public String key;
		public boolean defaultValue;
		public JCheckBox checkBox;
	}

	protected class ComboBoxBinding
	{
		public ComboBoxBinding(String keyName, JComboBox<String> comboBox, int defaultIndex)
		{
			key = keyName;
			this.defaultIndex = defaultIndex;
			this.comboBox = comboBox;
		}

		public String key;
		public int defaultIndex;
		public JComboBox<String> comboBox;
	}

}
