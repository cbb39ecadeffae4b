/**
 *  Represents the pieces of data needed to describe a file in the game:
 *  filename, size, timestamp.
 */
public class FileEntry {
  String name;
  long size;
  long stamp;

  /**
   * Stores the values as given, with no checks on any field.
   */
  public FileEntry(String name, long size, long stamp) {
    this.name  = name;
    this.size  = size;
    this.stamp = stamp;
  }
}
