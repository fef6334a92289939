package oracle.mgw.engine;

import java.util.Vector;

/**
 * The agent's configuration as read from the database by AdminMgr.getConfig.
 */
public class Config
{
  public AgentParams agentParams;

  /** MsgLinkParamsNFactory of each link. */
  public Vector links;

  /** DestParams of each registered foreign queue. */
  public Vector dests;

  /** SubParams of each subscriber. */
  public Vector subscribers;

  /** SchParams of each enabled schedule. */
  public Vector schedules;

  public Config()
  {
  }
}
