/*
 * Solves a linear system by Gaussian elimination on a copy of the matrix, writing each step as
 * HTML with TeX into the inherited builder, which it restarts. Forward elimination uses each row
 * in turn as the pivot and subtracts a multiple of it from every row below, zeroing the pivot
 * column there. Rows are never swapped, so a zero pivot throws ArithmeticException. Each changed
 * row is checked for having no unknowns left, which ends solving with an exception. Back
 * substitution then runs from the last row up.
 */
package math.matrixsolver.matrix.solver.methods;

import android.content.Context;
import android.content.res.Resources;

import com.github.kiprobinson.bigfraction.BigFraction;

import math.matrixsolver.R;
import math.matrixsolver.matrix.Matrix;
import math.matrixsolver.matrix.TeXConverter;
import math.matrixsolver.matrix.solver.Solver;

public class GaussSolver extends Solver {

    /**
     * The working copy being reduced; getCoefficient reads it, so solveMatrix must set it first.
     */
    private Matrix matrixObject;

    public GaussSolver(Context context) {
        super(context);
    }

    /**
     * Returns at the first nonzero coefficient. All zero with a zero free term, e.g. [0,0,0],
     * means infinitely many roots; with a nonzero one, e.g. [0,0,7], there are none.
     */
    private void checkStringForZeroes(BigFraction[] string) throws InfinityRootsException, NoRootsException {
        for (int i = 0; i < string.length - 1; i++) {
            if (!string[i].equals(BigFraction.ZERO)) {
                return;
            }
        }
        if (string[string.length - 1].equals(BigFraction.ZERO)) {
            throw new InfinityRootsException();
        }
        throw new NoRootsException();
    }

    @Override
    public BigFraction[] solveMatrix(Matrix sourceMatrixObject) throws InfinityRootsException, NoRootsException {
        Resources resources = context.getResources();
        matrixObject = sourceMatrixObject.clone();
        BigFraction[][] sourceMatrix = matrixObject.getMatrix();
        sb = new StringBuilder();
        sb.append("<h><center>").append(resources.getString(R.string.solvingsteps_gauss_title)).append("</center></h>").append("<br>").append("<br>");
        for (int i = 0; i < sourceMatrix.length; ) {
            // i is raised here, so below i-1 is the pivot row and column; the heading is skipped
            // for the last row, which has nothing below it.
            if (++i < sourceMatrix.length) {
                sb.append("<h><center>").append(resources.getString(R.string.solvingsteps_iteration)).append(" №").append(i).append(":").append("</center></h>").append("<br>");
            }
            // j is raised inside the getCoefficient call, so the rows handled are i through n-1,
            // all below the pivot.
            for (int j = i - 1; j < sourceMatrix.length - 1; ) {
                sb.append("<i>").append(resources.getString(R.string.solvingsteps_select_string)).append(" #").append(j + 1).append(":").append("</i>").append("<br>");
                // Example: pivot row [2,1,5] and row [4,3,13] give k=4/2=2, and subtracting twice
                // the pivot row leaves [0,1,3].
                BigFraction coefficient = getCoefficient(i - 1, ++j, i - 1);
                sb.append(resources.getString(R.string.solvingsteps_calc_coeff)).append(": ");
                sb.append("$$").append("k=").append(TeXConverter.BigFractionToTeX(coefficient)).append("$$").append("<br>");
                sb.append(resources.getString(R.string.solvingsteps_mul_str_by_coeff)).append(": ").append(TeXConverter.arrayToTex(matrixObject.getString(i - 1))).append("<center>" + "\u2193" + "</center>");
                BigFraction[] multipliedString = matrixObject.multiplyString(i - 1, coefficient);
                sb.append(TeXConverter.arrayToTex(matrixObject.getString(i - 1)));
                matrixObject.setString(Matrix.subtractStrings(matrixObject.getString(j), multipliedString), j);

                checkStringForZeroes(matrixObject.getString(j));
            }
        }
        sb.append(resources.getString(R.string.solvingsteps_matrix_trapezional)).append(":").append("<br>");
        sb.append(TeXConverter.matrixToTeX(matrixObject));
        sb.append("<br>");
        sb.append("<h><center>").append(resources.getString(R.string.solvingsteps_finding_roots)).append("</center></h>").append("<br>");
        // Row n-1-i is paired with column n-1-i, so the system needs as many rows as unknowns.
        int countOfVariables = sourceMatrix[0].length - 1;
        BigFraction[] roots = new BigFraction[countOfVariables];
        for (int i = 0; i < countOfVariables; i++) {
            if (i != 0){
                sb.append(resources.getString(R.string.solvingsteps_shrink_str)).append(" #").append(i+1).append(" ").append(resources.getString(R.string.solvingsteps_by_known_roots)).append(": ");
            }
            BigFraction[] currentString = matrixObject.getString(sourceMatrix.length - 1 - i);
            if (i != 0){sb.append(TeXConverter.arrayToTex(currentString)).append("<center>" + "\u2193" + "</center>");}
            // Moves each known root's term into the free term and zeroes its coefficient: with
            // x2=3, row [2,1,5] becomes [2,0,2], so x1=2/2=1.
            for (int j = 0; j < i; j++) {
                currentString[currentString.length - 1] = currentString[currentString.length - 1]
                        .subtract(roots[countOfVariables - 1 - j]
                                .multiply(currentString[currentString.length - 1 - 1 - j]));
                currentString[currentString.length - 1 - 1 - j] = BigFraction.ZERO;
            }
            if (i != 0) {
                sb.append(TeXConverter.arrayToTex(currentString)).append("<br>");
            }
            roots[countOfVariables - 1 - i] = currentString[currentString.length - 1].divide(currentString[currentString.length - 1 - 1 - i]);
            sb.append(resources.getString(R.string.solvingsteps_root)).append(" #")
                    .append(countOfVariables - i).append(" ").append(resources.getString(R.string.solvingsteps_is_found)).append(":")
                    .append("$$").append("x_").append(countOfVariables - i).append("=").append(TeXConverter.BigFractionToTeX(roots[countOfVariables - 1 - i])).append("$$");
        }
        return roots;
    }

    /**
     * Returns the selected row's entry in the given column divided by the reference row's entry
     * there, the multiplier that zeroes that column; a zero divisor throws first.
     */
    private BigFraction getCoefficient(int indexOfReferenceString, int indexOfSelectedString, int offsetFromLeftBoundOfBothStrings) {
        if (indexOfReferenceString > matrixObject.getMatrix().length
                || indexOfReferenceString < 0
                || indexOfSelectedString > matrixObject.getMatrix().length
                || indexOfSelectedString < 0
                || offsetFromLeftBoundOfBothStrings > matrixObject.getMatrix()[indexOfReferenceString].length) {
            throw new ArrayIndexOutOfBoundsException("Some parameters invalid with this matrix");
        }
        if (matrixObject.getString(indexOfReferenceString)[offsetFromLeftBoundOfBothStrings].equals(BigFraction.ZERO)) {
            throw new ArithmeticException("Dividing by zero");
        }
        return matrixObject.getString(indexOfSelectedString)[offsetFromLeftBoundOfBothStrings].divide(matrixObject.getString(indexOfReferenceString)[offsetFromLeftBoundOfBothStrings]);
    }
}
