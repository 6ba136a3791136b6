// Stand-in for the DecodeCallback of the Code Scanner library, written for this project: told,
// on the main thread, about a QR code found in a camera frame.
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

public interface DecodeCallback {
    void onDecoded(Result result);
}
