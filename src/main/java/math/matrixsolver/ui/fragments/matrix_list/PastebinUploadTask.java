/*
 * Uploads exactly one matrix as a new paste, off the UI thread. The bytes from getCompressedMatrix
 * are Base64-encoded into text and posted under a fixed title, and the new paste's key is
 * returned. Any exception is printed and gives null, which networkSave reports as no connection.
 */
package math.matrixsolver.ui.fragments.matrix_list;

import android.os.AsyncTask;
import android.util.Base64;

import com.github.kiprobinson.bigfraction.BigFraction;

import java.security.InvalidParameterException;

import org.zenrovex.pastebin.Pastebin;

class PastebinUploadTask extends AsyncTask<BigFraction[][], Void, String> {

    static final String PASTEBIN_DEV_KEY = "YOUR_PASTEBIN_DEV_KEY";
    static final String PASTEBIN_TITLE = "Paste from MatrixSolver app";

    @Override
    protected String doInBackground(BigFraction[][]... matrix) {
        if (matrix.length != 1) {
            throw new InvalidParameterException();
        }

        try {
            return Pastebin.newPaste(
                    PASTEBIN_DEV_KEY,
                    new String(Base64.encode(MatrixListFragment.getCompressedMatrix(matrix[0]), Base64.DEFAULT)),
                    PASTEBIN_TITLE
            ).paste().getKey();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
