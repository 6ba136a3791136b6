/*
 * Shows the matrix keypad. It sets itself as click listener on a fixed list of button ids and, for
 * one registered KeyboardEvent listener, sends digit buttons on as their number and every other
 * button as its id. The KeyboardEvent constants equal those ids, so the listener switches on them.
 * It also shows a size label "NxM", with M one less than N and a background coloured by N; the
 * label text is saved with the state and parsed back to restore the size. The instance is retained
 * across configuration changes.
 */
package math.matrixsolver.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.Locale;
import java.util.Objects;

import math.matrixsolver.R;

public class KeyboardFragment extends CorrectThemedFragment implements View.OnClickListener {
    /**
     * Bundle key for the label text, for example "4x3".
     */
    private static final String MATRIX_SIZE_TEXT_KEY = "matrixSizeText";

    public interface KeyboardEvent {

        int ACTION_NEXT = R.id.next;
        int ACTION_CLEAR = R.id.clear;
        int ACTION_CLEAR_ALL = R.id.collapse_clear;
        int ACTION_POINT = R.id.point;
        int ACTION_SIGN = R.id.sign;
        int ACTION_DIVIDE = R.id.divide;
        int ACTION_FILE = R.id.file;
        int ACTION_RESULT = R.id.result;
        int ACTION_REDUCE = R.id.reduce;
        int ACTION_INCREASE = R.id.increase;
        int ACTION_HELP = R.id.help;
        int ACTION_SETTING = R.id.setting;

        void onKeyNumber(int number);
        void onKeyAction(int action);
    }

    /**
     * One listener slot; clicks are dropped while it is null.
     */
    private KeyboardEvent mKeyboardListener = null;

    private TextView mMatrixSize = null;

    public void addKeyboardListener(KeyboardEvent mKeyboardListener) {
        this.mKeyboardListener = mKeyboardListener;
    }

    public void removeKeyboardListener(){
        mKeyboardListener = null;
    }

    /*
    Connect keyboard with the EventListener
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each id must exist in the inflated layout, since addOnClickListener calls
        // setOnClickListener on whatever findViewById returns.
        int[] keys = new int[]{
                R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine, R.id.zero,
                R.id.point, R.id.sign, R.id.clear, R.id.next, R.id.file, R.id.result, R.id.reduce, R.id.increase, R.id.help,
                R.id.setting, R.id.collapse_clear, R.id.divide
        };
        addOnClickListener(view, keys);

        mMatrixSize = view.findViewById(R.id.matrix_size);
        // Starts at size 2, shown as "2x1".
        setMatrixSizeAndColor(2);
    }

    private void addOnClickListener(View view, int[] idArr){
        for(int id :idArr){
            view.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if(mKeyboardListener == null)
            return;

        switch (v.getId()){
            case R.id.one:
            case R.id.two:
            case R.id.three:
            case R.id.four:
            case R.id.five:
            case R.id.six:
            case R.id.seven:
            case R.id.eight:
            case R.id.nine:
            case R.id.zero:
                // The digit is read from the button's own text, so pressing the button labelled 7
                // sends 7.
                mKeyboardListener.onKeyNumber(Integer.parseInt(((Button)v).getText().toString()));
                break;
            default:
                mKeyboardListener.onKeyAction(v.getId());
                break;
        }
    }

    public static String formatMatrixSize(int hSize) {
        // Uses the default locale; size 4 gives "4x3", which onViewStateRestored splits on "x" to
        // get 4 back.
        return String.format(Locale.getDefault(), "%dx%d", hSize, hSize - 1);
    }

    public void setMatrixSizeAndColor(int hSize){
        // Does nothing before onViewCreated has found the label.
        if(mMatrixSize != null) {
            mMatrixSize.setText(formatMatrixSize(hSize));

            // Sizes are whole numbers, so the 10.5 test means 11 to 14: 15 and up take the first
            // colour, 11 to 14 the second, and 10 or less the theme's primary colour.
            if(hSize >= 15){
                mMatrixSize.setBackgroundColor(Color.parseColor("#c62828"));
            }else if(hSize >= 10.5){
                mMatrixSize.setBackgroundColor(Color.parseColor("#ef6c00"));
            }else{
                mMatrixSize.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.colorPrimary));
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_keyboard, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Needs the label found in onViewCreated; the saved text is the only place the size is
        // kept for restoring.
        outState.putString(MATRIX_SIZE_TEXT_KEY, mMatrixSize.getText().toString());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // "4x3" splits to "4", so the size comes back as 4.
        if(savedInstanceState != null){
            // Runs after onViewCreated has set "2x1", so the saved size replaces that default, with
            // its colour.
            setMatrixSizeAndColor(Integer.parseInt(savedInstanceState.getString(MATRIX_SIZE_TEXT_KEY).split("x")[0]));
        }
    }
}
