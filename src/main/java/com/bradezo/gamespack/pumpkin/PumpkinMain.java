/*
 * Hosts the sticker editor: at creation it finds the numbered drawable resources for four sticker
 * categories, sets up a banner through AdManager, binds the buttons, builds PumpkinView and loads
 * toolbar icons scaled to the button height. Category buttons record their category in currentType
 * and open choose_book; the share button renders the stickers into a bitmap, saves it as a PNG on
 * external storage and hands a FileProvider URI to a share chooser. Much state is static and read
 * directly by PumpkinView, so onCreate must set displayMetrics and the lists before bindViews, and
 * onDestroy clears the view references.
 */
package com.bradezo.gamespack.pumpkin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdView;
import com.bradezo.framework_library.AdManager;
import com.bradezo.gamespack.choose_book;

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
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PumpkinMain extends Activity
{
  /**
   * Set in onCreate and passed to AdManager.setupBanner.
   */
  static Activity activity;
  
  static final int PERMISSION_REQUEST_CODE = 200;
  static String[] storagePermissions = { android.Manifest.permission.WRITE_EXTERNAL_STORAGE };
  /**
   * Starts true and changes only in onRequestPermissionsResult; shareImage checks it before
   * saving.
   */
  public static boolean storagePermissionGranted = true;
  /**
   * Result of AdManager.setupBanner: -1 finishes the activity, and PumpkinView places its toolbar
   * by whether it is 0.
   */
  public static int initStatus;
	
  /**
   * Each category keeps two parallel lists: index i holds the full drawable numbered i + 1 and its
   * preview, whose id is 0 when no preview resource exists.
   */
  public static List<Integer> pumpkinIds;
  public static List<Integer> pumpkinPreviewIds;
  
  public static List<Integer> rotIds;
  public static List<Integer> rotPreviewIds;

  public static List<Integer> nosIds;
  public static List<Integer> nosPreviewIds;

  public static List<Integer> glazaIds;
  public static List<Integer> glazaPreviewIds;

  public static enum ItemType {pumpkin, rot, nos, glaza};
  /**
   * Set by the category buttons and by taps on stickers; PumpkinView.addSticker picks its list by
   * it.
   */
  public static ItemType currentType;
  
  /**
   * Path of the last saved screenshot, or null after a failed save.
   */
  public static String savedPath;
  
  static Bitmap screenshot;
  public static PumpkinView pumpkinView;
  public static Button pumpkinButton;
  private Button rotButton;
  private Button nosButton;
  private Button glazaButton;
  public static Button shareButton;
 
  public static Bitmap resizeIcon;
  public static Bitmap rotateLeftIcon;
  public static Bitmap rotateRightIcon;
  public static Bitmap toFrontIcon;
  public static Bitmap deleteIcon;
  
  /**
   * Used until bindViews replaces it with the pumpkin button's layout height.
   */
  public static int buttonSize = 64;
  public static DisplayMetrics displayMetrics;
  
  private AdView adView;
  
  /**
   * Set once a share chooser opens and cleared in onResume, so further taps before the user comes
   * back open no more choosers.
   */
  boolean shareLocked = false;

  /**
   * Renders the stickers without selection marks into a new bitmap as wide as the screen and as
   * tall as the screen minus the pumpkin button's layout height: 1080 by 1920 with a 64-pixel
   * button gives 1080 by 1856. With no button bound, the previous screenshot is kept.
   */
  static void captureScreenshot()
  {
    if(pumpkinButton != null)
    { 
      ViewGroup.LayoutParams params = pumpkinButton.getLayoutParams();
      int viewHeight = displayMetrics.heightPixels - params.height;
      screenshot = Bitmap.createBitmap(displayMetrics.widthPixels, viewHeight, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(screenshot);
      pumpkinView.drawStickers(canvas, false);
    }
  }  
  
  /**
   * A -1 result or any exception finishes the activity.
   */
  private void initFramework()
  {	    
    try
    {
      Resources res = this.getResources();
      adView = new AdView(this);
      initStatus = AdManager.setupBanner(adView, res, activity, LayoutIds.main, ViewIds.adLayout, AdConfig.bannerAdUnitId);
      if (initStatus == -1) finish();
    }
    catch (Exception e)
    {	    	
      finish();
    }    	
  }    
  
  /**
   * True from API 23 on, where dangerous permissions must be asked for at runtime.
   */
  private boolean needsRuntimePermission()
  {
    return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
  }
  
  @TargetApi(Build.VERSION_CODES.M)
  private boolean hasPermission(String permission)
  {
    if (needsRuntimePermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
      return (PackageManager.PERMISSION_GRANTED == checkSelfPermission(permission));
    else
      return true;
  }
  
  /**
   * Probes glaza1, glaza2 and so on until the first name getIdentifier cannot resolve: with glaza1
   * to glaza3 and glaza5 present, only three are listed. Each hit also looks up the matching pr_
   * preview.
   */
  private void loadGlazaIds()
  {
    boolean idFound = true;
    int index = 1;
    int id;
    int pr_id;
        
    while (idFound)
    {
      id = getResources().getIdentifier("glaza" + index, "drawable", AppSettings.packageName);
      
      if (id != 0)
      {               
        glazaIds.add(id);
        pr_id = getResources().getIdentifier("pr_glaza" + index, "drawable", AppSettings.packageName);  
        glazaPreviewIds.add(pr_id);
      }  
      else
        idFound = false;
     
      index++;
    }
  }

  /**
   * Same scan as loadGlazaIds, over the nos names.
   */
  private void loadNosIds()
  {
    boolean idFound = true;
    int index = 1;
    int id;
    int pr_id;
        
    while (idFound)
    {
      id = getResources().getIdentifier("nos" + index, "drawable", AppSettings.packageName);
      
      if (id != 0)
      {               
        nosIds.add(id);
        pr_id = getResources().getIdentifier("pr_nos" + index, "drawable", AppSettings.packageName);  
        nosPreviewIds.add(pr_id);
      }  
      else
          idFound = false;
     
      index++;
    }
  }

  /**
   * Same scan as loadGlazaIds, over the pumpkin names.
   */
  private void loadPumpkinIds()
  {
    boolean idFound = true;
    int index = 1;
    int id;
    int pr_id;
        
    while (idFound)
    {
      id = getResources().getIdentifier("pumpkin" + index, "drawable", AppSettings.packageName);
      
      if (id != 0)
        {               
          pumpkinIds.add(id);
          pr_id = getResources().getIdentifier("pr_pumpkin" + index, "drawable", AppSettings.packageName);
          pumpkinPreviewIds.add(pr_id);
        }  
        else
          idFound = false;
      
        index++;
    }
  }

  /**
   * The lists must exist before the loaders add to them.
   */
  private void initLists()
  {  
    pumpkinIds = new ArrayList<Integer>();
    rotIds = new ArrayList<Integer>();
    nosIds = new ArrayList<Integer>();
    glazaIds = new ArrayList<Integer>();
    
    pumpkinPreviewIds = new ArrayList<Integer>();
    rotPreviewIds = new ArrayList<Integer>();
    nosPreviewIds = new ArrayList<Integer>();
    glazaPreviewIds = new ArrayList<Integer>();
    
    loadPumpkinIds();
    loadNosIds();
    loadGlazaIds();
    loadRotIds();
  }

  /**
   * Same scan as loadGlazaIds, over the rot names.
   */
  private void loadRotIds()
  {
    boolean idFound = true;
    int index = 1;
    int id;
    int pr_id;
        
    while (idFound)
    {
        id = getResources().getIdentifier("rot" + index, "drawable", AppSettings.packageName);
        
        if (id != 0)
        {               
            rotIds.add(id);
            pr_id = getResources().getIdentifier("pr_rot" + index, "drawable", AppSettings.packageName);
            rotPreviewIds.add(pr_id);
        }  
        else
            idFound = false;
       
        index++;
    }
  }
  
  /**
   * currentType is set before the chooser starts, so the chooser and the following addSticker see
   * the category.
   */
  private void openBookChooser(ItemType type, View v)
  {
    currentType = type;
    Intent intent = new Intent(v.getContext(), choose_book.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);          
  }

  /**
   * Binds the layout's views, builds and attaches PumpkinView, loads the toolbar icons and
   * installs the click handlers.
   */
  private void bindViews()
  {
    // AdManager.setupBanner is given the main layout id, and the views are looked up only after it.
    initFramework();
	  
    pumpkinButton = (Button)findViewById(ViewIds.pumpkinButton);
    rotButton = (Button)findViewById(ViewIds.rotButton);
    nosButton = (Button)findViewById(ViewIds.nosButton);
    glazaButton = (Button)findViewById(ViewIds.glazaButton);
    shareButton = (Button)findViewById(ViewIds.shareButton);
    // PumpkinView reads pumpkinButton and initStatus when it is built, so it is made after both.
    pumpkinView = new PumpkinView(this, null);
    ((ViewGroup) findViewById(ViewIds.pumpkinView)).addView(pumpkinView);
    
    // Every icon below is scaled to a square of this height.
    buttonSize = pumpkinButton.getLayoutParams().height;
   
    Bitmap icon = BitmapFactory.decodeResource(getResources(), DrawableIds.resizeIcon);
    resizeIcon = Bitmap.createScaledBitmap(icon, buttonSize, buttonSize, true);
    
    icon = BitmapFactory.decodeResource(getResources(), DrawableIds.rotateBackIcon);
    rotateLeftIcon = Bitmap.createScaledBitmap(icon, buttonSize, buttonSize, true);
    icon = BitmapFactory.decodeResource(getResources(), DrawableIds.rotateForwardIcon);
    rotateRightIcon = Bitmap.createScaledBitmap(icon, buttonSize, buttonSize, true);
    icon = BitmapFactory.decodeResource(getResources(), DrawableIds.bringToFrontIcon);
    toFrontIcon = Bitmap.createScaledBitmap(icon, buttonSize, buttonSize, true);
    icon = BitmapFactory.decodeResource(getResources(), DrawableIds.deleteIcon);
    deleteIcon = Bitmap.createScaledBitmap(icon, buttonSize, buttonSize, true);
    
    pumpkinButton.setOnClickListener(new OnClickListener() 
    {			
	    public void onClick(View v) 
	    {
         // Each category button does nothing while its category has no resources.
         if(pumpkinIds.size() != 0)
           openBookChooser(ItemType.pumpkin, v);
	    }
    });

    rotButton.setOnClickListener(new OnClickListener() 
    {			
      public void onClick(View v) 
      {
        if(rotIds.size() != 0)
          openBookChooser(ItemType.rot, v);
      }
    });
    
    nosButton.setOnClickListener(new OnClickListener() 
    {			
      public void onClick(View v) 
      {
        if(nosIds.size() != 0)
          openBookChooser(ItemType.nos, v);
      }
    });

    glazaButton.setOnClickListener(new OnClickListener() 
    {			
      public void onClick(View v) 
      {
        if(glazaIds.size() != 0)
          openBookChooser(ItemType.glaza, v);
      }
    });

    shareButton.setOnClickListener(new OnClickListener() 
    {           
      public void onClick(View v) 
      {
        shareImage();
      }
    });
  }
  
  /**
   * With permission, saves a screenshot and offers it to other apps; without it, explains and
   * offers to ask again.
   */
  public void shareImage()
  {
     if(storagePermissionGranted)
     {      
       if (!shareLocked)
       {
         // The save runs silently, and its output path comes back through savedPath. A failed
         // save leaves savedPath null: the user is told, and nothing is shared.
         saveScreenshot("HalloweenDress", true);
         if (savedPath == null)
         {
           Toast.makeText(getBaseContext(), getString(StringIds.imageNotSaved), Toast.LENGTH_SHORT).show();
           return;
         }
         File imageFile = new File(savedPath);                          
         // getUriForFile needs a FileProvider configured with this authority and covering the
         // file's folder.
         Uri uri = FileProvider.getUriForFile(this, AppSettings.packageName+".provider", imageFile);
         // The lock is set only once a URI exists, so a failed save leaves sharing available.
         shareLocked = true;
                                           
         Intent shareIntent = new Intent(Intent.ACTION_SEND);
         shareIntent.setType("image/jpg");
         shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
         startActivity(Intent.createChooser(shareIntent, ""));              
       }
    }
    else
    {
      // Pressing OK asks for the permission again on API 23 and later; the answer arrives in
      // onRequestPermissionsResult.
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(getString(StringIds.permissionMessage));
                                    
      builder.setPositiveButton(getString(StringIds.ok),
      new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog,
          		int which)
        {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(storagePermissions, PERMISSION_REQUEST_CODE);
        }
      });
      builder.create().show();                              
    }
  }
  
  /**
   * Back key prompt: OK finishes the activity, cancel just closes the dialog.
   */
  public void showExitDialog()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(PumpkinMain.this);
    builder.setMessage(getString(StringIds.exitQuestion));
          
    builder.setPositiveButton(getString(StringIds.ok),
    new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        finish();
      }
    });
    
    builder.setNegativeButton(getString(StringIds.cancel), 
    new DialogInterface.OnClickListener()
    { 
      public void onClick(DialogInterface dialog, int id)
      {
        // cancel dialog
      }
    });
   
    builder.create().show();       
  }
  
  /**
   * Writes the sticker rendering as PNG into a folder at the external storage root; the file name
   * is the given name followed by the current time in milliseconds, for example name12345.png.
   * When silent is false it also shows a toast and broadcasts a media-mounted intent for the
   * storage root.
   */
  public void saveScreenshot(String filename, boolean silent) 
  {  
    File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/HalloweenDress");
    folder.mkdirs();
    
    try
    {
      filename += System.currentTimeMillis();
      // savedPath is set before the write; a failed write sets it back to null below.
      savedPath = folder.toString() + "/" + filename + ".png";
      FileOutputStream fout = new FileOutputStream(folder.toString() + "/" + filename + ".png");
      captureScreenshot();
      boolean written = screenshot.compress(Bitmap.CompressFormat.PNG, 100, fout);
      fout.flush();
      fout.close();
      // compress reports a failed write by returning false; the catch below handles it like any
      // other.
      if (!written)
        throw new IOException("The screenshot was not written");
      if (!silent)
      {
        Toast.makeText(getBaseContext(), getString(StringIds.imageSaved), Toast.LENGTH_SHORT).show();
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
      savedPath = null;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
      
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    setVolumeControlStream(AudioManager.STREAM_MUSIC);		
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
    Random rand = new Random();
    Configuration newConfig = getResources().getConfiguration();
    System.gc();
      
    activity = this;
      
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    displayMetrics = DisplayUtil.getDisplayMetrics(getWindowManager());
    
    currentType = ItemType.pumpkin;
      
    initLists();
     
    // The request is asynchronous: storagePermissionGranted stays true until
    // onRequestPermissionsResult reports the answer.
    if (needsRuntimePermission() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !hasPermission(storagePermissions[0]))
    {
      requestPermissions(storagePermissions, PERMISSION_REQUEST_CODE);
    }

    bindViews();
  }    
  
  /**
   * Clears the static view references so they do not outlive the activity.
   */
  @Override 
  public void onDestroy() 
  {
    AdManager.update();
    PumpkinView.appContext = null;
    pumpkinButton = null;
    rotButton = null;
    nosButton = null;
    glazaButton = null;
    shareButton = null;
    pumpkinView = null;
    
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent msg)
  {
    if(keyCode == KeyEvent.KEYCODE_BACK)
    {
      showExitDialog();
      return true;
    }

    return super.onKeyDown(keyCode, msg);
  }

  @Override
  public void onPause() 
  {	
    if (adView != null)
      adView.pause();

    super.onPause();
  }  
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // Only this activity's own storage request code is handled.
    switch (requestCode)
    {
      case PERMISSION_REQUEST_CODE:
        // an interrupted request delivers empty result arrays
        storagePermissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        break;
    }
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    
    if (adView != null)
      adView.resume();
    
    // Coming back from the share chooser makes sharing available again.
    shareLocked = false;
  }
}
