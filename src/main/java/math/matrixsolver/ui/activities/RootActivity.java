/*
 * Main screen that hosts the matrix input and layers other screens over it. All screens share one
 * FrameLayout. The input fragment is the primary navigation fragment, and addFragment hides
 * whatever is on top and adds the next screen, recording the hidden fragment's tag on the back
 * stack so onBackPressed can show it again. Fragments reach this activity through
 * TransactionManager and the additional-buttons callbacks. Solving runs on a SolveThread whose
 * onMatrixSolved callback opens the answer screen. Loading and saving go through a file dialog
 * that reports back in onFileSelected, and RunOnceManager flags gate the first-launch intro and
 * showcase tour.
 */
package math.matrixsolver.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.github.kiprobinson.bigfraction.BigFraction;
import com.rustamg.filedialogs.FileDialog;
import com.rustamg.filedialogs.OpenFileDialog;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import math.matrixsolver.FileDialogHelper;
import math.matrixsolver.R;
import math.matrixsolver.matrix.Matrix;
import math.matrixsolver.matrix.solver.IterationSolver;
import math.matrixsolver.matrix.solver.SolveThread;
import math.matrixsolver.matrix.solver.Solver;
import math.matrixsolver.matrix.solver.methods.GaussSeidelSolver;
import math.matrixsolver.matrix.solver.methods.GaussSolver;
import math.matrixsolver.ui.fragments.AdditionalButtons;
import math.matrixsolver.ui.fragments.InputMatrixFragment;
import math.matrixsolver.ui.fragments.MatrixFragment;
import math.matrixsolver.ui.fragments.ToolbarFragment;
import math.matrixsolver.ui.fragments.matrix_list.MatrixListFragment;
import math.matrixsolver.ui.tutorial.IntroActivity;
import math.matrixsolver.ui.tutorial.RunOnceManager;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class RootActivity extends ActivityEssential
        implements TransactionManager,
        SolveThread.OnSolveCallback,
        AdditionalButtons.NormalAdditionalButtonsEvent,
        FileDialog.OnFileSelectedListener {

    /**
     * Preference key for the RunOnceManager flag that decides whether the guided tour of the input
     * screen runs.
     */
    public static final String SETTINGS_KEY_SHOWCASE = "showcase";

    AdditionalButtons mAdditionalButtonsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Replaces the process VM policy with one built from an empty builder, so no VM-level
        // StrictMode checks stay enabled.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        ActivityEssential.setTheme(this);
        // The theme and the intro check run before super.onCreate. checkAndRunIntroIfNeeded may
        // call finish(), after which the rest of onCreate still runs.
        checkAndRunIntroIfNeeded();
        super.onCreate(savedInstanceState);
        FrameLayout fl = new FrameLayout(this);
        fl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The container is built in code and given R.id.root_container so that every fragment
        // transaction here can target it.
        fl.setId(R.id.root_container);
        setContentView(fl);
        // On recreation the FragmentManager restores the input fragment itself, so it is added
        // only on a fresh start. Making it the primary navigation fragment is how the other
        // methods find it later.
        if (savedInstanceState == null) {
            InputMatrixFragment input = new InputMatrixFragment();
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction()
                    .add(R.id.root_container, input, InputMatrixFragment.class.getName())
                    .setPrimaryNavigationFragment(input)
                    .commit();
        }

        // Runs on every create and replaces whatever sits in R.id.additional_buttons with a new
        // instance that reports to this activity.
        mAdditionalButtonsFragment = setupAdditionalButtons(new AdditionalButtons());
    }

    private AdditionalButtons setupAdditionalButtons(AdditionalButtons additionalButtonsFragment) {
        additionalButtonsFragment.addToolbarListener(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.additional_buttons, additionalButtonsFragment).commit();
        return additionalButtonsFragment;
    }

    void checkAndRunIntroIfNeeded() {
        RunOnceManager mRunOnceManager = new RunOnceManager(getBaseContext(), "intro");
        if (mRunOnceManager.checkIfNeedToRun()) {
            startActivity(new Intent(this, IntroActivity.class));
            finish();
        }
    }

    void displayShowcases(View[] views, int[] titles, int[] content, int dismissTextID, int skipTextID, RunOnceManager runOnceManager) {
        Set<Integer> hs = new HashSet<>();
        hs.add(views.length);
        hs.add(titles.length);
        hs.add(content.length);
        // The three arrays must have the same length, because the set holds one value only when
        // they match, e.g. 13, 13, 13. On any mismatch nothing is shown and the run-once flag
        // stays set.
        if (hs.size() != 1) {
            return;
        }
        // With a single element left, that element is the shared length.
        int itemCount = (int) hs.toArray()[0];
        hs.clear();
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this);
        for (int i = 0; i < itemCount; ++i) {
            sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                    .setTarget(views[i])
                    .setTitleText(titles[i])
                    .setContentText(content[i])
                    .setDismissText(dismissTextID)
                    .build());
        }
        sequence.start();
        // A one-element array lets the lambda change the count, since captured locals must be
        // effectively final.
        final int[] counter = {0};
        sequence.setOnItemShownListener((itemView, position) -> {
            counter[0]++;
            // Marked done once itemCount - 1 items have been shown, e.g. after the 12th of 13.
            // Leaving earlier keeps the showcase for the next launch.
            if (counter[0] >= itemCount - 1)
                runOnceManager.setIfNeedToRun(false);
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        RunOnceManager runOnceManager = new RunOnceManager(getBaseContext(), SETTINGS_KEY_SHOWCASE);
        // Both managers use the same key. The first is handed to displayShowcases to clear the
        // flag, and the second only checks it.
        RunOnceManager showcaseRunOnceManager = new RunOnceManager(getBaseContext(), SETTINGS_KEY_SHOWCASE);
        if (showcaseRunOnceManager.checkIfNeedToRun()) {
            // The three arrays hold 13 entries each, in matching order. The first two targets are
            // fresh views that are never added to the layout.
            displayShowcases(
                    new View[]{new View(this), new View(this),
                            this.findViewById(R.id.matrix_size), this.findViewById(R.id.randomGenerationButton),
                            this.findViewById(R.id.eraseMatrixButton), this.findViewById(R.id.reduce),
                            this.findViewById(R.id.increase), this.findViewById(R.id.methods_spinner),
                            this.findViewById(R.id.collapse_clear), this.findViewById(R.id.clear),
                            this.findViewById(R.id.next), this.findViewById(R.id.file),
                            this.findViewById(R.id.result)},
                    new int[]{
                            R.string.showcase_title_0, R.string.showcase_title_1,
                            R.string.showcase_title_2, R.string.showcase_title_3,
                            R.string.showcase_title_4, R.string.showcase_title_5,
                            R.string.showcase_title_6, R.string.showcase_title_7,
                            R.string.showcase_title_7_2, R.string.showcase_title_8,
                            R.string.showcase_title_9, R.string.showcase_title_10,
                            R.string.showcase_title_11},
                    new int[]{
                            R.string.showcase_0, R.string.showcase_1,
                            R.string.showcase_2, R.string.showcase_3,
                            R.string.showcase_4, R.string.showcase_5,
                            R.string.showcase_6, R.string.showcase_7,
                            R.string.showcase_7_2, R.string.showcase_8,
                            R.string.showcase_9, R.string.showcase_10,
                            R.string.showcase_11},
                    R.string.showcase_dismiss, R.string.showcase_skip, runOnceManager);
        }
    }

    /**
     * Parses stored strings: the precision via BigFraction (e.g. "0.0001" gives 1/10000), the
     * maximum iterations via Integer.parseInt, and the start root via BigFraction. A non-numeric
     * stored value throws.
     */
    private IterationSolver setupIterationSolver(IterationSolver iterationSolver) {
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        iterationSolver.setIterationPrecision(BigFraction.valueOf(mSharedPreferences.getString("iteration_precision", "0.0001")));
        iterationSolver.setMaxIterations(Integer.parseInt(mSharedPreferences.getString("iterations", "100")));
        iterationSolver.setSourceRoot(BigFraction.valueOf(mSharedPreferences.getString("base_root", "1")));
        return iterationSolver;
    }

    @Override
    public void showAnswerMatrix(final BigFraction[][] matrix) {
        Spinner spinnerForMethods = findViewById(R.id.methods_spinner);
        final Solver solver;
        // Spinner position 0 selects Gauss elimination, and position 1 selects Gauss-Seidel
        // configured with the stored iteration settings.
        switch (spinnerForMethods.getSelectedItemPosition()) {
            case 0:
                solver = new GaussSolver(this);
                break;
            case 1:
                solver = setupIterationSolver(new GaussSeidelSolver(this));
                break;
            default:
                solver = null;
        }
        // Solving runs on its own thread. The result comes back through onMatrixSolved, which is
        // registered just before start.
        SolveThread thread = new SolveThread(this, new Matrix(matrix), solver, this.getResources());
        thread.registerCallBack(this);
        thread.start();
    }

    private void showAnswerMatrix(String answer, String detailedSolution) {
        Bundle bundle = new Bundle();
        // The answer screen reads the roots and the detailed solution under these two keys.
        bundle.putString("Answer", answer);
        bundle.putString("DetailedSolution", detailedSolution);
        addFragment(ToolbarFragment.newInstance(R.string.answer, bundle));
    }

    @Override
    public void goBack() {
        onBackPressed();
    }

    @Override
    public void showHelp() {
        addFragment(ToolbarFragment.newInstance(R.string.about));
    }

    @Override
    public void showSettings() {
        addFragment(ToolbarFragment.newInstance(R.string.settings));
    }

    @Override
    public void loadMatrix(final BigFraction[][] matrix) {
        // A null matrix is treated as a failed network load and only shows a toast.
        if (matrix != null) {
            // Pops the current screen first, so the primary navigation fragment cast below is the
            // input screen again.
            goBack();
            Fragment current = getSupportFragmentManager().getPrimaryNavigationFragment();
            Objects.requireNonNull(current);
            ((InputMatrixFragment) current).setMatrix(matrix);
        } else {
            Toast.makeText(this, R.string.network_err, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showFileManager(BigFraction[][] matrix) {
        // The matrix travels as strings. "Length" holds the row count, and each row i goes under
        // "Matrix" + i; a 2x3 matrix gives Length=2 plus Matrix0 and Matrix1 with three strings
        // each. Locale.ENGLISH keeps the digits in the keys ASCII.
        Bundle mBundle = new Bundle();
        mBundle.putInt("Length", matrix.length);
        for (int i = 0; i < matrix.length; i++) {
            String[] string = new String[matrix[i].length];
            for (int j = 0; j < matrix[i].length; j++) {
                string[j] = matrix[i][j].toString();
            }
            mBundle.putStringArray(String.format(Locale.ENGLISH,"Matrix%d", i), string);
        }
        addFragment(ToolbarFragment.newInstance(R.string.filemanager, mBundle));
    }

    @Override
    public void showQrScanning() {
        addFragment(ToolbarFragment.newInstance(R.string.scan_qr));
    }

    /**
     * Hides the top fragment (the last screen added, found by its tag, or the input) and adds the
     * new one. The back stack entry is named after the hidden fragment's class, which is also its
     * tag, so onBackPressed can find it and show it again.
     */
    private void addFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment lastFragment;
        if (fm.getBackStackEntryCount() > 0)
            lastFragment = fm.findFragmentByTag(ToolbarFragment.class.getName());
        else
            lastFragment = fm.getPrimaryNavigationFragment();
        // With nothing to hide, the new screen is not added at all; the error is only logged.
        if (lastFragment == null) {
            Log.e("FragmentManagerError", "Last fragment not found!");
            return;
        }
        // The new fragment is tagged with its class name, so a later addFragment or onBackPressed
        // can find it by tag.
        fm.beginTransaction().addToBackStack(lastFragment.getClass().getName())
                .hide(lastFragment)
                .add(R.id.root_container, fragment, fragment.getClass().getName())
                .commit();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        String tag = null;
        // The top entry's name must be read before super.onBackPressed pops it. With an empty back
        // stack, tag stays null and super handles the press alone.
        if (fm.getBackStackEntryCount() > 0)
            tag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
        super.onBackPressed();
        if (tag != null) {
            // Shows the fragment named by the popped entry. If no fragment carries that tag, only
            // an error is logged.
            Fragment previous = fm.findFragmentByTag(tag);
            if (previous == null) {
                Log.e("ERROR", "Unknown error");
                return;
            }
            fm.beginTransaction().show(previous).commit();
        }

    }

    double getDoublePreference(String what, String defaultValue) {
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Preferences are stored as strings, so a non-numeric value makes Double.parseDouble throw
        // NumberFormatException.
        return Double.parseDouble(mSharedPreferences.getString(what, defaultValue));
    }

    @Override
    public void onKeyAction(int what) {
        // Key actions always go to the primary navigation fragment, cast to the input screen.
        InputMatrixFragment current = (InputMatrixFragment) (getSupportFragmentManager().getPrimaryNavigationFragment());
        Objects.requireNonNull(current);
        switch (what) {
            case R.id.eraseMatrixButton:
                current.clear();
                break;
            case R.id.randomGenerationButton:
                double from = getDoublePreference("generate_from", "1");
                double to = getDoublePreference("generate_to", "10");
                // The same stored range, 1 to 10 by default, is passed for both pairs of bounds,
                // and the "fractional" flag is the last argument.
                current.generateRandomMatrix(
                        from,
                        to,
                        from,
                        to,
                        PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("fractional", false)
                );
        }
    }

    @Override
    public void startLoadingFromFile() {
        // initFileDialog may return null, in which case no extension argument is set. Otherwise
        // the dialog receives "matrix" as its extension.
        FileDialog fileDialog = FileDialogHelper.initFileDialog(this, false);
        if (fileDialog != null) {
            Bundle mBundle = new Bundle();
            mBundle.putString("extension", "matrix");
            fileDialog.setArguments(mBundle);
        }
    }

    @Override
    public void startSavingToFile() {
        FileDialogHelper.initFileDialog(this, true);
    }


    @Override
    public void onFileSelected(FileDialog fileDialog, File file) {
        try {
            InputMatrixFragment current = (InputMatrixFragment) getSupportFragmentManager().getPrimaryNavigationFragment();
            Objects.requireNonNull(current);
            MatrixFragment matrix = current.getMatrixFragment();
            // The dialog's exact class tells a load from a save: an OpenFileDialog loads, and any
            // other dialog saves.
            if (fileDialog.getClass().equals(OpenFileDialog.class)) {
                // Loading decodes the file's bytes into the input matrix and then closes the file
                // screen with goBack.
                matrix.setMatrix(
                        MatrixListFragment.matrixFromBytes(
                                FileDialogHelper.readFileToBytes(file)));
                goBack();
            } else
                FileDialogHelper.saveFileFromBytes(file, this, MatrixListFragment.getCompressedMatrix(matrix.getMatrix()));
        } catch (Exception e) {
            // Any failure in the cast, reading, decoding or writing ends in the same file error
            // dialog.
            FileDialogHelper.showOperatingWithFilesError(this);
        }
    }

    @Override
    public void onMatrixSolved(String roots, String solvingProcess) {
        // Forwards the roots and solving steps to the private overload, which opens the answer
        // screen.
        showAnswerMatrix(roots, solvingProcess);
    }

}
