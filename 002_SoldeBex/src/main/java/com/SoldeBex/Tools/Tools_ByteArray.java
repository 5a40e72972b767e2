package com.SoldeBex.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;

// byte arrays holding IBM System/360 single precision floats (the sample format of SEG-Y files):
//   4 bytes, big-endian: sign bit, 7-bit exponent of 16 biased by 64, 24-bit fraction
public class Tools_ByteArray
{
	// the IBM float that starts at the byte offset
	public static float extractFloatUsingIBM(byte[] bytes, int byteOffset)
	{
		// Always big-endian, whatever the platform's byte order.
		int bits = ((bytes[byteOffset] & 0xff) << 24)
				| ((bytes[byteOffset + 1] & 0xff) << 16)
				| ((bytes[byteOffset + 2] & 0xff) << 8)
				| (bytes[byteOffset + 3] & 0xff);
		return ibmToFloat(bits);
	}

	// reads as many IBM floats from the bytes as the array holds (or the bytes hold)
	public static void populateFloatUsingIBM(byte[] bytes, float[] values)
	{
		try
		{
			// Stops when either runs out; leftover bytes fewer than 4 are ignored.
			int count = Math.min(values.length, bytes.length / 4);
			for(int i=0;i<count;i++) values[i] = extractFloatUsingIBM(bytes, 4 * i);
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}

	// writes the first 'count' values as IBM floats to the start of the bytes
	public static void convertFloatToIBM(byte[] bytes, float[] values, int count)
	{
		try
		{
			int n = Math.min(count, Math.min(values.length, bytes.length / 4));
			for(int i=0;i<n;i++)
			{
				int bits = floatToIbm(values[i]);
				// High byte first, matching extractFloatUsingIBM.
				bytes[4 * i] = (byte) (bits >>> 24);
				bytes[4 * i + 1] = (byte) (bits >>> 16);
				bytes[4 * i + 2] = (byte) (bits >>> 8);
				bytes[4 * i + 3] = (byte) bits;
			}
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}

	public static float ibmToFloat(int bits)
	{
		int fraction = bits & 0x00ffffff;
		// A zero fraction reads as 0 whatever the sign and exponent, so negative zero becomes +0.
		if(fraction == 0) return 0.0f;
		int exponent = ((bits >>> 24) & 0x7f) - 64;
		// E.g. 0x42640000: exponent 0x42 - 64 = 2, fraction 0x640000 / 2^24 = 0.390625, times 16^2
		// = 100.0.
		double value = fraction / 16777216.0 * Math.pow(16.0, exponent);
		return (float) (((bits & 0x80000000) != 0) ? -value : value);
	}

	public static int floatToIbm(float f)
	{
		// IBM floats have no NaN, so NaN is written as 0.
		if(f == 0.0f || Float.isNaN(f)) return 0;
		int sign = (f < 0) ? 0x80000000 : 0;
		double a = Math.abs((double) f);
		// Infinity becomes the largest IBM magnitude with its sign.
		if(Double.isInfinite(a)) return sign | 0x7fffffff;

		// a = fraction * 16^exponent with the fraction in [1/16, 1)
		int exponent = (int) Math.ceil(Math.log(a) / Math.log(16.0));
		double fraction = a / Math.pow(16.0, exponent);
		// The logarithm can miss by one, so both loops bring the fraction back into [1/16, 1).
		while(fraction >= 1.0) {fraction /= 16.0; exponent++;}
		while(fraction < 0.0625) {fraction *= 16.0; exponent--;}

		long mantissa = Math.round(fraction * 16777216.0);
		// Rounding can carry up to 2^24; one hex digit is shifted out and the exponent raised.
		if(mantissa >= 16777216L) {mantissa >>= 4; exponent++;}

		int biased = exponent + 64;
		// Too large for the exponent: clamped to the largest magnitude.
		if(biased > 127) return sign | 0x7fffffff;
		if(biased < 0)
		{
			// below the smallest normal: shift the fraction down (denormal) or give zero
			int shift = -biased;
			// A shift of 6 hex digits removes the whole 24-bit fraction.
			if(shift >= 6) return 0;
			mantissa >>= 4 * shift;
			biased = 0;
			if(mantissa == 0) return 0;
		}
		return sign | (biased << 24) | (int) mantissa;
	}
}
