// Stand-in for the FileDialog of the FileDialogs library, written for this project: a dialog
// fragment listing the files of the external storage folder, optionally only those with the
// extension given in the "extension" argument (without the dot).
package com.rustamg.filedialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class FileDialog extends DialogFragment {

    /** Implemented by the parent fragment or the activity that shows the dialog. */
    public interface OnFileSelectedListener {
        void onFileSelected(FileDialog dialog, File file);
    }

    /** The folder whose files are listed. */
    protected File getFolder() {
        return Environment.getExternalStorageDirectory();
    }

    /** Called when a listed file is tapped. */
    protected abstract void onListedFileClicked(File file);

    /** A scrolling vertical list with one clickable TextView per file, sorted by name. */
    protected ScrollView createFileList(Context context) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (File file : listFiles()) {
            TextView item = new TextView(context);
            item.setText(file.getName());
            item.setPadding(padding, padding, padding, padding);
            item.setClickable(true);
            item.setOnClickListener(v -> onListedFileClicked(file));
            list.addView(item);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        return scroll;
    }

    private List<File> listFiles() {
        List<File> result = new ArrayList<>();
        File folder = getFolder();
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return result;
        }
        Bundle args = getArguments();
        String extension = args == null ? null : args.getString("extension");
        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }
            if (extension != null && !file.getName().endsWith("." + extension)) {
                continue;
            }
            result.add(file);
        }
        Collections.sort(result, Comparator.comparing(File::getName));
        return result;
    }

    /** Closes the dialog and hands the file to the listener. */
    protected void selectFile(File file) {
        OnFileSelectedListener listener = null;
        Fragment parent = getParentFragment();
        if (parent instanceof OnFileSelectedListener) {
            listener = (OnFileSelectedListener) parent;
        } else if (getActivity() instanceof OnFileSelectedListener) {
            listener = (OnFileSelectedListener) getActivity();
        }
        dismiss();
        if (listener != null) {
            listener.onFileSelected(this, file);
        }
    }
}
