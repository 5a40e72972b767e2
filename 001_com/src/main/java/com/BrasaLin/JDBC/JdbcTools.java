package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionContext;

import java.sql.Types;

public class JdbcTools {

    private final static String[] stringTable;

    static {
        String[] strings = new String[44];
        java.util.Arrays.fill(strings, "");
        setActiveConnections(new RefractionContext[1]);
        int count = 0;
        String encoded = "";
        char split = '\n';
        int key = 28;
        int segment = 0;
        int i = -1;
        // each chunk is followed by the length of the next chunk; two segments with different keys
        while (encoded.length() > 0) {
            i++;
            char[] buffer = encoded.substring(i, i + split).toCharArray();
            for(int i1=0, len_buffer=buffer.length; i1< len_buffer; i1++) {
                int l;
                switch (i1 % 7) {
                    case 0:
                        l = 8;
                        break;
                    case 1:
                        l = 53;
                        break;
                    case 2:
                        l = 88;
                        break;
                    case 3:
                        l = 53;
                        break;
                    case 4:
                        l = 40;
                        break;
                    case 5:
                        l = 46;
                        break;
                    default:
                        l = 40;
                        break;
                }
                buffer[i1] = (char) (buffer[i1] ^ (key ^ l));
            }
            strings[count++] = new String(buffer).intern();
            if ((i += split) < encoded.length()) {
                split = encoded.charAt(i);
                continue;
            }
            if (segment == 0) {
                encoded = "";
                split = '\u0018';
                key = 26;
                segment = 1;
                i = -1;
                continue;
            }
            break;
        }
        stringTable = strings;
    } 
    public static DatabaseConnection createTableStore(String type, boolean writable, String path) {
        try {
            if(type.equalsIgnoreCase(stringTable[29]))
                return new TableReader(writable, path);
            if(type.equalsIgnoreCase(stringTable[43]))
                return new AlternateTableStore(writable, path);
            if(type.equalsIgnoreCase(stringTable[37]) && writable)
                return new ReadOnlyTableStore(path);
            if(type.equalsIgnoreCase(stringTable[37]))
                return new DefaultTableStore(path);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

        return null;
    }
    public static DatabaseConnection createDefaultTableStore(boolean writable, String path) {
        try {
            return JdbcTools.createTableStore(SharedApplicationData.singleton().databaseDriver(), writable, path);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

        return null;
    }
    public static void copyTables(String src_pth, String dst_pth) {
        RefractionContext[] connections = JdbcTools.getActiveConnections();
        try {
        
            var src_conn = (DatabaseConnection) new TableReader(false, src_pth);
            var dst_conn = (DatabaseConnection) new TableWriter(false, dst_pth);
            
            var names = src_conn.getTableNames();
            for(var name : names) {
                var table_sql = stringTable[40] + name;

                var table_data = src_conn.queryTable(name, table_sql, 1000000000);
                // print the table row count.
                System.out.println(stringTable[12] + name + stringTable[5] + table_data.row_count());

                dst_conn.dropTable(name);
                dst_conn.createTable(table_data);
                dst_conn.insertRows(table_data, 0);
                
                if(connections == null) return;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    public static void exportTablesToCsv(String pth, String output_dir, boolean overwite) {
        RefractionContext[] connections = JdbcTools.getActiveConnections();
        try {
            var conn = (DatabaseConnection) new TableReader(false, pth);
            String table_sql;
            
            String columns;
            
            var names = conn.getTableNames();
            for(var name : names) {
                if(connections == null) return;
                // only export the stringTable[27] and stringTable[34] tables.
                if(!name.equalsIgnoreCase(stringTable[27]) && !name.equalsIgnoreCase(stringTable[34])) {
                    continue;
                }
                String csv_pth = output_dir + "" + name + stringTable[8];
                if(!overwite && Tools_FileSystem.exists_file(csv_pth)) {
                    continue;
                }
                
                // build the SQL query from the columns present in the table.
                columns = stringTable[26];
                if (conn.hasColumn(name, stringTable[41])) {
                    columns += stringTable[33];
                }
                if (conn.hasColumn(name, stringTable[0])) {
                    columns += stringTable[21];
                }
                if (conn.hasColumn(name, stringTable[31])) {
                    columns += stringTable[30];
                }
                if (conn.hasColumn(name, stringTable[10])) {
                    columns += stringTable[32];
                }
                if (conn.hasColumn(name, stringTable[24])) {
                    columns += stringTable[18];
                }
                if (conn.hasColumn(name, stringTable[16])) {
                    columns += stringTable[3];
                }
                table_sql = columns += stringTable[1] + name;
                
                try {
                    Table_Abstract table_data = conn.queryTable(name, table_sql, 1000000000);
                    // print the table row count.
                    System.out.println(stringTable[20] + name + stringTable[22] + table_data.row_count());
                    table_data.exportCSV(csv_pth);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    public static String appendColumnType(String column_name, DataType data_type) {
        try {
            int sql_type = toSqlType(data_type);
            
            if (sql_type == Types.BIGINT) return column_name + stringTable[2];
            if (sql_type == Types.BOOLEAN) return column_name + stringTable[15];
            if (sql_type == Types.SMALLINT) return column_name + stringTable[42];
            if (sql_type == Types.INTEGER) return column_name + stringTable[35];
            if (sql_type == Types.VARCHAR) return column_name + stringTable[4];
            if (sql_type == Types.DOUBLE) return column_name + stringTable[6];
            if (sql_type == Types.FLOAT) return column_name + stringTable[7];
            return column_name + stringTable[39];

        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return stringTable[14];
    }

    public static String sqlTypeName(int sql_type) {
        try {
            if (sql_type == Types.BIGINT) return stringTable[38];
            if (sql_type == Types.BOOLEAN) return stringTable[36];
            if (sql_type == Types.SMALLINT) return stringTable[9];
            if (sql_type == Types.INTEGER) return stringTable[23];
            if (sql_type == Types.VARCHAR) return stringTable[11];
            if (sql_type == Types.DOUBLE) return stringTable[25];
            if (sql_type == Types.FLOAT) return stringTable[17];
            
            return stringTable[13];

        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return stringTable[28];
    }
    public static int toSqlType(DataType x) throws Exception {
        if (x == DataType.Bool) return java.sql.Types.BOOLEAN;            
        if (x == DataType.Short) return java.sql.Types.SMALLINT;
        if (x == DataType.Int) return java.sql.Types.INTEGER;
        if (x == DataType.Long) return java.sql.Types.BIGINT;
        if(x == DataType.Float) return java.sql.Types.FLOAT;
        if(x == DataType.Double) return java.sql.Types.DOUBLE;
        if (x == DataType.Text) return java.sql.Types.VARCHAR;
                    
        throw new Exception(stringTable[19]);
    }
    public static DataType fromSqlType(int x) throws Exception {
        if (x == java.sql.Types.BIGINT) return DataType.Long;
        if (x == java.sql.Types.BOOLEAN) return DataType.Bool;

        if(x == java.sql.Types.DOUBLE) return DataType.Double;
        if(x == java.sql.Types.FLOAT) return DataType.Float;
        if(x == java.sql.Types.REAL) return DataType.Float;
        
        if (x == java.sql.Types.INTEGER) return DataType.Int;
        if (x == java.sql.Types.SMALLINT) return DataType.Short;
        if (x == java.sql.Types.VARCHAR) return DataType.Text;
         
        return DataType.Text; 
    }
    
    public static void setActiveConnections(RefractionContext[] connections) {
        activeConnections = connections;
    }
    public static RefractionContext[] getActiveConnections() {
        return activeConnections;
    }
    
    private static RefractionContext[] activeConnections;
}
