/*
 * Closing the watched window exits the JVM with status -1, so the waiting launcher aborts.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ExitOnClose extends WindowAdapter {
  private final Update update;

  ExitOnClose(Update update) {
    this.update = update;
  }

  public final void windowClosing(WindowEvent e) {
    System.exit(-1);
  }
}
