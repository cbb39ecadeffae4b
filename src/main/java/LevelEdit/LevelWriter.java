package LevelEdit;

import Comm.Buffer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Iterator;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * LevelWriter provides utility methods for writing levels to disk.
 */

public final class LevelWriter {

  /**
   * A temporary buffer used to copy data into zip entries.
   */

  private static byte buffer[] =      new byte[1024];


  /**
   * Constructs the level file and compresses it.
   */

  public static final boolean saveLevel
    (LevelEdit editor, Buffer buf, File file) throws IOException {

    // Write level
    final ZipOutputStream zos =       new ZipOutputStream(new FileOutputStream(file));
    zos.setLevel(Deflater.BEST_COMPRESSION);

    // Encode the level
    buf.clear();
    encodeLevel(editor, buf);
    buf.flip();

    // Write the files into a version-specified format
    writeEntry(zos, "v1_", new ByteArrayInputStream(new byte[0]));
    writeEntry(zos, "level_", new ByteArrayInputStream
               (buf.getData(), buf.position(), buf.getLength()));

    Object key = null;
    Iterator it = editor.textureRegistry.keySet().iterator();
    Resource.SpriteImage sc = null;

    // Store the textures of the level's resources
    while (it.hasNext()) {
      key = it.next();

      // Skip resources without a texture
      if ( (sc = editor.getTextureImage(key)) == null) {
        continue;
      }

      // The name pattern "t<id>_" is what LevelReader parses back to a texture ID.
      writeEntry(zos, "t" + sc.getIdString() + "_", new FileInputStream(editor.getTextureFile(key)));
    }

    zos.close();

    // Copy the file to the target destination
    String location = Game.GameConfig.mapsDir + editor.levelName;

    // The level name is part of the target path, so the canonical target must lie under the level
    // folder; names such as "../x" are refused.
    if (!isInLevelFolder(new File(location))) {
      throw new IOException("Invalid level name: " + editor.levelName);
    }

    copyFile(file, location);

    return true;
  }


  /**
   * Checks whether the specified file lies within the level folder.
   */

  private static boolean isInLevelFolder(File target) throws IOException {
    // Appending a name and taking its parent gives the level folder even when the configured path
    // lacks a trailing separator.
    File base = new File(Game.GameConfig.mapsDir + "_")
      .getAbsoluteFile().getParentFile().getCanonicalFile();

    for (File p = target.getCanonicalFile().getParentFile();
         p != null; p = p.getParentFile()) {
      if (p.equals(base)) {
        return true;
      }
    }

    return false;
  }


  /**
   * Convenience method for cycling data through a zip output stream.
   */

  public static final void writeEntry(ZipOutputStream zos, String entryName, InputStream istream)
    throws IOException {

    zos.putNextEntry(new ZipEntry(entryName));

    int len;

    // The input stream is closed after copying, even when it fails, so callers pass ownership
    // of it.
    try {
      while ((len = istream.read(buffer)) > 0) {
        zos.write(buffer, 0, len);
      }

      zos.closeEntry();
    }

    finally {
      istream.close();
    }
  }


  /**
   * Encodes the level information represented by the specifed input.
   */

  public static final void encodeLevel(LevelEdit editor, Buffer buf) {

    // Field order and widths must match LevelReader.parseLevelForEditor.
    buf.putPaddedString
      (editor.levelName, 14);

    // Screen Width
    buf.putLongOffset
      (editor.levelWidth, 2);

    // Screen Height
    buf.putLongOffset
      (editor.levelHeight, 2);

    // Base Scale Multiplier
    buf.putLongOffset
      ((int)(editor.respawnTime * 10d), 2);

    // Background Color
    new Game.Color2
      (editor.backgroundColor).write(buf);

    // Create and add the level contents
    LevelEntity lu;
    LevelObject go;

    // Output level units
    buf.putLongOffset
      (editor.entities.size(), 2);

    for (int c = 0; c < editor.entities.size(); c++) {
      lu =
        (LevelEntity)editor.entities.get(c);

      lu.writeTo(buf);
    }

    // Output level objects (may be empty)
    buf.putLongOffset
      (editor.levelObjects.size(), 2);

    for (int c = 0; c < editor.levelObjects.size(); c++) {
      go =
        (LevelObject)editor.levelObjects.get(c);

      go.writeTo(buf);
    }
  }


  /**
   * Writes a buffer to a level file on disk.
   */

  public static final void writeLevelFile(Buffer buf, String fileName)
    throws IOException {

    if (ClassRegistry.verbose) {
      System.out.println
        ("Writing level file " + fileName + " (" + buf.getLength() + " bytes)");
    }

    File outputFile = new File(fileName);
    outputFile.getParentFile().mkdirs();

    WritableByteChannel wbc =
      new FileOutputStream(outputFile).getChannel();

    wbc.write(buf.toNio());
    wbc.close();
  }


  /**
   * Copies the specified file to the new destination.
   */

  public static final void copyFile(File fromFile, String location)
    throws IOException {

    if (ClassRegistry.verbose) {
      System.out.println
        ("Copying: " + fromFile + "\n"
           + "     To: " + location);
    }

    File toFile = new File(location);

    // Same file
    if (fromFile.equals(toFile)) {
      return;
    }

    toFile.getParentFile().mkdirs();

    FileChannel from = new FileInputStream(fromFile).getChannel();
    FileChannel to = new FileOutputStream(toFile).getChannel();

    to.transferFrom(from, 0, from.size());

    from.close();
    to.close();
  }
}
