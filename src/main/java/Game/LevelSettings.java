package Game;

import java.awt.Font;

import Resource.TMFontManager;
import aircraft.Grenade;
import unit.Ammo;
import unit.Arrow;
import unit.Cloak;
import unit.HealthPack;
import unit.HomingMissile;
import unit.Repair;
import unit.Shield;
import unit.TeamBomb;
import unit.Unit;
import unit.Wall;

/**
 * Shared fonts and power-up icons. They are static, so one set serves every view.
 */
public final class LevelSettings {
	/** Marker drawn once per score level beside plane names. */
	public static Grenade scoreMarker;

	/**
	 * Contains one icon for each power-up, in the order of Plane.initWeapons: the index is the
	 * power-up id.
	 */
	public static Unit[] sprites;

	/** Font manager. */
	private static TMFontManager fonts;

	/** Context the sprites were last created for. */
	private static GLRenderer host;

	/**
	 * Loads the fonts and creates the power-up icons for the given context.
	 * */
	
	public static final void init(GLRenderer renderer) {
		// May run again for a new context. Fonts are specified again each time, but sprites are
		// rebuilt only when the context changes.
		loadFonts(renderer);
		createSprites(renderer);
	}

	/**
	 * Registers the fonts with the font manager.
	 * */
	private static void loadFonts(GLRenderer renderer) {
		//  Stop if the font manager does not accept the context.
		if (!TMFontManager.bindContext(renderer)) {
			// When binding fails, no fonts are registered, but init still builds the sprites.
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
	
	/** Creates an icon for every power-up. */
	private static void createSprites(GLRenderer renderer) {
		// skip if the sprites already exist for this context
		if(host == renderer && scoreMarker != null) {
			return;
		}

		host = renderer;
		// scoreMarker doubles as the flag that the sprites were built for host.
		scoreMarker = new Grenade();

		// create an icon for each power-up
		sprites = new Unit[9];
		sprites[0] = new Ammo(null, null);
		sprites[1] = new HomingMissile(null, null);
		sprites[2] = new Arrow(null, null);
		sprites[3] = new Cloak(null, null);
		sprites[4] = new Shield(null, null);
		sprites[5] = new HealthPack(null, null);
		sprites[6] = new TeamBomb(null, null);
		sprites[7] = new Repair(null, null);
		sprites[8] = new Wall(null, null);
		for(int i = 0; i < sprites.length; ++i) {
			// Scales each icon so its radius becomes 13. For example, a radius of 26 gives a scale
			// of 0.5.
			sprites[i].setScale(13.0 / sprites[i].radius);
			sprites[i].setLifetime(i);
			sprites[i].enable();
		}
	}
}
