package com.BrasaLin.Refraction.Tomography.VNS;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

// The VNS reconstruction of a volume whose first three rows of columns hold samples, 1000 over 2000.
public class ReconstructionSolverTest
{
	static VolumeData volume()
	{
		VolumeData volume = new VolumeData(6, 6, 2);
		for (int x = 0; x < 6; x++)
			for (int y = 0; y < 3; y++)
				for (int n = 0; n < 2; n++)
				{
					volume.addSample(x, y, 0, 1000f + 10 * x, 1f);
					volume.addSample(x, y, 1, 2000f, 1f);
				}
		return volume;
	}

	// arrays handed over one by one give the reconstruction of the volume that holds them
	@Test
	public void arraysReconstructAsTheirVolume()
	{
		VolumeData a = volume(), b = volume();
		ReconstructionSolver fromVolume = new ReconstructionSolver(), fromArrays = new ReconstructionSolver();
		fromVolume.initFromVolume(a, 3, 1);
		fromArrays.initFromArrays(6, 6, 2, b.getGeometry(), b.getReconstruction(), b.getDataWeights(), b.getSamples(), 3, 1);
		fromVolume.reconstruct(null, 2, 0.5, 1, 0.5f, 1, false, false);
		fromArrays.reconstruct(null, 2, 0.5, 1, 0.5f, 1, false, false);
		assertTrue(Arrays.deepEquals(a.getReconstruction(), b.getReconstruction()));
	}
}
