package com.BrasaLin.Windows.Java2D.Paintables;

public class VelocityPaintable
{
}
