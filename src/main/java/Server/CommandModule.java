/*
 * Interprets command lines by reflection. Each public method of this class that is not a helper
 * becomes a command: the first token names it, and the remaining tokens are turned into its
 * parameters. process resets the per-call state (caller, access level, output buffer), converts
 * each token through its parameter type's static getInstance, invokes the method and returns the
 * text it printed. Every command must call authenticate, which checks the access level. During a
 * vote test, authenticate instead records whether the vote may go ahead and aborts the command
 * with an exception. vote re-enters process at level 3 to run that test before asking the server
 * to start a vote.
 */
package Server;

import Comm.Buffer;

import Game.Engine;
import Game.GameMain;
import Game.Global;

import timing.HighResTimer;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class CommandModule {
	
	private GameServer server;
	private GameMain game;
	/**
	 * Command methods found by reflection, with helper and Object methods removed and sorted by
	 * name ignoring case; process and help both walk this array.
	 */
	private Method[] commands;
	/**
	 * Holds the reference server.players had at construction and is read by slot index.
	 */
	private Player[] players;
	/**
	 * Signature of the static factory, getInstance(GameServer, String), that every non-String
	 * command parameter type must declare.
	 */
	private static final Class[] getInstanceParams = {
		 GameServer.class
		,String.class
	};
	
	/**
	 * Caller and level of the command now running. caller is null when no player issued it. A
	 * lower level means more privilege: 0 server, 1 rcon, 3 vote, 5 default player.
	 */
	private Player caller;
	private int accessLevel;
	
	// used temporarily when processing a command
	private StringBuffer output;
	
	// vote system
	private boolean authenticated; // set once the invoked command calls authenticate
	/**
	 * voting is true only while vote tests a command; voteDisallowed and disallowMessage let that
	 * command refuse to be voted on.
	 */
	private boolean voting,voteDisallowed;
	private String disallowMessage,voteCommand,voteInfo;
	/**
	 * Result of a vote test: 0 means the command never reached authenticate, 1 means vote-level
	 * access was too low, 2 means the vote may start.
	 */
	private int votePercentNeeded,voteStatus = 0;
	
	public CommandModule(GameServer server,GameMain game) {
		this.server = server;
		this.game = game;
		output = new StringBuffer();
		// getMethods returns only public methods, inherited Object methods included, so the filter
		// below strips those and the public helpers.
		commands = getClass().getMethods();
		int num = commands.length;
		{
			Method[] o = Object.class.getMethods();
			java.util.ArrayList a = new java.util.ArrayList(o.length+5);
			for(int i=0; i<o.length; i++)
				a.add(o[i].getName());
			// Names are removed from this list as they match, so each overload needs its own
			// entry: setVoteInfo has two, and Object's overloaded wait appears once per overload
			// from getMethods.
			a.add("getParameterDescription");
			a.add("process");
			a.add("authenticate");
			a.add("hasAccess");
			a.add("setVoteInfo");
			a.add("setVoteInfo");
			a.add("setVoteDisallowed");
			a.add("print");
			a.add("println");
			// A matching method is removed by shifting the rest left and re-checking the same
			// index; num tracks how many remain.
			for(int i=0,j; i<commands.length; i++) {
				for(j=0; j<a.size(); j++) {
					if(commands[i].getName().equals(a.get(j))) {
						a.remove(j);
						for(j=i; j<commands.length-1; j++) {
							commands[j] = commands[j+1];
						}
						i--;
						num--;
						break;
					}
				}
			}
		}
		{
			// Copies the first num surviving methods into an array of exact length, dropping the
			// tail left over from the shifts.
			Method[] m = commands;
			commands = new Method[num];
			for(int i=0; i<commands.length; i++) {
				commands[i] = m[i];
			}
		}
		// Insertion sort by name ignoring case, so help lists commands alphabetically; when a pair
		// is out of order, the smaller one is moved back toward the front.
		for(int i=0,j; i<commands.length-1; i++) {
			if(commands[i].getName().compareToIgnoreCase(commands[i+1].getName())>0) {
				Method m = commands[i];
				commands[i] = commands[i+1];
				commands[i+1] = m;
				for(j=i; j>0; j--) {
					if(commands[j-1].getName().compareToIgnoreCase(commands[j].getName())>0) {
						m = commands[j-1];
						commands[j-1] = commands[j];
						commands[j] = m;
					}
				}
			}
		}
		players = server.players;
	}
	
	/**
	 * Each command must call this before doing its work. When vote is false,
	 * setVoteDisallowed(null) marks the command as not votable. During a vote test it records
	 * whether level 3 suffices and then always throws, so the command's real effect never runs;
	 * process receives that exception wrapped by reflection.
	 */
	public final void authenticate(int maxLevel,boolean vote) {
		authenticated = true;
		if(!vote)
			setVoteDisallowed(null);
		if(voting) {
			if(!hasAccess(maxLevel))
				voteStatus = 1;
			else
				voteStatus = 2;
			throw new SecurityException("testing vote command");
		}
		// Example: a player at level 5 running kick (max 1) fails here, and process reports
		// "access denied" with this message.
		if(!hasAccess(maxLevel))
			throw new SecurityException("max access level: "+maxLevel+", your access level: "+accessLevel);
	}
	/**
	 * Lower numbers are stronger, so level 1 passes hasAccess(3) but level 5 does not.
	 */
	public final boolean hasAccess(int maxLevel) {
		return (accessLevel<=maxLevel);
	}
	public final void setVoteDisallowed(String message) {
		voteDisallowed = true;
		disallowMessage = message;
	}
	public final void setVoteInfo(String info) {
		voteInfo = info;
	}
	public final void setVoteInfo(int percentNeeded,String info) {
		voteInfo = info;
		votePercentNeeded = percentNeeded;
	}
	
	/**
	 * Calls the type's static no-argument getDescription. String declares none, so it falls back
	 * to "string"; any other failure gives "???".
	 */
	public final String getParameterDescription(Class c) {
		String desc;
		try {
			desc = c.getDeclaredMethod("getDescription",null).invoke(null,null).toString();
		} catch(Exception e) {
			if(c == String.class)
				return "string";
			else
				return "???";
		}
		return desc;
	}
	
	/** Returns the output that resulted from processing the command. */
	public final String process(Player caller,int accessLevel,String line) {
		// These fields are shared per call, so a nested process call made by vote overwrites them;
		// vote keeps its caller in a local first.
		this.caller = caller;
		this.accessLevel = accessLevel;
		output.setLength(0);
		// Tokens are split on spaces; the first token is the command name and the rest are
		// arguments.
		StringTokenizer st = new StringTokenizer(line," ");
		String commandName = (st.hasMoreTokens() ? st.nextToken() : "");
		String cantFillError = null;
		// Overloads share a name, so a count mismatch only records an error and moves on; the
		// first method whose parameter count fits is the one run.
		for(int i=0; i<commands.length; i++) { // command
			if(!commands[i].getName().equals(commandName))
				continue;
			Class[] classes = commands[i].getParameterTypes();
			Class[] superClasses = null;
			// A trailing array parameter takes all leftover tokens. Example: w(PlayerIndex,
			// String[]) with "w 0 hi there" has 3 tokens, so classes becomes {PlayerIndex, String,
			// String}. The array still counts as one slot, so at least one token must fill it.
			boolean varargs = (classes.length>0 && classes[classes.length-1].isArray());
			Class varargType = null;
			if(varargs) {
				varargType = classes[classes.length-1].getComponentType();
				Class[] t = new Class[Math.max(classes.length,st.countTokens())];
				System.arraycopy(classes,0,t,0,classes.length-1);
				for(int j=classes.length-1; j<t.length; j++)
					t[j] = varargType;
				// The declared types are kept in superClasses so the call can repack the expanded
				// arguments.
				superClasses = classes;
				classes = t;
			}
			Object[] objects = new Object[classes.length]; // used for invoking it
			if(st.countTokens()!=objects.length) {
				cantFillError = "Command \""+commands[i].getName()+"\" requires "+objects.length+" parameter"+(objects.length!=1?"s":"")+", "+st.countTokens()+" "+(st.countTokens()==1 ? "was" : "were")+" supplied.\n";
				continue;
			}
			for(int j=0; j<objects.length; j++) { // parameter
				String param = st.nextToken();
				try {
					// Strings pass through as they are. Other types come from their static
					// getInstance; an exception there surfaces as the cause of the reflective one
					// and becomes the "Bad ..." message.
					if(classes[j] == String.class)
						objects[j] = param;
					else
						objects[j] = classes[j].getDeclaredMethod("getInstance",getInstanceParams).invoke(null,new Object[] {server,param});
				} catch(Exception e) {
					if(e.getCause()==null) {
						e.printStackTrace();
						return "error without a cause";
					}
					return "Bad "+getParameterDescription(classes[j])+" "+"\""+param+"\""+" - "+e.getCause().getMessage()+"\n";
				}
			}
			try {
				// Cleared before each call so the check below sees only authenticate calls made by
				// this command.
				authenticated = false;
				// Rebuilds the declared shape: fixed arguments first, then the remaining objects
				// packed into an array of the component type as the last argument. For the w
				// example, t becomes {PlayerIndex, String[]{"hi","there"}}.
				if(varargs) {
					Object t = Array.newInstance(Object.class,superClasses.length);
					int j;
					for(j=0; j<Array.getLength(t)-1; j++) {
						Array.set(t,j,objects[j]);
					}
					Object varargs2 = Array.newInstance(varargType,objects.length-j);
					int start = j;
					for(; j<objects.length; j++)
						Array.set(varargs2,j-start,objects[j]);
					Array.set(t,Array.getLength(t)-1,varargs2);
					commands[i].invoke(this,(Object[])t);
				} else
					commands[i].invoke(this,objects);
			} catch(Exception e) {
				// The denial text comes from authenticate's exception. During a vote test that
				// exception is expected, so nothing is printed.
				if(e.getCause()==null)
					e.printStackTrace();
				else if(!voting)
					println("Command \""+commandName+"\" access denied: "+e.getCause().getMessage());
			}
			// A command that ends without calling authenticate gets a warning appended, but it has
			// still run.
			if(!authenticated)
				println("Warning: command "+commandName+" does not properly authenticate!");
			return output.toString();
		}
		// If no name matched, the result is "Unrecognized command". If names matched but no
		// parameter count fit, the last count error is returned.
		if(cantFillError==null)
			return "Unrecognized command: "+commandName+"\n";
		else
			return cantFillError;
	}
	
	public final void print(String text) {
		output.append(text);
	}
	
	public final void println(String text) {
		print(text);
		print("\n");
	}
	
	/**
	 * Runs twice when voted on: first in the vote test, where only the part before authenticate
	 * matters, then for real. A player number given as the argument becomes that player's IP
	 * through IpAddress.
	 */
	public final void ban(IpAddress ip,GameTime minutes) {
		// vote features
		String ipString = ip.toString();
		// Connected players at that IP. They are named in the vote question, and if none match a
		// raw IP, the vote is refused.
		ArrayList bannedPlayers = new ArrayList();
		for(int i=0; i<players.length; i++) {
			if(!players[i].connected)
				continue;
			if(ipString.equals(players[i].connection.toIPString()))
				bannedPlayers.add(players[i]);
		}
		// At vote level the duration is clamped to 5..60 minutes; for example, a vote for 90
		// becomes 60. The clamped value also goes into the rewritten vote command.
		if(accessLevel==3) {
			if(minutes.minutes()>60)
				minutes.setMinutes(60);
			if(minutes.minutes()<5)
				minutes.setMinutes(5);
		}
		if(bannedPlayers.size()==0) {
			setVoteDisallowed("You may specify only player numbers (not explicit IPs) in vote bans.");
		} else {
			StringBuffer voteInfoString = new StringBuffer();
			voteInfoString.append("Ban player");
			voteInfoString.append(bannedPlayers.size()>1 ? "s " : " ");
			for(int i=0; i<bannedPlayers.size(); i++) {
				voteInfoString.append(((Player)bannedPlayers.get(i)).name);
				if(i<bannedPlayers.size()-1)
					voteInfoString.append(", ");
			}
			voteInfoString.append(" for "+minutes.minutes()+" minutes?");
			setVoteInfo(75,voteInfoString.toString());
			if(accessLevel==3) {
				// A passed vote then runs the ban with the first matched player's IP and the
				// clamped minutes, not with the typed text.
				voteCommand = "ban "+((Player)bannedPlayers.get(0)).connection.toIPString()+" "+minutes.minutes();
			}
		}
		authenticate(3,true);
		// actual function
		if(server.bans.get(ipString)==null)
			println("Banned "+ipString+" for "+minutes.minutes()+" minutes.");
		else
			println("Ban time for "+ipString+" adjusted to "+minutes.minutes()+" minutes.");
		// The map value is the elapsed-milliseconds time at which the ban ends; banning the same
		// IP again replaces it.
		server.bans.put(ipString,new Double(HighResTimer.elapsedMillis()+minutes.toMillis()));
		for(int i=0; i<players.length; i++) {
			if(!players[i].connected)
				continue;
			if(ipString.equals(players[i].connection.toIPString())) {
				println("[ban] Kicked player "+players[i].name);
				server.kickPlayer(players[i],"You have been banned from this server for "+minutes.minutes()+" minutes.");
			}
		}
	}
	
	public final void banlist() {
		authenticate(1,false);
		int tally = 0;
		StringBuffer currentBanList = new StringBuffer();
		// Removes expired bans through the iterator while walking the map; removing through the
		// map itself would break the iteration.
		for(Iterator i=server.bans.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry entry = (Map.Entry) i.next();
			double banEndTime = ((Double)entry.getValue()).doubleValue();
			double now = HighResTimer.elapsedMillis();
			if(now>banEndTime) {
				i.remove();
				continue;
			}
			tally++;
			// Shows the time left, banEndTime minus now, formatted by GameTime.
			currentBanList.append(" "+entry.getKey()+" for "+GameTime.formatMillis(banEndTime-now)+"\n");
		}
		if(tally==0)
			currentBanList.append(" No IPs are banned right now\n");
		println("               Banned IPs              ");
		println("---------------------------------------");
		println(currentBanList.toString());
	}
	
	public final void clear() {
		authenticate(0,false);
		// Pushes earlier output off screen with 200 blank lines.
		for(int i=0; i<200; i++)
			println("");
	}
	
	/**
	 * Joins all tokens with single spaces, turns every '}' into a space and sends the text as chat
	 * through the game session.
	 */
	public final void echo(String[] all)
	{
		authenticate(1,false);
		StringBuffer str = new StringBuffer();
		for(int i=0; i<all.length; i++)
		{
			if(i!=0)
				str.append(" ");
			str.append(all[i]);
		}
		String text = str.toString().replace('}',' ');
		if(text.length()<=0)
			println("Echo what?");
		else
			game.getSession().sendChat(text,false);
	}
	
	public final void examples() {
		// Level 5 lets anyone ask for examples; which list is shown depends on the caller's own
		// level.
		authenticate(5,false);
		if(hasAccess(1)) {
			println("Admin Examples:");
			println("  maplist");
			println("  mapchange cave");
			println("  performance");
			println("  who");
			println("  kick 0");
			println("  ban 203.0.113.107 30");
			if(hasAccess(0))
				println("  quit");
		} else {
			println("User Examples:");
			println("  timeleft");
			println("  maplist");
			println("  vote mapchange cave");
			println("  who");
			println("  w 0 I'm going to start a vote to ban you for 30 mins...");
			println("  vote ban 0 30");
		}
	}
	public final void help() {
		authenticate(5,false);
		print("Valid commands:\n");
		// Each parameter is shown as its description in parentheses; array parameters get a
		// trailing '*' because they take one or more tokens.
		for(int i=0; i<commands.length; i++) {
			print("    "+commands[i].getName());
			Class[] classes = commands[i].getParameterTypes();
			for(int j=0; j<classes.length; j++) {
				Class c = (classes[j].isArray() ? classes[j].getComponentType() : classes[j]);
				print(" (");
				print(getParameterDescription(c));
				print(")");
				if(classes[j].isArray())
					print("*");
			}
			print("\n");
		}
	}
	public final void kick(PlayerIndex target) {
		// Votable, so a vote test stops at this call before anyone is kicked.
		authenticate(1,true);
		println("Kicked player "+target.getPlayer().name);
		server.kickPlayer(target.getPlayer(),"You have been intentionally kicked from the server.");
	}
	public final void mapchange(MapName m) {
		authenticate(3,true);
		println("Changing map to "+m.getName());
		server.requestMapChange(m.getName());
	}
	public final void maplist() {
		authenticate(5,false);
		for(int i=0; i<server.mapNames.length; i++)
			println("   "+server.mapNames[i]);
	}
	public final void performance() {
		authenticate(5,false);
		println(game.frameTimer.describe());
		println(server.getStatusText());
	}
	
	/**
	 * Joins the tokens into a question and adds '?' unless the text already ends with one; its
	 * only effect is the vote question it sets.
	 */
	public final void poll(String[] all) {
		StringBuffer str = new StringBuffer();
		for(int i=0; i<all.length; i++) {
			if(i!=0)
				str.append(" ");
			str.append(all[i]);
		}
		String text = str.toString().replace('}',' ');
		// Set before authenticate, because during a vote test authenticate throws and nothing
		// after it runs.
		setVoteInfo("Poll: "+text+(text.endsWith("?") ? "" : "?"));
		authenticate(3,true);
		if(accessLevel!=3)
			println("This command is only meant to be used in votes... Try 'vote poll this work?'");
		else if(text.length()<=0)
			setVoteDisallowed("Poll the people about what?");
	}
	
	/**
	 * The checks run from the strongest level down so each kind of caller gets its own message;
	 * only a player weaker than level 3 reaches the password test.
	 */
	public final void rcon(String pass) {
		authenticate(5,false);
		if(hasAccess(0)) {
			println("You are the server.  You don't need rcon.");
			return;
		}
		if(hasAccess(1)) {
			println("You already have rcon.");
			return;
		}
		if(hasAccess(3)) {
			println("Players must acquire rcon directly from the console.");
			return;
		}
		if(caller==null) {
			println("Only players can request rcon.");
			return;
		}
		// A match changes only the Player's stored level to 1, not the accessLevel of the command
		// now running.
		if(server.rconPassword!=null && pass.equals(server.rconPassword)) {
			println(caller.name+" now has rcon authentication.");
			caller.accessLevel = 1;
		} else
			println("Invalid password.");
	}
	public final void timeleft() {
		authenticate(5,false);
		println(server.getTimeRemainingText());
	}
	
	public final void unban(IpAddress ip) {
		authenticate(1,false);
		String ipString = ip.toString();
		if(server.bans.get(ipString)==null)
			println("That IP is not currently banned.");
		else
			println("Unbanned "+ipString+".");
		// Rather than removing the entry, sets its end time to now, so it counts as expired and
		// banlist drops it.
		server.bans.put(ipString,new Double(HighResTimer.elapsedMillis()));
	}
	
	/**
	 * Tests the given command with a null caller at level 3 and then, if authenticate allowed it,
	 * asks the server to start the vote.
	 */
	public final void vote(String[] all) {
		authenticate(5,false);
		// Saved locally because the nested process call below overwrites caller.
		Player playerVote = caller;
		// Uses the player's timeout clock as the cooldown; a null caller has no wait.
		double waitTime = (playerVote!=null ? playerVote.timeRemaining() : 0.0d);
		if(!server.allowVote)
			println("This server does not allow player votes.");
		else if(playerVote!=null && waitTime>0.0d)
			println("You must wait "+GameTime.millisToSeconds(waitTime)+" seconds before initiating another vote.");
		else if(all.length>0 && all[0].equals("vote")) {
			println("vote vote?  Try to be a bit more direct.");
			println("Usage: vote <command>");
		} else {
			StringBuffer str = new StringBuffer();
			for(int i=0; i<all.length; i++) {
				if(i!=0)
					str.append(" ");
				str.append(all[i]);
			}
			String voteCommand = str.toString();
			this.voteCommand = voteCommand;
			// Resets vote state left by any earlier test; the tested command may overwrite
			// voteInfo, the percentage and voteCommand.
			voteDisallowed = false;
			disallowMessage = null;
			voteInfo = "Execute '"+voteCommand+"' ?";
			votePercentNeeded = 51;
			voteStatus = 0; // invalid vote so far
			voting = true;
			String result = "";
			try {
				// Any exception escaping the test is logged, and finally clears voting so later
				// commands run normally.
				result = process(null,3,voteCommand);
			} catch(Exception e) {
				System.err.println("Error while authenticateOnly:");
				e.printStackTrace();
			} finally {
				voting = false;
			}
			// A disallowed command is refused even when access was enough; for example, banlist
			// calls authenticate with vote false.
			if(voteDisallowed) {
				if(disallowMessage!=null && disallowMessage.length()!=0)
					println(disallowMessage);
				else
					println("That command cannot be voted on.");
			} else if(voteStatus==0) {
				// Status 0 means the command stopped before authenticate, such as on a parse or
				// count error, so that text is shown.
				if(result!=null && result.length()!=0)
					print(result);
				else
					println("Invalid vote.");
				println("Usage: vote <command>");
			} else if(voteStatus==1)
				println("Vote-level access is insufficient to perform this command.");
			else if(voteStatus==2)
				// the tested command may have rewritten this.voteCommand
				println(server.startVote(playerVote,this.voteCommand,votePercentNeeded,voteInfo));
		}
	}
	
	/**
	 * Echoes the line to the sender and sends a chat packet to the target's connection only.
	 */
	public final void w(PlayerIndex target,String[] all) {
		authenticate(5,false);
		StringBuffer str = new StringBuffer();
		for(int i=0; i<all.length; i++) {
			if(i!=0)
				str.append(" ");
			str.append(all[i]);
		}
		String speech = str.toString();
		println("You whisper to "+target.getPlayer().name+", '"+speech+"'");
		String sender = (caller==null ? "[Server]" : caller.name);
		byte[] bytes = (sender + " whispers to you, '" + speech + "'").getBytes();
		Buffer b = Global.encodePacketData(Engine.chatSpec,new int[]{-2,-1});
		// The message bytes are cut to fit the space left in the packet buffer.
		b.putBytes(bytes,0,b.clampToRemaining(bytes.length));
		server.sendSpec(target.getPlayer().connection,Engine.chatSpec,b);
	}
	public final void who() {
		authenticate(5,false);
		int numPlayers = 0;
		for(int i=0; i<players.length; i++)
			if(players[i].connected)
				numPlayers++;
		println("         Players: "+numPlayers);
		println("-------------------------------");
		// Prints each connected player's slot index, the number typed in examples such as "kick
		// 0".
		for(int i=0; i<players.length; i++) {
			if(!players[i].connected)
				continue;
			print(i+" "+players[i].name);
			// Connection details appear only for levels 0 and 1.
			if(hasAccess(1))
				println(" ("+players[i].connection+")");
			else
				println("");
		}
	}
	public final void whois(PlayerIndex target) {
		authenticate(5,false);
		Player targPlayer = target.getPlayer();
		println("Player: "+target.getIndex());
		println("Name  : "+targPlayer.name);
		if(hasAccess(1))
			println("IP    : "+targPlayer.connection);
	}
	
	public final void exit() {
		// Level 0 only; quit checks again and then ends the JVM.
		authenticate(0,false);
		quit();
	}
	public final void quit() {
		authenticate(0,false);
		System.exit(0);
	}
}
