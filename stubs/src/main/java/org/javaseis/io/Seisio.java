// Small working replacement for the JavaSeis dataset library's Seisio (outside code no registry serves).
// A JavaSeis dataset is a folder whose FileProperties.xml describes the grid, the data format and
// the trace properties as <parset>/<par> elements; this reads that description, nothing more.
package org.javaseis.io;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.javaseis.grid.GridDefinition;
import org.javaseis.properties.AxisDefinition;
import org.javaseis.properties.DataDefinition;
import org.javaseis.properties.PropertyDescription;
import org.javaseis.properties.TraceProperties;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Seisio
{
	public static final String FILE_PROPERTIES = "FileProperties.xml";

	private final File folder;
	private GridDefinition grid;
	private DataDefinition data;
	private TraceProperties traceProperties;

	public Seisio(String path)
	{
		this.folder = new File(path);
	}

	public static boolean isJavaSeis(String path)
	{
		return path != null && new File(path, FILE_PROPERTIES).isFile();
	}

	/**
	 * The mode is ignored here. JavaSeis's Seisio opens the dataset's trace and header files in
	 * that mode, while this only parses FileProperties.xml.
	 */
	public void open(String mode) throws Exception
	{
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(folder, FILE_PROPERTIES)).getDocumentElement();
		Element file = parset(root, "FileProperties");
		int dims = Integer.parseInt(par(file, "DataDimensions").trim());
		String[] labels = words(par(file, "AxisLabels"));
		String[] units = words(par(file, "AxisUnits"));
		String[] domains = words(par(file, "AxisDomains"));
		String[] lengths = words(par(file, "AxisLengths"));
		String[] logicalOrigins = words(par(file, "LogicalOrigins"));
		String[] logicalDeltas = words(par(file, "LogicalDeltas"));
		String[] physicalOrigins = words(par(file, "PhysicalOrigins"));
		String[] physicalDeltas = words(par(file, "PhysicalDeltas"));
		AxisDefinition[] axes = new AxisDefinition[dims];
		for (int i = 0; i < dims; i++)
		{
			axes[i] = new AxisDefinition(labels[i], units[i], domains[i], Long.parseLong(lengths[i]),
					Long.parseLong(logicalOrigins[i]), Long.parseLong(logicalDeltas[i]),
					Double.parseDouble(physicalOrigins[i]), Double.parseDouble(physicalDeltas[i]));
		}
		grid = new GridDefinition(axes);
		data = new DataDefinition(par(file, "DataType").trim(), par(file, "TraceFormat").trim(), par(file, "ByteOrder").trim());

		List<PropertyDescription> properties = new ArrayList<PropertyDescription>();
		Element traces = parset(root, "TraceProperties");
		if (traces != null)
		{
			for (Node n = traces.getFirstChild(); n != null; n = n.getNextSibling())
			{
				if (!(n instanceof Element) || !((Element) n).getTagName().equals("parset")) continue;
				Element entry = (Element) n;
				properties.add(new PropertyDescription(par(entry, "label").trim(), par(entry, "description").trim(),
						par(entry, "format").trim(), Integer.parseInt(par(entry, "count").trim()),
						Integer.parseInt(par(entry, "offset").trim())));
			}
		}
		traceProperties = new TraceProperties(properties.toArray(new PropertyDescription[0]));
	}

	public GridDefinition getGridDefinition() {return grid;}
	public DataDefinition getDataDefinition() {return data;}
	public TraceProperties getTraceProperties() {return traceProperties;}

	/**
	 * Only drops the parsed description. No files are held open to close, unlike JavaSeis, where
	 * close releases the dataset's open files.
	 */
	public void close()
	{
		grid = null;
		data = null;
		traceProperties = null;
	}

	private static Element parset(Element root, String name)
	{
		NodeList list = root.getElementsByTagName("parset");
		for (int i = 0; i < list.getLength(); i++)
		{
			Element e = (Element) list.item(i);
			if (name.equals(e.getAttribute("name"))) return e;
		}
		return null;
	}

	// the text of the <par> of that name directly inside the parset, "" when it has none
	private static String par(Element parset, String name)
	{
		for (Node n = parset.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && ((Element) n).getTagName().equals("par") && name.equals(((Element) n).getAttribute("name")))
			{
				return n.getTextContent();
			}
		}
		return "";
	}

	private static String[] words(String text)
	{
		return text.trim().split("\\s+");
	}
}
