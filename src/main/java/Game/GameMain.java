package Game;

import Comm.Buffer;
import Comm.CommDest;
import Comm.ReliableUdpLink;
import Comm.PacketHandler;
import Comm.SendCallback;

import Game.Pregame.ServerBrowser;

import LevelEdit.LevelEdit;
import LevelEdit.ProcessLauncher;
import LevelEdit.TestProcess;

import Server.GameServer;

import timing.HighResTimer;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/** 
* Core singular game object, primary logic & network interface...
*/
public final class GameMain implements PacketHandler
{
  /**
   * Set each frame by measureFrame to whether the window currently has focus.
   */
  public boolean windowFocused;

  //Window frame instance
  private GameWindow window;

  //Session state tracker (0 = pregame/lobby, 1 = in session)
  private int sessionState;

  //Optional server object for host mode
  public  GameServer server;
  boolean isServer;

  //Current frame timer
  public FrameTimer frameTimer;

  //Timing state..
  private double lastFrameMs, averageFrameMs;
  /**
   * Ring of recent per-frame tick times; runFrame averages it once every 50 frames.
   */
  private double[] frameTimes = new double[50];
  private int historyIndex;
  private boolean firstFrame;
  private double lastTime, accumulator;
  public static Runtime runtime = Runtime.getRuntime();
  /**
   * Shared sequence whose encoded packet sendQuit sends to the server when quitting.
   */
  public static final FrameSequence quitSpec = new FrameSequence(-Global.SEQUENCE_LIMIT, false);

  //Flag for whether to auto-save on exit...
  private boolean saveOnExit = false;

  private String connectAddress;


  private TestProcess[] testServers;

  private boolean testing;

  private boolean fullScreen;

  /**
   * Non-null when the application should exit instead of returning to the lobby once ReloadTask has
   * ended the session.
   */
  private String pendingExit;

  //Launch the core application object
  public static final void main(final String[] args)
  {
    //Hand off to the GameMain constructor...
    new GameMain(null, args);
  }
  
  /**
   * Writes a server config file, then launches a separate server process that reads it. Both temp
   * file names must match those deleted in stopTestServers.
   */
  private void startTestServer()
  {

    testing = true;
    // Two slots, but only slot 0 is filled here; stopTestServers skips null slots.
    testServers = new TestProcess[2];

    try
    {

      BufferedWriter output = new BufferedWriter(new FileWriter("_leveledit_test.cfg.1.tmp"));

      // Must agree with the port the -host branch of the constructor connects to.
      output.write("port=" + LevelEdit.TEST_PORT);
      output.newLine();

      output.write("name=<Arcade-Launched>");
      output.newLine();

      output.write("max_players=8");
      output.newLine();

      output.write("allow_vote=true");
      output.newLine();

      output.write("map_list=cave,grasslands,joust");
      output.newLine();

      output.write("map_cycle=-1");
      output.newLine();
      
      output.write("notify_master=false");
      output.newLine();

      output.write("background=true");
      output.newLine();

      // The server's log goes to the second temp file so that stopTestServers removes it too.
      output.write("log_file=_leveledit_test.cfg.2.tmp");
      output.newLine();

      output.close();
      
      // On failure the error is printed and testing stays true, so shutdown still runs the
      // cleanup.
      testServers[0] = ProcessLauncher.launch("LevelEdit-test-server", false, new String[]
        {
          "Server.GameServer",
          "_leveledit_test.cfg.1.tmp"
        });
    }

    catch(Exception error)
    {
      System.err.println("Exception while trying to initiate -host server:");
      error.printStackTrace();
    }
  
  }

  private boolean isTesting()
  {
    return testing;
  }
  
  /**
   * Does nothing if no test server was ever started. Stops every launched process and then deletes
   * both temp files.
   */
  private void stopTestServers()
  {
    
    if(testServers == null)
    {
      return;
    }
    
    try
    {
      
      for(int i = 0; i < testServers.length; ++i)
      {
        if(testServers[i] != null)
        {
          testServers[i].stop();
        }
      }

      new File("_leveledit_test.cfg.1.tmp").delete();
      new File("_leveledit_test.cfg.2.tmp").delete();
    }
    
    catch(Exception error)
    {
      System.err.println("Exception while trying to end test:");
      error.printStackTrace();
    }

  }

  private void configureConnect(final boolean fullScreen, String address)
  {

    if(address.indexOf(":") == -1)
    {
      address += ":47000"; //Default server port...
    }

    connectAddress = address;

    if(fullScreen)
    {
      // Full-screen launches also skip saving settings on exit (see shutdown).
      this.fullScreen = true;
      Global.setBool("fullScreen", true);
    }

  }

  /**
  * Create & configure the core game object, initialize network interface..
  * This will just populate the core values/references, then call the other
  * methods which actually do the init work.
  */
  public GameMain(
              final GameServer server,
              final String[] args)
  {

    //Store reference to server
    this.server = server;
    // A non-null server means host mode, which stops after creating the frame timer and gets no
    // window, socket or lobby.
    isServer = server != null;
    
    //Mark as pregame..
    sessionState = 0;
    
    //Load settings from config file...
    Global.loadSettings("user.cfg");

    //Save changes to config file on exit
    saveOnExit = true;

    // Options that need a value are ignored when they are the last argument. A later connect
    // option overrides an earlier one.
    if(args != null)
    {
      for(int i = 0; i < args.length; ++i)
      {
        if(args[i].equals("-host"))
        {
          // The server is started on its own thread, so startup does not wait for the process
          // launch.
          new Thread(new TestServerTask(this)).start();
          try
          {
            // The host client connects to itself on the port written into the test server config.
            configureConnect(true, new CommDest(InetAddress.getLocalHost(), LevelEdit.TEST_PORT).toString());
          }
          catch(Exception error)
          {
            error.printStackTrace();
            // shutdown ends the JVM, so nothing after this runs.
            shutdown();
          }
        }
        else if((args[i].equals("-join") || args[i].equals("-client")) && (args.length > (i + 1)))
        {
          configureConnect(true, args[i + 1]);
        }
        else if(args[i].equals("-test") && (args.length > (i + 1)))
        {
          configureConnect(false, args[i + 1]);
        }
        else if(args[i].equals("-name") && (args.length > (i + 1)))
        {
          Global.setString("name", args[i + 1]);
        }
      }
    }
    
    //Create the frame timer...
    createFrameTimer();
    
    if(isServer)
    {
      return; //No front-end needed for GameServer...
    }
    
    //Start logging output...
    startLogging();

    //Setup game window frame...
    createWindow();

    //Choose a port from the settings...
    setupPort();

    //Fall back to the auto-connect setting if none set...
    if(connectAddress == null)
    {
      // May still be null, because the "autoConnect" default is null.
      connectAddress = Global.getString("autoConnect");
    }

    //Clear auto-connect to null if so...
    if(connectAddress != null && connectAddress.equals("null"))
    {
      // The literal string "null" in the config file also means no auto-connect.
      connectAddress = null;
    }

    //Start with lobby browser...
    showLobby();
    
  }
  
  /**
  * Redirects standard output and error to the configured log file...
  */
  private final void startLogging()
  {
    
    // Settings must already be loaded, or this lookup fails.
    final String fileName = Global.getString("logFile");

    //(magic value to avoid capturing any log output)
    if(fileName.equals("null"))
    {
      System.out.println("Not logging output.");
      return;
    }

    PrintStream outputStream = null;
    PrintStream errorStream = null;

    try
    {
      // Both streams append to the same file, so stdout and stderr interleave in one log.
      outputStream = new PrintStream(new FileOutputStream(fileName, true));
      errorStream = new PrintStream(new FileOutputStream(fileName, true));
    }

    catch(Exception error)
    {
      // On failure the original console streams stay in place.
      System.out.println("Redirect:  Unable to open log file: " + fileName);
      return;
    }

    try
    {
      System.setOut(outputStream);
      System.setErr(errorStream);
    }

    catch(Exception error)
    {
      System.err.println("Failed to redirect system out for logging.");
      return;
    }

    System.out.println(">>>>>>>>>>[Session Start: " + Global.currentTimestamp() + "]");

  }
 
  /**
  * Next create graphical interface frame...
  */
  private final void createWindow()
  {
    window = new GameWindow(this);
  }


  /**
  * Setup the IP port used for local comm link...
  * Extract a port value to use from application
  * config and then bind it to a local socket...
  */
  private final void setupPort()
  {

    //Read the local port; "base*range" picks a random port from base upward...
    try
    {

      // "base*range" picks base plus a random offset in [0, range); for example "27000*10" gives
      // 27000 to 27009.
      final String portString = Global.getString("port");

      StringTokenizer tokenizer = new StringTokenizer(portString, "*");

      if(tokenizer.countTokens() == 2)
      {
        // A non-numeric part throws, and the catch below falls back to the default port.
        port = Integer.parseInt(tokenizer.nextToken()) + (int) (Math.random() * Integer.parseInt(tokenizer.nextToken()));
      }
      else
      {
        port = Integer.parseInt(portString);
      }

    }

    catch(final Exception error)
    {
      // Overwrites the bad setting, so the fallback is also what gets saved on exit.
      Global.setString("port", "27005");
      port = Global.getInt("port");
    }

    System.out.println("Using port " + port);

    //Open the comm link on the given port...
    link = new ReliableUdpLink(this, port, 1000, 1000);

    //Simulated lag and loss from the settings...
    link.delayMillis = Global.getInt("fakeLag");
    link.jitterFraction = Double.valueOf(Global.getString("fakeLagVariance")).doubleValue();
    link.dropRate = Double.valueOf(Global.getString("fakePacketLoss")).doubleValue();
    
  }

  /**
  * Creates the frame timer...
  */
  private final void createFrameTimer()
  {
    frameTimer = new FrameTimer(this);
  }

  /**
  * Leaves the session and returns to the lobby, showing no message.
  */
  public final boolean leaveGame()
  {
    // The null message is passed through to ReloadTask.
    return leaveGame(null);
  }

  /**
  * Leaves the session and returns to the lobby, showing message.
  */
  public final boolean leaveGame(final String message)
  {
    
    //Only possible while a session is running
    if(sessionState == 0)
    {
      // Starting a game from the lobby goes through startSession instead.
      return false;
    }
    
    //Moving to pre-game mode...
    sessionState = 0;
    
    //Spawn loader thread
    new Thread(new ReloadTask(this, message)).start();
    
    return true;
  
  }
  
  /**
  * Dispose of the any game session currently in progress
  * and activate the pregame (lobby) browsing state...
  */
  public final void showLobby()
  {

    //Mark as pregame state
    sessionState = 0;
    
    //Release any prior component
    if(pregame != null)
    {
      pregame.dispose();
      pregame = null;
    }

    //Lobby browser interface...
    pregame = new ServerBrowser(this);
    
    //Let garbage collection kick in?
    System.gc();

    // A null address opens the lobby without auto-connecting.
    pregame.setAutoConnectAddress(connectAddress);

  }
  
  /**
  * Leaves the lobby and starts a game session with the given server data.
  */
  public final void startSession(
              final CommDest serverInfo,
              final Buffer gameData)
  {
    
    //Dispose the pregame interface...
    pregame = null;

    //Let garbage collection kick in?
    System.gc();

    //Tell the frame timer to get ready...
    frameTimer.reset();
    
    //Track as core game state
    sessionState = 1;
    
    // Makes the next measureFrame start with one tick's worth of time instead of the whole gap
    // since the last session.
    firstFrame = true;
  
    //Create session engine from server data last, so a level that fails to load can still
    //return to the lobby through leaveGame...
    engine = new Engine(serverInfo, gameData, this);

  }
  
  //-----------------------------------
  //------------PER FRAME--------------
  //-----------------------------------
  
  /**
  * Performs draw and simulation updates
  * for one frame of the game loop.
  */
  public final void runFrame()
  {
  
    frameTimer.tick();
    
    // Collect link counters (client) or run the server.
    if (!isServer) {
    	frameTimer.addLinkCounts(link.drainCounters());
    }
    else {
    	server.tick();
    }
    
    // Track time average per 50 frames.
    boolean updateFrameRate = historyIndex >= frameTimes.length;
    if(updateFrameRate)
    {
      historyIndex = 0;

      double sum = 0;
      for(int i = 0; i < frameTimes.length; ++i)
      {
        sum += frameTimes[i];
      }

      // Rounded to tenths; for example a 50-frame sum of 512 ms gives 10.24, shown as 10.2.
      averageFrameMs = Math.round((sum * 10) / frameTimes.length) / 10d;

    }

    frameTimes[historyIndex++] = measureFrame();

    //Every 50 frames also measure the window's frame handling time...
    if(window != null && sessionState != 0 && engine != null)
    {

      double startMeasure = 0;
      
      // Window handling time is only sampled on the frame that refreshes the average, so the HUD
      // numbers update together.
      if(updateFrameRate)
      {
        startMeasure = HighResTimer.elapsedMillis();
      }
      
      window.renderFrame(engine);
      
      if(updateFrameRate)
      {
        lastFrameMs = Math.round((HighResTimer.elapsedMillis() - startMeasure) * 10) / 10d;
      }
    }

    //Finish the frame
    frameTimer.sleepToTarget();
    
  }
  
  /**
  * Prints session finalizers, shuts down EVERYTHING, and exits the JVM.
  */
  private final void shutdown()
  {

    // Cleanup happens before settings are saved and before the exit below.
    if(isTesting())
    {
      stopTestServers();
    }

    // Full-screen launches, set by -host, -join or -client, do not write their settings back.
    if(saveOnExit && !fullScreen)
    {
      Global.saveSettings("user.cfg");
    }
    
    System.out.println("<<<<<<<<<<<<[Session End: " + Global.currentTimestamp() + "]");
    
    if(window != null)
    {
      window.stopAnimator();
    }
    
    if(link != null)
    {
      link.closeSocket();
    }
    
    //Terminate application instance...
    System.exit(0);

  }
  
  /**
   * Fixed-step simulation at 30 ticks per second. Elapsed wall time builds up and is spent one
   * 33.33 ms tick at a time. Returns how long the ticks took, and 0 in the lobby.
   */
  private final double measureFrame()
  {
    
    //Length of one simulation tick in milliseconds
    final double frameTime = 1000d / GameConfig.TICKS_PER_SECOND;

    windowFocused = window != null && window.hasFocus();

    //No ticking while in the lobby...
    if(sessionState == 0)
    {
      return 0d;
    }

    //Current target game time...
    double targetTime = HighResTimer.elapsedMillis();

    if(firstFrame)
    {
      //Assumes first tick is exactly one frame distance...
      accumulator = frameTime;
      firstFrame = false;
    }
    else
    {
      // The accumulator carries leftover time from the previous frame.
      accumulator += targetTime - lastTime;
    }

    lastTime = targetTime;

    final double smooth = 10;

    // After a long pause (a window drag, a system hitch) at most 10 ticks are caught up
    if(accumulator / frameTime > smooth)
      accumulator = smooth * frameTime;

    // Runs as many ticks as fit; for example 70 ms of accumulated time gives 2 ticks with 3.33 ms
    // left over.
    while(accumulator >= frameTime)
    {

      accumulator -= frameTime;

      if(engine != null)
      {
        engine.tick();
      }
    }

    // Leftover fraction of a tick, in [0, 1), used to blend drawing between states; 3.33 / 33.33
    // gives 0.1.
    Global.interpolation = accumulator / frameTime;
    return HighResTimer.elapsedMillis() - targetTime;

  }

  
  //---------------------------------
  //----------REFERENCES-------------
  //---------------------------------

  /**
  * Hook this singular reference to get the Engine...
  */
  private Engine engine;
  public final Engine getSession()
  {
    return engine;
  }

  //Pregame interface (lobby browser)...
  private ServerBrowser pregame;

  public final GameWindow getWindow()
  {
    return window;
  }

  //--------------------------------
  //----------IN/OUT FEEDS----------
  //--------------------------------

  public int port;
  private ReliableUdpLink link;
  
  /**
   * Returns the socket's stats string.
   */
  public final String getLinkStats()
  {
    return link.getStatsString();
  }
  
  //--------------------------------
  //-----------VIEW STATE-----------
  //View state for a frame...
  //--------------------------------
  
  /**
  * Current drawing...
  */
  public final void drawHud(final GLRenderer renderer)
  {
    
    // The HUD is drawn only once the session has a connection.
    if(engine == null || engine.getConnection() == null)
    {
      //Nothing to draw...
      return;
    }
    
    //Reset translation to the HUD position...
    renderer.pushResetTranslate(670, 538);

    frameTimer.consumeReport();

    // viewMode 1 shows the debug box with frame times, ping and traffic. Every other mode shows
    // status and ping only.
    switch(engine.viewMode)
    {

    case 1:

      String pingInfo = "";
      
      if(engine != null && engine.getConnection() != null)
      {
        pingInfo = engine.getConnection().getPingText();
      }

      renderer.setColor(Color2.HUD_BACKGROUND);
      renderer.drawQuad(0, 0, 130, 60);

      renderer.setColor(Color2.HUD_BORDER);
      renderer.drawRect(0, 0, 130, 60);

      renderer.setColor(Color2.HUD_TEXT);
      renderer.setFont("smallFont");

      renderer.drawTextAt(4, 13, window.fpsText + " [" + averageFrameMs + "," + lastFrameMs + "] (" + frameTimer.fps + ")");
      renderer.drawTextAt(2, 27, "Ping: " + pingInfo);

      renderer.drawTextAt(2, 41, "S: " + frameTimer.sentTotal + ", " + frameTimer.sentRate + " (B/sec)");
      renderer.drawTextAt(2, 55, "R: " + frameTimer.receivedTotal + ", " + frameTimer.receivedRate + " (B/sec)");

      break;

    default:

      renderer.setFont("scoreDataFont");
      renderer.setColor(Color2.SCORE_TEXT);
      renderer.drawTextAtXY(window.fpsText, 40, 35);
      renderer.drawTextAtXY("Ping " + engine.getConnection().getPingText(), 40, 53);

      break;
    }

    // Matches the pushResetTranslate above; every path after that push must reach this line.
    renderer.popMatrix();

  }

  //-----------------------------------
  //-----------INPUT STREAM------------
  //-----------------------------------

  /**
  * Called by the comm link when sending fails; both arguments
  * null means the link itself could not be initialized.
  */
  public final void handleSendFailure(final CommDest source, final Buffer data)
  {
    
    if(source == null && data == null)
    {
      JOptionPane.showMessageDialog(pregame, "Fatal error!  Failed to initialize CommLink.\nPort " + port + " is already in use!", "Fatal Error", JOptionPane.ERROR_MESSAGE);

      shutdown();
    }

    System.out.println("Error sending to " + source);

  }
  
  
  //-----------------------------------
  //-------RECEIVED PACKET INPUT-------
  //-----------------------------------
  
  /**
  * Entry point for every received packet, reliable or not.
  */
  public final void handleReceived(final CommDest source, final Buffer data)
  {
    
    // Packets in the lobby go to the lobby browser, or are dropped if there is none. In a session
    // the engine handles them.
    if(sessionState == 0)
    {
      if(pregame != null)
      {
        pregame.handlePacket(source, data);
      }
      
      return;
    }
        
    engine.handleMessage(data);
    
  }

  public final synchronized void sendFormatted(
              final CommDest destination,
              final FrameSequence format,
              final Buffer data)
  {
    // Counted before sending, so the counter includes packets that later fail.
    frameTimer.countSend(format.reliable);
    
    if(format.reliable)
    {
      // The sequence is stamped at send time, as the link records it, since the render and
      // receive threads both send.
      GameServer.prepareBuffer(data);
      link.sendWithoutCallback(destination, data);
    }
    else
    {
      link.sendDirect(destination, data);
    }
  }
  
  /**
  * Global send...
  */
  public final void sendFormattedWithCallback(
          final CommDest destination,
          final FrameSequence format,
          final Buffer data,
          final SendCallback callback)
  {
  
    // Only reliable formats can report back through a callback; unreliable ones are rejected with
    // a printed message.
    if(format.reliable)
    {
      link.sendWithCallback(destination, data, callback);
    }
    else
    {
      System.out.println("Error: Invalid PacketFormat (" + format.id + ") for PacketListener send");
    }
      
  }
  
  
  //-----------------------------------
  //---[Input Callback/Interfacing]----
  //-----------------------------------
  
  /**
  * Last input function in chain - called from [GameWindow] adapters first.
  */
  public final void onKeyEvent(final KeyEvent event)
  {
    
    // Key input is ignored in the lobby and before the engine has an input handler.
    if(sessionState == 0)
    {
      return;
    }

    if(engine != null && engine.localController != null)
    {
      engine.localController.onKeyTyped(event);
    }
    
  }

  public final void onKeyDown(final int keyTyped)
  {

    if(sessionState == 0)
    {
      return;
    }

    if(engine != null && engine.localController != null)
    {
      engine.localController.onKeyPressed(keyTyped);
    }
    else if(engine != null && engine.isFinished() && keyTyped == KeyEvent.VK_ESCAPE)
    {
      leaveGame();
    }
  
  }

  public final void onKeyUp(final int keyTyped)
  {

    if(sessionState == 0)
    {
      return;
    }

    if(engine != null && engine.localController != null)
    {
      engine.localController.onKeyReleased(keyTyped);
    }
    
  }

  public final void onMouseEvent(final int eventType, final MouseEvent event)
  {

    // In the lobby a mouse event only returns focus to the lobby browser.
    if(sessionState == 0 && pregame != null)
    {
      pregame.requestFocus();
    }
    else if(engine != null && engine.localController != null)
    {
      engine.localController.onMouse(eventType, event);
    }
    
  }

  
  //-----------------------------------
  //------------FINISHING--------------
  //-----------------------------------

  /**
  * Terminate our deal.
  */
  public final void quit()
  {
    // The quit notice is sent before shutdown closes the link.
    sendQuit(false);
    shutdown();
  }

  /**
  * Send quit notification...
  */
  public final void sendQuit(final boolean fullWorld)
  {
    
    // No notice is sent without a session or a known server.
    if(engine == null || engine.serverDest == null)
    {
      return;
    }
    
    final Buffer quitBuffer = Global.encodePacket(quitSpec);
    
    // The same buffer is sent three times, giving the quit notice more than one chance to arrive.
    // It is safe to reuse because no other encode happens in between.
    sendFormatted(engine.serverDest, quitSpec, quitBuffer);
    sendFormatted(engine.serverDest, quitSpec, quitBuffer);
    sendFormatted(engine.serverDest, quitSpec, quitBuffer);

  }

  //-----------------------------------
  //---Accessors for helper threads----
  //-----------------------------------

  static final void runTestServer(final GameMain main)
  {
    main.startTestServer();
  }

  /**
   * Runs frames until the application exits; each frame keeps itself to the 30 Hz tick.
   */
  static final void runMain(final GameMain main)
  {
    while(true)
    {
      main.runFrame();
    }
  }

  static final String getPendingExit(final GameMain main)
  {
    return main.pendingExit;
  }

  static final Engine getEngine(final GameMain main)
  {
    return main.engine;
  }

  static final Engine setEngine(final GameMain main, final Engine engine)
  {
    main.engine = engine;
    return engine;
  }

  static final String getConnectAddress(final GameMain main)
  {
    return main.connectAddress;
  }

  static final ServerBrowser getPregame(final GameMain main)
  {
    return main.pregame;
  }

}
