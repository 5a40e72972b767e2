package com.BrasaLin.WaveEquation;

import java.util.LinkedHashMap;

/**
 * Regular 3D grid of named float volumes (wave fields, velocities, weights), [x][y][z], with its
 * origin, node spacing and rotation angle. A volume is created (zero) the first time it is asked
 * for.
 */
public class WaveGrid {

  protected int nx = 1;
  protected int ny = 1;
  protected int nz = 1;
  protected double originX = 0.0;
  protected double originY = 0.0;
  protected double originZ = 0.0;
  protected double spacing = 10.0;
  protected double angle = 0.0;
  protected LinkedHashMap<String, float[][][]> volumes = new LinkedHashMap<String, float[][][]>();

  /** Location set by fetch, in fractional node indexes. */
  protected double fetchX;
  protected double fetchY;
  protected double fetchZ;
  protected boolean fetchInterpolated;

  /**
   * This is static and so shared by all grids. It reflects whichever grid last created a volume or
   * was resized.
   */
  private static String[] volumeNames = new String[0];

  /** Names of the volumes of the last grid that changed them (never null). */
  public static String[] names() { return volumeNames; }

  public static String[] getNames() { return volumeNames; }

  public void setDimensions(int nx, int ny, int nz) {
    this.nx = Math.max(1, nx);
    this.ny = Math.max(1, ny);
    this.nz = Math.max(1, nz);
    // Resizing drops every volume, since their shapes no longer fit.
    volumes.clear();
    volumeNames = new String[0];
  }

  public void setOrigin(double x, double y, double z) {
    originX = x;
    originY = y;
    originZ = z;
  }

  public void setSpacing(double spacing) { this.spacing = spacing; }

  public void setAngle(double angle) { this.angle = angle; }

  public int sizeX() { return nx; }
  public int sizeY() { return ny; }
  public int sizeZ() { return nz; }
  public int getSizeX() { return nx; }
  public int getSizeY() { return ny; }
  public int getSizeZ() { return nz; }
  public int getNx() { return nx; }
  public int getNy() { return ny; }
  public int getNz() { return nz; }
  public double originX() { return originX; }
  public double originY() { return originY; }
  public double originZ() { return originZ; }
  public double spacing() { return spacing; }
  public double getSpacing() { return spacing; }
  public double angle() { return angle; }

  /** The named volume, created (zero) if absent. */
  public float[][][] field(String name) {
    float[][][] volume = volumes.get(name);
    // A volume of a stale shape is replaced by a new zero volume. It is not resized and its values
    // are lost.
    if (volume == null || volume.length != nx || volume[0].length != ny || volume[0][0].length != nz) {
      volume = new float[nx][ny][nz];
      volumes.put(name, volume);
      // The names are refreshed only when a volume is created.
      volumeNames = volumes.keySet().toArray(new String[0]);
    }
    return volume;
  }

  public float[][][] getField(String name) { return field(name); }

  /** A new (zero) volume under the name, replacing any existing one. */
  public float[][][] createVolume(String name) {
    // Removing the volume first forces field to allocate a new zero one.
    volumes.remove(name);
    return field(name);
  }

  /**
   * Unlike field, this never creates the volume.
   */
  public boolean hasField(String name) { return volumes.containsKey(name); }

  /** Sets every node of the named volume to value. */
  public void fill(String name, float value) {
    float[][][] volume = field(name);
    for (float[][] plane : volume)
      for (float[] row : plane)
        java.util.Arrays.fill(row, value);
  }

  public void setValue(String name, float value) { fill(name, value); }

  public void fillField(String name, float value) { fill(name, value); }

  /**
   * Sets the location read by sample: a world position; with interpolate, samples are trilinear
   * between nodes, otherwise taken at the nearest node.
   */
  public void fetch(double x, double y, double z, boolean interpolate) {
    double dx = x - originX, dy = y - originY;
    double c = Math.cos(angle), s = Math.sin(angle);
    // The world offset is rotated by -angle onto the grid axes, then divided by spacing. For
    // example, with angle 0 and spacing 10, x = originX + 25 gives fetchX 2.5.
    fetchX = (c * dx + s * dy) / spacing;
    fetchY = (-s * dx + c * dy) / spacing;
    fetchZ = (z - originZ) / spacing;
    fetchInterpolated = interpolate;
  }

  /** Value of the named volume at the location set by fetch (clamped to the grid). */
  public float sample(String name) {
    float[][][] v = field(name);
    // Locations outside the grid read the edge nodes.
    double fx = Math.max(0, Math.min(nx - 1, fetchX));
    double fy = Math.max(0, Math.min(ny - 1, fetchY));
    double fz = Math.max(0, Math.min(nz - 1, fetchZ));
    if (!fetchInterpolated)
      return v[(int) Math.round(fx)][(int) Math.round(fy)][(int) Math.round(fz)];
    int x0 = (int) Math.floor(fx), y0 = (int) Math.floor(fy), z0 = (int) Math.floor(fz);
    // At the last node x1 equals x0 and tx is 0, so the edge value is read alone.
    int x1 = Math.min(nx - 1, x0 + 1), y1 = Math.min(ny - 1, y0 + 1), z1 = Math.min(nz - 1, z0 + 1);
    double tx = fx - x0, ty = fy - y0, tz = fz - z0;
    // Interpolation runs along x first, then y, then z.
    double c00 = v[x0][y0][z0] * (1 - tx) + v[x1][y0][z0] * tx;
    double c10 = v[x0][y1][z0] * (1 - tx) + v[x1][y1][z0] * tx;
    double c01 = v[x0][y0][z1] * (1 - tx) + v[x1][y0][z1] * tx;
    double c11 = v[x0][y1][z1] * (1 - tx) + v[x1][y1][z1] * tx;
    double c0 = c00 * (1 - ty) + c10 * ty;
    double c1 = c01 * (1 - ty) + c11 * ty;
    return (float) (c0 * (1 - tz) + c1 * tz);
  }
}
