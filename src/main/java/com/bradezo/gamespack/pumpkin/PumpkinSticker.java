/*
 * Holds one movable image with its screen position, its displayed size and a transform matrix that
 * collects every rotation and scale. Each change post-multiplies the matrix and then rebuilds the
 * displayed bitmap from the unchanged source, so transforms compound rather than replace one
 * another.
 */
package com.bradezo.gamespack.pumpkin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.text.TextPaint;

public class PumpkinSticker {
	/**
	 * Image that every rebuild starts from; once recycle clears it, applyMatrix leaves the
	 * displayed bitmap as it is.
	 */
	private Bitmap source;
	private int posX=0;
	private int posY=0;
	/**
	 * Displayed size, not the source's: transforms and resize calls overwrite it.
	 */
	private int bitmapWidth;
	private int bitmapHeight;
    float size = 25;
	TextPaint textPaint;
	Path path;
	Matrix matrix;
	private boolean active = false;
	private PumpkinMain.ItemType kind;
    private Bitmap bitmap;
    int left, top;
	float scaleX, scaleY;

	public PumpkinSticker(Bitmap b, Point point, PumpkinMain.ItemType k) {
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;

	    source = b;
	    bitmap = b;
		posX = point.x; left = posX;
		posY = point.y; top = posY;
		bitmapHeight = b.getHeight();
		bitmapWidth = bitmap.getWidth();
		kind = k;
		// The matrix starts as identity, so getBitmap returns the passed bitmap until the first
		// rotate or scale.
		scaleX = scaleY = 1.0f;
		active = true;
		matrix = new Matrix();
	}

    /**
     * The rebuilt bitmap is the bounding box of the turned source, so width and height grow at
     * angles that are not multiples of 90 degrees.
     */
    public void rotate(float degrees) {
        matrix.postRotate(degrees);
        applyMatrix();
    }

    public void applyMatrix() {
        try {
            if (source!=null) {
                bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
                bitmapHeight = bitmap.getHeight();
                bitmapWidth = bitmap.getWidth();
            }
        } catch (NullPointerException e) {e.printStackTrace();}
    }

    public void recycle() {
    	source=null;
        bitmap = null;
    	textPaint=null;
    	path=null;
    	System.gc();
    }

    public Bitmap getBitmap() {
    	return bitmap;
    }

	public int getHeight() {
		return bitmapHeight;
	}

	public PumpkinMain.ItemType getKind() {
		return kind;
	}

	public int getWidth() {
		return bitmapWidth;
	}

	public int getX() {
		return posX;
	}

	public int getY() {
		return posY;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Sizes under 30 are raised to 30. The factor is the new size over the stored size: stored
	 * width 100 and w=200 give scaleX 2, which is composed onto the matrix. The stored size then
	 * takes the requested value, not the rebuilt bitmap's.
	 */
	public void resize(int h, int w) {
		if (h<30) h=30; if (w<30) w=30;
		setScale((float)w/bitmapWidth, (float)h/bitmapHeight);
		bitmapHeight=h;
		bitmapWidth=w;
	}

	public void setActive(boolean b) {
		active = b;
	}

	/**
	 * Heights of 30 or less are ignored here, while resize raises them to 30.
	 */
	public void setHeight(int h) {
		if (h>30) {
			setScaleY((float)h/bitmapHeight);
			bitmapHeight=h;
		}
	}

	public void applyScale() {
        matrix.postScale(scaleX, scaleY);
        applyMatrix();
    }

	/**
	 * scaleY is reset to 1 so that only the width changes.
	 */
	public void setScaleX(float s) {
		scaleX=s;
		scaleY=1;
		applyScale();
	}

	public void setScale(float x, float y) {
		scaleX=x;
		scaleY=y;
        applyScale();
	}

	public void setScaleY(float s) {
		scaleY=s;
		scaleX=1;
		applyScale();
	}

	public void setWidth(int w) {
		if (w>30) {
			setScaleX((float)w/bitmapWidth);
			bitmapWidth=w;
		}
	}

	void setX(int newX) {
		posX = newX;
	}

	void setY(int newY) {
		posY = newY;
	}

}
