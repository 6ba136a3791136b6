/*
 * Inflates a row of extra buttons, registers itself as click listener on every ImageButton found
 * in that view, and forwards the clicked view's id to one registered listener. The two interface
 * constants are resource ids, so a listener compares the received id against them. Clicks made
 * while no listener is set are dropped. Extending CorrectThemedFragment, it gets the dark-theme
 * pass through super.onViewCreated.
 */
package math.matrixsolver.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import math.matrixsolver.R;
import math.matrixsolver.ui.activities.ActivityEssential;

public class AdditionalButtons extends CorrectThemedFragment implements View.OnClickListener {
    public interface NormalAdditionalButtonsEvent {

        int ACTION_ERASE_MATRIX = R.id.eraseMatrixButton;
        int ACTION_GENERATE_MATRIX = R.id.randomGenerationButton;

        void onKeyAction(int action);
    }

    /**
     * One listener slot: addToolbarListener replaces any earlier listener and
     * removeToolbarListener empties it.
     */
    private NormalAdditionalButtonsEvent mToolbarListener = null;

    public void addToolbarListener(NormalAdditionalButtonsEvent mToolbarListener) {
        this.mToolbarListener = mToolbarListener;
    }
    public void removeToolbarListener() {
        mToolbarListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.additional_buttons_normal, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // add onClickListener to all buttons
        ActivityEssential.addOnClickListener(ActivityEssential.findAllViews((ViewGroup) view, ImageButton.class), this);
    }

    @Override
    public void onClick(View v) {
        if (mToolbarListener == null) {
            return;
        }

        mToolbarListener.onKeyAction(v.getId());
    }
}
