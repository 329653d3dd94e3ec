/*
 * Draws a rotation puzzle: the current level's image is cut into a grid of pieces, and each piece
 * starts turned 90, 180 or 270 degrees. reset reads the grid size, image number, screen metrics
 * and button height from RotateMain, then calls loadPieces, which slices the image and calls
 * scramble. A tap that is released on the same piece sets rotatePending; the next onDraw turns
 * that piece 90 degrees and sets RotateMain.advancePending once every piece reports a rotation of
 * 0. reset must run before touch events arrive, because the touch code reads the arrays it
 * creates.
 */
package com.bradezo.gamespack.rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bradezo.framework_library.PuzzlePiece;

import java.util.Random;

import app.resources.GameConfig;

public class RotateView extends View
{
    public static Context appContext;

    /**
     * The pieces array, the images, origins and positions share one index scheme: index = rowIndex
     * × rows + columnIndex, where "rows" is the number of pieces across.
     */
    Bitmap [] bitmaps;
	int [] pixels;
	/**
	 * Scratch area for one piece's pixels, reused for every piece. Bitmap.createBitmap copies the
	 * colours out of it.
	 */
	int [] buffer;
	
	private Point [] origins;
	private Point [] positions;
	
	private PuzzlePiece [] pieces;
	
	static int boardHeight;
	static int topMargin;
	
	int width;
	int pressedPieceX;
	int pressedPieceY;
		
	/**
	 * The piece under the current press. onDraw draws it last, so it appears on top.
	 */
	private int selectedIndex;
	private int targetIndex;
	
	int rows;
	int columns;
	int pieceCount;
	int pieceWidth;
	int pieceHeight;
	/**
	 * 0 means idle; 1 means a piece was pressed and the release is pending.
	 */
	int dragState = 0;
	
	Random random;
	
	public boolean rotatePending = false;
	
	public RotateView(Context context, AttributeSet attrs) {

		super(context, attrs);
		appContext = context;
		setFocusable(true);
		setFocusableInTouchMode(true);

        random = new Random();
	}
	
	public static Context getAppContext()
	{
		return appContext;
	}
	
	// the puzzle is solved when no piece is rotated any more
	private boolean isSolved()
	{
		// True only if each of the pieceCount pieces reports a rotation of exactly 0.0.
		for (int i = 0; i < pieceCount; i++) {
			if (pieces[i].getRotation() != 0.0F)
				return false;
		}
		return true;
	}
	
	/**
	 * Returns a new bitmap turned 90 degrees clockwise; the piece's own bitmap is left as it is.
	 */
	public static Bitmap rotate90(PuzzlePiece piece) {
		
        Bitmap bitmap = piece.getBitmap();
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), new Matrix() {
			{
				postRotate(90);
			}
		}, true);
		
    }

	public static Bitmap rotateBitmap(PuzzlePiece piece, float angle) {
		
        Bitmap bitmap = piece.getBitmap();
        
        Matrix mat = new Matrix();
        
        mat.postRotate(angle);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
		
    }

    private void loadPieces() {
        selectedIndex = 0;
        targetIndex = 0;

        // Ids restart before the pieces are created, because the touch handling uses getId() as
        // the array index.
        PuzzlePiece.resetIds();

        try {

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), RotateMain.imageResId);

            if (bitmap != null) {

                // scale the bitmap to fit this view
                // an image that already fits comes back as is, so it is recycled only below
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, boardHeight, true);
                if (scaledBitmap != bitmap)
                    bitmap.recycle();

                // get the scaled pixels from the scaledBitmap
                scaledBitmap.getPixels(pixels, 0, width, 0, 0, width, boardHeight);
                scaledBitmap.recycle();

                // The outer loop steps down the image (columns strips tall) and the inner loop
                // steps across it (rows pieces wide), matching pieceWidth = width/rows and
                // pieceHeight = boardHeight/columns.
                for (int row = 0; row < columns; row++) {
                    for (int col = 0; col < rows; col++) {

                        int index = row * rows + col;

                        int buffOffset = 0;

                        // Offset of the piece's top-left pixel in the row-major pixel array. For
                        // example, with width 1080, pieceWidth 360 and pieceHeight 270, the piece
                        // at strip 1, position 2 starts at 1×1080×270 + 2×360 = 292320.
                        int firstPixel = row * width * pieceHeight + col * pieceWidth;

                        // Copies one pixel row of the piece at a time, moving down a full image
                        // row (width) in the source each time.
                        for (int y = 0; y < pieceHeight; y++) {

                            System.arraycopy(pixels, firstPixel, buffer, buffOffset, pieceWidth);
                            buffOffset += pieceWidth;
                            firstPixel += width;
                        }

                        bitmaps[index] = Bitmap.createBitmap(buffer, pieceWidth, pieceHeight, Bitmap.Config.RGB_565);

                        // The same Point object goes into both origins and positions.
                        Point point = new Point();
                        point.x = col * pieceWidth;
                        point.y = topMargin + row * pieceHeight;
                        origins[index] = point;
                        positions[index] = point;
                    }
                }

                for (int i = 0; i < pieceCount; i++) {

                    pieces[i] = new PuzzlePiece(bitmaps[i], origins[i], positions[i]);
                }

                // Any exception while loading is swallowed, which leaves the affected pieces null.
                scramble();
            }

        } catch (Exception e) {

        }
    }
	
	/**
	 * Drops the arrays and bitmaps. After this, reset must run again before drawing or touch
	 * handling.
	 */
	public void release() {

		pixels = null;
		buffer = null;
		origins = null;
		positions = null;

		for (int col = 0; col < columns; col++) {
			for (int row = 0; row < rows; row++) {

				int index = col*rows+row;

				if (bitmaps[index] != null) {
					bitmaps[index].recycle();
					bitmaps[index] = null;
				}
				
				if (pieces[index] != null) {
					pieces[index].release();
					pieces[index] = null;
				}
			}
		}

		bitmaps = null;
		pieces = null;
		random = null;
		appContext = null;
	}

	public void scramble() {
		
		
		// release drops the generator; a board reset again gets a new one.
		if (random == null)
			random = new Random();

		for (int row = 0; row < rows; row++) {

			for (int col = 0; col < columns; col++) {

				int index = row * columns + col;

				// nextInt(3) gives 0 to 2, so each piece turns by 90, 180 or 270 degrees and never
				// by 0. A fresh board therefore never starts solved.
				float randomAngle = (float)(random.nextInt(3) + 1) * 90;

                pieces[index].setRotation(pieces[index].getRotation() + randomAngle);

                pieces[index].setBitmap(rotateBitmap(pieces[index], randomAngle));
			}
		}
	}

	public void reset() {
		
		try {
			
			// Does nothing until RotateMain has found its rotate button, since that button's
			// height is used for the layout.
			if (RotateMain.rotateButton != null) {

				columns = RotateMain.cols;
				rows = RotateMain.rows;
				pieceCount = rows * columns;
				
				pieces = new PuzzlePiece[pieceCount];
				origins = new Point[pieceCount];
				positions = new Point[pieceCount];
				bitmaps = new Bitmap[pieceCount];
				
				// Level numbers wrap around the image list. For example, imageNumber 7 with 5
				// images selects image 2.
				int imageIndex = RotateMain.imageNumber % GameConfig.primaryDrawables.size();

				// get the image resource id for the current level
				Integer imageResId = GameConfig.primaryDrawables.get(imageIndex);

				RotateMain.imageResId = imageResId.intValue();

				ViewGroup.LayoutParams frameParams = RotateMain.rotateButton.getLayoutParams();

				width = RotateMain.displayMetrics.widthPixels;
				// The board is square, as tall as the screen is wide.
				boardHeight = width;
				// Centres the board vertically in the space left after the button and the ad. For
				// example, (1920 − 200 − 1080 − 150) / 2 = 245 px.
				topMargin = (RotateMain.displayMetrics.heightPixels - frameParams.height - boardHeight - RotateMain.adHeight) / 2;
				pixels = new int[width*boardHeight];

				// Integer division drops any remainder. For example, 1080/7 gives 154, so the 2 px
				// left over on the right are not drawn.
				pieceWidth = width/rows;
				pieceHeight = boardHeight/columns;
				buffer = new int[pieceWidth*pieceHeight];
				
				loadPieces();				
			}
		}
		catch (NullPointerException e) {
			
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		try {
			
			// The background is filled first so the pieces can be drawn over it.
			canvas.drawColor(0xFF68C5DC);

			for (int i = 0; i < pieceCount; i++) {

				if (i != selectedIndex) {

					PuzzlePiece piece = pieces[i];												
					canvas.drawBitmap(piece.getBitmap(), piece.getX(), piece.getY(), null);
				}
			}

			// A queued turn is applied at draw time. The rotation value changes first so that
			// isSolved sees it, and then the bitmap is replaced with a copy turned 90 degrees.
			if (rotatePending) {
				
				pieces[selectedIndex].setRotation(pieces[selectedIndex].getRotation() + 90);
				rotatePending = false;

				if (isSolved()) {
					
					RotateMain.advancePending = true;
				}

                pieces[selectedIndex].setBitmap(rotate90(pieces[selectedIndex]));
			}
						
			canvas.drawBitmap(pieces[selectedIndex].getBitmap(), pieces[selectedIndex].getX(), pieces[selectedIndex].getY(), null);
		}
		catch (Exception e) {
			
		}
	}
	
	/**
	 * Handles only down and up events; pieces never follow the finger. The method always returns
	 * true so that the up event is delivered after a down.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		
		int touchAction = event.getAction();
		
		int touchX = (int)event.getX();
		int touchY = (int)event.getY();

		switch (touchAction) {
		
			case MotionEvent.ACTION_UP: {
				
				// An up event without a matching down on a piece is ignored.
				if (dragState != 1) {
					break;
				}
				
				targetIndex = selectedIndex;
				
				for (int index = 0; index < pieceCount; index++) {
					
				    PuzzlePiece piece = pieces[index];
					
					// Relies on pieces[i].getId() == i, because selectedIndex is also used
					// directly as an array index.
					if (piece.getId() == selectedIndex) {											
						
						continue;
					}
					
					// Bounds are strict, so a touch exactly on a piece's edge does not hit it.
					if (touchX > piece.getX() && touchX < piece.getX() + piece.getWidth() && touchY > piece.getY() && touchY < piece.getY() + piece.getHeight()) {
						
						targetIndex = piece.getId();
												
						break;
					}
				}
					
				// No other piece is under the release point, so the press counts as a tap: the
				// piece goes back to where it was pressed and a turn is queued. A release over a
				// different piece only ends the press.
				if (selectedIndex == targetIndex) {

					pieces[selectedIndex].setX(pressedPieceX);
					pieces[selectedIndex].setY(pressedPieceY);
					
					rotatePending = true;
				}
				
				dragState = 0;
				
				break;
			}
		
	        case MotionEvent.ACTION_DOWN: {
	        	
	        	try {
					
					// A new press is taken only when no earlier press is still waiting for its
					// release.
					if (dragState == 0) {

						for (int index = 0; index < pieceCount; index++) {

                            PuzzlePiece piece = pieces[index];

                            if (touchX > piece.getX() && touchX < piece.getX() + piece.getWidth() && touchY > piece.getY() && touchY < piece.getY() + piece.getHeight()) {

								selectedIndex = piece.getId();
								pressedPieceX = piece.getX();
								pressedPieceY = piece.getY();
								dragState = 1;
								
								break;
							}
						}
					}

				} catch (NullPointerException e) {
					
				}
	        	
	        	break;
	        }
	    }

		// Each event requests a redraw, which is where a queued turn is applied.
		invalidate();

		return true;
	}
}
