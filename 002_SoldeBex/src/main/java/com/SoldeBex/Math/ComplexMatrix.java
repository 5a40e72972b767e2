package com.SoldeBex.Math;

public class ComplexMatrix
{
}
