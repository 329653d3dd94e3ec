/*
 * Runs a grid game in which the player turns tiles face up three at a time, and three tiles that
 * show the same image are removed for good. Touches pick cells on MatchMain's static board and
 * store each pick as a packed row and column. The third pick counts a try, compares the cells'
 * indexGrid entries and starts a one-second timer. The timer thread posts to MatchHandler, which,
 * under the shared lock, hides a matched triple and lowers remainingTiles by three, or turns an
 * unmatched triple face down again. A tap while three tiles show resolves them at once before the
 * new pick is taken.
 */
package com.bradezo.gamespack;

import static com.bradezo.gamespack.MatchMain.*;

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

public class MatchView extends View {
	/**
	 * The timer task and handleMessage both take this lock before they touch the handler or the
	 * picks.
	 */
	private static final Object lock = new Object();
    private MatchHandler handler;
    Timer timer;
    TimerTask hideTask;
    /**
     * Picks are packed as (row << 8) + col, with -1 meaning no pick. Row 3, column 5 gives 773,
     * and 773 >> 8 = 3, 773 & 255 = 5, so the decode holds only while columns stay below 256.
     */
    private static int firstPick = -1;
    private static int secondPick = -1;
    private static int thirdPick = -1;
    /**
     * Set by the third pick when all three cells share one image index; read and cleared by
     * resolveTriple.
     */
    static boolean matched;
    public static Context appContext;

    public MatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        handler = new MatchHandler();
        resetSelection();
    }

    /**
     * A SHIRT cell draws the back image at its grid position, shifted down by the top bar. A FACE
     * cell draws the image that indexGrid selects, an eighth of a tile lower. Any other state
     * draws nothing, so the black background shows.
     */
    private void drawTile(Canvas g, int col, int row) {
        int left = col * tileWidth;
        int top = row * tileHeight;
        try {
            switch (board[row][col]) {
            case SHIRT:
                g.drawBitmap(background, left, top + topBarHeight, null);
                break;
            case FACE:
            	if (tileWidth < tileHeight){
            		g.drawBitmap(tileImages[indexGrid[row][col]], left, top + topBarHeight + (tileHeight / 8), null);
            	}else{
                    // When tiles are wider than tall, the face is shifted right by half the spare
                    // width: a width of 300 and a height of 200 give an offset of 50.
                    g.drawBitmap(tileImages[indexGrid[row][col]], left + (tileWidth - tileHeight)/2, top + topBarHeight + (tileHeight / 8), null);
            	}
                break;
            }
        } catch (NullPointerException ex) {
            Log.d("Error", "Ups");
        }
    }


    /**
     * Clears all three picks and returns the game to PLAY; the constructor calls it so a new view
     * starts with no selection.
     */
    public void resetSelection() {
        firstPick = -1;
        secondPick = -1;
        thirdPick = -1;
        state = GameState.PLAY;
    }


    /**
     * Called on teardown. With handler set to null, a hide task that is already running throws
     * inside its own try and sends nothing.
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
            String status = "Tries: " + score + "  Level: " + (currentLevel + 1);
            if (bestScores[currentLevel] != 0){
                status = status + "  Best: " + bestScores[currentLevel];
            	}
            canvas.drawText(status, 0, topBarHeight - 3, paint);
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < columns; col++) {
                    drawTile(canvas, col, row);
                }
            }
        } catch (Exception ex) {
        }
    }

    static class MatchHandler extends Handler {

        /**
         * Static so that onTouchEvent can resolve a showing triple at once, outside the timer
         * path. Without a match and with fewer than three picks it changes no cell, so a late
         * timer message leaves a partial selection alone.
         */
        public static void resolveTriple() {
            try {
                if (matched) {
                    matched = false;
                    board[firstPick >> 8][firstPick & 255] = Tile.NON_VISIBLE;
                    board[secondPick >> 8][secondPick & 255] = Tile.NON_VISIBLE;
                    board[thirdPick >> 8][thirdPick & 255] = Tile.NON_VISIBLE;
                    thirdPick = -1;
                    secondPick = -1;
                    firstPick = -1;
                    remainingTiles = remainingTiles - 3;
                } else {
                    if ((firstPick != -1) && (secondPick != -1) && (thirdPick != -1)) {
                        board[firstPick >> 8][firstPick & 255] = Tile.SHIRT;
                        board[secondPick >> 8][secondPick & 255] = Tile.SHIRT;
                        board[thirdPick >> 8][thirdPick & 255] = Tile.SHIRT;
                        thirdPick = -1;
                        secondPick = -1;
                        firstPick = -1;
                    }
                }
                // This static method has no view of its own, so it redraws through MatchMain's
                // matchView reference.
                matchView.invalidate();
            } catch (Exception ex) {
            }
        }

        /**
         * The handler was created on the thread that constructed the view, so the board changes
         * and the redraw happen there, not on the timer thread.
         */
        @Override
        public void handleMessage(Message msg) {
            synchronized (lock) {
                resolveTriple();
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
        int col3 = 0;
        int row3 = 0;
        int xMouse = (int) event.getX();
        // The board is drawn below a bar of topBarHeight pixels, so touches are shifted by the
        // same amount.
        int yMouse = (int) event.getY() - topBarHeight;

        // A tap on the bar (above the board) picks no tile.
        if (action == MotionEvent.ACTION_UP && yMouse >= 0) {
            try {
                // Only face-down cells are accepted. Taps on cells that are showing or already
                // removed do nothing, and taps outside the arrays are dropped by the catch below.
                if (board[yMouse / tileHeight][xMouse / tileWidth] == Tile.SHIRT) {
                    //Three Tiles Selected - confirm selection, reset selection and begin a new one
                    if ((firstPick != -1) && (secondPick != -1) && (thirdPick != -1)) {
                        MatchHandler.resolveTriple();
                    }

                    if (firstPick == -1) {
                        col = xMouse / tileWidth;
                        row = yMouse / tileHeight;
                        firstPick = (row << 8) + col;
                        board[yMouse / tileHeight][xMouse / tileWidth] = Tile.FACE;
                    } else {
                        if (secondPick == -1) {
                            col2 = xMouse / tileWidth;
                            row2 = yMouse / tileHeight;
                            secondPick = (row2 << 8) + col2;
                            board[yMouse / tileHeight][xMouse / tileWidth] = Tile.FACE;
                        } else {
                            if (thirdPick == -1) {
                                col3 = xMouse / tileWidth;
                                row3 = yMouse / tileHeight;
                                thirdPick = (row3 << 8) + col3;
                                if ((firstPick == secondPick) || (firstPick == thirdPick)) {
                                    //Discount this redundant choice
                                    thirdPick = -1;
                                } else {
                                    // A try is counted once per completed triple, not once per
                                    // tap.
                                    score++;
                                    board[yMouse / tileHeight][xMouse / tileWidth] = Tile.FACE;
                                    // The first pick's index is compared with each of the other
                                    // two, so all three must be equal for a match.
                                    if ((indexGrid[firstPick >> 8][firstPick & 255] == indexGrid[secondPick >> 8][secondPick & 255]) &&
                                            (indexGrid[firstPick >> 8][firstPick & 255] == indexGrid[thirdPick >> 8][thirdPick & 255])) {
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

                                    // The last triple's timer is cancelled first, so its message
                                    // cannot resolve this triple early and its thread does not
                                    // linger.
                                    if (timer != null) {
                                        timer.cancel();
                                    }
                                    // A cancelled Timer cannot schedule again, so each triple gets
                                    // a new non-daemon timer. Its task fires once after one
                                    // second.
                                    timer = new Timer(false);
                                    timer.schedule(hideTask, 1 * 1000);
                                }
                            }
                        }
                    }
                }
            } catch (ArrayIndexOutOfBoundsException ex) {
            }
            invalidate();
        }
        // Returning true consumes every event, so the view keeps receiving the gesture through
        // ACTION_UP.
        return true;
    }
}
