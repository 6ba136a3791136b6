/*
 * Opens a camera code scanner and returns the text of the first decoded code to the calling
 * activity. Scanning runs only while the activity is resumed: the preview starts in onResume, and
 * the camera resources are released in onPause.
 */
package math.matrixsolver.ui.old.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;

import math.matrixsolver.R;

// scanning QR codes and extracting text from it
public class QRScanningActivity extends AppCompatActivity {
    private CodeScanner mCodeScanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scanning);
        CodeScannerView scannerView = findViewById(R.id.scanner_view);
        mCodeScanner = new CodeScanner(this, scannerView);
        // On decode, the text is put in the "data" extra with result code 0, and the activity
        // finishes.
        mCodeScanner.setDecodeCallback(result -> {
                    Intent intent = new Intent();
                    intent.putExtra("data", result.getText());
                    setResult(0, intent);
                    finish();
        });
        // Tapping the scanner view starts the preview again.
        scannerView.setOnClickListener(view -> mCodeScanner.startPreview());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCodeScanner.startPreview();
    }

    @Override
    protected void onPause() {
        mCodeScanner.releaseResources();
        super.onPause();
    }
}
