/*
 * Robolectric tests of the first launch. RootActivity sends the user to the intro until the
 * "intro" run-once flag is cleared. The intro's slides ask for permissions as they are left. After
 * the intro, a tour of thirteen showcase items runs once, and the settings can re-arm it. The
 * settings hold their default values and apply the theme and language on the next launch. The
 * tests work through the RunOnceManager flags and the default SharedPreferences, and one test
 * clears a static theme cache on both sides of its run.
 */
package math.matrixsolver.ui;

import static math.matrixsolver.ui.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import math.matrixsolver.R;
import math.matrixsolver.ui.activities.ActivityEssential;
import math.matrixsolver.ui.activities.RootActivity;
import math.matrixsolver.ui.tutorial.IntroActivity;
import math.matrixsolver.ui.tutorial.RunOnceManager;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/** The first run's intro and tour, and the settings. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    /**
     * The application context, used to build RunOnceManager flags and to resolve strings.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void introShowsFiveSlidesAsksPermissionsAndRunsOnce() {
        // setup() takes the activity through create, start and resume. Because the intro has not
        // run yet, the root starts IntroActivity and finishes itself.
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        Intent started = shadowOf(root).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(root.isFinishing());

        // The intent the root started is passed in, so the intro sees the same extras it would see
        // on a device.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, started).setup().get();
        // The titles follow the order of the slides. With five entries, Next is clicked four
        // times, and the loop ends on the last slide without clicking.
        int[] titles = {R.string.welcome, R.string.permissions_camera, R.string.permissions_external_storage,
                R.string.permissions_internet, R.string.all_set};
        for (int i = 0; i < titles.length; i++) {
            assertNotNull(withText(intro.getWindow().getDecorView(), intro.getString(titles[i])));
            if (i < titles.length - 1)
                click(intro, "Next");
            // Leaving the camera and the storage slides asks for their permissions.
            ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
            // The check runs after Next has been clicked on slide i. At i == 1 the camera slide
            // has just been left, so the last request is for the camera alone.
            if (i == 1)
                assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
            // The two storage permissions may be requested in either order, so they are sorted
            // before comparing; READ sorts ahead of WRITE.
            if (i == 2)
                assertEquals(java.util.Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        java.util.Arrays.stream(request.requestedPermissions).sorted().collect(java.util.stream.Collectors.toList()));
        }
        // Done on the last slide returns to RootActivity and finishes the intro, which also clears
        // the intro flag (checked below).
        click(intro, "Done");
        assertEquals(RootActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // Started-activity intents are queued in a shared place rather than per activity. Without
        // clearing, the next root's check would see the intro's leftover intent.
        shadowOf(intro).clearNextStartedActivities();
        root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // With the intro flag now cleared, the new root stays open and redirects nowhere.
        assertNull(shadowOf(root).getNextStartedActivity());
        assertFalse(root.isFinishing());
    }

    @Test
    public void skipPassesTheIntro() {
        // Built without an intent, because Skip works from the first slide alone.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        click(intro, "Skip");
        assertEquals(RootActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // Skip clears the same "intro" flag that Done clears, so the next launch does not show the
        // intro.
        assertFalse(new RunOnceManager(app, "intro").checkIfNeedToRun());
    }

    /**
     * A showcase item is added as the last child of the content frame. Null means the last child
     * is something else, so no tour item is showing.
     */
    private static MaterialShowcaseView tourItem(RootActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1) instanceof MaterialShowcaseView
                ? (MaterialShowcaseView) content.getChildAt(content.getChildCount() - 1) : null;
    }

    @Test
    public void tourShowsThirteenItemsOnceAndAgainFromSettings() {
        // Only the intro is marked done, which leaves the "showcase" flag set so the tour runs on
        // this launch.
        new RunOnceManager(app, "intro").setIfNeedToRun(false);
        RootActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();
        // Runs the work posted to the main looper, which is how the first tour item gets onto the
        // screen.
        idle();
        // Items are counted from zero. Item 0 carries showcase_title_0, and the thirteenth item,
        // index 12, carries showcase_title_11.
        for (int i = 0; i < 13; i++) {
            MaterialShowcaseView item = tourItem(activity);
            assertNotNull("item " + i, item);
            if (i == 0)
                assertNotNull(withText(item, app.getString(R.string.showcase_title_0)));
            if (i == 12)
                assertNotNull(withText(item, app.getString(R.string.showcase_title_11)));
            // Dismissing one item lets the sequence post the next one. idle() runs that post
            // before the next loop pass looks for it.
            withText(item, app.getString(R.string.showcase_dismiss)).performClick();
            idle();
        }
        // After thirteen dismissals nothing is left on screen, and the tour has cleared its own
        // run-once flag.
        assertNull(tourItem(activity));
        assertFalse(new RunOnceManager(app, "showcase").checkIfNeedToRun());
        // A second launch with the flag cleared must not start the tour again.
        activity = Robolectric.buildActivity(RootActivity.class).setup().get();
        idle();
        assertNull(tourItem(activity));

        press(activity, R.id.setting);
        assertEquals(app.getString(R.string.settings), title(activity));
        // The settings screen is the first child fragment of the toolbar fragment on top.
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) top(activity).getChildFragmentManager().getFragments().get(0);
        // "showcase_again" does three things: it re-arms the flag, starts RootActivity with
        // CLEAR_TOP, and schedules an alarm, as the next lines check.
        settings.findPreference("showcase_again").performClick();
        assertTrue(new RunOnceManager(app, "showcase").checkIfNeedToRun());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        // Launching from that restart intent shows the tour's first item again.
        activity = Robolectric.buildActivity(RootActivity.class, restart).setup().get();
        idle();
        assertNotNull(tourItem(activity));
    }

    @Test
    public void settingsHoldTheCodesDefaultsAndApplyThemeAndLanguage() {
        // launch() clears both run-once flags, so the settings can be opened without the intro or
        // the tour getting in the way.
        RootActivity activity = launch();
        press(activity, R.id.setting);
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) top(activity).getChildFragmentManager().getFragments().get(0);
        // Every value is stored as a string, numbers included. The "?" fallback below makes a key
        // with no stored default fail the comparison instead of passing unnoticed.
        String[][] defaults = {{"theme", "light"}, {"lang", "default"}, {"iteration_precision", "0.0001"},
                {"iterations", "100"}, {"base_root", "1"}, {"generate_from", "1"}, {"generate_to", "10"},
                {"digits_sv", "5"}, {"rounding_mode_sv", "5"}, {"max_calculating_error_divisor", "10"}};
        for (String[] pref : defaults) {
            assertNotNull(pref[0], settings.findPreference(pref[0]));
            assertEquals(pref[0], pref[1], settings.getPreferenceManager().getSharedPreferences().getString(pref[0], "?"));
        }
        // The rounding mode list offers exactly eight choices.
        assertEquals(8, ((ListPreference) settings.findPreference("rounding_mode_sv")).getEntryValues().length);
        assertNotNull(settings.findPreference("fractional"));

        // The theme is read once per process: start over as a new process would.
        setPreference("theme", "dark");
        // The language is stored alongside the theme, and both take effect only when the next
        // activity is created.
        setPreference("lang", "ru");
        // Nulls the cached theme, so the next launch reads the "dark" preference instead of a
        // value left over in this process.
        org.robolectric.util.ReflectionHelpers.setStaticField(ActivityEssential.class, "mTheme", null);
        try {
            activity = launch();
            // The dark theme's window colour is the one ActivityEssential reports for the new
            // activity.
            assertEquals(ActivityEssential.getThemeColor(activity), app.getColor(R.color.windowDark));
            // A Russian menu label on screen shows that the "ru" language preference took effect.
            assertNotNull(withText(activity.getWindow().getDecorView(), "Файл"));
            // Under the dark theme the erase button gets a colour filter.
            assertNotNull(((android.widget.ImageButton) activity.findViewById(R.id.eraseMatrixButton)).getColorFilter());
        } finally {
            // Runs even when an assertion fails. It resets the static theme and the JVM default
            // locale, so later tests do not start dark or in Russian.
            org.robolectric.util.ReflectionHelpers.setStaticField(ActivityEssential.class, "mTheme", null);
            java.util.Locale.setDefault(java.util.Locale.US);
        }
    }
}
