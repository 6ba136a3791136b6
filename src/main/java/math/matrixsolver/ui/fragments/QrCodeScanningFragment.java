package math.matrixsolver.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.github.kiprobinson.bigfraction.BigFraction;

import math.matrixsolver.R;
import math.matrixsolver.ui.activities.TransactionManager;
import math.matrixsolver.ui.fragments.matrix_list.MatrixListFragment;

/**
 * Scans a QR code holding a paste key and loads the matrix stored under it.
 */
public class QrCodeScanningFragment extends Fragment {
    private CodeScanner mCodeScanner;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_qr_scanning, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = requireActivity();
        CodeScannerView scannerView = view.findViewById(R.id.scanner_view);
        mCodeScanner = new CodeScanner(activity, scannerView);
        // The decoded text is a paste key; a null matrix is reported by loadMatrix as a network error.
        // It is fetched on the scanner's thread, and the result goes to the UI thread only while
        // this screen is still shown.
        mCodeScanner.setDecodeCallback(result -> {
            BigFraction[][] matrix = MatrixListFragment.matrixFromPastebin(activity, result.getText());
            activity.runOnUiThread(() -> {
                if (activity instanceof TransactionManager && isResumed())
                    ((TransactionManager) activity).loadMatrix(matrix);
            });
        });
        scannerView.setOnClickListener(v -> mCodeScanner.startPreview());
    }

    @Override
    public void onResume() {
        super.onResume();
        mCodeScanner.startPreview();
    }

    @Override
    public void onPause() {
        mCodeScanner.releaseResources();
        super.onPause();
    }
}
