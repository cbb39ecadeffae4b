/*
 * Runs the updater and the launcher in child JVMs against a local HTTP mirror and checks the files
 * they leave in a temporary folder. Each test fills files with what the mirror serves, writes the
 * local files and game.cfg, then runs a main class and checks its exit code and the out.log it
 * writes. Only paths under /good/ are served, and game.cfg names that mirror second. The mirror
 * starts before each test and stops after it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import Game.Programs;

/** The updater and the launcher against a mirror served on 127.0.0.1; the first mirror always fails. */
public class UpdateTest {
  private HttpServer server;
  /**
   * Names under /good/ mapped to the byte bodies served for them.
   */
  private final Map files = new HashMap();
  private File dir;

  @Before
  public void startMirror() throws Exception {
    dir = Files.createTempDirectory("update").toFile();
    // Port 0 lets the system choose a free port, which config reads back.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        // substring(6) strips "/good/", so /good/a.txt looks up a.txt; any other path or unknown
        // name gets a 404 with no body.
        byte[] body = path.startsWith("/good/") ? (byte[]) files.get(path.substring(6)) : null;
        if (body == null) {
          ex.sendResponseHeaders(404, -1);
        } else {
          ex.sendResponseHeaders(200, body.length);
          OutputStream out = ex.getResponseBody();
          out.write(body);
          out.close();
        }
        ex.close();
      }
    });
    server.start();
  }

  @After
  public void stopMirror() {
    server.stop(0);
  }

  private void write(String name, String text) throws Exception {
    FileOutputStream out = new FileOutputStream(new File(dir, name));
    out.write(text.getBytes());
    out.close();
  }

  private String read(String name) throws Exception {
    return new String(Files.readAllBytes(new File(dir, name).toPath()));
  }

  private void config(String extra) throws Exception {
    int port = server.getAddress().getPort();
    // An extra text that adds another minJava line comes after minJava=1 in the same file.
    write("game.cfg", "resourceFile=files.txt\nminJava=1\n"
        + "pathRemote=http://127.0.0.1:" + port + "/bad/;http://127.0.0.1:" + port + "/good/\n" + extra);
  }

  private int run(String mainClass) throws Exception {
    // The child gets this test's classpath and runs in dir, with user.dir pointing there, so
    // relative paths resolve in dir; output and errors both go to out.log.
    Process p = new ProcessBuilder(new String[] {
        System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
        "-Duser.dir=" + dir.getPath(), mainClass, "game.cfg" })
        .directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.log")).start();
    return p.waitFor();
  }

  private Properties loadConfig() throws Exception {
    Properties props = new Properties();
    FileInputStream in = new FileInputStream(new File(dir, "game.cfg"));
    props.load(in);
    in.close();
    return props;
  }

  @Test
  public void updateDownloadsChangedAndNewFilesFromTheNextMirror() throws Exception {
    // a.txt's numbers differ from the mirror's list, keep.jar's match it, and b.txt exists only on
    // the mirror.
    write("files.txt", "a.txt 3 1\nkeep.jar 4 7\n");
    write("a.txt", "old");
    write("keep.jar", "jar!");
    files.put("files.txt", "a.txt 5 2\nkeep.jar 4 7\nb.txt 3 1\n".getBytes());
    files.put("a.txt", "newer".getBytes());
    files.put("b.txt", "new".getBytes());
    config("");

    assertEquals(0, run("Update"));
    assertEquals("newer", read("a.txt"));
    assertEquals("new", read("b.txt"));
    assertEquals("jar!", read("keep.jar"));
    // The local list is replaced by the mirror's.
    assertTrue(read("files.txt").startsWith("a.txt 5 2"));
    // keep.jar is the only jar listed, so classpath is its path followed by one separator.
    assertEquals(new File(dir, "keep.jar").getPath() + File.pathSeparator,
        loadConfig().getProperty("classpath"));
  }

  @Test
  public void updateRunsOnAJavaNewerThanTheMinimum() throws Exception {
    files.put("files.txt", "\n".getBytes());
    // minJava is one below the running version, which parses as an integer only on Java 9 and
    // later.
    config("minJava=" + (Integer.parseInt(System.getProperty("java.specification.version")) - 1) + "\n");

    assertEquals(0, run("UpdateTest$PressOk"));
  }

  @Test
  public void masterJarIsOverwrittenOnlyByAWholeDownload() throws Exception {
    // The mirror lists Master.jar as 9 bytes but serves "new jar!", which is 8, so the first run
    // sees a short download, exits with 255 and keeps the old jar.
    write("files.txt", "Master.jar 7 1\n");
    write("Master.jar", "old jar");
    files.put("files.txt", "Master.jar 9 2\n".getBytes());
    files.put("Master.jar", "new jar!".getBytes());
    config("");

    assertEquals(255, run("UpdateTest$PressOk"));
    assertTrue(read("out.log").contains("Resource transfer error: Master.jar"));
    assertEquals("old jar", read("Master.jar"));

    // With the listed size corrected to 8, the same body arrives whole and replaces the jar.
    files.put("files.txt", "Master.jar 8 2\n".getBytes());
    assertEquals(0, run("UpdateTest$PressOk"));
    assertEquals("new jar!", read("Master.jar"));
  }

  /** The updater, with a user who presses OK on each message it shows; the messages go to its output. */
  public static class PressOk {
    public static void main(String[] args) throws Exception {
      Thread user = new Thread() {
        public void run() {
          try {
            while (true) {
              // Waits up to 600000 ms for a pane and prints its message, so the message ends up in
              // out.log.
              JOptionPane pane = Programs.optionPane("", 600000);
              System.out.println(pane.getMessage());
              Programs.answer(pane, null);
              // Waits for the answered pane to close, so the same pane is not answered twice.
              while (pane.isShowing()) {
                Thread.sleep(50);
              }
            }
          } catch (Exception e) {
          }
        }
      };
      // As a daemon thread it does not keep the JVM alive once Update.main returns.
      user.setDaemon(true);
      user.start();
      Update.main(args);
    }
  }

  @Test
  public void launcherUpdatesThenStartsTheRunClassOnTheNewClassPath() throws Exception {
    // Packs LaunchMarker's compiled class from the test classpath into an in-memory jar that the
    // mirror serves as game.jar.
    ByteArrayOutputStream jar = new ByteArrayOutputStream();
    JarOutputStream out = new JarOutputStream(jar);
    out.putNextEntry(new ZipEntry("LaunchMarker.class"));
    InputStream in = getClass().getResourceAsStream("/LaunchMarker.class");
    byte[] chunk = new byte[4096];
    for (int n; (n = in.read(chunk)) > 0;) {
      out.write(chunk, 0, n);
    }
    out.close();
    files.put("game.jar", jar.toByteArray());
    // The size is read after the jar stream is closed, so it counts every byte of the finished
    // jar.
    files.put("files.txt", ("game.jar " + jar.size() + " 1\n").getBytes());
    config("update=Update\nrun=LaunchMarker\n");

    assertEquals(0, run("MasterProgram"));
    File marker = new File(dir, "launched");
    // Polls for up to ten seconds for the launched file, then waits 200 ms more before reading it.
    for (int i = 0; i < 100 && !marker.exists(); i++) {
      Thread.sleep(100);
    }
    Thread.sleep(200);
    assertEquals(new File(dir, "game.jar").getPath() + File.pathSeparator, read("launched"));
    String script = "\"-Djava.class.path=" + new File(dir, "game.jar").getPath() + File.pathSeparator + "\"";
    // The launcher's server script carries the same class path as the launched class.
    assertTrue(read("server.sh").contains(script));
    assertTrue(read("server.sh").endsWith(" Server.GameServer $@\n"));
    assertTrue(read("leveledit.sh").endsWith(" LevelEdit.LevelEdit $@\n"));
  }
}
