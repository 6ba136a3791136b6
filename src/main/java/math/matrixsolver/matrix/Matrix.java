/*
 * Holds an augmented system as a row-major BigFraction array of n rows and n+1 columns, and offers
 * in-place row arithmetic, row replacement, column swaps and a row-level copy. The getters hand
 * out the live arrays, so a caller that edits them changes the matrix itself. Use clone to get an
 * independent set of rows.
 */
package math.matrixsolver.matrix;

import com.github.kiprobinson.bigfraction.BigFraction;


/**
 * Matrix is an class for holding matrix
 * @throws ArithmeticException if matrix is not n by n+1
 */

public class Matrix implements Cloneable{
    private BigFraction[][] matrix;//store matrix
    public Matrix(BigFraction[][] matrix) throws ArithmeticException {
        // Only the first row's length is checked, so 3 rows need 4 columns.
        if (matrix.length+1 != matrix[0].length) throw new ArithmeticException("Matrix is not n and n+1");
        this.matrix = matrix;
    }

    /**
     * Writes the difference into the first array and returns that same array, so the caller's row
     * is overwritten.
     */
    public static BigFraction[] subtractStrings(BigFraction[] string, BigFraction[] string2) throws ArrayIndexOutOfBoundsException {//substract any strings
        if (string.length != string2.length) throw new ArrayIndexOutOfBoundsException("Strings length are not same");
        for (int i = 0; i < string2.length; i++){
            string[i] = string[i].subtract(string2[i]);
        }
        return string;
    }

    public static BigFraction[] addStrings(BigFraction[] string, BigFraction[] string2) throws ArrayIndexOutOfBoundsException {//same as subtractStrings
        if (string.length != string2.length) throw new ArrayIndexOutOfBoundsException("Strings length are not same");
        for (int i = 0; i < string.length; i++){
            string[i] = string[i].add(string2[i]);
        }
        return string;
    }
    public BigFraction[] multiplyString(int stringNumber, BigFraction factor){//multiply string on this number
        // getString returns the stored row, so the multiplication changes the matrix as well as
        // the returned array.
        BigFraction[] string = getString(stringNumber);
        for (int i = 0; i < string.length; i++){
            string[i] = string[i].multiply(factor);
        }
        return string;
    }

    @Override
    public Matrix clone(){
        BigFraction[][] clone = new BigFraction[this.matrix.length][this.matrix[0].length];
        for (int i = 0; i < matrix.length; i++){
            // Each row array is copied, so row edits on the clone leave this matrix alone.
            clone[i] = matrix[i].clone();
        }
        return new Matrix(clone);
    }

    public BigFraction[][] getMatrix() {
        return matrix;
    }

    public BigFraction[] getString(int i) {
        return matrix[i];
    }

    public void setString(BigFraction[] string, int stringNumber) throws ArrayIndexOutOfBoundsException{
        if (stringNumber <= matrix.length && stringNumber >=0) this.matrix[stringNumber] = string;
        else throw new ArrayIndexOutOfBoundsException("Invalid string number");
    }
    public void swapColumns(int column1, int column2){
        for (int i = 0; i < matrix.length; i++){
            BigFraction buffer = matrix[i][column1];
            matrix[i][column1] = matrix[i][column2];
            matrix[i][column2] = buffer;
        }
    }
}
