package com.BrasaLin.Well;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.Grid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Volume.ProjectVolume;

/**
 * Utility class for preparing well data for interpolation and building
 * fitted grid objects.
 */
public class WellInterpolator {

    /**
     * Retrieves the project-wide database connection.
     *
     * @return active DatabaseConnection
     */
    public static DatabaseConnection getConnection() {
        return ProjectVolume.get().getDatabase();
    }

    /**
     * Interpolates well data into a grid using squared distance-based weights,
     * then subtracts the mean of the interpolated values.
     *
     * @param grid         destination grid to populate with interpolated values
     * @param tableName    name of the database table containing well data
     * @param xColumn      column name for X coordinates
     * @param yColumn      column name for Y coordinates
     * @param velocityColumn column name for velocity values
     * @param replacementVelocity velocity used to scale the well values
     */
    public static void interpolateGrid( Grid grid, String tableName, String xColumn, String yColumn, String velocityColumn, double replacementVelocity ) {
        try {
            Table_Abstract wellTable = loadWellTable( tableName, xColumn, yColumn, velocityColumn );
            int rowCount = wellTable.row_count();
            if ( rowCount < 1 ) return;

            double[] xValues = new double[ rowCount ];
            double[] yValues = new double[ rowCount ];
            double[] slowness = new double[ rowCount ];

            int xCol = wellTable.column_indexOfColumn( "" );
            int yCol = wellTable.column_indexOfColumn( "" );
            int zCol = wellTable.column_indexOfColumn( "" );

            for ( int row = 0; row < rowCount; row++ ) {
                xValues[row] = wellTable.getDouble( row, xCol );
                yValues[row] = wellTable.getDouble( row, yCol );
                double velocity = wellTable.getDouble( row, zCol );
                double value = -2000.0 * velocity / replacementVelocity;
                slowness[row] = value;
            }

            double mean = 0.0;
            float[][] gridValues = grid.getValues();
            int inlineMin = grid.inlineMin();
            int crosslineMin = grid.crosslineMin();

            for ( int inline = grid.inlineMin(); inline <= grid.inlineMax(); inline++ ) {
                for ( int crossline = grid.crosslineMin(); crossline <= grid.crosslineMax(); crossline++ ) {
                    double worldX = grid.getWorldX( inline, crossline );
                    double worldY = grid.getWorldY( inline, crossline );

                    double numerator = 0.0;
                    double denominator = 1e-60; // regularize

                    for ( int row = 0; row < rowCount; row++ ) {
                        double dx = xValues[row] - worldX;
                        double dy = yValues[row] - worldY;

                        double weight = 1000.0 / ( 1000.0 + dx * dx + dy * dy );
                        weight *= weight;

                        numerator += weight * slowness[row];
                        denominator += weight;
                    }

                    double value = numerator / denominator;
                    mean += value;

                    gridValues[inline - inlineMin][crossline - crosslineMin] = (float) ( numerator / denominator );
                }
            }

            mean = mean / ( grid.numInline() * grid.numCrossline() );

            for ( int inline = grid.inlineMin(); inline <= grid.inlineMax(); inline++ ) {
                for ( int crossline = grid.crosslineMin(); crossline <= grid.crosslineMax(); crossline++ ) {
                    gridValues[inline - inlineMin][crossline - crosslineMin] = gridValues[inline - inlineMin][crossline - crosslineMin] - (float) mean;
                }
            }

        }
        catch ( Exception ex ) {
            ExceptionMonitor.add( ex );
        }
    }

    /**
     * Creates a grid from the refraction context and fills its values
     * from the well data.
     *
     * @param tableName      name of the database table containing well data
     * @param xColumn        column name for X coordinates
     * @param yColumn        column name for Y coordinates
     * @param velocityColumn column name for velocity values
     * @param replacementVelocity velocity used to scale the well values
     * @return a filled Grid object, or null on error
     */
    public static Grid buildGrid( String tableName, String xColumn, String yColumn, String velocityColumn, double replacementVelocity ) {
        try {
            RefractionContext context = RefractionContext.getInstance();
            Grid grid = context.createGrid();
            interpolateGrid ( grid, tableName, xColumn, yColumn, velocityColumn, replacementVelocity );
            return grid;
        }
        catch ( Exception ex ) {
            ExceptionMonitor.add( ex );
            return null;
        }
    }

    // The Z column holds the velocity minus the mean velocity of all rows with valid numbers.
    public static Table_Abstract loadWellTable( String tableName, String xColumn, String yColumn, String velocityColumn ) {
        try {
            if ( !getConnection().tableExists( tableName ) ) return null;

            String sql = String.format( queryStrings[0], xColumn, yColumn, velocityColumn, tableName );
            Table_Abstract rawTable = getConnection().queryTable( tableName, sql, Pecos.NO_ROW_LIMIT );

            Table_Memory wellTable = new Table_Memory();
            wellTable.setName( queryStrings[1] );
            int outX = wellTable.column_append( "", DataType.Double );
            int outY = wellTable.column_append( "", DataType.Double );
            int outZ = wellTable.column_append( "", DataType.Double );
            int outVelocity = wellTable.column_append( velocityColumn, DataType.Double );

            int rawX = rawTable.column_indexOfColumn( xColumn );
            int rawY = rawTable.column_indexOfColumn( yColumn );
            int rawVelocity = rawTable.column_indexOfColumn( velocityColumn );

            double mean = 0.0;
            for ( int row = 0; row < rawTable.row_count(); row++ ) {
                if ( !rawTable.canConvertToDouble( row, rawX ) ) continue;
                if ( !rawTable.canConvertToDouble( row, rawY ) ) continue;
                if ( !rawTable.canConvertToDouble( row, rawVelocity ) ) continue;

                int newRow = wellTable.row_increment();
                double velocity = rawTable.getDouble( row, rawVelocity );
                mean += velocity;
                wellTable.putDouble( newRow, outX, rawTable.getDouble( row, rawX ) );
                wellTable.putDouble( newRow, outY, rawTable.getDouble( row, rawY ) );
                wellTable.putDouble( newRow, outZ, velocity );
                wellTable.putDouble( newRow, outVelocity, velocity );
            }

            mean = mean / ( 0.0000000001 + wellTable.row_count() );

            for ( int row = 0; row < wellTable.row_count(); row++ ) {
                double value = wellTable.getDouble( row, outZ );
                value = value - mean;
                wellTable.putDouble( row, outZ, value );
            }

            return wellTable;
        }
        catch ( Exception ex ) {
            ExceptionMonitor.add( ex );
            return null;
        }
    }

    /** Shared flag array; null after class initialization. */
    private static int[] sessionFlags;

    /**
     * Stores the shared flag array.
     *
     * @param value flags value
     */
    public static void setSessionFlags( int[] value ) {
        sessionFlags = value;
    }

    /**
     * Returns the shared flag array.
     *
     * @return flags value
     */
    public static int[] getSessionFlags() {
        return sessionFlags;
    }

    private static final String[] queryStrings;
    static {
        setSessionFlags( null );
        String[] init = new String[2];
        java.util.Arrays.fill(init, "");
        int index = 0;
        String s = "";
        int length = s.length();
        char c = 25;
        int i = -1;
        while (length > 0) {
            i++;
            char[] array = s.substring( i, i + c ).toCharArray();
            for ( int offset = 0; offset < array.length; offset++ ) {
                int byteOrdinal;
                switch ( offset % 7 ) {
                case 0: {
                    byteOrdinal = 47;
                    break;
                }
                case 1: {
                    byteOrdinal = 95;
                    break;
                }
                case 2: {
                    byteOrdinal = 14;
                    break;
                }
                case 3: {
                    byteOrdinal = 89;
                    break;
                }
                case 4: {
                    byteOrdinal = 12;
                    break;
                }
                case 5: {
                    byteOrdinal = 35;
                    break;
                }
                default: {
                    byteOrdinal = 39;
                    break;
                }
                }
                array[offset] = (char) ( array[offset] ^ ( 44 ^ byteOrdinal ) );
            }
            init[index++] = new String( array ).intern();
            i += c;
            if ( i < length ) {
                c = s.charAt( i );
            }
            else {
                break;
            }
        }
        queryStrings = init;
    }
}
