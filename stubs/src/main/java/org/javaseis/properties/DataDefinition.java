// Small working replacement for the JavaSeis dataset library's data definition (outside code no registry serves).
package org.javaseis.properties;

public class DataDefinition
{
	private final String dataType, traceFormat, byteOrder;

	public DataDefinition(String dataType, String traceFormat, String byteOrder)
	{
		this.dataType = dataType;
		this.traceFormat = traceFormat;
		this.byteOrder = byteOrder;
	}

	public String getDataTypeString() {return dataType;}
	public String getTraceFormatString() {return traceFormat;}
	public String getByteOrderString() {return byteOrder;}
}
