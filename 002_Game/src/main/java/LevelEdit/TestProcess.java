package LevelEdit;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * A child JVM started by ProcessLauncher, with its output and error streams echoed to standard
 * output by two ReaderConsumers.
 */
public class TestProcess
{
    Process process;
    ReaderConsumer stdoutConsumer;
    ReaderConsumer stderrConsumer;

    public TestProcess(final String[] cmdarray) throws IOException
    {
        process = Runtime.getRuntime().exec(cmdarray);

        stdoutConsumer = new ReaderConsumer(
                new InputStreamReader(new BufferedInputStream(process.getInputStream())));
        new Thread(stdoutConsumer).start();

        stderrConsumer = new ReaderConsumer(
                new InputStreamReader(new BufferedInputStream(process.getErrorStream())));
        new Thread(stderrConsumer).start();
    }

    public final int waitFor() throws InterruptedException
    {
        return process.waitFor();
    }

    /**
     * Ends the child process; the consumers stop when its streams close.
     */
    public final void stop()
    {
        process.destroy();
    }

}
