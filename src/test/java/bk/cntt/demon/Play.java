/*
 * Base of the app tests. Each test gets a fresh MainActivity, set up to resumed, on an 800x480
 * landscape display with native graphics, and pauses it afterwards. The game runs on its own
 * thread and asks for drawing by invalidating. frame waits for that request and then draws into
 * screen; until repeats frames until a condition holds or 400 frames pass. tap and touch build
 * multi-finger MotionEvents at the fixed points below.
 */
package bk.cntt.demon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts MainActivity at 800x480 and plays the display and the player's fingers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class Play {

	/**
	 * Screen points of the two menu buttons and the pause button.
	 */
	static final int[] LEVELS = {270, 320}, ENDLESS = {510, 320}, PAUSE = {750, 40};
	/**
	 * Centres of the jump, strike and right controls: each control's top-left plus 42 (for example
	 * 690 + 42 = 732 and 370 + 42 = 412).
	 */
	static final int[] JUMP = {732, 412}, HIT = {522, 412}, RIGHT = {242, 412};

	ActivityController<MainActivity> controller;
	MainActivity activity;
	maincanvas canvas;
	/**
	 * frame draws into this bitmap, so tests can read pixels or save a PNG.
	 */
	final Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);

	@Before
	public void start() {
		// Gives every media source an empty MediaInfo, so ShadowMediaPlayer can prepare and start
		// the music.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		canvas = activity.iCanvas;
	}

	/** onPause keeps this canvas's game thread from touching the next test's state. */
	@After
	public void stop() {
		// An activity already destroyed, as after the back key ends it, is not paused again.
		if (!activity.isDestroyed()) {
			controller.pause();
		}
	}

	/** A new start of the app, as after leaving it. */
	void restart() {
		stop();
		start();
	}

	/** Draws when the game thread has asked for it, as the display does after postInvalidate. */
	void frame() {
		// Waits up to 400 × 5 ms for an invalidate, idling the main looper so posted work runs. It
		// then draws whether or not a request came.
		for (int i = 0; i < 400 && !shadowOf(canvas).wasInvalidated(); i++) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Cleared before drawing, so the next frame waits for a fresh request.
		shadowOf(canvas).clearWasInvalidated();
		canvas.draw(new Canvas(screen));
		shadowOf(Looper.getMainLooper()).idle();
	}

	void until(String what, BooleanSupplier done) {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			frame();
		}
		// After 400 frames without the state, the test fails with the awaited state's name.
		assertTrue(what, done.getAsBoolean());
		frame(); // lets the game thread finish the step that changed the state
	}

	void menu() {
		until("menu", () -> maincanvas.mainState == maincanvas.GAME_Menu);
	}

	/** From the menu into a run, past its Ready. */
	void play(int[] button) {
		menu();
		tap(button);
		// The arrays are compared by reference: only LEVELS goes through level select.
		if (button == LEVELS) {
			until("level select", () -> maincanvas.mainState == maincanvas.GAME_level);
			tap(120, 128);
		}
		until("run", () -> canvas.gameplay != null && !canvas.gameplay.Beganto);
	}

	void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	void tap(int... xy) {
		touch(MotionEvent.ACTION_DOWN, xy);
		touch(MotionEvent.ACTION_UP, xy);
	}

	/** One event with a finger at each x, y pair; pointer ids follow the order. */
	void touch(int action, int... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Ids equal indexes, so the second pair is pointer 1, the one second() names.
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	static int second(int action) {
		// Puts pointer index 1 into the action, as a second finger's event carries it.
		// ACTION_POINTER_DOWN 5 becomes 5 | 256 = 261.
		return action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}
}
