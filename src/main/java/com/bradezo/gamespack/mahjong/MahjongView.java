/*
 * Shows a board image prepared by MahjongMain and passes key, size and touch events back to that
 * activity, so the view must be created with a MahjongMain as its context. The image from
 * setZBuffer is drawn at 1:1 when its size matches the view. Otherwise a view-sized window is cut
 * from it at the scroll offset.
 */
package com.bradezo.gamespack.mahjong;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class MahjongView extends View
{
    private MahjongMain mainActivity;
    
    private Bitmap zBuffer;
    
    /**
     * Set to 0 in init and not changed in this class.
     */
    private int scrollX;
    private int scrollY;
    
    Paint paint;
    
    private void init(Context context)
    {
        mainActivity = (MahjongMain)context;
        
    	scrollX = 0;
    	scrollY = 0;
        paint = new Paint();       
    }

	/**
	 * Expects setZBuffer to have been called with a bitmap; that bitmap is recycled here and must
	 * not be drawn again.
	 */
	public void release()
	{
	   paint = null;
	   mainActivity = null;
	   zBuffer.recycle();
	   zBuffer = null;
	}
	
    public MahjongView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public MahjongView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
    	if(zBuffer != null)
    	{
    		int width = getWidth();
			int height = getHeight();
    		// Example: a 960x1600 buffer in a 480x800 view with scroll 0,0 shows its top-left
    		// 480x800 part unscaled.
    		if(width == zBuffer.getWidth() && height == zBuffer.getHeight())
    			canvas.drawBitmap(zBuffer,0,0,paint);
    		else
    		{
    			canvas.drawBitmap(zBuffer,
    					new Rect(scrollX,scrollY,scrollX + width,scrollY + height),
                        new Rect(0,0,width,height), paint);
    		}    	
    	}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
        return mainActivity.handleKeyDown(keyCode, msg);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg)
    {
        return mainActivity.handleKeyUp(keyCode, msg);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        mainActivity.resizeView(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Only the press is forwarded, but true is still returned so the later events of the
        // gesture reach this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            int x = (int) event.getX();
            int y = (int) event.getY();
            mainActivity.onBoardTap(x, y);
        }
        return true;
    }

    void setZBuffer(Bitmap zBuffer)
    {
        this.zBuffer = zBuffer;
        // Requests a redraw so onDraw picks up the new buffer.
        invalidate();
    }    
}
