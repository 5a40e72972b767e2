package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.DelayTime.ColumnOrder;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class TraceTableScanner
{
    // ── Context ────────────────────────────────────────────────────────────────
    protected RefractionContext session;
    
    // ── Row-level tables + index maps ──────────────────────────────────────────
    protected HashMap_Integer   shotRowMap;
    protected Table_Abstract     shotTable;
    
    protected HashMap_Integer   receiverRowMap;
    protected Table_Abstract     receiverTable;
    
    // ── Delay model ────────────────────────────────────────────────────────────
    protected ColumnOrder          delayModel;
    protected int               delayMode;
    
    // ── Trace table ────────────────────────────────────────────────────────────
    protected ITraceTableScannerMonitor progressMonitor;
    protected ITraceTable      traceTable;
    protected long            rowIndex;
    
    // ── Column index cache (resolved at the start of each scan) ────────────────
    protected int amplitudeColumn;
    protected int timeColumn = -9999;       // -9999 = column not present
    protected int qualityColumn;
    protected int peakColumn;
    
    protected int shotIdColumn;
    protected int receiverIdColumn;
    
    protected int shotFlagColumn;
    protected int shotCountColumn;
    protected int shotXColumn;
    protected int shotYColumn;
    protected int shotZColumn;
    protected int shotDepthColumn;
    protected int shotBoolColumn;
    
    protected int receiverIntColumn;
    protected int receiverIntColumn2;
    protected int receiverXColumn;
    protected int receiverYColumn;
    protected int receiverZColumn;
    protected int receiverBoolColumn;
    
    // ── Range criteria (set before scan, resolved each scan) ───────────────────
    protected ArrayList<RangeCriterion> pendingRanges;
    protected ArrayList<RangeCriterion> activeRanges;
    
    // ── Polygon used for the inside tests ──────────────────────────────────────
    protected PolygonPaintable geometry;
    protected boolean                  geometryValid;
    
    // ── Geometry flags (set before scan) ───────────────────────────────────────
    public boolean checkShotInside;
    public boolean shotFlag;
    public boolean checkReceiverInside;
    public boolean receiverFlag;
    public boolean checkMidpointInside;
    public boolean midpointFlag;
    
    protected boolean shotInside;
    protected boolean receiverInside;
    protected boolean midpointInside;
    
    // ── Per-row result variables (populated each iteration) ────────────────────
    protected int  qualityValue;
    protected long timeValue;
    
    protected int    shotId;
    protected int    shotRow;
    protected double shotX, shotY, shotZ;
    protected double shotDepth;
    protected boolean shotBool;
    protected int    shotIntA;
    protected int    shotIntB;
    
    protected int    receiverId;
    protected int    receiverRow;
    protected double receiverX, receiverY, receiverZ;
    protected boolean receiverBool;
    protected int    receiverIntA;
    protected int    receiverIntB;
    
    protected double midX, midY;
    protected double offset;
    protected double azimuth;
    
    protected float  amplitudeValue;
    protected int    delayValue;
    protected int    peakValue;
    
    protected int    secondaryColumn;
    protected int tertiaryColumn;
    protected int    secondaryValue;
    protected int tertiaryValue;
    
    private static RefractionContext[] sharedContexts = new RefractionContext[1];

    /** Contexts shared by the scanners; null while a check is set. */
    public static RefractionContext[] getContext() { return sharedContexts; }

    protected RefractionContext[] phasesessionA() { return sharedContexts; }

    private static final String[] STRINGS;
    
    public TraceTableScanner()
    {
        // -9999 marks an optional column that is not present
        this.peakColumn  = -9999;
        this.qualityColumn   = -9999;
        
        this.secondaryColumn = -9999;
        this.tertiaryColumn  = -9999;
        
        this.pendingRanges = new ArrayList<>();
        this.activeRanges  = new ArrayList<>();
        
        this.geometryValid = false;
        this.checkShotInside     = false;
        this.shotFlag   = false;
        this.checkReceiverInside     = false;
        this.receiverFlag    = false;
        this.checkMidpointInside     = false;
        this.midpointFlag  = false;
        
        this.shotInside     = false;
        this.receiverInside  = false;
        this.midpointInside  = false;
        
        this.qualityValue   = -99999;
        this.timeValue      = -99999;
        this.delayValue     = 0;
        this.peakValue      = 0;
        
        this.secondaryValue = -9999999;
        this.tertiaryValue  = -9999999;
    }
    
    // ── Range management ───────────────────────────────────────────────────────
    
    public void addRange(String name, String column, double minValue, double maxValue)
    {
        try
        {
            if (name == null || column == null)
                return;
            
            RangeCriterion rc = new RangeCriterion();
            rc.name     = name;
            rc.column   = column;
            rc.minValue = minValue;
            rc.maxValue = maxValue;
            
            this.pendingRanges.add(rc);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    // ── Ranges resolved by the last scan ───────────────────────────────────────

    public int getActiveRangeCount()
    {
        return this.activeRanges.size();
    }
    
    public RangeCriterion getActiveRange(int index)
    {
        try
        {
            return this.activeRanges.get(index);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    public RangeCriterion findActiveRange(String name, String column)
    {
        try
        {
            try
            {
                if (name == null || column == null)
                    return null;
            }
            catch (Exception ___e)
            {
                throw propagate(___e);
            }
            for (Iterator it = this.activeRanges.iterator(); it.hasNext();)
            {
                RangeCriterion rc = (RangeCriterion)it.next();
                try
                {
                    if (name.equalsIgnoreCase(rc.name) && column.equalsIgnoreCase(rc.column))
                        return rc;
                }
                catch (Exception ___e)
                {
                    throw propagate(___e);
                }
            }
            
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return null;
    }
    
    // ── Scan ───────────────────────────────────────────────────────────────────
    
    /** Scans the trace table without the time column check. */
    public void scan(ITraceTable traceTable, ITraceTableScannerMonitor progressMonitor)
    throws Exception
    {
        try
        {
            scanChecked(traceTable, progressMonitor, false);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    
    /**
     * Scans every row of the trace table and calls processRow() for each trace whose
     * shot and receiver are found. If checked is set, the time column is first compared
     * against the row index and mismatches are reported.
     */
    public void scanChecked(ITraceTable traceTable, ITraceTableScannerMonitor progressMonitor, boolean checked)
    throws Exception
    {
        this.traceTable = traceTable;
        try
        {
            this.session = RefractionContext.getCurrent();
            try
            {
                this.geometry = session.getPolygon();
                this.geometryValid = geometry.isValid();
                if (!geometryValid)
                {
                    checkShotInside = false;
                    shotFlag = false;
                    checkReceiverInside = false;
                    receiverFlag = false;
                    checkMidpointInside = false;
                    midpointFlag = false;
                }
            }
            catch (Exception ___e)
            {
                throw propagate(___e);
            }
            try
            {
                this.delayModel = session.getDelayTimes().getColumnOrder();
                this.delayMode  = delayModel.getMode();
                
            }
            catch (Exception ___e)
            {
                throw propagate(___e);
            }
            try
            {
                this.shotRowMap = session.getShotRowMap();
                this.shotTable  = session.shotTable();
                
                this.shotXColumn     = shotTable.column_indexOfColumn(STRINGS[24]);
                this.shotYColumn     = shotTable.column_indexOfColumn(STRINGS[11]);
                this.shotZColumn     = shotTable.column_indexOfColumn(STRINGS[27]);
                this.shotBoolColumn  = shotTable.column_indexOfColumn(STRINGS[2]);
                this.shotFlagColumn  = shotTable.column_indexOfColumn(STRINGS[14]);
                this.shotCountColumn = shotTable.column_indexOfColumn(STRINGS[25]);
                this.shotDepthColumn = -9999;
                if (shotTable.column_exists(STRINGS[29]))
                    this.shotDepthColumn = shotTable.column_indexOfColumn(STRINGS[18]);
            }
            catch (Exception ___e)
            {
                throw propagate(___e);
            }
            try
            {
                this.receiverRowMap = session.getReceiverRowMap();
                this.receiverTable  = session.receiverTable();
                
                this.receiverXColumn    = receiverTable.column_indexOfColumn(STRINGS[15]);
                this.receiverYColumn    = receiverTable.column_indexOfColumn(STRINGS[30]);
                this.receiverZColumn    = receiverTable.column_indexOfColumn(STRINGS[21]);
                this.receiverBoolColumn = receiverTable.column_indexOfColumn(STRINGS[22]);
                this.receiverIntColumn  = receiverTable.column_indexOfColumn(STRINGS[13]);
                this.receiverIntColumn2 = receiverTable.column_indexOfColumn(STRINGS[7]);
                
                if (traceTable.column_exists(STRINGS[26]))
                    this.secondaryColumn = traceTable.column_indexOfColumn(STRINGS[9]);
            }
            catch (Exception ___e)
            {
                throw propagate(___e);
            }
            try
            {
                if (traceTable.column_exists(STRINGS[6]))
                    this.tertiaryColumn = traceTable.column_indexOfColumn(STRINGS[17]);
            }
            catch (Exception ___e)
            {
                throw propagate(___e);
            }
            try
            {
                this.shotIdColumn      = traceTable.column_indexOfColumn(STRINGS[10]);
                this.receiverIdColumn  = traceTable.column_indexOfColumn(STRINGS[4]);
                this.amplitudeColumn   = traceTable.column_indexOfColumn(STRINGS[23]);
                if (traceTable.column_exists(STRINGS[28]))
                    this.peakColumn = traceTable.column_indexOfColumn(STRINGS[0]);
            }
            catch (Exception ___e)
            {
                throw propagate(___e);
            }
            try
            {
                if (traceTable.column_exists(STRINGS[16]))
                    this.qualityColumn = traceTable.column_indexOfColumn(STRINGS[1]);
                
            }
            catch (Exception ___e)
            {
                throw propagate(___e);
            }
            try
            {
                if (traceTable.column_exists(STRINGS[12]))
                    this.timeColumn = traceTable.column_indexOfColumn(STRINGS[5]);
                
            }
            catch (Exception ___e)
            {
                throw propagate(___e);
            }
            for (Iterator it = pendingRanges.iterator(); it.hasNext();)
            {
                RangeCriterion rc = (RangeCriterion)it.next();
                
                try
                {
                    rc.table = null;
                    rc.found = false;
                    rc.isShotColumn = false;
                }
                catch (Exception ___e)
                {
                    throw propagate(___e);
                }
                
                try
                {
                    boolean isTable = rc.name.equalsIgnoreCase(STRINGS[19]);
                    
                    if (isTable)
                    {
                        if (traceTable.column_exists(rc.column))
                        {
                            rc.columnIndex = traceTable.column_indexOfColumn(rc.column);
                            rc.found = true;
                            activeRanges.add(rc);
                        }
                        if (rc.column.equalsIgnoreCase(STRINGS[8]))
                        {
                            rc.isShotColumn = true;
                            activeRanges.add(rc);
                        }
                    }
                    
                }
                catch (Exception ___e)
                {
                    throw propagate(___e);
                }
                try
                {
                    if (rc.name.equalsIgnoreCase(STRINGS[20]))
                    {
                        if (shotTable.column_exists(rc.column))
                        {
                            rc.table       = shotTable;
                            rc.columnIndex = shotTable.column_indexOfColumn(rc.column);
                            activeRanges.add(rc);
                        }
                    }
                }
                catch (Exception ___e)
                {
                    throw propagate(___e);
                }
                try
                {
                    if (rc.name.equalsIgnoreCase(STRINGS[31]))
                    {
                        if (receiverTable.column_exists(rc.column))
                        {
                            rc.table       = receiverTable;
                            rc.columnIndex = receiverTable.column_indexOfColumn(rc.column);
                            activeRanges.add(rc);
                        }
                    }
                }
                catch (Exception ___e)
                {
                    throw propagate(___e);
                }
            }
            try
            {
                //--count rows whose time column value differs from the row index
                if (checked)
                {
                    if (this.timeColumn >= 0)
                    {
                        try
                        {
                            int count = 0;
                            for (this.rowIndex = 0; this.rowIndex < traceTable.rowCount(); this.rowIndex += 1L)
                            {
                                long sampleTime = traceTable.getLong(this.rowIndex, this.timeColumn);
                                
                                if (sampleTime != rowIndex)
                                    count++;
                            }
                            
                            if (count >= 1)
                                System.out.println(STRINGS[3] + count);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                
                //--scan trace table rows
                for (this.rowIndex = 0; this.rowIndex < traceTable.rowCount(); this.rowIndex += 1L)
                {
                    this.peakValue = -9999;
                    try
                    {
                        if (this.peakColumn >= 0)
                            this.peakValue = traceTable.getInt(this.rowIndex, this.peakColumn);
                    }
                    catch (Exception ___e)
                    {
                        throw propagate(___e);
                    }
                    try
                    {
                        this.qualityValue = -99999;
                        
                        if (this.qualityColumn >= 0)
                            this.qualityValue = traceTable.getInt(this.rowIndex, this.qualityColumn);
                    }
                    catch (Exception ___e)
                    {
                        throw propagate(___e);
                    }
                    try
                    {
                        this.timeValue = -9999;
                        if (this.timeColumn >= 0)
                            this.timeValue = traceTable.getLong(this.rowIndex, this.timeColumn);
                    }
                    catch (Exception ___e)
                    {
                        throw propagate(___e);
                    }
                    
                    try
                    {
                        if (this.tertiaryColumn >= 0)
                            this.tertiaryValue = traceTable.getInt(this.rowIndex, this.tertiaryColumn);
                    }
                    catch (Exception ___e)
                    {
                        throw propagate(___e);
                    }
                    try
                    {
                        if (this.secondaryColumn >= 0)
                            this.secondaryValue = traceTable.getInt(this.rowIndex, this.secondaryColumn);
                    }
                    catch (Exception ___e)
                    {
                        throw propagate(___e);
                    }
                    
                    //--Traces with missing shot or receiver ID cannot be successfully mapped to row for retrieval of values.
                    try
                    {
                        this.amplitudeValue = traceTable.getInt(this.rowIndex, this.amplitudeColumn);
                        
                        this.shotId = traceTable.getInt(this.rowIndex, this.shotIdColumn);
                        this.receiverId = traceTable.getInt(this.rowIndex, this.receiverIdColumn);
                        
                        boolean shotRowExists = this.receiverRowMap.containsKey(this.receiverId);
                        
                        try
                        {
                            if (shotRowExists)
                            {
                                shotRowExists = this.shotRowMap.containsKey(this.shotId);
                            }
                        }
                        catch (Exception ___e)
                        {
                            throw propagate(___e);
                        }
                        try
                        {
                            if (shotRowExists)
                            {
                                this.receiverRow = this.receiverRowMap.get(this.receiverId);
                                this.shotRow     = this.shotRowMap.get(this.shotId);
                                
                                this.receiverIntA  = this.receiverTable.getInt(this.receiverRow, this.receiverIntColumn);
                                this.receiverIntB  = this.receiverTable.getInt(this.receiverRow, this.receiverIntColumn2);
                                this.receiverX     = this.receiverTable.getDouble(this.receiverRow, this.receiverXColumn);
                                this.receiverY     = this.receiverTable.getDouble(this.receiverRow, this.receiverYColumn);
                                this.receiverZ     = this.receiverTable.getDouble(this.receiverRow, this.receiverZColumn);
                                this.receiverBool  = this.receiverTable.getBool(this.receiverRow, this.receiverBoolColumn);
                                
                                this.shotIntA  = this.shotTable.getInt(this.shotRow, this.shotFlagColumn);
                                this.shotIntB  = this.shotTable.getInt(this.shotRow, this.shotCountColumn);
                                this.shotX     = this.shotTable.getDouble(this.shotRow, this.shotXColumn);
                                this.shotY     = this.shotTable.getDouble(this.shotRow, this.shotYColumn);
                                this.shotZ     = this.shotTable.getDouble(this.shotRow, this.shotZColumn);
                                this.shotBool  = this.shotTable.getBool(this.shotRow, this.shotBoolColumn);
                                
                                if (this.shotDepthColumn < 0)
                                    this.shotDepth = 0;
                                else
                                    this.shotDepth = this.shotTable.getDouble(this.shotRow, this.shotDepthColumn);
                                
                                //--Calculate trace-based values
                                this.midX = 0.5 * (this.receiverX + this.shotX);
                                this.midY = 0.5 * (this.receiverY + this.shotY);
                                
                                double xDif = this.receiverX - this.shotX;
                                double yDif = this.receiverY - this.shotY;
                                
                                this.offset  = Math.sqrt(xDif * xDif + yDif * yDif);
                                this.azimuth = 0;
                                
                                if (this.offset > 0.1)
                                    this.azimuth = Math.atan2(yDif, xDif);
                                
                                if (this.delayMode >= 1)
                                    this.delayValue = this.delayModel.getDelay(this.midX, this.midY, this.offset);
                                
                                //--Scan range values
                                for (Iterator it = activeRanges.iterator(); it.hasNext();)
                                {
                                    RangeCriterion rc = (RangeCriterion)it.next();
                                    
                                    try
                                    {
                                        if (rc.table == shotTable)
                                            rc.value = this.shotTable.getDouble(this.shotRow, rc.columnIndex);
                                    }
                                    catch (Exception ___e)
                                    {
                                        throw propagate(___e);
                                    }
                                    try
                                    {
                                        if (rc.table == this.receiverTable)
                                            rc.value = this.receiverTable.getDouble(this.receiverRow, rc.columnIndex);
                                    }
                                    catch (Exception ___e)
                                    {
                                        throw propagate(___e);
                                    }
                                    try
                                    {
                                        if (rc.found)
                                            rc.value = traceTable.getFloat(this.rowIndex, rc.columnIndex);
                                    }
                                    catch (Exception ___e)
                                    {
                                        throw propagate(___e);
                                    }
                                    try
                                    {
                                        if (rc.isShotColumn)
                                            rc.value = this.offset;
                                            
                                    }
                                    catch (Exception ___e)
                                    {
                                        throw propagate(___e);
                                    }
                                    
                                    //--Small tolerance to help within-delta range.
                                    double minDelta  = rc.minValue - 0.0000000001;
                                    double maxDelta = rc.maxValue + 0.0000000001;
                                    
                                    try
                                    {
                                        rc.inRange = rc.value >= minDelta && rc.value <= maxDelta;
                                    }
                                    catch (Exception ___e)
                                    {
                                        throw propagate(___e);
                                    }
                                }
                                
                                if (this.geometryValid)
                                {
                                    try
                                    {
                                        if (this.checkShotInside)
                                            this.shotInside = this.geometry.contains(this.shotX, this.shotY);
                                            
                                    }
                                    catch (Exception ___e)
                                    {
                                        throw propagate(___e);
                                    }
                                    try
                                    {
                                        if (this.checkReceiverInside)
                                            this.receiverInside = this.geometry.contains(this.receiverX, this.receiverY);
                                            
                                    }
                                    catch (Exception ___e)
                                    {
                                        throw propagate(___e);
                                    }
                                    try
                                    {
                                        if (this.checkMidpointInside)
                                            this.midpointInside = this.geometry.contains(this.midX, this.midY);
                                            
                                    }
                                    catch (Exception ___e)
                                    {
                                        throw propagate(___e);
                                    }
                                }
                                
                                processRow();
                                
                                if (this.rowIndex % 50_000L == 0)
                                {
                                    long totalTraces = traceTable.rowCount();
                                    
                                    double percentDone = 100.0 * this.rowIndex / totalTraces;
                                    
                                    try
                                    {
                                        if (progressMonitor != null)
                                            progressMonitor.setPercentDone(percentDone);
                                            
                                    }
                                    catch (Exception ___e)
                                    {
                                        throw propagate(___e);
                                    }
                                }
                            }
                            
                        }
                        catch (Exception ___e)
                        {
                            throw propagate(___e);
                        }
                    }
                    catch (Exception ___e)
                    {
                        throw propagate(___e);
                    }
                    
                }
            }
            catch (Exception ___e)
            {
                throw propagate(___e);
            }
            traceTable.saveCurrentSection();
            this.finish();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    
    // ── Abstract hooks ─────────────────────────────────────────────────────────
    
    /** Called for each trace whose shot and receiver rows were found. All per-row variables are set. */
    public abstract void processRow() throws Exception;
    
    /** Called once after all rows have been processed. */
    public abstract void finish() throws Exception;
    
    private static Exception propagate(Exception exception)
    {
        return exception;
    }
    
    // ── Inner classes ──────────────────────────────────────────────────────────
    
    /** Definition of a range criterion (set before scan). */
    public static class RangeCriterion
    {
        // CSOFF: VisibilityModifier
        public String name;
        public String column;
        public double        minValue;
        public double        maxValue;
        
        public int     columnIndex;
        public Table_Abstract table;
        public boolean  found       = false;
        public boolean  isShotColumn = false;
        
        // ── Status value (updated for each scanned trace) ─────────────────────
        
        public double value;
        public boolean inRange;
        // CSON: VisibilityModifier
    }
    
    
    // Decodes the packed string table used by this class.
    static
    {
        String[] decoded = new String[32];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int length = "".length();
        char chunkLength = '\u0007';
        int key = 107;
        boolean secondPart = false;
        int pos = -1;
        while (length > 0)
        {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 61;
                        break;
                    case 1:
                        mask = 28;
                        break;
                    case 2:
                        mask = 60;
                        break;
                    case 3:
                        mask = 92;
                        break;
                    case 4:
                        mask = 103;
                        break;
                    case 5:
                        mask = 110;
                        break;
                    default:
                        mask = 89;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < length)
            {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondPart)
                break;
            packed = "";
            length = "".length();
            chunkLength = '\b';
            pos = -1;
            key = 29;
            secondPart = true;
        }
        STRINGS = decoded;
    }
    
}
