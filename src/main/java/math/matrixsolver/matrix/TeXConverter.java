/*
 * Turns BigFraction values, rows, whole matrices, equation systems and root lists into TeX strings
 * for display. BigFractionToTeX is the shared cell formatter. The matrix and row writers wrap its
 * output in a bmatrix, and matrixToSLAE builds one equation string per row for SLAEToTeX.
 * rootsToTeX pairs each root's rounded decimal with its exact form through
 * BigFractionWithBigDecimalToString.
 */
package math.matrixsolver.matrix;

import com.github.kiprobinson.bigfraction.BigFraction;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

public class TeXConverter {
    /**
     * The constructor is private, so only the static methods are used.
     */
    private TeXConverter(){

    }

    public static String arrayToTex(BigFraction[] string){
        StringBuilder sb = new StringBuilder();
        sb.append("\\[\\begin{bmatrix}");
        for (int i = 0; i < string.length; i++) {
            sb.append(BigFractionToTeX(string[i]));
            if (i != string.length-1) {
                sb.append("&");
            }
        }
        // A single row still ends with the TeX row break, matching matrixToTeX.
        sb.append("\\\\");
        return sb.append("\\end{bmatrix}\\]").toString();
    }

    public static String matrixToTeX(Matrix matrix){
        StringBuilder sb = new StringBuilder();
        sb.append("\\[\\begin{bmatrix}");
        for (BigFraction[] bi: matrix.getMatrix()){
            for (int j = 0; j < bi.length; j++){
                sb.append(BigFractionToTeX(bi[j]));
                if (j != bi.length-1) {
                    sb.append("&");
                }
            }
            // Every row, the last included, is closed by a TeX row break.
            sb.append("\\\\");
        }
        return sb.append("\\end{bmatrix}\\]").toString();
    }


    public static String rootsToTeX(BigFraction[] roots, int precisions, RoundingMode roundingMode){
        StringBuilder sb = new StringBuilder();

        for (int i =0; i<roots.length;i++){
            sb.append("$$");
            sb.append("x_{");
            sb.append(i+1);
            sb.append("}");
            // The helper's result starts with = or ≈, so each line reads x_{1}= or x_{1}≈ followed
            // by the value.
            sb.append(BigFractionWithBigDecimalToString(roots[i], precisions, roundingMode));
            sb.append("$$");
            sb.append(System.lineSeparator());
        }
        return sb.toString();
    }

    public static String BigFractionToTeX(BigFraction a){
        StringBuilder out = new StringBuilder();
        // The sign is written first and the rest works on the absolute value, so -8/3 becomes
        // -2\frac{2}{3}.
        if (a.compareTo(BigFraction.ZERO) < 0){//if this < 0
            out.append("-");//append sign -
            a = a.abs();//make 'a' positive.
        }
        // Set when the value is whole, which suppresses the \frac part.
        boolean whole = false;
        if (a.getDenominator().equals(BigInteger.ONE)) {//if denominator is 1
            out.append(a.getNumerator());//append numerator, no need for fraction
            whole = true;
        }

        else if (a.getIntegerPart().compareTo(BigInteger.ZERO) != 0) {//if number = 8/3, writes 2 2/3 (LaTeX interpreter understand it)
            out.append(a.getIntegerPart());//store int part
            a = a.subtract(a.getIntegerPart());//make "useless" integer part to zero
        }
        // whole keeps an integer such as 4/1 from also getting a \frac part.
        if (a.compareTo(BigFraction.ZERO) != 0 && !whole) {//if fractional part is not zero
            out.append("\\frac{");
            out.append(a.getNumerator());
            out.append("}{");
            out.append(a.getDenominator());
            out.append("}");
        }
        return out.toString();
    }
    public static String[] matrixToSLAE(Matrix matrix){
        String[] out = new String[matrix.getMatrix().length];
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < matrix.getMatrix().length; i++){
            for (int j = 0; j < matrix.getString(0).length; j++){
                // Zero coefficients are left out, but the last column is always written. For
                // example, row [1, -2, 0 | 5] gives x_1 -2x_2 =5. A coefficient of 1 is dropped, a
                // negative one brings its own minus, and + appears only between terms.
                if (matrix.getString(i)[j].compareTo(BigFraction.ZERO) != 0 || j == matrix.getString(0).length-1) {
                    if (j == matrix.getString(0).length-1) {
                        stringBuilder.append("=");
                    } else if (stringBuilder.length() != 0 && matrix.getString(i)[j].compareTo(BigFraction.ZERO) >= 0) {
                        stringBuilder.append("+");
                    }
                    if (matrix.getString(i)[j].compareTo(BigFraction.ONE) != 0 || j == matrix.getString(0).length-1) stringBuilder.append(BigFractionToTeX(matrix.getString(i)[j]));
                    if (j!=matrix.getString(0).length-1){
                        stringBuilder.append("x_");
                        stringBuilder.append(j+1);
                        stringBuilder.append(" ");
                    }
                }

            }
            out[i] = stringBuilder.toString();
            // The builder is reused, so it is emptied after each equation.
            stringBuilder.setLength(0);

        }
        return out;
    }
    public static String SLAEToTeX(String[] slae){
        StringBuilder sb = new StringBuilder();
        sb.append("$$");
        sb.append("\\begin{cases}\n");
        for (int i = 0; i < slae.length; i++){
            sb.append(slae[i]);
            sb.append("\n");
            // Equations are separated by TeX row breaks, with none after the last.
            if (i != slae.length-1){
                sb.append("\\\\\n");
            }
        }
        return sb.append("\\end{cases}\n").append("$$").toString();
    }
    public static BigDecimal BigFractionToBigDecimal(BigFraction bigFraction, int scale, RoundingMode roundingMode){
        // Divides at the given scale and strips trailing zeros. The caller below reads the result
        // with toPlainString to avoid exponent notation.
        return new BigDecimal(bigFraction.getNumerator()).divide(new BigDecimal(bigFraction.getDenominator()), scale, roundingMode).stripTrailingZeros();
    }
    public static String BigFractionWithBigDecimalToString(BigFraction bigFraction, int scale, RoundingMode roundingMode){
        // Only non-integer values get an approximation. For example, 1/3 at scale 5 with HALF_UP
        // gives ≈0.33333=\:(\frac{1}{3}), while 4 gives =4.
        if (!bigFraction.equals(BigFraction.ZERO) && !bigFraction.getDenominator().equals(BigInteger.ONE)){
            String bigdecimal = BigFractionToBigDecimal(bigFraction, scale, roundingMode).toPlainString();
            return "≈" + ((bigdecimal.contains(".")) ? bigdecimal.replaceAll("0*$", "").replaceAll("\\.$", "") : bigdecimal) + "=\\:(" + TeXConverter.BigFractionToTeX(bigFraction)+")";//delete extra zeros
        } else {
            return "=" + TeXConverter.BigFractionToTeX(bigFraction);
        }

    }

}
