/*
 * Shows one of three pages chosen by an index: an intro text with embedded equation images, a
 * problem with input fields for three masses, or a fixed price problem. The index set by
 * setXmlNumber picks the layout in onCreateView and the field binding in onViewCreated, so it must
 * be set before the view is created. solveProblem sets up a linear system and writes it out along
 * with the Gauss solver's log and the rounded answers. It hands the whole text to the registered
 * callback, or shows a toast on any error.
 */
package math.matrixsolver.ui.old.fragments;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.daquexian.flexiblerichtextview.FlexibleRichTextView;
import com.github.kiprobinson.bigfraction.BigFraction;

import java.math.RoundingMode;

import math.matrixsolver.R;
import math.matrixsolver.matrix.Matrix;
import math.matrixsolver.matrix.TeXConverter;
import math.matrixsolver.matrix.solver.methods.GaussSolver;

import org.scilab.forge.jlatexmath.core.AjLatexMath;

public class ProblemFragment extends Fragment {
    /**
     * Percent inputs are divided by this, so 25 becomes 1/4. It is also the upper bound for the
     * sum of the inputs.
     */
    private final BigFraction PERCENT_DIVISOR = BigFraction.valueOf(100);
    private int xmlNumber;
    /**
     * Indexed by xmlNumber: 0 is the intro, 1 is the problem with input fields, and 2 is the fixed
     * problem. getXmlsArrLength exposes its size of 3 so callers can bound the index.
     */
    private int[] xmls = {R.layout.intro, R.layout.problem1, R.layout.problem2};
    /**
     * Line break inserted between lines of the generated solution text.
     */
    private String newline = "<br>";
    private ProblemCallback callback;

    /**
     * Bound only when page 1 is shown. solveProblem reads three percentages, two right-hand values
     * and the total mass from these fields.
     */
    private EditText[] percents = new EditText[3];
    private EditText[] lower = new EditText[2];
    private EditText kg;

    public interface ProblemCallback {
        void onProblemSolved(String solution);
    }

    public void setXmlNumber(int number) {
        xmlNumber = number;
    }

    public int getXmlsArrLength() {
        return xmls.length;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // JLaTeXMath needs this init with a context before any formula is rendered.
        AjLatexMath.init(getContext());
        switch (xmlNumber) {
            case 0:
                Resources resources = getResources();
                int[] resIds = {
                        R.drawable.eq1a,
                        R.drawable.eq2,
                        R.drawable.eq3
                };
                FlexibleRichTextView introTv = view.findViewById(R.id.introView);
                introTv.setText(
                        resources.getString(R.string.intro).replace("!EQ1!", "[img]" + Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                                + "://"
                                + resources.getResourcePackageName(resIds[0])
                                + '/'
                                + resources.getResourceTypeName(resIds[0])
                                + '/'
                                + resources.getResourceEntryName(resIds[0])) + "[/img]")
                                .replace("!EQ2!", "[img]" + Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                                        + "://"
                                        + resources.getResourcePackageName(resIds[1])
                                        + '/'
                                        + resources.getResourceTypeName(resIds[1])
                                        + '/'
                                        + resources.getResourceEntryName(resIds[1])) + "[/img]")
                                .replace("!EQ3!", "[img]" + Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                                        + "://"
                                        + resources.getResourcePackageName(resIds[2])
                                        + '/'
                                        + resources.getResourceTypeName(resIds[2])
                                        + '/'
                                        + resources.getResourceEntryName(resIds[2])) + "[/img]"));
                break;
            case 1:
                // Only page 1 has input fields. On pages 0 and 2 these references stay null, and
                // solveProblem's cases for those pages do not read them.
                kg = view.findViewById(R.id.kg);
                percents[0] = view.findViewById(R.id.percent1);
                percents[1] = view.findViewById(R.id.percent2);
                percents[2] = view.findViewById(R.id.percent3);
                lower[0] = view.findViewById(R.id.lower1);
                lower[1] = view.findViewById(R.id.lower2);
                break;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Throws ArrayIndexOutOfBoundsException if xmlNumber is outside 0..2.
        View view = inflater.inflate(xmls[xmlNumber], container, false);
        return view;
    }

    /**
     * Builds the solution text for the current page. Page 0 has no case, so the callback receives
     * an empty string. Any exception from parsing, validation or solving is caught and shown as a
     * toast, and no callback is made.
     */
    public void solveProblem() {
        StringBuilder sb = new StringBuilder();
        try {
            switch (xmlNumber) {
                case 1:
                    // casting input data to SLAE variables
                    BigFraction[] percentsArr = new BigFraction[percents.length];
                    BigFraction[] lowerArr = new BigFraction[lower.length];

                    // Each field is parsed as an exact fraction. Text that cannot be parsed throws
                    // and ends in the toast.
                    BigFraction kgFraction = new BigFraction(kg.getText().toString());
                    for (int i = 0; i < lowerArr.length; i++) {
                        lowerArr[i] = new BigFraction(lower[i].getText().toString());
                    }
                    for (int i = 0; i < percentsArr.length; i++) {
                        percentsArr[i] = new BigFraction(percents[i].getText().toString());
                    }
                    BigFraction sum = BigFraction.ZERO;
                    for (BigFraction percent : percentsArr) {
                        // Negative percentages are rejected, and so is a sum above 100. For
                        // example, 30, 40 and 50 sum to 120 and fail, while 20, 30 and 50 pass.
                        if (percent.compareTo(BigFraction.ZERO) < 0) {
                            throw new Exception();
                        } else {
                            sum = sum.add(percent);
                        }
                    }
                    if (sum.compareTo(PERCENT_DIVISOR) > 0) {
                        throw new Exception();
                    }

                    // dividing percents by 100
                    for (int i = 0; i < percentsArr.length; i++) {
                        percentsArr[i] = percentsArr[i].divide(PERCENT_DIVISOR);
                        // Each entry adds a line showing the entered percentage and its fraction
                        // in TeX math. These lines end with the system line separator rather than
                        // the newline field.
                        sb.append("$").append(percents[i].getText()).append("\\% = ").append(TeXConverter.BigFractionToTeX(percentsArr[i])).append("$").append(System.lineSeparator());
                    }

                    // creating system of linear equations
                    sb.append("Составим СЛАУ:").append(newline);
                    // Augmented 3x4 matrix whose last column is the right-hand side. Row one says
                    // the three masses sum to the total. Row two says percent 1 of mass 1 minus
                    // percents 2 and 3 of masses 2 and 3 equals the first lower value. Row three
                    // relates masses 2 and 3 to the second lower value.
                    BigFraction[][] slauCoefficients1 = {
                            {BigFraction.ONE, BigFraction.ONE, BigFraction.ONE, kgFraction},
                            {percentsArr[0], percentsArr[1].negate(), percentsArr[2].negate(), lowerArr[0]},
                            {new BigFraction("0.000000000001"), percentsArr[1], percentsArr[2].negate(), lowerArr[1]}};
                    Matrix slauMatrix1 = new Matrix(slauCoefficients1);
                    // The matrix is turned into an equation system and rendered as TeX, so the
                    // system appears before the solver's steps.
                    sb.append(TeXConverter.SLAEToTeX(TeXConverter.matrixToSLAE(slauMatrix1)));

                    GaussSolver gaussSolver1 = new GaussSolver(getContext());
                    BigFraction[] gaussSolution1 = gaussSolver1.solveMatrix(slauMatrix1);
                    // Appending the log after solving places the steps between the system and the
                    // answer.
                    sb.append(gaussSolver1.getSolvingLog());

                    // adding the solution to StringBuilder
                    sb.append("Ответ: ").append(newline);
                    for (int i = 0; i < gaussSolution1.length; i++) {
                        // Each mass is converted by TeXConverter with arguments 3 and HALF_UP.
                        // toPlainString prints it without exponent notation, and the pieces are
                        // numbered from 1.
                        sb.append("Масса ").append(i + 1).append("-го куска сплава равна ").append(TeXConverter.BigFractionToBigDecimal(gaussSolution1[i], 3, RoundingMode.HALF_UP).toPlainString()).append(" кг").append(newline);
                    }
                    break;
                case 2:
                    // creating system of linear equations
                    sb.append("Составим СЛАУ:").append(newline);
                    // Fixed system 2x+7y+3z=49, 4x+3y+2z=56, 5x+6y+10z=112. Its solution is x=10,
                    // y=2, z=5.
                    BigFraction[][] slauCoefficients2 = {
                            {new BigFraction(2), new BigFraction(7), new BigFraction(3), new BigFraction(49)},
                            {new BigFraction(4), new BigFraction(3), new BigFraction(2), new BigFraction(56)},
                            {new BigFraction(5), new BigFraction(6), new BigFraction(10), new BigFraction(112)}};
                    Matrix slauMatrix2 = new Matrix(slauCoefficients2);
                    sb.append(TeXConverter.SLAEToTeX(TeXConverter.matrixToSLAE(slauMatrix2)));

                    GaussSolver gaussSolver2 = new GaussSolver(getContext());
                    BigFraction[] gaussSolution2 = gaussSolver2.solveMatrix(slauMatrix2);
                    sb.append(gaussSolver2.getSolvingLog());

                    // adding the solution to StringBuilder
                    sb.append("Ответ: ").append(newline);
                    // The names follow the order of the unknowns, so name i labels solution i.
                    // There are three names for the three unknowns.
                    String[] items = {"карандаша", "ручки", "тетради"};
                    for (int i = 0; i < gaussSolution2.length; i++) {
                        sb.append("Цена ").append(items[i]).append(" равна ").append(TeXConverter.BigFractionToBigDecimal(gaussSolution2[i], 3, RoundingMode.HALF_UP).toPlainString()).append(" руб.").append(newline);
                    }
                    break;
            }
        } catch (Exception e) {
            // Returning here keeps any partial text from reaching the callback.
            Toast.makeText(getContext(), R.string.corrupted_problem, Toast.LENGTH_SHORT).show();
            return;
        }
        // Without a registered callback, the built text is discarded.
        if (callback != null) {
            callback.onProblemSolved(sb.toString());
        }
    }

    /**
     * Holds a single listener: a new registration replaces the previous one, and
     * unregisterCallBack clears it.
     */
    public void registerCallBack(ProblemCallback problemCallback) {
        callback = problemCallback;
    }

    public void unregisterCallBack() {
        callback = null;
    }
}
