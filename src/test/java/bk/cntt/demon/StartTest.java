/*
 * Checks the first screens of a fresh install. The logo comes first, then the menu. The back key
 * walks back and finally ends the activity and its game thread. The music track follows the screen
 * across a pause.
 */
package bk.cntt.demon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

import org.junit.Test;

public class StartTest extends Play {

	/** The start: the logo, then the menu with music and effects on; with no save, level 1 alone is open. */
	@Test
	public void logoThenMenu() throws Exception {
		for (int i = 0; i < 5; i++) {
			frame();
		}
		// Five frames in, the logo is still showing.
		assertEquals(maincanvas.GAME_LOGO, maincanvas.mainState);
		menu();
		assertTrue(canvas.iPlayerOpen && canvas.iPoolOpen);
		frame();
		// Saves the drawn menu to target/menu.png for viewing; nothing compares it.
		try (FileOutputStream out = new FileOutputStream("target/menu.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertEquals(0, canvas.locked[0][0]);
		assertEquals(1, canvas.locked[0][1]);
	}

	@Test
	public void backKey() throws Exception {
		menu();
		tap(LEVELS);
		until("level select", () -> maincanvas.mainState == maincanvas.GAME_level);
		back();
		assertEquals(maincanvas.GAME_Menu, maincanvas.mainState);
		back();
		frame();
		assertTrue(activity.isFinishing());
		// Takes the newest thread running maincanvas.run as this test's game thread.
		Thread game = Thread.getAllStackTraces().entrySet().stream()
				.filter(t -> Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().equals(maincanvas.class.getName()) && f.getMethodName().equals("run")))
				.map(Map.Entry::getKey).max(Comparator.comparingLong(Thread::getId)).get();
		controller.destroy();
		// Waits up to a second after destroy for the thread to end.
		game.join(1000);
		assertFalse("the game thread ends with the activity", game.isAlive());
	}

	@Test
	public void musicFollowsTheScreen() {
		menu();
		assertEquals(0, canvas.iSound.track);
		assertTrue(canvas.iSound.player.isPlaying());
		play(ENDLESS);
		assertEquals(1, canvas.iSound.track);
		assertTrue(canvas.iSound.player.isPlaying());
		controller.pause();
		// Pause releases the player. Resume starts track 1 again, since track was kept.
		assertNull(canvas.iSound.player);
		controller.resume();
		assertEquals(1, canvas.iSound.track);
		assertTrue(canvas.iSound.player.isPlaying());
		assertFalse(activity.isFinishing());
	}
}
