package Resource;

import Game.GLRenderer;

import java.util.HashMap;
import java.util.Iterator;

/**
*	Keeps the TMFonts of the bound graphics context by their ID.
*
*/
public final class TMFontManager {
   
    /**
     * The fonts map is created on the first bind and is kept across rebinds, so getFont works once
     * any context has been bound.
     */
    private static boolean initialized;    
    private static HashMap fonts;
   
    private static GLRenderer context;
    public static final String CHARACTERS= "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ" +
    "1234567890,.?!`~@$()-_'\"#%^&*=+[{]};:<>/\\|";   
    /**
     * These flags are not read anywhere in this class.
     */
    public static final boolean GET_FLAG= true, HAS_NEXT_FLAG= false, ITERATOR_FLAG= true, NEXT_FLAG= false;    
    
    /**
     *  Frees the memory locations used by 
     * the fonts currently under use and clears all references thereto.
     *
     *  @param  j  the GLRenderer whose fonts are freed
     *	
     *  @see    #bindContext(GLRenderer)
     */
    public static final void release(GLRenderer j) {   
	// A mismatch is only reported. The fonts are still freed with the given renderer, not with the
	// bound one.
	if (context != j)
	    System.err.println("Warning: TMFM freeing gfx mismatch!");
	
	// This requires a prior bind. If nothing was ever bound, fonts is null.
	for (Iterator i= fonts.values().iterator();i.hasNext();) 
	    ((TMFont)i.next()).free(j); 
	
	fonts.clear();
	context= null;
    }
    
    /**
     *  Binds the graphics context in which fonts are created, releasing the
     *   fonts of a previously bound context.
     *
     *  @param  j  the context to use fonts in (validity)
     *  @return  true if there has been a change of the given context
     */
    public static final boolean bindContext(GLRenderer j) {
	// Rebinding the same renderer keeps its fonts. A different renderer drops every font of the
	// old one, and those fonts must be specified again.
	if (context == j)
	    return false;
	
	if (context != null)
	    release(context);
	
	context= j;
	
	if (!initialized) { 
	    initialized= true;
	    fonts= new HashMap();
	}
	return true;
    }
    
    public static final void specify(String id, String name, int style, int size, boolean outline, boolean antialias) {
	specifyWithChars(id,name,style,size,outline,antialias,CHARACTERS);
    }
    
    /**
     *  Specifies a set of characters to be represented by TMFonts with the given parameters.
     *
     *  @param  id  reference to all characters represented
     *  @param  name  name of the desired font on the system
     *  @param  style  style of characters
     *  @param  size  size of characters
     *  @param  outline  whether text is outlined black or plain text
     *  @param  antialias  whether the characters are drawn with antialiasing
     *  @param  characters  string containing characters required by this font
     */
    public final static void specifyWithChars(String id, String name, int style, int size, boolean outline, boolean antialias, String characters) {
	if (context == null) {
	    System.out.println("[TMFontManager] Error: attempted to specify new font without first binding graphics context");
	    return;
	}   
	
	// Specifying the same id again frees the old texture before the replacement is built. If the
	// build throws, the old entry remains in the map with its texture already freed.
	TMFont of= (TMFont)fonts.get(id);
	if (of != null)
	    of.free(context);
	
	TMFont font= new TMFont(context,id,name,style,size,outline,antialias,characters);
	fonts.put(id,font);
    }

    public static final TMFont getFont(GLRenderer j, String ID) {
	if (!initialized) {
	    System.out.println("[TMFontManager] Error: No fonts have been specified!");
	    return null;
	}
        // The renderer argument is ignored. Lookup is by ID only, against the bound context's
        // fonts.
        TMFont result= (TMFont) fonts.get(ID);
	if (result != null)
	    return result;
	
	System.out.println("[TMFontManager] Error: Font '"+ID+"' has not yet been specified!");
	return null;
    }
}
