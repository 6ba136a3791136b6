/*
 * Fetches a paste's contents for the value stored in the URL column, off the UI thread. Any
 * exception gives null, which matrixFromPastebin treats as no data.
 */
package math.matrixsolver.ui.fragments.matrix_list;

import android.os.AsyncTask;

import java.security.InvalidParameterException;

import org.zenrovex.pastebin.Pastebin;

class PastebinGetTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... strings) {
        if (strings.length != 1) {
            throw new InvalidParameterException();
        }
        try {
            return Pastebin.getContents(strings[0]);
        } catch (Exception e) {
            return null;
        }
    }
}
