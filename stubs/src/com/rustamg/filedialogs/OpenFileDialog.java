// Stand-in for the OpenFileDialog of the FileDialogs library, written for this project: tapping a
// listed file closes the dialog and hands that file to the listener.
package com.rustamg.filedialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

public class OpenFileDialog extends FileDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createFileList(inflater.getContext());
    }

    @Override
    protected void onListedFileClicked(File file) {
        selectFile(file);
    }
}
