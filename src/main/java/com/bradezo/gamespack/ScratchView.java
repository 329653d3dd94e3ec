/*
 * Runs a scratch card: a picture is hidden under an opaque layer, and finger strokes punch
 * transparent holes through that layer. onSizeChanged sizes everything through initPaint and then
 * calls loadPicture, which recycles the previous bitmaps and builds new ones laid out according to
 * ScratchMain.pendingPicture. touchDown, touchMove and touchUp build a smoothed Path, and every
 * touch event is also passed to MeshEffect. onDraw paints the live path into the bitmap behind
 * drawCanvas and draws that bitmap over the picture. Each bitmap created is logged in
 * createdBitmaps so the next load can recycle it.
 */
package com.bradezo.gamespack;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bradezo.framework_library.MeshEffect;

import app.resources.GameConfig;

import java.util.LinkedList;
import java.util.Random;

public class ScratchView extends View 
{
	Bitmap pictureBitmap;
	Bitmap revealBitmap;
	Bitmap coverBitmap;
	private Canvas drawCanvas;
	Paint paint = new Paint();
	public static Paint strokePaint;
	public static Context appContext;
	/**
	 * Static, so every instance shares one path; it is null until initPaint runs, and the touch
	 * handlers do nothing while it is null.
	 */
	private static Path drawPath;
	/**
	 * Size in pixels of every bitmap built here, set by initPaint from the display rather than
	 * from onSizeChanged's arguments.
	 */
	static int viewWidth;
	static int viewHeight;
	private float lastX;
	private float lastY;
	/**
	 * Set when the finger lifts; the next PICTURE_HIDE draw clears it after passing lastEvent to
	 * MeshEffect once more.
	 */
	private boolean touchPending;
	ColorFilter colorFilter;
	MotionEvent lastEvent;
	/**
	 * A 4x5 color matrix in row-major order: the red, green and blue rows each output
	 * 0.3R+0.59G+0.11B, and the last row keeps alpha. A pixel (200,100,50) becomes 124.5 in all
	 * three channels, so it turns gray.
	 */
	float[] colorMatrix = new float[] {
			0.3f, 0.59f, 0.11f, 0, 0,
			0.3f, 0.59f, 0.11f, 0, 0,
			0.3f, 0.59f, 0.11f, 0, 0,
			0, 0, 0, 1, 0 };
	Paint filterPaint = new Paint();
	Canvas filterCanvas; 
	Bitmap filteredBitmap;
	Random random;
	/**
	 * Every bitmap this view creates, recycled newest-first at the start of loadPicture.
	 */
	LinkedList<Bitmap> createdBitmaps;
	static Xfermode eraseMode;
	static ViewGroup.LayoutParams layoutParams;

/** 
 ** 
 ** Constructor
 ** 
 **/
	public ScratchView( Context context, AttributeSet attrs ) 
	{
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
		random = new Random();
		createdBitmaps = new LinkedList<Bitmap>();
	}
	
/** 
 ** 
 ** Compute the view size and initialize the paint
 ** 
 **/
	public static void initPaint()
	{
		layoutParams = ScratchMain.brushView.getLayoutParams();
		// Height left after subtracting the brush view's layout height and ScratchMain.initResult;
		// for example 1920 - 200 - 150 gives 1570.
		viewHeight = ScratchMain.displayMetrics.heightPixels - 
				layoutParams.height -
				ScratchMain.initResult;
		viewWidth = ScratchMain.displayMetrics.widthPixels;
        drawPath = new Path();
		strokePaint = new Paint();       
        strokePaint.setStyle(Paint.Style.STROKE);
        // SRC with a transparent color writes alpha 0 into the stroke's pixels instead of
        // blending, so a stroke erases the bitmap it is drawn on.
        eraseMode = new PorterDuffXfermode( PorterDuff.Mode.SRC );
        strokePaint.setXfermode( eraseMode );
        strokePaint.setStrokeWidth( ScratchMain.brushStrokeWidth );
        strokePaint.setStrokeCap( Paint.Cap.ROUND );
        strokePaint.setColor(Color.TRANSPARENT);
	}
	
/** 
 ** 
 ** Handle touch-and-move
 ** 
 **/
	private void touchMove( float x, float y ) 
	{
		if ( drawPath != null ) 
		{
			float dx = Math.abs(x - lastX);
			float dy = Math.abs(y - lastY);
			// Moves under 4 px on both axes are ignored, which drops jitter and keeps the path
			// short.
			if ( dx >= 4 || dy >= 4 ) 
			{
				// The previous point is the control point and the midpoint is the end, so the
				// curve runs through midpoints; from (10,10) to (20,14) the segment ends at
				// (15,12).
				drawPath.quadTo( lastX, lastY, (x + lastX) / 2, (y + lastY) / 2 );
				lastX = x;
				lastY = y;
			}
		}
	}

/** 
 ** 
 ** Handle touch-down
 ** 
 **/
	private void touchDown( float x, float y )
	{
		if ( drawPath != null ) 
		{
			// Each gesture starts a fresh path, because earlier strokes already live in the
			// drawCanvas bitmap.
			drawPath.reset();
			drawPath.moveTo(x, y);
			lastX = x;
			lastY = y;
		}
	}

/** 
 ** 
 ** Handle touch-up
 ** 
 **/
	private void touchUp() 
	{
		if ( drawPath != null && strokePaint != null ) 
		{
			// Finishes the tail from the last midpoint to the last accepted point, commits the
			// stroke into the bitmap and clears the path so onDraw stops redrawing it.
			drawPath.lineTo(lastX, lastY);
			drawCanvas.drawPath(drawPath, strokePaint);
			drawPath.reset();
		}
	}
 
/** 
 ** 
 ** Create a color-filtered copy of a bitmap
 ** 
 **/	
    public Bitmap applyGrayscale( Bitmap source )
    { 
    	// The copy is logged so that loadPicture recycles it later.
    	filteredBitmap = Bitmap.createBitmap( source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888 );
		createdBitmaps.add( filteredBitmap );
		// In color mode, random weights in [0,1) replace the fixed luminance weights, so each load
		// gets a different tint.
		if ( ScratchMain.pendingPicture == ScratchMain.PictureMode.PICTURE_COLOR )
    	{
    		colorMatrix[0] = colorMatrix[5] = colorMatrix[10] = random.nextFloat();
    		colorMatrix[1] = colorMatrix[6] = colorMatrix[10] = random.nextFloat();
    		colorMatrix[2] = colorMatrix[7] = colorMatrix[10] = random.nextFloat();
    	}
    	else
    	{
        	colorMatrix[0] = colorMatrix[5] = colorMatrix[10] = 0.3f;    		
        	colorMatrix[1] = colorMatrix[6] = colorMatrix[11] = 0.59f;    		
        	colorMatrix[2] = colorMatrix[7] = colorMatrix[12] = 0.11f;    		    		            
    	}
    	colorFilter = new ColorMatrixColorFilter( colorMatrix );
    	filterPaint.setColorFilter( colorFilter );    	
    	filterCanvas = new Canvas( filteredBitmap );
        // Drawing through filterPaint applies the matrix to each pixel of the new bitmap; the
        // source bitmap is only read.
        filterCanvas.drawBitmap( source, 0, 0, filterPaint );
        return filteredBitmap;
    }    
	
/** 
 ** 
 ** Draw the scene
 ** 
 **/
	public void drawScene( Canvas canvas )
	{
		// Uses the same layering as onDraw but without the mesh or strokes: the picture goes
		// first, then whichever overlay the mode uses.
		if ( ScratchMain.pendingPicture == ScratchMain.PictureMode.PICTURE_HIDE )
		{
			canvas.drawBitmap( pictureBitmap, 0, 0, null );  	   		
			canvas.drawBitmap( coverBitmap, 0, 0, null );  	   			
		}
		else
		{
			canvas.drawBitmap( pictureBitmap, 0, 0, null );
			canvas.drawBitmap( revealBitmap, 0, 0, null );
		}   			
	}
	
/** 
 ** 
 ** Load a new image
 ** 
 **/
	public void loadPicture()
	{
		Context context = getContext();
		Resources resources;
		// Recycles newest-first; the fields below are also recycled and nulled so none of them
		// points at a freed bitmap.
		while ( !createdBitmaps.isEmpty() )
		{
			createdBitmaps.removeLast().recycle();
		}
		if ( pictureBitmap != null )
		{
			pictureBitmap.recycle();
			pictureBitmap = null;
		}
		if ( revealBitmap != null )
		{
			revealBitmap.recycle();
			revealBitmap = null;
		}
		if ( coverBitmap != null )
		{
			coverBitmap.recycle();
			coverBitmap = null;
		}
        drawCanvas = null;
        System.gc();
        try
		{
			// Every bitmap is viewWidth x viewHeight, so initPaint must already have run; picture
			// resources of any size are scaled to fit.
			coverBitmap = Bitmap.createBitmap( viewWidth, viewHeight, Bitmap.Config.ARGB_8888 );
			createdBitmaps.add( coverBitmap );
			// Gray and color modes: the full-color picture sits underneath and a filtered copy on
			// top is what strokes erase, so scratching brings the color back.
			if ( ScratchMain.pendingPicture == ScratchMain.PictureMode.PICTURE_GRAY || 
					ScratchMain.pendingPicture == ScratchMain.PictureMode.PICTURE_COLOR )
			{
				resources = context.getResources();
				Bitmap loadedBitmap = BitmapFactory.decodeResource( 
						resources,
						GameConfig.pDrawables.get( random.nextInt( GameConfig.pDrawables.size() ) ) );
        		pictureBitmap = Bitmap.createScaledBitmap( loadedBitmap, 
        				viewWidth, viewHeight, true );
        		createdBitmaps.add( pictureBitmap );
        		Bitmap grayBitmap = applyGrayscale( pictureBitmap );
        		revealBitmap = Bitmap.createScaledBitmap( grayBitmap, viewWidth, viewHeight, false );
        		createdBitmaps.add( revealBitmap );
        		loadedBitmap.recycle();
        		grayBitmap.recycle();
        		// Strokes go into revealBitmap; coverBitmap is filled, but in these modes onDraw
        		// draws revealBitmap instead.
        		drawCanvas = new Canvas( revealBitmap );
        		coverBitmap.eraseColor( 0xFF8888FF );        		
			}
			else
			{
				// OR-ing 0xFF into the top byte forces full alpha whatever random.nextInt returns,
				// so the cover is an opaque random color that strokes erase directly.
				coverBitmap.eraseColor( 0xFF << 24 | random.nextInt() );
				drawCanvas = new Canvas( coverBitmap );
				resources = context.getResources();
				Bitmap loadedBitmap = BitmapFactory.decodeResource( 
						resources,
						GameConfig.pDrawables.get( random.nextInt( GameConfig.pDrawables.size() ) ) );
        		pictureBitmap = Bitmap.createScaledBitmap( loadedBitmap, viewWidth, viewHeight, true );
        		createdBitmaps.add( pictureBitmap );        		
        		loadedBitmap.recycle();        	
			}
    		// MeshEffect receives the unfiltered picture, which onDraw warps in hide mode.
    		MeshEffect.setBitmap( pictureBitmap );
    		drawPath.reset();
        	invalidate();					
		}
		catch(Exception | OutOfMemoryError e)
		{
			// Repeats the same steps once after a GC; if that fails too, the error is dropped and
			// pictureBitmap may stay null, so the next onDraw calls loadPicture again.
			try
			{
				System.gc();
				coverBitmap = Bitmap.createBitmap( viewWidth, viewHeight, Bitmap.Config.ARGB_8888 );
				createdBitmaps.add( coverBitmap );
				if ( ScratchMain.pendingPicture == ScratchMain.PictureMode.PICTURE_GRAY || 
						ScratchMain.pendingPicture == ScratchMain.PictureMode.PICTURE_COLOR )
				{
					resources = context.getResources();
					Bitmap loadedBitmap = BitmapFactory.decodeResource( 
							resources,
							GameConfig.pDrawables.get( random.nextInt( GameConfig.pDrawables.size() ) ) );
	        		pictureBitmap = Bitmap.createScaledBitmap( loadedBitmap, 
	        				viewWidth, viewHeight, true );
	        		createdBitmaps.add( pictureBitmap );
	        		Bitmap grayBitmap = applyGrayscale( pictureBitmap );
	        		revealBitmap = Bitmap.createScaledBitmap( grayBitmap, viewWidth, viewHeight, false );
	        		createdBitmaps.add( revealBitmap );
	        		loadedBitmap.recycle();
	        		grayBitmap.recycle();
	        		drawCanvas = new Canvas( revealBitmap );
	        		coverBitmap.eraseColor( 0xFF8888FF );        		
				}
				else
				{
					coverBitmap.eraseColor( 0xFF << 24 | random.nextInt() );
					drawCanvas = new Canvas( coverBitmap );
					resources = context.getResources();
					Bitmap loadedBitmap = BitmapFactory.decodeResource( 
							resources,
							GameConfig.pDrawables.get( random.nextInt( GameConfig.pDrawables.size() ) ) );
	        		pictureBitmap = Bitmap.createScaledBitmap( loadedBitmap, viewWidth, viewHeight, true );
	        		createdBitmaps.add( pictureBitmap );        		
	        		loadedBitmap.recycle();        	
				}
	    		MeshEffect.setBitmap( pictureBitmap );
	    		drawPath.reset();
	        	invalidate();					
			}
			catch(Exception | OutOfMemoryError e2){}
		}
	}
	
/** 
 ** 
 ** onDraw
 ** 
 **/
	@Override
    protected void onDraw( Canvas canvas ) 
	{
		try
		{
			// A null picture means no load has succeeded yet, so this frame only tries to load
			// one.
			if ( pictureBitmap == null )
			{
				loadPicture();
			}
	        else if ( ScratchMain.pendingPicture == ScratchMain.PictureMode.PICTURE_HIDE )
	        {
				// The picture is drawn as a 20x20 mesh warped by MeshEffect's matrix and vertices;
				// the cover then goes on top without the warp.
				canvas.concat( MeshEffect.getMatrix() ); 
				canvas.drawBitmapMesh(
						pictureBitmap, 
						20, 20, 
						MeshEffect.vertices, 
						0, 
						null, 
						0, 
						null );
				// The stroke in progress is drawn into the cover on every frame, so the hole grows
				// while the finger moves; touchUp later commits it.
				drawCanvas.drawPath( drawPath, strokePaint );				
				canvas.drawBitmap( coverBitmap, 0, 0, paint );
				if ( touchPending )
				{
					// Passes the stored up event to MeshEffect again with its location set to
					// (0,0), then schedules one more redraw.
					lastEvent.setLocation( 0.0f, 0.0f );
					MeshEffect.handleTouch( lastEvent );
					touchPending = false;
					invalidate();
				}
	        }
	        else
	        {
				canvas.drawBitmap( pictureBitmap, 0, 0, paint );     	
				drawCanvas.drawPath( drawPath, strokePaint );
				canvas.drawBitmap( revealBitmap, 0, 0, paint );   	   			
	        }	        
		} 
		catch( NullPointerException e )
		{
			Log.d( "ERRORRRRRRRRRRRR", "Null PointerException" );
		}
		catch( RuntimeException e )
		{
			System.gc();
			loadPicture();
		}
	}

/** 
 ** 
 ** onSizeChanged
 ** 
 **/
	@Override
	protected void onSizeChanged( int width, int height, int oldw, int oldh )
    {
        super.onSizeChanged( width, height, oldw, oldh );
        try
        {
        	// initPaint sizes everything from the display rather than from width and height; the
        	// mode is then forced to PICTURE_HIDE so the first load is a scratch cover.
        	initPaint();
    		coverBitmap = Bitmap.createBitmap( viewWidth, viewHeight, Bitmap.Config.ARGB_8888 );
    		createdBitmaps.add( coverBitmap );
            drawCanvas = new Canvas( coverBitmap );
        	ScratchMain.pendingPicture = ScratchMain.PictureMode.PICTURE_HIDE;
        	loadPicture();	
        } 
        catch( NullPointerException e )
        {
        	Log.d( "ERRORRRRRRRRRRRR", "Null PointerException" );
        }
    }

/** 
 ** 
 ** onTouchEvent
 ** 
 **/
	@Override
    public boolean onTouchEvent( MotionEvent event ) 
	{
		try
		{
			int action = event.getAction();
			// Coordinates are truncated to whole pixels.
			int x = (int) event.getX();
	        int y = (int) event.getY();
	        lastEvent = event;
	        // MeshEffect sees every event before the stroke logic runs.
	        MeshEffect.handleTouch( event );
	        switch( action )
	        {
	        case MotionEvent.ACTION_DOWN:
	    		touchDown( x, y );
	            break;
	        case MotionEvent.ACTION_MOVE:
	    		touchMove( x, y );
	            break;
	        case MotionEvent.ACTION_UP:
	    		touchUp();
	    		touchPending = true;
	            break;
	        }				
		}
		catch(NullPointerException e )
		{}
	    invalidate();
        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view.
        return true;
    }    
}
