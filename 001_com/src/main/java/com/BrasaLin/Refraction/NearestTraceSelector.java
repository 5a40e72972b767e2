/*
 * Picks up to maxTraces traces whose shot-receiver midpoint lies strictly within maxDistance of
 * (x, y), preferring those with the shortest shot-to-receiver distance, and loads them into the
 * given ensemble. It clears the ensemble, then scans every row of the RefractionContext trace
 * table. For each row it maps the row's values through the context's shot and receiver index maps
 * to shot and receiver rows, skipping a trace when either row's flag column is set. It then fills
 * the ensemble with the kept row indices and applies offsets and headers through the same context.
 * Any exception is handed to ExceptionMonitor instead of being thrown.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

public class NearestTraceSelector {
    /**
     * Names looked up by position in selectNearestTraces; indices 0 to 7 each pick a column in the
     * trace, shot or receiver table.
     */
    private static final String[] columnNames;

    // Decodes the column names: each part is a sequence of length-prefixed segments,
    // every char XOR-ed with the part's key and a 7-entry mask
    static {
        String[] decoded = new String[8];
        java.util.Arrays.fill(decoded, "");
        int decodedCount = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\b';
        int position = -1;
        int key = 115;
        boolean secondPart = false;
        while (dataLength > 0) {
            position++;
            String segment = data.substring(position, position + segmentLength);
            char[] chars = segment.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 60;
                        break;
                    case 1:
                        mask = 11;
                        break;
                    case 2:
                        mask = 67;
                        break;
                    case 3:
                        mask = 77;
                        break;
                    case 4:
                        mask = 5;
                        break;
                    case 5:
                        mask = 83;
                        break;
                    default:
                        mask = 35;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            decoded[decodedCount++] = new String(chars).intern();
            if ((position += segmentLength) < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            segmentLength = '\b';
            position = -1;
            key = 76;
            secondPart = true;
        }
        columnNames = decoded;
    }

    public static void selectNearestTraces(Ensemble ensemble, double x, double y, double maxDistance, int maxTraces) {
        try {
            ensemble.clearTraces(false);

            RefractionContext context = RefractionContext.getInstance();

            // Comparing squared distances avoids a square root per trace; the test below is
            // strict, so with maxDistance 10 a midpoint offset of dx 6, dy 8 gives 100, which is
            // not below 100, and the trace is excluded.
            double maxDisSq = maxDistance * maxDistance;
            int count = 0;
            double dis, dx, dy;
            // Kept row indices and their distances share slot positions. A negative maxTraces
            // throws here and lands in the catch; zero keeps nothing, because the replacement test
            // below can never pass.
            long[] offsets = new long[maxTraces];
            double[] distances = new double[maxTraces];

            ITraceTable traceTable = context.getDataset().traceTable();
            String[] names = columnNames;
            int traceT2SIndex = traceTable.column_indexOfColumn(names[2]);
            int traceT2RIndex = traceTable.column_indexOfColumn(names[4]);

            Table_Abstract shotTable = context.shotTable();
            HashMap_Integer spMap = context.getShotIndex();
            int shotSkipIndex = shotTable.column_indexOfColumn(names[3]);
            int shotXIndex = shotTable.column_indexOfColumn(names[1]);
            int shotYIndex = shotTable.column_indexOfColumn(names[0]);
            Table_Abstract receiverTable = context.receiverTable();
            HashMap_Integer gpMap = context.getReceiverIndex();
            int receiverSkipIndex = receiverTable.column_indexOfColumn(names[7]);
            int receiverXIndex = receiverTable.column_indexOfColumn(names[5]);
            int receiverYIndex = receiverTable.column_indexOfColumn(names[6]);

            // i is the trace-table row index, and it is what gets stored in offsets, not a
            // physical offset.
            for (long i = 0; i < traceTable.rowCount(); i++) {
                int ti2s = spMap.get(traceTable.getInt(i, traceT2SIndex));
                int ti2g = gpMap.get(traceTable.getInt(i, traceT2RIndex));

                if (!shotTable.getBool(ti2s, shotSkipIndex) && !receiverTable.getBool(ti2g, receiverSkipIndex)) {
                    double shotX = shotTable.getDouble(ti2s, shotXIndex);
                    double shotY = shotTable.getDouble(ti2s, shotYIndex);
                    double receiverX = receiverTable.getDouble(ti2g, receiverXIndex);
                    double receiverY = receiverTable.getDouble(ti2g, receiverYIndex);
                    // The filter uses the midpoint of shot and receiver; the ranking below uses
                    // the full shot-to-receiver separation instead.
                    dx = 0.5 * (shotX + receiverX) - x;
                    dy = 0.5 * (shotY + receiverY) - y;

                    if (dx * dx + dy * dy < maxDisSq) {
                        dx = receiverX - shotX;
                        dy = receiverY - shotY;
                        dis = Math.sqrt(dx * dx + dy * dy);

                        if (count < maxTraces) {
                            offsets[count] = i;
                            distances[count++] = dis;
                        }
                        else {
                            // replace the kept trace with the largest distance if this one is closer
                            int maxDisIndex = 0;
                            // Starting at 0.0 means that if every kept distance is 0, slot 0 is
                            // chosen but nothing is ever replaced, since dis < 0 is never true.
                            double maxDis = 0.0;
                            for (int j = 0; j < maxTraces; j++) {
                                if (distances[j] > maxDis) {
                                    maxDis = distances[j];
                                    maxDisIndex = j;
                                }
                            }

                            // Example with maxTraces 2 and kept distances {30, 50}: a new distance
                            // 40 replaces slot 1, giving {30, 40}; a later 60 is ignored. The kept
                            // slots are never sorted.
                            if (dis < maxDis) {
                                distances[maxDisIndex] = dis;
                                offsets[maxDisIndex] = i;
                            }
                        }
                    }
                }
            }

            // With no qualifying trace the ensemble is left as cleared above.
            if (count >= 1) {
                Column_Long offsetColumn = new Column_Long();
                for (int i = 0; i < count; i++) {
                    offsetColumn.putLong(i, offsets[i]);
                }

                // The column holds count row indices in slot order, and the ensemble is filled
                // from those rows.
                traceTable.populateEnsemble(ensemble, offsetColumn, count);
                // Runs after populateEnsemble because both context calls operate on the ensemble
                // just filled.
                context.applyOffsets(ensemble, true, true);
                context.applyHeaders(ensemble, false, false);
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
