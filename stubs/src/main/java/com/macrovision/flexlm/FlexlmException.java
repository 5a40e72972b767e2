// Stand-in for the FlexLM licence library's exception (outside code no registry serves).
package com.macrovision.flexlm;

public class FlexlmException extends Exception
{
	public FlexlmException(String message)
	{
		super(message);
	}
}
