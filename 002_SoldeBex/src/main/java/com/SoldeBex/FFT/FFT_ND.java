package com.SoldeBex.FFT;

import com.SoldeBex.Shared.ExceptionMonitor;

public class FFT_ND
{
  private static final String[] messages;
  static
  {
    String[] decoded=new String[7];
    java.util.Arrays.fill(decoded, "");
    int index=0;
    String enc="";
    int len = enc.length();
    char blockSize;
    int key,chr=-1;
    boolean lastPart=false;
    char[] q;
    
    //Each message is a block of chars XOR-ed with the key and a constant cycling every 7 chars;
    //the char following a block holds the length of the next block
    
    blockSize=16;
    key=0x4F;
    while (len > 0)
    {
      chr++;
      q=enc.substring(chr, chr+blockSize).toCharArray();
      for (var i=0;q.length>i;i++)
        {
          switch (i % 7)
            {
              case 0: q[i] ^= (char)(key ^ 0x1e); break;
              case 1: q[i] ^= (char)(key ^ 0x67); break;
              case 2: q[i] ^= (char)(key ^ 0x28); break;
              case 3: q[i] ^= (char)(key ^ 0x0d); break;
              case 4: q[i] ^= (char)(key ^ 0x09); break;
              case 5: q[i] ^= (char)(key ^ 0x5f); break;
              default: q[i] ^= (char)(key ^ 0x1a); break;
            }
        }
        decoded[index++] = new String(q).intern();
        if ((chr+=blockSize)<len)
        {
          blockSize=enc.charAt(chr);
          continue;
        }
        if (lastPart) break;
        //continue with the second encoded part, which uses its own key
        enc="";
        len=enc.length();
        blockSize=24;
        key=54;
        chr=-1;
        lastPart=true;
    }
    messages=decoded;
  }
   /**************************************************************************
  Computes a multidimensional complex-to-complex fft on the data in place, with
isign dictating the direction of the fft (1 or -1).  --+--
in: data[] the data to be fft'd, stored in the following order:
   +   [dim1][dim2]...[dimn][Re/Im]--+--
   + where each value is a pair of Real and Imaginary numbers and the
   + last dimension varies fastest
   +
   + e.g. dat[x][y][Re,Im] => dat[2*(x*dims[1] + y)] (Re), +1 (Im)
   + (assuming 2D data set)
   +
   +  dims[] is the array that contains the size of each dimension in the data set
   +
   +	ndims is the total number of dimensions i.e. how many entries of dims are used
   +
   +  for isign<0 the result is also divided by the total number of points
   +
   +**************************************************************************/
  public static void FFT_double(double[] data,int [] dims, int ndims, int isign) throws Exception
  {
  	int i1,i2,i3,i2rv,i3rv,ibit,idim,ifp1,ifp2,ip1,ip2,ip3,k1,k2,n,nrem,nprev,numPoints;
	  double theta,tempr,tempi,wr_mt,wi_mt,wpr_mt,wpi_mt,wtemp_mt;
	  try{
	//--+	calculate the total number of points in the input data set
		  for (idim=0,numPoints=1;idim<ndims;idim++)
	  		numPoints*= dims[idim];
	//--+ report when the total is not a power of 2 that is >= 2 +---
	  	if (numPoints<2||(numPoints&-numPoints)!=numPoints)
	  		{
	  			System.out.println(messages[5]+numPoints+messages[3]);
	  		}
  //+++ Perform the FFT Process looping in reverse order of the index +++++++++
  		for (idim=ndims-1,nprev=1;idim>=0;idim--)
  {
  			n=dims[idim];
  			nrem=numPoints/(n*nprev);
  			ip1 = nprev<<1;
  			ip2 = ip1*n;
  			ip3 = ip2*nrem;
  			i2rv=0;
	//--+ Use bit reversal for data reordering +-----------------------------
  			for (i2=0;i2<ip2;i2+=ip1)
  			{
  				if (i2<i2rv)
  				{
  					for (i1=i2;i1<=i2+ip1-1;i1+=2)
  					{
  						for (i3=i1;i3<ip3;i3+=ip2)
  						{
  							i3rv=i2rv+i3-i2;
	//-- + swap the values of the data[i] +--------------------------
  							tempr = data[i3];
  							data[i3] = data[i3rv];
  							data[i3rv] = tempr;

  							tempr = data[i3+1];
  							data[i3+1] = data[i3rv+1];
  							data[i3rv+1] = tempr;
  						}
  					}
  				}
  				ibit=ip2>>1;
  				while (ibit>=ip1&&i2rv+1>ibit)
  				{
  					i2rv-=ibit;
  					ibit>>=1;
  				}
  				i2rv+=ibit;
  			}
  	/* -+ Data is now bit flipped and rearranged accordingly +---- */

  //-+ Compute the twiddle factors using the recurrence relations +---------
  			ifp1=ip1;
  			while (ifp1<ip2)
  			{
  				ifp2=ifp1<<1;
  	//-+ Use symmetries to shorten trigonometric expansions +---------------
  				theta = isign*6.28318530717959/(ifp2/ip1);
  				wtemp_mt=Math.sin(0.5*theta);
  				wpr_mt =-2.0*wtemp_mt*wtemp_mt;
  				wpi_mt=Math.sin(theta);
  				wr_mt=1.0;
  				wi_mt=0.0;
  	//-+ Execute the twiddle factor algorithm recurrence relations +--------
  				for (i3=0;i3<ifp1;i3+=ip1)
  				{
  					for (i1=i3;i1<=i3+ip1-1;i1+=2)
  					{
  						for (i2=i1;i2<ip3;i2+=ifp2)
  						{
  							k1=i2;
  							k2=k1+ifp1;
  							tempr=(float)wr_mt*data[k2]-(float)wi_mt*data[k2+1];
  							tempi=(float)wr_mt*data[k2+1]+(float)wi_mt*data[k2];
 	//-+ Apply the twiddle factor to the data +------------------------------
  							data[k2]=data[k1]-tempr;
  							data[k2+1]=data[k1+1]-tempi;
  							data[k1]+=tempr;
  							data[k1+1]+=tempi;
  						}/* end_for - TWIDDLE FACTOR ALG */
  					}

  	//-+ Update the trigonometric constants +------------------
  					wtemp_mt = wr_mt;
  					wr_mt +=(wr_mt*wpr_mt-wi_mt*wpi_mt);
  					wi_mt +=(wi_mt*wpr_mt+wtemp_mt*wpi_mt);
  				}/*TWIDDLE FACTOR FFT LOOP*/
  				ifp1=ifp2;
  			}
  		nprev*=n;
		}/*end_for_idim +++ TOTAL FFT FUNCTION CALL COMPLETE +++++++++++++++++++++*/

	//-+ the inverse transform is scaled by the number of points +---
		if (isign<0)
			for (i1=0;i1<2*numPoints;i1++)
				data[i1]/=(double)numPoints;
	   }catch(Exception e){
		   ExceptionMonitor.add(e);
		   throw e;
	   }
	}
  public static void FFT_float(float[] data,int [] dims, int ndims, int isign) throws Exception
{
    
    int i1,i2,i3,i2rv,i3rv,ibit,idim,ifp1,ifp2,ip1,ip2,ip3,k1,k2,n,nrem,nprev,numPoints;
    float theta,tempr,tempi,wr_mt,wi_mt,wpr_mt,wpi_mt,wtemp_mt;
  try{
  //--+    calculate the total number of points in the input data set
          for (idim=0,numPoints=1;idim<ndims;idim++)
              numPoints*= dims[idim];
  //--+ report when the total is not a power of 2 that is >= 2 +---
      if (numPoints<2||(numPoints&-numPoints)!=numPoints)
          {
              System.out.println(messages[1]+numPoints+messages[6]);
          }
  //+++ Perform the FFT Process looping in reverse order of the index +++++++++
          for (idim=ndims-1,nprev=1;idim>=0;idim--)
  {
              n=dims[idim];
              nrem=numPoints/(n*nprev);
              ip1 = nprev<<1;
              ip2 = ip1*n;
              ip3 = ip2*nrem;
              i2rv=0;
  //--+ Use bit reversal for data reordering +-----------------------------
              for (i2=0;i2<ip2;i2+=ip1)
              {
                  if (i2<i2rv)
                  {
                      for (i1=i2;i1<=i2+ip1-1;i1+=2)
                      {
                          for (i3=i1;i3<ip3;i3+=ip2)
                          {
                              i3rv=i2rv+i3-i2;
  //-- + swap the values of the data[i] +--------------------------
                              tempr = data[i3];
                              data[i3] = data[i3rv];
                              data[i3rv] = tempr;

                              tempr = data[i3+1];
                              data[i3+1] = data[i3rv+1];
                              data[i3rv+1] = tempr;
                          }
                      }
                  }
                  ibit=ip2>>1;
                  while (ibit>=ip1&&i2rv+1>ibit)
                  {
                      i2rv-=ibit;
                      ibit>>=1;
                  }
                  i2rv+=ibit;
              }
      /* -+ Data is now bit flipped and rearranged accordingly +---- */

  //-+ Compute the twiddle factors using the recurrence relations +---------
              ifp1=ip1;
              while (ifp1<ip2)
              {
                  ifp2=ifp1<<1;
      //-+ Use symmetries to shorten trigonometric expansions +---------------
                  theta = (float) (isign*6.28318530717959/(ifp2/ip1));
                  wtemp_mt=(float)Math.sin(0.5*theta);
                  wpr_mt =(float)(-2.0*wtemp_mt*wtemp_mt);
                  wpi_mt=(float)Math.sin(theta);
                  wr_mt=1.0f;
                  wi_mt=0.0f;
      //-+ Execute the twiddle factor algorithm recurrence relations +--------
                  for (i3=0;i3<ifp1;i3+=ip1)
                  {
                      for (i1=i3;i1<=i3+ip1-1;i1+=2)
                      {
                          for (i2=i1;i2<ip3;i2+=ifp2)
                          {
                              k1=i2;
                              k2=k1+ifp1;
                              tempr=wr_mt*data[k2]-wi_mt*data[k2+1];
                              tempi=wr_mt*data[k2+1]+wi_mt*data[k2];
  //-+ Apply the twiddle factor to the data +------------------------------
                              data[k2]=data[k1]-tempr;
                              data[k2+1]=data[k1+1]-tempi;
                              data[k1]+=tempr;
                              data[k1+1]+=tempi;
                          }/* end_for - TWIDDLE FACTOR ALG */
                      }

      //-+ Update the trigonometric constants +------------------
                      wtemp_mt = wr_mt;
                      wr_mt +=(wr_mt*wpr_mt-wi_mt*wpi_mt);
                      wi_mt +=(wi_mt*wpr_mt+wtemp_mt*wpi_mt);
                  }/*TWIDDLE FACTOR FFT LOOP*/
                  ifp1=ifp2;
              }
          nprev*=n;
      }/*end_for_idim +++ TOTAL FFT FUNCTION CALL COMPLETE +++++++++++++++++++++*/

  //-+ the inverse transform is scaled by the number of points +---
      if (isign<0)
          for (i1=0;i1<2*numPoints;i1++)
              data[i1]/=(float)numPoints;
      }catch(Exception e){
    	  ExceptionMonitor.add(e);
          throw e;
      }
  }

  public static void test()
  {
  	try{
  	int n=4;
  	int [] nn = new int[n];
  	
  	int j; 
  	int size=8;
  	for (int i=0;i<nn.length;i++){
  		nn[i]=size;
  		size=size*2;
  	}
  	j=1;
  	for (int i=0;i<nn.length;i++)
  	{
  		j*=nn[i];
  	}
  	
  	double[] dat = new double[2*j];
  	
  	for (int i1=0;i1<nn[0];i1++)
  	for (int i2=0;i2<nn[1];i2++)
  	for (int i3=0;i3<nn[2];i3++)
  	for (int i4=0;i4<nn[3];i4++)
  	{
  		int index = i4
  	+i3*(nn[3])
  	+i2*(nn[3]*nn[2])
  	+i1*(nn[3]*nn[2]*nn[1]);
  /**
   * Fill with a cosine along the second dimension
   */
  		dat[2*index]=(double)100*(Math.cos((6.283185307179586*i2)/nn[1]));
  		dat[2*index+1]=0;
  	}
  	
  //*******************************************************************
  //***********************************Calculate the time of execution
  	int fft_attempts = 100;
	int i;
  	
  /**
   * forward and inverse transforms, compared with the original data afterwards
   */
     long startTime = System.currentTimeMillis();
     double [] testdat = new double[dat.length];
     for (i=0;i<testdat.length;i++) testdat[i]=dat[i];
     for (i=0;i<fft_attempts;i++)
     {
 	    FFT_double(dat,nn,n,1);
 	    FFT_double(dat,nn,n,-1);
     }
  	long diff = System.currentTimeMillis()-startTime;
  	double duration = (double)diff/fft_attempts;
  //*******************************************************************
  	System.out.println(String.format(messages[4],(float)duration,j));
  
  	int countTure=0;
  	double e=0;
  	for (int i1=0;i1<nn[0];i1++)
  	for (int i2=0;i2<nn[1];i2++)
  	for (int i3=0;i3<nn[2];i3++)
  	for (int i4=0;i4<nn[3];i4++)
  	{
  		int index = i4
  	+i3*(nn[3])
  	+i2*(nn[3]*nn[2])
  	+i1*(nn[3]*nn[2]*nn[1]);
  		double pointError=Math.abs(dat[2*index] -testdat[2*index]) + Math.abs(dat[2*index+1]-testdat[2*index+1]);
  		e=Math.max(e,pointError);
  				if (pointError>1){
  					if(countTure<100){
  				System.out.println(String.format(messages[2],i1,i2,i3,i4,(float)pointError));
  				countTure++;}
  				}
  	}
  	System.out.println(messages[0]+e);
  	}catch(Exception ex){
  		ExceptionMonitor.add(ex);
  	}
  //*******************************************************************
  }

}
