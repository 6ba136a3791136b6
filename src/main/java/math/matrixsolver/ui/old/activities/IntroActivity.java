package math.matrixsolver.ui.old.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.github.paolorotolo.appintro.model.SliderPage;

import java.util.Objects;

import math.matrixsolver.PermissionManager;
import math.matrixsolver.R;
import math.matrixsolver.ui.activities.RootActivity;

/**
 * Four-slide first-run intro. Skipping it or finishing it both store that the intro is no longer
 * needed and open RootActivity.
 */
public class IntroActivity extends AppIntro {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set resources
        Resources r = getResources();
        // The array length fixes the slide count, and the index of each page fixes its position.
        SliderPage[] introPages = new SliderPage[4];
        //register fade out animation
        setFadeAnimation();
        //hide ActionBar
        Objects.requireNonNull(getSupportActionBar()).hide();

        //declaring pages
        int arrayLen = introPages.length;
        // Every slot is filled before the setters below run, because they would otherwise act on
        // null entries.
        for (int i = 0; i < arrayLen; i++) introPages[i] = new SliderPage();
        //1st page
        introPages[0].setTitle(r.getString(R.string.welcome));
        introPages[0].setDescription(r.getString(R.string.welcome_description));
        introPages[0].setImageDrawable(R.drawable.ic_first_intro);
        introPages[0].setBgColor(Color.parseColor("#424242"));
        //2nd page (CAMERA)
        introPages[1].setTitle(r.getString(R.string.permissions_camera));
        introPages[1].setDescription(r.getString(R.string.permissions_camera_description));
        introPages[1].setImageDrawable(R.drawable.ic_cam);
        introPages[1].setBgColor(Color.parseColor("#00bcd4"));
        // The request number is the page index plus one. Here the camera page is index 1, so it
        // passes 2.
        requestPermissionsInIntro(new String[]{Manifest.permission.CAMERA}, 2);
        //3rd page (STORAGE)
        introPages[2].setTitle(r.getString(R.string.permissions_external_storage));
        introPages[2].setDescription(r.getString(R.string.permissions_external_storage_description));
        introPages[2].setImageDrawable(R.drawable.ic_storage);
        introPages[2].setBgColor(Color.parseColor("#ffc107"));
        requestPermissionsInIntro(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        //4th page
        introPages[3].setTitle(r.getString(R.string.all_set));
        introPages[3].setDescription(r.getString(R.string.all_set_description));
        introPages[3].setImageDrawable(R.drawable.ic_all_set);
        introPages[3].setBgColor(Color.parseColor("#4caf50"));

        // Slides are added in array order, which is the order the user sees them.
        for (SliderPage page : introPages)
            addSlide(AppIntroFragment.newInstance(page));
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        passIntro();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        passIntro();
    }

    /**
     * The flag is cleared before RootActivity starts. finish() removes the intro, so Back does not
     * return to it.
     */
    void passIntro() {
        IntroManager.setIntroShowNeeded(getBaseContext(), false);
        Intent i = new Intent(IntroActivity.this, RootActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Each permission is requested on its own and only when the checker returns
     * NEED_TO_ASK_FOR_PERMISSION. Any other value skips that permission.
     */
    void requestPermissionsInIntro(@NonNull String[] permissions, int request) {
        for (String p : permissions) {
            // NEED_TO_ASK_FOR_PERMISSION means the permission still has to be requested
            if (PermissionManager.checkIfNeedToRequestPermission(IntroActivity.this, p) == PermissionManager.NEED_TO_ASK_FOR_PERMISSION) {
                askForPermissions(new String[]{p}, request);
            }
        }
    }

    /**
     * A class that manipulates intro preferences.
     * For working with preferences itself like {@link #setIntroShowNeeded(Context, boolean)} has modifier default, instead of private.
     */
    public static class IntroManager {
        /**
         * Value name in the preferences. Do not modify it.
         */
        static final String INTRO_VALUE_NAME = "introShowNeeded";

        /**
         * Checks if intro need to be reviewed or not.
         *
         * @param context is needed for preferences file getting.
         * @return true - intro need to be displayed to the user.
         */
        public static boolean checkIfNeedToDisplayIntro(Context context) {
            // A missing key defaults to true, so the intro shows until setIntroShowNeeded stores
            // false.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean introShowNeeded = preferences.getBoolean(INTRO_VALUE_NAME, true);
            return introShowNeeded;
        }

        /**
         * Method to manipulate intro show preference. Can set if the intro needs to be shown or not.
         *
         * @param context is needed for preferences file getting.
         *                Can modify preferences inside a method
         */
        static void setIntroShowNeeded(Context context, boolean toBeShown) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // apply() writes to disk asynchronously, but the in-memory value changes at once. A
            // check right after this sees the new value.
            preferences.edit().putBoolean(INTRO_VALUE_NAME, toBeShown).apply();
        }

        /**
         * Defining private manager constructor
         */
        private IntroManager() {
        }
    }
}
