package com.bradezo.gamespack.puzzle8;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bradezo.framework_library.PuzzlePiece;

import app.resources.GameConfig;

import java.util.Random;

/**
 * Draws the sliding tiles and handles taps. Grid size, image, frame and topOffset come from
 * Puzzle8Main statics. Tiles are stored row-major at index j * cols + i.
 */
public class Puzzle8View extends View
{
	/**
	 * Puzzle8Main uses this static context to create its MediaPlayer.
	 */
	public static Context appContext;
	private PuzzlePiece[] tiles;
	private Point[] homePositions;
	private Point[] positions;
	Random random;
	int rows;
	int cols;
	int blankPosition;
	int[] pixels;
	int[] tilePixels;
	int tileCount;
	int tileWidth;
	int tileHeight;
	int boardWidth;
	static int boardHeight;
	Bitmap[] tileBitmaps;
	int blankId;
	
	public Puzzle8View(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Puzzle8View.appContext = context;
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.random = new Random();
	}
	
	public static Context getAppContext()
	{
		return Puzzle8View.appContext;
	}
	
	/**
	 * Solved when every tile sits at its home coordinates. A missing tile array counts as
	 * unsolved.
	 */
	private boolean isSolved()
	{
		boolean solved = true;
		try
		{
			for (int i = 0; i < this.tileCount; i++)
			{
				PuzzlePiece tile = this.tiles[i];
				if (tile.getX() != tile.getHomeX() || tile.getY() != tile.getHomeY())
				{
					return false;
				}
			}
		}
		catch (NullPointerException e)
		{
			solved = false;
		}
		return solved;
	}

	/**
	 * Scales the level image to the board size and cuts it into tiles, with the last index as the
	 * blank. Example: a board 1080 px wide with 3 columns gives tileWidth 360. With tileHeight
	 * 500, tile i=1, j=2 starts at pixel 2*500*1080 + 360. Pixels past cols * tileWidth or rows *
	 * tileHeight go into no tile. If the image fails to decode, no tiles are built.
	 */
	private void buildTiles()
	{
		int index;
		int rowPixels, tilePos;
		Bitmap scaledBitmap;
		Point homePosition;
		int i, j;

		// Tile ids restart for this board; blankId is set to tileCount - 1 in startGame.
		PuzzlePiece.resetIds();
		try
		{
			Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), 
					Puzzle8Main.imageResId);
			if (bitmap != null)
			{
				scaledBitmap = Bitmap.createScaledBitmap(bitmap, this.boardWidth,
						Puzzle8View.boardHeight, true);
				// The source bitmap is freed once scaled; the scaled one is freed once its pixels
				// are in the array. An image already of the board's size comes back as is.
				if (scaledBitmap != bitmap)
					bitmap.recycle();
				scaledBitmap.getPixels(this.pixels, 0, this.boardWidth, 0, 0, this.boardWidth, Puzzle8View.boardHeight);
				scaledBitmap.recycle();
				for (j = 0; j < this.rows; j++)
				{
					for (i = 0; i < this.cols; i++)
					{
						index = j * this.cols + i;
						rowPixels = (this.boardWidth * j * this.tileHeight);
						tilePos = i * this.tileWidth + rowPixels;
						int tileOffset = 0;
						// copy the tile's rectangle out of the full image, one row at a time
						for (int k = 0; k < this.tileHeight; k++)
						{
							System.arraycopy(this.pixels, tilePos, this.tilePixels, tileOffset, this.tileWidth);
							tileOffset += this.tileWidth;
							tilePos += this.boardWidth;
						}
						this.tileBitmaps[index] = Bitmap.createBitmap(this.tilePixels, this.tileWidth, this.tileHeight, Bitmap.Config.RGB_565);
						homePosition = new Point();
						homePosition.x = i * this.tileWidth;
						homePosition.y = j * this.tileHeight;
						this.homePositions[index] = homePosition;
						this.positions[index] = homePosition;
					}
				}

				for (index = 0; index < this.tileCount; index++)
				{
					this.tiles[index] = new PuzzlePiece(this.tileBitmaps[index], this.homePositions[index],
							this.positions[index]);
				}
				this.shuffle();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Swaps the array slots, then exchanges the coordinates, so each tile is drawn at the place of
	 * the slot it now occupies.
	 */
	private void swapTiles(int index1, int index2)
	{
		Point tempPosition = new Point();
		PuzzlePiece tempTile = this.tiles[index1];
		this.tiles[index1] = this.tiles[index2];
		this.tiles[index2] = tempTile;

		tempPosition.x = this.tiles[index1].getX();
		tempPosition.y = this.tiles[index1].getY();
		this.tiles[index1].setX(this.tiles[index2].getX());
		this.tiles[index1].setY(this.tiles[index2].getY());
		this.tiles[index2].setX(tempPosition.x);
		this.tiles[index2].setY(tempPosition.y);
	}
	
	/**
	 * Loops over rows * cols, so it must run before rows or cols change for a new board.
	 */
	public void releaseResources()
	{
		this.pixels = null;
		this.tilePixels = null;
		this.homePositions = null;
		this.positions = null;
		for (int j = 0; j < this.rows; j++)
		{
			for (int i = 0; i < this.cols; i++)
			{
				int index = j * this.cols + i;
				if (this.tileBitmaps[index] != null)
				{
					this.tileBitmaps[index].recycle();
					this.tileBitmaps[index] = null;
				}
				if (this.tiles[index] != null)
				{
					this.tiles[index].release();
					this.tiles[index] = null;
				}
			}
		}
		this.tileBitmaps = null;
		this.tiles = null;
		this.random = null;
	}
	
	/**
	 * Only legal moves are made, so the puzzle stays solvable. A random pixel is turned into a
	 * cell the same way a tap is. Cells that fall outside the grid make isNextToBlank return
	 * false. The loop runs until 100 moves have succeeded.
	 */
	public void shuffle()
	{
		int i, j, index, shuffles;

		shuffles = 0;
		// releaseResources drops the generator; a board started again gets a new one.
		if (this.random == null)
			this.random = new Random();
		// make random legal moves so the puzzle stays solvable
		while (shuffles < 100)
		{
			i = this.random.nextInt(this.boardWidth);
			j = this.random.nextInt(Puzzle8View.boardHeight);
			i = i / this.tileWidth;
			j = j / this.tileHeight;
			if (this.isNextToBlank(i, j))
			{
				index = j * this.cols + i;
				this.swapTiles(this.blankPosition, index);
				this.blankPosition = j * this.cols + i;
				shuffles++;
			}
		}
	}

	/**
	 * Needs boardFrame, displayMetrics and topOffset set by Puzzle8Main.setupViews. Board height
	 * is screen height minus the frame side minus topOffset. Example: 1920 - 135 - 150 = 1635,
	 * which gives tileHeight 545 with 3 rows.
	 */
	public void startGame()
	{
		try
		{
			if (Puzzle8Main.boardFrame != null)
			{
				this.rows = Puzzle8Main.rowCount;
				this.cols = Puzzle8Main.columnCount;
				this.tileCount = this.rows * this.cols;
				this.blankId = this.tileCount - 1;
				this.tiles = new PuzzlePiece[this.tileCount];
				this.homePositions = new Point[this.tileCount];
				this.positions = new Point[this.tileCount];
				this.tileBitmaps = new Bitmap[this.tileCount];
				Puzzle8Main.imageResId = GameConfig.primaryDrawables.get(Puzzle8Main.imageIndex
						% GameConfig.primaryDrawables.size()).intValue();
				ViewGroup.LayoutParams params = Puzzle8Main.boardFrame.getLayoutParams();
				Puzzle8View.boardHeight = Puzzle8Main.displayMetrics.heightPixels - params.height
						- Puzzle8Main.topOffset;
				this.boardWidth = Puzzle8Main.displayMetrics.widthPixels;
				this.pixels = new int[this.boardWidth * Puzzle8View.boardHeight];
				this.tileWidth = this.boardWidth / this.cols;
				this.tileHeight = Puzzle8View.boardHeight / this.rows;
				this.tilePixels = new int[this.tileWidth * this.tileHeight];
				this.buildTiles();
			}
		}
		catch (NullPointerException e)
		{
		}
	}

	/**
	 * As a side effect, sets blankPosition to the neighbouring slot that holds the blank.
	 * Neighbours are checked left, right, up, then down. A point in the strip right of the last
	 * column is in no cell; an index outside the array is caught. Both count as not adjacent.
	 */
	boolean isNextToBlank(int i, int j)
	{
		try
		{
			int nextToPosition = j * this.cols + i;
			if (i >= this.cols)
			{
				return false;
			}
			if (i > 0)
			{
				if (this.blankId == this.tiles[nextToPosition - 1].getId())
				{
					this.blankPosition = j * this.cols + i - 1;
					return true;
				}
			}
			if (i < (this.cols - 1))
			{
				if (this.blankId == this.tiles[nextToPosition + 1].getId())
				{
					this.blankPosition = j * this.cols + i + 1;
					return true;
				}
			}
			if (j > 0)
			{
				if (this.blankId == this.tiles[nextToPosition - this.cols].getId())
				{
					this.blankPosition = (j - 1) * this.cols + i;
					return true;
				}
			}
			if (j < (this.rows - 1))
			{
				if (this.blankId == tiles[nextToPosition + this.cols].getId())
				{
					this.blankPosition = (j + 1) * this.cols + i;
					return true;
				}
			}
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The blank tile is never drawn. If the tiles are not built yet, the exception is swallowed
	 * and only black shows.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		try
		{
			canvas.drawColor(Color.BLACK);
			for (int index = 0; index < this.tileCount; index++)
			{
				PuzzlePiece tile = this.tiles[index];
				if (tile.getId() != this.blankId)
				{
					canvas.drawBitmap(tile.getBitmap(), tile.getX(), tile.getY(), null);
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Only a finger lift moves a tile. The cell comes from the touch point in view coordinates,
	 * the same as the tiles are drawn in. A solved board only sets advancePending; the timer in
	 * Puzzle8Main does the level change.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int position;

		int action = event.getAction();
		int i = (int) event.getX();
		int j = (int) event.getY();
		if (action == MotionEvent.ACTION_UP)
		{
			i = i / this.tileWidth;
			j = j / this.tileHeight;
			try
			{
				if (this.isNextToBlank(i, j))
				{
					position = j * this.cols + i;
					this.swapTiles(this.blankPosition, position);
					this.blankPosition = j * this.cols + i;
				}
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				e.printStackTrace();
			}
			if (this.isSolved())
			{
				Puzzle8Main.advancePending = true;
			}
		}
		this.invalidate();
		return true;
	}
}
