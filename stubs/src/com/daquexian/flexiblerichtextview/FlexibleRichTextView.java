// Stand-in for the FlexibleRichTextView of the FlexibleRichTextView library, written for this
// project: a TextView that shows each [img]android.resource://package/type/name[/img] tag as that
// image and the rest of the text as it is, without rendering other tags or formulas.
package com.daquexian.flexiblerichtextview;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FlexibleRichTextView extends TextView {
    private static final Pattern IMAGE = Pattern.compile("\\[img](.*?)\\[/img]");

    public FlexibleRichTextView(Context context) {
        super(context);
    }

    public FlexibleRichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        SpannableStringBuilder shown = new SpannableStringBuilder();
        Matcher matcher = IMAGE.matcher(text);
        int end = 0;
        while (matcher.find()) {
            shown.append(text, end, matcher.start());
            Uri uri = Uri.parse(matcher.group(1));
            int image = getResources().getIdentifier(uri.getLastPathSegment(), uri.getPathSegments().get(0), uri.getAuthority());
            int start = shown.length();
            shown.append("\uFFFC");
            shown.setSpan(new ImageSpan(getContext(), image), start, shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            end = matcher.end();
        }
        super.setText(shown.append(text, end, text.length()));
    }
}
