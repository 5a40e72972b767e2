/*
 * Turns the input ensemble's traces into paired output traces, then fills some of them with values
 * sampled from a wave simulation. runTomography sorts the input and copies each trace within the
 * offset limit twice into the output ensemble, along with its coordinate headers. It then builds a
 * grid from the shared velocity model around the last copied source position and sets up one of
 * three solver objects according to mode. It steps that solver nt times, recording one sample per
 * step at the receiver of every second output trace. Fields persist between runs, and each run
 * rewrites spacing.
 */
package com.BrasaLin.WaveEquation;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.VNS.VelocityModel;

public class RefractionSolver {

  // ensemble data
  protected  Ensemble
    baseEnsemble = new Ensemble(),
    outputEnsemble = new Ensemble(),
    inputEnsemble = new Ensemble();

  // wave solver
  protected  WaveGrid grid = new WaveGrid();
  public  WaveSolver2 propagator  = new WaveSolver2();
  public  WaveSolver smoother = new WaveSolver();
  public  com.BrasaLin.WaveEquation.Interpolator interpolator = new com.BrasaLin.WaveEquation.Interpolator();

  /**
   * Offsets at or above limit are skipped, and limit / gridSpacing also sets the grid's horizontal
   * half-width in nodes.
   */
  public  double limit = 1000.0;
  /**
   * Divided by each trace's sample interval to give nt: 300 / 4 keeps 75 samples and runs 75
   * solver steps.
   */
  public  double timeWindow = 300.0;
  public  double gridSpacing = 50.0;
  /**
   * Requested solver sub-step; runTomography replaces it with dt or with dt divided by a whole
   * number, so a second run starts from the adjusted value.
   */
  public  double spacing = 1 / 4.0;
  /**
   * Extra grid nodes added on each horizontal side and below the model; also passed as the layer
   * width when a solver is initialised.
   */
  public  int padding = 10;
  /**
   * Selects the solver: 0 propagator, 1 smoother, 2 and 3 interpolator with runFor flag 0 or 1;
   * any other value leaves the grid unstepped while sampling still runs.
   */
  public  int mode = 0;

  /**
   * Callers fill the input ensemble through its getter before runTomography; each run clears and
   * rebuilds the output ensemble.
   */
  public  Ensemble getBaseEnsemble() { return baseEnsemble; }
  public  Ensemble getOutputEnsemble() { return outputEnsemble; }
  public  Ensemble getInputEnsemble() { return inputEnsemble; }
  public  com.BrasaLin.WaveEquation.WaveGrid getGrid() { return grid; }

public  void runTomography() {

  try {

  // copy trace data and headers from input to output
  inputEnsemble.sortDouble(0, keys[14], keys[12]);
  // Sorting first fixes trace order, which matters because each output pair's shot value comes
  // from the sorted index i, and that index also counts traces skipped later.
  outputEnsemble.clearTraces(false);

  // Each addEntry yields an int slot used below with getDouble or putDouble on that ensemble's
  // headers, so input and output slots are kept apart.
  int
    outputShot = outputEnsemble.dictionary().addEntry(keys[1], keys[5], DataType.Double),
    inputOffset = inputEnsemble.dictionary().addEntry(keys[14], keys[10], DataType.Double),
    outputOffset = outputEnsemble.dictionary().addEntry(keys[14], keys[10], DataType.Double),
    inputSourceX  = inputEnsemble .dictionary().addEntry(keys[4], keys[11], DataType.Double),
    outputSourceX = outputEnsemble.dictionary().addEntry(keys[15], keys[7], DataType.Double),
    inputSourceY  = inputEnsemble .dictionary().addEntry(keys[15], keys[3], DataType.Double),
    outputSourceY = outputEnsemble.dictionary().addEntry(keys[15], keys[13], DataType.Double),
    inputSourceZ  = inputEnsemble.dictionary().addEntry(keys[15], keys[6], DataType.Double),
    outputSourceZ = outputEnsemble.dictionary().addEntry(keys[15], keys[16], DataType.Double),
    inputReceiverX = inputEnsemble.dictionary().addEntry(keys[9], keys[7], DataType.Double),
    outputReceiverX = outputEnsemble.dictionary().addEntry(keys[17], keys[7], DataType.Double),
    inputReceiverY = inputEnsemble.dictionary().addEntry(keys[17], keys[13], DataType.Double),
    outputReceiverY = outputEnsemble.dictionary().addEntry(keys[17], keys[13], DataType.Double),
    inputReceiverZ = inputEnsemble.dictionary().addEntry(keys[17], keys[16], DataType.Double),
    outputReceiverZ = outputEnsemble.dictionary().addEntry(keys[17], keys[16], DataType.Double);

  // loop traces
  float[]
    trace = new float[2],
    buffer = new float[2];
  int nt = 20;
  float dt = 4;
  double minZ = Double.MAX_VALUE;
  double maxZ = -Double.MAX_VALUE;
  double sourceX = 0;
  double sourceY = 0;
  double sourceZ = 0;

  for (int i = 0; i < inputEnsemble.traceCount(); i++) {
    EnsembleTrace input = inputEnsemble.trace(i);
    // The array is reallocated only when the length changes, so traces of equal length reuse one
    // array.
    if (trace.length != input.data().length()) {
      trace = new float[input.data().length()];
    }
    input.data().copyToArray(trace);
    dt = input.data().getSampleInterval();

    // copy the first nt samples, zero-padded
    nt = (int) (0.5 + timeWindow / dt);
    // The buffer holds exactly nt samples: longer traces are cut and shorter ones end in zeros,
    // e.g. 50 samples with nt 75 leave samples 50 to 74 at zero.
    if (buffer.length != nt) {
      buffer = new float[nt];
    }
    for (int k = 0; k < buffer.length; k++) {
      buffer[k] = 0.0f;
    }
    for (int k = 0; k < Math.min(nt, trace.length); k++) {
      buffer[k] = trace[k];
    }

    // only traces below the limit are used
    double r = input.header().getDouble(inputOffset);
    // The negated test also drops traces whose offset is NaN, which a plain r >= limit test would
    // keep.
    if (!(r < limit)) continue;

    // two output traces per input trace, at i - 0.15 and i + 0.15
    for (int j = 0; j < 2; j++) {
      // For sorted index 7 the pair gets shot values 6.85 and 7.15; the second trace of each pair
      // lands at an odd output index, where samples are written later.
      double offset = i - .15;
      if (j == 1) offset = i + .15;
      EnsembleTrace output = outputEnsemble.addTrace();
      output.data().setSampleInterval(dt);
      output.data().insertArray(buffer, nt);
      // These are overwritten on every kept trace, so the grid centre and the solver source come
      // from the last trace that passed the limit.
      sourceX = input.header().getDouble(inputSourceX);
      sourceY = input.header().getDouble(inputSourceY);
      sourceZ = input.header().getDouble(inputSourceZ);
      // minZ and maxZ span the source and receiver elevations of all kept traces and set the
      // grid's vertical extent.
      minZ = Math.min(minZ, input.header().getDouble(inputSourceZ));
      minZ = Math.min(minZ, input.header().getDouble(inputReceiverZ));
      maxZ = Math.max(maxZ, input.header().getDouble(inputSourceZ));
      maxZ = Math.max(maxZ, input.header().getDouble(inputReceiverZ));
      output.header().putDouble(outputShot, offset);
      output.header().putDouble(
        outputSourceX, input.header().getDouble(
        inputSourceX
        )
      );
      output.header().putDouble(
        outputSourceY,
        input.header().getDouble(inputSourceY)
      );
      output.header().putDouble(
        outputSourceZ,
        input.header().getDouble(inputSourceZ)
      );
      output.header().putDouble(
        outputReceiverX,
        input.header().getDouble(
          inputReceiverX
        )
      );
      output.header().putDouble(
        outputReceiverY,
        input.header().getDouble(
          inputReceiverY
        )
      );
      output.header().putDouble(
        outputReceiverZ,
        input.header().getDouble(
          inputReceiverZ
        )
      );

      output.header().putDouble(
        outputOffset,
        input.header().getDouble(inputOffset)
      );
    }
  }

  // With padding 10, limit 1000 and gridSpacing 50, half is 10 + 20 = 30 and nx is 61, so the grid
  // spans 3000 units centred on the source in x and y.
  int half = padding + (int) (limit / gridSpacing);
  int nx = 1 + 2 * half;
  VelocityModel velocity = RefractionContext.getInstance().getVelocityModel();
  float[] regionDepths = velocity.getRegionDepths();
  float depth = regionDepths[regionDepths.length - 1];
  // The origin sits the last region depth plus padding cells below minZ: minZ 100 and depth 2000
  // give 100 - 2000 - 500 = -2400, and maxZ 300 then gives nz = 10 + 2700 / 50 = 64.
  double originZ = minZ - depth;
  originZ -= padding * gridSpacing;
  int nz = padding + (int) ((maxZ - originZ) / gridSpacing);
  System.out.format(keys[18], minZ, maxZ, originZ, depth, nz);

  // grid around the last source position
  double originX = sourceX - half * gridSpacing;
  double originY = sourceY - half * gridSpacing;
  grid.setDimensions(nx, nx, nz);
  grid.setAngle(0.0);
  grid.setSpacing(gridSpacing);
  grid.setOrigin(
    originX,
    originY,
    originZ
  );
  // Each node stores 1000 / v for the model velocity at the node's coordinates, e.g. v 2000 gives
  // 0.5; currentVelocity is read right after evaluate.
  float[][][] m = grid.createVolume(keys[2]);

  // fill the grid from the velocity model
  for (
    int i = 0;
    i < nx;
    i++) {
    for (
      int j = 0;
      j < nx;
      j++) {
      for (
        int k = 0;
        k < nz;
        k++) {
        double
          x1 = originX + (i * gridSpacing),
          y1 = originY + (j * gridSpacing),
          z1 = originZ + (k * gridSpacing);
        velocity.evaluate(
          x1,
          y1,
          z1,
          true,
          true);
        double v = velocity.currentVelocity;
        m[i][j][k] = (float)
          (
            1000.0
          / v
          )
        ;
      }
    }
  }

  // A sub-step larger than dt is cut to dt; otherwise it is rounded so that a whole number of
  // sub-steps fits in dt, e.g. dt 2 and spacing 0.3 give nt2 7 and spacing 2 / 7.
  if (spacing > dt) {
    spacing = dt;
  } else {
    int nt2 = (int) (0.5 + dt / spacing);
    spacing = dt / nt2;
  }

  // Only the solver chosen by mode gets its source and weights set; modes 0 and 1 pass 0.5 as the
  // last argument, modes 2 and 3 pass 0.006.
  if (
    mode == 0
      ) {
    propagator.setSource(grid, sourceX, sourceY, sourceZ,
      spacing);
    propagator.initAbsorbingLayers(grid, padding, 0.5);
  }
  if (
    mode == 1
      ) {
    smoother.setSource(grid, sourceX, sourceY, sourceZ,
      spacing);
      smoother.initWeights(grid, padding, 0.5);
  }
  if (
    mode == 2
      ) {
    interpolator.setSource(grid, sourceX, sourceY, sourceZ,
        spacing);
      interpolator.initWeights(grid, padding, 0.006);
  }
  if (
    mode == 3
      ) {
    interpolator.setSource(grid, sourceX, sourceY, sourceZ,
        spacing);
      interpolator.initWeights(grid, padding, 0.006);
  }
  // step the solver and sample it at the receiver of every second output trace
  for (
    int i = 0;
    i < nt;
    i++) {
    System.out.println(
      String.format(keys[8],
        i, nt, dt, spacing
      )
    );

    // get interpolated result
    for (
      int j = 1;
      j < outputEnsemble.traceCount();
      j += 2) {
      // Only odd-index traces, the second of each pair, receive samples; even-index traces keep
      // their copied input data.
      EnsembleTrace trace1 = outputEnsemble.trace(j);
      double
        x1 = trace1.header().getDouble(outputReceiverX),
        y1 = trace1.header().getDouble(outputReceiverY),
        z1 = trace1.header().getDouble(outputReceiverZ);
      grid.fetch(
        x1,
        y1,
        z1,
        true);
      // The whole trace is read, sample i is replaced and the trace is written back, so earlier
      // samples survive; the value is taken before the solver step, so sample 0 shows the grid
      // before any stepping.
      trace1.data().copyToArray(buffer);
      float v = grid.sample(
        keys[0]);
      buffer[i] = v;
      trace1.data().insertArray(buffer, buffer.length);
    }

    if (
      mode == 0
        ) {
      propagator.simulate(grid, dt);
    }
      if (
        mode == 1
          ) {
        smoother.simulate(grid, dt);
      }
      if (
      mode == 2
        ) {
      interpolator.runFor(grid, dt, 0);
      }
      if (
        mode == 3
          ) {
      interpolator.runFor(grid, dt, 1);
      }
    }
  }
  catch (
  Exception exception
  )
  {
    // Any exception ends the run early, leaving the output ensemble partly filled, and is passed
    // to ExceptionMonitor rather than rethrown.
    ExceptionMonitor.add(exception);
  }
}

  /**
   * Nineteen strings set by the static initializer below and used as dictionary and sort keys,
   * format strings and grid names.
   */
  private static final String[] keys;

  // decodes the packed string table: two literals, each made of length-prefixed chunks
  static {
    String[] end = new String[19];
    java.util.Arrays.fill(end, "");
    int j = 0;
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = 11;
    int pos = -1;
    int key = 65;
    boolean second = false;
    while (packedLength > 0) {
      pos++;
      // Each character is XORed with key XOR a value chosen by its position modulo 7, then the
      // chunk is interned into the next slot of end.
      char[] chunk = packed.substring(pos, pos + chunkLength).toCharArray();
      for (int n = 0; n < chunk.length; n++) {
        int k;
        switch (n % 7) {
          case 0:
            k = 108;
            break;
          case 1:
            k = 2;
            break;
          case 2:
            k = 29;
            break;
          case 3:
            k = 32;
            break;
          case 4:
            k = 34;
            break;
          case 5:
            k = 48;
            break;
          default:
            k = 56;
            break;
        }
        chunk[n] = ((char) (chunk[n] ^ (key ^ k)));
      }
      end[j++] =
        new String(chunk).intern();
      // After a chunk, the character at the new position gives the next chunk's length, and that
      // chunk starts one past it because pos is incremented at the loop top.
      pos += chunkLength;
      if (pos < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      // When the first literal runs out, decoding restarts on the second with chunk length 8 and
      // key 56; after the second it stops.
      if (second) {
        break;
      }
      packed = "";
      packedLength = packed.length();
      chunkLength = 8;
      pos = -1;
      key = 56;
      second = true;
    }
    // keys is assigned once here; slots the loop never reaches keep the values set by Arrays.fill.
    keys = end;
  }
}
