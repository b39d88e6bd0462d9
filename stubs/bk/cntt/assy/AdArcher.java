// Stand-in for the outside ad and leaderboard service: each call is only logged under the tag
// AdArcher. No network, no ad, no board; the activation check always answers "not activated".
package bk.cntt.assy;

import android.util.Log;

public class AdArcher {

	private static final String TAG = "AdArcher";

	public static void onShowHighScore() {
		Log.i(TAG, "onShowHighScore");
	}

	public static void moreGame() {
		Log.i(TAG, "moreGame");
	}

	public static void showPopUp() {
		Log.i(TAG, "showPopUp");
	}

	public static void checkActive() {
		Log.i(TAG, "checkActive: not activated");
	}

	public static void submitVipScore(int score) {
		Log.i(TAG, "submitVipScore " + score);
	}

	public static void showAd() {
		Log.i(TAG, "showAd");
	}
}
