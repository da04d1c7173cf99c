package app.rallavio.view.cells;

/**
 * This is an interface that controls the logic of a grid of cells
 * @param <T> the cell type
 */
public interface Manager<T>
{
    int getSize();
    int getRowCount();
    int getColumnCount();
    void clear();
    void clearDrawing();
    T get(int row, int column);
    boolean isDrawn(int row, int column);
    void draw(int row, int column, boolean redraw);
    /**
     * Overloads of isDrawn and draw that take the cell itself rather than its row and column.
     */
    boolean isDrawn(T cell);
    void draw(T cell, boolean redraw);
}
