/*
 * Android helpers for moving matrix data to and from files. initFileDialog checks read permission
 * and shows a themed open or save dialog. readFileToBytes loads a whole file into memory.
 * saveFileFromBytes checks write permission, then writes bytes to a path forced to end in
 * ".matrix". Missing permissions produce a toast and a null or false result rather than an
 * exception, while I/O errors reach the caller.
 */
package math.matrixsolver;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.rustamg.filedialogs.FileDialog;
import com.rustamg.filedialogs.OpenFileDialog;
import com.rustamg.filedialogs.SaveFileDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import math.matrixsolver.ui.activities.ActivityEssential;

public class FileDialogHelper {

  /**
   * The dialog kind is a boolean flag, and initFileDialog builds a SaveFileDialog for any value
   * other than TYPE_OPEN_FILE.
   */
  public static final boolean TYPE_OPEN_FILE = false;
  public static final boolean TYPE_SAVE_FILE = true;

  /**
   * Returns null after a toast when read permission is missing, even for a save dialog, so callers
   * must null-check. Otherwise the returned dialog is already showing, tagged with
   * OpenFileDialog's class name for both kinds.
   */
  public static FileDialog initFileDialog(AppCompatActivity activity, boolean what) {
    if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      Toast.makeText(activity, R.string.request_read, Toast.LENGTH_SHORT).show();
      return null;
    } else {
      FileDialog fileDialog;
      if (what == TYPE_OPEN_FILE) {
        fileDialog = new OpenFileDialog();
      } else {
        fileDialog = new SaveFileDialog();
      }
      if (ActivityEssential.getTheme(activity).equals("dark")){
        fileDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DarkTheme);
      } else {
        fileDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme);
      }
      fileDialog.show(activity.getSupportFragmentManager(), OpenFileDialog.class.getName());
      return fileDialog;
    }
  }

  public static byte[] readFileToBytes(File file) throws IOException {
    InputStream input = null;
    ByteArrayOutputStream output = null;
    try {
      // Only the count returned by each read is copied, so a short final chunk adds no stale
      // buffer bytes.
      byte[] buffer = new byte[4096];
      output = new ByteArrayOutputStream();
      input = new FileInputStream(file);
      int read;
      while ((read = input.read(buffer)) != -1) {
        output.write(buffer, 0, read);
      }
      return output.toByteArray();
    } finally {
      if (output != null) {
        try {
          output.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (input != null) {
        try {
          input.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Shows the write-permission toast itself, so callers only branch on the result.
   */
  public static boolean checkIfFileCanBeSaved(Context context){
    if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      Toast.makeText(context, R.string.request_write, Toast.LENGTH_SHORT).show();
      return false;
    } else {
      return true;
    }
  }

  /**
   * The suffix check is case-sensitive: "a.matrix" stays as is, while "a.MATRIX" becomes
   * "a.MATRIX.matrix".
   */
  public static String addExtensionIfNeeded(String file, String extension){
    if (!file.endsWith(extension)) {
      file += extension;
    }
    return file;
  }

  /**
   * Without write permission nothing is written, and the toast comes from checkIfFileCanBeSaved.
   * Write errors go to the caller, and the file is closed either way.
   */
  public static void saveFileFromBytes(File file, Context context, byte[] buffer) throws IOException {
    if (checkIfFileCanBeSaved(context)) {
      try (FileOutputStream outputStream = new FileOutputStream(addExtensionIfNeeded(file.toString(), ".matrix"))) {
        outputStream.write(buffer);
      }
    }
  }

  public static void showOperatingWithFilesError(Context context){
    Toast.makeText(context, R.string.err_oper_file, Toast.LENGTH_SHORT).show();
  }
}
