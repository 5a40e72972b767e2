/*
 * Holds the mutable settings shared by the SEG-Y import wizard pages, including the
 * Segy_Dictionary that the file page opens or creates. The constructor sets working defaults.
 * loadFrom reads a subset of the fields from a ParameterTree, with a fallback value for each key,
 * and saveTo writes the same subset back. The key names come from the lookup table built in the
 * static initializer, which also resets the static compile flag. verifyCode turns that flag into
 * the code FileSelectionPage checks before allowing the wizard to move on.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.FlagCounter;

import java.util.ArrayList;

/**
 * This class is a simple struct to hold the settings for the Wizard. All entries are public
 */
public class SegyWizardSettings {

    /**
     * One column's settings, with positions, step and count defaulting to 1 and texts to empty.
     * Instances live in columns, which loadFrom and saveTo neither read nor write.
     */
    public static class ColumnSpec {
        public int startPos = 1;
        public int endPos = 1;
        public int stepSize = 1;
        public int sampleCount = 1;
        public String label = "";
        public String unit = "";
        public String fileFormat = "";
    }

    /**
     * title is not set here and stays null until loadFrom assigns it.
     */
    public SegyWizardSettings() {
        units = lookup[37];
        format = lookup[8];
        extraKeys = null;
        dictionary = new Segy_Dictionary();
        checked = false;
        revision = 2;
        strictMode = false;
        ignoreErrors = false;
        maxOffset = 2000.0f;
        gain = 4.0f;
        swapBytes = false;
        maxTime = 5000.0f;
        minFrequency = 200.0f;
        autoDetect = false;
        // When the compile flag is nonzero, each new settings object raises the FlagCounter count
        // by one.
        int flag = getCompileFlag();
        spacing = 100.0f;
        tolerance = 10.0f;
        reverse = false;
        offsetIndex = 0;
        sampleLimit = 50000;
        autoScale = false;
        offset = 0.0f;
        maxSize = 50000.0f;
        skipEmpty = false;
        sampleRate = 25.0f;
        startIndex = 0;
        endIndex = 0;
        if (flag != 0) {
            int count = FlagCounter.getCount();
            count++;
            FlagCounter.setCount(count);
        }
    }

    /**
     * Any field whose key is missing gets the fallback given in its getter, not the value set in
     * the constructor.
     */
    public void loadFrom(ParameterTree par) {
        try {
            title = par.string_get(lookup[24], lookup[35]);
            units = par.string_get(lookup[5], lookup[38]);
            format = par.string_get(lookup[23], lookup[38]);
            extraKeys = par.stringList_get(lookup[14]);
            String fileName = par.string_get(lookup[19], lookup[38]);
            // Reopens the dictionary from the stored name, so loading settings also loads that
            // dictionary.
            dictionary.setOpenFileName(fileName);

            // Stored doubles are narrowed to float. Several fallbacks differ from the constructor
            // defaults; for example, maxOffset falls back to 1000 but is built as 2000, and
            // spacing falls back to 10 but is built as 100.
            sampleRate = (float)par.double_get(lookup[32], 25.0);
            maxOffset = (float)par.double_get(lookup[34], 1000.0);
            gain = (float)par.double_get(lookup[2], 4.0);
            maxTime = (float)par.double_get(lookup[28], 5000.0);
            minFrequency = (float)par.double_get(lookup[25], 300.0);
            spacing = (float)par.double_get(lookup[21], 10.0);
            tolerance = (float)par.double_get(lookup[11], 10.0);
            offset = (float)par.double_get(lookup[36], 0.0);
            maxSize = (float)par.double_get(lookup[26], 10000.0);

            skipEmpty = par.bool_get(lookup[22], false);
            // A missing key gives strict mode true, whereas a new object starts with false.
            strictMode = par.bool_get(lookup[30], true);
            ignoreErrors = par.bool_get(lookup[4], false);
            swapBytes = par.bool_get(lookup[13], false);
            autoDetect = par.bool_get(lookup[29], false);
            autoScale = par.bool_get(lookup[9], false);
        } catch (Exception e) {
            // When a getter throws, the fields assigned before it keep their new values and the
            // remaining fields keep their old ones.
            ExceptionMonitor.add(e);
        }
    }

    public void saveTo(ParameterTree par) {
        try {
            try {
                par.string_put(lookup[27], title);
                par.string_put(lookup[33], units);
                par.string_put(lookup[39], format);
                // A null list is skipped, so no key is written for it.
                if (extraKeys != null)
                    par.stringList_put(lookup[12], extraKeys);
            } catch (Exception e) {
                // The same exception is rethrown to the outer catch, so a failure in this group
                // skips every write below it.
                throw wrapException(e);
            }
            par.string_put(lookup[18], dictionary.getFileName());
            // Float fields are widened to double when stored.
            par.double_put(lookup[31], sampleRate);
            par.double_put(lookup[20], maxOffset);
            par.double_put(lookup[16], gain);
            par.double_put(lookup[6], maxTime);
            par.double_put(lookup[17], minFrequency);
            par.double_put(lookup[43], spacing);
            par.double_put(lookup[7], tolerance);
            par.double_put(lookup[3], offset);
            par.double_put(lookup[41], maxSize);

            par.bool_put(lookup[0], skipEmpty);
            par.bool_put(lookup[10], strictMode);
            par.bool_put(lookup[1], ignoreErrors);
            par.bool_put(lookup[15], swapBytes);
            par.bool_put(lookup[42], autoDetect);
            par.bool_put(lookup[40], autoScale);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public String title;
    public String units;
    public String format;
    public ArrayList<String> extraKeys;
    public Segy_Dictionary dictionary;

    /**
     * checked and revision are not saved or loaded; they keep whatever the constructor or callers
     * set.
     */
    public boolean checked;
    public int revision;

    public float sampleRate;
    public float maxOffset;
    public float gain;
    public float maxTime;
    public float minFrequency;
    public float spacing;
    public float tolerance;
    public float offset;
    public int offsetIndex;
    public float maxSize;

    public boolean ignoreErrors;
    public boolean strictMode;
    public boolean swapBytes;
    public boolean autoDetect;
    public boolean autoScale;
    public boolean skipEmpty;

    /**
     * The indices, sampleLimit and reverse are not saved or loaded, as with offsetIndex above.
     */
    public int startIndex;
    public int endIndex;

    public int sampleLimit;

    public boolean reverse;

    public ArrayList<ColumnSpec> columns = new ArrayList<ColumnSpec>();

    /**
     * Static, so one value applies to every settings object.
     */
    private static int compileFlag;

    public static void setCompileFlag(int value) {
        compileFlag = value;
    }

    public static int getCompileFlag() {
        return compileFlag;
    }

    /**
     * Returns 103 when the flag is 0 and 0 otherwise; for example, after the static initializer
     * sets 0, this returns 103.
     */
    public static int verifyCode() {
        return getCompileFlag() == 0 ? 103 : 0;
    }

    private static Exception wrapException(Exception e) {
        return e;
    }

    private static final String[] lookup;

    // Decodes the string table.
    static {
        // Forty-four slots are pre-filled so that unread slots are non-null, and the table is
        // decoded in the same way as in FileSelectionPage, using this class's own keys and masks.
        final String[] table = new String[44];
        java.util.Arrays.fill(table, "");
        int index = 0;
        String knot = "";
        int ropeLength = "".length();
        char bendingAngle = '\b';
        int position = -1;
        // Runs during class initialization, so the flag is 0 until setCompileFlag is called later.
        setCompileFlag(0);
        decode:
        while (ropeLength > 0) {
            int tension = 96;
            position++;
            String rope = knot.substring(position, position + bendingAngle);
            int braidState = -1;
            while (true) {
                int state = braidState;
                char[] fibers = rope.toCharArray();
                int strength = fibers.length;
                int key = tension;
                int braidCount = 0;
                while (true) {
                    if (strength <= braidCount) {
                        String value = new String(fibers).intern();
                        switch (state) {
                            case 0:
                                table[index++] = value;
                                if ((position += bendingAngle) < ropeLength) {
                                    bendingAngle = knot.charAt(position);
                                    break;
                                }
                                break decode;
                            default:
                                table[index++] = value;
                                if ((position += bendingAngle) < ropeLength) {
                                    bendingAngle = knot.charAt(position);
                                    continue decode;
                                }
                                knot = "";
                                ropeLength = "".length();
                                bendingAngle = '\t';
                                position = -1;
                                break;
                        }
                        tension = 75;
                        position++;
                        rope = knot.substring(position, position + bendingAngle);
                        braidState = 0;
                        break;
                    }
                    int mask;
                    switch (braidCount % 7) {
                        case 0:
                            mask = 31;
                            break;
                        case 1:
                            mask = 22;
                            break;
                        case 2:
                            mask = 73;
                            break;
                        case 3:
                            mask = 10;
                            break;
                        case 4:
                            mask = 47;
                            break;
                        case 5:
                            mask = 94;
                            break;
                        default:
                            mask = 52;
                            break;
                    }
                    // Each character is XORed with the key XORed with one of seven masks, chosen
                    // by its position modulo 7.
                    fibers[braidCount] = (char) (fibers[braidCount] ^ (key ^ mask));
                    braidCount++;
                }
            }
        }
        lookup = table;
    }
}
