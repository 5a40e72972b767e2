package com.SoldeBex.Data;

public class FloatArrayWrapper
{
}
