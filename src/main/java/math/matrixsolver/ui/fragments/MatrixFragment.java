/*
 * Edits an augmented linear system as a grid of text cells with mHSize columns and mHSize - 1
 * rows, kept as GridLayout children in row-major order, so child i sits at row i / mHSize, column
 * i % mHSize. onCreateView nests the grid in a vertical and a horizontal scroll view and lets
 * setMatrixSize build the cells; getMatrix and setMatrix convert between the cells and BigFraction
 * arrays. Focus changes record the current cell in mFocusedEditText, and the editing methods act
 * on that cell and ignore calls while it is null. Cell texts and the focused selection are saved
 * in the instance state and written back after the view is rebuilt.
 */
package math.matrixsolver.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.kiprobinson.bigfraction.BigFraction;

import math.matrixsolver.R;
import math.matrixsolver.ui.activities.ActivityEssential;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class MatrixFragment extends Fragment implements View.OnFocusChangeListener {
    private GridLayout mGridLayout;
    private HorizontalScrollView mHScrollView;
    private ScrollView mScrollView;
    /**
     * Column count of the grid; the row count is always one less. The instance is retained, so a
     * rebuilt view comes back at this size.
     */
    private int mHSize = 2;
    /**
     * Cell that last gained focus, null until some cell is focused; it is not cleared when focus
     * leaves.
     */
    private EditText mFocusedEditText = null;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The outer ScrollView scrolls vertically and holds the HorizontalScrollView, which holds
        // the grid, so a large matrix scrolls both ways.
        mScrollView = new ScrollView(inflater.getContext());
        mScrollView.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        mScrollView.setOverScrollMode(ScrollView.OVER_SCROLL_IF_CONTENT_SCROLLS);
        mScrollView.setVerticalScrollBarEnabled(false);
        mScrollView.setHorizontalScrollBarEnabled(false);

        mHScrollView = new HorizontalScrollView(inflater.getContext());
        mHScrollView.setOverScrollMode(ScrollView.OVER_SCROLL_IF_CONTENT_SCROLLS);
        mHScrollView.setHorizontalScrollBarEnabled(false);
        mHScrollView.setFillViewport(true);

        // FrameLayout params are needed because setGravity casts the horizontal scroller's params
        // to this type; it starts centered until setMatrixSize picks a gravity.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        mHScrollView.setLayoutParams(layoutParams);

        mScrollView.addView(mHScrollView);

        mGridLayout = new GridLayout(inflater.getContext());
        FrameLayout.LayoutParams glLayoutParams = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        mGridLayout.setLayoutParams(glLayoutParams);
        mGridLayout.requestFocus();

        mHScrollView.addView(mGridLayout);

        // The grid is new and empty here, so every cell for the retained size is created; on first
        // creation that is 1 row by 2 columns.
        setMatrixSize(mHSize);
        return mScrollView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps mHSize and the other fields across configuration changes, so onCreateView rebuilds
        // the grid at the last size.
        setRetainInstance(true);
    }

    /**
     * Reads the cells in row-major order into an (mHSize - 1) x mHSize array and treats an empty
     * cell as 0. If BigFraction rejects any text with a NumberFormatException or
     * ArithmeticException, a toast is shown and null is returned instead of a partial array.
     */
    @Nullable
    public BigFraction[][] getMatrix() {
        BigFraction[][] x = new BigFraction[mHSize - 1][mHSize];
        try {
            for (int i = 0; i < mGridLayout.getChildCount(); i++) {
                EditText editText = (EditText) mGridLayout.getChildAt(i);
                String str = editText.getText().toString();
                if (str.isEmpty())
                    str = "0";
                x[i / mHSize][i % mHSize] = new BigFraction(str);
            }
            return x;
        } catch (NumberFormatException | ArithmeticException n) {
            Toast.makeText(getContext(), R.string.corrupted_matrix, Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /**
     * Returns the column count, which is one more than the row count.
     */
    public int getMatrixSize() {
        return mHSize;
    }

    /**
     * Resizes to x.length rows and x.length + 1 columns, so each row of x must hold at least
     * x.length + 1 values. A trailing "/1" is stripped so whole numbers show plainly: "3/1"
     * becomes "3", while "3/2" is kept.
     */
    public void setMatrix(@NonNull BigFraction[][] x) {
        setMatrixSize(x.length + 1);
        for (int i = 0; i < mGridLayout.getChildCount(); i++) {
            EditText editText = (EditText) mGridLayout.getChildAt(i);
            editText.setText(
                    x[i / mHSize][i % mHSize].toString()
                            .replaceAll("/1$", "")
            );
        }
    }

    public void setMatrixSize(final int size) {
        // Example growing from 2 to 3: cells a and b stay at indexes 0 and 1, a new cell goes in
        // at 2 for the new column, then at 3, 4 and 5 for the new row, giving a b _ / _ _ _.
        int requiredNumberOfEditTexts = (size - 1) * size;

        // Growing inserts each new cell where the new width puts a column or row that the old
        // width mHSize lacks, so existing values keep their row and column.
        for (int i = 0; i < requiredNumberOfEditTexts; i++)
            if (i >= mGridLayout.getChildCount() || i % size >= mHSize || i / size >= mHSize - 1)
                mGridLayout.addView(createEmptyEditView(mGridLayout.getContext()), i);

        // Shrink path. The growth loop above adds nothing here, because every index below the new
        // count falls inside the old rows and columns.
        if (mGridLayout.getChildCount() > requiredNumberOfEditTexts) {
            View[] holder = new View[requiredNumberOfEditTexts];
            int k = 0;
            // Walks backwards using the old width mHSize, keeps cells whose old row and column
            // still exist, and removes every child, so holder ends up in reverse order. Example 3
            // to 2: of a b c / d e f, only b and then a are kept.
            for (int i = mGridLayout.getChildCount() - 1; i >= 0; i--) {
                if (i / mHSize < (size - 1) && i % mHSize < size) {
                    holder[k] = mGridLayout.getChildAt(i);
                    k++;
                }
                mGridLayout.removeViewAt(i);
            }
            // Sets the new width before the kept cells are appended.
            mGridLayout.setColumnCount(size);
            // Re-adds from the end of holder to restore the original row-major order.
            for (int i = holder.length - 1; i >= 0; i--) {
                mGridLayout.addView(holder[i]);
            }
        }

        // Needed on the growth path, where the shrink branch does not run.
        mGridLayout.setColumnCount(size);

        // Updated only after both passes, because they compare positions against the old width.
        mHSize = size;

        if (mScrollView != null && mHScrollView != null) {
            boolean isVScrolling = mScrollView.canScrollVertically(1) || mScrollView.canScrollVertically(-1);
            boolean isHScrolling = mHScrollView.canScrollHorizontally(1) || mHScrollView.canScrollHorizontally(-1);
            // center the grid along each axis it does not scroll in
            int gravity = isVScrolling ? 0 : Gravity.CENTER_VERTICAL;
            // CENTER_VERTICAL and CENTER_HORIZONTAL use separate bits, so adding equals OR.
            // A gravity of 0 adds no centering.
            if (!isHScrolling)
                gravity += Gravity.CENTER_HORIZONTAL;
            setGravity(gravity);
        }
    }

    /**
     * Changes only the gravity field of the existing params, which onCreateView created as
     * FrameLayout params.
     */
    public void setGravity(int gravity) {
        ((FrameLayout.LayoutParams)mHScrollView.getLayoutParams()).gravity = gravity;
    }

    public void inputNumber(int n) {
        if (mFocusedEditText == null)
            return;
        // Replaces the current selection with the digit and puts the caret right after it.
        // Example: text "12" with "2" selected and n = 5 gives "15" with the caret at 2. Because
        // cells select all on focus, the first digit typed replaces the whole value.
        String str = mFocusedEditText.getText().toString().substring(
                0, mFocusedEditText.getSelectionStart()
        ) + n;
        int len = str.length();
        str += mFocusedEditText.getText().toString().substring(mFocusedEditText.getSelectionEnd());
        mFocusedEditText.setText(str);
        mFocusedEditText.setSelection(len);
    }

    /**
     * Toggles a leading minus and shifts the selection by one so it stays on the same characters.
     */
    public void changeSign() {
        if (mFocusedEditText == null || mFocusedEditText.getText().length() <= 0)
            return;
        int s = mFocusedEditText.getSelectionStart();
        int e = mFocusedEditText.getSelectionEnd();
        if (mFocusedEditText.getText().charAt(0) == '-') {
            mFocusedEditText.setText(mFocusedEditText.getText().toString().substring(1));
            // A selection bound at 0 stays at 0 instead of going negative: "-5" with the caret at
            // 0 becomes "5" with the caret at 0.
            mFocusedEditText.setSelection(s-1 >= 0 ? s-1 : s, e-1 >= 0 ? e-1 : e);
        }
        else {
            mFocusedEditText.setText(String.format("-%s", mFocusedEditText.getText()));
            mFocusedEditText.setSelection(s+1, e+1);
        }
    }

    /**
     * Moves focus to the next cell in row-major order, wrapping from the last cell to the first,
     * and selects its content so the next input replaces it.
     */
    public void nextCell() {
        if (mFocusedEditText == null)
            return;
        // indexOfChild gives -1 for a cell no longer in the grid, which sends focus to cell 0.
        int i = mGridLayout.indexOfChild(mFocusedEditText);
        i++;
        if (mGridLayout.getChildCount() == i)
            i = 0;
        mFocusedEditText = (EditText) mGridLayout.getChildAt(i);
        mFocusedEditText.requestFocus();
        mFocusedEditText.selectAll();
    }

    public void backspace() {
        if (mFocusedEditText == null)
            return;

        // With a collapsed caret, deletes the character before it and does nothing at the start;
        // with a range, deletes the range. In both cases the caret ends where the deleted text
        // began.
        if (mFocusedEditText.getSelectionStart() == mFocusedEditText.getSelectionEnd()) {
            if (mFocusedEditText.getSelectionStart() == 0)
                return;
            int s = mFocusedEditText.getSelectionStart();
            String str = mFocusedEditText.getText().toString();
            str = str.substring(0, s - 1)
                    + str.substring(s);
            mFocusedEditText.setText(str);
            mFocusedEditText.setSelection(s - 1);
        }
        else {
            int s = mFocusedEditText.getSelectionStart();
            String str = mFocusedEditText.getText().toString();
            str = str.substring(0, s)
                    + str.substring(mFocusedEditText.getSelectionEnd());
            mFocusedEditText.setText(str);
            mFocusedEditText.setSelection(s);
        }
    }

    /**
     * Builds one cell showing 0. The on-screen keyboard is not shown on focus, so on-screen input
     * comes through this fragment's input methods.
     */
    private View createEmptyEditView(Context c) {
        EditText editText = new EditText(c);
        editText.setMinEms(1);
        editText.setText("0");
        editText.setGravity(Gravity.CENTER);
        editText.setShowSoftInputOnFocus(false);
        editText.setSelectAllOnFocus(true);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_DATETIME | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setOnFocusChangeListener(this);
        // A dark theme gets the cell_shape_light drawable, and any other theme gets
        // cell_shape_dark.
        editText.setBackground(
                ActivityEssential.isThemeDark(getActivity()) ?
                        c.getDrawable(R.drawable.cell_shape_light) :
                        c.getDrawable(R.drawable.cell_shape_dark)
        );

        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
        // FILL stretches each cell to its grid slot.
        layoutParams.setGravity(Gravity.FILL);
        editText.setLayoutParams(layoutParams);

        return editText;
    }

    /**
     * Records the focused cell for the input methods. A cell left empty when it loses focus is set
     * to 0.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!(view instanceof EditText)) {
            return;
        }
        if (hasFocus) {
            mFocusedEditText = (EditText) view;
            mFocusedEditText.selectAll();
        }
        else {
            EditText editText = (EditText) view;
            if (editText.getText().toString().isEmpty())
                editText.setText("0");
        }
    }

    /**
     * Same insertion as inputNumber, with a decimal point.
     */
    public void addPoint() {
        if (mFocusedEditText == null)
            return;
        String str = mFocusedEditText.getText().toString().substring(
                0, mFocusedEditText.getSelectionStart()
        ) + ".";
        int len = str.length();
        str += mFocusedEditText.getText().toString().substring(mFocusedEditText.getSelectionEnd());
        mFocusedEditText.setText(str);
        mFocusedEditText.setSelection(len);
    }

    /**
     * Saves each cell's text by child index, and the focused cell as {index, selection start,
     * selection end} under "selection"; that key is absent when no cell has focus.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        String[] data = new String[mGridLayout.getChildCount()];
        for (int i = 0; i < mGridLayout.getChildCount(); i++) {
            EditText editText = (EditText) mGridLayout.getChildAt(i);
            data[i] = editText.getText().toString();
            if (editText.isFocused()) {
                int[] arr = new int[3];
                arr[0] = i;
                arr[1] = editText.getSelectionStart();
                arr[2] = editText.getSelectionEnd();
                outState.putIntArray("selection", arr);
            }
        }
        outState.putStringArray("data", data);
    }

    /**
     * Runs after onCreateView has rebuilt the grid at the retained mHSize, so the saved texts map
     * back to the same indexes; the saved array must be at least as long as the grid.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState == null)
            return;
        String[] data = savedInstanceState.getStringArray("data");
        if (data != null)
            for (int i = 0; i < mGridLayout.getChildCount(); i++)
                ((EditText) mGridLayout.getChildAt(i)).setText(data[i]);
        int[] selection = savedInstanceState.getIntArray("selection");
        if (selection != null) {
            EditText et = (EditText) mGridLayout.getChildAt(selection[0]);
            et.requestFocus();
            et.setSelection(selection[1], selection[2]);
        }
    }

    /**
     * Resets every cell to 0 without changing the size.
     */
    public void clear() {
        for (int i = 0; i < mGridLayout.getChildCount(); i++) {
            EditText editText = (EditText) mGridLayout.getChildAt(i);
            editText.setText("0");
        }
    }

    /**
     * Same insertion as inputNumber, with a '/' for typing fractions.
     */
    public void inputDivide(){
        if (mFocusedEditText == null) {
            return;
        }
        String str = mFocusedEditText.getText().toString().substring(
                0, mFocusedEditText.getSelectionStart()
        ) + "/";
        int len = str.length();
        str += mFocusedEditText.getText().toString().substring(mFocusedEditText.getSelectionEnd());
        mFocusedEditText.setText(str);
        mFocusedEditText.setSelection(len);
    }
}
