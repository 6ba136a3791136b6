/*
 * Shows the about screen in the app theme and fills its version label with the localized version
 * and build words, each followed by a fixed number. The result reads like "<version> 1.3 <build>
 * 7".
 */
package math.matrixsolver.ui.old.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import math.matrixsolver.R;
import math.matrixsolver.ui.activities.ActivityEssential;

public class AboutActivity extends AppCompatActivity {
    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that it is in effect when the views are
        // created.
        ActivityEssential.setTheme(this);
        super.onCreate(savedInstanceState);

        setTitle(R.string.about);
        setContentView(R.layout.fragment_about);

        TextView tv = findViewById(R.id.versionTv);
        int build = 7;
        double version = 1.3;
        tv.setText(getString(R.string.version) +  " " + version + " " + getString(R.string.build) + " " + build);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
