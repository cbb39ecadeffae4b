import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

/**
 * Runs the update class, reloads the config it may have changed, starts the game, then writes
 * launcher scripts.
 */
public class MasterProgram {
  /**
   *  Main entry point.
   *
   *  @param  args  Incoming command line arguments.
   */
  public static final void main(String args[]) {
    if (args.length < 1) {
      System.out.println(
      	  "Usage: java -jar Master.jar propertyFile\n"
        + "Example: java -jar Master.jar biplanes.cfg");
      System.exit(-1);
    }
    try {
      String propertyFile = args[0];
	    Properties properties = new Properties();

      // Load the properties to get the values we need to perform updates.
      try
      {
        FileInputStream propFileStream = new FileInputStream(propertyFile);
        properties.load(propFileStream);
        propFileStream.close();
      }
      catch (IOException e) {
        System.out.println(
            "Failed to load config file: " + propertyFile);
        System.exit(-1);
      }
      // Without a java.exe entry, the java launcher of the JVM running this program is used.
      String java            = properties.getProperty("java.exe",
                               System.getProperty("java.home") + File.separator
                               + "bin" + File.separator + "java");
	    String updateClass     = properties.getProperty("update");
	    String runClass        = properties.getProperty("run");

      // Run update program.
	    runCommand("Update", true,
        new String[] {
          java,
          "-Djava.class.path=" + System.getProperty("java.class.path"),
          "-Duser.dir=" + System.getProperty("user.dir"),
          updateClass,
          propertyFile
        }
      );

      // Load properties again after the update has updated the values.
      try
      {
        FileInputStream propFileStream = new FileInputStream(propertyFile);
        properties.load(propFileStream);
        propFileStream.close();
      }
      catch (IOException e) {
        System.out.println(
            "Failed to reload config file: " + propertyFile);
        System.exit(-1);
      }
      String classpath = properties.getProperty("classpath");

      // Run game program.
      String[] runArgs =
      {
        java,
        "-Djava.class.path=" + classpath,
        "-Djava.library.path=" + System.getProperty("user.dir"),
        "-Duser.dir=" + System.getProperty("user.dir"),
        runClass
      };
  	  // The game is not waited for. The scripts are written and the program exits while the game
  	  // runs.
  	  runCommand("Run", false, runArgs);
      writeScripts(runArgs, "server",  "Server.GameServer");
      writeScripts(runArgs, "leveledit",  "LevelEdit.LevelEdit");
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    System.exit(0);
  }

  /**
   *  Writes .bat and .sh launcher scripts that start the given main class
   *  with the run arguments (minus the last one).
   */
  public static final void writeScripts(String[] runArgs, String prefix, String mainClass)
  {
    String[] ext = {".bat", ".sh"};
    String[] argMarker = {"%*", "$@"};
    StringBuffer sb = new StringBuffer();
    // The last run argument, the run class, is dropped and mainClass takes its place. For example,
    // five run arguments give four quoted ones plus mainClass.
    for (int i = 0; i < runArgs.length - 1; i++) {
      sb.append(quoteArg(runArgs[i]));
      sb.append(" ");
    }
    sb.append(mainClass);
    sb.append(" ");
    String runCommand = sb.toString();
    for (int i = 0; i < ext.length; i++) {
      String fn = prefix + ext[i];
      try
      {
        BufferedWriter bw = new BufferedWriter(new FileWriter(fn));
        // ext and argMarker are paired by index: %* forwards all arguments in the .bat file, $@ in
        // the .sh file.
        bw.write(runCommand + argMarker[i]);
        bw.newLine();
        bw.close();
      }
      catch (IOException e) {
        System.out.println("Failed to write shortcut file: " + fn);
        e.printStackTrace();
      }
    }
  }

  /**
   *  Shells out to java, and runs a command.
   *
   *  @param  title       Title used on console output.
   *  @param  wait        "true" to make this function wait for the process.
   *                      "false" to return immediately.
   *  @param  splitArgs   Arguments split by whitespace.
   */
  public static final void runCommand(String title, boolean wait,
                                      String[] splitArgs) {
    // splitArgs needs at least one element. The joined string is only printed; the process gets
    // the array, so arguments with spaces stay whole.
    StringBuffer sb = new StringBuffer(splitArgs[0]);
    for (int i = 1; i < splitArgs.length; i++) {
      sb.append(" ");
      sb.append(splitArgs[i]);
    }
    String finalCommand = sb.toString();
    System.out.println("--={ invoking " + title + " }=--");
    System.out.println("   - command = " + finalCommand);

    int retVal = 0;
    try {
      ProcessRunner runner = new ProcessRunner(splitArgs);
      if (wait) {
        // Without waiting, retVal stays 0, so only a failure to start aborts.
        retVal = runner.waitFor();
      }
    }
    catch( Exception e ) {
    	System.err.println("Error: MasterProgram.invoke()");
      e.printStackTrace();
      retVal = -99;
    }
    finally {
      System.out.println(title + " exited with return value " + retVal);
      // Runs after the catch as well, so a start failure prints -99 and ends the whole program
      // with that code.
      if (retVal != 0) {
        System.out.println("Aborting!");
        System.exit(retVal);
      }
    }
  }

  /**
   *  Adds quotes to a string if they aren't quoted already.
   *
   *  @param  arg   Argument to quote.
   *  @return       Quoted argument.
   */
  public static final String quoteArg(String arg) {
    String newArg = arg;
    // Without this, an empty string would become one lone quote, since the added opening quote
    // also satisfies the endsWith check.
    if (newArg.length() == 0) {
      return newArg;
    }
    if (! newArg.startsWith("\"")) {
      newArg = "\"" + newArg;
    }
    if (! newArg.endsWith("\"")) {
      newArg = newArg + "\"";
    }
    return newArg;
  }
}
