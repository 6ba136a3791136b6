package math.matrixsolver.ui.tutorial;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * Remembers in the default shared preferences whether something shown once (the intro, the tour)
 * still needs to run.
 */
public class RunOnceManager {
    private final Context context;
    private final String key;

    public RunOnceManager(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    public boolean checkIfNeedToRun() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true);
    }

    public void setIfNeedToRun(boolean needToRun) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, needToRun).apply();
    }
}
