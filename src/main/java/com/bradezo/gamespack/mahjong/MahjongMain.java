/*
 * Runs a tile-matching game on a three-dimensional int grid indexed by layer, row and column,
 * where a value of zero or more is a tile-image index and a negative value (-4 when written here)
 * marks an empty cell. onCreate sets up the banner, then initGame loads the TileSet for the static
 * level, scales the face images, sizes the board through resizeView and computeLayout, and deals
 * it through restartLevel. A tap goes selectTileAt, then findNearbyTiles, and either selects a
 * tile or removes a matching pair and reports it to GameState. checkGameState redraws boardBitmap,
 * which the view shows, then rebuilds the free-tile list and opens the win or no-moves dialog when
 * no pair is left. Winning advances level and calls initGame again with fresh objects.
 */
package com.bradezo.gamespack.mahjong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.gms.ads.AdView;
import com.bradezo.framework_library.AdManager;
import com.bradezo.gamespack.levels;

import app.resources.GameConfig;
import bradezo.easter.pack.R;
import common.AdConfig;
import common.DisplayUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

public class MahjongMain extends Activity
{
	/**
	 * Index into TileSet.layouts for the layout initGame loads; checkGameState advances it on a
	 * win and wraps it to 0 after the last layout.
	 */
	public static int level = 0;
    /**
     * Highest level reached; whenever level passes it, it is raised and stored under
     * "MahjongLastOpenLevel" in the shared preferences.
     */
    public static int maxLevel = 0;
    
    private MahjongView view;
    static Activity activity;
    
    /**
     * Holds the value returned by AdManager.setupBanner; -1 ends the activity, and any other value
     * is taken off the screen height when the board is sized.
     */
    private static int licenseStatus;

    private TileSet layout;
    /**
     * Indexed [layer][row][col] and sized from layout; every check tests >= 0 for a tile and < 0
     * for an empty cell, so any negative value counts as empty.
     */
    int[][][] board;
    
    /**
     * Static, so onDestroy sets these to null to drop the views once the activity is gone.
     */
    private static Button newGameButton;
    private static Button undoButton;
    private static Button hintButton;
    
    private AdView adView;
    
    /**
     * Snapshot of one occupied cell: the tile value plus its position. compareTo orders by value
     * only, which lets countPairs bring equal values together, while equals also compares the
     * position, so two different tiles with the same face are not equal.
     */
    private final class Tile implements Comparable<Tile>
    {
        final int value;
        final int layer;
        final int row;
        final int col;
        
        // distance from the tap point, used for sorting candidates
        int distance; 
        
        Tile(int tileNumber, int layer, int row, int col)
        {
            value = tileNumber;
            this.layer = layer;
            this.row = row;
            this.col = col;
        }

        @Override
        public int compareTo(Tile t)
        {
            return value - t.value;
        }
        
        @Override
        public boolean equals(Object o)
        {
            boolean rc = false;
            
            if ((o instanceof Tile))
            {
                Tile other = (Tile) o;
                
                if (other.value == value && other.layer == layer
                    && other.row == row && other.col == col)
                {
                    rc = true;
                }
            }
            
            return rc;
        }
    }

	private Configuration config;

    /**
     * Off-screen target of drawBoard, created by computeLayout at the board's pixel size and
     * passed to the view by resizeView.
     */
    protected Bitmap boardBitmap;
	/**
	 * Built by GameUtils.createTileBack for the current tile size; drawBoard paints it whole for
	 * the raised back of each tile, and a tileSpacing-offset crop of it behind each face.
	 */
	protected Bitmap backBitmap;
    
    Bitmap [] tileImages;
    
    /**
     * Each layer is drawn tileSpacing pixels right of and above the one below it. tileWidth and
     * tileHeight are full tile sizes, while a grid cell is half of each, so one tile spans two
     * columns and two rows. originX and originY are where layer 0 starts.
     */
    protected int tileSpacing;
	protected int tileWidth;
	protected int tileHeight;
	protected int originX;
	protected int originY;
	/**
	 * Tap tolerance in pixels; initGame sets it from the screen size and findNearbyTiles doubles
	 * it on a second pass.
	 */
	private int nearbyRadius = 20;
    /**
     * Never holds more than one tile: selectTileAt clears it before adding, and adds at most one
     * tile per tap.
     */
    private Vector<Tile> selected = new Vector<Tile>();
    /**
     * Free tiles with their values, kept sorted by value by countPairs; collectFreeTiles and
     * shuffleBoard rebuild it, and selectTileAt reads it to find partners.
     */
    private Vector<Tile> freeTiles = new Vector<Tile>();
	protected Handler handler = new Handler();
	private GameState state;
	
	protected int strokeWidth = 2;
    /**
     * Filled by GameUtils.fillTileValues in restartLevel and dealt in order to the layout's tile
     * positions; positions past the 200th stay empty.
     */
    protected int[] shuffleValues = new int[200];
    /**
     * Set by countPairs; the only test on it is against zero, which ends the game.
     */
    private int pairCount;
	
	/**
	 * Builds everything for the current level, and runs again from the win dialog, so it must
	 * recreate every object that dialog sets to null.
	 */
	void initGame()
	{
        Resources res = getResources();

	    // A layout that fails to load ends the activity, because nothing after this can run
	    // without it.
	    try
	    {
            layout = new TileSet(this, level);
        } catch (TileSet.LayoutException e1)
        {
            e1.printStackTrace();
            finish();
            return;
            
        }
        
        final int numLayers = layout.getLayers();
        final int numberOfColumns = layout.getColumns();
        final int numberOfRows = layout.getRows();

        tileImages = new Bitmap[GameUtils.tileTypeCount];

		for (int i = 0; i < GameUtils.tileTypeCount; i++)
		{
            // Both sizes come from the screen width, so the scaled images are square; for example
            // a 720-pixel-wide screen and a 30-column layout give 720 / (15 + 1) = 45 pixels a
            // side.
            int width = DisplayUtil.getDisplayMetrics(getWindowManager()).widthPixels / (numberOfColumns / 2 + 1);
            int height = DisplayUtil.getDisplayMetrics(getWindowManager()).widthPixels / (numberOfColumns / 2 + 1);

		    // If decoding or scaling throws, a garbage collection is requested and the image is
		    // tried once more; a second failure ends the activity.
		    try
		    {
                tileImages[i] = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(res, GameConfig.pDrawables.get(i)), width,
                        height, true);
            } catch (Exception e1)
		    {
                System.gc();
                
                try
                {
                    tileImages[i] = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(res, GameConfig.pDrawables.get(i)),
                        width, height, true);
                } catch (Exception e2)
                {
                    finish();
                    return;
                }
            }
		}
        
        DisplayMetrics dm = DisplayUtil.getDisplayMetrics(getWindowManager());
        // The shorter screen side picks the radius: below 320 pixels it is 15, above it 30, and
        // exactly 320 keeps 20.
        int dimension = Math.min(dm.heightPixels, dm.widthPixels);
        
        if (dimension < 320)
        {
            nearbyRadius = 15;
        }
        else if (dimension > 320)
        {
            nearbyRadius = 30;
        }
        else
        {
            nearbyRadius = 20;
        }
        
        // The array is created here before resizeView; every cell is then set empty and
        // restartLevel deals the real tiles.
        board = new int[layout.getLayers()][layout.getRows()][layout.getColumns()];
        state = new GameState(this);
        view = (MahjongView) findViewById(R.id.mahjong_view);
        newGameButton = (Button) findViewById(R.id.new_game);
        undoButton = (Button) findViewById(R.id.undo);
        hintButton = (Button) findViewById(R.id.hint);
		
	    ViewGroup.LayoutParams newGameLayout = newGameButton.getLayoutParams();
        
        // The board gets the screen height minus licenseStatus, the value AdManager.setupBanner
        // returned, and minus the new game button's height.
        resizeView(dm.widthPixels, dm.heightPixels - licenseStatus - newGameLayout.height);
        // dealNewGame lays out the same shuffleValues again, because only restartLevel refills
        // them, and shuffleBoard(true) then moves the values among the occupied cells and runs the
        // game check.
        newGameButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                dealNewGame();
                shuffleBoard(true);
                MahjongMain.this.view.invalidate();
            }
        });

        // Undo and hint are passed to GameState; these listeners only invalidate the view and do
        // not call drawBoard themselves.
        undoButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                state.undo();
                MahjongMain.this.view.invalidate();
            }
        });
        
        hintButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                state.hint();
                MahjongMain.this.view.invalidate();
            }
        });

        for (int nLayer = 0; nLayer < numLayers; nLayer++)
        {
            for (int row = 0; row < numberOfRows; row++)
            {
                for (int col = 0; col < numberOfColumns; col++)
                {
                    board[nLayer][row][col] = -4;
                }
            }
        }
        
        // Passing false posts the first game check to the handler, so it runs after this call
        // returns instead of inside it.
        restartLevel(false);
	}
	
	void onBoardTap(int x, int y)
	{
		selectTileAt(x, y);
	}
	
	/**
	 * Paints every tile into boardBitmap, one layer at a time from the bottom, so tiles on higher
	 * layers cover those below. Within a layer, backs are painted first and faces second.
	 */
	void drawBoard()
	{
        // computeLayout creates the bitmap, so calls made before the first layout do nothing.
        if (boardBitmap == null)
        {
            return;
        }

        try
        {
	        
    	    Canvas canvas = new Canvas(boardBitmap);
    	    
            canvas.drawColor(Color.BLACK);
            
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            int numberOfLayers = getLayerCount();
            int numberOfColumns = getColumnCount();
            int numberOfRows = getRowCount();
            
            int x, y;
            int halfWidth = tileWidth / 2;
            int halfHeight = tileHeight / 2;

            // Source crop of the back image that starts tileSpacing pixels in and is one tile
            // wide; it is placed under each face.
            Rect backSrcRect = new Rect(tileSpacing, 0, tileWidth
                + tileSpacing, tileHeight);

            Rect faceSrcRect = new Rect(0, 0, tileImages[0].getWidth(),
                tileImages[0].getHeight());
            
            Rect boxRect = new Rect();
            // Face width that keeps the image's aspect ratio inside tileHeight - 1. With 48x48
            // images, tileWidth 46 and tileHeight 48, this is 47 * 48 / 48 = 47, and textMargin is
            // (46 - 47) / 2 + 12 = 0 + 12 = 12, because the division truncates toward zero.
            int tileNumberWidth = (tileHeight - 1) * tileImages[0].getWidth()
                / tileImages[0].getHeight();
                
            int textMargin = (tileWidth - tileNumberWidth) / 2 + tileSpacing;

            Paint boxPaint = new Paint();
            
            boxPaint.setStyle(Paint.Style.STROKE);
            boxPaint.setColor(Color.RED);
            boxPaint.setStrokeWidth(strokeWidth);
            
            for (int layer = 0; layer < numberOfLayers; layer++)
            {
                if (!isLayerVisible(layer))
                {
                    continue;
                }

                int [][] boardLayer = board[layer];
                
                // Each higher layer starts tileSpacing pixels higher; each row below moves down
                // half a tile height.
                y = originY - layer * tileSpacing;
                
                // tile backs, drawn right to left
                for (int row = 0; row < numberOfRows; ++row)
                {
                    // The backs pass starts at the rightmost column's x and steps left by half a
                    // tile, so a tile on the left is painted over its right neighbour's
                    // overlapping back.
                    x = originX + layer * tileSpacing + halfWidth
                        * (numberOfColumns - 1);
                    
                    for (int col = numberOfColumns - 1; col >= 0; col--)
                    {
                        int tileVal = boardLayer[row][col];
                        
                        if (tileVal >= 0)
                        {
                            canvas
                                .drawBitmap(backBitmap, x, y, paint);
                        }
                        
                        x -= halfWidth;
                    }

                    y += halfHeight;
                }
                
                y = originY - layer * tileSpacing;
                
                int selX = -1;
                int selY = -1;
                
                // tile faces of the visible tiles
                for (int row = 0; row < numberOfRows; row++)
                {
                    x = originX + layer * tileSpacing;
                    for (int col = 0; col < numberOfColumns; col++)
                    {
                        int tileVal = boardLayer[row][col];
                        // Only faces that isTileVisible finds uncovered are drawn, but every
                        // occupied cell got a back in the pass above.
                        if (tileVal >= 0 && isTileVisible(layer, row, col))
                        {
                            boxRect.set(x + tileSpacing, y, x + tileSpacing
                                + tileWidth, y + tileHeight);
                            canvas.drawBitmap(backBitmap, backSrcRect, boxRect, paint);
                            
                            // The face sits inside the box, from 5% to 90% of the face width and
                            // of the tile height.
                            boxRect.set(
                                x + textMargin + (int) (tileNumberWidth * 0.05),
                                y + 1 + (int) (tileHeight * 0.05),
                                x + textMargin + (int) (tileNumberWidth * 0.9),
                                y + (int) (tileHeight * 0.9));
                            canvas.drawBitmap(tileImages[tileVal], faceSrcRect, boxRect, paint);
                            
                            // The selected tile's position is remembered and its red outline is
                            // drawn after the whole layer, so later faces cannot paint over it.
                            if (isSelected(layer, row, col))
                            {
                                selX = x;
                                selY = y;
                            }
                        }
                        
                        x += halfWidth;
                    }
                    
                    y += halfHeight;
                }
                
                if (selX != -1)
                {
                    boxRect.set(selX + tileSpacing + 1, selY + 1,
                        selX + tileSpacing + tileWidth - 1, selY
                            + tileHeight - 1);
                    canvas.drawRect(boxRect, boxPaint);
                }
    	    }
	    }
	    catch (RuntimeException ex)
	    {
	        finish();
        }
	}
	
    /**
     * Deals without refilling shuffleValues: state.reset(true) is called first, then the values
     * are written in layer, row, column order onto the layout's tile positions, and every other
     * cell becomes -4.
     */
    void dealNewGame()
    {
        state.reset(true);
        
        int numLayers = layout.getLayers();
        int numberOfColumns = layout.getColumns();
        int numberOfRows = layout.getRows();
        
        int n = 0;
        
        for (int nLayer = 0; nLayer < numLayers; ++nLayer)
        {
            for (int row = 0; row < numberOfRows; row++)
            {
                for (int col = 0; col < numberOfColumns; col++)
                {
                    if (layout.hasTile(nLayer, row, col))
                    {
                        if (n < shuffleValues.length)
                        {
                            board[nLayer][row][col] = shuffleValues[n++];
                            continue;
                        }
                    }
                    
                    board[nLayer][row][col] = -4;
                }
            }
        }
        
        checkGameState();
    }
	
    /**
     * Repaints first so the screen reflects the last move even when GameState reports it is busy;
     * in that case the free-tile scan and the end-of-game test are skipped.
     */
    void checkGameState()
    {
        drawBoard();
        view.invalidate();

        if (state.isBusy())
        {
            return;
        }

        collectFreeTiles();

        if (pairCount == 0)
        {
            // The game counts as won when the removed pairs equal tileTypeCount * 2, that is
            // tileTypeCount * 4 tiles, the same total that shuffleBoard's values array is sized
            // for.
            boolean isWinner = (state.getRemovedPairCount() == GameUtils.tileTypeCount * 2);

            if (isWinner)
            {
                level++;
                
                // Past the last layout, play wraps to layout 0, and maxLevel is then left
                // unchanged.
                if (level >= TileSet.layouts.length)
                {
                    level = 0;
                }
                
                if (level > maxLevel)
                {
                    maxLevel = level;
                    
                    // Sets the static flag on levels and commits the new highest level, so the
                    // level list can reload it.
                    levels.reloadOnResume = true;
                    
                    GameConfig.prefsEditor.putInt("MahjongLastOpenLevel", 
                        maxLevel);
                    GameConfig.prefsEditor.commit();
                }
                
                showGameWonDialog();
            }
            else
            {
                showNoMovesDialog();
            }
        }
    }

    /**
     * Confirming the no-moves dialog replays the same layout with a fresh deal, because
     * restartLevel(true) keeps the current TileSet.
     */
    private void showNoMovesDialog()
    {
        GameUtils.showGameOverDialog(this, false,
            new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    restartLevel(true);
                }
        });
    }

    /**
     * Resets state with false, refills shuffleValues, deals them onto the layout positions and
     * shuffles without redraw, so no onShuffle or clearSelection happens here. checkNow runs the
     * game check at once; otherwise it is posted to the handler.
     */
    void restartLevel(boolean checkNow)
	{
        state.reset(false);
        
        GameUtils.fillTileValues(shuffleValues);
        
        int numLayers = layout.getLayers();
        int numberOfColumns = layout.getColumns();
        int numberOfRows = layout.getRows();
        
        int n = 0;
        
        for (int nLayer = 0; nLayer < numLayers; ++nLayer)
        {
            for (int row = 0; row < numberOfRows; row++)
            {
                for (int col = 0; col < numberOfColumns; col++)
                {
                    if (layout.hasTile(nLayer, row, col))
                    {
                        if (n < shuffleValues.length)
                        {
                            board[nLayer][row][col] = shuffleValues[n++];
                            continue;
                        }
                    }
                    
                    board[nLayer][row][col] = -4;
                }
            }
        }
        
        shuffleBoard(false);
        
        if (checkNow)
        {
            checkGameState();
        }
		else
        {
            handler.post(new Runnable()
			{
				public void run()
				{
                    checkGameState();
                }
			});
		}
	}
	
	/**
	 * Moves the current values to random occupied cells without changing which cells are occupied,
	 * so the free and blocked status of each cell stays the same.
	 */
	private void shuffleBoard(boolean redraw)
	{
        Random rand = new Random();

        int numberOfLayers = layout.getLayers();
        int numberOfColumns = layout.getColumns();
        int numberOfRows = layout.getRows();
            
        // Gathers the values of occupied cells in scan order; the array holds tileTypeCount * 4
        // values.
        int [] values = new int[GameUtils.tileTypeCount * 4];
        int vi = 0;
            
        for (int nLayer = 0; nLayer < numberOfLayers; ++nLayer)
        {
            for (int row = 0; row < numberOfRows; ++row)
            {
                for (int col = 0; col < numberOfColumns; ++col)
                {
                    if (board[nLayer][row][col] >= 0)
                    {
                        values[vi++] = board[nLayer][row][col];
                    }
                }
            }
        }
        
        int [] shuffled = new int[vi];
            
        // Draws values at random without repeats: each chosen value is appended to shuffled and
        // removed by shifting the rest left. For values [3, 5, 7]: rv = 1 gives 5 and leaves [3,
        // 7]; rv = 0 gives 3 and leaves [7]; the loop stops with one value left.
        for (int n = 0, len = vi; len > 1;)
        {
            int rv = rand.nextInt(len);
                
            if (rv >= len) rv = len-1;
            shuffled[n++] = values[rv];
            for (int k = rv+1; k < len; ++k)
            {
                values[k-1] = values[k];
            }
            len--;
        }
        
        // The one value left in values[0] fills the last slot.
        shuffled[vi-1] = values[0];
            
        int n = 0;
            
        freeTiles.clear();
        
        Vector<Tile> blockedTiles = new Vector<Tile>();
        
        for (int nLayer = 0; nLayer < numberOfLayers; ++nLayer)
        {
            for (int row = 0; row < numberOfRows; ++row)
            {
                for (int col = 0; col < numberOfColumns; ++col)
                {
                    if (board[nLayer][row][col] >= 0)
                    {
                        // The shuffled values go back in the same scan order, and isTileFree only
                        // checks whether cells are occupied, so the free test is valid while the
                        // rewrite is still in progress.
                        board[nLayer][row][col] = shuffled[n++];
                        
                        if (isTileFree(nLayer, row, col))
                        {
                            freeTiles.add(new Tile(
                                board[nLayer][row][col], 
                                nLayer, row, col));
                        }
                        else
                        {
                            blockedTiles.add(new Tile(
                                board[nLayer][row][col], 
                                nLayer, row, col));
                        }
                    }
                }
            }
        }
        
        countPairs();
        
        if (redraw)
        {
            // Only the New Game path passes true: it tells GameState about the shuffle, drops the
            // selection and reruns the game check, which also rebuilds freeTiles.
            state.onShuffle();
            clearSelection();
            checkGameState();
        }
	}
	
    /**
     * Rebuilds freeTiles from the board's current contents and recounts the pairs, so it must run
     * after any change to which cells are occupied.
     */
    private void collectFreeTiles()
    {
        freeTiles.clear();
        
        int numberOfLayers = layout.getLayers();
        int numberOfColumns = layout.getColumns();
        int numberOfRows = layout.getRows();
        
        for (int nLayer = 0; nLayer < numberOfLayers; ++nLayer)
        {
            for (int row = 0; row < numberOfRows; ++row)
            {
                for (int col = 0; col < numberOfColumns; ++col)
                {
                    if (board[nLayer][row][col] >= 0 
                        && isTileFree(nLayer, row, col))
                    {
                        freeTiles
                            .add(new Tile(board[nLayer][row][col], 
                                nLayer, row, col));
                    }
                }
            }
        }

        countPairs();
    }
    
    // counts matching values among the sorted free tiles; zero means no move is left
    private void countPairs()
    {
        Collections.sort(freeTiles);
        
        pairCount = 0;
        
        // Each run of equal values in the sorted list adds to the count. For three equal values, n
        // = 0 adds 2 (the n + 1 and n + 2 matches) and n = 1 adds 1, giving 3. The total need not
        // equal the exact number of pairs, but it is zero only when no two free tiles match.
        for (int n = 0; n < freeTiles.size() - 1; n++)
        {
            if (freeTiles.elementAt(n).value
                == freeTiles.elementAt(n + 1).value)
            {
                ++pairCount;

                if (n < freeTiles.size() - 2  
                    && freeTiles.elementAt(n).value 
                        == freeTiles.elementAt(n + 2).value)
                {
                    ++pairCount;
                }
            }
        }
    }
    
	/**
	 * Handles a tap: near the tap with no free tiles it drops the selection; if a tile is already
	 * selected and a nearby free tile of the same value at another position exists, both are
	 * removed; otherwise it moves the selection to the best nearby candidate.
	 */
	private void selectTileAt(int x, int y)
	{
        Vector<Tile> freeTilesAt = findNearbyTiles(x, y);
        
        if (freeTilesAt.size() == 0)
        {
            clearSelection();
            return;
        }
        
        Tile selectedTile = null;
        
	    if (selected.size() > 0)
	    {
	        for (Tile t1 : selected)
	        {
	            for (Tile t2 : freeTilesAt)
	            {
	                if (!t2.equals(t1) && t2.value == t1.value)
	                {
	                    // Clearing both cells changes which tiles are free, so the game check
	                    // below rebuilds freeTiles before the next tap is tested.
	                    board[t1.layer][t1.row][t1.col] = -4;
                        board[t2.layer][t2.row][t2.col] = -4;
                        
                        // The arguments give the value, layer, column and row of each tile in that
                        // order, with the tapped tile first and the selected one second.
                        state.recordMove(t2.value, t2.layer, t2.col, t2.row,
                            t1.value, t1.layer, t1.col, t1.row);
                        
                        selected.clear();
                        
                        checkGameState();

                        return;
                    }
                }
            }
            
            // The old selection is remembered so that the search below does not pick the same tile
            // again from this tap.
            selectedTile = selected.get(0);
            clearSelection();
        }
        
        Iterator<Tile> it1 = freeTilesAt.iterator();

        // Picks the nearest tapped tile, other than the previous selection, that has a free
        // partner of the same value anywhere on the board. Tapping the selected tile again
        // therefore moves the selection to another nearby tile that can be matched, if there is
        // one.
        outer:
        while (it1.hasNext())
        {
            Tile t1 = it1.next();
            Iterator<Tile> it2 = freeTiles.iterator();
            
            while (it2.hasNext())
            {
                Tile t2 = it2.next();
                
                if (selectedTile == null || (selectedTile.col != t1.col
                        || selectedTile.row != t1.row
                        || selectedTile.layer != t1.layer))
                {
                    if (!t1.equals(t2) && t1.value == t2.value)
                    {
                        selected.add(t1);
                        
                        break outer;
                    }
                }
            }
        }
        
        // If no nearby tile can be matched, the nearest one is selected anyway, which can be the
        // tile just deselected.
        if (selected.size() == 0)
        {
            selected.add(freeTilesAt.firstElement());
        }

        drawBoard();
	    
	    view.invalidate();
    }

    /**
     * Adds to nearbyTiles every free tile on one layer whose cell lies within nRadius pixels of
     * the tap, and records each one's distance from it.
     */
    private void collectNearbyTiles(int x, int y, Vector<Tile> nearbyTiles,
                                    int layer, int nRadius)
    {
        int numberOfColumns = layout.getColumns();
        int numberOfRows = layout.getRows();
        
        int halfTileWidth = tileWidth / 2;
        int halfTileHeight = tileHeight / 2;
        
        int [][] boardLayer = board[layer];
        
        int corner_x = originX + (layer * tileSpacing);
        int corner_y = originY - (layer * tileSpacing);
        
        // Moves the tap into this layer's coordinates, undoing the per-layer shift that drawBoard
        // applies.
        x -= corner_x;
        y -= corner_y;
        
        // Converts the tap to a range of half-tile cells. Since a tile spans two cells, a tile
        // starting one cell to the left can still cover the point. With halfTileWidth 22, radius
        // 30 and x 100, the columns run from (100 - 52) / 22 = 2 to 151 / 22 = 6, then are clamped
        // to the grid.
        int horizontalStart = (x - nRadius - halfTileWidth) / halfTileWidth;    
        int horizontalEnd = (x + nRadius + halfTileWidth - 1) / halfTileWidth;
        int verticalStart = (y - nRadius - halfTileHeight) / halfTileHeight;
        int verticalEnd = (y + nRadius + halfTileHeight - 1) / halfTileHeight;

        horizontalStart = Math.max(0, horizontalStart);
        horizontalEnd = Math.min(numberOfColumns - 1, horizontalEnd);
        verticalStart = Math.max(0, verticalStart);
        verticalEnd = Math.min(numberOfRows - 1, verticalEnd);
        
        for (int vi = verticalStart; vi <= verticalEnd; vi++)
        {
            for (int hi = horizontalStart; hi <= horizontalEnd; hi++)
            {
                if (boardLayer[vi][hi] >= 0)
                {
                    if (isTileFree(layer, vi, hi))
                    {
                        Tile tile = new Tile(boardLayer[vi][hi], layer, vi, hi);
                        nearbyTiles.add(tile);
                        
                        // Distance is the larger of the horizontal and vertical gaps from the tap
                        // to the tile's rectangle, and 0 inside it. With x 100, the tile at column
                        // 4 spans 88 to 131, giving dx = 0; the tile at column 6 starts at 132,
                        // giving dx = 32.
                        int dx = 0;
                        int dTileX = hi * halfTileWidth;
                        
                        if (x < dTileX)
                        {
                            dx = dTileX - x;
                        }
                        else if (x > dTileX + tileWidth - 1)
                        {
                            dx = x - (dTileX + tileWidth - 1);
                        }
                        
                        int dy = 0;
                        int dTileY = vi * halfTileHeight;
                        
                        if (y < dTileY)
                        {
                            dy = dTileY - y;
                        }
                        else if (y > dTileY + tileHeight - 1)
                        {
                            dy = y - (dTileY + tileHeight - 1);
                        }
                        
                        tile.distance = Math.max(dx, dy);
                    }
                }
            }
        }
    }
    
    /**
     * Collects candidates from every layer, tries again with twice the radius if none were found,
     * and sorts them nearest first; ties keep the collection order of layer, then row, then
     * column, because Collections.sort is stable.
     */
    private Vector<Tile> findNearbyTiles(int x, int y)
    {
        Vector<Tile> nearbyTiles = new Vector<Tile>();
        
        int numLayers = layout.getLayers();

        for (int nLayer = 0; nLayer < numLayers; ++nLayer)
        {
            collectNearbyTiles(x, y, nearbyTiles, nLayer, nearbyRadius);
        }
        
        if (nearbyTiles.size() == 0)
        {
            for (int nLayer = 0; nLayer < numLayers; ++nLayer)
            {
                collectNearbyTiles(x, y, nearbyTiles, nLayer, nearbyRadius * 2);
            }
        }
        
        Comparator<Tile> comp = new Comparator<Tile>()
        {
            @Override
            public int compare(Tile tile1, Tile tile2)
            {
                return tile1.distance - tile2.distance;
            }
        };
        
        Collections.sort(nearbyTiles, comp);
        
        return nearbyTiles;
    }
	
	/**
	 * A tile is blocked by any occupied cell on any higher layer within one row and one column of
	 * it. Otherwise it is free when its left side or its right side is open; a side is open when
	 * the cells two columns away, in its own row and the rows just above and below, are empty, or
	 * when that side is the board edge.
	 */
	boolean isTileFree(int tileLayer, int tileRow, int tileCol)
	{
        int numberOfLayers = layout.getLayers();
        int numberOfColumns = layout.getColumns();
        int numberOfRows = layout.getRows();
        
        int l, c, r, t, b;
        
        l = tileCol > 0 ? tileCol - 1 : tileCol;
        t = tileRow > 0 ? tileRow - 1 : tileRow;
        r = tileCol < numberOfColumns - 1 ? tileCol + 1 : tileCol;
        b = tileRow < numberOfRows - 1 ? tileRow + 1 : tileRow;
        
        for (int nLayer = tileLayer + 1; nLayer < numberOfLayers; ++nLayer)
        {
            int [][] boardLayer = board[nLayer];
            
            for (int row = t; row <= b; ++row)
            {
                for (int col = l; col <= r; ++col)
                {
                    if (boardLayer[row][col] >= 0)
                    {
                        return false;
                    }
                }
            }
        }
        
        boolean isFree = true;
        
        // Tiles in the first two columns count as open on the left. The row above is skipped on
        // row 0 and the row below is skipped from numberOfRows - 2 on, which also keeps the
        // indices in range.
        if (tileCol >= 2)
        {
            isFree = (board[tileLayer][tileRow][tileCol - 2] < 0 
                && (tileRow == 0 ||
                    board[tileLayer][tileRow - 1][tileCol - 2] < 0) 
                && (tileRow >= numberOfRows - 2 || 
                    board[tileLayer][tileRow + 1][tileCol - 2] < 0));
        }
        
        if (isFree)
        {
            return true;
        }
        
        // Tiles in the last three columns count as open on the right; this test comes first, so
        // col + 2 is read only when it is inside the array.
        isFree = tileCol > numberOfColumns - 4;
        
        isFree = isFree || board[tileLayer][tileRow][tileCol + 2] < 0 
            && (tileRow == 0 
                || board[tileLayer][tileRow - 1][tileCol + 2] < 0) 
            && (tileRow >= numberOfRows - 2 
                || board[tileLayer][tileRow + 1][tileCol + 2] < 0);
        
        return isFree;
	}
	
    /**
     * Decides whether a face can show: a tile on the top layer always can; a tile is hidden when
     * the cell above it is occupied, or when occupied neighbours sit on both sides vertically, on
     * both sides horizontally, or on all four diagonals. Rows and columns at the grid edges skip
     * the neighbour tests.
     */
    private boolean isTileVisible(int layer, int row, int col)
    {
        if (layer == getLayerCount() - 1)
        {
            return true;
        }

        if (board[layer + 1][row][col] >= 0)
        {
            return false;
        }

        boolean isMiddleRow = row > 0 && row < getRowCount() 
            - 2;

        if (isMiddleRow && board[layer][row - 1][col] >= 0
            && board[layer][row + 1][col] >= 0)
        {
            return false;
        }

        if (col > 0 && col < getColumnCount() - 2)
        {
            if (board[layer][row][col - 1] >= 0
                && board[layer][row][col + 1] >= 0)
            {
                return false;
            }

            if (isMiddleRow && board[layer][row - 1][col - 1] >= 0
                && board[layer][row - 1][col + 1] >= 0
                && board[layer][row + 1][col - 1] >= 0
                && board[layer][row + 1][col + 1] >= 0)
            {
                return false;
            }
        }

        return true;
    }
    
    protected boolean isSelected(int layer, int row, int col)
    {
        for (Tile tile : selected)
        {
            if (tile.layer == layer && tile.row == row && tile.col == col)
            {
                return true;
            }
        }
        
        return false;
    }
    
	/**
	 * Repaints only when something was selected, so redundant calls cost no redraw.
	 */
	void clearSelection()
	{
	    if (selected.size() > 0)
	    {
	        selected.clear();
	        drawBoard();
	        view.invalidate();
	    }
	}
	
    private void showGameWonDialog()
    {
        GameUtils.showGameOverDialog(this, true,
            new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        // The bitmaps are recycled and references dropped before initGame reloads
                        // everything for the new level.
                        for (int i = 0; i < GameUtils.tileTypeCount; i++)
                        {
                            tileImages[i].recycle();
                            tileImages[i] = null;
                        }
                    }
                    catch (ArrayIndexOutOfBoundsException exc)
                    {
                        exc.printStackTrace();
                    }
                    
                    // initGame assigns each of these again, and level was already advanced by
                    // checkGameState, so the TileSet it builds is the next layout.
                    board = null;
                    state = null;
                    view = null;
                    
                    AdManager.update();

                    initGame();
                }
        });
    }
	int getLayerCount()
	{
		return layout.getLayers();
	}
	
	int getRowCount()
	{
		return layout.getRows();
	}
	
	int getColumnCount()
	{
		return layout.getColumns();
	}
	
	int getMarginX()
	{
		return layout.getMarginX();
	}
	
	int getMarginY()
	{
		return layout.getMarginY();
	}
	
	/**
	 * Always true here, so drawBoard paints every layer.
	 */
	protected boolean isLayerVisible(int layer)
	{
	    return true;
	}
	
	boolean handleKeyDown(int keyCode, KeyEvent event)
	{
	    return false;
	}
	
	boolean handleKeyUp(int keyCode, KeyEvent event)
	{
	    return false;
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @SuppressLint("SourceLockedOrientationActivity")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    
	    // requestWindowFeature must run before the window's content is set, so these calls come
	    // ahead of verifyLicense.
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	    
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(
	        WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	        WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
	    // The static reference must be set before verifyLicense, which passes it to
	    // AdManager.setupBanner.
	    activity = this;
	    // initGame looks views up by id, so it runs after verifyLicense, which passes the layout
	    // id to AdManager.setupBanner. A result of -1 or an exception calls finish.
	    verifyLicense();
	    
	    config = this.getResources().getConfiguration();
	    
	    initGame();
	}
	
    @Override
	protected void onDestroy()
	{
        try
        {
            // Images already recycled and set to null by the win dialog are skipped.
            for (int i = 0; i < GameUtils.tileTypeCount; i++)
            {
                if (tileImages[i] != null)
                {
                    tileImages[i].recycle();
                    tileImages[i] = null;
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException exc)
        {
            exc.printStackTrace();
        }
        
		AdManager.update();

        if (adView != null)
    	{
            adView.destroy();
    	}
        
        newGameButton = null;
        undoButton = null;
        hintButton = null;
        
        if (view != null)
        {
            view.release();
        }
        
        super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}
	
    @Override
    public void onPause()
    {
        if (adView != null)
        {
            adView.pause();
        }
        
        super.onPause();
    }

	private void verifyLicense()
	{
		Resources resources = getResources();
		
        try
        {
            // The result is kept in the static licenseStatus, which initGame later takes off the
            // board height.
            licenseStatus = AdManager.setupBanner(
                adView, resources, activity, R.layout.mahjong_main, R.id.ad_container,
                    AdConfig.bannerAdUnitId);
            
            if (licenseStatus == -1)
            {
                finish();
            }
		}
		catch (Exception ex)
		{
            finish();
		}
	}
	
	@Override
	public void onResume()
	{
	    super.onResume();
	    
		if (adView != null)
		{
            adView.resume();
		}
	}
	
	/**
	 * Returns true only when computeLayout made a new bitmap, which is then handed to the view;
	 * when the size is unchanged, the view keeps its current bitmap.
	 */
	boolean resizeView(int width, int height)
	{
        if (computeLayout(width, height, width, height))
        {
            view.setZBuffer(boardBitmap);
            return true;
        }

		return false;
	}

	/**
	 * Works out the tile size, the spacing, both origins and the board bitmap for the given area;
	 * returns false for a non-positive size or when the bitmap already has the final size.
	 */
	protected boolean computeLayout(int width, int height,
	                                int minWidth, int minHeight)
	{
		if (width <= 0 || height <= 0)
		{
			return false;
		}

        DisplayMetrics dm = DisplayUtil.getDisplayMetrics(getWindowManager());
		int nMinDimen = Math.min(dm.heightPixels, dm.widthPixels);

		// If the shorter screen side is under 480 pixels, strokeWidth is left at its current
		// value, 2 unless it was already changed.
		if (nMinDimen >= 480)
		{
		    tileSpacing = 12;
		    strokeWidth = 9;
		}
		else
		{
		    tileSpacing = 9;
		}
		
        int numberOfColumns = getColumnCount();
        int numberOfRows = getRowCount();

        int sideMarginX = getMarginX();
        int sideMarginY = getMarginY();
        
        int spaceWidth = tileSpacing * sideMarginX;
        int spaceHeight = tileSpacing * sideMarginY;
        
        // tileWidth1 and tileHeight1 are half-cell sizes. For example: width 720, margin 2 and
        // spacing 12 give spaceWidth 24, and 30 columns give 696 / 30 = 23, so tileWidth is 46.
        int tileWidth1 = (width - spaceWidth)
            / numberOfColumns;
        int tileHeight1 = (height - spaceHeight)
            / numberOfRows;

        tileWidth = tileWidth1 * 2;
        
        if (dm.heightPixels > dm.widthPixels)
        {
            // In portrait the height follows the image aspect ratio plus 2, rounded down to an
            // even number by clearing the lowest bit; 48x48 images with tileWidth 46 give 48. If
            // the rows cannot fit that height, the rows decide it instead; otherwise the half-row
            // shrinks to half of it, 24 here.
            tileHeight = tileWidth * tileImages[0].getHeight()
                / tileImages[0].getWidth();
            tileHeight += 2;
            tileHeight = 0xfffe & tileHeight;
            
            if (tileHeight1 < tileHeight / 2)
            {
                tileHeight = tileHeight1 * 2;
            }
            else
            {
                tileHeight1 = tileHeight / 2;
            }
        }
        else
        {
            // In landscape the rows decide the height, and the width is capped at it so that tiles
            // are never wider than they are tall.
            tileHeight = tileHeight1 * 2;
            
            if (tileWidth > tileHeight)
            {
                tileWidth = tileHeight;
                tileWidth1 = tileHeight1;
            }
        }

        backBitmap = GameUtils.createTileBack(tileWidth,
            tileHeight, tileSpacing);

		// Centres the grid in the area. Continuing the example with height 1000, margin 2 and 16
		// rows: originX = (720 - 24 - 690) / 2 = 3 and originY = (976 - 384) / 2 = 296.
		originX = (width - spaceWidth
			- tileWidth1 * numberOfColumns) / 2;
		originY = (height - spaceHeight 
			- tileHeight1 * numberOfRows) / 2;

        // Only when the caller allows a smaller width than the one given, the larger margin is
        // trimmed down to the smaller one so the bitmap fits the board closely, but never below
        // minWidth or minHeight. resizeView passes equal values, so this block does not run from
        // there.
        if (minWidth < width)
        {
            if (originX > originY)
            {
                width = width - (originX - originY) * 2;

                if (width < minWidth)
                {
                    width = minWidth;
                    originX = (minWidth - spaceWidth
                        - tileWidth1 * numberOfColumns) / 2;
                }
                else
                {
                    originX = originY;
                }
            }
            else if (originX < originY)
            {
                height = height - (originY - originX) * 2;

                if (height < minHeight)
                {
                    height = minHeight;
                    originY = (minHeight - spaceHeight
                        - tileHeight1 * numberOfRows) / 2;
                }
                else
                {
                    originY = originX;
                }
            }
        }

	    // Moves the board down by all but one of the vertical margin steps: 296 + 12 = 308 in the
	    // example.
	    originY += (sideMarginY - 1) * tileSpacing;
	    
        // backBitmap has already been rebuilt at this point, even when the old board bitmap is
        // kept.
        if (boardBitmap != null
            && boardBitmap.getWidth() == width
            && boardBitmap.getHeight() == height)
        {
            return false;
        }
        
        boardBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        
        drawBoard();
        
        return true;
	}
}
