package com.SoldeBex.Seismic;

public class CompressedSeismicFile
{
}
