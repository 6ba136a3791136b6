/*
 * Shows a solution as rendered math in a MathView built in code. The view is filled from the
 * "Answer" string in the fragment arguments, and showStepsOfSolution replaces that with the answer
 * followed by the "DetailedSolution" string. Callers pass both strings through newInstance.
 */
package math.matrixsolver.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Objects;

import katex.hourglass.in.mathlib.MathView;

import math.matrixsolver.ui.activities.ActivityEssential;

public class AnswerFragment extends Fragment {

    private MathView mMathView;

    public static AnswerFragment newInstance(Bundle args) {
        AnswerFragment fragment = new AnswerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mMathView = new MathView(inflater.getContext());
        mMathView.setClickable(false);
        ActivityEssential.setupMathView(Objects.requireNonNull(getActivity()), mMathView);
        Bundle answerBundle = getArguments();
        if (answerBundle != null) {
            mMathView.setDisplayText(answerBundle.getString("Answer"));
        }
        return mMathView;
    }

    /**
     * Uses mMathView, so it may only be called after onCreateView has built it; without arguments
     * it leaves the text unchanged.
     */
    public void showStepsOfSolution() {
        Bundle answerBundle = getArguments();
        if (answerBundle != null) {
            mMathView.setDisplayText(answerBundle.getString("Answer")
                    + answerBundle.getString("DetailedSolution"));
        }
    }
}
