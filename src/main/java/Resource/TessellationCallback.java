package Resource;

import Game.GLRenderer;
import Game.MathUtil;

import net.java.games.jogl.GL;
import net.java.games.jogl.GLUtesselatorCallbackAdapter;

/**
* The TessellationCallback class is an extension of GLUtesselatorCallbackAdapter
* for triangulating object polygons. Keep in mind that textures are mapped to
* vertices, not polygons, so to have one texture span multiple polygons, we
* need a callback with the transform of the object.
*/
public class TessellationCallback extends GLUtesselatorCallbackAdapter {

  private GL gl;
  private SpriteImage texture;
  private int originX;
  private int originY;
  private double cos;
  private double sin;
  private double scale;

  public TessellationCallback(GLRenderer glRenderer) {
    // The GL object is captured once, at construction.
    this.gl = glRenderer.gl;
  }

  /**
  * Sets the texture to apply to the vertices.
  * @param texture The texture.
  */
  public final void setTexture(SpriteImage texture) {
    this.texture = texture;
  }

  /**
  * Sets the origin to use for the texture.
  * @param originX The x-coordinate of the origin.
  * @param originY The y-coordinate of the origin.
  * @param angle The angle of the texture, in degrees.
  * @param scale The scale of the texture.
  */
  public final void setTransform(int originX, int originY, int angle, double scale) {
    this.originX = originX;
    this.originY = originY;
    // Cosine and sine are computed once per transform rather than per vertex.
    this.cos = MathUtil.cosDeg(angle);
    this.sin = MathUtil.sinDeg(angle);
    this.scale = scale;
  }

  public final boolean hasTexture() {
    return texture != null;
  }

  /**
  * Called when a tessellation op begins.
  * @param type The primitive type, as used by the GL class.
  * @see GL#glBegin(int)
  */
  public final void begin(int type) {
    if (hasTexture()) {
      // Enabling and binding must happen before glBegin, since GL does not allow them inside
      // begin/end.
      gl.glEnable(GL.GL_TEXTURE_2D);
      gl.glBindTexture(GL.GL_TEXTURE_2D, texture.getName());
    }
    gl.glBegin(type);
  }

  /**
  * Assigns a vertex for the tesselator.
  * @param data The int array representing the (x,y) coords.
  */
  public final void vertex(Object data) {
    // Vertex data must be an int[] with x at index 0 and y at index 1.
    int[] vertex = (int[]) data;
    if (hasTexture()) {
      double fromX = vertex[0] - originX;
      double fromY = vertex[1] - originY;
      // The offset from the origin is rotated by the angle and divided by the scale and the padded
      // texture size. With angle 0 and scale 1, a vertex 64 pixels right of the origin on a
      // 128-wide texture gets s = 0.5. Under repeat wrapping, values past 1 tile the texture.
      gl.glTexCoord2d(((fromX * cos - fromY * sin)/scale) / texture.getWidth(), ((fromX * sin + fromY * cos)/scale) / texture.getHeight());
    }
    gl.glVertex2i(vertex[0], vertex[1]);
  }

  /**
  * Unneeded for the triangulator.
  */
  public final void combineData(double[] data1, Object[] data2, float[] weights, Object[] dataOut, Object polygonData) {
    //Not used
  }

  /**
  * Called to terminate the primitve type being defined for an object.
  */
  public final void end() {
    gl.glEnd();
    // Disabling waits until after glEnd, which is required outside a begin/end pair.
    if (hasTexture()) {
      gl.glDisable(GL.GL_TEXTURE_2D);
    }
  }
}
