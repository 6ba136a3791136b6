/*
 * Solves one matrix off the calling thread and reports a single result string plus the solver's
 * log through a registered callback, which therefore runs on this worker thread. run reads the
 * display precision, rounding mode and error limit from the default shared preferences. It screens
 * non-Gauss solvers with a Gauss pass for infinite or missing roots, runs the chosen solver, then
 * checks its roots against the matrix before replying. Register the callback before start, because
 * the answer is dropped when no callback is set.
 */
package math.matrixsolver.matrix.solver;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.github.kiprobinson.bigfraction.BigFraction;

import java.math.RoundingMode;
import java.util.Objects;

import math.matrixsolver.R;
import math.matrixsolver.matrix.Matrix;
import math.matrixsolver.matrix.TeXConverter;
import math.matrixsolver.matrix.solver.methods.GaussSolver;

public class SolveThread extends Thread {
    private final Matrix matrix;
    private Solver solver;
    private Resources res;
    private Context mContext;
    private OnSolveCallback callback;
    public interface OnSolveCallback{
        void onMatrixSolved(String roots, String solvingSteps);
    }
    public SolveThread(Context context, Matrix matrix, Solver solver, Resources res){
        this.matrix = matrix;
        this.solver = solver;
        this.res = res;
        mContext = context;
    }
    public void registerCallBack(OnSolveCallback onSolveCallback){
        this.callback = onSolveCallback;
    }
    /**
     * After this call, replies are dropped.
     */
    public void unregisterCallBack(){
        this.callback = null;
    }

    /** Hands the answer and the solver's log to the receiver, if one is registered. */
    private void reply(String roots){
        if (callback != null) callback.onMatrixSolved(roots, solver.getSolvingLog());
    }

    private static RoundingMode getRoundingMode(SharedPreferences preferences, String pref){
        // The preference stores an index into this list, so the default "5" selects HALF_DOWN. The
        // order must stay in step with the stored values.
        RoundingMode[] roundingModes = new RoundingMode[]{RoundingMode.UP, RoundingMode.DOWN, RoundingMode.CEILING, RoundingMode.FLOOR, RoundingMode.HALF_UP, RoundingMode.HALF_DOWN, RoundingMode.HALF_EVEN, RoundingMode.UNNECESSARY};
        return roundingModes[Integer.parseInt(Objects.requireNonNull(preferences.getString(pref, "5")))];
    }
    @Override
    public void run() {
        super.run();
        SharedPreferences preferences
                = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Number of decimal places used when printing roots and errors, with a default of 5.
        int maxPrecision = Integer.parseInt(Objects.requireNonNull(preferences.getString("digits_sv", "5")));
        RoundingMode roundingMode = getRoundingMode(preferences, "rounding_mode_sv");
        //General check to exclude inf/no roots errors.
        BigFraction[] solved = null;
        try {
            // Gauss elimination detects infinite and missing solutions, so other methods are
            // checked by it first. Any other error here is ignored and the chosen solver still
            // runs.
            if (!(solver instanceof GaussSolver)) new GaussSolver(mContext).solveMatrix(matrix);
        } catch (Solver.InfinityRootsException e){
            reply(res.getString(R.string.inf_roots));
            return;
        } catch (Solver.NoRootsException e){
            reply(res.getString(R.string.no_roots));
            return;
        } catch (Exception e){
            if (solver instanceof GaussSolver){
                reply(res.getString(R.string.solving_error));
                return;
            }
        }
        String rootString = null;
        //try to solve!
        try {
            solved = solver.solveMatrix(matrix);
            rootString = TeXConverter.rootsToTeX(solved, maxPrecision, roundingMode);//build result
        } catch (Solver.InfinityRootsException e){
            reply(res.getString(R.string.inf_roots));
            return;
        } catch (Solver.NoRootsException e){
            reply(res.getString(R.string.no_roots));
            return;
        } catch (Exception e){
            // Without roots there is nothing to check, whichever solver failed.
            if (solver instanceof GaussSolver || solved == null){
                reply(res.getString(R.string.solving_error));
                return;
            }
        }

        BigFraction currentCalculatingError = BigFraction.ZERO;
        // The error limit is read as a BigFraction string, with a default of "10".
        String prefCalculatingError = PreferenceManager.getDefaultSharedPreferences(mContext).getString("max_calculating_error_divisor", "10");
        Objects.requireNonNull(prefCalculatingError);
        BigFraction maxCalculatingError = new BigFraction(prefCalculatingError);
        // The roots are checked against the matrix with the preference limit. A failing check
        // reports both errors instead of the roots.
        SolvingIsRight checking = SolvingIsRight.checkIfSolvingIsRight(matrix, solved, null, maxCalculatingError);
        if (!checking.solvingIsRight) {
            reply(res.getString(R.string.calc_err) + " $$" + TeXConverter.BigFractionWithBigDecimalToString(checking.getCurrentCalculatingError(),  maxPrecision, roundingMode)+"$$" + res.getString(R.string.is_bigger_than) + " $$"+TeXConverter.BigFractionWithBigDecimalToString(checking.getMaxCalculatingError(),  maxPrecision, roundingMode) + "$$<br>");
        } else {
            // On success the roots are followed by the measured error.
            String response = rootString + res.getString(R.string.divergence) + ": $$"+TeXConverter.BigFractionWithBigDecimalToString(checking.getCurrentCalculatingError(), maxPrecision, roundingMode)+"$$<br>";
            reply(response);
        }
    }
}
