/*
 * Keeps at most one music MediaPlayer, which is replaced when the track changes, and a four-stream
 * SoundPool whose two effects are loaded once in the constructor. The stopped and closed flags are
 * set from outside: stopped makes the next PlaySoundX release the music and start none, and closed
 * mutes the effects. PlaySoundX is synchronized, so calls from different threads run one at a
 * time.
 */
package bk.cntt.demon;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

/**
 * Music (sound/m0.wav on the menus, sound/m1.wav in the game) plays looping through a
 * MediaPlayer; the effects (sound/e0.wav button, sound/e1.wav hit) through a SoundPool. A sound
 * that fails to open or play is skipped: the game goes on silent.
 */
public class GameSound {

	private final AssetManager assets;

	private final SoundPool pool = new SoundPool.Builder().setMaxStreams(4).build();

	private final int[] effects = new int[2];

	MediaPlayer player;

	/**
	 * The last id asked for, set even when nothing ends up playing.
	 */
	int track = -1;

	private boolean stopped = false;

	private boolean closed = false;

	public GameSound(maincanvas canvas) {
		assets = canvas.getContext().getAssets();
		for (int i = 0; i < effects.length; i++) {
			try {
				effects[i] = pool.load(assets.openFd("sound/e" + i + ".wav"), 1);
			} catch (Exception e) {
				// this effect stays silent
			}
		}
	}

	/** Plays music track 0 or 1, looping; -1 or stopped music plays nothing and stops what plays. */
	public synchronized void PlaySoundX(int id) {
		// Asking again for the track already playing keeps it going without a restart.
		if (player != null && (stopped || id != track)) {
			player.release();
			player = null;
		}
		track = id;
		if (stopped || id < 0 || player != null) {
			return;
		}
		MediaPlayer mp = new MediaPlayer();
		try {
			AssetFileDescriptor fd = assets.openFd("sound/m" + id + ".wav");
			mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
			mp.setLooping(true);
			mp.prepare();
			mp.start();
			player = mp;
		} catch (Exception e) {
			// On failure the player stays null, so the next call tries to open the track again.
			mp.release();
		}
	}

	public void PlaySound(int id) {
		if (!closed) {
			pool.play(effects[id], 1f, 1f, 1, 0, 1f);
		}
	}

	public void setStopped(boolean stop) {
		stopped = stop;
	}

	public void setClosed(boolean close) {
		closed = close;
	}
}
