package com.BrasaLin.WaveEquation;

public class WaveSimulator {
  protected int gridSizeX;

  protected int gridSizeY;

  protected int gridSizeZ;

  protected float[] weightX = new float[2];

  protected float[] weightY = new float[2];

  protected float[] weightZ = new float[2];

  protected double safetyFactor = 0.9D;

  protected double baseTimeStep = 0.02D;

  protected double timeStep = 0.00025D;

  public double time = 0.0D;

  protected int sourceX;

  protected int sourceZ;

  protected int sourceY;

  protected static long callCount = 0L;

  private static final String[] STRINGS;

  // decodes the string table
  static {
    String[] table = new String[19];
    java.util.Arrays.fill(table, "");
    int count = 0;
    String encoded = "";
    int length = encoded.length();
    char chunkLength = '\u000b';
    int position = -1;
    int key = 115;
    boolean secondPart = false;
    while (length > 0) {
      position++;
      char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      for (int index = 0; index < chars.length; index++) {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 23;
            break;
          case 1:
            mask = 37;
            break;
          case 2:
            mask = 7;
            break;
          case 3:
            mask = 26;
            break;
          case 4:
            mask = 86;
            break;
          case 5:
            mask = 15;
            break;
          default:
            mask = 8;
            break;
        }
        chars[index] = (char)(chars[index] ^ (key ^ mask));
      }
      table[count++] = new String(chars).intern();
      if ((position += chunkLength) < length) {
        chunkLength = encoded.charAt(position);
        continue;
      }
      if (secondPart)
        break;
      encoded = "";
      length = encoded.length();
      chunkLength = '\u0010';
      position = -1;
      key = 23;
      secondPart = true;
    }
    STRINGS = table;
  }

  public void injectImpulse(WaveGrid grid, double impactX, double impactY, double impactZ, double stepTimeMs) {
    try {
      int nx = grid.sizeX();
      int ny = grid.sizeY();
      int nz = grid.sizeZ();
      impactX -= grid.originX();
      impactY -= grid.originY();
      impactZ -= grid.originZ();
      this.time = 0.0D;
      this.timeStep = 0.001D * stepTimeMs;
      this.sourceX = (int)(0.5D + impactX / grid.spacing());
      this.sourceX = Math.max(0, this.sourceX);
      this.sourceX = Math.min(nx - 1, this.sourceX);
      this.sourceZ = (int)(0.5D + impactZ / grid.spacing());
      this.sourceZ = Math.max(0, this.sourceZ);
      this.sourceZ = Math.min(ny - 1, this.sourceZ);
      this.sourceY = (int)(0.5D + impactY / grid.spacing());
      this.sourceY = Math.max(0, this.sourceY);
      this.sourceY = Math.min(nz - 1, this.sourceY);
      grid.fill(STRINGS[1], 0.0F);
      grid.fill(STRINGS[17], 0.0F);
      grid.fill(STRINGS[18], 0.0F);
      grid.field(STRINGS[4]);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public void runFor(WaveGrid grid, double duration, int mode) throws Exception {
    String[] names = WaveGrid.names();
    try {
      int nx = grid.sizeX();
      int ny = grid.sizeY();
      int nz = grid.sizeZ();
      grid.field(STRINGS[8]);
      grid.field(STRINGS[0]);
      grid.field(STRINGS[15]);
      try {
        if (nx != this.weightX.length)
          throw new Exception(STRINGS[2]);
      } catch (Exception exception3) {
        throw exception3;
      }
      try {
        if (ny != this.weightY.length || nz != this.weightZ.length)
          throw new Exception(STRINGS[10]);
      } catch (Exception exception1) {
        throw exception1;
      }
      if (mode == 0) {
        int steps = (int)(0.001D * duration / this.timeStep);
        for (int i = 0;; i++) {
          if (i < steps) {
            try {
              advance(grid);
              this.time += this.timeStep;
              if (names == null)
                return;
            } catch (Exception exception1) {
              throw exception1;
            }
            continue;
          }
          break;
        }
      }
    } catch (Exception exception) {
      exception.printStackTrace();
      throw exception;
    }
  }

  public static float rickerWavelet(double time) {
    try {
      double frequency = 25.0D;
      double exponent = -Math.log(0.2D) / 0.0016D;
      double centerTime = 0.02D;
      double temp = Math.abs(centerTime - time);
      double waveletValue = Math.cos(Math.PI * 2.0D * frequency * temp) * Math.exp(-exponent * temp * temp);
      callCount += 1L;
      return (float)waveletValue;
    } catch (Exception exception) {
      exception.printStackTrace();
      return 0.0F;
    }
  }

  public void advance(WaveGrid grid) {
    String[] names = WaveGrid.names();
    try {
      int nx = grid.sizeX();
      int ny = grid.sizeY();
      int nz = grid.sizeZ();
      double delta = grid.spacing();
      float[][][] fieldNext = grid.field(STRINGS[11]);
      float[][][] fieldCurr = grid.field(STRINGS[0]);
      float[][][] fieldPrev = grid.field(STRINGS[3]);
      grid.field(STRINGS[15]);
      float[][][] velocityField = grid.field(STRINGS[7]);
      grid.field(STRINGS[16]);
      grid.field(STRINGS[14]);
      float max = 0.0F;
      // apply the damping weights while shifting the time levels
      for (int ix = 0; ix < nx; ix++) {
        if (names == null)
          return;
        for (int iz = 0; iz < nz; iz++) {
          float rowMax = 0.0F;
          for (int iy = 0; iy < ny; iy++) {
            float weight = this.weightX[ix] * this.weightY[iy] * this.weightZ[iz];
            fieldPrev[ix][iz][iy] = fieldCurr[ix][iz][iy];
            fieldCurr[ix][iz][iy] = weight * fieldNext[ix][iz][iy];
            max = Math.max(max, Math.abs(fieldCurr[ix][iz][iy]));
            rowMax = Math.max(rowMax, Math.abs(fieldCurr[ix][iz][iy]));
          }
        }
      }
      fieldPrev[this.sourceX][this.sourceY][this.sourceZ] = 1000.0F * rickerWavelet(this.time);
      fieldCurr[this.sourceX][this.sourceY][this.sourceZ] = 1000.0F * rickerWavelet(this.time);
      double stepRatio = this.timeStep / delta;
      for (int ix = 1; ix < nx - 1; ix++) {
        for (int iz = 1; iz < nz - 1; iz++) {
          for (int iy = 1; iy < ny - 1; iy++) {
            float speed = velocityField[ix][iz][iy];
            float coefficient = (float)(speed * speed * stepRatio * stepRatio);
            float inertia = 2.0F * fieldCurr[ix][iz][iy] - fieldPrev[ix][iz][iy];
            float laplaceX = fieldCurr[ix + 1][iz][iy] - 2.0F * fieldCurr[ix][iz][iy] + fieldCurr[ix - 1][iz][iy];
            float laplaceZ = fieldCurr[ix][iz + 1][iy] - 2.0F * fieldCurr[ix][iz][iy] + fieldCurr[ix][iz - 1][iy];
            float laplaceY = fieldCurr[ix][iz][iy + 1] - 2.0F * fieldCurr[ix][iz][iy] + fieldCurr[ix][iz][iy - 1];
            fieldNext[ix][iz][iy] = inertia + coefficient * (laplaceX + laplaceZ + laplaceY);
            // no-op at the source column
            if (ix == this.sourceX && iz == this.sourceY) {
              int atSource = 0;
            }
          }
        }
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public void advanceHighOrder(WaveGrid grid) {
    String[] names = WaveGrid.names();
    try {
      int nx = grid.sizeX();
      int ny = grid.sizeY();
      int nz = grid.sizeZ();
      double delta = grid.spacing();
      float[][][] fieldNext = grid.field(STRINGS[9]);
      float[][][] fieldCurr = grid.field(STRINGS[6]);
      float[][][] fieldPrev = grid.field(STRINGS[5]);
      float[][][] actualField = grid.field(STRINGS[0]);
      float[][][] velocityField = grid.field(STRINGS[7]);
      grid.field(STRINGS[13]);
      grid.field(STRINGS[12]);
      float max = 0.0F;
      for (int ix = 0; ix < nx; ix++) {
        if (names == null)
          return;
        for (int iy = 0; iy < ny; iy++) {
          for (int iz = 0; iz < nz; iz++) {
            float weight = this.weightX[ix] * this.weightY[iy] * this.weightZ[iz];
            fieldPrev[ix][iz][iy] = fieldCurr[ix][iz][iy];
            fieldCurr[ix][iz][iy] = weight * fieldNext[ix][iz][iy];
            max = Math.max(max, Math.abs(fieldCurr[ix][iz][iy]));
          }
        }
      }
      double stepRatio = this.timeStep / delta;
      for (int ix = 2; ix < nx - 2; ix++) {
        for (int iy = 2; iy < ny - 2; iy++) {
          for (int iz = 2; iz < nz - 2; iz++) {
            float speed = velocityField[ix][iz][iy];
            float offset = 0.0F;
            float scale = 0.25F;
            fieldNext[ix][iz][iy] = (float)(2.0F * fieldCurr[ix][iz][iy] - fieldPrev[ix][iz][iy]
                + speed * speed * stepRatio * stepRatio * (2.0F * (scale - offset) / (delta * delta) * (actualField[ix
                + 1][iz][iy] - 2.0F * actualField[ix][iz][iy] + actualField[ix - 1][iz][iy]
                + fieldCurr[ix + 1][iz][iy] - 2.0F * fieldCurr[ix][iz][iy]
                + fieldCurr[ix - 1][iz][iy] + actualField[ix][iz][iy + 1]
                - 2.0F * actualField[ix][iz][iy] + actualField[ix][iz][iy - 1]
                + fieldCurr[ix][iz][iy + 1] - 2.0F * fieldCurr[ix][iz][iy]
                + fieldCurr[ix][iz][iy - 1])));
          }
        }
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public void initWeights(WaveGrid grid, int borderSize, double edgeFalloffLength) {
    String[] names = WaveGrid.names();
    try {
      int nx = grid.sizeX();
      int ny = grid.sizeY();
      int nz = grid.sizeZ();
      try {
        if (this.weightX.length != nx)
          this.weightX = new float[nx];
      } catch (Exception exception2) {
        throw exception2;
      }
      try {
        if (this.weightY.length != ny)
          this.weightY = new float[ny];
      } catch (Exception exception1) {
        throw exception1;
      }
      try {
        if (this.weightZ.length != nz)
          this.weightZ = new float[nz];
      } catch (Exception exception) {
        throw exception;
      }
      float maxWeight = 0.9995F;
      // only the lower edge is damped along this axis
      for (int i = 0; i < ny; i++) {
        this.weightY[i] = 1.0F;
        if (names == null)
          break;
        if (i < borderSize) {
          double offsetFromEdge = (borderSize - i);
          double ratio = edgeFalloffLength * offsetFromEdge;
          double exponent = ratio * ratio;
          this.weightY[i] = (float)Math.exp(-exponent);
        }
      }
      for (int j = 0; j < nx; j++) {
        this.weightX[j] = 1.0F;
        if (names == null)
          break;
        if (j < borderSize) {
          double offsetFromEdge = (borderSize - j);
          double ratio = edgeFalloffLength * offsetFromEdge;
          double exponent = ratio * ratio;
          this.weightX[j] = (float)Math.exp(-exponent);
        }
        if (j >= nx - borderSize) {
          double offsetFromBorder = (j - (nx - borderSize - 1));
          double ratio = edgeFalloffLength * offsetFromBorder;
          double exponent = ratio * ratio;
          this.weightX[j] = (float)Math.exp(-exponent);
        }
      }
      for (int k = 0; k < nz; k++) {
        this.weightZ[k] = 1.0F;
        if (names == null)
          return;
        if (k < borderSize) {
          double offsetFromEdge = (borderSize - k);
          double ratio = edgeFalloffLength * offsetFromEdge;
          double exponent = ratio * ratio;
          this.weightZ[k] = (float)Math.exp(-exponent);
        }
        if (k >= nz - borderSize) {
          double offsetFromBorder = (k - (nz - borderSize - 1));
          double ratio = edgeFalloffLength * offsetFromBorder;
          double exponent = ratio * ratio;
          this.weightZ[k] = (float)Math.exp(-exponent);
        }
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }
}
