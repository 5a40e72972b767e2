package com.SoldeBex.Seismic.Segy;

public class Segy_FileHeader
{
}
