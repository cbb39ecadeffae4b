import java.io.Reader;

/**
 * Class to consume incoming data from a Reader into a local StringBuffer for
 * storage and viewing.
 */
class StreamConsumer implements Runnable {
  Reader       reader;
  StringBuffer buffer = new StringBuffer(512);
  boolean      running = true;
  Thread       thread;

  public StreamConsumer(Reader reader) {
    if (reader == null) {
      throw new NullPointerException();
    }
    this.reader = reader;
  }
  
  public final void run() {
    int b;
    
    thread = Thread.currentThread();
    
    try {
      while (running) {
        // A -1 from read marks end of stream and stops the loop.
        if ((b = reader.read()) == -1) {
          running = false;
        }
        else {
          // Update StringBuffer in a synchronized block.
	  System.out.print((char)b);
          // Locked so that other threads reading the buffer see whole appends.
          synchronized (buffer) {
            buffer.append((char)b);
          }
        }
      }
    }
    catch(Exception e) {
      // Any read error ends the loop; it is only printed.
      System.out.println("ReaderConsumer.run(): " + e);
    }
  }
}
