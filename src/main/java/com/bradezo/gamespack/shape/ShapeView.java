/*
 * Cuts the current puzzle image into a grid of cells, joins the cells into groups, and lets the
 * player drag each group back to where it came from. setupBoard sizes the image area and the grid
 * and then calls reloadPieces. That runs in a fixed order: decode the image into pixels, build
 * groups with mergeGroups (which calls splitCells), cut one bitmap and Sprite per cell with
 * createCellBitmaps, and place the groups at random with scatterGroups. Touch events run
 * pickGroup, then dragGroup, then isSolved, and onDraw paints each group's sprites at the group's
 * position plus each cell's offset.
 */
package com.bradezo.gamespack.shape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import common.BitmapLoader;
import com.bradezo.framework_library.Sprite;

import java.util.LinkedList;
import java.util.Random;

/**
 *   ShapeView is the custom view for the shape puzzle game.  The image is cut up
 *   into cells, the cells are joined into groups, and the pieces are pre-generated
 *   as bitmaps which are drawn inside of the view.
 *   
 *   This class has three inner classes: 
 *   
 *     Cell - represents an imaginary cell inside of a large image to be cut up into tiles 
 *     
 *     CellGroup - represents a group of cells attached together to form a part of the image
 *     
 *     CellRef - an object pointer to a Cell
 */

public class ShapeView extends View {
	
  /**
   * A piece the player moves as one unit. Its cells are held as indices into the cells array, in
   * the order they were added.
   */
  protected class CellGroup 
  {
    protected int cellTotal;
    /**
     * Current top-left of the group's bounding box; onDraw and pickGroup place every member cell
     * relative to it.
     */
    protected int x,y;
    /**
     * The solved position, which is the bounding-box origin inside the image. When x and y equal
     * these values the group is in place.
     */
    protected int targetX,targetY;
    /**
     * Set by dragGroup when the group snaps to its target; pickGroup and dragGroup then ignore the
     * group.
     */
    protected boolean locked;
    protected int width;
    protected int height;
    protected LinkedList<CellRef> cellRefs;

    public CellGroup(int i)
    {
      cellRefs = new LinkedList<CellRef>();
      cellTotal = 0;
      locked = false;
    }
    public void addCell(int ci)
    {
      CellRef ref = new CellRef(ci);
      cellRefs.add(ref);
      cellTotal++;
    }
    public int cellAt(int ci)
    {
      return cellRefs.get(ci).getIndex();
    }
    public int getCellCount()
    {
      return cellTotal;
    }
    public int getHeight()
    {
      return height;
    }
    public int getX()
    {
      return x;
    }
    public int getY()
    {
      return y;
    }
    public int getTargetX()
    {
      return this.targetX;
    }
    public int getTargetY()
    {
      return this.targetY;
    }
    public int getWidth()
    {
      return width;
    }
    public boolean isLocked()
    {
      return locked;
    }
    public void setHeight(int h)
    {
      this.height = h;
    }
    public void setX(int bx)
    {
      this.x = bx;
    }
    public void setY(int by)
    {
      this.y = by;
    }
    public void setTargetX(int bx)
    {
      this.targetX = bx;
    }
    public void setTargetY(int by)
    {
      this.targetY = by;
    }
    public void setWidth(int w)
    {
      this.width = w;
    }
  }
  
  protected class CellRef 
  {
    public int index;
    public CellRef(int i)
    {
      index = i;
    }
    public int getIndex()
    {
      return this.index;
    }
  }
  
  /**
   * Holds the measurements splitCells takes for one grid cell, plus the group it ends up in and
   * its offset inside that group.
   */
  public class Cell 
  {
    /**
     * Stays -1 until the cell is put into a group.
     */
    private int groupIndex;
    /**
     * Share of the cell's pixels that are nonzero, from 0 to 1. Once a cell is grouped it is
     * raised to at least minCoverage, which is how tryJoin tells that a cell is already grouped.
     */
    private float coverage;
    /**
     * Bit flags for borders where an opaque pixel meets a neighbouring cell: 1 is top, 2 is
     * bottom, 4 is left and 8 is right.
     */
    private int edges;
    private int originX;
    private int originY;
    /**
     * Largest row index (maxY) and column index (maxX) that hold an opaque pixel in the cell.
     * These act as the cell's extent when bounding boxes and hits are computed.
     */
    private int maxY;
    private int maxX;
    private int offsetX;
    private int offsetY;
    
    public Cell()
    {
      this.edges = 0;
      this.originX = 0;
      this.originY = 0;
      this.maxX = 0;
      this.maxY = 0;
      this.coverage = 0;
      this.groupIndex = -1;      
    }
    public int getEdges()
    {
      return edges;
    }
    public float getCoverage()
    {
      return coverage;
    }
    public int getGroupIndex()
    {
      return groupIndex;
    }
    public int getMaxY()
    {
      return maxY;
    }
    public int getOffsetX()
    {
      return offsetX;
    }
    public int getOffsetY()
    {
      return offsetY;
    }
    public int getMaxX()
    {
      return maxX;
    }   
    public void setCoverage(float cov)
    {
      coverage = cov;
    }
    public void setGroupIndex(int gi)
    {
      groupIndex = gi;
    }
    public void setMaxY(int my)
    {
      maxY = my;
    }
    public void setOffsetX(int ox)
    {
      offsetX = ox;
    }
    public void setOffsetY(int oy)
    {
      offsetY = oy;
    }
    public void setMaxX(int mx)
    {
      maxX = mx;
    }
    public void setOriginX(int ox)
    {
      originX = ox;
    }
    public void setOriginY(int oy)
    {
      originY = oy;
    }
  }

  /**
   * 0 means no drag is in progress and 1 means the group at selectedIndex is being dragged.
   */
  int dragState = 0;
  
  int rows;
  int cols;
  int cellCount;
  int cellWidth;
  int cellHeight;

  /**
   * Static, so each new ShapeView replaces the context that getAppContext returns.
   */
  public static Context appContext;
  private Sprite sprites[];
  private Point basePoints[];
  private Point homePoints[];
  Bitmap sourceBitmap;
  Bitmap[] cellBitmaps;
  private Cell cells[];
  private int cellPixelCount;
  /**
   * pixels holds the whole scaled image as viewWidth by areaHeight ARGB values, row by row.
   * cellPixels is a scratch buffer of one cell's size.
   */
  int[] pixels;
  int[] cellPixels;
  Matrix matrix;
  private int groupCount = 0;
  
  protected LinkedList<CellRef> looseCells;
  protected LinkedList<CellGroup> groups;
  int lastTouchX;
  int lastTouchY;
  Random random; 
  /**
   * Index into groups of the picked group. It starts at 0, so before any pick onDraw paints group
   * 0 on top.
   */
  private int selectedIndex;
  int viewWidth;
  /**
   * Height of the image area: two thirds of the height left for the board. The band below it, down
   * to 1.5 times this value, is where pieces are scattered.
   */
  static int areaHeight;
  private ViewGroup.LayoutParams boardLayoutParams;
  
	public ShapeView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
        appContext = context;
        setFocusable(true);
		setFocusableInTouchMode(true);
	}
	/**
	 * Builds the cells and groups from scratch. After that, each group's bounding box sets its
	 * size, its start and target position, and the offset of each of its cells.
	 */
	private void mergeGroups() 
	{
	  boolean success = false;
	  int stalled = 0;
	  
	  this.cells = new Cell[cellCount];
	  looseCells = new LinkedList<CellRef>();
	  groups = new LinkedList<CellGroup>();
	  
	  splitCells();

	  // A loose cell that cannot join yet goes back to the end of the queue, so a neighbour can be
	  // grouped first. Once every queued cell has failed since the last join, the rest join no
	  // group and are never drawn.
	  while (!looseCells.isEmpty() && stalled < looseCells.size()) 
	  {	  
	    CellRef ref = looseCells.removeFirst();

  	  int i = ref.getIndex();

  	  // A cell pulled into a group as the target of tryJoin already has its coverage raised to
  	  // minCoverage + 0.01. Its own queue entry is therefore dropped here instead of joining a second
  	  // group.
  	  if (this.cells[i].getCoverage() < ShapeMain.minCoverage) 
	  	{

		    success = false;  
  
	  	  // Neighbours are tried in a fixed order: right (i+1), below (i+cols), left (i-1), above
	  	  // (i-cols). The first join that works is used, and the edge bits make sure the neighbour
	  	  // exists.
	  	  if ((cells[i].getEdges() & 8) != 0) 
	    	{
	    	  success = tryJoin(i, i+1);
	    	}
	    	if (!success) 
	    	{	
	    		if ((cells[i].getEdges() & 2) != 0) 
	    		{
	    			success = tryJoin(i, cols+i);
	    		}
	    	}
	    	if (!success) 
	    	{
	    		if ((cells[i].getEdges() & 4) != 0) {
	    			success = tryJoin(i, i-1);
	    		}
	    	}
	    	if (!success) 
	    	{
	    		if ((cells[i].getEdges() & 1) != 0) 
	    		{
	    			success = tryJoin(i, i-cols);
	    		}
	    	}
	    	if (!success) 
	    	{		  
	    		looseCells.addLast(ref);
	    	}
	    	stalled = success ? 0 : stalled + 1;
	    }
    }
	  

	  // The box runs from the smallest cell origin to the largest origin plus extent. Example:
	  // cells at origins (0,0) and (270,0) with maxX 269 and 150 give minX 0, maxX 420 and width
	  // 420.
	  for (int j = 0; j < groupCount; j++) 
	  {
	  	CellGroup g = groups.get(j);
	  	int minX = cells[g.cellAt(0)].originX;
	  	int minY = cells[g.cellAt(0)].originY;
	  	int maxX = cells[g.cellAt(0)].originX + cells[g.cellAt(0)].maxX;
	  	int maxY = cells[g.cellAt(0)].originY + cells[g.cellAt(0)].maxY;

	  	for (int k = 1; k < g.getCellCount(); k++) 
	  	{
	  		if (minX > cells[g.cellAt(k)].originX) minX = cells[g.cellAt(k)].originX;
	  		if (minY > cells[g.cellAt(k)].originY) minY = cells[g.cellAt(k)].originY;
	  		if (maxX < cells[g.cellAt(k)].originX + cells[g.cellAt(k)].maxX) maxX = cells[g.cellAt(k)].originX + cells[g.cellAt(k)].maxX;
	  		if (maxY < cells[g.cellAt(k)].originY + cells[g.cellAt(k)].maxY) maxY = cells[g.cellAt(k)].originY + cells[g.cellAt(k)].maxY;
	  	}
	  	
	  	g.setWidth(maxX - minX);
	  	g.setHeight(maxY - minY);
	  	g.setX(minX);
	  	g.setY(minY);
      g.setTargetX(minX);
	  	g.setTargetY(minY);
	  	// Offsets are measured from the box corner. They let a group be drawn and hit-tested at
	  	// any x and y without touching its cells again.
	  	for (int k = 0; k < g.getCellCount(); k++) 
	  	{
	  		cells[g.cellAt(k)].setOffsetX(cells[g.cellAt(k)].originX - minX);
	  		cells[g.cellAt(k)].setOffsetY(cells[g.cellAt(k)].originY - minY);
	  	}
	  }
	}
	
	/**
	 * Adds from to the group of to when to is already grouped. Otherwise a new two-cell group is
	 * made, but only while no group exists yet and the two coverages together reach minCoverage. The
	 * newly grouped cell's coverage is raised above minCoverage so later joins treat it as grouped.
	 */
	private boolean tryJoin(int from, int to) 
	{
		if (cells[to].getCoverage() >= ShapeMain.minCoverage) {
			
			groups.get(cells[to].getGroupIndex()).addCell(from);
			// Raising the coverage marks the cell as grouped, so later tryJoin calls can add cells
			// to it and mergeGroups drops its own queue entry.
			cells[from].setCoverage((float) (ShapeMain.minCoverage + 0.01));
			cells[from].setGroupIndex(cells[to].getGroupIndex());

			return true;
		}
		else {
			if (groupCount == 0 && 
				cells[to].getCoverage() + cells[from].getCoverage() >= ShapeMain.minCoverage) {
				
				CellGroup g = new CellGroup(groupCount);
				groups.add(g);
				g.addCell(from);
				cells[from].setGroupIndex(groupCount);
				groupCount++;
				g.addCell(to);
				cells[to].setCoverage((float) (ShapeMain.minCoverage + 0.01));
				cells[to].setGroupIndex(cells[from].getGroupIndex());
				
				return true;
			}
		}
		
		return false;
	}
   
  public static Context getAppContext() {
    return appContext;
  }
	/**
	 * Compares each group's position with its target. The result is true when there are no groups
	 * at all.
	 */
	private boolean isSolved() 
	{	  
	  for (int j = 0; j < groupCount; j++) 
	  {
	  	CellGroup g = groups.get(j);
	  	
	  	if ((g.getX() != g.getTargetX()) || (g.getY() != g.getTargetY())) 
	  	{
	  		return false;
	  	}
	  }
	  return true;
	}
	
	/**
	 * Resets the Sprite state, then rebuilds every piece from ShapeMain.currentImage. On
	 * OutOfMemoryError it asks for garbage collection and repeats the same steps once; a second
	 * error is not caught here.
	 */
	private void reloadPieces() 
	{	    
	  Sprite.reset();
	  
	  try 
	  {
  		sourceBitmap = Bitmap.createScaledBitmap(BitmapLoader.decodeSampledBitmap(this.getResources(), ShapeMain.currentImage,
					viewWidth, areaHeight), viewWidth, areaHeight, true);

	  	sourceBitmap.getPixels(pixels, 0, viewWidth, 0, 0, viewWidth, areaHeight);
	  	// groupCount must return to 0 because it both counts the groups and gives each new group
	  	// its index. tryJoin's new-group branch also checks it.
	  	groupCount = 0;
	  	mergeGroups();
	  	createCellBitmaps();
	  	scatterGroups(); 	  	
	  }
	  catch (OutOfMemoryError o) 
	  {
		  System.gc();
		  
  		sourceBitmap = Bitmap.createScaledBitmap(BitmapLoader.decodeSampledBitmap(this.getResources(), ShapeMain.currentImage,
					viewWidth, areaHeight), viewWidth, areaHeight, true);
	  	sourceBitmap.getPixels(pixels, 0, viewWidth, 0, 0, viewWidth, areaHeight);
	  	groupCount = 0;
	  	mergeGroups();
	  	createCellBitmaps();
	  	scatterGroups(); 	  	
	  }
	}
	
	/**
	 * Visits the grid row by row. For each cell it counts nonzero pixels, records the extent and
	 * edge flags, and sorts the cell: it gets a group of its own, goes into the loose queue, or is
	 * left out.
	 */
	private void splitCells() 
	{	  
	  int pixelPos;
	  int alphaTotal;
	  int x,y;
	  int maxX, maxY;  
	  
	  for (int row=0; row<rows;row++) {
	    for (int col=0; col<cols; col++) {
	    	int cell = row*cols + col;
	    	// Index of the cell's top-left pixel in the row-major image. Example: viewWidth 1080,
	    	// cellWidth 270, cellHeight 213, row 1, col 2 give 540 + 213*1080 = 230580.
	    	pixelPos = col*cellWidth + row*cellHeight*viewWidth;
	    
	    	cells[cell] = new Cell();
	    	cells[cell].setOriginX(col * cellWidth);
	    	cells[cell].setOriginY(row * cellHeight);
	    	
	    	maxX = 0;
	    	maxY = 0;
	    	alphaTotal = 0;
	    	
	    	for (y = 0; y < cellHeight; y++)
	    	{
	    		for (x = 0; x < cellWidth; x++)
	    		{  
	    			// A pixel counts as covered whenever its ARGB value is nonzero.
	    			if (pixels[pixelPos] != 0) 
	    			{
	    				alphaTotal++;
	    				if (x > maxX) maxX = x;
	    				if (y > maxY) maxY = y;
	    				// A border flag is set only when there is a neighbour on that side, so the
	    				// grid's outer borders never produce a join.
	    				if ((x == 0) && (col != 0)) cells[cell].edges = cells[cell].edges | 4;
	    				if ((x == cellWidth -1) && (col != cols - 1)) cells[cell].edges = cells[cell].edges | 8;
	    				if ((y == 0) && (row != 0)) cells[cell].edges = cells[cell].edges | 1;
	    				if ((y == cellHeight -1) && (row != rows - 1)) cells[cell].edges = cells[cell].edges | 2;
	    			}
	    			pixelPos++;
	    		}
	    		
	    		// The inner loop leaves x at cellWidth, so this moves pixelPos to the same column
	    		// on the next image row.
	    		pixelPos += (viewWidth - x);
	    	}
	      
	    	cells[cell].setMaxX(maxX);
	    	cells[cell].setMaxY(maxY);
	    	if (cells[cell].getEdges() != 0) 
	    	{
	    		// Example: 2000 nonzero pixels in a 270 by 213 cell (57510 pixels) give about
	    		// 0.035. Cells with no edge flags skip this step, keep coverage 0 and group -1,
	    		// and are never queued or drawn.
	    		cells[cell].setCoverage((float)alphaTotal / cellPixelCount);
	    		if (cells[cell].getCoverage() >= ShapeMain.minCoverage) 
	    		{
	    			CellGroup group = new CellGroup(groupCount);
	    			groups.add(group);
	    			group.addCell(cell);
	    			cells[cell].setGroupIndex(groupCount);
	    			groupCount++;
	    		} 
	    		else 
	    		{
	    			// Cells with no covered pixels at all are not queued.
	    			if (cells[cell].getCoverage() > 0) 
	    			{
	    				CellRef ref = new CellRef(cell);
	    				looseCells.add(ref);
	    			}
	    		}
	    	}
    	}
	  }
	}
	
	/**
	 * Paints the source image as a half-transparent light-grey outline: SRC_IN keeps the filter
	 * colour only where the image has alpha. Any exception is swallowed, so the frame goes on
	 * without the tint.
	 */
	private void drawTint(Canvas canvas)
	{
	  try 
	  {
	    Paint tintPaint = new Paint();
	
	    tintPaint.setColorFilter(new PorterDuffColorFilter(0x80C0C0C0, PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(sourceBitmap, this.matrix, tintPaint);
	  }
    catch (Exception e) {}
	}
	
	public void rebuild()
	{	  
    rows = ShapeMain.gridCols;
    cols = ShapeMain.gridRows;
    cellCount = cols * rows;
    
    Log.w("Pause start\n", "");
	  setupBoard();
	  Log.w("Pause end\n", "");
	}
	/**
	 * Returns true and records the group and touch point when the touch lands on an opaque pixel
	 * of an unlocked group. Groups are tested in index order, so where boxes overlap, the
	 * lowest-index group with a hit wins.
	 */
	public boolean pickGroup(int x, int y) 
	{ 
	  boolean success = false;
	  Cell cell = null;
	  CellGroup group = null;
	  
	  for (int gi = 0; gi < groupCount; gi++) 
	  {
	  	group = groups.get(gi);	  	
	  	cell = cells[group.cellAt(0)];
	  	
	  	if ((x >= group.getX()) && (x < group.getX() + group.getWidth()) &&
	  	    (y >= group.getY()) && (y < group.getY() + group.getHeight()) &&
	  	    (!group.isLocked())) 
	  	{
	  		int piece = -1;

	  		for (int k = 0; k < group.getCellCount(); k++) 
	  		{	  		  
  			  cell = cells[group.cellAt(k)];	  		  
  			  // Finds the member cell whose offset rectangle holds the touch, tested in
  			  // group-relative coordinates. Each rectangle spans from its offset to offset plus
  			  // extent, end excluded.
  			  if ((x - group.getX() >= cell.getOffsetX()) && (x - group.getX() < cell.getOffsetX() + cell.getMaxX()) &&
  			  	  (y - group.getY() >= cell.getOffsetY()) && (y - group.getY() < cell.getOffsetY() + cell.getMaxY())) 
	  		    	 {
	  		      	piece = k;
	  		      	break;
	  		    	 }
	  		}
	  	  if (piece != -1) 
	  	  {	  	  	
	  	  	// Copies the cell's top-left maxX by maxY pixels into cellPixels with stride maxX, so
	  	  	// a pixel sits at localY*maxX+localX.
	  	  	sprites[group.cellAt(piece)].getBitmap().getPixels(cellPixels, 0, cell.getMaxX(), 0, 0, cell.getMaxX(), cell.getMaxY());
	  	  	// Example: touch x 130, group x 100, cell offsetX 20 give local x 10. If the pixel
	  	  	// there is transparent the search moves on to the next group.
	  	  	if (cellPixels[(y - group.getY() - cell.getOffsetY()) * cell.getMaxX() + (x - group.getX() - cell.getOffsetX())] != 0) 
	  	  	{
	  	  		selectedIndex = gi;
	  	  		this.lastTouchX = x;
	  	  		this.lastTouchY = y;
	  	  		success = true;
	  	  		break;
	  	  	}
	  	  }
	  	}
	  }
	  if (success) 
	  {
	  	return true;
	  } 
	  else 
	  {
	  	return false;
	  }
	}

	/**
	 * Recycles every cell and sprite bitmap and the source bitmap, and drops the buffers and
	 * lists. setupBoard has to run again before the view can be used.
	 */
	public void release() 
	{
    pixels = null;
    cellPixels = null;
    basePoints = null;
    homePoints = null;
	  
	  for (int row=0; row< this.rows;row++) 
	    for (int col=0; col<this.cols; col++) 
	    {
	    	int cell = row*this.cols + col;
	      if (cellBitmaps[cell] != null) 
	      {
	        cellBitmaps[cell].recycle(); 
	        cellBitmaps[cell] = null;
	      }
	    	if (sprites[cell] != null) 
	    	{
          sprites[cell].recycle();
	        sprites[cell] = null;
	      }
	    }	  
	  
    cellBitmaps = null;
    
	  sprites = null;
	  
    random = null;
    
    matrix = null;
    
    looseCells.clear();
    looseCells = null;
	  
    groups.clear();
    groups = null;
	  
	  cells = null;
	  
    sourceBitmap.recycle();
    
    sourceBitmap = null;
	}
	
	/**
	 * Moves the selected group by the finger movement since the last event.
	 */
	public void dragGroup(int x, int y) 
	{
	  
	  CellGroup group = groups.get(selectedIndex);
	  if (!group.isLocked()) 
	  {
	  	int newX = group.getX() + (x - lastTouchX);
	  	int newY = group.getY() + (y - lastTouchY);
	  	
	  	// Each axis is checked on its own and with strict bounds. A move that would reach x 0 or
	  	// viewWidth-50 (or y 0 or screenHeight-100) leaves that axis where it was.
	  	if ((newX) > 0 && newX < viewWidth-50)
	  	{
	  	  group.setX(newX);
	  	}
	  	
	  	if ((newY) > 0 && newY < ShapeMain.screenHeight-100) 
	  	{
	  	  group.setY(newY);
	  	}
	  	
	  	// The last touch point is updated even when a move is refused. The next delta therefore
	  	// starts from the finger and not from the group.
	  	lastTouchX = x;
	  	lastTouchY = y;
	  	
	  	int diffX = group.getX() - group.getTargetX();
	  	int diffY = group.getY() - group.getTargetY();
	  	
	  	// Snaps when both axes are within 5 pixels. Example: target (120,40) and position (124,37)
	  	// give diffs 4 and -3, so the group jumps to (120,40), locks and signals the success
	  	// sound.
	  	if (diffX >= -5 && diffX <= 5 && diffY >= -5 && diffY <=5)
	  	{
	  	  group.setX(group.getTargetX());
	  	  group.setY(group.getTargetY());
	  	  ShapeMain.playSuccess = true;
	  	  group.locked = true;
	  	}
	  }
	}
	
	/**
	 * Cuts the pixels array into cellWidth by cellHeight bitmaps, one per grid cell, and wraps
	 * each one in a Sprite.
	 */
	public void createCellBitmaps() 
	{
	  int i;
	  int rowstart,pastrow;
	  
	  for (int row=0; row< this.rows; row++) 
	  {
	    for (int col=0; col<this.cols; col++) 
	    {
	    	int cell = row * this.cols + col;
	    	rowstart = col*cellWidth + row*cellHeight*viewWidth;
	    	pastrow = 0;
	    	
	      for (i = 0; i < cellHeight; i++) 
	      {
	        // Copies one cell row, then moves the source ahead by a full image row (viewWidth) and
	        // the target ahead by one cell row.
	        System.arraycopy(pixels, rowstart, cellPixels, pastrow, cellWidth);
	        pastrow += cellWidth;
	        rowstart += viewWidth;
	      }

	      // createBitmap copies cellPixels, so the same buffer can be reused for the next cell.
	      cellBitmaps[cell] = Bitmap.createBitmap(cellPixels, cellWidth, cellHeight, Bitmap.Config.ARGB_8888);

	      Point newPoint = new Point();
	      
	      // Home points sit next to the image area: to its right in a tall layout, below it
	      // otherwise, with a 5-pixel gap.
	      if (areaHeight > viewWidth) 
	      {
		      newPoint.x = col*cellWidth + viewWidth + 5;
		      newPoint.y = row*cellHeight;      	
	      }
	      else 
	      {
		      newPoint.x = col*cellWidth;
		      newPoint.y = row*cellHeight + areaHeight + 5;      	
	      }
	      
        basePoints[cell] = newPoint;
        // homePoints and basePoints refer to the same Point objects.
        homePoints[cell] = basePoints[cell];
	    }
	  }
	  
	  // Sprites are created only after every cell has its bitmap and points.
	  for (i=0; i<cellCount; i++) 
	  {
      sprites[i] = new Sprite(cellBitmaps[i], basePoints[i], homePoints[i]);
	  }     
	}
	
	/**
	 * Puts each group at a random x that keeps it within viewWidth, and a random y in the band
	 * from areaHeight to 1.5*areaHeight.
	 */
	public void scatterGroups() 
	{
	  CellGroup group;
	  int newY;
	  int newX;
	  
	  for (int i = 0; i < groupCount; i++) 
	  {
	  	group = groups.get(i);
	  	if (random == null) 
	  	{
	  		random = new Random();
	  	}
	  	int boardWidth = viewWidth - group.getWidth();
	  	// Band height with integer math. Example: areaHeight 1066 gives 1599 - 1066 = 533. If
	  	// areaHeight is below 2 the band is 0 and nextInt throws.
	  	int boardHeight = (areaHeight * 3 / 2) - (areaHeight);
	  	if (boardWidth > 0) 
	  	{
	  		newX = random.nextInt(boardWidth);
	  	} 
	  	else 
	  	{
	  		newX = 0;
	  	}
	  	newY = areaHeight + random.nextInt(boardHeight);
	  	
	  	// Pulls the group up so its bottom stays inside the band. Example: band end 1599, height
	  	// 300, newY 1400 becomes 1299.
	  	if (newY + group.getHeight() > areaHeight * 3 / 2) 
	  	{
	  		newY = (areaHeight * 3 / 2) - group.getHeight();
	  	}
	
      group.setX(newX);
      group.setY(newY);
	  }
	}
	
	/**
	 * Does nothing until ShapeMain.backgroundView exists. It derives the image area and cell sizes
	 * from the display metrics, then rebuilds all pieces.
	 */
	public void setupBoard() 
	{
	  if (ShapeMain.backgroundView != null) 
	  {
	    if (matrix == null) 
	    {
	    	matrix = new Matrix();
	    }
	    
	    rows = ShapeMain.gridCols;
	    cols = ShapeMain.gridRows;
	    cellCount = cols * rows;
	
	    sprites = new Sprite[cellCount];
	    basePoints = new Point[cellCount];
	    homePoints = new Point[cellCount];
	    cellBitmaps = new Bitmap[cellCount];
	    
	  	int actualHeight;
	  	
	  	boardLayoutParams = ShapeMain.backgroundView.getLayoutParams();
	  	
			// Screen height minus the background view's height and ShapeMain.adResult. Example:
			// 1920 - 200 - 120 = 1600, so areaHeight is 1066.
			actualHeight = ShapeMain.displayMetrics.heightPixels
							- boardLayoutParams.height
							- ShapeMain.adResult;
	  	areaHeight = 2 * (actualHeight) / 3;
	  	viewWidth = ShapeMain.displayMetrics.widthPixels;

	  	pixels = new int[viewWidth * areaHeight];
	
	  	// Integer division. Example: 1080/4 = 270 and 1066/5 = 213; the leftover pixels at the
	  	// right and bottom belong to no cell.
	  	cellWidth = viewWidth / cols;
	  	cellHeight = areaHeight / rows;

	  	cellPixelCount = cellWidth * cellHeight;
	  	cellPixels = new int[cellPixelCount];
	
	  	reloadPieces();
	  }
	}
	
	/**
	 * Fills the background and adds the tint while a reset is pending. It then paints every group
	 * but the selected one, and the selected group last so it appears on top. Any exception, for
	 * example no groups yet, ends the frame early.
	 */
	@Override
	protected void onDraw(Canvas canvas) 
	{
	  try 
	  {
      canvas.drawColor(ShapeMain.brushColor);

	      if (ShapeMain.needsReset)
	      {
	        drawTint(canvas);
	      }
	    
    	  // Each sprite is placed at the group position plus that cell's offset.
    	  for (int i = 0; i < groupCount; i++) 
    	  {
    	    if (i == selectedIndex) continue;
  
    	    CellGroup group = groups.get(i);
    	
    	    for (int k = 0; k < group.getCellCount(); k++) 
    	    {
    	  	  Sprite sprite = sprites[group.cellAt(k)];
    	      int x = group.getX() + cells[group.cellAt(k)].getOffsetX();
    	      int y = group.getY() + cells[group.cellAt(k)].getOffsetY();
    	    
    	      if (sprite != null) 
    	      {
    	        canvas.drawBitmap(sprite.getBitmap(), x, y, null);
    	      }
    	    }
    	  }
    	
    	  CellGroup group = groups.get(selectedIndex);
    	
    	  for (int k = 0; k < group.getCellCount(); k++) 
    	  {
    	    Sprite sprite = sprites[group.cellAt(k)];
    	    int x = group.getX() + cells[group.cellAt(k)].getOffsetX();
    	    int y = group.getY() + cells[group.cellAt(k)].getOffsetY();
    	    
    	    if (sprite != null) 
    	    {
    	      canvas.drawBitmap(sprite.getBitmap(), x, y, null);      
    	    }
   	    }

	  }
    catch (Exception e) {} 
	}
	/**
	 * Drives the drag states: down picks a group, move drags it, up ends the drag and checks for a
	 * solved puzzle. Every event triggers a redraw and returns true, and exceptions are swallowed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
	  final int action = event.getAction();
	  

	  final int x = (int) event.getX();
	  final int y = (int) event.getY();
	  

    try 
    {
	    switch (action)
	    {
		    case MotionEvent.ACTION_DOWN: 
		    {
		      // A new pick happens only when no drag is active.
		      if (dragState == 0) 
		      {
		        if (pickGroup(x, y)) 
		        {
          	  dragState = 1;
		        }
		      }
		      	      
		      break;
		    }
		    case MotionEvent.ACTION_MOVE: 
		    {
		      if (dragState == 1) 
		      {
		        CellGroup group = groups.get(selectedIndex);		      
		        int backgroundViewHeight = boardLayoutParams.height;		        

		        int movedDistanceY = y - lastTouchY;
		        int movedDistanceX = x - lastTouchX;
		      
		        // Vertical movement is allowed only while the group's bottom stays above the
		        // board's lower limit. Horizontal movement is allowed while the right edge, minus
		        // 30, stays left of the screen width.
		        if (group.getY() + group.getHeight() + movedDistanceY < 
		              ShapeMain.displayMetrics.heightPixels - backgroundViewHeight - ShapeMain.adResult)
		        {
		          if (group.getX() + group.getWidth() + movedDistanceX - 30 < 
		                 ShapeMain.displayMetrics.widthPixels) 
		          {
		            dragGroup(x, y);
		          }
		          else 
		          {
		            // Passing lastTouchX makes the x delta zero, so only y moves.
		            dragGroup(lastTouchX, y);		            
		          }
		        }
		        else
		        {
		          if (group.getX() + group.getWidth() + movedDistanceX - 30 < 
		                 ShapeMain.displayMetrics.widthPixels) 
		          {
		            // The bottom limit is reached, so only x moves. If both limits are reached the
		            // event moves nothing.
		            dragGroup(x, lastTouchY);
		          }
		        }
		      }
		      break;
		    }
		    case MotionEvent.ACTION_UP: 		    
		    {
			  	// Setting ShapeMain.advancePending is how a solved board is reported.
			  	if (dragState != 0) 
			  	{		    		
		      // check for completion
		      if (isSolved()) 
		      {         
			  		ShapeMain.advancePending = true;
			  	}

		    	dragState = 0;
			  
			  }
			  break;
		    }
	    }  
      invalidate();
    } 
    
    catch (Exception e) {} 

    return true;
  }
}
