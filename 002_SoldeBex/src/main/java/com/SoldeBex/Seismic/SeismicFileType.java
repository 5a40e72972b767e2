package com.SoldeBex.Seismic;

// The format of a seismic file behind ISeismicFile
public enum SeismicFileType
{
	Segy, Compressed
}
