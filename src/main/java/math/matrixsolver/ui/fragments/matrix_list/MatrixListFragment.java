/*
 * Lists the matrices saved in the local SQLite table Matrices, and saves the matrix passed in this
 * fragment's arguments. The floating button offers three targets. localSave stores a compressed
 * blob, networkSave uploads to Pastebin and stores the returned key, and fileSave hands off to the
 * host activity. Matrices travel as Gson JSON of BigFraction[][] compressed by ByteCompressor, and
 * as Base64 of that for Pastebin. Each database access opens its own DBHelper connection and
 * closes it afterwards. Tapping an entry loads its matrix on a background thread and gives it to
 * the host's TransactionManager.
 */
package math.matrixsolver.ui.fragments.matrix_list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.kiprobinson.bigfraction.BigFraction;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import math.matrixsolver.ByteCompressor;
import math.matrixsolver.R;
import math.matrixsolver.data.ItemMatrixData;
import math.matrixsolver.db.DBHelper;
import math.matrixsolver.ui.activities.QRShowActivity;
import math.matrixsolver.ui.activities.TransactionManager;
import math.matrixsolver.ui.fragments.KeyboardFragment;

public class MatrixListFragment extends Fragment implements OnItemListener {
    /**
     * Built in onViewCreated, so addItem and deleteItem work only after the view exists.
     */
    private SavedMatrixAdapter adapter;

    public static MatrixListFragment newInstance(Bundle arguments) {
        MatrixListFragment fragment = new MatrixListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public MatrixListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_matrix_list, container, false);
    }

    /**
     * Serialises with Gson's default mapping. matrixFromJSON reads the same form back.
     */
    public static String matrixToJSON(BigFraction[][] matrix) {
        Gson gson = new Gson();
        return gson.toJson(matrix);
    }

    /**
     * Steps are JSON, then its bytes in the platform default charset, then ByteCompressor. On
     * IOException the result is an empty array, not null.
     */
    public static byte[] getCompressedMatrix(BigFraction[][] matrix) {
        byte[] result;
        try {
            result = ByteCompressor.compressBytes(matrixToJSON(matrix).getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            result = new byte[]{};
        }
        return result;
    }

    static BigFraction[][] matrixFromJSON(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, BigFraction[][].class);
    }

    /**
     * Inverse of getCompressedMatrix. The decompressed bytes are read with the default charset,
     * and an IOException gives null.
     */
    public static BigFraction[][] matrixFromBytes(byte[] matrixBytes) {
        BigFraction[][] fromJSON;
        try {
            String decompressedMatrix = new String(ByteCompressor.decompressBytes(matrixBytes));
            fromJSON = matrixFromJSON(decompressedMatrix);
        } catch (IOException e) {
            e.printStackTrace();
            fromJSON = null;
        }
        return fromJSON;
    }
    /**
     * The three buttons map to localSave, networkSave and fileSave. Each of them returns early
     * when the arguments hold no matrix.
     */
    private void showSaveDialog() {
        Context context = getContext();
        if (context == null)
            return;
        new AlertDialog.Builder(context)
                .setTitle(R.string.matrix_save_title)
                .setMessage(R.string.matrix_save_message)
                .setPositiveButton(R.string.matrix_save_positive,
                        (dialog, which) -> {
                            localSave();
                            dialog.dismiss();
                        })
                .setNeutralButton(R.string.matrix_save_network,
                        (dialog, which) -> {
                            networkSave();
                            dialog.dismiss();
                        })
                .setNegativeButton(R.string.matrix_save_file,
                        (dialog, which) -> {
                            fileSave();
                            dialog.dismiss();
                        })
                .setCancelable(true)
                .create()
                .show();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        // The saved list is read from the database on the UI thread each time the view is created.
        // requireNonNull throws if the fragment has no activity.
        adapter = new SavedMatrixAdapter(Objects.requireNonNull(this.getActivity()), getAvailableMatrix());
        adapter.setOnItemListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        FloatingActionButton button = view.findViewById(R.id.float_button);
        button.setOnClickListener(v -> showSaveDialog());
    }

    /**
     * The adapter appends at the end, so the new row sits at count minus one. With three rows
     * before, it lands at position 3.
     */
    private void addItem(ItemMatrixData data) {
        adapter.addItem(data);
        adapter.notifyItemInserted(adapter.getItemCount() - 1);
    }

    /**
     * Removes the entry from the data first, then reports that position, so the rows after it move
     * up by one.
     */
    private void deleteItem(int index) {
        adapter.deleteItem(index);
        adapter.notifyItemRemoved(index);
    }
    private void networkSave() {
        BigFraction[][] matrix = getMatrix();
        if (matrix == null)
            return;

        // The upload runs off the UI thread, and its key comes back on it. A null key means the
        // upload failed for any reason.
        new PastebinUploadTask() {
            @Override
            protected void onPostExecute(String key) {
                // The upload may finish after the fragment has left its activity, and
                // saveMatrixToDB needs its context.
                if (!isAdded())
                    return;
                if (key != null)
                    saveMatrixToDB(matrix,false, key);
                else
                    Toast.makeText(getContext(), "Нет подключения к Интернету", Toast.LENGTH_SHORT).show();
            }
        }.execute(matrix);
    }

    /**
     * Opens a new helper on the database named MatrixDB at schema version 4. Every caller in this
     * class closes the returned database when done.
     */
    private SQLiteDatabase initDB() {

        DBHelper mDatabaseHelper = new DBHelper(getContext(), "MatrixDB", null, 4);
        return mDatabaseHelper.getWritableDatabase();
    }
    /**
     * Asks for a name, then inserts a row. With compress true, the Data column gets the blob and
     * URL is left unbound, so it is NULL. Otherwise URL gets link, Data stays NULL, and the QR
     * screen opens for the link. The readers depend on that split: a NULL URL marks a local entry,
     * and a non-null Data blob is decoded without a download.
     */
    public void saveMatrixToDB(final BigFraction[][] matrix, final boolean compress, final String link) {
        final SQLiteDatabase database = initDB();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.save_matrix_title);
        builder.setMessage(R.string.save_matrix_msg);
        final EditText input = new EditText(getContext());
        input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        input.setMaxLines(1);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        builder.setView(input);
        builder.setPositiveButton(R.string.showcase_dismiss, (dialog, which) -> {
            // The five placeholders fill the columns in the table's own order: name, size text,
            // creation time in milliseconds, data blob, URL.
            final String INSERT = "INSERT INTO "+"\"Matrices\" VALUES (?,?,?,?,?)";
            SQLiteStatement statement = database.compileStatement(INSERT);
            statement.clearBindings();
            statement.bindString(1, input.getText().toString());
            // The size text is built from the column count of the first row.
            statement.bindString(2, KeyboardFragment.formatMatrixSize(matrix[0].length));
            statement.bindLong(3, System.currentTimeMillis());

            // local matrices keep the compressed data, network ones only the paste key
            if (compress)
                statement.bindBlob(4, getCompressedMatrix(matrix));
            else {
                statement.bindString(5, link);
                Intent intent = new Intent(getActivity(), QRShowActivity.class);
                intent.putExtra("qrData", link);
                intent.putExtra("isLink",true);
                startActivity(intent);
            }
            statement.executeInsert();
            statement.close();
            // Reads the last row back, so the list gets the rowid SQLite assigned to the new row.
            addItem(getItemDataAtLast());
        });

        // Runs after the positive button's work too, so the database is closed however the dialog
        // ends.
        builder.setOnDismissListener(dialog -> database.close());
        builder.create().show();
    }

    /**
     * Saves with compression and no link, so the row counts as a local entry.
     */
    private void localSave() {
        BigFraction[][] matrix = getMatrix();
        if (matrix == null)
            return;
        saveMatrixToDB(matrix, true, null);
    }
    /**
     * The matrix is not used here. The check only stops saving when the arguments hold none.
     */
    private void fileSave() {
        if(getMatrix()==null) return;
        FragmentActivity activity = getActivity();
        if (!(activity instanceof TransactionManager))
            return;

        TransactionManager transaction = (TransactionManager) activity;

        transaction.startSavingToFile();
    }
    /**
     * The last ItemMatrixData argument is true when URL is NULL, which marks a locally stored
     * matrix. Dates are formatted from the stored milliseconds in the device's default locale.
     */
    private List<ItemMatrixData> getAvailableMatrix() {
        List<ItemMatrixData> data = new ArrayList<>();

        SQLiteDatabase database = initDB();
        Cursor cursor = database.rawQuery("SELECT rowid, Name, Size, CreationDate, URL FROM Matrices", null);

        if (cursor.moveToFirst())
            do data.add(new ItemMatrixData(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    DateFormat.getDateTimeInstance().format(new Date(cursor.getLong(3))),
                    cursor.getString(4) == null
            ));
            while (cursor.moveToNext());

        cursor.close();
        database.close();

        return data;
    }
    /**
     * Builds the same item as getAvailableMatrix, but from the last row only. It returns null when
     * the table is empty.
     */
    private ItemMatrixData getItemDataAtLast(){
        SQLiteDatabase database = initDB();
        Cursor cursor = database.rawQuery("SELECT rowid, Name, Size, CreationDate, URL FROM Matrices", null);
        ItemMatrixData item = null;
        if (cursor.moveToLast())
            item =new ItemMatrixData(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    DateFormat.getDateTimeInstance().format(new Date(cursor.getLong(3))),
                    cursor.getString(4) == null);
        cursor.close();
        database.close();
        return item;
    }
    public static BigFraction[][] matrixFromPastebin(Context context, String url) {
        String data = null;

        try {
            // Blocks until the download ends, so callers run it off the UI thread. Interruption or
            // failure leaves data null.
            data = (new PastebinGetTask()).execute(url).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (data == null)
            return null;

        // The paste holds Base64 of the compressed JSON written by PastebinUploadTask, so it is
        // turned back into bytes first.
        byte[] matrixBytes = Base64.decode(data, Base64.DEFAULT);
        return matrixFromBytes(matrixBytes);
    }
    @Override
    public void onClick(ItemMatrixData data) {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof TransactionManager))
            return;

        TransactionManager transaction = (TransactionManager) activity;

        // A network item is fetched, so loading runs off the UI thread. The matrix is handed on only
        // while this list is still shown.
        new Thread(() -> {
            BigFraction[][] matrix = loadMatrix(data);
            activity.runOnUiThread(() -> { if (isResumed()) transaction.loadMatrix(matrix); });
        }).start();
    }

    /**
     * Rebuilds the matrix from the arguments. Length gives the row count, and row i is a string
     * array under the key Matrix followed by i, each cell parsed by BigFraction. For example,
     * Length 2 with Matrix0 {"1","2"} and Matrix1 {"3","4"} gives a 2×2 matrix. A missing Length
     * gives an empty array, not null, and a missing row stays null.
     */
    private BigFraction[][] getMatrix() {
        Bundle args = getArguments();

        if (args == null)
            return null;

        int length = args.getInt("Length");
        BigFraction[][] matrix = new BigFraction[length][];
        for (int i = 0; i < length; i++) {

            // Locale.ENGLISH keeps the digits in the key ASCII whatever the device locale.
            String[] row = args.getStringArray(String.format(Locale.ENGLISH,"Matrix%d", i));

            if (row != null) {
                matrix[i] = new BigFraction[row.length];
                for (int j = 0; j < row.length; j++) {
                    matrix[i][j] = new BigFraction(row[j]);
                }
            }
        }
        return matrix;
    }

    /**
     * Returns an empty matrix when no row has this rowid. A row with a Data blob is decoded
     * locally; otherwise its URL value is fetched through matrixFromPastebin, which blocks. That
     * is why onClick calls this on its own thread.
     */
    private BigFraction[][] loadMatrix(ItemMatrixData data) {
        BigFraction[][] matrix = new BigFraction[0][];
        SQLiteDatabase database = initDB();

        Cursor cursor = database.rawQuery("SELECT Data, URL FROM Matrices WHERE rowid="+data.getRowId(), null);

        if (cursor != null && cursor.moveToFirst()) {
            matrix = cursor.getBlob(0) != null
                    ? matrixFromBytes(cursor.getBlob(0))
                    : matrixFromPastebin(getContext(), cursor.getString(1));
        }
        if (cursor != null)
            cursor.close();

        database.close();

        return matrix;
    }
}
