import java.io.FileWriter;

/** The run class that the launcher test serves in a jar: leaves a file behind when started. */
public class LaunchMarker {
  public static void main(String[] args) throws Exception {
    // Leaves the file in its working directory, holding the class path it ran with, so the test
    // can check both.
    FileWriter out = new FileWriter(System.getProperty("user.dir") + "/launched");
    out.write(System.getProperty("java.class.path"));
    out.close();
  }
}
