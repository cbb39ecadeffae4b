package Game;

/**
 * The client's link to its server as the HUD shows it: the round trip the server last measured
 * for this client, from the ping snapshot.
 */
public final class Connection
{
  /**
   * -1 means no measurement yet, shown as "--".
   */
  int ping = -1;

  public final String getPingText()
  {
    return ping < 0 ? "--" : String.valueOf(ping);
  }
}
