/*
 * Runs a Simon Says board view: onDraw paints a black background, the level label and every cell
 * through drawCell, which shows a centred win or game-over image instead once the game has ended.
 * In the START state, a finger lift is turned into the static selectedRow and selectedCol, and
 * StepHandler.checkTap compares them with the next entry of RepeatMain.sequence. A correct tap
 * marks the cell CORRECT, advances stepIndex and schedules a 100 ms timer. That timer posts a
 * message to the shared handler, whose handleMessage turns the cell face up again and declares a
 * win when the sequence is done. A wrong tap sets GAME_OVER and clears active. All game state
 * lives in static fields of RepeatMain and this class.
 */
package com.bradezo.gamespack;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.bradezo.framework_library.ScreenUtils;

import java.util.Timer;
import java.util.TimerTask;

/*
 * Simon Says
 *
 * Main view
 *
 * If system is in start state, monitor user taps.  If tap is correct, move to next step.  if not, advance
 * to game over sequence.
 */

public class RepeatView extends View {
    /**
     * Cleared by a wrong tap; while it is false, checkTap skips the sequence check but still
     * redraws the board.
     */
    public static boolean active = true;
    public static Context appContext;
    /**
     * Row and column of the latest tap, written by onTouchEvent just before checkTap reads them.
     */
    static int selectedCol;
    static int selectedRow;
    /**
     * Shared by all instances; each new view replaces it with a handler bound to the looper of the
     * thread that builds the view, and timer tasks post through whichever one is current.
     */
    private static com.bradezo.gamespack.RepeatView.StepHandler handler;

    /**
     * Guards the post from the timer thread and the cell reset in handleMessage.
     */
    private static final Object lock = new Object();

    public RepeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        handler = new com.bradezo.gamespack.RepeatView.StepHandler();
    }

    /*
     * Draw given cell.
     */
    private void drawCell(Canvas canvas, int col, int row) {
        int width = RepeatMain.cellWidth;
        int height = RepeatMain.cellHeight;

        // Pixel origin of the cell relative to the board; boardTop is added when drawing, so row 0
        // starts right under the level text.
        int x = col * width;
        int y = row * height;

        try {
            // If you have won or lost connect a bitmap saying so
            if (RepeatMain.state == RepeatMain.GameState.WIN) {
                // Centres the win image on the screen, e.g. a 1080 px wide screen and a 600 px
                // wide image give winx = (1080 - 600) / 2 = 240; each cell call draws it at that
                // same spot.
                int winx = (ScreenUtils.getMetrics().widthPixels - AppState.winBitmap.getWidth()) / 2;
                int winy = (ScreenUtils.getMetrics().heightPixels - AppState.winBitmap.getHeight()) / 2;

                canvas.drawBitmap(AppState.winBitmap, winx, winy, null);
            } else if (RepeatMain.state == RepeatMain.GameState.GAME_OVER) {
                int winx = (ScreenUtils.getMetrics().widthPixels - AppState.gameOverBitmap.getWidth()) / 2;
                int winy = (ScreenUtils.getMetrics().heightPixels - AppState.gameOverBitmap.getHeight()) / 2;

                canvas.drawBitmap(AppState.gameOverBitmap, winx, winy, null);
            } else { // Regular drawing scenario
                // In narrow cells the images go at the left edge; in wide cells they shift right
                // by half the surplus, e.g. width 200 and height 160 give (200 - 160) / 2 = 20 px.
                // The marker is drawn before the face so the face lies on top.
                if (RepeatMain.cellWidth < RepeatMain.cellHeight) {
                    if (RepeatMain.cells[row][col] == RepeatMain.CellState.CORRECT) {
                        canvas.drawBitmap(RepeatMain.correctBitmap, x, RepeatMain.boardTop + y, null);
                    } else if (RepeatMain.cells[row][col] == RepeatMain.CellState.INCORRECT) {
                        canvas.drawBitmap(RepeatMain.incorrectBitmap, x, RepeatMain.boardTop + y, null);
                    }

                    // The face is drawn an eighth of the cell height below the marker's top edge.
                    canvas.drawBitmap(RepeatMain.faceBitmaps[row][col], x, RepeatMain.boardTop
                            + y + (height / 8), null);
                } else {
                    if (RepeatMain.cells[row][col] == RepeatMain.CellState.CORRECT) {
                        canvas.drawBitmap(RepeatMain.correctBitmap, x + (width - height) / 2, RepeatMain.boardTop + y, null);
                    } else if (RepeatMain.cells[row][col] == RepeatMain.CellState.INCORRECT) {
                        canvas.drawBitmap(RepeatMain.incorrectBitmap, x + (width - height) / 2, RepeatMain.boardTop + y, null);
                    }

                    canvas.drawBitmap(RepeatMain.faceBitmaps[row][col], x + (width - height) / 2, RepeatMain.boardTop
                            + y + (height / 8), null);
                }
            }
        } catch (NullPointerException e) {
            // A missing bitmap or cell array leaves this cell undrawn rather than stopping the
            // whole frame.
            Log.d("Error", "Ups");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null)
            return;

        try {
            // Clears the frame; the label shows level + 1, so level 0 reads "Level: 1", with its
            // baseline 3 px above the board.
            canvas.drawColor(Color.BLACK);

            // Level indicator at top

            canvas.drawText("Level: " + (RepeatMain.level + 1), 0, RepeatMain.boardTop - 3,
                    RepeatMain.textPaint);

            // Board cells
            for (int row = 0; row < RepeatMain.rowCount; row++) {
                for (int column = 0; column < RepeatMain.columnCount; column++) {
                    drawCell(canvas, column, row);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps count only in the START state; in other states events are still consumed but change
        // nothing.
        if (RepeatMain.state == RepeatMain.GameState.START) {
            int action = event.getAction();
            int x = (int) event.getX();
            // Y is made relative to the board top so that it maps straight onto rows.
            int y = (int) event.getY() - RepeatMain.boardTop;

            switch (action) {
                case MotionEvent.ACTION_UP:
                    try {
                        // Mark cell user tapped
                        // A tap above the board gives a negative row, not row 0.
                        selectedRow = Math.floorDiv(y, RepeatMain.cellHeight);
                        // Column from the tap, e.g. x = 250 with cellWidth 120 gives column 2.
                        selectedCol = x / RepeatMain.cellWidth;

                        // Check if tap was correct
                        StepHandler.checkTap();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        // Ignored
                    }

                    // Redraws so the CORRECT mark or the game-over image appears right after the
                    // tap.
                    invalidate();
                    break;
            }
        }

        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view so that ACTION_UP arrives.
        return true;
    }

    static class StepHandler extends Handler {
        public static void checkTap() {
            try {
                if (active) {
                    // Get next cell as defined in sequence
                    int row = RepeatMain.sequence[RepeatMain.stepIndex].x;
                    int col = RepeatMain.sequence[RepeatMain.stepIndex].y;

                    // Check if tap matches
                    if (row == selectedRow && col == selectedCol) {
                        // stepIndex advances at once, but the win check waits for handleMessage,
                        // so the CORRECT mark stays visible for about 100 ms before a win shows.
                        RepeatMain.stepIndex++;
                        RepeatMain.cells[selectedRow][selectedCol] = RepeatMain.CellState.CORRECT;
                        // Copies are taken now because a later tap may overwrite selectedRow and
                        // selectedCol before the timer fires.
                        final int tappedRow = selectedRow, tappedCol = selectedCol;

                        // The timer thread only posts a message, with the tapped cell; the cell
                        // change happens in handleMessage on the handler's thread.
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    synchronized (RepeatView.lock) {
                                        handler.sendMessage(handler.obtainMessage(0, tappedRow, tappedCol));
                                    }
                                } catch (Exception e) {

                                }
                            }
                        };

                        // A new non-daemon timer is created for each correct tap and fires once
                        // after 100 ms.
                        Timer timer = new Timer(false);
                        timer.schedule(timerTask, 100);
                    } else {
                        // Game over if tap doesn't match
                        RepeatMain.state = RepeatMain.GameState.GAME_OVER;
                        RepeatView.active = false;
                        // Resetting stepIndex makes the next round start from the first sequence
                        // entry.
                        RepeatMain.stepIndex = 0;
                    }
                }

                // Refresh board
                RepeatMain.view.invalidate();
            } catch (Exception e) {

            }
        }

        /*
         * Timer callout.
         */
        @Override
        public void handleMessage(Message msg) {
            synchronized (lock) {
                // Restore cell to face up
                RepeatMain.cells[msg.arg1][msg.arg2] = RepeatMain.CellState.FACE;
                RepeatMain.view.invalidate();

                // Win if at end of sequence
                if (RepeatMain.stepIndex == RepeatMain.levelLengths[RepeatMain.level]) {
                    RepeatMain.state = RepeatMain.GameState.WIN;
                    RepeatMain.stepIndex = 0;
                }
            }
        }
    }
}
