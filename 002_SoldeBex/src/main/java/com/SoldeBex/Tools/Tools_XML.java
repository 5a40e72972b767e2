/*
 * Builds, parses and serializes DOM documents with a fresh DocumentBuilder or Transformer made for
 * each call, and walks elements to find direct children and numeric attributes. Each read and
 * write logs a failure to ExceptionMonitor and then rethrows it, so callers both see the exception
 * and leave a record. The lookup helpers instead fall back to an empty list, null or a default
 * value. Parsing drops comments, so a comment added with addBlockComment is written out but does
 * not come back when the document is read again.
 */
package com.SoldeBex.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// XML documents (DOM): making, reading and writing them, and finding the elements and values in them
public class Tools_XML
{
	/**
	 * An empty document with no root element, made with the same factory settings the readers use.
	 */
	public static Document createDocument() throws Exception
	{
		return newBuilder().newDocument();
	}

	public static Document readDocument(String fileName) throws Exception
	{
		try
		{
			Document document = newBuilder().parse(new File(fileName));
			// normalize merges adjacent text nodes under the root, so a value split over several
			// text nodes reads back as one.
			document.getDocumentElement().normalize();
			return document;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			// The exception is logged and then rethrown unchanged, so the caller still has to
			// handle it.
			throw ex;
		}
	}

	public static Document readDocumentFromString(String xml) throws Exception
	{
		try
		{
			// The text is wrapped in an InputSource so the parser reads these characters as the
			// document, rather than taking the string as a URI to load.
			Document document = newBuilder().parse(new InputSource(new StringReader(xml)));
			document.getDocumentElement().normalize();
			return document;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public static void writeDocumentToFile(Document document, String fileName) throws Exception
	{
		try
		{
			// A transformer with no stylesheet copies the tree as it is; no indentation is set, so
			// the layout comes only from the text nodes the DOM holds.
			newTransformer().transform(new DOMSource(document), new StreamResult(new File(fileName)));
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public static String writeDocumentToString(Document document) throws Exception
	{
		try
		{
			StringWriter writer = new StringWriter();
			// Characters go straight into the writer, so the UTF-8 setting only changes the
			// encoding named in the XML declaration.
			newTransformer().transform(new DOMSource(document), new StreamResult(writer));
			return writer.toString();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	// the direct child elements with the tag name, in document order
	public static ArrayList<Element> getChildListWithTagName(Element parent, String tagName)
	{
		ArrayList<Element> children = new ArrayList<Element>();
		if(parent == null) return children;
		NodeList nodes = parent.getChildNodes();
		for(int i=0;i<nodes.getLength();i++)
		{
			Node node = nodes.item(i);
			// Only element nodes count, so text, whitespace and comment nodes between elements are
			// skipped. getChildNodes gives direct children only, so grandchildren are never
			// matched. Tag names are compared exactly, case included.
			if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(tagName))
			{
				children.add((Element) node);
			}
		}
		return children;
	}

	// the first direct child element with the tag name; where there is none: null, or an exception
	//   when the child is required
	public static Element getChildWithTagName(Element parent, String tagName, boolean required) throws Exception
	{
		ArrayList<Element> children = getChildListWithTagName(parent, tagName);
		if(!children.isEmpty()) return children.get(0);
		// The exception's message is just the missing tag name.
		if(required) throw new Exception(tagName);
		return null;
	}

	// the number that the element's attribute holds, or the default where it holds none
	public static double getDouble(Element element, String attributeName, double defaultValue)
	{
		try
		{
			// hasAttribute is checked first because DOM getAttribute gives an empty string, not
			// null, for an absent attribute.
			if(element == null || !element.hasAttribute(attributeName)) return defaultValue;
			String text = element.getAttribute(attributeName).trim();
			if(text.isEmpty()) return defaultValue;
			// Text that is not a number makes parseDouble throw, and the catch turns that into the
			// default, so "abc" gives defaultValue.
			return Double.parseDouble(text);
		}
		catch(Exception ex)
		{
			return defaultValue;
		}
	}

	// a comment as the parent's next child
	public static void addBlockComment(Element parent, String text)
	{
		try
		{
			// "--" may not stand inside an XML comment
			String safe = (text == null) ? "" : text.replace("--", "- -");
			// The owner document creates the comment node. A null parent throws here, and the
			// exception is only logged.
			parent.appendChild(parent.getOwnerDocument().createComment(safe));
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}

	protected static DocumentBuilder newBuilder() throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Comment nodes are dropped while parsing, so documents read by this class never contain
		// them.
		factory.setIgnoringComments(true);
		return factory.newDocumentBuilder();
	}

	protected static Transformer newTransformer() throws Exception
	{
		// The encoding decides the bytes written to a file and the encoding named in the
		// declaration.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		return transformer;
	}
}
