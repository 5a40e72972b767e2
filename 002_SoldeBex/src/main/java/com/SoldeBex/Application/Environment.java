package com.SoldeBex.Application;

public class Environment
{
}
