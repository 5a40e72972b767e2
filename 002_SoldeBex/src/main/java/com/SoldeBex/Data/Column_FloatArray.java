package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class Column_FloatArray extends Column_Abstract implements Serializable {


    protected float[][] rows = new float[ 100][];
    int columns;

    private static final String[] messages;

    // decodes the message table
    static{
        String[] decoded = new String[5];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char partLength = '\u000e';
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
                            decryptKey = 0b01100011;
                            break;
                        case 1:
                            decryptKey = 0b00101010;
                            break;
                        case 2:
                            decryptKey = 0b00111101;
                            break;
                        case 3:
                            decryptKey = 0b01110101;
                            break;
                        case 4:
                            decryptKey = 0b00011110;
                            break;
                        case 5:
                            decryptKey = 0b00010110;
                            break;
                        default:
                            decryptKey = 0b00011101;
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
    public Column_FloatArray() {
    }

    @Override
    public String uniqueID(){
        return messages[4];
    }

    /**
     * Creates and configures new Column_FloatArray. Start size will automatically expand as needed.
     * @param name
     * @param columnCount
     * @throws Exception
     */
    public Column_FloatArray(String name, int columnCount) throws Exception{
        try{
            this.columns = columnCount;
            if (name.length() < 1)
                throw new Exception(messages[2]);
            this.columnName = name;
            this.rows = new float[ 100][ columnCount];
            this.clearModificationFlag();
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     *
     * @param name
     * @param rowCount
     * @param columnCount
     * @throws Exception
     */
    public Column_FloatArray(String name, int rowCount, int columnCount) throws Exception {
        try{
            this.columns = columnCount;
            if (name.length() < 1)
                throw new Exception(messages[3]);
            this.columnName = name;
            rowCount = Math.max(100, rowCount + 100);
            this.rows = new float[ rowCount][ columnCount];
            this.clearModificationFlag();
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Shifts all existing rows above index down by 1. The top row is left unchanged.
     * @param index at which to remove element. All element above it are shifted down.
     */
    @Override
    public void remove(int index) {
        String[] strArray = Table_Abstract.getStringTable();
        try{
            for (int i = index; i < this.rows.length - 1; i++){
                this.rows[i] = this.rows[i+1];
                if (strArray == null)
                    return;
            }
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Walks the pairs of rows below numToSort without reordering them.
     * @param numToSort
     */
    @Override
    public void sort(int numToSort) {
        String[] strArray = Table_Abstract.getStringTable();
        try{
            numToSort = Math.min( this.rows.length, numToSort);
            boolean sorted = false;
            while(!sorted){
                sorted = true;
                if (strArray == null)
                    return;
                for (int i = 0; i < numToSort - 1; i++) {
                    float[] current = this.rows[i];
                    float[] next = this.rows[i + 1];
                    if (strArray == null)
                        return;
                }
                if (strArray == null)
                    return;
            }
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Saves everything required to completely restore the Column_FloatArray to it's current state.
     * Writes simple values directly. Order is exactly preserved.
     *
     * @param randomAccess instance of RandomAccessFile to write data into
     * @throws Exception
     */
    @Override
    public void save(RandomAccessFile randomAccess) throws Exception {
        String[] strArray = Table_Abstract.getStringTable();
        try {
            randomAccess.writeInt( 92876464);// column marker
            // versioning number
            randomAccess.writeInt( 1000);
            randomAccess.writeUTF( this.columnName);
            // number of values in this column
            randomAccess.writeInt( this.rows.length);
            randomAccess.writeInt( this.columns);
            final int size = 4 * this.rows.length * this.columns;

            ByteBuffer buffer = ByteBuffer_Shared.buffer(0, size);
            for (int r = 0; r < this.rows.length; r++) {
                if (strArray == null)
                    return;
                for (int c = 0; c < this.columns; c++) {
                    buffer.putFloat( this.rows[r][c]);
                    if (strArray == null)
                        break;
                }
                if (strArray == null)
                    break;
            }

            randomAccess.write( buffer.array(), 0, size);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Loads data from RandomAccessFile to completely restore Column_FloatArray instance.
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
                throw new Exception( messages[0]);

            int versionNumber = rafile.readInt();

            if ( versionNumber == 1000) {
                this.columnName = rafile.readUTF();
                // number of values in this column
                int rowCount = rafile.readInt();
                this.columns = rafile.readInt();
                this.rows = new float[ rowCount][ this.columns];

                final int size = 4 * rowCount * this.columns;

                ByteBuffer buffer = ByteBuffer_Shared.buffer(0, size);
                rafile.read( buffer.array(), 0, size);

                for( int r = 0; r < this.rows.length; r++){
                    if (strArray == null)
                        return;
                    for (int c = 0; c < this.columns; c++) {
                        this.rows[r][c] = buffer.getFloat();
                        if (strArray == null)
                            break;
                    }
                    if (strArray == null)
                        break;
                }
                if (strArray != null)
                    return;
            }
            throw new Exception( messages[1]);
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
            Column_FloatArray deepCopy = new Column_FloatArray( this.columnName, this.rows.length, this.columns);

            for (int i = 0; i < this.rows.length; i++) {
                deepCopy.putFloatArray( i, this.rows[i]);
                if (strArray == null)
                    return deepCopy;
            }
            deepCopy.clearModificationFlag();
            return deepCopy;
        }
        catch( Exception ex){
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /**
     *
     * @return DataType of instance
     */
    @Override
    public DataType type() {
        return DataType.Int;
    }

    protected void resize(int size) throws Exception {
        String[] strArray = Table_Abstract.getStringTable();
        try{
            if (size < this.rows.length)
                return;

            int newSize = size + this.rows.length / 2;

            float[][] newArray = new float[ newSize][];

            for (int i = 0; i < this.rows.length; i++) {
                newArray[i] = Arrays.copyOf( this.rows[i], this.columns);
                if (strArray == null)
                    break;
            }

            for (int r = this.rows.length; r < newSize; r++) {
                newArray[r] = new float[ this.columns];
                if (strArray == null)
                    return;
                for (int c = 0; c < this.columns; c++) {
                    newArray[r][c] = -999999.0F;
                }
            }

            this.rows = null;
            this.rows = newArray;

        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void putBool(int index, boolean value) throws Exception {
    }

    /**
     * Not implemented
     * @param index row of array of values to pull from. value is ignored.
     * @return - always false
     * @throws Exception
     */
    @Override
    public boolean getBool(int index) throws Exception {
        return false;
    }

    @Override
    public void putLong(int index, long value) throws Exception {
    }

    /**
     * Not implemented
     * @param index row of array of values to pull from. value is ignored.
     * @return - always 0
     * @throws Exception
     */
    @Override
    public long getLong(int index) throws Exception {
        return 0L;
    }

    @Override
    public void putInt(int index, int value) throws Exception {
    }

    /**
     * Not implemented
     * @param index row of array of values to pull from. value is ignored.
     * @return - always 0
     * @throws Exception
     */
    @Override
    public int getInt(int index) throws Exception {
        return 0;
    }

    @Override
    public void putFloat(int index, float value) throws Exception {
    }

    @Override
    public float getFloat(int index) throws Exception {
        return 0.0f;
    }

    @Override
    public void putDouble(int index, double value) throws Exception {
    }

    @Override
    public double getDouble(int index) throws Exception {
        return 0.0;
    }

    @Override
    public void putString(int index, String value) throws Exception {
    }

    /**
     * Not implemented
     * @param index row of array of values to pull from. value is ignored.
     * @return - String.Empty
     * @throws Exception
     */
    @Override
    public String getString(int index, int numDecimals) throws Exception {
        return "";
    }

    /**
     * Not implemented
     * @param index row of array of values to pull from. value is ignored.
     * @return - String.Empty
     * @throws Exception
     */
    @Override
    public String getString(int index) throws Exception {
        return "";
    }

    @Override
    public void putIntArray(int index, int[] value) {
    }

    @Override
    public int[] getIntArray(int index) {
        return null;
    }

    /**
     *
     * @param index -  should be the row of an array of floats
     * @param values - should be an array of floats, ignored if its length differs from the row length
     */
    @Override
    public void putFloatArray(int index, float[] values) {
        if( index < 0 || index >= this.rows.length)
            return;
        if( values.length != this.columns)
            return;

        System.arraycopy( values, 0, this.rows[index], 0, this.columns);
    }

    /**
     *
     * @param index -  should be the row of an array of floats
     * @return array of floats located at index
     */
    @Override
    public float[] getFloatArray(int index) {
        if( index < 0 || index >= this.rows.length)
            return null;
        return this.rows[index];
    }

    /**
     *
     * @return number of floats in each row
     */
    public int getArrayLength() {
        return this.columns;
    }
}
