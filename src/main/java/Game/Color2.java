package Game;

import Comm.Buffer;

import java.awt.Color;

public final class Color2 {
	public static final Color2 WHITE      = new Color2(255, 255, 255);
	/**
	 * Each alias refers to the same instance as the constant above it.
	 */
	public static final Color2 WHITE_ALIAS = Color2.WHITE;
    
    public static final Color2 LIGHT_GRAY = new Color2(192, 192, 192);
    public static final Color2 LIGHT_GRAY_ALIAS = Color2.LIGHT_GRAY;
    
    public static final Color2 GRAY       = new Color2(128, 128, 128);
    public static final Color2 GRAY_ALIAS = Color2.GRAY;
    
    public static final Color2 DARK_GRAY  = new Color2(64, 64, 64);
    public static final Color2 DARK_GRAY_ALIAS = Color2.DARK_GRAY;
    
    public static final Color2 BLACK      = new Color2(0, 0, 0);
    public static final Color2 BLACK_ALIAS = Color2.BLACK;
    
    public static final Color2 RED        = new Color2(255, 0, 0);
    public static final Color2 RED_ALIAS = Color2.RED;
            
    public static final Color2 PINK       = new Color2(255, 175, 175);
    public static final Color2 PINK_ALIAS = Color2.PINK;
    
    public static final Color2 ORANGE     = new Color2(255, 200, 0);
    public static final Color2 ORANGE_ALIAS = Color2.ORANGE;
            
    public static final Color2 YELLOW     = new Color2(255, 255, 0);
    public static final Color2 YELLOW_ALIAS = Color2.YELLOW;
    
    public static final Color2 GREEN      = new Color2(0, 255, 0);
    public static final Color2 GREEN_ALIAS = Color2.GREEN;
    
    public static final Color2 MAGENTA    = new Color2(255, 0, 255);
    public static final Color2 MAGENTA_ALIAS = Color2.MAGENTA;
    
    public static final Color2 CYAN       = new Color2(0, 255, 255);
    public static final Color2 CYAN_ALIAS = Color2.CYAN;
    
    public static final Color2 BLUE       = new Color2(0, 0, 255);
    public static final Color2 BLUE_ALIAS = Color2.BLUE;
    
    /**
     * Colours named by their use. Where a use already draws a colour elsewhere, the same value is
     * taken (e.g. OUTLINE as the outlines drawn BLACK, HEALTH as the "green part" of a health bar,
     * RING as the red a fading power-up ring ends at).
     */
    public static final Color2 DEFAULT = Color2.BLACK;
    public static final Color2 DEFAULT_FILL = Color2.WHITE;
    public static final Color2 OUTLINE = Color2.BLACK;
    public static final Color2 SHADOW = Color2.DARK_GRAY;
    public static final Color2 INTERIOR = Color2.WHITE;
    public static final Color2 LIGHT = Color2.LIGHT_GRAY;
    public static final Color2 ACCENT = Color2.ORANGE;
    public static final Color2 ALERT = Color2.RED;
    public static final Color2 RING = Color2.RED;
    public static final Color2 HEALTH = Color2.GREEN;
    public static final Color2 STRIP = Color2.GRAY;
    public static final Color2 EMPTY = Color2.GRAY;
    public static final Color2 BASE = Color2.GRAY;
    public static final Color2 FRAME = Color2.DARK_GRAY;
    public static final Color2 TRIM = Color2.LIGHT_GRAY;
    public static final Color2 NEUTRAL = new Color2(150, 150, 150);
    public static final Color2 HIGHLIGHT = new Color2(51, 204, 102);
    public static final Color2 SPARK = new Color2(255, 255, 180);
    public static final Color2 FLASH = new Color2(0f, .9f, 0f);
    public static final Color2 ENERGY = new Color2(55, 0, 255);
    public static final Color2 POWER = new Color2(153, 204, 255);
    public static final Color2 EMPHASIS = new Color2(255, 185, 0);
    public static final Color2 BORDER = new Color2(236, 192, 61);
    public static final Color2 TEXT = Color2.WHITE;
    public static final Color2 TITLE = Color2.WHITE;
    public static final Color2 HUD_BACKGROUND = new Color2(0f, 0f, 0f, .85f);
    public static final Color2 HUD_BORDER = Color2.GRAY;
    public static final Color2 HUD_TEXT = Color2.WHITE;
    public static final Color2 SCORE_TEXT = Color2.WHITE;
    public static final Color2 background = new Color2(0, 0, 0, 180);
    public static final Color2 allChat = Color2.LIGHT_GRAY;
    public static final Color2 activeSelection = Color2.GRAY;
    public static final Color2 inactiveSelection = Color2.WHITE;
	
	public float red;
	public float green;
	public float blue;
	public float alpha;
	
	/**
	 * Maps 0..255 onto 0..1, e.g. 51 gives 0.2.
	 */
	private static float channelToFloat(int channel) {
		return (float)channel / 255;
	}
	
	public static final int toByte(float channel) {
		// Rounds to the nearest byte, e.g. 0.5 × 255 = 127.5 gives 128.
		return Math.round(channel * 255);
	}
	
	public Color2() {
		this(1.0f, 1.0f, 1.0f, 1.0f);
	}
	
	public Color2(int red, int green, int blue) {
		this(Color2.channelToFloat(red), Color2.channelToFloat(green), Color2.channelToFloat(blue));
	}
	public Color2(int red, int green, int blue, int alpha) {
	    this(Color2.channelToFloat(red), Color2.channelToFloat(green), Color2.channelToFloat(blue), Color2.channelToFloat(alpha));
	}
	public Color2(float red, float green, float blue) {
		this(red, green, blue, 1.0f);
	}
	/**
	 * Channels must lie in 0..1, otherwise this throws. Every derived color below is clamped or
	 * arranged to stay in range.
	 */
	public Color2(float red, float green, float blue, float alpha) {
	    if (red > 1.0f || red < 0.0f || 
	    	green > 1.0f || green < 0.0f 
	    	|| blue > 1.0f || blue < 0.0f
	    	|| alpha > 1.0f || alpha < 0.0f
	    ) throw new RuntimeException("Invalid color: ("+red+","+green+","+blue+","+alpha+")");
		this.red   = red;
		this.green = green;
		this.blue  = blue;
		this.alpha = alpha;
	}
	public Color2(Color c) {
		// Goes through the int constructor, so AWT alpha is kept.
		this(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha());
	}
	
	/**
	 * Converts this Color2 to a Java AWT color object
	 * @return the converted color object
	 */
	public final Color toAwt() {
		return new Color(Color2.toByte(this.red), Color2.toByte(this.green), Color2.toByte(this.blue), Color2.toByte(this.alpha));
	}
	
	/**
	 * Creates a copy of the this color
	 * @return  copy of the color
	 */
	public final Color2 copy() {
		return new Color2(this.red, this.green, this.blue, this.alpha);
	}
	
	/**
	 * Creates a darker version of this color
	 * @return  the darker color
	 */
	public final Color2 darker() {
		// Scales each channel by 0.7, e.g. 0.2 gives 0.14. Alpha is kept.
		return new Color2(Math.max(0,  .7f * this.red), Math.max(0, .7f * this.green), Math.max(0, .7f * this.blue), this.alpha);
	}
	
	/**
	 * Creates a brighter version of this color
	 * @return  the brighter color
	 */
	public final Color2 brighter() {
		// Each channel is raised to a small floor before dividing by 0.7, so zero channels still
		// brighten. The result is capped at 1 to pass the range check.
		return new Color2(Math.min(1, Math.max(0.011764706f, this.red) / .7f), Math.min(1, Math.max(0.011764706f, this.green) / .7f), Math.min(1, Math.max(0.011764706f, this.blue) / .7f), this.alpha);
	}
	
	/**
	 * Creates an opaque color with each channel moved 0.2 towards
	 * the opposite end of its range
	 * @return  the shifted color
	 */
	public final Color2 lighten() {
		// Channels above 0.5 drop by 0.2 and others rise by 0.2, so the result stays in range.
		// Example: 0.6 gives 0.4 and 0.5 gives 0.7. Alpha becomes 1.
		return new Color2(this.red + (this.red > 0.5f ? -0.2f : 0.2f), this.green + (this.green > 0.5f ? -0.2f : 0.2f), this.blue + (this.blue > 0.5f ? -0.2f : 0.2f));
	}
	
	public final Color2 invert() {
		return new Color2(1.0f - this.red, 1.0f - this.green, 1.0f - this.blue);
	}

	public static final Color2 contrastText(Color2 bgColor) {
		// Uses the plain channel sum, e.g. pure red sums to 1.0 and gets black, while (0, 0, 0.5)
		// gets gray.
		if ((bgColor.red + bgColor.green + bgColor.blue) > .8f) {
			return Color2.BLACK;
		} else {
			return Color2.GRAY;
		}
	}
	
	/**
	 * Appends the color's red, green and blue channels to a buffer
	 * @param buffer
	 */
	public final void write(Buffer buffer) {
		// Writes one byte per channel in the order red, green, blue, with no alpha. fromBytes
		// reads the same order.
		buffer.putLongOffset(Color2.toByte(this.red), 1);
		buffer.putLongOffset(Color2.toByte(this.green), 1);
		buffer.putLongOffset(Color2.toByte(this.blue), 1);
	}
	
	/**
	 * Generates an opaque color from a buffer
	 * @param buffer
	 * @return the color read
	 */
	public static final Color2 fromBytes(Buffer buffer) {
		// Arguments are evaluated left to right, so reads occur in red, green, blue order. Alpha
		// is 1.
		return new Color2(buffer.getIntOffset(1), buffer.getIntOffset(1), buffer.getIntOffset(1));
	}
}
