/*
 * Starts the agent DEFAULT_AGENT inside this JVM on a freshly loaded database and drives it with
 * the notifications and table updates a user sends by psql. Most tests wait until agent_status
 * reads 4, send their commands, and end the agent with action 1 and sdmode 0, which exits with 0;
 * the others check the exit codes of other shutdown modes, of gateway-row changes and of bad
 * start-up arguments.
 */
package oracle.mgw.engine;

import static oracle.mgw.engine.AgentHarness.await;
import static oracle.mgw.engine.AgentHarness.sendNotification;
import static oracle.mgw.engine.AgentHarness.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The agent started on the database stand-in, its status, and its run-time
 * commands, as a user drives them with psql.
 */
public class AgentTest
{
  static final String NOTIFY = "SYS.Mgw_Notify_Queue";
  static final String STATUS = "select agent_status from sys.mgw$_gateway where agent_name = 'DEFAULT_AGENT'";

  AgentHarness agent = new AgentHarness();

  @BeforeEach
  public void gateway() throws Exception
  {
    AgentHarness.loadDatabase();
    // The gateway row for DEFAULT_AGENT carries job id 1, matching the -jobid the harness passes.
    sql("select mgw_setup.create_gateway('DEFAULT_AGENT', '1')");
  }

  @AfterEach
  public void clearProperties()
  {
    // The agent shares this JVM, so a property set by one test would otherwise reach the agent of
    // the next.
    System.clearProperty("oracle.mgw.ping_msg_src");
    System.clearProperty("oracle.mgw.log_level.cmd_notifier");
  }

  @Test
  public void startsWithConfigurationAndShutsDown() throws Exception
  {
    sql("insert into sys.mgw$_links (link_name, agent_name, link_type, queue_manager, hostname, port,"
        + " channel, max_connections) values ('MQLINK', 'DEFAULT_AGENT', 1, 'QM1', 'localhost', 1, 'CH1', 1)");
    sql("insert into sys.mgw$_foreign_queues (name, link_name, provider_queue, domain)"
        + " values ('DESTQ', 'MQLINK', 'Q.OUT', 1)");
    // config_state 1 is CREATE_USER; the nonzero failure count, old error and message count let
    // the later check show that start-up reset them.
    sql("insert into sys.mgw$_subscribers (subscriber_id, link_name, prop_type, queue_name, destination,"
        + " config_state, num_fails, err_message, curr_prop_msgs) values ('JOB1', 'MQLINK', 1, 'MGWUSER.SRCQ',"
        + " 'DESTQ@MQLINK', 1, 3, 'old failure', 7)");
    sql("insert into sys.mgw$_schedules (schedule_id, link_name, prop_type, source, destination, latency, state)"
        + " values ('JOB1', 'MQLINK', 1, 'MGWUSER.SRCQ', 'DESTQ@MQLINK', 5, 0)");

    agent.start();
    await("4", STATUS);
    String log = agent.log();
    assertTrue(log.contains("MGW Agent version: "), log);
    assertTrue(log.contains("Messaging link MQLINK created."), log);
    assertTrue(log.contains("Foreign queue DESTQ"), log);
    assertTrue(log.contains("Schedule JOB1 ("), log);
    assertTrue(log.contains("Subscriber JOB1 ("), log);
    assertTrue(log.contains("Agent started."), log);
    // Expected 2/0/null/0: config_state is now CREATE_AGENT and num_fails, err_message and
    // curr_prop_msgs are cleared.
    assertEquals("2/0/null/0", sql("select config_state || '/' || num_fails || '/' || coalesce(err_message, 'null')"
                                   + " || '/' || curr_prop_msgs from sys.mgw$_subscribers"));

    sendNotification(NOTIFY, 1, "sdmode", "0");
    assertEquals(0, agent.exitCode());
    // Once the agent has ended, the status column reads 5.
    assertEquals(5, sql(STATUS));
    assertTrue(agent.log().contains("Agent is terminating."));
  }

  @Test
  public void shutdownModesGiveTheirExitCodes() throws Exception
  {
    agent.start();
    await("4", STATUS);
    // sdmode 2 ends the agent with -103; the same harness then starts a new agent, which sdmode 3
    // ends with -105.
    sendNotification(NOTIFY, 1, "sdmode", "2");
    assertEquals(-103, agent.exitCode());

    agent.start();
    await("4", STATUS);
    sendNotification(NOTIFY, 1, "sdmode", "3");
    assertEquals(-105, agent.exitCode());
  }

  @Test
  public void pingIsAnswered() throws Exception
  {
    agent.start();
    await("4", STATUS);
    sendNotification(NOTIFY, 2);
    // Action 2 gets a reply on SYS.Mgw_Response_Queue whose action is 101.
    assertEquals(101, sql("select ((mgw_notify.dequeue('SYS.Mgw_Response_Queue', 20)).message).action"));
    sendNotification(NOTIFY, 1, "sdmode", "0");
    assertEquals(0, agent.exitCode());
  }

  @Test
  public void databaseStateStopsTheAgent() throws Exception
  {
    agent.start();
    await("4", STATUS);
    // Setting job_flags to 1 stops a running agent with -103; it goes back to 0 before the next
    // start.
    sql("update sys.mgw$_gateway set job_flags = 1");
    assertEquals(-103, agent.exitCode());

    sql("update sys.mgw$_gateway set job_flags = 0");
    agent.start();
    await("4", STATUS);
    // A job_instance_id that no longer matches the agent's -jobid 1 ends it with -105.
    sql("update sys.mgw$_gateway set job_instance_id = '2'");
    assertEquals(-105, agent.exitCode());

    // With the id restored but agent_status already 6, the agent ends during start-up with -106,
    // and only the exit code is awaited.
    sql("update sys.mgw$_gateway set job_instance_id = '1', agent_status = 6");
    agent.start();
    assertEquals(-106, agent.exitCode());
  }

  @Test
  public void wrongGuidOrVersionEndsStartup() throws Exception
  {
    // A wrong -mgwguid ends start-up with -101, and the log shows the value given.
    agent.start("-mgwguid", "00");
    assertEquals(-101, agent.exitCode());
    assertTrue(agent.log().contains("00"));

    agent.start("-version", "2");
    assertEquals(-102, agent.exitCode());
  }

  @Test
  public void logEntryAndWakeCommands() throws Exception
  {
    agent.start();
    await("4", STATUS);
    // Action 28 writes the given text into the agent's log; action 29 follows, and the agent still
    // shuts down with 0.
    sendNotification(NOTIFY, 28, "text", "written by the administrator", "facility", "PSQL", "level", "0",
           "event", "0", "component", "0");
    agent.awaitLog("written by the administrator");
    sendNotification(NOTIFY, 29);
    sendNotification(NOTIFY, 1, "sdmode", "0");
    assertEquals(0, agent.exitCode());
  }

  @Test
  public void commandsThroughPipes() throws Exception
  {
    // With ping_msg_src set to pipe, commands come in on Mgw_Notify_Pipe and the ping reply goes
    // out on Mgw_Response_Pipe instead of the queues.
    System.setProperty("oracle.mgw.ping_msg_src", "pipe");
    agent.start();
    await("4", STATUS);
    sql("select mgw_notify.send_pipe_message('Mgw_Notify_Pipe', null, mgw_notif_msg.construct(2, null, null))");
    assertEquals(101, sql("select ((mgw_notify.get_pipe_message('Mgw_Response_Pipe', 20)).message).action"));
    sql("select mgw_notify.send_pipe_message('Mgw_Notify_Pipe', null, mgw_notif_msg.construct(1, null,"
        + " array[mgw_notif_element.construct_int('sdmode', 0)]))");
    assertEquals(0, agent.exitCode());
  }

  @Test
  public void logLevelsSetTraceLines() throws Exception
  {
    // Under a global -logLevel 0, cmd_notifier's own level of 1 gives trace lines for CmdNotifier
    // but none for Engine.
    System.setProperty("oracle.mgw.log_level.cmd_notifier", "1");
    agent.start("-logLevel", "0");
    await("4", STATUS);
    sendNotification(NOTIFY, 1, "sdmode", "0");
    assertEquals(0, agent.exitCode());
    String log = agent.log();
    assertTrue(log.contains("CmdNotifier  1  TRACE"), log);
    assertFalse(log.contains("Engine  1  TRACE"), log);
  }
}
