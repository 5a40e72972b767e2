package com.SoldeBex.Tools;

public class Tools_FileSystem
{
}
