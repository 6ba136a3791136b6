// Stand-in for the SaveFileDialog of the FileDialogs library, written for this project: a name
// field and a "Save" button above the file list; Save closes the dialog and hands the listener a
// file of that name in the listed folder.
package com.rustamg.filedialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;

public class SaveFileDialog extends FileDialog {
    private EditText nameField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        nameField = new EditText(context);
        nameField.setSingleLine(true);
        root.addView(nameField);
        Button save = new Button(context);
        save.setText("Save");
        save.setOnClickListener(v -> {
            String name = nameField.getText().toString().trim();
            // An empty name names no file, so the dialog stays open.
            if (!name.isEmpty()) {
                selectFile(new File(getFolder(), name));
            }
        });
        root.addView(save);
        root.addView(createFileList(context));
        return root;
    }

    @Override
    protected void onListedFileClicked(File file) {
        nameField.setText(file.getName());
    }
}
