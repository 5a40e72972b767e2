/*
 * Keeps a list of RefractionModel picks stored in a binary file, lets a view add, select, prune
 * and remove them, and blends their sampled travel-time curves into values at any location. The
 * constructor reads the file as an int 6172888, an int 1000, a count and then each model's own
 * record, and save writes the same layout. rebuildProfiles must run before backProject or
 * backProjectGrid, because it fills profiles and allocates grid. paint stores each entry's screen
 * position, which removeNearest then reads. Errors go to ExceptionMonitor rather than out to the
 * caller.
 */
package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.DelayTime.ColumnOrder;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.io.RandomAccessFile;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class TomographyModel implements Paintable {
	/**
	 * Entries in file order; save writes them back in this order.
	 */
	protected ArrayList<RefractionModel> entries;
	protected String filePath;
	/**
	 * Set only by selectOrCreate; reset, removeNearest and pruneEntries clear it.
	 */
	protected RefractionModel selected;
	/**
	 * Scratch per-sample weight sums for backProject, reallocated whenever the surface length
	 * changes.
	 */
	protected double[] weights;
	protected ArrayList<Profile> profiles;
	protected double length;
	protected double step;
	/**
	 * Null until rebuildProfiles sizes it to the profile length.
	 */
	public double[] grid;

	/**
	 * One valid entry sampled at i * step, located at its surfaceOffset and depthScale, with start
	 * taken from its velocityScale.
	 */
	public class Profile {
		public double x;
		public double y;
		public double start;
		public double[] profile;
	}

	public RefractionModel getSelected() {
		return this.selected;
	}

	// the picked models, one a location
	public ArrayList<RefractionModel> getEntries() {
		return this.entries;
	}

	public BasicStroke stroke;

	/**
	 * If the file does not exist the list stays empty, but filePath is kept so a later save
	 * creates the file.
	 */
	public TomographyModel(String sourceData) {
		this.entries = new ArrayList<RefractionModel>();
		this.selected = null;
		this.weights = new double[2];
		this.profiles = new ArrayList<Profile>();
		this.stroke = new BasicStroke(2f);

		try {
			filePath = sourceData;
			if (Tools_FileSystem.exists_file(filePath)) {
				RandomAccessFile rdr = new RandomAccessFile(filePath, "r");
				{
					int magic = rdr.readInt();
					// Any other leading int raises an exception carrying an entry of the class
					// string table.
					if (magic == 6172888)
						;
					else
						throw new Exception(strings[1]);
				}

				int version = rdr.readInt();
				if (version == 1000) {
					int count = rdr.readInt();
					for (int i = 0; i < count; i++) {
						entries.add(new RefractionModel(rdr));
					}
				} else {
					rdr.close();
					throw new Exception(strings[3]);
				}
				rdr.close();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Saves right away, so the file is overwritten with a zero count.
	 */
	public void reset() {
		try {
			entries.clear();
			this.selected = null;
			save();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// Removes the entry whose screen position is closest to (x, y).
	public void removeNearest(int x, int y) {
	    // Distance is |dx| + |dy| in pixels, and only entries closer than 3000 qualify; a click at
	    // (100,100) and an entry drawn at (103,96) give 7.
	    int nearest = -1, dist = 3000;
		try {
		    this.selected = null;

		    for (int i = 0; i < entries.size(); i++) {
	            RefractionModel m = entries.get(i);
	            int d = Math.abs(x - m.screenX) + Math.abs(y - m.screenY);
	            if (d < dist) {
	                dist = d;
	                nearest = i;
	            }
		    }
			if (nearest >= 0) {
				entries.remove(nearest);
			}
			// Saves even when nothing was removed.
			save();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// Fills surface with a distance-weighted average of all profiles.
	public void backProject(double x, double y, double start, double step, double[] surface) {
		try {
			if (weights.length != surface.length)
				weights = new double[surface.length];
			for (int i = 0; i < surface.length; i++) {
				surface[i] = 0;
				// The tiny starting weight keeps the division defined, so with no profiles every
				// sample becomes 0.
				weights[i] = 1E-50;
			}
			for (Profile p : profiles) {
				double xd = (x - p.x);
				double yd = (y - p.y);
				double wt = 10000 / (1 + xd * xd + yd * yd);
				for (int i = 0; i < surface.length; i++) {
					double t = start + i * step;
					double dv = p.start - t;
					int ind = (int) (dv / this.step);
					ind = Math.max(0, ind);
					ind = Math.min(ind, p.profile.length - 1);
					surface[i] += wt * p.profile[ind];
					weights[i] += wt;
				}
			}
			for (int i = 0; i < surface.length; i++) {
				surface[i] = surface[i] / weights[i];
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Needs grid from rebuildProfiles, and grid[i] reads profile[i] directly since both have that
	 * length. The +1000 flattens weights: distance 0 gives 10000 / 1001² ≈ 0.00998, distance 1000
	 * gives about 10000 / 2000² = 0.0025, so a near profile counts only about four times a far
	 * one.
	 */
	public void backProjectGrid(double x, double y) {
		try {
		    double wt, gt = 1e-60;
			for (int i = 0; i < grid.length; i++) {
				grid[i] = 0;
			}
			for (Profile p : profiles) {
				double xd = (x - p.x);
				double yd = (y - p.y);
				double t = Math.sqrt(1 + xd * xd + yd * yd);
				t += 1000;
				wt = 10000 / (t * t);
				gt += wt;
				for (int i = 0; i < grid.length; i++) {
					grid[i] += wt * p.profile[i];
				}
			}
			for (int i = 0; i < grid.length; i++) {
				grid[i] = grid[i] / gt;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public double getStep() {
		return step;
	}

	// the refractor layers of the project that the model is built over
	public ColumnOrder getLayerInfo() {
		return RefractionContext.getDataSources().getColumnOrder();
	}

	/**
	 * With length 100 and delta 0.3 there are (int) 333.3 = 333 samples. Entries with no points,
	 * or invalid after computeLayers, get no profile; buildTravelTable must precede getTravelTime.
	 */
	public void rebuildProfiles(double length, double delta) {
		try {
			this.step = delta;
			this.length = length;
			this.profiles.clear();
			int len = (int) (length / delta);
			double[] temp = new double[10];
			grid = new double[len];
			for (RefractionModel m : entries) {
				if (m.getPointCount() < 1)
					continue;
				m.computeLayers();
				if (!m.isValid())
					continue;
				m.buildTravelTable();
				Profile p = new Profile();
				p.x = m.surfaceOffset;
				p.y = m.depthScale;
				p.start = m.velocityScale;
				p.profile = new double[len];
				for (int i = 0; i < len; i++) {
					double s = i * this.step;
					p.profile[i] = m.getTravelTime(s);
				}
				profiles.add(p);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Mirrors the constructor's read order, so a changed record layout must change both.
	 */
	public void save() {
		try {
			RandomAccessFile raf = new RandomAccessFile(filePath, "rw");
			int magic = 6172888;
			int version = 1000;
			raf.writeInt(magic);
			raf.writeInt(version);
			if (version == 1000) {
				raf.writeInt(entries.size());
				for (RefractionModel m : entries)
					m.write(raf);
			}
			raf.close();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Unlike rebuildProfiles, it recomputes every entry without checking validity.
	 */
	public void refresh() {
		try {
			for (RefractionModel m : entries) {
			    m.computeLayers();
			    m.buildTravelTable();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Counts entries with at least two points, and reports 0 if any entry fails.
	 */
	public int countActive() {
		int count = 0;
		try {
			for (RefractionModel m : entries)
				if (m.getPointCount() >= 2)
					++count;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return 0;
		}
		return count;
	}

	// Drops entries with fewer than two points.
	public void pruneEntries() {
		try {
			this.selected = null;
			// Walking backwards keeps removal from shifting entries still to be checked.
			for (int i = entries.size() - 1; i >= 0; i--) {
				RefractionModel m = entries.get(i);
				if (m.getPointCount() < 2) {
					entries.remove(i);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// Selects the closest entry within delta, or creates a new one at (x, y).
	public void selectOrCreate(double x, double y, double velocity, double delta) {
		int ind = -9999;
		double mindist = 1E6;
		try {
			this.pruneEntries();
			for (int i = 0; i < entries.size(); i++) {
				RefractionModel m = entries.get(i);
				double dx = x - m.surfaceOffset;
				double dy = y - m.depthScale;
				double d = Math.sqrt(dx * dx + dy * dy);

				if ((d < delta) && (d < mindist)) {
					ind = i;
					mindist = d;
				}
			}
			if (ind >= 0) {
				this.selected = entries.get(ind);
			} else {
				this.selected = new RefractionModel();
				this.selected.surfaceOffset = x;
				this.selected.depthScale = y;
				this.selected.velocityScale = velocity;
				entries.add(this.selected);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean isActive(int dim) {
		return false;
	}

	@Override
	public int maxLevel(int dim) {
		return 0;
	}

	@Override
	public void paint(PaintContext pc, int order) {
		try {
			// Draws only on pass 0, so other passes leave the picks undrawn.
			if (pc.pass != 0)
				return;
        	ColorScale colorScale = pc.colorScale;
	        ViewTransform transform = pc.transform;
			Graphics2D g2d = pc.graphics;

			g2d.setStroke(this.stroke);

			double as = transform.scaleX();
			double bs = transform.offsetX();
			double ac = transform.scaleY();
			double bc = transform.offsetY();

			// A 15-pixel circle offset by 7 is centred on the stored screen point.
			int side = 15;
			int side2 = side / 2;
			g2d.setColor(Color.green);
			for (RefractionModel m : entries) {
				m.screenX = (int) (as * m.surfaceOffset + bs);
				m.screenY = (int) (ac * m.depthScale + bc);
				g2d.fillOval(m.screenX - side2, m.screenY - side2, side, side);
			}

			// The selected entry gets a red outline over its green dot, and its screen point is
			// refreshed too.
			if (this.selected != null) {
				g2d.setColor(Color.red);
				this.selected.screenX = (int) (as * this.selected.surfaceOffset + bs);
				this.selected.screenY = (int) (ac * this.selected.depthScale + bc);
				g2d.drawOval(this.selected.screenX - side2, this.selected.screenY - side2, side, side);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void accumulateRanges(Range_Double d, Range_Double o, int dim) {
	}

	@Override
	public void accumulateRange(Range_Double v, int order) {
	}

	@Override
	public void setup(PaintContext paintContext) {
	}

	private static String tag;
	/**
	 * Filled once by the static initializer; entries 1 and 3 are the constructor's exception
	 * messages.
	 */
	private final static String[] strings;

	public static void setTag(String tag) {
		TomographyModel.tag = tag;
	}

	public static String getTag() {
		return TomographyModel.tag;
	}

	// Decodes the string table used by this class.
	static {
		String[] ss = new String[4];
		// Pre-filling means any slot the loop does not reach still holds a non-null string.
		java.util.Arrays.fill(ss, "");
		int i = 0;
		String s = "";
		int l = s.length();
		int n = 2;
		int o = -1;
		setTag("");
		int m = -1;
		int j = 71;
		o++;
		String s1 = l > 0 ? s.substring(o, o + n) : s;
		while (l > 0) {
			char[] cs = s1.toCharArray();
			for (int k = cs.length, i1 = 0; k > i1; i1++) {
				cs[i1] ^= j ^ ("[k\"#\u001e++".charAt(i1 % 7));
			}
			ss[i++] = new String(cs).intern();
			o += n;
			if (o < l) {
				n = s.charAt(o);
			} else if (m == 0) {
				break;
			} else {
				s = "";
				l = s.length();
				n = 2;
				o = -1;
				m = 0;
				j = 9;
			}
			o++;
			s1 = s.substring(o, o + n);
		}
		strings = ss;
	}
}
