/*
 * Base fragment that, once its view exists, passes the root view as a ViewGroup to a shared helper
 * that applies the dark theme when needed; subclasses must call super.onViewCreated to get it.
 */
package math.matrixsolver.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import math.matrixsolver.ui.activities.ActivityEssential;

public class CorrectThemedFragment extends Fragment {
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ActivityEssential.setupDarkThemeForViewGroupIfNeeded(getActivity(), (ViewGroup) view);
    }
}
