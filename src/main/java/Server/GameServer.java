/*
 * Runs a dedicated multiplayer game server. The constructor first reads a properties config. It
 * then fills the player slot array, opens a ReliableUdpLink that calls back into this object, and
 * starts the game session. After that, run() drives frames until the process exits. Incoming
 * packets reach handleReceived, which reads a two-byte code and routes joins, chat, commands,
 * votes, slot changes and map downloads, and relays any other code from a connected player to the
 * rest. tick() advances the round and map timers, sends heartbeats to the master, closes votes,
 * pushes downloads, and once a second sends ping snapshots and drops players whose ping is too
 * high. The players array, serverEntry counters, round timers and vote fields are shared by all
 * these paths, and the init order matters: initPlayers reads serverEntry.maxPlayers, which
 * loadConfig sets.
 */
package Server;

import Comm.Buffer;
import Comm.CommConstants;
import Comm.CommDest;
import Comm.PacketHandler;
import Comm.RetransmitThread;
import Comm.ReliableUdpLink;
import Comm.SendCallback;

import Game.Color2;
import Game.Engine;
import Game.FrameSequence;
import Game.GameConfig;
import Game.GameMain;
import Game.Global;
import Game.ServerEntry;
import Game.Stage.StageRunner;

import LevelEdit.LevelReader;
import LevelEdit.LevelEdit;

import timing.HighResTimer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Passed as the packet handler to ReliableUdpLink in initLink, so received data arrives in
 * handleReceived and failed reliable sends arrive in handleSendFailure.
 */
public final class GameServer implements PacketHandler {

	public static final int LOAD_INTERVAL_MS = 10000;

	public static final int HEARTBEAT_TIMEOUT_MS = 120000;

	public static final double VOTE_DURATION_MS = 10000; // (milliseconds) how long a vote stays open

	public static final double PING_TIMEOUT_MS = 25000; // (milliseconds) grace period before ping is checked

	public static final int MAX_PING_DISPLAY = 1500; // (milliseconds) ping to display when avg ping exceeds this

	/**
	 * A ping ban is stored in bans as the current elapsedMillis plus this value, and banRemaining
	 * compares against that stored end time.
	 */
	public static final int BAN_DURATION_MS = 60000; // (milliseconds) how long a ping ban lasts

	public static final int MAX_NAME_LENGTH = 15;

	/**
	 * Caps the length of normalized player names and the name bytes written by writePlayerList.
	 */
	public static final int NAME_LENGTH_LIMIT = 15;

	/**
	 * The MSG_ strings are returned by process and sent back to a rejected joiner in a
	 * joinResultSpec packet; MSG_BANNED has the remaining ban seconds appended to it.
	 */
	public static final String MSG_NEED_PASSWORD = "?pass";

	public static final String MSG_OLD_CLIENT = "!old";

	public static final String MSG_NEW_CLIENT = "!new";

	public static final String MSG_BANNED = "!ban";

	public static final int ROUND_DELAY = 10; // (seconds) pause between rounds

	/**
	 * The ten-second pause converted to ticks; requestMapChange loads it into roundEndTimer, and
	 * tick counts it down.
	 */
	public static final int ROUND_END_TICKS = GameConfig.secondsToTicks(ROUND_DELAY);

	public boolean initialized;

	boolean running;

	private GameSpyListener gameSpy;

	ConsoleInput console;

	Buffer serverInfo;

	int port;

	String logFile; // log file path

	String password; // password for joining

	String rconPassword; // password for becoming admin

	int maxPing; // limit on average ping

	private byte[] motd; // message displayed on join

	private String mapList; // comma-separated map list from the config

	private int roundTime; // length of each round (ticks)

	private int mapTime; // length of each map (ticks)

	/**
	 * Reset to 0 by changeMap; tick compares it against mapTime and takes it modulo roundTime to
	 * end rounds.
	 */
	private int roundTicks; // ticks elapsed on the current map

	/**
	 * Index into maps of the current map; the next map in rotation is maps[(mapIndex + 1) %
	 * maps.length].
	 */
	private int mapIndex;

	private String[] maps; // map rotation

	/**
	 * The same maps as the rotation with duplicates removed, sorted alphabetically by loadMaps.
	 */
	protected String[] mapNames;

	private ServerEntry serverEntry; // server description sent to master and clients

	private static GameMain gameMain; // main gameplay code

	/**
	 * Keys come from CommDest.toIPString, so a ban covers every port from that address; values are
	 * Double end times on the HighResTimer.elapsedMillis clock.
	 */
	protected HashMap bans; // map from ip string to ban end time

	protected boolean allowVote;

	private boolean notifyMaster; // master notification flag

	private boolean notifyGamespy; // gamespy notification flag

	private boolean consoleMode; // display output on screen/take user input

	private ReliableUdpLink link; // client/server communication object

	/**
	 * Starts at 0, is handed out and then incremented in process, and wraps back to 1 once it goes
	 * past 60000.
	 */
	int connectionCounter; // next client id

	Player[] players; // player slots

	CommandModule commandModule; // ingame command parsing module

	long lastSnapshot; // time of last ping broadcast

	/**
	 * Advanced through Global.nextSequence on every writePlayerList call and written as a two-byte
	 * value at the head of each player list.
	 */
	private int stateVersion; // version number of playerlist

	/**
	 * Evaluates to 28571 ms between master-server heartbeats in tick.
	 */
	static final int heartbeatInterval = (int) Math.round(28571.42857142857);

	long lastHeartbeat; // time of last heartbeat performed

	static final Pattern nameFilter;

	static {
		// The negated character class matches any character that is not a letter, digit,
		// underscore or one of the listed punctuation marks; normalizeName deletes every match.
		nameFilter = Pattern.compile("[^a-zA-Z_0-9\\'\\.\\<\\>\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\[\\]\\-\\+\\=\\?\\/\\\\\\,]"

		);
	}

	/**
	 * The second constructor argument is the reliability flag: sendSpec and sendSpecWithCallback
	 * pass true packets through prepareBuffer and link.sendWithCallback, and send false packets
	 * with link.sendDirect.
	 */
	public static final FrameSequence snapshotSpec = new FrameSequence(0, true);

	public static final FrameSequence listSpec = new FrameSequence(1001, true);

	public static final FrameSequence kickSpec = new FrameSequence(1003, false);

	public static final FrameSequence scoreSpec = new FrameSequence(1004, true);

	public static final FrameSequence introSpec = new FrameSequence(8002, true);

	public static final FrameSequence joinResultSpec = new FrameSequence(12999, true);

	public static final FrameSequence stateSpec = new FrameSequence(13000, true);

	public static final FrameSequence masterSpec = new FrameSequence(13002, true);

	public static final FrameSequence pingReplySpec = new FrameSequence(13002, false);

	private final SendCallback masterCallback = new MasterRegistrar(this);

	/**
	 * Error budget for run(): each failed frame adds 2, each clean frame subtracts 1 down to 0,
	 * and a value above 10 shuts the server down.
	 */
	private int strikes;

	static Engine engine;

	private String voteName; // name of awaiting vote (null if no vote running)

	private String voteArg; // user-readable topic of awaiting vote

	private String voteStarter; // name of player who started voting

	private double voteDeadline; // time the vote ends

	/**
	 * Fraction from 0 to 1; startVote divides the requested percentage by 100, so 60 becomes 0.6.
	 */
	private double voteThreshold; // required % of votes to pass

	private double yesVotes;

	private double noVotes;

	/**
	 * Ticks left in the end-of-round pause; while it is above zero, tick stops advancing
	 * roundTicks.
	 */
	private int roundEndTimer;

	/**
	 * Set by requestMapChange and consumed by finishRound; null means the pause ends with a new
	 * round on the same map.
	 */
	private String nextMap; // name of the next map

	/**
	 * Lists exactly the ids for which getServerInfoField has a dedicated branch.
	 */
	protected static final int[] ALLOWED_CODES = new int[] { 1, 3, 4, 5, 6, 8, 10, 11, 19 };

	public static final void main(String[] args) {
		String configFile;
		if (args.length == 0) {
			configFile = "default_server.cfg";
		} else {
			configFile = args[0];
		}
		// With no arguments, default_server.cfg in the working directory is used; the full
		// argument array is also passed to loadConfig.
		new GameServer(configFile, args).run();
	}

	/**
	 * Never returns normally, because the finally block calls System.exit(1) whether or not
	 * reading the enter key succeeds.
	 */
	public final void logError(String message, Exception error) {
		System.err.println(message);
		if (error != null) {
			System.err.println("\nError Info: ");
			error.printStackTrace();
		}
		System.err.print("\n< press enter to close >");
		try {
			new BufferedReader(new InputStreamReader(System.in)).readLine();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.exit(1);
		}
	}

	/**
	 * The order matters: initLink needs the port from loadConfig, startGameMain builds a state
	 * buffer from players and serverInfo, and announce must create commandModule before votes or
	 * commands run.
	 */
	public GameServer(String configFile, String[] args) {
		initialized = false;
		loadConfig(configFile, args);
		try {
			initPlayers();
			initLink();
			startGameMain();
			announce();
			initGameSpy();
			installShutdownHook();
		} catch (Exception e) {
			// logError exits the process, so initialized becomes true only when every step
			// succeeded; handleReceived ignores packets until then.
			logError("\n\nFailed to initialize!", e);
		}
		initialized = true;
	}

	/**
	 * load server settings from a file
	 */
	public final void loadConfig(String configFile, String[] args) {
		// load the config file
		final Properties properties = new Properties();
		try {
			// A missing or unreadable file goes to logError, which ends the process.
			properties.load(new FileInputStream(configFile));
		} catch (IOException e) {
			logError("\n\nFailed to load config file: " + configFile, null);
		}

		// get data from file
		String portText = properties.getProperty("port", "27015");
		// Each setting falls back to the default shown here when the key is absent.
		String name = properties.getProperty("name", "nameless");
		String motdText = properties.getProperty("motd", "");
		String maxPlayers = properties.getProperty("max_players", "8");
		String allowVote = properties.getProperty("allow_vote", "true");
		String mapList = properties.getProperty("map_list", "cave,joust");
		String mapCycle = properties.getProperty("map_cycle", "30");
		String awardTime = properties.getProperty("award_time", "10");
		String maxPing = properties.getProperty("max_ping", "500");
		String password = properties.getProperty("password", "");
		String rconPassword = properties.getProperty("rcon", "");
		String notifyMaster = properties.getProperty("notify_master", "true");
		String notifyGamespy = properties.getProperty("notify_gamespy", "false");
		String noConsole = properties.getProperty("background", "false");
		// Set before the first logMessage call so that the session-start line is also appended to
		// the log file.
		this.logFile = properties.getProperty("log_file", configFile + ".log");

		logMessage(">>>>>>>>>>[Session Start: " + Global.currentTimestamp() + "]");

		logMessage("Using config file: " + configFile);

		// set port manually
		port = Integer.parseInt(portText);

		// set motd
		if (motdText.length() == 0) {
			motd = null;
		} else {
			// A null motd switches off the once-per-player message sent in tick.
			motd = motdText.getBytes();
		}

		int minPlayers = 0;
		// Like the other parseInt calls here, a non-numeric value throws NumberFormatException;
		// loadConfig runs before the constructor's try block, so the exception is not caught
		// there.
		int maxPlayersInt = Integer.parseInt(maxPlayers);
		this.allowVote = Boolean.valueOf(allowVote).booleanValue();
		this.mapList = mapList;
		// Must run before maps[mapIndex] is read for serverEntry; if no map is valid, loadMaps
		// calls logError and the process ends.
		loadMaps();
		this.mapIndex = 0;
		// set map cycle length
		mapTime = GameConfig.secondsToTicks(60 * Integer.parseInt(mapCycle));
		// set round length
		roundTime = GameConfig.secondsToTicks(60 * Integer.parseInt(awardTime));
		// set ping limit
		this.maxPing = Integer.parseInt(maxPing);
		// set password
		this.password = (password.length() <= 0 ? null : password);
		// An empty password or rcon value is stored as null, which process and getServerInfoField
		// treat as "no password".
		this.rconPassword = (rconPassword.length() <= 0 ? null : rconPassword);
		// set notification flags
		this.notifyMaster = Boolean.valueOf(notifyMaster).booleanValue();
		this.notifyGamespy = Boolean.valueOf(notifyGamespy).booleanValue();
		// When the matchmaker key is absent, the current GameConfig.serverComm is rebuilt from its
		// own string form.
		GameConfig.serverComm = new CommDest(properties.getProperty("matchmaker", GameConfig.serverComm.toString()));
		this.consoleMode = !Boolean.valueOf(noConsole).booleanValue();
		// create server name object
		CommDest commDest = null;
		try {
			// If the local host lookup fails, the trace is printed and the entry is built with a
			// null address.
			commDest = new CommDest(InetAddress.getLocalHost(), port);
		} catch (Exception e) {
			e.printStackTrace();
		}
		serverEntry = new ServerEntry(commDest, name, maps[mapIndex], minPlayers, maxPlayersInt,
				this.password != null, 1L);
		// init game-state static buffer
		serverInfo = new Buffer();
		// gameMain is still null at this point, so the checksum written here is 0.
		refreshServerInfo(serverEntry);
	}

	/**
	 * Rebuilds the cached serverInfo block that buildStateBuffer copies into every state packet: a
	 * 4-byte map checksum, a 1-byte name length capped at 14, the padded map name, and a 1-byte
	 * player limit; the checksum is also stored in entry.mapId.
	 */
	private final void refreshServerInfo(ServerEntry entry) {
		long mapHash = 0;
		// The checksum stays 0 until a session exists whose runner is not empty.
		if (GameServer.gameMain != null && !GameServer.gameMain.getSession().levelManager.runner.isEmpty())
			mapHash = LevelReader.checksum(GameServer.gameMain.getSession().levelManager.runner.rawData);
		entry.mapId = mapHash;
		serverInfo.clear();
		serverInfo.putLongOffset(mapHash, 4);
		byte mapNameLength = (byte) Math.min(14, entry.mapName.length());
		serverInfo.putByte(mapNameLength);
		serverInfo.putPaddedString(entry.mapName, mapNameLength);
		serverInfo.putLongOffset(entry.maxPlayers, 1);
		serverInfo.flip();
	}

	/**
	 * Needs serverEntry.maxPlayers from loadConfig; every slot gets a Player object, so later
	 * loops over players never meet null.
	 */
	public final void initPlayers() {
		strikes = 1;
		// init players
		players = new Player[serverEntry.maxPlayers];
		for (int i = 0; i < serverEntry.maxPlayers; ++i) {
			players[i] = new Player(i);
		}
		bans = new HashMap(10);
		lastSnapshot = 0;
	}

	public final void initLink() {
		link = new ReliableUdpLink(this, port, 2000, 1000);
	}

	/**
	 * Starts the session from the same state buffer a joining client would get, using client id 0;
	 * the buffer is rewound to its mark and a two-byte value is read off before it is handed to
	 * startSession.
	 */
	public final void startGameMain() {

		gameMain = new GameMain(this, null);

		Buffer startingState = buildStateBuffer(0);
		startingState.resetToMark();
		startingState.getIntSized(2);

		gameMain.startSession(null, startingState);
		// The single frame runs before refreshServerInfo, so the checksum is taken from the
		// session's runner rather than left at the 0 written during loadConfig.
		try {
			// run one frame
			gameMain.runFrame();
		} catch (Exception e) {
			e.printStackTrace();
		}
		refreshServerInfo(serverEntry);
	}

	/**
	 * Creates commandModule, which command packets, finishVote and runConsoleCommand all go
	 * through.
	 */
	public final void announce() {
		commandModule = new CommandModule(this, gameMain);
		System.out.println("\nServer is live; incoming/outgoing UDP on port " + port + ".\n");
		if (consoleMode) {
			System.out.println("Type help for a list of valid commands.");
			System.out.println("Type examples for examples of common commands.\n");
			console = new ConsoleInput(this);
			// The console reader runs on its own thread, so console commands run alongside the
			// frame loop.
			new Thread(console).start();
		} else {
			System.out.println("Running in background mode.");
		}
	}

	/**
	 * The GameSpy listener binds to port + 1; a failure only prints a warning and leaves gameSpy
	 * null, which tick then skips.
	 */
	private final void initGameSpy() {
		if (!notifyGamespy) {
			return;
		}
		try {
			gameSpy = new GameSpyListener(this, port + 1);
		} catch (Exception e) {
			System.out.println("\nWarning: failed to initialize GS:Q&R2.\n");
			gameSpy = null;
		}
	}

	public final void installShutdownHook() {
		// The first heartbeat is sent here rather than waiting for tick's interval.
		heartbeat();
		Runtime.getRuntime().addShutdownHook(new ServerLoop(this));
	}

	/**
	 * checks to see if a map could be loaded
	 *
	 * @param levelName
	 *            Name of the map to load
	 * @return false if the map cannot be loaded.
	 */
	private synchronized final boolean mapExists(String levelName) {
		return GameConfig.findLevel(levelName, -1L, true) != null;
	}

	/**
	 * Builds two arrays from map_list. maps keeps config order and any duplicates, and is used for
	 * rotation. mapNames holds the unique names, sorted. For example, "cave, joust,cave" gives
	 * maps [cave, joust, cave] and mapNames [cave, joust]. Names that fail sanitizeName are
	 * skipped silently; names with no level file are logged and skipped.
	 */
	private synchronized final void loadMaps() {
		StringTokenizer mapTokens = new StringTokenizer(mapList, ",");
		ArrayList mapSet = new ArrayList(mapTokens.countTokens());
		// walk through each map name in the list
		while (mapTokens.hasMoreTokens()) {
			// Removes all whitespace inside the token, not just at its ends.
			String mapName = mapTokens.nextToken().replaceAll("\\s+", "");
			// skip if map is invalid
			if ((mapName = LevelEdit.sanitizeName(mapName)) == null) {
				continue;
			}
			if (!mapExists(mapName)) {
				logMessage("Map not found: '" + mapName + "'");
				continue;
			}
			mapSet.add(mapName);
		}

		// map rotation, in config order
		maps = new String[mapSet.size()];
		mapSet.toArray(maps);

		// remove duplicates
		for (int i = mapSet.size() - 1; i >= 0; --i) {
			int j = mapSet.indexOf(mapSet.get(i));
			if (j != i) {
				mapSet.remove(i);
			}
		}

		// build sorted list of map names
		mapNames = new String[mapSet.size()];
		mapSet.toArray(mapNames);
		Arrays.sort(mapNames);

		// An empty rotation ends the process through logError, so code that indexes maps[mapIndex]
		// can assume at least one entry.
		if (maps.length == 0) {
			logError("\n\nNo valid maps in map_list!", null);
		}
	}

	/**
	 * write an informational diagnostic string to the screen and log file
	 */
	public final void logMessage(String message) {
		System.out.println(message);
		if (logFile != null) {
			try {
				BufferedWriter writer = new BufferedWriter(new FileWriter(logFile, true));
				writer.write(message);
				writer.newLine();
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * write an error-related diagnostic string to the screen and log file
	 */
	public final void logErrorMessage(String message) {
		System.err.println(message);
		if (logFile != null) {
			try {
				BufferedWriter writer = new BufferedWriter(new FileWriter(logFile, true));
				writer.write(message);
				writer.newLine();
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Answers a ping request from any address with the serverEntry description; pingReplySpec is
	 * unreliable, so no retries or callback are involved.
	 */
	public final void sendPingReply(CommDest dest) {
		Buffer stateData = Global.encodePacket(pingReplySpec);
		serverEntry.write(stateData, false);
		sendSpec(dest, pingReplySpec, stateData);
	}

	/**
	 * notify the master server of our existence
	 */
	public final void heartbeat() {
		// The master gets map info reliably, and masterCallback is attached as the send callback.
		if (notifyMaster) {
			Buffer stateData = Global.encodePacket(masterSpec);
			serverEntry.writeMapInfo(stateData);
			sendSpecWithCallback(GameConfig.serverComm, masterSpec, stateData, masterCallback);
		}
	}

	/**
	 * Writes the exception and then one "\tat" line per stack frame through logErrorMessage, so
	 * traces also reach the log file.
	 */
	private final void logException(Exception e) {
		logErrorMessage(e.toString());
		StackTraceElement[] elements = e.getStackTrace();
		for (int i = 0; i < elements.length; ++i) {
			logErrorMessage("\tat " + elements[i].toString());
		}
	}

	/**
	 * Runs frames until running is false. For example, starting from strikes = 1, five failing
	 * frames in a row raise it to 11; the server then kicks everyone and exits. The outer finally
	 * exits with -2 on any path out of the loop.
	 */
	public final void run() {

		running = true;
		try {
			while (running) {
				try {
					gameMain.runFrame();
					if (strikes > 0) {
						--strikes;
					}
				} catch (Exception e) {
					strikes += 2;
					logException(e);
					if (strikes > 10) {
						logErrorMessage("Too many runtime exceptions!  Shutting down.");
						shutdownAllPlayers();
						System.exit(-2);
					}
				}
			}
		} catch (Exception e) {
			logErrorMessage("Fatal Runtime Exception!  Shutting down because of:");
			logException(e);
			logErrorMessage("Shut down due to fatal runtime exception.");
			shutdownAllPlayers();
		} finally {
			System.exit(-2);
		}
	}

	/**
	 * Called with no arguments; it advances the timers one tick, then does the time-based work
	 * measured on HighResTimer.elapsedMillis.
	 */
	public final void tick() {
		// service the GameSpy query handler
		if (gameSpy != null) {
			gameSpy.poll();
		}

		// end the round (if needed)
		if (roundEndTimer > 0) {
			// When the pause reaches zero, finishRound either switches to nextMap or starts the
			// next round on the same map.
			if (--roundEndTimer == 0) {
				finishRound();
			}
		} else {
			// handle map and round changing
			roundTicks = Math.max(0, roundTicks + 1);
			// The map timer takes precedence over the round timer. A round only ends on a tick
			// where roundTicks is an exact multiple of roundTime and the runner reports rounds;
			// requestMapChange(null) then ends the round without picking a map.
			if (mapTime > 0 && roundTicks >= mapTime) {
				requestMapChange(maps[(mapIndex + 1) % maps.length]);
			} else if (roundTime > 0 && gameMain.getSession().levelManager != null
					&& gameMain.getSession().levelManager.runner.hasRounds() && roundTicks % roundTime == 0) {
				requestMapChange(null);
			}
		}

		// periodically re-announce to the master server
		long time = (long) HighResTimer.elapsedMillis();
		// Because of the long cast, heartbeats go out whenever more than 28571 ms have passed
		// since the last one.
		if (time - lastHeartbeat > heartbeatInterval) {
			lastHeartbeat = time;
			heartbeat();
		}

		// deal with pending vote if one exists
		if (voteName != null && time > voteDeadline) {
			finishVote();
		}

		// push pending map transfers
		for (int i = 0; i < players.length; ++i) {
			// Only one transfer packet per player goes out per tick; the download object is the
			// send callback and raises its pending flag again for the next chunk.
			if (players[i].connected && players[i].downloading) {
				DownloadSender download = players[i].download;
				if (download.isPending()) {
					download.clearPending();
					sendSpecWithCallback(players[i].connection, Engine.transferSpec, download.buildPacket(), download);
				}
			}
		}

		// Runs at most once per second. The snapshot holds a 1-byte slot and a 2-byte ping for
		// each connected player who is not being kicked in this pass.
		if (time - lastSnapshot > 1000L) {

			lastSnapshot = time;

			Buffer frame = Global.encodePacket(snapshotSpec);
			for (int i = 0; i < players.length; ++i) {
				if (players[i].connected) {
					// A player is kicked only when not downloading, past the PING_TIMEOUT_MS grace
					// period, and above maxPing on average.
					if (!players[i].downloading && players[i].hasTimedOut(PING_TIMEOUT_MS, time)
							&& players[i].getAveragePing() > maxPing) {
						// player is lagging and ping timeout is up;
						// disconnect
						String pingText = players[i].getAveragePing() >= MAX_PING_DISPLAY ? ">1500" : String
								.valueOf(players[i].getAveragePing());
						logErrorMessage("Disconnecting " + players[i].name + ": avg ping (" + pingText
								+ ") exceeds max acceptable (" + maxPing + ")");

						// The ban is recorded before the kick, keyed by IP, so process rejects
						// reconnects from that address for BAN_DURATION_MS.
						bans.put(players[i].connection.toIPString(), new Double(HighResTimer.elapsedMillis()
								+ BAN_DURATION_MS));
						kickPlayer(
								players[i],
								"You have been temporarily banned because your average ping ("
										+ players[i].getAveragePing() + ") exceeds the max acceptable ping ("
										+ maxPing
										+ ") for this server.  To fix this, try stopping any program that is using your bandwidth (ex: downloads, Kazaa, BitTorrent, etc).");
					} else {
						frame.putLong(i, 1);
						frame.putLong(players[i].getPing(), 2);
					}
				}
			}
			// One copy of the finished frame is shared by every send in the loop below.
			Buffer baseline = frame.copy();
			for (int i = 0; i < players.length; ++i) {
				if (players[i].connected && !players[i].downloading) {
					// A new snapshot goes to a player only when none is outstanding and
					// hasTimedOut reports that VOTE_DURATION_MS (10000 ms) has passed; the
					// player's timer starts just before the send and is passed as the callback.
					if (!players[i].pingPending
							&& players[i].hasTimedOut(VOTE_DURATION_MS, time)) {
						players[i].pingPending = true;
						// send the baseline snapshot
						players[i].timer.start();
						sendSpecWithCallback(players[i].connection, snapshotSpec, baseline,
								players[i].timer);
					}
					// The motd goes once per connection, using the same -2, -1 chat header as
					// broadcastMessage; clampToRemaining truncates it to fit one packet.
					if (motd != null && !players[i].motdSent) {
						players[i].motdSent = true;
						// print motd, if it is set
						Buffer stateData = Global.encodePacketData(Engine.chatSpec, new int[] { -2, -1 });
						stateData.putBytes(motd, 0, stateData.clampToRemaining(motd.length));
						sendSpec(players[i].connection, Engine.chatSpec, stateData);
					}
				}
			}
		}
	}

	/**
	 * Builds a multi-line status string: the end-of-round pause or the time left in the current
	 * round, then either the time left on the map and the next map in rotation, or the nextMap
	 * already picked.
	 */
	public final String getTimeRemainingText() {
		StringBuffer text = new StringBuffer();

		if (roundEndTimer > 0) {

			text.append("End of round: showing awards for " + ((int) GameConfig.ticksToSeconds(roundEndTimer))
					+ " more seconds\n");

		} else if (roundTime > 0 && gameMain.getSession().levelManager.runner.hasRounds()) {

			// Time left in the current round. For example, with roundTime 6000 ticks and
			// roundTicks 6500, 6000 - 500 = 5500 ticks remain, converted to seconds.
			text.append("Round ends in " + ((int) GameConfig.ticksToSeconds(roundTime - roundTicks % roundTime))
					+ " seconds\n");

		}
		if (nextMap == null) {

			text.append("Time remaining on map " + maps[mapIndex] + ": ");

			if (mapTime > 0) {
				if (roundEndTimer != 0 && nextMap != null) {
					text.append("none");

				} else {
					// Map time left is converted from ticks to seconds to milliseconds and
					// formatted by GameTime.
					text.append(GameTime.formatMillis((1000.0 * GameConfig.ticksToSeconds(mapTime - roundTicks))));
				}
				text.append("\nNext map: " + maps[(mapIndex + 1) % maps.length]);
			} else {
				text.append("unlimited");
			}
		} else {
			text.append("Next map: " + nextMap);
		}

		return text.toString();
	}

	public final String getStatusText() {
		return link.getStatsString();
	}

	// COMM
	public final void sendSpec(CommDest sendTo, FrameSequence spec, Buffer stateData) {
		sendTo(sendTo, spec.reliable, stateData);
	}

	public final void sendTo(CommDest sendTo, boolean reliable, Buffer stateData) {
		sendData(sendTo, reliable, stateData, null);
	}

	public final void sendSpecWithCallback(CommDest sendTo, FrameSequence spec, Buffer data, SendCallback callback) {
		sendData(sendTo, spec.reliable, data, callback);
	}

	/**
	 * Synchronized on the server, so the sequence stamping in prepareBuffer and the link send
	 * happen as one step even when several threads send. The callback may be null, as it is for
	 * every send that comes through sendTo.
	 */
	public final synchronized void sendData(CommDest sendTo, boolean reliable, Buffer stateData, SendCallback callback) {
		if (reliable) {
			prepareBuffer(stateData);
			link.sendWithCallback(sendTo, stateData, callback);
		} else {
			link.sendDirect(sendTo, stateData);
		}
	}

	/**
	 * Overwrites the first bytes in place with TYPE_RELIABLE and a SEQ_BYTES-wide sequence number
	 * from RetransmitThread, then restores the original length. Whatever occupied those bytes is
	 * replaced, and resending the same buffer stamps it with a fresh sequence.
	 */
	public static final void prepareBuffer(Buffer message) {
		int size = message.getLength();
		message.position(0);
		message.putByte(CommConstants.TYPE_RELIABLE);
		message.putLong(RetransmitThread.getSequence(), CommConstants.SEQ_BYTES);
		message.setLength(size);
	}

	public final void broadcast(boolean guaranteedDelivery, CommDest exclude, Buffer stateData) {
		for (int i = 0; i < serverEntry.maxPlayers; ++i) {
			// exclude is compared with equals, which lets a relayed packet go to everyone except
			// the player who sent it.
			if (players[i].connected && (exclude == null || !exclude.equals(players[i].connection))) {
				sendTo(players[i].connection, guaranteedDelivery, stateData);
			}
		}
	}

	public final void broadcastAll(boolean guaranteedDelivery, Buffer stateData) {
		broadcast(guaranteedDelivery, null, stateData);
	}

	/** sub-broadcast */
	public final void broadcastToTarget(boolean guaranteedDelivery, CommDest exclude, Buffer data,
			int targetPlayer) {
		for (int j = 0; j < serverEntry.maxPlayers; ++j) {
			if (players[j].connected && (exclude == null || !exclude.equals(players[j].connection))) {
				if (players[j].targetSlot == targetPlayer) {
					sendTo(players[j].connection, guaranteedDelivery, data);
				}
			}
		}
	}

	/**
	 * A disconnected slot is skipped silently; slot must still be a valid array index.
	 */
	public final void sendToSlot(boolean guaranteedDelivery, int slot, Buffer data) {
		// make sure player has not left
		if (players[slot].connected) {
			sendTo(players[slot].connection, guaranteedDelivery, data);
		}
	}

	// MESSAGE HANDLING
	/**
	 * handles packets delivered using the guaranteed transport that were not acknowledged
	 */
	public final void handleSendFailure(CommDest commDest, Buffer packet) {
		// Counts consecutive failures per player: the 15th kicks the player, and any earlier
		// failure resends the same packet reliably, which gives it a new sequence number.
		Player sender;
		// circuit breaker
		if (commDest == null) {
			logError("\nFailed to initialize netcode.", null);
		}

		// don't process reliable packets to the master server
		if (commDest.equals(GameConfig.serverComm)) {
			return;
		}
		if ((sender = findPlayer(commDest)) != null) {
			++sender.droppedInRow;
			if (sender.droppedInRow == 15) {
				logErrorMessage("Disconnecting player " + sender.name + ": too much packet loss");
				kickPlayer(
						sender,
						"You have been kicked from this server because your internet connection's performance is unacceptable (dropped "
								+ sender.droppedInRow + " packets in a row).");
			} else {
				// resend old data
				sendTo(commDest, true, packet);
			}
		}
	}

	/**
	 * handle incoming packets
	 */
	public final void handleReceived(CommDest commDest, Buffer data) {
		// Every packet starts with a two-byte code; the mark set first lets the relay and session
		// paths rewind to the code before passing the data on.
		if (!initialized) {
			return;
		}
		data.markPosition();
		final int code = data.getIntSized(2);
		switch (code) {
			case -1000: {
				// A leave request from an unknown address finds no player, and kickPlayer returns
				// false without doing anything.
				kickPlayer(findPlayer(commDest), null);
				break;
			}
			case 200: {
				final Player sender = findPlayer(commDest);
				final int[] head = Global.readPacketData(Engine.chatSpec, data);
				final int type = head[0];
				final int targetVal = head[1];
				if (sender == null) {
					return;
				}
				// The outgoing chat header uses the slot found from the sender's address rather
				// than a value from the packet; a target of 0 or more means the message goes only
				// to players sharing the sender's targetSlot, and the -1 target means everyone.
				Buffer combined = Global.encodePacketData(Engine.chatSpec, new int[] { sender.slot,
						targetVal >= 0 ? sender.targetSlot : -1 });
				combined.putBuffer(data);
				if (targetVal >= 0) {
					broadcastToTarget(Engine.chatSpec.reliable, commDest, combined, sender.targetSlot);

				} else {
					broadcast(Engine.chatSpec.reliable, commDest, combined);
				}
				combined.resetToMark();
				// After relaying, the rebuilt packet is rewound and also given to the server's own
				// session.
				gameMain.getSession().handleMessage(combined);
				break;
			}
			case 1001: {
				Buffer b = Global.encodePacket(listSpec);
				writePlayerList(b);
				sendSpec(commDest, listSpec, b);
				break;
			}
			case 1002: {
				final Player sender;
				if ((sender = findPlayer(commDest)) == null) {
					return;
				}
				final int[] wired = Global.readPacketData(Engine.playerInfoSpec, data);
				final int returnedTime = wired[0];
				final int lastPing = wired[1];
				final int targetSlot = wired[2];
				// Invalid slots are dropped before any state changes; isValidSlot accepts -1 up to
				// the team count, or up to the slot count when the map has no teams.
				if (!isValidSlot(targetSlot)) {
					return;
				}
				sender.lastPing = lastPing;
				sender.targetSlot = targetSlot;
				// tell everyone else
				Buffer stateData = Global.encodePacketData(Engine.playerInfoSpec,
						new int[] { sender.slot, sender.lastPing, sender.targetSlot });
				broadcastAll(Engine.playerInfoSpec.reliable, stateData);
				stateData.resetToMark();
				gameMain.getSession().handleMessage(stateData);
				break;
			}
			case 1004: {
				final Player sender;
				if ((sender = findPlayer(commDest)) == null) {
					return;
				}
				final int[] manifest = Global.readPacketData(Engine.teamSpec, data);
				final int selectedPlayer = manifest[0];
				// pass to team sub-handler
				final boolean refresh = setPlayerSlot(sender, selectedPlayer);
				if (refresh) {
					broadcastSlots();
				}
				break;
			}
			case 1010: {
				final Player sender;
				if ((sender = findPlayer(commDest)) == null || sender.downloading) {
					return;
				}
				Buffer stateData = Global.encodePacket(Engine.stageSpec);
				// Replies with the current runner's serialized stage; players still downloading
				// the map are ignored.
				stateData.putString(gameMain.getSession().levelManager.runner.serialize());
				sendSpec(commDest, Engine.stageSpec, stateData);
				break;
			}
			case 2000: {
				final Player sender;
				if ((sender = findPlayer(commDest)) == null || sender.downloading) {
					return;
				}
				final int[] playerManifest = Global.readPacketData(Engine.transferSpec, data);
				final int firstParam = playerManifest[0];
				switch (firstParam) {
					default: {
						// Whatever the first field holds, the download restarts with the current
						// map's name and raw data.
						sender.download.begin(serverEntry.mapName, gameMain.getSession().levelManager.runner.rawData);
						break;
					}
				}
				break;
			}
			case 6000: {
				break;
			}
			case 8001: {
				logErrorMessage("Acknowledged error probe.  8001 authenticated.");
				break;
			}
			case 8002: {
				// Reads a destination address from the packet body and sends that address an
				// introSpec packet.
				CommDest newServer = CommDest.fromBytes(data);
				logMessage("Introducing this server to " + newServer);
				Buffer stateData = Global.encodePacket(introSpec);
				sendSpec(newServer, introSpec, stateData);
				break;
			}
			case 10000: {
				Player sender = findPlayer(commDest);
				if (sender != null && sender.connected) {
					// Commands are limited to one per second per player; extra ones are dropped
					// without a reply.
					if (HighResTimer.elapsedMillis() - sender.lastCommandTime < 1000.0) {
						break;
					}
					sender.lastCommandTime = HighResTimer.elapsedMillis();
					byte[] res = commandModule.process(sender, sender.accessLevel, data.getRemainingString())
							.getBytes();
					int writeHead = 0;
					// The reply is sent in packet-sized pieces until every byte has gone. For
					// example, a 2500-byte reply with room for 1000 bytes per packet goes out as
					// 1000, 1000 and 500; the do-while still sends one empty packet for an empty
					// reply.
					do {
						Buffer stateData = Global.encodePacket(Engine.commandReplySpec);
						int segmentSize = stateData.clampToRemaining(res.length - writeHead);
						stateData.putBytes(res, writeHead, segmentSize);
						writeHead += segmentSize;
						sendSpec(sender.connection, Engine.commandReplySpec, stateData);
					} while (writeHead < res.length);
					break;
				}
				logErrorMessage("Ignoring server command from non-player");
				break;
			}
			case 10001: {
				// Votes are counted only while a vote is open. "y" and "n" count, and any other
				// text still uses up the player's one vote without adding to either side.
				if (voteName == null) {
					return;
				}
				final Player sender = findPlayer(commDest);
				if (sender == null) {
					return;
				}
				if (sender.voted) {
					logMessage("Ignoring " + sender.name + "'s vote: already voted");
				} else {
					String vote = data.getRemainingString();
					if (vote.equals("y")) {
						yesVotes += 1;
					} else if (vote.equals("n")) {
						noVotes += 1;
					}
					sender.voted = true;
				}
				break;
			}
			case 13000: {
				// process client requests to join
				try {
					// The join payload is a two-byte protocol version, a one-byte name length, the
					// name, and then the rest of the packet as the password.
					final int protoVersion = data.getIntOffset(2);
					final int nameLen = data.getByte();
					final String name = data.getString(nameLen);
					final String password = data.getRemainingString();

					String res;
					if ((res = process(commDest, name, password, protoVersion)) == null) {
						final Player sender = findPlayer(commDest);
						// On success the new player gets a full state packet carrying their client
						// id, and every other player gets the updated list.
						sendSpec(commDest, stateSpec, buildStateBuffer(sender.clientId));
						broadcastPlayerList(commDest);
					} else {
						Buffer stateData = Global.encodePacket(joinResultSpec);
						stateData.putString(res);
						sendSpec(commDest, joinResultSpec, stateData);
					}
					break;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			case 13002: {
				// Answered for any address, connected or not, through sendPingReply.
				sendPingReply(commDest);
				break;
			}
			default: {
				if (findPlayer(commDest) == null) {
					return;
				}
				// Unknown codes from connected players are relayed to everyone else. The relay is
				// reliable only if the incoming packet's first byte is TYPE_RELIABLE. The data is
				// then rewound to the code and given to the local session.
				broadcast(data.getByteAt(0) == CommConstants.TYPE_RELIABLE, commDest, data);
				data.resetToMark();
				gameMain.getSession().handleMessage(data);
			}
		}
	}

	/**
	 * Layout after the stateSpec header: a two-byte client id, the cached serverInfo block, and
	 * the full player list.
	 */
	public final Buffer buildStateBuffer(int clientId) {
		Buffer stateData = Global.encodePacket(stateSpec);
		stateData.putLongOffset(clientId, 2);
		stateData.putBuffer(serverInfo);
		writePlayerList(stateData);
		return stateData;
	}

	/**
	 * Each call advances stateVersion through writePlayerList; the same buffer is rewound and also
	 * given to the local session.
	 */
	public final void broadcastPlayerList(CommDest exclude) {
		Buffer b = Global.encodePacket(listSpec);
		writePlayerList(b);
		broadcast(listSpec.reliable, exclude, b);
		b.resetToMark();
		gameMain.getSession().handleMessage(b);
	}

	public final void broadcastSize() {
		broadcastPlayerList(null);
	}

	/**
	 * Writes every slot, including empty ones, so the list length depends only on maxPlayers. Each
	 * entry is a 2-byte client id, a length byte, a name of at most 15 bytes, a 1-byte ping and a
	 * 1-byte target slot.
	 */
	public final void writePlayerList(Buffer buffer) {
		stateVersion = Global.nextSequence(stateVersion);
		buffer.putLongOffset(stateVersion, 2);
		for (int i = 0; i < serverEntry.maxPlayers; ++i) {
			buffer.putLongOffset(players[i].clientId, 2);
			byte nameLen = (byte) Math.min(NAME_LENGTH_LIMIT, players[i].name.length());
			buffer.putByte(nameLen);
			buffer.putPaddedString(players[i].name, nameLen);
			buffer.putLong(players[i].lastPing, 1);
			buffer.putLong(players[i].targetSlot, 1);
		}
	}

	// TYPICAL CALLBACKS
	public final boolean setPlayerSlot(Player player, int teamID) {
		// Returns false, changing nothing, when the slot is already the player's or is out of
		// range.
		if (player.targetSlot == teamID || !isValidSlot(teamID)) {
			return false;
		}
		slotBalance();
		player.targetSlot = teamID;
		slotBalance();
		return true;
	}

	/**
	 * Returns the ratio of the smallest to the largest team count among connected players. For
	 * example, counts [3, 1] sort to [1, 3] and give 1/3. A map with no teams gives 1.0, and when
	 * no one is counted the result is 0.0/0, which is NaN.
	 */
	public final double slotBalance() {
		int[] counts = new int[gameMain.getSession().levelManager.runner.getTeamCount()];
		if (counts.length == 0) {
			return 1.0;
		}
		for (int i = 0; i < players.length; ++i) {
			if (players[i].connected && players[i].targetSlot >= 0 && players[i].targetSlot < counts.length) {
				++counts[players[i].targetSlot];
			}
		}
		Arrays.sort(counts);
		return (double) counts[0] / counts[counts.length - 1];
	}

	private final boolean isValidSlot(int slot) {
		int teams = gameMain.getSession().levelManager.runner.getTeamCount();
		// free-for-all: a player's slot is its own player slot
		return slot >= -1 && slot < (teams > 0 ? teams : players.length);
	}

	public final void assignSlots() {
		StageRunner runner = gameMain.getSession().levelManager.runner;
		// Without bases every connected player gets -1. With bases, connected players are dealt
		// out round-robin in slot order, so three players on two teams get 0, 1, 0. Only the local
		// session gets the resulting list here.
		if (!runner.hasBases()) {
			for (int i = 0; i < serverEntry.maxPlayers; ++i) {
				if (players[i].connected) {
					players[i].setTargetSlot(-1);
				}
			}
		} else {
			int slot = -1;
			int numTeams = runner.getTeamCount();
			for (int i = 0; i < serverEntry.maxPlayers; ++i) {
				if (players[i].connected) {
					slot = (slot + 1) % numTeams;
					players[i].setTargetSlot(slot);
				}
			}
		}
		Buffer b = Global.encodePacket(listSpec);
		writePlayerList(b);
		b.resetToMark();
		gameMain.getSession().handleMessage(b);
	}

	public final void broadcastSlots() {
		// The packet holds a 1-byte slot and a 1-byte target pair for each connected player; it is
		// broadcast and also given to the local session.
		Buffer stateData = Global.encodePacket(scoreSpec);
		for (int i = 0; i < players.length; ++i) {
			if (players[i].connected) {
				stateData.putLong(i, 1);
				stateData.putLong(players[i].targetSlot, 1);
			}
		}
		broadcastAll(scoreSpec.reliable, stateData);
		stateData.resetToMark();
		gameMain.getSession().handleMessage(stateData);
	}

	public final String startVote(Player sender, String vote, int percentNeeded, String message) {
		// A vote is refused while a map change is pending or another vote is open; a null sender
		// means the console or the server, which clients see as slot -3.
		if (roundEndTimer > 0 && nextMap != null) {
			return "Vote request denied: mapchange imminent";
		}
		if (voteName != null) {
			return "Vote request denied: there is already a vote in progress";
		}
		if (sender != null) {
			sender.resetTimeout();
		}
		voteName = vote;
		voteArg = message;
		voteDeadline = HighResTimer.elapsedMillis() + VOTE_DURATION_MS;
		voteThreshold = percentNeeded / 100.0;
		// reset
		yesVotes = 0;
		noVotes = 0;
		for (int i = 0; i < players.length; ++i) {
			players[i].voted = false;
		}

		Buffer b = Global.encodePacketData(Engine.voteSpec, new int[] { sender == null ? -3 : sender.slot });
		b.putString(voteArg);
		broadcastAll(Engine.voteSpec.reliable, b);

		voteStarter = (sender == null ? "[Server]" : sender.name);
		return "Vote \"" + voteArg + "\" initiated.";
	}

	public final void finishVote() {
		// percent stays 0 when there are no yes votes, which also avoids 0/0 when no one voted.
		// For example, 3 yes and 1 no give 0.75, which passes a 0.6 threshold, and voteName then
		// runs as a command at access level 3.
		double total = noVotes + yesVotes;
		double percent = yesVotes > 0 ? yesVotes / total : 0.0;
		String summary = " with " + (Math.round(100 * percent)) + "% (" + Math.round(yesVotes) + "/"
				+ Math.round(total) + ") of the vote (" + (Math.round(100 * voteThreshold)) + "% needed)";
		String message = voteStarter + "'s Vote \"" + voteArg + "\" ";
		String action = null;
		if (percent >= voteThreshold) {
			message += "succeeded";
			action = commandModule.process(null, 3, voteName);
		} else {
			message += "failed";
		}
		message += summary;
		broadcastMessage(message);
		logMessage(message);
		if (action != null) {
			logMessage(action);
		}
		// voteName is cleared last, so tick keeps calling finishVote until this point is reached.
		voteName = null;
	}

	public final void broadcastMessage(String text) {
		// The -2, -1 header values are the same ones used for the motd.
		Buffer stateData = Global.encodePacketData(Engine.chatSpec, new int[] { -2, -1 });
		stateData.putString(text);
		broadcastAll(Engine.chatSpec.reliable, stateData);
	}

	public final void requestMapChange(String map) {
		// Only the first request ends the round and starts the pause; later calls during the pause
		// just replace nextMap. A null map leaves nextMap unchanged.
		if (roundEndTimer <= 0) {
			gameMain.getSession().endRound();
			roundEndTimer = ROUND_END_TICKS;
		}
		if (map != null) {
			nextMap = map;
			broadcastMessage(Global.formatColor(Color2.HIGHLIGHT) + "Next map: " + nextMap);
		}
	}

	public final void finishRound() {
		if (nextMap != null) {
			changeMap(nextMap);
			nextMap = null;
		} else {
			gameMain.getSession().nextRound();
		}
	}

	private final void changeMap(String mapName) {
		// If mapName is not in the rotation, mapIndex keeps its old value. If the level file is
		// gone, the maps are reloaded and the current index, clamped to 0, picks the replacement.
		for (int i = 0; i < maps.length; ++i) {
			if (mapName.equals(maps[i])) {
				mapIndex = i;
				break;
			}
		}
		if (!mapExists(mapName)) {
			logMessage("Map '" + mapName + "' not found.  Reloading maps.");
			loadMaps();
			if (mapIndex >= maps.length) {
				mapIndex = 0;
			}
			mapName = maps[mapIndex];
		}
		roundTicks = 0;
		serverEntry.mapName = mapName;
		// The placeholder id is replaced at once by refreshServerInfo with the new map's checksum;
		// the new state is then given only to the local session.
		serverEntry.mapId = 1L;
		refreshServerInfo(serverEntry);
		Buffer stateData = buildStateBuffer(0);
		stateData.resetToMark();
		gameMain.getSession().handleMessage(stateData);
	}

	/**
	 * Blocks the calling thread for one second between sending each player a fresh state packet
	 * and broadcasting the player list.
	 */
	public final void restartRound() {
		refreshServerInfo(serverEntry);
		assignSlots();
		for (int i = 0; i < serverEntry.maxPlayers; ++i) {
			if (players[i].connected) {
				sendSpec(players[i].connection, stateSpec, buildStateBuffer(players[i].clientId));
			}
		}
		try {
			// wait for clients to prepare
			Thread.sleep(1000);
			broadcastPlayerList(null);
		} catch (Exception e) {
			System.out.println("mpchh exception");
			e.printStackTrace();
		}
	}

	/**
	 * Deletes disallowed characters, truncates to 15, then pads with "0" up to two characters; for
	 * example, "a b" becomes "ab" and "é" becomes "00".
	 */
	public final String normalizeName(String name) {

		name = nameFilter.matcher(name).replaceAll("");
		if (name.length() > NAME_LENGTH_LIMIT) {
			name = name.substring(0, NAME_LENGTH_LIMIT);
		}
		// pad names shorter than two characters
		while (name.length() < 2) {
			name += ("0");
		}
		return name;
	}

	/**
	 * Returns the milliseconds left on a ban, or -1 when there is none; an expired ban is removed
	 * the first time it is looked up.
	 */
	public final double banRemaining(String ip) {
		Object banCheck;
		double endTime;
		if ((banCheck = bans.get(ip)) != null) {
			endTime = ((Double) banCheck).doubleValue();
			double currentTime = HighResTimer.elapsedMillis();
			if (currentTime > endTime) {
				// remove the ban if it has expired already
				bans.remove(ip);
				return -1;
			}
			return endTime - currentTime;
		}
		return -1;
	}

	/**
	 * The checks run in order: ban, duplicate address, password, protocol version, then a free
	 * slot. null means the player was connected, and any other string is the rejection sent to the
	 * client. A taken name is prefixed with "2" until it is unique, ignoring case, so "Bob"
	 * becomes "2Bob".
	 */
	public final String process(CommDest commDest, String name, String pass, int protoVersion) {
		// ban checking
		double banTime;
		if ((banTime = banRemaining(commDest.toIPString())) > 0) {
			return MSG_BANNED + GameTime.millisToSeconds(banTime);
		}
		// check for existing connection
		if (findPlayer(commDest) != null) {
			return "You are already connected.";
		}
		// check password
		if (password != null) {
			if (pass.length() == 0) {
				return MSG_NEED_PASSWORD;
			} else if (!pass.equals(password)) {
				return "Incorrect password.";
			}
		}
		// only accept clients speaking protocol 52
		if (protoVersion != 52) {
			// A client whose version is above 52 gets MSG_OLD_CLIENT, and one below 52 gets
			// MSG_NEW_CLIENT.
			return 52 < protoVersion ? MSG_OLD_CLIENT : MSG_NEW_CLIENT;
		}
		// remove invalid characters from name
		name = normalizeName(name);
		// ensure that player's name is different from other's
		while (findPlayerByName(name) != null) {
			name = "2" + name;
		}

		// look for a slot to accept client
		for (int i = 0; i < serverEntry.maxPlayers; ++i) {
			if (!players[i].connected) {
				// A new player starts on whatever team the runner reports as weakest.
				int playerID = gameMain.getSession().levelManager.runner.getWeakestTeam();
				players[i].connect(commDest, name, connectionCounter++, playerID);
				if (connectionCounter > 60000) {
					connectionCounter = 1;
				}
				++serverEntry.players;
				return null;
			}
		}
		// server full
		return "Server is full.";
	}

	/**
	 * Resets the slot and decrements the player count before notifying anyone. The kick packet is
	 * then sent three times, the link is flushed toward that address, and the remaining players
	 * get a new list.
	 */
	public final boolean kickPlayer(Player player, String reason) {
		if (player == null || !player.connected) {
			return false;
		}

		player.reset();
		--serverEntry.players;
		Buffer b = Global.encodePacket(kickSpec);
		if (reason != null) {
			b.putString(reason);
		}
		sendSpec(player.connection, kickSpec, b);

		sendSpec(player.connection, kickSpec, b);
		sendSpec(player.connection, kickSpec, b);
		// flush the packets
		link.flushTo(player.connection);
		broadcastSize();
		return true;
	}

	/**
	 * Matches by CommDest equality among connected slots only; dest must not be null, because
	 * equals is called on it.
	 */
	public final Player findPlayer(CommDest dest) {
		for (int i = 0; i < serverEntry.maxPlayers; ++i) {
			if (players[i].connected && dest.equals(players[i].connection)) {
				return players[i];
			}
		}
		return null;
	}

	public final Player findPlayerByName(String name) {
		for (int i = 0; i < serverEntry.maxPlayers; ++i) {
			// The name match ignores case, which is what makes process add the "2" prefix for
			// names that differ only in case.
			if (players[i].connected && players[i].name.equalsIgnoreCase(name)) {
				return players[i];
			}
		}
		return null;
	}

	// UTILITIES
	public final void runConsoleCommand(String line) {
		if (commandModule != null) {
			// Console lines run as commands with access level 0 and no sender, and the result is
			// printed without a trailing newline.
			String result = commandModule.process(null, 0, line);
			System.out.print(result);
		}
	}

	public final void shutdownAllPlayers() {
		if (players != null) {
			// kickPlayer ignores slots that are not connected, so every slot can be passed in; the
			// socket closes only after all the kick packets have been flushed.
			for (int i = 0; i < players.length; ++i) {
				kickPlayer(players[i],
						"The server you were playing on was shut down.");
			}
		}
		if (link != null) {
			link.closeSocket();
		}
	}

	/**
	 * Answers a query field by numeric id. "52" matches the protocol version that process accepts;
	 * any id without a branch returns the id followed by "_unsupported", and null comes back if
	 * serverEntry does not exist yet.
	 */
	protected final String getServerInfoField(int id) {
		if (serverEntry == null) {
			System.out.println("Can't get server info!");
			return null;
		}
		if (id == 1) {
			return serverEntry.name;
		} else if (id == 3) {
			return "52";
		} else if (id == 4) {
			return "" + this.port;
		} else if (id == 5) {
			return serverEntry.mapName;
		} else if (id == 6) {
			StageRunner runner = gameMain.getSession().levelManager.runner;
			return runner != null && runner.hasBases() ? "Team" : "FFA";
		} else if (id == 8) {
			return "" + serverEntry.players;
		} else if (id == 10) {
			return "" + serverEntry.maxPlayers;
		} else if (id == 11) {
			return "openplaying";
		} else if (id == 19) {
			return password == null ? "0" : "1";
		} else {
			return id + "_unsupported";
		}
	}
}
