// Small working replacement for the JavaSeis dataset library's trace properties (outside code no registry serves).
package org.javaseis.properties;

public class TraceProperties
{
	private final PropertyDescription[] properties;

	public TraceProperties(PropertyDescription[] properties)
	{
		this.properties = properties;
	}

	public PropertyDescription[] getTraceProperties() {return properties;}
}
