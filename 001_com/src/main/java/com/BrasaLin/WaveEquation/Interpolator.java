package com.BrasaLin.WaveEquation;

/**
 * Wave field propagator of the refraction solver: a WaveSimulator whose source is set as an
 * impulse at a world position.
 */
public class Interpolator extends WaveSimulator {

  /** Injects the source impulse at the world position (see injectImpulse). */
  public void setSource(WaveGrid grid, double sourceX, double sourceY, double sourceZ, double stepTimeMs) {
    // This only delegates, so the source position is mapped to the grid exactly as injectImpulse
    // maps it.
    injectImpulse(grid, sourceX, sourceY, sourceZ, stepTimeMs);
  }
}
