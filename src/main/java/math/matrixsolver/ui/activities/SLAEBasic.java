/*
 * Steps through a fixed series of worked systems-of-equations problems, one ProblemFragment at a
 * time. counter indexes the current problem. Back and Next change it and rebuild the fragment in
 * the frame, and checkButton hides controls at both ends. A solved problem is reported through
 * onProblemSolved into the MathView below.
 */
package math.matrixsolver.ui.activities;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import katex.hourglass.in.mathlib.MathView;

import math.matrixsolver.R;
import math.matrixsolver.ui.fragments.ProblemFragment;

public class SLAEBasic extends ActivityEssential implements View.OnClickListener, ProblemFragment.ProblemCallback {
    /**
     * Index of the problem shown, from 0 to getXmlsArrLength() - 1.
     */
    private int counter;
    private ProblemFragment problemFragment;
    private MathView mMathView;

    private void addFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.problem_frame_layout, fragment);
        fragmentTransaction.commit();
    }

    private int[] buttons = new int[]{R.id.btnBack, R.id.btnNext, R.id.btnSolve};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityEssential.setTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slae_basic);
        setTitle(R.string.slae_basics);
        for (int button : buttons)
            findViewById(button).setOnClickListener(this);
        counter = 0;
        problemFragment = new ProblemFragment();
        problemFragment.setXmlNumber(0);
        checkButton();
        addFragment(problemFragment);
        mMathView = findViewById(R.id.problemSolvingView);
        ActivityEssential.setupMathView(this, mMathView);
    }

    private void checkButton() {
        findViewById(R.id.btnSolve).setVisibility(View.VISIBLE);
        findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
        // The first problem hides Solve and the last hides Next. With a single problem only the
        // first rule applies, so Next stays visible but does nothing.
        if (counter == 0) {
            findViewById(R.id.btnSolve).setVisibility(View.INVISIBLE);
        } else if (counter == problemFragment.getXmlsArrLength() - 1) {
            findViewById(R.id.btnNext).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        boolean needToUpdate = true;
        switch (view.getId()) {
            case R.id.btnBack:
                // Pressing Back on the first problem closes the activity instead of moving.
                if (counter > 0)
                    counter--;
                else
                    this.finish();
                break;
            case R.id.btnNext:
                if (counter < problemFragment.getXmlsArrLength() - 1)
                    counter++;
                break;
            case R.id.btnSolve:
                // Solve falls through to default, which leaves the current fragment in place.
                problemFragment.solveProblem();
            default:
                needToUpdate = false;
        }
        if (needToUpdate) {
            // Clears the previous solution before the next problem is shown. The new fragment
            // registers this activity to receive its solution.
            if (mMathView !=  null)
                mMathView.setDisplayText("");
            problemFragment = new ProblemFragment();
            problemFragment.setXmlNumber(counter);
            problemFragment.registerCallBack(this);
            addFragment(problemFragment);
            checkButton();
        }
    }

    @Override
    public void onProblemSolved(String currentSolvedProblem) {
        if (mMathView != null)
            mMathView.setDisplayText(currentSolvedProblem);
    }
}
