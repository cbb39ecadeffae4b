package Game.Stage;

import Game.Color2;
import Game.GameConfig;
import Game.GLRenderer;
import Game.Global;
import Game.LevelManager;
import Game.LevelSettings;
import Game.MathUtil;
import Game.PlayerController;
import Game.WeightedRandom;

import Server.GameServer;

import aircraft.Plane;

import shapes.CachedPolygon;
import shapes.CollisionInfo;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import net.java.games.jogl.GL;

public class StageRunner {

	/**
	 * SEPARATOR joins event fields and serialized object states, so message text must not contain
	 * it.
	 */
	public static final String SEPARATOR = "`";
	/**
	 * Stands in for an object with no state, so its slot in the serialized order is still kept.
	 */
	public static final String EMPTY_MARK = "!";

	//event types
	public static final int EVT_CLEAR = 0;
	public static final int EVT_POWERUP_MSG = 1;
	public static final int EVT_POWERUP_TAKE = 2;
	public static final int EVT_FORWARD = 4;
	public static final int EVT_START_ROUND = 5;

	public LevelManager manager;
	private WeightedRandom spawnPicker;
	private ArrayList<Base> bases;
	public boolean started;

	public SpawnPoint[] spawnPoints;
	public StageObject[] objects;
	public StageObject[] behindObjects;
	public StageObject[] frontObjects;

	//configurable properties
	public String levelName;
	public int maxPlayers;
	public boolean timerEnabled;
	public boolean scoreEnabled;
	public int screenWidth;
	public int screenHeight;
	public double scale;
	public double spawnDelay;
	public double roundTime;
	public Color2 background;
	public boolean wraps;
	public Resource.SpriteImage backgroundImage;
	private int scrollX, scrollY;
	private double texCos = 1.0, texSin = 0.0;
	private double texScale = 1.0;

	//frame number
	private int frameCount;
	public int statsInterval = GameConfig.secondsToTicks(30.0);

	//rules
	private int finishCountdown;
	private int restartTimer;

	//finish info
	public String stageName;
	private double baseValue;
	public double rewardScale;

	//serialization
	public byte[] rawData;
	private boolean finished;

	//cached resources by name
	private static HashMap resources = new HashMap();

	public static final void addResource (String n,Resource.SpriteImage r) {
		resources.put (n,r);
	}

	public static final void cacheFile (String n,File f) {
		resources.put (n,f);
	}

	/** replaces cached files by their loaded images */
	public static final void loadCachedFiles (GLRenderer j) {
		Map.Entry me;
		for (Iterator i=resources.entrySet().iterator();i.hasNext();) {
			me = (Map.Entry)i.next();
			if (me.getValue() instanceof File) {
				File f = (File)me.getValue();
				try {
					// Only the value of an existing key is replaced, so the map's structure does
					// not change during iteration.
					resources.put (me.getKey(),j.helper.loadTexture (f.toURL()));
				} catch (MalformedURLException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	public static final Resource.SpriteImage getResource (String n) {
		return (Resource.SpriteImage)resources.get (n);
	}

	public static final void releaseResources (GLRenderer j) {
		if (j!=null) {
			Map.Entry me;
			Object o;
			for (Iterator i=resources.entrySet().iterator();i.hasNext();) {
				me = (Map.Entry)i.next();
				o = me.getValue();
				if (o instanceof Resource.SpriteImage)
					j.helper.deleteTexture ((Resource.SpriteImage)o);
			}
		}
		// Clears the cache even when no renderer is given, but the images are then not released.
		resources.clear();
	}

	public static final HashMap snapshotResources () {
		return (HashMap)resources.clone();
	}


	//implementation
	private ArrayList pendingEvents = new ArrayList (5);
	private GLRenderer renderer;


	/** create the level object */
	public StageRunner (LevelManager w) {
		manager = w;
		finished = false;

		PowerUp.initCache();
		frameCount = 0;
		restartTimer = 0;
		finishCountdown = 0;

		//configuration
		levelName = "unnamed";
		maxPlayers = 8;
		timerEnabled = true;
		scoreEnabled = true;
		screenWidth = 800;
		screenHeight = 600;
		wraps = true;
		scale = 0.255;
		rewardScale = 3.0;
		background = GameConfig.colorLight;
		backgroundImage = null;
	}

	public final void markFinished () {
		finished = true;
	}

	public final boolean isFinished () {
		return finished;
	}


	/** initialize everything */
	public final void initObjects () {

		//sort objects into collections
		ArrayList bObj = new ArrayList();
		ArrayList fObj = new ArrayList();
		ArrayList mObj = new ArrayList();
		ArrayList spObj = new ArrayList();

		for (int on=0;on<objects.length;on++) {
			StageObject o = objects[on];
			// Team -2 is the background, -1 draws behind planes, 1 draws in front, and every other
			// team goes into the main list.
			if (o.getTeam()==-2) {
				//team -2 is background polygon
				try {
					//make assumptions
					CachedPolygon p = o.parts[0];
					backgroundImage = p.texture;
					scrollX = p.originX;
					scrollY = p.originY;
					texCos = MathUtil.cosDeg (p.depth);
					texSin = MathUtil.sinDeg (p.depth);
					texScale = p.scale;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else if (o.getTeam()==-1)
				bObj.add (o);
			else if (o.getTeam()==1)
				fObj.add (o);
			else {if (o instanceof SpawnPoint)
					spObj.add (o);
				else {
					mObj.add (o);
					if (o instanceof Base) {
						addBase ((Base)o);
					}
				}
			}
		}

		//process collections
		behindObjects = new StageObject[bObj.size()];	//behind plane/explosion collection
		bObj.toArray (behindObjects);
		frontObjects = new StageObject[fObj.size()];	//front plane/explosion collection
		fObj.toArray (frontObjects);
		// Object ids are indexes into this main list; serialize, deserialize and event ids all
		// rely on this order.
		objects = new StageObject[mObj.size()];	//main collection
		mObj.toArray (objects);
		spawnPoints = new SpawnPoint[spObj.size()];	//spawn point collection
		spObj.toArray (spawnPoints);

		//store ids, init objects
		for (int on=0;on<objects.length;on++) {
			objects[on].setObjectId (on);
			objects[on].reset();
		}

		//create picker
		spawnPicker = new WeightedRandom (spawnPoints.length,40);

		if (manager!=null && manager.engine!=null && !manager.engine.isServer())
			manager.engine.setupClient();
	}


	public final void updateObjects () {

		//startup delay
		if (restartTimer>0)
			if (--restartTimer==0)
				for (int on=0;on<objects.length;on++)
					objects[on].init();

		//objects should be updated first
		for (int on=0;on<objects.length;on++)
			objects[on].update();

		//simple collision detect
		for (int on=0;on<objects.length;on++)
			if (manager.engine.isServer() && objects[on].targetable) {
				for (int pn=0;pn<manager.engine.planeCount();pn++)
					collideObject (objects[on],manager.engine.getPlane(pn));
			} else
				collideObject (objects[on],manager.engine.localController.plane);
	}

	public final void step () {

		//show finish countdown
		if (hasBases() && finishCountdown>0)
			if (--finishCountdown==0) {
				int alive = 0;
				String w = "";
				for (int bn=0;bn<getBaseCount();bn++)
					if (!getBase (bn).destroyed) {
						alive++;
						if (w.length()==0)
							w = getBase (bn).teamName;
						else
							w = w+", "+getBase (bn).teamName;
					}

				// With no bases left the result is a draw; with several left all of them are
				// listed.
				String msg = "DRAW!";
				if (alive>0) {
					if (alive>1)
						msg = "Winning Teams: "+w;
					else
						msg = "The "+w+" wins!";
				}

				//send message
				String mx = EVT_START_ROUND+SEPARATOR+msg+SEPARATOR+GameConfig.secondsToTicks(Server.GameServer.ROUND_DELAY*3/4);
				for (int bn=0;bn<getBaseCount();bn++)
					if (!getBase (bn).destroyed)
						mx = mx+SEPARATOR+bn;
				sendMessage (mx);
			}


		//run all objects
		for (int on=0;on<objects.length;on++)
			objects[on].findTargets();

		frameCount++;

		//upload scoreboard stats
		if (frameCount%statsInterval==0)
			manager.engine.sendScores();

		//process pending server messages
		for (int pn=pendingEvents.size()-1;pn>=0;pn--) {
			sendMessage ((String)pendingEvents.get (pn));
			pendingEvents.remove (pn);
		}
	}

	public final void sendMessage (String s) {
		manager.engine.sendMessage (s);
	}


	/** check collision between object and plane */
	public final void collideObject (StageObject o,Plane p) {

		//test for solid collision
		if (o.solid && p.collidable) {

			//first gather collision
			o.collision = o.canCollide (p) ? o.collide (p) : null;

			//then do the collision test
			if (o.collision!=null)
				o.collideWith (p.teamId,p);
		}

		//generate effects (bullet and plane shots); the server alone judges hits on targetable objects
		if (o.interactive && (manager.engine.isServer() || !o.targetable))
			for (int sn=0;sn<p.shotCount;sn++) {
				if (p.shots[sn].enabled && p.shots[sn].collidable && p.shots[sn].solid) {
					// A stage hit is sent as an event, not applied here, so all copies see the
					// same result.
					CollisionInfo ci = o.collide (p.shots[sn]);
					if (ci!=null)
						manager.sendSpawn (o.getObjectId(),p.teamId,sn,ci);
				}
			}
	}

	/** convert to a string for network transmission */
	public final String serialize () {
		StringBuffer sb = new StringBuffer ();
		int[] values;

		for (int i=0;i<objects.length;i++) {

			values = objects[i].getState();
			if (values==null)
				//null indicates no state mark
				sb.append (EMPTY_MARK);

			else {
				// The values are joined with commas and given no trailing comma, so getState must
				// not return an empty array.
				for (int v=0;v<values.length-1;v++) {
					sb.append (values[v]);
					sb.append (",");
				}
				sb.append (values[values.length-1]);
			}

			sb.append (SEPARATOR);
		}
		return sb.toString();
	}

	/** load from a network transmission */
	public final void deserialize (StringTokenizer t) {

		// The receiver must hold exactly one token per object; a mismatch drops the whole update.
		if (t.countTokens()!=objects.length) {
			System.out.println ("Bad synch on level "+levelName+", probably due to mapchange: "+objects.length+" objects vs "+t.countTokens()+" tokens.");
			return;
		}

		for (int i=0;i<objects.length;i++) {

			//get token
			String ts = t.nextToken();

			//"!" indicates no state mark
			if (ts.equals (EMPTY_MARK))
				continue;	//go to next

			//parse values
			StringTokenizer st = new StringTokenizer (ts,",");
			int values[] = new int[st.countTokens()];
			for (int v=0;v<values.length;v++)
				values[v] = Integer.parseInt (st.nextToken());

			//send to object
			objects[i].setState (values);
		}
	}


	/** returns the background color */
	public final Color2 getBackground (int x,int y) {
		return background;
	}

	public final void render (GLRenderer j) {

		//reinitialize if required
		if (j!=renderer) {
			//reset the background
			j.setClearColor (background);
			// A changed renderer can leave the image invalid, so it is looked up again by name.
			if (backgroundImage!=null && !backgroundImage.isValid()) {
				backgroundImage = getResource (backgroundImage.getIdString());
			}
			renderer = j;
		}

		// Detail level 1 or below skips the texture and only clears the screen.
		if (backgroundImage==null || manager.engine.getQuality()<=1) {
			j.clearScreen();
		} else {
			double tw = texScale*backgroundImage.getWidth();
			double th = texScale*backgroundImage.getHeight();
			//draw background
			int lx = Global.viewLeft;
			int rx = Global.viewRight;
			int ty = Global.viewTop;
			int by = Global.viewBottom;
			// The texture coordinates cover a fixed 800x600 area, offset by the scroll, then
			// rotated by the background's angle.
			double l = (lx-scrollX)/tw, r = l+800.0/tw;
			double t = (ty-scrollY)/th, b = t+600.0/th;

			j.setColor (Color2.WHITE);
			j.gl.glEnable (GL.GL_TEXTURE_2D);
			j.gl.glBindTexture (GL.GL_TEXTURE_2D,backgroundImage.getName());
			j.gl.glBegin (GL.GL_QUADS);
			j.gl.glTexCoord2d (l*texCos-t*texSin, l*texSin+t*texCos); j.gl.glVertex2i (lx,ty);
			j.gl.glTexCoord2d (r*texCos-t*texSin, r*texSin+t*texCos); j.gl.glVertex2i (rx,ty);
			j.gl.glTexCoord2d (r*texCos-b*texSin, r*texSin+b*texCos); j.gl.glVertex2i (rx,by);
			j.gl.glTexCoord2d (l*texCos-b*texSin, l*texSin+b*texCos); j.gl.glVertex2i (lx,by);
			j.gl.glEnd();
			j.gl.glDisable (GL.GL_TEXTURE_2D);
		}

		//behind level
		for (int on=0;on<behindObjects.length;on++)
			behindObjects[on].render (j);
	}


	/** render all objects */
	public final void renderMain (GLRenderer j) {
		for (int on=0;on<objects.length;on++)
			objects[on].render (j);
	}

	/** render front polys */
	public final void renderTeam (GLRenderer j) {
		for (int on=0;on<frontObjects.length;on++)
			frontObjects[on].render (j);
	}



	public final void addBase (Base b) {
		if (bases==null)
			bases = new ArrayList (2);
		bases.add (b);
	}

	public final boolean hasNoBases () {
		return !hasBases();
	}

	public final boolean hasBases () {
		return bases!=null;
	}

	public final Base getBase (int n) {
		return (Base)bases.get (n);
	}

	public final int getBaseCount () {
		// Returns -1 when there are no bases, so loops over bases run zero times.
		return !hasBases() ? -1 : bases.size();
	}

	/** number of teams; 0 when the map has no bases (free-for-all) */
	public final int getTeamCount () {
		return hasBases() ? getBaseCount() : 0;
	}

	/** true when no raw level data is kept (compiled presets have none) */
	public final boolean isEmpty () {
		return rawData==null;
	}

	/** true when the server's round timer ends rounds on this stage */
	public final boolean hasRounds () {
		return timerEnabled;
	}

	public final int getWeakestTeam () {
		if (hasBases()) {
			int[] teamPlayers = new int[getBaseCount()];
			//count players per team
			for (int pn=0;pn<manager.engine.planeCount();pn++) {
				int t = manager.engine.getPlane(pn).team;
				// Planes whose side is not a valid team are skipped; on a tie the lowest team
				// index wins.
				if (t>=0 && t<teamPlayers.length)
					teamPlayers[t]++;
			}

			//find team with lowest count
			int team = -1;
			int count = Integer.MAX_VALUE;
			for (int i=0;i<teamPlayers.length;i++)
				if (teamPlayers[i]<count) {
					team = i;
					count = teamPlayers[i];
				}
			return team;
		} else
			return -1;
	}

	/** ratio of the local team's player count to the largest team's */
	public final double teamRatio () {
		//count players per team
		int[] teamPlayers = new int[getBaseCount()];
		for (int pn=0;pn<manager.engine.planeCount();pn++) {
			int t = manager.engine.getPlane(pn).team;
			// Planes whose side is not a valid team (empty slots) are not counted
			if (t>=0 && t<teamPlayers.length)
				teamPlayers[t]++;
		}

		// A local plane on no valid team is not weighed against the others
		int lt = manager.engine.localController.plane.team;
		if (lt<0 || lt>=teamPlayers.length)
			return 1;
		double dp = teamPlayers[lt];
		Arrays.sort (teamPlayers);
		// For example, 2 local players against a largest team of 4 gives 0.5.
		return dp/teamPlayers[teamPlayers.length-1];
	}

	public final void addReward (PlayerController p) {
		//while restarting, respawn wait is the round's baseValue
		if (restartTimer>0)
			p.setRespawnSeconds (baseValue);
		else
			p.setRespawnSeconds (rewardScale * (hasBases() ? Math.pow (teamRatio(),1.5) : 1));
	}


	/** find and assign next spawn point to plane */
	public final void assignSpawn (Plane p) {

		//try spawn effect (eg base spawn)
		if (hasBases() && p.team>=0 && p.team<bases.size()) {
			getBase (p.team).spawnEffect (p);
			return;
		}

		//check if picker available
		if (spawnPicker==null || spawnPicker.getSize()==0) {
			//no spawn points, need error
			System.err.println ("[Warning]set-spl-spr");
			return;
		}

		//ask for a spawn and initialize
		SpawnPoint s = spawnPoints[spawnPicker.pick()];
		p.moveTo (s.intX,s.intY);
		p.setAngleInt (s.facing);
	}


	/** returns the object with the given id, or null if there is none */
	public final StageObject objectAt (int id) {
		return (objects!=null && id>=0 && id<objects.length) ? objects[id] : null;
	}

	public final void processEvent (StringTokenizer c) {
		int evtType = Integer.parseInt (c.nextToken());

		switch (evtType) {
		case EVT_CLEAR:
			//clear the selected target
			StageObject target = objectAt (Integer.parseInt (c.nextToken()));
			// Every copy of the world announces the kill, so only the first clear counts.
			if (!(target instanceof Destructible) || ((Destructible)target).destroyed)
				break;
			((Destructible)target).clearKill();
			break;

		case EVT_POWERUP_MSG:
			//generate and send a random powerup

			//get id, check if available
			if (!manager.engine.isServer())
				break;

			StageObject po = objectAt (Integer.parseInt (c.nextToken()));
			// Only the server picks the powerup type, and only while the powerup is still
			// collidable; the result is sent out on the next step.
			if (!(po instanceof PowerUp))
				break;
			PowerUp p = (PowerUp)po;
			if (!p.collidable)
				break;

			int pid = Integer.parseInt (c.nextToken());
			int ptype = p.pickRandomType();
			pendingEvents.add (EVT_POWERUP_TAKE+SEPARATOR+p.getObjectId()+SEPARATOR+pid+SEPARATOR+ptype);
			break;

		case EVT_POWERUP_TAKE:
			//set powerup on plane

			po = objectAt (Integer.parseInt (c.nextToken()));
			Plane pl = manager.engine.getPlane (Integer.parseInt (c.nextToken()));
			ptype = Integer.parseInt (c.nextToken());
			// Bad ids or types are dropped before the powerup is changed.
			if (!(po instanceof PowerUp) || pl==null
					|| ptype<0 || ptype>=LevelSettings.sprites.length)
				break;
			p = (PowerUp)po;

			//ignore planes that aren't our own
			if (!pl.isOwnTeam())
				;	//avoid

			//two effects: individual or team
			else if (p.animation.isEnabled()) {
				//team-based
				int id = pl.activePowerup;
				pl.setPowerup (p.animation.getLifetime());
				pl.firePowerup (true);

				//restore previous powerup
				pl.setPowerup (id);
			} else
				//individual
				if (pl.activePowerup==-1)
					pl.setPowerup (p.animation.getLifetime());

			//disable
			p.deactivate();

			//reset timer if repeatable
			if (p.timerLimit>=0)
				p.timerLimit = p.resetTime;

			//change type
			p.powerupType = ptype;
			p.animation = LevelSettings.sprites[p.powerupType];

			break;

		case EVT_FORWARD:
			//forward command to object
			int oid = Integer.parseInt (c.nextToken());
			StageObject fo = objectAt (oid);
			if (fo!=null)
				fo.processCommand (c);
			break;

		case EVT_START_ROUND:
			//start a new round
			String message = c.nextToken();
			int delay = Integer.parseInt (c.nextToken());

			//set new base states
			while (c.hasMoreTokens()) {
				int bid = Integer.parseInt (c.nextToken());
				// Each base listed as surviving has its state counter increased.
				if (hasBases() && bid>=0 && bid<bases.size())
					getBase (bid).state++;
			}

			//start round
			startRound (message,delay);

			break;

		default:
			System.out.println ("bad level.processEvent: "+evtType);
		}
	}


	/** when life depleted. checks if win/loss situation */
	public final void checkBaseCount (Base dead) {
		if (manager.engine.isServer()) {
			// Once the countdown is running, further base losses do not restart it.
			if (finishCountdown>0)
				;	//ignore (already restarting)

			else //check bases
				if (true) {

					//check count
					int alive = 0;
					for (int bn=0;bn<getBaseCount();bn++)
						if (!getBase (bn).destroyed) {
							alive++;
						}

					//check if lost
					if (alive<2) {
						finishCountdown = Server.GameServer.ROUND_END_TICKS;
					}
				}
		}
	}


	/** start the set timer, reset the map */
	private void startRound (String message,int delay) {

		//start a delay
		restartTimer = delay;

		//new round
		stageName = message;
		// baseValue is the round delay in seconds, also used as the respawn wait during a restart.
		baseValue = Server.GameServer.ROUND_DELAY;
		// Every plane is exploded so all players respawn for the new round.
		for (int ti=0;ti<manager.engine.planeCount();ti++)
			manager.engine.getPlane(ti).explode();

		//set local respawn time
		manager.engine.localController.setRespawnSeconds (baseValue);
	}


	/** opens the spawn menu: the team select on maps with bases, else the plane menu */
	public final void showSpawnMenu (PlayerController p) {
		if (hasBases())
			p.teamControls.deactivate();
		else
			p.planeControls.deactivate();
	}

}
