/*
 * Draws a back-to-front list of stickers and lets one gesture at a time pick, drag, resize,
 * rotate, raise or delete them. A press goes through selectAt, which grabs the framed sticker,
 * lets hitTest run a button action, or picks the top-most sticker under the finger. Later moves
 * drag or resize the picked sticker, and every event ends in a repaint. The rectangle in bounds is
 * shared: drawFrame sets it, and hitTest and the move handler read it, so button hits follow the
 * last drawn frame. Layout sizes, icons and the current sticker type come from static fields of
 * PumpkinMain.
 */
package com.bradezo.gamespack.pumpkin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class PumpkinView extends View {

    public static Context appContext;
    public enum TouchMode { drag, zoom, resize, none }

    private static Paint sharedPaint;
    public int viewHeight;
    /**
     * Draw order: index 0 is painted first and the last element ends up on top, which is why
     * selectAt searches from the end.
     */
    ArrayList stickers = new ArrayList();
    /**
     * Sticker moved by the current gesture; ACTION_UP clears it.
     */
    PumpkinSticker selected=null;
    /**
     * Sticker that carries the red frame and the button row.
     */
    PumpkinSticker active=null;
	/**
	 * Touch point relative to the grabbed sticker's corner, so a drag keeps the finger on the same
	 * spot of the image.
	 */
	int offsetX, offsetY;
	/**
	 * Previous touch point, used to turn each move into a resize delta.
	 */
	private float lastX, lastY;
	float savedBottom, savedRight;
	int startLeft, startTop;
    RectF bounds = new RectF();
    Paint boxPaint = new Paint();
    float pinchDistance;
    long pressTime;
    TouchMode mode = TouchMode.none;
    boolean enabled = true;

    public PumpkinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        ViewGroup.LayoutParams p = PumpkinMain.pumpkinButton.getLayoutParams();
		// Height left for drawing: a 1920 pixel screen, a 200 pixel button and initStatus 60 give
		// 1660.
		viewHeight = PumpkinMain.displayMetrics.heightPixels-p.height-PumpkinMain.initStatus;
		sharedPaint = new Paint();
		sharedPaint.setAntiAlias(true);
    }

	/**
	 * Draws the frame and handles of one sticker, and stores its rectangle in bounds for later hit
	 * tests.
	 */
	private void drawFrame(Canvas canvas, PumpkinSticker element) {
		boxPaint.setColor(Color.RED);
        boxPaint.setStrokeWidth(3);
        boxPaint.setAntiAlias(true);
	    bounds.left=element.getX();
	    bounds.top=element.getY();
	    bounds.right=bounds.left+element.getWidth();
	    bounds.bottom=bounds.top+element.getHeight();
	    // Top
        canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.top,
                        boxPaint);
	    // Bottom
	    canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom,
	                    boxPaint);
	    // Left
	    canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom,
                        boxPaint);
	    // Right
	    canvas.drawLine(bounds.right, bounds.top, bounds.right, bounds.bottom,
                        boxPaint);
	    // The resize icon is centred on the frame's top-right corner, which is where hitTest looks
	    // for it.
	    canvas.drawBitmap(PumpkinMain.resizeIcon, bounds.right-PumpkinMain.buttonSize/2,
	                      bounds.top-PumpkinMain.buttonSize/2, null);

	    int buttonY;
	    // With initStatus 0 the button row sits two button heights above the bottom of the view,
	    // otherwise one.
	    if (PumpkinMain.initStatus==0) {
		    buttonY = viewHeight-2*PumpkinMain.buttonSize;
	    }
	    else {
		    buttonY = viewHeight-PumpkinMain.buttonSize;
	    }
	    // Four buttons, each buttonSize wide, from the left edge: rotate left, rotate right, bring
	    // to front, delete.
	    canvas.drawBitmap(PumpkinMain.rotateLeftIcon, 0, buttonY, null);
	    canvas.drawBitmap(PumpkinMain.rotateRightIcon, 0+PumpkinMain.buttonSize, buttonY, null);
	    canvas.drawBitmap(PumpkinMain.toFrontIcon, 0+2*PumpkinMain.buttonSize, buttonY, null);
	    canvas.drawBitmap(PumpkinMain.deleteIcon, 0+3*PumpkinMain.buttonSize, buttonY, null);
	}

	// Возвращает 4 — угол изменения размера, 5 — поворот,
	// 3 — перемещение или удаление, -1 — мимо кнопок
	private int hitTest(int x, int y) {
		int result;
		// The handle area is a buttonSize square centred on the top-right corner; its bottom edge
		// is exclusive.
		if (x>=bounds.right-PumpkinMain.buttonSize/2 && x<=bounds.right+PumpkinMain.buttonSize/2 &&
			y>=bounds.top-PumpkinMain.buttonSize/2 && y<bounds.top+PumpkinMain.buttonSize/2) {
			// Switching the mode here makes the next moves resize instead of drag.
			mode = TouchMode.resize;
			this.invalidate();
			return 4;
        }
        // Each branch tests a growing right edge, so it only catches the slot past the earlier
        // ones. With buttonSize 100, x=250 lands in the third slot (to front).
        // The same row that drawFrame draws the buttons on.
        int buttonY = PumpkinMain.initStatus==0 ? viewHeight-2*PumpkinMain.buttonSize : viewHeight-PumpkinMain.buttonSize;
        // Повернуть против часовой
        if (x>=0 && x<0+PumpkinMain.buttonSize && y>=buttonY && y<buttonY+PumpkinMain.buttonSize) {
	        rotateActive(false);
	        result = 5;
        }
        // Повернуть по часовой
        else if (x>=0 && x<0+2*PumpkinMain.buttonSize && y>=buttonY && y<buttonY+PumpkinMain.buttonSize) {
	        rotateActive(true);
	        result = 5;
        // Переместить на передний план
        } else if (x>=0 && x<0+3*PumpkinMain.buttonSize && y>=buttonY && y<buttonY+PumpkinMain.buttonSize) {
	        result = 3;
			// Removing and re-adding moves the sticker to the end of the list, so it is painted
			// last and shows on top.
			stickers.remove(active);
			stickers.add(active);
        // Удалить
	    } else if (x>=0 && x<0+4*PumpkinMain.buttonSize && y>=buttonY && y<buttonY+PumpkinMain.buttonSize) {
	        stickers.remove(active);
	        active.recycle();
	        active.setActive(false);
	        result = 3;
        } else {
	        return -1;
        }
		this.invalidate();
		return result;
	}

    /**
     * Needs a second pointer, which is there only when onTouchEvent calls it on
     * ACTION_POINTER_DOWN.
     */
    private float spacing(MotionEvent me) {
        float x = me.getX(0) - me.getX(1);
        float y = me.getY(0) - me.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void saveTouch(float x, float y) {
        lastX = x; lastY = y;
    }

    /**
     * resId indexes the id list for PumpkinMain.currentType. An index outside that list leaves
     * resource null, so reading its width throws a NullPointerException that is caught below, and
     * no sticker is added.
     */
    public void addSticker(int resId) {
        try {
            Bitmap resource=null;
            Point p;
            switch (PumpkinMain.currentType) {
                case pumpkin:
                    if (resId<PumpkinMain.pumpkinIds.size()) {
                        // Pumpkins are scaled to a square as wide as the screen, whatever their
                        // own size.
                        Bitmap large = Bitmap.createBitmap(BitmapFactory.decodeResource(appContext.getResources(),
                                PumpkinMain.pumpkinIds.get(resId)));
                        resource = Bitmap.createScaledBitmap(large, PumpkinMain.displayMetrics.widthPixels,
                                PumpkinMain.displayMetrics.widthPixels, true);
                    }
                    break;
                case rot:
                    if (resId<PumpkinMain.rotIds.size()) {
                        resource=BitmapFactory.decodeResource(getResources(),
                                PumpkinMain.rotIds.get(resId));
                    }
                    break;
                case nos:
                    if (resId<PumpkinMain.nosIds.size()) {
                        Bitmap small = BitmapFactory.decodeResource(appContext.getResources(),
                                PumpkinMain.nosIds.get(resId));
                    	resource = Bitmap.createBitmap(small);
                    }
                    break;
                case glaza:
                    if (resId<PumpkinMain.glazaIds.size()) {
                        Bitmap small = BitmapFactory.decodeResource(appContext.getResources(),
                                PumpkinMain.glazaIds.get(resId));
                    	resource = Bitmap.createBitmap(small);
                    }
                    break;
            }
            // The new sticker becomes the active one, and any previous active sticker loses its
            // frame.
            p=new Point();
    		// Centres horizontally and puts the bottom edge on the panel top, or the top of a
    		// sticker shorter than the panel one panel height above it, so that drawStickers keeps
    		// it. Width 1080 and bitmap 200 give x=440.
    		p.x=(PumpkinMain.displayMetrics.widthPixels-resource.getWidth())/2;
    		p.y=PumpkinMain.pumpkinButton.getTop()-Math.max(resource.getHeight(), PumpkinMain.pumpkinButton.getHeight());
            if (active != null)
            	active.setActive(false);
            active = new PumpkinSticker(resource, p, PumpkinMain.currentType);
        	stickers.add(active);
        	this.invalidate();
        } catch (OutOfMemoryError e) {
        	System.gc();
        	e.printStackTrace();
        } catch (NullPointerException e) {
        	e.printStackTrace();
        }
    }

    /**
     * Paints each sticker in list order. A sticker whose top lies lower than one panel height
     * above the panel's top is recycled and removed; with the panel top at 1700 and height 150,
     * any y above 1550 is dropped. The frame is drawn only when drawBounds is true and the sticker
     * is active.
     */
    public void drawStickers(Canvas canvas, boolean drawBounds) {
        try {
        for(int i=0; i<stickers.size(); i++) {
        	PumpkinSticker e = (PumpkinSticker)stickers.get(i);
            if (e.getY()>PumpkinMain.pumpkinButton.getTop()-PumpkinMain.pumpkinButton.getHeight()) {
            	e.recycle();
            	// The index steps back after the removal, so the element that slides into this
            	// slot is not skipped.
            	stickers.remove(i--);
            }
            else if (e.getBitmap() != null) {
                canvas.drawBitmap(e.getBitmap(), e.getX(), e.getY(), null);
                if (e.isActive() && drawBounds)
                    drawFrame(canvas, e);
             }
        }
        } catch (NullPointerException e) {e.printStackTrace();}
    }

    /**
     * Box tests use strict bounds, so a touch exactly on a sticker's edge misses it.
     */
    void selectAt(int x, int y) {
        int test = -1;
        // A touch inside the framed sticker starts a drag of it, before any other sticker is
        // looked at.
        if (this.active!=null && this.active.isActive()) {
            int tempX = this.active.getX();
            int tempY = this.active.getY();
            if (x>tempX && x<tempX+active.getWidth() &&
                y>tempY && y<tempY+active.getHeight()) {
                selected = active;
                startLeft = selected.getX();
                startTop = selected.getY();
                offsetX = x - startLeft;
                offsetY = y - startTop;
                savedBottom = bounds.bottom;
                savedRight = bounds.right;
                active.setActive(true);
                return;
            } else {
                // hitTest runs button actions itself. Only 4 (resize) stops here; other results go
                // on to the list search, which reuses the result instead of running the action again.
                test=hitTest(x, y);
                if (test==4) {
                    selected=active;
                    return;
                }
            }
        }
        // Searches from the top-most sticker down and takes the first one that contains the touch.
        for (int i=stickers.size()-1; i>=0; i--) {
        	PumpkinSticker e = (PumpkinSticker)stickers.get(i);
        	if (e==null) continue;
            if (x>e.getX() && x<e.getX()+e.getWidth() &&
                y>e.getY() && y<e.getY()+e.getHeight()) {
                selected = e;
                startLeft = selected.getX();
                startTop = selected.getY();
                offsetX = x - startLeft;
                offsetY = y - startTop;
                active.setActive(false);
	            // currentType follows the picked sticker.
	            PumpkinMain.currentType = e.getKind();
                e.setActive(true);
                active = e;
                savedBottom = bounds.bottom;
                savedRight = bounds.right;
                break;
            } else {
                // A framed sticker that was not touched loses its frame only when the tap missed
                // every button too (test -1). After a button tap (3 or 5) it keeps the frame.
                if (e.isActive()) {
                    if (test == 4) {
                        selected = e;
                    }
                    if (test == -1)
                        e.setActive(false);
                }
            }
        }
    }

	/**
	 * Turns the first active sticker in list order by 10 degrees; true is clockwise, since
	 * positive angles turn clockwise on the y-down screen.
	 */
	public void rotateActive(boolean dir) {
		for (int i=0; i<stickers.size(); i++) {
			PumpkinSticker e = (PumpkinSticker)stickers.get(i);
			if (e.isActive()) {
                e.rotate(dir ? 10 : -10);
				break;
			}
		}
	}

    @Override
    public void onDraw(Canvas canvas) {
    	if (canvas != null) {
    		drawStickers(canvas, true);
    	}
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The first switch compares the raw action, so it only sees the single-pointer codes. The
        // second switch masks off the pointer index, so it catches a second finger going down or
        // up.
        int action = event.getAction();
        int x=(int)event.getX();
        int y=(int)event.getY();
        try {
	        switch (action) {
	            case MotionEvent.ACTION_DOWN:
		            pressTime=System.currentTimeMillis();
		            selectAt(x, y);
	                // The press point is stored after selection, giving the first resize move its
	                // starting point.
	                saveTouch(x, y);
	                break;
	            case MotionEvent.ACTION_MOVE:
                    if (selected!=null) {
                    	// Dragging keeps the grab offset: offsetX 30 and x 230 put the sticker at
                    	// X 200.
                    	if (mode==TouchMode.none || mode==TouchMode.drag) {
                            mode=TouchMode.drag;
                            selected.setX(x-offsetX);
                            selected.setY(y-offsetY);
                    	}
                    	else {
                    		// In resize or zoom mode the left and bottom edges stay fixed, while
                    		// the top follows vertical motion and the right edge follows
                    		// horizontal motion. A 100x100 sticker at (50,50) moved up 10 and
                    		// right 20 ends up with top 40, height 110 and width 120.
                    		bounds.left=selected.getX();
                    		bounds.top=selected.getY();
                    		bounds.right=bounds.left+selected.getWidth();
                    		bounds.bottom=bounds.top+selected.getHeight();
                    		bounds.top+=(y-lastY);
                    		bounds.right+=(x-lastX);
                    		lastY=y; lastX=x;
                    		selected.setY((int)bounds.top);
                    		selected.resize((int)(bounds.bottom-bounds.top),
                    				(int)(bounds.right-bounds.left));
                    	}
                    }
	                break;
	            case MotionEvent.ACTION_UP:
	            	if (selected!=null) {
	                    mode = TouchMode.none;
	                    selected = null;
	            	}
	                break;
	        }
	        switch (action & MotionEvent.ACTION_MASK) {
	            // Only a gesture that already has a selected sticker switches to zoom mode.
	            case MotionEvent.ACTION_POINTER_DOWN:
                    if (selected!=null) {
                        mode = TouchMode.zoom;
                        pinchDistance = spacing(event);
                    }
                    break;
	            case MotionEvent.ACTION_POINTER_UP:
                    if (selected!=null) {
                    	mode = TouchMode.drag;
                        // Passes the rendered bitmap's size back through setWidth and setHeight,
                        // then ends the gesture.
                        selected.setWidth(selected.getBitmap().getWidth());
                        selected.setHeight(selected.getBitmap().getHeight());
                        selected = null;
                    }
	                break;
	        }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        this.invalidate();
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }

}
