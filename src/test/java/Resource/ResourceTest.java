package Resource;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Test;

import Game.GLRenderer;
import Game.GameConfig;
import net.java.games.jogl.GL;
import net.java.games.jogl.GLU;

/** Fonts drawn into a texture, and textures loaded from image files and handed to another context. */
public class ResourceTest {
	@Test(timeout = 20000)
	public void aGlyphWiderThanTheFirstTextureGrowsTheTexture() throws Exception {
		// Removes the cached font so the glyphs are drawn again instead of being read from the
		// cache.
		new File(GameConfig.cacheDir + 52 + ".Resource.TMFont.wideFont").delete();
		GLRenderer renderer = new GLRenderer(new GL(), new GLU(),
				GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration());
		// an 80 point W is wider than the 64 pixels the texture starts with
		TMFont font = new TMFont(renderer, "wideFont", "SansSerif", Font.PLAIN, 80, false, false, "W");
		// A width above 64 shows the glyph was kept whole after the texture grew.
		assertTrue(font.stringWidth("W") > 64);
	}

	@Test
	public void aMissingImageGivesNoTexture() throws Exception {
		TextureManager manager = new TextureManager(new GL(), new GLU());
		// A missing file gives null, not an exception.
		assertNull(manager.loadTexture(new File("no such image.png").toURI().toURL()));
	}

	@Test
	public void movedTexturesTakeTheNamesTheirNewManagerGaveThem() throws Exception {
		File file = new File("moved.png");
		// A tiny 4 by 4 image is enough to make a texture.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", file);
		URL url = file.toURI().toURL();
		GL gl = new GL();
		TextureManager old = new TextureManager(gl, new GLU());
		TextureManager dest = new TextureManager(gl, new GLU());
		SpriteImage texture = old.loadTexture(url);
		// The name is kept before the move, because the move must replace it.
		int oldName = texture.getName();
		old.moveTo(dest);
		// the sprite kept by the game is the one dest holds, no longer named by the deleted texture
		assertSame(texture, dest.loadTexture(url));
		assertTrue(texture.getName() != oldName);
	}
}
