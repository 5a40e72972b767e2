package com.SoldeBex.Seismic;

public enum SeismicFileType
{
}
