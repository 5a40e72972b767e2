// Stand-in for the FlexLM licence library's vendor description (outside code no registry serves).
// The vendor's subclass answers these; the stand-in's licence never uses them to grant anything.
package com.macrovision.flexlm;

import java.security.PublicKey;

public abstract class VendorInfo
{
	public VendorInfo() throws FlexlmException
	{
	}

	public abstract String getVendorName();

	public abstract PublicKey getPublicKey(int optionalHostIdType);

	public abstract int[] getEncryptionSeeds();

	public abstract int[] getVendorKeys();

	public abstract int[] getCroKeys();

	public int getDefaultStrength()
	{
		return 0;
	}
}
