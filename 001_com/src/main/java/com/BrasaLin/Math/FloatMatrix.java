/*
 * Dense float matrix stored row by row, with copy, product, transpose, squared norm and scaled
 * sums; each operation except squaredNorm returns a new matrix and leaves its operands unchanged.
 */
package com.BrasaLin.Math;

/**
 * Dense float matrix, data[row][column], for the small linear systems of this package.
 */
public class FloatMatrix
{
	public int rows;
	public int cols;
	public float[][] data;

	public FloatMatrix(int rows, int cols)
	{
		this.rows = rows;
		this.cols = cols;
		this.data = new float[rows][cols];
	}

	public static FloatMatrix copy(FloatMatrix source)
	{
		FloatMatrix result = new FloatMatrix(source.rows, source.cols);
		for (int i = 0; i < source.rows; i++)
			System.arraycopy(source.data[i], 0, result.data[i], 0, source.cols);
		return result;
	}

	/** Matrix product this * other. */
	public FloatMatrix multiply(FloatMatrix other)
	{
		// The product needs this.cols equal to other.rows, so a 2x3 matrix times a 3x4 matrix
		// gives a 2x4 matrix.
		if (cols != other.rows) throw new IllegalArgumentException(cols + "" + other.rows);
		FloatMatrix result = new FloatMatrix(rows, other.cols);
		for (int i = 0; i < rows; i++)
			for (int k = 0; k < cols; k++)
			{
				float a = data[i][k];
				// A zero factor would only add zeros to the already zero-filled result, so its
				// inner loop is skipped; the i-k-j order walks other's rows in sequence.
				if (a == 0) continue;
				for (int j = 0; j < other.cols; j++)
					result.data[i][j] += a * other.data[k][j];
			}
		return result;
	}

	public FloatMatrix transpose()
	{
		FloatMatrix result = new FloatMatrix(cols, rows);
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++)
				result.data[j][i] = data[i][j];
		return result;
	}

	/** Sum of the squares of the elements. */
	public float squaredNorm()
	{
		float sum = 0;
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++)
				sum += data[i][j] * data[i][j];
		return sum;
	}

	/** this + other. */
	public FloatMatrix add(FloatMatrix other)
	{
		return addScaled(other, 1);
	}

	/** this + scale * other. */
	public FloatMatrix addScaled(FloatMatrix other, float scale)
	{
		// The result has this matrix's shape, and other is read at the same indexes, so other must
		// have at least as many rows and columns.
		FloatMatrix result = new FloatMatrix(rows, cols);
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++)
				result.data[i][j] = data[i][j] + scale * other.data[i][j];
		return result;
	}

	/** this - scale * other. */
	public FloatMatrix subtractScaled(FloatMatrix other, float scale)
	{
		// Subtraction is addition with the negated scale, so scale 2 yields this + (-2) * other.
		return addScaled(other, -scale);
	}
}
