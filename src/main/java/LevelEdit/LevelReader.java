package LevelEdit;

import Comm.Buffer;

import Game.LevelManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.CRC32;
import java.util.zip.Checksum;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * LevelReader provides utility methods for reading / parsing level files.
 * The level data is laid out as follows.
 * <pre>
 *
 *  -> Level name (14 bytes): 14 chars
 *  -> Screen width (2 bytes) : 2 bytes
 *  -> Screen height (2 bytes) : 2 bytes
 *  -> Base scale multiplicative factor * 10 (short): 2 bytes
 *  -> Background color
 *  -> num object initializers (short): 2 bytes
 *  -> object initializers: x bytes
 *  -> num level objects (short): 2 bytes
 *  -> level object data: x bytes
 *
 * </pre>
 */

public final class LevelReader {

  /**
   * CRC generator.
   */

  static final Checksum crc = new CRC32();


  /**
   * Loads the specified level file from disk.
   * If the level file cannot be found, an error message is printed to
   * System.out and null is returned.  If the file holds no level data,
   * an error message is printed to System.err and null is returned.
   * @param L the level manager the stage is created for (may be null)
   */

  public static final Game.Stage.StageRunner loadLevel
      (LevelEdit       editor,
       LevelManager    L,
       Game.GLRenderer renderer,
       File            file)
        throws IOException {

    // A missing file is reported on System.out and yields null before any editor state is
    // touched.
    if (!file.exists()) {
      System.out.println
        ("LevelReader cannot find level file '" + file.getAbsolutePath() + "' !");
      return null;
    }

    // From here on previous stage resources are released, even if the archive later proves to
    // hold no level data.
    Game.Stage.StageRunner.releaseResources(renderer);

    if (editor != null) {
      editor.clearTextures();
    }

    File levelFile = null;
    int version = -1;

    // Extract each zip entry into a temporary file
    ZipInputStream zis = new ZipInputStream(new FileInputStream(file));
    ZipEntry ze = null;

    File tempFile = null;

    byte[] buffer = new byte[1024];

    // Entries are matched by name prefix, so the "level_" test must come before the broader "t"
    // and "v" tests; any other entry is skipped.
    while ((ze = zis.getNextEntry()) != null) {
      String name = ze.getName();

      // Level description
      if (name.startsWith("level_")) {
        tempFile = extractTempFile(zis, buffer, "Altitude", ".level_data");
        levelFile = tempFile;
        continue;
      }

      // Texture.  Contains a numeric ID
      else if (name.startsWith("t")) {
        // The texture ID is the text between the leading "t" and the first underscore, for example
        // "t12_" gives "12"; a name without an underscore throws here.
        String textureID = name.substring
          ("t".length(), name.indexOf("_"));
        tempFile = extractTempFile(zis, buffer, "Altitude", ".texture_data");
        Game.Stage.StageRunner.cacheFile(textureID, tempFile);

        if (editor != null) {
          editor.registerTexture(Integer.decode(textureID), tempFile);
        }

        continue;
      }

      // Version
      else if (name.startsWith("v")) {
        // Version is parsed from names like "v1_" but is not otherwise used when parsing.
        version = Integer.parseInt
          (name.substring("v".length(),
                          name.indexOf("_")));
        continue;
      }
    }

    zis.close();

    // If several level entries exist, the last one extracted wins; none at all means the archive
    // is rejected.
    if (levelFile == null) {
      System.err.println("Invalid level file: " + file);
      return null;
    }

    if (renderer != null) {
      Game.Stage.StageRunner.loadCachedFiles
        (renderer);
    }

    // Read the level
    Buffer buf = new Buffer(readFile(levelFile));
    // The extracted level data is removed as soon as it is in memory; texture temp files stay
    // cached.
    levelFile.delete();

    Game.Stage.StageRunner stage = parseLevelForEditor(buf, L, editor);

    // Stage resources
    if (L != null && L.engine.isServer()) {
      // This keeps the raw bytes of the whole zip archive, not just the extracted level entry.
      stage.rawData = readFile(file);
    }

    return stage;
  }


  /**
   * Writes data to a temporary file and returns it.
   */

  public static final File extractTempFile
    (ZipInputStream zis, byte[] buffer, String prefix, String suffix)
      throws IOException {

    // Temp files are also scheduled for deletion when the JVM exits.
    File tempFile = File.createTempFile(prefix, suffix);
    tempFile.deleteOnExit();

    OutputStream fos = new FileOutputStream(tempFile);
    int read = 0;

    // Reading stops at the end of the current zip entry, so each call copies exactly one entry.
    while ((read = zis.read(buffer)) > 0) {
      fos.write(buffer, 0, read);
    }

    fos.close();

    return tempFile;
  }


  /**
   * Reads the specified file and returns its byte contents.
   */

  public static final byte[] readFile(File file) throws IOException {
    if (!file.exists()) {
      return null;
    }

    // Read the file contents
    InputStream fin = new FileInputStream(file);
    long fileLen = file.length();

    if (ClassRegistry.verbose) {
      System.out.println
        ("Reading level file " + file.getName() + " (" + fileLen + " bytes)");
    }

    // Byte arrays are indexed by int, so longer files cannot be held in one array.
    if (fileLen > Integer.MAX_VALUE) {
      System.out.println("LevelReader [Error] :: File is too large!");
      return null;
    }

    // Read the file data
    byte[] data = new byte[(int)fileLen];
    int offset = 0;
    int numRead = 0;

    // read may return fewer bytes than asked; loop until the array is full or the stream ends.
    while ((offset < data.length)
           && ((numRead = fin.read(data, offset, data.length - offset))
               >= 0)) {
      offset += numRead;
    }

    if (offset < data.length) {
      throw new IOException
        ("Could not completely read file " + file.getName());
    }

    fin.close();

    return data;
  }


  /**
   * Calculates a checksum for the specified data.
   */

  public static final long checksum(byte[] data) {
    if (data == null) {
      return 0;
    }

    // The shared CRC instance is reset per call, so concurrent callers would corrupt each other's
    // results.
    crc.reset();
    crc.update(data, 0, data.length);
    return crc.getValue();
  }


  /**
   * Calculates a checksum for the specified file.
   */

  public static final long fileChecksum(File file) {
    if (file == null) {
      return 0;
    }

    crc.reset();

    try {
      InputStream fin = new FileInputStream(file);
      int b = 0;

      // Feeds one byte at a time; on a read error the checksum of the bytes read so far is
      // returned.
      while ( (b = fin.read()) != -1) {
        crc.update(b);
      }

      fin.close();
    }

    catch (Exception ex) {
      ex.printStackTrace();
    }

    return crc.getValue();
  }


  /**
   * Reads and parses the specified level data file.
   */

  public static final Game.Stage.StageRunner readLevel
    (LevelManager L, File F) throws IOException {

    return parseLevelForEditor(new Buffer(readFile(F)), L, null);
  }


  /**
   * Parses the level file represented by the specified buffer.
   */

  public static final Game.Stage.StageRunner parseLevel
    (Buffer buf, LevelManager L) {

    return parseLevelForEditor(buf, L, null);
  }


  /**
   * Parses the level file represented by the specified buffer.
   */

  protected static final Game.Stage.StageRunner parseLevelForEditor
    (Buffer buf, LevelManager L, LevelEdit editor) {

    // Fields must be read in exactly the order LevelWriter.encodeLevel writes them.
    Game.Stage.StageRunner levelImage = new Game.Stage.StageRunner(L);

    levelImage.levelName = buf.getString(14).trim();
    levelImage.screenWidth = buf.getIntOffset(2);
    levelImage.screenHeight = buf.getIntOffset(2);
    // The stored value is ten times the multiplier, so 15 decodes to 1.5.
    levelImage.rewardScale = buf.getIntOffset(2) / 10.0d;
    levelImage.background = Game.Color2.fromBytes(buf);

    // Configure the editor
    if (editor != null) {
      editor.levelName = levelImage.levelName;
      editor.setLevelSize
        (levelImage.screenWidth, levelImage.screenHeight);
      editor.gravity = levelImage.scale;
      editor.respawnTime = levelImage.rewardScale;
      editor.backgroundColor = levelImage.background.toAwt();

      editor.entities.clear();
      editor.levelObjects.clear();
    }

    // Entities and level objects are collected into one list
    ArrayList tempList = new ArrayList(100);

    // Read the stage objects
    int count = buf.getIntOffset(2);

    for (int c = 0; c < count; c++) {
      Game.Stage.PointStage obj = LevelEntity.fromBytes(buf, L);
      tempList.add(obj);

      if (editor != null) {
        editor.entities.add
          (new LevelEntity(editor, obj));
      }
    }

    // Read the level objects
    count = buf.getIntOffset(2);
    for (int c = 0; c < count; c++) {
      LevelObject lo = LevelObject.fromBytes(buf, L);
      tempList.add(lo.getStageObject());

      if (editor != null) {
        editor.levelObjects.add(lo);
      }
    }

    levelImage.objects = new Game.Stage.StageObject[tempList.size()];
    tempList.toArray(levelImage.objects);

    if (editor != null) {
      editor.setCurrentIndex(0);
      editor.refreshSpecialList(true);
    }

    return levelImage;
  }
}
