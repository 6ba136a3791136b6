package math.matrixsolver.ui.old.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import math.matrixsolver.R;
import math.matrixsolver.ui.activities.ActivityEssential;

/**
 * Toolbar with a generate button and an erase button. Each click is forwarded to the single
 * registered listener as the button's view id.
 */
public class NormalToolbarFragment extends Fragment implements View.OnClickListener {
    private NormalToolbarEvent mToolbarListener = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.additional_buttons_normal, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This list drives both click wiring and dark-theme tinting. A new button must be added
        // here and must be an ImageButton in the layout, or the tint loop fails.
        int[] viewIds = {
                R.id.randomGenerationButton,
                R.id.eraseMatrixButton
        };

        addOnClickListener(view, viewIds);

        boolean isThemeDark = ActivityEssential.isThemeDark(getActivity());
        if (isThemeDark) {
            for (int id : viewIds) {
                ImageButton button = view.findViewById(id);
                button.setColorFilter(Color.WHITE);
            }
        }
    }

    public interface NormalToolbarEvent {
        /**
         * The action constants equal the button ids, so onClick can pass v.getId() straight
         * through.
         */
        int ACTION_GENERATE_MATRIX = R.id.randomGenerationButton;
        int ACTION_ERASE_MATRIX = R.id.eraseMatrixButton;

        /**
         * Parses the action based on the passed view id and asks parent to execute it.
         *
         * @param viewId which defines action to be executed.
         */
        void onKeyAction(int viewId);
    }

    // method which initializes listener for fragment to be able to trigger corresponding operations and actions in parent
    public void addToolbarListener(NormalToolbarEvent listener) {
        // Only one listener is kept, and a later call replaces the earlier one.
        mToolbarListener = listener;
    }

    public void removeToolbarListener() {
        mToolbarListener = null;
    }

    // method assigning onClickListener to all buttons
    private void addOnClickListener(@NonNull View view, @NonNull @IdRes int[] ids) {
        for (int id : ids) {
            view.findViewById(id)
                    .setOnClickListener(this);
        }
    }

    /**
     * Calls specified method in parent.
     *
     * @param v over which click occurred.
     */
    @Override
    public void onClick(View v) {
        // Clicks that arrive before registration or after removal are dropped.
        if (mToolbarListener == null) return;
        int specifiedAction = v.getId();
        mToolbarListener.onKeyAction(specifiedAction);
    }
}
