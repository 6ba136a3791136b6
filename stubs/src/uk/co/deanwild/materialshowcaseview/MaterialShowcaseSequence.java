// Stand-in for the MaterialShowcaseSequence of the MaterialShowcaseView library, written for this
// project: shows its showcase views one after another, each after the previous one is dismissed.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {

    /** Told about each item as it is shown, with its 0-based position in the sequence. */
    public interface ItemShownListener {
        void onItemShown(MaterialShowcaseView itemView, int position);
    }

    private final Activity activity;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private ItemShownListener listener;

    public MaterialShowcaseSequence(Activity activity) {
        this.activity = activity;
    }

    public void addSequenceItem(MaterialShowcaseView item) {
        items.add(item);
    }

    public void setOnItemShownListener(ItemShownListener listener) {
        this.listener = listener;
    }

    /** The first item is shown from the main thread's queue, so a listener set just after hears it. */
    public void start() {
        new Handler(Looper.getMainLooper()).post(() -> showItem(0));
    }

    private void showItem(int position) {
        if (position >= items.size() || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        MaterialShowcaseView item = items.get(position);
        item.show(activity, () -> showItem(position + 1));
        if (listener != null) {
            listener.onItemShown(item, position);
        }
    }
}
