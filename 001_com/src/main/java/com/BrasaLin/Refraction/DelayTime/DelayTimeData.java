/*
 * Holds a delay-time dataset: a time range and delay value, two integer-keyed maps of records,
 * named groups of records, and an Ensemble. The inner record class serializes itself to a
 * RandomAccessFile, and each record starts with the dataset's magic number and a format version.
 * Reading depends on the outer valueCount being set first, because it sizes each record's value
 * array. Writing instead uses the array's own length, so the two must agree for a written file to
 * read back.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class DelayTimeData
{
	/**
	 * Set to 2770071 by the constructor; read rejects any record whose leading int differs from
	 * this value.
	 */
	protected int magic;

	protected double startTime;
	protected double endTime;
	protected double delayTime;

	/**
	 * Number of floats per record when reading; it must be set before DelayTimeRecord.read is
	 * called.
	 */
	protected int valueCount;
	protected int pageCount;

	protected HashMap_Integers<DelayTimeRecord> primaryRecords;
	protected HashMap_Integers<DelayTimeRecord> secondaryRecords;
	protected float[] buffer;

	protected ArrayList<DelayTimeGroup> groups;

	protected Ensemble ensemble;

	public DelayTimeData()
	{
		this.magic = 2770071;

		this.primaryRecords = new HashMap_Integers<DelayTimeRecord>();
		this.secondaryRecords = new HashMap_Integers<DelayTimeRecord>();
		this.buffer = new float[10];
		this.groups = new ArrayList<DelayTimeGroup>();

		this.ensemble = new Ensemble();
	}

	/**
	 * A named list of records, declared as an inner class so it belongs to one DelayTimeData.
	 */
	protected class DelayTimeGroup
	{
		public String name;
		public ArrayList<DelayTimeRecord> records;

		public DelayTimeGroup()
		{
			this.name = "";
			this.records = new ArrayList<DelayTimeRecord>();
		}
	}

	protected class DelayTimeRecord
	{
		public int channel;
		public double time;
		public float nullValue;
		public float[] values;
		public int index;
		public double scale;

		/**
		 * Neither default is stored by write, and read never sets nullValue, so nullValue always
		 * stays -9999. A version 1000 record carries no scale, so it keeps 1.0.
		 */
		public DelayTimeRecord()
		{
			this.nullValue = -9999.0f;
			this.scale = 1.0;
		}

		/**
		 * Reads one record in the layout chosen by the version int that follows the magic. An
		 * unknown version throws, and every failure is reported to ExceptionMonitor and rethrown.
		 */
		public void read(RandomAccessFile file) throws Exception
		{
			RefractionContext[] contexts = DataSources.getContexts();

			try
			{
				int magic = file.readInt();
				try
				{
					if (magic != DelayTimeData.this.magic)
					{
						throw new Exception(DelayTimeData.DelayTimeRecord.messages[1]);
					}
				}
				catch (Exception ex)
				{
					throw ex;
				}

				int version = file.readInt();

				// Version 1000 layout: channel, index and time, then valueCount floats read one at
				// a time, with no scale.
				if (version == 1000)
				{
					this.channel = file.readInt();
					this.index = file.readInt();
					this.time = file.readDouble();
					this.values = new float[DelayTimeData.this.valueCount];
					for (int i = 0; i < DelayTimeData.this.valueCount; ++i)
					{
						try
						{
							this.values[i] = file.readFloat();

							if (contexts != null)
							{
								return;
							}
						}
						catch (Exception ex2)
						{
							throw ex2;
						}
					}

					if (contexts == null)
					{
						return;
					}
				}

				// Version 1001 is the same as 1000 but adds a scale double right after time.
				if (version == 1001)
				{
					this.channel = file.readInt();
					this.index = file.readInt();
					this.time = file.readDouble();
					this.scale = file.readDouble();
					this.values = new float[DelayTimeData.this.valueCount];
					for (int i = 0; i < DelayTimeData.this.valueCount; ++i)
					{
						try
						{
							this.values[i] = file.readFloat();

							if (contexts != null)
							{
								return;
							}
						}
						catch (Exception ex3)
						{
							throw ex3;
						}
					}

					if (contexts == null)
					{
						return;
					}
				}

				// Version 1002 has the same header as 1001 but reads all values as one byte block.
				// With valueCount 10 that is 40 bytes, and float i is taken at byte offset i * 4.
				if (version == 1002)
				{
					this.channel = file.readInt();
					this.index = file.readInt();
					this.time = file.readDouble();
					this.scale = file.readDouble();

					ByteBuffer buffer = ByteBuffer_Shared.buffer(0, DelayTimeData.this.valueCount * 4);
					file.read(buffer.array(), 0, DelayTimeData.this.valueCount * 4);

					this.values = new float[DelayTimeData.this.valueCount];
					for (int i = 0; i < DelayTimeData.this.valueCount; ++i)
					{
						try
						{
							this.values[i] = buffer.getFloat(i * 4);

							if (contexts != null)
							{
								return;
							}
						}
						catch (Exception ex4)
						{
							throw ex4;
						}
					}

					if (contexts == null)
					{
						return;
					}
				}

				throw new Exception(DelayTimeData.DelayTimeRecord.messages[0]);
			}
			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);

				throw ex;
			}
		}

		/**
		 * Writes the version 1002 layout: magic, version, channel, index, time and scale (a
		 * 32-byte header), then values.length * 4 bytes of floats. Unlike read, exceptions here
		 * are reported to ExceptionMonitor and not rethrown.
		 */
		public void write(RandomAccessFile file)
		{
			RefractionContext[] contexts = DataSources.getContexts();
			try
			{
				file.writeInt(DelayTimeData.this.magic);

				int version = 1002;
				file.writeInt(version);

				olderVersions:
				{
					if (version == 1000)
					{
						file.writeInt(this.channel);
						file.writeInt(this.index);
						file.writeDouble(this.time);

						for (int i = 0; i < this.values.length; ++i)
						{
							try
							{
								file.writeFloat(this.values[i]);

								if (contexts != null)
								{
									break olderVersions;
								}
							}
							catch (Exception ex2)
							{
								throw ex2;
							}
						}
					}

					if (version == 1001)
					{
						file.writeInt(this.channel);
						file.writeInt(this.index);
						file.writeDouble(this.time);
						file.writeDouble(this.scale);

						for (int i = 0; i < this.values.length; ++i)
						{
							try
							{
								file.writeFloat(this.values[i]);

								if (contexts != null)
								{
									return;
								}
							}
							catch (Exception ex3)
							{
								throw ex3;
							}
						}
					}
				}

				if (version == 1002)
				{
					file.writeInt(this.channel);
					file.writeInt(this.index);
					file.writeDouble(this.time);
					file.writeDouble(this.scale);

					// Floats are packed into the buffer by byte offset and then written in a
					// single call, matching the block read used for version 1002.
					ByteBuffer buffer = ByteBuffer_Shared.buffer(0, this.values.length * 4);

					for (int i = 0; i < this.values.length; ++i)
					{
						try
						{
							buffer.putFloat(i * 4, this.values[i]);

							if (contexts != null)
							{
								return;
							}
						}
						catch (Exception ex4)
						{
							throw ex4;
						}

					}

					file.write(buffer.array(), 0, this.values.length * 4);
				}
			}
			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}
		/**
		 * Two decoded messages: index 0 is thrown for an unknown version and index 1 for a magic
		 * mismatch.
		 */
		private static final String[] messages;

		static
		{
			// decode the encoded string table
			String[] decoded = new String[2];
			java.util.Arrays.fill(decoded, "");
			int count = 0;
			String source = "";
			int length = "".length();
			char chunkLength = '\u0014';
			int offset = -1;

			while (length > 0)
			{
				++offset;
				char[] chars = source.substring(offset, offset + chunkLength).toCharArray();

				for (int index = 0; index < chars.length; ++index)
				{
					int key;
					switch (index % 7)
					{
						case 0:
							key = 69;
							break;
						case 1:
							key = 54;
							break;
						case 2:
							key = 58;
							break;
						case 3:
							key = 61;
							break;
						case 4:
							key = 58;
							break;
						case 5:
							key = 72;
							break;
						default:
							key = 74;
							break;
					}
					chars[index] = (char) (chars[index] ^ (122 ^ key));
				}

				decoded[count++] = new String(chars).intern();

				if ((offset += chunkLength) < length)
				{
					chunkLength = source.charAt(offset);
					continue;
				}

				break;
			}
			messages = decoded;
		}
	}
}
