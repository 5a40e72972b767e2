package com.SoldeBex.Data;

public class ParameterTree
{
}
