/*
 * Static helpers for drawing the game: bitmaps loaded from the app's assets, images drawn at their
 * top-left corner, numbers cut from glyph strips, text and outlines in maincanvas.iPaint's colour,
 * a point-in-rectangle test, random ranges and the red hit flash. Imagecreate reaches the assets
 * through the canvas that the constructor stores in a static field, so a GT must be built before
 * any image is loaded. A flash shows only after reSetAlphaTransition has raised alpha and Txiao is
 * set.
 */
package bk.cntt.demon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/** Drawing, loading and small helpers shared by maincanvas and Gameplay. */
public class GT {

	/** The hit flash: while set, a red veil lies over the scene, fading each frame. */
	public static boolean Txiao = false;

	/**
	 * Opacity of the flash, from 0 to 255. It is 160 after a reset and drops by 10 each drawn
	 * frame, so a flash lasts 16 frames (160, 150 and so on down to 10).
	 */
	private static int alpha;

	/**
	 * Static, so the canvas passed to the last GT built serves every caller.
	 */
	private static maincanvas iCanvas;

	private static final Random rand = new Random();

	private static final Paint veil = new Paint();

	public GT(maincanvas canvas) {
		iCanvas = canvas;
	}

	/**
	 * The stream is closed whether or not decoding succeeds. A missing asset throws
	 * IllegalStateException, so a bad path fails at load time.
	 */
	public static Bitmap Imagecreate(String path) {
		try {
			InputStream in = iCanvas.getContext().getAssets().open(path);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("missing image " + path, e);
		}
	}

	/** Anchor 0, the only one used, is the top-left corner. */
	public static void drawImage(Canvas g, Bitmap img, int x, int y, int anchor) {
		drawImage(g, img, x, y, anchor, null);
	}

	/**
	 * The anchor is ignored. Paint may be null for a plain draw, or may carry an alpha, as
	 * Gameplay's held paint does.
	 */
	public static void drawImage(Canvas g, Bitmap img, int x, int y, int anchor, Paint paint) {
		g.drawBitmap(img, x, y, paint);
	}

	/** Digits from a strip of ten equal glyphs, 0 to 9. */
	public static void drawNumber(Canvas g, Bitmap strip, String digits, int x, int y) {
		drawGlyphs(g, strip, 10, digits, x, y);
	}

	/** Digits and m from a strip of eleven equal glyphs, 0 to 9 then m. */
	public static void AAdrawNumber(Canvas g, Bitmap strip, String text, int x, int y) {
		drawGlyphs(g, strip, 11, text, x, y);
	}

	private static void drawGlyphs(Canvas g, Bitmap strip, int glyphs, String text, int x, int y) {
		// Each glyph is the strip's width divided by the glyph count. A 220-pixel strip of 11
		// gives 20-pixel glyphs, so "5m" takes source x 100-120 then 200-220, and lands at x and x
		// + 20.
		int w = strip.getWidth() / glyphs;
		int h = strip.getHeight();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Any char other than m maps to c - '0', so callers pass only digits and m.
			int k = c == 'm' ? 10 : c - '0';
			g.drawBitmap(strip, new Rect(k * w, 0, k * w + w, h), new Rect(x + i * w, y, x + i * w + w, y + h), null);
		}
	}

	/**
	 * The test is half-open: the left and top edges are inside, the right and bottom are not. With
	 * rx 720 and w 64, x 783 hits and 784 misses.
	 */
	public static boolean fang(int x, int y, int rx, int ry, int w, int h) {
		return x >= rx && x < rx + w && y >= ry && y < ry + h;
	}

	/** A whole number from a to b, both included. */
	public static int getRandEx(int a, int b) {
		// nextInt takes the span b - a + 1, so b must not be below a. With a = 21 and b = 23 the
		// result is 21, 22 or 23.
		return a + rand.nextInt(b - a + 1);
	}

	public static void setColor(int r, int g, int b) {
		// The colour stays on the shared paint until the next call, and drawString and drawRect
		// both use it.
		maincanvas.iPaint.setColor(Color.rgb(r, g, b));
	}

	public static void drawString(Canvas g, String text, int x, int y, int anchor) {
		// Canvas.drawText takes the baseline. Subtracting the negative ascent moves the baseline
		// down, so y is the text's top.
		g.drawText(text, x, y - maincanvas.iPaint.ascent(), maincanvas.iPaint);
	}

	public static void drawRect(Canvas g, int x, int y, int w, int h) {
		// Drawing with a copy leaves the shared paint's own style unchanged.
		Paint outline = new Paint(maincanvas.iPaint);
		outline.setStyle(Paint.Style.STROKE);
		g.drawRect(x, y, x + w, y + h, outline);
	}

	public static void reSetAlphaTransition() {
		alpha = 160;
	}

	/** Lays the hit flash over the scene while Txiao is set. */
	public static void drawTransition(Canvas g) {
		// Nothing is drawn once alpha reaches 0, even while Txiao stays set.
		if (Txiao && alpha > 0) {
			veil.setColor(Color.argb(alpha, 255, 0, 0));
			g.drawRect(0, 0, maincanvas.SCREEN_W, maincanvas.SCREEN_H, veil);
			alpha -= 10;
		}
	}
}
