package shapes;

import Game.Color2;
import Game.GLRenderer;
import java.awt.Color;
import java.awt.Graphics;
import java.util.HashMap;

// Object describing a polygon
public final class CachedPolygon extends PolygonShape {
                public Color2 fillColor; // fill color for polygon

                public boolean visible; // render fill?
                
                // Stroke
                public boolean hasStroke;
                public Color2 strokeColor = Color2.DEFAULT; // outline color

                public Resource.SpriteImage texture; // texture


                public double scale = 1; // scaling factor passed along with the texture
                
                // Texture origin and depth passed to the renderer
                public int originX;
                public int originY;
                public int depth;

                // Saved copy of the current coordinates
                protected int[] savedX, savedY;
                
                private GLRenderer renderer;

                private int listIdFill; // display list number for rendering
                private int listIdStroke;
                private boolean cached; // is display list cached?

                /* Cache modes: in shared mode the display lists are stored in a static cache
                 * keyed by the coordinate array and are never released */
                public final static int CACHE_PRIVATE = 0;
                public final static int CACHE_SHARED = 1;
                private int cacheMode;
                private static final HashMap fillCache = new HashMap(64);
                private static final HashMap strokeCache = new HashMap(64);
                private int[] cacheKey;

                public static final void clearCaches() {
                        fillCache.clear();
                        strokeCache.clear();
                }

                public CachedPolygon(int[] x,int[] y,
                                Color2 fill,
                                Resource.SpriteImage texture,
                                int cacheMode) {
                        // Geometry
                        super(x,y,x.length);
                        xCopy=new int[vertexCount];
                        yCopy=new int[vertexCount];
                        System.arraycopy(x,0,xCopy,0,vertexCount);
                        System.arraycopy(y,0,yCopy,0,vertexCount);

                        renderer=GLRenderer.current;

                        // Appearance
                        fillColor=fill;
                        this.texture=texture;
                        visible=true;

                        hasStroke=false;

                        this.cacheMode=cacheMode;
                        // In shared mode the caller's x array itself is the cache key, so lookups
                        // match by array identity, not by its contents.
                        if (cacheMode==CACHE_SHARED) cacheKey=x;
                        cached=false;
                }

                private int[] xCopy; // coordinates of polygon
                private int[] yCopy;
                /**
                 * Copies vertexCount points, so both arrays must hold at least that many; a
                 * different point count cannot be set here.
                 */
                public final void setPoints(int[] x, int[] y) {
                        xCopy=new int[vertexCount];
                        yCopy=new int[vertexCount];
                        System.arraycopy(x,0,xCopy,0,vertexCount);
                        System.arraycopy(y,0,yCopy,0,vertexCount);
                        // Drops the display lists so the next draw rebuilds them from the new
                        // points. In shared mode nothing is released and the old cached lists stay
                        // in use.
                        releaseLists();
                }

                /**
                 * Only stores the values; display lists already built keep the old origin, depth
                 * and scale until they are rebuilt.
                 */
                public final void setOrigin(int originX, int originY, int depth, double scale) {
                        this.originX=originX; this.originY=originY; this.depth=depth;
                        this.scale=scale;
                }

                // Save current position
                public final void snapshot() {
                        if (savedX==null) {
                                savedX=new int[xs.length];
                                savedY=new int[xs.length];
                        }
                        System.arraycopy(xs,0,savedX,0,xs.length);
                        System.arraycopy(ys,0,savedY,0,xs.length);
                }
                
                // Render the polygon using OpenGL calls
                public final void draw(GLRenderer j) {
                        // A polygon with its fill hidden is still drawn as an outline in its fill
                        // color.
                        if (visible) {
                                drawFill(j);
                                if (hasStroke) drawStroke(j,strokeColor);
                        } else drawStroke(j,fillColor);
                }

                // Keep track of renderer in display list mode
                private void bindRenderer(GLRenderer j) {
                        if (j!=renderer) {
                                // Display list is no longer valid since a different renderer is being used
                                releaseLists();
                                // Shared lists and those of a restored renderer are not released, but
                                // are rebuilt (or looked up again) for the new renderer all the same.
                                cached=false;
                                renderer=j;
                        }
                }
                
                public final void drawFill(GLRenderer j) {
                        bindRenderer(j);
                        // A textured fill drawn while the renderer tessellates uses the interior
                        // color in place of the fill color.
                        if (texture==null || !j.isTessellating()) j.setColor(fillColor);
                        else j.setColor(Color2.INTERIOR);
                        if (j.useDisplayList()) {
                                // Displaylists mode - build lists as needed
                                if (!cached) buildLists();
                                j.callList(listIdFill);
                        } else j.tessellate(xCopy,yCopy,texture,originX,originY,depth,scale);
                }
                
                public final void drawStroke(GLRenderer j,Color2 strokeColor) { // paint using GL renderer
                        bindRenderer(j);
                        j.setColor(strokeColor);
                        if (j.useDisplayList()) {
                                // Displaylists mode - build lists as needed
                                if (!cached) buildLists();
                                j.callList(listIdStroke);
                        } else j.drawLineStrip(xCopy,yCopy);
                }

                private void buildLists() { // define lists
                        // A texture that is not ready is reloaded by path before it is recorded
                        // into the fill list.
                        if (texture!=null && !texture.isValid())
                                texture=Game.Stage.StageRunner.getResource(texture.getIdString()); // reload texture that is not ready
                        
                        if (renderer.useDisplayList()) {
                                // Perform list creation - check if cached display list exists
                                if (cacheMode==CACHE_SHARED) {
                                        Object fillId=fillCache.get(cacheKey);
                                        Object strokeId=strokeCache.get(cacheKey);
                                        // Both ids must be present to reuse the lists; if only one
                                        // is cached, both lists are built again and the entries
                                        // are overwritten.
                                        if (fillId!=null && strokeId!=null) {
                                                // Display list already exists
                                                listIdFill=((Integer)fillId).intValue();
                                                listIdStroke=((Integer)strokeId).intValue();
                                                cached=true;
                                                return;
                                        }
                                }
    
                                // The old lists are released before new ids are taken, so a
                                // rebuild does not leave them allocated.
                                releaseLists(); // release display lists from before
                                listIdFill=renderer.startList();
                                renderer.tessellate(xCopy,yCopy,texture,originX,originY,depth,scale);
                                renderer.endList();
                                listIdStroke=renderer.startList();
                                renderer.drawLineStrip(xCopy,yCopy);
                                renderer.endList();
    
                                // Store cache
                                if (cacheMode==CACHE_SHARED) {
                                        fillCache.put(cacheKey,new Integer(listIdFill));
                                        strokeCache.put(cacheKey,new Integer(listIdStroke));
                                }
                        }
                        // Also set when the renderer does not use display lists, so later draws in
                        // that mode skip the rebuild.
                        cached=true;
                }

                private void releaseLists() { // release lists when changing geometry
                        if (cacheMode==CACHE_SHARED) return; // shared lists are never released
                        // Lists are only marked for release when this object holds them and the
                        // renderer has no restore pending; otherwise cached stays true.
                        if (cached && renderer!=null && !renderer.needsRestore) {
                                renderer.markListReleased(listIdFill);
                                renderer.markListReleased(listIdStroke);
                                cached=false;
                        }
                }

                /**
                 * Runs on garbage collection, so list release is delayed until the object is
                 * collected.
                 */
                protected final void finalize() throws Throwable {
                        releaseLists();
                        super.finalize();
                }

                // Paint using AWT renderer
                public final void paint(Graphics g) {
                        g.setColor(fillColor.toAwt());
                        if (visible) {
                                fill(g);
                                if (hasStroke) outline(g,strokeColor.toAwt());
                        } else outline(g,fillColor.toAwt());
                }

                public final void fill(Graphics g) { // AWT render of filled object
                        g.setColor(fillColor.toAwt());
                        g.fillPolygon(xs,ys,vertexCount);
                }

                public final void outline(Graphics g,Color strokeColor) { // AWT render of outlined object
                        g.setColor(strokeColor);
                        g.drawPolygon(xs,ys,vertexCount);
                }

}
