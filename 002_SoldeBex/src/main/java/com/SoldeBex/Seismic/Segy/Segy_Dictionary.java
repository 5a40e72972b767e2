package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_ByteArray;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// Where the ensemble header values sit in a SEG-Y trace header: each entry names a (table, column) header
// and gives its byte index in the 240-byte trace header, its type and how the raw value is changed.
// Saved to and opened from an XML file.
public class Segy_Dictionary
{
	// how a raw trace header value is changed before it becomes the header value
	public enum Modification
	{
		None, Multiply, Divide, Add, Negate, Absolute;

		public final String Description = name();
	}

	public static class Entry
	{
		public String table = "";
		public String name = "";
		// byte index in the trace header, from 0
		public int index = 0;
		// repeat count; values below one read one value
		public int count = 1;
		// the type of the value in the trace header, and of the ensemble header it goes to
		public DataType type = DataType.Int;
		public DataType headerType = DataType.Int;
		public Modification modification = Modification.None;
		public double value = 0.0;
		// a flag entry holds 1 where the raw value equals value, else 0
		public boolean flag = false;
		// the row of the header in the ensemble dictionary prepared last
		public int headerIndex = -1;

		public Entry()
		{
		}

		public Entry(String tableIn, String nameIn, int indexIn, DataType typeIn)
		{
			table = tableIn;
			name = nameIn;
			index = indexIn;
			type = typeIn;
		}

		public double apply(double raw)
		{
			// A flag ignores modification. For example, value 5 gives 1 for a raw 5 and 0 for
			// anything else.
			if (flag) return (raw == value) ? 1.0 : 0.0;
			switch (modification)
			{
			case Multiply:
				return raw * value;
			case Divide:
				// Dividing by 0 keeps the raw value, and unapply's Multiply case matches this.
				return (value != 0.0) ? raw / value : raw;
			case Add:
				return raw + value;
			case Negate:
				return -raw;
			case Absolute:
				return Math.abs(raw);
			default:
				return raw;
			}
		}

		// the raw trace header value that apply turns into the header value
		public double unapply(double header)
		{
			// Undoes apply; for example, Multiply by 0.01 turns raw 12345 into 123.45, and 123.45
			// back into 12345. Absolute cannot be undone and passes the header value through.
			switch (modification)
			{
			case Multiply:
				return (value != 0.0) ? header / value : header;
			case Divide:
				return (value != 0.0) ? header * value : header;
			case Add:
				return header - value;
			case Negate:
				return -header;
			default:
				return header;
			}
		}
	}

	// the dictionary file's extension, and the extensions of SEG-Y data files
	public static final String FILE_EXTENSION = ".xml";
	public static final String[] extensions = {"xml"};
	public static final String[] fileExtensions = {"sgy", "segy"};

	// table and column names of the default entries (0), of the headers a pre-stack import needs (table, column
	// pairs from 1) and of those a post-stack import needs (from 9), then the messages of a failed validation:
	// no entries (17), an entry outside the trace header (18), a needed header missing (19)
	private static final String[] names = new String[20];
	static
	{
		java.util.Arrays.fill(names, "");
	}

	/**
	 * Through addEntry or getEntry_Create, each (table, column) pair, matched ignoring case,
	 * appears at most once.
	 */
	protected ArrayList<Entry> entries = new ArrayList<Entry>();
	protected String fileName = "";
	protected boolean fileNameValid = false;
	public String validationMessage = "";
	// whether the windows that show the entries may change them
	public boolean editable = true;
	protected GenericObjectListener listenerController = new GenericObjectListener();

	// trace header bytes and format a window tests the entries against
	protected byte[] testData = null;
	protected int testTraceIndex = -1;
	protected int testSampleFormat = 1;

	public Segy_Dictionary()
	{
	}

	public GenericObjectListener getListenerController()
	{
		return listenerController;
	}

	// --- entries

	public synchronized ArrayList<Entry> entries()
	{
		return entries;
	}

	public synchronized boolean hasEntry(String table, String column)
	{
		return getEntry(table, column) != null;
	}

	public synchronized Entry getEntry(String table, String column)
	{
		for (Entry e : entries)
		{
			// Table and column match ignoring case, and the first match wins.
			if (e.table.equalsIgnoreCase(table) && e.name.equalsIgnoreCase(column)) return e;
		}
		return null;
	}

	public synchronized Entry getEntry_Create(String table, String column)
	{
		Entry e = getEntry(table, column);
		if (e == null)
		{
			// A new entry reads a 4-byte integer at byte 0 until it is changed.
			e = new Entry(table, column, 0, DataType.Int);
			entries.add(e);
		}
		return e;
	}

	public synchronized Entry addEntry(String table, String column, DataType headerType, DataType segyType, int index, Modification modification, int count)
	{
		// An existing entry is changed in place and keeps its value and flag.
		Entry e = getEntry_Create(table, column);
		e.headerType = headerType;
		e.type = segyType;
		e.index = index;
		e.modification = (modification == null) ? Modification.None : modification;
		e.count = count;
		return e;
	}

	public synchronized void removeEntry(String table, String column)
	{
		Entry e = getEntry(table, column);
		if (e != null) entries.remove(e);
	}

	public synchronized void removeAll()
	{
		entries.clear();
	}

	// the column names of a table's entries
	public synchronized ArrayList<String> columns(String table)
	{
		ArrayList<String> list = new ArrayList<String>();
		for (Entry e : entries)
		{
			if (e.table.equalsIgnoreCase(table)) list.add(e.name);
		}
		return list;
	}

	// the SEG-Y rev 1 trace header words (byte index from 0, type)
	private static final int[][] defaultWords = {
		{0, 1}, {4, 1}, {8, 1}, {12, 1}, {16, 1}, {20, 1}, {24, 1}, {28, 0}, {36, 1}, {40, 1}, {44, 1}, {48, 1},
		{52, 1}, {56, 1}, {60, 1}, {64, 1}, {68, 0}, {70, 0}, {72, 1}, {76, 1}, {80, 1}, {84, 1}, {88, 0},
		{94, 0}, {96, 0}, {98, 0}, {100, 0}, {104, 0}, {106, 0}, {108, 0}, {114, 0}, {116, 0},
		{180, 1}, {184, 1}, {188, 1}, {192, 1}, {196, 0}};

	public synchronized void addDefaultEntries()
	{
		for (int[] word : defaultWords)
		{
			// Type code 1 reads a 4-byte integer and any other code a 2-byte one. The ensemble
			// header is an Int either way.
			DataType type = (word[1] == 1) ? DataType.Int : DataType.Short;
			addEntry(names[0], names[0], DataType.Int, type, word[0], Modification.None, 1);
		}
		listenerController.broadcast(this, null);
	}

	// --- validation

	// entries that a pre-stack import can read: some entries, each inside the 240-byte trace header,
	// and the source and receiver position headers among them; validationMessage says what fails
	public synchronized boolean isValidPreStack()
	{
		return isValidPostStack(false);
	}

	// as isValidPreStack for a pre-stack import; a post-stack import needs the bin position headers instead
	public synchronized boolean isValidPostStack(boolean postStack)
	{
		validationMessage = "";
		if (entries.isEmpty())
		{
			validationMessage = names[17];
			return false;
		}
		for (Entry e : entries)
		{
			// Bytes the value takes: 2 for Short, 8 for Double and Long, 4 for the rest. For
			// example, an Int at 238 would end at 242, past the 240-byte header, while a Short
			// there fits.
			int size = (e.type == DataType.Short) ? 2 : (e.type == DataType.Double || e.type == DataType.Long) ? 8 : 4;
			if (e.index < 0 || e.index + size > Segy.TRACE_HEADER_BYTES)
			{
				validationMessage = names[18] + e.table + e.name;
				return false;
			}
		}
		// Four (table, column) pairs from names[first]; the first one missing sets the message.
		int first = postStack ? 9 : 1;
		for (int n = first; n < first + 8; n += 2)
		{
			if (!hasEntry(names[n], names[n + 1]))
			{
				validationMessage = names[19] + names[n] + names[n + 1];
				return false;
			}
		}
		return true;
	}

	// --- reading trace headers

	// adds a header for every entry to the ensemble dictionary and remembers where it went
	public synchronized void prepareSeismicHeaderDictionary(EnsembleHeaderDictionary dictionary) throws Exception
	{
		try
		{
			for (Entry e : entries)
			{
				// Flag entries hold 0 or 1, so their header is an Int. headerIndex ties each entry
				// to this dictionary until the next prepare.
				e.headerIndex = dictionary.addEntry(e.table, e.name, e.flag ? DataType.Int : e.headerType);
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	public static double readValue(ByteBuffer buffer, int position, DataType type)
	{
		// Reads in the buffer's byte order.
		switch (type)
		{
		case Short:
			return buffer.getShort(position);
		case Float:
			return buffer.getFloat(position);
		case FloatIBM:
			return Tools_ByteArray.ibmToFloat(buffer.getInt(position));
		case Double:
			return buffer.getDouble(position);
		case Long:
			return buffer.getLong(position);
		// Int, and any type not listed, is a 4-byte integer.
		default:
			return buffer.getInt(position);
		}
	}

	// reads the entries from the trace header starting at offset in buffer into the header column
	public synchronized void fillTraceHeader(ByteBuffer buffer, int offset, Column_Abstract header) throws Exception
	{
		try
		{
			for (Entry e : entries)
			{
				// Entries not yet placed by prepareSeismicHeaderDictionary are skipped.
				if (e.headerIndex < 0) continue;
				double v = e.apply(readValue(buffer, offset + e.index, e.type));
				header.putDouble(e.headerIndex, v);
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	public static void writeValue(ByteBuffer buffer, int position, DataType type, double value)
	{
		switch (type)
		{
		case Short:
			buffer.putShort(position, (short)Math.round(value));
			break;
		case Float:
			buffer.putFloat(position, (float)value);
			break;
		case FloatIBM:
			buffer.putInt(position, Tools_ByteArray.floatToIbm((float)value));
			break;
		case Double:
			buffer.putDouble(position, value);
			break;
		case Long:
			buffer.putLong(position, Math.round(value));
			break;
		// Int, and any type not listed, is written as a rounded 4-byte integer.
		default:
			buffer.putInt(position, (int)Math.round(value));
			break;
		}
	}

	// writes the headers that the ensemble holds into the trace header starting at offset in buffer
	public synchronized void writeTraceHeader(EnsembleHeaderDictionary dictionary, Column_Abstract header, ByteBuffer buffer, int offset) throws Exception
	{
		try
		{
			for (Entry e : entries)
			{
				// Looked up by name in the given dictionary rather than by headerIndex, so any
				// ensemble's dictionary may be used.
				int index = dictionary.getEntryIndex_ReturnInvalid(e.table, e.name);
				// Headers the ensemble lacks, and flag entries, whose 0 or 1 cannot give back the
				// raw value, leave the buffer's bytes as they are.
				if (index < 0 || e.index < 0 || e.flag) continue;
				writeValue(buffer, offset + e.index, e.type, e.unapply(header.getDouble(index)));
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// trace header bytes that the entry editor shows values from
	public synchronized void setTestData(byte[] data, int traceIndex, int sampleFormat)
	{
		testData = data;
		testTraceIndex = traceIndex;
		testSampleFormat = sampleFormat;
		listenerController.broadcast(this, null);
	}

	// the entry's value in the test data (big-endian trace header), or 0 without test data
	public synchronized double testValue(Entry e)
	{
		// Without test data, or with fewer than four bytes from the entry's index, the value is 0.
		// The test bytes are read big-endian whatever the file's order.
		if (testData == null || e.index + 4 > testData.length) return 0.0;
		return e.apply(readValue(ByteBuffer.wrap(testData).order(ByteOrder.BIG_ENDIAN), e.index, e.type));
	}

	// --- file

	public synchronized String getFileName()
	{
		return fileName;
	}

	public synchronized boolean isFileNameValid()
	{
		return fileNameValid;
	}

	// names the file the dictionary is kept in, and saves it there
	public synchronized void setFileName(String name) throws Exception
	{
		fileName = (name == null) ? "" : name;
		// Saving happens at once, so a name that cannot be written throws and leaves fileNameValid
		// false.
		save();
	}

	// opens the dictionary saved in the file
	public synchronized void setOpenFileName(String name)
	{
		fileName = (name == null) ? "" : name;
		// Stays false when the file is missing or fails to read. The failure is recorded, not
		// thrown.
		fileNameValid = false;
		try
		{
			if (new File(fileName).isFile())
			{
				read();
				fileNameValid = true;
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		// Listeners hear of every open, whether or not it succeeded.
		listenerController.broadcast(this, null);
	}

	private static final String TAG_ROOT = "SegyDictionary";
	private static final String TAG_ENTRY = "entry";

	protected void save() throws Exception
	{
		try
		{
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = document.createElement(TAG_ROOT);
			document.appendChild(root);
			for (Entry e : entries)
			{
				Element n = document.createElement(TAG_ENTRY);
				n.setAttribute("table", e.table);
				n.setAttribute("name", e.name);
				n.setAttribute("index", Integer.toString(e.index));
				n.setAttribute("count", Integer.toString(e.count));
				// headerType and headerIndex are not saved, so an opened entry has the default Int
				// header type.
				n.setAttribute("type", e.type.name());
				n.setAttribute("modification", e.modification.name());
				n.setAttribute("value", Double.toString(e.value));
				n.setAttribute("flag", Boolean.toString(e.flag));
				root.appendChild(n);
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(document), new StreamResult(new File(fileName)));
			fileNameValid = true;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); fileNameValid = false; throw ex;}
	}

	protected void read() throws Exception
	{
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
		// Entry elements at any depth under the root are read.
		NodeList list = document.getDocumentElement().getElementsByTagName(TAG_ENTRY);
		// Cleared only after the file has parsed. An attribute that fails to parse stops the loop,
		// keeping the entries read so far.
		entries.clear();
		for (int i = 0; i < list.getLength(); i++)
		{
			Element n = (Element)list.item(i);
			Entry e = new Entry();
			e.table = n.getAttribute("table");
			e.name = n.getAttribute("name");
			e.index = Integer.parseInt(n.getAttribute("index"));
			e.count = Integer.parseInt(n.getAttribute("count"));
			// valueOf throws on a name that is not a constant of the enum.
			e.type = DataType.valueOf(n.getAttribute("type"));
			e.modification = Modification.valueOf(n.getAttribute("modification"));
			e.value = Double.parseDouble(n.getAttribute("value"));
			e.flag = Boolean.parseBoolean(n.getAttribute("flag"));
			entries.add(e);
		}
	}
}
