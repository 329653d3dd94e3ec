package com.bradezo.gamespack.rotate_puzzle;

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

/**
 * Board of rows x columns tiles cut from one level image, scaled to the screen width. Pieces are
 * indexed row-major, and their ids are used as array indices.
 */
public class RotatePuzzleView extends View {

	public static Context appContext;
	static int boardHeight;
	static int boardTop;
	int boardWidth;
	private PuzzlePiece[] pieces;
	private Point[] currentPositions; // Used to store the current position of each game piece.
	private Point[] targetPositions; // Used to store the target position of each game piece.
	private int selectedPiece; // Used when selecting a board piece.
	private int dropTarget;
	int rows;
	int columns;
	int pieceCount;
	int tileWidth;
	int tileHeight;
	Bitmap[] tileBitmaps;
	int touchOffsetX;
	int touchOffsetY;
	int startX;
	int startY;
	int[] boardPixels;
	int[] tilePixels;
	// 0 = idle, 1 = dragging a piece.
	int touchState = 0;
	/**
	 * Set when a piece is released without landing on another piece. The quarter turn itself is
	 * applied on the next onDraw.
	 */
	public boolean rotatePending = false;
	Random random;

	/**
	 * Returns the context the view was created with.
	 */
	public static Context getAppContext() {
		return RotatePuzzleView.appContext;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		try {
			// The whole view is filled first so each frame fully repaints the board.
			canvas.drawColor(0xFF68C5DC);

			// Draws the pieces on the screen.
			for (int i = 0; i < pieceCount; i++) {
				// Skipped here so it is drawn only once, after the others.
				if (i == selectedPiece)
					continue;
				PuzzlePiece piece = pieces[i];
				canvas.drawBitmap(piece.getBitmap(), piece.getX(), piece.getY(), null);
			}

			// isSolved reads only the rotation value, so it runs before the bitmap is turned.
			if (rotatePending) {
				pieces[selectedPiece].setRotation(pieces[selectedPiece].getRotation()
						+ 90.0F);
				rotatePending = false;
				if (isSolved()) {
					RotatePuzzleMain.levelSolved = true;
				}

				pieces[selectedPiece].setBitmap(RotatePuzzleView
						.rotateBitmap(pieces[selectedPiece]));
			}

			// Draws the selected piece last so it stays on top while dragged.
			canvas.drawBitmap(pieces[selectedPiece].getBitmap(), pieces[selectedPiece]
					.getX(), pieces[selectedPiece].getY(), null);

		} catch (Exception e) {
		}
	}

	/**
	 * Called when a touch event is initiated.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		int action = ev.getAction();
		int x = (int) ev.getX();
		int y = (int) ev.getY();

		switch (action) {

		// When the user touches the screen, this is called.
		case MotionEvent.ACTION_DOWN:
			try {
				// Locates if the spot selected is a puzzle piece.
				if (touchState == 0) {
					for (int i = 0; i < pieceCount; i++) {
						PuzzlePiece piece = pieces[i];
						// Strict bounds: a touch exactly on a piece edge selects nothing. The
						// lowest index wins on overlap.
						if (x > piece.getX()
								&& x < piece.getX() + piece.getWidth()) {
							if (y > piece.getY()
									&& y < piece.getY() + piece.getHeight()) {
								selectedPiece = piece.getId();
								startX = piece.getX();
								startY = piece.getY();
								// Keeps the finger's grip point on the piece, so it does not jump
								// under the finger while dragged.
								touchOffsetX = x - startX;
								touchOffsetY = y - startY;
								touchState = 1;
								break;

							}
						}
					}
				}
			} catch (NullPointerException e) {
			}
			break;

		// When the user lifts the finger, this is called.
		case MotionEvent.ACTION_UP:
			try {
				if (touchState == 1) {
					// Stays equal to selectedPiece when the finger lifts over no other piece,
					// which counts as a tap.
					dropTarget = selectedPiece;
					for (int i = 0; i < pieceCount; i++) {
						PuzzlePiece piece = pieces[i];
						if (piece.getId() != selectedPiece) {
							if (x > piece.getX()
									&& x < piece.getX()
											+ piece.getWidth()) {
								if (y > piece.getY()
										&& y < piece.getY()
												+ piece.getHeight()) {
									dropTarget = piece.getId();
									break;

								}
							}
						}
					}

					if (selectedPiece != dropTarget) {
						if (pieces[selectedPiece].getX() == startX
								&& pieces[dropTarget].getY() == startY) {
							touchState = 0;
							break;
						}
						// The dragged piece takes the target's place, and the target moves to
						// where the drag started.
						swapPieces(selectedPiece, dropTarget, startX, startY, false);
					} else {

						// A tap or a drop on empty space snaps the piece back and queues a quarter
						// turn.
						pieces[selectedPiece].setX(startX);
						pieces[selectedPiece].setY(startY);
						rotatePending = true;
					}

					if (isSolved()) {
						RotatePuzzleMain.levelSolved = true;

					}
					touchState = 0;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			break;

		// When the user drags a puzzle piece, this is called.
		case MotionEvent.ACTION_MOVE:
			try {
				if (touchState == 1) {
					pieces[selectedPiece].setX(x
							- touchOffsetX);
					pieces[selectedPiece].setY(y
							- touchOffsetY);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			break;
		}
		invalidate();
		return true;
	}

	/**
	 * Determines if the board is in a solved state so the level can be advanced.
	 */
	private boolean isSolved() {

		for (int i = 0; i < pieceCount; i++) {
			PuzzlePiece piece = pieces[i];
			if (piece.getX() != piece.getHomeX() || piece.getY() != piece
					.getHomeY()) {
				return false;
			}
			if (piece.getRotation() != 0.0F) {
				return false;
			}
		}
		return true;
	}

	public RotatePuzzleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		appContext = context;
		setFocusable(true);
		setFocusableInTouchMode(true);
		random = new Random();
	}

	/**
	 * Returns a new bitmap turned 90 degrees clockwise and leaves the source as it is. levelTable
	 * rows have equal columns and rows, so tiles are square and keep their size.
	 */
	public static Bitmap rotateBitmap(PuzzlePiece piece) {
		Bitmap tile = piece.getBitmap();
		Matrix matrix = new Matrix();
		matrix.postRotate(90.0F);
		return Bitmap.createBitmap(tile, 0, 0, tile.getWidth(),
				tile.getHeight(), matrix, true);
	}

	/**
	 * This initializes the game board by loading the static, original tile set used in the level
	 * and swaps random pieces and sets the piece rotation as needed.
	 */
	private void loadTiles() {

		// Resets the selection so onDraw's selectedPiece stays a valid index for the new board.
		selectedPiece = 0;
		dropTarget = 0;
		PuzzlePiece.resetIds();

		try {

			//Loads the level tile bitmap and breaks up the image into separate pieces, one for each tile.
			Bitmap b = BitmapFactory.decodeResource(getResources(),
					RotatePuzzleMain.imageResId);
			if (b != null) {

				Bitmap decoded = b;
				// The decoded image is scaled to the board, and the intermediate bitmaps are
				// recycled once their pixels are copied. An image already of the board's size comes
				// back as is.
				b = Bitmap.createScaledBitmap(decoded, boardWidth,
						boardHeight, true);
				if (b != decoded)
					decoded.recycle();

				b.getPixels(boardPixels, 0, boardWidth, 0, 0,
						boardWidth, boardHeight);
				b.recycle();

				// These for loops set each puzzle piece's bitmap image, current position and target position.
				for (int row = 0; row < rows; row++) {

					for (int col = 0; col < columns; col++) {

						int index = columns
								* row + col;
						// Start of the tile in boardPixels. With 270 px tiles on a 1080 px board,
						// row 1 col 2 gives 540 + 270*1080 = 292140.
						int offset = (tileWidth * col) + (tileHeight
								* row * boardWidth);
						int pos = 0;
						// Copies one tile line at a time, stepping down one full board row each
						// time.
						for (int line = 0; line < tileHeight; line++) {
							System.arraycopy(boardPixels, offset, tilePixels, pos, tileWidth);
							pos += tileWidth;
							offset += boardWidth;
						}
						// tilePixels is reused for every tile, and createBitmap copies the
						// colours. RGB_565 drops alpha.
						tileBitmaps[index] = Bitmap.createBitmap(tilePixels, tileWidth,
								tileHeight, Bitmap.Config.RGB_565);
						Point point = new Point();

						point.x = tileWidth * col;

						point.y = RotatePuzzleView.boardTop + tileHeight
								* row;
						// Both arrays hold the same Point instance for each index.
						currentPositions[index] = point;
						targetPositions[index] = point;
					}
				}

				for (int i = 0; i < pieceCount; i++) {
					pieces[i] = new PuzzlePiece(tileBitmaps[i], currentPositions[i], targetPositions[i]);
				}

				shufflePieces();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * This shuffles the pieces and sets the piece rotations based on the table parameters.
	 */
	public void shufflePieces() {

		// releaseResources drops the generator; a board built again gets a new one.
		if (random == null)
			random = new Random();

		for (int col = 0; col < columns; col++)
			for (int row = 0; row < rows; row++) {

				//Swaps two random pieces.
				int index = rows * col
						+ row;
				int destCol = random.nextInt(columns);
				int destRow = random.nextInt(rows);
				int destIndex = destCol * rows + destRow;
				if (index != destIndex) {
					swapPieces(index, destIndex, pieces[index].getX(),
							pieces[index].getY(), true);
				}
			}

		// Sets random piece rotation.
		for (int i = 0; i < RotatePuzzleMain.levelTable[RotatePuzzleMain.level][2]; i++) {
			int col = random.nextInt(columns);
			int row = random.nextInt(rows);
			int index = col * rows + row;
			pieces[index].setRotation(pieces[index].getRotation() + 90.0F);

			pieces[index].setBitmap(RotatePuzzleView
					.rotateBitmap(pieces[index]));

		}
	}

	/**
	 * moved takes target's position. target takes moved's current position when move is true,
	 * otherwise (oldX, oldY).
	 */
	private void swapPieces(int moved, int target, int oldX, int oldY, boolean move) {

		Point temp = new Point();
		if (move) {
			temp.x = pieces[moved].getX();
			temp.y = pieces[moved].getY();
		} else {
			temp.x = oldX;
			temp.y = oldY;
		}
		pieces[moved].setX(pieces[target].getX());
		pieces[moved].setY(pieces[target].getY());

		pieces[target].setX(temp.x);
		pieces[target].setY(temp.y);
	}

	/**
	 * Releases the bitmaps and buffers held by the board.
	 */
	public void releaseResources() {

		boardPixels = null;
		tilePixels = null;
		currentPositions = null;
		targetPositions = null;

		for (int row = 0; row < rows; row++) {

			for (int col = 0; col < columns; col++) {
				int index = columns * row
						+ col;

				if (tileBitmaps[index] != null) {
					tileBitmaps[index].recycle();
					tileBitmaps[index] = null;
				}
				if (pieces[index] != null) {
					pieces[index].release();
					pieces[index] = null;

				}

			}
		}

		tileBitmaps = null;
		pieces = null;
		random = null;

	}

	/**
	 * This initializes the board.
	 */
	public void initBoard() {

		try {
			if (RotatePuzzleMain.hintButton != null) {
				rows = RotatePuzzleMain.rowCount;
				columns = RotatePuzzleMain.columnCount;
				pieceCount = columns * rows;
				pieces = new PuzzlePiece[pieceCount];
				currentPositions = new Point[pieceCount];
				targetPositions = new Point[pieceCount];
				tileBitmaps = new Bitmap[pieceCount];

				RotatePuzzleMain.imageResId = GameConfig.primaryDrawables.get(RotatePuzzleMain.imageIndex
						% GameConfig.primaryDrawables.size()).intValue();

				ViewGroup.LayoutParams hintButtonParams = RotatePuzzleMain.hintButton
						.getLayoutParams();
				boardWidth = RotatePuzzleMain.displayMetrics.widthPixels;
				boardHeight = boardWidth;
				// Centres the board in the height left after the hint button and bannerHeight.
				// For 1920 - 135 - 1080 - 0 the top is 352.
				boardTop = (RotatePuzzleMain.displayMetrics.heightPixels
						- hintButtonParams.height - boardWidth - RotatePuzzleMain.bannerHeight) / 2;

				int bitmapPixels = boardWidth * boardHeight;
				boardPixels = new int[bitmapPixels];

				// Integer division: 1080 / 7 = 154, so 2 px on the right and bottom edges belong
				// to no tile.
				tileWidth = boardWidth / columns;
				tileHeight = boardHeight / rows;
				tilePixels = new int[tileWidth * tileHeight];
				loadTiles();

			}
		} catch (NullPointerException n) {
		}
	}
}
