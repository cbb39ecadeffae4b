package Server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

final class ConsoleInput implements Runnable
{
	public boolean running;
	GameServer server;


	public ConsoleInput(GameServer server)
	{
		this.server = server;
	}


	/**
	 * Each non-empty line goes to server.runConsoleCommand. Read errors are printed and the loop keeps
	 * going; it returns once the input ends.
	 */
	public final void run()
	{
		running = true;
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		
		while (running)
		{
			try
			{
				System.out.print("> ");
				String line = reader.readLine();
				if (line == null)
				{
					running = false;
				}
				else if (line.length() > 0)
				{
					server.runConsoleCommand(line);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
