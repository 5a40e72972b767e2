/*
 * Builds named column sets. Each config has a label, a description and two ordered lists of
 * DataColumn: the main entries and the extra entries. The two static factories fill these from a
 * string table. That table is built once in the static initializer, and class loading finishes it
 * before either factory can run.
 */
package com.BrasaLin.Echos;

import java.util.ArrayList;
import java.util.List;

public class EchosConfig {

    String label;
    String description;
    
    
    /**
     * Both lists start empty. The getters return these same list objects, so callers can add
     * columns directly.
     */
    List<DataColumn> entries;
    
    List<DataColumn> extraEntries;
    
    public EchosConfig(){
        entries = new ArrayList<>();
        extraEntries = new ArrayList<>();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<DataColumn> getEntries() {
        return entries;
    }

    public List<DataColumn> getExtraEntries() {
        return extraEntries;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Does the same assignment as setDescription; the factories use this one.
     */
    public void resetDescription(String description) {
        this.description = description;
    }
    
    
    /**
     * Adds three main columns and one extra column. Each DataColumn takes its name, unit and
     * format from fixed table slots, and the last three columns share one unit slot.
     */
    public static EchosConfig createPrimaryConfig(){
        EchosConfig config = new EchosConfig();
        config.setLabel(strings[21]);
        config.resetDescription(strings[1]);
        DataColumn dc1 = new DataColumn(strings[15], strings[8], strings[14]);
        DataColumn dc2 = new DataColumn(strings[16], strings[19], strings[10]);
        DataColumn dc3 = new DataColumn(strings[18], strings[19], strings[3]);
        DataColumn dc4 = new DataColumn(strings[13], strings[19], strings[5]);
        config.entries.add(dc1);config.entries.add(dc2);config.entries.add(dc3);
        config.extraEntries.add(dc4);
        return config;
    }
    
    /**
     * Same pattern with two main columns and one extra. The second column's format reuses the
     * description's table slot.
     */
    public static EchosConfig createSecondaryConfig(){
        EchosConfig config = new EchosConfig();
        config.setLabel(strings[4]);
        config.resetDescription(strings[11]);
        DataColumn dc5 = new DataColumn(strings[20], strings[0], strings[9]);
        DataColumn dc6 = new DataColumn(strings[2], strings[12], strings[11]);
        DataColumn dc7 = new DataColumn(strings[6], strings[17], strings[7]);
        config.entries.add(dc5); config.entries.add(dc6); config.extraEntries.add(dc7);
        return config;
    }
    
    private static final String[] strings;

    // Decodes the length-prefixed string table once at class load.
    static{
        String[] decrypted = new String[22];
        java.util.Arrays.fill(decrypted, "");
        int decryptedIndex = 0;
        String data = "";
        int length = "".length();
        int segmentLength = 8;
        // The first segment has a fixed length. After each segment, the character at the new
        // position gives the next segment's length, and pos++ steps past it before the next
        // substring.
        int pos = -1;
        while (length > 0) {
            pos++;
            decrypted[decryptedIndex++] = decode(data.substring(pos, pos + segmentLength), 34);
            if ((pos += segmentLength) >= length) {
                break;
            }
            segmentLength = data.charAt(pos);
        }

        // A second section is read the same way, with its own starting length and seed, and keeps
        // filling the table after the first section's entries.
        data = "";
        length = "".length();
        segmentLength = 10;
        pos = -1;
        while (length > 0) {
            pos++;
            decrypted[decryptedIndex++] = decode(data.substring(pos, pos + segmentLength), 10);
            if ((pos += segmentLength) >= length) {
                break;
            }
            segmentLength = data.charAt(pos);
        }

        strings = decrypted;
    }

    /**
     * Each character is XORed with the seed XORed with a key that cycles every seven positions, so
     * running the routine again restores the input. Results are interned.
     */
    private static String decode(String segment, int seed) {
        char[] chars = segment.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i%7) {
                case 0: key = 78; break; case 1: key = 113; break; case 2: key = 45; break;
                case 3: key = 101; break; case 4: key = 102; break; case 5: key = 91; break;
                default: key = 116; break;
            }
            chars[i] = (char) (chars[i] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }
    
    }
