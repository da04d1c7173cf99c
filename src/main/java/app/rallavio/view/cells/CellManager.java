package app.rallavio.view.cells;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of cells and the drawing made over it, in the order the cells were drawn.
 */
public class CellManager implements Manager<Cell> {

    private final int rows;
    private final int columns;
    private Cell[][] cells;
    private final List<Cell> drawing = new ArrayList<>();

    public CellManager(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
        clear();
    }

    @Override
    public int getSize() {
        return rows * columns;
    }

    @Override
    public int getRowCount() {
        return rows;
    }

    @Override
    public int getColumnCount() {
        return columns;
    }

    /**
     * Makes a new grid and empties the drawing.
     */
    @Override
    public void clear() {
        cells = new Cell[rows][columns];
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                cells[row][column] = new Cell(row, column);
            }
        }
        clearDrawing();
    }

    @Override
    public void clearDrawing() {
        drawing.clear();
    }

    @Override
    public Cell get(int row, int column) {
        return cells[row][column];
    }

    @Override
    public boolean isDrawn(int row, int column) {
        return isDrawn(get(row, column));
    }

    @Override
    public void draw(int row, int column, boolean redraw) {
        draw(get(row, column), redraw);
    }

    @Override
    public boolean isDrawn(Cell cell) {
        return drawing.contains(cell);
    }

    /**
     * Adds the cell to the drawing; a cell already drawn is added again only when redraw is true.
     */
    @Override
    public void draw(Cell cell, boolean redraw) {
        if (redraw || !isDrawn(cell)) {
            drawing.add(cell);
        }
    }

    public List<Cell> getDrawing() {
        return drawing;
    }
}
