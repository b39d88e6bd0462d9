/*
 * Runs one try frame by frame and draws it. Run first counts down the Ready. It then turns the
 * held controls into a jump and a speed, moves the hero, lays demons ahead from the map's seeded
 * Random, and checks each demon against a strike and against the hero. After a win or a loss it
 * waits 20 frames, then tells maincanvas which panel to show. The pointer methods only set and
 * clear the held column of controls, which Run reads on its next frame.
 */
package bk.cntt.demon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One run on map Hero.level. The hero stands at x 200 on screen while the road scrolls; demons
 * stand on the road, placed by a Random seeded with the map, so each map is the same every try.
 */
public class Gameplay {

	/**
	 * At 8 px a frame, level 0's 600 px take 75 frames.
	 */
	private static final int SPEED = 8;

	/** The four controls: jump, left, strike, right. Columns 1-2 x and y, 3 held, 4 pointer id. */
	public int[][] controls = new int[4][5];

	/**
	 * Stays true for 21 Run calls. During that time nothing moves and presses are ignored.
	 */
	public boolean Beganto = true;

	public boolean failure = false;

	public boolean victory = false;

	/**
	 * 0 sky, 1 road tile, 2-5 the controls (2 + control), 6 dark veil tile, 7 hero, 8 demon,
	 * 9 pause, 10 Ready, 11 the digits and m.
	 */
	public Bitmap[] Image = new Bitmap[12];

	private final maincanvas iCanvas;

	private final Hero hero = new Hero();

	private final Random rand = new Random(Hero.level);

	/** Road positions of the live demons; the UI thread draws them while the game thread runs. */
	private final CopyOnWriteArrayList<Integer> demons = new CopyOnWriteArrayList<Integer>();

	/**
	 * Road x of the next demon to place; the first one stands at 400.
	 */
	private int next = 400;

	/** A level's length in pixels; it grows with the level. */
	private final int length = (60 + 20 * Hero.level) * 10;

	/** Frames of the Ready, then of the moment after a win or a loss. */
	private int frames = 0;

	/**
	 * Alpha 110 of 255 dims the image of a held control.
	 */
	private final Paint held = new Paint();

	public Gameplay(maincanvas canvas) {
		iCanvas = canvas;
		// FUmo is static, so it would otherwise keep the last try's metres.
		Hero.FUmo = 0;
		for (int i = 0; i < 11; i++) {
			Image[i] = GT.Imagecreate("game/g" + i + ".png");
		}
		Image[11] = GT.Imagecreate("am.png");
		// The x of jump, left, strike and right. All four stand at y 370, each image placed by its
		// top-left corner.
		int[] x = {690, 40, 480, 200};
		for (int i = 0; i < 4; i++) {
			controls[i][1] = x[i];
			controls[i][2] = 370;
		}
		free();
		held.setAlpha(110);
	}

	private void free() {
		for (int[] c : controls) {
			c[3] = 0;
			// A slot of -1 marks a free pointer; pointerPressed takes a control only while its
			// slot is -1.
			c[4] = -1;
		}
	}

	/** Endless mode: the hero runs by itself and only jump and strike count. */
	public boolean caok() {
		return Hero.MOshi == 1;
	}

	public Hero role() {
		return hero;
	}

	public void Run() {
		frames++;
		if (Beganto) {
			if (frames > 20) {
				Beganto = false;
				frames = 0;
			}
			return;
		}
		if (victory || failure) {
			if (frames > 20) {
				if (victory) {
					iCanvas.Go();
					iCanvas.cSS(maincanvas.S_MENU_KO);
				} else {
					iCanvas.cSS(maincanvas.S_MENU_OVe);
				}
			}
			return;
		}
		if (controls[0][3] == 1) {
			hero.tiao();
		}
		// Endless mode or a held right gives +8, a held left gives -8, and otherwise 0. Right wins
		// if both are held.
		hero.Run(caok() || controls[3][3] == 1 ? SPEED : controls[1][3] == 1 ? -SPEED : 0);
		// At 10 pixels to a metre, x 615 shows 61 m.
		Hero.FUmo = hero.x / 10;
		// Demons are placed up to 800 px ahead, which covers the screen from the hero at x 200. In
		// level mode none are placed in the last 100 px. The gaps between demons are 250 to 449
		// px.
		while (next < hero.x + 800 && (caok() || next < length - 100)) {
			demons.add(next);
			next += 250 + rand.nextInt(200);
		}
		// Iterating a CopyOnWriteArrayList walks a snapshot, so removing a demon inside the loop
		// is allowed.
		for (Integer d : demons) {
			// A held strike removes any demon 50 to 149 px ahead. The strike is tested first, so
			// at hero.x 300 a demon at 350-359 is removed rather than fatal.
			if (controls[2][3] == 1 && d >= hero.x + 50 && d < hero.x + 150) {
				demons.remove(d);
			} else if (d < hero.x + 60 && d + 50 > hero.x && hero.gao < 70) {
				failure = true;
				frames = 0;
				iCanvas.ivibrator = 1;
				iCanvas.Tixao(1);
				GT.Txiao = true;
				return;
			}
		}
		// Only level mode can be won; endless ends only in a hit.
		if (!caok() && hero.x >= length) {
			victory = true;
			frames = 0;
		}
	}

	/** One finger down: takes the control under it as maincanvas.dian2 does, then the pause. */
	public void pointerPressed(int x, int y) {
		if (Beganto || failure || victory) {
			return;
		}
		// Endless mode shows only jump and strike, with larger squares: 85 + 100 = 185 px, against
		// 145 px in level mode.
		int r = caok() ? 50 : 30;
		for (int i = 0; i < 4; i++) {
			// A control is taken only if it is free. Jump also needs the hero on the ground, and
			// left or right is refused while the opposite one is held.
			if ((!caok() || i % 2 == 0) && GT.fang(x, y, controls[i][1] - r, controls[i][2] - r, 85 + 2 * r, 85 + 2 * r)
					&& controls[i][4] == -1 && controls[i][3] == 0
					&& (i == 0 ? !hero.tiaoyue : i == 2 || controls[4 - i][3] != 1)) {
				controls[i][3] = 1;
				if (i % 2 == 0) {
					controls[i][4] = 0;
				}
			}
		}
		Jhp(x, y);
	}

	/** The pause button in the top right corner; pausing lets go of the controls. */
	public void Jhp(int x, int y) {
		if (GT.fang(x, y, 720, 10, 64, 64)) {
			iCanvas.Tixao(0);
			// Freeing the controls keeps a held direction from moving the hero after resume.
			free();
			iCanvas.cSS(maincanvas.S_MENU_X);
		}
	}

	/** Level mode: a finger sliding from left onto right, or back, switches the direction held. */
	public void pointerDragged(int x, int y) {
		if (caok() || Beganto || failure || victory) {
			return;
		}
		for (int i = 1; i < 4; i += 2) {
			// With i = 1, a finger in left's square while right is held moves the hold to left.
			// With i = 3 it moves the hold back to right.
			if (controls[4 - i][3] == 1 && GT.fang(x, y, controls[i][1] - 30, controls[i][2] - 30, 145, 145)) {
				controls[4 - i][3] = 0;
				controls[i][3] = 1;
			}
		}
	}

	public void paint(Canvas g) {
		GT.drawImage(g, Image[0], 0, 0, 0);
		// Road tiles are 100 px apart. At hero.x 250 they start at x -50.
		for (int x = -(hero.x % 100); x < maincanvas.SCREEN_W; x += 100) {
			GT.drawImage(g, Image[1], x, 330, 0);
		}
		for (Integer d : demons) {
			// A demon 600 px ahead is drawn at screen x 800, just off the right edge.
			GT.drawImage(g, Image[8], d - hero.x + 200, 260, 0);
		}
		GT.drawImage(g, Image[7], 200, 250 - hero.gao, 0);
		for (int i = 0; i < 4; i++) {
			if (!caok() || i % 2 == 0) {
				GT.drawImage(g, Image[2 + i], controls[i][1], controls[i][2], 0, controls[i][3] == 1 ? held : null);
			}
		}
		GT.drawImage(g, Image[9], 720, 10, 0);
		GT.AAdrawNumber(g, Image[11], Hero.FUmo + "m", 20, 20);
		if (Beganto) {
			GT.drawImage(g, Image[10], (maincanvas.SCREEN_W - Image[10].getWidth()) / 2, 160, 0);
		}
		// The flash is drawn last, so it lies over everything else.
		GT.drawTransition(g);
	}
}
