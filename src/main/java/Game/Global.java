package Game;

import Comm.Buffer;
import Comm.CommConstants;
import Comm.RetransmitThread;

import Resource.SpriteImage;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

/** 
* Final class; contains only static methods...
* Primary for math, type conversions, etc.
* All methods and members should be tagged [final].
* Some slight drawing methods may be here...
*/
public final class Global
{
  
  /**
  * When set, outline drawing in drawRect is skipped.
  */
  public static boolean skipDraw = false;

  /**
  * The length of time a frame/block must take, i.e. 50fps is 20ms...
  */
  public static int frameMillis = (int) Math.round(1000 / 30d);

  /**
  * Rate of the frame time...
  */
  public static double frameRate = 1000 / 30d;

  /**
  * Frame interpolation constant...
  */
  public static double interpolation;

  /**
  * Base/"Anchor" view screen extents...
  */
  public static int viewLeft;
  /**
   * viewLeft and viewTop offset every drawing helper below. The bounds are compared against in
   * isOnScreen.
   */
  public static int viewRight;
  public static int viewTop;
  public static int viewBottom;

  /**
  * Packet sequence numbers wrap around at this value...
  */
  public static final int SEQUENCE_LIMIT = 1000;

  /**
  * Set the time between each CPU state step...
  */
  public static final void setFrameTime(final double time)
  {
    // For example, time 33.33 gives frameMillis 33 and frameRate 30.0.
    frameMillis = (int) Math.round(time);
    frameRate = 1000d / time;
  }

  /**
  * Is given point present the draw-space of current camera?
  */
  public static final boolean isOnScreen(final int x, final int y, final int r)
  {
    // True when a circle of radius r around the point overlaps the view rectangle, with the edges
    // excluded.
    return (x + r > viewLeft && x - r < viewRight && y + r > viewTop && y - r < viewBottom);
  }

  /**
   * Changes the array in place and returns the same reference.
   */
  public static final int[][] multiplyAll(final int[][] data, final int scalar)
  {

    for(int x = 0; x < data.length; ++x)
    {
      for(int y = 0; y < data[x].length; ++y)
      {
        data[x][y] *= scalar;
      }
    }

    return data;
  }

  public static final int[][] addAll(final int[][] data, final int value)
  {

    for(int x = 0; x < data.length; ++x)
    {
      for(int y = 0; y < data[x].length; ++y)
      {
        data[x][y] += value;
      }
    }

    return data;
  }

  public static final int minValue(final int[][] data)
  {
    // Returns Integer.MAX_VALUE for an empty array; maxValue returns Integer.MIN_VALUE in the same
    // case.
    int result = Integer.MAX_VALUE;

    for(int x = 0; x < data.length; ++x)
    {
      for(int y = 0; y < data[x].length; ++y)
      {
        if(data[x][y] < result)
        {
          result = data[x][y];
        }
      }
    }

    return result;
  }

  public static final int maxValue(final int[][] data)
  {
    int result = Integer.MIN_VALUE;

    for(int x = 0; x < data.length; ++x)
    {
      for(int y = 0; y < data[x].length; ++y)
      {
        if(data[x][y] > result)
        {
          result = data[x][y];
        }
      }
    }

    return result;
  }

  /**
  * Formats three values as "}a,b,c}"...
  */
  public static final String formatTriple(final int a, final int b, final int c)
  {
    // For example 1, 2, 3 gives "}1,2,3}".
    return ("}" + a + "," + b + "," + c) + "}";
  }

  public static final String formatColor(final Color2 c)
  {
    return formatTriple(Color2.toByte(c.red), Color2.toByte(c.green), Color2.toByte(c.blue));
  }

  public static final void fillRect(final GLRenderer renderer, final int x, final int y, final int w, final int h)
  {
    renderer.drawQuad(viewLeft + x, viewTop + y, w, h);
  }

  public static final void drawRect(final GLRenderer renderer, final int x, final int y, final int w, final int h)
  {
    if(skipDraw)return;
    
    renderer.drawRect(viewLeft + x, viewTop + y, w, h);
  }

  public static final void fillEllipse(final GLRenderer renderer, final int x, final int y, final int w, final int h)
  {
    renderer.fillEllipse(viewLeft + x, viewTop + y, w, h);
  }

  public static final void drawBox(final GLRenderer renderer, final Color2 fill, final Color2 outline, final int x, final int y, final int w, final int h)
  {

    renderer.setColor(fill);
    // The fill is inset by one pixel, so the outline drawn after it stays visible.
    fillRect(renderer, x + 1, y + 1, w - 1, h - 1);
    renderer.setColor(outline);
    drawRect(renderer, x, y, w, h);

  }

  /**
  * Draw text centered at given position...
  */
  public static final void drawCenteredText(
          final GLRenderer renderer,
          final Color2 color,
          final String font,
          final int y,
          final String text)
  {

    renderer.setColor(color);
    renderer.setFont(font);
    // Centers across an 800-pixel-wide view.
    renderer.drawTextAtXY(text, viewLeft + ((800 - renderer.stringWidth(text)) / 2), viewTop + y);

  }

  public static final void drawText(
          final GLRenderer renderer,
          final Color2 color,
          final String font,
          final int x,
          final int y,
          final String text)
  {
    renderer.setColor(color);
    renderer.setFont(font);
    renderer.drawTextAtXY(text, viewLeft + x, viewTop + y);
  }

  public static final void drawTextInRange(
          final GLRenderer renderer,
          final Color2 color,
          final String font,
          final int left,
          final int right,
          final int y,
          final String text)
  {
    renderer.setFont(font);
    // The font is set first so that stringWidth measures with it; the text is centered between
    // left and right.
    drawText(renderer, color, font, left + ((right - left - renderer.stringWidth(text)) / 2), y, text);
  }

  public static final String currentTimestamp()
  {

    Date now = new Date();
    DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

    return formatter.format(now);
  }

  /**
  * Next packet sequence number, wrapping at SEQUENCE_LIMIT...
  */
  public static final int nextSequence(final int a)
  {
    // Wraps from 999 to 0.
    return (a + 1) % SEQUENCE_LIMIT;
  }

  /**
  * Test a new sequence against old, returns true if this incoming sequence
  * is newer to the testing one.  When the SEQUENCE_LIMIT rolls around you can have problems...
  */
  public static final boolean isNewer(final int newSequence, final int oldSequence)
  {
    // Compares modulo the limit: new=5, old=995 differ by -990, which is below -500, so 5 counts
    // as newer. Equal values are never newer, and exactly half the range apart is never newer.
    return ((newSequence > oldSequence && (newSequence - oldSequence) < (SEQUENCE_LIMIT / 2)) || (newSequence < oldSequence && (newSequence - oldSequence) < (-SEQUENCE_LIMIT / 2)));
  }

  public static final int boolToInt(final boolean input)
  {
    return input ? 1 : 0;
  }

  public static final boolean intToBool(final int input)
  {
    // Only 1 maps to true; any other value, including 2, is false.
    return input == 1;
  }

  public static final boolean readBool(final StringTokenizer input)
  {
    return intToBool(Integer.parseInt(input.nextToken()));
  }

  /**
  * Interprets an integer value of 1 as true...
  */
  public static final boolean toBoolean(final int a)
  {
    return a == 1;
  }

  /**
  * Transmits a value as an integer with its
  * base 1 (i.e. tenth) digit as the decimal.  Allows
  * decimal accuracy when performing transmissions.
  */
  public static final int encodeTenths(final double a)
  {
    // Keeps one decimal place; 3.14 becomes 31, and decodeTenths turns 31 back into 3.1.
    return (int) Math.round(a * 10f);
  }

  public static final double decodeTenths(final int a)
  {
    return a / 10d;
  }

  /**
  * Utilities for common packet buffer stream management
  */
  public static final double readTenths(final StringTokenizer data)
  {
    return decodeTenths(Integer.parseInt(data.nextToken()));
  }

  public static final int readInt(final StringTokenizer data)
  {
    return Integer.parseInt(data.nextToken());
  }

  /**
  * Pre-allocated packet buffers, reused in turn...
  */
  final private static Buffer[] buffers = new Buffer[8];

  /**
   * All eight buffers exist before the first encodePacket, so the rotation never meets null.
   */
  static
  {
    for(int i = 0; i < buffers.length; ++i)
    {
      buffers[i] = new Buffer();
    }
  }

  /**
  * Tracks next buffer to use (singular thread ideally)
  */
  private static int bufferIndex = -1;

  /**
  * Stores last format used for encoding
  */
  public static FrameSequence lastFormat = null;

  /**
  * Encode buffers for write...
  * Writes the header and the format's parameters into the next buffer.
  */
  public static final Buffer encodePacket(final FrameSequence format)
  {

    // Each call hands out the next of 8 shared buffers. A returned buffer is overwritten after 8
    // more calls, so it must be sent before then.
    lastFormat = format;

    bufferIndex = (bufferIndex + 1) % buffers.length;

    Buffer result = buffers[bufferIndex];
    result.clear();

    if(format.reliable)
    {
      //Reliable data uses the sequence indicator...
      result.putByte(CommConstants.TYPE_RELIABLE);

      // Reliable packets start with a -128 marker byte followed by a 3-byte sequence number.
      result.putLong(RetransmitThread.getSequence(), CommConstants.SEQ_BYTES);
    }

    // Only ids from 1 to 9999 are counted; others are encoded but not tallied.
    if(format.id > 0 && format.id < packetCounts.length)
    {
      ++packetCounts[format.id];
    }

    //Mark header to rebuild body
    result.markPosition();

    result.putLong(format.id, 2);
    result.putInts(format.params, format.paramSizes);

    return result;
  }

  public static final Buffer encodePacketData(final FrameSequence format, final int[] params)
  {
    // The array is stored on the format, not copied, so it stays shared with the caller.
    format.params = params;
    return encodePacket(format);
  }

  //Number of packets encoded per format id
  private static int[] packetCounts = new int[10000];

  public static final void printPacketCounts()
  {
    for(int i = 0; i < packetCounts.length; ++i)
    {
      if(packetCounts[i] > 0)
      {
        System.out.println(i + " " + packetCounts[i]);
      }
    }
  }

  /**
  * Reads the data section out of a Buffer directly into the given object.
  */
  public static final int[] readPacketData(final FrameSequence format, final Buffer data)
  {
    // Fills the format's own params array in place and returns that same array.
    data.getInts(format.params, format.paramSizes);
    return format.params;
  }

  /**
  * Alias token parsing system
  */
  public static final StringTokenizer tokenize(final String data)
  {
    return new StringTokenizer(data, "`");
  }

  /**
  * Loaded settings, keyed by name.
  */
  private static HashMap settings;

  /**
  * Indicates if settings have been loaded, false if not (uninitialized)
  */
  public static final boolean isLoaded()
  {
    return settings != null;
  }

  public static final void setString(final String key, final String value)
  {
    // loadSettings must run first; until then settings is null.
    settings.put(key, value);
  }

  public static final void setInt(final String key, final int number)
  {
    settings.put(key, number + "");
  }

  public static final void setBool(final String key, final boolean bool)
  {
    settings.put(key, bool + "");
  }

  public static final String getString(final String key)
  {
    return (String) settings.get(key);
  }

  public static final int getInt(final String key)
  {
    // Throws NumberFormatException for a missing or non-numeric value.
    return Integer.valueOf(getString(key)).intValue();
  }

  public static final boolean getBool(final String key)
  {
    return Boolean.valueOf(getString(key)).booleanValue();
  }

  private static void putDefault(
          final Properties properties,
          final String key,
          final String defaultValue)
  {
    // File values win, and the default only fills gaps. A null default stores a null value.
    settings.put(key, properties.getProperty(key, defaultValue));
  }

  /**
  * Loads a given settings file and assigns default values to
  * anything not found...
  */
  public static final void loadSettings(final String fileName)
  {

    Properties properties = new Properties();

    try
    {
      FileInputStream inputStream = new FileInputStream(fileName);
      properties.load(inputStream);
      inputStream.close();
    }

    catch(final IOException error)
    {
      // A missing or unreadable file leaves the properties empty, so every setting takes its
      // default.
      System.out.println("Property file " + fileName + " does not exist.");
    }

    //Must wait for input file reading...
    settings = new HashMap();

    //Set system defaults if not specified in the file...
    putDefault(properties, "name", "Player");
    putDefault(properties, "volume", "100");
    putDefault(properties, "graphics", "2");
    putDefault(properties, "fullScreen", "false");
    putDefault(properties, "filterChat", "false");
    putDefault(properties, "port", "27005");
    // Two comma lists separated by "|".
    putDefault(properties, "keybindings", "70,68,83,37,39,38,40|500,502,501,74,76,73,75");
    putDefault(properties, "logFile", "user.log");
    putDefault(properties, "fakeLag", "0");
    putDefault(properties, "fakeLagVariance", "0");
    putDefault(properties, "fakePacketLoss", "0");
    putDefault(properties, "autoConnect", null);
    putDefault(properties,"displayStats","0");
    putDefault(properties, "showNames", "true");
    putDefault(properties, "useDisplayList", "true");
  }

  /**
  * Saves current configuration...
  */
  public static final void saveSettings(final String toFile)
  {

    //Prepare configuration retrieval ref
    Properties properties = new Properties();
    String key, value;

    for(Object keyObject : settings.keySet())
    {

      key = keyObject.toString();
      // Null values, such as an unset autoConnect, are left out because Properties cannot hold
      // them.
      value = getString(key);
      
      if(value != null)
      {
        properties.setProperty(key, value);
      }

    }

    try
    {
      FileOutputStream stream = new FileOutputStream(toFile);
      properties.store(stream, null);
      stream.close();
    }

    catch(final IOException error)
    {
      System.out.println("Failed to write " + toFile);
    }

  }

  /**
  * Loads one texture from the textures/ resource folder
  * and shares it across all frames...
  */
  public static final SpriteImage[] loadTextures(final String resource, final int frameCount)
  {
    
    // Returns null rather than an array when there is no render context.
    if(GLRenderer.current == null)
    {
      return null;
    }

    //Resulting array of [frameCount] load references
    SpriteImage[] resultArray = new SpriteImage[frameCount];

    //Base/shared load resource
    final SpriteImage base = loadSprite(Global.class.getResource("textures/" + resource));

    //Populate the array list with objects that point to same instance...
    for(int i = 0; i < frameCount; ++i)
    {
      // Every frame refers to the same sprite, so a change to one shows in all of them.
      resultArray[i] = base;
    }

    //Done.
    return resultArray;
  }

  private static SpriteImage loadSprite(final URL resource)
  {
    return GLRenderer.current.helper.loadTexture(resource);
  }

  
  
}
