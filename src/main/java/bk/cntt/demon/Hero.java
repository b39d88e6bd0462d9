/*
 * The static fields carry the mode, map and scores from one screen to the next. Each Gameplay
 * makes one Hero, whose x, gao, vy and tiaoyue change through tiao and Run.
 */
package bk.cntt.demon;

/** The player. The statics describe the mode, map and scores; one object per run moves. */
public class Hero {

	/** 0 level mode, 1 endless. */
	public static int MOshi;

	/** The map: 0-20 the levels, 21-23 the endless maps. */
	public static int level;

	/** Metres run in this try. */
	public static int FUmo;

	/** Best metres in endless mode, saved. */
	public static int zuigao;

	/** Distance along the road in pixels (10 to a metre). */
	public int x;

	/** Height above the road and upward speed while in a jump. */
	public int gao, vy;

	public boolean tiaoyue;

	public static void init() {
		MOshi = 0;
		level = 0;
		FUmo = 0;
		zuigao = 0;
	}

	public void tiao() {
		if (!tiaoyue) {
			tiaoyue = true;
			// With vy starting at 24 and dropping by 2 a frame, gao peaks at 156 and the hero
			// lands on the 25th Run.
			vy = 24;
		}
	}

	/** One frame: moves speed pixels (never behind the start) and falls while in a jump. */
	public void Run(int speed) {
		x = Math.max(0, x + speed);
		if (tiaoyue) {
			gao += vy;
			vy -= 2;
			if (gao <= 0) {
				gao = 0;
				tiaoyue = false;
			}
		}
	}
}
