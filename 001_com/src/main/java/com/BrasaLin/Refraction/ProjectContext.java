package com.BrasaLin.Refraction;

// the part of the project that a table view serves
public enum ProjectContext
{
	Import, Geometry, Uphole
}
