/*
 * Loads a drawable resource scaled down while it is decoded, reading its size first and then its
 * pixels.
 */
package common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoader {
    /**
     * Decodes a drawable at the largest power-of-two reduction that still covers reqWidth by
     * reqHeight, so big pictures do not fill the memory.
     */
    public static Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sample = 1;
        // Doubles while the next halving still covers both sizes. Example: a 4000x3000 image asked
        // for at 1000x700 goes to 2, then to 4 (1000x750), and stops because 500 is under 1000.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
