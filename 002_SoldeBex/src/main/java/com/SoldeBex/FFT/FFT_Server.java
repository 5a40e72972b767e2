package com.SoldeBex.FFT;

import com.SoldeBex.Map.HashKey_Integer;

/**
* The FFT Server hands out FFT_1D_Wrapper objects whose length is a power of 2.
* Requested sizes are rounded up to the next power of two (at least 16), and
* one wrapper is kept per size, so a wrapper is not rebuilt on every request.
* Wrappers for the sizes 16 through 4096 are created up front.
* The FFT Server is implemented as a singleton.
* */

public class FFT_Server
{

	

   protected FFT_Server()
   {
   try {

      wrappers = new java.util.HashMap<HashKey_Integer,FFT_1D_Wrapper>();
      lookupKey = new HashKey_Integer(0);

      for (int shift = 4; shift <= 12; shift ++)
         {
         FFT_1D_Wrapper fft = new FFT_1D_Wrapper(1 << shift);
         wrappers.put(new HashKey_Integer(1 << shift), fft);
      }
    } catch (Exception err) { com.SoldeBex.Shared.ExceptionMonitor.add(err); }
   }



   /**
   * Obtain a reference to the single instance of the FFT server.
   * */

   public static FFT_Server singleton()
   {
   try {

      if (instance == null)
          instance = new FFT_Server();
      return instance;
   } catch (Exception err) { err.printStackTrace(); return null; }
   }



   

   public static FFT_1D_Wrapper fft1D(int numPowerTwo)
   {
   try {

      return singleton().getFFT_1D(numPowerTwo);
   } catch (Exception err) { com.SoldeBex.Shared.ExceptionMonitor.add(err); return null; }
   }


   /**
   * Obtain a 1D FFT_1D_Wrapper with at least numPowerTwo samples; the size
   * is rounded up to a power of two of at least 16.
   *
   * */

   public FFT_1D_Wrapper getFFT_1D(int numPowerTwo)
   {
   try {

      int size = 16;
      while (size < numPowerTwo)
             size *= 2;
      lookupKey.value = size;
      if (!wrappers.containsKey(lookupKey))       {
         FFT_1D_Wrapper fft = new FFT_1D_Wrapper(size);
         wrappers.put(new HashKey_Integer(size), fft);
      }
   return wrappers.get(lookupKey);
   } catch (Exception err) { com.SoldeBex.Shared.ExceptionMonitor.add(err); return null; }
   }


   protected java.util.HashMap<HashKey_Integer,FFT_1D_Wrapper> wrappers;
   protected HashKey_Integer lookupKey;
   protected static FFT_Server instance = null;

}
