/*
 * Shows one of three layouts, chosen by xmlNumber: an intro page whose text gets drawable images
 * spliced in, and two word problems. On the first problem, fields bound in onViewCreated feed
 * solveProblem, which checks the percentages, builds a 3x3 augmented system, solves it with
 * GaussSolver and writes a log that mixes TeX with <br> breaks. The second problem solves a fixed
 * system. A registered ProblemCallback receives the finished log, and any failure shows a toast
 * instead. setXmlNumber must be called before the view is created.
 */
package math.matrixsolver.ui.fragments;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daquexian.flexiblerichtextview.FlexibleRichTextView;
import com.github.kiprobinson.bigfraction.BigFraction;

import java.math.RoundingMode;

import math.matrixsolver.R;
import math.matrixsolver.matrix.Matrix;
import math.matrixsolver.matrix.TeXConverter;
import math.matrixsolver.matrix.solver.methods.GaussSolver;
import math.matrixsolver.ui.activities.ActivityEssential;

import org.scilab.forge.jlatexmath.core.AjLatexMath;

public class ProblemFragment extends CorrectThemedFragment {

    /**
     * Serves as the upper bound for the sum of the percentages and as the divisor that turns a
     * percentage into a fraction.
     */
    private final BigFraction PERCENT_DIVISOR = BigFraction.valueOf(100);
    /**
     * Layouts by page number; xmlNumber indexes it in onCreateView and picks the branch in
     * onViewCreated and solveProblem.
     */
    private int[] xmls;
    private int xmlNumber;
    /**
     * Input fields of problem 1, together with kg below; they are set only when that page's view
     * is created.
     */
    private EditText[] percents, lower;
    private EditText kg;
    private ProblemCallback callback;
    /**
     * Line break appended between log entries.
     */
    private String newline = "<br>";

    public ProblemFragment() {
        xmls = new int[]{R.layout.intro, R.layout.problem1, R.layout.problem2};
        percents = new EditText[3];
        lower = new EditText[2];
    }

    /**
     * Must be set before onCreateView, to a value from 0 to getXmlsArrLength() - 1.
     */
    public void setXmlNumber(int xmlNumber) {
        this.xmlNumber = xmlNumber;
    }

    public int getXmlsArrLength() {
        return xmls.length;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initialises the LaTeX renderer before any formula text is set; on a dark theme, formulas
        // are drawn white.
        AjLatexMath.init(getContext());
        if (ActivityEssential.isThemeDark(getActivity()))
            AjLatexMath.setColor(Color.WHITE);
        if (xmlNumber == 0) { // intro
            Resources resources = getResources();
            int[] drawables = new int[]{
                    R.drawable.eq1a,
                    R.drawable.eq2,
                    R.drawable.eq3
            };
            ((FlexibleRichTextView) view.findViewById(R.id.introView)).setText(
                    resources.getString(R.string.intro)
                            .replace("!EQ1!", "[img]" + Uri.parse(
                                    ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + resources.getResourcePackageName(drawables[0])
                                            + '/' + resources.getResourceTypeName(drawables[0])
                                            + '/' + resources.getResourceEntryName(drawables[0])) + "[/img]")
                            .replace("!EQ2!", "[img]" + Uri.parse(
                                    ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + resources.getResourcePackageName(drawables[1])
                                            + '/' + resources.getResourceTypeName(drawables[1])
                                            + '/' + resources.getResourceEntryName(drawables[1])) + "[/img]")
                            .replace("!EQ3!", "[img]" + Uri.parse(
                                    ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + resources.getResourcePackageName(drawables[2])
                                            + '/' + resources.getResourceTypeName(drawables[2])
                                            + '/' + resources.getResourceEntryName(drawables[2])) + "[/img]")
            );
        }
        else if (xmlNumber == 1) {
            // Problem 1: keep the fields that solveProblem reads.
            kg = view.findViewById(R.id.kg);
            percents[0] = view.findViewById(R.id.percent1);
            percents[1] = view.findViewById(R.id.percent2);
            percents[2] = view.findViewById(R.id.percent3);
            lower[0] = view.findViewById(R.id.lower1);
            lower[1] = view.findViewById(R.id.lower2);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(xmls[xmlNumber], container, false);
    }

    /**
     * Builds the log for the current page and hands it to the callback. Bad number text, invalid
     * percentages or a solver error inside the try all end in the same toast, and then no callback
     * runs. On the intro page no case matches, so the callback gets an empty log.
     */
    public void solveProblem(){
        StringBuilder log = new StringBuilder();
        GaussSolver solver;
        try {
            switch (xmlNumber) {
                case 1: {
                    BigFraction[] x = new BigFraction[percents.length];
                    BigFraction[] y = new BigFraction[lower.length];
                    // Text that BigFraction cannot parse throws here and ends in the toast.
                    BigFraction k = new BigFraction(kg.getText().toString());
                    for (int i = 0; i < lower.length; i++)
                        y[i] = new BigFraction(lower[i].getText().toString());
                    for (int i = 0; i < percents.length; i++)
                        x[i] = new BigFraction(percents[i].getText().toString());
                    // percents must be non-negative and sum to at most 100%
                    BigFraction sum = BigFraction.ZERO;
                    // Rejects a negative percentage or a total above 100; the thrown Exception
                    // only serves to reach the shared catch. Example: 50, 30 and 30 sum to 110 and
                    // are rejected.
                    for (BigFraction _x : x) {
                        if (_x.compareTo(BigFraction.ZERO) < 0)
                            throw new Exception(); //invalid input data
                        else
                            sum = sum.add(_x);
                    }
                    if (sum.compareTo(PERCENT_DIVISOR) > 0)
                        throw new Exception(); // invalid input data

                    for (int i = 0; i < x.length; i++) {
                        // Example: 25 becomes 1/4. The log line shows the typed text next to the
                        // TeX form of the fraction.
                        x[i] = x[i].divide(PERCENT_DIVISOR); // percent to fraction
                        log.append("$").append(percents[i].getText()).append("\\% = ").append(TeXConverter.BigFractionToTeX(x[i])).append("$").append(System.lineSeparator()); // write in log
                    }

                    log.append("Составим СЛАУ:").append(newline);
                    // Row 1 makes the three unknowns sum to k. Rows 2 and 3 combine them with the
                    // fractions or their negations and set the results equal to lower1 and lower2.
                    BigFraction[][] matrix = new BigFraction[][]{
                            {BigFraction.ONE, BigFraction.ONE, BigFraction.ONE, k},
                            {x[0], x[1].negate(), x[2].negate(), y[0]},
                            {new BigFraction("0.000000000001"), x[1], x[2].negate(), y[1]} // dirty hack
                    };
                    Matrix slau = new Matrix(matrix);
                    log.append(TeXConverter.SLAEToTeX(
                            TeXConverter.matrixToSLAE(slau)
                    ));
                    solver = new GaussSolver(getContext());
                    // Solution order follows the matrix columns, so sol[i] is the mass of piece i
                    // + 1.
                    BigFraction[] sol = solver.solveMatrix(slau);
                    log.append(solver.getSolvingLog()); // write solving steps in log
                    // write results in the log
                    log.append("Ответ: ").append(newline);
                    // Each value is rounded half up to 3 decimal places for display.
                    for (int i = 0; i < sol.length; i++)
                        log.append("Масса ")
                                .append(i + 1)
                                .append("-го куска сплава равна ")
                                .append(TeXConverter.BigFractionToBigDecimal(sol[i], 3, RoundingMode.HALF_UP).toPlainString())
                                .append(" кг")
                                .append(newline);
                } break;
                case 2: {
                    log.append("Составим СЛАУ:").append(newline);
                    // Fixed system with no user input: three unknown prices, with coefficients and
                    // totals written into the rows.
                    BigFraction[][] matrix = new BigFraction[][]{
                            {BigFraction.valueOf(2), BigFraction.valueOf(7), BigFraction.valueOf(3), BigFraction.valueOf(49)},
                            {BigFraction.valueOf(4), BigFraction.valueOf(3), BigFraction.valueOf(2), BigFraction.valueOf(56)},
                            {BigFraction.valueOf(5), BigFraction.valueOf(6), BigFraction.valueOf(10), BigFraction.valueOf(112)}
                    };
                    Matrix slau = new Matrix(matrix);
                    log.append(TeXConverter.SLAEToTeX(
                            TeXConverter.matrixToSLAE(slau)
                    ));
                    solver = new GaussSolver(getContext());
                    BigFraction[] sol = solver.solveMatrix(slau);
                    log.append(solver.getSolvingLog()); // write solving steps in log

                    // Item names in solution order, in the same language as the log text.
                    String[] items = new String[]{"карандаша", "ручки", "тетради"};
                    log.append("Ответ: ").append(newline);
                    for (int i = 0; i < sol.length; i++) {
                        log.append("Цена ").append(items[i]).append(" равна ")
                                .append(TeXConverter.BigFractionToBigDecimal(sol[i], 3, RoundingMode.HALF_UP).toPlainString())
                                .append(" руб.").append(newline);
                    }
                } break;
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), R.string.corrupted_problem, Toast.LENGTH_SHORT).show();
            return;
        }
        // Without a registered callback, the log is discarded.
        if (callback != null)
            callback.onProblemSolved(log.toString());
    }

    /**
     * Only one callback is held; registering again replaces it.
     */
    public void registerCallBack(@NonNull ProblemCallback callback) {
        this.callback = callback;
    }

    public void unregisterCallBack() {
        callback = null;
    }

    public interface ProblemCallback {
        void onProblemSolved(String log);
    }
}
