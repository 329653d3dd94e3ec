/*
 * Holds a piece's picture, its current spot as mutable x and y, its fixed home spot and its
 * rotation. The id counter is static and shared by every piece, so resetIds must run before a new
 * board is built for its ids to start again at 0.
 */
package com.bradezo.framework_library;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * One piece of a picture board: its bitmap, where it stands now, where it belongs, and how far it
 * is turned. Ids count 0, 1, 2, ... in the order pieces are made after resetIds().
 */
public class PuzzlePiece {
    private static int nextId;

    private final int id;
    private Bitmap bitmap;
    private final int homeX, homeY;
    private int x, y;
    private float rotation;

    public static void resetIds() {
        nextId = 0;
    }

    /** The points are copied, so moving the piece never moves its home. */
    public PuzzlePiece(Bitmap bitmap, Point home, Point position) {
        this.id = nextId++;
        this.bitmap = bitmap;
        this.homeX = home.x;
        this.homeY = home.y;
        this.x = position.x;
        this.y = position.y;
    }

    public int getId() {
        return id;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getHomeX() {
        return homeX;
    }

    public int getHomeY() {
        return homeY;
    }

    /**
     * Both sizes come from the bitmap, so after release they throw until setBitmap gives the piece
     * a picture again.
     */
    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public float getRotation() {
        return rotation;
    }

    /** Kept in [0, 360), so a piece turned four times by 90 reads 0 again. */
    public void setRotation(float rotation) {
        // For −90 the remainder is −90, adding 360 gives 270, and 270 % 360 stays 270; likewise
        // 450 becomes 90.
        this.rotation = ((rotation % 360) + 360) % 360;
    }

    public void release() {
        // This drops the reference only; the bitmap itself is not recycled here.
        bitmap = null;
    }
}
