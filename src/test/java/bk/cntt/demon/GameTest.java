/*
 * Plays the real activity end to end. Each test starts from the menu, touches the screen with
 * simulated fingers, waits frame by frame for a state, then checks the game, panels, saves and
 * vibration. The fixed taps hit panel buttons on the 800x480 screen. Static state in maincanvas
 * and Hero carries from step to step, and restart makes a fresh activity that reads the save.
 */
package bk.cntt.demon;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class GameTest extends Play {

	static int[] both(int[] a, int[] b) {
		// The first finger stays where it was and the second is the new one.
		return new int[] {a[0], a[1], b[0], b[1]};
	}

	@Test
	public void levelWonOpensTheNextLevel() {
		play(LEVELS);
		touch(ACTION_DOWN, RIGHT);
		// Right and strike held together: each demon is struck 149 px ahead, before contact, so
		// the run reaches the end.
		touch(second(ACTION_POINTER_DOWN), both(RIGHT, HIT));
		until("level won", () -> canvas.gameplay.victory);
		until("level complete panel", () -> maincanvas.subState == maincanvas.S_MENU_KO);
		// The win has already changed locked[0][1] from the 1 that a fresh start shows.
		assertEquals(0, canvas.locked[0][1]);
		// This is the complete panel's button that leads to level select.
		tap(400, 265);
		until("level select", () -> maincanvas.mainState == maincanvas.GAME_level);
		// After a restart these values come from the save, so the win outlived the app.
		restart();
		assertEquals(0, canvas.locked[0][1]);
		assertEquals(1, canvas.locked[0][2]);
	}

	@Test
	public void lostLevelRetriesTheSameMapThenQuitsToLevels() {
		play(LEVELS);
		touch(ACTION_DOWN, RIGHT);
		// Without a strike, the first demon at road x 400 ends the run.
		until("hit", () -> canvas.gameplay.failure);
		// One more frame lets the canvas act on ivibrator before the pattern is read.
		frame();
		assertArrayEquals(new long[] {10, 100, 20, 200}, shadowOf(canvas.vibrator).getPattern());
		until("game over panel", () -> maincanvas.subState == maincanvas.S_MENU_OVe);
		int metres = Hero.FUmo;
		Gameplay lost = canvas.gameplay;
		// On the game-over panel, (510, 310) retries and (270, 310) leaves.
		tap(510, 310);
		// The old run is kept so the new Gameplay can be told apart from it.
		until("retry", () -> canvas.gameplay != lost && canvas.gameplay != null && !canvas.gameplay.Beganto);
		touch(ACTION_DOWN, RIGHT);
		until("hit again", () -> maincanvas.subState == maincanvas.S_MENU_OVe);
		// The Random is seeded with the map, so the retry meets the same demons and stops at the
		// same metres.
		assertEquals(metres, Hero.FUmo);
		tap(270, 310);
		until("level select", () -> maincanvas.mainState == maincanvas.GAME_level);
	}

	@Test
	public void endlessBestIsShownAndSaved() {
		play(ENDLESS);
		assertTrue(Hero.level >= 21 && Hero.level <= 23);
		// In endless mode the hero runs with no input, so it meets the first demon.
		until("game over panel", () -> maincanvas.subState == maincanvas.S_MENU_OVe);
		frame();
		assertTrue(Hero.FUmo > 0);
		assertEquals(Hero.FUmo, Hero.zuigao);
		assertEquals(0xffd4ac0d, screen.getPixel(250, 90)); // the new-record panel
		int best = Hero.zuigao;
		tap(270, 310);
		menu();
		restart();
		// The best score survives a restart, so it was saved.
		assertEquals(best, Hero.zuigao);
	}

	@Test
	public void pauseResumesOrQuitsToTheMenu() {
		play(LEVELS);
		tap(PAUSE);
		assertEquals(maincanvas.S_MENU_X, maincanvas.subState);
		// Back on the pause panel leaves the game and the app as they were.
		back();
		frame();
		assertEquals(maincanvas.GAME_game, maincanvas.mainState);
		assertFalse(activity.isFinishing());
		// On the pause panel, (400, 265) resumes and (400, 360) quits to the menu.
		tap(400, 265);
		until("resumed", () -> maincanvas.subState == maincanvas.S_MainGame);
		touch(ACTION_DOWN, RIGHT);
		until("moving", () -> canvas.gameplay.role().x > 0);
		touch(ACTION_UP, RIGHT);
		tap(PAUSE);
		tap(400, 360);
		menu();
	}

	@Test
	public void twoFingersHoldDirectionAndJump() {
		play(LEVELS);
		touch(ACTION_DOWN, RIGHT);
		touch(second(ACTION_POINTER_DOWN), both(RIGHT, JUMP));
		assertEquals(1, canvas.gameplay.controls[3][3]);
		assertEquals(1, canvas.gameplay.controls[0][3]);
		until("jump", () -> canvas.gameplay.role().tiaoyue && canvas.gameplay.role().x > 0);
		// Lifting the second finger frees only jump; right stays held by the first finger.
		touch(second(ACTION_POINTER_UP), both(RIGHT, JUMP));
		assertEquals(0, canvas.gameplay.controls[0][3]);
		assertEquals(-1, canvas.gameplay.controls[0][4]);
		assertEquals(1, canvas.gameplay.controls[3][3]);
		// With no run, a second finger must not throw.
		canvas.gameplay = null; // as while the game thread builds the next run
		touch(second(ACTION_POINTER_DOWN), both(RIGHT, JUMP));
	}

	@Test
	public void jumpIsRefusedMidAir() {
		play(LEVELS);
		touch(ACTION_DOWN, JUMP);
		until("in the air", () -> canvas.gameplay.role().tiaoyue);
		touch(ACTION_UP, JUMP);
		// A press while tiaoyue is set is refused.
		touch(ACTION_DOWN, JUMP);
		assertEquals(0, canvas.gameplay.controls[0][3]);
	}

	@Test
	public void struckDemonNoLongerEndsTheRun() {
		play(ENDLESS);
		touch(ACTION_DOWN, HIT);
		// Past x 500 the demon at 400 is behind, so the held strike removed it.
		until("past the first demon", () -> canvas.gameplay.role().x > 500);
		assertFalse(canvas.gameplay.failure);
	}
}
