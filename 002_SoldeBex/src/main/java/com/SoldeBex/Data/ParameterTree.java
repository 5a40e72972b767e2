/*
 * Keeps named settings in one insertion-ordered map per value type (bool, double, int, long,
 * string, string list, colour, nested tree), so one key can hold a separate value in each type.
 * The getters that take a default store that default on first use, so a later save also writes
 * every parameter that has been asked for. writeToNode turns each entry into an element with key
 * and value attributes and recurses into sub-trees, and readFromNode parses those elements back
 * into the same maps. save and read wrap these two with an XML file whose root element is
 * ParameterTree. Every public method synchronizes on the tree it is called on, so a sub-tree is
 * locked separately from its parent.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JTextField;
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

// Named parameters of several types, with nested sub-trees; saved to and read from XML.
public class ParameterTree implements Serializable
{
	/**
	 * One map per value type. LinkedHashMap keeps insertion order, which is the order writeToNode
	 * writes in when sortKeys is false.
	 */
	protected LinkedHashMap<String, Boolean> bools = new LinkedHashMap<>();
	protected LinkedHashMap<String, Double> doubles = new LinkedHashMap<>();
	protected LinkedHashMap<String, Integer> ints = new LinkedHashMap<>();
	protected LinkedHashMap<String, Long> longs = new LinkedHashMap<>();
	protected LinkedHashMap<String, String> strings = new LinkedHashMap<>();
	protected LinkedHashMap<String, ArrayList<String>> stringLists = new LinkedHashMap<>();
	protected LinkedHashMap<String, Color> colors = new LinkedHashMap<>();
	/**
	 * Sub-trees are held by reference: ParameterTree_get returns the stored instance, so changes
	 * made through it show up here and in the next save.
	 */
	protected LinkedHashMap<String, ParameterTree> trees = new LinkedHashMap<>();

	public ParameterTree()
	{
	}

	/**
	 * Empties every map, including the references to sub-trees. A sub-tree handed out earlier
	 * stays usable but is no longer part of this tree.
	 */
	public synchronized void clear()
	{
		bools.clear();
		doubles.clear();
		ints.clear();
		longs.clear();
		strings.clear();
		stringLists.clear();
		colors.clear();
		trees.clear();
	}

	/**
	 * Deep copy: string lists are copied anew and sub-trees are copied recursively, so editing the
	 * copy leaves this tree alone. Boolean, Double, Integer, Long, String and Color values are
	 * immutable, so the copy shares them.
	 */
	public synchronized ParameterTree createExactCopy()
	{
		ParameterTree copy = new ParameterTree();
		copy.bools.putAll(bools);
		copy.doubles.putAll(doubles);
		copy.ints.putAll(ints);
		copy.longs.putAll(longs);
		copy.strings.putAll(strings);
		for (Map.Entry<String, ArrayList<String>> e : stringLists.entrySet()) copy.stringLists.put(e.getKey(), new ArrayList<>(e.getValue()));
		copy.colors.putAll(colors);
		for (Map.Entry<String, ParameterTree> e : trees.entrySet()) copy.trees.put(e.getKey(), e.getValue().createExactCopy());
		return copy;
	}

	/**
	 * The getters without a default throw this, with only the key as message. String.valueOf turns
	 * a null key into the text null.
	 */
	private static Exception missing(String key)
	{
		return new Exception(String.valueOf(key));
	}

	// --- bool

	public synchronized boolean bool_exists(String key) {return bools.containsKey(key);}

	public synchronized void bool_put(String key, boolean value) {bools.put(key, value);}

	/**
	 * Throws when no bool is stored under the key. The two-argument form stores and returns a
	 * default instead.
	 */
	public synchronized boolean bool_get(String key) throws Exception
	{
		Boolean value = bools.get(key);
		if (value == null) throw missing(key);
		return value;
	}

	// returns the stored value, storing defaultValue first where none is stored
	public synchronized boolean bool_get(String key, boolean defaultValue)
	{
		if (!bools.containsKey(key)) bools.put(key, defaultValue);
		return bools.get(key);
	}

	// --- double

	public synchronized boolean double_exists(String key) {return doubles.containsKey(key);}

	public synchronized void double_put(String key, double value) {doubles.put(key, value);}

	public synchronized double double_get(String key) throws Exception
	{
		Double value = doubles.get(key);
		if (value == null) throw missing(key);
		return value;
	}

	/**
	 * Example: a first call with default 2.5 stores 2.5, and a later call with default 7 still
	 * returns 2.5.
	 */
	public synchronized double double_get(String key, double defaultValue)
	{
		if (!doubles.containsKey(key)) doubles.put(key, defaultValue);
		return doubles.get(key);
	}

	// the stored value (defaultValue where none is stored) kept inside [minValue, maxValue]
	public synchronized double double_get_range(String key, double defaultValue, double minValue, double maxValue)
	{
		// Clamps and writes the result back. With bounds 0 to 10 and a stored 12, the call stores
		// and returns 10, so the next save holds 10.
		double value = Math.max(minValue, Math.min(maxValue, double_get(key, defaultValue)));
		doubles.put(key, value);
		return value;
	}

	// stores the number typed in the field (the stored or default value where the text is no number)
	// and shows the stored value in the field
	public synchronized double double_get(JTextField field, String key, double defaultValue)
	{
		// Starts from the stored value, so blank or unparsable text leaves the parameter as it
		// was. Text "abc" keeps a stored 2.5 and resets the field to 2.5, while text "3" stores
		// 3.0 and shows "3.0", as formatted by Double.toString.
		double value = double_get(key, defaultValue);
		try
		{
			if (field != null && field.getText().trim().length() > 0)
			{
				value = Double.parseDouble(field.getText().trim());
				double_put(key, value);
			}
		}
		catch (NumberFormatException ex) {}
		if (field != null) field.setText(Double.toString(value));
		return value;
	}

	// --- int

	public synchronized boolean int_exists(String key) {return ints.containsKey(key);}

	public synchronized void int_put(String key, int value) {ints.put(key, value);}

	public synchronized int int_get(String key) throws Exception
	{
		Integer value = ints.get(key);
		if (value == null) throw missing(key);
		return value;
	}

	public synchronized int int_get(String key, int defaultValue)
	{
		if (!ints.containsKey(key)) ints.put(key, defaultValue);
		return ints.get(key);
	}

	public synchronized int int_get(JTextField field, String key, int defaultValue)
	{
		// Works like the double form. Text such as "3.5" fails Integer.parseInt, so the stored int
		// stays and is written back into the field.
		int value = int_get(key, defaultValue);
		try
		{
			if (field != null && field.getText().trim().length() > 0)
			{
				value = Integer.parseInt(field.getText().trim());
				int_put(key, value);
			}
		}
		catch (NumberFormatException ex) {}
		if (field != null) field.setText(Integer.toString(value));
		return value;
	}

	// --- long

	public synchronized boolean long_exists(String key) {return longs.containsKey(key);}

	public synchronized void long_put(String key, long value) {longs.put(key, value);}

	public synchronized long long_get(String key) throws Exception
	{
		Long value = longs.get(key);
		if (value == null) throw missing(key);
		return value;
	}

	public synchronized long long_get(String key, long defaultValue)
	{
		if (!longs.containsKey(key)) longs.put(key, defaultValue);
		return longs.get(key);
	}

	// --- string

	public synchronized boolean string_exists(String key) {return strings.containsKey(key);}

	/**
	 * A null value is stored as an empty string, so the map never holds null and string_get(key)
	 * throws only for an absent key.
	 */
	public synchronized void string_put(String key, String value) {strings.put(key, (value == null) ? "" : value);}

	public synchronized String string_get(String key) throws Exception
	{
		String value = strings.get(key);
		if (value == null) throw missing(key);
		return value;
	}

	public synchronized String string_get(String key, String defaultValue)
	{
		// A null default is also stored as "", so this never returns null.
		if (!strings.containsKey(key)) strings.put(key, (defaultValue == null) ? "" : defaultValue);
		return strings.get(key);
	}

	public synchronized ArrayList<String> string_keyList()
	{
		// A fresh list, so the caller can change it without touching the map's keys.
		return new ArrayList<>(strings.keySet());
	}

	// --- string list

	public synchronized boolean stringList_exists(String key) {return stringLists.containsKey(key);}

	public synchronized void stringList_put(String key, ArrayList<String> value)
	{
		// Stores a copy of the caller's list, so later changes to that list don't reach the tree.
		stringLists.put(key, (value == null) ? new ArrayList<String>() : new ArrayList<String>(value));
	}

	/**
	 * Unlike stringList_put, this returns the stored list itself, created empty when missing, so
	 * adding to the result changes the parameter directly.
	 */
	public synchronized ArrayList<String> stringList_get(String key)
	{
		if (!stringLists.containsKey(key)) stringLists.put(key, new ArrayList<String>());
		return stringLists.get(key);
	}

	// --- color

	public synchronized boolean color_exists(String key) {return colors.containsKey(key);}

	/**
	 * A null colour is ignored, and any previous value stays in place.
	 */
	public synchronized void color_put(String key, Color value) {if (value != null) colors.put(key, value);}

	public synchronized Color color_get(String key, Color defaultValue)
	{
		// With no stored colour and a null default, nothing is stored and null is returned.
		if (!colors.containsKey(key) && defaultValue != null) colors.put(key, defaultValue);
		Color value = colors.get(key);
		return (value == null) ? defaultValue : value;
	}

	// --- sub-trees

	public synchronized boolean ParameterTree_exists(String key) {return trees.containsKey(key);}

	/**
	 * Stores the given tree by reference, not as a copy. A null tree is ignored.
	 */
	public synchronized void ParameterTree_put(String key, ParameterTree value) {if (value != null) trees.put(key, value);}

	// the sub-tree of that name, created empty where missing
	public synchronized ParameterTree ParameterTree_get(String key)
	{
		ParameterTree tree = trees.get(key);
		if (tree == null)
		{
			tree = new ParameterTree();
			trees.put(key, tree);
		}
		return tree;
	}

	// --- XML

	// element and attribute names of the XML form
	private static final String TAG_ROOT = "ParameterTree";
	private static final String TAG_BOOL = "bool";
	private static final String TAG_DOUBLE = "double";
	private static final String TAG_INT = "int";
	private static final String TAG_LONG = "long";
	private static final String TAG_STRING = "string";
	private static final String TAG_LIST = "stringList";
	private static final String TAG_ITEM = "item";
	private static final String TAG_COLOR = "color";
	private static final String TAG_TREE = "tree";
	private static final String ATT_KEY = "key";
	private static final String ATT_VALUE = "value";

	/**
	 * Creates an element of the given tag in node's document with a key attribute, and a value
	 * attribute when value is not null. It appends the element to node and returns it, so that
	 * lists and sub-trees can add children to it.
	 */
	private static Element entry(Element node, String tag, String key, String value)
	{
		Element e = node.getOwnerDocument().createElement(tag);
		e.setAttribute(ATT_KEY, key);
		if (value != null) e.setAttribute(ATT_VALUE, value);
		node.appendChild(e);
		return e;
	}

	// writes the parameters as children of node; skipEmpty leaves out blank strings and empty lists,
	// sortKeys writes each type's keys in alphabetical order
	public synchronized void writeToNode(Element node, boolean skipEmpty, boolean sortKeys) throws Exception
	{
		try
		{
			// The order of the types here fixes the order of elements in the file. readFromNode
			// does not rely on that order, because it dispatches on each element's tag.
			for (String k : keys(bools, sortKeys)) entry(node, TAG_BOOL, k, Boolean.toString(bools.get(k)));
			for (String k : keys(doubles, sortKeys)) entry(node, TAG_DOUBLE, k, Double.toString(doubles.get(k)));
			for (String k : keys(ints, sortKeys)) entry(node, TAG_INT, k, Integer.toString(ints.get(k)));
			for (String k : keys(longs, sortKeys)) entry(node, TAG_LONG, k, Long.toString(longs.get(k)));
			for (String k : keys(strings, sortKeys))
			{
				// skipEmpty applies only to strings and string lists. Bools, numbers, colours and
				// sub-trees, even empty sub-trees, are always written.
				if (skipEmpty && strings.get(k).length() < 1) continue;
				entry(node, TAG_STRING, k, strings.get(k));
			}
			for (String k : keys(stringLists, sortKeys))
			{
				if (skipEmpty && stringLists.get(k).isEmpty()) continue;
				Element list = entry(node, TAG_LIST, k, null);
				for (String s : stringLists.get(k))
				{
					// Each list entry becomes an item element with only a value attribute. Items
					// keep their order and may repeat.
					Element item = node.getOwnerDocument().createElement(TAG_ITEM);
					item.setAttribute(ATT_VALUE, s);
					list.appendChild(item);
				}
			}
			// A colour is written as the signed int from getRGB, which includes the alpha byte.
			// readFromNode rebuilds it with hasalpha true, so alpha survives the round trip.
			for (String k : keys(colors, sortKeys)) entry(node, TAG_COLOR, k, Integer.toString(colors.get(k).getRGB()));
			for (String k : keys(trees, sortKeys))
			{
				Element sub = entry(node, TAG_TREE, k, null);
				// Recurses with the same flags, so nested trees are filtered and sorted in the
				// same way.
				trees.get(k).writeToNode(sub, skipEmpty, sortKeys);
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	private static ArrayList<String> keys(Map<String, ?> map, boolean sorted)
	{
		// The key set is copied so that sorting leaves the map's order untouched. String sorting
		// is case-sensitive, so for ASCII keys "Zeta" comes before "alpha".
		ArrayList<String> list = new ArrayList<>(map.keySet());
		if (sorted) java.util.Collections.sort(list);
		return list;
	}

	// adds the parameters written by writeToNode under node
	public synchronized void readFromNode(Element node) throws Exception
	{
		try
		{
			// Adds to the current contents: an element whose key is already present replaces that
			// value, and all other entries stay. read clears the tree first to get a full
			// replacement.
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++)
			{
				Node n = children.item(i);
				// Text nodes, such as the whitespace of an indented file, are skipped.
				if (!(n instanceof Element)) continue;
				Element e = (Element)n;
				String tag = e.getTagName();
				// DOM getAttribute returns an empty string for an absent attribute. A missing key
				// therefore reads as the key "", and a missing number value fails to parse.
				String key = e.getAttribute(ATT_KEY);
				String value = e.getAttribute(ATT_VALUE);
				// A number that fails to parse is reported and that element is skipped. The loop
				// goes on to the next element, so one bad entry doesn't stop the read.
				try
				{
					// Boolean.parseBoolean yields false for anything other than "true" in any
					// case, so a bad bool reads as false rather than being skipped. Elements with
					// an unknown tag match no branch and are ignored.
					if (tag.equals(TAG_BOOL)) bools.put(key, Boolean.parseBoolean(value));
					else if (tag.equals(TAG_DOUBLE)) doubles.put(key, Double.parseDouble(value));
					else if (tag.equals(TAG_INT)) ints.put(key, Integer.parseInt(value));
					else if (tag.equals(TAG_LONG)) longs.put(key, Long.parseLong(value));
					else if (tag.equals(TAG_STRING)) strings.put(key, value);
					else if (tag.equals(TAG_COLOR)) colors.put(key, new Color(Integer.parseInt(value), true));
					else if (tag.equals(TAG_LIST))
					{
						// Only element children count, and their order gives the list order.
						ArrayList<String> list = new ArrayList<>();
						NodeList items = e.getChildNodes();
						for (int j = 0; j < items.getLength(); j++)
						{
							if (items.item(j) instanceof Element) list.add(((Element)items.item(j)).getAttribute(ATT_VALUE));
						}
						stringLists.put(key, list);
					}
					else if (tag.equals(TAG_TREE))
					{
						// Each nested element is read into a new tree, which replaces any sub-tree
						// already stored under that key rather than merging into it.
						ParameterTree sub = new ParameterTree();
						sub.readFromNode(e);
						trees.put(key, sub);
					}
				}
				catch (NumberFormatException ex) {ExceptionMonitor.add(ex);}
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	public synchronized void save(String fileName) throws Exception
	{
		try
		{
			// Builds a new DOM with a ParameterTree root and writes every entry unsorted, empty
			// ones included. The transformer then writes the DOM to the file as indented XML.
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = document.createElement(TAG_ROOT);
			document.appendChild(root);
			writeToNode(root, false, false);
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(document), new StreamResult(new File(fileName)));
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// reads a file written by save, replacing the current parameters; a file that doesn't exist yet
	//   (a new project's) leaves them as they are, so that the windows open with their defaults
	public synchronized void read(String fileName) throws Exception
	{
		try
		{
			if (!new File(fileName).isFile()) return;
			// The file is parsed before clear runs, so a parse failure throws while the current
			// parameters are still intact.
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
			clear();
			// Reading starts at the document's root element, and the root's tag name is not
			// checked.
			readFromNode(document.getDocumentElement());
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}
}
