/*
 * Reads characters from a Reader on whatever thread runs it, echoing each one to standard output
 * and adding it to a buffer that another thread polls with hasText and takeText. The loop ends at
 * end of stream or on any exception, which is printed. Setting running to false takes effect only
 * after the read that is in progress returns.
 */
package LevelEdit;

import java.io.Reader;

class ReaderConsumer
        implements Runnable
{
    Reader reader;
    StringBuffer buffer = new StringBuffer(512);
    boolean running = true;
    Thread thread;

    public ReaderConsumer(final Reader reader)
    {
        if (reader == null)
        {
            throw new NullPointerException();
        }

        this.reader = reader;
    }

    public final boolean hasText()
    {
        return buffer.length() > 0;
    }

    public final String takeText()
    {
        // The lock spans toString and setLength, so a character appended at the same time ends up
        // either in the returned text or in the buffer for the next call, and is never lost
        // between the two.
        synchronized (buffer)
        {
            String text = buffer.toString();
            buffer.setLength(0);

            return text;
        }
    }

    public final void run()
    {
        thread = Thread.currentThread();

        try
        {
            while (running)
            {
                int next = reader.read();

                if (next == -1)
                {
                    running = false;
                }
                else
                {
                    System.out.print((char) next);

                    synchronized (buffer)
                    {
                        buffer.append((char) next);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            System.out.println("ReaderConsumer.run(): " + ex);
        }
    }

}
