/*
 * Computes the dot places lazily. dots() builds them on the first draw or touch once the view has
 * a width, and caches them in a static array shared by every DotView. onTouchEvent advances
 * joined, and onDraw reads it to draw the lines and pick each dot's bitmap.
 */
package com.bradezo.gamespack.dot_game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import bradezo.easter.pack.R;

import app.resources.GameConfig;
import resources.StringIds;

/**
 * A page of numbered dots. The page's figure (GameConfig.pages at DotMain.pageIndex) gives the
 * places of levelSize dots, spaced evenly along it from the top, clockwise. The player touches the
 * dots in number order; each right touch joins the dot to the one before with
 * DotMain.strokePaint. The dot to touch next shows its marked bitmap, joined dots their locked
 * one. The page is finished when the last dot is joined, which also closes the figure.
 */
public class DotView extends View {

	public static int levelSize = 20;
	public static Bitmap[] tileBitmaps, markedTileBitmaps, lockedTileBitmaps;
	// Dot centres of the current page in pixels, [i][0] x and [i][1] y. reloadPage drops them and
	// the next draw or touch places them again for the view's size.
	public static int[][] cache;
	// The level dialog's title in each language of DialogStrings.languageItems.
	static int[] levelTitles = {R.string.dot_level_title, R.string.dot_level_title_de,
			R.string.dot_level_title_fr};

	// Dots joined so far; the dot to touch next has this index.
	int joined;

	public DotView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void setLanguage(int index) {
		// The index must be 0 to 2; a larger one throws ArrayIndexOutOfBoundsException.
		StringIds.levelDialogTitle = levelTitles[index];
	}

	/** Starts the current page again with levelSize dots, none joined. */
	public void reloadPage() {
		// cache is static, so this clears the places for every DotView, not only this one.
		cache = null;
		joined = 0;
	}

	public void release() {
		cache = null;
	}

	private int[][] dots() {
		// Before layout the width is 0 and this returns null, which onDraw and onTouchEvent treat
		// as nothing to do.
		if (cache == null && getWidth() > 0) {
			int corners = GameConfig.pages.get(DotMain.pageIndex);
			double cx = getWidth() / 2.0, cy = getHeight() / 2.0;
			// The radius is inset by a cell width, so a 600 × 800 view with cells 40 wide gives
			// 300 − 40 = 260.
			double radius = Math.min(getWidth(), getHeight()) / 2.0 - DotMain.cellWidth;
			int[][] places = new int[levelSize][2];
			for (int i = 0; i < levelSize; i++) {
				double t = (double) i / levelSize;
				double x, y;
				if (corners == 0) {
					// t = 0 gives (0, −1), the top, and t = 0.25 gives (1, 0), the right, so the
					// dots run clockwise because y grows downward.
					x = Math.sin(2 * Math.PI * t);
					y = -Math.cos(2 * Math.PI * t);
				} else {
					// Along the side from corner k to corner k + 1.
					int k = (int) (t * corners);
					// For a square page with 20 dots, dot 7 has t = 0.35 and t × 4 = 1.4, so k = 1
					// and u = 0.4, which places it at (0.6, 0.4) on the side from (1, 0) to (0,
					// 1).
					double u = t * corners - k;
					double a = 2 * Math.PI * k / corners, b = 2 * Math.PI * (k + 1) / corners;
					x = Math.sin(a) + u * (Math.sin(b) - Math.sin(a));
					y = -Math.cos(a) - u * (Math.cos(b) - Math.cos(a));
				}
				places[i][0] = (int) (cx + radius * x);
				places[i][1] = (int) (cy + radius * y);
			}
			cache = places;
		}
		return cache;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int[][] places = dots();
		if (places == null || tileBitmaps == null) return;
		// When joined is 1 no line is drawn; each further joined dot adds a line back to the one
		// before it.
		for (int i = 1; i < joined; i++) {
			canvas.drawLine(places[i - 1][0], places[i - 1][1], places[i][0], places[i][1],
					DotMain.strokePaint);
		}
		if (joined == levelSize) {
			canvas.drawLine(places[levelSize - 1][0], places[levelSize - 1][1], places[0][0],
					places[0][1], DotMain.strokePaint);
		}
		for (int i = 0; i < levelSize; i++) {
			Bitmap bitmap = i < joined ? lockedTileBitmaps[i]
					: i == joined ? markedTileBitmaps[i] : tileBitmaps[i];
			// The bitmap is offset by half a cell so that it is centred on its place.
			canvas.drawBitmap(bitmap, places[i][0] - DotMain.cellWidth / 2,
					places[i][1] - DotMain.cellHeight / 2, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int[][] places = dots();
		// Only a touch on the dot to touch next counts; it is redrawn by DotMain's timer.
		if (event.getAction() == MotionEvent.ACTION_DOWN && places != null && joined < levelSize
				&& Math.abs(event.getX() - places[joined][0]) <= DotMain.cellWidth / 2
				&& Math.abs(event.getY() - places[joined][1]) <= DotMain.cellHeight / 2) {
			joined++;
			DotMain.redrawPending = false;
		}
		// This returns true for every event, so the view keeps receiving a gesture even when the
		// touch misses.
		return true;
	}
}
