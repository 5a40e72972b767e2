/*
 * Supplies the license library with this vendor's identity. The name and three public keys come
 * from a string table decoded when the class loads, while the seeds, vendor keys and the other key
 * array are fixed literals. getPublicKey chooses a key by host id type and pairs it with the
 * vendor name.
 */
package com.BrasaLin.Application;

import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;
import com.macrovision.flexlm.misc.FlexlmPublicKey;

import java.security.PublicKey;

public class LicenseVendorInfo extends VendorInfo implements FlexlmConstants {
    /**
     * Four entries: index 0 is the vendor name, and 1 to 3 hold the public key data picked in
     * getPublicKey.
     */
    private static final String[] vendorStrings;

    public LicenseVendorInfo() throws FlexlmException {
            super();
    }

    
    public String getVendorName() {
        return vendorStrings[0];
    }

    
    /**
     * Types 2, 3 and 4 map to table entries 3, 1 and 2 respectively; any other type returns null.
     */
    public PublicKey getPublicKey(int optionalHostIdType) {
        switch (optionalHostIdType) {
            case 2:
                return new FlexlmPublicKey(getVendorName(), vendorStrings[3]);

            case 3:
                return new FlexlmPublicKey(getVendorName(), vendorStrings[1]);

            case 4:
                return new FlexlmPublicKey(getVendorName(), vendorStrings[2]);
            default:
                return null;
        }
    }

    
    /**
     * A new array is built on each call, so a caller that changes it does not affect later
     * results.
     */
    public int[] getEncryptionSeeds() {
        return new int[]{0, 0};
    }

    
    public int[] getVendorKeys() {
        return new int[]{};
    }

    
    public int[] getCroKeys() {
        return new int[]{0, 0};
    }
    @Override
    public int getDefaultStrength() {
        return 2;
    }

    static {
        String[] c = new String[4];
        // Prefilling with empty strings means an entry the decoder never reaches reads as empty,
        // not null.
        java.util.Arrays.fill(c, "");
        int k = 0;
        // Decodes two blocks of length-prefixed, XOR-masked chunks into the string table.
        for (int block = 0; block < 2; block++) {
            String a = block == 0 ? "" : "";
            int h = a.length();
            int d = block == 0 ? 73 : 111;
            int b = block == 0 ? 8 : 62;
            int l = 0;
            while (h > 0) {
                char[] chars = a.substring(l, l + b).toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 65;
                            break;
                        case 1:
                            mask = 59;
                            break;
                        case 2:
                            mask = 26;
                            break;
                        case 3:
                            mask = 113;
                            break;
                        case 4:
                            mask = 16;
                            break;
                        case 5:
                            mask = 25;
                            break;
                        default:
                            mask = 115;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (d ^ mask));
                }
                c[k++] = new String(chars).intern();
                l += b;
                if (l >= h) {
                    break;
                }
                // Every chunk after the first takes its length from the char just past the
                // previous chunk, and that char is then skipped.
                b = a.charAt(l);
                l++;
            }
        }
        vendorStrings = c;
    }
}
