package com.SoldeBex.Windows.Refraction.Picking;

// the planes in which first breaks are picked: the gathers of a shot, of a receiver, of a bin,
//   by offset, and the sparse gathers
public enum PickPlaneEnum
{
	Shot, Receiver, Bin, Offset, Sparse;

	// what the choosers show for the plane
	public final String Description;

	PickPlaneEnum()
	{
		// The description is the constant's name, e.g. "Offset".
		Description = name();
	}
}
