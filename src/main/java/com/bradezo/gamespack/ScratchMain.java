/*
 * Runs a portrait, full-screen scratch-picture screen with a banner ad, a brush-size button, three
 * picture-mode buttons and a share button. The picture buttons go through applyPicture, which
 * stores the chosen mode in the static pendingPicture and then calls scratchView.loadPicture.
 * Sharing runs sharePicture, then saveBitmap, then renderBitmap: the view's scene is drawn into a
 * bitmap, written as a PNG to external storage, and offered to other apps through a FileProvider
 * URI. Several fields are static and are read or written by ScratchView (strokePaint, viewWidth,
 * viewHeight, appContext). onDestroy clears them.
 */
package com.bradezo.gamespack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;

import com.google.android.gms.ads.AdView;
import com.bradezo.framework_library.AdManager;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import common.AdConfig;
import common.DisplayUtil;
import config.AppSettings;
import resources.StringIds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class ScratchMain extends Activity {

	/**
	 * Set to this in onCreate before initAds runs, because initAds passes it to
	 * AdManager.setupBanner.
	 */
	static Activity activity;
	
	/**
	 * Filled by renderBitmap for each save, and recycled and cleared in onDestroy.
	 */
	static Bitmap savedBitmap;
	
	static DisplayMetrics displayMetrics;
		
	/**
	 * Result of AdManager.setupBanner; -1 makes initAds finish the activity.
	 */
	public static int initResult;
	
	/**
	 * Path of the last PNG written by saveBitmap, or null after a failed write.
	 */
	public static String savedPicturePath;
	
	private AdView adView;
	
	static ScratchView scratchView;
	
	static View brushView;
	View grayButton;
	View colorButton;
	View hideButton;
	View shareButton;
	
	public enum PictureMode {
		PICTURE_HIDE,
		PICTURE_GRAY,
		PICTURE_COLOR
	}
	
	/**
	 * Brush width in pixels: a base of 10, 20 or 30 multiplied by the display density. For
	 * example, the large brush at density 2.0 gives 30 × 2.0 = 60 px.
	 */
	static int brushStrokeWidth;
	
	/**
	 * Brush size code: 2 is small, 3 is medium and 4 is large. Both switch statements match only
	 * these three values.
	 */
	public static int brushMode;
	
	/**
	 * Mode stored just before scratchView.loadPicture is called, so the view can read the most
	 * recent choice.
	 */
	public static PictureMode pendingPicture;
	
	/**
	 * Time of the last accepted picture click. applyPicture uses it to drop clicks that come
	 * within one second.
	 */
	long lastClickTime = 0;
	
	/**
	 * Set to true once the share chooser is launched, so that a second tap does nothing until
	 * onResume sets it back to false.
	 */
	boolean sharing = false;

	static String [] storagePermissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
	static int PERMISSION_REQUEST = 200;	
	/**
	 * Starts as true, so the first share tries to save without asking for permission.
	 * onRequestPermissionsResult overwrites it with the user's answer.
	 */
	public static boolean storageGranted = true;

	/**
	 * Must run before the findViewById calls in onCreate, since it is the only step here that is
	 * given the layout id. A -1 result or any exception closes the screen.
	 */
	private void initAds() {

		try {

			Resources resources = getResources();

			// A result of -1 from AdManager.setupBanner closes the screen, as does any exception here.
			adView = new AdView(this);
			initResult = AdManager.setupBanner(adView, resources, activity, LayoutIds.scratch, ViewIds.adContainer, AdConfig.bannerAdUnitId);
			
			if (initResult == -1) {
				
				finish();
			}
		} catch (Exception e) {

			finish();
		}
	}

    /**
     * True from API 23 upward, because SDK_INT greater than LOLLIPOP_MR1 (22) means 23 or later.
     */
    private boolean needsRuntimePermission() {
    	
    	return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Below API 23 this always reports granted. From API 23 it asks checkSelfPermission.
     */
    private boolean hasPermission(String permission) {
    	
    	boolean hasPermission = true;
    	
    	if (needsRuntimePermission()) {
    		
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	
	            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
	            	
	            	hasPermission = false;		            	                
	            }		                
	        }
    	}
    	
        return hasPermission;
    }
    
	void applyPicture(PictureMode mode) {
		
		try {
			
			long clickTime = System.currentTimeMillis();
			
			// Debounce: a click counts only if more than 1000 ms have passed since the last
			// accepted click. With clicks at 5000, 5600 and 6100 ms, the 5600 click is dropped
			// (600 ms) and the 6100 click is accepted (1100 ms after 5000), because only accepted
			// clicks move lastClickTime.
			if (clickTime - lastClickTime > 1000) {				
								
				// Spins the view one full turn while the new picture loads.
				ViewCompat.animate(scratchView).rotationBy(360.0f);
				
				pendingPicture = mode;
				
				scratchView.loadPicture();
				
				lastClickTime = clickTime;
			}
		}
		catch(Exception e) {
			
			System.gc();
			finish();
		}
	}
	
	/**
	 * When storage is granted, saves the current scene and opens a share chooser for it. Otherwise
	 * it shows a dialog whose button asks for the permission again.
	 */
	public void sharePicture() {
		
		if (storageGranted) {
			
			if (!sharing) {
				
				saveBitmap("ScrapePrincess");

				// A failed save leaves savedPicturePath null: the user is told, and nothing is
				// shared.
				if (savedPicturePath == null) {
					Toast.makeText(getBaseContext(), getString(StringIds.imageNotSaved), Toast.LENGTH_SHORT).show();
					return;
				}
				
		        File shareFile = new File(savedPicturePath);
	
		        // The authority is AppSettings.packageName followed by ".provider".
		        // FileProvider.getUriForFile throws if no provider with that authority is
		        // configured.
		        Uri shareUri = FileProvider.getUriForFile(this, AppSettings.packageName + ".provider", shareFile);

		        sharing = true;

		        Intent share = new Intent(Intent.ACTION_SEND);
	
		        share.setType("image/jpg");
		        share.putExtra(Intent.EXTRA_STREAM, shareUri);
		        // The chooser is launched with an empty title.
		        startActivity(Intent.createChooser(share, ""));
			}
		}
		else {

            // Storage is known to be denied. The dialog's button re-requests it, and the answer
            // arrives in onRequestPermissionsResult.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(getString(StringIds.permissionMessage));

            builder.setPositiveButton(getString(StringIds.permissionButton), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					
						// requestPermissions exists only from API 23 (M), hence the version check.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			                requestPermissions(storagePermissions, PERMISSION_REQUEST);
						}						
					}                    
            });

            AlertDialog alert = builder.create();
            alert.show();			
		}
	}
	
    /**
     * Draws scratchView's scene at the size held in ScratchView.viewWidth and viewHeight. If
     * either is 0 or less, Bitmap.createBitmap throws, and saveBitmap's catch handles it.
     */
    boolean renderBitmap() {

    	savedBitmap = Bitmap.createBitmap(ScratchView.viewWidth, ScratchView.viewHeight, Bitmap.Config.ARGB_8888);

	        Canvas bitmapCanvas = new Canvas(savedBitmap);

	        scratchView.drawScene(bitmapCanvas);

        // Always true, so saveBitmap's check never skips the write.
        return true;
    }
	
	/**
	 * Writes the rendered scene as a PNG to the ScrapePrincess folder in external storage, naming
	 * the file from the prefix plus the current time in milliseconds. For example, prefix
	 * "ScrapePrincess" and time 12345 give ScrapePrincess12345.png.
	 */
	public void saveBitmap(String fileNamePrefix) {

        File path = new File(Environment.getExternalStorageDirectory().getPath() + "/ScrapePrincess");
        
        // The result of mkdirs is ignored because it is also false when the folder already exists.
        // A missing folder shows up instead when FileOutputStream throws FileNotFoundException,
        // which is an IOException.
        path.mkdirs();

        try {

            String fileName = fileNamePrefix + System.currentTimeMillis();

            // Set before the file is written because sharePicture builds the share URI from this
            // path; a failed write sets it back to null below.
            savedPicturePath = path.toString() + "/" + fileName + ".png";

			FileOutputStream output = new FileOutputStream(path.toString() + "/" + fileName + ".png");

			try {
				if (renderBitmap()) {

		            // compress reports a failed write by returning false.
		            if (!savedBitmap.compress(Bitmap.CompressFormat.PNG, 100, output))
		            	throw new IOException("The picture was not written");

		            // Flush only after a successful compress.
		            output.flush();
				}
			} finally {
				// The stream is closed whether or not the picture was written.
				output.close();
			}

        } catch (IOException e) {

            e.printStackTrace();
            savedPicturePath = null;
        } catch (Exception e) {

            e.printStackTrace();
            savedPicturePath = null;
        }
	}
	
	/**
	 * Sets up the window, ads, button sizes, button images and click handlers, then asks for
	 * storage permission on API 23 or later.
	 */
	@Override
	@SuppressLint("SourceLockedOrientationActivity")
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		try {

			// Locks the screen to portrait, following the sensor to choose between upright and
			// upside-down.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			// Window features must be requested before the content view is added, so this comes
			// ahead of initAds.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

            Window window = this.getWindow();

            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);

			Random random = new Random();
			Configuration config = getResources().getConfiguration();

			System.gc();

			// Must be set before initAds, which reads this static.
			activity = this;
			
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			initAds();
			
			scratchView = (ScratchView)findViewById(ViewIds.scratchView);
			hideButton = findViewById(ViewIds.hideButton);
			brushView = findViewById(ViewIds.brushButton);
			grayButton = findViewById(ViewIds.grayButton);
			colorButton = findViewById(ViewIds.colorButton);
			shareButton = findViewById(ViewIds.shareButton);
			
			// Always starts at the large brush, so the switch below takes case 4.
			brushMode = 4;

    		ViewGroup.LayoutParams brushParams = brushView.getLayoutParams();

            displayMetrics = DisplayUtil.getDisplayMetrics(getWindowManager());

            // Each of the five buttons becomes a square one eighth of the screen width. For
            // example, 1080 px wide gives 135 × 135 px buttons.
            brushParams.width = displayMetrics.widthPixels / 8;
    		brushParams.height = displayMetrics.widthPixels / 8;

    		ViewGroup.LayoutParams hideParams = hideButton.getLayoutParams();

    		hideParams.width = displayMetrics.widthPixels / 8;
    		hideParams.height = displayMetrics.widthPixels / 8;

    		ViewGroup.LayoutParams shareParams = shareButton.getLayoutParams();

    		shareParams.width = displayMetrics.widthPixels / 8;
    		shareParams.height = displayMetrics.widthPixels / 8;

    		ViewGroup.LayoutParams grayParams = grayButton.getLayoutParams();

    		grayParams.width = displayMetrics.widthPixels / 8;
    		grayParams.height = displayMetrics.widthPixels / 8;

    		ViewGroup.LayoutParams colorParams = colorButton.getLayoutParams();

    		colorParams.width = displayMetrics.widthPixels / 8;
    		colorParams.height = displayMetrics.widthPixels / 8;
			
			switch(brushMode) {

				case 2:
				{
					brushView.setBackgroundResource(DrawableIds.brushSmall);
					brushStrokeWidth = (int)(10 * DisplayUtil.getDisplayMetrics(getWindowManager()).density);
				}
				break;

				case 3:
				{
					brushView.setBackgroundResource(DrawableIds.brushMedium);
					brushStrokeWidth = (int)(20 * DisplayUtil.getDisplayMetrics(getWindowManager()).density);
				}
				break;

				case 4:
				{
					brushView.setBackgroundResource(DrawableIds.brushLarge);
					brushStrokeWidth = (int)(30 * DisplayUtil.getDisplayMetrics(getWindowManager()).density);
				}
				break;
			}

			grayButton.setBackgroundResource(DrawableIds.grayButton);
			colorButton.setBackgroundResource(DrawableIds.colorButton);
			hideButton.setBackgroundResource(DrawableIds.hideButton);
			shareButton.setBackgroundResource(DrawableIds.shareButton);

			// cycles the brush size: small -> medium -> large -> small
			brushView.setOnClickListener(new View.OnClickListener() {

	        	@Override
	            public void onClick(View v) {

					if (brushView != null) {						

						// Cycles 4 to 2, 2 to 3, and 3 to 4. Each step also updates
						// ScratchView.strokePaint, so new strokes use the new width at once.
						switch(brushMode) {

							case 2:
							{
								brushView.setBackgroundResource(DrawableIds.brushMedium);
								brushStrokeWidth = (int)(20 * DisplayUtil.getDisplayMetrics(getWindowManager()).density);
								ScratchView.strokePaint.setStrokeWidth(brushStrokeWidth);
								brushMode = 3;
							}
							break;

							case 3:
							{
								brushView.setBackgroundResource(DrawableIds.brushLarge);
								brushStrokeWidth = (int)(30 * DisplayUtil.getDisplayMetrics(getWindowManager()).density);
								ScratchView.strokePaint.setStrokeWidth(brushStrokeWidth);
								brushMode = 4;
							}
							break;

							case 4:
							{
								brushView.setBackgroundResource(DrawableIds.brushSmall);
								brushStrokeWidth = (int)(10 * DisplayUtil.getDisplayMetrics(getWindowManager()).density);
								ScratchView.strokePaint.setStrokeWidth(brushStrokeWidth);
								brushMode = 2;
							}
							break;
						}
					}
	        	}			
			});

			hideButton.setOnClickListener(new View.OnClickListener() {

	        	@Override
	            public void onClick(View v) {
	        		
	        		applyPicture(PictureMode.PICTURE_HIDE);
	        	}
			});

			grayButton.setOnClickListener(new View.OnClickListener() {

	        	@Override
	            public void onClick(View v) {	        		
	        		
	        		applyPicture(PictureMode.PICTURE_GRAY);
	        	}
			});

			colorButton.setOnClickListener(new View.OnClickListener() {

	        	@Override
	            public void onClick(View v) {	        		
	        		
	        		applyPicture(PictureMode.PICTURE_COLOR);
	        	}
			});

			shareButton.setOnClickListener(new View.OnClickListener() {

	        	@Override
	            public void onClick(View v) {	        		
	        		
	        		sharePicture();
	        	}
			});

			Context appContext = getApplicationContext();            

	        // On API 23 or later, asks for write storage at startup if it is not already granted.
	        if (needsRuntimePermission()) {
	        	
			    if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M) {
			   	 			    	
		            if (!hasPermission(storagePermissions[0])) {
	
		                requestPermissions(storagePermissions, PERMISSION_REQUEST);
		            }
			    }
	        }
		} catch(NullPointerException e) {

			// A NullPointerException, such as from a view missing in the layout, ends the screen.
			setResult(RESULT_OK);
			finish();
		} catch (OutOfMemoryError e) {

			// After OutOfMemoryError the activity stays open and possibly only partly set up.
			System.gc();
		}
	}
		
	/**
	 * Clears the statics shared with ScratchView and recycles the saved bitmap, so a destroyed
	 * activity does not keep them alive.
	 */
	@Override
	public void onDestroy() {

		// Clears the context that ScratchView keeps in a static field.
		ScratchView.appContext = null;

		AdManager.update();

		if (adView != null) {
			adView.destroy();
		}

		if (scratchView != null) {
			scratchView = null;
		}
		
		if (savedBitmap != null) {
			savedBitmap.recycle();
			savedBitmap = null;
		}

		brushView = null;
		grayButton = null;
		colorButton = null;
		hideButton = null;
		shareButton = null;

		setResult(RESULT_OK);		
		super.onDestroy();
	}

	@Override
	public void onPause() {

		if (adView != null) {
			adView.pause();
        }

        super.onPause();
	}

    /**
     * Only the code sent by this class (PERMISSION_REQUEST) is handled. An empty grantResults,
     * which is what happens when the request is cancelled, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == PERMISSION_REQUEST) {

        	storageGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;        	
        }
    }
	
	@Override
	public void onResume() {

		super.onResume();

		if (adView != null) {
			adView.resume();
        }

		// Returning from the share chooser makes this screen resume, which allows sharing again.
		sharing = false;
		shareButton = findViewById(ViewIds.shareButton);
    }
}
