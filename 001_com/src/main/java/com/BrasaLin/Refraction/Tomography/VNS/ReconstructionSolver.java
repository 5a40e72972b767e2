/*
 * Builds a smoothed 3-D value grid (x, y, z) from weighted samples, treating each z index as a
 * horizontal slice. Either init method must run first: it stores the cell arrays and allocates the
 * coarse block arrays over blockSize-by-blockSize tiles. reconstruct then forms a weighted mean
 * per block and slice, fills weak blocks from stronger neighbours, smooths the block means, blends
 * every cell with its block, and smooths the cells back into reconstruction. filterSlices instead
 * interpolates each slice independently with GridInterpolator. The block steps share two array
 * pairs: mean and weightSum are the working copies, and smoothed and confidence are snapshots or
 * staging buffers that copyEstimates and smoothEstimates refresh.
 */
package com.BrasaLin.Refraction.Tomography.VNS;

import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Math.GridInterpolator;

public class ReconstructionSolver {
   protected int sizeX = 0;
   protected int sizeY = 0;
   protected int sizeZ = 0;
   /**
    * Cell values indexed [x][y][z]; filterSlices and reconstruct overwrite them in place.
    */
   protected float[][][] reconstruction;
   /**
    * Per-cell weights; reconstruct replaces them with the blended block-plus-sample weight before
    * its final smoothing.
    */
   protected float[][][] dataWeights;
   /**
    * Per-cell blend of each cell's value with its block mean, written by reconstruct and then read
    * as the source of its final neighbourhood smoothing.
    */
   protected float[][][] variance;
   /**
    * Per-cell sample weights; a cell with weight zero adds nothing to block means, and in
    * filterSlices only values above 0.1 count.
    */
   protected float[][][] samples;
   protected float[][] geometry;
   /**
    * Weighted mean per block and slice, indexed [blockX][blockY][z]; refined, extrapolated and
    * smoothed in place by reconstruct.
    */
   protected float[][][] mean;
   /**
    * Summed sample weight per block and slice, used as that block's confidence in every later
    * block step.
    */
   protected float[][][] weightSum;
   /**
    * Snapshot of mean taken by copyEstimates, and also the staging buffer for smoothEstimates, so
    * it is overwritten by whichever of the two runs last.
    */
   protected float[][][] smoothed;
   /**
    * Snapshot of weightSum taken by copyEstimates; refineEstimates reads it so blocks filled
    * during one pass do not act as sources until the next.
    */
   protected float[][][] confidence;
   /**
    * Per column (x, y): true when the column takes part in block means and in the final smoothing.
    */
   protected boolean[][] mask;
   /**
    * Side length of a block in cells, never below 3 after initialisation.
    */
   protected int blockSize;
   protected int blocksX;
   protected int blocksY;
   /**
    * Blocks whose weight is below this count as weak and get filled from neighbours; reconstruct
    * resets it into the range 5 to 10.
    */
   protected float confidenceThreshold = 10.0F;
   /**
    * Largest block weight found by computeEstimates over all blocks and slices.
    */
   protected float maxWeight = 0.0F;
   protected float averageValue = 1.0F;
   protected float averageSample = 9.0F;
   protected int iterations = 1;
   protected int mode = 1;
   /**
    * Distance weights for block smoothing, index = distance in blocks: 10/(2+d) gives 5 at d 0,
    * about 3.33 at d 1 and 2 at d 3.
    */
   protected float[] kernelWeights;
   /**
    * First and last slice holding any block with weight at least 1; slices outside this range are
    * extrapolated by refineEstimates.
    */
   protected int minSlice = 0;
   protected int maxSlice = 0;
   protected IProgressMonitor progressMonitor;
   /**
    * Text pieces looked up by index for console lines and progress messages, filled once by the
    * static initializer.
    */
   private static final String[] STRINGS;

   // Decodes the string table from two packed, XOR-encoded blobs.
   static {
      String[] decoded = new String[18];
      java.util.Arrays.fill(decoded, "");
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      int pieceLength = 16;
      int position = -1;
      int key = 32;
      boolean lastBlob = false;

      while (packedLength > 0) {
         position++;
         char[] chars = packed.substring(position, position + pieceLength).toCharArray();

         for (int index = 0; index < chars.length; index++) {
            int xorValue;
            switch (index % 7) {
               case 0:
                  xorValue = 4;
                  break;
               case 1:
                  xorValue = 110;
                  break;
               case 2:
                  xorValue = 106;
                  break;
               case 3:
                  xorValue = 57;
                  break;
               case 4:
                  xorValue = 57;
                  break;
               case 5:
                  xorValue = 68;
                  break;
               default:
                  xorValue = 45;
                  break;
            }

            chars[index] = (char)(chars[index] ^ (key ^ xorValue));
         }

         decoded[count++] = new String(chars).intern();
         if ((position += pieceLength) < packedLength) {
            pieceLength = packed.charAt(position);
         } else if (lastBlob) {
            break;
         } else {
            packed = "";
            packedLength = packed.length();
            pieceLength = 5;
            position = -1;
            key = 82;
            lastBlob = true;
         }
      }

      STRINGS = decoded;
   }

   /**
    * Takes sizes, mask, geometry and cell arrays from the volume, allocates a zeroed variance
    * array and the block arrays, and builds kernelWeights. Any exception is printed and swallowed,
    * leaving the fields assigned so far in place.
    */
   public void initFromVolume(VolumeData data, int blockSize, int iterations) {
      try {
         this.iterations = iterations;
         // A requested block size of 1 or 2 is raised to 3.
         this.blockSize = Math.max(3, blockSize);
         this.sizeX = data.getSizeX();
         this.sizeY = data.getSizeY();
         this.sizeZ = data.getSizeZ();
         this.mask = data.getMask();
         this.geometry = data.getGeometry();
         this.reconstruction = data.getReconstruction();
         this.dataWeights = data.getDataWeights();
         this.variance = new float[data.getSizeX()][data.getSizeY()][data.getSizeZ()];
         this.samples = data.getSamples();
         // Block counts round up with one extra: sizeX 10 with blockSize 3 gives 4 blocks, and
         // sizeX 9 also gives 4, where the last block covers no cells and keeps weight 1e-20.
         this.blocksX = 1 + this.sizeX / this.blockSize;
         this.blocksY = 1 + this.sizeY / this.blockSize;
         this.mean = new float[this.blocksX][this.blocksY][this.sizeZ];
         this.weightSum = new float[this.blocksX][this.blocksY][this.sizeZ];
         this.smoothed = new float[this.blocksX][this.blocksY][this.sizeZ];
         this.confidence = new float[this.blocksX][this.blocksY][this.sizeZ];
         // One entry longer than the larger block count, so any block distance within the grid
         // indexes the table safely.
         int kernelLength = Math.max(this.blocksX + 1, this.blocksY + 1);
         this.kernelWeights = new float[kernelLength];
         int index = 0;

         while (index < kernelLength) {
            this.kernelWeights[index] = 10.0F / (2.0F + (float)index);
            ++index;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Same setup as initFromVolume from raw arrays; the passed arrays are stored as references, so
    * later steps write into the caller's reconstruction and dataWeights, and the mask is derived
    * from samples here.
    */
   public void initFromArrays(
      int sizeX,
      int sizeY,
      int sizeZ,
      float[][] geometry,
      float[][][] reconstruction,
      float[][][] dataWeights,
      float[][][] samples,
      int blockSize,
      int iterations
   ) {
      try {
         this.iterations = iterations;
         this.blockSize = Math.max(3, blockSize);
         this.sizeX = sizeX;
         this.sizeY = sizeY;
         this.sizeZ = sizeZ;
         this.geometry = geometry;
         this.reconstruction = reconstruction;
         this.dataWeights = dataWeights;
         this.variance = new float[sizeX][sizeY][sizeZ];
         this.samples = samples;
         // A column is marked if any slice in it has a sample weight above zero; columns with none
         // stay false and are skipped by block means.
         this.mask = new boolean[sizeX][sizeY];

         // A column holds data where any of its cells has samples.
         for (int x = 0; x < sizeX; x++) {
            for (int y = 0; y < sizeY; y++) {
               for (int z = 0; z < sizeZ; z++) {
                  if (samples[x][y][z] > 0.0F) {
                     this.mask[x][y] = true;
                  }
               }
            }
         }

         this.blocksX = 1 + this.sizeX / this.blockSize;
         this.blocksY = 1 + this.sizeY / this.blockSize;
         this.mean = new float[this.blocksX][this.blocksY][this.sizeZ];
         this.weightSum = new float[this.blocksX][this.blocksY][this.sizeZ];
         this.smoothed = new float[this.blocksX][this.blocksY][this.sizeZ];
         this.confidence = new float[this.blocksX][this.blocksY][this.sizeZ];
         int kernelLength = Math.max(this.blocksX + 1, this.blocksY + 1);
         this.kernelWeights = new float[kernelLength];
         int index = 0;

         while (index < kernelLength) {
            this.kernelWeights[index] = 10.0F / (2.0F + (float)index);
            ++index;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Forwards a message to the progress monitor when one is set; monitor errors are printed, not
    * thrown.
    */
   protected void reportStatus(String message) {
      try {
         if (this.progressMonitor != null) {
            this.progressMonitor.setMessage_Level2(message);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Replaces each slice that has samples with a grid interpolated and smoothed from that slice
    * alone, then optionally forces every column to be non-increasing in z. Needs one init method
    * to have run first.
    */
   public void filterSlices(
      IProgressMonitor progressMonitor,
      int modelSize,
      double decayRate,
      int zKernelSize,
      float blendFactor,
      int mode,
      boolean sweepData,
      boolean computeIndividual
   ) {
      try {
         this.progressMonitor = progressMonitor;
         System.out.println(STRINGS[16] + mode + STRINGS[2] + this.iterations);
         System.out.println(STRINGS[3] + computeIndividual);
         this.mode = mode;
         GridInterpolator gridder = new GridInterpolator(this.sizeX, this.sizeY);

         for (int z = 0; z < this.sizeZ; z++) {
            // One interpolator is reused across slices, so it is reset before each slice to drop
            // the previous slice's samples.
            gridder.reset();

            for (int x = 0; x < this.sizeX; x++) {
               for (int y = 0; y < this.sizeY; y++) {
                  // Each cell's sample weight is passed with its value; cells at or below 0.1 are
                  // left out.
                  if (this.samples[x][y][z] > 0.1) {
                     gridder.addSample(x, y, this.reconstruction[x][y][z], this.samples[x][y][z]);
                  }
               }
            }

            // Slices with no qualifying sample keep their values and weights unchanged.
            if (gridder.sampleCount >= 1L) {
               double[][] grid = gridder.computeGrid(10, true);
               // smoothGrid runs on the same interpolator after computeGrid, and its grid is the
               // one copied back into every cell of the slice.
               grid = gridder.smoothGrid(modelSize, decayRate, true);

               for (int x = 0; x < this.sizeX; x++) {
                  for (int y = 0; y < this.sizeY; y++) {
                     this.reconstruction[x][y][z] = (float)grid[x][y];
                     this.dataWeights[x][y][z] = this.samples[x][y][z];
                  }
               }
            }
         }

         // Each cell is clamped to the one above it in z, so a column 5, 7, 4, 6 becomes 5, 5, 4,
         // 4.
         if (sweepData) {
            this.reportStatus(STRINGS[15]);

            // Make values non-increasing along the z axis.
            for (int x = 0; x < this.sizeX; x++) {
               for (int y = 0; y < this.sizeY; y++) {
                  for (int z = 1; z < this.sizeZ; z++) {
                     if (this.reconstruction[x][y][z] > this.reconstruction[x][y][z - 1]) {
                        this.reconstruction[x][y][z] = this.reconstruction[x][y][z - 1];
                     }
                  }
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Runs the full block pipeline on the current arrays: block means, filling of weak blocks,
    * block smoothing, a per-cell blend with block means, then distance-weighted smoothing back
    * into reconstruction, with an optional z sweep. It exits early, leaving reconstruction
    * unchanged, if block weights are all below 1.5 or refinement fails.
    */
   public void reconstruct(
      IProgressMonitor progressMonitor,
      int modelSize,
      double decayRate,
      int zKernelSize,
      float blendFactor,
      int mode,
      boolean sweepData,
      boolean computeIndividual
   ) {
      try {
         this.progressMonitor = progressMonitor;
         System.out.println(STRINGS[4] + mode + STRINGS[6] + this.iterations);
         System.out.println(STRINGS[14] + computeIndividual);
         this.mode = mode;
         this.reportStatus(STRINGS[1]);
         // Fills mean, weightSum and maxWeight, which decide whether the remaining steps run.
         this.computeEstimates();
         this.computeDisplayRange(STRINGS[7]);
         // Continues only when some block reached a total weight of 1.5.
         if (!(this.maxWeight < 1.5F)) {
            // Threshold is a fifth of the largest block weight kept within 5 to 10: maxWeight 30
            // gives 6, 100 gives 10 and 10 gives 5.
            this.confidenceThreshold = Math.min(this.maxWeight / 5.0F, 10.0F);
            this.confidenceThreshold = Math.max(5.0F, this.confidenceThreshold);
            this.reportStatus(STRINGS[17]);
            // Fails when no slice has a block of weight 1 or when weak blocks cannot all be filled
            // within the pass limit.
            if (this.refineEstimates()) {
               this.computeDisplayRange(STRINGS[0]);
               this.reportStatus(STRINGS[8]);
               // Block means are smoothed only after weak blocks have been filled and
               // extrapolated, so filled values take part.
               this.smoothEstimates(modelSize, zKernelSize);
               this.computeDisplayRange(STRINGS[11]);
               double sampleSum = 0.0;

               for (int x = 0; x < this.sizeX; x++) {
                  for (int y = 0; y < this.sizeY; y++) {
                     for (int z = 0; z < this.sizeZ; z++) {
                        sampleSum += this.samples[x][y][z];
                     }
                  }
               }

               this.averageSample = (float)(sampleSum / (this.sizeX * this.sizeY * this.sizeZ));
               // A cell's own weight is its sample weight scaled by the cell count of a block,
               // putting it on the same scale as a full block sum.
               float blockArea = this.blockSize * this.blockSize;
               int invalidCount = 0;
               this.reportStatus(STRINGS[10]);
               int fallbackCount = 0;

               // Blend each cell with the estimate of its block.
               for (int x = 0; x < this.sizeX; x++) {
                  for (int y = 0; y < this.sizeY; y++) {
                     for (int z = 0; z < this.sizeZ; z++) {
                        int blockX = x / this.blockSize;
                        int blockY = y / this.blockSize;
                        float blockWeight = this.weightSum[blockX][blockY][z];
                        float blockMean = this.mean[blockX][blockY][z];
                        float sampleWeight = blockArea * this.samples[x][y][z];
                        float value = this.reconstruction[x][y][z];
                        if (sampleWeight < 1.0F) {
                           invalidCount++;
                        }

                        // blendFactor trades block against cell: 0 keeps only the cell value, 1
                        // only the block mean.
                        blockWeight *= blendFactor;
                        sampleWeight *= 1.0F - blendFactor;
                        // Example with blockSize 3, samples 0.5, blendFactor 0.25, block weight
                        // 20, mean 1500 and value 1800: weights 5 and 3.375 give (7500 + 6075) /
                        // 8.375, about 1620.9. With both weights zero the result is NaN.
                        float blended = (blockWeight * blockMean + sampleWeight * value) / (blockWeight + sampleWeight);
                        if (Math.abs(blended) < 1.0E-5F) {
                           invalidCount++;
                        }

                        if (Float.isNaN(blended) || Float.isInfinite(blended)) {
                           invalidCount++;
                        }

                        this.variance[x][y][z] = blended;
                        // The combined weight replaces dataWeights and becomes the per-neighbour
                        // weight in the final smoothing below.
                        this.dataWeights[x][y][z] = blockWeight + sampleWeight;
                     }
                  }
               }

               double[] maxWeights = new double[this.sizeZ];
               double[] maxSamples = new double[this.sizeZ];

               for (int x = 0; x < this.sizeX; x++) {
                  for (int y = 0; y < this.sizeY; y++) {
                     for (int z = 0; z < this.sizeZ; z++) {
                        maxWeights[z] = Math.max(maxWeights[z], this.dataWeights[x][y][z]);
                        maxSamples[z] = Math.max(maxSamples[z], this.samples[x][y][z]);
                     }
                  }
               }

               this.reportStatus(STRINGS[12]);
               // Model size is held to 1 to 10 so the kernel radius below never exceeds the
               // 120-entry decay table.
               modelSize = Math.max(modelSize, 1);
               modelSize = Math.min(modelSize, 10);
               double[] decay = new double[120];
               // Chosen so decay[modelSize] equals decayRate: decayRate 0.5 and modelSize 2 give
               // decay 1, 0.707, 0.5 and 0.25 at distances 0, 1, 2 and 4.
               double decayConstant = -Math.log(decayRate) / modelSize;

               for (int index = 0; index < decay.length; index++) {
                  decay[index] = Math.exp(-decayConstant * index);
               }

               for (int x = 0; x < this.sizeX; x++) {
                  int percent = (int)(100.0 * x / this.sizeX);
                  String message = String.format(STRINGS[9], percent);
                  this.reportStatus(message);

                  for (int y = 0; y < this.sizeY; y++) {
                     // Unmarked columns keep their current values unless individual computation is
                     // requested.
                     if (!computeIndividual && !this.mask[x][y]) {
                        continue;
                     }

                     for (int z = 0; z < this.sizeZ; z++) {
                        // Radius grows with model size between 4 and 12 cells: modelSize 1 gives
                        // 4, 3 gives 8, and 5 or more gives 12.
                        int radius = Math.max(4, 2 + 2 * modelSize);
                        radius = Math.min(radius, 12);
                        int xStart = Math.max(x - radius, 0);
                        int xEnd = Math.min(x + radius, this.sizeX - 1);
                        int yStart = Math.max(y - radius, 0);
                        int yEnd = Math.min(y + radius, this.sizeY - 1);
                        int zStart = Math.max(z - zKernelSize, 0);
                        int zEnd = Math.min(z + zKernelSize, this.sizeZ - 1);
                        double weightedSum = 0.0;
                        // A tiny starting total avoids division by zero; the averaging reads
                        // variance and writes reconstruction, so updated cells never feed their
                        // neighbours.
                        double weightTotal = 1.0E-20F;

                        for (int nx = xStart; nx <= xEnd; nx++) {
                           for (int ny = yStart; ny <= yEnd; ny++) {
                              float weightX = (float)decay[Math.abs(nx - x)];
                              float weightY = (float)decay[Math.abs(ny - y)];
                              float weight = weightX * weightY * this.dataWeights[nx][ny][z];
                              // Each neighbour counts at least 1e-6, so zero-weight cells still
                              // contribute slightly.
                              weight = Math.max(weight, 1.0E-6F);
                              float neighbourValue = this.variance[nx][ny][z];
                              weightedSum += neighbourValue * weight;
                              weightTotal += weight;
                           }
                        }

                        // A cell is replaced only when its neighbourhood weight exceeds 1;
                        // otherwise it keeps its current value and is counted as a fallback.
                        if (weightTotal > 1.0) {
                           this.reconstruction[x][y][z] = (float)(weightedSum / weightTotal);
                        } else {
                           fallbackCount++;
                        }

                        if (Math.abs(this.reconstruction[x][y][z]) < 1.0E-5F) {
                           invalidCount++;
                        }

                        if (Float.isNaN(this.reconstruction[x][y][z])
                           || Float.isInfinite(this.reconstruction[x][y][z])) {
                           invalidCount++;
                        }
                     }
                  }
               }

               // Same z clamp as in filterSlices, applied to the smoothed result.
               if (sweepData) {
                  this.reportStatus(STRINGS[5]);

                  // Make values non-increasing along the z axis.
                  for (int x = 0; x < this.sizeX; x++) {
                     for (int y = 0; y < this.sizeY; y++) {
                        for (int z = 1; z < this.sizeZ; z++) {
                           if (this.reconstruction[x][y][z] > this.reconstruction[x][y][z - 1]) {
                              this.reconstruction[x][y][z] = this.reconstruction[x][y][z - 1];
                           }
                        }
                     }
                  }
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   protected void computeDisplayRange(String displayID) {
      try {
         for (int z = 0; z < this.sizeZ; z++) {
            double minMean = Double.MAX_VALUE;
            double maxMean = Double.MIN_VALUE;
            double minWeight = Double.MAX_VALUE;
            double maxWeightValue = Double.MIN_VALUE;

            for (int bx = 0; bx < this.blocksX; bx++) {
               for (int by = 0; by < this.blocksY; by++) {
                  minWeight = Math.min(this.weightSum[bx][by][z], minWeight);
                  maxWeightValue = Math.max(this.weightSum[bx][by][z], maxWeightValue);
                  minMean = Math.min(this.mean[bx][by][z], minMean);
                  maxMean = Math.max(this.mean[bx][by][z], maxMean);
               }
            }

            double inverseMin = 1000.0 / minMean;
            double inverseMax = 1000.0 / maxMean;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Smooths block means over x, y and z with distance and weight factors, writing results into
    * smoothed before copying them back into mean, so every block reads unsmoothed neighbours.
    * xSize and zSize are base radii in blocks and slices.
    */
   public void smoothEstimates(int xSize, int zSize) {
      try {
         for (int z = 0; z < this.sizeZ; z++) {
            double weightTotal = 0.0;
            double weightMax = 0.0;

            for (int bx = 0; bx < this.blocksX; bx++) {
               for (int by = 0; by < this.blocksY; by++) {
                  weightTotal += this.weightSum[bx][by][z];
                  weightMax = Math.max(weightMax, this.weightSum[bx][by][z]);
               }
            }

            for (int bx = 0; bx < this.blocksX; bx++) {
               for (int by = 0; by < this.blocksY; by++) {
                  // Blocks with little weight get a wider neighbourhood.
                  int extraRadius = (int)(weightMax / (0.01 + this.weightSum[bx][by][z]));
                  // Weak blocks get up to 30 extra blocks of radius: a block at the slice's
                  // largest weight adds 0, one at a quarter of it adds 3, and a near-empty block
                  // adds 30.
                  extraRadius = Math.min(extraRadius, 30);
                  extraRadius = Math.max(extraRadius, 0);
                  int radius = xSize + extraRadius;
                  int xStart = Math.max(bx - radius, 0);
                  int xEnd = Math.min(bx + radius, this.blocksX - 1);
                  int yStart = Math.max(by - radius, 0);
                  int yEnd = Math.min(by + radius, this.blocksY - 1);
                  int zStart = Math.max(z - zSize, 0);
                  int zEnd = Math.min(z + zSize, this.sizeZ - 1);
                  float totalWeight = 1.0E-20F;
                  float weightedSum = 0.0F;

                  for (int nx = xStart; nx <= xEnd; nx++) {
                     float weightX = this.kernelWeights[Math.abs(nx - bx)];

                     for (int ny = yStart; ny <= yEnd; ny++) {
                        float weightY = this.kernelWeights[Math.abs(ny - by)];

                        for (int nz = zStart; nz <= zEnd; nz++) {
                           // Slice weight falls off sharply: 1 at the same slice, about 0.091 one
                           // slice away and about 0.048 two away.
                           float weightZ = 0.1F / (0.1F + Math.abs(nz - z));
                           float weight = weightX * weightY * weightZ * this.weightSum[nx][ny][nz];
                           float value = this.mean[nx][ny][nz];
                           weightedSum += weight * value;
                           totalWeight += weight;
                        }
                     }
                  }

                  // The tiny starting total makes a neighbourhood with no weight yield 0 instead
                  // of NaN.
                  this.smoothed[bx][by][z] = weightedSum / totalWeight;
               }
            }
         }

         double weightTotal = 0.0;

         for (int z = 0; z < this.sizeZ; z++) {
            for (int bx = 0; bx < this.blocksX; bx++) {
               for (int by = 0; by < this.blocksY; by++) {
                  // Copying back only after all slices are done keeps each slice's smoothing based
                  // on the original means.
                  this.mean[bx][by][z] = this.smoothed[bx][by][z];
                  weightTotal += this.weightSum[bx][by][z];
               }
            }
         }

         // Average block weight over every block and slice.
         this.averageValue = (float)(weightTotal / (this.sizeZ * this.blocksX * this.blocksY));
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Fills weak blocks in the covered slice range from confident neighbours, widening the search
    * each pass, then extrapolates beyond the range. Returns false if no slice is covered, if
    * filling needs too many passes, or on error.
    */
   protected boolean refineEstimates() {
      try {
         this.findSliceRange();
         // findSliceRange leaves minSlice at 10000 and maxSlice at 0 when no block has weight 1,
         // which makes this test fail.
         if (this.minSlice > this.maxSlice) {
            return false;
         }

         boolean changed = true;
         int radius = 25;
         int zRadius = 0;
         int pass = 0;

         // Widen the search radius until every low-confidence block could be filled.
         while (changed) {
            // Pass counting means at most nine passes run; if blocks are still unfilled after the
            // ninth, refinement fails.
            if (++pass >= 10) {
               return false;
            }

            changed = false;
            // Each pass reads a fresh snapshot, so blocks filled in the previous pass now count as
            // confident sources.
            this.copyEstimates();

            for (int z = this.minSlice; z <= this.maxSlice; z++) {
               for (int bx = 0; bx < this.blocksX; bx++) {
                  for (int by = 0; by < this.blocksY; by++) {
                     if (this.confidence[bx][by][z] < this.confidenceThreshold) {
                        // Reads the snapshot and writes mean and weightSum; any block that cannot
                        // yet be filled forces another, wider pass.
                        boolean updated = this.updateVoxelEstimate(bx, by, z, radius, zRadius);
                        if (!updated) {
                           changed = true;
                        }
                     }
                  }
               }
            }

            // Radius goes 25, 67, 109 and so on in blocks, while the z radius goes 0, 1, 2,
            // letting later passes also borrow from nearby slices.
            radius += 42;
            zRadius++;
         }

         // Makes the last pass's fills visible in smoothed before extrapolating from it.
         this.copyEstimates();
         this.reportStatus(STRINGS[13]);

         // Extrapolate above and below the covered slice range.
         for (int by = 0; by < this.blocksY; by++) {
            for (int bx = 0; bx < this.blocksX; bx++) {
               float value = this.smoothed[bx][by][this.maxSlice];
               float factor = 0.995F;
               // Above the last covered slice the value shrinks by 0.5 percent per slice, or 2
               // percent in mode 1, for four slices and then stays flat: in mode 1, 100 becomes
               // 98, 96.04, 94.12, 92.24, then 92.24 onward.
               if (this.mode == 1) {
                  factor = 0.98F;
               }

               int steps = 0;

               for (int z = this.maxSlice + 1; z < this.sizeZ; z++) {
                  if (steps >= 4) {
                     factor = 1.0F;
                  }

                  value *= factor;
                  this.mean[bx][by][z] = value;
                  steps++;
               }

               // Below the first covered slice the value grows in the same way: in mode 1, 100
               // becomes 102, 104.04, 106.12, 108.24, then stays at 108.24.
               value = this.smoothed[bx][by][this.minSlice];
               float upFactor = 1.005F;
               if (this.mode == 1) {
                  upFactor = 1.02F;
               }

               steps = 0;

               for (int z = this.minSlice - 1; z >= 0; z--) {
                  if (steps >= 4) {
                     upFactor = 1.0F;
                  }

                  value *= upFactor;
                  this.mean[bx][by][z] = value;
                  steps++;
               }
            }
         }

         return true;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Fills one weak block with the confidence-weighted mean of confident snapshot blocks within
    * xRadius blocks in x and y and zRadius slices in z. Returns true when the block is already
    * confident or gets filled, false when the neighbours hold too little weight.
    */
   protected boolean updateVoxelEstimate(int xVal, int yVal, int zVal, int xRadius, int zRadius) {
      try {
         if (this.confidence[xVal][yVal][zVal] >= this.confidenceThreshold) {
            return true;
         }

         // The tiny starting total keeps the division defined; it does not by itself pass the test
         // below.
         float weightTotal = 1.0E-10F;
         float weightedSum = 0.0F;
         int xStart = Math.max(xVal - xRadius, 0);
         int xEnd = Math.min(xVal + xRadius, this.blocksX - 1);
         int yStart = Math.max(yVal - xRadius, 0);
         int yEnd = Math.min(yVal + xRadius, this.blocksY - 1);
         int zStart = Math.max(zVal - zRadius, 0);
         int zEnd = Math.min(zVal + zRadius, this.sizeZ - 1);

         for (int nx = xStart; nx <= xEnd; nx++) {
            for (int ny = yStart; ny <= yEnd; ny++) {
               for (int nz = zStart; nz <= zEnd; nz++) {
                  if (this.confidence[nx][ny][nz] >= this.confidenceThreshold) {
                     float weight = this.confidence[nx][ny][nz];
                     float value = this.smoothed[nx][ny][nz];
                     weightedSum += weight * value;
                     weightTotal += weight;
                  }
               }
            }
         }

         // Neighbours must together exceed the threshold: with threshold 6, a single source of
         // weight 6 fails while one of weight 7 succeeds.
         if (weightTotal <= this.confidenceThreshold) {
            return false;
         }

         this.mean[xVal][yVal][zVal] = weightedSum / weightTotal;
         // Setting the weight just above the threshold makes the block a confident source once the
         // next snapshot is taken.
         this.weightSum[xVal][yVal][zVal] = 1.01F * this.confidenceThreshold;
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   protected void fillLowConfidence() {
      try {
         this.copyEstimates();
         int radius = 2;

         for (int bx = 0; bx < this.blocksX; bx++) {
            for (int by = 0; by < this.blocksY; by++) {
               for (int z = 0; z < this.sizeZ; z++) {
                  if (this.confidence[bx][by][z] < this.confidenceThreshold) {
                     float weightTotal = 1.0E-10F;
                     float weightedSum = 0.0F;
                     int xStart = Math.max(bx - radius, 0);
                     int xEnd = Math.min(bx + radius, this.blocksX - 1);
                     int yStart = Math.max(by - radius, 0);
                     int yEnd = Math.min(by + radius, this.blocksY - 1);

                     for (int nx = xStart; nx <= xEnd; nx++) {
                        float weightX = 0.5F / (0.5F + Math.abs(nx - bx));

                        for (int ny = yStart; ny <= yEnd; ny++) {
                           float weightY = 0.5F / (0.5F + Math.abs(ny - by));

                           for (int nz = 0; nz < this.sizeZ; nz++) {
                              if (this.confidence[nx][ny][nz] > this.confidenceThreshold) {
                                 float weightZ = 0.5F / (0.5F + Math.abs(nz - z));
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Scans all blocks for slices with weight at least 1 and records the lowest and highest such
    * slice.
    */
   protected void findSliceRange() {
      try {
         // Start values that any covered slice replaces, so an empty result shows as minSlice
         // greater than maxSlice.
         this.minSlice = 10000;
         this.maxSlice = 0;

         for (int bx = 0; bx < this.blocksX; bx++) {
            for (int by = 0; by < this.blocksY; by++) {
               for (int z = 0; z < this.sizeZ; z++) {
                  if (this.weightSum[bx][by][z] >= 1.0F) {
                     this.minSlice = Math.min(this.minSlice, z);
                     this.maxSlice = Math.max(this.maxSlice, z);
                  }
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Snapshots mean into smoothed and weightSum into confidence for every block and slice.
    */
   protected void copyEstimates() {
      try {
         for (int bx = 0; bx < this.blocksX; bx++) {
            for (int by = 0; by < this.blocksY; by++) {
               for (int z = 0; z < this.sizeZ; z++) {
                  this.smoothed[bx][by][z] = this.mean[bx][by][z];
                  this.confidence[bx][by][z] = this.weightSum[bx][by][z];
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Computes, for each block and slice, the sample-weighted mean of reconstruction over the
    * block's marked columns, and records its total weight and the overall maximum weight.
    */
   protected void computeEstimates() {
      try {
         this.maxWeight = 0.0F;

         for (int bx = 0; bx < this.blocksX; bx++) {
            for (int by = 0; by < this.blocksY; by++) {
               for (int z = 0; z < this.sizeZ; z++) {
                  // A tiny starting total avoids 0/0: a block with no marked columns or no sample
                  // weight gets mean 0 and weight 1e-20.
                  float weightTotal = 1.0E-20F;
                  float weightedSum = 0.0F;
                  this.mean[bx][by][z] = 0.0F;
                  this.weightSum[bx][by][z] = 1.0E-20F;
                  int xStart = bx * this.blockSize;
                  // Edge blocks are clipped to the grid, so they may hold fewer cells than
                  // blockSize squared, or none.
                  int xEnd = Math.min(xStart + this.blockSize - 1, this.sizeX - 1);
                  int yStart = by * this.blockSize;
                  int yEnd = Math.min(yStart + this.blockSize - 1, this.sizeY - 1);

                  for (int x = xStart; x <= xEnd; x++) {
                     for (int y = yStart; y <= yEnd; y++) {
                        if (this.mask[x][y]) {
                           float weight = this.samples[x][y][z];
                           float value = this.reconstruction[x][y][z];
                           weightedSum += value * weight;
                           weightTotal += weight;
                        }
                     }
                  }

                  // Example: two marked cells with values 1000 and 2000 and samples 1 and 3 give
                  // (1000 + 6000) / 4 = 1750, with weight 4.
                  this.mean[bx][by][z] = weightedSum / weightTotal;
                  this.weightSum[bx][by][z] = weightTotal;
                  this.maxWeight = Math.max(this.maxWeight, weightTotal);
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
