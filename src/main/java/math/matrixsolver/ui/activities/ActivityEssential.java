/*
 * Base activity plus static helpers that apply the user's stored theme and language. Subclasses
 * call setTheme before super.onCreate, and onCreate here then switches the locale from the "lang"
 * preference. The theme string is read once into a static cache, which getTheme, isThemeDark and
 * the color helpers all consult. For dark mode, setupDarkThemeForViewGroupIfNeeded walks a view
 * tree with findAllViews and tints each ImageButton white, while setupMathView pairs the window
 * background with a contrasting text color.
 */
package math.matrixsolver.ui.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import katex.hourglass.in.mathlib.MathView;

import math.matrixsolver.R;

public class ActivityEssential extends AppCompatActivity {

    /**
     * Filled from the "theme" preference on the first getTheme call and never reset in this class,
     * so later preference changes are not re-read while the process lives.
     */
    private static String mTheme = null;

    public static String getTheme(Activity activity) {
        if (mTheme == null)
            mTheme = PreferenceManager.getDefaultSharedPreferences(activity).getString("theme", "light");
        return mTheme;
    }

    /**
     * Only "dark" and "light" are accepted, and any other stored value throws. Both night mode and
     * the style are set here, so callers run this before super.onCreate and setContentView.
     */
    public static void setTheme(Activity activity) throws Resources.NotFoundException {
        switch (getTheme(activity)) {
            case "dark":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                activity.setTheme(R.style.DarkTheme);
                break;
            case "light":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                activity.setTheme(R.style.AppTheme);
                break;
            default:
                throw new Resources.NotFoundException();
        }
    }

    public static boolean isThemeDark(Activity activity) {
        return getTheme(activity).equals("dark");
    }

    public static int getThemeOppositeColor(Activity activity) {
        return isThemeDark(activity) ? Color.WHITE : Color.BLACK;

    }

    /**
     * Each element is cast to ImageButton, so the list may hold only ImageButtons or nulls; any
     * other view type throws ClassCastException.
     */
    public static void applyDarkThemeToImageButtons(ArrayList<View> imageButtons) {
        for (int i = 0; i < imageButtons.size(); i++) {
            ImageButton imageButton = (ImageButton) imageButtons.get(i);
            if (imageButton != null)
                imageButton.setColorFilter(Color.WHITE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String lang = PreferenceManager.getDefaultSharedPreferences(ActivityEssential.this).getString("lang", "default");
        Objects.requireNonNull(lang);
        // The "default" value keeps the system locale. Any other code, e.g. "de", becomes the
        // process default locale and the resources configuration.
        if (!lang.equals("default")) {
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, null);
        }
    }

    public static void addOnClickListener(ArrayList<View> viewArrayList, View.OnClickListener onClickListener) {
        for (int i = 0; i < viewArrayList.size(); i++) {
            viewArrayList.get(i).setOnClickListener(onClickListener);
        }
    }

    /**
     * Depth-first search: a matching child is collected but not searched further, while a
     * non-matching ViewGroup is recursed into. For example, a layout holding an ImageButton and a
     * FrameLayout with another ImageButton yields both buttons.
     */
    public static ArrayList<View> findAllViews(ViewGroup viewGroup, Class classOfViews) {
        ArrayList<View> ans = new ArrayList<>();
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View v = viewGroup.getChildAt(i);
            if (v == null)
                continue;
            if (classOfViews.isInstance(v))
                ans.add(v);
            else if (v instanceof ViewGroup) {
                ans.addAll(findAllViews((ViewGroup) v, classOfViews));
            }
        }
        return ans;
    }

    public static void setupDarkThemeForViewGroupIfNeeded(Activity activity, ViewGroup viewGroup) {
        if (isThemeDark(activity)) {
            ArrayList<View> imageArrayList = ActivityEssential.findAllViews(viewGroup, ImageButton.class);
            ActivityEssential.applyDarkThemeToImageButtons(imageArrayList);
        }
    }

    public static int getThemeColor(Activity activity) {
        TypedValue typedValue = new TypedValue();
        // References are resolved, so data holds the color integer when the theme's window
        // background is a plain color.
        activity.getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
        return typedValue.data;
    }

    public static void setupMathView(Activity activity, MathView mathView) {
        mathView.setViewBackgroundColor(getThemeColor(activity));
        mathView.setTextColor(getThemeOppositeColor(activity));
    }
}
