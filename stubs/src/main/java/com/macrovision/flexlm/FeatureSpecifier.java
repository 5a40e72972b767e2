// Stand-in for the FlexLM licence library's feature name and version (outside code no registry serves).
package com.macrovision.flexlm;

public class FeatureSpecifier
{
	private final String name;
	private final String version;

	public FeatureSpecifier(String name, String version)
	{
		this.name = name;
		this.version = version;
	}

	public String getName()
	{
		return name;
	}

	public String getVersion()
	{
		return version;
	}
}
