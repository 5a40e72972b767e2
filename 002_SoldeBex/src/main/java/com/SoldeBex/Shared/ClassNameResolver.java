package com.SoldeBex.Shared;

// turns a class name that a job or settings file names into the name that the class has in this
//   build (through the name mappings of NameMapper; an unmapped name stays as it is)
public class ClassNameResolver
{
	public static String resolve(String className)
	{
		if(className == null) return null;
		// Surrounding whitespace from the file is dropped before mapping.
		return NameMapper.remapDescriptor(className.trim());
	}
}
