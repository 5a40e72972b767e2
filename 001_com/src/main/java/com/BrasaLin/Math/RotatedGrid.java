/*
 * Maps planar points onto one axis through the origin at the given angle in radians and numbers
 * positions along it in steps of spacing. toIndex rounds a point's projected distance to an index,
 * and indexToX and indexToY turn an index back into the point on the axis. Each setter, and load,
 * calls recompute, which refreshes the cached sine and cosine, raises spacing to at least 10 and
 * clears the index bounds. expandBounds and includeBoundsPoint widen minIndex and maxIndex to
 * cover given points, and save and load keep origin, spacing and angle in a ParameterTree.
 * Failures are recorded with ExceptionMonitor, and methods that return a value return 0.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

public class
RotatedGrid
	implements GridGeometry
	{
	protected double originX = 0.0;
	protected double originY = 0.0;
	protected double angle = 0.0;
	/**
	 * Cached from angle by recompute; the defaults 0 and 1 match angle 0, so projections work
	 * before any setter runs.
	 */
	protected double sine = 0.0;
	protected double cosine = 1.0;
	protected double spacing = 100.0; //dimension of grid cells.
	protected double offsetX = 0.0;
	protected double offsetY = 0.0;

	public double getOffsetX() { return offsetX; }
	public double getOffsetY() { return offsetY; }

	public double projectU(double x, double y) {
		try {
			double dx = x - originX;
			double dy = y - originY;

			// u is the dot product of the offset with the unit direction (cosine, sine): angle 0,
			// origin (0,0) and point (250, 40) give 250.
			double u = cosine * dx + sine * dy;
			return u; //this is the coordinate along the primary axis.
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return 0;
			}
		}

	public double distanceToGrid(double x, double y) {
		try {
			double dx = x - originX;
			double dy = y - originY;

			double u = cosine * dx + sine * dy;
			// (gx, gy) is the foot of the perpendicular on the axis; for the same point it is
			// (250, 0), so the distance is 40.
			double gx = originX + u * cosine;
			double gy = originY + u * sine;
			double distance = Math.sqrt((x - gx) * (x - gx) + (y - gy) * (y - gy));

			return distance; //this is the distance from the primary axis.
			}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return 0;
			}
		}

	public GridGeometry clone() {
		// Each setter calls recompute, so the copy gets fresh sine and cosine and empty bounds
		// rather than this grid's bounds.
		RotatedGrid grid = new RotatedGrid();
		grid.setSpacing(spacing);
		grid.setAngle(angle);
		grid.setOrigin(originX, originY);
		return grid;
		}

	//properties

	public void setSpacing(double value) {
		spacing = value;
		recompute(true);
		}

	public double getAngle() {
		return angle;
		}

	public void setAngle(double value) {
		angle = value;
		recompute(true);
		}

	public double getOriginX() {
		return originX;
		}

	public double getOriginY() {
		return originY;
		}

	public void setOrigin(double x, double y) {
		originX = x;
		originY = y;
		recompute(true);
		}

	public static final String keyFirst;
	public static final String keySecond;
	public static final String keyThird;
	public static final String keyFourth;
	public static final String keyFifth;
	private static final String[] keyNames;

	//the key strings are stored encoded.
	static {
		String[] decoded = new String[9];
		java.util.Arrays.fill(decoded, "");
		int count = decodeKeys(decoded, 0, "", 126);
		decodeKeys(decoded, count, "", 23);
		keyNames = decoded;
		keySecond = keyNames[1];
		keyFirst = keyNames[8];
		keyFourth = keyNames[5];
		keyThird = keyNames[0];
		keyFifth = keyNames[4];
		}

	private static int decodeKeys(String[] target, int count, String data, int key) {
		int length = data.length();
		int chunkLength = 7;
		int position = -1;
		while (length > 0) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
				chars[index] ^= key ^ keyMask(index % 7);
			target[count++] = new String(chars).intern();
			position += chunkLength;
			if (position >= length)
				return count;
			chunkLength = data.charAt(position); //length of the next chunk
			}
		return count;
		}

	private static int keyMask(int index) {
		switch (index) {
			case 0: return 6;
			case 1: return 16;
			case 2: return 67;
			case 3: return 28;
			case 4: return 80;
			case 5: return 110;
			default: return 14;
			}
		}

	public void save(String filename) {
		try {

			ParameterTree tree = new ParameterTree();


			tree.double_put(keyNames[3], originX);
			tree.double_put(keyNames[7], originY);

			tree.double_put(keyNames[2], spacing);
			tree.double_put(keyNames[6], angle);

			tree.save(filename);
			}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			}
		}

	public void load(String filename) {
		try {
			ParameterTree tree = new ParameterTree();
			tree.read(filename);

			// Missing keys fall back to origin 0, spacing 1000 and angle 0.
			originX = tree.double_get(keyNames[1], 0);
			originY = tree.double_get(keyNames[0], 0);
			spacing = tree.double_get(keyNames[5], 1000);
			angle = tree.double_get(keyNames[4], 0);
			// Needed so sine and cosine follow the loaded angle and the old bounds are dropped.
			recompute(true);
			}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			}
		}

	protected int minIndex = Integer.MAX_VALUE;
	protected int maxIndex = Integer.MIN_VALUE;

	public void resetBounds() {
		// A minimum above the maximum marks empty bounds, so the first included point sets both.
		minIndex = Integer.MAX_VALUE;
		maxIndex = Integer.MIN_VALUE;
		}

	public void expandBounds(double x, double y, double radius) {
		// The index is a rounded linear function of position, so over the square its extremes fall
		// at the corners: angle 0, spacing 100, centre (0,0) and radius 120 give indices -1 to 1.
		includeBoundsPoint(x - radius, y - radius);
		includeBoundsPoint(x - radius, y + radius);
		includeBoundsPoint(x + radius, y - radius);
		includeBoundsPoint(x + radius, y + radius);
		}

	public void includeBoundsPoint(double x, double y) {
		int index = toIndex(x, y);
		minIndex = Math.min(minIndex, index);
		maxIndex = Math.max(maxIndex, index);
		}

	public void recompute(boolean clearBounds) {
		try {
			this.cosine = Math.cos(angle);
			this.sine = Math.sin(angle);

			// The floor of 10 also keeps the division in toIndex away from zero.
			spacing = Math.max(10, spacing);

			// Passing false keeps minIndex and maxIndex even though a new angle or spacing changes
			// which index a point gets.
			if (clearBounds)
				resetBounds();
			}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			}
		}

	public double indexToX(int index) {
		try {
			// Inverse of toIndex: index 3 with spacing 100, angle 0 and origin (0,0) gives (300,
			// 0), which maps back to 3.
			return originX + cosine * (index * spacing);
			}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return 0;
			}
		}

	public double indexToY(int index) {
		try {
			return originY + sine * (index * spacing);
			}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return 0;
			}
		}

	public int toIndex(double x, double y) {
		try {
			double u = projectU(x, y);

			// Math.round rounds halves up, so 2.5 becomes 3 and -2.5 becomes -2; the cast to int
			// wraps for results beyond int range.
			long index = Math.round(u / spacing);

			return (int) index;
			}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return 0;
			}
		}

	public double getSpacing() { return spacing; }
	}
