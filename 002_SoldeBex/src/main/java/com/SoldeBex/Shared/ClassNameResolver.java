package com.SoldeBex.Shared;

public class ClassNameResolver
{
}
