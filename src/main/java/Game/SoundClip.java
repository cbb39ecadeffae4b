/*
 * Plays one sound by streaming its decoded bytes, held in memory, into a Java Sound source line.
 * The constructor reads the URL to its end, opens a line sized for the whole clip, and records the
 * gain and pan ranges and the clip's length. play() sets volume and pan, then rewinds and flushes.
 * The caller must then keep calling update() with elapsed milliseconds. Each call tops up the line
 * and marks the clip stopped once that time reaches the clip's length.
 */
package Game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

public final class SoundClip {
    public byte[] data;
    public int position;
    public AudioFormat format;
    public boolean playing;
    public int flushed;
    public SourceDataLine line;
    private FloatControl gainControl;
    private float maxGain;
    private float minGain;
    private float gain;
    private FloatControl panControl;
    private float maxPan;
    private float minPan;
    private float pan;
    private double elapsed;
    private double durationMs;

    public SoundClip(URL url) throws IOException, LineUnavailableException, UnsupportedAudioFileException {
        playing = false;

        AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(url);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int bytesRead;

        while ((bytesRead = audioInputStream.read(buffer, 0, 1024)) >= 0) {
            stream.write(buffer, 0, bytesRead);
        }

        audioInputStream.close();

        data = stream.toByteArray();
        position = 0;
        format = audioInputStream.getFormat();

        // The line buffer holds the whole clip, frameLength times frameSize, e.g. 44100 frames × 4
        // bytes = 176400 bytes.
        line = (SourceDataLine)AudioSystem.getLine(new
                DataLine.Info(SourceDataLine.class, format, ((int)audioInputStream.getFrameLength() * format.getFrameSize())));

        line.open(format);

        gainControl = (FloatControl)line.getControl(FloatControl.Type.MASTER_GAIN);
        maxGain = gainControl.getMaximum();
        minGain = gainControl.getMinimum();

        panControl = (FloatControl)line.getControl(FloatControl.Type.PAN);
        maxPan = panControl.getMaximum();
        minPan = panControl.getMinimum();

        double frameLength = audioInputStream.getFrameLength();
        double frameRate = format.getFrameRate();
        // Frames divided by frame rate, e.g. 44100 frames at 44100 Hz gives 1000 ms.
        durationMs = 1000.0 * frameLength / frameRate;
    }

    public final void update(double deltaMs) {
        int bytesToWrite;
        int bytesAvailable = data.length - position;
        int bytesWritable = line.available();

        // Writes at most what line.available() reports, so the write does not block, and the rest
        // goes out on later calls. Once position reaches data.length, nothing more is written.
        if ((bytesToWrite = Math.min(bytesWritable, bytesAvailable)) > 0) {
            line.write(data, position, bytesToWrite);
            position += bytesToWrite;
        }

        elapsed += deltaMs;
        if (elapsed >= durationMs) playing = false;
    }

    public final void play(float gain, float pan) {
        setGain(gain);
        setPan(pan);
        position = 0;
        playing = true;
        elapsed = 0.0;
        // Drops bytes still queued from an earlier play so the clip restarts from its start. The
        // update(0.0) call below then fills the line at once.
        line.flush();
        if (!line.isRunning()) line.start();

        update(0.0);
    }

    public final void markStopped() {
        playing = false;
    }

    public final void release() {
        if (line != null) {
            line.stop();
            line.flush();
            line.close();
            line = null;
        }
    }

    public final float getGainValue() {
        return gain;
    }

    private void setGain(float f) {
        gain = f;

        if (gain > 1.0F) gain = 1.0F;
        if (gain < 0.0F) gain = 0.0F;

        // Maps the clamped 0..1 gain linearly onto the control's range, e.g. 0.5 on a -80..6 dB
        // range gives -37 dB.
        gainControl.setValue(gain * (maxGain - minGain) + minGain);
    }

    private void setPan(float f) {
        pan = f;

        if (pan > 1.0F) pan = 1.0F;
        if (pan < 0.0F) pan = 0.0F;

        // Same linear mapping for pan, so 0.5 on a -1..1 range gives 0, the centre.
        panControl.setValue(pan * (maxPan - minPan) + minPan);
    }
}
