/*
 * Tab that computes a static value for each shot and each receiver from two trace header fields
 * and a percentage, then stores it. For each trace, the static is the second header value plus the
 * percentage fraction times the first. It is written to the shot or receiver table row for that
 * trace and to the database. Column, header and table names, plus the tab's display texts, come
 * from a string table built when the class loads. An ensemble with no traces leaves everything
 * unchanged.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationTab;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeBase;

/**
 * Class to apply shot and receiver statics computed from trace header values
 */
public class StaticCorrectionApplier extends DelayTimeBase implements ApplicationTab {

//=============================== CONSTANTS
    private static final String[] STRINGS;

    // Decodes the string table when the class is loaded
    static {
        // Every slot is prefilled, so an index the decoder never reaches returns a non-null string
        // to the accessors.
        String[] decoded = new String[13];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        // The length of the first chunk is set here; each later chunk's length is read from the
        // single character that comes before it in the encoded text.
        char chunkLength = '\b';
        int position = -1;
        outer: while (encodedLength > 0) {
            // Characters of the first text are decoded with key 102; the second text uses key 45.
            int key = 102;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        // Interning makes each decoded entry the canonical String instance for its
                        // value.
                        String value = new String(chars).intern();
                        switch (mode) {
                            case 0:
                                decoded[count++] = value;
                                // Moves past the decoded chunk; if text remains, the next
                                // character gives the next chunk's length.
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    continue outer;
                                }
                                // The first text is finished, so the decoder switches to a second
                                // text with a new starting chunk length and key, in mode 0, which
                                // ends the outer loop once that text runs out.
                                encoded = "";
                                encodedLength = ""
                                        .length();
                                chunkLength = '\u0017';
                                position = -1;
                                break;
                        }
                        key = 45;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        mode = 0;
                        break;
                    }
                    int mask;
                    // The mask repeats every seven characters, so character 7 reuses the mask of
                    // character 0.
                    switch (index % 7) {
                        case 0:
                            mask = 78;
                            break;
                        case 1:
                            mask = 70;
                            break;
                        case 2:
                            mask = 108;
                            break;
                        case 3:
                            mask = 57;
                            break;
                        case 4:
                            mask = 119;
                            break;
                        case 5:
                            mask = 21;
                            break;
                        default:
                            mask = 6;
                            break;
                    }
                    // Each character is XORed with the key combined with the position mask;
                    // applying the same XOR again returns the original character.
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
        STRINGS = decoded;
    }

    @Override
//=============================== ACCESSORS
    public String getDisplayName() {
        // Tab title, description and tooltip are entries of the decoded string table.
        return STRINGS[6];
    }

    @Override
    public String getDescription2() {
        return STRINGS[11];
    }

    @Override
    public String getTooltip() {
        return STRINGS[12];
    }

    @Override
    public boolean isClosable() {
        return true;
    }




//=============================== CONSTRUCTORS

    //----------------------------------
    public StaticCorrectionApplier() {
//----------------------------------
        super(3000);
        try {
            // Registers the static column with a default of 0.0 at construction, before either
            // update method writes to it.
            RefractionContext context = RefractionContext.getInstance();
            context.defineColumn(STRINGS[10], 0.0);
            context.setColumnDefault(STRINGS[10], 0.0);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    @Override
//-------------------------------
    public void updateShotHeaders() {
//-------------------------------
OuterBlock:
        try {
            // An empty ensemble skips all work by leaving the labeled try block.
            if (ensemble.traceCount() < 1)
                break OuterBlock;
            RefractionContext context = RefractionContext.getInstance();
            context.defineColumn(STRINGS[5], 0.0);
            context.setColumnDefault(STRINGS[10], 0.0);
            // Two header field indices are looked up in the ensemble dictionary: cS feeds the
            // elevation term and cs the value the scaled elevation is added to.
            int cS = ensemble.dictionary().getEntryIndex(STRINGS[2], STRINGS[0]), cs = ensemble.dictionary().getEntryIndex(STRINGS[8], STRINGS[10]);
            // The shot row map turns each trace's ensembleIndex into its row in the shot table.
            HashMap_Integer hash = context.shotRowMap();
            Table_Abstract table = context.shotTable();
            int columnStatics = table.column_indexOfColumn(STRINGS[10]);
            // The percentage from percentField is scaled to a fraction; for example 50 percent
            // gives s = 0.5.
            double s = 0.01d * Tools_Widget.extractDouble(percentField, 50., 5., 100.);
            for (int i = 0; i < ensemble.traceCount(); ++i) {
                EnsembleTrace trace = ensemble.trace(i);
                int rowNumber = hash.get(trace.ensembleIndex);
                double elevation = trace.header().getDouble(cS), scalar = trace.header().getDouble(cs), sStatic;
                {
                    // Only values strictly inside the open range from -3000 to 3000 are used; any
                    // other value leaves that row and its database entry unchanged.
                    if (elevation > -3000. && elevation < 3000.) {
                        table.putDouble(rowNumber, columnStatics
                                , sStatic = (scalar + s * elevation));
                        // The same value is stored in the database under the trace's
                        // ensembleIndex, so it matches the table row written above.
                        getDatabase().writeDouble(STRINGS[1], STRINGS[10], trace.ensembleIndex, sStatic);
                    }
                }                 }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
//------------------------------------
    @Override public void updateReceiverHeaders() {
//------------------------------------
            OuterBlock:try {
            // Mirrors updateShotHeaders but uses the receiver header fields, receiver row map and
            // receiver table.
            if (ensemble.traceCount() < 1)
                break OuterBlock;
            RefractionContext context = RefractionContext.getInstance();
            context.defineColumn(STRINGS[10], 0.0);
            context.setColumnDefault(STRINGS[10], 0.0);
            int cR = ensemble.dictionary().getEntryIndex(STRINGS[4], STRINGS[9]), cr = ensemble.dictionary().getEntryIndex(STRINGS[3], STRINGS[10]);
            HashMap_Integer hash = context.receiverRowMap();
            Table_Abstract table = context.receiverTable();
            int columnStatics = table.column_indexOfColumn(STRINGS[10]);
            // Uses the same percentage field as the shot update, so shots and receivers share one
            // fraction; for example 20 percent gives r = 0.2.
            double r = 0.01d * Tools_Widget.extractDouble(percentField, 50., 5., 100.);
            for (int i = 0; i < ensemble.traceCount(); ++i) {
                EnsembleTrace trace = ensemble.trace(i);
                int rowNumber = hash.get(trace.ensembleIndex);
                double elevation = trace.header().getDouble(cR), scalar = trace.header().getDouble(cr), sStatic;
                {
                    // Example: elevation 150, scalar -4 and r 0.2 give -4 + 0.2 * 150 = 26; an
                    // elevation of 3000 or more is skipped.
                    if (elevation > -3000. && elevation < 3000.) {
                        table.putDouble(rowNumber, columnStatics
                                , sStatic = (scalar + r * elevation));
                        // Stored under the receiver database key and the static column name,
                        // indexed by the trace's ensembleIndex.
                        getDatabase().writeDouble(STRINGS[7], STRINGS[10], trace.ensembleIndex, sStatic);
                    }
                }                 }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
