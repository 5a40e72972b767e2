package com.BrasaLin.Refraction.Eikonal2D;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

// Travel times of a 2D velocity section by the eikonal equation, as the model time shift worker
// reads the section from its model file and times each receiver from the shot.
public class Eikonal2DModelTest
{
	// 500 m along the line, 100 m deep from elevation 100, 5 m nodes: 600 m/s down to 10 m, 2000 m/s below
	static float[][] twoLayers()
	{
		float[][] v = new float[101][21];
		// Nodes at 0 and 5 m are 600 m/s and 2000 m/s starts at 10 m, so the interface lies
		// somewhere between 5 and 10 m.
		for (float[] column : v)
			for (int k = 0; k < 21; k++) column[k] = k * 5 < 10 ? 600f : 2000f;
		return v;
	}

	@Test
	public void timesFromTheModelFileFollowTheDirectAndTheHeadWave() throws Exception
	{
		File file = File.createTempFile("eikonal", ".model");
		file.deleteOnExit();
		// the line runs north (azimuth 90 degrees) from (1000, 2000)
		new Eikonal2DModel(1000, 2000, Math.PI / 2, 100, 5, twoLayers()).save(file.getPath());
		// Read back from the file, so the times use what save wrote.
		Eikonal2DModel model = new Eikonal2DModel(file.getPath());
		assertTrue(model.isValid());
		assertEquals(101, model.getCountX());

		model.setSource(-9999, 0, 1000, 2050, 100, 0);
		// 10 m along the line at 600 m/s is 16.7 ms.
		assertEquals(1000 * 10 / 600.0, model.travelTime(-9999, 1000, 2060, 100), 1e-3); // direct wave
		// head wave: its slope is the refractor velocity, its intercept that of a 5 to 10 m layer (nodes 5 m apart)
		float t300 = model.travelTime(-9999, 1000, 2350, 100), t450 = model.travelTime(-9999, 1000, 2500, 100);
		// 150 m between the two offsets over their time difference gives the refractor velocity,
		// to within 2 m/s.
		assertEquals(2000, 1000 * 150 / (t450 - t300), 2);
		double intercept = t450 - 1000 * 450 / 2000.0, slow = Math.sqrt(1 / 600.0 / 600 - 1 / 2000.0 / 2000);
		// With slow = 1.59e-3 s/m the bounds are 15.9 ms for 5 m and 31.8 ms for 10 m.
		assertTrue(intercept > 2000 * 5 * slow && intercept < 2000 * 10 * slow);
		// an east offset does not move a point along the line
		assertEquals(t450, model.travelTime(-9999, 1300, 2500, 100), 0.0);
		// below the refractor, straight under the shot, at the refractor velocity
		assertEquals(1000 * 40 / 2000.0, model.travelTime(-9999, 1000, 2050, 50) - model.travelTime(-9999, 1000, 2050, 90), 1e-3);
	}

	@Test
	public void onlyTheColumnsWithinTheMaximumOffsetAreSolved()
	{
		float[][] v = new float[101][21];
		for (float[] column : v) java.util.Arrays.fill(column, 1000f);
		Eikonal2DModel model = new Eikonal2DModel(0, 0, 0, 0, 5, v);
		// With 100 as the last argument only columns within 100 m of x = 100 are solved: 150 gets
		// 50 ms at 1000 m/s, 400 keeps 99999.
		model.setSource(3, 0, 100, 0, 0, 100);
		assertEquals(50.0, model.travelTime(3, 150, 0, 0), 1e-3);
		assertEquals(99999.0f, model.travelTime(3, 400, 0, 0), 0f);

		// the same shot index keeps its times; -9999 solves again
		model.setSource(3, 0, 300, 0, 0, 0);
		// The shot moved to 300, yet index 3 keeps its earlier solution, so 400 stays unsolved.
		assertEquals(99999.0f, model.travelTime(3, 400, 0, 0), 0f);
		model.setSource(-9999, 0, 300, 0, 0, 0);
		// 100 m at 1000 m/s is 100 ms; with 0 as the last argument the column at 400 is solved.
		assertEquals(100.0, model.travelTime(-9999, 400, 0, 0), 1e-3);
	}

	@Test
	public void aFileThatIsNoModelIsRefused() throws Exception
	{
		File file = File.createTempFile("eikonal", ".model");
		file.deleteOnExit();
		java.nio.file.Files.write(file.toPath(), new byte[64]);
		assertFalse(new Eikonal2DModel(file.getPath()).isValid());
		// A model that did not load gives 99999, the same value as an unsolved column.
		assertEquals(99999.0f, new Eikonal2DModel(file.getPath()).travelTime(0, 0, 0, 0), 0f);
	}
}
