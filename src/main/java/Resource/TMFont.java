package Resource;

import Game.GLRenderer;

import Game.GameConfig;
import LevelEdit.LevelReader;
import LevelEdit.LevelWriter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import net.java.games.jogl.GL;

/**
 * Renders a set of characters into one GL texture and draws strings as textured quads taken from
 * that texture. The layout and the height can be reloaded from a zip cache file named after the
 * font ID.
 */
public final class TMFont implements Serializable {
    
    private SpriteImage texture;
    private String ID, name, requiredChars;
    private int style, size, height, j2d_offset, tex_w, tex_h;
    private boolean outline;
    private CharacterPosition[] position;
    private static final Comparator sortComparator = new LayoutComparator();
	private CharacterPosition invalidCharSubstitute;

    /**
     *  Creates a new TMFont from the given parameters, either by loading it
     *   from its cache file or by drawing its characters onto a GL_TEXTURE_2D.
     *
     *  @param	j	GLRenderer context to refer too
     *  @param	id	identifying string for this TMFont
     *  @param	name	name of the font as found on the system
     *  @param	style	style of this font (not to be confused with GL styles:  PLAIN,ITALIC,BOLD
     *  @param	size	size of the font
     *  @param	outline	whether this font has an outline or is plain color
     *  @param	antialias	whether the characters are drawn with antialiasing
     *  @param	requiredChars	 characters that must be included in this font
     */
    public TMFont(GLRenderer j,String id,String name,int style,int size,boolean outline, boolean antialias, String requiredChars) { 
	this.ID= id;
        this.name= name;
        this.style= style;
        this.size= size;
        this.outline= outline;
        this.requiredChars= requiredChars;
	
	// The padding keeps neighbouring glyphs from bleeding into each other. An outline draws one
	// pixel past the glyph on each side, so it needs one more pixel.
	int pad;
	if (outline)
	    pad= 2;
	else pad= 1;
	
	// Text drawn at (x,y) is shifted back by this amount, so that the padded glyph box lines up
	// with the given position.
	j2d_offset= pad+1;
	
	boolean success= false;
	BufferedImage image= null;
	
	//try readin from a cache:
	image= readCache();
	// A cache hit skips the build loop. The position table and the height were already filled in
	// by readCache, and the name, style and size are not checked against the cached data.
	if(image != null) 
	    success= true;	

	//try building from scratch:
	Font font= new Font(name,style,size);

	Object[][] sortedRequiredChars= null;
	
	// The texture starts at 64x64 and doubles one side at a time up to 256x256, always growing the
	// narrower side first. For example 64x64, then 128x64, then 128x128.
	tex_w= 64;
	tex_h= 64;
	rebuild:
	while (!success && tex_w <= 256 && tex_h <= 256) {
	    
	    int x= pad;
	    int y= pad;
	    int rowHeight= 0;
	    
	    image= j.graphicsConfig.createCompatibleImage(tex_w,tex_h,java.awt.Transparency.TRANSLUCENT); 
	    Graphics2D g2d= (Graphics2D) image.getGraphics();
	    if (antialias) {
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
	    }
	    g2d.setFont(font);

	    height= g2d.getFontMetrics().getHeight();
	    FontRenderContext	fontRenderContext= g2d.getFontRenderContext();
	    g2d.setColor(Color.white);
	    
	    // The sorting is done only once. When the texture grows, the loop restarts with the same
	    // TextLayouts, which are measured against the first image's render context.
	    if (sortedRequiredChars == null) {
		ArrayList data= new ArrayList(requiredChars.length());
		for(int fix= 0;fix<requiredChars.length();fix++) {
		    
		    String current= requiredChars.substring(fix,fix+1);
		    
		    //We cannot support multi-byte characters because we are creating a simple array for storage/lookup.
		    //So ignore them with a warning if they somehow appear.
		    if (current.charAt(0)>=256) {
			System.out.println("[TMFont]"+id+" Warning: skipping invalid char '"+current+"'");
			continue;
		    }
		    data.add(new Object[] {current,new TextLayout(current,font,fontRenderContext)});
		}
		
		sortedRequiredChars= new Object[data.size()][];
		data.toArray(sortedRequiredChars);

		// Placement follows the order given by LayoutComparator.
		Arrays.sort(sortedRequiredChars,sortComparator);
	    }
	    
	    // The table is rebuilt on every pass, because a larger texture changes every normalized
	    // coordinate.
	    position= new CharacterPosition[256];
	    // ' ' takes up no room in the texture, only its metrics are kept
	    TextLayout textLayout= new TextLayout(" ",font,fontRenderContext);
	    Rectangle2D startBounds= textLayout.getBounds();
	    // The space uses a zero-size texture region at the origin. Only its offsets and its
	    // advance matter.
	    position[32]= new CharacterPosition(this,0,0,0,0,
						(int)Math.floor(startBounds.getX()),
						(int)Math.floor(startBounds.getY()),
						(int)Math.ceil(textLayout.getAdvance()),
						(int)Math.ceil(startBounds.getHeight()));
	    for (int fix= 0;fix<sortedRequiredChars.length;fix++) { 
		
		Object[] charInfo= sortedRequiredChars[fix];
		char character= ((String)charInfo[0]).charAt(0); //always just one character
		
		//skip characters that are already placed
		if (position[character] != null)
		    continue;

		textLayout= (TextLayout)charInfo[1];
		Rectangle2D bounds= textLayout.getBounds();
		int offset_x= (int)Math.floor(bounds.getX());
		int offset_y= (int)Math.floor(bounds.getY());
		int advance= (int)Math.ceil(textLayout.getAdvance());
		int bound_height= (int)Math.ceil(bounds.getHeight());
		// Drawing at dx puts the glyph's left bound exactly at x, because left = dx + offset_x =
		// x. The same holds for dy and top.
		int dx= x-offset_x; //how much it is translated horizontally
		int dy= y-offset_y; //how much it is translated vertically
		int left= dx+offset_x;
		int right= left+advance;
		int top= dy+offset_y;
		int bottom= top+bound_height;

		// A new row starts at the tallest padded bottom of the current row. fix-- retries the same
		// glyph at the start of that row. A glyph wider than the whole texture, already at the start
		// of a row, grows the texture through the check below.
		if (right > tex_w-pad && x > pad) { //start a new row and retry this character
		    x= pad;
		    y= rowHeight;
		    rowHeight= 0;
		    fix--;
		    continue;
		}
		// The glyph does not fit vertically (or not even across a whole row), so the whole layout
		// starts over on a larger texture.
		if (bottom > tex_h-pad || right > tex_w-pad) {
		    if (tex_w<=tex_h) {//resize
			tex_w*=2;
		    } else {
			tex_h*=2;
		    }
		    continue rebuild;
		}

		// The black copies, offset by one pixel in the eight directions, form the outline. The
		// white glyph is drawn on top of them last.
		if (outline) {
		    g2d.setColor(Color.black);
		    textLayout.draw(g2d,dx-1,dy-1);
		    textLayout.draw(g2d,dx-1,dy+1);
		    textLayout.draw(g2d,dx+1,dy-1);
		    textLayout.draw(g2d,dx+1,dy+1);
		    textLayout.draw(g2d,dx-1,dy);
		    textLayout.draw(g2d,dx+1,dy);
		    textLayout.draw(g2d,dx,dy-1);
		    textLayout.draw(g2d,dx,dy+1);
		    g2d.setColor(Color.white);
		} 
		textLayout.draw(g2d,dx,dy);
		    
		//save the position
		position[character]= new CharacterPosition(this,left-pad,right+pad,top-pad,bottom+pad,
							   offset_x,offset_y,advance,bound_height);

		rowHeight= Math.max(rowHeight,bottom+2*pad); //each is padded in width and height
		x= right+2*pad;
	    }
	    success= true;
	    // The cache is written only after a fresh build, never after a cache hit.
	    writeCache(image);
	}
	if (success) {
	    // Missing characters and chars at or above 256 are drawn as '?', or as a space if '?' was
	    // not placed.
	    invalidCharSubstitute= position['?'] != null ? position['?'] : position[' '];
	    
	    texture= j.helper.createTexture(this.getClass().getName()+"."+id,image,GL.GL_TEXTURE_2D,GL.GL_RGBA2,
				GL.GL_NEAREST,GL.GL_NEAREST,GL.GL_MODULATE,false,false);
	} else {
	    // This is reached only when growing past 256x256. Both sides are then larger than 256, so
	    // the loop condition fails.
	    System.out.println("[TMFont]"+id+" Error: font does not fit within a "+256+"x"+256+" texture!");
	    throw new RuntimeException("TMFont initialization failure: '"+id+"' does not fit within a "+256+" x"+256+" texture.");
	}
    }

    /**
     *  Compares the given parameters to that of this font, used to see if 
     *   a font is appropriate for reuse.
     *
     *  @param	name	 name of the desired font
     *  @param	style	 style of desired font 
     *  @param	size	 size of desired font
     *  @param	requiredChars	 contains the characters which must be included in the font
     *  @return	true if the condition is met, false otherwise
     */
    public boolean encapsulates(String name,int style,int size,String requiredChars) {
	// Reuse requires the same name, style and size, and every requested char must appear in the
	// original requiredChars. Outline and antialias are not compared.
	if (! (this.name.equals(name) && this.style==style && this.size==size))
	    return false;		  
		
	for(int fix= 0;fix<requiredChars.length();fix++) 
	    if (this.requiredChars.indexOf(requiredChars.charAt(fix)) < 0)
		return false;
	return true;
	
    }

    public String getID() {
	return ID;
    }
    
    double normalizeX(double x) {
	return (x)/(tex_w);
    }

    double normalizeY(double y) {
	return (y)/(tex_h);
    }


    /**
     * Any code point at or above 256, or a slot with nothing placed, maps to the substitute.
     */
    private CharacterPosition getPosition(int toFetch) {
	if (toFetch >= 256) {
	    return invalidCharSubstitute;
	}
	
	CharacterPosition found= position[toFetch];
	return found != null ? found : invalidCharSubstitute;
    }

  
    public int stringWidth(String s) {
	int sum= 0;
	for (int fix=0;fix<s.length();fix++)
	    sum+= getPosition(s.charAt(fix)).occupied_width;
	return sum;
    }

    public int getHeight() {
       	return height;
    }
    
    /**
     *  Gets the dimensions of the image representing a given characters.
     *
     *  @param	character	the character to be of interest
     *  @return	int[] with offset_x,offset_y,width,height
     */
    public int[] getCharBounds(String character) {
	// This uses the table directly, with no substitute. An unplaced character or a char at or
	// above 256 fails here instead of falling back.
	CharacterPosition position= this.position[character.charAt(0)];
	return new int[] {position.offset_x,position.offset_y,position.width,position.height};
    }
    
    /**
     *  Renders the given String to the current GL context.
     *
     *  @param	j	GLRenderer to refer to
     *  @param	toPrint	String to be printed
     */
    public void render(GLRenderer j, String toPrint) {
	GL gl= j.gl;
	
	int x= 0;
	
	gl.glEnable(GL.GL_TEXTURE_2D);
        gl.glBindTexture(GL.GL_TEXTURE_2D,texture.getName());
	for (int fix=0;fix<toPrint.length();fix++) {
	    CharacterPosition cp= getPosition(toPrint.charAt(fix));
	    
	    int left= cp.offset_x+x;
	    int bottom= cp.offset_y;
	    gl.glBegin(GL.GL_QUADS);
		// The vertex y uses offset_y, which is usually negative for glyphs above the baseline. The
		// texture rows map top to bottom.
		gl.glTexCoord2d(cp.left,cp.top);
		gl.glVertex2i(left,bottom);
		gl.glTexCoord2d(cp.right,cp.top);
		gl.glVertex2i(left+cp.width,bottom);
		gl.glTexCoord2d(cp.right,cp.bottom);
		gl.glVertex2i(left+cp.width,bottom+cp.height);
		gl.glTexCoord2d(cp.left,cp.bottom);
		gl.glVertex2i(left,bottom+cp.height);
		gl.glEnd();

	    x+= cp.occupied_width;	   
	}
	gl.glDisable(GL.GL_TEXTURE_2D);
	// This translation is left on the matrix stack on purpose, as the cursor advance.
	gl.glTranslatef(x,0,0);
    }
    
    /**
     *  Renders the given String to the current GL context at the specified location.
     *
     *  @param	j	GLRenderer to refer to
     *  @param	toPrint	String to be printed
     *  @param	x	x location on the screen to begin printing at
     *  @param	y	y location on the screen to begin printing at
     */
    public void render(GLRenderer j, String toPrint, int x, int y) {
	GL gl= j.gl;
	gl.glPushMatrix();	
	// The push and pop of the matrix undo both this translation and the cursor advance made by
	// render.
	gl.glTranslatef(x-j2d_offset,y-j2d_offset,0);
	render(j,toPrint);
	gl.glPopMatrix();
    }
    
    /**
     *  Renders the whole texture used to represent this font.
     *
     *  @param	j	GLRenderer to refer to
     */
    public void renderTable(GLRenderer j) {
        GL gl= j.gl;
	gl.glEnable(GL.GL_TEXTURE_2D);
        gl.glBindTexture(GL.GL_TEXTURE_2D,texture.getName());
        gl.glBegin(GL.GL_QUADS);
	gl.glTexCoord2f(0.0f, 0.0f);gl.glVertex2i(0,0);
	gl.glTexCoord2f(1.0f, 0.0f);gl.glVertex2i(tex_w,0);
	gl.glTexCoord2f(1.0f, 1.0f);gl.glVertex2i(tex_w,tex_h);
	gl.glTexCoord2f(0.0f, 1.0f);gl.glVertex2i(0,tex_h);
		
	gl.glEnd();
	gl.glDisable(GL.GL_TEXTURE_2D);
    }

    protected void free(GLRenderer j) {
	j.helper.deleteTexture(texture);
    }

    //CACHING::

    private File cacheFile() {
	// The number 52 and the class name are part of the file name. The font ID alone separates one
	// cache file from another.
	return new File(GameConfig.cacheDir+52+"."+this.getClass().getName()+"."+ID);
    }

    private void writeCache(BufferedImage image) {
		try {
	    
            File f= cacheFile();
	    System.out.println("Writing TMFont Cache: "+f.getName());
	    f.getParentFile().mkdirs();
	    
	    ZipOutputStream out= new ZipOutputStream(new FileOutputStream(f));
	    out.setLevel(ZipOutputStream.STORED);
	    
	    // The height is encoded in the entry name itself, as "height<n>_", with an empty body.
	    LevelWriter.writeEntry(out,"height"+height+"_",new ByteArrayInputStream(new byte[0]));
	    
	    // The position table is serialized to a temp file first, because writeEntry takes an input
	    // stream.
	    File temp= File.createTempFile("Altitude",".TMFont.tmp");
	    temp.deleteOnExit();
	    ObjectOutput position_out= new ObjectOutputStream(new FileOutputStream(temp));
	    position_out.writeObject(position);
	    position_out.close();
	    LevelWriter.writeEntry(out,"position",new FileInputStream(temp));
	    
	    temp= File.createTempFile("Altitude",".TMFont.tmp");
	    temp.deleteOnExit();
	    ImageIO.write(image,"png",temp);
	    LevelWriter.writeEntry(out,"image",new FileInputStream(temp));
	    
	    out.close();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    private BufferedImage readCache() {
	BufferedImage result= null;
	File f= null;
	ZipInputStream in= null;
	zip_read: try {
	    f= cacheFile();
	    if (!f.exists())
		break zip_read;
	    
	    in= new ZipInputStream(new FileInputStream(f));
	    
	    byte data[]= new byte[1024];
	    for (ZipEntry e= null;(e=in.getNextEntry()) != null;) {
		String sect= e.getName();
		if (sect.startsWith("height")) {
		    // This parses the digits between "height" and "_". For example, "height17_" gives 17.
		    height= Integer.parseInt(sect.substring("height".length(),sect.indexOf("_")));
		} else if (sect.equals("position")) {
		    File temp= LevelReader.extractTempFile(in,data,"Altitude",".TMFont.tmp");
		    ObjectInputStream position_in= new ObjectInputStream(new FileInputStream(temp));
		    position= (CharacterPosition[]) position_in.readObject();
		    position_in.close();
		} else if (sect.equals("image")) {
		    result= ImageIO.read(in);
		}
	    }
	    in.close();
	    // A cache with a position table or a height missing is treated as corrupt, and the file is
	    // deleted below.
	    if (position == null || height == 0)
		throw new RuntimeException("Invalid TMFont cache");

	} catch (Exception e) {
	    e.printStackTrace();
	    result= null;
	    System.out.println("Clearing invalid cache for "+ID);
	    try {
		if (in != null)
		    in.close();
	    } catch (Exception closeError) {
	    }

	    // When the file was absent, the method breaks out before any exception is thrown, so f is
	    // set whenever this line runs.
	    f.delete();
	    
	}
	return result;
    }                           
}
