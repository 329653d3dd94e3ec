package com.bradezo.gamespack.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bradezo.framework_library.PuzzlePiece;

import app.resources.GameConfig;

import java.util.Random;

/*
 * Jigsaw Puzzle
 *
 * Here the puzzle image is drawn onto the view and the user solves it.  The view is also used
 * to track taps and drags.
 *
 */
public class PuzzleView extends View {
    static int viewHeight;
    public static Context appContext;
    int tileCount;
    int rows;
    int columns;
    int tileHeight;
    int tileWidth;
    int viewWidth;
    int originX;
    int originY;
    Bitmap[] tileBitmaps;
    int[] screenPixels;
    int[] tilePixels;
    int dragState = 0;
    Random random;
    private Point[] tileOrigins;
    private Point[] tileTargets;
    private PuzzlePiece[] tiles;
    private int selectedIndex;
    private int dropIndex;
    int dragOffsetX;
    int dragOffsetY;

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        appContext = context;

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        random = new Random();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /*
     * Check to see if current layout is in solved configuration.
     * Return true if so, false if not.
     */
    private boolean isSolved() {
        boolean solved = true;

        for (int i = 0; i < tileCount; i++) {
            if (tiles[i].getX() != tiles[i].getHomeX()
                    || tiles[i].getY() != tiles[i].getHomeY()) {
                solved = false;
                break;
            }
        }

        return solved;
    }

    /**
     * Cuts the scaled puzzle image into rows x columns tiles and then shuffles them. initLayout
     * must have set the sizes and allocated every array first. onTouchEvent indexes tiles by
     * getId(), so the numbering reset below has to line up with the creation order here.
     */
    private void splitImage() {

        selectedIndex = 0;
        dropIndex = 0;

        // Reset the tile numbering
        PuzzlePiece.resetIds();

        try {
            // Decode the puzzle image using the id stored in a static field
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), PuzzleMain.imageResId);

            if (bitmap != null) {
                // The image is stretched to exactly viewWidth x viewHeight so that it fills
                // screenPixels, whose length is viewWidth * viewHeight. The aspect ratio is not
                // kept.
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, viewWidth, viewHeight, true);
                // An image already of that size comes back as is, and is recycled below.
                if (scaled != bitmap)
                    bitmap.recycle();
                scaled.getPixels(screenPixels, 0, viewWidth, 0, 0, viewWidth, viewHeight);
                scaled.recycle();

                for (int row = 0; row < rows; row++) {
                    for (int col = 0; col < columns; col++) {
                        int index = (col + columns * row);
                        // Index of the tile's top-left pixel in the row-major screen buffer. For
                        // example, with viewWidth 480, tileWidth 160 and tileHeight 200, row 1 col
                        // 2 gives 200*1*480 + 160*2 = 96320.
                        int offset = tileHeight * row * viewWidth + tileWidth * col;
                        int pix = 0;
                        // Pull out pixels for this rectangle
                        for (int y = 0; y < tileHeight; y++) {
                            // Copies one pixel row of the tile; offset then steps down one screen
                            // row. Pixels left over by the integer division in initLayout are
                            // never copied.
                            System.arraycopy(screenPixels, offset, tilePixels, pix, tileWidth);
                            pix += tileWidth;
                            offset += viewWidth;
                        }

                        // Create bitmap for this piece
                        tileBitmaps[index] = Bitmap.createBitmap(tilePixels, tileWidth,
                                tileHeight, Bitmap.Config.RGB_565);

                        // Save "origin" of this tile and initialize "target".
                        Point point = new Point();
                        point.x = tileWidth * col;
                        point.y = tileHeight * row;
                        tileOrigins[index] = point;
                        // Origin and target share one Point object for each tile.
                        tileTargets[index] = point;
                    }
                }

                // Create the tiles at their origin positions
                for (int i = 0; i < tileCount; i++) {
                    tiles[i] = new PuzzlePiece(tileBitmaps[i], tileOrigins[i], tileTargets[i]);
                }

                // Runs only after every tile has been created at its home position.
                shuffle();
            }
        } catch (Exception e) {

        }
    }

    /*
     * Swap two tiles.
     */
    private void swapTiles(int moved, int target, int oldX, int oldY, boolean move) {
        // Only positions are exchanged; each tiles[] entry keeps its own bitmap. With move false,
        // the moved tile's current X/Y are where the finger left it, so the caller passes its
        // pre-drag position instead.
        Point point = new Point();

        if (move) {
            point.x = tiles[moved].getX();
            point.y = tiles[moved].getY();
        } else {
            point.x = oldX;
            point.y = oldY;
        }

        tiles[moved].setX(tiles[target].getX());
        tiles[moved].setY(tiles[target].getY());
        tiles[target].setX(point.x);
        tiles[target].setY(point.y);
    }

    /*
     * Release big memory objects when complete.
     */
    public void release() {
        // After this, initLayout must run again before the view can draw or take touches.
        screenPixels = null;
        tilePixels = null;
        tileOrigins = null;
        tileTargets = null;

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                int index = (col + columns * row);

                if (tileBitmaps[index] != null) {
                    tileBitmaps[index].recycle();
                    tileBitmaps[index] = null;
                }

                if (tiles[index] != null) {
                    tiles[index].release();
                    tiles[index] = null;
                }
            }
        }

        tileBitmaps = null;
        tiles = null;
        random = null;
    }

    // Shuffle the tiles by swapping each one with a randomly chosen one.
    public void shuffle() {
        // release drops the generator; a board laid out again gets a new one.
        if (random == null)
            random = new Random();
        for (int col = 0; col < columns; col++) {
            for (int row = 0; row < rows; row++) {
                // This is column-major, unlike the row-major split, but it still visits every
                // index from 0 to tileCount - 1 exactly once.
                int index = (row + rows * col);
                int destCol = random.nextInt(columns);
                int destRow = random.nextInt(rows);
                int destIndex = (destRow + rows * destCol);

                // A tile picked to swap with itself is left where it is.
                if (index != destIndex)
                    swapTiles(index, destIndex, tiles[index].getX(),
                            tiles[index].getY(), true);
            }
        }
    }

    /*
     * Calculate sizes.
     */
    public void initLayout() {
        try {
            // Nothing is laid out until the board frame exists.
            if (PuzzleMain.boardFrame != null) {
                // Get the board size
                rows = PuzzleMain.rowCount;
                columns = PuzzleMain.columnCount;
                tileCount = rows * columns;

                tiles = new PuzzlePiece[tileCount];
                tileOrigins = new Point[tileCount];
                tileTargets = new Point[tileCount];
                tileBitmaps = new Bitmap[tileCount];

                // Visible puzzle image is the image for the selected layout
                PuzzleMain.imageResId = GameConfig.primaryDrawables.get(PuzzleMain.imageIndex % GameConfig.primaryDrawables.size());

                // Determine the puzzle image size
                ViewGroup.LayoutParams layoutParams = PuzzleMain.boardFrame.getLayoutParams();
                // The puzzle area is the screen height minus the board frame's height and the top
                // offset.
                viewHeight = PuzzleMain.displayMetrics.heightPixels
                        - layoutParams.height - PuzzleMain.topOffset;
                viewWidth = PuzzleMain.displayMetrics.widthPixels;

                // Generate the working arrays based of view size
                screenPixels = new int[viewWidth * viewHeight];

                // Integer division, so the remainder pixels at the right and bottom edges are not
                // part of any tile.
                tileWidth = viewWidth / columns;
                tileHeight = viewHeight / rows;
                tilePixels = new int[tileWidth * tileHeight];

                splitImage();
            }
        } catch (NullPointerException e) {
            // Ignored
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            canvas.drawColor(Color.BLACK);

            // Draw all the tiles except the selected one
            for (int i = 0; i < tileCount; i++) {
                // The selected tile is drawn last so it stays above the others while dragged.
                // selectedIndex starts at 0, so tile 0 is on top when idle.
                if (i != selectedIndex) {
                    PuzzlePiece tile = tiles[i];
                    canvas.drawBitmap(tile.getBitmap(), tile.getX(), tile.getY(), null);
                }
            }

            // Lastly, draw the selected one on top
            PuzzlePiece tile = tiles[selectedIndex];
            canvas.drawBitmap(tile.getBitmap(), tile.getX(), tile.getY(), null);

        } catch (Exception e) {

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                try {
                    // If this is the down event we need to see if we have selected a puzzle tile
                    if (dragState == 0) {
                        for (int index = 0; index < tileCount; index++) {
                            PuzzlePiece tile = tiles[index];

                            // The comparisons are strict, so a touch exactly on a tile edge
                            // selects nothing. The first hit wins.
                            if (x > tile.getX()
                                    && x < tile.getX() + tile.getWidth()
                                    && y > tile.getY()
                                    && y < tile.getY() + tile.getHeight()) {

                                selectedIndex = tile.getId();
                                originX = tile.getX();
                                originY = tile.getY();
                                // Keeps the grab point under the finger. A tile at (160,200)
                                // touched at (170,230) gets offset (10,30); dragging to (300,400)
                                // puts it at (290,370).
                                dragOffsetX = x - originX;
                                dragOffsetY = y - originY;
                                dragState = 1;
                                break;
                            }
                        }
                    }
                } catch (NullPointerException e) {

                }
                break;

            case MotionEvent.ACTION_MOVE:
                try {
                    // If we are moving a tile, update the tile position
                    if (dragState == 1) {
                        tiles[selectedIndex].setX(x - dragOffsetX);
                        tiles[selectedIndex].setY(y - dragOffsetY);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;

            case MotionEvent.ACTION_UP:
                try {
                    // If we are moving tile and have released, then do the swap
                    if (dragState == 1) {
                        // If no other tile is under the finger, dropIndex stays equal to
                        // selectedIndex.
                        dropIndex = selectedIndex;

                        for (int index = 0; index < tileCount; index++) {
                            PuzzlePiece tile = tiles[index];

                            // The dragged tile sits under the finger itself, so it is skipped.
                            if (tile.getId() != selectedIndex) {
                                if (x > tile.getX()
                                        && x < tile.getX() + tile.getWidth()
                                        && y > tile.getY()
                                        && y < tile.getY() + tile.getHeight()) {

                                    dropIndex = tile.getId();
                                    break;
                                }
                            }
                        }

                        // Dropped on no tile: snap back to where the drag began.
                        if (selectedIndex == dropIndex) {
                            tiles[selectedIndex].setX(originX);
                            tiles[selectedIndex].setY(originY);
                        } else {
                            if (tiles[selectedIndex].getX() == originX
                                    && tiles[dropIndex].getY() == originY) {
                                dragState = 0;
                                break;
                            }

                            // Passes the drag start, not the tile's current X/Y, which now follow
                            // the finger.
                            swapTiles(selectedIndex, dropIndex, originX,
                                    originY, false);
                        }

                        // See if the user has us solved
                        if (isSolved())
                            PuzzleMain.advancePending = true;

                        dragState = 0;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
        }

        invalidate();

        // Returning true for ACTION_DOWN is what keeps the later move and up events coming to this
        // view.
        return true;
    }
}
