/*
 * Loads images from URLs into OpenGL textures through JOGL and caches each resulting SpriteImage
 * under a string key, which is the URL's external form when loaded by URL. createTexture pads the
 * image to power-of-two sides, copies it into a direct byte buffer and uploads it with the GL
 * given to the constructor. Two maps are kept in step: key to texture and texture to key.
 * deleteTexture and deleteAll release GL names, while moveTo reloads every texture into another
 * manager and rebinds the same SpriteImage objects to the new names, so callers holding them keep
 * working.
 */
package Resource;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.imageio.ImageIO;

import net.java.games.jogl.GL;
import net.java.games.jogl.GLU;

/**
* The TextureManager class is an interface for loading textures using JOGL.
*/
public class TextureManager {

  /**
   * textures maps key to SpriteImage and names maps it back; createTexture and deleteTexture
   * update both together, so either can find the other's entry.
   */
  private HashMap textures = new HashMap();
  private HashMap names = new HashMap();
  private GL gl;
  private GLU glu;
  private ColorModel rgbaModel, rgbModel;
  /**
   * Static, so it counts textures across all manager instances: up once per generated ID, down
   * once per delete.
   */
  private static int textureCount;

  /**
  * Creates a new texture manager.
  * @param gl The GL object to use for texture loading.
  * @param glu Additional GL tools.
  */
  public TextureManager(GL gl, GLU glu) {
    this.gl = gl;
    this.glu = glu;
    // The RGBA model uses 4 non-premultiplied bytes per pixel and the RGB model 3, matching the
    // interleaved rasters built in toByteBuffer.
    this.rgbaModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), new int[] { 8, 8, 8, 8 }, true, false, Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
    this.rgbModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), new int[] { 8, 8, 8, 0 }, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
  }

  /**
  * Generates a new texture ID.
  * @return The texture ID.
  */
  private int generateTextureId() {
    int[] ids = new int[1];
    gl.glGenTextures(1, ids);
    textureCount += 1;
    return ids[0];
  }

  /**
  * Deletes a texture.
  * @param tex The texture to delete.
  */
  public final void deleteTexture(SpriteImage tex) {
    gl.glDeleteTextures(1, new int[] {tex.getName()});
    textureCount -= 1;
    // The key must be read before tex leaves names, since it is the only way to find the textures
    // entry to remove.
    Object key = names.get(tex);
    names.remove(tex);
    textures.remove(key);
  }

  /**
  * Deletes all textures from the manager.
  */
  public final void deleteAll() {
    // Copied into an array first because deleteTexture removes from textures while the loop runs.
    SpriteImage tex[] = new SpriteImage[textures.values().size()];
    textures.values().toArray(tex);
    for (int i = 0; i < tex.length; i++)
      deleteTexture(tex[i]);
  }

  /**
  * Moves all textures to another TextureManager object.
  * @param dest The TextureManager to move the textures to.
  */
  public final void moveTo(TextureManager dest) {
    // A copy, because deleteTexture removes from textures while this loops.
    Iterator i = new ArrayList(textures.values()).iterator();
    SpriteImage tex;
    String org;
    while (i.hasNext()) {
      tex = (SpriteImage) i.next();
      // The key is parsed as a URL; a key passed directly to createTexture that is not a URL
      // throws here, is skipped, and is only released by the final deleteAll.
      org = (String) names.get(tex);
      try {
        // The texture is loaded again by dest; this manager's copy is deleted while tex still
        // holds its name, then tex takes the new name in place of dest's fresh object.
        SpriteImage moved = dest.loadTexture(new URL(org));
        deleteTexture(tex);
        tex.setName(moved.getName());
        dest.names.remove(moved);
        dest.textures.put(org, tex);
        dest.names.put(tex, org);
      }
      catch (MalformedURLException e) { e.printStackTrace(); }
    }
    // Releases whatever is still in this manager, such as textures whose key could not be parsed.
    deleteAll();
  }

  public final SpriteImage loadTexture(URL path) {
    return createTextureFromUrl(path, GL.GL_TEXTURE_2D, GL.GL_RGBA, GL.GL_LINEAR, GL.GL_LINEAR, GL.GL_MODULATE, true, false);
  }

  private SpriteImage createTextureFromUrl(URL path, int target, int dstPixelFormat, int minFilter, int magFilter, int applyMode, boolean invert, boolean genMipMaps) {
    BufferedImage bufferedImage = readImage(path);
    if (bufferedImage == null)
      return null;
    return createTexture(path.toExternalForm(), bufferedImage, target, dstPixelFormat, minFilter, magFilter, applyMode, invert, genMipMaps);

  }

  public final SpriteImage createTexture(String key, BufferedImage bufferedImage, int target, int dstPixelFormat, int minFilter, int magFilter, int applyMode, boolean invert, boolean genMipmap) {
    // A cache hit returns the first texture made for this key, ignoring every parameter of this
    // call.
    SpriteImage texture = (SpriteImage) textures.get(key);
    if (texture != null)
      return texture;
    int srcPixelFormat = 0;
    int textureID = generateTextureId();
    gl.glBindTexture(target, textureID);
    // Sides are padded, e.g. a 100x60 image gives 128x64; the SpriteImage stores these padded
    // sizes, not the image's own.
    int width = nextPowerOfTwo(bufferedImage.getWidth());
    int height = nextPowerOfTwo(bufferedImage.getHeight());
    ByteBuffer imageBuffer = null;
    if (bufferedImage.getColorModel().hasAlpha()) {
      srcPixelFormat = GL.GL_RGBA;
    }
    else {
      srcPixelFormat = GL.GL_RGB;
    }
    imageBuffer = toByteBuffer(bufferedImage);
    // invert picks the wrap mode: true repeats the texture, false clamps it; loadTexture passes
    // true.
    int wrapMode = invert ? GL.GL_REPEAT : GL.GL_CLAMP;
    if (target == GL.GL_TEXTURE_2D) {
      gl.glTexParameteri(target, GL.GL_TEXTURE_WRAP_S, wrapMode);
      gl.glTexParameteri(target, GL.GL_TEXTURE_WRAP_T, wrapMode);
      gl.glTexParameteri(target, GL.GL_TEXTURE_MIN_FILTER, minFilter);
      gl.glTexParameteri(target, GL.GL_TEXTURE_MAG_FILTER, magFilter);
    }
    // Texture environment state is not per texture, so this sets the apply mode for later drawing
    // in general.
    gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, applyMode);
    if (genMipmap) {
      glu.gluBuild2DMipmaps(target, dstPixelFormat, width, height, srcPixelFormat, GL.GL_UNSIGNED_BYTE, imageBuffer);
    }
    else {
      gl.glTexImage2D(target, 0, dstPixelFormat, width, height, 0, srcPixelFormat, GL.GL_UNSIGNED_BYTE, imageBuffer);
    }
    texture = new SpriteImage(textureID, width, height);
    textures.put(key, texture);
    names.put(texture, key);
    return texture;
  }

  private int nextPowerOfTwo(int num) {
    // Starting at 2 makes the result at least 2: 1 gives 2, 100 gives 128, 128 stays 128.
    int x = 2;
    while (x < num)
      x *= 2;
    return x;
  }

  private ByteBuffer toByteBuffer(BufferedImage image) {
    BufferedImage tempImage = null;
    WritableRaster raster;
    int width = nextPowerOfTwo(image.getWidth());
    int height = nextPowerOfTwo(image.getHeight());
    if (image.getColorModel().hasAlpha()) {
      raster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, width, height, 4, null);
      tempImage = new BufferedImage(rgbaModel, raster, false, new Hashtable());
    }
    else {
      raster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, width, height, 3, null);
      tempImage = new BufferedImage(rgbModel, raster, false, new Hashtable());
    }
    // Drawing at the origin puts the image in the top-left; the padded area keeps the zeroed bytes
    // of the new raster.
    tempImage.getGraphics().drawImage(image, 0, 0, null);
    byte data[] = ((DataBufferByte) tempImage.getRaster().getDataBuffer()).getData();
    // A direct buffer in native byte order is handed to JOGL's upload calls.
    ByteBuffer imageBuffer = ByteBuffer.allocateDirect(data.length);
    imageBuffer.order(ByteOrder.nativeOrder());
    imageBuffer.put(data, 0, data.length);
    return imageBuffer;
  }

  private BufferedImage readImage(URL path) {
    BufferedImage img = null;
    try {
      // ImageIO.read gives null when no reader fits, which createTextureFromUrl also treats as
      // failure.
      img = ImageIO.read(path);
    }
    catch (Exception e) {
      e.printStackTrace();
      System.err.println("Failed to read image data from URL " + path.toString() + "!");
      return null;
    }
    return img;
  }
}
