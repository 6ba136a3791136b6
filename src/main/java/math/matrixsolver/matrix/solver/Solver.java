/*
 * Base for the solving methods. Subclasses return roots from solveMatrix, signal infinite or
 * missing solutions through the inner exceptions, and write HTML and TeX steps into sb, joined by
 * <br>, which getSolvingLog returns.
 */
package math.matrixsolver.matrix.solver;

import android.content.Context;

import com.github.kiprobinson.bigfraction.BigFraction;

import math.matrixsolver.matrix.Matrix;

public abstract class Solver {
    protected final String newline = "<br>";
    protected Context context;
    protected StringBuilder sb = new StringBuilder();//logger
    public Solver(Context context){
        this.context = context;
    }
    public abstract BigFraction[] solveMatrix(Matrix matrix) throws  InfinityRootsException, NoRootsException;
    public String getSolvingLog(){
        return sb.toString();
    }

    public class InfinityRootsException extends Exception{
    }

    public class NoRootsException extends Exception{
        //no roots
    }
}
