/*
 * Android SQLite helper that defines one table of saved matrices, with name, size and creation
 * date required and the serialized data and path optional. Creation and upgrade both go through
 * createStructure, so both build the same schema.
 */
package math.matrixsolver.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    public static final String DBName = "Matrices";//DB name


    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    private void createStructure(SQLiteDatabase db){
        db.execSQL("CREATE TABLE \"Matrices\" (\n" +
                "\t\"Name\"\tTEXT NOT NULL,\n" +//matrix name
                "\t\"Size\"\tTEXT NOT NULL, \n" +//matrix size
                "\t\"CreationDate\"\tINTEGER NOT NULL, \n" +//creation date
                "\t\"Data\"\tBLOB, \n" +//serialized matrix
                "\t\"URL\"\tTEXT \n" +//path to stored matrix
                ")");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createStructure(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table before rebuilding it, so every stored matrix is
        // discarded rather than migrated.
        db.execSQL("DROP TABLE IF EXISTS Matrices");
        createStructure(db);
    }

}
