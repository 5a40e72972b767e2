package com.BrasaLin.Refraction.Tomography.VNS;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * The result of a VNS tomography: numX by numY nodes on a rotated grid (origin, spacing, angle),
 * each with its surface elevation and a profile of velocities and slownesses at the depths below
 * the surface (depths, increasing). selectNode() and sampleAt() leave the position in pointX,
 * pointY and the profile (elevations, velocities, slownesses) in the profile arrays.
 */
public class TomographySection
{
	protected int numX;
	protected int numY;
	protected double originX;
	protected double originY;
	protected double spacing;
	protected double angle;
	protected float[][] elevations;
	protected float[] depths;
	protected float[][][] velocity;
	protected float[][][] slowness;

	public double pointX;
	public double pointY;
	public float[] profileElevation;
	public float[] profileVelocity;
	public float[] profileSlowness;

	public TomographySection(int numX, int numY, float[] depths, double originX, double originY, double spacing, double angle)
	{
		this.numX = Math.max(1, numX);
		this.numY = Math.max(1, numY);
		// Copied, so later changes to the caller's array leave the depths unchanged.
		this.depths = depths.clone();
		this.originX = originX;
		this.originY = originY;
		this.spacing = (spacing > 0.0) ? spacing : 1.0;
		this.angle = angle;
		int nz = this.depths.length;
		elevations = new float[this.numX][this.numY];
		velocity = new float[this.numX][this.numY][nz];
		slowness = new float[this.numX][this.numY][nz];
		profileElevation = new float[nz];
		profileVelocity = new float[nz];
		profileSlowness = new float[nz];
	}

	public int getNumX() { return numX; }
	public int getNumY() { return numY; }
	public float[][] getElevations() { return elevations; }
	public float[] getDepths() { return depths; }
	public float[][][] getVelocity() { return velocity; }
	public float[][][] getSlowness() { return slowness; }

	/** Sets the velocity profile of a node; the slownesses (ms per unit) follow from it. */
	public void setProfile(int i, int j, float elevation, float[] velocities)
	{
		elevations[i][j] = elevation;
		// Stops at the shorter array; further depths keep their earlier values.
		for (int k = 0; k < depths.length && k < velocities.length; k++)
		{
			velocity[i][j][k] = velocities[k];
			// 1000 / velocity: 2000 units per second gives 0.5 ms per unit. A zero velocity gives
			// slowness 0, not infinity.
			slowness[i][j][k] = (velocities[k] != 0.0f) ? 1000.0f / velocities[k] : 0.0f;
		}
	}

	/** World position of node (i, j) into pointX, pointY, and its profile into the profile arrays. */
	public void selectNode(int i, int j)
	{
		try
		{
			double cos = Math.cos(angle), sin = Math.sin(angle);
			// Node (i, j) rotated by angle about the origin; the position uses i and j as given,
			// the profile the clamped node.
			double u = i * spacing, v = j * spacing;
			pointX = originX + u * cos - v * sin;
			pointY = originY + u * sin + v * cos;
			int ci = Math.max(0, Math.min(numX - 1, i));
			int cj = Math.max(0, Math.min(numY - 1, j));
			for (int k = 0; k < depths.length; k++)
			{
				profileElevation[k] = elevations[ci][cj] - depths[k];
				profileVelocity[k] = velocity[ci][cj][k];
				profileSlowness[k] = slowness[ci][cj][k];
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/**
	 * Profile at a world position, bilinear between the four nodes around it.
	 * @param withElevation fill profileElevation
	 * @param withVelocity fill profileVelocity
	 * @param withSlowness fill profileSlowness
	 * @param clamp positions outside the grid take the nearest edge node (otherwise the profile is left unchanged)
	 */
	public void sampleAt(double x, double y, boolean withElevation, boolean withVelocity, boolean withSlowness, boolean clamp)
	{
		try
		{
			pointX = x;
			pointY = y;
			double cos = Math.cos(angle), sin = Math.sin(angle);
			double dx = x - originX, dy = y - originY;
			// Inverse of the rotation in selectNode(): fractional node indices of the point.
			double fi = (dx * cos + dy * sin) / spacing;
			double fj = (-dx * sin + dy * cos) / spacing;
			// Outside the grid without clamp, pointX and pointY are already set but the profile
			// keeps its old values.
			if (!clamp && (fi < 0 || fj < 0 || fi > numX - 1 || fj > numY - 1)) return;
			fi = Math.max(0.0, Math.min(numX - 1, fi));
			fj = Math.max(0.0, Math.min(numY - 1, fj));
			int i0 = (int) fi, j0 = (int) fj;
			int i1 = Math.min(numX - 1, i0 + 1), j1 = Math.min(numY - 1, j0 + 1);
			// fi 2.25, fj 0.5 give a 0.25, b 0.5, and weights 0.375, 0.125, 0.375, 0.125.
			float a = (float) (fi - i0), b = (float) (fj - j0);
			float w00 = (1 - a) * (1 - b), w10 = a * (1 - b), w01 = (1 - a) * b, w11 = a * b;
			// Computed even when withElevation is false.
			float elev = w00 * elevations[i0][j0] + w10 * elevations[i1][j0] + w01 * elevations[i0][j1] + w11 * elevations[i1][j1];
			for (int k = 0; k < depths.length; k++)
			{
				if (withElevation) profileElevation[k] = elev - depths[k];
				if (withVelocity) profileVelocity[k] = w00 * velocity[i0][j0][k] + w10 * velocity[i1][j0][k] + w01 * velocity[i0][j1][k] + w11 * velocity[i1][j1][k];
				if (withSlowness) profileSlowness[k] = w00 * slowness[i0][j0][k] + w10 * slowness[i1][j0][k] + w01 * slowness[i0][j1][k] + w11 * slowness[i1][j1][k];
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
