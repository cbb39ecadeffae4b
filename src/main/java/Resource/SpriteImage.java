package Resource;

import LevelEdit.LevelEdit;

/**
* The SpriteImage class is a simple wrapper around integer identifiers to the
* OpenGL textures. This is used to allow the data to be changed
* at any time.
*/
public class SpriteImage {

  private int id;
  /**
   * Zero means no texture; glGenTextures never returns 0, and isValid relies on that.
   */
  private int name; //This is only for JOGL
  private double width;
  private double height;
  
  protected SpriteImage(int name, int width, int height) {
    this.name = name;
    this.width = width;
    this.height = height;
  }

  protected final void setName(int name) {
    this.name = name;
  }

  /**
   * The name is taken from the id only while LevelEdit is active; width and height stay 0.
   */
  public SpriteImage(int id) {
    this.id = id;
    if (LevelEdit.isRunning()) {
      this.name = this.id;
    }
    else {
      this.name = 0;
    }
  }

  public final boolean isValid() {
    return name != 0;
  }

  public final String getIdString() {
    return String.valueOf(id);
  }

  public final int getName() {
    return name;
  }

  public final double getWidth() {
    return width;
  }

  public final double getHeight() {
    return height;
  }
}
