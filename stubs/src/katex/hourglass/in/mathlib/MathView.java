// Stand-in for the MathView of the KaTeX MathView library, written for this project: a WebView
// that shows its text as a plain HTML page in a chosen text colour. It does not typeset TeX.
package katex.hourglass.in.mathlib;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MathView extends WebView {
    private String displayText;
    private int textColor = 0xFF000000;

    public MathView(Context context) {
        super(context);
    }

    public MathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the text as the page, styled with the colour from setTextColor. */
    public void setDisplayText(String text) {
        displayText = text;
        String colour = String.format("#%06X", textColor & 0xFFFFFF);
        String page = "<html><head><meta charset=\"utf-8\"><style>body { color: " + colour
                + "; }</style></head><body>" + (text == null ? "" : text) + "</body></html>";
        loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
    }

    public void setViewBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    /** Stores the colour; a page already shown is loaded again with it. */
    public void setTextColor(int color) {
        textColor = color;
        if (displayText != null) {
            setDisplayText(displayText);
        }
    }
}
