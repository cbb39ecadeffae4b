package Game;

import Comm.CommDest;

import LevelEdit.LevelReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class GameConfig {
    // System
    public static final int FRAME_LIMIT = 52;
    public static final String APP_NAME = "Altitude";
    public static final String APP_TAG  = "Altitude";
	public static final boolean DEBUG_MODE = false;
	public static final boolean VERBOSE    = false;
	
	// Gameplay
	public static final int HALF_SECOND_TICKS = GameConfig.secondsToTicks(0.5);
	public static final int NINETY_SECOND_TICKS = GameConfig.secondsToTicks(90);
	public static final int TEN_MINUTE_TICKS = GameConfig.secondsToTicks(600);	
	public static final double SCALE = 3;
	public static final int DEFAULT_LIMIT = 25;
	public static final boolean SHOW_NAMES = true;
	public static final boolean ALLOW_CHAT = false;	
	public static final int TYPE_NONE = 0;
	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;
	public static final int TYPE_THREE = 3;
	public static final double SPEED_FACTOR = 0.117;
	
	// Graphics	
	public static final int MAX_WIDTH = 800;
	public static final int MAX_HEIGHT = 600;	
	public static final int TICKS_PER_SECOND = 30;
	public static final int KEY_DELAY = 33;
	    
	// Game modes and levels
	public static final int START_INDEX = 0;
	public static final int MODE_1 = 1, MODE_2 = 2, MODE_3 = 3, MODE_4 = 4, MODE_5 = 5, MODE_6 = 6;
	public static final int MODE_2B = 2;
	public static final String SERVER_PORT = "27005";
	public static final boolean ENABLE_SOUND = true;
	public static final boolean ENABLE_TRAILS = false;	
	public static final String SUFFIX = "}";	
	public static CommDest serverComm = new CommDest(System.getProperty("matchmaker", "203.0.113.1:51000"));
		
	// Player slots
	public static final int SLOT_0 = 0;
	public static final int SLOT_1 = 1;
	public static final int SLOT_2 = 2;
	public static final int SLOT_3 = 3;
	public static final int SLOT_4 = 4;
	public static final int SLOT_5 = 5;
	public static final int SLOT_6 = 6;
	public static final int SLOT_MAX = 6;
	
	// Colors
	public static final Color2[] colorPalette = {
		Color2.RED,
		Color2.BLUE,
		new Color2(153,153,0),
		new Color2(0,90,100),
		new Color2(255,128,0),
		new Color2(255,204,51),
		Color2.MAGENTA,
		Color2.LIGHT_GRAY,
		Color2.YELLOW,
		Color2.GREEN,
		new Color2(200,204,102),
		new Color2(150,255,150),
		Color2.RED, Color2.BLUE, Color2.GREEN, Color2.RED,
		Color2.BLUE, Color2.GREEN, Color2.RED, Color2.BLUE,
		Color2.GREEN, Color2.RED, Color2.BLUE, Color2.GREEN
	};
	public static final Color2 colorLight = new Color2(160, 160, 255);
	public static final Color2 colorGreen = new Color2(0, 255, 0);
	public static final Color2 colorRed = new Color2(255, 0, 0);
	public static final Color2 colorBlack = new Color2(0, 0, 0);	
	public static final Color2 colorDarkGray = new Color2(45, 45, 45);
	public static final Color2 colorWhite = new Color2(255, 255, 255);	
	public static final Color2 colorGold = new Color2(255, 225, 64);
	
	// Directories
	public static final String cacheDir = System.getProperty("user.dir")
			+ System.getProperty("file.separator") + "cache" + System.getProperty("file.separator");
	
	public static final String downloadDir = System.getProperty("user.dir")
			+ System.getProperty("file.separator") + "download" + System.getProperty("file.separator");
	
	public static final String mapsDir = System.getProperty("user.dir")
			+ System.getProperty("file.separator") + "maps" + System.getProperty("file.separator");
	
	// Level sources - preset, cache, download, none
	private static HashMap presetLevels = new HashMap();
	private static HashMap cacheLevels;
	private static HashMap downloadLevels;
	private static int lastSource;	
	public static final int SOURCE_PRESET   = 0;
	public static final int SOURCE_CACHE    = 1;
	public static final int SOURCE_DOWNLOAD = 2;
	public static final int SOURCE_NONE     = 3;

	// Static initializer - Populate level maps
	static {
		// A missing class throws NoClassDefFoundError, which fails initialization of GameConfig.
		presetLevels.put("joust",   lookupClass("Game.Stage.Joust.Level_Joust"));
		presetLevels.put("cave",    lookupClass("Game.Stage.DioTest.Level_DioTest"));
		loadPresetMaps();
		
		cacheLevels = new HashMap();
		indexDirectory(cacheLevels, mapsDir);
		
		reloadDownloads();
	}
	
	private static void loadPresetMaps() {
		ZipInputStream in = null;
		OutputStream out = null;
		try {
            // Resolved against the working directory. On any failure the error is printed and the
            // compiled presets, plus any maps extracted so far, remain.
            in = new ZipInputStream(new FileInputStream("Maps.zip"));
            ZipEntry e;
            File f;
            int size;
            byte[] buffer = new byte[1024];

            while ((e = in.getNextEntry()) != null) {
                f = File.createTempFile(GameConfig.APP_NAME, ".official_map");
                // Extracted copies are temporary and are removed when the JVM exits.
                f.deleteOnExit();
                out = new FileOutputStream(f);

                while ((size = in.read(buffer)) > 0) {
                    out.write(buffer, 0, size);
                }
                out.close();

                // Keyed by entry name, so an entry with the same name as a compiled preset
                // replaces it.
                presetLevels.put(e.getName(), f);
            }
            in.close();
        } catch (Exception e) {
            System.err.println("Failed to load preset levels!");
            e.printStackTrace();
        } finally {
            // Both streams are closed on a failure too; closing a closed one again does nothing.
            try {
                if (out != null) out.close();
                if (in != null) in.close();
            } catch (IOException x) {
            }
        }
	}	
	
	/**
	 * Re-scans the download directory, dropping entries for
	 * deleted files.
	 */
	public static final void reloadDownloads() {		
		// A fresh map is built instead of adding to the old one, so deleted files drop out.
		downloadLevels = new HashMap();
		indexDirectory(downloadLevels, downloadDir);		
	}
	
	/**
	 * Returns the last source where a level was looked up
	 * @return one of the SOURCE_ constants
	 */
	public static final int getLastSource() {
		return lastSource;
	}

	/**
	 * Locate level among the presets, file cache, or download directory
	 * @param key    Name of the level
	 * @param stamp  Stamp the level must match
	 * @return a reference to the compiled class or file handle, or null
	 */
	public static final Object findLevel(String key, long stamp) {
		return findLevel(key, stamp, false);
	}
	
	/**
	 * Locate level among the presets, file cache, or download directory
	 * @param key    Name of the level
	 * @param stamp  Stamp the level must match
	 * @param ignore True to accept any stamp
	 * @return a reference to the compiled class or file handle, or null
	 */
	public static final Object findLevel(String key, long stamp, boolean ignore) {		
		// The order is presets, then cache, then downloads. Presets are returned without a stamp
		// check. On a stamp mismatch the search moves on to the next source.
		try {
			//  Preset (compiled class or official map)
			if (presetLevels.get(key) != null) {
				lastSource = SOURCE_PRESET;
				return presetLevels.get(key);
			}
			
			//  Levels in cache directory
			FileEntry entry;
			if ((entry = (FileEntry)cacheLevels.get(key)) != null) {
				if (ignore || stamp == FileEntry.getTimestamp(entry)) {
					lastSource = SOURCE_CACHE;
					return FileEntry.getFile(entry);
				}
			}
			
			//  Levels in download directory
			if ((entry = (FileEntry)downloadLevels.get(key)) != null) {
				if (ignore || stamp == FileEntry.getTimestamp(entry)) {
					lastSource = SOURCE_DOWNLOAD;
					return FileEntry.getFile(entry);
				}
			}
			
			//  Couldn't be found
			
		} catch (Exception e) {
			// Exceptions are logged and treated as not found.
			e.printStackTrace();
		}
		
		// lastSource is overwritten on every lookup, so read it right after calling findLevel.
		lastSource = SOURCE_NONE;
		return null;
	}
	
	/**
	 * Populates the specified HashMap with all files in the given
	 * directory, using the filenames as the map keys.
	 * @param cache    HashMap to populate
	 * @param dirName  Directory to scan
	 */	
	private static void indexDirectory(HashMap cache, String dirName) {
		File dir = new File(dirName);
		// listFiles returns null when the directory is missing or unreadable, which leaves the map
		// unchanged.
		File[] cacheFiles = dir.listFiles();
		
		if (cacheFiles != null) {
			for (int i = 0; i < cacheFiles.length; i++) {				
				// Existing keys are kept. Every entry, subdirectories included, is checksummed at
				// indexing time.
				if (cache.get(cacheFiles[i].getName()) == null) {
					cache.put(cacheFiles[i].getName(), new FileEntry(cacheFiles[i], LevelReader.fileChecksum(cacheFiles[i])));
				}
			}
		}
	}	
	
	/**
	 * Gets the number of equivalent game ticks for a 
	 * number of seconds
	 * @param time  Time in seconds
	 * @return number of equivalent ticks
	 */
	public static final int secondsToTicks(double time) {
		// Rounds to the nearest tick, e.g. 0.5 s gives 15.
		return (int)Math.round(time * GameConfig.TICKS_PER_SECOND);
	}
	
	/**
	 * Gets the number of equivalent seconds for a given
	 * number of game ticks.
	 * @param ticks  Ticks to convert to seconds
	 * @return time in seconds
	 */
	public static final double ticksToSeconds(int ticks) {
		// Rounds to one decimal place, e.g. 47 ticks gives 470 / 30 = 15.67, rounded to 16, so 1.6
		// s.
		return (double)(Math.round(10.0 * ticks / (double)GameConfig.TICKS_PER_SECOND)) / 10;
	}
	
	private static final Class lookupClass(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
