/*
 * Draws the pairs memory board from MemoryMain's static arrays and turns touches into picks. A
 * first tap on a face-down cell shows it. A second tap counts a try, sets matched if both cells
 * share a face index, and starts a one-second timer. The timer thread posts to MemoryHandler,
 * which, under the shared lock, hides a matched pair and lowers tilesRemaining by two, or turns an
 * unmatched pair back down. MemoryMain's ticker then sees tilesRemaining reach zero.
 */
package com.bradezo.gamespack;

import static com.bradezo.gamespack.MemoryMain.*;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class MemoryView extends View {
	private static final Object lock = new Object();
    private MemoryHandler handler;
    Timer timer;
    TimerTask hideTask;
    /**
     * Picks are packed as (row << 8) + col, or -1 for none. Row 2, column 4 gives 516, which >> 8
     * decodes to 2 and & 255 decodes to 4.
     */
    private static int firstPick = -1;
    private static int secondPick = -1;
    /**
     * Set by the second pick when both faces match, and cleared by resolvePair.
     */
    static boolean matched;

    public MemoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        handler = new MemoryHandler();
        resetSelection();
    }


    /**
     * The cell at (col, row) starts at col * tileWidth and row * tileHeight, below topOffset. A
     * FACE image sits an eighth of a tile lower, and a NON_VISIBLE cell draws nothing over the
     * black background.
     */
    private void drawTile(Canvas g, int col, int row) {
        int left = col * tileWidth;
        int top = row * tileHeight;
        try {
            switch (tiles[row][col]) {
            case SHIRT:
                g.drawBitmap(shirtBitmap, left, top + topOffset, null);
                break;
            case FACE:
            	if (tileWidth < tileHeight){
            		 g.drawBitmap(faceBitmaps[tileIds[row][col]], left, top + topOffset + (tileHeight / 8), null);
            	}else{
            	    // On wide tiles the face is as wide as the tile is tall, so it is shifted
            	    // right by half the spare width: (300 - 200) / 2 = 50.
            	    g.drawBitmap(faceBitmaps[tileIds[row][col]], left + (tileWidth - tileHeight)/2, top + topOffset + (tileHeight / 8), null);
            	}
                break;
          }
        } catch (NullPointerException ex) {
            Log.d("Error", "Ups");
        }
    }


    public void resetSelection() {
        firstPick = -1;
        secondPick = -1;
        state = GameState.PLAY;
    }


    /**
     * Called from releaseAndFinish. A hide task that is already running then hits the null
     * handler, and its catch discards the message.
     */
    public void stopTimers() {
        handler = null;
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
           return;
        }

        try {
            canvas.drawColor(Color.BLACK);
            String status = "Tries: " + tries + "  Level: " + (level + 1);
            // Best is shown only once bestScores holds a non-zero value for this level.
            if (bestScores[level] != 0){
               status = status + "  Best: " + bestScores[level];
            }
     
            canvas.drawText(status, 0, topOffset - 3, paint);
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < columns; col++) {
                    drawTile(canvas, col, row);
                }
            }
        } catch (Exception ex) {
        }
    }

    static class MemoryHandler extends Handler {

        /**
         * On a match, both cells are hidden and tilesRemaining drops by 2. A full unmatched pair
         * is turned face down again, and a lone first pick is kept.
         */
        public static void resolvePair() {
            try {
                if (matched) {
                    matched = false;
                    tiles[firstPick >> 8][firstPick & 255] = TileState.NON_VISIBLE;
                    tiles[secondPick >> 8][secondPick & 255] = TileState.NON_VISIBLE;
                    secondPick = -1;
                    firstPick = -1;
                    tilesRemaining = tilesRemaining - 2;
                } else {
                    if ((firstPick != -1) && (secondPick != -1)) {
                        tiles[firstPick >> 8][firstPick & 255] = TileState.SHIRT;
                        tiles[secondPick >> 8][secondPick & 255] = TileState.SHIRT;
                        secondPick = -1;
                        firstPick = -1;
                    }
                }
                board.invalidate();
            } catch (Exception ex) {
            }
        }

        /**
         * The handler was created on the thread that built the view, so resolvePair changes the
         * tiles and redraws there, not on the timer thread.
         */
        @Override
        public void handleMessage(Message msg) {
            synchronized (lock) {
                resolvePair();
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int col = 0;
        int row = 0;
        int row2 = 0;
        int col2 = 0;
        int xMouse = (int) event.getX();
        int yMouse = (int) event.getY() - topOffset;

        // A tap on the status bar (above the board) picks no tile.
        if (action == MotionEvent.ACTION_UP && yMouse >= 0) {
            try {
                // Only face-down cells count. Taps on shown or removed tiles do nothing, and taps
                // past the arrays are dropped by the catch.
                if (tiles[yMouse / tileHeight][xMouse / tileWidth] == TileState.SHIRT) {
                    //Two Tiles Selected - confirm selection, reset selection and begin a new one
                    if ((firstPick != -1) && (secondPick != -1)) {
                        // A tap while a pair is showing resolves it now. The pending timer message
                        // then finds at most a lone first pick, or the next pair's timer cancels it.
                        MemoryHandler.resolvePair();
                    }

                    if (firstPick == -1) {
                        col = xMouse / tileWidth;
                        row = yMouse / tileHeight;
                        firstPick = (row << 8) + col;
                        tiles[yMouse / tileHeight][xMouse / tileWidth] = TileState.FACE;
                    } else {
                        if (secondPick == -1) {
                            col2 = xMouse / tileWidth;
                            row2 = yMouse / tileHeight;
                            secondPick = (row2 << 8) + col2;
                            if (firstPick != secondPick) {
                                // A try is counted once per revealed pair.
                                tries++;
                                tiles[yMouse / tileHeight][xMouse / tileWidth] = TileState.FACE;
                                if (tileIds[firstPick >> 8][firstPick & 255] == tileIds[secondPick >> 8][secondPick & 255]) {
                                    matched = true;
                                }
                                hideTask = new TimerTask() {
                                    public void run() {
                                        try {
                                            synchronized (lock) {
                                                handler.sendEmptyMessage(0);
                                            }
                                        } catch (Exception ex) {
                                        }
                                    }
                                };

                                // The last pair's timer is cancelled first, so its message cannot
                                // resolve this pair early and its thread does not linger.
                                if (timer != null) {
                                    timer.cancel();
                                }
                                // A cancelled Timer cannot be reused, so each pair gets a new
                                // non-daemon timer. Its task fires once after 1000 ms.
                                timer = new Timer(false);
                                timer.schedule(hideTask, 1 * 1000);
                            } else {
                                secondPick = -1;
                            }
                        }
                    }
                }
            } catch (ArrayIndexOutOfBoundsException ex) {
            }
            invalidate();
        }
        // Returning true keeps the gesture's later events, including ACTION_UP, coming to this
        // view.
        return true;
    }
}
