/*
 * Shows maincanvas as the whole content view, sized to the display in pixels, and passes pause,
 * resume and the back key on to it. activityGame lets code without a Context reach this activity.
 */
package bk.cntt.demon;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import bk.cntt.assy.AdArcher;

public class MainActivity extends Activity {

	public static MainActivity activityGame;

	public maincanvas iCanvas;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the canvas is made: its save calls reach the app's files through it.
		activityGame = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		iCanvas = new maincanvas(this, dm.widthPixels, dm.heightPixels);
		setContentView(iCanvas);
	}

	protected void onPause() {
		super.onPause();
		iCanvas.DoPauseApp();
	}

	protected void onResume() {
		super.onResume();
		iCanvas.DOResume();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			iCanvas.Returned();
			// Returning true stops the system from finishing the activity. The canvas decides when
			// to leave, through mie(1).
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called from the game thread: 1 leaves the game, 2 shows the interstitial ad. Both run on
	 * the UI thread.
	 */
	public void mie(final int id) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (id == 1) {
					finish();
				} else if (id == 2) {
					AdArcher.showAd();
				}
			}
		});
	}
}
