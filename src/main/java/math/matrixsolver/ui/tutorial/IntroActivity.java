/*
 * Defines the first-launch tutorial as five slides: welcome, camera, storage, internet and a final
 * slide. It also asks for permissions on the slides that describe them. onCreate sets a fade
 * animation, hides the action bar, builds the slides and registers the permission requests. Skip
 * and Done both call passIntro. passIntro records under SETTINGS_KEY_INTRO that the intro no
 * longer needs to run, then opens RootActivity and closes this screen.
 */
package math.matrixsolver.ui.tutorial;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.github.paolorotolo.appintro.model.SliderPage;

import math.matrixsolver.PermissionManager;
import math.matrixsolver.R;
import math.matrixsolver.ui.activities.RootActivity;

/**
 * Class describing the tutorial at the first launch. Uses the AppIntro library.
 */
public class IntroActivity extends AppIntro {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched once and reused for every string lookup below.
        Resources res = getResources();

        // One slot per slide; indices 0 to 4 become slides 1 to 5, in the order they are added at
        // the end of onCreate.
        SliderPage[] sliderPages = new SliderPage[5];

        //Animation
        setFadeAnimation();

        //Hiding actionBar
        final ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so hide is guarded.
        if (actionBar != null) {
            actionBar.hide();
        }

        //Create SliderPages
        for (int i = 0; i < sliderPages.length; i++) {
            // A new array holds only nulls, so each slot needs its own SliderPage before any
            // setter is called on it.
            sliderPages[i] = new SliderPage();
        }

        //Welcome page
        sliderPages[0].setTitle(res.getString(R.string.welcome));
        sliderPages[0].setDescription(res.getString(R.string.welcome_description));
        sliderPages[0].setImageDrawable(R.drawable.ic_first_intro);
        // parseColor turns the hex string into an ARGB int and throws IllegalArgumentException if
        // the string is malformed.
        sliderPages[0].setBgColor(Color.parseColor("#424242"));

        //Camera page
        sliderPages[1].setTitle(res.getString(R.string.permissions_camera));
        sliderPages[1].setDescription(res.getString(R.string.permissions_camera_description));
        sliderPages[1].setImageDrawable(R.drawable.ic_cam);
        sliderPages[1].setBgColor(Color.parseColor("#00bcd4"));

        //Input dialog asking for camera permissions on AppIntro
        requestPermissionsInIntro(new String[]{Manifest.permission.CAMERA}, 2);

        //External storage page and permissions
        sliderPages[2].setTitle(res.getString(R.string.permissions_external_storage));
        sliderPages[2].setDescription(res.getString(R.string.permissions_external_storage_description));
        sliderPages[2].setImageDrawable(R.drawable.ic_storage);
        sliderPages[2].setBgColor(Color.parseColor("#aa00ff"));

        // The number passed matches the 1-based slide position: 3 is the storage slide, just as 2
        // was the camera slide.
        requestPermissionsInIntro(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        requestPermissionsInIntro(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);

        //Internet page and permissions
        sliderPages[3].setTitle(res.getString(R.string.permissions_internet));
        sliderPages[3].setDescription(res.getString(R.string.permissions_internet_description));
        sliderPages[3].setImageDrawable(R.drawable.ic_internet_intro);
        sliderPages[3].setBgColor(Color.parseColor("#ff6d00"));

        // 4 is the position of the internet slide.
        requestPermissionsInIntro(new String[]{Manifest.permission.INTERNET}, 4);

        //Final page
        sliderPages[4].setTitle(res.getString(R.string.all_set));
        sliderPages[4].setDescription(res.getString(R.string.all_set_description));
        sliderPages[4].setImageDrawable(R.drawable.ic_all_set);
        sliderPages[4].setBgColor(Color.parseColor("#4caf50"));

        for (int i = 0; i < sliderPages.length; i++) {
            // Slides are added in array order, so index 0 is shown first and index 4 last.
            addSlide(AppIntroFragment.newInstance(sliderPages[i]));
        }
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // Skip leaves the intro the same way Done does, so skipping still marks the intro as done.
        passIntro();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        passIntro();
    }

    /**
     * finish removes this activity from the back stack, so pressing back in RootActivity does not
     * return to the tutorial.
     */
    void passIntro() {
        new RunOnceManager(getBaseContext(), IntroActivity.SETTINGS_KEY_INTRO).setIfNeedToRun(false);
        startActivity(new Intent(this, RootActivity.class));
        finish();
    }

    /**
     * Requests permission only if necessary.
     *
     * @param permissions to request
     * @param requestCode it identifies the permissions request
     */
    void requestPermissionsInIntro(String[] permissions, int requestCode) {
        // Each permission is checked and asked for on its own, so an already granted entry in the
        // array does not block a request for the others.
        for (String permission : permissions) {
            // Only NEED_TO_ASK_FOR_PERMISSION triggers a request; any other result skips that
            // permission.
            if (PermissionManager.checkIfNeedToRequestPermission(this, permission) == PermissionManager.NEED_TO_ASK_FOR_PERMISSION) {
                askForPermissions(new String[]{permission}, requestCode);
            }
        }
    }

    /**
     * Key passed to RunOnceManager in passIntro; it is public and static, so it can be read
     * without an instance.
     */
    static public final String SETTINGS_KEY_INTRO = "intro";
}
