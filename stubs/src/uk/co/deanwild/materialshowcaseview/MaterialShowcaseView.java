// Stand-in for the MaterialShowcaseView of the MaterialShowcaseView library, written for this
// project: a dark overlay over the activity with a title, a text and a dismiss button, and a light
// rectangle over the target view when that view has been laid out.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {
    private final View highlight;
    private final TextView titleView;
    private final TextView contentView;
    private final Button dismissButton;
    private View target;
    private Runnable onDismissed;

    private MaterialShowcaseView(Activity activity) {
        super(activity);
        setBackgroundColor(0xCC000000);
        // Clickable, so touches do not reach the activity below.
        setClickable(true);

        highlight = new View(activity);
        highlight.setBackgroundColor(0x55FFFFFF);
        highlight.setVisibility(View.INVISIBLE);
        addView(highlight);

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        titleView = new TextView(activity);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(22);
        contentView = new TextView(activity);
        contentView.setTextColor(Color.WHITE);
        dismissButton = new Button(activity);
        dismissButton.setOnClickListener(v -> dismiss());
        texts.addView(titleView);
        texts.addView(contentView);
        texts.addView(dismissButton);
        addView(texts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Adds the overlay on top of the activity's content; onDismissed runs after it is removed. */
    void show(Activity activity, Runnable onDismissed) {
        this.onDismissed = onDismissed;
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        Runnable next = onDismissed;
        onDismissed = null;
        if (next != null) {
            next.run();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View t = target;
        if (t == null || !t.isAttachedToWindow() || t.getWidth() <= 0 || t.getHeight() <= 0) {
            // A target that was never laid out has no place to mark.
            highlight.setVisibility(View.INVISIBLE);
            return;
        }
        int[] targetPos = new int[2];
        int[] ownPos = new int[2];
        t.getLocationInWindow(targetPos);
        getLocationInWindow(ownPos);
        int x = targetPos[0] - ownPos[0];
        int y = targetPos[1] - ownPos[1];
        highlight.layout(x, y, x + t.getWidth(), y + t.getHeight());
        highlight.setVisibility(View.VISIBLE);
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            this.activity = activity;
            this.view = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setTitleText(int resId) {
            view.titleView.setText(activity.getString(resId));
            return this;
        }

        public Builder setContentText(int resId) {
            view.contentView.setText(activity.getString(resId));
            return this;
        }

        public Builder setDismissText(int resId) {
            view.dismissButton.setText(activity.getString(resId));
            return this;
        }

        public MaterialShowcaseView build() {
            return view;
        }
    }
}
