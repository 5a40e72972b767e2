package com.BrasaLin.Refraction.Eikonal2D;

public class Eikonal2DModel
{
}
