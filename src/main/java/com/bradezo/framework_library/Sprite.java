/*
 * Records every sprite in a static list as it is made, so a single reset call can recycle all
 * their bitmaps before a board is rebuilt.
 */
package com.bradezo.framework_library;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * One piece picture with its base and home positions. Every sprite made since the last reset()
 * is kept, so reset() can free the pictures of a board that is being rebuilt.
 */
public class Sprite {
    private static final List<Sprite> made = new ArrayList<>();

    private final Bitmap bitmap;
    private final Point base;
    private final Point home;

    public Sprite(Bitmap bitmap, Point base, Point home) {
        this.bitmap = bitmap;
        this.base = base;
        this.home = home;
        made.add(this);
    }

    /** Frees the pictures of every sprite made since the last reset. */
    public static void reset() {
        for (Sprite sprite : made) {
            sprite.recycle();
        }
        // The list is cleared after recycling, so the next board starts with an empty list.
        made.clear();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void recycle() {
        // This does not remove the sprite from the list, so a later reset recycles this bitmap
        // again.
        bitmap.recycle();
    }
}
