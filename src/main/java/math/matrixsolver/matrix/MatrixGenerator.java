/*
 * Builds random test systems with a known solution. Roots are drawn first. Then every row gets
 * random coefficients and a last entry equal to the coefficients weighted by those roots, so the
 * roots satisfy every equation exactly in BigFraction arithmetic.
 */
package math.matrixsolver.matrix;

import com.github.kiprobinson.bigfraction.BigFraction;

import java.util.Random;

public class MatrixGenerator {
    private static double newRandomNumber(double min, double max, boolean fractionMode){
        Random random = new Random();
        if (fractionMode){
            // Fraction mode draws a uniform double in [min, max).
            return min + (max-min) * random.nextDouble();
        } else {
            // Whole mode casts the span to int: min -5 and max 5 give nextInt(11), so results run
            // from -5 to 5.
            return min + random.nextInt((int) (max-min+1.0));
        }
    }
    /**
     * Variable i takes roots[i]. The last entry is the sum of each coefficient times its root; e.g.
     * coefficients 2 and 3 with roots 4 and 1 give 11.
     */
    private static BigFraction[] generateString(double[] roots, int strings_amount, double min, double max, boolean fraction_mode){
        int variable_amount = strings_amount-1;
        BigFraction[] out = new BigFraction[strings_amount];
        // The sum starts at zero and grows as each coefficient is drawn.
        out[strings_amount-1] = BigFraction.ZERO;
        for (int i = 0; i < variable_amount; i++){
            out[i] = BigFraction.valueOf(newRandomNumber(min, max, fraction_mode));//new variable
            out[strings_amount-1] = out[strings_amount-1].add(BigFraction.valueOf(roots[i]).multiply(out[i]));//set left column
        }
        return out;
    }
    public static double[] generateRoots(int root_amount, double min, double max, boolean fraction_mode){
        double[] roots = new double[root_amount];
        for (int i = 0; i < roots.length; i++){
            roots[i] = newRandomNumber(min, max, fraction_mode);
        }
        return roots;
    }
    public static BigFraction[][] generateNewMatrix(double[] roots, double min, double max, boolean fraction_mode){
        // n roots give n equations in n unknowns plus the right-hand column.
        BigFraction[][] out = new BigFraction[roots.length][roots.length+1];
        for (int i = 0; i< out.length;i++){
            out[i] = generateString(roots, roots.length+1, min, max, fraction_mode);
        }
        return out;
    }
}
