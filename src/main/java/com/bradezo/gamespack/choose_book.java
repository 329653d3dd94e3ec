/*
 * Shows a full-screen grid of preview images for the part type held in PumpkinMain.currentType,
 * and a tap passes the tapped position to the shared PumpkinMain.pumpkinView as a sticker and
 * closes the screen. The adapter reads PumpkinMain's static preview id lists both for the cell
 * count and for each cell's image, so currentType must not change between getCount and getView.
 * Lifecycle callbacks report short state strings to Start.notifyState, and the static selecting
 * flag decides whether leaving the screen reports "off".
 */
package com.bradezo.gamespack;

import android.app.Activity;
import android.content.Context;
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

import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.bradezo.gamespack.pumpkin.PumpkinMain;
import com.bradezo.gamespack.pumpkin.PumpkinView;

import java.util.List;

import common.DisplayUtil;

public class choose_book extends Activity {
	/**
	 * Set true on each resume and cleared by a pick, so onUserLeaveHint reports "off" only when
	 * the user leaves without choosing.
	 */
	private static boolean selecting;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Android window rule requires the no-title feature to be requested before
		// setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(LayoutIds.grid);
		GridView gv = (GridView) findViewById(ViewIds.gridView);
		gv.setAdapter(new BookAdapter(this));
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				// With no pumpkin view the tap adds nothing, but the screen still clears selecting
				// and finishes.
				PumpkinView pumpkinView = PumpkinMain.pumpkinView;
				if (pumpkinView != null)
					pumpkinView.addSticker(position);
				selecting = false;
				finish();
			}
		});
	}

	protected void onPause() {
		super.onPause();
		Start.notifyState("p");
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Start.notifyState("on");
	}

	protected void onResume() {
		super.onResume();
		Start.notifyState("r");
		selecting = true;
	}

	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		if (selecting)
			Start.notifyState("off");
	}

	public class BookAdapter extends BaseAdapter {
		private Context context;

		public BookAdapter(Context c) {
			context = c;
		}

		public int getCount() {
			try {
				// A null currentType or a null list throws NullPointerException, which the catch
				// turns into an empty grid. An unmatched part also gives 0.
				switch (PumpkinMain.currentType) {
				case pumpkin:
					return PumpkinMain.pumpkinPreviewIds.size();
				case rot:
					return PumpkinMain.rotPreviewIds.size();
				case nos:
					return PumpkinMain.nosPreviewIds.size();
				case glaza:
					return PumpkinMain.glazaPreviewIds.size();
				}
			} catch (NullPointerException ex) {
				return 0;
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
			ImageView imageView;
			DisplayMetrics dm = DisplayUtil.getDisplayMetrics(getWindowManager());
			// Four square cells fit across the screen, e.g. a 720 px wide display gives 180 px
			// cells.
			int cellSize = dm.widthPixels / 4;
			if (convertView == null) {
				imageView = new ImageView(context);
				imageView.setLayoutParams(new GridView.LayoutParams(cellSize,
						cellSize));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(2, 2, 2, 2);
			} else {
				// A recycled cell already has its size, scale type and padding, so only its image
				// is replaced.
				imageView = (ImageView) convertView;
			}
			List<Integer> previewIds;
			switch (PumpkinMain.currentType) {
			case pumpkin:
				previewIds = PumpkinMain.pumpkinPreviewIds;
				break;
			case rot:
				previewIds = PumpkinMain.rotPreviewIds;
				break;
			case nos:
				previewIds = PumpkinMain.nosPreviewIds;
				break;
			case glaza:
				previewIds = PumpkinMain.glazaPreviewIds;
				break;
			default:
				// For any other part type the cell is returned with whatever image it already had.
				return imageView;
			}
			// Position is within range because getCount returned the size of this same list.
			imageView.setImageResource(previewIds.get(position));
			return imageView;
		}

	}
}
