package Game;

import java.awt.Font;

import Entities.Grenade;
import Planes.Plane;
import Planes.PlaneState;
import Planes.PlaneType0;
import Planes.PlaneType2;
import Planes.PlaneType3;
import Planes.PlaneType4;
import Planes.PlaneType5;
import Planes.PlaneType6;
import Planes.PlaneType7;
import Planes.PlaneType8;
import Resource.TMFontManager;

public final class LevelSettings {
	/** Manager created together with the sprites. */
	public static Grenade manager;

	/** Contains one sprite for each plane type. */
	public static Plane[] sprites;

	/** Font manager. */
	private static TMFontManager fonts;

	/** Context the sprites were last created for. */
	private static RenderContext host;

	/**
	 * Loads the fonts and creates the plane sprites for the given context.
	 * */
	
	public static final void init(RenderContext paramRenderContext) {
		loadFonts(paramRenderContext);
		createSprites(paramRenderContext);
	}

	/**
	 * Registers the fonts with the font manager.
	 * */
	private static void loadFonts(RenderContext paramRenderContext) {
		//  Stop if the font manager does not accept the context.
		if (!TMFontManager.bindContext(paramRenderContext)) {
			return;
		}
			
		// load fonts
		TMFontManager.specify("smallFont", "Arial", Font.PLAIN, 12, false, false);
		TMFontManager.specify("mediumFont", "Arial", Font.PLAIN, 15, false, false);
		TMFontManager.specify("bigFont", "Helvetica", Font.BOLD, 18, true, true);
		TMFontManager.specify("messageFont", "Verdana", Font.BOLD, 11, true, false);
		TMFontManager.specify("messageTypeFont", "Verdana", Font.BOLD, 14, true, false);
		TMFontManager.specify("consoleFont", "Courier New", Font.PLAIN, 12, false, false);
		TMFontManager.specify("scoreTitleFont", "Verdana", Font.PLAIN, 18, false, false);
		TMFontManager.specify("scoreHeaderFont", "Verdana", Font.PLAIN, 18, false, false);
		TMFontManager.specify("scoreDataFont", "Verdana", Font.PLAIN, 15, false, false);
		TMFontManager.specify("statFont", "Verdana", Font.BOLD, 18, false, true);
		TMFontManager.specify("nameFont", "Verdana", Font.PLAIN, 11, false, false);
		}
	
	/** Creates planes for every plane type. */
	private static void createSprites(RenderContext paramRenderContext) {
		// skip if the sprites already exist for this context
		if(host == paramRenderContext && manager != null) {
			return;
		}

		host = paramRenderContext;
		manager = new Grenade();

		// create an sprite for each plane type
		sprites = new Plane[9];
		sprites[0] = new PlaneType0(null, null);
		sprites[1] = new PlaneState(null, null);
		sprites[2] = new PlaneType2(null, null);
		sprites[3] = new PlaneType3(null, null);
		sprites[4] = new PlaneType4(null, null);
		sprites[5] = new PlaneType5(null, null);
		sprites[6] = new PlaneType6(null, null);
		sprites[7] = new PlaneType7(null, null);
		sprites[8] = new PlaneType8(null, null);
		for(int i = 0; i < sprites.length; ++i) {
			sprites[i].setScale(13.0 / sprites[i].defaultScale);
			sprites[i].setLifetime(i);
			sprites[i].active = true;
		}
	}
}
