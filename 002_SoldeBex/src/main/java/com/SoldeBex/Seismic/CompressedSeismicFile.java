package com.SoldeBex.Seismic;

import com.SoldeBex.Seismic.Segy.Segy;

// A compressed seismic file, as Segy.outputCompressedVersion writes it: SEG-Y with 16-bit integer samples
public class CompressedSeismicFile extends Segy
{
	public CompressedSeismicFile()
	{
	}

	/**
	 * Read as any SEG-Y file; only the reported type differs.
	 */
	@Override
	public SeismicFileType getFileType()
	{
		return SeismicFileType.Compressed;
	}
}
