import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import edu.stanford.ejalbert.BrowserLauncher;

/**
 * Update manager. Compares the timestamps of local resource entries with the
 * remote resource list, and downloads updates if they're different.
 */
public class Update extends JFrame {
  // Variables for UI.
  /** Progress bar for total bytes transferred. */
  private JProgressBar totalBar;
  /** Progress bar for the file currently being transferred. */
  private JProgressBar fileBar;

  /** Scrolling multi-line text field. */
  private JTextArea logArea;

  // Other variables...
  /** Properties file specified by configPath. */
  private Properties properties;
  /** Total size in bytes of all files being transferred. */
  private long totalSize;
  /** Total number of bytes transfered thus far for all files. */
  private long totalBytesDone;
  /** Size in bytes of the file currently being transferred. */
  private long fileSize;
  /** Number of bytes transfered thus far for current file. */
  private long fileBytesDone;

  // Variables populated from configPath parsing.
  private String configPath;
  private String minJava;
  private String resourceFile;
  private String baseDir;
  private String remotePath;
  /**
   * Never reset between files: once a mirror fails, it is skipped for all later files too.
   */
  private int mirrorIndex;
  private ArrayList mirrors;
  private ArrayList localEntries;
  private ArrayList remoteEntries;
  private ArrayList newEntries;
  private ArrayList changedEntries;
  private ArrayList upToDate;
  private ArrayList downloadedFiles;

  public static final void main(String args[]) {
    if (args.length < 1) {
      System.out.println(
      	  "Usage: java Update propertyFile\n"
        + "Example: java Update biplanes.cfg");
      System.exit(-1);
    }
    Update update = new Update();
    update.loadConfig(args[0]);
    update.run();
  }

  /**
   * Constructor.
   */
  public Update() {
    super("Update Manager");

    // Create some data structures we will use...
    mirrors          = new ArrayList();
    localEntries     = new ArrayList();
    remoteEntries    = new ArrayList();
    newEntries       = new ArrayList();
    changedEntries   = new ArrayList();
    upToDate         = new ArrayList();
    downloadedFiles  = new ArrayList();

    totalBar = new JProgressBar(0, 100);
    totalBar.setValue(0);
    totalBar.setStringPainted(true);
    totalBar.setForeground(Color.blue);

    fileBar = new JProgressBar(0, 100);
    fileBar.setValue(0);
    fileBar.setStringPainted(true);
    fileBar.setForeground(new Color(0, 128, 0));

    logArea = new JTextArea(5, 20);
    logArea.setEditable(false);
    JScrollPane scrollPane = new JScrollPane(logArea);
    
    GridBagLayout gridbag = new GridBagLayout();

    JPanel contentPane = new JPanel();
    contentPane.setLayout(gridbag);
    this.setContentPane(contentPane);

    GridBagConstraints c = new GridBagConstraints();
    int count = 0;
    c.gridx = 0;
    c.insets = new Insets(5, 5, 5, 5);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridy = count++;
    c.weightx = 1;
    c.weighty = 0;
    c.ipadx = 0;
    c.ipady = 8;
    gridbag.setConstraints(totalBar, c);
    contentPane.add(totalBar);

    c.gridy = count++;
    gridbag.setConstraints(fileBar, c);
    contentPane.add(fileBar);

    c.fill = GridBagConstraints.BOTH;
    c.gridy = count++;
    c.weightx = 1;
    c.weighty = 1;
    c.ipadx = 0;
    c.ipady = 0;
    gridbag.setConstraints(scrollPane, c);
	  contentPane.add(scrollPane);

    addWindowListener(new ExitOnClose(this));

    // Set window size and position it in the center of the screen.
    this.pack();
    this.setSize(560, 420);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		this.setLocation(screenSize.width / 2 - 280, screenSize.height / 2 - 210);
    this.show();
  }

  /**
   *  Load config from file specified in propertyFile into object.
   *
   *  @param  propertyFile  Filename to find properties in.
   */
  private void loadConfig(String propertyFile) {
    this.configPath = propertyFile;
    this.properties = new Properties();
    try
    {
      // On failure showError exits the process, so the code below only runs with loaded
      // properties.
      FileInputStream propFileStream = new FileInputStream(propertyFile);
      properties.load(propFileStream);
      propFileStream.close();
    }
    catch (IOException e) {
      this.showError("Failed to load config file: " + propertyFile);
    }

    resourceFile = properties.getProperty("resourceFile");
    // The default "1" passes any Java version.
    minJava  = properties.getProperty("minJava", "1");
    // The working directory, not the folder of the config file; every local path is built by
    // appending to it, hence the trailing separator.
    baseDir = System.getProperty("user.dir");
    if (! baseDir.endsWith(File.separator)) {
      baseDir = baseDir + File.separator;
    }
    remotePath  = properties.getProperty("pathRemote");
  }

  /**
   * Main loop for this class.
   */
  private void run() {
    // Before we start anything, check important things...
    checkJavaVersion(minJava);

    // Load data structures from properties.
    loadMirrors();

    // Load the local resource file to get the local file list.
    this.loadEntries(this.localEntries, this.resourceFile);
    // The list is fetched as resourceFile + ".download" and registered in downloadedFiles, so the
    // local list is replaced only in the rename pass. With size -1 the size check is skipped.
    this.download(this.resourceFile);

    // Diff local and remote files to download.
    totalSize = 0;
    this.loadEntries(this.remoteEntries, this.resourceFile + ".download");
    for (int i = 0; i < this.localEntries.size(); i++) {
      FileEntry local = (FileEntry)this.localEntries.get(i);
      boolean found = false;
      for (int j = 0; j < this.remoteEntries.size(); j++) {
        FileEntry remote = (FileEntry)this.remoteEntries.get(j);
        if (local.name.equals(remote.name)) {
          // Any difference in stamp counts as changed, older remote stamps included.
          if (local.stamp == remote.stamp) {
            // Resource in sync, no download needed.
            upToDate.add(local);
          }
          else {
            // Resource out of sync, download!
            changedEntries.add(remote);
          }
          // Removing while iterating is fine only because break follows at once; what stays in
          // remoteEntries is remote-only.
          this.remoteEntries.remove(j);
          found = true;
          break;
        }
      }
      if (!found) {
        // Local-only entries are neither downloaded nor added to upToDate, so their jars drop out
        // of the classpath.
        newEntries.add(local);
      }
    }
    // Whatever entries are left in this.remoteEntries at this point are new
    // and need to be downloaded.
    for (int i = 0; i < this.remoteEntries.size(); i++) {
      FileEntry remote = (FileEntry)this.remoteEntries.get(i);
      changedEntries.add(remote);
    }

    // Get total size of all the files we need to download.
    totalSize = 0;
    for (int i = 0; i < changedEntries.size(); i++) {
      FileEntry entry = (FileEntry)changedEntries.get(i);
      totalSize += entry.size;
    }

    // Download all the files we need to get.
    for (int i = 0; i < changedEntries.size(); i++) {
      FileEntry entry = (FileEntry)changedEntries.get(i);
      this.download(entry.name, entry.size);
      upToDate.add(entry);
    }

    log("\nDownload complete.\n\n");

    // Move the downloaded files into place only after all downloads have
    // completed.

    log("Writing new files...\n");

    // In reverse, the resource list, registered first, is renamed last, after every other file is
    // already in place.
    for (int i = downloadedFiles.size() - 1; i >= 0; i--) {
      String oldName = downloadedFiles.get(i).toString();
      // "/game/a.jar.download" becomes "/game/a.jar".
      String newName = oldName.substring(0, oldName.length()
                       - ".download".length());
      log("       " + oldName + " -> " + newName + " ...");
      File oldFile = new File(oldName);
      File newFile = new File(newName);
      // The old file is deleted first because File.renameTo can fail when the target exists on
      // some platforms.
      if (newFile.exists()) {
        if (!newFile.delete()) {
          this.showError("Failed to remove old resource: " + newName);
        }
      }
      if (oldFile.renameTo(newFile)) {
        log("Done.\n");
      }
      else {
        log("ERROR\n");
        this.showError("Failed to rename " + oldName + " to " + newName);
      }
    }

    log("Finished writing new files.\n");

    // Redefine classpath property with any jar that is in upToDate list.
    String classpath = "";
    // Each jar gets its full path plus path.separator, e.g. "/game/a.jar:/game/b.jar:" on Unix,
    // trailing separator included.
    for (int i = 0; i < upToDate.size(); i++) {
      FileEntry entry = (FileEntry)upToDate.get(i);
      if (entry.name.endsWith(".jar")) {
        classpath += this.baseDir + entry.name +
                     System.getProperty("path.separator");
      }
    }
    properties.setProperty("classpath", classpath);

    // Write the properties back out to the propertyFile.
    try
    {
      FileOutputStream propFileStream =
        new FileOutputStream(this.configPath);
      // store rewrites the whole file from memory; comments and key order from the original file
      // are not kept.
      properties.store(propFileStream, null);
      propFileStream.close();
    }
    catch (IOException e) {
      this.showError("Failed to write new propertyFile");
    }

    log("\nUpdate complete.\n\n");

    System.exit(0);
  }

  /**
   *  Updates status area with a new log message.
   *
   *  @param  msg   Message to log.
   */
  private void log(String msg) {
    logArea.append(msg);
    // Moving the caret to the end keeps the newest text in view.
    logArea.setCaretPosition(logArea.getDocument().getLength());
  }

  /**
   *  Splits the remote path string into the mirror list.
   */
  private void loadMirrors() {
    // Sets the read timeout, 10000 ms, for every URL connection this JVM opens afterwards.
    System.getProperties().setProperty(
      "sun.net.client.defaultReadTimeout", "10000");
    // Each mirror is joined to file names with no separator, so it must end with "/".
    StringTokenizer st = new StringTokenizer(remotePath, ";");
    while (st.hasMoreTokens()) {
      mirrors.add(st.nextToken());
    }
  }

  /**
   * Download a remote file.
   *
   * @param  filename  Name of the file on the mirrors and locally.
   */
  private void download(String filename) {
    download(filename, -1);
  }

  private void download(String filename, long sizeToDownload) {
    // Try downloading the file from each mirror until it succeeds once.
    while (this.mirrorIndex < this.mirrors.size()) {
      String mirror = (String)this.mirrors.get(this.mirrorIndex);
      HttpURLConnection connection = null;
      BufferedInputStream bis = null;
      FileOutputStream fos = null;
      try {
        log(filename + ":\n       " + "Connecting to " + mirror + "...");
        URL url = new URL(mirror + filename);
        connection =
          (HttpURLConnection)url.openConnection();
        connection.setUseCaches(false);
        InputStream is = connection.getInputStream();
        bis = new BufferedInputStream(is);
        if (filename.equals("Master.jar")) {
          // Written beside the old Master.jar, which is overwritten only
          // once this download is whole.
          fos = new FileOutputStream(baseDir + filename + ".download");
        }
        else {
          fos = new FileOutputStream(baseDir + filename + ".download");
          // A retry from another mirror must not register the file twice.
          if (!downloadedFiles.contains(baseDir + filename + ".download")) {
            downloadedFiles.add(baseDir + filename + ".download");
          }
        }
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        // getContentLength returns -1 when the length is unknown or does not fit an int, which
        // fails any check against a known size.
        fileSize = connection.getContentLength();
        fileBytesDone = 0;
        log("Done.\n       Downloading " + this.formatBytes(fileSize) + "...");
        // Thrown into the catch below so the next mirror is tried; the .download file has already
        // been created.
        if (sizeToDownload != -1 && fileSize != sizeToDownload) {
          log("Size mismatch!");
          throw(new Exception());
        }
        int b;
        long lastUpdate = 0;
        while ((b = bis.read()) != -1) {
          bos.write(b);
          this.fileBytesDone++;
          this.totalBytesDone++;
          if (System.currentTimeMillis() - lastUpdate > 5) {
            updateProgress(filename);
            lastUpdate = System.currentTimeMillis();
          }
        }
        // Final  update.
        updateProgress(filename);
        log("Done.\n");
        bos.flush();
        connection.disconnect();
        bis.close();
        bos.close();
        fos.close();
        // Master.jar never enters downloadedFiles, so it is copied into place here rather than in
        // the rename pass.
        if (filename.equals("Master.jar")) {
          FileInputStream whole =
            new FileInputStream(baseDir + filename + ".download");
          FileOutputStream jar = new FileOutputStream(baseDir + filename);
          byte[] buffer = new byte[8192];
          for (int n; (n = whole.read(buffer)) > 0;) {
            jar.write(buffer, 0, n);
          }
          whole.close();
          jar.close();
          new File(baseDir + filename + ".download").delete();
        }
        // Leaves mirrorIndex on the working mirror, so the next file starts there.
        break;
      }
      catch(Exception e) {
        log(
          "\nERROR transferring " + filename + " from " + mirror + "\n");
        // Release this mirror's file and connection before the next one.
        try {
          if (bis != null) {
            bis.close();
          }
          if (fos != null) {
            fos.close();
          }
        }
        catch (IOException closing) {
        }
        if (connection != null) {
          connection.disconnect();
        }
      }
      this.mirrorIndex++;
    }
    // Also true when no mirrors are configured, since the loop never runs and 0 equals 0.
    if (this.mirrorIndex == this.mirrors.size()) {
      this.showError("Resource transfer error: " + filename);
    }
  }

  /**
   *  Reads FileEntry lines from a file under baseDir into the given list.
   */
  private void loadEntries(ArrayList list, String filename) {
    FileReader fr;
    try {
      fr = new FileReader(this.baseDir + filename);
      BufferedReader br = new BufferedReader(fr);
      String line; 
      while( (line = br.readLine()) != null) {
        StringTokenizer st = new StringTokenizer(line, " ");
        // Each line is "name size stamp"; shorter lines are skipped and extra tokens ignored, so
        // names cannot contain spaces.
        if (st.countTokens() < 3) {
          continue;
        }
        String name = st.nextToken();
        // Names such as "../x" that resolve outside baseDir are dropped.
        if (!isInsideBaseDir(name)) {
          continue;
        }
        long size = Long.parseLong(st.nextToken());
        long stamp = Long.parseLong(st.nextToken());
        list.add(new FileEntry(name, size, stamp));
      }
      br.close();
      fr.close();
    }
    catch (FileNotFoundException e) {
    }
    catch (IOException e) {
    }
  }

  /**
   *  Checks that a resource name resolves to a location under baseDir.
   */
  private boolean isInsideBaseDir(String name) {
    try {
      String base = new File(this.baseDir).getCanonicalPath();
      // The trailing separator stops "/game" from matching "/gameX/...".
      if (!base.endsWith(File.separator)) {
        base = base + File.separator;
      }
      String target = new File(this.baseDir + name).getCanonicalPath();
      return target.startsWith(base);
    }
    catch (IOException e) {
      return false;
    }
  }

  /** 
   *  Updates the status window while file transfers are going on.
   */
  private void updateProgress(String filename) {
    // Update progress bars.
    fileBar.setString(filename + " ("
		  + this.formatProgress(this.fileBytesDone, this.fileSize) + ")");
    if (this.fileSize > 0) {
      // 512 of 2048 bytes gives 25; the guard skips unknown (-1) or zero sizes.
      fileBar.setValue((int)(this.fileBytesDone * 100 / this.fileSize));
    }
    totalBar.setString("Total ("
		  + this.formatProgress(this.totalBytesDone, this.totalSize) + ")");
    if (this.totalSize > 0) {
      totalBar.setValue((int)(this.totalBytesDone * 100 / this.totalSize));
    }
  }

  ///////////////////////////////
  // -={ checkers }=-
  ///////////////////////////////

  private void checkJavaVersion(String minimum) {
    String version = System.getProperty("java.version");
    // Compared number by number (1.4.2_03, 17.0.2), a missing one counting
    // as 0, so any later version passes.
    StringTokenizer have = new StringTokenizer(version, "._-+");
    StringTokenizer want = new StringTokenizer(minimum, "._-+");
    int difference = 0;
    // Stops at the first differing part or when the minimum runs out; 1.4.2_03 against 1.5 gives
    // 4-5 and fails, 17.0.2 against 1.4 gives 17-1 and passes.
    while (difference == 0 && want.hasMoreTokens()) {
      difference = versionPart(have) - versionPart(want);
    }
    if (difference < 0) {
      // Shows the window so the dialog is not left without a visible owner.
      this.show();
      JOptionPane.showMessageDialog(null,
        "You need Java " + minimum + "+ to play this game.\n\n"
        + "Pressing OK will launch a browser window\n"
        + "to Sun's site where you can download the\n"
        + "latest version of Java.",
        "Java Requirement Error", JOptionPane.ERROR_MESSAGE);
      try
      {
        BrowserLauncher.openURL("http://java.sun.com/webapps/getjava/BrowserCheck");
      }
      catch (Exception e)
      {
        this.showError(
  	  	  "Failed to launch browser window.\n"
          + "Please manually navigate to:\n"
          + "\n"
          + "http://java.sun.com/webapps/getjava/BrowserCheck\n");
      }
      System.exit(-1);
    }
  }

  /**
   *  The next number of a version, 0 when there is none or it is not a
   *  number (as the "ea" of 17-ea).
   */
  private int versionPart(StringTokenizer parts) {
    try {
      return parts.hasMoreTokens() ? Integer.parseInt(parts.nextToken()) : 0;
    }
    catch (NumberFormatException e) {
      return 0;
    }
  }

  ///////////////////////////////
  // -={ formatting }=-
  ///////////////////////////////

  private String formatCount(long value) {
    return this.formatAmount(value, value);
  }

  private String formatAmount(long value, long determiningValue) {
    // The unit follows determiningValue so both sides of a progress string share it; 512000 of
    // 2097152 shows "0.4/2.0 MB", floored to one decimal.
    if (determiningValue >= 1024 * 1024) {
      return String.valueOf(
        Math.floor((double)value / 1024 / 1024 * 10) / 10);
    }
    else if (determiningValue >= 1024) {
      return String.valueOf(
          Math.floor((double)value / 1024 * 10) / 10);
    }
    else {
      return String.valueOf(value);
    }
  }

  private String unitFor(long value) {
    if (value >= 1024 * 1024) {
      return "MB";
    }
    else if (value >= 1024) {
      return "KB";
    }
    else {
      return "Bytes";
    }
  }

  private String formatBytes(long value) {
    return this.formatCount(value) + " " + this.unitFor(value);
  }

  private String formatProgress(long numerator, long denominator) {
    return this.formatAmount(numerator, denominator)
           + "/"
           + this.formatBytes(denominator);
  }

  private void showError(String message) {
    JOptionPane.showMessageDialog(this, message, "Fatal Error",
                                  JOptionPane.ERROR_MESSAGE);
    // Every caller stops here; the process exits with -1 once the dialog is closed.
    System.exit(-1);
  }
}
