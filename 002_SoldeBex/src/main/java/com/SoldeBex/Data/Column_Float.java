package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class Column_Float extends Column_Abstract implements Serializable {

    protected float[] values;
    
    private static final String[] messages;

    // decodes the message table
    static{
        String[] decoded = new String[5];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char partLength = '\u001a';
        int pos = -1;
        outer:
        while (encodedLength > 0) {
            int seed = 68;
            pos++;
            String part = encoded.substring(pos, pos + partLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                char[] chars = part.toCharArray();
                int j = 0;
                while (true) {
                    if (chars.length <= j) {
                        String word = new String(chars).intern();
                        switch (currentStage) {
                            case 0:
                                decoded[count++] = word;
                                if ((pos += partLength) < encodedLength) {
                                    partLength = encoded.charAt(pos);
                                    break;
                                }
                                break outer;
                            default:
                                decoded[count++] = word;
                                if ((pos += partLength) < encodedLength) {
                                    partLength = encoded.charAt(pos);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = ""
                                        .length();
                                partLength = '\u001a';
                                pos = -1;
                                break;
                        }
                        seed = 39;
                        pos++;
                        part = encoded.substring(pos, pos + partLength);
                        stage = 0;
                        break;
                    }
                    int decryptKey;
                    switch (j % 7) {
                        case 0:
                            decryptKey = 0b00011011;
                            break;
                        case 1:
                            decryptKey = 0b01001011;
                            break;
                        case 2:
                            decryptKey = 0b00011110;
                            break;
                        case 3:
                            decryptKey = 0b00011111;
                            break;
                        case 4:
                            decryptKey = 0b01111101;
                            break;
                        case 5:
                            decryptKey = 0b01001111;
                            break;
                        default:
                            decryptKey = 0b01011011;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (seed ^ decryptKey));
                    j++;
                }
            }
        }
        messages = decoded;
    }

    /**
     * Default constructor.
     */
    public Column_Float(){ }

    @Override
    public String uniqueID(){
        return messages[4];
    }

    /**
     * Creates a new instance of Column_Float with a default size of 100 elements. Size will automatically increase if needed.
     * @param name name of Column_Float instance
     * @throws Exception
     */
    public Column_Float(String name) throws Exception {
        try{
            if (name.length() < 1)
                throw new Exception( messages[3]);
            this.columnName = name;
            this.values = new float[100];
            this.clearModificationFlag();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Creates a new instance of Column_Float with user defined size. Size will automatically increase if needed.
     * @param   name name of Column_Float instance
     * @param size initial size of Column_Float instance, at least 100 elements are allocated
     * @throws Exception
     */
    public Column_Float(String name, int size) throws Exception{
        try{
            if (name.length() < 1)
                throw new Exception( messages[0]);
            this.columnName = name;
            size = Math.max(100, size + 100);
            this.values = new float[size];
            this.clearModificationFlag();
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Shifts all existing values above index down by 1. The top value is left unchanged.
     * @param index at which to remove element. All element above it are shifted down.
     */
    @Override
    public void remove(int index) {
        String[] strArray = Table_Abstract.getStringTable();
        try{
            for (int r = index; r < values.length - 1; r++) {
                values[r] = values[r + 1];
                if (strArray == null)
                    return;
            }
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Does nothing in this class.
     * @param numToSort value is ignored
     */
    @Override
    public void sort(int numToSort) {
    }

    /**
     * Saves everything required to completely restore the Column_Float to it's current state.
     * Writes simple floats directly.
     * Order is exactly preserved.
     *
     * @param randomAccess instance of RandomAccessFile to write data to
     * @throws Exception
     */
    @Override
    public void save(RandomAccessFile randomAccess) throws Exception {
        String[] strArray = Table_Abstract.getStringTable();
        try {
            randomAccess.writeInt( 92876464); // column marker
            // versioning number
            randomAccess.writeInt( 1000);
            randomAccess.writeUTF( this.columnName);
            // number of values in this column
            randomAccess.writeInt(this.values.length);
            final int size = 4 * this.values.length;

            ByteBuffer buffer = ByteBuffer_Shared.buffer(0, size);
            for (int i = 0; i < this.values.length; i++) {
                buffer.putFloat(this.values[i]);
                if (strArray == null)
                    return;
            }

            randomAccess.write(buffer.array(), 0, size);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Loads data from RandomAccessFile to completely restore Column_Float instance.
     * @param rafile file to read from
     * @throws Exception
     */
    @Override
    public void read(RandomAccessFile rafile) throws Exception {
        String[] strArray = Table_Abstract.getStringTable();
        try {

            // column signature
            int marker = rafile.readInt();
            if ( marker != 92876464)
                throw new Exception( messages[1]);

            int versionNumber = rafile.readInt();

            if (versionNumber == 1000) {
                this.columnName =  rafile.readUTF();
                // number of values in this column
                int numValues = rafile.readInt();
                this.values = new float[numValues];
                final int size = 4 * numValues;
                ByteBuffer buffer = ByteBuffer_Shared.buffer(0, size);
                rafile.read(buffer.array(), 0, size);
                for (int i = 0; i < this.values.length; i++) {
                    this.values[i] = buffer.getFloat();
                    if (strArray == null)
                        return;
                }
                if (strArray != null)
                    return;
            }
            throw new Exception( messages[2]);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     *
     * @return an DeepCopy of this Column instance
     */
    @Override
    public Column_Abstract createExactCopy() {
        String[] strArray = Table_Abstract.getStringTable();
        try{
            Column_Float deepCopy = new Column_Float(this.columnName, this.values.length);
            for (int i = 0; i < this.values.length; i++) {
                deepCopy.putFloat(i, this.values[i]);
                if (strArray == null)
                    return deepCopy;
            }
            deepCopy.clearModificationFlag();
            return deepCopy;
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /**
     *
     * @return DataType of instance, includes Bool, int, long, float, double, but not arrays
     */
    @Override
    public DataType type(){
        return DataType.Float;
    }

    /**
     * Grows the values so that index size fits. Does nothing if size < values.length.
     * New slots are filled with -999999.
     * @param size index that must fit into the values
     * @throws Exception
     */
    protected void resize(int size) throws Exception {
        String[] strArray = Table_Abstract.getStringTable();
        try{
            if (size < this.values.length)
                return;

            int newSize = size + this.values.length / 2;

            float[] expanded = Arrays.copyOf(this.values, newSize);

            for (int i = this.values.length; i < newSize; i++) {
                expanded[i] = -999999.0F;
                if (strArray == null)
                    return;
            }

            this.values = null;
            this.values = expanded;
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void swap(int indexA, int indexB) throws Exception {
        try{
            float temp = this.values[indexA];
            this.values[indexA] = this.values[indexB];
            this.values[indexB] = temp;
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void putBool(int index, boolean value) throws Exception {
        String[] strArray = Table_Abstract.getStringTable();
        try{
            if (value) {
                this.putFloat(index, 1.0f);
                if (strArray != null)
                    return;
            }
            this.putFloat(index, 0.0f);
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public boolean getBool(int index) throws Exception {
        try{
            float value = this.getFloat(index);
            if ( Math.abs(value) > 0.1f)
                return true;
            else
                return false;
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void putLong(int index, long value) throws Exception {
        try{
            this.putFloat(index, (float) value);
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public long getLong(int index) throws Exception {
        try{
            return (long) Math.round( this.getFloat( index));
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void putInt(int index, int value) throws Exception {
        try{
            this.putFloat(index, (float) value);
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public int getInt(int index) throws Exception {
        try{
            return Math.round( this.getFloat( index));
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     *
     * @param index index of float to place value into. Values are added starting with index value.
     * @param value value to add to into column of values
     * @throws Exception
     */
    @Override
    public void putFloat(int index, float value) throws Exception {
        try{
            this.resize(index);
            this.values[index] = value;
            this.setModified(index);
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     *
     * @return a float value at the index specified
     * @throws Exception
     */
    @Override
    public float getFloat(int index) throws Exception {
        try{
            this.resize(index);
            return this.values[index];
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     *
     * @param index index of float to place value into. Values are added starting with indexValue.
     * @param value value to add to into column of values
     * @throws Exception
     */
    @Override
    public void putDouble(int index, double value) throws Exception {
        try{
            this.putFloat(index, (float) value);
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public double getDouble(int index) throws Exception {
        try{
            return (double) this.getFloat(index);
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * @param value String containing numeric information to parse
     */
    @Override
    public void putString(int index, String value) throws Exception {
        try{
            try
            {
                value = Tools_Strings.removeSpace(value);
                float number = Float.parseFloat(value);
                this.putFloat(index, number);
            } catch(Exception ex){
                this.putFloat( index, -999999.0F);
            }
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public String getString(int index, int numDecimals) throws Exception {
        try {
            return Tools_Strings.getString(this.getFloat(index), numDecimals);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * @param index
     * @return String representation of single numeric value at index
     */
    @Override
    public String getString(int index) throws Exception {
        try {
            // return the string of a float
            return Tools_Strings.getString(this.getFloat(index), 2);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void putIntArray(int index, int[] value) {
    }

    @Override
    public int[] getIntArray(int index) {
        return null;
    }

    @Override
    public void putFloatArray(int index, float[] value) {
    }

    @Override
    public float[] getFloatArray(int index) {
        return null;
    }

    public int getArrayLength() {
        return 0;
    }
}
