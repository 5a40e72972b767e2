package com.BrasaLin.Refraction.FWI;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Shared.SharedApplicationData;

import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VelocityGridTest
{
	@Rule public TemporaryFolder home = new TemporaryFolder();

	@After
	public void clear()
	{
		RefractionContext.setInstance(null);
	}

	// a grid of 2 x 1 x 1 cells in a project (the model's file name is blank, so none is loaded)
	private static VelocityGrid grid() throws Exception
	{
		VelocityGrid grid = new VelocityGrid("");
		grid.binCountX = 2;
		grid.binCountY = 1;
		grid.binCountZ = 1;
		grid.allocateArrays();
		return grid;
	}

	// the other grid's weights are added to this grid's, the other grid stays as it was
	@Test
	public void weightsOfTheOtherGridAreAddedToThisGrid() throws Exception
	{
		Preferences.userRoot().put("", home.getRoot().getPath());
		SharedApplicationData.singleton().setHomePath(home.getRoot().getPath());
		RefractionContext.openProject("line");
		VelocityGrid sum = grid(), part = grid();
		sum.getHitWeights()[1][0][0] = 1f;
		part.getHitWeights()[1][0][0] = 2f;
		part.getWeightedTimes()[1][0][0] = 5f;

		sum.accumulateWeightsFrom(part);
		assertEquals(3f, sum.getHitWeights()[1][0][0], 0f);
		assertEquals(5f, sum.getWeightedTimes()[1][0][0], 0f);
		assertEquals(2f, part.getHitWeights()[1][0][0], 0f);
	}
}
