/*
 * Tests the matrix input screen of RootActivity. It covers the on-screen keys, focus moving from
 * cell to cell, keys still working after state is restored, size limits with their warning
 * colours, random generation and erasing, and the answers and error texts of the Gauss (spinner
 * position 0) and Gauss-Seidel (position 1) methods. Solving runs off the main thread, so answers
 * are awaited with waitFor() before the answer screen is read and closed.
 */
package math.matrixsolver.ui;

import static math.matrixsolver.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import math.matrixsolver.R;
import math.matrixsolver.matrix.SolverTest;
import math.matrixsolver.ui.activities.RootActivity;

/** The input keyboard, the extra buttons and solving, from RootActivity. */
@RunWith(RobolectricTestRunner.class)
public class SolveTest {

    @Test
    public void typeTwoUnknownsAndSolve() throws Exception {
        RootActivity activity = launch();
        // The input starts at 2x1, one row of two cells. Increasing it once gives 3x2: two rows
        // with two coefficients and a free term each.
        press(activity, R.id.increase);
        // Keys type into the focused cell, so the first cell is focused before typing.
        cells(activity).get(0).requestFocus();
        // 2x + y = 5, x - y = 1/2
        type(activity, R.id.two, R.id.next, R.id.one, R.id.next, R.id.five, R.id.next,
                R.id.one, R.id.next, R.id.one, R.id.sign, R.id.next, R.id.one, R.id.divide, R.id.two);
        assertEquals(java.util.Arrays.asList("2", "1", "5", "1", "-1", "1/2"), cellTexts(activity));
        press(activity, R.id.result);
        // Solving runs off the main thread, so the test waits for the answer screen to be added.
        waitFor(() -> top(activity) != null);
        assertEquals(activity.getString(R.string.answer), title(activity));
        String answer = math(top(activity).getView());
        // From 2x + y = 5 and x − y = 1/2, adding gives 3x = 5.5, so x = 11/6 ≈ 1.83333 = 1 5/6
        // and y = 5 − 22/6 = 4/3. Both are shown to five decimals.
        assertTrue(answer, answer.contains("x_{1}≈1.83333=\\:(1\\frac{5}{6})"));
        assertTrue(answer, answer.contains("x_{2}≈1.33333=\\:(1\\frac{1}{3})"));
        // For exact roots the divergence is shown as exactly zero.
        assertTrue(answer, answer.contains(activity.getString(R.string.divergence) + ": $$=0$$"));
        // The Gauss steps are left out until the detailed solution is asked for from the toolbar
        // menu.
        assertFalse(answer.contains(activity.getString(R.string.solvingsteps_gauss_title)));

        menu(activity, R.id.detailed_solution);
        assertTrue(math(top(activity).getView()).contains(activity.getString(R.string.solvingsteps_gauss_title)));

        // The back arrow closes the answer and leaves the input screen showing.
        back(activity);
        assertNull(top(activity));
        assertTrue(input(activity).isVisible());
    }

    @Test
    public void editingKeys() {
        RootActivity activity = launch();
        cells(activity).get(0).requestFocus();
        // "12.5", then two clears remove one character each, leaving "12". Typing 3 gives "123",
        // and sign puts a minus in front: "-123".
        type(activity, R.id.one, R.id.two, R.id.point, R.id.five, R.id.clear, R.id.clear, R.id.three, R.id.sign);
        assertEquals("-123", cellTexts(activity).get(0));
        // Sign again removes the minus. Next moves to the second cell, where 9 is typed, and the
        // next Next wraps back to the first cell.
        type(activity, R.id.sign, R.id.next, R.id.nine, R.id.next);
        assertEquals(java.util.Arrays.asList("123", "9"), cellTexts(activity));
        // The last cell wraps to the first, whose whole text is then replaced.
        type(activity, R.id.four);
        assertEquals("4", cellTexts(activity).get(0));
    }

    /** A screen brought back from saved state, after its process was gone, still takes keys. */
    @Test
    public void keysWorkOnARestoredScreen() {
        // Clears the run-once flags so the activities below open straight to the input.
        launch();
        ActivityController<RootActivity> gone = Robolectric.buildActivity(RootActivity.class).setup();
        Bundle state = new Bundle();
        // The state is saved before the activity is destroyed, as the system does when its process
        // dies.
        gone.saveInstanceState(state).pause().stop().destroy();
        // setup(state) recreates the activity and its fragments from the bundle, and the keys must
        // reach the restored cells.
        RootActivity activity = Robolectric.buildActivity(RootActivity.class).setup(state).get();
        cells(activity).get(0).requestFocus();
        type(activity, R.id.seven);
        assertEquals("7", cellTexts(activity).get(0));
    }

    @Test
    public void sizeStaysWithinTwoToFifteenColumns() {
        RootActivity activity = launch();
        android.widget.TextView label = activity.findViewById(R.id.matrix_size);
        // 2x1 is the smallest size, so reduce leaves it unchanged.
        press(activity, R.id.reduce);
        assertEquals("2x1", label.getText().toString());
        assertEquals(2, cells(activity).size());
        // Each increase adds one column and one row, so eight presses from 2x1 give 10x9.
        for (int i = 0; i < 8; i++)
            press(activity, R.id.increase);
        assertEquals("10x9", label.getText().toString());
        // Up to 10 columns the size label keeps the primary colour.
        assertEquals(activity.getColor(R.color.colorPrimary), background(label));
        press(activity, R.id.increase);
        assertEquals("11x10", label.getText().toString());
        // At 11 columns the label turns orange.
        assertEquals(0xffef6c00, background(label));
        for (int i = 0; i < 5; i++)
            press(activity, R.id.increase);
        assertEquals("15x14", label.getText().toString());
        // At 15 columns it turns red.
        assertEquals(0xffc62828, background(label));
        // 15 columns times 14 rows is 210 cells.
        assertEquals(15 * 14, cells(activity).size());
        // collapse_clear returns the input to 2x1 with both cells set to "0".
        press(activity, R.id.collapse_clear);
        assertEquals("2x1", label.getText().toString());
        assertEquals(java.util.Arrays.asList("0", "0"), cellTexts(activity));
    }

    private static int background(android.view.View view) {
        // The cast assumes the label's background is a plain ColorDrawable.
        return ((android.graphics.drawable.ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void extraButtonsEraseAndGenerate() throws Exception {
        RootActivity activity = launch();
        press(activity, R.id.increase);
        // A range of 3 to 3 makes every generated coefficient and root 3, so the cells can be
        // predicted exactly.
        setPreference("generate_from", "3");
        setPreference("generate_to", "3");
        press(activity, R.id.randomGenerationButton);
        // Generation runs off the main thread. It is done once the first cell no longer reads "0".
        waitFor(() -> !cellTexts(activity).get(0).equals("0"));
        // Every coefficient is 3 and every root 3: each row is 3 + 3 = 6 times 3.
        assertEquals(java.util.Arrays.asList("3", "3", "18", "3", "3", "18"), cellTexts(activity));
        // The button's word lies over it and lets the tap through.
        tap(activity, activity.getString(R.string.erase_matrix));
        assertEquals(java.util.Arrays.asList("0", "0", "0", "0", "0", "0"), cellTexts(activity));
    }

    /**
     * Loads the rows straight into the input, picks the method by spinner position, solves, and
     * returns the answer page. goBack() and idle() then close the answer screen, so the next call
     * starts from the input again.
     */
    private static String solve(RootActivity activity, int method, String... rows) throws Exception {
        input(activity).setMatrix(SolverTest.matrix(rows).getMatrix());
        ((Spinner) activity.findViewById(R.id.methods_spinner)).setSelection(method);
        press(activity, R.id.result);
        waitFor(() -> top(activity) != null);
        String answer = math(top(activity).getView());
        activity.goBack();
        idle();
        return answer;
    }

    @Test
    public void solvingErrorPaths() throws Exception {
        RootActivity activity = launch();
        // The second row is twice the first, so Gauss reports infinitely many roots.
        String inf = solve(activity, 0, "1 1 2", "2 2 4");
        assertTrue(inf, inf.startsWith(activity.getString(R.string.inf_roots)));
        // Same left sides but 5 instead of 2×2 = 4, so there are no roots.
        String noRoots = solve(activity, 0, "1 1 2", "2 2 5");
        assertTrue(noRoots, noRoots.startsWith(activity.getString(R.string.no_roots)));
        // A zero leading coefficient in the first row gives the solving error under plain Gauss
        // too.
        assertTrue(solve(activity, 0, "0 1 1", "1 0 1").startsWith(activity.getString(R.string.solving_error)));
        // Free terms adding up below zero still give the roots.
        String negative = solve(activity, 0, "2 1 -1 8", "-3 -1 2 -11", "-2 1 2 -3");
        assertEquals("$$x_{1}=2$$\n$$x_{2}=3$$\n$$x_{3}=-1$$\n" + activity.getString(R.string.divergence) + ": $$=0$$<br>", negative);
        // Gauss-Seidel goes through the Gauss check first. The error limit is the sum of the free
        // terms' absolute values over the divisor: 13/1000000, shown with 5 digits, rounded half
        // down.
        assertTrue(solve(activity, 1, "1 1 2", "2 2 5").startsWith(activity.getString(R.string.no_roots)));
        // A zero the rows cannot move off the diagonal stops Gauss-Seidel with the error.
        assertTrue(solve(activity, 1, "0 1 1", "1 1 2").startsWith(activity.getString(R.string.solving_error)));
        // A single iteration, so that the error estimate stays large.
        setPreference("iterations", "1");
        // With |6| + |7| = 13 the limit becomes 13/1000000 = 0.000013, which shows as 0.00001 to
        // five digits.
        setPreference("max_calculating_error_divisor", "1000000");
        String answer = solve(activity, 1, "4 1 6", "1 5 7");
        // After one iteration the calculated error is bigger than that limit, so the error is
        // reported instead of roots.
        assertTrue(answer, answer.startsWith(activity.getString(R.string.calc_err) + " $$≈"));
        assertTrue(answer, answer.contains(activity.getString(R.string.is_bigger_than) + " $$≈0.00001=\\:(\\frac{13}{1000000})$$"));
        // Within the default limit, 13/10, the one iteration's roots are the answer.
        setPreference("max_calculating_error_divisor", "10");
        answer = solve(activity, 1, "4 1 6", "1 5 7");
        // Starting from the base root 1, the first step gives x1 = (6 − 1·1)/4 = 1.25 = 1 1/4.
        assertTrue(answer, answer.startsWith("$$x_{1}≈1.25=\\:(1\\frac{1}{4})$$"));
        // solve() has already gone back, so no answer screen remains on top.
        assertNull(top(activity));
    }

    @Test
    public void badCellShowsToast() {
        RootActivity activity = launch();
        cells(activity).get(0).requestFocus();
        // "1.." does not parse, so Result shows the corrupted-matrix toast and opens no answer
        // screen.
        type(activity, R.id.one, R.id.point, R.id.point, R.id.result);
        assertEquals(activity.getString(R.string.corrupted_matrix), ShadowToast.getTextOfLatestToast());
        assertNull(top(activity));
        ShadowToast.reset();
        // Clears the input back to 2x1 zeros, so the second case starts fresh.
        type(activity, R.id.collapse_clear);
        cells(activity).get(0).requestFocus();
        // "1/0" is rejected in the same way as a cell that does not parse.
        type(activity, R.id.one, R.id.divide, R.id.zero, R.id.result);
        assertEquals(activity.getString(R.string.corrupted_matrix), ShadowToast.getTextOfLatestToast());
        assertNull(top(activity));
    }
}
