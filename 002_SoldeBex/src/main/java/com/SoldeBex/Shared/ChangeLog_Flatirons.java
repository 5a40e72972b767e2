package com.SoldeBex.Shared;

public class ChangeLog_Flatirons
{
}
