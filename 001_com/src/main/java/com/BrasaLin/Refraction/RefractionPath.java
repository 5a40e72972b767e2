package com.BrasaLin.Refraction;

public class RefractionPath
{
	public enum PathMode
	{
		Map, Branch
	}

	public enum PaintMode
	{
		Map, Branch
	}
}
