/*
 * Stores one glyph's place in a font texture: edges as texture coordinates, plus pixel size,
 * drawing offsets and advance width for laying out text.
 */
package Resource;

import java.io.Serializable;

class CharacterPosition implements Serializable {
    
    double left, right, top, bottom;
    int width, height, offset_x, offset_y, occupied_width;
    private final TMFont font;
 
    public CharacterPosition(TMFont font, int l, int r, int t, int b, 
			     int offset_x, int offset_y, int occupied_w, int occupied_h) {
	
	this.font=font;
	// The font's texture size must already be final, since normalizing divides by it; for example,
	// l=32 on a 64-wide texture gives 0.5.
	left= font.normalizeX(l);
	right= font.normalizeX(r);
	top= font.normalizeY(t);
	bottom= font.normalizeY(b);
		
	width= r-l;
	height= b-t;
	this.offset_x= offset_x;
	this.offset_y= offset_y;
	this.occupied_width= occupied_w;
    }
    
}
