/*
 * Shows one child screen under a toolbar, both chosen by the title string resource that
 * newInstance stores in the arguments. onViewCreated sets that title on the toolbar, adds a menu
 * for two of the titles, and on first creation adds the matching child to this fragment's child
 * manager, passing on an optional argument bundle. Navigation taps and menu items go to the host
 * activity when it implements TransactionManager. The camera and storage items first go through
 * PermissionManager. The answer child is kept so the detailed-solution item can ask it for its
 * steps.
 */
package math.matrixsolver.ui.fragments;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import math.matrixsolver.PermissionManager;
import math.matrixsolver.R;
import math.matrixsolver.ui.activities.TransactionManager;
import math.matrixsolver.ui.fragments.matrix_list.MatrixListFragment;

/**
 * Фрагмент, содержащий в себе Тулбар и имеющий контейнер для содержимого.
 * Передает в контейнер, реализуемый дочерним фрагментом, полученные аргументы
 * и отображает тулбар с названием, переданным в аргументах.
 *
 */
public class ToolbarFragment extends CorrectThemedFragment
        implements View.OnClickListener, Toolbar.OnMenuItemClickListener {

    /**
     * Argument key for the title resource id. The same id also picks the child fragment and the
     * menu in onViewCreated.
     */
    private static final String TITLE = "Title";
    /**
     * Argument key for the bundle handed on to the child. It is absent after the one-argument
     * newInstance, so the child then gets null.
     */
    private static final String CHILD_ARGUMENTS = "arguments";
    /**
     * Tag of the child added in onViewCreated. It stays null until a child is added.
     */
    private String mName = null;
    /**
     * Set only when getFragment builds the answer screen. The detailed-solution item calls into it
     * and does nothing while it is null.
     */
    AnswerFragment answerFragment = null;
    public ToolbarFragment() {
    }

    /**
     * Builds a toolbar screen whose child gets no arguments.
     */
    public static ToolbarFragment newInstance(@StringRes int title) {
        ToolbarFragment fragment = new ToolbarFragment();
        Bundle args = new Bundle();
        args.putInt(TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Like the one-argument form, but also stores childArguments. getFragment passes them to the
     * list and answer children only.
     */
    public static ToolbarFragment newInstance(@StringRes int title, Bundle childArguments) {
        ToolbarFragment fragment = new ToolbarFragment();
        Bundle args = new Bundle();
        args.putInt(TITLE, title);
        args.putBundle(CHILD_ARGUMENTS, childArguments);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing when the fragment is detached or the host is not a TransactionManager.
     * Otherwise the activity opens the scanner.
     */
    private void startQrScan() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof TransactionManager))
            return;

        ((TransactionManager)activity).showQrScanning();
    }

    /**
     * Like startQrScan, but hands file loading to the host activity.
     */
    private void startLoadingFromFile(){
        FragmentActivity activity = getActivity();
        if (!(activity instanceof TransactionManager))
            return;

        ((TransactionManager)activity).startLoadingFromFile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The retained instance keeps mName and answerFragment across configuration changes.
        setRetainInstance(true);
        return inflater.inflate(R.layout.fragment_toolbar, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments there is no title, so the toolbar keeps its inflated state and no
        // child is added.
        Bundle args = getArguments();
        if (args == null)
            return;
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // getInt gives 0 when the key is missing. Resource ids are never 0, so no title, menu or
        // child case matches.
        int title = args.getInt(TITLE);
        final Bundle childArguments = args.getBundle(CHILD_ARGUMENTS);

        toolbar.setTitle(title);
        toolbar.setNavigationOnClickListener(this);
        toolbar.setOnMenuItemClickListener(this);
        // Only the file manager and answer titles get a menu. Every other title shows a bare
        // toolbar.
        if (title == R.string.filemanager)
            toolbar.inflateMenu(R.menu.filemanager);
        if (title ==R.string.answer)
            toolbar.inflateMenu(R.menu.answer);

        final FragmentManager fragmentManager = getChildFragmentManager();
        // A non-null savedInstanceState means the child manager restored the child it had. Adding
        // again would put a second copy into the container.
        if (fragmentManager == null || savedInstanceState != null)
            return;
        Fragment child = getFragment(title, childArguments);
        // The class name plus the current time in milliseconds makes a tag unique per add.
        mName = child.getClass().getName() + System.currentTimeMillis();
        // The child goes into this fragment's child manager, which finds R.id.container in this
        // fragment's own view, not in another screen's, and removes the child with this fragment.
        fragmentManager.beginTransaction()
                .add(R.id.container, child, mName)
                .commit();
    }

    /**
     * Maps a title resource to a new child screen. Only the file manager and answer screens
     * receive the arguments. A title outside these five cases gives null.
     */
    private Fragment getFragment(int title, Bundle arguments) {

        switch (title) {
            case R.string.filemanager: return MatrixListFragment.newInstance(arguments);
            case R.string.scan_qr: return new QrCodeScanningFragment();
            // The assignment keeps a handle on the answer child for onMenuItemClick.
            case R.string.answer:return answerFragment =AnswerFragment.newInstance(arguments);
            case R.string.about: return new AboutFragment();
            case R.string.settings: return new SettingFragment();
        }
        return null;
    }
    /**
     * Handles the navigation icon: asks the host to go back, if the host is a TransactionManager.
     */
    @Override
    public void onClick(View v) {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof TransactionManager))
            return;

        TransactionManager transaction = (TransactionManager) activity;
        transaction.goBack();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // A detached fragment has no activity for permission checks, so the click is reported as
        // unhandled.
        FragmentActivity activity = getActivity();
        if(activity == null)
            return false;
        switch (item.getItemId()) {
            case R.id.qr:
                // NEED_TO_ASK_FOR_PERMISSION leads to a permission request. Returning false means
                // the scan does not start, and the user has to tap again after granting.
                if (PermissionManager.checkIfNeedToRequestPermission(activity, Manifest.permission.CAMERA) == PermissionManager.NEED_TO_ASK_FOR_PERMISSION) {
                    Toast.makeText(activity, R.string.permissions_camera_denied, Toast.LENGTH_SHORT).show();
                    // Request code 100 is shared by the camera and storage requests, so a result
                    // callback cannot tell them apart by code alone.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 100);
                    return false;
                }
                startQrScan();
                return true;
            case R.id.file:
                // The request is made only when both checks say NEED_TO_ASK_FOR_PERMISSION. If
                // only one does, loading starts at once.
                if (PermissionManager.checkIfNeedToRequestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionManager.NEED_TO_ASK_FOR_PERMISSION
                        && PermissionManager.checkIfNeedToRequestPermission(activity,Manifest.permission.READ_EXTERNAL_STORAGE) == PermissionManager.NEED_TO_ASK_FOR_PERMISSION) {
                    Toast.makeText(activity, R.string.permissions_external_storage_description, Toast.LENGTH_SHORT).show();
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                    return false;
                }
                startLoadingFromFile();
                return true;
            // Reported as handled even when no answer child exists yet.
            case R.id.detailed_solution:
                if (answerFragment != null)
                    answerFragment.showStepsOfSolution();
                return true;
            default:
                return false;
        }
    }
}
