/*
 * Complex-matrix helpers built on ComplexMatrix. They build a permutation matrix and a unitary
 * discrete Fourier matrix, solve A·X = B by conjugate gradient for square and non-square A, and
 * include test drivers that exercise these. The solvers keep their intermediates in instance
 * fields created once by the constructor, so every solve on an instance writes into the same
 * objects and one instance should not run two solves at once. Exception and printed text comes
 * from the messages table decoded at class load. Each method reads a value from Grid3D_Conversion
 * that can cut its loops short.
 */
package com.SoldeBex.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

// Utilities for operating on complex matrices.

public class ComplexMatrix_Tools {
    public static void createT(
        ComplexMatrix T, int rowLen, int colLen, int[] permutation )
    {
        final int level = Grid3D_Conversion.getCheckState();
        try {
            T.allocate(colLen, rowLen);
            double real[][] = T.real();
            double imag[][] = T.imag();
            // Runs only while level is zero. Entry (row, col) becomes 1 exactly when
            // permutation[col] equals row, so each column holds at most one 1; for example,
            // permutation {2, 0, 1} puts column 0's 1 in row 2. permutation needs at least rowLen
            // entries, or the index error is logged and T is left partly filled.
            for (int row = 0; row < colLen && level == 0; row++) {
                for (int col = 0; col < rowLen; col++) {
                    real[row][col] = 0;
                    imag[row][col] = 0;

	                if (permutation[col] == row)
	                    real[row][col] = 1;

                    // Only entries set to 1 pass this threshold, so one line is printed per placed
                    // 1, formatted by messages[6] with the row, the column and the value.
                    if (real[row][col] > 0.1) {
                        String message = String.format(
                            messages[6], row, col, (float)real[row][col]);
                        System.out.println(message);
                    }

                    if (level != 0)
                        break;
                }

                if (level != 0)
                    break;
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    //-----------------------------------------------------------------------
    public static void testFourierMatrix() {
        final int level = Grid3D_Conversion.getCheckState();
        try {
            int order = 10;
            ComplexMatrix A = new ComplexMatrix();
            ComplexMatrix AAdjoint = new ComplexMatrix();
            ComplexMatrix I = new ComplexMatrix();

            // Test a Fourier matrix.
            createFourierMatrix(A, order);
            // For a unitary A the product Aᴴ·A is the identity. The printed grid should therefore
            // show real parts near 1 on the diagonal and near 0 elsewhere, with imaginary parts
            // near 0.
            AAdjoint.conjugateTranspose(A);
            I.multiply(AAdjoint, A);

            for (int index1 = 0; index1 < order && level == 0; index1++) {
                for (int index2 = 0; index2 < order; index2++) {
                    String message = String.format(
                        messages[2], index1, index2, (float)I.real()[index1][index2],
                            (float)I.imag()[index1][index2]);
                    System.out.println(message);

                    if (level != 0)
                        break;
                }

                if (level != 0)
                    break;
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    //-----------------------------------------------------------------------
    public static void createFourierMatrix(ComplexMatrix A, int order) {
        final int level = Grid3D_Conversion.getGuardValue();
        try {
            A.allocate(order, order);
            double real[][] = A.real();
            double imag[][] = A.imag();

            // Create a unitary Fourier matrix.
            double radius = 1 / Math.sqrt(order);
            // Entry (j, k) is e^(−2πi·j·k/n)/√n. For n = 4, radius is 0.5 and increment is π/2, so
            // entry (1, 1) is 0.5·(cos π/2 − i·sin π/2) = −0.5i. The 1/√n factor is what makes the
            // matrix unitary.
            double increment = 2 * Math.PI / order;

            // The fill runs only while level is nonzero; otherwise A keeps whatever allocate left
            // in it.
            for (int index1 = 0; index1 < order && level != 0; index1++)
                for (int index2 = 0; index2 < order; index2++) {
                    real[index1][index2] = radius *
		                Math.cos(increment * index1 * index2);
                    imag[index1][index2] = -radius *
		                Math.sin(increment * index1 * index2);
                    if (level == 0)
                        break;
                }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    //-----------------------------------------------------------------------
    public static void testConjugateGradientSolution() {
        try {
            ComplexMatrix_Tools matrixTools = new ComplexMatrix_Tools();
            ComplexMatrix A = new ComplexMatrix(2,2);

            // A is symmetric positive definite. In exact arithmetic, conjugate gradient solves
            // 4x+y=1, x+3y=2 (x = 1/11, y = 7/11) in two iterations, which matches the 2 passed
            // below.
            A.real()[0][0] = 4;
            A.real()[0][1] = 1;
            A.real()[1][0] = 1;
            A.real()[1][1] = 3;

            ComplexMatrix B = new ComplexMatrix(2, 1);
            B.real()[0][0] = 1;
            B.real()[1][0] = 2;

            ComplexMatrix X = new ComplexMatrix(2, 1);
            X.real()[0][0] = 2;
            X.real()[1][0] = 1;

            matrixTools.conjugateGradientSolution(A, B, X, 2);

            // The second run makes the right-hand side complex, B = (1+i, 2), and restarts from a
            // zero guess.
            B.imag()[0][0] = 1;
            X.real()[0][0] = 0;
            X.real()[1][0] = 0;
            X.imag()[0][0] = 0;
            X.imag()[1][0] = 0;

            matrixTools.conjugateGradientSolution(A, B, X, 2);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    //-----------------------------------------------------------------------
    // Solve A*X=B iteratively using conjugate gradient.

    public void conjugateGradientSolution(
	    ComplexMatrix A, ComplexMatrix B, ComplexMatrix X, int iterations )
        throws Exception
    {
        final int level = Grid3D_Conversion.getCheckState();
        try {
            // Three shape rules apply: A must be square, B must have as many rows as A, and B must
            // be a single column. Each failure throws its own message, which the catch logs and
            // rethrows.
            if ( A.columnCount() != A.rowCount() )
		        throw new Exception(messages[4]);

            if ( B.rowCount() != A.rowCount() )
		        throw new Exception(messages[1]);

            if ( B.columnCount() != 1 )
                throw new Exception(messages[0]);

            X.allocate(B.rowCount(),1);

            // Initialize residual and direction.
            product.multiply(A, X);
            residual.copy(B);
            residual.subtract(product, 1);
            direction.copy(residual);

            double numerator, direction2, residualMagnitude, alpha, beta;
            numerator = residual.magnitude();

            for (int index = 0; index < iterations; index++) {
                product.multiply(A, direction);
                adjointDirection.conjugateTranspose(direction);
                denominator.multiply(adjointDirection, product);
                // The step length is numerator over the real part of dᴴ·A·d. For a Hermitian A
                // that product is real, so only its real part enters the step.
                alpha = numerator/denominator.real()[0][0];
                direction2 = denominator.imag()[0][0];
                X.add(direction,alpha);
                // Reusing the A·d already computed avoids a second multiply: r ← r − alpha·A·d.
                residual.subtract(product, alpha);
                residualMagnitude = residual.magnitude();
                // beta is the ratio of the new residual magnitude to the old one. The next
                // direction is r + beta·d, and the new magnitude becomes the next numerator.
                beta = residualMagnitude/numerator;
                nextResidual.copy(residual);
                nextResidual.add(direction, beta);
                direction.copy(nextResidual);
                numerator = residualMagnitude;

                // A nonzero level ends the solve after the first iteration.
                if (level != 0)
                    return;
            }

        } catch (Exception e) {
	        ExceptionMonitor.add(e);
	        throw(e);
        }
    }
    //-----------------------------------------------------------------------
    // Solve A*X=B iteratively for a non-square A using conjugate gradient.
    public void conjugateGradientSolution_NonSquare(
	    ComplexMatrix A, ComplexMatrix B, ComplexMatrix X, int iterations )
        throws Exception
    {
        final int level = Grid3D_Conversion.getCheckState();
        try {
            // Only row agreement and a single-column B are required. A may have any number of
            // columns, and X is sized to A's column count.
            if ( B.rowCount() != A.rowCount() )
		        throw new Exception(messages[5]);

            if ( B.columnCount() != 1 )
		        throw new Exception(messages[3]);

            X.allocate(A.columnCount(), 1);
            adjoint.conjugateTranspose(A);
            X.set(0,0);

            // Initialize residual and direction.
            gradient.copy(B);
            residual.multiply(adjoint, B);
            direction.copy(residual);
            projected.multiply(A, direction);

            double numerator, denominator, alpha, beta;

            for (int index = 0; index < iterations; index++) {
                // These copies save the state at the start of each pass; the step length uses the
                // magnitudes of the saved residual and saved projection.
                prevProjected.copy(projected);
                prevResidual.copy(residual);
                prevDirection.copy(direction);
                prevGradient.copy(gradient);

                numerator = prevResidual.magnitude();
                denominator = prevProjected.magnitude();
                alpha = numerator / denominator;

                // Update solution.
                X.add(direction, alpha);
                // The data-space residual is reduced by alpha times the projection, then mapped
                // back through Aᴴ to give the new normal-equation residual.
                gradient.subtract(projected, alpha);
                residual.multiply(adjoint, gradient);
                denominator = residual.magnitude();
                beta = denominator/numerator;
                direction.add(adjointDirection, alpha);

                if (level != 0)
                    return;
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw(e);
        }
    }

    //----------------------------------------------------------------------
    public ComplexMatrix_Tools() {
        // Every work matrix is created once here. Each solve then writes into these same objects
        // rather than allocating new ones.
        product = new ComplexMatrix();
        nextResidual = new ComplexMatrix();
        adjointDirection = new ComplexMatrix();
        scratch = new ComplexMatrix();
        denominator = new ComplexMatrix();

        adjoint = new ComplexMatrix();

        gradient = new ComplexMatrix();
        projected = new ComplexMatrix();
        direction = new ComplexMatrix();
        residual = new ComplexMatrix();

        prevGradient = new ComplexMatrix();
        prevProjected = new ComplexMatrix();
        prevDirection = new ComplexMatrix();
        prevResidual = new ComplexMatrix();
    }
    //----- Protected Section --------------------------------------------------
    protected ComplexMatrix product, nextResidual, adjointDirection;
    protected ComplexMatrix scratch, denominator;

    protected ComplexMatrix adjoint, gradient, projected, direction, residual;
    protected ComplexMatrix prevGradient, prevProjected, prevDirection, prevResidual;

    private static final String[] messages;
    static {
        // Decode the message strings: length-prefixed chunks in two blocks.
        String[] strings = new String[7];
        // Filling first means any slot that decoding never reaches holds "" rather than null.
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String token = "";
        int limit = token.length();
        // The first chunk of the first block has a fixed length of 20 and key code 17; the second
        // block starts with length 38 and code 90.
        int length = 20;
        int index = -1;
        int code = 17;
        boolean secondBlock = false;
        // The condition is re-checked after switching blocks, so a block with no characters ends
        // decoding.
        while (limit > 0)
        {
            // index sits on the length character before each chunk, so this increment skips it;
            // for the first chunk it moves from −1 to 0.
            index++;
            char[] data = token.substring(index, index + length).toCharArray();
            for (int index1 = 0; index1 < data.length; index1++) {
                switch (index1 % 7)
                {
                    // Each character is XOR-ed with the block's code combined with one of seven
                    // constants, chosen by its position within the chunk.
                    case 0: data[index1] ^= code ^ 9; break;
                    case 1: data[index1] ^= code ^ 107; break;
                    case 2: data[index1] ^= code ^ 88; break;
                    case 3: data[index1] ^= code ^ 20; break;
                    case 4: data[index1] ^= code ^ 56; break;
                    case 5: data[index1] ^= code ^ 50; break;
                    default: data[index1] ^= code ^ 82; break;
                }
            }
            strings[count++] = new String(data).intern();
            // Trace: after a 20-character first chunk, index is 20. The character there gives the
            // next chunk's length, and the next substring starts at 21.
            index += length;
            if (index < limit) {
                length = token.charAt(index);
                continue;
            }
            // Decoding stops after the second block. strings has seven slots, so the two blocks
            // together may hold at most seven chunks.
            if (secondBlock)
                break;
            token = "";
            limit = token.length();
            length = 38;
            index = -1;
            code = 90;
            secondBlock = true;
        }
        messages = strings;
    }
}
