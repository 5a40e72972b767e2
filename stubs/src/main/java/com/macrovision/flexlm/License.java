// Stand-in for the FlexLM licence library's licence (outside code no registry serves).
// There is no licence server here: every checkout is refused.
package com.macrovision.flexlm;

public class License
{
	public static class LicenseSource
	{
		private final String name;

		LicenseSource(String name)
		{
			this.name = name;
		}

		public String getName()
		{
			return name;
		}
	}

	private final FeatureSpecifier feature;
	private final LicenseSource source;

	public License(FeatureSpecifier feature, String licenseSource, VendorInfo vendor, Object options)
	{
		this.feature = feature;
		this.source = new LicenseSource(licenseSource);
	}

	// always refuses: no licence can be checked out from the stand-in
	public boolean checkout(int count) throws FlexlmException
	{
		throw new FlexlmException("no licence server: checkout of " + feature.getName() + " refused");
	}

	public FeatureSpecifier getFeatureSpecifier()
	{
		return feature;
	}

	public LicenseSource getLicenseSource()
	{
		return source;
	}
}
