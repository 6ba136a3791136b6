package math.matrixsolver.matrix.solver;

import com.github.kiprobinson.bigfraction.BigFraction;

import math.matrixsolver.matrix.Matrix;

/**
 * Result of one check of a solution: the error that was found and the limit it was held to.
 */
public class SolvingIsRight {

    final boolean solvingIsRight;
    final private BigFraction maxCalculatingError;
    final private BigFraction currentCalculatingError;

    public SolvingIsRight(BigFraction maxCalculatingError, BigFraction currentCalculatingError) {
        // An error exactly equal to the limit still counts as right, because the comparison is
        // inclusive.
        this.solvingIsRight = currentCalculatingError.compareTo(maxCalculatingError) <= 0;
        this.maxCalculatingError = maxCalculatingError;
        this.currentCalculatingError = currentCalculatingError;
    }

    /**
     * Adds up the absolute value of each row's residual (free term minus the sum of coefficients
     * times roots) into one error value. The last column of every row is taken as its free term.
     */
    public static SolvingIsRight checkIfSolvingIsRight(Matrix matrix, BigFraction[] roots, BigFraction errorLimit, BigFraction precision){
        BigFraction calculationError = BigFraction.ZERO;
        BigFraction bufferSum = BigFraction.ZERO;
        BigFraction absoluteMembersSum = BigFraction.ZERO;
        for (int i = 0;i<matrix.getMatrix().length;i++){
            absoluteMembersSum = absoluteMembersSum.add(matrix.getString(i)[matrix.getString(i).length - 1].abs());
            for(int j=0;j< matrix.getMatrix()[0].length-1;j++){
                bufferSum = bufferSum.add(matrix.getMatrix()[i][j].multiply(roots[j]));
            }
            calculationError =
                    calculationError.add(matrix.getMatrix()[i][matrix.getMatrix()[0].length-1]
                    .subtract(bufferSum)
                    .abs());
            // Reset here so the next row's product sum starts from zero.
            bufferSum = BigFraction.ZERO;
        }
        // A non-null errorLimit is used directly as the limit. Otherwise the limit is the sum of
        // the free terms' absolute values divided by precision, so precision must be nonzero.
        // Example: free terms 4 and -6 with precision 1000 give a limit of 1/100.
        if(errorLimit!=null){
            return new SolvingIsRight(errorLimit,calculationError);
        }else {
            BigFraction algorithmErrorLimit = absoluteMembersSum.divide(precision);
            return new SolvingIsRight(algorithmErrorLimit, calculationError);
        }
    }

    public boolean isSolvingRight(){
        return solvingIsRight;
    }

    public BigFraction getMaxCalculatingError() {
        return maxCalculatingError;
    }

    public BigFraction getCurrentCalculatingError() {
        return currentCalculatingError;
    }
}
