/*
 * Solves a linear system by Gauss–Seidel passes, logging each pass to the inherited builder. Each
 * row sets its root to the free term minus the other coefficients times the current roots, divided
 * by its diagonal entry. Roots are overwritten in the caller's array, so later rows see this
 * pass's new values. Passes stop once no root moved more than precision, or after maxIteration
 * passes.
 */
package math.matrixsolver.matrix.solver.methods;

import android.content.Context;
import android.content.res.Resources;

import com.github.kiprobinson.bigfraction.BigFraction;

import math.matrixsolver.R;
import math.matrixsolver.matrix.TeXConverter;
import math.matrixsolver.matrix.solver.IterationSolver;

public class GaussSeidelSolver extends IterationSolver {
    public GaussSeidelSolver(Context context) {
        super(context);
    }

    @Override
    public BigFraction[] doIterations(BigFraction[][] matrix, BigFraction[] roots, BigFraction precision, int maxIteration) {
        Resources resources = context.getResources();
        BigFraction[] sourceRoots = roots.clone();
        boolean rootsAreNotPrecise = true;
        int iteration = 0;
        while (rootsAreNotPrecise && iteration < maxIteration) {
            sb.append(resources.getString(R.string.solvingsteps_iteration)).append(" №").append(++iteration).append(":").append("<br>");
            for (int i = 0; i < matrix.length; i++) {
                roots[i] = matrix[i][matrix[i].length - 1];
                for (int j = 0; j < matrix[i].length - 1; j++) {
                    if (i != j) {
                        // Roots of earlier rows already hold this pass's values. Example: 2x+y=5,
                        // x+3y=10 from zeros gives x=5/2, then y=(10-5/2)/3=5/2.
                        roots[i] = roots[i].subtract(roots[j].multiply(matrix[i][j]));
                    }
                }
                roots[i] = roots[i].divide(matrix[i][i]);
                for (int j = 0; j < roots.length; j++) {
                    if (roots[j].subtract(sourceRoots[j]).abs().compareTo(precision) > 0) {
                        rootsAreNotPrecise = true;
                        break;
                    }
                    rootsAreNotPrecise = false;
                }
            }
            sb.append(resources.getString(R.string.solvingsteps_roots_closer)).append(TeXConverter.arrayToTex(roots)).append("<br>");
            // This snapshot, taken after the whole pass, is what the next pass's convergence check
            // compares against.
            sourceRoots = roots.clone();
        }
        if (iteration >= maxIteration) {
            sb.append(resources.getString(R.string.stop_because_higher));
        }
        return roots;
    }
}
