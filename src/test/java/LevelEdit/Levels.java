package LevelEdit;

import java.io.File;

import Comm.Buffer;
import Game.Stage.Barrier;
import Game.Stage.Base;
import Game.Stage.PowerUp;

/** Makes level files for the tests with the editor's own code, the way its window builds them. */
public class Levels {
	/**
	 * Saves a level with a floor, two bases (a team game), a barrier and a power-up into the
	 * folder as name.lev, and returns the file.
	 */
	public static File teamLevel(File dir, String name) throws Exception {
		LevelEdit editor = teamEditor(name);
		File file = new File(dir, name + ".lev");
		// A scratch buffer of 100000 bytes, which this small level fits in.
		LevelWriter.saveLevel(editor, new Buffer(100000), file);
		editor.dispose();
		return file;
	}

	/** Puts that level in the server folder's maps/, under the map's name, where the server finds it. */
	public static void teamMap(File serverDir, String name) throws Exception {
		File maps = new File(serverDir, "maps");
		maps.mkdirs();
		// The server looks up a map by its bare name, so the ".lev" file is renamed to that name.
		teamLevel(maps, name).renameTo(new File(maps, name));
	}

	/** An editor window holding that level, not yet saved. */
	static LevelEdit teamEditor(String name) {
		LevelEdit editor = new LevelEdit();
		editor.levelName = name;
		editor.addPolygon();
		// addPolygon makes the new polygon the selected one, so the points go into it.
		EntityPart floor = editor.currentEntity().getSelected();
		floor.addPoint(0, 560);
		floor.addPoint(800, 560);
		floor.addPoint(800, 600);
		floor.addPoint(0, 600);
		place(editor, Base.class, "Base", 150, 520, Base.getParamDefaults(editor));
		place(editor, Base.class, "Base", 650, 520, Base.getParamDefaults(editor));
		place(editor, Barrier.class, "Barrier", 400, 300, Barrier.getParamDefaults(editor));
		place(editor, PowerUp.class, "Power Up", 400, 150, PowerUp.getParamDefaults(editor));
		return editor;
	}

	/**
	 * Builds the constructor arguments: slot 0 stays null, slots 1 to 4 hold the name, x, y and a
	 * 0, and params follow from slot 5. For example, n params give 5 + n arguments.
	 */
	static void place(LevelEdit editor, Class type, String name, int x, int y, Object[] params) {
		Object[] arguments = new Object[5 + params.length];
		arguments[1] = name;
		arguments[2] = new Integer(x);
		arguments[3] = new Integer(y);
		arguments[4] = new Integer(0);
		System.arraycopy(params, 0, arguments, 5, params.length);
		editor.addObject(new LevelObject(type.getConstructors()[0], arguments));
	}
}
