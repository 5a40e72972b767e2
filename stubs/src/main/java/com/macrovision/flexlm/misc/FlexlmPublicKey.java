// Stand-in for the FlexLM licence library's vendor public key (outside code no registry serves).
// It only carries the vendor name and key text; nothing verifies with it.
package com.macrovision.flexlm.misc;

import java.security.PublicKey;

public class FlexlmPublicKey implements PublicKey
{
	private final String vendor;
	private final String key;

	public FlexlmPublicKey(String vendor, String key)
	{
		this.vendor = vendor;
		this.key = key;
	}

	@Override
	public String getAlgorithm()
	{
		return vendor;
	}

	@Override
	public String getFormat()
	{
		return null;
	}

	@Override
	public byte[] getEncoded()
	{
		return key.getBytes();
	}
}
