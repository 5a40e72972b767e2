package com.SoldeBex.Project;

// A seismic project, as handed to plugins and external project data
public interface ISeismicProject
{
}
