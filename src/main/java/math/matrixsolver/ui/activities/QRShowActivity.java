/*
 * Shows the string from the "qrData" intent extra as a large QR code and lets the user print or
 * save it. setView renders a theme-matched bitmap through createQRCodeBitmap and disables both
 * buttons if generation fails. Print renders a fresh light-colored bitmap. Save opens a file
 * dialog whose onFileSelected callback writes a separate black-on-white PNG. getQRSize sets the
 * side length of both the displayed and the printed bitmap.
 */
package math.matrixsolver.ui.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.print.PrintHelper;

import com.rustamg.filedialogs.FileDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import math.matrixsolver.FileDialogHelper;
import math.matrixsolver.R;

import net.glxn.qrgen.android.QRCode;
import net.glxn.qrgen.core.exception.QRGenerationException;
import net.glxn.qrgen.core.image.ImageType;

public class QRShowActivity extends ActivityEssential implements FileDialog.OnFileSelectedListener {
    private String qrData;
    private ImageView QRView;
    private TextView QRErrorView, mLinkTextView;
    private ImageButton QRSaveBtn, QRPrintBtn;

    private void printPhoto(Bitmap mBitmap) {
        PrintHelper printHelper = new PrintHelper(this);
        printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        printHelper.printBitmap("MatrixSolver QR Print", mBitmap);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityEssential.setTheme(this);
        this.setTitle(R.string.qr_show_title);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_show);
        qrData = getIntent().getStringExtra("qrData");
        QRView = findViewById(R.id.qrView);
        QRErrorView = findViewById(R.id.qrErrorView);
        QRSaveBtn = findViewById(R.id.QRsaveBtn);
        QRPrintBtn = findViewById(R.id.QRprintBtn);
        mLinkTextView = findViewById(R.id.linkField);
        QRPrintBtn.setOnClickListener(v -> {
            // Passing "light" gives black modules on a transparent background for paper, whatever
            // the screen theme, and skips the white button tint.
            printPhoto(createQRCodeBitmap(qrData, "light", getQRSize()));
        });
        QRSaveBtn.setOnClickListener(view -> {
            FileDialogHelper.initFileDialog(QRShowActivity.this, true);
        });
        setView();
    }

    private void setView() {
        try {
            QRView.setImageBitmap(createQRCodeBitmap(qrData, getTheme(this), getQRSize()));
            QRSaveBtn.setEnabled(true);
            QRPrintBtn.setEnabled(true);
        } catch (QRGenerationException exception) {
            QRErrorView.setText(R.string.qr_error);
            QRSaveBtn.setEnabled(false);
            QRPrintBtn.setEnabled(false);
        }
        // When the data is a paste key, the full paste-site address is shown as text below the
        // code.
        if (getIntent().getBooleanExtra("isLink", false))
            mLinkTextView.setText("URL: https://pastebin.com/" + qrData);
    }

    /**
     * Returns the larger screen dimension, e.g. 2340 for a 1080x2340 display, and uses it for both
     * sides of the square bitmap.
     */
    private int getQRSize() {
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        return displaymetrics.heightPixels > displaymetrics.widthPixels ?
                displaymetrics.heightPixels : displaymetrics.widthPixels;
    }

    private Bitmap createQRCodeBitmap(String data, String theme, int size) {
        QRCode mQRCode = QRCode.from(data);
        if (theme.equals("dark")) {
            mQRCode.withColor(Color.WHITE, Color.TRANSPARENT);
            // As a side effect, the dark theme also tints the save and print icons white here.
            QRSaveBtn.setColorFilter(Color.WHITE);
            QRPrintBtn.setColorFilter(Color.WHITE);
        } else {
            mQRCode.withColor(Color.BLACK, Color.TRANSPARENT);
        }
        // Filtering is off, so scaling the small generated bitmap up keeps module edges hard
        // instead of blurring them.
        return Bitmap.createScaledBitmap(mQRCode.bitmap(), size, size, false);
    }


    private void saveQRCodePNG(OutputStream out) {
        QRCode mQRCode = QRCode.from(qrData);
        mQRCode.withColor(Color.BLACK, Color.WHITE);
        mQRCode.to(ImageType.PNG).writeTo(out);

    }

    @Override
    public void onFileSelected(FileDialog fileDialog, File file) {
        try {
            if (FileDialogHelper.checkIfFileCanBeSaved(this)) {
                if (!file.exists())
                    file.createNewFile();
                // The stream opens the path with .png added when addExtensionIfNeeded adds it, and
                // try-with-resources closes it. Any exception along the way shows the file error
                // dialog.
                try (FileOutputStream out = new FileOutputStream(FileDialogHelper.addExtensionIfNeeded(file.getAbsolutePath(), ".png"))) {
                    saveQRCodePNG(out);
                }
            }
        } catch (Exception e) {
            FileDialogHelper.showOperatingWithFilesError(this);
        }
    }
}
