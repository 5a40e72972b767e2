package com.SoldeBex.Windows.Refraction.Picking;

public enum PickPlaneEnum
{
	Shot, Receiver, Bin, Offset, Sparse
}
