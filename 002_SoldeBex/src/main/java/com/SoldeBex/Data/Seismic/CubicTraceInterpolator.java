package com.SoldeBex.Data.Seismic;

public class CubicTraceInterpolator
{
}
