/*
 * Solves a linear system by Jacobi passes: each root becomes its row's free term minus the other
 * coefficients times the previous pass's roots, divided by the diagonal entry. The caller's array
 * is only read, and results go into a copy. Passes stop when no root changed more than precision,
 * or after maxIteration passes.
 */
package math.matrixsolver.matrix.solver.methods;

import android.content.Context;
import android.content.res.Resources;

import com.github.kiprobinson.bigfraction.BigFraction;

import math.matrixsolver.R;
import math.matrixsolver.matrix.TeXConverter;
import math.matrixsolver.matrix.solver.IterationSolver;

/**
 * Each pass recomputes every root from its row's free term and the other roots of the previous
 * pass.
 */
public class JacobiSolver extends IterationSolver {

    public JacobiSolver(Context context) {
        super(context);
    }

    @Override
    public BigFraction[] doIterations(BigFraction[][] matrix, BigFraction[] roots, BigFraction precision, int maxIteration) {
        Resources resources = context.getResources();
        BigFraction[] intermediateRoots = roots.clone();
        BigFraction[] sourceRoots = intermediateRoots.clone();
        boolean rootsAreNotPrecise = true;
        int iteration = 0;
        while (rootsAreNotPrecise && iteration < maxIteration) {
            sb.append(resources.getString(R.string.solvingsteps_iteration)).append(" №").append(++iteration).append(":").append("<br>");
            for (int rowIndex = 0; rowIndex < matrix.length; rowIndex++) {
                intermediateRoots[rowIndex] = matrix[rowIndex][matrix[rowIndex].length - 1];
                for (int columnIndex = 0; columnIndex < matrix[rowIndex].length - 1; columnIndex++) {
                    if (rowIndex != columnIndex) {
                        // Only the previous pass's roots are used: for 2x+y=5, x+3y=10 from zeros,
                        // the first pass gives x=5/2 and y=10/3, not the Gauss–Seidel y=5/2.
                        intermediateRoots[rowIndex] = intermediateRoots[rowIndex].subtract(sourceRoots[columnIndex].multiply(matrix[rowIndex][columnIndex]));
                    }
                }
                intermediateRoots[rowIndex] = intermediateRoots[rowIndex].divide(matrix[rowIndex][rowIndex]);
                // This check runs after every row, but only the last row's result reaches the loop
                // condition, and by then every root is fresh.
                for (int j = 0; j < intermediateRoots.length; j++) {
                    if (intermediateRoots[j].subtract(sourceRoots[j]).abs().compareTo(precision) > 0) {
                        rootsAreNotPrecise = true;
                        break;
                    }
                    rootsAreNotPrecise = false;
                }
            }
            sb.append(resources.getString(R.string.solvingsteps_roots_closer)).append(TeXConverter.arrayToTex(intermediateRoots)).append("<br>");
            sourceRoots = intermediateRoots.clone();
        }
        return intermediateRoots;
    }
}
