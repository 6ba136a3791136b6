/*
 * Shows the app preferences and lets the user replay the tutorial showcase. Clicking that
 * preference marks the showcase to run again and restarts the app.
 */
package math.matrixsolver.ui.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.Calendar;
import java.util.Objects;

import math.matrixsolver.R;
import math.matrixsolver.ui.tutorial.RunOnceManager;

public class SettingFragment extends PreferenceFragmentCompat {

    /**
     * Schedules the current activity's own intent through AlarmManager after delayMillis, then
     * starts the package's launch intent at once with CLEAR_TOP. FLAG_CANCEL_CURRENT replaces any
     * earlier pending intent for the same request.
     */
    private void restartSelf(long delayMillis) {
        FragmentActivity activity = Objects.requireNonNull(this.getActivity());
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(
                AlarmManager.RTC_WAKEUP,
                Calendar.getInstance().getTimeInMillis() + delayMillis,
                PendingIntent.getActivity(this.getActivity(), 0, this.getActivity().getIntent(), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT)
        );
        Intent intent = this.getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage(this.getActivity().getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.root_preferences, rootKey);

        // requireNonNull fails at once if root_preferences has no "showcase_again" entry.
        Preference showcaseReset = Objects.requireNonNull(findPreference("showcase_again"));
        showcaseReset.setOnPreferenceClickListener(preference -> {
            // The flag is set before restarting; returning true marks the click as handled.
            RunOnceManager manager = new RunOnceManager(getContext(), "showcase");
            manager.setIfNeedToRun(true);
            restartSelf(0);
            return true;
        });
    }
}
