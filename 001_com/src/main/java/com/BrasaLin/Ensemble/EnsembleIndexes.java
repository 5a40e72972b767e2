/*
 * Resolves header column positions in an ensemble's dictionary so that later code can read fields
 * by index. loadIndexes looks up each fixed field by category and column name through findIndex.
 * It then looks up the per-layer DT and velocity columns named by Pecos, for the current
 * refraction context's layer count, in a primary and a fallback category. A missing column is
 * stored as -9999, and exceptions go to ExceptionMonitor.
 */
package com.BrasaLin.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionContext;

public class EnsembleIndexes {
    public int traceCountIndex;
    public int shotIndex;
    public int channelIndex;
    public int offsetIndex;
    public int cdpIndex;
    public int sourceXIndex;
    public int sourceYIndex;
    public int receiverIndex;
    public int receiverXIndex;
    public int receiverYIndex;
    public int timeIndex;
    public int velocityIndex;
    public int sampleIndex;
    /**
     * Per-layer arrays are indexed by layer number starting at 1, so lookups never fill slot 0 and
     * at most nine layers fit.
     */
    public int[] dtIndices = new int[10];
    public int[] velIndices = new int[10];
    public int[] dtFallbackIndices = new int[10];
    public int[] velFallbackIndices = new int[10];

    /**
     * When EnsemblePicking returns flags, each new instance raises the shared RefractionContext
     * counter by one.
     */
    public EnsembleIndexes() {
        int[] pickingFlags = EnsemblePicking.getFlags();
        if (pickingFlags != null) {
            int counter = RefractionContext.getCounter();
            counter++;
            RefractionContext.setCounter(counter);
        }
    }

    public void loadIndexes(Ensemble ensemble) throws Exception {
        int[] pickingFlags = EnsemblePicking.getFlags();
        try {
            // sampleIndex has no lookup here and keeps -9999.
            sampleIndex = -9999;
            EnsembleHeaderDictionary headerDict = ensemble.dictionary();
            traceCountIndex = findIndex(headerDict, lookupStrings[14], lookupStrings[3]);
            shotIndex = findIndex(headerDict, lookupStrings[15], lookupStrings[8]);
            channelIndex = findIndex(headerDict, lookupStrings[10], lookupStrings[1]);
            offsetIndex = findIndex(headerDict, lookupStrings[10], lookupStrings[5]);
            cdpIndex = findIndex(headerDict, lookupStrings[10], lookupStrings[16]);
            sourceXIndex = findIndex(headerDict, lookupStrings[10], lookupStrings[12]);
            sourceYIndex = findIndex(headerDict, lookupStrings[13], lookupStrings[2]);
            receiverIndex = findIndex(headerDict, lookupStrings[7], lookupStrings[4]);
            receiverXIndex = findIndex(headerDict, lookupStrings[7], lookupStrings[9]);
            receiverYIndex = findIndex(headerDict, lookupStrings[7], lookupStrings[2]);
            timeIndex = findIndex(headerDict, lookupStrings[0], lookupStrings[6]);
            velocityIndex = findIndex(headerDict, lookupStrings[0], lookupStrings[11]);
            // Initialization comes first because the layer count is read from the current
            // context's settings.
            RefractionContext.initialize();
            int maxIterations = RefractionContext.getCurrent().getSettings().getLayerCount();
            // With no picking flags, every layer slot is reset to -9999 first, so a shorter layer
            // count than a previous load leaves no stale indices.
            for (int i = 0; i < velIndices.length; i++) {
                try {
                    dtIndices[i] = -9999;
                    velIndices[i] = -9999;
                    dtFallbackIndices[i] = -9999;
                    velFallbackIndices[i] = -9999;
                    if (pickingFlags != null) {
                        break;
                    }
                } catch (Exception e) {
                    throw e;
                }
            }

            try {
                // With no picking flags and a layer count of 3, slots 1 to 3 are looked up and the
                // rest keep -9999. A count above 9 runs past the arrays; that exception reaches
                // the outer catch and is recorded, and layers already filled keep their values.
                for (int i = 1; i <= maxIterations; i++) {
                    dtIndices[i] = findIndex(headerDict, lookupStrings[10], Pecos.getColNameDT(i));
                    velIndices[i] = findIndex(headerDict, lookupStrings[10], Pecos.getColNameVel(i));
                    // The fallback arrays hold the same column names, looked up in a second
                    // category.
                    dtFallbackIndices[i] = findIndex(headerDict, lookupStrings[7], Pecos.getColNameDT(i));
                    velFallbackIndices[i] = findIndex(headerDict, lookupStrings[7], Pecos.getColNameVel(i));
                    if (pickingFlags != null) {
                        return;
                    }
                }
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Returns the entry's position when the dictionary has both category and column, otherwise
     * -9999. For example, a dictionary without the velocity column gives velocityIndex -9999.
     * Dictionary exceptions are recorded rather than thrown.
     */
    public int findIndex(EnsembleHeaderDictionary dictionary, String category, String colName) {
        try {
            return !dictionary.containsEntry(category, colName)
                    ? -9999
                    : dictionary.getEntryIndex(category, colName);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return 0;
        }
    }

    private static final String[] lookupStrings;

    // Decodes the length-prefixed string table once at class load.
    static {
        // Seventeen lookup names, filled in the same length-prefixed layout as the config table.
        String[] decrypted = new String[17];
        java.util.Arrays.fill(decrypted, "");
        int decryptedIndex = 0;
        String data = "";
        int length = "".length();
        int segmentLength = 5;
        int pos = -1;
        while (length > 0) {
            pos++;
            decrypted[decryptedIndex++] = decode(data.substring(pos, pos + segmentLength), 94);
            if ((pos += segmentLength) >= length) {
                break;
            }
            segmentLength = data.charAt(pos);
        }

        data = "";
        length = "".length();
        segmentLength = 4;
        pos = -1;
        while (length > 0) {
            pos++;
            decrypted[decryptedIndex++] = decode(data.substring(pos, pos + segmentLength), 109);
            if ((pos += segmentLength) >= length) {
                break;
            }
            segmentLength = data.charAt(pos);
        }

        lookupStrings = decrypted;
    }

    /**
     * Same XOR routine as the config class, with its own seven-key cycle.
     */
    private static String decode(String segment, int seed) {
        char[] chars = segment.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0: key = 126; break; case 1: key = 93; break; case 2: key = 76; break;
                case 3: key = 106; break; case 4: key = 23; break; case 5: key = 3; break;
                default: key = 32; break;
            }
            chars[i] = (char) (chars[i] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }
}
