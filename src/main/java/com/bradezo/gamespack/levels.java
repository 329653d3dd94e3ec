/*
 * Shows a full-screen portrait grid of level tiles for one game, chosen by the "Game" intent
 * extra, and starts that game's activity at the tapped level. Each game's main class exposes a
 * static level table, a highest unlocked index and a level field. The adapter uses the table
 * length for the cell count and the unlocked index to draw each tile either with the shared locked
 * bitmap or with a fresh copy of the unlocked bitmap that has the one-based level number painted
 * on it. The click listener writes the chosen index into the game's static field before starting
 * it. The copies are tracked in overlayBitmaps so onDestroy can recycle them, and reloadOnResume,
 * when set true, makes onResume rebuild the grid so the tiles reflect the current unlock state.
 */
package com.bradezo.gamespack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.bradezo.gamespack.ball_color.BallColorMain;
import com.bradezo.gamespack.halloween_attack.HalloweenAttackMain;
import com.bradezo.gamespack.mahjong.MahjongMain;
import com.bradezo.gamespack.mahjong.TileSet;
import com.bradezo.gamespack.match.MatchMain;
import com.bradezo.gamespack.memory.MemoryMain;
import com.bradezo.gamespack.puzzle.PuzzleMain;
import com.bradezo.gamespack.puzzle8.Puzzle8Main;
import com.bradezo.gamespack.repeat.RepeatMain;
import com.bradezo.gamespack.rotate.RotateMain;
import com.bradezo.gamespack.rotate_puzzle.RotatePuzzleMain;
import com.bradezo.gamespack.shape.ShapeMain;
import com.bradezo.gamespack.sokoban.SokobanMain;

import java.util.LinkedList;

import common.DisplayUtil;

import sokobanlevels.SokobanLevelList;

public class levels extends Activity {
	private LevelAdapter adapter;
	private Start.GameType gameType;
	/**
	 * Blocks a second launch from repeated taps; it is set when a game starts and cleared in
	 * onResume.
	 */
	private boolean launching;
	private GridView grid;
	private ImageView currentView;
	private Bitmap lockedBitmap;
	private Bitmap unlockedBitmap;
	/**
	 * Holds the numbered copies of the unlocked tile, one for each bound unlocked cell, and the
	 * last entry is the copy just made in getView.
	 */
	LinkedList<Bitmap> overlayBitmaps;

	public static boolean reloadOnResume;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(LayoutIds.grid);
		// The caller must put a valid GameType ordinal in the "Game" extra, because the default of
		// -1 is out of range for values().
		gameType = Start.GameType.values()[getIntent().getIntExtra("Game", -1)];

		launching = false;

		grid = (GridView) findViewById(ViewIds.gridView);
		adapter = new LevelAdapter(this);
		grid.setAdapter(adapter);

		setGridListener();
		DisplayMetrics dm = DisplayUtil.getDisplayMetrics(getWindowManager());
		// Both tile bitmaps are scaled to a quarter of the screen width, so a 1080 px wide display
		// gives 270 px tiles that match the grid cells.
		int cellSize = dm.widthPixels / 4;
		unlockedBitmap = BitmapFactory.decodeResource(this.getResources(),
				DrawableIds.levelUnlocked);
		unlockedBitmap = Bitmap.createScaledBitmap(unlockedBitmap, cellSize,
				cellSize, true);
		lockedBitmap = BitmapFactory.decodeResource(this.getResources(),
				DrawableIds.levelLocked);
		lockedBitmap = Bitmap.createScaledBitmap(lockedBitmap, cellSize,
				cellSize, true);
		overlayBitmaps = new LinkedList<>();
	}

	private void setGridListener() {
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				// Taps that arrive after a launch has begun, but before this screen resumes again,
				// are ignored.
				if (launching) {
					return;
				}
				Intent i = null;
				// only unlocked levels (up to the highest reached) can be started
				switch (gameType) {
				case MEMORY:
					// Positions are zero-based and highestLevel is the highest unlocked index:
					// with highestLevel 2, taps on positions 0 to 2 start the game and position 3
					// does nothing.
					if (position > MemoryMain.highestLevel)
						return;
					launching = true;
					MemoryMain.levelIndex = position;
					i = new Intent(levels.this, MemoryMain.class);
					break;
				case MATCH:
					if (position > MatchMain.maxLevel)
						return;
					launching = true;
					MatchMain.level = position;
					i = new Intent(levels.this, MatchMain.class);
					break;
				case MAHJONG:
					if (position > MahjongMain.maxLevel)
						return;
					launching = true;
					MahjongMain.level = position;
					i = new Intent(levels.this, MahjongMain.class);
					break;
				case REPEAT:
					if (position > RepeatMain.maxLevel)
						return;
					launching = true;
					RepeatMain.level = position;
					i = new Intent(levels.this, RepeatMain.class);
					break;
				case JIGSAW:
					if (position > PuzzleMain.maxLevel)
						return;
					launching = true;
					PuzzleMain.level = position;
					i = new Intent(levels.this, PuzzleMain.class);
					break;
				case ROTATE:
					if (position > RotatePuzzleMain.maxLevel)
						return;
					launching = true;
					RotatePuzzleMain.level = position;
					i = new Intent(levels.this, RotatePuzzleMain.class);
					break;
				case PUZZLE_N:
					if (position > Puzzle8Main.maxLevel)
						return;
					launching = true;
					Puzzle8Main.level = position;
					i = new Intent(levels.this, Puzzle8Main.class);
					break;
				case SHAPE:
					if (position > ShapeMain.maxLevel)
						return;
					launching = true;
					ShapeMain.level = position;
					i = new Intent(levels.this, ShapeMain.class);
					break;
				case ROTATE_ONLY:
					if (position > RotateMain.highestLevel)
						return;
					launching = true;
					RotateMain.levelIndex = position;
					i = new Intent(levels.this, RotateMain.class);
					break;
				case SOCOBAN:
					if (position > SokobanMain.maxLevel)
						return;
					launching = true;
					SokobanMain.level = position;
					i = new Intent(levels.this, SokobanMain.class);
					break;
				case ATTACK:
					if (position > HalloweenAttackMain.maxLevel)
						return;
					launching = true;
					HalloweenAttackMain.level = position;
					i = new Intent(levels.this, HalloweenAttackMain.class);
					break;
				case COUNT:
					if (position > BallColorMain.maxLevel)
						return;
					launching = true;
					BallColorMain.level = position;
					i = new Intent(levels.this, BallColorMain.class);
					break;
				default:
					return;
				}
				// NEW_TASK is added to the intent before the game activity is started.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter = null;
		currentView = null;
		// All locked cells share this one bitmap, so it is recycled once here rather than per
		// cell.
		lockedBitmap.recycle();
		lockedBitmap = null;
		unlockedBitmap.recycle();
		unlockedBitmap = null;
		// Every bind of an unlocked cell adds a copy to this list, and a rebind or an adapter reset
		// takes the cell's old copy out; the copies of the cells still held are freed here.
		while (!overlayBitmaps.isEmpty())
			overlayBitmaps.removeLast().recycle();
		overlayBitmaps.clear();
		overlayBitmaps = null;
		// The loop runs to the adapter count, but getChildAt returns null past the attached
		// children, which the null check skips; each drawable has its callback cleared and is
		// detached from its view.
		GridView g = (GridView) findViewById(ViewIds.gridView);
		int count = g.getCount();
		for (int i = 0; i < count; i++) {
			ImageView v = (ImageView) g.getChildAt(i);
			if (v != null && v.getDrawable() != null) {
				Drawable d = v.getDrawable();
				d.setCallback(null);
				v.setImageDrawable(null);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		launching = false;
		if (reloadOnResume) {
			reloadOnResume = false;
			// When the flag is set, the adapter is notified and reattached so every tile is bound
			// again against the current unlocked indexes.
			adapter.notifyDataSetChanged();
			// setAdapter drops every cell, and the list lets go of their numbered copies.
			overlayBitmaps.clear();
			grid.setAdapter(adapter);
		}
	}

	public class LevelAdapter extends BaseAdapter {
		private Context context;

		public LevelAdapter(Context c) {
			context = c;
		}

		/**
		 * The number of cells is the length of the chosen game's level list; any other game type
		 * gives an empty grid.
		 */
		public int getCount() {
			switch (gameType) {
			case MEMORY:
				return MemoryMain.levelSizes.length;
			case MATCH:
				return MatchMain.LEVEL_SIZES.length;
			case MAHJONG:
				return TileSet.layouts.length;
			case REPEAT:
				return RepeatMain.levelTable.length;
			case JIGSAW:
				return PuzzleMain.levelTable.length;
			case ROTATE:
				return RotatePuzzleMain.levelTable.length;
			case PUZZLE_N:
				return Puzzle8Main.levelTable.length;
			case SHAPE:
				return ShapeMain.levelTable.length;
			case ROTATE_ONLY:
				return RotateMain.levelTable.length;
			case SOCOBAN:
				return SokobanLevelList.levels.size();
			case ATTACK:
				return HalloweenAttackMain.levelTable.length;
			case COUNT:
				return BallColorMain.levelTable.length;
			}
			return 0;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		// returns the ImageView for each item, reusing convertView when given
		public View getView(int position, View convertView, ViewGroup parent) {
			DisplayMetrics dm = DisplayUtil
					.getDisplayMetrics(levels.this.getWindowManager());
			int cellSize = dm.widthPixels / 4;
			if (convertView == null) {
				// currentView always refers to the cell most recently bound, which getView
				// returns.
				currentView = new ImageView(context);
				currentView.setLayoutParams(new GridView.LayoutParams(cellSize,
						cellSize));
				currentView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				currentView.setPadding(2, 2, 2, 2);
			} else {
				currentView = (ImageView) convertView;
				// The reused cell's numbered copy is replaced below, so the list lets go of it.
				if (currentView.getDrawable() instanceof BitmapDrawable)
					overlayBitmaps.remove(((BitmapDrawable) currentView.getDrawable()).getBitmap());
			}
			// For a game type not listed below, maxLevel stays 0, so only the first tile is drawn
			// unlocked.
			int maxLevel = 0;
			switch (gameType) {
			case MEMORY:
				maxLevel = MemoryMain.highestLevel;
				break;
			case MATCH:
				maxLevel = MatchMain.maxLevel;
				break;
			case MAHJONG:
				maxLevel = MahjongMain.maxLevel;
				break;
			case REPEAT:
				maxLevel = RepeatMain.maxLevel;
				break;
			case JIGSAW:
				maxLevel = PuzzleMain.maxLevel;
				break;
			case ROTATE:
				maxLevel = RotatePuzzleMain.maxLevel;
				break;
			case PUZZLE_N:
				maxLevel = Puzzle8Main.maxLevel;
				break;
			case SHAPE:
				maxLevel = ShapeMain.maxLevel;
				break;
			case ROTATE_ONLY:
				maxLevel = RotateMain.highestLevel;
				break;
			case SOCOBAN:
				maxLevel = SokobanMain.maxLevel;
				break;
			case ATTACK:
				maxLevel = HalloweenAttackMain.maxLevel;
				break;
			case COUNT:
				maxLevel = BallColorMain.maxLevel;
				break;
			}
			// overlayBmp stays null for locked cells, which all show the single shared
			// lockedBitmap.
			Bitmap overlayBmp = null;

			// unlocked levels get a copy of the tile with the level number drawn on it
			if (position <= maxLevel) {
				try {
					overlayBitmaps.add(unlockedBitmap.copy(
							Bitmap.Config.ARGB_8888, true));
				} catch (OutOfMemoryError ex) {
					// One retry after a gc request. If the second copy also fails, the activity
					// finishes and the cell is returned as it is.
					System.gc();
					try {
						overlayBitmaps.add(unlockedBitmap.copy(
								Bitmap.Config.ARGB_8888, true));
					} catch (OutOfMemoryError ex1) {
						finish();
						return currentView;
					}
				}
				// getLast is the copy added just above, whether it came from the first attempt or
				// the retry.
				overlayBmp = overlayBitmaps.getLast();
				Canvas c = new Canvas(overlayBmp);
				Paint paint = new Paint();
				paint.setColor(Color.BLUE);
				paint.setAntiAlias(true);
				// The text is 9/30 of the cell in integer arithmetic, e.g. 9 * 270 / 30 = 81 px on
				// 270 px cells.
				paint.setTextSize(9 * cellSize / 30);
				paint.setStrokeWidth(20);
				paint.setTextAlign(Paint.Align.CENTER);
				// The number is position + 1, so position 0 shows "1"; on a 270 px cell it is
				// centred at x 90 with its baseline at y 202.
				c.drawText(String.valueOf(position + 1), cellSize / 3,
						cellSize * 3 / 4, paint);
				currentView.setImageDrawable(new BitmapDrawable(currentView
						.getContext().getResources(), overlayBmp));
			} else
				currentView.setImageDrawable(new BitmapDrawable(currentView
						.getContext().getResources(), lockedBitmap));
			// A cell is returned either with its numbered copy or with the locked bitmap, and a
			// cell cut short by the memory failure path keeps whatever image it had.
			return currentView;
		}
	}
}
