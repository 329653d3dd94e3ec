/*
 * Holds a stack of bitmap stickers, draws them in list order so that later entries appear on top,
 * and lets the user select, drag, resize, rotate, reorder and delete them by touch. onTouchEvent
 * routes each event: a press goes to onTouchDown, which tests the selected sticker, then its
 * corner handle and the toolbar icons through hitTestHandles, then the whole list from the top
 * down; moves then drag or resize whatever draggingItem holds. Selection is kept both in
 * selectedItem and in each sticker's own selected flag, and drawing goes by the flag. Layout
 * values come from static fields of PumpkinMain, which must be set before this view is built or
 * drawn.
 */
package com.bradezo.gamespack;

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

import java.util.ArrayList;

public class PumpkinView extends View
{
  /**
   * Set by every constructed view and used by addSticker to decode resources; PumpkinMain sets it
   * back to null in onDestroy.
   */
  public static Context appContext;
  /**
   * Index 0 is drawn first and so lies at the bottom; the last entry is drawn on top, and
   * onTouchDown searches from the end so the topmost sticker under the finger wins.
   */
  ArrayList<Sticker> stickers;
  /**
   * The sticker the current gesture moves or resizes, set on a press and cleared on ACTION_UP or
   * when a second finger lifts; while it is null, moves are ignored.
   */
  Sticker draggingItem;
  Sticker selectedItem;
  /**
   * Reused every frame: drawSelectionBox fills it with the selected sticker's bounds, and
   * hitTestHandles and the resize path read it, so the handle test uses the bounds from the last
   * draw.
   */
  RectF selectionRect;
  Paint outlinePaint;
  /**
   * Keeps the finger's grab point inside the sticker so it does not jump: a sticker at (100, 200)
   * pressed at (130, 260) gives (30, 60), and a move to (200, 300) places it at (170, 240).
   */
  int dragOffsetX, dragOffsetY;
  private static Paint paint;
  /**
   * Finger position at the previous resize step, so each move applies only the change since then.
   */
  private float lastTouchX, lastTouchY;
  int grabLeft, grabTop;
  /**
   * Stays none until the first move after a press, becomes resize when hitTestHandles hits the
   * handle and zoom when a second finger goes down; ACTION_UP resets it to none.
   */
  TouchMode touchMode;
  /**
   * Bottom edge used to place the toolbar row: display height minus PumpkinMain.initStatus.
   */
  public int bottomY;

  public static enum TouchMode { drag, zoom, resize, none };
  
  public PumpkinView(Context context, AttributeSet set)
  {
    super(context, set);

    stickers = new ArrayList<Sticker>();
    draggingItem = null;
    selectedItem = null;
    selectionRect = new RectF();
    outlinePaint = new Paint();
    touchMode = TouchMode.none;
	  
    appContext = context;
	  		
    setFocusable(true);
    setFocusableInTouchMode(true);
    
    // Computed once here, so PumpkinMain.displayMetrics must already be set when the view is
    // built.
    bottomY = PumpkinMain.displayMetrics.heightPixels - PumpkinMain.initStatus;
    
    paint = new Paint();
    paint.setAntiAlias(true);
  }

  /**
   * Draws a red outline on the sticker's bounds, the resize handle centred on its top-right corner
   * and a row of four toolbar icons at the left; it also leaves those bounds in selectionRect for
   * hitTestHandles.
   */
  private void drawSelectionBox(Canvas canvas, Sticker item)
  {
    outlinePaint.setColor(Color.RED);
    outlinePaint.setStrokeWidth(3);
    outlinePaint.setAntiAlias(true);
	  
    selectionRect.left = item.getX();
    selectionRect.top = item.getY();
    selectionRect.right = selectionRect.left + item.getWidth();
    selectionRect.bottom = selectionRect.top + item.getHeight();
	
    canvas.drawLine(selectionRect.left, selectionRect.top, selectionRect.right, selectionRect.top, outlinePaint);
    canvas.drawLine(selectionRect.left, selectionRect.bottom, selectionRect.right, selectionRect.bottom, outlinePaint);
    canvas.drawLine(selectionRect.left, selectionRect.top, selectionRect.left, selectionRect.bottom, outlinePaint);
    canvas.drawLine(selectionRect.right, selectionRect.top, selectionRect.right, selectionRect.bottom, outlinePaint);
    canvas.drawBitmap(PumpkinMain.resizeHandleBitmap, selectionRect.right - PumpkinMain.iconSize / 2, selectionRect.top- PumpkinMain.iconSize / 2, null);
      
    // draw standard icons
	  
    int starty = 0;
    // With initStatus 0 the row sits two icon heights above bottomY, otherwise one: bottomY 1800
    // and iconSize 64 give 1672 or 1736.
    if(PumpkinMain.initStatus == 0)
      starty = bottomY - PumpkinMain.iconSize*2;
    else
      starty = bottomY - PumpkinMain.iconSize;
    canvas.drawBitmap(PumpkinMain.toolBitmap1, 0, starty, null);
    canvas.drawBitmap(PumpkinMain.toolBitmap2, 0 + PumpkinMain.iconSize, starty, null);
    canvas.drawBitmap(PumpkinMain.toolBitmap3, 0 + PumpkinMain.iconSize*2, starty, null);
    canvas.drawBitmap(PumpkinMain.toolBitmap4, 0 + PumpkinMain.iconSize*3, starty, null);
  }
  
  // returns 4 for the resize handle, 5 for a rotate icon, 3 for the order or delete icon, -1 if nothing was hit
  private int hitTestHandles(int x, int y) 
  {
    // The same toolbar row that drawSelectionBox draws the icons on.
    int starty = PumpkinMain.initStatus == 0 ? bottomY - PumpkinMain.iconSize*2 : bottomY - PumpkinMain.iconSize;

    // The handle zone is an iconSize square centred on the top-right corner: right 500, top 200
    // and iconSize 64 give x 468 to 532 and y 168 to 231.
    if ((x >= (selectionRect.right - PumpkinMain.iconSize / 2)) && (x <= (selectionRect.right + PumpkinMain.iconSize / 2)) 
       && (y >= (selectionRect.top - PumpkinMain.iconSize / 2)) && (y < (selectionRect.top + PumpkinMain.iconSize / 2)))
    {
      touchMode = TouchMode.resize;
      invalidate();
      return 4;
    }
    else if ((x >= 0) && (x < (0 + PumpkinMain.iconSize)) && (y >= starty) && (y < (starty + PumpkinMain.iconSize)))
    {
      rotateSelected(false);
      invalidate();
      return 5;
    }
    else if ((x >= 0) && (x < (0 + PumpkinMain.iconSize*2)) && (y >= starty) && (y < (starty + PumpkinMain.iconSize)))
    {
      rotateSelected(true);
      invalidate();
      return 5;
    }
    else if ((x >= 0) && (x < (0 + PumpkinMain.iconSize*3)) && (y >= starty) && (y < (starty + PumpkinMain.iconSize)))
    {
      // Removing and re-appending moves the sticker to the end of the list, which is drawn last
      // and searched first.
      stickers.remove(selectedItem);
      stickers.add(selectedItem);
      invalidate();
      return 3;
    }
    else if ((x >= 0) && (x < (0 + PumpkinMain.iconSize*4)) && (y >= starty) && (y < (starty + PumpkinMain.iconSize)))
    {
      // selectedItem still refers to the removed sticker, but with its flag cleared onTouchDown no
      // longer treats it as selected.
      stickers.remove(selectedItem);
      selectedItem.recycle();
      selectedItem.setSelected(false);
      invalidate();
      return 3;
    }

    return -1;
  }
  
  /**
   * Straight-line distance between the first two pointers; the event must carry at least two.
   */
  private float pointerDistance(MotionEvent event)
  {
    float x = event.getX(0) - event.getX(1);
    float y = event.getY(0) - event.getY(1);
    return (float)Math.sqrt(x * x + y * y);
  }
  
  private void setLastTouch(float x, float y)
  {
    lastTouchX = x;
    lastTouchY = y;
  }

  /**
   * Decodes the drawable at index id of the list chosen by PumpkinMain.currentType and adds it as
   * the new selectedItem, deselecting the previous one. An id past the list's end leaves image
   * null, so image.getWidth throws a NullPointerException that the catch logs, and nothing is
   * added; running out of memory is caught the same way.
   */
  public void addSticker(int id)
  {
    Bitmap image = null;
    
    try
    {
      switch(PumpkinMain.currentType)
      {
        case pumpkin:
          if(id < PumpkinMain.pumpkinIds.size())
          {
            image = Bitmap.createBitmap(BitmapFactory.decodeResource(appContext.getResources(), PumpkinMain.pumpkinIds.get(id)));		    	
            int screenWidth = PumpkinMain.displayMetrics.widthPixels;
            // Only pumpkins are scaled, to a square as wide as the screen, for example 1080 by
            // 1080 whatever the source proportions.
            image = Bitmap.createScaledBitmap(image, screenWidth, screenWidth, true);
          }  
          break;
        case rot:
          if(id < PumpkinMain.rotIds.size())
          {
            image = BitmapFactory.decodeResource(getResources(), PumpkinMain.rotIds.get(id));
          }  
      	  break;
      	case nos:
      	  if(id < PumpkinMain.nosIds.size())
          {
            image = Bitmap.createBitmap(BitmapFactory.decodeResource(appContext.getResources(), PumpkinMain.nosIds.get(id)));
          }  
      	  break;
      	case glaza:
      	  if(id < PumpkinMain.glazaIds.size())
      	  {
            image = Bitmap.createBitmap(BitmapFactory.decodeResource(appContext.getResources(), PumpkinMain.glazaIds.get(id)));
          }  
      	  break;  
      }    

      // create starting position centred horizontally, just above the pumpkin button
      Point startPos = new Point();
      // Centred horizontally, e.g. screen 1080 and image 400 give x = 340; bottom edge on the
      // pumpkin button's top, or a sticker shorter than the button one button height above it,
      // so that drawStickers does not remove it.
      startPos.x = (PumpkinMain.displayMetrics.widthPixels - image.getWidth()) / 2;
      startPos.y = PumpkinMain.pumpkinButton.getTop() - Math.max(image.getHeight(), PumpkinMain.pumpkinButton.getHeight());
      
      if(selectedItem != null)
        selectedItem.setSelected(false);
      selectedItem = new Sticker(image, startPos, PumpkinMain.currentType);
      stickers.add(selectedItem);
      invalidate();       
    }
    catch(OutOfMemoryError e)
    {
      System.gc();
      e.printStackTrace();
    }  
    catch(NullPointerException e)
    {
      e.printStackTrace();
    }	  	
  }

  /**
   * A sticker whose top has moved below one button height above the pumpkin button's top is
   * recycled and removed instead of drawn, so dragging a sticker down onto the buttons discards
   * it. showSelection false lets captureScreenshot render without the outline and toolbar.
   */
  public void drawStickers(Canvas canvas, boolean showSelection) 
  {
    try
    {
      for(int i = 0; i < stickers.size(); i++)
      {
        Sticker item = stickers.get(i);
        // With the button's top at 1700 and height 64, any sticker with y above 1636 is removed.
        if(stickers.get(i).getY() > PumpkinMain.pumpkinButton.getTop() - PumpkinMain.pumpkinButton.getHeight())
        {
          item.recycle();
          stickers.remove(i);
        }
        else
        {
          if(item.getBitmap() != null)
          {
            canvas.drawBitmap(item.getBitmap(), item.getX(), item.getY(), null);
            if(item.isSelected() && showSelection)
            {
              drawSelectionBox(canvas, item);
            }
          }  
        }
      }
    }  
    catch(NullPointerException e)
    {
      e.printStackTrace();
    }  
  }
  
  /**
   * Resolves a press in order: inside the selected sticker starts a drag, then the handle and
   * toolbar are tried, then the list is searched from the top for a new sticker to select and
   * drag.
   */
  void onTouchDown(int x, int y)
  {
    int hitts = -1;
    // Both the reference and the flag are checked, because deleting leaves selectedItem set with
    // its flag cleared.
    if(selectedItem != null && selectedItem.isSelected())
    {
      Sticker item = selectedItem;
      // The comparisons are strict, so a press exactly on an edge counts as a miss.
      if (x > item.getX() && x < item.getX() + item.getWidth() 
        && y > item.getY() && y < item.getY() + item.getHeight())
      {
        draggingItem = item;
        grabLeft = item.getX();
        grabTop = item.getY();
        dragOffsetX = x - grabLeft;
        dragOffsetY = y - grabTop;
        selectedItem.setSelected(true);                	
        return;
      }
      // hitTestHandles runs an icon's action itself, so the list search below reuses its result
      // instead of running it again.
      hitts = hitTestHandles(x, y);
      // 4 means the resize handle; hitTestHandles already set touchMode to resize, so the
      // following moves resize this sticker.
      if (hitts == 4)
      {
        draggingItem = item;
        return;
      }
    } 
      
    // Stops at the first sticker containing the point; a selected sticker that was missed stays
    // selected on a handle or toolbar hit and is deselected when the press hit nothing.
    for (int i = stickers.size() - 1; i >= 0; --i) 
    {  
      Sticker item = stickers.get(i);
      if (item != null) 
      {
        if (item != null && x > item.getX() && x < item.getX() + item.getWidth() 
          && y > item.getY() && y < item.getY() + item.getHeight()) 
        {
          draggingItem = item;
          grabLeft = item.getX();
          grabTop = item.getY();
          dragOffsetX = x - grabLeft;
          dragOffsetY = y - grabTop;
          selectedItem.setSelected(false);
          // currentType follows the tapped sticker.
          PumpkinMain.currentType = item.getType();
          item.setSelected(true);
          selectedItem = item;
          break;
        } 
        else 
        {
          if (item.isSelected()) 
          {
            if (hitts == 4) draggingItem = item;
            if (hitts == -1) item.setSelected(false);
          }
        }
      }
    }
  }

  /**
   * Rotates the first sticker whose flag is set by 10, or -10 when inc is false, and does nothing
   * when none is selected.
   */
  public void rotateSelected(boolean inc)
  {
    for (int i = 0; i < stickers.size(); i++)
    {      
      Sticker item = stickers.get(i);
      if(!item.isSelected())
        continue;
      if(inc)
        item.rotate(10);
      else
        item.rotate(-10);              
      break;
    }
  }
  
  @Override
  public void onDraw(Canvas canvas) 
  {
    if(canvas != null)
      drawStickers(canvas, true);
  }

  /**
   * The first switch compares the raw action, so it matches only the primary-pointer codes; the
   * second masks off the pointer index to catch extra fingers. Every event is consumed and
   * followed by a redraw, and exceptions are logged.
   */
  @Override
  public boolean onTouchEvent(MotionEvent ev) 
  {
    long eventtime = 0;

    int action = ev.getAction();

    int x=0;
    int y=0;
    // Only the first pointer's coordinates are used.
    x = (int)ev.getX();
    y = (int)ev.getY();

    try
    {
      switch(action)
      {
        case MotionEvent.ACTION_DOWN:
          eventtime = System.currentTimeMillis();
          onTouchDown(x, y);
          setLastTouch(x, y);
          break;
        case MotionEvent.ACTION_MOVE:
          if(draggingItem != null)
          {
            // The first move after a press turns none into drag; resize and zoom both fall to the
            // else branch.
            if(touchMode == TouchMode.none || touchMode == TouchMode.drag)
            {
              touchMode = TouchMode.drag;
              draggingItem.setX(x - dragOffsetX);
              draggingItem.setY(y - dragOffsetY);
            }
            else
            {
              // Left and bottom stay put while top follows the vertical change and right the
              // horizontal one: a sticker at (100, 200) sized 300 by 400 with a finger change of
              // (+20, -30) gets top 170 and right 420, so height 430 and width 320.
              selectionRect.left = draggingItem.getX();
              selectionRect.top = draggingItem.getY();
              selectionRect.right = selectionRect.left + draggingItem.getWidth();
              selectionRect.bottom = selectionRect.top + draggingItem.getHeight();
              selectionRect.top += (y - lastTouchY);
              selectionRect.right += (x - lastTouchX);
              setLastTouch(x, y);
              draggingItem.setY((int)selectionRect.top);
              draggingItem.resize((int)(selectionRect.bottom - selectionRect.top), (int)(selectionRect.right - selectionRect.left));
            }  
          }               
          break; 
        case MotionEvent.ACTION_UP:
          // touch has ended
          if(draggingItem != null)
          {
            // Back to none, so the next press drags unless it hits the handle.
            touchMode = TouchMode.none;
            draggingItem = null;
          }    
          break;
      }
	             
      int action_kind = action & MotionEvent.ACTION_MASK;

      switch(action_kind)
      {
        case MotionEvent.ACTION_POINTER_DOWN:
          if(draggingItem != null)
          {
            // A second finger sends the following moves through the resize branch until it lifts.
            touchMode = TouchMode.zoom;
            float scale_factor = pointerDistance(ev);
          }
          break;
        case MotionEvent.ACTION_POINTER_UP:
          if(draggingItem != null)
          {
            touchMode = TouchMode.drag;
          
            // Lifting one of two fingers resets the sticker's size to its bitmap's own dimensions
            // and ends the gesture.
            draggingItem.setWidth(draggingItem.getBitmap().getWidth());
            draggingItem.setHeight(draggingItem.getBitmap().getHeight());
            draggingItem = null;
          }
          break;
      }
    }  
    catch(Exception e)
    {
      e.printStackTrace();
    }        
    invalidate();
    return true;
  }
}
