package com.SoldeBex.Project;

public interface ISeismicProject
{
}
