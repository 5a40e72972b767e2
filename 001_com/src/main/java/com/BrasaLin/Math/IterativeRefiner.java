/*
 * Runs a short conjugate-gradient solve of inputMatrix·w = outputVector, in a double and a float
 * version, plus the averaging helpers. Each iteration steps the solution along the search
 * direction and updates the residual using the saved product of inputMatrix and that direction. It
 * then builds the next direction from the new residual. Errors are logged with ExceptionMonitor
 * and answered with null, or with -1 from average, instead of being thrown.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

public class IterativeRefiner
{
	/**
	 * Text pieces that the float version prints with each iteration's averages.
	 */
	static final private String[] outputLabels;
	// Decodes the packed string table in two passes.
	static
	{String[] decoded= new String[4];
	java.util.Arrays.fill(decoded, "");
	int count= 0;
	String packed= "";
	int packedLength= "".length();
	int pieceLength= 5;
	int position= -1;
	int key= 86;
	boolean secondPass= false;
	while (packedLength > 0)
		{position++;
		char[] chars= packed.substring(position, position + pieceLength).toCharArray();
		for (int i= 0; i < chars.length; i++)
			{int mask;
			switch (i % 7)
				{case 0: mask= 77; break;
				case 1: mask= 127; break;
				case 2: mask= 86; break;
				case 3: mask= 78; break;
				case 4: mask= 86; break;
				case 5: mask= 111; break;
				default: mask= 79; break;
				}
			chars[i]^= key ^ mask;
			}
		decoded[count++]= new String(chars).intern();
		if ((position+= pieceLength) < packedLength)
			pieceLength= packed.charAt(position);
		else if (!secondPass)
			{packed= "";
			packedLength= "".length();
			pieceLength= 9;
			position= -1;
			key= 17;
			secondPass= true;
			}
		else
			break;
		}
	outputLabels= decoded;
	}
	
	// Up to four conjugate-gradient iterations starting from a zero solution, stopping once the residual is zero.
	public static Matrix refineSolution(Matrix inputMatrix, Matrix outputVector)
	{try
	{int columns= inputMatrix.rows;
	int rows= outputVector.cols;
	Matrix w= new Matrix(columns, 1); // Initial guess
	Matrix w_prev= new Matrix(columns, 1);
	Matrix g_w= new Matrix(columns, 1);
	Matrix g_wd_1= new Matrix(columns, 1);
	Matrix d= new Matrix(columns, 1);
	Matrix d_prev= new Matrix(columns, 1);
	Matrix d_T= new Matrix(1, columns);
	Matrix g_wd= new Matrix(rows, 1);
	Matrix Bd_prev= new Matrix(rows, 1);
	Matrix d_T_Bd= new Matrix(columns, 1);
	try
		{for (int i= 0; i < columns; i++)
			w.data[i][0]= 0;
		} catch (Exception e1) {throw e1;}
	// Because w starts at zero, the first residual is outputVector itself, and the first direction
	// equals that residual.
	g_w= Matrix.copy(outputVector);
	d= Matrix.copy(g_w);
	g_wd= inputMatrix.multiply(d);
	double alpha= 0;
	double beta= 0;
	for (int k= 0; k < 4 && g_w.squaredNorm() > 0; k++)
		{d_T= d.transpose();
		d_T_Bd= d_T.multiply(g_wd);
		// alpha is the squared residual norm divided by the single entry of dᵀ times the cached
		// product of inputMatrix and d.
		alpha= g_w.squaredNorm() / d_T_Bd.data[0][0];
		w_prev= w.addScaled(d, alpha);
		average(w_prev.transpose().data[0]);
		g_wd_1= g_w.subtractScaled(g_wd, alpha);
		average(g_wd_1.transpose().data[0]);
		// beta is the new squared residual norm over the old one; beta·d added to the new residual
		// gives the next direction. The product of inputMatrix with that direction is computed
		// once and reused as g_wd in the next pass.
		beta= g_wd_1.squaredNorm() / g_w.squaredNorm();
		d_prev= g_wd_1.addScaled(d, beta);
		Bd_prev= inputMatrix.multiply(d_prev);
		w= Matrix.copy(w_prev);
		g_w= Matrix.copy(g_wd_1);
		d= Matrix.copy(d_prev);
		g_wd= Matrix.copy(Bd_prev);
		}
	// If outputVector is all zeros, the loop is skipped and the matrix created before it is
	// returned.
	return w_prev;
	} catch (Exception e)
		{ExceptionMonitor.add(e);
		return null;}
	}
	
	public static FloatMatrix refineSolution(FloatMatrix inputMatrix, FloatMatrix outputVector)
	{try
	{int columns= inputMatrix.rows;
	int rows= outputVector.cols;
	FloatMatrix w= new FloatMatrix(columns, 1); // Initial guess
	FloatMatrix w_prev= new FloatMatrix(columns, 1);
	FloatMatrix g_w= FloatMatrix.copy(outputVector);
	FloatMatrix d= FloatMatrix.copy(g_w);
	FloatMatrix g_wd= inputMatrix.multiply(d);
	FloatMatrix g_wd_1;
	FloatMatrix d_prev;
	float alpha= 0;
	float beta= 0;
	for (int k= 0; k < 4 && g_w.squaredNorm() > 0; k++)
		{FloatMatrix d_T= d.transpose();
		FloatMatrix d_T_Bd= d_T.multiply(g_wd);
		alpha= g_w.squaredNorm() / d_T_Bd.data[0][0];
		w_prev= w.addScaled(d, alpha);
		// The averages of the new solution and residual, and their ratio, are printed each
		// iteration; a zero solution average makes the ratio infinite or NaN.
		float mean_d_T= average(w_prev.transpose().data[0]);
		g_wd_1= g_w.subtractScaled(g_wd, alpha);
		double gradientAverage= average(g_wd_1.transpose().data[0]);
		System.out.println(outputLabels[3] + k + "");
		System.out.println(outputLabels[1] + mean_d_T + 
							outputLabels[0] + gradientAverage + outputLabels[2] + gradientAverage / mean_d_T);
		beta= g_wd_1.squaredNorm() / g_w.squaredNorm();
		d_prev= g_wd_1.addScaled(d, beta);
		FloatMatrix Bd_prev= inputMatrix.multiply(d_prev);
		w= FloatMatrix.copy(w_prev);
		g_w= FloatMatrix.copy(g_wd_1);
		d= FloatMatrix.copy(d_prev);
		g_wd= FloatMatrix.copy(Bd_prev);
		}
	return w_prev;
	} catch (Exception e)
		{ExceptionMonitor.add(e);
		return null;}
	}
		
	public static double average(double[] values)
	{try
	{double result= 0;
	int len= values.length;
	{for (double value : values)
		result+= value;
	// For example, {1, 2, 6} gives 3. An empty array gives 0/0, which is NaN rather than an
	// exception, while a null array throws and yields -1.
	return result / len;
	}} catch (Exception e)
		{ExceptionMonitor.add(e);
		return -1;}
	}
	
	public static float average(float[] values)
	{try
	{float result= 0;
	int len= values.length;
	{for (float value : values)
		result+= value;
	return result / len;
	}} catch (Exception e)
		{ExceptionMonitor.add(e);
		return -1;}
	}
}
