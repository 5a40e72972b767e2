/*
 * Copies a per-trace header value into the shot or receiver table and the project database, then
 * tells the tomography model that its stations changed. Each of the two update methods reads the
 * current RefractionContext and returns early when the ensemble has no traces or no tomography
 * model exists. Otherwise it resolves the header entry and table column once, walks every trace,
 * maps the trace's ensembleIndex to a table row, and writes only values in the accepted range.
 * Labels and lookup keys come from a static string table that the class initializer builds before
 * any method can run.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.VNS.TomographyModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationTab;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeBase;

public class ElevationCorrector extends DelayTimeBase implements ApplicationTab {
    @Override
    public String getDisplayName() {
        return strings[0];
    }

    @Override
    public String getDescription2() {
        return strings[1];
    }

    @Override
    public String getTooltip() {
        return strings[9];
    }

    @Override
    public boolean isClosable() {
        return true;
    }

    public ElevationCorrector() {
        super(4000);
    }

    @Override
    public void updateShotHeaders() {
        try {
            // An empty ensemble returns before any context lookup, so the model is not notified.
            if (ensemble.traceCount() < 1) {
                return;
            }
            RefractionContext context = RefractionContext.current();
            TomographyModel panel = context.tomographyModel();
            // Without a model nothing is written and shotsUpdated is never called.
            if (panel == null) {
                return;
            }

            HashMap_Integers<TomographyModel.Station> entries = panel.shotStations;
            EnsembleHeaderDictionary dictionary = ensemble.dictionary();
            // The header index and table column are resolved once, outside the loop, and reused
            // for every trace.
            int elevationDatumIndex = dictionary.getEntryIndex(strings[4], strings[6]);
            HashMap_Integer shotIndexMap = context.shotIndexMap();
            Table_Abstract shotTable = context.shotTable();
            int elevationCorrectionColumn = shotTable.column_indexOfColumn(strings[3]);

            for (int traceIndex = 0; traceIndex < ensemble.traceCount(); ++traceIndex) {
                EnsembleTrace trace = ensemble.trace(traceIndex);
                // Several traces can share one ensembleIndex and so one row; each in-range value
                // overwrites the previous one, so the last such trace wins.
                int shotIndex = shotIndexMap.get(trace.ensembleIndex);
                double elevationDatum = trace.header().getDouble(elevationDatumIndex);
                // Only values strictly inside (-3000, 3000) are taken over
                if (elevationDatum > -3000.0 && elevationDatum < 3000.0) {
                    // For example, 2999.5 is written, while exactly 3000.0 or -3000.0 is skipped;
                    // NaN fails both comparisons and is skipped too, so the row keeps its earlier
                    // value.
                    shotTable.putDouble(shotIndex, elevationCorrectionColumn, elevationDatum);
                    // The database record is keyed by ensembleIndex, not by the table row, and
                    // mirrors the table write.
                    getDatabase().writeDouble(strings[8], strings[2], trace.ensembleIndex, elevationDatum);
                }
            }

            // The model is notified once, after the loop; an exception inside the loop jumps past
            // this call.
            panel.shotsUpdated();
        } catch (Exception exception) {
            // Exceptions are recorded rather than rethrown, so rows written before the failure
            // stay written.
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public void updateReceiverHeaders() {
        try {
            if (ensemble.traceCount() < 1) {
                return;
            }
            RefractionContext context = RefractionContext.current();
            TomographyModel panel = context.tomographyModel();
            if (panel == null) {
                return;
            }

            HashMap_Integers<TomographyModel.Station> entries = panel.receiverStations;
            EnsembleHeaderDictionary dictionary = ensemble.dictionary();
            // This uses a different pair of dictionary keys than the shot variant, so it reads a
            // different header entry.
            int elevationDatumIndex = dictionary.getEntryIndex(strings[10], strings[5]);
            HashMap_Integer receiverIndexMap = context.receiverIndexMap();
            Table_Abstract receiverTable = context.receiverTable();
            int elevationCorrectionColumn = receiverTable.column_indexOfColumn(strings[2]);

            for (int traceIndex = 0; traceIndex < ensemble.traceCount(); ++traceIndex) {
                EnsembleTrace trace = ensemble.trace(traceIndex);
                int receiverIndex = receiverIndexMap.get(trace.ensembleIndex);
                double elevationDatum = trace.header().getDouble(elevationDatumIndex);
                // Only values strictly inside (-3000, 3000) are taken over
                if (elevationDatum > -3000.0 && elevationDatum < 3000.0) {
                    receiverTable.putDouble(receiverIndex, elevationCorrectionColumn, elevationDatum);
                    getDatabase().writeDouble(strings[7], strings[2], trace.ensembleIndex, elevationDatum);
                }
            }

            // The receiver-side notification is the counterpart of shotsUpdated.
            panel.receiversUpdated();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * The getters and header lookups read fixed slots of this table, so each index used must exist
     * in it.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[11];
        // Filling every slot first means that a slot no decode call reaches holds a string, not
        // null.
        java.util.Arrays.fill(decoded, "");
        // decode returns the next free slot, so the second call appends its results right after
        // the first call's.
        int count = decode("", 'K', 56, decoded, 0);
        decode("", '\u0014', 69, decoded, count);
        strings = decoded;
    }

    // A segment is a run of masked chunks; every chunk after the first is preceded by its length
    private static int decode(String segment, int firstLength, int key, String[] target, int index) {
        // Only the first chunk's length comes from the argument; each later length is read from
        // the character just before that chunk. With firstLength 3, characters 0 to 2 form the
        // first chunk, character 3 gives the next length, and that chunk starts at 4.
        int chunkLength = firstLength;
        int position = 0;
        while (segment.length() > 0) {
            char[] chars = segment.substring(position, position + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                // The mask index j restarts at 0 for each chunk, so equal positions within
                // different chunks get the same mask.
                chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
            }
            // Interning makes equal decoded values share one String instance.
            target[index++] = new String(chars).intern();
            position += chunkLength;
            if (position >= segment.length()) {
                return index;
            }
            chunkLength = segment.charAt(position);
            position++;
        }
        return index;
    }

    private static int mask(int position) {
        // Positions repeat every seven, so position 7 gets the same mask as position 0.
        switch (position % 7) {
            case 0:
                return 69;
            case 1:
                return 57;
            case 2:
                return 40;
            case 3:
                return 34;
            case 4:
                return 52;
            case 5:
                return 11;
            default:
                return 36;
        }
    }
}
