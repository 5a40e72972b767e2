/*
 * Describes one trace header field by its name, unit, description and DataType. The four-argument
 * constructor trims its text inputs and picks the DataType by comparing the trimmed type text
 * against entries of the static typeNames table. That table is built once at class load by
 * decodeStrings. Text that matches no entry leaves the type as Int and prints a message.
 */
package com.BrasaLin.Seismic.Echos;

import com.SoldeBex.Data.DataType;

public class HeaderField
{
  public String name="";
  public DataType dataType=DataType.Int;
  public String unit="";
  public String description="";

  /**
   * Entries 0, 1 and 3 are compared against the type text for Int, Float and Double; entry 2 is
   * only printed as a prefix when nothing matches.
   */
  private static final String[] typeNames=HeaderField.decodeStrings();

  private static String[] decodeStrings()
  {
    final String[] result = new String[4];
    java.util.Arrays.fill(result, "");
    // decodeSegments returns the next free slot, so the second call fills the array after the
    // strings the first call stored.
    final int count = decodeSegments("", 7, 93, result, 0);
    decodeSegments("", 15, 69, result, count);
    return result;
  }

  // Each segment is XOR-masked; the char after a segment holds the length of the next one.
  private static int decodeSegments(final String encoded, final int firstLength, final int key, final String[] result, int count)
  {
    int segmentLength = firstLength;
    int start = 0;

    // When the input is empty the loop body never runs, and count comes back unchanged, leaving
    // those slots as Arrays.fill set them.
    while (encoded.length() > 0)
    {
      final char[] segment = encoded.substring(start, start + segmentLength).toCharArray();

      for (int i = 0; i < segment.length; i++)
      {
        // The mask repeats every 7 chars, and each char is XORed with key ^ code; for example i =
        // 8 gives modulo 1, so code 54 is used.
        final int modulo = i % 7;
        int code;

        switch (modulo)
        {
          case 0: code = 59; break;
          case 1: code = 54; break;
          case 2: code = 82; break;
          case 3: code = 67; break;
          case 4: code = 71; break;
          case 5: code = 79; break;
          default: code = 50; break;
        }

        segment[i] =(char)(segment[i] ^(key ^ code));
      }

      result[count++] = new String(segment).intern();
      start += segmentLength;

      if (start >= encoded.length())
      {
        return count;
      }

      // The char's numeric value itself is the length of the following segment; start then moves
      // past that length char.
      segmentLength = encoded.charAt(start);
      start++;
    }
    return count;
  }

  public HeaderField(String name, String unit, DataType dataType)
  {
    this.name = name;
    this.unit = unit;
    this.dataType = dataType;
  }

  public HeaderField(String nameIn, String typeIn, String descriptionIn, String unitIn)
  {
    this.name=nameIn.trim();
    this.unit=unitIn.trim();
    this.description=descriptionIn.trim();
    typeIn=typeIn.trim();
    // Int is set first so that an unrecognised type string still leaves a defined type.
    this.dataType=DataType.Int;

    if(typeIn.equals(typeNames[0]))
    {
        this.dataType=DataType.Int;
        return;
    }
    else if(typeIn.equals(typeNames[1]))
    {
        this.dataType=DataType.Float;
        return;
    }
    else if(typeIn.equals(typeNames[3]))
    {
      this.dataType=DataType.Double;
      return;
    }

    // Reached only when no entry matched; dataType stays Int, and the trimmed type text is
    // appended to entry 2 of the table.
    System.out.println(typeNames[2]+typeIn);
  }

}
