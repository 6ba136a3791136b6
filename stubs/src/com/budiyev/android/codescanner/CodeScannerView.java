// Stand-in for the CodeScannerView of the Code Scanner library, written for this project: a plain
// FrameLayout marking where the scanner sits; it draws no camera picture.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CodeScannerView extends FrameLayout {

    public CodeScannerView(Context context) {
        super(context);
    }

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
