/*
 * Groups three DelaunayEdge references without checking that they share ends or close a loop.
 * clearEdges drops the references and leaves the edges themselves unchanged.
 */
package com.BrasaLin.Math.Delauney;

// Triangle container for the mesh.
public class DelaunayTriangle
{
	public com.BrasaLin.Math.Delauney.DelaunayEdge firstEdge = null;
	public com.BrasaLin.Math.Delauney.DelaunayEdge secondEdge = null;
	public com.BrasaLin.Math.Delauney.DelaunayEdge thirdEdge = null;
	
	public DelaunayTriangle(com.BrasaLin.Math.Delauney.DelaunayEdge e0, com.BrasaLin.Math.Delauney.DelaunayEdge e1, com.BrasaLin.Math.Delauney.DelaunayEdge e2)
	{
		firstEdge = e0;
		secondEdge = e1;
		thirdEdge = e2;
	}
	
	public void clearEdges()
	{
		firstEdge = null;
		secondEdge = null;
		thirdEdge = null;
	}
}
