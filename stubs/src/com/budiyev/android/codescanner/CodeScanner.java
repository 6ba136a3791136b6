// Stand-in for the CodeScanner of the Code Scanner library, written for this project: opens the
// camera with Camera.open(), decodes each NV21 preview frame with the zxing QR code reader and
// hands the first code found to the decode callback on a thread of its own, off the main thread.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.hardware.Camera;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class CodeScanner {
    private final QRCodeReader reader = new QRCodeReader();
    private DecodeCallback decodeCallback;
    private Camera camera;
    private boolean previewing;

    /** The view is not drawn into: this stand-in shows no camera picture. */
    public CodeScanner(Context context, CodeScannerView scannerView) {
    }

    public void setDecodeCallback(DecodeCallback callback) {
        decodeCallback = callback;
    }

    /**
     * Opens the camera unless it is open already, and starts the preview unless it is running.
     * After a code is found the preview stops, so a later call starts it again.
     */
    public void startPreview() {
        if (camera == null) {
            Camera opened;
            try {
                opened = Camera.open();
            } catch (RuntimeException e) {
                // No camera, or no permission to use it: nothing to scan with.
                return;
            }
            if (opened == null) {
                return;
            }
            camera = opened;
            camera.setPreviewCallback((data, frameCamera) -> onFrame(data, frameCamera));
        }
        if (!previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void releaseResources() {
        if (camera == null) {
            return;
        }
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        previewing = false;
    }

    private void onFrame(byte[] data, Camera frameCamera) {
        if (!previewing || data == null || frameCamera == null) {
            return;
        }
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        if (size == null || size.width <= 0 || size.height <= 0
                || data.length < size.width * size.height) {
            return;
        }
        Result result;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false);
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // No readable code in this frame.
            return;
        } finally {
            reader.reset();
        }
        if (camera != null) {
            camera.stopPreview();
        }
        previewing = false;
        final DecodeCallback callback = decodeCallback;
        if (callback != null) {
            new Thread(() -> callback.onDecoded(result)).start();
        }
    }
}
