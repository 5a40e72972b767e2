package com.SoldeBex.Data.TraceTable;

public class TraceTable
{
}
