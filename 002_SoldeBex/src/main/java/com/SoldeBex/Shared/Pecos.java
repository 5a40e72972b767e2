package com.SoldeBex.Shared;

public class Pecos
{
}
