/*
 * Checks TeXConverter's text for single fractions, rounded decimals, roots and whole systems. It
 * also checks that systems from MatrixGenerator actually have the roots they were built from, and
 * that matrix bytes compressed by MatrixListFragment decode back to equal fractions.
 */
package math.matrixsolver.matrix;

import static math.matrixsolver.matrix.SolverTest.f;
import static math.matrixsolver.matrix.SolverTest.matrix;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.github.kiprobinson.bigfraction.BigFraction;

import java.math.RoundingMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import math.matrixsolver.ui.fragments.matrix_list.MatrixListFragment;

/** TeX output, generated systems and the matrix bytes. */
@RunWith(RobolectricTestRunner.class)
public class MatrixTextTest {

    @Test
    public void fractionsBecomeMixedTeX() {
        // -8/3 becomes the mixed number −2 2/3: the whole part carries the sign and the remainder
        // is written as a positive fraction.
        assertEquals("-2\\frac{2}{3}", TeXConverter.BigFractionToTeX(f("-8/3")));
        assertEquals("-\\frac{1}{2}", TeXConverter.BigFractionToTeX(f("-1/2")));
        assertEquals("5", TeXConverter.BigFractionToTeX(f("5")));
        assertEquals("0", TeXConverter.BigFractionToTeX(f("0")));
        // Cells are joined by '&', and every row, including the last, ends with "\\" before
        // \end{bmatrix}.
        assertEquals("\\[\\begin{bmatrix}1&\\frac{1}{2}&0\\\\3&-4&-1\\frac{1}{3}\\\\\\end{bmatrix}\\]",
                TeXConverter.matrixToTeX(matrix("1 1/2 0", "3 -4 -4/3")));
    }

    @Test
    public void decimalsAreRoundedAndStripped() {
        // 1/3 at scale 3 with HALF_UP gives 0.333, marked with '≈' and followed by the exact
        // fraction in parentheses.
        assertEquals("≈0.333=\\:(\\frac{1}{3})", TeXConverter.BigFractionWithBigDecimalToString(f("1/3"), 3, RoundingMode.HALF_UP));
        assertEquals("≈0.67=\\:(\\frac{2}{3})", TeXConverter.BigFractionWithBigDecimalToString(f("2/3"), 2, RoundingMode.HALF_UP));
        // The same 2/3 gives 0.67 with HALF_UP and 0.66 with DOWN, so the rounding mode is applied
        // as passed.
        assertEquals("≈0.66=\\:(\\frac{2}{3})", TeXConverter.BigFractionWithBigDecimalToString(f("2/3"), 2, RoundingMode.DOWN));
        // At scale 5, 1/2 would be 0.50000; trailing zeros are stripped to 0.5.
        assertEquals("≈0.5=\\:(\\frac{1}{2})", TeXConverter.BigFractionWithBigDecimalToString(f("1/2"), 5, RoundingMode.HALF_UP));
        // A whole number gets only '=', with no approximation or fraction.
        assertEquals("=7", TeXConverter.BigFractionWithBigDecimalToString(f("7"), 5, RoundingMode.HALF_UP));
        // Each root is on its own $$ line, numbered from 1 and ended by the platform line
        // separator.
        assertEquals("$$x_{1}=2$$" + System.lineSeparator() + "$$x_{2}≈0.3=\\:(\\frac{1}{3})$$" + System.lineSeparator(),
                TeXConverter.rootsToTeX(new BigFraction[]{f("2"), f("1/3")}, 1, RoundingMode.HALF_UP));
    }

    @Test
    public void matrixBecomesSLAE() {
        String[] slae = TeXConverter.matrixToSLAE(matrix("1 -2 3/2 4", "0 1 0 -1", "2 0 1 1"));
        // A coefficient of 1 drops its digit, and 3/2 is written mixed as 1\frac{1}{2} before x_3.
        assertEquals("x_1 -2x_2 +1\\frac{1}{2}x_3 =4", slae[0]);
        assertEquals("x_2 =-1", slae[1]);
        // A right-hand side of 1 is written, and "+" follows an earlier term across a zero.
        assertEquals("2x_1 +x_3 =1", slae[2]);
        assertEquals("$$\\begin{cases}\na\n\\\\\nb\n\\end{cases}\n$$", TeXConverter.SLAEToTeX(new String[]{"a", "b"}));
    }

    @Test
    public void generatedSystemHasItsRoots() throws Exception {
        double[] roots = {2, -1, 3};
        // Roots 2, −1 and 3 produce a 3×4 augmented matrix.
        BigFraction[][] m = MatrixGenerator.generateNewMatrix(roots, -9, 9, false);
        assertEquals(3, m.length);
        assertEquals(4, m[0].length);
        for (BigFraction[] row : m) {
            BigFraction sum = BigFraction.ZERO;
            for (int j = 0; j < 3; j++) {
                // Every coefficient must be a whole number between −9 and 9.
                assertTrue(row[j].abs().compareTo(f("9")) <= 0 && row[j].getDenominator().intValue() == 1);
                sum = sum.add(row[j].multiply(BigFraction.valueOf(roots[j])));
            }
            // The free term must equal the row's sum of coefficient times root, so the given roots
            // solve the system exactly.
            assertEquals(sum, row[3]);
        }
        for (double root : MatrixGenerator.generateRoots(20, 1, 3, true))
            assertTrue(root >= 1 && root < 3);
    }

    @Test
    public void matrixBytesRoundTrip() {
        BigFraction[][] m = matrix("3/17 -1 0", "5/12 2 7").getMatrix();
        byte[] bytes = MatrixListFragment.getCompressedMatrix(m);
        assertArrayEquals(m, MatrixListFragment.matrixFromBytes(bytes));
        // Bytes that are not compressed matrix data decode to null rather than throwing.
        assertNull(MatrixListFragment.matrixFromBytes("not zlib".getBytes()));
        assertEquals(f("3/17"), MatrixListFragment.matrixFromBytes(bytes)[0][0]);
    }
}
