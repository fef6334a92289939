package oracle.mgw.admin;

/**
 * The config_state codes of sys.mgw$_subscribers.
 */
public final class DBConstants
{
  /** Created by the administrator, not yet seen by the agent. */
  public static final Integer CREATE_USER = Integer.valueOf(1);

  /** Seen by the agent. */
  public static final Integer CREATE_AGENT = Integer.valueOf(2);

  /** Removed by the administrator, waiting for the agent to clean it up. */
  public static final Integer DELETE_PENDING = Integer.valueOf(3);

  private DBConstants()
  {
  }
}
