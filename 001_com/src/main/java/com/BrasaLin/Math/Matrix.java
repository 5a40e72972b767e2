/*
 * Dense matrix of doubles held as row arrays, with copy, product, transpose, sum of squares and
 * scaled sums; each operation builds a new Matrix without changing its operands, and add and
 * subtractScaled both go through addScaled.
 */
package com.BrasaLin.Math;

/**
 * Dense double matrix, data[row][column], for the small linear systems of this package.
 */
public class Matrix
{
	public int rows;
	public int cols;
	public double[][] data;

	public Matrix(int rows, int cols)
	{
		this.rows = rows;
		this.cols = cols;
		this.data = new double[rows][cols];
	}

	public static Matrix copy(Matrix source)
	{
		Matrix result = new Matrix(source.rows, source.cols);
		for (int i = 0; i < source.rows; i++)
			System.arraycopy(source.data[i], 0, result.data[i], 0, source.cols);
		return result;
	}

	/** Matrix product this * other. */
	public Matrix multiply(Matrix other)
	{
		// The inner sizes must match; the message joins the two counts without a separator, so 3
		// and 4 read as "34".
		if (cols != other.rows) throw new IllegalArgumentException(cols + "" + other.rows);
		Matrix result = new Matrix(rows, other.cols);
		for (int i = 0; i < rows; i++)
			for (int k = 0; k < cols; k++)
			{
				double a = data[i][k];
				// A zero entry of this adds nothing to its result row, so that row of other is
				// skipped.
				if (a == 0) continue;
				for (int j = 0; j < other.cols; j++)
					result.data[i][j] += a * other.data[k][j];
			}
		return result;
	}

	public Matrix transpose()
	{
		Matrix result = new Matrix(cols, rows);
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++)
				result.data[j][i] = data[i][j];
		return result;
	}

	/** Sum of the squares of the elements. */
	public double squaredNorm()
	{
		double sum = 0;
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++)
				sum += data[i][j] * data[i][j];
		return sum;
	}

	/** this + other. */
	public Matrix add(Matrix other)
	{
		return addScaled(other, 1);
	}

	/** this + scale * other. */
	public Matrix addScaled(Matrix other, double scale)
	{
		Matrix result = new Matrix(rows, cols);
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++)
				result.data[i][j] = data[i][j] + scale * other.data[i][j];
		return result;
	}

	/** this - scale * other. */
	public Matrix subtractScaled(Matrix other, double scale)
	{
		// Negating scale lets subtraction reuse addScaled: scale 2 gives this + (-2) * other.
		return addScaled(other, -scale);
	}
}
