/*
 * Thread that, when run, calls the server's shutdownAllPlayers and then ends.
 */
package Server;

class ServerLoop extends Thread {
	
	private final GameServer server;
	
	ServerLoop(GameServer server) {
		this.server = server;
	}
	
	public final void run() {
		server.shutdownAllPlayers();
	}
}
