package com.BrasaLin.WaveEquation;

public class WaveSolver2 {

	/*
	 * List of protected members
	 * weights Arrays used to store all the spatial
	 * 		absorption weights
	 * sizeX Size of the grid in the X dimension
	 * sizeY Size of the grid in the Y dimension
	 * sizeZ Size of the grid in the Z dimension
	 * damping Damping value
	 * pulseCenter Center of the pulse
	 * timeStep The length of a step in time
	 * time The current time
	 * source The source position in grid units
	 */
	protected float[] weightsX;
	protected float[] weightsY;
	protected float[] weightsZ;
	protected int sizeX;
	protected int sizeY;
	protected int sizeZ;
	protected double damping;
	protected double pulseCenter;
	protected double timeStep;
	public double time;
	protected int sourceX;
	protected int sourceY;
	protected int sourceZ;

	protected static long evaluationCount;

	/*
	 * Public constructor
	 * damping defaults to .9
	 * pulseCenter defaults to .02
	 * timeStep defaults to .00025
	 */
	public WaveSolver2() {

		weightsX = new float[2];
		weightsY = new float[2];
		weightsZ = new float[2];
		damping = .9;
		pulseCenter = .02;
		timeStep = .00025;

	}

	public void setSource(WaveGrid myGrid, double sourceX, double sourceY, double sourceZ, double time) {
		try {
			// Initialize Grid Size
			int gridSizeX = myGrid.getNx();
			int gridSizeY = myGrid.getNy();
			int gridSizeZ = myGrid.getNz();

			// Convert the actual offset into a grid unit offset
			sourceX -= myGrid.originX();
			sourceY -= myGrid.originY();
			sourceZ -= myGrid.originZ();

			this.time = 0;
			timeStep = .001 * time;

			this.sourceX = (int) (.5 + sourceX / myGrid.spacing()); // convert to grid units
			this.sourceX = Math.max(0, this.sourceX); // clip to grid
			this.sourceX = Math.min(gridSizeX - 1, this.sourceX);

			this.sourceY = (int) (.5 + (sourceZ) / myGrid.spacing()); // convert to grid units
			this.sourceY = Math.max(0, this.sourceY); // clip to grid
			this.sourceY = Math.min(gridSizeY - 1, this.sourceY);

			this.sourceZ = (int) (.5 + (sourceY) / myGrid.spacing()); // convert to grid units
			this.sourceZ = Math.max(0, this.sourceZ); // clip to grid
			this.sourceZ = Math.min(gridSizeZ - 1, this.sourceZ);

			// Initialize source values to 0
			myGrid.fillField(keys[2], 0.0f);
			myGrid.fillField(keys[5], 0.0f);
			myGrid.fillField(keys[13], 0.0f);

			float[][][] alpha = myGrid.getField(keys[3]);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void simulate(WaveGrid myGrid, double time) throws java.lang.Exception {
		try {
			// Initialize Grid Size
			int gridSizeX = myGrid.getNx();
			int gridSizeY = myGrid.getNy();
			int gridSizeZ = myGrid.getNz();

			float[][][] next = myGrid.getField(keys[4]);
			float[][][] current = myGrid.getField(keys[9]);
			float[][][] previous = myGrid.getField(keys[7]);

			// check to make sure all is kosher
			if (gridSizeX != weightsX.length) {
				throw new Exception(keys[14]);
			} else if (gridSizeY != weightsY.length) {
				throw new Exception(keys[18]);
			} else if (gridSizeZ != weightsZ.length) {
				throw new Exception(keys[18]);
			}

			// Number of steps to take:
			int numSteps = (int) (time * .001 / timeStep);
			for (int i = 0; i < numSteps; i++) {
				stepField(myGrid);
				this.time += timeStep; // increment time
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public static float gaussianPulse(double t) {
		try {
			// Parameters
			double w = 157.07963267948966; // freq of operation
			double beta = -Math.log(0.2) / 0.0016; // narrow-ish band
			double p0 = 0.02;

			double dp = Math.abs(p0 - t);
			double d = Math.cos(w * dp) * Math.exp(-beta * dp * dp);
			++evaluationCount;
			return (float) d;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Helper method to step the field for one time step.
	 * 
	 * @param myGrid
	 *            Grid holding the fields
	 */
	public void stepField(WaveGrid myGrid) {
		try {
			// Initialize Grid Size
			int gridSizeX = myGrid.getNx();
			int gridSizeY = myGrid.getNy();
			int gridSizeZ = myGrid.getNz();
			double dx = myGrid.spacing();

			float[][][] next = myGrid.getField(keys[12]);
			float[][][] current = myGrid.getField(keys[9]);
			float[][][] previous = myGrid.getField(keys[15]);
			float[][][] a = myGrid.getField(keys[7]);
			float[][][] s = myGrid.getField(keys[10]);
			float[][][] recabs = myGrid.getField(keys[16]);
			float[][][] recsrc = myGrid.getField(keys[1]);

			// Variables
			float alpha; // Alpha value (appled damping)
			float spd;
			float sub1;
			float sub2;
			float sub3;

			float maxZ = 0;

			// apply absorption weights for out-of-domain cells
			for (int cx = 0; cx < gridSizeX; cx++) {
				for (int cy = 0; cy < gridSizeZ; cy++) {
					float maxY = 0;
					for (int cz = 0; cz < gridSizeY; cz++) {
						alpha = weightsX[cx] * weightsY[cz] * weightsZ[cy];
						previous[cx][cy][cz] = current[cx][cy][cz];
						current[cx][cy][cz] = alpha * next[cx][cy][cz];
						maxZ = Math.max(maxZ, Math.abs(current[cx][cy][cz]));
						maxY = Math.max(maxY, Math.abs(current[cx][cy][cz]));
					}
				}
			}

			// simulate source
			previous[sourceX][sourceZ][sourceY] = 1000 * gaussianPulse(time);
			current[sourceX][sourceZ][sourceY] = 1000 * gaussianPulse(time);

			double dt = timeStep;
			double courant = dt / dx;
			// update non-boundary cells
			for (int cx = 1; cx < gridSizeX - 1; cx++) {
				for (int cy = 1; cy < gridSizeZ - 1; cy++) {
					for (int cz = 1; cz < gridSizeY - 1; cz++) {

						spd = (s[cx][cy][cz]);
						spd = (float) (spd * spd * courant * courant); // squared speed times courant squared
						sub1 = (2 * current[cx][cy][cz] - previous[cx][cy][cz]);
						sub2 = (current[cx + 1][cy][cz] - 2 * current[cx][cy][cz] + current[cx - 1][cy][cz]);
						sub3 = (current[cx][cy + 1][cz] - 2 * current[cx][cy][cz] + current[cx][cy - 1][cz]);
						next[cx][cy][cz] = (sub1 + spd * (sub2 + sub3 +
								(current[cx][cy][cz + 1] - 2 * current[cx][cy][cz] + current[cx][cy][cz - 1])));

						if (cx == sourceX && cy == sourceZ) {

						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stepFieldHigherOrder(WaveGrid myGrid) {
		try {
			// Initialize Grid Size
			int gridSizeX = myGrid.getNx();
			int gridSizeY = myGrid.getNy();
			int gridSizeZ = myGrid.getNz();
			double dx = myGrid.spacing();

			float[][][] next = myGrid.getField(keys[11]);
			float[][][] current = myGrid.getField(keys[6]);
			float[][][] previous = myGrid.getField(keys[8]);
			float[][][] a = myGrid.getField(keys[9]);
			float[][][] s = myGrid.getField(keys[10]);
			float[][][] f = myGrid.getField(keys[17]);
			float[][][] recabs = myGrid.getField(keys[0]);

			// Variables
			float alpha; // Alpha value (appled damping)

			float maxZ = 0;

			// apply absorption weights for out-of-domain cells
			for (int cx = 0; cx < gridSizeX; cx++) {
				for (int cy = 0; cy < gridSizeY; cy++) {
					for (int cz = 0; cz < gridSizeZ; cz++) {
						alpha = weightsX[cx] * weightsY[cy] * weightsZ[cz];
						previous[cx][cz][cy] = current[cx][cz][cy];
						current[cx][cz][cy] = alpha * next[cx][cz][cy];
						maxZ = Math.max(maxZ, Math.abs(current[cx][cz][cy]));
					}
				}
			}

			double dt = timeStep;
			double courant = dt / dx;

			float beta = 0f;
			float d = .25f;

			// update non-boundary cells
			for (int cx = 2; cx < gridSizeX - 2; cx++) {
				for (int cy = 2; cy < gridSizeY - 2; cy++) {
					for (int cz = 2; cz < gridSizeZ - 2; cz++) {
						float spd;
						spd = (s[cx][cz][cy]);

						next[cx][cz][cy] = (float) (2 * current[cx][cz][cy] - previous[cx][cz][cy]
								+ spd * spd * courant * courant * (2 * (d - beta) / (dx * dx)
										* (a[cx + 1][cz][cy] - 2 * a[cx][cz][cy] + a[cx - 1][cz][cy]
												+ current[cx + 1][cz][cy] - 2 * current[cx][cz][cy]
												+ current[cx - 1][cz][cy]
												+ a[cx][cz][cy + 1] - 2 * a[cx][cz][cy]
												+ a[cx][cz][cy - 1]
												+ current[cx][cz][cy + 1] - 2 * current[cx][cz][cy]
												+ current[cx][cz][cy - 1])));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Generates the various weights for the simulationboundary.
	 *
	 * @param borderSize border weight size
	 */
	public void initAbsorbingLayers(WaveGrid myGrid, int borderSize, double slope) {

		try {
			int gridSizeX = myGrid.getNx();
			int gridSizeY = myGrid.getNy();
			int gridSizeZ = myGrid.getNz();
			if (weightsX.length != gridSizeX) {
				weightsX = new float[gridSizeX];
			}
			if (weightsY.length != gridSizeY) {
				weightsY = new float[gridSizeY];
			}
			if (weightsZ.length != gridSizeZ) {
				weightsZ = new float[gridSizeZ];
			}

			final float c = 0.9995f;

			// Y weights only fall off at the low border
			for (int i = 0; i < gridSizeY; i++) {
				weightsY[i] = 1.0f;

				if (i < borderSize) {
					weightsY[i] = (float) Math.exp(-(slope * (borderSize - i)) * (slope * (borderSize - i)));
				}
			}

			for (int i = 0; i < gridSizeX; i++) {
				weightsX[i] = 1.0f;

				if (i < borderSize) {
					weightsX[i] = (float) Math.exp(-(slope * (borderSize - i)) * (slope * (borderSize - i)));
				}

				if (i >= gridSizeX - borderSize) {
					weightsX[i] = (float) Math.exp(-(slope * (i - (gridSizeX - borderSize - 1)))
							* (slope * (i - (gridSizeX - borderSize - 1))));
				}
			}

			for (int i = 0; i < gridSizeZ; i++) {
				weightsZ[i] = 1.0f;

				if (i < borderSize) {
					weightsZ[i] = (float) Math.exp(-(slope * (borderSize - i)) * (slope * (borderSize - i)));
				}

				if (i >= gridSizeZ - borderSize) {
					weightsZ[i] = (float) Math.exp(-(slope * (i - (gridSizeZ - borderSize - 1)))
							* (slope * (i - (gridSizeZ - borderSize - 1))));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private static final String[] keys;
	static {
		String[] table = new String[19];
		java.util.Arrays.fill(table, "");
		int idx = 0;
		String encoded = "";

		int encodedLength = encoded.length();
		int chunkLength = 7;
		int pos = -1;
		int decodeKey = 30;
		boolean lastPart = false;
		char[] charArray;
		while (encodedLength > 0) {
			pos++;
			charArray = encoded.substring(pos, pos + chunkLength).toCharArray();
			for (int charIdx = 0; charIdx < charArray.length; charIdx++) {
				char xorValue = 0;
				switch (charIdx % 7) {
				case 0:
					xorValue = 50;
					break;
				case 1:
					xorValue = 59;
					break;
				case 2:
					xorValue = 124;
					break;
				case 3:
					xorValue = 31;
					break;
				case 4:
					xorValue = 112;
					break;
				case 5:
					xorValue = 73;
					break;
				default:
					xorValue = 19;
				}
				charArray[charIdx] = (char) (charArray[charIdx] ^ (decodeKey ^ xorValue));
			}
			table[idx++] = new String(charArray).intern();
			pos += chunkLength;
			if (pos < encodedLength) {
				chunkLength = encoded.charAt(pos);
			} else if (!lastPart) {
				// switch to the second encoded block
				encoded = "";
				encodedLength = encoded.length();
				chunkLength = 5;
				pos = -1;
				decodeKey = 74;
				lastPart = true;
			} else {
				break;
			}
		}

		keys = table;
		evaluationCount = 0;
	}
}
