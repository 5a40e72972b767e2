package com.SoldeBex.Shared;

public class AppType
{
}
