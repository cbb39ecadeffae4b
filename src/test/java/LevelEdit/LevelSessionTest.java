package LevelEdit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;

import Comm.Buffer;
import Game.Color2;
import Game.Programs;
import Game.Stage.Base;
import Game.Stage.StageRunner;

/** The level converter (LevelSession) as a user runs it on a version-0 level file. */
public class LevelSessionTest {
	/**
	 * The floor polygon written as version 0 data, which must come back unchanged after
	 * conversion.
	 */
	private static final int[] FLOOR_X = { 0, 800, 800, 0 };
	private static final int[] FLOOR_Y = { 560, 560, 600, 600 };

	@After
	public void stop() {
		Programs.stopAll();
	}

	@Test
	public void aVersion0LevelIsConvertedIntoOneTheEditorAndTheGameOpen() throws Exception {
		File dir = Programs.folder("converter-job");
		File maps = new File(dir, "maps");
		maps.mkdirs();
		LevelEdit editor = new LevelEdit();
		File level = new File(maps, "oldmap");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(level));
		// An empty "v0_" entry marks the archive as version 0, and the level data follows in
		// "level_".
		LevelWriter.writeEntry(zip, "v0_", new ByteArrayInputStream(new byte[0]));
		LevelWriter.writeEntry(zip, "level_", new ByteArrayInputStream(version0Level(editor)));
		zip.close();

		Programs.Program converter = Programs.start(maps, new String[] { "LevelEdit.LevelSession", "oldmap" });
		// The converter has already exited here, so its output is complete and one second is
		// enough to find the line.
		converter.process.waitFor();
		converter.waitFor("Version: 0 -> 1", 1000);

		// The converter rewrote the same file, so the editor opens the converted level at the old
		// path.
		editor.openLevel(level.getPath());
		assertEquals("oldmap", editor.levelName);
		assertEquals(800, editor.levelWidth);
		// The 30 written in the header comes back as 3.0, read as tenths of a second.
		assertEquals(3.0, editor.respawnTime, 0);
		assertEquals(new Color(10, 20, 30), editor.backgroundColor);
		assertEquals(1, editor.entityCount());
		// The 18 and 1000 written after the header come back as thousandths: 0.018 and 1.0.
		assertEquals(0.018, editor.entityAt(0).drag, 0);
		assertEquals(1.0, editor.entityAt(0).damageFactor, 0);
		EntityPart floor = editor.entityAt(0).getItem(0);
		assertEquals(Color.red, floor.color);
		// Version 0 has no texture or scale, so the converter leaves no sprite and a scale of 1.
		assertNull(floor.sprite);
		assertEquals(1.0, floor.scale, 0);
		assertArrayEquals(FLOOR_X, floor.getXPoints());
		assertArrayEquals(FLOOR_Y, floor.getYPoints());
		// 13 objects: the twelve spawn points of a new level plus the one base.
		assertEquals(13, editor.levelObjects.size());
		assertEquals(Base.class, ((LevelObject) editor.levelObjects.get(12)).getStageObject().getClass());
		editor.dispose();

		// The game server must also load the converted file under its map_list name.
		Programs.server(dir, Programs.freePort(), Programs.freePort(), "map_list=oldmap\nbackground=true\n")
				.waitFor("Level oldmap loaded.", 1000);
	}

	@Test
	public void usageTextARawVersion0FileAndAVersion1FileOrABrokenArchiveLeftAsItIs() throws Exception {
		File dir = Programs.folder("converter-rules");
		// With no level named, the converter prints its usage; the long wait covers JVM start-up.
		Programs.start(dir, new String[] { "LevelEdit.LevelSession" }).waitFor("Usage: java LevelEdit.LevelSession <level-1>", 30000);

		// level data written before levels were zip archives
		LevelEdit editor = new LevelEdit();
		File raw = new File(dir, "raw");
		Files.write(raw.toPath(), version0Level(editor));
		// A file that is not a zip archive is taken as bare version 0 level data.
		LevelSession.convertFile(raw);
		StageRunner game = LevelReader.loadLevel(null, null, null, raw);
		assertEquals("oldmap", game.levelName);
		// One more than the 13 level objects the editor held.
		assertEquals(1 + 13, game.objects.length);

		File current = Levels.teamLevel(dir, "current");
		byte[] before = Files.readAllBytes(current.toPath());
		// A version 1 file must be left byte for byte as it was.
		LevelSession.convertFile(current);
		assertArrayEquals(before, Files.readAllBytes(current.toPath()));

		// an archive whose version entry lacks its underscore is refused; its first entry, a stored
		// texture of this size, lets its own bytes pass as version 0 level data without polygons
		File broken = new File(dir, "broken");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(broken));
		ZipEntry texture = new ZipEntry("t1_");
		CRC32 crc = new CRC32();
		// A STORED entry needs its size and CRC set before writing, or ZipOutputStream refuses it;
		// here 0x18000 is 98304 zero bytes.
		crc.update(new byte[0x18000]);
		texture.setMethod(ZipEntry.STORED);
		texture.setSize(0x18000);
		texture.setCrc(crc.getValue());
		zip.putNextEntry(texture);
		zip.write(new byte[0x18000]);
		// "v0" without its underscore, which makes the archive one the converter refuses.
		LevelWriter.writeEntry(zip, "v0", new ByteArrayInputStream(new byte[0]));
		LevelWriter.writeEntry(zip, "level_", new ByteArrayInputStream(version0Level(editor)));
		zip.close();
		before = Files.readAllBytes(broken.toPath());
		try {
			LevelSession.convertFile(broken);
			fail("converted");
		} catch (RuntimeException e) {
			assertEquals("Cannot parse old level file.", e.getMessage());
		}
		// A refused file must be left untouched.
		assertArrayEquals(before, Files.readAllBytes(broken.toPath()));
		editor.dispose();
	}

	/**
	 * Level data of version 0, as LevelSession describes it: the header of version 1; each polygon
	 * group without its z position, each polygon without texture, texture alignment and scale; the
	 * objects as version 1 writes them (the twelve spawn points of a new level and a base).
	 */
	private static byte[] version0Level(LevelEdit editor) {
		Buffer data = new Buffer(100000);
		data.putPaddedString("oldmap", 14);
		data.putLongOffset(800, 2);
		data.putLongOffset(600, 2);
		data.putLongOffset(30, 2);
		new Color2(new Color(10, 20, 30)).write(data);
		data.putLongOffset(1, 2);
		data.putLong(18, 3);
		data.putLong(1000, 3);
		data.putLongOffset(1, 1);
		new Color2(Color.red).write(data);
		data.putLongOffset(FLOOR_X.length, 2);
		for (int i = 0; i < FLOOR_X.length; i++) {
			data.putLongOffset(FLOOR_X[i], 2);
			data.putLongOffset(FLOOR_Y[i], 2);
		}
		// The editor already holds a new level's twelve spawn points, so the base becomes the
		// thirteenth object.
		Levels.place(editor, Base.class, "Base", 150, 520, Base.getParamDefaults(editor));
		// The object count comes first, then each object as version 1 writes it.
		data.putLongOffset(editor.levelObjects.size(), 2);
		for (int i = 0; i < editor.levelObjects.size(); i++) {
			((LevelObject) editor.levelObjects.get(i)).writeTo(data);
		}
		byte[] bytes = new byte[data.getLength()];
		data.flip();
		data.fillBytes(bytes);
		return bytes;
	}
}
