/*
 * Turns touch gestures into an ordered list of grid cells and paints them. A down event empties
 * the CellManager's drawing, and then, like each move event, adds whichever cell's hit circle
 * holds the finger. An up event ends the stroke and tells the listener, which reads the result
 * through getPattern or getPatternString. The pattern stays until the next down event or
 * clearPattern. onDraw reads that same drawing and the last touch point, so every touch event ends
 * in invalidate.
 */
package app.rallavio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.rallavio.view.cells.Cell;
import app.rallavio.view.cells.CellManager;

import java.util.List;

/**
 * A 3x3 grid of dots; the user joins dots with a finger, and the listener hears of the pattern
 * when the finger lifts.
 */
public class PatternView extends View {

    public interface OnPatternDetectedListener {
        void onPatternDetected();
    }

    /**
     * A fixed 3 by 3 grid whose drawing list is the pattern itself; the size drives every loop,
     * centre and hit test below.
     */
    private final CellManager cellManager = new CellManager(3, 3);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternDetectedListener listener;
    /**
     * The last touch point, used by onDraw for the line that trails the finger; drawing is true
     * only between a down event and an up event.
     */
    private float touchX, touchY;
    private boolean drawing;

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.WHITE);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(8);
    }

    public void setOnPatternDetectedListener(OnPatternDetectedListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the manager's own list, not a copy, so clearPattern or a new stroke also empties a
     * list obtained earlier.
     */
    public List<Cell> getPattern() {
        return cellManager.getDrawing();
    }

    /**
     * The drawn cells as their numbers 1 to 9, row by row, in the order they were drawn.
     */
    public String getPatternString() {
        StringBuilder builder = new StringBuilder();
        for (Cell cell : getPattern()) {
            // Row 1, column 2 on 3 columns gives 1*3+2+1 = 6, so a stroke down the right column
            // from the top yields "369".
            builder.append(cell.getRow() * cellManager.getColumnCount() + cell.getColumn() + 1);
        }
        return builder.toString();
    }

    public void clearPattern() {
        cellManager.clearDrawing();
        invalidate();
    }

    private float centerX(int column) {
        // Centres each column in an equal share of the width: a width of 300 and column 2 give
        // 300*2.5/3 = 250.
        return getWidth() * (column + 0.5f) / cellManager.getColumnCount();
    }

    private float centerY(int row) {
        return getHeight() * (row + 0.5f) / cellManager.getRowCount();
    }

    private float radius() {
        // The cell sizes come from integer division before dividing by 3: a 300 by 300 view gives
        // min(100, 100)/3 ≈ 33.3, the hit radius; dots are painted at a half or a quarter of it.
        return Math.min(getWidth() / cellManager.getColumnCount(), getHeight() / cellManager.getRowCount()) / 3f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                drawing = true;
                // falls through: the dot under the finger is the first one drawn
            case MotionEvent.ACTION_MOVE:
                for (int row = 0; row < cellManager.getRowCount(); row++) {
                    for (int column = 0; column < cellManager.getColumnCount(); column++) {
                        // A hit circle is a third of a cell wide on each side, so circles cannot
                        // overlap and at most one cell matches per event; passing false skips a
                        // cell that is already drawn.
                        if (Math.hypot(touchX - centerX(column), touchY - centerY(row)) < radius()) {
                            cellManager.draw(row, column, false);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                if (listener != null) {
                    listener.onPatternDetected();
                }
                break;
        }
        invalidate();
        // Returning true claims the gesture, so the view keeps getting its later move and up
        // events.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<Cell> pattern = getPattern();
        for (int i = 0; i < pattern.size(); i++) {
            Cell cell = pattern.get(i);
            float x = centerX(cell.getColumn()), y = centerY(cell.getRow());
            // Each cell joins the next one; only the last cell gets a line to the finger, and only
            // while the stroke is still going on.
            if (i + 1 < pattern.size()) {
                canvas.drawLine(x, y, centerX(pattern.get(i + 1).getColumn()), centerY(pattern.get(i + 1).getRow()), linePaint);
            } else if (drawing) {
                canvas.drawLine(x, y, touchX, touchY, linePaint);
            }
        }
        // Dots are painted after the lines so they sit on top; drawn cells get twice the dot size
        // of the others.
        for (int row = 0; row < cellManager.getRowCount(); row++) {
            for (int column = 0; column < cellManager.getColumnCount(); column++) {
                float dot = cellManager.isDrawn(row, column) ? radius() / 2 : radius() / 4;
                canvas.drawCircle(centerX(column), centerY(row), dot, dotPaint);
            }
        }
    }
}
