package oracle.mgw.engine;

import static oracle.mgw.engine.AgentHarness.await;
import static oracle.mgw.engine.AgentHarness.sendConfigChange;
import static oracle.mgw.engine.AgentHarness.sendNotification;
import static oracle.mgw.engine.AgentHarness.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Configuration changes sent to a running agent as a user sends them with psql: the
 * sys.mgw$_* row is written, then mgw_setup.send_config_change (or send_notification) tells the
 * agent on SYS.Mgw_Config_Queue.
 */
public class ConfigChangeTest
{
  static final String CONFIG = "SYS.Mgw_Config_Queue";
  static final String STATUS = "select agent_status from sys.mgw$_gateway where agent_name = 'DEFAULT_AGENT'";
  static final String SUB = "select num_fails || '/' || coalesce(err_message, 'null') from sys.mgw$_subscribers"
                            + " where subscriber_id = 'JOB1'";

  AgentHarness agent = new AgentHarness();

  @BeforeEach
  public void gateway() throws Exception
  {
    AgentHarness.loadDatabase();
    sql("select mgw_setup.create_gateway('DEFAULT_AGENT', '1')");
    sql("insert into sys.mgw$_links (link_name, agent_name, link_type, queue_manager, hostname, port,"
        + " channel, max_connections) values ('MQLINK', 'DEFAULT_AGENT', 1, 'QM1', 'localhost', 1, 'CH1', 1)");
  }

  @AfterEach
  public void stop() throws Exception
  {
    agent.stopIfRunning();
    System.clearProperty("oracle.mgw.log_events.mq_driver");
    System.clearProperty("oracle.mgw.log_events.aqlinkmgr");
    System.clearProperty("mgw.test.Prop");
  }

  /** Foreign queue DESTQ@MQLINK and subscriber JOB1 from MGWUSER.SRCQ to it, as rows. */
  static void queueAndSubscriber() throws Exception
  {
    sql("insert into sys.mgw$_foreign_queues (name, link_name, provider_queue, domain)"
        + " values ('DESTQ', 'MQLINK', 'Q.OUT', 1)");
    sql("insert into sys.mgw$_subscribers (subscriber_id, link_name, prop_type, queue_name, destination,"
        + " config_state) values ('JOB1', 'MQLINK', 1, 'MGWUSER.SRCQ', 'DESTQ@MQLINK', 2)");
  }

  /**
   * AQ queues MGWUSER.SRCQ and MGWUSER.DESTQ (RAW) and the rows of link AQF, an AQ-foreign link to
   * this same database with its log queues, and of its foreign queue DESTQ@AQF (MGWUSER.DESTQ).
   */
  static void aqLink() throws Exception
  {
    sql("select dbms_aqadm.create_queue_table('MGWUSER.RAW_QT', 'RAW')");
    for (String q : new String[] { "SRCQ", "DESTQ", "FLOG_IN", "FLOG_OUT" })
      sql("select dbms_aqadm.create_queue(?, 'RAW_QT')", "MGWUSER." + q);
    sql("insert into sys.mgw$_links (link_name, agent_name, link_type, max_connections, username, password,"
        + " inbound_log_queue, outbound_log_queue, options) values ('AQF', 'DEFAULT_AGENT', 1, 1, 'mgw', 'mgw',"
        + " 'MGWUSER.FLOG_IN', 'MGWUSER.FLOG_OUT', array[('AQ_FOREIGN_MSGLINK', 'TRUE'),"
        + " ('AQ_DATABASE', 'localhost:5432/" + AgentHarness.DATABASE + "'),"
        + " ('AQ_DBCONN_TYPE', 'thin')]::sys.mgw_property[])");
    sql("insert into sys.mgw$_foreign_queues (name, link_name, provider_queue, domain)"
        + " values ('DESTQ', 'AQF', 'MGWUSER.DESTQ', 1)");
  }

  /** Subscriber id from source to DESTQ@AQF, as a row. */
  static void aqSubscriber(String id, String source) throws Exception
  {
    sql("insert into sys.mgw$_subscribers (subscriber_id, link_name, prop_type, queue_name, destination,"
        + " config_state) values (?, 'AQF', 1, ?, 'DESTQ@AQF', 2)", id, source);
  }

  /** Schedule JOB1 from MGWUSER.SRCQ to DESTQ@AQF, enabled, with the latency in seconds, as a row. */
  static void aqSchedule(int latency) throws Exception
  {
    sql("insert into sys.mgw$_schedules (schedule_id, link_name, prop_type, source, destination, latency, state)"
        + " values ('JOB1', 'AQF', 1, 'MGWUSER.SRCQ', 'DESTQ@AQF', ?, 1)", latency);
  }

  static void enqueue(String text) throws Exception
  {
    sql("select mgw_aq.enqueue_raw('MGWUSER.SRCQ', convert_to(?, 'UTF8'))", text);
  }

  /** The texts of the messages on MGWUSER.DESTQ. */
  static final String DESTQ = "select string_agg(convert_from(raw, 'UTF8'), ',') from mgw_aq.browse('MGWUSER.DESTQ')";

  /** Waits until the config notifier has handled everything sent before (it handles one at a time). */
  void handled(String mark) throws Exception
  {
    sendNotification(CONFIG, 28, "text", "mark: " + mark, "facility", "TEST", "level", "0", "event", "0",
                     "component", "0");
    agent.awaitLog("mark: " + mark);
  }

  int count(String text) throws Exception
  {
    return agent.log().split(Pattern.quote(text), -1).length - 1;
  }

  void shutDown() throws Exception
  {
    sendNotification("SYS.Mgw_Notify_Queue", 1, "sdmode", "0");
    assertEquals(0, agent.exitCode());
  }

  @Test
  public void agentConnectionAndLimits() throws Exception
  {
    queueAndSubscriber();                               // its job makes the agent's AQ link
    agent.start("-logLevel", "1");
    await("4", STATUS);

    // the limits reach AQLinkMgr, which changes nothing
    sendNotification(CONFIG, 4, "max_connections", "5", "max_threads", "3");
    handled("limits sent");
    assertFalse(agent.log().contains("AQ link configuration changed"));

    // the admin connection and both notifiers reconnect to the new database string; the AQ link
    // is altered
    String db = "localhost:5432/" + AgentHarness.DATABASE + "?ApplicationName=mgw_i8_new";
    sendNotification(CONFIG, 3, "conntype", "thin", "agent_database", db, "agent_user", "mgw",
                     "agent_password", "mgw");
    await("true", "select count(*) >= 3 from pg_stat_activity where application_name = 'mgw_i8_new'");
    agent.awaitLog("AQ link configuration changed:\nLink name: oracleMgwAq, link type: native, database: " + db);

    // a connection that fails ends the agent
    sendNotification(CONFIG, 3, "conntype", "thin", "agent_database", db, "agent_user", "mgw",
                     "agent_password", "wrong");
    assertEquals(-101, agent.exitCode());
  }

  @Test
  public void linksCreatedAlteredAndRemoved() throws Exception
  {
    BrokerHarness broker = new BrokerHarness();
    broker.start();
    broker.stop();                                      // its port, for a daemon that is down
    agent.start("-logLevel", "1");
    await("4", STATUS);

    sql("insert into sys.mgw$_links (link_name, agent_name, link_type, queue_manager, hostname, port, channel,"
        + " max_connections, username, password) values ('MQ2', 'DEFAULT_AGENT', 1, 'QM2', 'localhost', 1414,"
        + " 'CH2', 2, 'mquser', 'mqpw')");
    sendConfigChange(5, "MQ2");
    aqLink();
    sendConfigChange(5, "AQF");
    sql("insert into sys.mgw$_links (link_name, agent_name, link_type, service, daemon)"
        + " values ('RV1', 'DEFAULT_AGENT', 2, '7500', 'tcp:localhost:" + broker.port + "')");
    sendConfigChange(6, "RV1");
    agent.awaitLog("Messaging link RV1 created.");
    assertTrue(agent.log().contains("Messaging link MQ2 created."));
    assertTrue(agent.log().contains("Messaging link AQF created."));
    assertTrue(agent.log().contains("TIB/Rendezvous error on link RV1."));   // no daemon yet

    // a job on the new AQ-foreign link propagates
    sendConfigChange(12, "DESTQ@AQF");
    aqSchedule(1);
    sendConfigChange(18, "JOB1");
    aqSubscriber("JOB1", "MGWUSER.SRCQ");
    sendConfigChange(14, "JOB1");
    enqueue("m1");
    await("m1", DESTQ);

    sql("update sys.mgw$_links set hostname = 'mqhost', port = 1415 where link_name = 'MQ2'");
    sendConfigChange(8, "MQ2");
    agent.awaitLog("MQSeries link configuration changed:\nLink name: MQ2, interface: Base Java interface,"
                   + " queue manager: QM2, channel: CH2, host: mqhost, port: 1415");
    sql("update sys.mgw$_links set max_connections = 2 where link_name = 'AQF'");
    sendConfigChange(8, "AQF");
    agent.awaitLog("AQ link configuration changed:\nLink name: AQF, link type: native, database: localhost:5432/"
                   + AgentHarness.DATABASE + ", user: mgw, connection type: JDBC Thin, connections: 2");
    // altering an RV link reconnects it, here once its daemon is up
    broker.start();
    try
    {
      sendConfigChange(9, "RV1");
      agent.awaitLog("creating tibrv transport: service:7500 network:null daemon:tcp:localhost:" + broker.port
                     + " for link: RV1");

      sendConfigChange(11, "MQ2");
      sendConfigChange(11, "AQF");
      sendConfigChange(11, "RV1");
      agent.awaitLog("Messaging link RV1 removed.");
      assertTrue(agent.log().contains("Messaging link MQ2 removed."));
      assertTrue(agent.log().contains("Messaging link AQF removed."));
      shutDown();
    }
    finally
    {
      broker.stop();
    }
  }

  @Test
  public void foreignQueueRegisteredAndUnregistered() throws Exception
  {
    agent.start("-logLevel", "1");
    await("4", STATUS);
    sql("insert into sys.mgw$_foreign_queues (name, link_name, provider_queue, domain)"
        + " values ('DESTQ', 'MQLINK', 'Q.OUT', 1)");
    sendConfigChange(12, "DESTQ@MQLINK");
    agent.awaitLog("Foreign queue DESTQ@MQLINK registered with native name Q.OUT.");
    sendConfigChange(13, "DESTQ@MQLINK");
    agent.awaitLog("Foreign queue DESTQ@MQLINK unregistered.");
    // registered again: the agent let go of it (a queue registered twice stops the agent, 444)
    sendConfigChange(12, "DESTQ@MQLINK");
    handled("registered again");
    assertEquals(2, count("Foreign queue DESTQ@MQLINK registered with native name Q.OUT."));
    shutDown();
  }

  @Test
  public void subscribersAlteredResetAndRemoved() throws Exception
  {
    aqLink();
    aqSubscriber("JOB1", "MGWUSER.SRCQ");
    aqSchedule(1);
    agent.start("-logLevel", "1");
    await("4", STATUS);

    // a new exception queue that does not exist yet stops the job
    sql("update sys.mgw$_subscribers set exception_queue = 'MGWUSER.EXQ' where subscriber_id = 'JOB1'");
    sendConfigChange(15, "JOB1");
    agent.awaitLog("Queue MGWUSER.EXQ of subscriber JOB1 is not available.");
    await("Failed to initialize subscriber JOB1. errorcode = 435", "select err_message from sys.mgw$_subscribers");
    // made, then a reset: the job runs again
    sql("select dbms_aqadm.create_queue('MGWUSER.EXQ', 'RAW_QT')");
    sendConfigChange(17, "JOB1");
    await("0/null", SUB);
    enqueue("m1");
    await("m1", DESTQ);

    // removed: the agent deletes the row, and the schedule of the same id
    sql("update sys.mgw$_subscribers set config_state = 3 where subscriber_id = 'JOB1'");
    sendConfigChange(16, "JOB1");
    await("0", "select count(*) from sys.mgw$_subscribers");
    assertEquals(0L, sql("select count(*) from sys.mgw$_schedules"));

    // a job whose source queue is missing cannot be cleaned up: removed only with force
    aqSubscriber("JOB2", "MGWUSER.NOQ");
    sendConfigChange(14, "JOB2");
    agent.awaitLog("Queue MGWUSER.NOQ of subscriber JOB2 is not available.");
    sql("update sys.mgw$_subscribers set config_state = 3");
    String job2 = "JOB2 (" + sql("select encode(guid, 'hex') from sys.mgw$_subscribers") + ")";
    sendConfigChange(16, "JOB2");
    agent.awaitLog("Subscriber " + job2 + "  could not be removed yet; removal is pending.");
    sendConfigChange(16, "JOB2", "force", "1");
    agent.awaitLog("Subscriber " + job2.replace(" ", "") + " removed.");
    assertEquals(1L, sql("select count(*) from sys.mgw$_subscribers"));   // the agent did not clean up
    shutDown();
  }

  @Test
  public void schedulesCreatedAlteredDisabledEnabledAndRemoved() throws Exception
  {
    aqLink();
    aqSubscriber("JOB1", "MGWUSER.SRCQ");
    agent.start("-logLevel", "1");
    await("4", STATUS);

    // created with a long latency: the job is activated and polls its source once
    aqSchedule(30);
    sendConfigChange(18, "JOB1");
    agent.awaitLog("Polling thread: JOB1 new msgCount = 0");
    assertTrue(agent.log().contains("Schedule JOB1 (MGWUSER.SRCQ --> DESTQ@AQF) created."));
    enqueue("m1");
    Thread.sleep(3000);
    assertEquals(null, sql(DESTQ));
    // a short latency: polled again at once, and then every second
    sql("update sys.mgw$_schedules set latency = 1");
    sendConfigChange(19, "JOB1");
    await("m1", DESTQ);

    sendConfigChange(22, "JOB1");
    agent.awaitLog("Subscriber JOB1 deactivated.");
    enqueue("m2");
    Thread.sleep(3000);
    assertEquals("m1", sql(DESTQ));
    sendConfigChange(21, "JOB1");
    await("m1,m2", DESTQ);

    sendConfigChange(20, "JOB1");
    agent.awaitLog("Schedule JOB1 removed.");
    handled("removed");
    assertEquals(2, count("Subscriber JOB1 deactivated."));
    shutDown();
  }

  @Test
  public void logLevelAndEvents() throws Exception
  {
    agent.start("-logLevel", "0");
    await("4", STATUS);
    // level 1 for the config notifier only (component bit 0x40, level in the low 4 bits)
    sendNotification(CONFIG, 23, "log_level", String.valueOf(0x40 | 1));
    agent.awaitLog("Log level set to 65.");
    handled("level set");
    assertTrue(agent.log().contains("ConfigNotifier  1  TRACE"));
    assertFalse(agent.log().contains("Engine  1  TRACE"));

    // method entry traces (event 1) for the admin manager (0x20) only
    assertFalse(agent.log().contains("[mE] setAgentStateInfo"));
    sendNotification(CONFIG, 24, "log_event", "1", "component", String.valueOf(0x20));
    agent.awaitLog("Log event mask set to 0x1 for component mask 0x20.");
    shutDown();
    assertTrue(agent.log().contains("[AdminMgr] [mE] setAgentStateInfo"));
    assertFalse(agent.log().contains("[MQLINK] [mE]"));
  }

  @Test
  public void logRecordMaintenance() throws Exception
  {
    queueAndSubscriber();
    agent.start("-logLevel", "1");
    await("4", STATUS);
    sendNotification(CONFIG, 25);
    agent.awaitLog("cleaning log queues not implemented.");
    // accepted only after missing log records or a missing message request; JOB1 has neither
    sendConfigChange(26, "JOB1");
    agent.awaitLog("Subscriber JOB1 has no missing log records; request to clean log records rejected.");
    sendConfigChange(27, "JOB1");
    agent.awaitLog("Subscriber JOB1 has no pending missing-message request;"
                   + " request to ignore missing messages rejected.");
    shutDown();
  }

  @Test
  public void managerEvents() throws Exception
  {
    System.setProperty("oracle.mgw.log_events.mq_driver", "1");       // method entry traces of MQ links
    System.setProperty("oracle.mgw.log_events.aqlinkmgr", "1");
    sql("insert into sys.mgw$_links (link_name, agent_name, link_type, queue_manager, hostname, port,"
        + " channel, max_connections) values ('MQ2', 'DEFAULT_AGENT', 1, 'QM2', 'localhost', 1, 'CH2', 1)");
    aqLink();
    aqSubscriber("JOB1", "MGWUSER.SRCQ");
    aqSchedule(1);
    agent.start("-logLevel", "0");
    await("4", STATUS);

    // MsgLinkMgr: to the link named by LINKNAME, else to every link and AQLinkMgr
    sendNotification(CONFIG, 30, "manager", "MsgLinkMgr", "event_name", "idleCheck",
                     "[MPR]event_data:linkname", "MQ2");
    agent.awaitLog("[MQ2] [mE] BaseLink.handleEvent: eventType=2, eventName=idleCheck");
    sendNotification(CONFIG, 30, "manager", "MsgLinkMgr", "event_name", "periodic");
    agent.awaitLog("[AQLinkMgr] [mE] AQLinkMgr.handleEvent: eventType=2, eventName=periodic");
    assertFalse(agent.log().contains("[MQLINK] [mE] BaseLink.handleEvent: eventType=2, eventName=idleCheck"));
    assertTrue(agent.log().contains("[MQLINK] [mE] BaseLink.handleEvent: eventType=2, eventName=periodic"));
    assertTrue(agent.log().contains("[MQ2] [mE] BaseLink.handleEvent: eventType=2, eventName=periodic"));

    // AQLinkMgr: event data become Java properties of the agent ([MPRCS]: the name keeps its case)
    sendNotification(CONFIG, 30, "manager", "AQLinkMgr", "event_name", "setJVMProp",
                     "[MPRCS]event_data:mgw.test.Prop", "v1");
    handled("property sent");
    assertEquals("v1", System.getProperty("mgw.test.Prop"));

    // JobMgr: the log records of JOB1 are dumped to the log at its next recovery (here after a reset)
    enqueue("m1");
    await("m1", DESTQ);
    sendNotification(CONFIG, 30, "manager", "JobMgr", "event_name", "dumpLogRec", "[MPR]event_data:subname", "JOB1");
    sendConfigChange(17, "JOB1");
    agent.awaitLog("Dumping receiving log records for job JOB1");
    assertTrue(agent.log().contains("Dumping sending log records for JOB1"));
    shutDown();
  }

  @Test
  public void unknownObjects() throws Exception
  {
    agent.start("-logLevel", "1");
    await("4", STATUS);
    // rows the agent was never told about
    sql("insert into sys.mgw$_links (link_name, agent_name, link_type, max_connections)"
        + " values ('NEWLINK', 'DEFAULT_AGENT', 1, 1)");
    sql("insert into sys.mgw$_foreign_queues (name, link_name) values ('NEWQ', 'NEWLINK')");
    sql("insert into sys.mgw$_subscribers (subscriber_id, link_name, prop_type, queue_name, destination,"
        + " config_state) values ('JOB1', 'MQLINK', 1, 'MGWUSER.SRCQ', 'NEWQ@NEWLINK', 2)");
    sql("insert into sys.mgw$_schedules (schedule_id, link_name, prop_type, source, destination)"
        + " values ('JOB1', 'MQLINK', 1, 'MGWUSER.SRCQ', 'NEWQ@NEWLINK')");
    String guid = "select encode(guid, 'hex') from sys.mgw$_";

    // logged, and the agent goes on
    sendConfigChange(8, "NEWLINK");
    sendConfigChange(11, "NEWLINK");
    sendConfigChange(13, "NEWQ@NEWLINK");
    sendConfigChange(16, "JOB1");
    sendConfigChange(21, "JOB1");
    handled("unknown objects sent");
    String log = agent.log();
    assertEquals(2, count("Messaging link " + sql(guid + "links where link_name = 'NEWLINK'") + " not found."), log);
    assertTrue(log.contains("Foreign queue " + sql(guid + "foreign_queues") + " unregistered."), log);
    assertTrue(log.contains("Subscriber (" + sql(guid + "subscribers") + ") not found."), log);
    assertTrue(log.contains("Schedule " + sql(guid + "schedules") + " not found."), log);
    assertEquals(4, sql(STATUS));

    // a subscriber whose queue the agent does not know stops the agent (424)
    sendConfigChange(14, "JOB1");
    assertEquals(-101, agent.exitCode());
    assertTrue(agent.log().contains("Foreign queue NEWQ@NEWLINK not found."));
  }
}
