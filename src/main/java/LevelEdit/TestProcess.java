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

    public TestProcess(final String[] cmdarray) throws IOException
    {
        process = Runtime.getRuntime().exec(cmdarray);

        // Each stream is drained on its own thread. An unread output pipe can fill up and stall
        // the child.
        new Thread(new ReaderConsumer(
                new InputStreamReader(new BufferedInputStream(process.getInputStream())))).start();
        new Thread(new ReaderConsumer(
                new InputStreamReader(new BufferedInputStream(process.getErrorStream())))).start();
    }

    /**
     * Ends the child process; the consumers stop when its streams close.
     */
    public final void stop()
    {
        process.destroy();
    }

}
