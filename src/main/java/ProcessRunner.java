/*
 * Starts a command and immediately hands its stdout and stderr to separate StreamConsumer threads
 * that echo them, while waitFor blocks until the exit code is known.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

class ProcessRunner {
  Process              process;
  StreamConsumer       stdoutConsumer;
  StreamConsumer       stderrConsumer;
  OutputStream         stdin;

  public ProcessRunner(String[] cmdarray) throws IOException {
    process = Runtime.getRuntime().exec(cmdarray);
    startStreams();
  }

  private final void startStreams() {
    // Draining both pipes on their own threads keeps a chatty child from stalling on a full pipe
    // buffer.
    stdoutConsumer = new StreamConsumer(
      new InputStreamReader(new BufferedInputStream(process.getInputStream())));
    new Thread(stdoutConsumer).start();

    stderrConsumer = new StreamConsumer(
      new InputStreamReader(new BufferedInputStream(process.getErrorStream())));
    new Thread(stderrConsumer).start();

    stdin = new BufferedOutputStream(process.getOutputStream());
  }

  public final int waitFor() throws InterruptedException {
    return process.waitFor();
  }
}
