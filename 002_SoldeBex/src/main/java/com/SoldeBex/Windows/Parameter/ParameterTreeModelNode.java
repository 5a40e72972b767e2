/*
 * A Swing tree node that holds one parameter's fixed description (key, title, data type, required
 * flag, optional list of choices) along with its editable text value, default value, activation
 * flag, and help, error and deactivated texts. Each constructor syncs the node with a
 * ParameterTree. The activation flag lives under the key plus a suffix from the string table, and
 * the value lives under the plain key in the typed store that matches dataType. A value already in
 * the tree wins over the one passed in; otherwise the passed value is written.
 * writeToParameterTree pushes the node's current state back to the tree. Errors go to
 * ExceptionMonitor, and only getIsParameterActive also rethrows them.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

public class ParameterTreeModelNode extends DefaultMutableTreeNode
{
    public final String key;
    public final String title;
    public final DataType dataType;
    public final boolean required;
    /**
     * Not final and filled from the constructor argument named parent, so it can be reassigned
     * after construction.
     */
    public ParameterTreeModelNodeType type;
    /**
     * Null for nodes built by the two constructors without a list; only the list-taking
     * constructor sets it.
     */
    public final List<String> options;
    String helpMessage;
    String errorMessage;
    /**
     * Every constructor overwrites this initial value with its value argument.
     */
    String stringValue = "";
    /**
     * Captured from the constructor argument before the tree is read, so it keeps the caller's
     * value even when the tree already stores a different one.
     */
    String defaultValue = "";
    boolean activated;
    String deactivatedText;
    /**
     * Holds the decoded texts: the key suffixes and the default help, error and deactivated
     * messages used by the constructors and tree methods.
     */
    private static final String[] strings;

    // Encoded string table, decoded once when the class is loaded.
    static
    {
        String[] result = new String[8];
        java.util.Arrays.fill(result, "");
        int index = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\n';
        int position = -1;
        outer: while (encodedLength > 0)
        {
            int xorKey = 73;
            position++;
            // Each chunk's length comes from the character just before it, so position always
            // steps over that length character and then over the chunk itself.
            String chunk = encoded.substring(position, position + chunkLength);
            int pass = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                for (int n = 0; n < chars.length; n++)
                {
                    int mask;
                    switch (n % 7)
                    {
                        case 0:
                            mask = 33;
                            break;
                        case 1:
                            mask = 51;
                            break;
                        case 2:
                            mask = 53;
                            break;
                        case 3:
                            mask = 46;
                            break;
                        case 4:
                            mask = 21;
                            break;
                        case 5:
                            mask = 38;
                            break;
                        default:
                            mask = 69;
                            break;
                    }
                    // Every character is XORed with the current pass key combined with a mask
                    // picked by its index modulo 7, so the same character decodes differently at
                    // different offsets.
                    chars[n] = (char) (chars[n] ^ (xorKey ^ mask));
                }
                String decoded = new String(chars).intern();
                switch (pass)
                {
                    case 0:
                        result[index++] = decoded;
                        if ((position += chunkLength) < encodedLength)
                        {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        break outer;
                    default:
                        result[index++] = decoded;
                        if ((position += chunkLength) < encodedLength)
                        {
                            chunkLength = encoded.charAt(position);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = ""
                                .length();
                        chunkLength = '\f';
                        position = -1;
                        break;
                }
                // The second pass uses a different key, and pass 0 then routes the result through
                // the case that reads the next length or leaves the outer loop.
                xorKey = 89;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                pass = 0;
            }
        }
        strings = result;
    }

    /**
     * This constructor sets deactivatedText twice, and the argument assigned at the end replaces
     * the table default.
     */
    public ParameterTreeModelNode(ParameterTree parameterTree, ParameterTreeModelNodeType parent, 
            String key, String title, DataType dataType, boolean required, 
            boolean activated, String value, String deactivatedText)
    {
        super();
        helpMessage = strings[6];
        errorMessage = strings[3];
        this.deactivatedText = strings[2];
        type = parent;
        this.title = title;
        this.key = key;
        this.dataType = dataType;
        this.required = required;
        stringValue = value;
        // The default is taken here, before initializeFromParameterTree can replace stringValue
        // with a value stored in the tree.
        defaultValue = stringValue;
        options = null;
        this.activated = activated;
        this.deactivatedText = deactivatedText;
        // Must stay the last step, because it reads key, dataType, stringValue and activated,
        // which are all assigned above.
        initializeFromParameterTree(parameterTree);
    }
    
    public ParameterTreeModelNode(ParameterTree parameterTree, ParameterTreeModelNodeType parent, 
            String key, String title, DataType dataType, boolean required, 
            boolean activated, String value)
    {
        super();
        helpMessage = strings[6];
        errorMessage = strings[3];
        deactivatedText = strings[2];
        type = parent;
        this.title = title;
        this.key = key;
        this.dataType = dataType;
        this.required = required;
        stringValue = value;
        defaultValue = stringValue;
        options = null;
        this.activated = activated;
        initializeFromParameterTree(parameterTree);
    }

    /**
     * Nodes with a list of options take their help, error and deactivated texts from other table
     * entries than the two constructors above.
     */
    public ParameterTreeModelNode(ParameterTree parameterTree, ParameterTreeModelNodeType parent, 
            String key, String title, DataType dataType, boolean required, 
            boolean activated, List<String> options, String value)
    {
        super();
        helpMessage = strings[5];
        errorMessage = strings[7];
        deactivatedText = strings[4];
        type = parent;
        this.title = title;
        this.key = key;
        this.dataType = dataType;
        this.required = required;
        stringValue = value;
        defaultValue = stringValue;
        this.options = options;
        this.activated = activated;
        initializeFromParameterTree(parameterTree);
    }

    /**
     * For the activation flag and then the value, a stored entry overrides the node's field, and a
     * missing entry is created from the field. The tree ends up holding every entry this node
     * reads.
     */
    void initializeFromParameterTree(ParameterTree parameterTree)
    {
        
        try
        {
            String key = this.key + strings[0];
            // Writing the flag back when it is absent means a later getIsParameterActive call
            // finds the constructor's choice instead of its true default.
            if (parameterTree.bool_exists(key))
            {
                activated = parameterTree.bool_get(key);
            }
            else
            {
                parameterTree.bool_put(key, activated);
            }

            if (this.dataType == DataType.Bool)
            {
                if (parameterTree.bool_exists(this.key))
                {
                    boolean tempValue = parameterTree.bool_get(this.key);
                    // Stored values are turned back into text, so the text field always reflects
                    // the tree in its canonical form, for example a stored double 3 becomes "3.0".
                    stringValue = Boolean.toString(tempValue);
                }
                else
                {
                    // Boolean.parseBoolean never throws: any text other than "true", ignoring
                    // case, is stored as false.
                    boolean tempValue = Boolean.parseBoolean(stringValue);
                    parameterTree.bool_put(this.key, tempValue);
                }
            }
            else if (this.dataType == DataType.Double)
            {
                if (parameterTree.double_exists(this.key))
                {
                    double tempValue = parameterTree.double_get(this.key);
                    stringValue = Double.toString(tempValue);
                }
                else
                {
                    // A value that does not parse, such as "abc" for a Double node, throws
                    // NumberFormatException. The activation flag has already been written, but no
                    // value is.
                    double tempValue = Double.parseDouble(stringValue);
                    parameterTree.double_put(this.key, tempValue);
                }
            }
            else if (this.dataType == DataType.Int)
            {
                if (parameterTree.int_exists(this.key))
                {
                    int tempValue = parameterTree.int_get(this.key);
                    stringValue = Integer.toString(tempValue);
                }
                else
                {
                    int tempValue = Integer.parseInt(stringValue);
                    parameterTree.int_put(this.key, tempValue);
                }
            }
            else if (this.dataType == DataType.Long)
            {
                if (parameterTree.long_exists(this.key))
                {
                    long tempValue = parameterTree.long_get(this.key);
                    stringValue = Long.toString(tempValue);
                }
                else
                {
                    long tempValue = Long.parseLong(stringValue);
                    parameterTree.long_put(this.key, tempValue);
                }
            }
            else if (this.dataType == DataType.Text)
            {
                if (parameterTree.string_exists(this.key))
                {
                    stringValue = parameterTree.string_get(this.key);
                }
                else
                {
                    parameterTree.string_put(this.key, stringValue);
                }
            }
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Static lookup for code that has only a key and no node. It uses table entry 1 as the suffix,
     * while the instance methods use entry 0. A missing entry counts as active.
     */
    public static boolean getIsParameterActive(
            String key, ParameterTree parameterTree) throws Exception
    {
        try
        {
            String activeKey = key + strings[1];
            boolean tempActivated = true;
            if (parameterTree.bool_exists(activeKey))
            {
                tempActivated = parameterTree.bool_get(activeKey);
            }
            
            return tempActivated;
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
            // Unlike the other tree methods, this one logs and also rethrows, so callers must
            // handle the failure.
            throw exception;
        }
    }
    
    /**
     * Reads only the tree, not the node's activated field, so it reflects what was last written
     * rather than unsaved edits.
     */
    public boolean getIsParameterActive(ParameterTree parameterTree) 
            throws Exception
    {
        try
        {
            String key = this.key + strings[0];
            boolean tempActivated = true;
            if (parameterTree.bool_exists(key))
            {
                tempActivated = parameterTree.bool_get(key);
            }
        
            return tempActivated;
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
            throw exception;
        }
    }

    /**
     * Saves the activation flag first and unconditionally. The value is saved only when it differs
     * from the deactivated text.
     */
    public void writeToParameterTree(ParameterTree parameterTree)
    {
        try
        {
            String key = this.key + strings[0];
            parameterTree.bool_put(key, activated);

            // A value equal to the deactivated placeholder is not real data, so the previously
            // stored value is left untouched.
            if (stringValue.equals(getDeactivatedText()))
                return;
            
            if (this.dataType == DataType.Bool)
            {
                boolean temp = Boolean.parseBoolean(stringValue);
                parameterTree.bool_put(this.key, temp);
            }
            else if (this.dataType == DataType.Double)
            {
                double tempDouble = Double.parseDouble(stringValue);
                parameterTree.double_put(this.key, tempDouble);
            }
            else if (this.dataType == DataType.Int)
            {
                // Int and Long values are parsed as double and then cast, so "3.9" stores 3 and
                // "-2.7" stores -2. Out-of-range values saturate at the type's limits, and "NaN"
                // becomes 0.
                double tempDouble = Double.parseDouble(stringValue);
                int tempInt = (int)tempDouble;
                parameterTree.int_put(this.key, tempInt);
            }
            else if (this.dataType == DataType.Text)
            {
                parameterTree.string_put(this.key, stringValue);
            }
            else if (this.dataType == DataType.Long)
            {
                double tempDouble = Double.parseDouble(stringValue);
                long temp = (long)tempDouble;
                parameterTree.long_put(this.key, temp);
            }
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    public String getStringValue() 
    {
        return stringValue;
    }

    public void setStringValue(String stringValue) 
    {
        // Changes only the node's field; the tree sees the new value after writeToParameterTree.
        this.stringValue = stringValue;
    }
    
    public String getDefaultValue()
    {
        return defaultValue;
    }
    
    public void setDefaultValue(String defaultValue)
    {
        this.defaultValue = defaultValue;
    }

    public boolean getActivated()
    {
        return activated;
    }
    
    public void setActivated(boolean activated)
    {
        this.activated = activated;
    }
    
    public String getDeactivatedText()
    {
        return deactivatedText;
    }
    
    public String getHelpMessage()
    {
        return helpMessage;
    }
    
    public void setHelpMessage(String helpMessage)
    {
        this.helpMessage = helpMessage;
    }
    
    public String getErrorMessage()
    {
        return this.errorMessage;
    }
    
    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }
}
