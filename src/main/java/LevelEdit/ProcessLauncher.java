package LevelEdit;

import java.io.File;
import java.io.IOException;

/**
 * Starts a main class as a child JVM on this JVM's class path and working directory.
 */
public final class ProcessLauncher
{

    /**
     * Runs <java.home>/bin/java with this class path, library path and user.dir, followed by the
     * main class and its arguments.
     *
     * @param title name used on console output
     * @param wait false at every caller: the launch returns while the process runs
     * @param mainClassAndArgs main class name, then its arguments
     */
    public static TestProcess launch(final String title, final boolean wait,
            final String[] mainClassAndArgs) throws IOException
    {
        final String userDir = System.getProperty("user.dir");

        // Five fixed slots precede the main class: executable, -cp, class path, library path and
        // user.dir. A main class with two arguments gives eight entries.
        String[] command = new String[5 + mainClassAndArgs.length];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator
                + "java";
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        // The child looks for native libraries in this JVM's working directory.
        command[3] = "-Djava.library.path=" + userDir;
        command[4] = "-Duser.dir=" + userDir;
        System.arraycopy(mainClassAndArgs, 0, command, 5, mainClassAndArgs.length);

        // The printed line joins entries with single spaces for display only; TestProcess receives
        // the array unchanged.
        StringBuffer text = new StringBuffer(command[0]);
        for (int i = 1; i < command.length; i++)
        {
            text.append(" ");
            text.append(command[i]);
        }
        System.out.println("--={ invoking " + title + " }=--");
        System.out.println("   - command = " + text);

        return new TestProcess(command);
    }

}
