package com.SoldeBex.Data.TraceTable.Huge;

public class TraceTable_Huge
{
}
