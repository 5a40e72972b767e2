package com.SoldeBex.Math;

// a matrix of complex numbers, held as two arrays [row][column] of real and imaginary parts;
//   the operations write their result into this matrix, sizing it to fit
public class ComplexMatrix
{
	protected double[][] real = new double[0][0];
	protected double[][] imag = new double[0][0];
	protected int rows = 0;
	protected int columns = 0;

	public ComplexMatrix()
	{
	}

	public ComplexMatrix(int rows, int columns)
	{
		allocate(rows, columns);
	}

	public double[][] real() {return real;}
	public double[][] imag() {return imag;}
	public int rowCount() {return rows;}
	public int columnCount() {return columns;}

	// sizes the matrix; a matrix that already has this size keeps its values, else it is all zero
	public void allocate(int rows, int columns)
	{
		// Same size with arrays of matching length returns without clearing, so the values
		// survive. Negative sizes become 0.
		if(rows == this.rows && columns == this.columns && real.length == rows) return;
		this.rows = Math.max(rows, 0);
		this.columns = Math.max(columns, 0);
		real = new double[this.rows][this.columns];
		imag = new double[this.rows][this.columns];
	}

	// every element set to the value re + i im
	public void set(double re, double im)
	{
		for(int r=0;r<rows;r++)
		{
			java.util.Arrays.fill(real[r], re);
			java.util.Arrays.fill(imag[r], im);
		}
	}

	public void copy(ComplexMatrix source)
	{
		// Copying onto itself would change nothing.
		if(source == this) return;
		allocate(source.rows, source.columns);
		for(int r=0;r<rows;r++)
		{
			System.arraycopy(source.real[r], 0, real[r], 0, columns);
			System.arraycopy(source.imag[r], 0, imag[r], 0, columns);
		}
	}

	// this = the conjugate transpose (adjoint) of the source
	public void conjugateTranspose(ComplexMatrix source)
	{
		// The result goes into new arrays before they replace this matrix's, so source may be this
		// matrix. For example, element (0,1) = 3+4i becomes (1,0) = 3-4i.
		int sr = source.rows, sc = source.columns;
		double[][] re = new double[sc][sr];
		double[][] im = new double[sc][sr];
		for(int r=0;r<sr;r++)
		{
			for(int c=0;c<sc;c++)
			{
				re[c][r] = source.real[r][c];
				im[c][r] = -source.imag[r][c];
			}
		}
		rows = sc;
		columns = sr;
		real = re;
		imag = im;
	}

	// this = a * b
	public void multiply(ComplexMatrix a, ComplexMatrix b) throws Exception
	{
		// Inner sizes must agree: a is n x k, b is k x m, and the result is n x m.
		if(a.columns != b.rows) throw new Exception(a.rows + "" + a.columns + " * " + b.rows + "" + b.columns);
		int n = a.rows, m = b.columns, inner = a.columns;
		// New arrays are used, so a or b may be this matrix.
		double[][] re = new double[n][m];
		double[][] im = new double[n][m];
		for(int r=0;r<n;r++)
		{
			double[] ar = a.real[r], ai = a.imag[r];
			for(int k=0;k<inner;k++)
			{
				double xr = ar[k], xi = ai[k];
				// A zero element of a adds nothing, so its row of b is skipped.
				if(xr == 0.0 && xi == 0.0) continue;
				double[] br = b.real[k], bi = b.imag[k];
				for(int c=0;c<m;c++)
				{
					// (xr + i xi)(br + i bi) = (xr br - xi bi) + i(xr bi + xi br).
					re[r][c] += xr * br[c] - xi * bi[c];
					im[r][c] += xr * bi[c] + xi * br[c];
				}
			}
		}
		rows = n;
		columns = m;
		real = re;
		imag = im;
	}

	// this += scale * other
	public void add(ComplexMatrix other, double scale) throws Exception
	{
		// Both matrices must be the same size; otherwise an exception is thrown and nothing
		// changes.
		checkSameSize(other);
		for(int r=0;r<rows;r++)
		{
			for(int c=0;c<columns;c++)
			{
				real[r][c] += scale * other.real[r][c];
				imag[r][c] += scale * other.imag[r][c];
			}
		}
	}

	// this -= scale * other
	public void subtract(ComplexMatrix other, double scale) throws Exception
	{
		add(other, -scale);
	}

	// the sum of the squared moduli of the elements (the squared Frobenius norm)
	public double magnitude()
	{
		double sum = 0.0;
		for(int r=0;r<rows;r++)
		{
			for(int c=0;c<columns;c++)
			{
				// For example, a single element 3+4i gives 9 + 16 = 25.
				sum += real[r][c] * real[r][c] + imag[r][c] * imag[r][c];
			}
		}
		return sum;
	}

	protected void checkSameSize(ComplexMatrix other) throws Exception
	{
		if(other.rows != rows || other.columns != columns)
			throw new Exception(rows + "" + columns + " / " + other.rows + "" + other.columns);
	}
}
