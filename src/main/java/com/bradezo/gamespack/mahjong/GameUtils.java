/*
 * Static helpers for MahjongMain: the tile values dealt, the end-of-game dialog and the tile body
 * bitmap drawn under each face.
 */
package com.bradezo.gamespack.mahjong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import bradezo.easter.pack.R;

/**
 * Helpers of MahjongMain: the number of tile faces, the deal values, the end-of-game dialog and
 * the tile body that is drawn under every face.
 */
public class GameUtils
{
    // Kinds of tile face, each dealt four times; the first faces of GameConfig.pDrawables are used.
    static int tileTypeCount = 9;

    /**
     * Fills the first tileTypeCount * 4 entries with each value 0 .. tileTypeCount - 1 four
     * times, in order; the board shuffles them afterwards.
     */
    static void fillTileValues(int[] values)
    {
        // With tileTypeCount 9 this fills 36 entries: 0, 0, 0, 0, 1, ... 8, 8, 8, 8; the array
        // must hold at least that many.
        for (int i = 0; i < tileTypeCount * 4; i++)
        {
            values[i] = i / 4;
        }
    }

    /**
     * "Layout cleared" when won, else "no more moves"; OK runs onOk. The dialog cannot be
     * dismissed another way, so the game always goes on through onOk.
     */
    static void showGameOverDialog(Activity activity, boolean won,
                                   DialogInterface.OnClickListener onOk)
    {
        new AlertDialog.Builder(activity)
            .setMessage(won ? R.string.mahjong_won : R.string.mahjong_no_moves)
            .setPositiveButton(android.R.string.ok, onOk)
            .setCancelable(false)
            .show();
    }

    /**
     * A tile of tileWidth x tileHeight with its face tileSpacing to the right of the bitmap's left
     * edge; the body shows tileSpacing wide on the left and below the face.
     */
    static Bitmap createTileBack(int tileWidth, int tileHeight, int tileSpacing)
    {
        // With tileWidth 40, tileHeight 50 and tileSpacing 4 the bitmap is 44 x 54: a brown body
        // at x 0..40, y 4..54, covered by a cream face at x 4..44, y 0..50, so the body shows as a
        // 4 px strip on the left and along the bottom.
        Bitmap back = Bitmap.createBitmap(tileWidth + tileSpacing, tileHeight + tileSpacing,
            Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(back);
        Paint paint = new Paint();

        paint.setColor(Color.rgb(150, 110, 60));
        canvas.drawRect(0, tileSpacing, tileWidth, tileHeight + tileSpacing, paint);

        paint.setColor(Color.rgb(250, 245, 225));
        canvas.drawRect(tileSpacing, 0, tileWidth + tileSpacing, tileHeight, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        // Ending one pixel short keeps the right and bottom stroke inside the face.
        canvas.drawRect(tileSpacing, 0, tileWidth + tileSpacing - 1, tileHeight - 1, paint);

        return back;
    }
}
