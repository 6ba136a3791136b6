/*
 * Immutable record of one saved matrix as the file manager lists it: its row id, its name, size
 * and date as display text, and whether it is stored locally. The constructor sets every field
 * once, and the getters only read them back.
 */
package math.matrixsolver.data;

/**
 * One saved row of the Matrices table, as the file manager lists it.
 */
public class ItemMatrixData {
    private final int rowId;
    private final String name;
    private final String size;
    private final String date;
    private final boolean local;

    public ItemMatrixData(int rowId, String name, String size, String date, boolean local) {
        this.rowId = rowId;
        this.name = name;
        this.size = size;
        this.date = date;
        this.local = local;
    }

    public int getRowId() {
        return rowId;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public String getDate() {
        return date;
    }

    public boolean isLocal() {
        return local;
    }
}
