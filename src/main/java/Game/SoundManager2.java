/*
 * Keeps up to 256 loaded sound clips in a static table addressed by the index load returns; play
 * and setVolumes start a clip, update advances every playing clip by the time since the previous
 * call, and releaseAll frees all clips so later loads refill from index 0.
 */
package Game;

import java.io.IOException;
import java.net.URL;

import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import timing.HighResTimer;

public class SoundManager2 {

	private static final SoundClip[] clips = new SoundClip[256];

	private static int count = 0;

	private static boolean initialized = false;

	private static double lastFrameTime;
	
	private static void initialize() {
		initialized = true;
	}

	public static final int load(URL url) throws IOException,
			LineUnavailableException, UnsupportedAudioFileException {
		if (!initialized) {
			initialize();
		}
		clips[count] = new SoundClip(url);
		// Returns the slot before incrementing, so the first clip loaded gets index 0 and the next
		// gets 1.
		return count++;
	}

	public static final int getCount() {
		return count;
	}

	public static final SoundClip getClip(int index) {
		return clips[index];
	}

	public static final void setVolumes(int index, float gain,
			float pan) {
		if (clips[index] == null) {
			return;
		}
		clips[index].play(gain, pan);
	}

	public static final void play(int index) {
		if (clips[index] == null) {
			return;
		}
		// Plays from the start at full gain, centred.
		clips[index].play(1.0F, 0.5F);
	}

	public static final void releaseAll() {
		count = 0;
		for (int i = 0; i < clips.length; i++) {
			if (clips[i] != null) {
				clips[i].release();
				clips[i] = null;
			}
		}
	}

	public static final void update() {
		double now = HighResTimer.elapsedMillis();
		double delta = now - lastFrameTime;
		// The first call only records a start time, since a delta measured from zero would span
		// the whole run.
		if (lastFrameTime == 0.0) {
			lastFrameTime = HighResTimer.elapsedMillis();
			return;
		}
		for (int i = 0; i < count; i++) {
			if (clips[i].playing) {
				clips[i].update(delta);
			}
		}
		lastFrameTime = now;
	}
}
