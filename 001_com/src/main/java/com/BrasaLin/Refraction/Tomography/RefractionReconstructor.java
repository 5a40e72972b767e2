package com.BrasaLin.Refraction.Tomography;

public class RefractionReconstructor {
    
    protected int sizeX = 0, sizeY = 0, sizeZ = 0;          // dans les 3 directions
    protected float refraction[][][];                       // indice de refraction
    protected float weights[][][];                          // poids de chaque valeur d'indice
    protected float speed[][][], density[][][];             // vitesse et densite
    protected float lowerBound[][], upperBound[][];
    protected float estimate[][][];                         // valeurs reconstruites, par blocs
    protected float confidence[][][];                       // poids associes aux valeurs reconstruites
    protected float smoothed[][][];                         // valeurs reconstruites et lissees
    protected float savedConfidence[][][];
    protected boolean isFixed[][][];                        // aucune mesure dans le bloc
    
    protected int blockSize;
    protected int blockCountX, blockCountY;                 // decoupage de l'espace en blocs
    protected float threshold = 10.0f;                                   // poid ncessaire pour fixer une valeur
    protected float meanWeight = 1.0f;
    protected float residual = 9.0f;
    protected int iterations = 1, mode = 1;
    protected float[] kernelXY, kernelZ;
    protected double maxWeight = 0;
    
    public void initialize (TomographyInput input, int blockSize, int numIterations) {
        
        try {
            iterations = numIterations;
            this.blockSize = Math.max (3, blockSize);
            
            sizeX = input.getSizeX ();
            sizeY = input.getSizeY ();
            sizeZ = input.getSizeZ ();
            lowerBound = input.getLowerBound ();
            upperBound = input.getUpperBound ();
            refraction = input.getRefraction ();
            weights = input.getWeights ();
            speed = input.getSpeed ();
            density = input.getDensity ();
            
            blockCountX = 1 + sizeX / this.blockSize;
            blockCountY = 1 + sizeY / this.blockSize;
            
            estimate = new float[blockCountX][blockCountY][sizeZ];
            confidence = new float[blockCountX][blockCountY][sizeZ];
            smoothed = new float[blockCountX][blockCountY][sizeZ];
            savedConfidence = new float[blockCountX][blockCountY][sizeZ];
            isFixed = new boolean[blockCountX][blockCountY][sizeZ];
            
            kernelXY = new float[Math.max (blockCountX + 1, blockCountY + 1)];
            kernelZ = new float[sizeZ];
            
            for (int i = 0; i < sizeZ; i++)
                kernelZ[i] = 0.1f / (0.1f + i);
            
            for (int i = 0; i < kernelXY.length; i++)
                kernelXY[i] = 0.5f / (0.5f + i);
            
        } catch (Exception  e) {
            e.printStackTrace ();
        }
    }
    
    public void reconstruct (int kernelXY, int kernelZ, float proportion, int mode) {
        try {
            System.out.println (messages[1] + mode + messages[0] + iterations);
            this.mode = mode;
            computeBlockEstimates ();
            propagate ();
            smoothEstimates (kernelXY, kernelZ);
            double r2 = 0;
            
            for (int x = 0; x < sizeX; x++)
                for (int y = 0; y < sizeY; y++)
                    for (int z = 0; z < sizeZ; z++)
                        r2 += density[x][y][z];
            
            residual = (float) (r2 / (sizeX * sizeY * sizeZ));
            float residualMean = this.residual / meanWeight;
            int n = 0;
            
            for (int x = 0; x < sizeX; x++) {
                for (int y = 0; y < sizeY; y++) {
                    for (int z = 0; z < sizeZ; z++) {
                        if (!(z <= upperBound[x][y]))
                            continue;
                        
                        int bx = x / blockSize, by = y / blockSize;
                        double w1 = residualMean * this.confidence[bx][by][z];
                        double w2 = this.estimate[bx][by][z];
                        double w3 = this.density[x][y][z];
                        double w4 = this.refraction[x][y][z];
                        w1 *= proportion;
                        w3 *= (1 - proportion);
                        double v = (w1 * w2 + w3 * w4) / (w1 + w3);
                        
                        if (Math.abs (v) < 1.0e-5f)
                            n++;
                        
                        if (Double.isNaN (v) || Double.isInfinite (v))
                            n++;
                        
                        this.speed[x][y][z] = (float) v;
                        this.weights[x][y][z] = (float) (w1 + w3);
                    }
                }
            }
            
            for (int x = 0; x < sizeX; x++)
                for (int y = 0; y < sizeY; y++)
                    for (int z = 0; z < sizeZ; z++) {
                        if (!(z <= upperBound[x][y]))
                            continue;
                        
                        double w1 = 0, w2 = 1.0e-20;
                        int x1 = Math.max (x - kernelXY, 0), x2 = Math.min (x + kernelXY, sizeX - 1);
                        int y1 = Math.max (y - kernelXY, 0), y2 = Math.min (y + kernelXY, sizeY - 1);
                        int z1 = Math.max (z - 0, 0), z2 = Math.min (z + 0, sizeZ - 1);
                        
                        for (int i = x1; i <= x2; i++) {
                            float w0 = 0.5f / (0.5f + Math.abs (i - x));
                            
                            for (int j = y1; j <= y2; j++) {
                                float w01 = 0.5f / (0.5f + Math.abs (j - y));
                                
                                for (int k = z1; k <= z2; k++) {
                                    if (!(k <= upperBound[i][j]))
                                        continue;
                                    
                                    float w02 = 0.5f / (0.5f + Math.abs (k - z));
                                    double w = w0 * w01 * w02 * this.weights[i][j][k];
                                    double v = this.speed[i][j][k];
                                    w1 += w * v;
                                    w2 += w;
                                }
                            }
                        }
                        
                        if (w2 > 1.0)
                            this.refraction[x][y][z] = (float) (w1 / w2);
                        
                        if (Math.abs (refraction[x][y][z]) < 1.0e-5f)
                            n++;
                        
                        if (Float.isNaN (refraction[x][y][z]) || Float.isInfinite (refraction[x][y][z]))
                            n++;
                    }
            
        } catch (Exception  e) {
            e.printStackTrace ();
        }
    }
    
    public void smoothEstimates (int kernelX, int kernelZ) {
        
        try {
            for (int k = 0; k < sizeZ; k++) {
                for (int i = 0; i < blockCountX; i++) {
                    for (int j = 0; j < blockCountY; j++) {
                        if (isFixed[i][j][k])
                            continue;
                        
                        int i1 = Math.max (i - kernelX, 0), i2 = Math.min (i + kernelX, blockCountX - 1);
                        int j1 = Math.max (j - kernelX, 0), j2 = Math.min (j + kernelX, blockCountY - 1);
                        int k1 = Math.max (k - kernelZ, 0), k2 = Math.min (k + kernelZ, sizeZ - 1);
                        double w1 = 0, w2 = 1.0e-20;
                        
                        for (int i0 = i1; i0 <= i2; i0++) {
                            float w0 = kernelXY[Math.abs (i0 - i)];
                            
                            for (int j0 = j1; j0 <= j2; j0++) {
                                float w01 = kernelXY[Math.abs (j0 - j)];
                                
                                for (int k0 = k1; k0 <= k2; k0++) {
                                    float w02 = this.kernelZ[Math.abs (k0 - k)];
                                    
                                    if (isFixed[i0][j0][k0])
                                        continue;
                                    
                                    double w = w0 * w01 * w02 * this.confidence[i0][j0][k0];
                                    double v = this.estimate[i0][j0][k0];
                                    w1 += w * v;
                                    w2 += w;
                                }
                            }
                        }
                        
                        this.smoothed[i][j][k] = (float) (w1 / w2);
                    }
                }
            }
            
            double w = 0;
            
            for (int k = 0; k < sizeZ; k++)
                for (int i = 0; i < blockCountX; i++)
                    for (int j = 0; j < blockCountY; j++) {
                        if (isFixed[i][j][k])
                            continue;
                        
                        estimate[i][j][k] = smoothed[i][j][k];
                        w += confidence[i][j][k];
                    }
            
            this.meanWeight = (float) (w / (sizeZ * blockCountX * blockCountY));
            
        } catch (Exception  e) {
            e.printStackTrace ();
        }
    }
    
    protected void propagate () {
        
        try {
            int z0 = findDepthLimit ();
            boolean done = false;
            int n = 25, depth = 0, mx = Math.min (blockCountX, blockCountY) / 3;
            
            while (!done) {
                done = true;
                boolean filled = false;
                saveState ();
                
                for (int k = z0; k < sizeZ; k++) {
                    for (int i = 0; i < blockCountX; i++) {
                        for (int j = 0; j < blockCountY; j++) {
                            if (!isFixed[i][j][k])
                                if (savedConfidence[i][j][k] < threshold) {
                                    boolean b = updateVoxel (i, j, k, n, depth);
                                    
                                    if (!b)
                                        done = false;
                                    else
                                        filled = true;
                                }
                        }
                    }
                }
                
                // une passe qui couvre toute la grille sans remplir de bloc laisse les suivantes identiques
                if (!filled && n >= Math.max (blockCountX, blockCountY) && depth >= sizeZ)
                    done = true;
                
                n += 42;
                depth++;
            }
            
            saveState ();
            
            for (int j = 0; j < blockCountY; j++) {
                for (int i = 0; i < blockCountX; i++) {
                    double d = smoothed[i][j][z0];
                    float att = mode == 1 ? 0.98f : 0.995f;
                    
                    for (int k = z0 - 1, n1 = 0; k >= 0; k--, n1++) {
                        if (n1 >= 4)
                            att = 1.0f;
                        
                        d *= att;
                        estimate[i][j][k] = (float) d;
                        confidence[i][j][k] = 1.01f * threshold;
                    }
                }
            }
            
        } catch (Exception  e) {
            e.printStackTrace ();
        }
    }
    
    protected boolean updateVoxel (int i0, int j0, int k0, int kSize, int kDepth) {
        
        try {
            if (isFixed[i0][j0][k0] || savedConfidence[i0][j0][k0] >= threshold)
                return true;
            
            double ww = 1.0e-10;
            double ww1 = 0;
            int xa1 = Math.max (i0 - kSize, 0);
            int xa2 = Math.min (i0 + kSize, blockCountX - 1);
            int ya1 = Math.max (j0 - kSize, 0);
            int ya2 = Math.min (j0 + kSize, blockCountY - 1);
            int za1 = Math.max (k0 - kDepth, 0);
            int za2 = Math.min (k0 + kDepth, sizeZ - 1);
            
            for (int u = xa1; u <= xa2; u++) {
                float w = kernelXY[Math.abs (u - i0)];
                
                for (int v = ya1; v <= ya2; v++) {
                    float w1 = kernelXY[Math.abs (v - j0)];
                    
                    for (int t = za1; t <= za2; t++) {
                        if (isFixed[u][v][t])
                            continue;
                        
                        if (!(savedConfidence[u][v][t] >= threshold))
                            continue;
                        
                        float w2 = kernelZ[Math.abs (t - k0)];
                        double ww0 = w * w1 * w2 * savedConfidence[u][v][t];
                        double u0 = smoothed[u][v][t];
                        ww1 += ww0 * u0;
                        ww += ww0;
                    }
                }
            }
            
            if (ww <= threshold)
                return false;
            
            estimate[i0][j0][k0] = (float) (ww1 / ww);
            confidence[i0][j0][k0] = 1.01f * threshold;
            return true;
            
        } catch (Exception  e) {
            e.printStackTrace ();
            return false;
        }
    }
    
    protected void smoothUnfixed () {
        
        try {
            saveState ();
            
            for (int i = 0; i < blockCountX; i++) {
                for (int j = 0; j < blockCountY; j++) {
                    for (int k = 0; k < sizeZ; k++) {
                        if (isFixed[i][j][k])
                            continue;
                        
                        if (!(savedConfidence[i][j][k] < threshold))
                            continue;
                        
                        float w1 = 1.0e-10f;
                        float w2 = 0;
                        int i1 = Math.max (i - 2, 0), i2 = Math.min (i + 2, blockCountX - 1);
                        int j1 = Math.max (j - 2, 0), j2 = Math.min (j + 2, blockCountY - 1);
                        
                        for (int i0 = i1; i0 <= i2; i0++) {
                            float w = 0.5f / (0.5f + Math.abs (i0 - i));
                            
                            for (int j0 = j1; j0 <= j2; j0++) {
                                float w0 = 0.5f / (0.5f + Math.abs (j0 - j));
                                
                                for (int k0 = 0; k0 < sizeZ; k0++) {
                                    if (isFixed[i0][j0][k0])
                                        continue;
                                    
                                    if (savedConfidence[i0][j0][k0] > threshold) {
                                        float w01 = 0.5f / (0.5f + Math.abs (k0 - k));
                                    }
                                }
                            }
                        }
                    }
                }
            }
            
        } catch (Exception  e) {
            e.printStackTrace ();
        }
    }
    
    protected int findDepthLimit () {
        
        try {
            int z0 = sizeZ;
            
            for (int i = 0; i < blockCountX; i++)
                for (int j = 0; j < blockCountY; j++) {
                    for (int k = 0; k < sizeZ; k++)
                        if (confidence[i][j][k] > threshold) {
                            z0 = Math.min (z0, k);
                            k = 10000;
                            
                            if (z0 == 0)
                                return 0;
                        }
                }
            
            return z0;
            
        } catch (Exception  e) {
            e.printStackTrace ();
        }
        
        return 0;
    }
    
    protected void saveState () {
        
        try {
            for (int i = 0; i < blockCountX; i++) {
                for (int j = 0; j < blockCountY; j++) {
                    for (int k = 0; k < sizeZ; k++) {
                        smoothed[i][j][k] = estimate[i][j][k];
                        savedConfidence[i][j][k] = confidence[i][j][k];
                    }
                }
            }
            
        } catch (Exception  e) {
            e.printStackTrace ();
        }
    }
    
    protected void computeBlockEstimates () {
        
        try {
            maxWeight = 0;
            
            for (int i = 0; i < blockCountX; i++) {
                for (int j = 0; j < blockCountY; j++) {
                    for (int k = 0; k < sizeZ; k++) {
                        double w1 = 0, w2 = 1.0e-20;
                        int n888 = 0;
                        estimate[i][j][k] = 0;
                        confidence[i][j][k] = 1.0e-20f;
                        int x1 = i * blockSize;
                        int x2 = Math.min (x1 + blockSize - 1, sizeX - 1);
                        int y1 = j * blockSize;
                        int y2 = Math.min (y1 + blockSize - 1, sizeY - 1);
                        int z1 = Math.max (k - 0, 0);
                        int z2 = Math.min (k + 0, sizeZ - 1);
                        
                        for (int x = x1; x <= x2; x++)
                            for (int y = y1; y <= y2; y++)
                                for (int z = z1; z <= z2; z++)
                                    if (z <= upperBound[x][y]) {
                                        n888++;
                                        double w = density[x][y][z];
                                        w = w * 0.5 / (0.5f + Math.abs (z - k));
                                        double v = refraction[x][y][z];
                                        w1 += v * w;
                                        w2 += w;
                                    }
                        
                        isFixed[i][j][k] = n888 == 0;
                        estimate[i][j][k] = (float) (w1 / w2);
                        confidence[i][j][k] = (float) w2;
                        maxWeight = Math.max (maxWeight, w2);
                    }
                }
            }
            
        } catch (Exception  e) {
            e.printStackTrace ();
        }
    }
    
    private static final String[] messages;
    
    // decodage de la table des messages
    static {
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int length = packed.length ();
        char chunkLength = '\u0004';
        int offset = -1;
        
        while (packed.length() > 0) {
            offset++;
            char[] chars = packed.substring (offset, offset + chunkLength).toCharArray ();
            
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                
                switch (pos % 7) {
                    case 0:
                        key = 109;
                        break;
                    case 1:
                        key = 3;
                        break;
                    case 2:
                        key = 94;
                        break;
                    case 3:
                        key = 75;
                        break;
                    case 4:
                        key = 9;
                        break;
                    case 5:
                        key = 61;
                        break;
                    default:
                        key = 1;
                        break;
                }
                
                chars[pos] = (char) (chars[pos] ^ (75 ^ key));
            }
            
            decoded[count++] = new String (chars).intern ();
            
            if ((offset += chunkLength) < length) {
                chunkLength = packed.charAt (offset);
                continue;
            }
            
            break;
        }
        
        messages = decoded;
    }
}
