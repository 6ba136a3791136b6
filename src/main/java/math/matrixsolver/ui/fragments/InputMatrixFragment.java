/*
 * Lays out matrix entry by placing a MatrixFragment and a KeyboardFragment into two containers of
 * its layout and, as the keyboard's listener, turning key presses into edits of the matrix. It
 * keeps the size in mMatrixHSize and pushes every change of it to both the matrix and the
 * keyboard's size label, so the three stay equal. File, result, help and settings keys are handed
 * to the activity only when it implements TransactionManager. The instance is retained across
 * configuration changes, so its child references survive and onViewCreated only has to reconnect
 * the keyboard listener.
 */
package math.matrixsolver.ui.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.github.kiprobinson.bigfraction.BigFraction;

import java.util.Objects;

import math.matrixsolver.R;
import math.matrixsolver.matrix.MatrixGenerator;
import math.matrixsolver.ui.activities.TransactionManager;

public class InputMatrixFragment extends CorrectThemedFragment implements KeyboardFragment.KeyboardEvent {
    /**
     * Upper bound for mMatrixHSize; KeyboardFragment switches the size label to its first colour
     * from this same value, 15, upward.
     */
    public static final int MAX_MATRIX_hSIZE = 15;
    /**
     * Lower bound, equal to the size 2 the keyboard label shows right after its view is created.
     */
    private static final int MIN_MATRIX_hSIZE = 2;

    private MatrixFragment mMatrixFragment = null;
    private KeyboardFragment mKeyboardFragment = null;
    /**
     * Starts at the minimum and changes only through clear-all, reduce, increase and setMatrix.
     */
    private int mMatrixHSize = MIN_MATRIX_hSIZE;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_input_matrix, container, false);
    }

    /*
    Setup the Keyboard and the Matrix
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final FragmentManager fm = getFragmentManager();

        // check if the fragment has already been instantiated
        if(mKeyboardFragment != null){
            mKeyboardFragment.addKeyboardListener(this);
            return;
        }

        // With saved state, the fragment manager brings back the earlier children. Adding new ones
        // here would put a second pair into the same containers, so the restored pair is taken up.
        if (fm != null && savedInstanceState != null){
            mMatrixFragment = (MatrixFragment) fm.findFragmentById(R.id.matrix_layout);
            mKeyboardFragment = (KeyboardFragment) fm.findFragmentById(R.id.keyboard_layout);
            if (mKeyboardFragment != null) mKeyboardFragment.addKeyboardListener(this);
        }
        // No new children are added without a manager, or when restored ones were taken up above.
        if (fm == null || savedInstanceState != null){
            return;
        }

        mMatrixFragment = new MatrixFragment();
        mKeyboardFragment = new KeyboardFragment();
        mKeyboardFragment.addKeyboardListener(this);

        // attach both fragments to the InputMatrixFragment
        fm.beginTransaction().add(R.id.matrix_layout, mMatrixFragment)
                .add(R.id.keyboard_layout, mKeyboardFragment)
                .commit();
    }

    /*
    Retain this fragment across configuration changes
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the instance retained, onCreate does not run again after a configuration change and
        // the fields keep their values.
        setRetainInstance(true);
    }

    /*
    Numbers listener from KeyboardFragment
     */
    @Override
    public void onKeyNumber(int number) {
        // Digits are dropped until the matrix child exists.
        if(mMatrixFragment != null)
            mMatrixFragment.inputNumber(number);
    }

    /*
    Action listener from KeyboardFragment
     */
    @Override
    public void onKeyAction(int action) {
        if(mMatrixFragment == null)
            return;

        // The cases are the KeyboardEvent constants, which are the keyboard's button ids; an id
        // without a case does nothing.
        switch (action){
            case ACTION_NEXT:
                mMatrixFragment.nextCell();
                break;
            case ACTION_CLEAR:
                mMatrixFragment.backspace();
                break;
            case ACTION_CLEAR_ALL:
                // Clear-all also resets the size: the matrix and the label go back to 2 before the
                // cells are cleared and centred.
                mMatrixHSize = MIN_MATRIX_hSIZE;
                mMatrixFragment.setMatrixSize(mMatrixHSize);
                mKeyboardFragment.setMatrixSizeAndColor(mMatrixHSize);
                mMatrixFragment.clear();
                mMatrixFragment.setGravity(Gravity.CENTER);
                break;
            case ACTION_POINT:
                mMatrixFragment.addPoint();
                break;
            case ACTION_SIGN:
                mMatrixFragment.changeSign();
                break;
            case ACTION_DIVIDE:
                mMatrixFragment.inputDivide();
                break;
            case ACTION_REDUCE:
                // Reduce and increase stay within 2 to 15: at 2 reduce does nothing, and at 14
                // increase gives 15 with label "15x14", while a further press is ignored.
                if(mMatrixHSize > MIN_MATRIX_hSIZE){
                    mMatrixHSize--;
                    mMatrixFragment.setMatrixSize(mMatrixHSize);
                    mKeyboardFragment.setMatrixSizeAndColor(mMatrixHSize);
                }
                break;
            case ACTION_INCREASE:
                if(mMatrixHSize < MAX_MATRIX_hSIZE){
                    mMatrixHSize++;
                    mMatrixFragment.setMatrixSize(mMatrixHSize);
                    mKeyboardFragment.setMatrixSizeAndColor(mMatrixHSize);
                }
                break;
            case ACTION_FILE:
                showFileManager();
                break;
            case ACTION_RESULT:
                solveMatrix();
                break;
            case ACTION_HELP:
                showHelp();
                break;
            case ACTION_SETTING:
                showSettings();
                break;
        }
    }

    private void showFileManager() {
        FragmentActivity activity = getActivity();
        // Acts only when the host activity implements TransactionManager, and a null matrix from
        // getMatrix is not passed on.
        if(mMatrixFragment != null && activity instanceof TransactionManager){
            BigFraction[][] matrix = mMatrixFragment.getMatrix();
            if(matrix != null){
                ((TransactionManager)activity).showFileManager(matrix);
            }
        }
    }

    private void showSettings() {
        FragmentActivity activity = getActivity();
        if(mMatrixFragment != null && activity instanceof TransactionManager){
            ((TransactionManager)activity).showSettings();
        }
    }

    @Override
    public void onDetach() {
        // Clears the keyboard's reference to this fragment so key presses stop reaching it;
        // onViewCreated registers it again.
        super.onDetach();
        if(mKeyboardFragment != null){
            mKeyboardFragment.removeKeyboardListener();
        }
    }

    private void solveMatrix(){
        FragmentActivity activity = getActivity();
        BigFraction[][] m = mMatrixFragment.getMatrix();
        // Passes the entered matrix to the activity's answer screen under the same activity and
        // null checks as the file manager.
        if(mMatrixFragment != null && activity instanceof TransactionManager && m != null){
            ((TransactionManager)activity).showAnswerMatrix(mMatrixFragment.getMatrix());
        }
    }

    private void showHelp() {
        FragmentActivity activity = getActivity();
        if(mMatrixFragment != null && activity instanceof TransactionManager){
            ((TransactionManager)activity).showHelp();
        }
    }

    /**
     * The size is taken from the first row's length, so rows of 4 entries set size 4 and label
     * "4x3"; the matrix needs at least one row and the keyboard child must exist.
     */
    public void setMatrix(BigFraction[][] matrix){
        if(mMatrixFragment == null)
            return;

        mMatrixFragment.setMatrix(matrix);
        mMatrixHSize = matrix[0].length;
        mKeyboardFragment.setMatrixSizeAndColor(mMatrixHSize);
    }

    public void clear() {
        // Assumes the matrix child exists.
        mMatrixFragment.clear();
    }

    /**
     * Generation runs off the UI thread, and the result is applied on the UI thread through
     * setMatrix. The root count is the matrix size minus one, so size 4 gives 3 roots. The
     * activity is taken before the thread starts, and a fragment that has left it by the time
     * generation finishes drops the result.
     */
    public void generateRandomMatrix(final double Rmin, final double Rmax, final double Fmin, final double Fmax, final boolean fractional) {
        FragmentActivity activity = Objects.requireNonNull(getActivity());
        new Thread(()->{
            // The matrix size is read on the background thread when it runs, not when
            // generateRandomMatrix is called.
            BigFraction[][] matrix = MatrixGenerator.generateNewMatrix(MatrixGenerator.generateRoots(mMatrixFragment.getMatrixSize() - 1, Rmin, Rmax, fractional), Fmin, Fmax, fractional);

            activity.runOnUiThread(()-> { if (isAdded()) setMatrix(matrix); });
        }).start();
    }

    /**
     * Null until onViewCreated has created or found the matrix child.
     */
    public MatrixFragment getMatrixFragment() {
        return mMatrixFragment;
    }
}
