/*
 * Tests the help screens. The about page shows the version and build and opens SLAEBasic. The
 * SLAEBasic tutorial has an intro page with three inline equation images, an alloy problem that
 * checks its percent fields before solving, and a price problem, each solved into a MathView page.
 * Back walks the pages in reverse and finally finishes the activity.
 */
package math.matrixsolver.ui;

import static math.matrixsolver.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import math.matrixsolver.R;
import math.matrixsolver.ui.activities.RootActivity;
import math.matrixsolver.ui.activities.SLAEBasic;

/** Help: the about screen and the SLAE basics tutorial. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void aboutShowsTheVersionAndOpensTheBasics() {
        RootActivity activity = launch();
        press(activity, R.id.help);
        assertEquals(activity.getString(R.string.about), title(activity));
        // The expected text is the version label, "1.3", the build label and "7", joined by single
        // spaces.
        assertEquals(activity.getString(R.string.version) + " 1.3 " + activity.getString(R.string.build) + " 7",
                ((TextView) top(activity).getView().findViewById(R.id.versionTv)).getText().toString());
        // The basics button sits inside the about fragment, which is why press() is able to find
        // it in the window's view tree.
        press(activity, R.id.btnSlaeBasics);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SLAEBasic.class.getName(), started.getComponent().getClassName());
    }

    /**
     * Sets a field's text directly, without the tutorial's keys or focus.
     */
    private static void set(SLAEBasic activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void basicsWalkThroughTheIntroAndBothProblems() {
        SLAEBasic activity = Robolectric.buildActivity(SLAEBasic.class).setup().get();
        // The three equation pictures stand in the text in place of their tags.
        android.text.Spanned intro = (android.text.Spanned) ((TextView) activity.findViewById(R.id.introView)).getText();
        // The text is Spanned, and each equation is an ImageSpan, three in all.
        assertEquals(3, intro.getSpans(0, intro.length(), android.text.style.ImageSpan.class).length);
        // Neither tag form may be left as raw text once the images have replaced it.
        assertTrue(intro.toString(), !intro.toString().contains("[img]") && !intro.toString().contains("!EQ"));
        // The intro page has nothing to solve, so Solve stays hidden until Next moves to the first
        // problem.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnSolve).getVisibility());

        press(activity, R.id.btnNext);
        press(activity, R.id.btnSolve);
        // math() returns the body of the HTML page the MathView last loaded, which is where the
        // solution text sits.
        String solution = math(activity.findViewById(android.R.id.content));
        // The alloy problem's three masses come out as 5, 3 and 2 kg.
        assertTrue(solution, solution.contains("Масса 1-го куска сплава равна 5 кг"));
        assertTrue(solution.contains("Масса 2-го куска сплава равна 3 кг") && solution.contains("Масса 3-го куска сплава равна 2 кг"));
        // A percent is also shown as a fraction in TeX: 40% as 2/5.
        assertTrue(solution.contains("$40\\% = \\frac{2}{5}$"));

        // Percents must not be negative, nor add up to more than 100.
        set(activity, R.id.percent1, "-1");
        // A negative percent is rejected with the corrupted-problem toast, and no solution is
        // produced.
        press(activity, R.id.btnSolve);
        // The toast shadow keeps only the latest toast, so it is reset between cases to keep each
        // check independent.
        assertEquals(activity.getString(R.string.corrupted_problem), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        set(activity, R.id.percent1, "60");
        // 60 passes the sign check but is still rejected, because together with the other percents
        // it pushes the total past 100.
        press(activity, R.id.btnSolve);
        assertEquals(activity.getString(R.string.corrupted_problem), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        set(activity, R.id.percent1, "50");
        press(activity, R.id.btnSolve);
        // Null means no toast since the reset, so 50 is accepted.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // On the second and last problem, Next hides itself because there is no further page.
        press(activity, R.id.btnNext);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnNext).getVisibility());
        press(activity, R.id.btnSolve);
        solution = math(activity.findViewById(android.R.id.content));
        // The price problem solves to 10, 2 and 5 roubles.
        assertTrue(solution, solution.contains("Цена карандаша равна 10 руб.") && solution.contains("Цена ручки равна 2 руб.")
                && solution.contains("Цена тетради равна 5 руб."));

        // Each Back goes one page earlier: the second problem to the first, then to the intro. The
        // third Back, on the intro, finishes the activity.
        press(activity, R.id.btnBack);
        press(activity, R.id.btnBack);
        press(activity, R.id.btnBack);
        assertTrue(activity.isFinishing());
    }
}
