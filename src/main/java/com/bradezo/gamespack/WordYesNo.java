/*
 * Runs a picture-and-word yes/no game. Each round shows one picture and one word, and the player
 * answers whether the word belongs to the picture. choiceIndex picks the picture and answerIndex
 * picks the word. A correct answer calls nextRound, which starts a shorter round. A wrong answer
 * or an expired CountDownTimer calls endGame, which finishes the activity. onCreate must run
 * first: it loads the word set, sizes the layout, builds the first round and starts the first
 * timer. Touches anywhere on the screen spawn particle effects.
 */
package com.bradezo.gamespack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradezo.framework_library.AdManager;
import com.bradezo.gamespack.data.WordLoader;
import com.bradezo.gamespack.model.PuzzleSet;
import com.plattysoft.leonids.ParticleSystem;

import java.util.Random;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import common.ScreenSizeUtil;
import config.AppSettings;

public class WordYesNo extends Activity {
	/**
	 * Counts timer ticks in the round built by nextRound and is reset there; progress is derived
	 * from it.
	 */
	int	  tickCount;
	private String[] words;
	private  ParticleSystem particleEmitter;
	
	public static int lastLevel;
	
	CountDownTimer timer;
	private ProgressBar progressBar;
	private int progress = 0;
	int timeLimit;
	PuzzleSet wordSet;
	/**
	 * Both index the same puzzle list; they are equal exactly when the shown word belongs to the
	 * shown picture, which is what the yes and no handlers test.
	 */
	int choiceIndex, answerIndex;
	String currentImageName;
	ImageView pictureView;
	int buttonSize;
	int textSize;
	/**
	 * Reset to zero in onCreate and raised by one for every correct answer.
	 */
	static int roundCount;
	private float density;
	private TextView wordLabel;
	private Random random;
	private int screenHeight;
	private int screenWidth;
	private SharedPreferences preferences;
	
//---------------------------------------------------------------------------------
	private void readScreenSize()
	{
		// Fills screenHeight, screenWidth and density, which onCreate uses for the picture height
		// and text size; density is only set on the first branch.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) 
	    {
	    	screenHeight = metrics.heightPixels;
	    	screenWidth = metrics.widthPixels;
	    	density = metrics.density;
	    } 
	    else
	    {
	    	Display display = getWindowManager().getDefaultDisplay();
	    	screenWidth = display.getWidth();
	    	screenHeight = display.getHeight();
	    }
	}


	
	private int syncLevelCount(int count) 
	{
		// Returns the larger of the stored level count and count, saving count when nothing is
		// stored yet or it is bigger: stored 10 and count 12 writes and returns 12, while stored
		// 15 and count 12 returns 15 untouched.
		int noLevels = preferences.getInt("NoLevels", -1);
		if (noLevels < 0 || noLevels < count)   // if not yet initialized or the count grew, store the new count
		{
			noLevels = count;
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("NoLevels", noLevels);
			// commit writes synchronously, so the new value is on disk before this method returns.
			editor.commit();
		}
		
		return noLevels;
	}

//---------------------------------------------------------------------------------
	void endGame()
	{
		// Cancelling first stops a running timer from calling endGame a second time after an
		// answer has already ended the game.
		timer.cancel();
		try
		{
			AdManager.update();
			
			finish();
		} catch (NumberFormatException nfe)
		{
			// Even on this exception the ad manager is updated and the activity finishes, the same
			// as the normal path.
			nfe.printStackTrace();
			AdManager.update();
			finish();
		}
	}
//---------------------------------------------------------------------------------
	 void nextRound() {
		 
		// The old timer must stop before a new one replaces it, or its onFinish would still end
		// the game during the new round.
		timer.cancel();
		timer = null;
		
		roundCount++;
		
		// Each round is 200 ms shorter, and once the limit would drop below 2000 ms it wraps back
		// to 5000: 4800, 4600 … 2000, then 1800 becomes 5000.
		timeLimit = timeLimit - 200;

		if (timeLimit < 2000)
			timeLimit = 5000;
		
		// build the round: randomly choose whether to display the correct or wrong word
		
		if (random.nextBoolean())
		{
			// One index for both picture and word makes this a matching round, so yes is the right
			// answer.
			choiceIndex = answerIndex = random.nextInt(words.length);
			
			currentImageName = wordSet.getPuzzles().get(answerIndex).getImageName(); 
			String wordItem = wordSet.getPuzzles().get(answerIndex).getImageName(); 
		}
		else
		{
			// Draws two different indices, so the word does not match the picture and no is the
			// right answer; it needs at least two words to end.
			do 
			{
				answerIndex = random.nextInt(words.length);
				choiceIndex = random.nextInt(words.length);
			}
			while (answerIndex == choiceIndex);

			currentImageName = wordSet.getPuzzles().get(choiceIndex).getImageName(); 
			String answerWordItem = wordSet.getPuzzles().get(answerIndex).getImageName(); 
		}

		// Resolves the drawable id from the puzzle's image name in the app's package, trimming
		// stray whitespace from the name first.
		int resId = getResources().getIdentifier(currentImageName.trim(), "drawable", AppSettings.packageName);
		
		Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), resId);
		pictureView.setImageBitmap(bitmap1 );
		
		wordLabel = (TextView) findViewById( ViewIds.wordText  );
		wordLabel.setText( words[answerIndex] );
		wordLabel.setTextSize(textSize);
		progress = 0;
		progressBar.setProgress(progress);

		 tickCount = 0;		// to detect percent of time elapsed
		// Ticks every 100 ms over the new, shorter limit.
		timer = new CountDownTimer(timeLimit, 100) 
		{
			@Override
			public void onTick(long millisUntilFinished) 
			{
				tickCount ++;
				// Scales elapsed ticks to 0–100 of the limit with integer math: with a 4000 ms
				// limit, 20 ticks gives 10000*20/4000 = 50.
				progress = (10000 * tickCount)/ timeLimit;
				
				progressBar.setProgress(progress);
			}

			@Override
			public void onFinish() 
			{
				endGame();
			}
		}.start();
	}

	//---------------------------------------------------------------------------------
	@Override
	public void onBackPressed() {
		// Stops the timer so it cannot call endGame after the activity is leaving.
		timer.cancel();
		
		AdManager.update();
		finish();
		super.onBackPressed();		
	}
	
//---------------------------------------------------------------------------------
	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Portrait only, though it follows the sensor between normal and upside-down portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.wordYesNo);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);	

	 	// Must be assigned before syncLevelCount reads preferences.
	 	preferences = getSharedPreferences("Learn2Spell", Context.MODE_PRIVATE);
	 	wordSet = WordLoader.load(this);
	 	
	 	int noLevels = syncLevelCount(wordSet.getCount());
		int currentLevel = lastLevel;

		// Filled in the same order as the puzzle list, so one index gives both a word and its
		// picture.
		words = new String[ wordSet.getPuzzles().size() ];
		for (int i=0; i<wordSet.getPuzzles().size(); i++)
			words[i] = wordSet.getPuzzles().get(i).getWord();			
			
		pictureView = (ImageView) findViewById(ViewIds.pictureImage);
		roundCount = 0;
		
		// Must run before the sizing code below, which reads screenHeight, screenWidth and
		// density.
		readScreenSize();		
		random = new Random();
		
		// button size
		buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());

		if (ScreenSizeUtil.isWidthAtLeast(728, getResources()))
		{
			buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());;
		}
		else if (ScreenSizeUtil.isWidthAtLeast(480, getResources()))
		{
			buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());;
		}

		// Two thirds of the button size, turned from pixels back to dp units for setTextSize: at
		// density 2, 50 dp is 100 px, 100 - 33 = 67, and 67 / 2 truncates to 33.
		textSize = (int) (((buttonSize - buttonSize/3) /density));

		// picture ..
		RelativeLayout pictureLayout = (RelativeLayout) findViewById( ViewIds.pictureLayout );

		final Animation hintAnim = AnimationUtils.loadAnimation( this, AnimationIds.hint  );
		pictureLayout.startAnimation(hintAnim);

		// The picture takes the screen height left after four button heights.
		pictureLayout.getLayoutParams().height = screenHeight - (4 * buttonSize);	// fillup screen
		
		// Builds the first round the same way as nextRound, but without shortening the time limit.
		if (random.nextBoolean())
		{
			choiceIndex = answerIndex = random.nextInt(words.length);
			currentImageName = wordSet.getPuzzles().get(answerIndex).getImageName(); 
			
			String wordItem = wordSet.getPuzzles().get(answerIndex).getImageName(); 
		}
		else
		{
			do 
			{
				answerIndex = random.nextInt(words.length);
				choiceIndex = random.nextInt(words.length);
			}
			while (answerIndex == choiceIndex);

			currentImageName = wordSet.getPuzzles().get(choiceIndex).getImageName(); 
			String wordItem = wordSet.getPuzzles().get(answerIndex).getImageName(); 
		}
		

		int resId = getResources().getIdentifier(currentImageName.trim(), "drawable", AppSettings.packageName);		
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
		pictureView.setImageBitmap(bitmap);

		RelativeLayout middleLayout = (RelativeLayout) findViewById( ViewIds.middleLayout );
		middleLayout.getLayoutParams().height = buttonSize/2;
		
		// The progress bar must be assigned before the timer starts, because onTick uses it.
		progressBar = (ProgressBar) findViewById( ViewIds.timeProgress );
		progressBar.setProgress(progress);

		timeLimit = 5000;	// start out slow ...
		timer = new CountDownTimer(timeLimit, 100) 
		{
			@Override
			public void onTick(long millisUntilFinished) 
			{
				// Adds 2 on every 100 ms tick, so about 50 ticks over 5000 ms reach 100, the same
				// scale nextRound computes from tickCount.
				progress = progress + 2;
				progressBar.setProgress(progress);
			}

			@Override
			public void onFinish() 
			{
				endGame();
			}
		}.start();
		
		RelativeLayout rhs = (RelativeLayout) findViewById( ViewIds.wordLayout );
		wordLabel = (TextView) findViewById( ViewIds.wordText  );
		
		wordLabel.setText( words[answerIndex] );
		wordLabel.setTextSize(textSize);
		wordLabel.setPadding(0, 0, 0, 0);

		rhs.getLayoutParams().height = buttonSize;
		RelativeLayout bottomLayout = (RelativeLayout) findViewById( ViewIds.bottomLayout );
		bottomLayout.getLayoutParams().height = buttonSize;


		// Splits the width left after two button-sized squares into three equal gaps.
		int spacing =  (screenWidth - (2*bottomLayout.getLayoutParams().height)) / 3;
		
		Button yesButton = (Button) findViewById(ViewIds.yesButton);
		android.view.ViewGroup.LayoutParams layoutParams = yesButton.getLayoutParams();
		layoutParams.height = buttonSize;
		layoutParams.width = buttonSize;

		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A matching round makes yes correct and moves on; otherwise the game ends.
				if (choiceIndex == answerIndex)
				{
					nextRound();
				}
				else		
				{
					endGame();
				}
			}
		});

		Button noButton = (Button) findViewById(ViewIds.noButton);
		layoutParams = noButton.getLayoutParams();
		layoutParams.height = buttonSize;
		layoutParams.width = buttonSize;

		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The inverse of the yes button: a matching round makes no wrong.
				if (choiceIndex == answerIndex)
				{
					endGame();
				}
				else		
				{
					nextRound();
				}
			}
		});
	}
	

	//--------------------------------------------------------------------------------------
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Picks one of the particle drawables at random and builds a new emitter for each
			// press, with at most 100 particles living 800 ms each.
			int random = this.random.nextInt(5);
			switch(random){
			case 0:
				this.particleEmitter = new ParticleSystem(this, 100, DrawableIds.particleDrawable1, 800);
				break;
			case 1:
				this.particleEmitter = new ParticleSystem(this, 100, DrawableIds.particleDrawable2, 800);
				break;
			case 2:
				this.particleEmitter = new ParticleSystem(this, 100, DrawableIds.particleDrawable3, 800);
				break;
			case 3:
				this.particleEmitter = new ParticleSystem(this, 100, DrawableIds.particleDrawable4, 800);
				break;
			case 4:
				this.particleEmitter = new ParticleSystem(this, 100, DrawableIds.particleDrawable5, 800);
				break;
			case 5:
				this.particleEmitter = new ParticleSystem(this, 100, DrawableIds.particleDrawable6, 800);
				break;
			}

			this.particleEmitter.setScaleRange(0.7f, 1.3f);
			this.particleEmitter.setSpeedRange(0.05f, 0.1f);
			this.particleEmitter.setRotationSpeedRange(90, 180);
			this.particleEmitter.setFadeOut(200, new AccelerateInterpolator());
			
			// Emits 40 particles per second from the touch point until the finger lifts.
			this.particleEmitter.emit((int)event.getX(), (int)event.getY(), 40);
			break;
			
		case MotionEvent.ACTION_MOVE:
			// Moves the emitter to follow the finger; it relies on ACTION_DOWN having created the
			// emitter.
			this.particleEmitter.updateEmitPoint((int)event.getX(), (int)event.getY());
			break;
			
		case MotionEvent.ACTION_UP:
			this.particleEmitter.stopEmitting();
			break;
		}
		
		// Consuming every event keeps the later move and up events of the same gesture coming
		// here.
		return true;
	}
//-------------------------------------------------------------------------------------

}
