package com.SoldeBex.Geometry;

public class TableParser
{
}
