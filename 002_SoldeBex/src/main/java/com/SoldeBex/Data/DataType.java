package com.SoldeBex.Data;

public enum DataType
{
	Int, Double, Text, Float, Short, Long, Bool, FloatIBM;
}
