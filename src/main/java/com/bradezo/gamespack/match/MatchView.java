/*
 * Draws the board from MatchMain's static state and turns tiles on touch. A tap on a face-down
 * tile shows its face and stores it in firstPick, secondPick or thirdPick. On the third pick a
 * move is counted, matchPending is set when all three faces agree, and a Timer posts to
 * PickHandler after 1 s. resolvePicks then removes a matched triple or turns a failed one face
 * down. A tap while three picks are still shown resolves them at once.
 */
package com.bradezo.gamespack.match;

import android.content.Context;
import android.graphics.Bitmap;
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

/**
 * Draws the board of cards and turns them over three at a time on touch.
 */
public class MatchView extends View {
    public static Context appContext;
    /**
     * -1 means empty. Otherwise the value is (row << 8) + col: row 2, col 5 gives 517, and 517 >>
     * 8 = 2, 517 & 0xff = 5.
     */
    private static int firstPick = -1;
    private static int secondPick = -1;
    private static int thirdPick = -1;
    TimerTask hideTask;
    Timer hideTimer;

    private PickHandler handler;
    private static final Object lock = new Object();
    /**
     * Set on a matching third pick and cleared by the next resolvePicks, which then removes the
     * triple.
     */
    static boolean matchPending;

    /**
     * Created in the view's constructor, so messages are handled on the looper of the thread that
     * built the view.
     */
    static class PickHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            synchronized (lock) {
                resolvePicks();
            }
        }

        /**
         * Called from handleMessage under lock and directly from onTouchEvent. A matched triple
         * becomes NON_VISIBLE and lowers tilesLeft by 3, which the game loop watches. A failed
         * triple turns back to SHIRT. A second call finds the picks cleared and changes nothing.
         */
        public static void resolvePicks() {
            try {
                if (matchPending) {
                    matchPending = false;
                    MatchMain.tiles[firstPick >> 8][firstPick & 0xff] = MatchMain.TileState.NON_VISIBLE;
                    MatchMain.tiles[secondPick >> 8][secondPick & 0xff] = MatchMain.TileState.NON_VISIBLE;
                    MatchMain.tiles[thirdPick >> 8][thirdPick & 0xff] = MatchMain.TileState.NON_VISIBLE;
                    firstPick = secondPick = thirdPick = -1;
                    MatchMain.tilesLeft -= 3;
                } else {
                    // With fewer than three picks nothing changes, so a timer message arriving
                    // after a tap has already resolved the triple leaves the new first pick alone.
                    if ((firstPick != -1) && (secondPick != -1) && (thirdPick != -1)) {
                        MatchMain.tiles[firstPick >> 8][firstPick & 0xff] = MatchMain.TileState.SHIRT;
                        MatchMain.tiles[secondPick >> 8][secondPick & 0xff] = MatchMain.TileState.SHIRT;
                        MatchMain.tiles[thirdPick >> 8][thirdPick & 0xff] = MatchMain.TileState.SHIRT;
                        firstPick = secondPick = thirdPick = -1;
                    }
                }
                MatchMain.gameView.invalidate();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The constructor just set the focus in this view
     * and creates the handler that resolves the picked cards.
     */
    public MatchView(Context context, AttributeSet as) {
        // The context goes into the static appContext, which exitGame and release clear.
        super(context, as);
        appContext = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        handler = new PickHandler();
        resetPicks();
    }

    /**
     * This method draws a single return card on screen if its status is other
     * than NON_VISIBLE.
     *
     * @param canvas is the agent for screen drawing.
     * @param col    is the return card index in the table of return cards.
     * @param row    is the return card index in the table of return cards.
     */
    private void drawTile(Canvas canvas, int col, int row) {
        int x = col * MatchMain.cellWidth;
        int y = row * MatchMain.cellHeight;
        int offsetY, offsetX;
        Bitmap bitmap;
        try {
            switch (MatchMain.tiles[row][col]) {
                case SHIRT:
                    offsetY = 0;
                    offsetX = 0;
                    bitmap = MatchMain.shirtBitmap;
                    break;

                case FACE:
                    // A taller cell gets a face as wide as the cell, so no x offset. A wider cell
                    // gets a cellHeight-wide face centred by half the spare width. The cellHeight
                    // / 8 top offset centres the 3/4-high face. A 400 by 300 cell gives a 300 by
                    // 225 face at offsets 50 and 37.
                    if (MatchMain.cellWidth < MatchMain.cellHeight) {
                        offsetY = MatchMain.cellHeight / 8;
                        offsetX = 0;
                    } else {
                        offsetY = MatchMain.cellHeight / 8;
                        offsetX = (MatchMain.cellWidth - MatchMain.cellHeight) / 2;
                    }
                    bitmap = MatchMain.faceBitmaps[MatchMain.faceIndexes[row][col]];
                    break;

                case NON_VISIBLE:
                default:
                    return;
            }
            // topOffset moves the grid below the status strip.
            canvas.drawBitmap(bitmap, x + offsetX, y + MatchMain.topOffset + offsetY, null);
        } catch (NullPointerException e) {
            Log.d("Error", "Ups");
        }
    }

    /**
     * This method clears the current picks and sets the game state to PLAY.
     */
    public void resetPicks() {
        firstPick = -1;
        secondPick = -1;
        thirdPick = -1;
        // Also used after each setupLevel, so a new board starts with no picks and in PLAY.
        MatchMain.gameState = MatchMain.GameState.PLAY;
    }

    /**
     * Cancels the hide task and timer, so no pick message is posted after the view is released.
     */
    public void release() {
        handler = null;
        appContext = null;
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas != null) {
            try {
                canvas.drawColor(Color.BLACK);
                int row, col;
                String status = "Tries: " + MatchMain.moves + "  Level: " + (MatchMain.level + 1);
                // Best appears only once a score for this level is recorded.
                if (MatchMain.bestScores[MatchMain.level] != 0) {
                    status += "  Best: " + MatchMain.bestScores[MatchMain.level];
                }
                // The baseline sits 3 px above the grid, inside the status strip.
                canvas.drawText(status, 0, MatchMain.topOffset - 3, MatchMain.textPaint);

                for (row = 0; row < MatchMain.rows; row++)
                    for (col = 0; col < MatchMain.cols; col++)
                        drawTile(canvas, col, row);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int tx = (int) event.getX();
        // ty is measured from the top of the grid, so taps in the status strip are negative.
        int ty = (int) event.getY() - MatchMain.topOffset;
        // A tap on the status strip (above the grid) turns no tile.
        if (action == MotionEvent.ACTION_UP && ty >= 0) {
            try {
                // The cell is (ty / cellHeight, tx / cellWidth). Only face-down tiles react. Taps
                // outside the arrays throw and are caught.
                if (MatchMain.tiles[ty / MatchMain.cellHeight][tx / MatchMain.cellWidth] == MatchMain.TileState.SHIRT) {
                    // A further tap while a triple is still shown resolves it at once instead of
                    // waiting for the timer.
                    if ((firstPick != -1) && (secondPick != -1) && (thirdPick != -1)) {
                        handler.resolvePicks();
                    }
                    if (firstPick == -1)
                        MatchMain.tiles[ty / MatchMain.cellHeight][tx / MatchMain.cellWidth] = MatchMain.TileState.FACE;
                    if (firstPick == -1) {
                        firstPick = ((ty / MatchMain.cellHeight) << 8) + tx / MatchMain.cellWidth;
                    } else if (secondPick == -1) {
                        secondPick = ((ty / MatchMain.cellHeight) << 8) + tx / MatchMain.cellWidth;
                        MatchMain.tiles[ty / MatchMain.cellHeight][tx / MatchMain.cellWidth] = MatchMain.TileState.FACE;
                    } else {
                        if (thirdPick == -1) {
                            thirdPick = ((ty / MatchMain.cellHeight) << 8) + tx / MatchMain.cellWidth;
                            // A third pick that repeats the first pick, or that follows a first
                            // and second pick on the same tile, is dropped and no move is counted.
                            if ((firstPick == secondPick) || (firstPick == thirdPick)) {
                                thirdPick = -1;
                            } else {
                                // moves counts complete triples, not single taps.
                                MatchMain.moves++;
                                MatchMain.tiles[ty / MatchMain.cellHeight][tx / MatchMain.cellWidth] = MatchMain.TileState.FACE;
                                // matchPending is set only when all three face indexes are equal.
                                if (MatchMain.faceIndexes[firstPick >> 8][firstPick & 0xff] == MatchMain.faceIndexes[secondPick >> 8][secondPick & 0xff])
                                    if (MatchMain.faceIndexes[firstPick >> 8][firstPick & 0xff] == MatchMain.faceIndexes[thirdPick >> 8][thirdPick & 0xff]) {
                                        matchPending = true;
                                    }
                                // The face-up triple stays visible for 1 s. The timer thread posts
                                // to the handler so the tiles change on the main thread. The last
                                // triple's timer is cancelled first, so its message cannot resolve
                                // this triple early and its thread does not linger.
                                hideTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        try {
                                            synchronized (lock) {
                                                handler.sendEmptyMessage(0);
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                };
                                if (hideTimer != null)
                                    hideTimer.cancel();
                                hideTimer = new Timer(false);
                                hideTimer.schedule(hideTask, 1000);
                            }
                        }
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
            }
            invalidate();
        }
        // Returning true for every event, ACTION_DOWN included, keeps later events such as
        // ACTION_UP coming to this view.
        return true;
    }
}
