/*
 * Shared front half of the iterative solvers. solveMatrix copies the input and rearranges and
 * combines rows so that each diagonal coefficient outweighs the rest of its row. It then fills a
 * start vector and hands the result to the subclass's doIterations. The start value, iteration cap
 * and precision are fields set before solving, and every step is written as HTML with TeX into the
 * inherited log.
 */
package math.matrixsolver.matrix.solver;

import android.content.Context;
import android.content.res.Resources;

import com.github.kiprobinson.bigfraction.BigFraction;

import java.util.ArrayList;
import java.util.Arrays;

import math.matrixsolver.R;
import math.matrixsolver.matrix.Matrix;
import math.matrixsolver.matrix.TeXConverter;

public abstract class IterationSolver extends Solver{
    /**
     * Must be set before solveMatrix, which copies it into every start root and prints it.
     */
    private BigFraction sourceRoot;//start roots
    private int maxIterations = 150;//max iterations count
    /**
     * Defaults passed to doIterations are at most 150 iterations and a precision of 1/1000.
     */
    private BigFraction iterationPrecision = new BigFraction("1/1000");//precision of 1 iteration
    public IterationSolver(Context context){
        super(context);
    }
    public void setSourceRoot(BigFraction sourceRoot){
        this.sourceRoot = sourceRoot;
    }
    public void setMaxIterations(int maxIterations){
        this.maxIterations = maxIterations;
    }
    public void setIterationPrecision(BigFraction iterationPrecision){
        this.iterationPrecision = iterationPrecision;
    }
    private ArrayList<Integer> getColumnsNotMaxDiagonal(BigFraction[][] a){
        ArrayList<Integer> notDiagonalColumns = new ArrayList<>();
        for (int i = 0; i < a.length; i++){
            if (!checkIfElementOnMainDiagonalIsDominating(a[i], i)) notDiagonalColumns.add(i);
        }
        System.out.println(Arrays.toString(notDiagonalColumns.toArray()));
        return notDiagonalColumns;
    }

    private Matrix optimizeMatrix(Matrix matrix){

        // Works on a clone so the caller's matrix keeps its row order.
        BigFraction[][] a = matrix.clone().getMatrix();
        BigFraction[] temp = new BigFraction[a.length];//array that contains diagonal elements

        for (int i = 0; i < a.length; i++){///сортировка больших (и меньших одновременно) по диагонали
            temp[i] = a[i][i];
        }
        // Diagonal entries are sorted in ascending order. For each sorted value k, every row j
        // whose current diagonal equals it is swapped with row k, and rows move while the scan
        // continues.
        Arrays.sort(temp);
        for (int k = 0; k < temp.length; k++){
            for (int j = 0; j < a.length; j++){
                if (a[j][j].equals(temp[k])){
                    BigFraction[] clone = a[k].clone();
                    a[k] = a[j];
                    a[j] = clone;
                }
            }
        }
        for (int i = 0; i < temp.length; i++){//Трансформации элементов, если они не удовлетворяют условиям.
            if (!checkIfElementOnMainDiagonalIsDominating(a[i], i)){
                boolean strings_transformation = false;
                // string starts as a[i] itself and addStrings works in place, so each addition
                // already alters row i. The sum accumulates, adding one further row per step,
                // until position i dominates.
                BigFraction[] string = a[i];
                for (int k = 0; k<a.length;k++){
                    if (k!=i){
                        string = Matrix.addStrings(string, a[k]);
                        if (checkIfElementOnMainDiagonalIsDominating(string, i)){
                            a[i] = string;
                            strings_transformation = true;
                            break;
                        }
                    }
                }
                // If no sum reached dominance, subtraction continues from that accumulated row,
                // one other row at a time.
                if (!strings_transformation){
                    for (int k = 0; k<a.length;k++){
                        if (k!=i){
                            string = Matrix.subtractStrings(string, a[k]);
                            if (checkIfElementOnMainDiagonalIsDominating(string, i)){
                                a[i] = string;
                                break;
                            }
                        }
                    }
                }

            }

        }
        return new Matrix(a);
    }
    /**
     * Dominance here means the diagonal entry is strictly greater than every other coefficient,
     * comparing absolute values. The last column is excluded. E.g. [-3, 2, -1 | 1] is dominant at 0.
     */
    private boolean checkIfElementOnMainDiagonalIsDominating(BigFraction[] string, int diagonalPosition){
        boolean out = true;
        for (int i = 0; i<string.length-1; i++){
            if (i!=diagonalPosition && string[i].abs().compareTo(string[diagonalPosition].abs())>=0){
               out = false;
               break;
            }
        }
        return out;
    }
    @Override
    public BigFraction[] solveMatrix(Matrix matrix) {
        Resources res = context.getResources();
        Matrix bufferMatrix = matrix.clone();
        // A fresh log is started on each call, so a reused solver object does not carry old steps
        // into the new log.
        sb = new StringBuilder();

        sb.append("<h><center>").append(res.getString(R.string.iteration_title)).append("</center></h>").append(newline).append(newline);
        sb.append("<h><center>").append(res.getString(R.string.solvingsteps_changing_strings_pos)).append("</center></h>").append(newline).append(res.getString(R.string.solvingsteps_src_matrix)).append(": ").append(newline);
        sb.append(TeXConverter.matrixToTeX(bufferMatrix)).append(newline);
        Matrix convertedMatrix = optimizeMatrix(bufferMatrix);
        BigFraction[][] b = convertedMatrix.getMatrix();

        BigFraction[] rootBuffer = new BigFraction[b.length];

        Arrays.fill(rootBuffer, sourceRoot);

        sb.append(res.getString(R.string.solvingsteps_converted_matrix)).append(": ").append(newline).append(TeXConverter.matrixToTeX(convertedMatrix));
        sb.append("<h><center>").append(res.getString(R.string.solvingsteps_make_roots_closer_to_real_roots)).append("</center></h>").append(newline);
        sb.append(res.getString(R.string.solvingsteps_source_roots_is_arr)).append(" ").append(TeXConverter.BigFractionToTeX(rootBuffer[0])).append(" (").append(res.getString(R.string.solvingsteps_this_param_change_settings)).append(")").append(newline);
        // The subclass receives the raw rearranged array, the start roots, and the precision and
        // cap fields.
        return doIterations(b, rootBuffer, iterationPrecision, maxIterations);

    }

    /**
     * Sums the absolute differences between two root vectors: roots (1, 2) against (3/2, 1) give
     * 1/2 + 1 = 3/2.
     */
    private BigFraction calcDivergence(BigFraction[] r, BigFraction[] rBuffer){
        BigFraction out = BigFraction.ZERO;
        for (int k = 0; k<r.length; k++){
            out = out.add(r[k].subtract(rBuffer[k]).abs());
        }
        return out;
    }

    /**
     * Implementations iterate from rootBuffer on b, whose last column holds the right-hand side,
     * and return the roots that solveMatrix passes back.
     */
    public abstract BigFraction[] doIterations(BigFraction[][] b, BigFraction[] rootBuffer, BigFraction globalPrecision, int iterations_count);

}
