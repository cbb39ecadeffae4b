package Game;

import Comm.Buffer;
import Comm.CommDest;

import Game.Stage.LandingStrip;
import Game.Stage.StageObject;
import Game.Stage.StageRunner;
import Game.Stage.Turret;

import Server.GameServer;

import aircraft.Baron;
import aircraft.Biplane;
import aircraft.BomberPlane;
import aircraft.MirandaPlane;
import aircraft.Plane;
import aircraft.PlayerStats;
import aircraft.RandomPlane;
import aircraft.Rocket3;
import aircraft.Shooter;

import shapes.CollisionInfo;

import timing.HighResTimer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
* One game session: the world of a joined game on a client (GameMain.startSession), or the
* server's own headless copy of its world (GameServer.startGameMain). It loads the level, runs
* the 30 Hz tick, draws each frame and speaks the game's messages.
*/
public final class Engine
{

  //---------------------------------
  //---------MESSAGE FORMATS---------
  //---------------------------------

  //Formats the server's dispatch reads or writes; the arrays are the parameter sizes in bytes
  public static final FrameSequence chatSpec = new FrameSequence(200, true, new int[] {1, 1}); //sender slot (-2 = server), team (-1 = all)
  public static final FrameSequence playerInfoSpec = new FrameSequence(1002, false, new int[] {2, 1, 1}); //tick (from the server: slot), ping in tens of ms, team
  public static final FrameSequence teamSpec = new FrameSequence(1004, true, new int[] {1}); //wanted team
  public static final FrameSequence stageSpec = new FrameSequence(1010, true); //body: StageRunner.serialize()
  public static final FrameSequence transferSpec = new FrameSequence(2000, true, new int[] {1}); //1 on the first chunk
  public static final FrameSequence commandReplySpec = new FrameSequence(10000, true); //body: the command, or its reply
  public static final FrameSequence voteSpec = new FrameSequence(10001, true, new int[] {1}); //starter slot (-3 = server), body: question
  public static final FrameSequence ballotSpec = new FrameSequence(10001, true); //body: "y" or "n"

  //Formats only the players exchange: ids the server does not dispatch, so it relays them to the
  //other players as they are and hands them to its own engine
  public static final FrameSequence planeSpec = new FrameSequence(3001, false, new int[] {1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2});
  public static final FrameSequence fireSpec = new FrameSequence(3002, true, new int[] {1, 1, 1}); //slot, shot, launched; body: Shooter.save/onSave
  public static final FrameSequence hitSpec = new FrameSequence(3003, true, new int[] {1, 1, 2}); //slot, shot, event; body: CollisionInfo
  public static final FrameSequence damageSpec = new FrameSequence(3004, true, new int[] {1, 2, 1}); //slot, damage, attacker
  public static final FrameSequence respawnSpec = new FrameSequence(3005, true, new int[] {1, 1, 1}); //slot, plane type, ui state
  public static final FrameSequence spawnSpec = new FrameSequence(3006, true, new int[] {1, 1, 2, 2, 2, 1}); //slot, type, x, y, angle, ui state
  public static final FrameSequence scoreTableSpec = new FrameSequence(3007, true); //body: kills(2), deaths(2) per slot
  public static final FrameSequence roundSpec = new FrameSequence(3008, true);
  public static final FrameSequence landSpec = new FrameSequence(3009, true, new int[] {1, 2}); //slot, landing strip
  public static final FrameSequence levelCommType = new FrameSequence(3010, true); //body: LevelManager.send
  public static final FrameSequence eventSpec = new FrameSequence(3011, true); //body: a StageRunner event
  public static final FrameSequence awardSpec = new FrameSequence(3012, true); //body: PlayerStats.formatAward per award type

  //The award types given at the end of a round, in the order they are sent and shown
  private static final int[] AWARD_TYPES = {0, 1, 2, 3, 4, 5, 10, 11, 12, 13, 14};

  //Silence from the server longer than this ends the session
  private static final double CONNECTION_TIMEOUT_MS = 30000;

  //Ticks between the player info reports
  private static final int INFO_TICKS = GameConfig.secondsToTicks(10);

  //Distance at which sounds fade out
  private static final double SOUND_RANGE = 1600;

  /**
   * The match ignores case and also hits inside longer words. Each match becomes four asterisks
   * whatever its length.
   */
  private static final Pattern rudeWords = Pattern.compile("(?i)(fuck|shit|cunt|bitch|asshole|bastard)");

  //---------------------------------
  //------------SESSION--------------
  //---------------------------------

  public GameMain client;
  public CommDest serverDest; //null on the server's own engine
  public int userId; //client id the server gave this client
  public int maxPlayers;
  public LevelManager levelManager;
  public PlayerController localController;
  public Plane placeholderPlane; //stands in every empty slot

  public ChatBox chat;
  public EffectManager effects;
  public SoundManager sounds; //null on the server

  public boolean showNames;
  public boolean friendlyFire;
  public int viewMode;
  public double[] timings = new double[8]; //milliseconds spent in each render state
  public final ArrayList awards = new ArrayList(); //the award lines of the round that is over

  private GLRenderer renderer;
  private Connection connection;

  private String mapName;
  private long mapHash;

  //Per player slot, from the server's player list
  private Plane[] planes = new Plane[0];
  private int[] planeTypes;
  private int[] clientIds;
  private int[] owners; //client id each slot's plane was made for
  private String[] names;
  private int[] teams; //-1 marks an empty slot
  private int[] pings;

  /**
   * This counts only ticks with a loaded level.
   */
  private int tickCount;
  private int quality;
  private int renderState;
  private double stateStart;
  private int particles, particleLoad;
  private double lastHeard;

  private boolean downloading;
  private byte[] download;
  private int downloaded;

  /**
  * server is null on the server's own engine; data is the game state after its id.
  */
  public Engine(final CommDest server, final Buffer data, final GameMain owner)
  {
    client = owner;
    serverDest = server;
    lastHeard = HighResTimer.elapsedMillis();
    showNames = Global.getBool("showNames");
    viewMode = Global.getInt("displayStats");
    effects = new EffectManager(this);

    // The server's engine has no renderer, connection or sounds, so LevelSettings and ChatBox get
    // a null renderer.
    if(!isServer())
    {
      //Fonts, icons and chat lines are made for the window's renderer
      renderer = client.getWindow().getRenderer();
      connection = new Connection();
      sounds = new SoundManager();
      sounds.setEnabled(Global.getInt("volume") > 0);
    }

    LevelSettings.init(renderer);
    setGraphicsQuality(Global.getInt("graphics"));
    chat = new ChatBox(this, renderer);

    // readState runs last because loading the level needs effects, chat and the quality set.
    readState(data);
  }

  //---------------------------------
  //----------LEVEL LOADING----------
  //---------------------------------

  /**
  * Reads the server's game state (the join accept, or a map change): this client's id, the map,
  * the slot count and the player list; then loads the map.
  */
  private final void readState(final Buffer data)
  {
    // The fields are read in the order the server writes them: client id (2 bytes), map hash (4),
    // name length and name, slot count (1), then the player list.
    userId = data.getIntOffset(2);
    mapHash = data.getLongOffset(4);
    mapName = data.getString(data.getByte());

    final int slots = data.getIntOffset(1);
    // The arrays are made again only when the slot count changes. A map change with the same count
    // keeps owners, so existing players keep their stats.
    if(slots != maxPlayers)
    {
      maxPlayers = slots;
      planeTypes = new int[slots];
      clientIds = new int[slots];
      owners = new int[slots];
      names = new String[slots];
      teams = new int[slots];
      pings = new int[slots];
    }

    readPlayers(data);

    final Object levelSpec = GameConfig.findLevel(mapName, mapHash, isServer());
    if(levelSpec == null && !isServer())
    {
      //The chunks arrive in handleMessage; tick loads the level once the last is in
      System.out.println("Downloading map " + mapName + " from the server...");
      levelManager = null;
      downloading = true;
      download = null;
      send(transferSpec, Global.encodePacketData(transferSpec, new int[] {1}));
      return;
    }

    buildWorld(levelSpec);
  }

  /**
  * The player list: a version, then per slot client id, name, reported ping and team.
  */
  private final void readPlayers(final Buffer data)
  {
    // The version is ignored, but it still has to be consumed to keep the reads in step.
    data.getIntOffset(2);
    for(int i = 0; i < maxPlayers; ++i)
    {
      clientIds[i] = data.getIntOffset(2);
      names[i] = data.getString(data.getByte());
      // pings are filled from the ping snapshot (id 0), not from this field.
      data.getByte(); //the ping the player last reported
      teams[i] = data.getByte();
    }
  }

  private final int findLocalSlot()
  {
    // The loop condition makes the server's engine always return -1, so it never has a local slot.
    for(int i = 0; i < maxPlayers && !isServer(); ++i)
    {
      if(teams[i] >= 0 && clientIds[i] == userId)
      {
        return i;
      }
    }
    return -1;
  }

  /**
  * Builds the level, the placeholder plane, the local controller and every player's plane.
  */
  private final void buildWorld(final Object levelSpec)
  {
    final LevelManager manager = new LevelManager(this, levelSpec, renderer);

    //LevelManager reports a failure itself, and a client then leaves the game
    if(manager.runner == null)
    {
      return;
    }

    levelManager = manager;
    awards.clear();

    // All empty slots share this one instance, so slots are tested by identity against
    // placeholderPlane.
    placeholderPlane = createPlane(1, -1, teamColor(-1), this);
    placeholderPlane.teamId = -1;
    placeholderPlane.team = -1;
    placeholderPlane.setStats(new PlayerStats(placeholderPlane));
    planes = new Plane[maxPlayers];
    Arrays.fill(planes, placeholderPlane);

    localController = new PlayerController(this);
    localController.plane = placeholderPlane;
    // playerId must be set before applyPlayers, because replacePlane checks it to hand the local
    // plane to the controller and to make the markers.
    localController.playerId = findLocalSlot();

    levelManager.initObjects();
    applyPlayers();
    localController.start();

    System.out.println("Level " + mapName + " loaded.");
  }

  private final void applyPlayers()
  {
    for(int i = 0; i < maxPlayers; ++i)
    {
      if(teams[i] < 0)
      {
        planes[i] = placeholderPlane;
        continue;
      }

      //A new player in the slot starts with a fresh plane and fresh stats
      if(planes[i] == placeholderPlane || owners[i] != clientIds[i])
      {
        planes[i] = placeholderPlane;
        replacePlane(i, 1);
      }

      planes[i].team = teams[i];
      planes[i].setPlayerName(names[i]);
    }
  }

  /**
  * Returns the slot's plane, made again when the type or the team color changed.
  */
  private final Plane planeFor(final int slot, final int type)
  {
    final Plane plane = planes[slot];
    // Both the type and the team color have to match. A team change alters teamColor and forces a
    // new plane, which keeps the slot's stats.
    if(plane != placeholderPlane && planeTypes[slot] == type && plane.getBaseColor() == teamColor(teams[slot]))
    {
      return plane;
    }
    return replacePlane(slot, type);
  }

  /**
  * A new plane of the given type for the slot; it keeps the slot's kills, deaths and stats.
  */
  private final Plane replacePlane(final int slot, final int type)
  {
    final Plane old = planes[slot];
    final Plane plane = createPlane(type, slot, teamColor(teams[slot]), this);
    plane.teamId = slot;
    plane.team = teams[slot];
    plane.setPlayerName(names[slot]);

    if(old == placeholderPlane)
    {
      owners[slot] = clientIds[slot];
      plane.setStats(new PlayerStats(plane));
    }
    else
    {
      plane.setStats(old.getStats());
      plane.killCount = old.killCount;
      plane.deathCount = old.deathCount;
    }

    plane.prepareLaunch();
    planes[slot] = plane;
    planeTypes[slot] = type;

    // Every slot's marker is made again, the shared placeholder's included, because markers point
    // from the local plane.
    if(slot == localController.playerId)
    {
      localController.plane = plane;

      //Each plane's off-screen marker points from the local plane
      for(int i = 0; i < maxPlayers; ++i)
      {
        planes[i].createMarker();
      }
    }

    return plane;
  }

  /**
  * Types 1 to 5 are the planes to fly, anything else the "Random" choice.
  */
  public static final Plane createPlane(final int type, final int id, final Color2 color, final Engine game)
  {
    switch(type)
    {
    case 1:
      return new Biplane(id, game, color);
    case 2:
      return new Baron(id, game, color);
    case 3:
      return new BomberPlane(id, game, color);
    case 4:
      return new MirandaPlane(id, game, color);
    case 5:
      return new Rocket3(id, game, color);
    default:
      return new RandomPlane(id, game, color);
    }
  }

  private static final Color2 teamColor(final int team)
  {
    // The team index wraps around the palette. With 4 colors, team 5 gets color 1.
    return team < 0 ? Color2.NEUTRAL : GameConfig.colorPalette[team % GameConfig.colorPalette.length];
  }

  private final void receiveChunk(final int first, final Buffer data)
  {
    if(first == 1)
    {
      // The first chunk carries the total size (3 bytes) and a 14-byte name field before its data.
      // The whole file is allocated at once.
      download = new byte[data.getIntOffset(3)];
      data.getString(14); //the server's name for the file, which is the map name
      downloaded = 0;
    }

    // Chunks that arrive before a first chunk are dropped.
    if(download == null)
    {
      return;
    }

    // The copy is clamped, so bytes beyond the announced size are ignored. A zero-size file counts
    // as complete on the next tick.
    final int length = Math.min(data.remaining(), download.length - downloaded);
    data.getBytesInto(download, downloaded, length);
    downloaded += length;
  }

  /**
  * Saves the downloaded level into download/ and loads it.
  */
  private final void loadDownload()
  {
    downloading = false;

    try
    {
      new File(GameConfig.downloadDir).mkdirs();
      final FileOutputStream out = new FileOutputStream(GameConfig.downloadDir + mapName);
      out.write(download);
      out.close();
    }
    catch(final Exception error)
    {
      // A failed write is only printed. The lookup below still runs, and the client leaves if the
      // level cannot be found.
      error.printStackTrace();
    }

    // Clearing download stops tick from loading the file again.
    download = null;
    GameConfig.reloadDownloads();

    final Object levelSpec = GameConfig.findLevel(mapName, mapHash);
    if(levelSpec == null)
    {
      client.leaveGame("Could not load the map " + mapName + " sent by the server.");
      return;
    }

    buildWorld(levelSpec);
  }

  /**
  * Releases the session's sounds and level resources when the client leaves the game.
  */
  public final synchronized void shutdown()
  {
    if(sounds != null)
    {
      sounds.setEnabled(false);
    }

    StageRunner.releaseResources(renderer);

    if(client.getWindow() != null)
    {
      client.getWindow().showCursor();
    }

    levelManager = null;
    localController = null;
  }

  //---------------------------------
  //-------------TICK----------------
  //---------------------------------

  /**
  * One 30 Hz step of the world.
  */
  public final synchronized void tick()
  {
    setRenderState(0);

    if(chat != null)
    {
      chat.tick();
    }

    if(sounds != null)
    {
      sounds.update();
    }

    // This check comes before the levelManager test, because no level is loaded while a download
    // runs.
    if(download != null && downloaded == download.length)
    {
      loadDownload();
    }

    if(!isServer() && HighResTimer.elapsedMillis() - lastHeard > CONNECTION_TIMEOUT_MS)
    {
      client.leaveGame("The connection to the server was lost.");
    }

    if(levelManager == null)
    {
      return;
    }

    // particleLoad keeps the last tick's count for getSpeedFactor, and particles restarts at zero
    // for this tick's countParticle calls.
    ++tickCount;
    particleLoad = particles;
    particles = 0;

    if(!isServer())
    {
      localController.flushKeyBuffer();
      localController.applyInput();
      localController.update();
    }

    for(int i = 0; i < maxPlayers; ++i)
    {
      if(planes[i] != placeholderPlane)
      {
        planes[i].updatePhysics();
        planes[i].update();
        planes[i].updateShots();
      }
    }

    // The state changes split each tick's time into timings[0], [1] and [2].
    setRenderState(1);
    levelManager.updateObjects();
    levelManager.step();

    setRenderState(2);
    effects.update();

    // Hits on the local plane are tested only after all planes and shots have moved, and its state
    // goes out after that.
    if(!isServer() && localController != null)
    {
      hitLocalPlane();
      sendLocalState();
    }

    setRenderState(0);
  }

  /**
  * Each client finds the shots that hit its own plane, ends them and takes the damage.
  */
  private final void hitLocalPlane()
  {
    final Plane local = getLocalPlane();
    if(local == null || local.isDead || local.hasShield())
    {
      return;
    }

    for(int i = 0; i < maxPlayers; ++i)
    {
      final Plane shooter = planes[i];
      if(shooter == local || shooter == placeholderPlane || !isHostile(shooter, local))
      {
        continue;
      }

      for(int s = 0; s < shooter.shotCount; ++s)
      {
        final Shooter shot = shooter.shots[s];
        if(!shot.enabled || !shot.collidable || !shot.canTarget(local))
        {
          continue;
        }

        final CollisionInfo info = shot.collide(local);
        if(info != null)
        {
          sendHit(i, s, local.teamId, info);
          // The damage is shot.delay times the shooter's score multiplier times the local
          // damageMultiplier, rounded. For example, 10 * 1.5 * 0.8 gives 12.
          applyDamage(local.teamId, (int) Math.round(shot.delay * shooter.getScoreMultiplier() * local.damageMultiplier), i);

          // Once the plane is down, the remaining shots send no more hits.
          if(local.isDead)
          {
            return;
          }
        }
      }
    }
  }

  private final void sendLocalState()
  {
    final Plane local = getLocalPlane();
    // A dead plane still reports on every 15th tick, twice a second at 30 Hz.
    if(local != null && (!local.isDead || tickCount % 15 == 0))
    {
      sendPlayerUpdate(local);
    }

    final int slot = localController.playerId;
    if(slot >= 0 && tickCount % INFO_TICKS == 0)
    {
      // The tick wraps at 30000. Ping is sent in tens of ms, capped at 127, so 850 ms gives 85 and
      // 2000 ms gives 127.
      send(playerInfoSpec, Global.encodePacketData(playerInfoSpec, new int[] {tickCount % 30000, Math.min(127, connection.ping / 10), teams[slot]}));
    }
  }

  //---------------------------------
  //------------RENDER---------------
  //---------------------------------

  public final synchronized void render(final GLRenderer r)
  {
    setRenderState(3);

    if(r != renderer)
    {
      //The window made a new context: fonts and icons are made again for it
      renderer = r;
      LevelSettings.init(r);
      setGraphicsQuality(quality);
    }

    if(levelManager == null)
    {
      Global.viewLeft = 0;
      Global.viewTop = 0;
      Global.viewRight = 800;
      Global.viewBottom = 600;
      r.resetTranslate(0, 0);
      r.clearScreen();
      // Math.max keeps a zero-size download from dividing by zero. For example, 3000 of 12000
      // bytes shows 25%.
      Global.drawCenteredText(r, Color2.TITLE, "bigFont", 300, downloading ? "Downloading " + mapName + ": " + (download == null ? 0 : 100 * downloaded / Math.max(1, download.length)) + "%" : "Press ESC to return to the server list.");
      chat.render(r);
      client.drawHud(r);
      setRenderState(0);
      return;
    }

    //The view follows the local plane and stays inside the level
    final Plane view = localController.plane;
    // The view centres on the plane's interpolated position, clamped to the level. In a 2000-wide
    // level, a plane at x=1900 gives viewLeft 1200, and a level narrower than 800 gives 0.
    Global.viewLeft = Math.max(0, Math.min((int) (view.posX + Global.interpolation * view.velX) - 400, levelManager.runner.screenWidth - 800));
    Global.viewTop = Math.max(0, Math.min((int) (view.posY + Global.interpolation * view.velY) - 300, levelManager.runner.screenHeight - 600));
    Global.viewRight = Global.viewLeft + 800;
    Global.viewBottom = Global.viewTop + 600;
    r.resetTranslate(-Global.viewLeft, -Global.viewTop);

    levelManager.render(r);
    levelManager.renderMain(r);

    for(int i = 0; i < maxPlayers; ++i)
    {
      if(planes[i] != placeholderPlane)
      {
        planes[i].render(r);
        planes[i].drawEffects(r);
      }
    }

    effects.render(r);
    levelManager.renderTeam(r);

    for(int i = 0; i < maxPlayers; ++i)
    {
      if(planes[i] != placeholderPlane)
      {
        planes[i].drawName(r);
        planes[i].drawMarker(r);
      }
    }

    chat.render(r);

    localController.render(r);
    if(localController.isScoreboardHeld() || isFinished())
    {
      renderScores(r);
    }

    client.drawHud(r);
    localController.renderConsole(r);

    setRenderState(0);
  }

  /**
  * Players by kills, then fewest deaths; under them the awards once the round is over.
  */
  private final void renderScores(final GLRenderer r)
  {
    final Plane[] ranked = new Plane[maxPlayers];
    int count = 0;
    for(int i = 0; i < maxPlayers; ++i)
    {
      if(planes[i] != placeholderPlane)
      {
        ranked[count++] = planes[i];
      }
    }
    // Only the first count entries are sorted; the entries after them are null.
    Arrays.sort(ranked, 0, count);

    final int top = 120;
    final int rows = count + awards.size();
    r.setColor(Color2.HUD_BACKGROUND);
    // The box is 65 pixels high plus 20 per row. For example, 4 players and 11 award lines give
    // 365.
    Global.fillRect(r, 150, top, 500, 65 + 20 * rows);
    r.setColor(Color2.HUD_BORDER);
    Global.drawRect(r, 150, top, 500, 65 + 20 * rows);

    Global.drawText(r, Color2.TITLE, "scoreTitleFont", 165, top + 25, (isFinished() ? "Round over - " : "") + levelManager.runner.levelName);
    Global.drawText(r, Color2.HUD_TEXT, "scoreHeaderFont", 165, top + 50, "Player");
    Global.drawText(r, Color2.HUD_TEXT, "scoreHeaderFont", 410, top + 50, "Kills");
    Global.drawText(r, Color2.HUD_TEXT, "scoreHeaderFont", 490, top + 50, "Deaths");
    Global.drawText(r, Color2.HUD_TEXT, "scoreHeaderFont", 580, top + 50, "Ping");

    for(int i = 0; i < count; ++i)
    {
      final Plane plane = ranked[i];
      final int y = top + 72 + 20 * i;
      // teamId is the slot, so it indexes names and pings.
      Global.drawText(r, teamColor(plane.team), "scoreDataFont", 165, y, names[plane.teamId]);
      Global.drawText(r, Color2.SCORE_TEXT, "scoreDataFont", 410, y, String.valueOf(plane.killCount));
      Global.drawText(r, Color2.SCORE_TEXT, "scoreDataFont", 490, y, String.valueOf(plane.deathCount));
      Global.drawText(r, Color2.SCORE_TEXT, "scoreDataFont", 580, y, String.valueOf(pings[plane.teamId]));
    }

    for(int i = 0; i < awards.size(); ++i)
    {
      Global.drawText(r, Color2.HUD_TEXT, "scoreDataFont", 165, top + 72 + 20 * (count + i), (String) awards.get(i));
    }
  }

  //---------------------------------
  //------------MESSAGES-------------
  //---------------------------------

  /**
  * A message from the server, positioned at its id.
  */
  public final void handleMessage(final Buffer data)
  {
    final int id;

    synchronized(this)
    {
      lastHeard = HighResTimer.elapsedMillis();
      // The id takes 2 bytes, and dispatch reads the rest of the message.
      id = data.getIntSized(2);
      dispatch(id, data);
    }

    //The map the server's own engine has just loaded reaches the players; restartRound waits
    //for them, so it runs outside the lock
    if(id == GameServer.stateSpec.id && isServer() && levelManager != null)
    {
      client.server.restartRound();
    }
  }

  private final void dispatch(final int id, final Buffer data)
  {
    int[] params;

    switch(id)
    {
    case 0:
      //Ping snapshot: slot(1), ping(2) per player
      while(data.remaining() >= 3)
      {
        final int slot = data.getIntSized(1);
        final int ping = data.getIntSized(2);
        if(slot >= 0 && slot < maxPlayers)
        {
          pings[slot] = ping;
        }
      }
      if(connection != null && localController != null && localController.playerId >= 0)
      {
        connection.ping = pings[localController.playerId];
      }
      break;

    case 200:
      params = Global.readPacketData(chatSpec, data);
      showChat(params[0], params[1], data.getRemainingString());
      break;

    case 1001:
      readPlayers(data);
      if(levelManager != null)
      {
        applyPlayers();
      }
      if(isServer())
      {
        //Players who just joined get the scores
        sendScores();
      }
      break;

    case 1002:
      params = Global.readPacketData(playerInfoSpec, data);
      setTeam(params[0], params[2]);
      break;

    case 1003:
      client.leaveGame(data.remaining() > 0 ? data.getRemainingString() : "You were disconnected by the server.");
      break;

    case 1004:
      //Team slots: slot(1), team(1) pairs
      while(data.remaining() >= 2)
      {
        // Java evaluates arguments left to right, so the slot is read before the team.
        setTeam(data.getIntSized(1), data.getIntSized(1));
      }
      break;

    case 1010:
      if(levelManager != null)
      {
        levelManager.runner.deserialize(Global.tokenize(data.getRemainingString()));
      }
      break;

    case 2000:
      receiveChunk(Global.readPacketData(transferSpec, data)[0], data);
      break;

    case 10000:
      report(data.getRemainingString());
      break;

    case 10001:
      params = Global.readPacketData(voteSpec, data);
      final String question = data.getRemainingString();
      final String title = (params[0] >= 0 ? nameOf(params[0]) : "[Server]") + " calls a vote:";
      report(title + " " + question + " (1: yes, 2: no)");
      if(localController != null)
      {
        localController.vote(title, question);
      }
      break;

    case 13000:
      readState(data);
      break;

    // World messages are dropped while no level is loaded, for example during a download.
    default:
      if(levelManager != null)
      {
        dispatchWorld(id, data);
      }
      break;
    }
  }

  /**
  * Messages that only the players exchange.
  */
  private final void dispatchWorld(final int id, final Buffer data)
  {
    int[] params;

    switch(id)
    {
    case 3001:
      applyPlaneState(data);
      break;

    case 3002:
      params = Global.readPacketData(fireSpec, data);
      // isRemote runs first and bounds params[0] before planes is indexed. The local slot, empty
      // slots and shot indexes outside the range are dropped.
      if(isRemote(params[0]) && params[1] >= 0 && params[1] < planes[params[0]].shotCount)
      {
        final Plane plane = planes[params[0]];
        final Shooter shot = plane.shots[params[1]];
        // A launched flag of 1 means the shot had not run on the sender, so it starts here from
        // the plane before its state is loaded.
        if(params[2] == 1)
        {
          shot.launch(plane.intX, plane.intY, plane.facing);
          plane.onShotFired(shot);
        }
        shot.load(data);
        shot.onLoad(data);
      }
      break;

    case 3003:
      params = Global.readPacketData(hitSpec, data);
      // CollisionInfo is read only when at least 6 bytes remain; otherwise it is null.
      applyHit(params[0], params[1], params[2], data.remaining() >= 6 ? CollisionInfo.fromBytes(data) : null);
      break;

    case 3004:
      params = Global.readPacketData(damageSpec, data);
      if(isRemote(params[0]) && !planes[params[0]].isDead)
      {
        planes[params[0]].recordAttacker(params[1], params[2]);
      }
      break;

    case 3005:
      params = Global.readPacketData(respawnSpec, data);
      // On the server localController.playerId is -1, so every held slot counts as remote.
      if(isServer() && isRemote(params[0]))
      {
        //The server picks where the plane comes back, so every copy agrees
        final Plane plane = planeFor(params[0], params[1] < 1 || params[1] > 5 ? 1 : params[1]);
        plane.uiState = params[2];
        plane.resetFrame();
        send(spawnSpec, Global.encodePacketData(spawnSpec, new int[] {params[0], planeTypes[params[0]], plane.intX, plane.intY, Global.encodeTenths(plane.angle), params[2]}));
      }
      break;

    case 3006:
      params = Global.readPacketData(spawnSpec, data);
      // Unlike plane state, a spawn applies to the local slot too.
      if(params[0] >= 0 && params[0] < maxPlayers && teams[params[0]] >= 0)
      {
        final Plane plane = planeFor(params[0], params[1]);
        plane.uiState = params[5];
        plane.resetFrame();
        plane.setPosition(params[2], params[3]);
        plane.setAngle(Global.decodeTenths(params[4]));
        plane.prevPosY = plane.posY;
        plane.refreshFlip();
        plane.updateTrajectory();
        if(params[0] == localController.playerId)
        {
          localController.updateControls();
        }
      }
      break;

    case 3007:
      // Scores for empty slots are read and dropped, so the values for later slots stay aligned.
      for(int i = 0; i < maxPlayers && data.remaining() >= 4; ++i)
      {
        final int kills = data.getIntSized(2);
        final int deaths = data.getIntSized(2);
        if(planes[i] != placeholderPlane)
        {
          planes[i].killCount = kills;
          planes[i].deathCount = deaths;
        }
      }
      break;

    case 3008:
      levelManager.runner.markFinished();
      report("The round is over.");
      break;

    case 3009:
      params = Global.readPacketData(landSpec, data);
      applyLanding(params[0], params[1]);
      break;

    case 3010:
      levelManager.processComm(data);
      break;

    case 3011:
      levelManager.runner.processEvent(Global.tokenize(data.getRemainingString()));
      break;

    case 3012:
      //Each award: the title, the winner's name and the value; a separator is a blank line
      for(int i = 0; i < AWARD_TYPES.length; ++i)
      {
        // This has to read the award types in the same order endRound writes them. A separator
        // title gives a blank line.
        final PlayerStats reader = placeholderPlane.getStats();
        final String text = (String) reader.formatAward(3, AWARD_TYPES[i], null, data);
        final Object title = reader.formatAward(1, AWARD_TYPES[i], null, null);
        final String line = PlayerStats.SEPARATOR.equals(title) ? "" : title + ": " + PlayerStats.lastKiller.getPlayerName() + " - " + text;
        awards.add(line);
        System.out.println("[award] " + line);
      }
      break;

    default:
      break;
    }
  }

  /**
  * To the server; on the server's own engine, to every player.
  */
  private final void send(final FrameSequence format, final Buffer data)
  {
    if(isServer())
    {
      client.server.broadcastAll(format.reliable, data);
    }
    else
    {
      client.sendFormatted(serverDest, format, data);
    }
  }

  /**
  * A slot another player holds.
  */
  private final boolean isRemote(final int slot)
  {
    return slot >= 0 && slot < maxPlayers && teams[slot] >= 0 && slot != localController.playerId;
  }

  private final void setTeam(final int slot, final int team)
  {
    // Teams of empty slots never change, so a team message cannot fill a slot.
    if(slot < 0 || slot >= maxPlayers || teams[slot] < 0)
    {
      return;
    }

    teams[slot] = team;
    if(levelManager != null && planes[slot] != placeholderPlane)
    {
      planes[slot].team = team;
    }
  }

  private final String nameOf(final int slot)
  {
    return slot >= 0 && slot < maxPlayers ? names[slot] : "?";
  }

  /**
  * Console output: a command reply or a notice.
  */
  private final void report(final String text)
  {
    if(PlayerController.consoleView != null)
    {
      PlayerController.consoleView.print(text);
    }
    else
    {
      System.out.println(text);
    }
  }

  //---------------------------------
  //--------REQUESTS TO SERVER-------
  //---------------------------------

  /**
  * Chat to all, or to the own team; the server's own engine speaks as the server.
  */
  public final void sendChat(final String text, final boolean team)
  {
    final int slot = isServer() ? -2 : localController.playerId;
    // Team chat needs a slot. The server (-2), or a client without a slot, always chats to all.
    final int target = team && slot >= 0 ? teams[slot] : -1;
    final Buffer data = Global.encodePacketData(chatSpec, new int[] {slot, target});
    data.putString(text);
    send(chatSpec, data);
    showChat(slot, target, text);
  }

  private final void showChat(final int sender, final int target, final String text)
  {
    // A negative sender, such as the server, is shown without a name.
    final String line = sender >= 0 ? nameOf(sender) + ": " + text : text;
    System.out.println("[chat] " + line);

    if(isServer())
    {
      return;
    }

    if(PlayerController.consoleView != null)
    {
      PlayerController.consoleView.addChat(line);
    }
    chat.addWrapped(line, target >= 0 ? ChatBox.STYLE_TEAM : ChatBox.STYLE_ALL);
  }

  /**
  * A console command for the server; the reply comes back as command replies.
  */
  public final void handleCommand(final String command)
  {
    final Buffer data = Global.encodePacket(commandReplySpec);
    data.putString(command);
    send(commandReplySpec, data);
  }

  public final void castVote(final boolean yes)
  {
    final Buffer data = Global.encodePacket(ballotSpec);
    data.putString(yes ? "y" : "n");
    send(ballotSpec, data);
  }

  public final void changeTeam(final int team)
  {
    send(teamSpec, Global.encodePacketData(teamSpec, new int[] {team}));
  }

  /**
  * Asks the server to bring the slot's plane back as the given type.
  */
  public final void requestRespawn(final int slot, final int type, final int uiState)
  {
    send(respawnSpec, Global.encodePacketData(respawnSpec, new int[] {slot, type, uiState}));
  }

  /**
  * A client asks for the stage objects' state once its level is up.
  */
  public final void setupClient()
  {
    send(stageSpec, Global.encodePacket(stageSpec));
  }

  //---------------------------------
  //------------PLAYING--------------
  //---------------------------------

  /**
  * The state of a plane this client flies, for the others.
  */
  public final void sendPlayerUpdate(final Plane plane)
  {
    // The bits are 1 dead, 2 roll left, 4 roll right, 8 pitch up, 16 pitch down and 32 diving. A
    // dead, diving plane gives 33.
    final int flags = (plane.isDead ? 1 : 0) | (plane.rollLeftHeld ? 2 : 0) | (plane.rollRightHeld ? 4 : 0)
        | (plane.pitchUpHeld ? 8 : 0) | (plane.pitchDownHeld ? 16 : 0) | (plane.isDiving ? 32 : 0);

    // These 14 values must keep the order of planeSpec's sizes and applyPlaneState's indexes, and
    // plane.save appends after them.
    final Buffer data = Global.encodePacketData(planeSpec, new int[]
      {
        plane.teamId, planeTypes[plane.teamId], flags, plane.intX, plane.intY,
        Global.encodeTenths(plane.velX), Global.encodeTenths(plane.velY), Global.encodeTenths(plane.angle),
        plane.speed, Global.encodeTenths(plane.energyBuf), Global.encodeTenths(plane.pitch),
        Global.encodeTenths(plane.horizontalVelocity), Global.encodeTenths(plane.verticalVelocity), plane.ammo
      });
    plane.save(data);
    send(planeSpec, data);
  }

  private final void applyPlaneState(final Buffer data)
  {
    final int[] params = Global.readPacketData(planeSpec, data);
    // Types 0 to 5 pass here, and createPlane turns 0 into a RandomPlane.
    if(!isRemote(params[0]) || params[1] < 0 || params[1] > 5)
    {
      return;
    }

    final Plane plane = planeFor(params[0], params[1]);
    final int flags = params[2];

    // A dead report explodes the plane only once and leaves the rest of the message unread.
    if((flags & 1) != 0)
    {
      if(!plane.isDead)
      {
        plane.explode();
      }
      return;
    }

    // A live report for a dead plane brings it back first.
    if(plane.isDead)
    {
      plane.resetFrame();
    }

    plane.setPosition(params[3], params[4]);
    plane.prevPosY = plane.posY;
    plane.setVelocity(Global.decodeTenths(params[5]), Global.decodeTenths(params[6]));
    plane.setAngle(Global.decodeTenths(params[7]));
    plane.speed = params[8];
    plane.energyBuf = Global.decodeTenths(params[9]);
    plane.pitch = Global.decodeTenths(params[10]);
    plane.horizontalVelocity = Global.decodeTenths(params[11]);
    plane.verticalVelocity = Global.decodeTenths(params[12]);
    plane.ammo = params[13];
    // For example, maxAmmo 100 and ammo 25 give 0.75.
    plane.damageRatio = (double) (plane.maxAmmo - plane.ammo) / plane.maxAmmo;
    plane.rollLeftHeld = (flags & 2) != 0;
    plane.rollRightHeld = (flags & 4) != 0;
    plane.pitchUpHeld = (flags & 8) != 0;
    plane.pitchDownHeld = (flags & 16) != 0;
    plane.isDiving = (flags & 32) != 0;
    plane.refreshFlip();
    plane.load(data);
  }

  /**
  * Fires the shot, and tells the others when it is the local plane's.
  */
  public final void launchShot(final Shooter shot, final int x, final int y, final int heading)
  {
    shot.launch(x, y, heading);
    if(shot.target == getLocalPlane())
    {
      sendFireUpdate(shot.target.teamId, shot.messageId, shot);
    }
  }

  /**
  * A shot's state for the others; a shot that has not run yet is launched there.
  */
  public final void sendFireUpdate(final int slot, final int shotIndex, final Shooter shot)
  {
    // The launched flag is 1 while shot.ticks is 0.
    final Buffer data = Global.encodePacketData(fireSpec, new int[] {slot, shotIndex, shot.ticks == 0 ? 1 : 0});
    shot.save(data);
    shot.onSave(data);
    send(fireSpec, data);
  }

  /**
  * Fires up to count of the turret plane's free secondary shots from x,y, fanned spread degrees
  * apart around heading.
  */
  public final void launch(final Turret turret, final int x, final int y, final int heading, final int count, final int spread)
  {
    final Plane plane = turret.target;
    int fired = 0;
    for(int i = plane.fire2Start; i < plane.fire2End && fired < count; ++i)
    {
      if(!plane.shots[i].enabled)
      {
        // The shots fan out evenly around heading. With count 3 and spread 10 the offsets are -10,
        // 0 and +10, and with count 2 they are -5 and +5. When fewer free shots exist than count,
        // the fan stays lopsided.
        launchShot(plane.shots[i], x, y, heading + (2 * fired - count + 1) * spread / 2);
        ++fired;
      }
    }
  }

  /**
  * An event for a plane's shot (-2 ends it quietly, -1 hit the ground, a slot hit that plane), on
  * every copy of the world.
  */
  public final void sendHit(final int slot, final int shotIndex, final int event, final CollisionInfo info)
  {
    final Buffer data = Global.encodePacketData(hitSpec, new int[] {slot, shotIndex, event});
    if(info != null)
    {
      info.write(data);
    }
    send(hitSpec, data);
    applyHit(slot, shotIndex, event, info);
  }

  private final void applyHit(final int slot, final int shotIndex, final int event, final CollisionInfo info)
  {
    final Plane plane = getPlane(slot);
    if(plane != placeholderPlane && shotIndex >= 0 && shotIndex < plane.shotCount)
    {
      plane.shots[shotIndex].onMessage(event, info);
      // Only plane hits (event 0 or more) count toward shotsHit, and only on maps that keep score.
      if(event >= 0 && statsEnabled())
      {
        plane.getStats().shotsHit++;
      }
    }
  }

  /**
  * Damage to the local plane: the client that flies a plane decides its damage and tells the
  * others; damage to other slots is theirs to report.
  */
  public final void applyDamage(final int slot, final int damage, final int attacker)
  {
    // On the server playerId is -1, so nothing is sent from there.
    if(localController == null || slot < 0 || slot != localController.playerId || damage == 0 || planes[slot].isDead)
    {
      return;
    }

    send(damageSpec, Global.encodePacketData(damageSpec, new int[] {slot, damage, attacker}));
    planes[slot].recordAttacker(damage, attacker);
  }

  /**
  * A blast: the effect and sound on every copy, and damage and push on the local plane when it is
  * in reach and hostile to the shot's plane (a shot-less blast hurts anyone).
  */
  public final void explodeAt(final Shooter source, final int x, final int y, final int radius, final int damage, final int bounce)
  {
    effects.addEffect("Explosion", x, y, new int[] {radius, damage, bounce});
    playEffect(8, 1.0f, x, y);

    final Plane local = getLocalPlane();
    final Plane from = source == null ? null : source.target;
    // && binds tighter than ||, so the last test is (from != null && !isHostile(from, local)).
    if(local == null || local.isDead || local.hasShield() || from != null && !isHostile(from, local))
    {
      return;
    }

    final double dx = local.posX - x;
    final double dy = local.posY - y;
    final double distance = Math.sqrt(dx * dx + dy * dy);
    // The blast reaches the plane's edge, not only its centre. With radius 50, plane radius 10 and
    // distance 30, strength is 0.5, so damage 40 becomes 20.
    final double reach = radius + local.radius;
    if(distance >= reach)
    {
      return;
    }

    final double strength = 1 - distance / reach;
    // At distance 0 there is no direction, so there is no push but the damage is full.
    if(distance > 0)
    {
      local.horizontalVelocity += bounce * strength * dx / distance;
      local.verticalVelocity += bounce * strength * dy / distance;
    }
    applyDamage(local.teamId, (int) Math.round(damage * strength), from == null ? -1 : from.teamId);
  }

  /**
  * A plane that touched something: sparks and a thud.
  */
  public final void onCollision(final Plane plane)
  {
    plane.setCooldown(Plane.SLOT_SPARKS, 6);
    playEffect(5, 0.8f, plane.intX, plane.intY);
  }

  /**
  * Every copy counts the kill (Plane.applyDamage), then the plane goes down here.
  */
  public final void onPlaneKilled(final int victim, final int killer)
  {
    getPlane(victim).explode();

    final String text = killer >= 0 && killer != victim ? nameOf(killer) + " shot down " + nameOf(victim) : nameOf(victim) + " went down";
    System.out.println("[kill] " + text);

    if(PlayerController.consoleView != null)
    {
      PlayerController.consoleView.addKill(text);
    }

    if(!isServer())
    {
      chat.addMessage(text);
    }

    if(localController != null && victim == localController.playerId)
    {
      localController.resetRespawnDelay();
    }
  }

  /**
  * The server sends everyone its count of kills and deaths.
  */
  public final void sendScores()
  {
    if(!isServer() || levelManager == null)
    {
      return;
    }

    final Buffer data = Global.encodePacket(scoreTableSpec);
    for(int i = 0; i < maxPlayers; ++i)
    {
      // Both values are 2 bytes, in slot order. Empty slots send the placeholder's counts.
      data.putLong(planes[i].killCount, 2);
      data.putLong(planes[i].deathCount, 2);
    }
    send(scoreTableSpec, data);
  }

  /**
  * The local plane has come to rest on a landing strip.
  */
  public final void land(final int slot, final int stripId)
  {
    send(landSpec, Global.encodePacketData(landSpec, new int[] {slot, stripId}));
    applyLanding(slot, stripId);
  }

  private final void applyLanding(final int slot, final int stripId)
  {
    final StageObject strip = levelManager.runner.objectAt(stripId);
    if(strip instanceof LandingStrip && getPlane(slot) != placeholderPlane)
    {
      ((LandingStrip) strip).service(getPlane(slot));
    }
  }

  /**
  * A stage object message (LevelManager.send), applied here and on every copy.
  */
  public final void sendPacket(final Buffer data)
  {
    send(levelCommType, data);
    // The buffer is rewound to its mark and the 2-byte id skipped, so processComm reads the same
    // body a receiver reads.
    data.resetToMark();
    data.getIntSized(2);
    levelManager.processComm(data);
  }

  /**
  * A stage event (StageRunner.processEvent), applied here and on every copy.
  */
  public final void sendMessage(final String event)
  {
    final Buffer data = Global.encodePacket(eventSpec);
    data.putString(event);
    send(eventSpec, data);
    levelManager.runner.processEvent(Global.tokenize(event));
  }

  //---------------------------------
  //------------ROUNDS---------------
  //---------------------------------

  /**
  * The server ends the round: no more respawns, and the scores and the awards show until the next
  * one. Each award goes to the player whose stats rank first for its type.
  */
  public final synchronized void endRound()
  {
    if(levelManager == null)
    {
      return;
    }

    levelManager.runner.markFinished();
    send(roundSpec, Global.encodePacket(roundSpec));
    sendScores();

    final PlayerStats[] ranked = new PlayerStats[maxPlayers];
    int count = 0;
    for(int i = 0; i < maxPlayers; ++i)
    {
      if(planes[i] != placeholderPlane)
      {
        ranked[count++] = planes[i].getStats();
      }
    }
    // With no players there are no awards, but the round end and the scores have already gone out.
    if(count == 0)
    {
      return;
    }

    final Buffer data = Global.encodePacket(awardSpec);
    for(int i = 0; i < AWARD_TYPES.length; ++i)
    {
      // awardType is set before each sort, and ranked[0] then writes the award for that type.
      PlayerStats.awardType = AWARD_TYPES[i];
      Arrays.sort(ranked, 0, count);
      ranked[0].formatAward(4, AWARD_TYPES[i], null, data);
    }
    send(awardSpec, data);
  }

  /**
  * The server starts the map again, and every player with it.
  */
  public final void nextRound()
  {
    synchronized(this)
    {
      // restartRound waits for the players, so it runs outside the lock.
      buildWorld(GameConfig.findLevel(mapName, mapHash, true));
    }
    client.server.restartRound();
  }

  public final boolean isFinished()
  {
    return levelManager == null || levelManager.runner.isFinished();
  }

  //---------------------------------
  //--------PLANES AND RULES---------
  //---------------------------------

  /**
  * The plane of a slot; the placeholder for an empty or unknown one.
  */
  public final Plane getPlane(final int slot)
  {
    // planes is empty until a level is built, so before that every slot gives placeholderPlane,
    // which is then still null.
    return slot >= 0 && slot < planes.length ? planes[slot] : placeholderPlane;
  }

  public final int planeCount()
  {
    return planes.length;
  }

  /**
  * The plane this client flies; none on the server.
  */
  public final Plane getLocalPlane()
  {
    return localController == null || isServer() ? null : localController.plane;
  }

  public final boolean isHostile(final Plane from, final Plane to)
  {
    return from != to && isHostile(from.team, to);
  }

  /**
  * A live plane of another side (any side with friendly fire).
  */
  public final boolean isHostile(final int side, final Plane to)
  {
    // With friendly fire, any other live plane is hostile.
    return to != placeholderPlane && !to.isDead && (friendlyFire || to.team != side);
  }

  public final boolean sameTeam(final Plane a, final Plane b)
  {
    return a.team == b.team;
  }

  /**
  * Alive and not cloaked.
  */
  public final boolean isTargetable(final Plane plane)
  {
    return plane != placeholderPlane && !plane.isDead && plane.paintMode != Plane.PAINT_MODE_NONE;
  }

  public final boolean isNameShown(final Plane plane)
  {
    return showNames && isTargetable(plane);
  }

  /**
  * Stats, kills and scores are kept on maps that keep score.
  */
  public final boolean statsEnabled()
  {
    return levelManager != null && levelManager.runner.scoreEnabled;
  }

  public final boolean isServer()
  {
    return client.server != null;
  }

  public final String filterChat(final String text)
  {
    return Global.getBool("filterChat") ? rudeWords.matcher(text).replaceAll("****") : text;
  }

  public final Connection getConnection()
  {
    return connection;
  }

  //---------------------------------
  //---------TIME AND QUALITY--------
  //---------------------------------

  public final int getTick()
  {
    return tickCount;
  }

  public final int randomInt(final int range)
  {
    return MathUtil.randomInt(range);
  }

  /**
  * Counts a live debris particle this tick.
  */
  public final void countParticle()
  {
    ++particles;
  }

  /**
  * Debris spawns more slowly once last tick's particles pass what the detail level allows.
  */
  public final double getSpeedFactor()
  {
    final int budget = scaleByDetail(600);
    // At quality 1 the budget is 300, so 450 particles last tick give a factor of 0.667.
    return particleLoad <= budget ? 1.0 : (double) budget / particleLoad;
  }

  /**
  * Graphics quality: 0 bare, 1 low, 2 normal, 3 high.
  */
  public final int getQuality()
  {
    return quality;
  }

  public final void setGraphicsQuality(final int level)
  {
    quality = Math.max(0, Math.min(3, level));
    Global.setInt("graphics", quality);

    if(renderer != null)
    {
      renderer.setTessellating(quality > 1);
      renderer.setUseDisplayList(Global.getBool("useDisplayList"));
    }
  }

  /**
  * A count scaled to the detail level, all of it at high quality.
  */
  public final int scaleByDetail(final int count)
  {
    // Quality 0 to 3 keeps a quarter to all of the count, so 600 becomes 150, 300, 450 or 600.
    return count * (quality + 1) / 4;
  }

  /**
  * From now on the time spent counts for the given state (see timings).
  */
  public final void setRenderState(final int state)
  {
    final double now = HighResTimer.elapsedMillis();
    // The first call only starts the clock.
    if(stateStart > 0)
    {
      timings[renderState] += now - stateStart;
    }
    renderState = state;
    stateStart = now;
  }

  /**
  * A sound at a point in the world, fading with the distance from the view's centre.
  */
  public final void playEffect(final int id, final float gain, final int x, final int y)
  {
    if(sounds == null || !sounds.isEnabled() || id < 0 || id >= SoundManager.sounds.length)
    {
      return;
    }

    final int dx = x - (Global.viewLeft + 400);
    final int dy = y - (Global.viewTop + 300);
    // The fade is linear, so 800 px away plays at half gain, and 1600 px or more plays nothing.
    // The pan is 0.5 + dx/1600 clamped, so dx 400 gives 0.75.
    final double fade = 1 - Math.sqrt(dx * dx + dy * dy) / SOUND_RANGE;
    if(fade > 0)
    {
      sounds.playAt(id, (float) (gain * fade * Global.getInt("volume") / 100), (float) Math.max(0, Math.min(1, 0.5 + dx / SOUND_RANGE)));
    }
  }
}
