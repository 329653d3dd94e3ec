/*
 * Draws the board held in SokobanMain.game as a grid of square tiles and turns finger drags into
 * moves. A drag is summed in pixels and converted into whole-tile steps along the dominant axis,
 * which moveBy passes to the board; after a move, clampView recenters on the player when it nears
 * an edge. Tile size and scroll offsets come from loadBitmaps, which must run once the view has a
 * size and again after each level change. Once the board is solved, the view shows a win picture
 * and a tap loads the next level.
 */
package com.bradezo.gamespack.sokoban;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.resources.DrawableIds;
import app.resources.GameConfig;
import common.DisplayUtil;

public class SokobanView extends View {

	/**
	 * Tile size in pixels, plus whether the board fits the view; when it fits, the board stays
	 * centered and never scrolls.
	 */
	static class TileConfig {
		int tileSize;
		boolean fitsView;
	}
	
	/**
	 * Bound once when the view is built, so it keeps the board object SokobanMain.game held then;
	 * updateSize re-reads dimensions from that same object.
	 */
	final Board level = SokobanMain.game;
	int columns = level.getColumns();
	int rows = level.getRows();
	int tileSize;
	TileConfig tileConfig;
	
	// Drawing resources
	private Bitmap wallBitmap;
	private Bitmap floorBitmap;
	private Bitmap goalBitmap;
	private Bitmap boxBitmap;
	private Bitmap playerBitmap;
	
	// Horizontal and vertical board offsets within the view.
	private int offsetX;
	private int offsetY;
	/**
	 * Set when clampView recenters during a drag; the rest of that drag is ignored until the next
	 * press clears it.
	 */
	boolean recentered;
	
	public SokobanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.setOnTouchListener(new OnTouchListener() {
			private int lastX;
			private int lastY;
			private int accumX;
			private int accumY;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (level.isSolved()) {
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						advanceLevel();
				} else {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						recentered = false;
						lastX = (int)event.getX();
						lastY = (int)event.getY();
						accumX = 0;
						accumY = 0;
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						if (recentered)
							return true;
						
						int currentX = (int)event.getX();
						int currentY = (int)event.getY();
						
						// Distances are last minus current, so a drag to the right makes accumX
						// negative; integer division truncates toward zero and the remainder
						// carries over. Example with 64 px tiles: a 150 px drag right gives accumX
						// -150, moveX -2, remainder -22, and moveBy(2, 0).
						accumX += lastX - currentX;
						accumY += lastY - currentY;
					
						int moveX = 0;
						int moveY = 0;
						
						// Only the axis with the larger summed distance can step, and taking a
						// step clears the other axis.
						if (Math.abs(accumX) >= Math.abs(accumY)) {
							// Horizontal movement is larger than vertical
							moveX = accumX / tileConfig.tileSize;
							if (moveX != 0) {
								// Set accum to remainder
								accumX = accumX - (moveX * tileConfig.tileSize);
								accumY = 0;
							}
						} else {
							// Vertical movement is larger
							moveY = accumY / tileConfig.tileSize;
							if (moveY != 0) {
								accumX = 0;
								accumY = accumY - (moveY * tileConfig.tileSize);
							}
						}
					
						moveBy(-moveX, -moveY);
						lastX = (int)event.getX();
						lastY = (int)event.getY();
					}
				}
				
				return true;
			}
		});
	}
	
	/**
	 * Sets the offsets so the centre of the player's tile lands at the centre of the view. Example
	 * with 64 px tiles, player at (10, 3) and a 720 x 1200 view: offsetX = -(640 + 32 - 360) =
	 * -312 and offsetY = -(192 + 32 - 600) = 376.
	 */
	private void centerBoard() {
		// Find player position
		int[] cp = level.getPlayerPosition();
		int playerTileOffsetX = cp[0] * tileConfig.tileSize;
		int playerTileOffsetY = cp[1] * tileConfig.tileSize;
		
		// Offset so that center of tile is at center of view
		playerTileOffsetX += tileConfig.tileSize / 2;
		playerTileOffsetY += tileConfig.tileSize / 2;

		
		// Offset to view-relative
		playerTileOffsetX -= getWidth() / 2;
		playerTileOffsetY -= getHeight() / 2;

		offsetX = -playerTileOffsetX;
		offsetY = -playerTileOffsetY;
		
	}
	
	// Check if player allows ample space below tile size. If not, recenter board.
	private void clampView() {
		// Return if board always fits view / always centered
		if (tileConfig.fitsView)
			return;

		// Find player position
		int[] cp = level.getPlayerPosition();
		int playerTileOffsetX = cp[0] * tileConfig.tileSize;
		int playerTileOffsetY = cp[1] * tileConfig.tileSize;
		
		// Whole tiles between the player's tile and each view edge; if any side has one or fewer,
		// the board is recentered.
		int slidesLeft = (offsetX + playerTileOffsetX) / tileConfig.tileSize;
		int slidesRight = (getWidth() - playerTileOffsetX - offsetX) / tileConfig.tileSize;
		int slidesUp = (offsetY + playerTileOffsetY) / tileConfig.tileSize;
		int slidesDown =  (getHeight() - playerTileOffsetY - offsetY) / tileConfig.tileSize;
		
		if (slidesLeft > 1 && slidesRight > 1 &&
				slidesUp > 1 && slidesDown > 1) {
		} else {
			centerBoard();
			recentered = true;
		}
	}
	
	private void createTileConfig() {
		tileConfig = new TileConfig();
		tileConfig.tileSize = SokobanMain.cellSize;
		// Allows one tile of overhang: a 10-column board with 80 px tiles fits a 720 px view
		// because 9 * 80 = 720, and loadBitmaps then centers it at offsetX -40, cutting half a
		// tile from each side. getWidth must already be valid here.
		tileConfig.fitsView = ((level.getColumns() - 1) * tileConfig.tileSize) <= getWidth() &&
				((level.getRows() - 1) * tileConfig.tileSize) <= getHeight();
	}
	
	// Updates board dimension properties. Call after board size changed.
	public void updateSize() {
		columns = level.getColumns();
		rows = level.getRows();
	}
	
	// Takes back the last move.
	public void undoMove() {
		// Recenters and redraws only when level.undo() reports a change.
		if (level.undo()) {
			clampView();
			invalidate();
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		char c;
		int left;
		int top;
		
		try {
			canvas.drawColor(Color.BLACK);
			// Bitmaps are drawn at their pixel size with no density scaling, matching tiles that
			// are pre-scaled to tileSize.
			canvas.setDensity(android.graphics.Bitmap.DENSITY_NONE);
			
			if (level.isSolved()) {
				// The win picture is centered on the full display size, not on this view.
				left = (DisplayUtil.getDisplayMetrics().widthPixels - GameConfig.winBitmap.getWidth()) / 2;
				top = (DisplayUtil.getDisplayMetrics().heightPixels - GameConfig.winBitmap.getHeight()) / 2;
				
				canvas.drawBitmap(GameConfig.winBitmap, left, top, null);
				
			} else {
				// Each cell is drawn in layers, floor first, then goal, box or player on top; a
				// quote cell draws nothing and leaves the black background. Any other character
				// throws IllegalArgumentException, which the NullPointerException handler does not
				// catch.
				tileSize = tileConfig.tileSize;
				for (int col = 0; col < columns; col++) {
		            for (int row = 0; row < rows; row++) {
		                left = offsetX + (tileSize * col);
		                top = offsetY + (tileSize * row);
		                c = level.getCell(col, row);
		                switch (c) {
		                case '#':
		                    // Draw wall
		                    canvas.drawBitmap(floorBitmap, left, top, null);
		                    canvas.drawBitmap(wallBitmap, left, top, null);
		                    break;
		                case ' ':
		                   // Draw floor
		                	canvas.drawBitmap(floorBitmap, left, top, null);
		                   break;
		                case '\'':
		                	// Nothing to draw
		                	break;
		                case '@':
		                    // Draw player
		                    canvas.drawBitmap(floorBitmap, left, top, null);
		                    canvas.drawBitmap(playerBitmap, left, top, null);
		                    break;
		                case '$':
		                    // Draw crate
		                    canvas.drawBitmap(floorBitmap, left, top, null);
		                    canvas.drawBitmap(boxBitmap, left, top, null);
		                    break;
		                case '.':
		                    // Draw goal
		                    canvas.drawBitmap(floorBitmap, left, top, null);
		                    canvas.drawBitmap(goalBitmap, left, top, null);
		                	break;
		                case '*':
		                    // Draw crate stored
		                    canvas.drawBitmap(floorBitmap, left, top, null);
		                    canvas.drawBitmap(goalBitmap, left, top, null);
		                    canvas.drawBitmap(boxBitmap, left, top, null);
		                    break;
		                case '+':
		                    // Draw player stored
		                    canvas.drawBitmap(floorBitmap, left, top, null);
		                    canvas.drawBitmap(goalBitmap, left, top, null);
		                    canvas.drawBitmap(playerBitmap, left, top, null);
		                	break;
		                default:
		                    throw new IllegalArgumentException(String.format("Invalid character at (%d,%d): %c", col,
		                    		row, c));
		                }
		            }	
				}
			}
		} catch (NullPointerException e) {
			// Reached, for example, when drawing runs before loadBitmaps has set tileConfig and
			// the bitmaps.
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the tile config from the current view size, decodes each tile drawable and scales
	 * it to a tileSize square, then sets offsets: centered when the board fits, otherwise centered
	 * on the player.
	 */
	public void loadBitmaps() {
		createTileConfig();
		
		Resources resources = getResources();
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled=false;
		
		// Load box bitmap
		Bitmap bitmap = BitmapFactory.decodeResource(resources, DrawableIds.boxDrawable);
		boxBitmap = android.graphics.Bitmap.createScaledBitmap(bitmap,
				tileConfig.tileSize, tileConfig.tileSize, true);
		// Load floor bitmap
		bitmap = BitmapFactory.decodeResource(resources, DrawableIds.floorDrawable);
		floorBitmap = android.graphics.Bitmap.createScaledBitmap(bitmap,
				tileConfig.tileSize, tileConfig.tileSize, true);
		// Load player bitmap
		bitmap = BitmapFactory.decodeResource(resources, DrawableIds.playerDrawable);
		playerBitmap = android.graphics.Bitmap.createScaledBitmap(bitmap,
				tileConfig.tileSize, tileConfig.tileSize, true);
		// Load goal bitmap
		bitmap = BitmapFactory.decodeResource(resources, DrawableIds.goalDrawable);
		goalBitmap = android.graphics.Bitmap.createScaledBitmap(bitmap,
				tileConfig.tileSize, tileConfig.tileSize, true);
		// Load wall bitmap
		bitmap = BitmapFactory.decodeResource(resources, DrawableIds.wallDrawable);
		wallBitmap = android.graphics.Bitmap.createScaledBitmap(bitmap,
				tileConfig.tileSize, tileConfig.tileSize, true);
		
		if (tileConfig.fitsView) {
			int boardWidth = level.getColumns() * tileConfig.tileSize;
			int boardHeight = level.getRows() * tileConfig.tileSize;
			
			int emptySpaceX = getWidth() - boardWidth;
			int emptySpaceY = getHeight() - boardHeight;
			
			offsetX = emptySpaceX / 2;
			offsetY = emptySpaceY / 2;
		} else {
			centerBoard();
		}
	}
	
	/**
	 * The board moves to the next level before updateSize and loadBitmaps read its new dimensions
	 * and player position.
	 */
	void advanceLevel() {
		invalidate();
		SokobanMain.nextLevel();
		updateSize();
		loadBitmaps();
	}
	
	/**
	 * Redraws only when the board accepts the move, checking the scroll first so the player stays
	 * in view.
	 */
	void moveBy(int dx, int dy) {
		if (level.move(dx, dy)) {
			clampView();
			invalidate();
		}
	}

	/**
	 * The first point at which getWidth and getHeight are valid, so the tile config and offsets
	 * are built here and again on any resize.
	 */
	@Override  
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {  
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        loadBitmaps();
	}
}
