/*
 * Holds the fixed row and column of one grid dot; it has no equals override, so CellManager's
 * contains check matches only the same instance.
 */
package app.rallavio.view.cells;

/**
 * One dot of the pattern grid.
 */
public class Cell {

    private final int row;
    private final int column;

    public Cell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}
