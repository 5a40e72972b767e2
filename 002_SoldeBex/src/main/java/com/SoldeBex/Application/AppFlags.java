package com.SoldeBex.Application;

public class AppFlags {
    private static final String[] flagTable;

    // Decodes the packed string table and fills the flag fields from it.
    static {
        String[] decoded = new String[7];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0010';
        int position = -1;

    outer:
        while (packedLength > 0) {
            int key = 85;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                while (true) {
                    if (chars.length <= index) {
                        String value = new String(chars).intern();
                        switch (mode) {
                            case 0: {
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    break;
                                }
                                break outer;
                            }
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\u000e';
                                position = -1;
                                break;
                        }
                        key = 70;
                        position++;
                        chunk = packed.substring(position, position + chunkLength);
                        mode = 0;
                        break;
                    }
                    int salt;
                    switch (index % 7) {
                        case 0:
                            salt = 20;
                            break;
                        case 1:
                            salt = 77;
                            break;
                        case 2:
                            salt = 110;
                            break;
                        case 3:
                            salt = 23;
                            break;
                        case 4:
                            salt = 91;
                            break;
                        case 5:
                            salt = 56;
                            break;
                        default:
                            salt = 94;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ salt));
                    index++;
                }
            }
        }
        flagTable = decoded;
        firstFlag = flagTable[3];
        secondFlag = flagTable[4];
        thirdFlag = flagTable[1];
        String[] list = new String[3];
        list[0] = flagTable[6];
        list[1] = flagTable[2];
        list[2] = flagTable[5];
        flagList = list;
    }

    public static String[]
            flagList;

    public final static String
            firstFlag,
            secondFlag,
            thirdFlag;

    public static void print() {
        String[] flags = Environment.guardFlags();

        System.out.println();
        System.out.println(flagTable[0]);
        for (int i = 0; i < flagList.length; i++) {
            System.out.println(flagList[i]);
            if (flags != null) return;
        }
        System.out.println();
    }
}
