/*
 * Keeps one SeismicLine for each subdirectory of a base directory and lets callers list, look up
 * and draw them. reload rebuilds the list from disk; lookups go by root path, by file name or by
 * the nearest point. Helper methods pick an unused numbered name in the directory and check that a
 * proposed name is acceptable. As a Paintable, the collection draws each line as a segment. A
 * dirty flag links painting to lookups: reload and findMember set it, isActive reports it, and a
 * pass-0 paint clears it.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class StackCollection implements Paintable {

    /**
     * Paths are built as directory + name with no separator inserted, so the name is appended
     * directly to this string.
     */
    protected String directory;
    protected ArrayList<SeismicLine> members = new ArrayList<>();
    /**
     * Starts true so the collection reports itself active until its first pass-0 paint.
     */
    protected boolean dirty = true;

    /**
     * If reload fails, the failure is recorded and the object is still built, with an empty list.
     */
    public StackCollection(String directory) {

        try {

            this.directory = directory;
            reload();

        } catch (Exception e) {

            ExceptionMonitor.add(e);

        }

    }

    public int count() {

        return members.size();

    }

    /**
     * An out-of-range index is recorded and yields null rather than throwing.
     */
    public SeismicLine getMember(int index) {

        try {

            return members.get(index);

        } catch (Exception e) {

            ExceptionMonitor.add(e);
            return null;

        }

    }

    public ArrayList<String> getNames() {

        try {

            ArrayList<String> names = new ArrayList<>();

            for (SeismicLine sl : members) {

                names.add(sl.getName());

            }

            return names;

        } catch (Exception e) {

            ExceptionMonitor.add(e);
            return null;

        }

    }

    /**
     * Root paths act as ids; they are the strings that findMember compares against.
     */
    public ArrayList<String> getIds() {

        try {

            ArrayList<String> names = new ArrayList<>();

            for (SeismicLine sl : members) {

                names.add(sl.getRootPath());

            }

            return names;

        } catch (Exception e) {

            ExceptionMonitor.add(e);
            return null;

        }

    }

    /**
     * Tries numbers 10000, 20000, 30000 and so on until no path with that name exists, and returns
     * the number itself. If the first two candidate paths exist, the result is 30000. On error it
     * returns 10000.
     */
    public int findFreeCoarseIndex() {

        try {

            int ndx = 10000;

            String name = strings[1] + Integer.toString(ndx);
            String path = directory + "" + name;

            while (true) {

                if (!Tools_FileSystem.exists_path(path)) {

                    break;

                }

                ndx += 10000;
                name = strings[0] + Integer.toString(ndx);
                path = directory + "" + name;

            }

            return ndx;

        } catch (Exception e) {

            ExceptionMonitor.add(e);
            return 10000;

        }

    }

    /**
     * Tries 1000, 1001, 1002 and so on, and returns the first free name rather than the number. If
     * the names for 1000 and 1001 exist, the name for 1002 is returned. On error it returns null.
     */
    public String findFreeFineIndex() {

        try {

            int ndx = 1000;

            String name = strings[0] + Integer.toString(ndx);
            String path = directory + "" + name;

            while (true) {

                if (!Tools_FileSystem.exists_path(path)) {

                    break;

                }

                ndx++;
                name = strings[0] + Integer.toString(ndx);
                path = directory + "" + name;

            }

            return name;

        } catch (Exception e) {

            ExceptionMonitor.add(e);
            return null;

        }

    }

    /**
     * Checks run in a fixed order: null, length under 3, character set, leading digit, then an
     * existing path. The first failure shows a modal error dialog and returns false, so the user
     * sees one message at a time.
     */
    public boolean isValidName(String name) {

        try {

            if (name == null) {

                JOptionPane.showMessageDialog(null, strings[5], "", JOptionPane.ERROR_MESSAGE);
                return false;

            }

            if (name.length() < 3) {

                JOptionPane.showMessageDialog(null, strings[2], "", JOptionPane.ERROR_MESSAGE);
                return false;

            }

            if (!Tools_Strings.isAlphaNumeric(name, true, false)) {

                JOptionPane.showMessageDialog(null, strings[6], "", JOptionPane.ERROR_MESSAGE);
                return false;

            }

            if (Tools_Strings.startsWithNumber(name)) {

                JOptionPane.showMessageDialog(null, strings[4], "", JOptionPane.ERROR_MESSAGE);
                return false;

            }

            String path = directory + "" + name;

            if (Tools_FileSystem.exists_path(path)) {

                JOptionPane.showMessageDialog(null, strings[3], "", JOptionPane.ERROR_MESSAGE);
                return false;

            }

            return true;

        } catch (Exception e) {

            ExceptionMonitor.add(e);
            return false;

        }

    }

    public String getDirectory() {

        return directory;

    }

    /**
     * A linear scan with a very large starting distance. The strict comparison means the first
     * member wins a tie, and an empty list returns null.
     */
    public SeismicLine findNearest(double mx, double my) {

        try {

            double minDist = 1.0E50;
            SeismicLine minSl = null;

            for (SeismicLine sl : members) {

                double dist = sl.distanceToNearest(mx, my);

                if (dist < minDist) {

                    minDist = dist;
                    minSl = sl;

                }

            }

            return minSl;

        } catch (Exception e) {

            ExceptionMonitor.add(e);
            return null;

        }

    }

    public SeismicLine findMemberByFileName(String fileName) {

        try {

            String path = directory + "" + fileName;
            return findMember(path);

        } catch (Exception e) {

            ExceptionMonitor.add(e);
            return null;

        }

    }

    /**
     * The match ignores case. Each call also marks the collection dirty, so a repaint follows a
     * lookup.
     */
    public SeismicLine findMember(String path) {

        try {

            dirty = true;

            for (SeismicLine sl : members) {

                if (sl.getRootPath().equalsIgnoreCase(path)) {

                    return sl;

                }

            }

            return null;

        } catch (Exception e) {

            ExceptionMonitor.add(e);
            return null;

        }

    }

    /**
     * The list is cleared before scanning, so members missing from disk disappear.
     */
    public void reload() {

        try {

            dirty = true;
            members.clear();

            ArrayList<String> subDirs = Tools_FileSystem.subdirectories(directory, true);

            for (String subDir : subDirs) {

                try {

                    // A subdirectory whose SeismicLine constructor throws is skipped silently, so
                    // one bad directory does not stop the rest from loading.
                    SeismicLine sl = new SeismicLine(subDir);
                    members.add(sl);

                } catch (Exception ignore) {
                }

            }

        } catch (Exception e) {

            ExceptionMonitor.add(e);

        }

    }

    @Override

    public boolean isActive(int levels) {

        // Activity depends only on the dirty flag; the levels argument is ignored.
        return dirty;

    }

    @Override

    public void paint(PaintContext context, int type) {

        try {

            // Drawing happens only in pass 0; other passes return at once and leave the dirty flag
            // set.
            if (context.pass != 0) {

                return;

            }

            ViewTransform vt = context.transform;
            Graphics2D g2 = context.graphics;

            double sx = vt.getScaleX();
            double tx = vt.getOffsetX();
            double sy = vt.getScaleY();
            double ty = vt.getOffsetY();

            for (SeismicLine sl : members) {

                g2.setColor(Color.BLACK);
                g2.setStroke(StrokeStyles.MEDIUM_STROKE);

                // World coordinates map to pixels as scale*x + offset, truncated toward zero. For
                // example, sx = 2, tx = 10 and x = 5 give px1 = 20.
                int px1 = (int) (sx * sl.getStartX() + tx);
                int py1 = (int) (sy * sl.getStartY() + ty);
                int px2 = (int) (sx * sl.getEndX() + tx);
                int py2 = (int) (sy * sl.getEndY() + ty);
                g2.drawLine(px1, py1, px2, py2);

            }

            // Cleared only after every line is drawn. An exception part way through leaves the
            // flag set, so the collection stays active.
            dirty = false;

        } catch (Exception e) {

            ExceptionMonitor.add(e);

        }

    }

    /**
     * The collection adds nothing to any range and, through maxLevel, reports level 0.
     */
    @Override

    public void accumulateRange(Range_Double currentRange, int percent) {
    }

    @Override

    public void accumulateRanges(Range_Double levels, Range_Double viewRectBuffer, int type) {
    }

    @Override

    public void setup(PaintContext context) {
    }

    @Override

    public int maxLevel(int type) {

        return 0;

    }
    /**
     * Holds the prefixes used when building candidate names and the texts of the isValidName error
     * dialogs.
     */
    private static final String[] strings;

    // Decodes the string table: two encoded segments, each entry prefixed by its length.
    static {
        String[] s = new String[7];
        java.util.Arrays.fill(s, "");
        int i = 0;
        String z = "";
        int n = z.length();
        char c = 7;
        int j = -1;
        int key = 88;
        boolean second = false;
        while (n > 0) {
            j++;
            char[] cs = z.substring(j, j + c).toCharArray();
            int m = cs.length;
            for (int i2 = 0; i2 < m; i2++) {
                int p;
                switch (i2 % 7) {
                    case 0:
                        p = 58;
                        break;
                    case 1:
                        p = 49;
                        break;
                    case 2:
                        p = 54;
                        break;
                    case 3:
                        p = 8;
                        break;
                    case 4:
                        p = 54;
                        break;
                    case 5:
                        p = 71;
                        break;
                    default:
                        p = 90;
                }
                cs[i2] ^= p ^ key;
            }
            s[i++] = new String(cs).intern();
            if ((j += c) < n) {
                c = z.charAt(j);
                continue;
            }
            if (second) {
                break;
            }
            z = "";
            n = z.length();
            c = '0';
            j = -1;
            key = 42;
            second = true;
        }
        strings = s;
    }
}
