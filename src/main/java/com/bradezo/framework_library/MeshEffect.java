/*
 * Keeps two copies of the mesh points: grid holds the rest positions and vertices the drawn ones.
 * setBitmap must run first, since it sizes the grid and the push radius from the bitmap. Each
 * touch then rebuilds vertices from grid.
 */
package com.bradezo.framework_library;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;

/**
 * The touch warp of a picture drawn with Canvas.drawBitmapMesh on a 20x20 mesh: vertices holds
 * the 21x21 mesh points (x, y pairs). A finger pushes the points near it outwards; when the
 * finger lifts, the mesh goes back to its regular grid.
 */
public class MeshEffect {
    private static final int COLUMNS = 20;
    private static final int ROWS = 20;

    /**
     * The mesh has 21 × 21 points of two floats each, which is 882 values.
     */
    public static float[] vertices = new float[(COLUMNS + 1) * (ROWS + 1) * 2];
    private static float[] grid = new float[vertices.length];
    private static float radius;
    private static Matrix matrix = new Matrix();

    /** Lays the regular grid over the bitmap's width and height. */
    public static void setBitmap(Bitmap bitmap) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        int index = 0;
        for (int row = 0; row <= ROWS; row++) {
            for (int column = 0; column <= COLUMNS; column++) {
                grid[index++] = column * width / COLUMNS;
                grid[index++] = row * height / ROWS;
            }
        }
        // The radius is a quarter of the shorter side, so a 400 × 300 bitmap gives 75.
        radius = Math.min(width, height) / 4;
        System.arraycopy(grid, 0, vertices, 0, grid.length);
    }

    /** The transform drawn before the mesh: none. */
    public static Matrix getMatrix() {
        // Nothing here changes this matrix, so it stays the identity.
        return matrix;
    }

    public static void handleTouch(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float x = event.getX();
            float y = event.getY();
            // Offsets are computed from grid rather than from vertices, so each move replaces the
            // last warp instead of adding to it.
            for (int i = 0; i < grid.length; i += 2) {
                float dx = grid[i] - x;
                float dy = grid[i + 1] - y;
                float distance = (float) Math.sqrt(dx * dx + dy * dy);
                // Points within radius move away from the finger, the nearest ones the most.
                float push = distance < radius && distance > 0 ? (radius - distance) / 2 / distance : 0;
                // With radius 75 and a point 25 from the finger, push is (75 − 25) / 2 / 25 = 1,
                // so the point moves out to 50 from the finger; a point exactly under the finger
                // stays put.
                vertices[i] = grid[i] + dx * push;
                vertices[i + 1] = grid[i + 1] + dy * push;
            }
        } else {
            // Lifting, cancelling or any other action snaps every point back to rest.
            System.arraycopy(grid, 0, vertices, 0, grid.length);
        }
    }
}
