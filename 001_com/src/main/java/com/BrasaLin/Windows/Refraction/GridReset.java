package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Resets a bin grid being edited to the project's bin grid: origin, angle, bin sizes and
 * the line numbers at the origin; with increments also the line increments.
 */
public class GridReset
{
	/**
	 * all the work is done here; the object holds nothing afterwards.
	 */
	public GridReset(Grid3D_Conversion grid, boolean increments)
	{
		try
		{
			Grid3D_Conversion project = RefractionContext.instance().binGrid();
			// with either grid null the edited grid is left unchanged.
			if ((grid == null) || (project == null)) return;
			grid.originX = project.originX;
			grid.originY = project.originY;
			grid.inlineBinSize = project.inlineBinSize;
			grid.crosslineBinSize = project.crosslineBinSize;
			grid.setInlineAngle(project.inlineAngle());
			grid.setInlineAtOrigin(project.inlineAtOrigin());
			grid.setCrosslineAtOrigin(project.crosslineAtOrigin());
			// without increments the edited grid keeps its own line increments.
			if (increments)
			{
				grid.inlineIncrement = project.inlineIncrement;
				grid.crosslineIncrement = project.crosslineIncrement;
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
