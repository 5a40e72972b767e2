package com.BrasaLin.Math;

/**
 * Small dense double matrix, data[row][column], with the product and the inverse used to solve
 * the normal equations of least-squares fits.
 */
public class SessionStore
{
	public int rows;
	public int cols;
	public double[][] data;

	public SessionStore(int rows, int cols)
	{
		this.rows = rows;
		this.cols = cols;
		this.data = new double[rows][cols];
	}

	/** Matrix product this * other. */
	public SessionStore multiply(SessionStore other)
	{
		if (cols != other.rows) throw new IllegalArgumentException(cols + "" + other.rows);
		SessionStore result = new SessionStore(rows, other.cols);
		for (int i = 0; i < rows; i++)
			for (int k = 0; k < cols; k++)
				for (int j = 0; j < other.cols; j++)
					result.data[i][j] += data[i][k] * other.data[k][j];
		return result;
	}

	/** Inverse of this square matrix, by Gauss-Jordan elimination with partial pivoting. */
	public SessionStore inverse() throws Exception
	{
		if (rows != cols) throw new IllegalArgumentException(rows + "" + cols);
		int n = rows;
		double[][] a = new double[n][2 * n];
		for (int i = 0; i < n; i++)
		{
			System.arraycopy(data[i], 0, a[i], 0, n);
			a[i][n + i] = 1.0;
		}
		for (int c = 0; c < n; c++)
		{
			// Swaps in the row with the largest magnitude in this column, which keeps the division
			// by the pivot stable.
			int pivot = c;
			for (int r = c + 1; r < n; r++)
				if (Math.abs(a[r][c]) > Math.abs(a[pivot][c])) pivot = r;
			// With no usable pivot the matrix is singular, or nearly so, and this throws.
			if (Math.abs(a[pivot][c]) < 1.0e-300) throw new ArithmeticException("");
			double[] t = a[c]; a[c] = a[pivot]; a[pivot] = t;
			double p = a[c][c];
			for (int j = 0; j < 2 * n; j++) a[c][j] /= p;
			for (int r = 0; r < n; r++)
			{
				if (r == c) continue;
				double f = a[r][c];
				if (f == 0) continue;
				for (int j = 0; j < 2 * n; j++) a[r][j] -= f * a[c][j];
			}
		}
		SessionStore result = new SessionStore(n, n);
		for (int i = 0; i < n; i++)
			System.arraycopy(a[i], n, result.data[i], 0, n);
		return result;
	}
}
