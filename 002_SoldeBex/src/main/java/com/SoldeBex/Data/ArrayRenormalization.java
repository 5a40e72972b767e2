package com.SoldeBex.Data;

public class ArrayRenormalization
{
}
