/*
 * Holds the StageRunner for one level and carries level messages between engine peers. The
 * constructor builds the runner from a level file or a stage class. On failure, a server logs an
 * error and a client leaves the game. Outgoing messages are written into one static buffer,
 * wrapped with the engine's level message type and sent. processComm decodes incoming messages by
 * tag and applies them to runner.objects after index checks, while the render and update methods
 * pass straight to the runner.
 */
package Game;

import Comm.Buffer;

import Game.Stage.StageRunner;
import LevelEdit.LevelReader;
import shapes.CollisionInfo;

import java.io.File;
import java.util.StringTokenizer;

public class LevelManager {

	/**
	 * Shared by every instance and reset by each send method before writing, so sends must not
	 * overlap.
	 */
	private static final Buffer outgoing;
	public Engine engine;
	public StageRunner runner;

	static {
		outgoing = new Buffer();
	}

	public LevelManager(Engine engine, Object levelSpec, GLRenderer graphics) {
		this.engine = engine;
		try {
			if (levelSpec == null) {
				System.out.println("Level not found!");
			} else if (levelSpec instanceof File) {
				// A File is parsed by LevelReader. A Class is built through the first constructor
				// that reflection returns, with this manager as its only argument.
				runner = LevelReader.loadLevel(null, this, graphics, (File)levelSpec);
			} else if (levelSpec instanceof Class) {
				runner = (StageRunner)((Class)levelSpec).getConstructors()[0].newInstance(new Object[] { this });
			}
		} catch (Exception e) {
			// Any failure while loading counts as no level and leads to the report below.
			e.printStackTrace();
			runner = null;
		}
		if (runner == null) {
			if (engine.isServer()) {
				engine.client.server.logError("\nAttempted to load invalid level file.", new RuntimeException("[s] Level load failure!"));
			} else {
				System.err.println("Attempted to load invalid level file!");
				engine.client.leaveGame();
			}
		}
		System.gc();
	}

	public final void processComm(Buffer b) {
		// The first byte chooses the message kind, matching the tag written by sendEvent (0),
		// sendPair (1) and sendSpawn (2). Object ids are read as unsigned bytes (0 to 255).
		byte type = b.getByte();
		switch (type) {
		case 0:
			handleEvent(b.getByte() & 0xFF, Global.tokenize(b.getRemainingString()));
			break;
		case 1:
			updateObject(b.getByte() & 0xFF, b.getByte());
			break;
		case 2:
			// Collision info is optional and is read only when bytes remain, matching sendSpawn,
			// which writes it only when non-null. Team and projectile are read as signed bytes, so
			// values above 127 arrive negative.
			spawnObject(b.getByte() & 0xFF, b.getByte(), b.getByte(), b.remaining() > 0 ? CollisionInfo.fromBytes(b) : null);
			break;
		default:
			System.out.println("Non-processable packet type " + type + " sent to LevelManager.processComm");
			break;
		}
	}

	public final void addScore(int playerID, int score) {
		// Only the server applies the score and then broadcasts all scores; on a client the call
		// does nothing.
		if (engine.isServer()) {
			engine.getPlane(playerID).addScore(score);
			engine.sendScores();
		}
	}

	public final void send(Buffer b) {
		Buffer out = Global.encodePacket(engine.levelCommType);
		// b is flipped and then appended after the level packet header, so callers pass a buffer
		// they have just written.
		b.flip();
		out.putBuffer(b);
		engine.sendPacket(out);
	}

	public final void sendEvent(int ID, String value) {
		outgoing.reset();
		outgoing.putByte((byte)0);
		// ID is cut to one byte and read back with & 0xFF, so ids 0 to 255 survive the trip; 256
		// arrives as 0.
		outgoing.putByte((byte)ID);
		outgoing.putString(value);
		send(outgoing);
	}

	public final void handleEvent(int ID, StringTokenizer value) {
		if (!isObjectIndex(ID)) {
			System.out.println("Invalid object index " + ID + " sent to LevelManager.handleEvent");
			return;
		}
		runner.objects[ID].readState(value);
	}

	private boolean isObjectIndex(int ID) {
		// Also false while no runner or object array is loaded, which keeps all three message
		// handlers from indexing into null.
		return runner != null && runner.objects != null && ID >= 0 && ID < runner.objects.length;
	}

	public final void sendPair(int from, int to) {
		outgoing.reset();
		outgoing.putByte((byte)1);
		outgoing.putByte((byte)from);
		// processComm reads this field back with a single getByte call.
		outgoing.putLong(to, 1);
		send(outgoing);
	}

	public final void updateObject(int ID, int netID) {
		if (!isObjectIndex(ID)) {
			System.out.println("Invalid object index " + ID + " sent to LevelManager.updateObject");
			return;
		}
		// The network id chooses both the player number and the plane handed to the object.
		runner.objects[ID].assignPlayer(netID, engine.getPlane(netID));
	}

	public final void sendSpawn(int source, int team, int projectile, CollisionInfo spawnInfo) {
		outgoing.reset();
		outgoing.putByte((byte)2);
		outgoing.putByte((byte)source);
		outgoing.putByte((byte)team);
		outgoing.putByte((byte)projectile);
		if (spawnInfo != null) {
			spawnInfo.write(outgoing);
		}
		send(outgoing);
	}

	public final void spawnObject(int source, int team, int projectile, CollisionInfo spawnInfo) {
		if (!isObjectIndex(source)) {
			System.out.println("Invalid object index " + source + " sent to LevelManager.spawnObject");
			return;
		}
		// The projectile must index the shot list of the plane that team names as a player id.
		if (projectile < 0 || projectile >= engine.getPlane(team).shots.length) {
			System.out.println("Invalid projectile index " + projectile + " sent to LevelManager.spawnObject");
			return;
		}
		runner.objects[source].relayEvent(team, projectile,
				engine.getPlane(team).shots[projectile], spawnInfo);
	}

	/**
	 * These delegates need a level that loaded, since runner is null otherwise.
	 */
	public final void initObjects() {
		runner.initObjects();
	}

	public final void render(GLRenderer graphics) {
		runner.render(graphics);
	}

	public final void renderMain(GLRenderer graphics) {
		runner.renderMain(graphics);
	}

	public final void renderTeam(GLRenderer graphics) {
		runner.renderTeam(graphics);
	}

	public final void updateObjects() {
		runner.updateObjects();
	}

	public final void step() {
		runner.step();
	}
}
