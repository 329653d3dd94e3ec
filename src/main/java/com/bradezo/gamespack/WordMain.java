/*
 * Runs one spelling round. It picks the puzzle for the static currentLevel from the loaded puzzle
 * set, shows its picture, and builds a row of answer slots and a grid of letter buttons sized to
 * the screen. Tapping a letter calls placeLetter, which fills the first empty slot, hides that
 * letter and, once no empty slot is left, checks the answer. Tapping a filled slot calls
 * removeLetter to undo it. Both share tagToIndex and answerLetters, indexed by slot position, and
 * a correct answer opens WordSuccess after a short delay.
 */
package com.bradezo.gamespack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bradezo.gamespack.data.WordLoader;
import com.bradezo.gamespack.model.PuzzleSet;
import com.bradezo.gamespack.model.WordPuzzle;
import com.plattysoft.leonids.ParticleSystem;

import java.util.Random;

import app.resources.DrawableIds;
import app.resources.GameConfig;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import config.AppSettings;

public class WordMain extends Activity {
	// Object variables
	private Button[] letterButtons;
	/**
	 * One button per character of the word, in word order; slots for spaces are not tappable and
	 * keep a single space as text, so they never count as empty.
	 */
	private Button[] answerButtons;
	private WordPuzzle currentWord;
	/**
	 * Letter placed in each answer slot, indexed like answerButtons; entries at space positions
	 * are never written and are skipped by isAnswerCorrect.
	 */
	private String[] answerLetters;
	/**
	 * Maps an answer slot index to the index of the letter button that filled it, so removeLetter
	 * can show that button again; a slot with no entry reads as -1.
	 */
	private final SparseIntArray tagToIndex = new SparseIntArray();

    private float density;
    private Random random;
    private ParticleSystem particles;

	// Class variables
	public static int currentLevel;

	/**
	 * Base for generated view ids: answer slots get idOffset * 2 + i, which is 2000 + i with the
	 * constructor value; onCreate later rebases it for the letter buttons.
	 */
	private int idOffset;
	private int screenWidth, screenHeight;
	private SharedPreferences prefs;
    private final Handler handler = new Handler();

    /**
     * Opens WordSuccess; placeLetter posts it with a 500 ms delay after a correct answer, so the
     * completed word stays on screen for that half second first.
     */
    private final Runnable openSuccessRunnable = new Runnable() {
    	@Override
        public void run() {
    		Intent i = new Intent(WordMain.this, WordSuccess.class);
    		startActivity(i);
        }
    };
	
    public WordMain() {
		super();
		idOffset = 1000;
	}
    
	// Method implementations
	private boolean isAnswerCorrect() {
		// Compares slot by slot, ignoring case, and stops at the first mismatch; if sound is
		// enabled it plays the wrong-answer sound there, or the correct-answer sound once all
		// non-space slots match.
		for (int i = 0; i < currentWord.getLetters().length; i++) {
			// Ignore spaces
			if (currentWord.getLetters()[i].getBytes()[0] == ' ')
				continue;
			if (!answerLetters[i].equalsIgnoreCase(currentWord.getLetters()[i])) {
				if (GameConfig.soundEnabled) {
					MediaPlayer mp = MediaPlayer.create(this, SoundIds.wrongAnswer);
	    			// Each player releases itself when playback completes, since a new one is
	    			// created on every check.
	    			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
							
						}
	    			});
	    			mp.start();
	    		}
				return false;
			}
		}
		if (GameConfig.soundEnabled) {
			MediaPlayer mp = MediaPlayer.create(this, SoundIds.correctAnswer);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();

				}
			});
			mp.start();
		}
		return true;
	}
	
	/**
	 * Caches the default display's pixel size and density, which onCreate needs before it sizes
	 * any button.
	 */
	private void readScreenMetrics() {
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		density = metrics.density;
	}
	
	// Find first free slot in answer view. If none, ignore click. Otherwise, insert
	// letter from clicked button in slot and disable letter button.
	// Once no free slot is left, determine if answer is correct. If yes, load success
	// scene. Otherwise, shake answer.
	private void placeLetter(Integer tag) {
		int buttonTag = tag.intValue();
		boolean found = false;
		Animation shakeAnimation = null;
		String letter = letterButtons[buttonTag].getText().toString();

		// The first empty slot takes the letter; meeting a second empty slot returns at once
		// because the word is still incomplete, so the check below runs only when the last gap was
		// filled. Example: for CAT with slots C, empty, empty, tapping A fills slot 1, finds slot
		// 2 empty and returns.
		for (int i = 0; i < answerButtons.length; i++) {
			if (answerButtons[i].getText().length() == 0) {
				if (found)
					return;
				answerButtons[i].setText(""+letter);
				answerButtons[i].setBackgroundResource(ButtonBackgroundIds.filledSlot);
				answerLetters[i] = letter;
				tagToIndex.put(((Integer)(answerButtons[i].getTag())).intValue(), buttonTag);
				letterButtons[buttonTag].setVisibility(View.INVISIBLE);
				found = true;
			}
		}
		
		// found stays false when every slot was already filled, so such a tap changes nothing.
		if (found) {
			// Check if answer is correct
			if (isAnswerCorrect()) {
				handler.postDelayed(openSuccessRunnable, 500);
			} else {
                // Shake answer only
                shakeAnimation = AnimationUtils.loadAnimation(this, AnimationIds.shake);
                for (Button button : answerButtons)
				    button.startAnimation(shakeAnimation);
				// Shake word catalog
                shakeAnimation = AnimationUtils.loadAnimation(this, AnimationIds.shake);
                ((RelativeLayout)findViewById(ViewIds.wordArea)).startAnimation(shakeAnimation);
			}
		}
	}
	
	// Remove letter button from answer view and enable corresponding button in letter grid
	private void removeLetter(Integer tag) {
		answerButtons[tag.intValue()].setText("");
		answerButtons[tag.intValue()].setBackgroundResource(ButtonBackgroundIds.normal);
		// A tap on an empty slot also lands here; it has no entry, the -1 default skips restoring
		// any letter button, and the slot is just reset.
		Integer originalTag = tagToIndex.get(tag.intValue(), -1);
		tagToIndex.delete(tag.intValue());
		if (originalTag.intValue() >= 0) {
			letterButtons[originalTag.intValue()].setVisibility(View.VISIBLE);
		}
		answerLetters[tag.intValue()] = "";
	}
	
	// If no level count is stored or the stored one is smaller, saves the new value
	// and returns it. Otherwise, returns stored value.
	private int updateLevelCount(int count) {
		// A missing key reads as -1, so the first call always stores the count, and the stored
		// value only ever grows. Example: stored 20 with count 18 returns 20; count 25 stores and
		// returns 25.
		int oldLevelCount = prefs.getInt("NoLevels", -1);
		if (oldLevelCount < 0 || oldLevelCount < count) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("NoLevels", count);
			editor.commit();
			return count;
		} else
			return oldLevelCount;
	}

	@Override
	@SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.wordMain);

		// Same preferences file that WordSuccess reads for the level count and the highest level
		// reached.
		prefs = getSharedPreferences("Learn2Spell", Context.MODE_PRIVATE);
		int tmpLevel;
		PuzzleSet puzzleSet = WordLoader.load(this);
		int levelCount = updateLevelCount(puzzleSet.getCount());
		// Picks the puzzle index: currentLevel equal to levelCount wraps to 0, one above it is
		// clamped to levelCount, and any other value is used as is.
		tmpLevel = currentLevel;
		
		// Handle exceptional levels here
		if (tmpLevel <= levelCount) {
			if (tmpLevel == levelCount) {
				tmpLevel = 0;
			}
		} else {
			tmpLevel = levelCount;
		}
		
		// If the chosen index lies outside the puzzle list, the first puzzle is used instead.
		try {
			currentWord = puzzleSet.getPuzzles().get(tmpLevel);
		} catch (IndexOutOfBoundsException ex) {
			currentWord = puzzleSet.getPuzzles().get(0);
		}
		
		ImageView picture = (ImageView)findViewById(ViewIds.picture);

		readScreenMetrics();
		random = new Random();
		
		// Calculate button width (L= screenWidth - 18 / 8)
		int buttonWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		// The button is at most 60 dp and narrow enough that demoSize buttons (8, or word length
		// plus one for longer words) fit in the width less 18 px. Example: 720 px wide at density
		// 2 with a 10-letter word gives demoSize 11 and 702 / 11 = 63 px, under the 120 px of 60
		// dp, so 63 is used.
		int demoSize = 8;
		if (currentWord.getWord().length() > demoSize)
			demoSize = currentWord.getWord().length() + 1;
		int borders = 18;
		if (buttonWidth > (screenWidth - borders) / demoSize)
			buttonWidth = (screenWidth - borders) / demoSize;
		// Text fills two thirds of the button, converted from pixels to scaled units: with 63 px
		// at density 2 that is (63 - 21) / 2 = 21.
		float fontSize = (buttonWidth - (buttonWidth / 3)) / density;
		
		// Set height of space for word catalog
		final RelativeLayout examGround = (RelativeLayout)findViewById(ViewIds.wordArea);
		examGround.startAnimation(AnimationUtils.loadAnimation(this, AnimationIds.intro));
		// The picture area gets the height left after four button heights; the answer row takes
		// one of them and the letter grid two.
		examGround.getLayoutParams().height = screenHeight - (buttonWidth * 4);
		
		// Answer arrays are sized from the word, the letter array from the letters offered for the
		// puzzle set's alphabet.
		answerLetters = new String[currentWord.getWord().length()];
		answerButtons = new Button[currentWord.getWord().length()];
		letterButtons = new Button[(currentWord.getGivenLetters(puzzleSet.getAlphabet())).length];
		String pictureName = currentWord.getImageName();
		// Looks up the picture by its trimmed name among the app's drawable resources.
		int resource = getResources().getIdentifier(pictureName.trim(), "drawable", AppSettings.packageName);
		picture.setImageBitmap(BitmapFactory.decodeResource(getResources(), resource));
		
		// Create answer buttons
		final RelativeLayout catalogue = (RelativeLayout)findViewById(ViewIds.answerRow);
		catalogue.getLayoutParams().height = buttonWidth;
		final RelativeLayout letters = (RelativeLayout)findViewById(ViewIds.letterGrid);
		letters.getLayoutParams().height = buttonWidth * 2;
		
		String[] currentAnswer = currentWord.getLetters();
		for (int i = 0; i < currentAnswer.length; i ++) {
			// A space gets a fixed slot with no click listener; every other position gets an empty
			// slot whose tap calls removeLetter with its index.
			if (currentAnswer[i].getBytes()[0] == ' ') {
				Button button = new Button(this);
				button.setText(" ");
				// Each slot is placed right of the id of the one before, so the row runs left to
				// right from the top left corner.
				button.setId(idOffset * 2 + i);
				button.setTag(Integer.valueOf(i));
				button.setBackgroundResource(ButtonBackgroundIds.spaceSlot);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
				if (i>0)
					params.addRule(RelativeLayout.RIGHT_OF, idOffset * 2 + i - 1);
				else {
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}
				// Remember we use left and right instead of start and end (higher API)
				params.setMargins(3, -2, 3, 2);
				button.setLayoutParams(params);
				answerButtons[i] =button;
				catalogue.addView(button);
			} else {
				Button button = new Button(this);
				button.setText("");
				button.setTextSize(fontSize);
				button.setIncludeFontPadding(false);
				button.setId(idOffset * 2 + i);
				button.setTag(Integer.valueOf(i));
				button.setBackgroundResource(ButtonBackgroundIds.normal);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
				if (i>0)
					params.addRule(RelativeLayout.RIGHT_OF, idOffset * 2 + i - 1);
				else {
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}
				// Remember we use left and right instead of start and end (higher API)
				params.setMargins(3, -2, 3, 2);
				button.setLayoutParams(params);
				
				// Set button click listener
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeLetter((Integer)(v.getTag()));
					}
				});
				
				answerButtons[i] = button;
				catalogue.addView(button);
			}
		}
		
		// Create letter buttons
		idOffset = letters.getId() + 1000;
		// Letter buttons take ids upward from letters.getId() + 1000, set just above, and their
		// tags are their array index, which placeLetter uses.
		String[] givenLetters = currentWord.getGivenLetters(puzzleSet.getAlphabet());
		for (int i = 0; i < givenLetters.length; i ++) {
			Button button = new Button(this);
			button.setText(""+givenLetters[i]);
			button.setTextSize(fontSize);
			button.setIncludeFontPadding(false);
			button.setBackgroundResource(ButtonBackgroundIds.normal);
			button.setId(idOffset + i);
			button.setTag(Integer.valueOf(i));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
			// Eight buttons per row: from index 8 on, a button sits below button i % 8 of the
			// first row and, unless it opens its row, right of the previous button. Example: i = 8
			// sits below button 0 at the left edge; i = 9 sits below button 1 and right of button
			// 8.
			if (i>7) {
				int line = i/8;
				params.addRule(RelativeLayout.BELOW, idOffset + i % 8);
				if (i > 8 * line)
					params.addRule(RelativeLayout.RIGHT_OF, idOffset + i - 1);
			} else {
				if (i>0)
					params.addRule(RelativeLayout.RIGHT_OF, idOffset + i - 1);
				else {
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}
			}
			params.setMargins(2, 2, 2, 2);
			button.setLayoutParams(params);
			
			// Set button click listener
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					placeLetter((Integer)(v.getTag()));
				}
			});
			
			letterButtons[i] = button;
			letters.addView(button);
		}
	}

	@Override
	protected void onDestroy() {
		// A success screen still waiting from a correct answer is not opened once this screen is
		// gone.
		handler.removeCallbacks(openSuccessRunnable);
		super.onDestroy();
	}
	
	/**
	 * Touches on the screen background spray particles: a press starts a burst of up to 100
	 * particles, each living 800 ms, with a randomly chosen drawable; moving drags the emitter and
	 * lifting stops it. An IllegalArgumentException from the particle system is logged, and true
	 * is always returned so the event is consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				switch (random.nextInt(5)) {
				case 0 :
					particles = new ParticleSystem(this, 100, DrawableIds.particleDrawable1, 800);
					break;
				case 1 :
					particles = new ParticleSystem(this, 100, DrawableIds.particleDrawable2, 800);
					break;
				case 2 :
					particles = new ParticleSystem(this, 100, DrawableIds.particleDrawable3, 800);
					break;
				case 3 :
					particles = new ParticleSystem(this, 100, DrawableIds.particleDrawable4, 800);
					break;
				case 4 :
					particles = new ParticleSystem(this, 100, DrawableIds.particleDrawable5, 800);
					break;
				case 5 :
					particles = new ParticleSystem(this, 100, DrawableIds.particleDrawable6, 800);
					break;
				}
				particles.setScaleRange(0.7f, 1.3f);
				particles.setSpeedRange(0.05f, 0.1f);
				particles.setRotationSpeedRange(90, 180);
				particles.setFadeOut(200, new AccelerateInterpolator());
				particles.emit((int)event.getX(), (int)event.getY(), 40);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// particles stays null until the first press, so a move or release before one does
				// nothing.
				if (particles != null)
					particles.updateEmitPoint((int)event.getX(), (int)event.getY());
				break;
			}
			case MotionEvent.ACTION_UP:
				if (particles != null)
					particles.stopEmitting();
			}
		} catch (java.lang.IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		return true;
	}
}
