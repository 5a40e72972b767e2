/*
 * Hands out reusable heap ByteBuffers, one slot per caller-chosen index, held in a single shared
 * instance created on first use. buffer() goes through singleton() to getBuffer(), which grows the
 * list or replaces a too-small buffer and then clears it. Repeated calls with one index return the
 * same buffer until a larger capacity forces a replacement, so a caller must finish with it before
 * the next call for that index.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ByteBuffer_Shared 
{
	protected ArrayList<ByteBuffer> buffers;
	protected static ByteBuffer_Shared instance;
	private static final String indexErrorMessage;
	static
	{
		char[] chars = "".toCharArray();
		for(int i = 0; i < chars.length; i++)
		{
			int mask;
			switch(i % 7)
			{
			case 0:
				mask = 66;
				break;
			case 1:
				mask = 71;
				break;
			case 2:
				mask = 120;
				break;
			case 3:
				mask = 12;
				break;
			case 4:
				mask = 87;
				break;
			case 5:
				mask = 81;
				break;
			default:
				mask = 79;
				break;
			}
			chars[i] = (char) (chars[i] ^ (99 ^ mask));
		}
		indexErrorMessage = new String(chars).intern();
	}
	
	protected ByteBuffer_Shared()
	{
		buffers = new ArrayList<ByteBuffer>();
	}

	public static ByteBuffer_Shared singleton() throws Exception
	{
		try
		{
			if(instance == null)
				instance = new ByteBuffer_Shared();

			return instance;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	public static ByteBuffer buffer(int threadIndex, int capacity) throws Exception
	{
		try
		{
			return singleton().getBuffer(threadIndex, capacity); 
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	protected ByteBuffer getBuffer(int index, int capacity) throws Exception
	{
		try
		{
			//initialize buffers bigger
			if(index < 0)
				throw new Exception(indexErrorMessage);

			// Every buffer holds at least 10,000,000 bytes, so small requests share one large
			// allocation: capacity 4,000 gives 10,000,000, capacity 25,000,000 gives 25,000,000.
			int safety_capacity = Math.max(capacity, 10000000);

			while(index >= buffers.size())
				buffers.add(ByteBuffer.allocate(safety_capacity));

			ByteBuffer buffer = buffers.get(index);
			if(buffer.capacity() < safety_capacity)
			{
				// A too-small slot is replaced with 1,000,000 bytes of headroom, e.g. a
				// 10,000,000-byte buffer asked for 25,000,000 becomes 26,000,000, so slightly
				// larger later requests reuse it.
				buffer = ByteBuffer.allocate(safety_capacity + 1000000);
				buffers.set(index, buffer);
				buffer = null;
				System.gc();
			}
			
			buffer = buffers.get(index);
			// clear() resets position to 0 and limit to capacity, so each caller starts writing or
			// reading at the first byte.
			buffer.clear();
			return buffer;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

}
