// Stand-in for the AjLatexMath class of the Android port of the JLaTeXMath library, written for
// this project: it only stores the context and the formula colour it is given.
package org.scilab.forge.jlatexmath.core;

import android.content.Context;

public final class AjLatexMath {
    private static Context context;
    private static int color = 0xFF000000;

    private AjLatexMath() {
    }

    public static void init(Context newContext) {
        context = newContext == null ? null : newContext.getApplicationContext();
    }

    public static void setColor(int newColor) {
        color = newColor;
    }
}
