/*
 * Turns keyboard and mouse input into steering and firing for one plane, and runs the cycle of
 * death, spawn menu and respawn. The key and mouse handlers record held state in keyDown, which is
 * indexed by key code, with slots 500 to 502 for the mouse buttons. Typed characters wait in
 * keyBuffer until flushKeyBuffer runs each one as a single-key command through runCommand. Each
 * frame, applyInput copies the bound actions onto the plane's held-control flags, update handles
 * idling, firing and phase changes, and render draws the spawn menus, any pending vote and the
 * mouse line. An open console or chat takes keyboard input ahead of everything else, and
 * flushKeyBuffer must run once before typed keys are stored at all.
 */
package Game;

import aircraft.Plane;
import timing.HighResTimer;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

//This class simply handles all the human-input.
//
public class PlayerController
{

    Engine world;
    public Plane plane; //Plane we are controlling.
    public int playerId;

    //persistent input bindings
    public static final String[] bindingNames = new String[]
    {
        "Fire Primary", "Fire Secondary", "Fire Powerup", "Turn Left", "Turn Right", "Throttle Up", "Throttle Down"
    };
    /**
     * Action indexes: each one is a column of keyBindings and matches the position of its name in
     * bindingNames.
     */
    public static final int
            FIRE_PRIMARY = 0,
            FIRE_SECONDARY = 1,
            FIRE_POWERUP = 2,
            TURN_LEFT = 3,
            TURN_RIGHT = 4,
            THROTTLE_UP = 5,
            THROTTLE_DOWN = 6;
    /**
     * Rows are alternative binding sets and columns are action indexes; each entry is a keyDown
     * slot, and values below 0 or at or above keyDown.length are skipped by isKeyBound and
     * isActionDown.
     */
    private int[][] keyBindings;
    /**
     * Mouse buttons share keyDown with keys: left, middle and right take slots 500, 501 and 502,
     * above the key codes, so a binding can name a mouse button.
     */
    public static final int MOUSE_LEFT = 500;

    //state of controls - true if control is currently in use
    private boolean[] keyDown;//If a key is down or not.

    /**
     * Moves from 1 (menu) to 3 (respawn requested) to 0 (flying), and back to 1 when the plane
     * dies; start moves it from -1 to 1.
     */
    int phase; //Controller status.
    //-1 = not started, 0 = flying, 1 = plane selection, 3 = respawn requested

    boolean spaceToggled;
    /**
     * Counts down in update whenever the phase is not 0; a respawn is requested only once it
     * reaches zero.
     */
    int respawnDelay; //how long to wait to respawn (frames)
    /**
     * While positive, applyInput leaves the dead plane where it is instead of letting the player
     * drag it.
     */
    int spawnProtectTicks;//frames before a dead plane may be moved around (frames).
    /**
     * Becomes true when a trigger action goes from released to held after death, or when render
     * draws a spawn menu; update requires it before requesting a respawn.
     */
    boolean anyKeyPressed; //The user has pressed a key since dying.

    //Keys used to trigger actions such as respawn.
    int[] triggerKeys =
    {
        FIRE_PRIMARY, FIRE_SECONDARY, FIRE_POWERUP
    };
    /**
     * Records which triggers were already held at the moment of death, so fire held through a
     * death must be released and pressed again before it counts.
     */
    boolean[] triggerHeld = new boolean[triggerKeys.length];

    /**
     * Counts frames in which no key or mouse slot is down; it resets to 0 as soon as any slot is
     * down.
     */
    int idleTicks;//how long player has been AFK
    
    private boolean chatOpen;
    //
    boolean mouseControl;
    int autopilotMode = 0;//0 = player input, 1 = always roll left, other = copy plane 0
    //
    static final String resetColor = Global.formatColor(GameConfig.colorWhite);
    static final String accentColor = Global.formatColor(Color2.ACCENT.brighter());
    static final String highlightColor = Global.formatColor(Color2.EMPHASIS);
    static final String headerColor = Global.formatColor(Color2.LIGHT);
    //
    public TeamMenu planeControls;
    public TeamSelectScreen teamControls;
    /**
     * Static, so it is shared by every controller: it is built once, and a later controller only
     * points its listener at the new world.
     */
    public static Console consoleView;
    private static final Color2 consoleBackdrop = new Color2(0, 0, 0, 195);
    private static final Color2 menuBackdrop = Color2.background;
    //
    private int[] keyBuffer; //typed chars get queued here until flushKeyBuffer
    //
    static final int mouseHoldTicks = GameConfig.secondsToTicks(2.5);
    int mouseX;//Mouse location for ingame display (X).
    int mouseY;//Mouse location for ingame display (Y).
    /**
     * Reloaded to mouseHoldTicks (2.5 s) on each position event from the mouse; when it runs out,
     * update hides the cursor and sets mouseTimerExpired so the countdown stops.
     */
    int mouseHoldTimer;
    boolean mouseTimerExpired;
    //
    private String voteQuestion;
    private String voteTitle;
    /**
     * HighResTimer time in milliseconds after which renderVote drops the pending question.
     */
    private double voteExpiry;
    //
    int instructionTimer = GameConfig.secondsToTicks(6.0);

    /**
     * Starts in phase -1 with a one-second respawn delay. Bindings come from the stored
     * "keybindings" setting, with one column for each entry in bindingNames.
     */
    public PlayerController(Engine world)
    {
        phase = -1;
        this.world = world;
        respawnDelay = GameConfig.secondsToTicks(1.0);
        idleTicks = 0;
        chatOpen = false;
        // 510 slots cover key codes below 500 as well as the three mouse slots from 500 to 502.
        keyDown = new boolean[510];
        keyBindings = Game.Pregame.KeyBindingsDialog.parseBindings(bindingNames.length, Global.getString("keybindings"));
        if (world.isServer())
        {
            playerId = -1;
        }
        // The console is only set up when a window exists.
        if(world.client.getWindow()!=null)
        {
            if (consoleView == null)
            {
                consoleView = new Console(world, 20, 200, "consoleFont");
            }
            else
            {
                consoleView.setListener(world);
            }
        }
    }

    /**
     * In this class a menu counts as showing while its isActive() is false: render draws it, and
     * input goes to it, only in that state. So deactivating planeControls here opens the plane
     * menu, while the team menu stays hidden.
     */
    public final void start()
    {
        if (!world.isServer())
        {
            planeControls = new TeamMenu(this);
            teamControls = new TeamSelectScreen(this);
            planeControls.deactivate();
            world.levelManager.runner.showSpawnMenu(this);
        }
        phase = 1;//plane selection menu
    }
    /**
     * Sets the delay to one second and zeroes instructionTimer, so update never prints the "Press
     * B" hint.
     */
    public final void resetRespawnDelay()
    {
        setRespawnSeconds(1);
        instructionTimer = 0;
    }
    //
    public final void updateControls()
    {
        if (planeControls != null)
        {
            planeControls.activate();
        }
        if (teamControls != null)
        {
            teamControls.activate();
        }
    }
    //
    public final void flushKeyBuffer()
    {
        int i;
        if (keyBuffer == null)
        {
            keyBuffer = new int[200];
            for (i = 0; i < 200; i++)
            {
                keyBuffer[i] = -1;
            }
        }
        for (i = 0; i < 200; i++)
        {
            if (keyBuffer[i] != -1)
            {
                queueTypedChar((char)keyBuffer[i]);
                keyBuffer[i] = -1;//dequeue
            }
        }
    }
    /**
     * Until flushKeyBuffer has created keyBuffer, typed characters are ignored. An open console
     * takes the character (backtick or tilde closes it), open chat takes it next, and otherwise it
     * is queued.
     */
    public final void onKeyTyped(KeyEvent event)
    {
        if(keyBuffer==null)
        {
            return;
        }
        if (consoleView.shown)//console has priority on keyboard input
        {
            if(event.getKeyChar()=='`' || event.getKeyChar()=='~')
            {
                hideConsole();
            }
            else
            {
                consoleView.handleTyped(event);
            }
        }
        else if(!chatOpen)//when not trying to chat, store input for later use
        {
            // Stored in the first free slot; if all 200 slots are full, the character is dropped.
            for (int i = 0; i < 200; i++)
            {
                if (keyBuffer[i] == -1)
                {
                    keyBuffer[i] = event.getKeyChar();
                    return;
                }
            }
        }
        else
        {
            world.chat.handleKey(event);
        }
    }
    /**
     * An open console or chat consumes the key and returns before keyDown is set, so keys pressed
     * while typing never steer or fire. The Enter that sends a chat message also returns here, so
     * it does not reopen chat further down.
     */
    public final void onKeyPressed(int key)
    {
        if (consoleView.shown)//console has priority on keyboard input
        {
            if(key==KeyEvent.VK_ESCAPE)
            {
                hideConsole();
            }
            else
            {
                consoleView.handleKey(key);
            }
            return;
        }
        else if (chatOpen)//direct input to chat
        {
            if(key ==KeyEvent.VK_ESCAPE)
            {
                chatOpen = false;
                world.chat.close();
            }
            else if (key==KeyEvent.VK_ENTER)
            {
                chatOpen=false;
                world.chat.send();
            }
            return;
        }
        else if(phase==1)//spawn selection
        {
            if(planeControls!=null && teamControls!=null)
            {
                // SPACE with the plane menu hidden shows it and hides the team menu; SPACE with
                // the plane menu showing hides it.
                if(key==KeyEvent.VK_SPACE)
                {
                    if(planeControls.isActive())
                    {
                        planeControls.deactivate();
                        teamControls.activate();
                    }
                    else
                    {
                        planeControls.activate();
                    }
                }
                else if(key==KeyEvent.VK_M &&world.levelManager.runner.hasBases())
                {
                    if(teamControls.isActive())
                    {
                        planeControls.activate();
                        teamControls.deactivate();
                    }
                    else
                    {
                        teamControls.activate();
                    }
                } else if(!planeControls.isActive())
                {
                    planeControls.moveSelection(key);
                }
                else if(!teamControls.isActive())
                {
                    teamControls.handleKey(key);
                }
            }
        }
        else if (key == KeyEvent.VK_SPACE)
        {
            spaceToggled = !spaceToggled;
        }
        // Enter and Escape are checked after the phase branches, so they also act during the spawn
        // menu.
        if (key == KeyEvent.VK_ENTER)
        {
            // Team chat depends on Shift already being recorded in keyDown when Enter arrives, and
            // only counts on maps with bases.
            boolean shiftDown = keyDown[KeyEvent.VK_SHIFT]&&world.levelManager.runner.hasBases();
            chatOpen = true;
            world.chat.open(shiftDown);
        }
        if (key == KeyEvent.VK_ESCAPE)
        {
            world.client.quit();
        }
        if(key<510)
        {
            keyDown[key] = true;
        }
    }
    /**
     * Codes of 510 or more were never stored by onKeyPressed, so they are printed instead.
     */
    public final void onKeyReleased(int key)
    {
        if(key<510)
        {
            keyDown[key] = false;
        }
        else
        {
            System.out.println("key="+key);
        }
    }
    public final void queueTypedChar(char c)
    {
        runCommand(c);
    }
    public final void runCommand(char c)
    {
        // Digits choose a slot in whichever spawn menu is showing; the team menu takes a zero-based
        // index, so the digit is lowered by one, while the plane menu takes the digit unchanged.
        // This check runs before the vote keys, so a vote is only answered by 1 and 2 when the
        // question is set.
        if(phase==1 && voteQuestion==null && (!teamControls.isActive() || !planeControls.isActive()) && c >='0' && c <='9')
        {
            int slot =c - '0';
            if(!teamControls.isActive())
            {
                teamControls.setSelectedIndex(slot-1);
            } else
            {
                planeControls.setSelected(slot);
            }
            return;
        }
        // Letters are case-sensitive: only b, n and e accept both cases, so the other letter
        // commands need Shift. Digits reach this switch only when the menu branch above did not
        // handle them.
        switch(c)
        {
            case '1':
            case '2':
                // '1' votes yes and '2' votes no; either one clears the question, so it can be
                // answered only once.
                if(voteQuestion!=null)
                {
                    world.castVote(c=='1');
                    voteQuestion = null;
                }
                break;
            case '5':
                // Abstaining clears the question without casting any vote.
                if(voteQuestion!=null)
                {
                    voteQuestion = null;
                }
                break;
            case 'M':
                mouseControl = !mouseControl;
                world.chat.addMessage("Mouse Control Toggled: 'M' to toggle");
                break;
            case 'G':
                System.gc();
                break;
            case 'U':
                world.shutdown();
                break;
            case 'L':
                // Prints each timing slot as a rounded percentage of the total, and only slots
                // above 2 %. For example, timings {1, 99} print only "1 = 99", since slot 0 rounds
                // to 1. If the total is 0, every division gives NaN, Math.round returns 0, and
                // only the divider line is printed.
                double sum = 0;
                for(int i=0;i<world.timings.length;i++)
                {
                    sum +=world.timings[i];
                }
                for(int i=0;i<world.timings.length;i++)
                {
                    long val =Math.round(100.0*world.timings[i]/sum);
                    if(val>2)
                    {
                        System.out.println(i+" = "+val);
                    }
                }
                System.out.println("-----------------");
                break;
            case 'b':
            case 'B':
                world.chat.addMessage(".-------------- " + accentColor + "B" + highlightColor + "RIEFING " + resetColor + "--------------------");
                world.chat.addMessage("| " + highlightColor + "Movement: " + accentColor + "Arrow Keys" + highlightColor + " or " + accentColor + "IJKL");
                world.chat.addMessage("| " + highlightColor + "Attack 1: " + accentColor + "F");
                world.chat.addMessage("| " + highlightColor + "Attack 2: " + accentColor + "D");
                world.chat.addMessage("| " + highlightColor + "Powerup: " + accentColor + "S");
                world.chat.addMessage("| " + highlightColor + "Right Plane: " + accentColor + "E");
                world.chat.addMessage("| " + highlightColor + "Chat: " + accentColor + "Enter" + highlightColor + " or " + accentColor + "Shift+Enter" + highlightColor + " (team)");
                world.chat.addMessage("| " + highlightColor + "Scores: " + accentColor + "TAB");
                world.chat.addMessage("| " + highlightColor + "Console: " + accentColor + "`" + highlightColor + " or " + accentColor + "~"+ highlightColor + " (fullscreen)");
                world.chat.addMessage("| " + highlightColor + "Names: " + accentColor + "N");
                world.chat.addMessage("| " + highlightColor + "Graphics: " + accentColor + "! @ # $");
                world.chat.addMessage("| " + highlightColor + "Quit: " + accentColor + "ESC" + highlightColor + " or shift-" + accentColor + "Q");
                world.chat.addMessage("| " + highlightColor + "This message: " + accentColor + "B");
                world.chat.addMessage("`--------------------------------------------");
                break;
            case 'n':
            case 'N':
                world.showNames = !world.showNames;
                Global.setBool("showNames", world.showNames);
                break;
            case 'C':
                System.out.println("\n\nCLEAR\n\n");
                break;
            case 'O':
                System.out.println(world.client.getLinkStats());
                break;
            case '!':
                world.setGraphicsQuality(0);
                world.chat.addMessage("Graphics Quality set to"+accentColor + " BARE "+resetColor+"-- beware the ugly");
                break;
            case '@':
                world.setGraphicsQuality(1);
                world.chat.addMessage("Graphics Quality set to"+accentColor + " Low");
                break;
            case '#':
                world.setGraphicsQuality(2);
                world.chat.addMessage("Graphics Quality set to "+accentColor +"Normal");
                break;
            case '$':
                world.setGraphicsQuality(3);
                world.chat.addMessage("Graphics Quality set to "+accentColor +"High");
                break;
            case 'P':
                System.out.println("uid="+world.userId+", ID="+playerId+", hp=" + plane.ammo + ", dead="+plane.isDead+", posx=" + plane.posX + ", posy=" + plane.posY);
                Global.printPacketCounts();
                System.out.println("vel_x="+plane.velX+",vely="+plane.velY+",mom_x="+plane.horizontalVelocity+",mom_y="+plane.verticalVelocity);
                break;
            case 'I':
                world.chat.addMessage("V.52");
                break;
            case 'e':
            case 'E':
                plane.flipForHeading(false);
                break;
            case '`':
                // '`' opens a console 300 pixels tall across the 800-pixel width, while '~' makes
                // it 600 pixels tall.
                showConsole(0, 0, 800, 300, consoleBackdrop);
                break;
            case '~':
                showConsole(0, 0, 800, 600, consoleBackdrop);
                break;
            case 'Q':
                this.world.client.quit();
                break;
            default:
                break;
        }
    }

    /**
     * TAB shows the scores while it is held, read straight from keyDown.
     */
    public final boolean isScoreboardHeld()
    {
        return keyDown[KeyEvent.VK_TAB];
    }

    /**
     * Events of kind 5 or 6 store the cursor position, show the cursor and restart the hold
     * countdown. In phase 1, mouse events go to whichever menu is showing, the plane menu first,
     * and no button state is recorded. In other phases, presses (3) and releases (4) of the three
     * standard buttons set slots 500 to 502; any other button is written to slot 0.
     */
    public final void onMouse(int kind, MouseEvent event)
    {
        if ((kind == 5) || (kind == 6))
        {
            mouseX = event.getX();
            mouseY = event.getY();
            mouseHoldTimer = mouseHoldTicks;
            world.client.getWindow().showCursor();
            mouseTimerExpired = false;//active mouse hold
        }
        if(phase ==1)
        {
            if(planeControls==null||teamControls==null)
            {
                return;
            }
            if (!planeControls.isActive())
            {
                planeControls.handleClick(kind, event);
            } else if(!teamControls.isActive())
            {
                teamControls.handleMouse(kind, event);
            }
        }
        else
        {
            int button = event.getButton();
            if (kind == 3 || kind == 4)//3 = pressed, 4 = released
            {
                boolean isDown = (kind == 3);
                int index = 0;//0= unknown
                switch (button)
                {
                    case MouseEvent.BUTTON1:
                        index = PlayerController.MOUSE_LEFT;
                        break;
                    case MouseEvent.BUTTON2:
                        index = 501;
                        break;
                    case MouseEvent.BUTTON3:
                        index = 502;
                        break;
                }
                keyDown[index] = isDown;
            }
        }
    }
    private void showConsole(int x,int y,int w, int h, Color2 backcolor)
    {
        consoleView.originX =x;
        consoleView.originY =y;
        consoleView.width=w;
        consoleView.height=h;
        consoleView.background = backcolor;
        consoleView.show();
    }
    private void hideConsole()
    {
        consoleView.hide();
    }
    //
    public final void vote(String title, String question)
    {
        voteTitle = title;
        voteQuestion = question;
        voteExpiry =  HighResTimer.elapsedMillis()+ Server.GameServer.VOTE_DURATION_MS;
    }

    /**
     * Returns true if key is the binding for control in any row, skipping bindings outside
     * keyDown's range.
     */
    public final boolean isKeyBound(int key, int control)
    {
        for (int i = 0; i < keyBindings.length; i++)
        {
            int binding = keyBindings[i][control];
            if (binding>= 0 && binding < keyDown.length)
            {
                if (key == keyBindings[i][control])
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The action is down when the bound slot in any row is down. For example, a row binding
     * FIRE_PRIMARY to slot 500 makes the left mouse button fire as well as the key bound in
     * another row.
     */
    public final boolean isActionDown(int control)
    {
        for (int i = 0; i < keyBindings.length; i++)
        {
            int binding = keyBindings[i][control];
            if (binding>= 0 && binding < keyDown.length)
            {
                if (keyDown[keyBindings[i][control]])
                {
                    return true;
                }
            }
        }
        return false;
    }
    //
    public final void applyInput()//apply state of controls
    {
        boolean turnLeft = isActionDown(TURN_LEFT);
        boolean turnRight = isActionDown(TURN_RIGHT);
        boolean throttleUp = isActionDown(THROTTLE_UP);
        boolean throttleDown = isActionDown(THROTTLE_DOWN);
        //
        if (mouseControl)
        {
            turnLeft = false;
            turnRight = false;
            int mouseAngle = (int) MathUtil.angleDeg(Global.viewLeft + mouseX - plane.intX, Global.viewTop + mouseY - plane.intY);
            double headingError = MathUtil.wrapAngle(mouseAngle - plane.facing);
            if (headingError < -0.1)
            {
                turnLeft = true;
            }
            if (headingError > 0.1)
            {
                turnRight = true;
            }
        }
        if(phase ==0)
        {
            // Mode 1 sets only rollLeftHeld, so the other flags keep their last values; any other
            // non-zero mode copies plane 0, and every 1000 ticks moves this plane 60 pixels to its
            // right.
            boolean inputChanged = turnLeft != plane.rollLeftHeld || turnRight != plane.rollRightHeld || throttleUp!= plane.pitchUpHeld || throttleDown != plane.pitchDownHeld;
            if (autopilotMode == 0)
            {
                plane.rollLeftHeld = turnLeft;
                plane.rollRightHeld = turnRight;
                plane.pitchUpHeld = throttleUp;
                plane.pitchDownHeld = throttleDown;
            } else if (autopilotMode == 1)
            {
                plane.rollLeftHeld = true;
            }
            else
            {
                Plane lead = world.getPlane(0);
                plane.rollLeftHeld = lead.rollLeftHeld;
                plane.rollRightHeld = lead.rollRightHeld;
                plane.pitchUpHeld = lead.pitchUpHeld;
                plane.pitchDownHeld = lead.pitchDownHeld;
                if (world.getTick() % 1000 == 0)
                {
                    plane.moveTo(lead.intX +60, lead.intY);
                }
            }
        }
        else if(plane.isDead)
        {
            //handle peaceful spawning menu mode (free-floating around map)
            if(planeControls!=null && planeControls.isActive() && teamControls!=null&& teamControls.isActive())
            {
                // A dead plane can be dragged only while both menus are hidden. Its velocity is
                // rebuilt each frame from zero, 25 units for each held direction, with throttle up
                // meaning negative y. For example, holding left and throttle up gives (-25, -25)
                // before step runs.
                if(spawnProtectTicks>0)
                {
                    --spawnProtectTicks;
                }
                else
                {
                    plane.setVelocity(0,0);
                    if (turnLeft)
                    {
                        plane.velX -= 25;
                    }
                    if (turnRight)
                    {
                        plane.velX += 25;
                    }
                    if (throttleDown)
                    {
                        plane.velY += 25;
                    }
                    if (throttleUp)
                    {
                        plane.velY -= 25;
                    }
                    plane.step();
                }
            }
        }
    }

    /**
     * Does nothing while the plane is the world's placeholder. After the instruction hint, the
     * steps run in a fixed order: focus and idle checks, cursor timeout, fresh-trigger detection,
     * firing, phase changes and clamping the dead plane's position.
     */
    public final void update()
    {
        if (plane == world.placeholderPlane)
        {
            return;
        }
        if (instructionTimer > 0)
        {
            instructionTimer--;
            if (instructionTimer == 0)
            {
                world.chat.addMessage(headerColor + "================================");
                world.chat.addMessage(accentColor + "             Press B for instructions.");
                world.chat.addMessage(headerColor + "================================");
            }
        }
        // With the window unfocused, releases can be missed, so every slot is cleared; this also
        // makes time spent unfocused count as idle.
        if(!world.client.windowFocused)
        {
            for (int i = 0; i < keyDown.length; i++)
            {
                keyDown[i] = false;
            }
        }
        //Detect idles
        boolean isIdling = true;
        for(int i=0;i<keyDown.length;i++)
        {
            if (keyDown[i])
            {
                isIdling = false;
                break;
            }
        }
        //
        if(isIdling)
        {
            idleTicks++;
            // The limit is NINETY_SECOND_TICKS on maps with bases and TEN_MINUTE_TICKS otherwise.
            if (idleTicks>((world.levelManager.runner.hasBases())?GameConfig.NINETY_SECOND_TICKS:GameConfig.TEN_MINUTE_TICKS))
            {
                System.out.println("Idle limit exceeded.  Leaving server.");
                world.client.leaveGame("You have been dropped from this " +
                    "server for inactivity.");
            }
        }
        else
        {
            idleTicks = 0;
        }
        //End the mouse hold once the mouse has been left alone long enough
        if(!mouseTimerExpired)
        {
            mouseHoldTimer--;
            if(mouseHoldTimer<=0)
            {
                world.client.getWindow().hideCursor();
                mouseTimerExpired = true;
            }
        }
        if (plane.isDead)
        {
            if (!anyKeyPressed)
            {
                // A trigger held at death must first be seen released, which clears triggerHeld;
                // the next press then sets anyKeyPressed.
                for (int i = 0; i < triggerKeys.length; i++)
                {
                    if (triggerHeld[i] && !isActionDown(triggerKeys[i]))
                    {
                        triggerHeld[i] = false;
                    } else if (!triggerHeld[i] && isActionDown(triggerKeys[i]))
                    {
                        anyKeyPressed = true;
                        break;
                    }
                }
            }
        }
        // Firing is attempted every frame the action is down, whatever the phase.
        if (isActionDown(FIRE_PRIMARY))
        {
            plane.tryFireOne();
        }
        if (isActionDown(FIRE_SECONDARY))
        {
            plane.tryFireTwo();
        }
        if (isActionDown(FIRE_POWERUP))
        {
            plane.firePowerup(false);
        }
        //
        //World update
        //
        if (phase == 0)
        {
            // On death, the triggers held right now are recorded before entering the spawn menu,
            // so an attack that was still held does not count as "ready".
            if (plane.isDead)
            {
                anyKeyPressed = false;
                for (int i = 0; i < triggerKeys.length; i++)
                {
                    triggerHeld[i] = isActionDown(triggerKeys[i]);
                }
                phase = 1;
                world.levelManager.runner.showSpawnMenu(this);
            }
        } else
        {
            if (respawnDelay > 0)
            {
                respawnDelay--;
            }
            // A respawn is requested only when the delay is 0, both menus are hidden, a fresh
            // trigger press has been seen, the window has focus and the game is not finished.
            // Phase 3 then waits until the plane is no longer dead before switching to flying.
            if (phase == 1 && respawnDelay == 0 && planeControls.isActive()&& teamControls.isActive() && anyKeyPressed && world.client.windowFocused && !world.isFinished())
            {
                world.requestRespawn(playerId, planeControls.pickPlaneType(), plane.uiState);
                phase = 3;
            } else if (phase == 3 && !plane.isDead)
            {
                phase = 0;
            }
        }
        //
        //Institute boundaries for dragging planes around
        //
        if (plane.isDead)
        {
            // Keeps the dead plane at least 400 pixels from the left and right edges and 300
            // pixels from the top and bottom of the runner's screen area.
            if (plane.posX < 400)
            {
                plane.posX = 400;
            }
            if (plane.posX > world.levelManager.runner.screenWidth - 400)
            {
                plane.posX = world.levelManager.runner.screenWidth- 400;
            }
            if (plane.posY < 300)
            {
                plane.posY = 300;
            }
            if (plane.posY > world.levelManager.runner.screenHeight - 300)
            {
                plane.posY = world.levelManager.runner.screenHeight- 300;
            }
        }
    }
    /**
     * Stored on the plane; update sends it with the respawn request.
     */
    public final void setUiState(int state)
    {
        plane.uiState = state;
    }
    public final int getRespawnDelay()
    {
        return respawnDelay;
    }
    /**
     * Drag protection lasts for the delay or 0.7 s, whichever is shorter. For example, a 1 s delay
     * gives 0.7 s of protection, while a 0.5 s delay gives 0.5 s.
     */
    public final void setRespawnDelay(int delay)
    {
        respawnDelay = delay;
        spawnProtectTicks = Math.min(respawnDelay,GameConfig.secondsToTicks(.7));
    }
    public final void setRespawnSeconds(double delay)
    {
        setRespawnDelay(GameConfig.secondsToTicks(delay));
    }
    //
    public final void render(GLRenderer r)//Display spawn menus, pending vote and mouse line
    {
        plane.drawHud(r);
        world.setRenderState(7);
        //
        if (phase != 0)
        {
            r.setColor(menuBackdrop);
            if (phase==1)
            {
                Global.fillRect(r, 0, 20, 800, 50);
                r.setColor(Color2.BORDER);
                Global.drawRect(r, 0, 20, 800, 50);
                //
                //Instruction text
                //
                Global.drawCenteredText(r, Color2.TITLE, "bigFont", 50, "Respawning in " + GameConfig.ticksToSeconds(respawnDelay)+"... [SPACE: Change Plane]"+ ((this.world.levelManager.runner.hasBases()) ? " [M: Change Team]" : ""));
                if(!planeControls.isActive())
                {
                    anyKeyPressed = true;
                    planeControls.render(r);
                }
                if(!teamControls.isActive())
                {
                    anyKeyPressed = true;
                    teamControls.render(r);
                }
                if (!anyKeyPressed)
                {
                    Global.drawCenteredText(r, Color2.LIGHT, "bigFont", 300, "Press fire when ready.");
                }
            } //spawn menu
        }
        //
        //draw any pending questions
        //
        this.renderVote(r);

        if(mouseControl)
        {
            r.setColor(Color2.LIGHT);
            r.drawLine(Global.viewLeft + mouseX,Global.viewTop +  mouseY, plane.intX, plane.intY);
        }
    }
    /**
     * Lines are drawn at x = 400, moving down 30 pixels and then 25 pixels per line.
     */
    public final void renderVote(GLRenderer r)
    {
        if(voteQuestion!=null)
        {

            // Expires 10000 ms after vote() is called; the check runs only while rendering.
            if ( HighResTimer.elapsedMillis() > voteExpiry)
            {
                voteQuestion = null;
            }
            else
            {
                Global.drawText(r, Color2.LIGHT, "bigFont", 400, 430, voteTitle);
                Global.drawText(r, Color2.EMPHASIS, "bigFont", 400, 460, voteQuestion);
                Global.drawText(r, Color2.LIGHT, "bigFont", 400, 490, "   1: Yes");
                Global.drawText(r, Color2.LIGHT, "bigFont", 400, 515, "   2: No");
                Global.drawText(r, Color2.LIGHT, "bigFont", 400, 540, "   5: Abstain");
            }
        }
    }
    //
    public final void renderConsole(GLRenderer r)
    {
        if(consoleView.shown)
        {
            consoleView.render(r);
        }
    }
}
