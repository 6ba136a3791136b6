/*
 * Static helpers that drive the app as a user would, shared by the UI tests. Each action finds a
 * visible view by id or by text with a depth-first walk of the activity's window, acts on it, and
 * then runs the main looper so posted UI work finishes before the next check. launch() clears both
 * run-once flags. waitFor() polls for work done off the main thread. top(), title(), menu() and
 * back() all go through the toolbar fragment on top, and math() pulls the rendered TeX out of a
 * MathView.
 */
package math.matrixsolver.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import katex.hourglass.in.mathlib.MathView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import math.matrixsolver.R;
import math.matrixsolver.ui.activities.ActivityEssential;
import math.matrixsolver.ui.activities.RootActivity;
import math.matrixsolver.ui.fragments.InputMatrixFragment;
import math.matrixsolver.ui.fragments.ToolbarFragment;
import math.matrixsolver.ui.tutorial.RunOnceManager;

/** Drives the app's screens as a user does: keys, the top screen, and what it shows. */
public class Screens {
    /**
     * Private, because the class holds only static helpers.
     */
    private Screens() {
    }

    /** RootActivity after the first run: the intro and the tour are done. */
    public static RootActivity launch() {
        // Marks the intro as done so RootActivity does not redirect to it.
        new RunOnceManager(RuntimeEnvironment.getApplication(), "intro").setIfNeedToRun(false);
        // Marks the tour as done so no showcase item covers the screen.
        new RunOnceManager(RuntimeEnvironment.getApplication(), "showcase").setIfNeedToRun(false);
        return Robolectric.buildActivity(RootActivity.class).setup().get();
    }

    public static void setPreference(String key, String value) {
        // commit() writes synchronously, so the value is in place before the next read.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    public static void idle() {
        // Runs every task queued on the main looper up to now, as Robolectric's paused looper
        // requires.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for work on other threads (solving, generating, the network) to reach the screen. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds of sleep. Each round idles the main
        // looper, so results posted back from worker threads reach the views.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        // A last idle and a final check, so a condition met during the last sleep still passes.
        idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Clicks the visible view with that id on the top screen. */
    public static void press(Activity activity, int id) {
        // The search starts at the decor view. The first visible match, depth first, is the one
        // pressed.
        View view = visible(activity.getWindow().getDecorView(), id);
        assertTrue("no visible view " + id, view != null);
        view.performClick();
        idle();
    }

    /**
     * A hidden view hides its whole subtree, so a view that is VISIBLE itself is skipped when an
     * ancestor is not.
     */
    private static View visible(View view, int id) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view.getId() == id)
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = visible(((ViewGroup) view).getChildAt(i), id);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The visible TextView or Button showing that text. */
    public static android.widget.TextView withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        // The whole text must match exactly. Buttons qualify because they are TextViews.
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().equals(text))
            return (android.widget.TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Like press(), but finds the view by its shown text instead of its id.
     */
    public static void click(Activity activity, String text) {
        android.widget.TextView view = withText(activity.getWindow().getDecorView(), text);
        assertTrue("no visible " + text, view != null);
        view.performClick();
        idle();
    }

    /** A finger's tap on the middle of the visible view showing that text, routed as the screen routes it. */
    public static void tap(Activity activity, String text) {
        View decor = activity.getWindow().getDecorView();
        View view = withText(decor, text);
        assertTrue("no visible " + text, view != null);
        // getLocationInWindow gives the view's top-left corner in window coordinates. For example,
        // a view at (100, 200) with size 80×40 is tapped at (140, 220).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // Both events go to the decor view, so the window's own hit-testing decides who gets them.
        // A view lying over the target can take or pass the tap.
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Presses each id in turn, with an idle after every press.
     */
    public static void type(Activity activity, int... keys) {
        for (int key : keys)
            press(activity, key);
    }

    public static List<EditText> cells(Activity activity) {
        List<EditText> cells = new ArrayList<>();
        // Collects the EditTexts inside matrix_layout in the order findAllViews returns them. The
        // tests read this order row by row.
        for (View v : ActivityEssential.findAllViews(activity.findViewById(R.id.matrix_layout), EditText.class))
            cells.add((EditText) v);
        return cells;
    }

    public static List<String> cellTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (EditText cell : cells(activity))
            texts.add(cell.getText().toString());
        return texts;
    }

    public static InputMatrixFragment input(RootActivity activity) {
        // The input screen is the primary navigation fragment of RootActivity.
        return (InputMatrixFragment) activity.getSupportFragmentManager().getPrimaryNavigationFragment();
    }

    /** The screen on top of the input, if one is shown: the last toolbar screen added. */
    public static ToolbarFragment top(RootActivity activity) {
        // Screens such as the answer and the settings are tagged with ToolbarFragment's class
        // name. Null means none is added or it is hidden, and title(), menu() and back() then
        // throw.
        Fragment top = activity.getSupportFragmentManager().findFragmentByTag(ToolbarFragment.class.getName());
        return top != null && top.isVisible() ? (ToolbarFragment) top : null;
    }

    public static String title(RootActivity activity) {
        return ((Toolbar) top(activity).getView().findViewById(R.id.toolbar)).getTitle().toString();
    }

    public static void menu(RootActivity activity, int itemId) {
        ((Toolbar) top(activity).getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        // Menu actions may post work, so the looper is run before the caller checks the result.
        idle();
    }

    /** The toolbar's back arrow. */
    public static void back(RootActivity activity) {
        Toolbar toolbar = top(activity).getView().findViewById(R.id.toolbar);
        // The first ImageButton in the toolbar is taken as the navigation arrow.
        ActivityEssential.findAllViews(toolbar, android.widget.ImageButton.class).get(0).performClick();
        idle();
    }

    /** The page a MathView shows. */
    public static String math(View root) {
        MathView view = (MathView) ActivityEssential.findAllViews((ViewGroup) root, MathView.class).get(0);
        // The last HTML loaded into the view. 6 is the length of "<body>", and lastIndexOf takes
        // everything up to the final closing tag. For example, "<html><body>x</body></html>" gives
        // "x".
        String page = shadowOf(view).getLastLoadDataWithBaseURL().data;
        return page.substring(page.indexOf("<body>") + 6, page.lastIndexOf("</body>"));
    }
}
