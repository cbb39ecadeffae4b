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

	public static final int load(URL paramURL) throws IOException,
			LineUnavailableException, UnsupportedAudioFileException {
		if (!initialized) {
			initialize();
		}
		clips[count] = new SoundClip(paramURL);
		return count++;
	}

	public static final int getCount() {
		return count;
	}

	public static final SoundClip getClip(int paramInt) {
		return clips[paramInt];
	}

	public static final void setVolumes(int paramInt, float paramFloat1,
			float paramFloat2) {
		if (clips[paramInt] == null) {
			return;
		}
		clips[paramInt].play(paramFloat1, paramFloat2);
	}

	public static final void play(int paramInt) {
		if (clips[paramInt] == null) {
			return;
		}
		// Plays from the start at full gain, centred.
		clips[paramInt].play(1.0F, 0.5F);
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
		double d1 = HighResTimer.elapsedMillis();
		double d2 = d1 - lastFrameTime;
		if (lastFrameTime == 0.0) {
			lastFrameTime = HighResTimer.elapsedMillis();
			return;
		}
		for (int i = 0; i < count; i++) {
			if (clips[i].playing) {
				clips[i].update(d2);
			}
		}
		lastFrameTime = d1;
	}
}
