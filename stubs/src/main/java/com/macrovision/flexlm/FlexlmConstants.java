// Stand-in for the FlexLM licence library's constants interface (outside code no registry serves).
// The program uses none of its constants; it only implements the interface.
package com.macrovision.flexlm;

public interface FlexlmConstants
{
}
