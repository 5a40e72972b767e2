/*
 * Keeps a table of typed cells addressed by row and column index, leaving storage to subclasses
 * through the abstract get/put, column_ and row_ methods, and builds shared operations on those
 * accessors. It copies table columns into an Ensemble's per-trace headers and back, and finds the
 * row nearest a point, leaving the result in public fields. It also exports rows as delimited,
 * fixed-width or XML text, rebuilds the table from XML, and appends another table's rows. Every
 * concrete instance method except modifiedSinceLastSave is synchronized on the table, so these
 * operations run one at a time per instance. Failures are logged to ExceptionMonitor; the
 * selection, column-check and save methods rethrow them, while the others swallow them and return
 * normally.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_XML;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class Table_Abstract {
    /**
     * Index of the row picked by selectNearestSpatialPoint_MouseMove; -9999 means no selection has
     * been made yet.
     */
    public int nearestIndex = -9999;
    /**
     * Integer read from the picked row by selectNearestSpatialPoint_MouseMove; -9999 until a
     * selection succeeds.
     */
    public int nearestValue = -9999;
    /**
     * True when the latest selectNearestSpatialPoint_MouseMove picked a different row from the
     * call before it, so a caller can skip work while the pointer stays near the same point.
     */
    public boolean nearestChanged = false;

    /**
     * Row picked by selectNearestSpatialPoint; reset to -9999 at the start of every call, so it
     * stays -9999 when validation fails or the table is empty.
     */
    public int nearestRow = -9999;
    public int nearestColumnValue = -9999;

    /**
     * Assigned once in the static initializer from entry 23 of the string table.
     */
    public static String sharedText;

    /**
     * Reported by modifiedSinceLastSave; nothing in this class assigns it, so any change of its
     * value comes from subclasses.
     */
    protected boolean modified = false;

    protected class EnsembleConnector { 
        public int traceIndex; 
    }

    /**
     * Adds one trace per row, then gives every column a dictionary entry and writes each row's
     * value into the matching trace header under that entry index. Row i always maps to trace i,
     * so the ensemble should have no traces beforehand, or the indexes will not line up. Short
     * columns are widened through putInt. A column of any other type (for example Text) still gets
     * a dictionary entry but no values. A failure is logged and swallowed, which leaves any traces
     * and entries already added in place.
     */
    public synchronized void fillEnsemble(Ensemble ensemble) {
            int indexTrace;
            int indexColumn;
            String columnName;
            DataType columnType;
            int entryIndex;
            try {
                // Traces are created before any values are copied, because the inner loop looks
                // them up by index.
                for (indexTrace = 0; indexTrace < row_count(); indexTrace++) {
                    ensemble.addTrace();
                }

                for (indexColumn = 0; indexColumn < this.column_count(); indexColumn++) {
                    columnName = this.column_name(indexColumn);
                    columnType = this.column_type(indexColumn);

                    entryIndex = ensemble.dictionary().addEntry(this.name(), columnName, columnType);

                    for (indexTrace = 0; indexTrace < this.row_count(); indexTrace++) {
                        Column_Abstract headerHandles = ensemble.trace(indexTrace).header();

                        if (columnType == DataType.Double) {
                            headerHandles.putDouble(entryIndex, this.getDouble(indexTrace, indexColumn));
                        }
                        if (columnType == DataType.Float) {
                            headerHandles.putFloat(entryIndex, this.getFloat(indexTrace, indexColumn));
                        }
                        if (columnType == DataType.Int) {
                            headerHandles.putInt(entryIndex, this.getInt(indexTrace, indexColumn));
                        }
                        if (columnType == DataType.Short) {
                            headerHandles.putInt(entryIndex, this.getInt(indexTrace, indexColumn));
                        }
                        if (columnType == DataType.Bool) {
                            headerHandles.putBool(entryIndex, this.getBool(indexTrace, indexColumn));
                        }
                        if (columnType == DataType.Long) {
                            headerHandles.putLong(entryIndex, this.getLong(indexTrace, indexColumn));
                        }
                    }
                }
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }

    /**
     * Resizes the table to one row per trace and fills each existing column from the trace
     * headers, using the dictionary entry that has the table's name and the column's name. The
     * dictionary's preferred type picks the read: Int and Short through getInt, Bool through
     * getBool, and every other type, including Float and Long, through getDouble and putDouble.
     * For example, a Long header entry holding 5 comes back as 5.0. Errors are logged and not
     * rethrown.
     */
    public synchronized void populateFromEnsemble(Ensemble ensemble) {
            String columnName;
            int val;
            int entryIndex;
            DataType dictionaryType;
            double dval;
            try {
                // The argument is columnsAlso=false, so the current columns are kept; they decide
                // which dictionary entries are read.
                row_clear(false);
                for (int indexTrace = 0; indexTrace < ensemble.traceCount(); indexTrace++) {
                    row_increment();
                }

                String tableName = name();

                for (int indexColumn = 0; indexColumn < column_count(); indexColumn++) {
                    columnName = column_name(indexColumn);

                    if (ensemble.dictionary().containsEntry(tableName, columnName)) {
                    }

                    dictionaryType = ensemble.dictionary().getPreferredType(tableName, columnName);
                    entryIndex = ensemble.dictionary().getEntryIndex(tableName, columnName);

                    for (int indexTrace = 0; indexTrace < ensemble.traceCount(); indexTrace++) {
                        if (dictionaryType == DataType.Int ||
                                dictionaryType == DataType.Short) {
                            val = ensemble.trace(indexTrace).header().getInt(entryIndex);
                            putInt(indexTrace, indexColumn, val);
                        } else if (dictionaryType == DataType.Bool) {
                            boolean bval = ensemble.trace(indexTrace).header().getBool(entryIndex);
                            putBool(indexTrace, indexColumn, bval);
                        } else {
                            dval = ensemble.trace(indexTrace).header().getDouble(entryIndex);
                            putDouble(indexTrace, indexColumn, dval);
                        }
                    }
                }
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }

    /**
     * Finds the row whose coordinate columns are closest to (x, y) by Manhattan distance
     * |dx|+|dy|. For example, a row at (1,1) seen from (4,5) scores 3+4=7. It stores that row in
     * nearestIndex and the row's integer from the column named by the table name plus a suffix in
     * nearestValue, and sets nearestChanged. It returns false without touching those fields when
     * the table has no rows. Missing columns throw, and the exception is logged and rethrown.
     */
    public synchronized boolean selectNearestSpatialPoint_MouseMove(double x, double y) throws Exception {
            int indexRV;
            int indexX;
            int indexY;
            boolean changed;
            try {
                // The name of the column holding the per-row value is the table name followed by a
                // fixed suffix, so each table looks up its own column.
                String colNameSP = this.name() + lookupStrings[30];
                try {
                    if (!(this.column_exists(lookupStrings[11]))) {
                        throw new Exception(lookupStrings[17]);
                    }
                } catch (Exception e) {
                    // unwrapException returns its argument unchanged, so each of these guards
                    // rethrows the same exception to the outer handler.
                    throw unwrapException(e);
                }
                try {
                    if (!(this.column_exists(lookupStrings[29]))) {
                        throw new Exception(lookupStrings[10]);
                    }
                } catch (Exception e) {
                    throw unwrapException(e);
                }

                try {
                    if (!(this.column_exists(colNameSP))) {
                        throw new Exception(lookupStrings[12]);
                    }
                } catch (Exception e) {
                    throw unwrapException(e);
                }

                if (row_count() < 1) {
                    return false;
                }

                // 1.0E40 is larger than any realistic distance, so the first row always becomes
                // the first candidate.
                double bestDistance = 1.0E40;
                double bestX = 0;
                double bestY = 0;

                indexX = this.column_indexOfColumn(lookupStrings[8]);
                indexY = this.column_indexOfColumn(lookupStrings[21]);
                indexRV = this.column_indexOfColumn(colNameSP);
                int nearestCandidate = -9999;

                double deltaX;
                double deltaY;
                double candidateDistance;
                for (int indexRow = 0; indexRow < row_count(); indexRow++) {
                    deltaX = x - getDouble(indexRow, indexX);
                    deltaY = y - getDouble(indexRow, indexY);

                    // The comparison is strict, so when two rows are equally close the earlier row
                    // wins.
                    candidateDistance = Math.abs(deltaX) + Math.abs(deltaY);
                    try {
                        if (candidateDistance < bestDistance) {
                            nearestCandidate = indexRow;
                            bestDistance = candidateDistance;
                            bestX = getDouble(indexRow, indexX);
                            bestY = getDouble(indexRow, indexY);
                        }
                    } catch (Exception e) {
                        throw unwrapException(e);
                    }
                }
                try {
                    // The old nearestIndex is compared before it is overwritten, so nearestChanged
                    // reflects only this call against the previous one.
                    changed = (nearestCandidate != nearestIndex);
                } catch (Exception e) {
                    throw unwrapException(e);
                }
                nearestChanged = changed;

                nearestIndex = nearestCandidate;
                nearestValue = getInt(nearestIndex, indexRV);

                return true;
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
                throw ex;
            }
        }

    /**
     * Same search as selectNearestSpatialPoint_MouseMove, but it ranks rows by squared Euclidean
     * distance, which avoids the square root without changing the order. From (4,5), a row at
     * (1,1) scores 9+16=25. The result goes into nearestRow and nearestColumnValue instead of the
     * MouseMove fields, and the value column uses a different suffix. It returns false for an
     * empty table and rethrows any failure after logging it.
     */
    public synchronized boolean selectNearestSpatialPoint(double x, double y) throws Exception {
            int indexX;
            int indexY;
            int indexRV;
            try {
                // Both results are reset before validation, so a call that throws or returns false
                // never leaves an older selection visible.
                nearestRow = -9999;
                nearestColumnValue = -9999;
                String colNameSP = this.name() + lookupStrings[5];

                try {
                    if (!(this.column_exists(lookupStrings[8]))) {
                        throw new Exception(lookupStrings[14]);
                    }
                } catch (Exception e) {
                    throw unwrapException(e);
                }
                try {
                    if (!(this.column_exists(lookupStrings[21]))) {
                        throw new Exception(lookupStrings[26]);
                    }
                } catch (Exception e) {
                    throw unwrapException(e);
                }
                try {
                    if (!(this.column_exists(colNameSP))) {
                        throw new Exception(lookupStrings[20]);
                    }
                } catch (Exception e) {
                    throw unwrapException(e);
                }
                if (row_count() < 1) {
                    return false;
                }

                double best = 1.0E40;

                indexX = this.column_indexOfColumn(lookupStrings[8]);
                indexY = this.column_indexOfColumn(lookupStrings[21]);
                indexRV = this.column_indexOfColumn(colNameSP);

                for (int indexRow = 0; indexRow < row_count(); indexRow++) {
                    double deltaX = x - getDouble(indexRow, indexX);
                    double deltaY = y - getDouble(indexRow, indexY);

                    // Cross-check: from (0,0), (3,4) scores 25 and (5,0) scores 25; the tie keeps
                    // whichever row comes first.
                    double candidate = deltaX * deltaX + deltaY * deltaY;
                    try {
                        if (candidate < best) {
                            nearestRow = indexRow;
                            best = candidate;
                        }
                    } catch (Exception e) {
                        throw unwrapException(e);
                    }
                }

                nearestColumnValue = getInt(nearestRow, indexRV);
                return true;
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
                throw ex;
            }
        }


    /**
     * Writes a header line of column names, then only the rows whose value in columnName lies in
     * the inclusive range [min, max]; each cell is written as getString text. A NaN value fails
     * both comparisons and is skipped. An unknown column or a write failure is logged, and the
     * rows written up to that point stay in the file.
     */
    public synchronized void exportCSV(String filename, String columnName, double min, double max) {
        BufferedWriter bf = null;
        double val;
        int columnIndex;

        try {
            columnIndex = this.column_indexOfColumn(columnName);

            bf = new BufferedWriter(new FileWriter(filename));

            // write header
            for (int i = 0; i < column_count(); i++) {
                if (i >= 1) {
                    // The header separator is taken from a different string-table entry than the
                    // row separator written below.
                    bf.write(lookupStrings[24]);
                }
                bf.write(column_name(i));
            }
            bf.newLine();

            for (int i = 0; i < row_count(); i++) {
                val = getDouble(i, columnIndex);
                if (!(val >= min && val <= max)) {
                    continue;
                }

                for (int j = 0; j < column_count(); j++) {
                    if (j >= 1) {
                        bf.write(lookupStrings[32]);
                    }
                    bf.write(getString(i, j));
                }
                bf.newLine();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        // Flushing and closing happen in a separate try, so the file is still closed after a
        // failure in the main loop.
        try {
            if (bf != null) {
                bf.flush();
                bf.close();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Rebuilds the table from an XML file. It removes all columns and rows first, so a missing
     * file leaves the table empty. It then reads the table name and row count from the root
     * element. Each column child gives a name and a type description and is appended. Each row
     * child under it supplies a row index and a string value, which is stored through putString,
     * so the subclass handles parsing into the column's type. Rows a column does not list keep
     * whatever row_countset gave them. A parse failure is logged and leaves the table partly
     * loaded.
     */
    public synchronized void importXML(String XMLFileName) {
            Element XE_Node;
            Element XE_Root;
            String columnName;
            String columnType;
            int columnIndex;
            DataType type;
            String valString;

            try {
                column_removeAll();
                row_clear(true);

                if (!(Tools_FileSystem.exists_file(XMLFileName))) {
                    return;
                }

                Document document = Tools_XML.readDocument(XMLFileName);
                // The first child of the document is cast to Element, so the file must begin with
                // the root element and not a comment or processing instruction, or the cast
                // throws.
                XE_Root = (Element) (document.getFirstChild());

                String tableName = XE_Root.getAttribute(lookupStrings[31]);
                setName(tableName);
                int rowCount = Integer.parseInt(XE_Root.getAttribute(lookupStrings[25]));
                // The row count is set before any value is written, because putString addresses
                // rows by the index stored in the file.
                row_countset(rowCount);

                for (Element XE_column : Tools_XML.getChildListWithTagName(XE_Root, lookupStrings[2])) {
                    columnName = XE_column.getAttribute(lookupStrings[31]);
                    columnType = XE_column.getAttribute(lookupStrings[13]);

                    type = DataType.typeFromDescription(columnType);
                    columnIndex = column_append(columnName, type);

                    for (Element XE_row : Tools_XML.getChildListWithTagName(XE_column, lookupStrings[19])) {
                        XE_Node = XE_row;
                        int indexRow = Integer.parseInt(XE_Node.getAttribute(lookupStrings[3]));
                        valString = XE_Node.getAttribute(lookupStrings[15]);
                        putString(indexRow, columnIndex, valString);
                    }
                }
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }

        }

    /**
     * Writes the table column by column: a root element carrying the table name and row count, one
     * element per column with its name and type description, and under each column one element per
     * row holding the row index and getString text. A table of C columns and R rows therefore
     * produces C*R row elements. Progress messages go to standard output, and failures are logged,
     * not thrown.
     */
    public synchronized void exportXML(String XMLFileName) {
            Document document = null;
            Element rootElement = null;
            try {
                System.out.println(lookupStrings[22] + XMLFileName);
                document = Tools_XML.createDocument();
                rootElement = document.createElement(lookupStrings[0]);
                document.appendChild(rootElement);

                rootElement.setAttribute(lookupStrings[27], name());
                rootElement.setAttribute(lookupStrings[9], Integer.toString(row_count()));

                for (int indexColumn = 0; indexColumn < column_count(); indexColumn++) {
                    Element columnNode = rootElement.getOwnerDocument().createElement(lookupStrings[33]);
                    rootElement.appendChild(columnNode);

                    columnNode.setAttribute(lookupStrings[31], column_name(indexColumn));
                    // The type is stored by its Description text, which importXML turns back into
                    // a DataType with typeFromDescription.
                    columnNode.setAttribute(lookupStrings[18], column_type(indexColumn).Description);

                    for (int indexRow = 0; indexRow < row_count(); indexRow++) {
                        Element rowElement = rootElement.getOwnerDocument().createElement(lookupStrings[28]);
                        columnNode.appendChild(rowElement);

                        rowElement.setAttribute(lookupStrings[4], Integer.toString(indexRow));
                        rowElement.setAttribute(lookupStrings[6], getString(indexRow, indexColumn));
                    }
                }
                System.out.println(lookupStrings[1] + XMLFileName);
                Tools_XML.writeDocumentToFile(document, XMLFileName);
                System.out.println(lookupStrings[16] + XMLFileName);
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }

    /**
     * Writes every column name as a header line and then every row with all its cells as getString
     * text, using one separator for both header and rows. Errors are logged and the writer is
     * still closed in the second try.
     */
    public synchronized void exportCSV(String filename) {
        BufferedWriter bf = null;
        try {
            bf = new BufferedWriter(new FileWriter(filename));

            // write header
            for (int i = 0; i < column_count(); i++) {
                if (i >= 1) {
                    bf.write(lookupStrings[32]);
                }
                bf.write(column_name(i));
            }
            bf.newLine();

            for (int i = 0; i < row_count(); i++) {
                for (int j = 0; j < column_count(); j++) {
                    if (j >= 1) {
                        bf.write(lookupStrings[32]);
                    }
                    bf.write(getString(i, j));
                }
                bf.newLine();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        try {
            if (bf != null) {
                bf.flush();
                bf.close();
            }
        } catch (Exception ex1) {
            ExceptionMonitor.add(ex1);
        }
    }

    /**
     * Writes the table as aligned plain text. Every column gets the same width: at least 11,
     * widened to the longest column name, plus 2 spaces. For example, names of lengths 5 and 13
     * give max(11,13)+2 = 15, so column 0 is padded to 15 characters and column 1 to 30.
     */
    public synchronized void exportColumn(String filename) {
        BufferedWriter bf = null;

        int widthColumn = 11;
        int width;
        int column_length;

        try {
            bf = new BufferedWriter(new FileWriter(filename));

            for (int j = 0; j < column_count(); j++) {
                column_length = column_name(j).length();
                widthColumn = Math.max(widthColumn, column_length);
            }

            widthColumn += 2;

            StringBuilder headerLine;
            StringBuilder rowBuilder;

            headerLine = new StringBuilder();

            for (int j = 0; j < column_count(); j++) {
                // Padding targets a running total (width times column number), not a per-column
                // width. A value longer than one column pushes the next column to the right
                // without a space, but columns after that line up again once the text falls short
                // of a boundary.
                width = widthColumn * (j + 1);

                headerLine.append(column_name(j));
                while (headerLine.length() < width) {
                    headerLine.append(" ");
                }
            }

            bf.write(headerLine.toString());
            bf.newLine();

            for (int i = 0; i < row_count(); i++) {
                rowBuilder = new StringBuilder();

                for (int j = 0; j < column_count(); j++) {
                    width = widthColumn * (j + 1);

                    rowBuilder.append(getString(i, j));
                    while (rowBuilder.length() < width) {
                        rowBuilder.append(" ");
                    }
                }

                bf.write(rowBuilder.toString());
                bf.newLine();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        try {
            if (bf != null) {
                bf.flush();
                bf.close();
            }
        } catch (Exception ex1) {
            ExceptionMonitor.add(ex1);
        }
    }

    /**
     * Appends every row of the given table after the current rows and returns the index of the
     * first appended row. For example, 10 existing rows plus 3 incoming rows returns 10 and fills
     * rows 10 to 12. Each source column is passed to column_append by name and type, and the index
     * it returns is where that column's values go. Values move with the typed getter and setter
     * that match the source type, with Short going through int. On failure the error is logged and
     * the current row count is returned instead, so rows already added are not rolled back.
     */
    public synchronized int append(Table_Abstract table) {
            int resultIndexRow = -9999;
            int[] indexToSet;
            String columnName;
            DataType columnType;
            int indexTo;
            int indexRow;
            double valDouble;
            float valFloat;
            int valInt;
            long valLong;
            boolean valBool;
            String valString;
            try {
                resultIndexRow = row_count();
                // indexToSet maps each source column index to its destination column index, so the
                // row loop does not look columns up again.
                indexToSet = new int[table.column_count()];

                for (int indexColumnSet = 0; indexColumnSet < table.column_count(); indexColumnSet++) {
                    columnName = table.column_name(indexColumnSet);
                    columnType = table.column_type(indexColumnSet);

                    indexToSet[indexColumnSet] = column_append(columnName, columnType);
                }
                
                for (int indexRowSet = 0; indexRowSet < table.row_count(); indexRowSet++) {
                    // row_increment returns the index of the newly added row, and that index is
                    // the write target for the whole source row.
                    indexRow = row_increment();
                    for (int indexColumnSet = 0; indexColumnSet < table.column_count(); indexColumnSet++) {
                        columnType = table.column_type(indexColumnSet);
                        indexTo = indexToSet[indexColumnSet];
                        
                        if (columnType == DataType.Bool) {
                            valBool = table.getBool(indexRowSet, indexColumnSet);
                            putBool(indexRow, indexTo, valBool);
                        }
                        
                        if (columnType == DataType.Double) {
                            valDouble = table.getDouble(indexRowSet, indexColumnSet);
                            putDouble(indexRow, indexTo, valDouble);
                        }
                        
                        if (columnType == DataType.Float) {
                            valFloat = table.getFloat(indexRowSet, indexColumnSet);
                            putFloat(indexRow, indexTo, valFloat);
                        }
                        
                        if (columnType == DataType.Int) {
                            valInt = table.getInt(indexRowSet, indexColumnSet);
                            putInt(indexRow, indexTo, valInt);
                        }
                    
                        if (columnType == DataType.Short) {
                            valInt = table.getInt(indexRowSet, indexColumnSet);
                            putInt(indexRow, indexTo, valInt);
                        }
                    
                        if (columnType == DataType.Long) {
                            valLong = table.getLong(indexRowSet, indexColumnSet);
                            putLong(indexRow, indexTo, valLong);
                        }
                    
                        if (columnType == DataType.Text) {
                            valString = table.getString(indexRowSet, indexColumnSet);
                            putString(indexRow, indexTo, valString);
                        }
                    }
                }
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
                resultIndexRow = row_count();
            }
            return resultIndexRow;
        }

    /**
     * Returns the modified flag; nothing in this class sets it.
     */
    public boolean modifiedSinceLastSave() {
        return this.modified;
    }

    public abstract void saveBinary(String folderName) throws Exception;

    public abstract void readBinary(String folderName) throws Exception;


    /**
     * Saves the table as XML at absolutePath + name + a fixed suffix. No separator is added, so
     * absolutePath must already end in one. exportXML logs and swallows its own errors, so only a
     * failure of name() reaches this catch and is rethrown.
     */
    public synchronized void saveToPath(String absolutePath) throws Exception {
        try {
            String XMLPath = absolutePath + "" + this.name()
                    + lookupStrings[7];
            exportXML(XMLPath);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }


    public abstract HashMap_Integer createMapID() throws Exception;

    public abstract HashMap_Integer createMapTwoColumn(String firstColumn, String secondColumn) throws Exception;

    public abstract String name() throws Exception;

    public abstract void setName(String newValue);

    public abstract void moveColumnsToUnusedStorage();

    public abstract void deleteColumnsInUnusedStorage();

    /**
     * Used per row to read and write a trace index kept by the subclass; it is abstract, so the
     * meaning lives in the implementation.
     */
    public abstract int traceHeader_getIndex(int row) throws Exception;

    public abstract void traceHeader_setIndex(int row, int newValue) throws Exception;

    /**
     * Reports whether a cell's text parses as a double. A negative column index or empty text
     * gives false without parsing. Double.parseDouble also accepts surrounding whitespace and
     * forms such as "NaN" and "1e3", so those count as convertible. Any other failure, such as a
     * bad row, is logged and gives false.
     */
    public synchronized boolean canConvertToDouble(int row, int column) {
        try {
            if (column < 0) {
                return false;
            }

            String value = getString(row, column);
            if (value.length() < 1) {
                return false;
            }
            try {
                Double.parseDouble(value);
                return true;
            } catch (Exception ex) {

            }
            return false;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    /**
     * Returns true when every row holds the same integer in the named column, compared through
     * getInt against row 0. An empty table counts as single-valued. An unknown column or a read
     * error is logged and rethrown.
     */
    public synchronized boolean columnHasSingleValue(String columnName) throws Exception {
        try {
            if (row_count() < 1) {
                return true;
            }
            int columnIndex = column_indexOfColumn(columnName);
            int val = getInt(0, columnIndex);

            for (int indexRow = 1; indexRow < row_count(); indexRow++) {
                try {
                    if (val != getInt(indexRow, columnIndex)) {
                        return false;
                    }
                } catch (Exception e) {
                    throw unwrapException(e);
                }
            }
            return true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Typed cell accessors that the subclass implements; row and column are zero-based indexes,
     * and every shared method in this class reads and writes through them.
     */
    public abstract void putBool(int row, int index, boolean value) throws Exception;

    public abstract boolean getBool(int row, int index) throws Exception;

    public abstract void putInt(int row, int index, int value) throws Exception;

    public abstract int getInt(int row, int index) throws Exception;

    public abstract void putLong(int row, int index, long value) throws Exception;

    public abstract long getLong(int row, int index) throws Exception;

    public abstract void putFloat(int row, int index, float value) throws Exception;

    public abstract float getFloat(int row, int index) throws Exception;

    public abstract void putDouble(int row, int index, double value) throws Exception;

    public abstract double getDouble(int row, int index) throws Exception;

    public abstract void putString(int row, int index, String value) throws Exception;

    public abstract String getString(int row, int index) throws Exception;

    public abstract String getString(int row, int index, int charactersPerLine) throws Exception;

    public abstract void column_copy_double(String fromName, String toName) throws Exception;

    public abstract int column_count();

    public abstract boolean column_exists(String name) throws Exception;

    /**
     * Returns the index at which the column can be written afterward; append and importXML rely on
     * that return value instead of looking the column up again.
     */
    public abstract int column_append(String name, DataType type) throws Exception;

    public abstract ArrayList<String> column_listOfNames() throws Exception;

    public abstract String column_name(int index) throws Exception;

    public abstract DataType column_type(int index) throws Exception;

    public abstract int column_indexOfColumn(String name) throws Exception;

    public abstract void column_setToValue(int columnIndex, double valueTo) throws Exception;

    public abstract void column_removeAll() throws Exception;

    public abstract void column_range(String name, Range_Double range) throws Exception;



    /**
     * Sets the number of rows directly; importXML calls it before writing values at row indexes
     * read from the file.
     */
    public abstract void row_countset(int val) throws Exception;

    public abstract int row_count();

    public abstract void row_delete(int row) throws Exception;

    public abstract void row_clearRowValues(int row) throws Exception;

    public abstract int row_increment() throws Exception;

    /**
     * The flag says whether columns are dropped along with the rows; populateFromEnsemble passes
     * false to keep them, while importXML removes the columns on its own and passes true.
     */
    public abstract void row_clear(boolean columnsAlso) throws Exception;



    /**
     * Returns the same exception object, so the try/catch blocks that call it rethrow exactly what
     * they caught.
     */
    private static Exception unwrapException(Exception EE) {
        return EE;
    }

    /**
     * Public holder reached through setStringTable and getStringTable. The static initializer sets
     * it to a fresh two-slot array, and it is separate from lookupStrings.
     */
    private static String[] stringTable;
    /**
     * Filled once by the static initializer with 34 slots; all string constants used by the
     * methods above come from it by fixed index.
     */
    private static final String[] lookupStrings;

    public static void setStringTable(String[] val) {
        stringTable = val;
    }

    public static String[] getStringTable() {
        return stringTable;
    }

    // decodes the string table used by this class
    static {
        // Every slot starts with the fill value, so any slot the decoding loop does not reach
        // keeps that value and never holds null.
        final String[] decoded = new String[34];
        java.util.Arrays.fill(decoded, "");
        setStringTable(new String[2]);
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 5;
        int position = -1;
        int mask = 35;
        boolean secondBlock = false;
        // Each pass takes chunkLength characters starting after the current position and XORs each
        // character with mask ^ key. The key cycles through seven values by position in the chunk,
        // so index 7 reuses the key of index 0. In the first block, index 0 uses 35 ^ 21 = 54. The
        // character that follows a chunk gives the length of the next chunk. When one block's data
        // runs out, a second block is read with mask 17 and a starting length of 2, and the loop
        // stops after that block.
        while (dataLength > 0) {
            position++;
            char[] segmentChars = data.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < segmentChars.length; index++) {
                int currentKey;
                switch (index % 7) {
                    case 0:
                        currentKey = 21;
                        break;
                    case 1:
                        currentKey = 52;
                        break;
                    case 2:
                        currentKey = 70;
                        break;
                    case 3:
                        currentKey = 116;
                        break;
                    case 4:
                        currentKey = 105;
                        break;
                    case 5:
                        currentKey = 104;
                        break;
                    default:
                        currentKey = 78;
                        break;
                }
                segmentChars[index] = (char) (segmentChars[index] ^ (mask ^ currentKey));
            }
            // Decoded chunks fill the slots in order, and intern gives equal text a single shared
            // String instance.
            decoded[count++] = new String(segmentChars).intern();
            position += chunkLength;
            if (position < dataLength) {
                // position now points at the length character, and the position++ at the top of
                // the next pass steps over it to the first data character.
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = 2;
            position = -1;
            mask = 17;
            secondBlock = true;
        }
        lookupStrings = decoded;
        // sharedText is assigned only after lookupStrings is complete, because it reads one of its
        // slots.
        sharedText = lookupStrings[23];
    }
}
