/*
 * Draws the board and takes moves, working entirely through shared static state: it reads
 * GomokuMain's bitmaps, paints and cell sizes and GameBoard's cells, last move, state and winning
 * line. A finger lift passes its pixel position to GameBoard.playAt, and every touch event
 * triggers a redraw. The grid size and the context are static too, so the activity and this view
 * share them.
 */
package com.bradezo.gamespack;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GomokuView extends View {

    /**
     * GomokuMain overwrites these from stored preferences before it scales bitmaps. onDraw's loops
     * and the cell size both depend on them.
     */
    public static int rowCount = 10, colCount = 7; // Default is 10 x 7.
    /**
     * Holds the context of the most recently constructed view. GomokuMain uses it to create its
     * sound players. After release it is null, so getAppContext returns null.
     */
    public static Context appContext = null;
    public static Context getAppContext() {
        return appContext;
    }
    Paint linePaint; // Paint object for win line.
    /**
     * Set only around the playAt call, so a move cannot start while another is being handled.
     */
    boolean touchBusy = false;


    public GomokuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        linePaint = new Paint();
    }

    public void release() {
        appContext = null;
        linePaint = null;
    }

    /**
     * Draws the board, the grid, the stones, the last-move highlight and the winning line.
     *
     * @param canvas Provided by OS.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // A NullPointerException from any shared field is caught below. The rest of that frame is
        // then skipped instead of crashing the app.
        try {
            canvas.drawBitmap(GomokuMain.boardBackground, 0, 0, null);
            // Draw the grid lines in each direction.
            for (int i = 0; i < colCount + 1; i++) {
                canvas.drawLine(i * GomokuMain.cellWidth, 0, i * GomokuMain.cellWidth,
                                (GomokuMain.cellHeight * rowCount), GomokuMain.gridPaint);
                canvas.drawLine((i * GomokuMain.cellWidth) + 1, 0, (i * GomokuMain.cellWidth) + 1,
                                (GomokuMain.cellHeight * rowCount), GomokuMain.gridShadowPaint);
            }
            // Horizontal lines span the whole view width, while vertical lines stop at rowCount *
            // cellHeight.
            for (int i = 0; i < rowCount + 1; i++) {
                canvas.drawLine(0, i * GomokuMain.cellHeight, this.getWidth(), i * GomokuMain.cellHeight,
                                GomokuMain.gridPaint);
                canvas.drawLine(0, (i * GomokuMain.cellHeight) + 1, this.getWidth(),
                                (i * GomokuMain.cellHeight) + 1, GomokuMain.gridShadowPaint);
            }
            // Last highlight; bottom, right, top, left.
            canvas.drawLine(((GameBoard.lastX - 1) * GomokuMain.cellWidth),
                            (GameBoard.lastY * GomokuMain.cellHeight) + 1,
                            GameBoard.lastX * GomokuMain.cellWidth,
                            (GameBoard.lastY * GomokuMain.cellHeight) + 1, GomokuMain.highlightPaint);
            // Cells are 1-based, so cell x covers pixels (x - 1) * w to x * w. For example, lastX
            // 3 with w 72 spans 144 to 216, and the four lines outline that cell.
            canvas.drawLine((GameBoard.lastX * GomokuMain.cellWidth) + 1,
                            ((GameBoard.lastY - 1) * GomokuMain.cellHeight),
                            (GameBoard.lastX * GomokuMain.cellWidth) + 1,
                            (GameBoard.lastY * GomokuMain.cellHeight), GomokuMain.highlightPaint);
            canvas.drawLine(((GameBoard.lastX - 1) * GomokuMain.cellWidth),
                            ((GameBoard.lastY - 1) * GomokuMain.cellHeight) + 1,
                            GameBoard.lastX * GomokuMain.cellWidth,
                            ((GameBoard.lastY - 1) * GomokuMain.cellHeight) + 1, GomokuMain.highlightPaint);
            canvas.drawLine(((GameBoard.lastX - 1) * GomokuMain.cellWidth) + 1,
                            ((GameBoard.lastY - 1) * GomokuMain.cellHeight),
                            ((GameBoard.lastX - 1) * GomokuMain.cellWidth) + 1,
                            (GameBoard.lastY * GomokuMain.cellHeight), GomokuMain.highlightPaint);

            // Cells are indexed from 1, and index 0 of the third dimension holds the owner: 1
            // draws a black stone and 2 a white one. Any other value leaves the cell empty. Each
            // stone bitmap is placed at its cell's top-left corner.
            for (int i = 1; i < colCount + 1; i++) // Column--1st counter.
                for (int j = 1; j < rowCount + 1; j++) // Row--2nd counter.
                {
                    if (GameBoard.cells[i][j][0] == 1) {
                        canvas.drawBitmap(GomokuMain.blackStone, ((i - 1) * GomokuMain.cellWidth),
                                          ((j - 1) * GomokuMain.cellHeight), null);
                    }
                    if (GameBoard.cells[i][j][0] == 2) {
                        canvas.drawBitmap(GomokuMain.whiteStone, ((i - 1) * GomokuMain.cellWidth),
                                          ((j - 1) * GomokuMain.cellHeight), null);
                    }
                }
            // State 1 means the game is won.
            if (GameBoard.state == 1) {
                // winLine holds five 1-based cells, and the four segments join their centres. A
                // centre x is (col - 1) * w + w / 2, e.g. col 4 and w 72 give 252.
                linePaint.setColor(Color.RED);
                linePaint.setStrokeWidth(10);
                int cellWidth = GomokuMain.cellWidth;
                int cellHeight = GomokuMain.cellHeight;
                // Winning line.
                canvas.drawLine(((GameBoard.winLine[0][0] - 1) * cellWidth) + cellWidth / 2,
                                ((GameBoard.winLine[0][1] - 1) * cellHeight) + cellHeight / 2,
                                ((GameBoard.winLine[1][0] - 1) * cellWidth) + cellWidth / 2,
                                ((GameBoard.winLine[1][1] - 1) * cellHeight) + cellHeight / 2, linePaint);
                canvas.drawLine(((GameBoard.winLine[1][0] - 1) * cellWidth) + cellWidth / 2,
                                ((GameBoard.winLine[1][1] - 1) * cellHeight) + cellHeight / 2,
                                ((GameBoard.winLine[2][0] - 1) * cellWidth) + cellWidth / 2,
                                ((GameBoard.winLine[2][1] - 1) * cellHeight) + cellHeight / 2, linePaint);
                canvas.drawLine(((GameBoard.winLine[2][0] - 1) * cellWidth) + cellWidth / 2,
                                ((GameBoard.winLine[2][1] - 1) * cellHeight) + cellHeight / 2,
                                ((GameBoard.winLine[3][0] - 1) * cellWidth) + cellWidth / 2,
                                ((GameBoard.winLine[3][1] - 1) * cellHeight) + cellHeight / 2, linePaint);
                canvas.drawLine(((GameBoard.winLine[3][0] - 1) * cellWidth) + cellWidth / 2,
                                ((GameBoard.winLine[3][1] - 1) * cellHeight) + cellHeight / 2,
                                ((GameBoard.winLine[4][0] - 1) * cellWidth) + cellWidth / 2,
                                ((GameBoard.winLine[4][1] - 1) * cellHeight) + cellHeight / 2, linePaint);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    } // onDraw().

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP plays a move, so each tap counts once. Returning true for every action
        // keeps the rest of the gesture coming to this view.
        int action = event.getAction();
        int eventX = (int) event.getX(), eventY = (int) event.getY();
        if (action == MotionEvent.ACTION_UP) {
            // State 1 means the game is won; no more moves then.
            if (!touchBusy && GameBoard.state != 1) {
                touchBusy = true;
                // Receives raw view pixels truncated to int, not cell indices.
                GameBoard.playAt(eventX, eventY);
                touchBusy = false;
            }
        }
        // Runs for every touch event, not only for moves, so each event repaints the board.
        invalidate();
        return true;
    }

} // GomokuView
