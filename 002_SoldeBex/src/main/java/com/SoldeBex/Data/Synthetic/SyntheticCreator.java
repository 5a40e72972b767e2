/*
 * Builds a synthetic seismic survey in memory and derives traces and first-arrival times from it.
 * createGeometry lays shots and receivers on rectangular grids in two tables and builds their ID
 * maps, and setVelocityModel loads seven velocity values. Both must run before findReceivers,
 * createEnsemble or createBinaryPicks, which read those maps, grid fields and velocities.
 * findReceivers picks a block of receiver IDs around one shot and also rewrites the shared stencil
 * sizes. createEnsemble turns that block into header-filled traces with optional wavelets, while
 * createBinaryPicks writes the earliest of four arrival times for each shot's block to a channel.
 */
package com.SoldeBex.Data.Synthetic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

/**
 * The fields hold the parameters read by createGeometry and setVelocityModel plus grid sizes
 * derived from them; they belong to one instance and are shared by all its methods, whereas the
 * exception monitors are static and shared by every instance.
 */
public class SyntheticCreator {

    /** Table containing shot information */
    protected Table_Abstract shotTable;
    /** Table containing receiver information */
    protected Table_Abstract receiverTable;
    /** ID map for shot table */
    protected HashMap_Integer shotMap;
    /** ID map for receiver table */
    protected HashMap_Integer receiverMap;
    /** Total number of shots */
    protected int shotCount;
    /** Total number of receivers */
    protected int receiverCount;
    /** Number of active receivers per shot (active patch size) */
    protected int receiversPerShot;
    /** Total number of traces */
    protected long traceCount;
    /** Spacing between shots along X Axis */
    protected double shotSpacingX;
    /** Extent of shot pattern along X Axis */
    protected double shotExtentX;
    /** Spacing between receivers along X Axis */
    protected double receiverSpacingX;
    /** Extent of receiver pattern along X Axis */
    protected double receiverExtentX;
    /** Shots per cross-section (lateral line) */
    protected int shotGridColumns;
    /** Receivers per cross-section (lateral line) */
    protected int receiverGridColumns;
    /** Number of cross-sections (lateral lines) */
    protected int shotGridRows;
    /** Number of cross-sections (lateral lines) */
    protected int receiverGridRows;
    /** X-axis origin for shot locations */
    protected double shotOriginX;
    /** Y-axis origin for shot locations */
    protected double shotOriginY;
    /** X-axis origin for receiver locations */
    protected double receiverOriginX;
    /** Y-axis origin for receiver locations */
    protected double receiverOriginY;
    /** X-axis offset from origin to grid center */
    protected double offsetX;
    /** Y-axis offset from origin to grid center */
    protected double offsetY;
    /** Total width of grid along X Axis */
    protected double shotGridWidth;
    /** Total height of grid along Y Axis */
    protected double shotGridHeight;
    /** Total width of grid along X Axis */
    protected double receiverGridWidth;
    /** Total height of grid along Y Axis */
    protected double receiverGridHeight;
    /** Number of receiver columns in stencil (receivers per shot, spanning the extent of the receiver grid along X) */
    protected int receiverStencilColumns;
    /** Number of receiver rows in stencil (receivers per shot, spanning the extent of the receiver grid along Y) */
    protected int receiverStencilRows;
    /** Maximum offset */
    protected double maxOffset;

    /** Velocity of layer 1 */
    protected double velocityLayer1;
    /** Velocity of layer 2 */
    protected double velocityLayer2;
    /** Velocity of layer 3 */
    protected double velocityLayer3;
    /** Velocity of top layer */
    protected double velocityTop;
    /** Velocity of middle layer (1st) */
    protected double velocityMid1;
    /** Velocity of middle layer (2nd) */
    protected double velocityMid2;
    /** Velocity of base layer */
    protected double velocityBase;

    /** Default number of shots */
    public static final int DEFAULT_SHOT_COUNT = 1000;
    /** Default number of receivers */
    public static final int DEFAULT_RECEIVER_COUNT = 2000;
    /** Default number of receivers per shot */
    public static final int DEFAULT_RECEIVERS_PER_SHOT = 500;

    /** Default shot spacing along X Axis */
    public static final double DEFAULT_SHOT_SPACING_X = 100;
    /** Default shot patch extent along X Axis */
    public static final double DEFAULT_SHOT_EXTENT_X = 800;

    /** Default shot spacing along Y Axis */
    public static final double DEFAULT_SHOT_SPACING_Y = 100;
    /** Default shot patch extent along Y Axis */
    public static final double DEFAULT_SHOT_EXTENT_Y = 800;

    /** Default receiver spacing along X Axis */
    public static final double DEFAULT_RECEIVER_SPACING_X = 2000.0;

    /** Default offset along X Axis */
    public static final double DEFAULT_OFFSET_X = 100000;
    /** Default offset along Y Axis */
    public static final double DEFAULT_OFFSET_Y = 100000;

    /** Default velocity layer 1 */
    public static final double DEFAULT_VELOCITY_LAYER1 = 300.0;
    /** Default velocity layer 2 */
    public static final double DEFAULT_VELOCITY_LAYER2 = 300.0;
    /** Default velocity layer 3 */
    public static final double DEFAULT_VELOCITY_LAYER3 = 300.0;
    /** Default velocity, top layer */
    public static final double DEFAULT_VELOCITY_TOP = 3000.0;
    /** Default velocity, middle layer (1st) */
    public static final double DEFAULT_VELOCITY_MID1 = 5000.0;
    /** Default velocity, middle layer (2nd) */
    public static final double DEFAULT_VELOCITY_MID2 = 7000.0;
    /** Default velocity, base layer */
    public static final double DEFAULT_VELOCITY_BASE = 9000.0;

    /**
     * Static, so a replacement made by any constructor changes what every instance sees; each
     * public method reads it into a local at entry.
     */
    private static ExceptionMonitor[] monitors;
    /**
     * Lookup table indexed by fixed positions throughout the class for column names, header
     * entries, parameter keys and messages; filled once by the static initializer below.
     */
    private static final String[] strings;

    static {
        // Every slot starts as an empty string, so a position the unpacking loop never reaches is
        // still non-null.
        String[] decoded = new String[52];
        java.util.Arrays.fill(decoded, "");
        ExceptionMonitor[] initialMonitors = new ExceptionMonitor[5];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char pieceLength = '\t';
        // The shared monitors array is set before any instance exists; a constructor may replace
        // it later.
        setMonitors(initialMonitors);
        int pos = -1;
        // Two packed tables; each piece is preceded by its length and XOR-masked
        outer:
        while (packedLength > 0) {
            // Each piece is unmasked with the XOR of a running key and a mask picked by the
            // character's position modulo 7; the key is 111 for the first table and 14 for the
            // second.
            int key = 111;
            pos++;
            // The length char sits just before each piece: pos is advanced past it, and the piece
            // spans the next pieceLength chars.
            String piece = packed.substring(pos, pos + pieceLength);
            boolean secondTable = false;
            while (true) {
                char[] chars = piece.toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    int mask;
                    switch (k % 7) {
                        case 0:
                            mask = 77;
                            break;
                        case 1:
                            mask = 50;
                            break;
                        case 2:
                            mask = 21;
                            break;
                        case 3:
                            mask = 115;
                            break;
                        case 4:
                            mask = 106;
                            break;
                        case 5:
                            mask = 101;
                            break;
                        default:
                            mask = 116;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                }
                // Interning keeps one shared instance per distinct text; count advances through
                // decoded in the order the pieces appear, first table then second.
                decoded[count++] = new String(chars).intern();
                pos += pieceLength;
                // After a piece of the second table, either the next length is read and the inner
                // loop continues, or the data is exhausted and the whole loop ends.
                if (secondTable) {
                    if (pos < packedLength) {
                        pieceLength = packed.charAt(pos);
                    } else {
                        break outer;
                    }
                } else {
                    // While the first table still has data, control restarts the outer loop, which
                    // resets key to 111; once it runs out, the packed text, its length, the first
                    // piece length and pos are reset to begin the second table.
                    if (pos < packedLength) {
                        pieceLength = packed.charAt(pos);
                        continue outer;
                    }
                    packed = "";
                    packedLength = "".length();
                    pieceLength = '\n';
                    pos = -1;
                }
                key = 14;
                pos++;
                piece = packed.substring(pos, pos + pieceLength);
                secondTable = true;
            }
        }
        // Published once into the final static field after both tables have been unpacked.
        strings = decoded;
    }

    /**
     * Create Empty Geometry
     */
    public SyntheticCreator() {

      ExceptionMonitor[] monitors = getMonitors();

      // Both tables start with no columns or rows; createGeometry fills them, so the accessors
      // return empty tables until then.
      this.shotTable = new Table_Memory();
      this.receiverTable = new Table_Memory();

      // When exception monitoring is enabled, the shared static array is replaced by a fresh
      // three-slot array, which changes what every instance's methods read.
      if (ExceptionMonitor.isEnabled()) {setMonitors(new ExceptionMonitor[3]);}

    }

    /**
     * Create Synthetic EnsembleTrace for Specified Shot
     * @param ensemble
     * @param shotID
     * @param doWavelets 
     */
    public void createEnsemble(Ensemble ensemble, int shotID, boolean doWavelets) {
		ExceptionMonitor[] monitors = getMonitors();

     // Everything below runs inside one try: any exception goes to ExceptionMonitor.add and the
     // method returns normally, leaving whatever traces were already added in the ensemble.
     try {
	
    	// Header entries are registered before any trace is created, and the returned indices are
    	// the handles used by the put and get calls below; entries are grouped under a few shared
    	// category names.
    	EnsembleHeaderDictionary dictionary = ensemble.dictionary();
    	int hshotID         = dictionary.addEntry(strings[37], strings[2], DataType.Int);
    	int hshotX          = ensemble.dictionary().addEntry(strings[7], strings[22], DataType.Int);
    	int hshotY          = ensemble.dictionary().addEntry(strings[7], strings[38], DataType.Int);
    	int hshotXCoord     = ensemble.dictionary().addEntry(strings[7], strings[42], DataType.Double);
    	int hshotYCoord     = ensemble.dictionary().addEntry(strings[7], strings[20], DataType.Double);
    	int hshotElev       = ensemble.dictionary().addEntry(strings[7], strings[31], DataType.Double);
    	int hshotStatus     = ensemble.dictionary().addEntry(strings[7], strings[14], DataType.Int);
        int hshotFlag        = ensemble.dictionary().addEntry(strings[7], strings[17], DataType.Bool);

    	int hGroup          = ensemble.dictionary().addEntry(strings[18], strings[21], DataType.Int);

    	int hRecvID     = ensemble.dictionary().addEntry(strings[35], strings[50], DataType.Int);
    	int hRecvX      = ensemble.dictionary().addEntry(strings[35], strings[43], DataType.Int);
    	int hRecvY      = ensemble.dictionary().addEntry(strings[35], strings[8], DataType.Double);
    	int hRecvXCoord = ensemble.dictionary().addEntry(strings[35], strings[47], DataType.Double);
    	int hRecvYCoord = ensemble.dictionary().addEntry(strings[35], strings[27], DataType.Double);
    	int hRecvFlag   = ensemble.dictionary().addEntry(strings[35], strings[10], DataType.Bool);

    	int hTraceType = ensemble.dictionary().addEntry(strings[41], strings[11], DataType.Int);
    	int hOffsetX   = ensemble.dictionary().addEntry(strings[12],strings[49], DataType.Double);
    	int hOffsetY   = ensemble.dictionary().addEntry(strings[12],strings[34], DataType.Double);
        int hAzimuthX   = ensemble.dictionary().addEntry(strings[12],strings[1], DataType.Int);
        int hAzimuthY   = ensemble.dictionary().addEntry(strings[12],strings[9], DataType.Int);
        int hOffsetBin   = ensemble.dictionary().addEntry(strings[12],strings[44], DataType.Int);

    	// shotMap is built by createGeometry, so that must run first; the returned value is the
    	// shot's row in shotTable.
    	int sIndex    = shotMap.get(shotID);
    	// Each name looked up here is one that createGeometry appended to shotTable, so these
    	// indices resolve to the columns it filled.
    	int shotID_Ti       = shotTable.column_indexOfColumn(strings[21]);
    	int shotX_Ti        = shotTable.column_indexOfColumn(strings[50]);
    	int shotY_Ti        = shotTable.column_indexOfColumn(strings[43]);
    	int shotPosX_Ti     = shotTable.column_indexOfColumn(strings[8]);
    	int shotPosY_Ti     = shotTable.column_indexOfColumn(strings[47]);
    	int shotStatus_Ti   = shotTable.column_indexOfColumn(strings[48]);
    	int shotFlag_Ti     = shotTable.column_indexOfColumn(strings[10]);

    	// Likewise, every receiver column looked up here was appended to receiverTable by
    	// createGeometry.
    	int recvID_Ti       = receiverTable.column_indexOfColumn(strings[21]);
    	int recvX_Ti        = receiverTable.column_indexOfColumn(strings[50]);
    	int recvY_Ti        = receiverTable.column_indexOfColumn(strings[43]);
    	int recvPosX_Ti     = receiverTable.column_indexOfColumn(strings[8]);
    	int recvPosY_Ti     = receiverTable.column_indexOfColumn(strings[47]);
    	int recvFlag_Ti     = receiverTable.column_indexOfColumn(strings[10]);


    	// Shot values are read once and copied into every trace of this shot.
    	int    shotIDvals       = shotTable.getInt(sIndex, shotID_Ti);
    	int    shotXvals        = shotTable.getInt(sIndex, shotX_Ti);
    	int    shotYvals        = shotTable.getInt(sIndex, shotY_Ti);
    	double shotPosXvals     = shotTable.getDouble(sIndex, shotPosX_Ti);
    	double shotPosYvals     = shotTable.getDouble(sIndex, shotPosY_Ti);
    	int    shotStatusvals   = shotTable.getInt(sIndex, shotStatus_Ti);
    	boolean shotFlagvals    = shotTable.getBool(sIndex, shotFlag_Ti);


    	// One trace is added per returned ID; with default parameters receiversPerShot is 500, so
    	// 500 traces.
    	int[] activeReceivers = findReceivers(shotID);

    	for (int rindex : activeReceivers) {
    		EnsembleTrace trace = ensemble.addTrace();

    		// The receiver ID from findReceivers is translated to its row in receiverTable through
    		// receiverMap.
    		int r_index = receiverMap.get(rindex);
    		int    recvIDvals       = receiverTable.getInt(r_index, recvID_Ti);
    		int    recvXvals        = receiverTable.getInt(r_index, recvX_Ti);
    		int    recvYvals        = receiverTable.getInt(r_index, recvY_Ti);
    		double recvPosXvals     = receiverTable.getDouble(r_index, recvPosX_Ti);
    		double recvPosYvals     = receiverTable.getDouble(r_index, recvPosY_Ti);
    		boolean recvFlagvals    = receiverTable.getBool(r_index, recvFlag_Ti);

    		// Every generated trace is given trace type 1.
    		trace.header().putInt(hTraceType, 1);
    		trace.header().putInt(hshotID, shotIDvals);
    		trace.header().putInt(hshotX, shotXvals);
    		trace.header().putInt(hshotY, shotYvals);
    		trace.header().putDouble(hshotXCoord, shotPosXvals);
    		trace.header().putDouble(hshotYCoord, shotPosYvals);
    		trace.header().putDouble(hshotElev, 100.);
    		trace.header().putInt(hshotStatus, shotStatusvals);
    		trace.header().putBool(hshotFlag, shotFlagvals);

    		trace.header().putInt(hGroup, recvIDvals);
    		trace.header().putInt(hRecvID, recvXvals);
    		trace.header().putInt(hRecvX, recvYvals);
    		trace.header().putDouble(hRecvY, recvPosXvals);
    		trace.header().putDouble(hRecvXCoord, recvPosYvals);
    		trace.header().putDouble(hRecvYCoord, 100.);
    		trace.header().putBool(hRecvFlag, recvFlagvals);

    		// midpoint between shot and receiver
    		double offsetXval = (shotPosXvals + recvPosXvals) / 2.;
    		// Example: a shot at (95600, 95600) and a receiver at (93750, 94000) give the midpoint
    		// (94675, 94800).
    		double offsetYval = (shotPosYvals + recvPosYvals) / 2.;
    		// The two Int entries hold the midpoint divided by 100 and truncated toward zero, so
    		// 94675 becomes 946 and 94800 becomes 948.
    		int azimuthXval = (int) (offsetXval / 100.);
    		int azimuthYval = (int) (offsetYval / 100.);

                    try {
                        trace.header().putDouble(hOffsetX, offsetXval);
                        trace.header().putDouble(hOffsetY, offsetYval);
                        trace.header().putInt(hAzimuthX, azimuthXval);
                        trace.header().putInt(hAzimuthY, azimuthYval);
    		    }  catch (Exception axv) { throw axv;}
                    if (monitors == null) break;
                }

	// Runs once over all traces after their headers are filled; the offset entry read below is
	// looked up only after this call, so this order must stay.
	Tools_Ensemble.computeAzimuthAndOffset(ensemble);

      // hOffset feeds every arrival-time formula below; both branches read it once per trace.
      int hOffset = ensemble.dictionary().getEntryIndex(strings[12], strings[39]);
      // create event wavelets
  	if (doWavelets) {
  		// Arrival times are offset over velocity scaled by 1000, so they share units with this 4.0
  		// interval; the wavelet multiplies differences back by 0.001.
  		double timeSamp = 4.0;

  		// The sample count comes from maxOffset: the default 3000 gives (int)(0.5 + 750) = 750
  		// samples; a negative result makes the allocation throw, which the outer handler records.
  		int nsamp = (int)(.5+ maxOffset/timeSamp);

  		// One buffer serves every trace and is zeroed at the start of each iteration before the
  		// four events are added.
  		float data[] = new float[nsamp];

  		for (int i = 0; i < ensemble.traceCount(); ++i) {

  			EnsembleTrace trace = ensemble.trace(i);

  			double offset = trace.header().getDouble(hOffset);

  			// Fill with 0.
  			Arrays.fill(data, 0f);

  			// compute time for event A
  			double tA = 1000. * offset / velocityTop;

  			if (monitors == null) return;

  			// Create wavelet for event A
                         for (int k = 0; k < data.length ; ++k) {

  				// Each sample gets a damped cosine centred on the event time: at sample k the gap
  				// |tA - 4k| is scaled by 0.001, so with tA = 1000, sample 250 lies exactly on the
  				// event and receives the peak value 100, and the exp(-t/0.012) envelope shrinks it
  				// with distance.
  				float time = (float) Math.abs(0.001 * (tA - (k * timeSamp)));
  				float v = 100.f * (float)(
  						Math.cos(time / .007f) * Math.exp(0. - time / .012f) );

  				// All four events are summed into the same buffer, so events close in time overlap
  				// and interfere.
  				data[k] += v;

      }
 // compute time for event B
      double xB = 1000. * velocityLayer1 * Math.sqrt(velocityMid1 * velocityMid1 - velocityTop * velocityTop) / (velocityMid1 * velocityTop);

  			// Worked with default velocities (top 3000, mid1 5000, layer1 300): xB =
  			// 1000*300*4000/15,000,000 = 80, so tB = 160 + 1000*offset/5000; at offset 3000 that
  			// is 760, earlier than tA = 1000.
  			double tB = 2. * xB + 1000. * offset / velocityMid1;

  			// Create wavelet for event B
                         for (int k = 0; k < data.length ; ++k) {

  				float time = (float) Math.abs(0.001 * (tB - (k * timeSamp)));
  				float v = 100.f * (float)(
  						Math.cos(time / .007f) * Math.exp(0. - time / .012f) );

  				data[k] += v;
                  }

      // compute time for event C

        double xC = 1000. * velocityLayer1 * Math.sqrt(velocityMid2 * velocityMid2 - velocityTop * velocityTop) / (velocityMid2 * velocityTop) +
          1000. * velocityLayer2 * Math.sqrt(velocityMid2 * velocityMid2 - velocityMid1 * velocityMid1) / (velocityMid2 * velocityMid1);

  			// With defaults xC ≈ 90.35 + 41.99 = 132.3, so at offset 3000 tC ≈ 264.7 + 428.6 =
  			// 693.3.
  			double tC = 2. * xC + 1000. * offset / velocityMid2;

  			// Create wavelet for event C
       for (int k = 0; k < data.length ; ++k) {

  				float time = (float) Math.abs(0.001 * (tC - (k * timeSamp)));
  				float v = 100.f * (float)(
  						Math.cos(time / .007f) * Math.exp(0. - time / .012f) );

  				data[k] += v;

      }
// compute time for event D

        double xD = 1000. * velocityLayer1 * Math.sqrt(velocityBase * velocityBase - velocityTop * velocityTop) / (velocityBase * velocityTop) +
  			      1000. * velocityLayer2 * Math.sqrt(velocityBase * velocityBase - velocityMid1 * velocityMid1) / (velocityBase * velocityMid1) +
  			      1000. * velocityLayer3 * Math.sqrt(velocityBase * velocityBase - velocityMid2 * velocityMid2) / (velocityBase * velocityMid2);

  			// With defaults xD ≈ 94.28 + 49.89 + 26.94 = 171.1, so at offset 3000 tD ≈ 342.2 +
  			// 333.3 = 675.5, the smallest of the four there.
  			double tD = 2. * xD  + 1000. * offset / velocityBase;

       // Create wavelet for event D
                       for (int k = 0; k < data.length ; ++k) {

  				float time = (float) Math.abs(0.001 * (tD - (k * timeSamp)));
  				float v = 100.f * (float)(
  						Math.cos(time / .007f) * Math.exp(0. - time / .012f) );

  				data[k] += v;
      }


                // The earliest of the four times is stored truncated, so 675.5 becomes 675; if an
                // upper velocity exceeds a lower one, a square root of a negative gives NaN,
                // Math.min passes NaN on, and the int cast stores 0.
                double ot = Math.min(tA, tB);
  			double ot2 = Math.min(tC, tD);
  			ot = Math.min(ot, ot2);

  			trace.header().putInt(hOffsetBin, (int) ot);

  			// The trace takes nsamp samples from the buffer, with its first sample at coordinate 0
  			// and the 4.0 interval.
  			trace.data().insertArray(data, nsamp);

  			trace.data().setSampleInterval((float)timeSamp);
  			trace.data().setFirstSampleCoord(0f);
  		}
  	}
  	else {
  		// Without wavelets, each trace gets the same earliest-arrival header but only a single
  		// zero sample, with the same interval and start.
  		for (int i = 0; i < ensemble.traceCount(); ++i) {

  			EnsembleTrace trace = ensemble.trace(i);

  			float data[] = new float[1];

  			double offset = trace.header().getDouble(hOffset);

  			// compute time for event A
  			double tA = 1000. * offset / velocityTop;

  			// compute time for event B
  			double xB = 1000. * velocityLayer1 * Math.sqrt(velocityMid1 * velocityMid1 - velocityTop * velocityTop) / (velocityMid1 * velocityTop);

  			double tB = 2. * xB + 1000. * offset / velocityMid1;

  			// compute time for event C

        double xC = 1000. * velocityLayer1 * Math.sqrt(velocityMid2 * velocityMid2 - velocityTop * velocityTop) / (velocityMid2 * velocityTop) +
          1000. * velocityLayer2 * Math.sqrt(velocityMid2 * velocityMid2 - velocityMid1 * velocityMid1) / (velocityMid2 * velocityMid1);

  			double tC = 2. * xC + 1000. * offset / velocityMid2;

  			// compute time for event D

        double xD = 1000. * velocityLayer1 * Math.sqrt(velocityBase * velocityBase - velocityTop * velocityTop) / (velocityBase * velocityTop) +
  			      1000. * velocityLayer2 * Math.sqrt(velocityBase * velocityBase - velocityMid1 * velocityMid1) / (velocityBase * velocityMid1) +
  			      1000. * velocityLayer3 * Math.sqrt(velocityBase * velocityBase - velocityMid2 * velocityMid2) / (velocityBase * velocityMid2);

  			double tD = 2. * xD  + 1000. * offset / velocityBase;

  			double ot = Math.min(tA, tB);
  			double ot2 = Math.min(tC, tD);
  			ot = Math.min(ot, ot2);

          try {
  			trace.header().putInt(hOffsetBin, (int) ot);

  			trace.data().insertArray(data, 1);

  			trace.data().setSampleInterval((float)4.0);
  			trace.data().setFirstSampleCoord(0f);
  			if (monitors == null) return;
    } catch (Exception x) { throw x; }
  		}
  	}

        } catch (Exception x) {
                // The exception is recorded instead of rethrown, so the caller gets no signal
                // apart from the monitor.
                ExceptionMonitor.add(x);
              }

     }

    /**
     * Create Geometry (Shots and Receiver Grids) Entries for Database
     * @param params
     */
    public void createGeometry(ParameterTree params){
   ExceptionMonitor[] monitors = getMonitors();
// Reads geometry parameters with defaults, derives the grid shape and origins, then fills both
// tables row by row and builds their ID maps; a failure midway is recorded, leaving partly filled
// tables and possibly an unassigned map.
try {

                    // traceCount is multiplied in int before widening to long, so products above
                    // Integer.MAX_VALUE wrap; the defaults give 1000*500 = 500000.
                    this.shotCount = params.int_get(strings[45], DEFAULT_SHOT_COUNT);                    this.receiverCount = params.int_get(strings[36], DEFAULT_RECEIVER_COUNT);                    this.receiversPerShot = params.int_get(strings[32], DEFAULT_RECEIVERS_PER_SHOT);                    this.shotSpacingX = params.double_get(strings[23], DEFAULT_SHOT_SPACING_X);                    this.shotExtentX = params.double_get(strings[28], DEFAULT_SHOT_EXTENT_X);                    this.receiverSpacingX = params.double_get(strings[5], DEFAULT_SHOT_SPACING_X);
                    this.receiverExtentX = params.double_get(strings[6], DEFAULT_SHOT_EXTENT_X);
                    this.offsetX = params.double_get(strings[40], DEFAULT_OFFSET_X);                    this.offsetY = params.double_get(strings[0], DEFAULT_OFFSET_Y);                    this.traceCount = this.shotCount * this.receiversPerShot;

                    // maxOffset defaults to 3000 and later sets the sample count in
                    // createEnsemble.
                    this.maxOffset = params.double_get(strings[24], 3000);

    // Match Tables to Ensemble
                    this.shotTable.setName(strings[7]);                    receiverTable.setName(strings[35]);

                    // Create ShotTable and Receiver Table Columns

                    int point_Ci = this.shotTable.column_append(strings[46], DataType.Int);                    int sX_Ci = this.shotTable.column_append(strings[50], DataType.Int);                    int sY_Ci = this.shotTable.column_append(strings[21], DataType.Int);                    int line_Ci = this.shotTable.column_append(strings[43], DataType.Int);                    int posx_Ci = this.shotTable.column_append(strings[8], DataType.Double);                                    int posy_Ci = this.shotTable.column_append(strings[47], DataType.Double);                    int azimuth_Ci = this.shotTable.column_append(strings[27], DataType.Double);                                    int index_Ci = this.shotTable.column_append(strings[48], DataType.Int);
                 // The shot table gets nine columns and the receiver table eight; createEnsemble
                 // and findReceivers look the columns up again by name, so a name changed here
                 // must also change there.
                 int run_Ci = this.shotTable.column_append(strings[10], DataType.Bool);                                               int point_Ri = receiverTable.column_append(strings[29], DataType.Int);                                               int sX_Ri = receiverTable.column_append(strings[50], DataType.Int);                                               int sY_Ri = receiverTable.column_append(strings[21], DataType.Int);                                               int line_Ri = receiverTable.column_append(strings[43], DataType.Int);                                               int posx_Ri = receiverTable.column_append(strings[8], DataType.Double);                                               int posy_Ri = receiverTable.column_append(strings[47], DataType.Double);                                               int azimuth_Ri = receiverTable.column_append(strings[27], DataType.Double);                                               int run_Ri = receiverTable.column_append(strings[10], DataType.Bool);
                    /* Define Grid Sizes for Source/Receiver Layout */
                    double sourceSize = (double) this.shotCount * (this.shotExtentX / this.shotSpacingX);
                    // Worked with defaults: 1000 shots * (800/100) = 8000, whose root ≈ 89.44
                    // gives 89 shot columns.
                    double sourceGridSize = Math.sqrt(sourceSize);                    this.shotGridColumns = (int) Math.sqrt(sourceSize);

                    double recvSize = (double) this.receiverCount*(this.receiverExtentX/this.receiverSpacingX);
                    // With the default ratio 800/100, 2000*8 = 16000, whose root ≈ 126.49 gives
                    // 126 receiver columns.
                    double recvGridSize = Math.sqrt(recvSize);                    this.receiverGridColumns = (int) Math.sqrt(recvSize);

                    // Rows divide the count by the unrounded root: ceil(1000/89.44) = 12 shot rows
                    // and ceil(2000/126.49) = 16 receiver rows, so the last row can be only partly
                    // filled.
                    this.shotGridRows = (int) Math.ceil((double)this.shotCount/sourceGridSize);
                    this.receiverGridRows = (int) Math.ceil(this.receiverCount/recvGridSize);

                    /* Determine Extent of Source/Receiver Layout */
                    // Shot Plane Extent
                    this.shotGridWidth = (this.shotGridRows-1)*this.shotExtentX;                    this.shotGridHeight = (this.shotGridColumns-1)*this.shotSpacingX;
                    // Receiver Plane Extent
                    this.receiverGridWidth = (this.receiverGridColumns-1)*this.receiverSpacingX;                    this.receiverGridHeight = (this.receiverGridRows-1)*this.receiverExtentX;

                    /* Choose Larger Layout (r or s) */
                    double maxWidth = Math.max(this.shotGridWidth,this.receiverGridWidth);
                    // With defaults the shot grid spans 11*800 = 8800 by 88*100 = 8800 and the
                    // receiver grid 125*100 = 12500 by 15*800 = 12000, giving a larger layout of
                    // 12500 by 12000.
                    double maxHeight = Math.max(this.shotGridHeight,this.receiverGridHeight);

                    /* Enlarge the Offset if the Layout does not fit */
        try { if (maxWidth/2 >= this.offsetX) this.offsetX=maxWidth/2+this.offsetX;                    } catch (Exception xv) { throw xv;}
        try {
                        // An offset is enlarged by half the layout only when half the layout
                        // reaches it, which keeps each grid origin at or above the original
                        // offset; with defaults 6250 and 6000 are below 100000, so nothing
                        // changes.
                        if (maxHeight/2 >= this.offsetY) this.offsetY=maxHeight/2+this.offsetY;                     }  catch (Exception xw) { throw xw;}

                    /* Create Origin for Source/Receiver Main Landmark Points */
                    this.shotOriginX = this.offsetX-this.shotGridWidth/2;                    this.shotOriginY = this.offsetY-this.shotGridHeight/2;                    this.receiverOriginX = this.offsetX-this.receiverGridWidth/2;                    this.receiverOriginY = this.offsetY-this.receiverGridHeight/2;
                    /* Create Shot Table Entries */
                            for (int row = 0; row < this.shotCount; ++row) {
                               // Shots fill each i-column along Y first: with defaults i = r/89
                               // and j = r%89, so row 90 lands at i = 1, j = 1 with shot number
                               // 1090 and line numbers 101 and 101.
                               int i = row/this.shotGridColumns;                              int j = row%this.shotGridColumns;                            int shotNumber = row + 1000;
                            int xl         = i + 100;
                            int yl         = j + 100;
                            // The default shot origin is (100000-4400, 100000-4400) = (95600,
                            // 95600); posX steps by the extent per i and posY by the spacing per
                            // j, so shot 1090 sits at (96400, 95700).
                            double posX         = i * this.shotExtentX + this.shotOriginX ;
                            double posY         = j * this.shotSpacingX + this.shotOriginY ;
                            double azimuth      = 100;
                            int index         = row + 1;

                           // row_increment returns the index of the new row, and every value below
                           // is written into that row.
                           int cut = this.shotTable.row_increment();
                    try { this.shotTable.putInt(cut, point_Ci, shotNumber);                            this.shotTable.putInt(cut, sX_Ci, xl);                            this.shotTable.putInt(cut, sY_Ci, yl);                            this.shotTable.putInt(cut, line_Ci, 1);                            this.shotTable.putDouble(cut, posx_Ci, posX);                            this.shotTable.putDouble(cut, posy_Ci, posY);                                                this.shotTable.putDouble(cut, azimuth_Ci, azimuth);                            this.shotTable.putInt(cut, index_Ci, index);
                           // Every shot starts with its Bool column false.
                           this.shotTable.putBool(cut, run_Ci, false);
                    }  catch (Exception xe) { throw xe;}
                    if (monitors == null) break;

                    }                                                             this.shotMap = this.shotTable.createMapID();

                     /* Create Receiver Table Entries */
                                for (int row = 0; row < this.receiverCount; ++row) {
                // Receivers fill along X first, the reverse of shots: with defaults i = r/126 is
                // the Y row and j = r%126 the X column, and IDs start at 1000 as for shots, so
                // findReceivers can rebuild an ID as 1000 plus the grid index.
                int i = row/this.receiverGridColumns;                              int j = row%this.receiverGridColumns;                                int recvNumber = row + 1000;                                   int xl         = i + 100;
                                int yl         = j + 100;
                                // The default receiver origin is (100000-6250, 100000-6000) =
                                // (93750, 94000).
                                double posX         = j * this.receiverSpacingX + this.receiverOriginX ;
                                double posY         = i * this.receiverExtentX + this.receiverOriginY ;
                                double azimuth      = 100;

                int tui = receiverTable.row_increment();
                     try { receiverTable.putInt(tui, point_Ri, recvNumber);                                        receiverTable.putInt(tui, sX_Ri, xl);                                        receiverTable.putInt(tui, sY_Ri, yl);                                        receiverTable.putInt(tui, line_Ri, 1);                                        receiverTable.putDouble(tui, posx_Ri, posX);
                                        receiverTable.putDouble(tui, posy_Ri, posY);
                                        receiverTable.putDouble(tui, azimuth_Ri, azimuth);                   receiverTable.putBool(tui, run_Ri, false);
                     }   catch (Exception yu) { throw yu;}
                if (monitors == null) return;
                }


            // receiverMap exists only once every receiver row is added; until createGeometry
            // completes, the other methods cannot resolve receiver IDs.
            receiverMap = receiverTable.createMapID();

        } catch (Exception x) {
                ExceptionMonitor.add(x);
              }

    }

    /**
     * Find Indicies or ID (same thing at this time) for those receivers another function will need to find depending on the designated shot pointer
     * @param shotID
     * @return
     */
    public int[] findReceivers(int shotID) {
		ExceptionMonitor[] monitors = getMonitors();
// Uses the receiver grid fields set by createGeometry and writes receiverStencilColumns and
// receiverStencilRows, which stay on the instance; it may also lower receiversPerShot for all
// later calls.
try {
            // Grab to find matching point to receivers around it
            // Find activeReceivers (match to stencil size)

            double receiverStencilSize = (double)this.receiversPerShot*(this.receiverExtentX/this.receiverSpacingX);
            // The stencil follows the grid's aspect: with defaults 500*8 = 4000, whose root ≈ 63.2
            // gives 63 columns.
            this.receiverStencilColumns = (int) Math.sqrt(receiverStencilSize);

             receiverStencilSize = (double)this.receiversPerShot*(this.receiverSpacingX/this.receiverExtentX);
             // With defaults 500/8 = 62.5, whose root ≈ 7.9 gives 7 rows; since 63*7 = 441 is
             // under 500, the fill loop below continues into an eighth row.
             this.receiverStencilRows = (int) Math.sqrt(receiverStencilSize);

            // Format stencil
            int[] totalCount = new int[this.receiversPerShot];

           int shotNumIndex = shotMap.get(shotID);
            Table_Abstract Abstract_ShotTable = this.shotTable;
            int x_Shot_Pos = Abstract_ShotTable.column_indexOfColumn(strings[8]);
            int y_Shot_Pos = Abstract_ShotTable.column_indexOfColumn(strings[47]);

            double x_Point_Pos = Abstract_ShotTable.getDouble(shotNumIndex, x_Shot_Pos);
            double y_Point_Pos = Abstract_ShotTable.getDouble(shotNumIndex, y_Shot_Pos);

            // convert points to index

              int stencilColumnPos = (int) ((y_Point_Pos - this.receiverOriginY)/this.receiverExtentX);
              // The shot position becomes receiver grid coordinates: Y over the row spacing gives
              // the grid row, held in stencilColumnPos, and X over the column spacing gives the
              // grid column, held in stencilRowPos; with defaults shot 1000 maps to row
              // (95600-94000)/800 = 2 and column (95600-93750)/100 = 18.
              int stencilRowPos = (int) ((x_Point_Pos - this.receiverOriginX)/this.receiverSpacingX);

              // Centering the example gives start row 2-3 = -1 and start column 18-31 = -13, both
              // clamped to 0 below, with end row 5 and end column 49.
              int startRowStencil = stencilColumnPos - this.receiverStencilRows/2;
              int startColumnStencil = stencilRowPos - this.receiverStencilColumns/2;
              int endRowStencil = stencilColumnPos + this.receiverStencilRows/2;
              int endColumnStencil = stencilRowPos + this.receiverStencilColumns/2;
              // Near the last row the stencil is pushed back so that it ends on the final row.
              if (endRowStencil >= this.receiverGridRows) { // bumped the actual shot index positions against bottom, make stencil go to last row
                  startRowStencil = this.receiverGridRows - this.receiverStencilRows - 1;
                  endRowStencil = this.receiverGridRows - 1;
              }
              if (endColumnStencil >= this.receiverGridColumns) {// bumped right against side of receiver grid
                  startColumnStencil = this.receiverGridColumns - this.receiverStencilColumns - 1;
                  endRowStencil = this.receiverGridColumns - 1;
              }
              // Clamping to 0 comes after the far-edge adjustments, so a stencil larger than the
              // grid still starts at 0.
              if (startRowStencil < 0) { // shot index above top, start at front
                  startRowStencil = 0;
              }
              if (startColumnStencil < 0) { // shot index near left, start at left
                  startColumnStencil = 0;
              }
              // When the patch asks for more receivers than exist, it becomes the whole grid, and
              // the lowered field persists for later calls.
              if (this.receiversPerShot > this.receiverCount) { // patch size greater than total number of receivers...
                  this.receiversPerShot = this.receiverCount;
                  this.receiverStencilColumns = this.receiverGridColumns;
                  this.receiverStencilRows = this.receiverGridRows;
                  startColumnStencil = 0;
                  startRowStencil = 0;
              }

             // number of replacement receivers taken from outside the stencil
             int extra = 0;
             // v walks the stencil row by row with index = column + row*receiverGridColumns; from
             // start (0, 0), v = 0 gives index 0 (ID 1000) and v = 64 gives row 1, column 1, index
             // 127 (ID 1127); a zero-column stencil makes v/0 throw, which the outer handler
             // records.
             for (int v=0; v<this.receiversPerShot; v++) {
                int rowOn = v/this.receiverStencilColumns;                            int row = rowOn+startRowStencil;                            int columnOn = v%this.receiverStencilColumns;                          int column = columnOn+startColumnStencil;                          int index = column+row*this.receiverGridColumns;

                // A negative grid index raises an exception that ends the whole call.
                try { if (index < 0) throw new Exception(strings[26]+index);

                // An index past the last receiver is replaced by one next to the stencil: the row
                // above it when it starts below row 0, otherwise the column to its left, otherwise
                // the column past its right end; extra steps along that row or column so
                // successive replacements differ.
                if (index >= this.receiverCount && monitors != null) {
                    if (startRowStencil > 0) { // row above the stencil
                        index = (startColumnStencil+extra)+(startRowStencil-1)*this.receiverGridColumns;
                    } else if (startColumnStencil > 0) { // column left of the stencil
                        if (startRowStencil+extra < this.receiverGridRows)
                            index =  (startColumnStencil-1)+(startRowStencil+extra)*this.receiverGridColumns;
                        else // column right of the stencil
                            index = endColumnStencil+1+(startRowStencil+extra-this.receiverGridRows)*this.receiverGridColumns;
                    } else {
                        index = endColumnStencil+1+(startRowStencil+extra)*this.receiverGridColumns;
                      }
                    extra++;
                }
                // IDs are the grid index plus 1000, matching createGeometry's receiver numbering;
                // duplicates are not filtered out.
                totalCount[v]=1000+index;
             } catch (Exception x) { throw x;}
             if (monitors == null) break;
            }
        return totalCount;
        } catch (Exception x) {
                ExceptionMonitor.add(x);
              }

                // Any recorded exception makes the method return null instead of an array.
                return null;
        }

    /**
     * Write binary file of first-break picks for all shot/receiver pairs
     * @param byteBuffer
     * @param outStream
     */
    public void createBinaryPicks(ByteBuffer byteBuffer, FileChannel outStream) throws Exception {
		ExceptionMonitor[] monitors = getMonitors();
// Unlike the other methods, failures reach the caller; since each pick is written at once, a
// failure leaves the channel holding the picks written so far.
try {
            long validPicks = 0;
            long phaseObservations = 0;
            long reportedObservations = 0;
           // Every shot row is visited in table order, with positions read from the tables rather
           // than from trace headers.
           for (int s=0; s<this.shotTable.row_count(); ++s) {
                Table_Abstract Abstract_ShotTable = this.shotTable;
                int shotIndex_C = Abstract_ShotTable.column_indexOfColumn(strings[51]);
                int x_Shot_Pos = Abstract_ShotTable.column_indexOfColumn(strings[8]);                               int y_Shot_Pos = Abstract_ShotTable.column_indexOfColumn(strings[47]);
                int x_Receiver_Shot = receiverTable.column_indexOfColumn(strings[8]);
                int y_Receiver_Shot = receiverTable.column_indexOfColumn(strings[47]);

                int thisShot = Abstract_ShotTable.getInt(s, shotIndex_C);
                double sX = Abstract_ShotTable.getDouble(s, x_Shot_Pos);
                double sY = Abstract_ShotTable.getDouble(s, y_Shot_Pos);

                // findReceivers is called for each shot, so the shared stencil fields are
                // recomputed every time.
                int[] receiverStencil = findReceivers(thisShot);
                if (monitors == null) return;
                for (int rS : receiverStencil) {
                     // Receiver IDs are mapped back to table rows to read their positions.
                     int rIndex = receiverMap.get(rS);
                     double rX = receiverTable.getDouble(rIndex, x_Receiver_Shot);
                     double rY = receiverTable.getDouble(rIndex, y_Receiver_Shot);
                     // Straight-line distance here, whereas createEnsemble reads its offset from
                     // the header filled by computeAzimuthAndOffset.
                     double offset = Math.sqrt((sX-rX)*(sX-rX)+(sY-rY)*(sY-rY));

                     // compute time for event A
                     double tA = 1000.*offset/velocityTop;

                       // compute time for event B
                       double xB = 1000.*velocityLayer1*Math.sqrt(velocityMid1*velocityMid1-velocityTop*velocityTop)/(velocityMid1*velocityTop);

                       double tB = 2.*xB +1000.*offset/velocityMid1;

                       // compute time for event C

                       double xC = 1000.*velocityLayer1*Math.sqrt(velocityMid2*velocityMid2-velocityTop*velocityTop)/(velocityMid2*velocityTop)+
                         1000.*velocityLayer2*Math.sqrt(velocityMid2*velocityMid2-velocityMid1*velocityMid1)/(velocityMid2*velocityMid1);

                       double tC = 2.*xC +1000.*offset/velocityMid2;

                       // compute time for event D

                       double xD =  1000.*velocityLayer1*Math.sqrt(velocityBase*velocityBase-velocityTop*velocityTop)/(velocityBase*velocityTop) +
                               1000.*velocityLayer2*Math.sqrt(velocityBase*velocityBase-velocityMid1*velocityMid1)/(velocityBase*velocityMid1) +
                               1000.*velocityLayer3*Math.sqrt(velocityBase*velocityBase-velocityMid2*velocityMid2)/(velocityBase*velocityMid2);

                       double tD = 2.*xD +1000.*offset/velocityBase;

                       // get lowest pick

				       double firstBreak = Math.min(tA, tB);
				       // Same four-event model as createEnsemble: at offset 3000 with default
				       // velocities the times are 1000, 760, 693.3 and 675.5, so the pick is about
				       // 675.5.
				       double b = Math.min(tC, tD);
				       firstBreak = Math.min(firstBreak, b);

                       // Zero offset gives tA = 0, so that pair is skipped; a NaN time from
                       // inconsistent velocities also fails this test and is skipped.
                       if (firstBreak > 0) {
                           // Each record is 12 bytes, shot ID then receiver ID then the time as
                           // float, in the buffer's byte order; the buffer needs room for only one
                           // record because it is drained after each.
                           byteBuffer.putInt(thisShot);
                           byteBuffer.putInt(rS);
                           byteBuffer.putFloat((float) firstBreak);
                           // validPicks counts only picks later than 1200, while phaseObservations
                           // counts every written pick.
                           if (firstBreak > 1200) ++validPicks;
                           ++phaseObservations;
                           // The counter must exceed 5,000,000, so the first message appears at
                           // the 5,000,001st pick with the total 5000000, and the counter then
                           // drops back to 1.
                           if (phaseObservations > 5000000) {
                              reportedObservations += 5000000;
                              System.out.println(strings[25]+reportedObservations);
                              phaseObservations -= 5000000;
                         }

                          // flip limits the buffer to the record just written, and clear readies
                          // it for the next one.
                          byteBuffer.flip();
                          outStream.write(byteBuffer);
                          byteBuffer.clear();
                }

                 }

            }
            // Printed once, after all shots, with the count of picks above 1200.
            System.out.println(strings[33]+validPicks);
        } catch (Exception x) { throw x;}
        }

    /**
     * Setup Velocity Model
     * @param params
     */
    public void setVelocityModel(ParameterTree params){
        // Reads seven values with defaults; the arrival formulas need top < mid1 < mid2 < base for
        // real square roots, which the defaults 3000, 5000, 7000 and 9000 meet. A failure partway
        // is recorded and leaves the remaining fields at their previous values.
        try {
             this.velocityLayer1 = params.double_get(strings[3], DEFAULT_VELOCITY_LAYER1);              this.velocityLayer2 = params.double_get(strings[13], DEFAULT_VELOCITY_LAYER2);              this.velocityLayer3 = params.double_get(strings[15], DEFAULT_VELOCITY_LAYER3);
             this.velocityTop = params.double_get(strings[30], DEFAULT_VELOCITY_TOP);
             this.velocityMid1 = params.double_get(strings[19], DEFAULT_VELOCITY_MID1);
             this.velocityMid2 = params.double_get(strings[16], DEFAULT_VELOCITY_MID2);
             this.velocityBase = params.double_get(strings[4], DEFAULT_VELOCITY_BASE);
         } catch (Exception x) {
                ExceptionMonitor.add(x);
              }
        }

    /**
     * Shot Count
     * @return
     */
    public int shotCount() {
        // Stays 0 until createGeometry has run.
        return shotCount;
    }

    /**
     * Return Shot Table
     * @return
     */
    public Table_Abstract getShotTable(){
        // Returns the instance's own table, so changes made by a caller affect later lookups by
        // this class.
        return shotTable;
    }

    /**
     * Return Receiver Table
     * @return
     */
    public Table_Abstract getReceiverTable(){
        return receiverTable;
    }

// Assign the monitors to this class
    public static void setMonitors(ExceptionMonitor[] monitors) {
      // Static assignment, so the array is shared by every instance.
      SyntheticCreator.monitors = monitors;
    }

// Retrieve monitors from class
    public static ExceptionMonitor[] getMonitors() {
      return monitors;
    }

}
