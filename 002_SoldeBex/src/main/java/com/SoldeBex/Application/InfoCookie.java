/*
 * Holds a registration record: identity fields, edition and status, a registered flag, a list of
 * dates, and the paths of a cookie file in the shared home directory plus a backup beside it. The
 * constructor builds both paths, calls read(), which only checks that the cookie file exists, and
 * stamps the current date when no date is held. toString lays the fields, environment details and
 * the encoded MAC out as newline-separated text; print writes that text to a stream and save
 * writes it to both files. The MAC is checked by testMAC and encoded as its hex value times six,
 * which decryptMAC undoes.
 */
package com.SoldeBex.Application;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class InfoCookie {
    public String
            name = "",
            product = "",
            vendor = "",
            label;
    private final String
            cookiePath,
            backupCookiePath;

    public String
            edition,
            status;

    public Boolean
            registered;

    private Boolean
            valid;

    public ArrayList<Date> dates;

    /**
     * Fixed text table filled by the static block below and indexed by position throughout the
     * class.
     */
    private final static String[] texts;

    private final static Charset charset;

    // Decodes the packed string table.
    static {
        // The table holds fourteen entries; count tracks the next free slot, so the chunks must
        // yield at most fourteen values or the store throws.
        String[] decoded = new String[14];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // Each chunk's length is read from the character just after the previous chunk, so
        // position always steps past a length character before taking the next substring.
        char chunkLength = '\t';
        int position = -1;

    outer:
        while (packedLength > 0) {
            int key = 9;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                // Each character is XORed with key ^ salt, where salt cycles over seven values by
                // index; at index 3 with key 9 the mask is 9 ^ 98 = 107.
                while (true) {
                    if (chars.length <= index) {
                        String value = new String(chars).intern();
                        // Mode -1 marks the first segment: each value is stored and the next chunk
                        // starts with key 9 again, and when it runs out the state resets for a
                        // second segment decoded with key 10 under mode 0.
                        switch (mode) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    break;
                                }
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = ""
                                        .length();
                                chunkLength = '\t';
                                position = -1;
                                break;
                        }
                        key = 10;
                        position++;
                        chunk = packed.substring(position, position + chunkLength);
                        mode = 0;
                        break;
                    }
                    int salt;
                    switch (index % 7) {
                        case 0:
                            salt = 44;
                            break;
                        case 1:
                            salt = 46;
                            break;
                        case 2:
                            salt = 86;
                            break;
                        case 3:
                            salt = 98;
                            break;
                        case 4:
                            salt = 90;
                            break;
                        case 5:
                            salt = 16;
                            break;
                        default:
                            salt = 121;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ salt));
                    index++;
                }
            }
        }
        // The decoded table must be published before the constructor runs, since it supplies the
        // default status and the file path suffixes.
        texts = decoded;
        charset = StandardCharsets.UTF_8;
    }

    public InfoCookie() {
        String[] flags = Environment.guardFlags();

        this.label = "";
        this.edition = "";
        this.status = texts[4];

        this.registered = false;
        this.valid = false;
        this.dates = new ArrayList<Date>();

        SharedApplicationData dd = SharedApplicationData.singleton();
        // Both paths must be set before getInternalInfo, because read() resolves cookiePath.
        this.cookiePath = dd.homeDirectory() + "" + texts[8];
        this.backupCookiePath = this.cookiePath + texts[3];
        this.getInternalInfo();
        // Guarantees at least one date, so a fresh record always carries its creation time.
        if (this.dates.isEmpty()) this.appendCurrentDate();
        if (flags != null) ExceptionMonitor.setGuardState(ExceptionMonitor.guardState());
    }

    public final void getInternalInfo() {
        this.read();
    }

    /**
     * Overwrites the identity fields with fixed table entries and clears registration; status and
     * dates are left as they were.
     */
    public void fillWithJunk() {
        this.name = texts[12];
        String[] flags = Environment.guardFlags();

        this.product = texts[0];
        this.vendor = texts[9];
        this.label = texts[1];

        this.edition = texts[10];
        this.registered = false;
        // When the guard state is false, the guard flags are replaced with a new three-element
        // array of nulls.
        if (!ExceptionMonitor.guardState()) Environment.setGuardFlags(new String[3]);
    }

    @Override
    public String toString() {
        String[] flags = Environment.guardFlags();

        // The line order below is the record layout, with blank lines separating the identity,
        // environment and date sections.
        String text = "";
        try {
            text = text + "\n";
            text = text + this.name + "\n";
            text = text + this.product + "\n";
            text = text + this.vendor + "\n";
            text = text + this.label + "\n";
            text = text + "\n";
            text = text + this.edition + "\n";
            text = text + this.status + "\n";
            // A null registered throws here; the catch records it and returns the text built so
            // far.
            text = text + this.registered.toString() + "\n";
            text = text + "\n";
            text = text + Environment.hostName + "\n";
            text = text + Environment.userName + "\n";
            text = text + this.getEncryptedMAC() + "\n";
            text = text + Environment.osName + "\n";
            text = text + Environment.osVersion + "\n";
            text = text + Environment.osArchitecture + "\n";

            text = text + "\n";
            for (Date datum : this.dates) {
                text = text + datum.toString() + "\n";
                // With guard flags present, the text ends after the first date, without the
                // trailing blank lines.
                if (flags != null) return text;
            }
            text = text + "\n";
            text = text + "\n";
            text = text + "\n";
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return text;
    }

    public void print() {
        this.print(System.out);
    }

    public void print(OutputStream os) {
        try {
            // A null stream is ignored; the text is encoded with the platform default charset.
            if (os != null)
                os.write(this.toString().getBytes());
        } catch (IOException e) {
            ExceptionMonitor.add(e);
        }
    }

    public void save() {
        FileOutputStream fos = null;
        try {
            // The same text goes first to the primary file and then to the backup; if the primary
            // write fails, the backup is not attempted.
            fos = new FileOutputStream(this.cookiePath);
            this.print(fos);
            fos.close();
            fos = new FileOutputStream(this.backupCookiePath);
            this.print(fos);
            fos.close();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        } finally {
            // Closes a stream left open by an exception; after a normal run fos is already closed,
            // and a second close of a FileOutputStream has no effect.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e2) {
                }
            }
        }
    }

    /**
     * Validity reflects only whether the primary cookie file exists; its contents are not parsed.
     */
    public void read() {
        Path path = Paths.get(this.cookiePath);
        if (Files.notExists(path)) {
            this.valid = false;
            return;
        }
        BufferedReader rdr = null;
        this.valid = true;
        if (rdr != null) {
            try {
                rdr.close();
            } catch (IOException ex) {
                ExceptionMonitor.add(ex);
            }
        }
    }

    public Boolean isValid() {
        return valid;
    }

    private Boolean testMAC() {
        return testMAC(null);
    }
    /**
     * A null argument means the environment MAC is checked against itself. Any failed check
     * throws, is recorded with ExceptionMonitor and yields false rather than propagating.
     */
    private Boolean testMAC(String MAC) {
        String[] flags = Environment.guardFlags();

        try {
            if (MAC == null) {
                MAC = Environment.macAddress;
                // With guard flags present, MAC becomes null, so the dereference below throws and
                // the method returns false.
                if (flags != null) MAC = null;
            }

            MAC = MAC.replaceAll("", "");

            if (!MAC.equalsIgnoreCase(Environment.macAddress.replaceAll("", ""))) {
                throw new Exception(texts[2]);
            }

            if (MAC == null) {
                throw new Exception(texts[6]);
            }

            // A MAC is accepted only as exactly 12 characters that also match the table pattern.
            if (MAC.length() != 12) {
                throw new Exception(texts[11] + MAC);
            }

            if (!MAC.matches(texts[7]))
                throw new Exception(texts[5] + MAC);
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    private String decryptMAC(long encryptedMAC) {
        String MAC = "";
        try {
            // Undoes the times-six encoding; an encoded value of 60 gives 10 and then "a", because
            // toHexString drops leading zeros.
            MAC = Long.toHexString((long) (encryptedMAC / 6));
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return MAC;
    }

    private long getEncryptedMAC() {
        // lo stays 0 until parsing succeeds, so both a failed check and a parse error give 0.
        long lo = 0L;
        try {
            if (!this.testMAC()) {
                return 0;
            }
            String MAC = Environment.macAddress;
            MAC = MAC.replaceAll("", "");
            // A 12-digit hex value is at most 2^48 - 1, so multiplying by six stays well inside a
            // long; "00000000000a" parses to 10 and is stored as 60.
            lo = Long.parseLong(MAC, 16);
            lo = lo * 6;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return lo;
        }
        return lo;
    }


    /**
     * Removes only the primary file; the backup is kept, and the record is marked invalid even if
     * the delete fails.
     */
    public void deleteCookieFile() {
        Path path = Paths.get(this.cookiePath);
        if (Files.exists(path)) {
            try {
                Files.delete(path);
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }
        this.valid = false;
    }

    private void appendCurrentDate() {
        Date tempDate = new Date();
        this.dates.add(tempDate);
    }

    public void showRegDlg() {
        try {
            // The dialog is modal with a new hidden frame as owner, so setVisible blocks until the
            // user closes it.
            RegistrationDlg dlg = new RegistrationDlg(this);

           JDialog jDialog = new JDialog(new JFrame(), true);
            jDialog.add(dlg);
            jDialog.setTitle(texts[13]);
            jDialog.pack();
            // A null argument centers the dialog on the screen.
            jDialog.setLocationRelativeTo(null);
            jDialog.setVisible(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    public long getMAC() {
        return this.getEncryptedMAC();
    }

    public String getCookieLocation() {
        return cookiePath;
    }
    public String getCookieFileName() {
        // Prefixes the encoded MAC number to the substring of cookiePath that starts one character
        // after the last match of the search string.
        return getMAC() + this.cookiePath.substring(this.cookiePath.lastIndexOf("") + 1);
    }
}
