package com.SoldeBex.Data;

public class Table_Memory
{
}
