/*
 * Draws the memory board kept in MemoryMain's static arrays and turns taps into card selections.
 * Lifting a finger on a face-down card shows its face. The second distinct card counts a try,
 * notes whether the faces match and schedules a one-second Timer. That Timer sends a message to
 * FlipHandler, whose resolvePair hides matched cards, lowering remainingCards by two, or turns
 * unmatched ones back. Tapping a third card while a pair is still shown resolves that pair at
 * once, before the new card is chosen.
 */
package com.bradezo.gamespack.memory;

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

public class MemoryView extends View {
    public static Context context;

    // correct match
    static boolean pairMatched = false;

    // indexes for selected items
    private static int selectedFirst = -1;
    /**
     * -1 means no card is chosen; otherwise the value is (row << 8) + column, read back with >> 8
     * and & 0xFF. For example, row 3, column 5 gives 773, and 773 >> 8 = 3, 773 & 0xFF = 5.
     */
    private static int selectedSecond = -1;

    // change state of the cards
    TimerTask flipTask;
    Timer flipTimer;
    /**
     * Made with the no-argument Handler constructor while the view is built, so its messages run
     * on that thread rather than on the Timer thread.
     */
    private FlipHandler flipHandler;

    // lock used during some updates
    private static final Object lock = new Object();

    public MemoryView(Context c, AttributeSet as) {
        super(c, as);
        context = c;
        setFocusable(true);// necessary for getting the touch events
        setFocusableInTouchMode(true);

        flipHandler = new FlipHandler();

        resetSelection();

    }

    // reset indexes to select a card
    public void resetSelection() {

        selectedFirst = -1;
        selectedSecond = -1;
        // Each reset also sets the game state back to PLAY.
        MemoryMain.gameState = MemoryMain.GameState.PLAY;

    }

    // release the handler and the flip timer
    public void release() {
        // Cancels the pending flip and its Timer thread so no delayed message arrives after the
        // view is released.
        flipHandler = null;
        context = null;

        if (flipTask != null) {
            flipTask.cancel();
            flipTask = null;
        }
        if (flipTimer != null) {
            flipTimer.cancel();
            flipTimer = null;
        }
    }

    private void drawCell(Canvas g, int xIndex, int yIndex) {
        int xReal;
        int yReal;

        float x, y;
        y = 0;

        // Pixel origin of the cell inside the grid; the header height is added when drawing.
        xReal = xIndex * MemoryMain.cellWidth;
        yReal = yIndex * MemoryMain.cellHeight;

        try {

            Bitmap bitmap;
            switch (MemoryMain.cards[yIndex][xIndex]) {
                case SHIRT:
                    bitmap = MemoryMain.shirtBitmap;
                    x = xReal;
                    y = MemoryMain.headerHeight + yReal;
                    g.drawBitmap(bitmap, x, y, null);

                    break;

                case FACE:

                    // Face bitmaps are cellWidth wide in tall cells and cellHeight wide otherwise,
                    // and 3/4 of cellHeight tall in both cases. Each face is lowered by an eighth
                    // of the cell, and in wide cells it is centred across the width. For example,
                    // a 120x100 cell gets a 100x75 face drawn 10 px right and 12 px down.
                    if (MemoryMain.cellWidth < MemoryMain.cellHeight) {
                        bitmap = MemoryMain.faceBitmaps[MemoryMain.faceIndexes[yIndex][xIndex]];
                        x = xReal;
                        y = (MemoryMain.cellHeight / 8) + MemoryMain.headerHeight + yReal;
                    } else {
                        bitmap = MemoryMain.faceBitmaps[MemoryMain.faceIndexes[yIndex][xIndex]];
                        x = xReal + (MemoryMain.cellWidth - MemoryMain.cellHeight) / 2;
                        y = (MemoryMain.cellHeight / 8) + MemoryMain.headerHeight + yReal;
                    }
                    g.drawBitmap(bitmap, x, y, null);
                    break;

                // Matched cards draw nothing, so the black background shows through.
                case NON_VISIBLE:
                    break;

            }
        } catch (NullPointerException npx) {
            Log.d("Error", "Ups");
        }

    }

    @Override
    protected void onDraw(Canvas g) {
        String scoreText;

        if (g != null) {
            try {
                g.drawColor(Color.BLACK);

                // levelIndex is zero-based, so it is shown plus one.
                scoreText = "Tries: " + MemoryMain.tries + "  Level: " + (MemoryMain.levelIndex + 1);

                // update the best score
                if (MemoryMain.bestTries[MemoryMain.levelIndex] != 0) {
                    // A best of zero means the level has no recorded score yet, so it is left out.
                    scoreText = scoreText + "  Best: " + MemoryMain.bestTries[MemoryMain.levelIndex];
                }

                // The text baseline sits 3 px above the grid, so the text stays inside the header
                // band.
                g.drawText(scoreText, 0, MemoryMain.headerHeight - 3, MemoryMain.textPaint);

                for (int yCounter = 0; yCounter < MemoryMain.rows; yCounter++) {
                    for (int xCounter = 0; xCounter < MemoryMain.cols; xCounter++) {

                        drawCell(g, xCounter, yCounter);
                    }
                    // end x loop
                }
                // end y loop
            } catch (Exception e) {

            }
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int xTouch = 0;
        int yTouch = 0;

        xTouch = (int) event.getX();
        yTouch = (int) event.getY();
        // Moves the touch into grid coordinates, so row = yTouch / cellHeight and column = xTouch
        // / cellWidth.
        yTouch = yTouch - MemoryMain.headerHeight;

        // Only the finger lift selects a card, so one tap changes at most one card. A tap on the
        // header (above the grid) selects none.
        if (action == MotionEvent.ACTION_UP && yTouch >= 0) {
            // A touch whose row or column falls outside the array throws
            // ArrayIndexOutOfBoundsException, which is caught below, so the tap changes nothing.
            try {
                // avoid selecting cards that had been already revealed
                if (MemoryMain.cards[yTouch / MemoryMain.cellHeight][xTouch / MemoryMain.cellWidth] == MemoryMain.CardState.SHIRT) {

                    // check if a pair was matched and revert the cards
                    if ((selectedFirst != -1) && (selectedSecond != -1)) {
                        // resolvePair clears both selections, so this tap becomes the first card
                        // of a new pair.
                        FlipHandler.resolvePair();
                    }

                    // first item has not been selected yet
                    if (selectedFirst == -1) {
                        selectedFirst = ((yTouch / MemoryMain.cellHeight) << 8) + xTouch / MemoryMain.cellWidth;
                        MemoryMain.cards[yTouch / MemoryMain.cellHeight][xTouch / MemoryMain.cellWidth] = MemoryMain.CardState.FACE;

                    } else if (selectedSecond == -1) {
                        selectedSecond = ((yTouch / MemoryMain.cellHeight) << 8) + xTouch / MemoryMain.cellWidth;

                        if (selectedFirst != selectedSecond)
                        {
                            // A try is counted once per revealed pair, not per tap.
                            MemoryMain.tries++;
                            MemoryMain.cards[yTouch / MemoryMain.cellHeight][xTouch / MemoryMain.cellWidth] = MemoryMain.CardState.FACE;

                            // they match
                            if (MemoryMain.faceIndexes[(selectedFirst >> 8)][selectedFirst & 0xFF]
                                    == MemoryMain.faceIndexes[(selectedSecond >> 8)][selectedSecond & 0xFF]) {
                                // Only recorded here; the cards stay face up until the delayed
                                // resolvePair hides them.
                                pairMatched = true;
                            }

                            // delay the flip
                            flipTask = new TimerTask() {
                                @Override
                                public void run() {
                                    try {
                                        synchronized (lock) {
                                            // The Timer thread only posts a message, so card state
                                            // and redraws change on the handler's thread.
                                            flipHandler.sendEmptyMessage(0);
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            };

                            // A new non-daemon Timer is made for each revealed pair. The last
                            // pair's timer is cancelled first, so its message cannot resolve this
                            // pair early and its thread does not linger.
                            if (flipTimer != null)
                                flipTimer.cancel();
                            flipTimer = new Timer(false);
                            flipTimer.schedule(flipTask, 1000);

                        } else // same card
                        {
                            selectedSecond = -1;
                        }
                    }
                } // end card status SHIRT
            } catch (ArrayIndexOutOfBoundsException perr) //handle the exception
            {
            }
            // Redraws after every finger lift, including taps that change nothing.
            invalidate();
        } // end of if event==MotionEvent.ACTION_UP

        // Returning true consumes every event, including ACTION_DOWN, so the view keeps getting
        // the gesture up to ACTION_UP.
        return true;
    }


    static class FlipHandler extends Handler {
        /**
         * Matched cards become NON_VISIBLE and remainingCards drops by two; MemoryMain's loop
         * checks for zero to finish the level. An unmatched pair goes back to SHIRT. With only one
         * card chosen, nothing changes except a redraw.
         */
        public static void resolvePair() {

            try {
                if (pairMatched) {
                    pairMatched = false;
                    MemoryMain.cards[selectedFirst >> 8][selectedFirst & 0xFF] = MemoryMain.CardState.NON_VISIBLE;
                    MemoryMain.cards[selectedSecond >> 8][selectedSecond & 0xFF] = MemoryMain.CardState.NON_VISIBLE;
                    selectedSecond = selectedFirst = -1;
                    MemoryMain.remainingCards = MemoryMain.remainingCards - 2;
                } else if ((selectedFirst != -1) && (selectedSecond != -1)) {
                    // no match: turn the cards back

                    MemoryMain.cards[selectedFirst >> 8][selectedFirst & 0xFF] = MemoryMain.CardState.SHIRT;
                    MemoryMain.cards[selectedSecond >> 8][selectedSecond & 0xFF] = MemoryMain.CardState.SHIRT;
                    selectedSecond = selectedFirst = -1;
                }
                MemoryMain.memoryView.invalidate();
            } catch (Exception npx) {

            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Takes the same lock as the timer task that sends this message.
            synchronized (lock) {
                resolvePair();

            }
        }
    }
}
