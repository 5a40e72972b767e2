// Small working replacement for the JavaSeis dataset library's grid definition (outside code no registry serves):
// the axes of a dataset, the fastest (samples) first.
package org.javaseis.grid;

import org.javaseis.properties.AxisDefinition;

public class GridDefinition
{
	private final AxisDefinition[] axes;

	public GridDefinition(AxisDefinition[] axes)
	{
		this.axes = axes;
	}

	public long getNumDimensions() {return axes.length;}
	public AxisDefinition getAxis(int i) {return axes[i];}
	public long getNumSamplesPerTrace() {return length(0);}
	public long getNumTracesPerFrame() {return length(1);}
	public long getNumFramesPerVolume() {return length(2);}
	public long getNumVolumesPerHypercube() {return length(3);}
	public String getAxisLabelString(int i) {return axes[i].getLabel();}
	public String getAxisUnitsString(int i) {return axes[i].getUnits();}
	public String getAxisDomainString(int i) {return axes[i].getDomain();}
	public long getAxisLength(int i) {return axes[i].getLength();}
	public long getAxisLogicalOrigin(int i) {return axes[i].getLogicalOrigin();}
	public long getAxisLogicalDelta(int i) {return axes[i].getLogicalDelta();}
	public double getAxisPhysicalOrigin(int i) {return axes[i].getPhysicalOrigin();}
	public double getAxisPhysicalDelta(int i) {return axes[i].getPhysicalDelta();}

	private long length(int i)
	{
		return (i < axes.length) ? axes[i].getLength() : 1;
	}
}
