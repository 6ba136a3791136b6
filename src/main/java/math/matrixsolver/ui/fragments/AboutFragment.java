/*
 * Shows the about screen. It inflates the layout, fills in the version line from two numbers fixed
 * inside onViewCreated, and opens the SLAE basics activity when its button is tapped.
 */
package math.matrixsolver.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import math.matrixsolver.R;
import math.matrixsolver.ui.activities.SLAEBasic;

/**
 * The about screen: version and build, and the way to the SLAE basics tutorial.
 */
public class AboutFragment extends CorrectThemedFragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves the fragment manager to add the returned view;
        // attaching it here as well would add it twice.
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int build = 7;
        double version = 1.3;
        TextView tv = view.findViewById(R.id.versionTv);
        // The line is the version label, the number, the build label, then the number, all
        // separated by spaces. With the values above, the numbers show as 1.3 and 7.
        tv.setText(getString(R.string.version) + " " + version + " " + getString(R.string.build) + " " + build);
        // The tap starts SLAEBasic on top of the hosting activity, which is used as the intent's
        // context.
        view.findViewById(R.id.btnSlaeBasics).setOnClickListener(v -> startActivity(new Intent(getActivity(), SLAEBasic.class)));
    }
}
