package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class BinGrid implements Paintable {

    protected ArrayList<Bin> bins = new ArrayList<Bin>();

    protected class Bin {

	public double worldX;
	public double worldY;

	public int pixelX;
	public int pixelY;

	protected Table_Abstract table;

	protected int inlineColumn;
	protected int crosslineColumn;
	protected int firstFloatColumn;
	protected int secondFloatColumn;

	public int traceCount;

	public int[] inlines;
	public int[] crosslines;
	public float[] firstFloats;
	public float[] secondFloats;

	public Bin(double x, double y) {
	    table = new Table_Memory();
	    traceCount = 0;
	    try {

		table = new Table_Memory();
		worldX = x;
		worldY = y;

		inlineColumn = table.column_append(strings[8], DataType.Int);
		crosslineColumn = table.column_append(strings[2], DataType.Int);
		firstFloatColumn = table.column_append(strings[1], DataType.Float);
		secondFloatColumn = table.column_append(strings[7], DataType.Float);

	    } catch (Exception e) {
		ExceptionMonitor.add(e);
	    }
	}

	public Bin(RandomAccessFile reader) throws Exception {
	    table = new Table_Memory();
	    traceCount = 0;
	    try {
		int magic = reader.readInt();
		if (magic != 876332) {
		    throw new Exception(strings[0]);
		}
		;
		int version = reader.readInt();

		inlineColumn = table.column_append(strings[6],
			DataType.Int);
		crosslineColumn = table.column_append(strings[5],
			DataType.Int);
		firstFloatColumn = table.column_append(strings[9],
			DataType.Float);
		secondFloatColumn = table.column_append(strings[4],
			DataType.Float);

		if (version == 1000) {
		    worldX = reader.readDouble();
		    worldY = reader.readDouble();
		    traceCount = reader.readInt();
		    for (int t = 0; t < traceCount; t++) {
			int row = table.row_increment();
			table.putInt(row, inlineColumn,
				reader.readInt());
			table.putInt(row, crosslineColumn,
				reader.readInt());
			table.putFloat(row, firstFloatColumn,
				reader.readFloat());
			table.putFloat(row, secondFloatColumn,
				reader.readFloat());
		    }
		    compact();
		} else if (version == 1001) {
		    table = null;
		    worldX = reader.readDouble();
		    worldY = reader.readDouble();
		    traceCount = reader.readInt();
		    inlines = new int[traceCount];
		    crosslines = new int[traceCount];
		    firstFloats = new float[traceCount];
		    secondFloats = new float[traceCount];
		    int byteCount = traceCount * 16;
		    ByteBuffer buffer = ByteBuffer_Shared.buffer(0,
			    byteCount);
		    reader.read(buffer.array(), 0, byteCount);
		    for (int t = 0; t < traceCount; t++) {
			inlines[t] = buffer.getInt();
			crosslines[t] = buffer.getInt();
			firstFloats[t] = buffer.getFloat();
			secondFloats[t] = buffer.getFloat();
		    }
		} else {
		    throw new Exception(strings[3]);
		}
	    } catch (Exception ex) {
		ExceptionMonitor.add(ex);
		throw ex;
	    }
	}

	public void compact() {
	    try {
		if (table == null)
		    return;
		traceCount = table.row_count();
		if (traceCount < 0)
		    return;

		inlines = new int[traceCount];
		crosslines = new int[traceCount];
		firstFloats = new float[traceCount];
		secondFloats = new float[traceCount];

		for (int t = 0; t < traceCount; t++) {
		    inlines[t] = table.getInt(t, inlineColumn);
		    crosslines[t] = table.getInt(t, crosslineColumn);
		    firstFloats[t] = table.getFloat(t, firstFloatColumn);
		    secondFloats[t] = table.getFloat(t, secondFloatColumn);
		}
		table = null;
	    } catch (Exception e) {
		ExceptionMonitor.add(e);
	    }
	}

	public void writeTo(RandomAccessFile writer) {
	    try {
		if (traceCount < 1)
		    return;

		int magic = 876332;
		int version = 1001;
		writer.writeInt(magic);
		writer.writeInt(version);

		if (version == 1001) {
		    writer.writeDouble(worldX);
		    writer.writeDouble(worldY);

		    int byteCount = traceCount * 16;
		    ByteBuffer buffer = ByteBuffer_Shared.buffer(0, byteCount);

		    writer.writeInt(traceCount);
		    for (int t = 0; t < traceCount; t++) {
			buffer.putInt(inlines[t]);
			buffer.putInt(crosslines[t]);
			buffer.putFloat(firstFloats[t]);
			buffer.putFloat(secondFloats[t]);
		    }

		    writer.write(buffer.array(), 0, byteCount);

		}
	    } catch (Exception e) {
		ExceptionMonitor.add(e);
	    }
	}

	private static final String[] strings;
	// Unpacks the scrambled string table: two packed blocks, each with its own key.
	static {
	    String[] values = new String[10];
	    java.util.Arrays.fill(values, "");
	    int index = 0;
	    String value = "";
	    int length = value.length();
	    char c = '\u000f';
	    int key = 35;
	    boolean lastPart = false;
	    int i = -1;
	    while (length > 0) {
		i++;
		String fragment = value.substring(i, i + c);
		values[index++] = unscramble(fragment, key);
		if ((i += c) < length) {
		    c = value.charAt(i);
		    continue;
		}
		if (lastPart)
		    break;
		value = "";
		length = value.length();
		c = '\u0006';
		key = 93;
		lastPart = true;
		i = -1;
	    }
	    strings = values;
	}

	private static String unscramble(String fragment, int key) {
	    char[] chars = fragment.toCharArray();
	    for (int n = 0; n < chars.length; n++) {
		int mask;
		switch (n % 7) {
		case 0:
		    mask = 0x6F;
		    break;
		case 1:
		    mask = 0x18;
		    break;
		case 2:
		    mask = 0x6B;
		    break;
		case 3:
		    mask = 0x40;
		    break;
		case 4:
		    mask = 0x3C;
		    break;
		case 5:
		    mask = 0x20;
		    break;
		default:
		    mask = 0x3C;
		}
		chars[n] = (char) (chars[n] ^ (key ^ mask));
	    }
	    return new String(chars).intern();
	}
    }

    protected String path;
    public boolean visible = false;

    public BinGrid(String filePath) {
	try {
	    path = filePath;

	} catch (Exception ex) {
	    ExceptionMonitor.add(ex);
	}
    }

    public void compactBins() {
	try {
	    for (Bin bin : bins) {
		bin.compact();
	    }
	    System.gc();
	} catch (Exception ex) {
	    ExceptionMonitor.add(ex);
	}
    }

    public void writeFile() {
	try {
	    RandomAccessFile writer = new RandomAccessFile(path, "rw");

	    for (int i = bins.size() - 1; i >= 0; i--) {
		Bin bin = bins.get(i);

		if (bin.traceCount < 1)
		    bins.remove(i);
	    }

	    int magic = 34553;
	    writer.writeInt(magic);

	    int version = 1000;
	    writer.writeInt(version);

	    if (version == 1000) {
		int binCount = getBinCount();
		writer.writeInt(binCount);

		for (Bin bin : bins) {
		    bin.writeTo(writer);
		}
	    }

	    writer.close();
	} catch (Exception e) {
	    ExceptionMonitor.add(e);
	}
    }

    public void   readFile() {

	try {

	    clear();

	    if (!Tools_FileSystem.exists_file(path))
		return;
	    RandomAccessFile reader = new RandomAccessFile(path, "r");
	    int magic = reader.readInt();
	    if (magic != 34553) {
		throw new Exception(strings[10]);
	    }
	    ;
	    int version = reader.readInt();

	    if (version == 1000) {
		int binCount = reader.readInt();
		for (int b = 0; b < binCount; b++) {
		    bins.add(new Bin(reader));
		}
	    }

	    reader.close();

	} catch (Exception e) {

	    ExceptionMonitor.add(e);
	}
    }

    public boolean hasBins() {
	return bins.size() > 0;
    }

    public int getBinCount() {
	return bins.size();
    }

    public void clearAndSave() {
	try {
	    clear();
	    writeFile();
	} catch (Exception ex) {
	    ExceptionMonitor.add(ex);
	}
    }

    public void clear() {
	try {
	    System.out.println(strings[11]);
	    bins.clear();
	    System.gc();
	    System.gc();
	    System.gc();
	} catch (Exception e) {
	    ExceptionMonitor.add(e);
	}
    }

    public boolean     writeNearestBinTraces  ( Ensemble ensemble,
						int      inline,
						 int      crossline    ) {
	try {
	    ensemble.clearTraces(false);

	    int minDistance = 1000000;

	    Bin best = null;
	    for (Bin bin : bins) {
		if (bin.traceCount <= 1)
		    continue;

		int dx = Math.abs(inline - bin.pixelX);
		int dy = Math.abs(crossline - bin.pixelY);

		int distance = dx + dy;

		if (distance < minDistance) {
		    minDistance = distance;
		    best = bin;
		}
	    }

	    if (best == null)
		return false;

	    selectedX = best.worldX;
	    selectedY = best.worldY;

	    selectedInline  = best.pixelX;
	    selectedCrossline  = best.pixelY;

	    int inlineIndex = ensemble.dictionary().addEntry(strings[12],
		    strings[4], DataType.Int);
	    int crosslineIndex = ensemble.dictionary().addEntry(strings[7],
		    strings[13], DataType.Int);
	    int firstIndex = ensemble.dictionary().addEntry(strings[7],
		    strings[2], DataType.Float);
	    int secondIndex = ensemble.dictionary().addEntry(strings[7],
		    strings[8], DataType.Float);

	    for (int t = 0; t < best.traceCount; t++) {
		EnsembleTrace trace = ensemble.addTrace();

		trace.header().putInt(inlineIndex, best.inlines[t]);
		trace.header().putInt(crosslineIndex, best.crosslines[t]);
		trace.header().putFloat(firstIndex, best.firstFloats[t]);
		trace.header().putFloat(secondIndex, best.secondFloats[t]);

	    }
	    RefractionContext.getSurvey().refreshTraces(ensemble, true, true);
	    return true;
	} catch (Exception ex) {
	    ExceptionMonitor.add(ex);
	    return false;
	}
    }

    public double selectedX;
    public double selectedY;

    public int selectedInline;
    public int selectedCrossline;

    protected double binSize;
    protected double radius;
    protected double radiusSquared;

    public void buildGrid(double dim, double rad) {
	try {
	    radius = rad;
	    radiusSquared = rad * rad;

	    binSize = dim;
	    bins.clear();

	    Range_Double xRange = new Range_Double();
	    Range_Double yRange = new Range_Double();

	    RefractionContext.getSurvey().shotTable()
		    .column_range(strings[6], xRange);
	    RefractionContext.getSurvey().shotTable()
		    .column_range(strings[0], yRange);

	    RefractionContext.getSurvey().receiverTable()
		    .column_range(strings[9], xRange);
	    RefractionContext.getSurvey().receiverTable()
		    .column_range(strings[5], yRange);

	    // bin centres are laid out half a bin inside the survey extent
	    for (double x = xRange.rangeMin() + 0.5 * binSize; x < xRange
		    .rangeMax();) {
		for (double y = yRange.rangeMin() + 0.5
			* binSize; y < yRange
			.rangeMax();) {
		    Bin bin = new Bin(x, y);
		    bins.add(bin);
		    y += binSize;
		}
		x += binSize;
	    }

	} catch (Exception e) {
	    ExceptionMonitor.add(e);
	}

    }

    public void accumulate(double x, double y, int inline, int crossline,
	    float firstFloat, float secondFloat) {
	try {
	    for (Bin bin : bins) {

		double dx = x - bin.worldX;
		double dy = y - bin.worldY;

		if (dx * dx + dy * dy < radiusSquared) {
		    int row = bin.table.row_increment();
		    bin.table.putInt(row,
			    bin.inlineColumn, inline);
		    bin.table.putInt(row,
			    bin.crosslineColumn, crossline);
		    bin.table.putFloat(row,
			    bin.firstFloatColumn, firstFloat);
		    bin.table.putFloat(row,
			    bin.secondFloatColumn, secondFloat);
		}
	    }

	} catch (Exception e) {
	    ExceptionMonitor.add(e);
	}
    }

    @Override
    public boolean isActive(int layer) {
	return false;
    }

    @Override
    public int maxLevel(int layer) {
	return 0;
    }

    @Override
    public void paint(PaintContext context, int layer) {
	try {
	    if (context.pass != 0)
		return;

	    ColorScale colors = context.colorScale;

	    ViewTransform transform = context.transform;

	    Graphics2D graphics = context.graphics;

	    double scaleX = transform.scaleX();
	    double offsetX = transform.offsetX();
	    double scaleY = transform.scaleY();
	    double offsetY = transform.offsetY();

	    int dim = 13;
	    int rad = dim / 2;

	    graphics.setColor(Color.magenta);

	    for (Bin bin : bins) {
		if (bin.traceCount > 0) {
		    bin.pixelX = (int) (scaleX
			    * bin.worldX
			    + offsetX);
		    bin.pixelY = (int) (scaleY
			    * bin.worldY
			    + offsetY);

		    graphics.drawOval(
			    bin.pixelX
				    - rad,
			    bin.pixelY
				    - rad,
			    dim, dim);
		}
	    }

	} catch (Exception e) {
	    ExceptionMonitor.add(e);
	}
    }

    @Override
    public void setup(PaintContext context) {

    }

    @Override
    public void accumulateRanges(Range_Double xRange, Range_Double yRange, int layer) {
	try {
	    for (Bin bin : bins) {
		if (bin.traceCount > 0) {
		    xRange.expandRange(bin.worldX);
		    yRange.expandRange(bin.worldY);
		}
	    }
	} catch (Exception e) {
	    ExceptionMonitor.add(e);
	}
    }

    @Override
    public void accumulateRange(Range_Double newBounds, int layer) {

    }

    private static final String[] strings;
    // Unpacks the scrambled string table: two packed blocks, each with its own key.
    static {
	String[] values = new String[14];
	java.util.Arrays.fill(values, "");
	int index = 0;
	String value = "";
	int length = value.length();
	char c = (char) 8;
	int key = 16;
	boolean lastPart = false;
	int i = -1;
	while (length > 0) {
	    i++;
	    String fragment = value.substring(i, i + c);
	    values[index++] = unscramble(fragment, key);
	    if ((i += c) < length) {
		c = value.charAt(i);
		continue;
	    }
	    if (lastPart)
		break;
	    value = "";
	    length = value.length();
	    c = '\u0005';
	    key = 106;
	    lastPart = true;
	    i = -1;
	}
	strings = values;
    }

    private static String unscramble(String fragment, int key) {
	char[] chars = fragment.toCharArray();
	for (int n = 0; n < chars.length; n++) {
	    int mask;
	    switch (n % 7) {
	    case 0:
		mask = 0x25;
		break;
	    case 1:
		mask = 0x13;
		break;
	    case 2:
		mask = 0x5F;
		break;
	    case 3:
		mask = 0x29;
		break;
	    case 4:
		mask = 0x2D;
		break;
	    case 5:
		mask = 0x35;
		break;
	    default:
		mask = 0x53;
	    }
	    chars[n] = (char) (chars[n] ^ (key ^ mask));
	}
	return new String(chars).intern();
    }

}
