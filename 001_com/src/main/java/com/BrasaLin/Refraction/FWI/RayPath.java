package com.BrasaLin.Refraction.FWI;

public class RayPath
{
}
