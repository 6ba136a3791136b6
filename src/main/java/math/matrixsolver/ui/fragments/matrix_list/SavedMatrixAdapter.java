/*
 * Shows the saved matrices in a RecyclerView, one row per ItemMatrixData, with name, size, date
 * and an icon for local or network storage. The adapter keeps the list it was given rather than a
 * copy. So addItem and deleteItem change the fragment's data, and the caller must then send the
 * matching notify call. Row taps go to the single OnItemListener set through setOnItemListener.
 */
package math.matrixsolver.ui.fragments.matrix_list;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import math.matrixsolver.R;
import math.matrixsolver.data.ItemMatrixData;
import math.matrixsolver.ui.activities.ActivityEssential;

public class SavedMatrixAdapter extends RecyclerView.Adapter<SavedMatrixAdapter.ViewHolder> {
    private List<ItemMatrixData> mData;
    private LayoutInflater mInflater;
    private OnItemListener mListener = null;
    /**
     * Supplies the base context for the inflater and icons, and the theme check in each row.
     */
    private Activity mActivity;

    public SavedMatrixAdapter(Activity activity, List<ItemMatrixData> data) {
        this.mInflater = LayoutInflater.from(activity.getBaseContext());
        this.mData = data;
        this.mActivity=activity;
    }

    public void setOnItemListener(@NonNull OnItemListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_entry, parent, false);
        // Replaces the inflated layout params so each row spans the full width and wraps its
        // height.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view, mActivity);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void addItem(ItemMatrixData item) {
        mData.add(item);
    }

    public void deleteItem(int index) {
        mData.remove(index);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View mView;
        private ImageView mIconView;
        private TextView mTextView;
        private Activity mActivity;

        ViewHolder(@NonNull View itemView, Activity activity) {
            super(itemView);
            mView = itemView;
            mActivity = activity;
        }

        /**
         * Views are looked up again on every bind, because a recycled holder may show a different
         * item each time.
         */
        public void bind(final ItemMatrixData data) {
            mIconView = mView.findViewById(R.id.entryIcon);
            mTextView = mView.findViewById(R.id.name);
            mTextView.setText(data.getName());
            if (data.isLocal()) {
                Drawable drawable = ContextCompat.getDrawable(mActivity.getBaseContext(), R.drawable.ic_file);
                // the file icon is white on the dark theme
                if (ActivityEssential.isThemeDark(mActivity))
                    drawable.setTint(Color.WHITE);
                mIconView.setImageDrawable(drawable);
            } else
                mIconView.setImageDrawable(ContextCompat.getDrawable(mActivity.getBaseContext(), R.drawable.ic_internet));
            TextView textView = mView.findViewById(R.id.size);
            textView.setText(data.getSize());
            textView = mView.findViewById(R.id.date);
            textView.setText(data.getDate());

            // The listener is set again on each bind, so a recycled row reports the item it now
            // shows. Taps are ignored while no listener is set.
            mView.setOnClickListener(view -> {
                if (mListener != null)
                    mListener.onClick(data);
            });
        }
    }
}
