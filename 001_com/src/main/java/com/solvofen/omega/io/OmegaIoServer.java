/*
 * Wraps a native library behind a plugin configuration service: static initialization unmasks a
 * small string table and loads the library, and each instance then drives the library's native
 * start, run and stop entry points. start, stop, run, checkConfig and reset each check the
 * per-instance loaded flag first, treat only a native return of 1 as success, and log exceptions
 * to ExceptionMonitor instead of throwing. The static disabled flag is shared by all instances and
 * is set to true during class initialization.
 */
package com.solvofen.omega.io;

import com.SoldeBex.Plugins.IPluginConfigService;
import com.SoldeBex.Shared.ExceptionMonitor;

public class OmegaIoServer implements IPluginConfigService {

    /**
     * Set only after the constructor's message prints; if that throws, the instance stays unusable
     * and every operation returns false.
     */
    protected boolean loaded = false;

    private static boolean disabled;

    private static final String[] strings;

    public OmegaIoServer() {
        try {
            System.out.println(strings[1]);
            loaded = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public boolean start() {
        try {
            if (!loaded) {
                return false;
            }

            // Any native result other than 1, including 0 or a negative code, counts as failure.
            int result = start0();
            if (result != 1) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    public boolean stop() {
        try {
            if (!loaded) {
                return false;
            }

            int result = stop0();
            if (result != 1) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    public boolean checkConfig() {
        try {
            if (!loaded) {
                return false;
            }

            try {
                // Runs start, run and stop in that order and returns at the first failure, so a
                // failed run leaves stop uncalled.
                if (!start()) {
                    return false;
                }
                if (!run()) {
                    return false;
                }
                if (!stop()) {
                    return false;
                }
                return true;
            } catch (Exception ex) {
                // Hands the exception to the outer handler, which logs it and returns false.
                throw passThrough(ex);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    public boolean reset() {
        try {
            if (!loaded) {
                return false;
            }

            // The stop result is ignored, so reset succeeds exactly when the following start does.
            stop();
            return start();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    public boolean run() {
        try {
            if (!loaded) {
                return false;
            }

            int result = run0();
            if (result != 1) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    private native static int start0() throws Exception;

    private native static int stop0() throws Exception;

    private native static int run0() throws Exception;

    public static void setDisabled(boolean disabled) {
        OmegaIoServer.disabled = disabled;
    }

    public static boolean isDisabled() {
        return disabled;
    }

    public static boolean isEnabled() {
        return !isDisabled();
    }

    static {
        // Decodes the length-prefixed, XOR-masked message chunks of two data blocks,
        // then loads the native library.
        String[] decoded = new String[5];
        // Pre-filling means a slot the loop never reaches reads as an empty string rather than
        // null.
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        setDisabled(true);
        // Only a block's first chunk has a fixed length; each later chunk's length comes from the
        // single character just before it.
        int chunkLength = 52;
        // Starts at -1 because the loop increments before slicing, which also steps past each
        // length character; e.g. after a 52-character first chunk the length sits at index 52 and
        // the next chunk starts at 53.
        int position = -1;
        int key = 58;
        boolean lastBlock = false;
        while (dataLength > 0) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                // The mask repeats every seven characters and is combined with the block key, e.g.
                // index 0 of the first block uses 58 ^ 110 = 84.
                switch (i % 7) {
                    case 0:
                        mask = 110;
                        break;
                    case 1:
                        mask = 8;
                        break;
                    case 2:
                        mask = 105;
                        break;
                    case 3:
                        mask = 80;
                        break;
                    case 4:
                        mask = 110;
                        break;
                    case 5:
                        mask = 118;
                        break;
                    default:
                        mask = 85;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // Switches to the second block with its own first-chunk length and key; lastBlock
            // makes the loop end when that block runs out.
            data = "";
            dataLength = "".length();
            chunkLength = 74;
            position = -1;
            key = 30;
            lastBlock = true;
        }
        strings = decoded;
        String libraryPrefix = strings[4];
        System.out.println(strings[3]);
        // If loading fails, class initialization fails and the class cannot be used.
        System.loadLibrary(libraryPrefix + strings[2]);
        System.out.println(strings[0]);
    }

    private static Exception passThrough(Exception ex) {
        return ex;
    }
}
