package com.BrasaLin.WaveEquation;

import com.SoldeBex.Data.Model.Model3D_Profile;

import java.util.LinkedHashMap;

/**
 * Layered scan model of the range scanner: a box of width x height x depth nodes (node spacing
 * cellSize) at an origin, rotated by an angle, with one uniform value per named parameter (e.g.
 * velocities). traceProfile lays a profile across the box; applyOption writes a parameter's value
 * into the profile's nodes.
 */
public class JavaSeisViewer {

  protected double originX, originY, originZ;
  protected double angle;
  /**
   * The defaults equal the minimums that setSize enforces: at least 1 node across and at least 2
   * in depth.
   */
  protected int sizeX = 1, sizeY = 1, sizeZ = 2;
  protected double cellSize = 25.0;
  protected LinkedHashMap<String, Float> parameters = new LinkedHashMap<String, Float>();

  private static String[] strings = new String[0];

  /** Look-up strings of the scanner (never null). */
  public static String[] lookupStrings() { return strings; }

  public void setOrigin(double x, double y, double z) { originX = x; originY = y; originZ = z; }

  public void setAngle(double angle) { this.angle = angle; }

  public void setSize(int width, int height, int depth) {
    sizeX = Math.max(1, width);
    sizeY = Math.max(1, height);
    sizeZ = Math.max(2, depth);
  }

  /**
   * Spacing below 1 is raised to 1, so width, height and depth stay positive.
   */
  public void setCellSize(double cellSize) { this.cellSize = Math.max(1.0, cellSize); }

  public void setParameter(String name, float value) { parameters.put(name, value); }

  public float getParameter(String name) {
    Float value = parameters.get(name);
    // An unknown parameter name reads as 0.
    return value == null ? 0.0f : value;
  }

  /** Width of the box (world units along its first axis). */
  public double width() { return sizeX * cellSize; }

  /** Height of the box (world units along its second axis). */
  public double height() { return sizeY * cellSize; }

  public double depth() { return sizeZ * cellSize; }

  /** Length of the box's horizontal diagonal. */
  public double diagonal() { return Math.sqrt(width() * width() + height() * height()); }

  /** Lays the profile from (x1, y1) to (x2, y2), box coordinates, with the box's nodes in depth. */
  public void traceProfile(Model3D_Profile profile, double x1, double y1, double x2, double y2) {
    // Box coordinates are rotated by angle, in radians, about the origin. For example, angle pi/2
    // maps (x, 0) to (originX, originY + x).
    double c = Math.cos(angle), s = Math.sin(angle);
    double wx1 = originX + c * x1 - s * y1, wy1 = originY + s * x1 + c * y1;
    double wx2 = originX + c * x2 - s * y2, wy2 = originY + s * x2 + c * y2;
    profile.setNodeSpacing(cellSize);
    profile.setNodeCountZ(sizeZ);
    profile.setOriginZ(originZ);
    profile.setEndPointCoords(wx1, wy1, wx2, wy2);
  }

  /** Writes the named parameter's value into every node of the profile's array of that name. */
  public void applyOption(Model3D_Profile profile, String name) throws Exception {
    float value = getParameter(name);
    float[][] data = profile.getDataArray(name);
    // Every column gets the same value, so the parameter is uniform across the profile.
    for (float[] column : data)
      java.util.Arrays.fill(column, value);
  }
}
