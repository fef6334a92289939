/*
 * Tests the agent's jobs on link MQLINK, which uses the base MQ client classes. These classes
 * reach the embedded broker as queue manager QM1 on broker.port. Each test builds AQ queues and
 * jobs with job(), feeds messages through mgw_aq SQL functions or the static MQ helpers, starts
 * the agent in-thread or as a child process, and checks message bodies and headers, exception
 * queues, log queue depths, and the counters in sys.mgw$_subscribers. The broker object is static
 * so the static helpers can read its port; gateway starts it and stopAgentAndBroker stops it
 * around every test. Each MQ helper opens a new queue manager connection and disconnects it
 * afterwards.
 */
package oracle.mgw.engine;

import static oracle.mgw.engine.AgentHarness.await;
import static oracle.mgw.engine.AgentHarness.sendConfigChange;
import static oracle.mgw.engine.AgentHarness.sendNotification;
import static oracle.mgw.engine.AgentHarness.sql;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs on an MQ link (base MQ classes): propagation between AQ queues and the queues of the
 * MQ stand-in's queue manager, that is the embedded broker.
 */
public class MqPropagationTest
{
  static final String NOTIFY = "SYS.Mgw_Notify_Queue";
  /**
   * Static so the static helpers can read broker.port.
   */
  static BrokerHarness broker = new BrokerHarness();
  AgentHarness agent = new AgentHarness();
  /**
   * Set only by the recovery test, so tear-down can kill a child agent that is still running.
   */
  Process child;

  /** A fresh database with the gateway and link MQLINK, on a fresh broker (no queues left). */
  @BeforeEach
  public void gateway() throws Exception
  {
    broker.start();
    AgentHarness.loadDatabase();
    sql("select mgw_setup.create_gateway('DEFAULT_AGENT', '1')");
    // Every job uses this link, which allows 2 connections and keeps its log queues MGW.ILOG and
    // MGW.OLOG on the MQ side.
    sql("insert into sys.mgw$_links (link_name, agent_name, link_type, queue_manager, hostname, port, channel,"
        + " max_connections, inbound_log_queue, outbound_log_queue)"
        + " values ('MQLINK', 'DEFAULT_AGENT', 1, 'QM1', 'localhost', ?, 'CH1', 2, 'MGW.ILOG', 'MGW.OLOG')", broker.port);
  }

  @AfterEach
  public void stopAgentAndBroker() throws Exception
  {
    // The finally block stops the broker even when killing the child or stopping the agent throws.
    try
    {
      if (child != null)
        child.destroyForcibly().waitFor();
      agent.stopIfRunning();
    }
    finally
    {
      broker.stop();
    }
  }

  /** A job: foreign queue NAME@MQLINK on the MQ queue, subscriber and schedule (latency 1 s). */
  /** The AQ queues MGWUSER.BASICQ (SYS.MGW_BASIC_MSG_T) and MGWUSER.RAWQ (RAW). */
  static void basicAndRawQueues() throws Exception
  {
    sql("select dbms_aqadm.create_queue_table('MGWUSER.BASIC_QT', 'SYS.MGW_BASIC_MSG_T')");
    sql("select dbms_aqadm.create_queue('MGWUSER.BASICQ', 'BASIC_QT')");
    sql("select dbms_aqadm.create_queue_table('MGWUSER.RAW_QT', 'RAW')");
    sql("select dbms_aqadm.create_queue('MGWUSER.RAWQ', 'RAW_QT')");
  }

  static void job(String id, boolean outbound, String aqQueue, String mqQueue, String exceptionQueue) throws Exception
  {
    // The foreign queue name is the MQ name with dots turned into underscores, e.g. Q.IN1 gives
    // Q_IN1; on conflict lets two jobs share one MQ queue.
    String fq = mqQueue.replace('.', '_');
    sql("insert into sys.mgw$_foreign_queues (name, link_name, provider_queue, domain) values (?, 'MQLINK', ?, 1)"
        + " on conflict do nothing", fq, mqQueue);
    // For example job("IN1", false, "MGWUSER.RAWQ", "Q.IN", null) gives source Q_IN@MQLINK,
    // destination MGWUSER.RAWQ and prop_type 2; outbound jobs get prop_type 1.
    String src = outbound ? aqQueue : fq + "@MQLINK";
    String dst = outbound ? fq + "@MQLINK" : aqQueue;
    sql("insert into sys.mgw$_subscribers (subscriber_id, link_name, prop_type, queue_name, destination,"
        + " exception_queue) values (?, 'MQLINK', ?, ?, ?, ?)", id, outbound ? 1 : 2, src, dst, exceptionQueue);
    sql("insert into sys.mgw$_schedules (schedule_id, link_name, prop_type, source, destination, latency)"
        + " values (?, 'MQLINK', ?, ?, ?, 1)", id, outbound ? 1 : 2, src, dst);
  }

  static MQQueueManager qmgr() throws MQException
  {
    // Each call returns a new connection, which the caller must disconnect.
    Hashtable<String, Object> props = new Hashtable<>();
    props.put("hostname", "localhost");
    props.put("port", broker.port);
    return new MQQueueManager("QM1", props);
  }

  /** Gets the next message of an MQ queue, waiting up to 20 s; null when there is none. */
  static MQMessage get(String queue) throws Exception
  {
    return get(queue, 20000);
  }

  /**
   * Waits up to wait ms. Reason code 2033 becomes null, and any other MQ error is rethrown; the
   * connection is closed in every case. get(queue, 0) is used to assert that a queue is empty.
   */
  static MQMessage get(String queue, int wait) throws Exception
  {
    MQQueueManager qm = qmgr();
    try
    {
      MQGetMessageOptions gmo = new MQGetMessageOptions();
      gmo.options = 1;
      gmo.waitInterval = wait;
      MQMessage m = new MQMessage();
      qm.accessQueue(queue, 2, null, null, null).get(m, gmo);
      return m;
    }
    catch (MQException e)
    {
      if (e.reasonCode == 2033)
        return null;
      throw e;
    }
    finally
    {
      qm.disconnect();
    }
  }

  static void put(String queue, MQMessage... messages) throws Exception
  {
    // All messages go through one queue handle before the single disconnect.
    MQQueueManager qm = qmgr();
    MQQueue q = qm.accessQueue(queue, 0x10, null, null, null);
    for (MQMessage m : messages)
      q.put(m, new MQPutMessageOptions());
    qm.disconnect();
  }

  static MQMessage text(String text) throws Exception
  {
    MQMessage m = new MQMessage();
    // Eight characters with trailing spaces; the outbound test reads the same value back from the
    // agent's messages.
    m.format = "MQSTR   ";
    m.writeString(text);
    return m;
  }

  static int depth(String queue) throws Exception
  {
    MQQueueManager qm = qmgr();
    try
    {
      // Reads the current depth without taking messages off the queue.
      return qm.accessQueue(queue, 0x20, null, null, null).getCurrentDepth();
    }
    finally
    {
      qm.disconnect();
    }
  }

  /** Gets all messages of an MQ queue; their bodies as UTF-8 text. */
  static List<String> drain(String queue) throws Exception
  {
    // The loop ends only through an MQException, which must carry 2033, the same code get treats
    // as no message. Each body is read whole and decoded as UTF-8.
    List<String> bodies = new ArrayList<>();
    MQQueueManager qm = qmgr();
    MQQueue q = qm.accessQueue(queue, 2, null, null, null);
    try
    {
      while (true)
      {
        MQMessage m = new MQMessage();
        q.get(m, new MQGetMessageOptions());
        byte[] b = new byte[m.getDataLength()];
        m.readFully(b);
        bodies.add(new String(b, StandardCharsets.UTF_8));
      }
    }
    catch (MQException e)
    {
      assertEquals(2033, e.reasonCode);
    }
    qm.disconnect();
    return bodies;
  }

  /** Locks the messages of an AQ log queue SYS.NAME in the connection's transaction; returns their number. */
  static int lockLogRecords(Connection c, String name) throws Exception
  {
    // for update of m locks the queue's message rows in c's transaction until it commits or rolls
    // back; the count says how many rows were locked.
    try (PreparedStatement ps = c.prepareStatement(
           "select count(*) from (select 1 from sys.aq$_messages m join sys.aq$_queues q on q.qid = m.qid"
           + " where q.owner = 'SYS' and q.name = ? for update of m) l"))
    {
      ps.setString(1, name);
      try (ResultSet rs = ps.executeQuery())
      {
        rs.next();
        return rs.getInt(1);
      }
    }
  }

  /** The agent as a process of its own, started as AgentHarness starts it in a thread. */
  static Process childAgent() throws Exception
  {
    File childLog = File.createTempFile("mgw", ".log");
    childLog.deleteOnExit();
    // The child's output is discarded; its log goes to a temporary file removed at JVM exit.
    return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                              "oracle.mgw.engine.Agent", "-database", "localhost:5432/" + AgentHarness.DATABASE,
                              "-username", "mgw", "-password", "mgw", "-connType", "thin", "-agentName", "DEFAULT_AGENT",
                              "-jobid", "1", "-logFile", childLog.getPath())
      .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
  }

  static MQMessage bytes(int... values) throws Exception
  {
    MQMessage m = new MQMessage();
    for (int v : values)
      m.write(new byte[] {(byte)v});
    return m;
  }

  @Test
  public void outboundRawAndBasicMessagesReachMqQueues() throws Exception
  {
    basicAndRawQueues();
    job("OUT_BASIC", true, "MGWUSER.BASICQ", "Q.TEXT", null);
    job("OUT_RAW", true, "MGWUSER.RAWQ", "Q.BYTES", null);
    // MQ header values travel as name/value entries on the basic message and should come out as
    // fields of the MQ message.
    sql("select mgw_aq.enqueue_basic('MGWUSER.BASICQ', 'hello MQ', null, array[mgw_aq.nv('MGW_MQ_priority', '7', 6),"
        + " mgw_aq.nv('MGW_MQ_replyToQueueName', 'REPLY.Q'), mgw_aq.nv('MGW_MQ_correlationId', 'corr-1', 2),"
        + " mgw_aq.nv('MGW_MQ_applicationIdData', 'app data')])");
    // The raw body is the three bytes 00 ff 10.
    sql("select mgw_aq.enqueue_raw('MGWUSER.RAWQ', '\\x00ff10'::bytea, priority => 3)");
    // a link without log queues cannot run jobs
    sql("insert into sys.mgw$_links (link_name, agent_name, link_type, queue_manager, hostname, port, channel,"
        + " max_connections) values ('NOLOG', 'DEFAULT_AGENT', 1, 'QM1', 'localhost', ?, 'CH1', 1)", broker.port);
    sql("insert into sys.mgw$_foreign_queues (name, link_name, provider_queue, domain) values ('Q_NOLOG', 'NOLOG', 'Q.NOLOG', 1)");
    sql("insert into sys.mgw$_subscribers (subscriber_id, link_name, prop_type, queue_name, destination)"
        + " values ('NOLOG_JOB', 'NOLOG', 2, 'Q_NOLOG@NOLOG', 'MGWUSER.RAWQ')");
    sql("insert into sys.mgw$_schedules (schedule_id, link_name, prop_type, source, destination, latency)"
        + " values ('NOLOG_JOB', 'NOLOG', 2, 'Q_NOLOG@NOLOG', 'MGWUSER.RAWQ', 1)");

    agent.start();
    // Waits up to 20 s for the agent to put the message.
    MQMessage t = get("Q.TEXT");
    assertEquals("MQSTR   ", t.format);
    assertEquals("hello MQ", t.readStringOfByteLength(t.getDataLength()));
    assertEquals(7, t.priority);
    assertEquals("REPLY.Q", t.replyToQueueName);
    assertEquals("app data", t.applicationIdData);
    // correlationId is a byte array, so only its first six characters, the length of corr-1, are
    // compared.
    assertEquals("corr-1", new String(t.correlationId, StandardCharsets.UTF_8).substring(0, 6));
    assertEquals(1, t.persistence);
    MQMessage r = get("Q.BYTES");
    assertEquals("MGW_Byte", r.format);
    byte[] body = new byte[r.getDataLength()];
    r.readFully(body);
    // The bytes 00 ff 10 read back as signed Java bytes 0, -1, 16.
    assertArrayEquals(new byte[] {0, -1, 16}, body);
    assertEquals(6, r.priority);
    await("0", "select count(*) from mgw_aq.browse('MGWUSER.BASICQ')");
    await("0", "select count(*) from mgw_aq.browse('MGWUSER.RAWQ')");
    // distinct collapses both MQLINK jobs into one value, so 1/0 means each moved one message with
    // no failure.
    await("1/0", "select string_agg(distinct curr_prop_msgs || '/' || num_fails, ',') from sys.mgw$_subscribers"
        + " where link_name = 'MQLINK'");
    assertTrue(agent.log().contains("No log queue is defined for foreign link NOLOG."));
    // The job without log queues is not started and records errorcode 435.
    assertEquals("Failed to initialize subscriber NOLOG_JOB. errorcode = 435",
                 sql("select err_message from sys.mgw$_subscribers where subscriber_id = 'NOLOG_JOB'"));
  }

  @Test
  public void inboundMqMessagesReachBasicAndRawAqQueues() throws Exception
  {
    basicAndRawQueues();
    job("IN_BASIC", false, "MGWUSER.BASICQ", "Q.IN1", null);
    job("IN_RAW", false, "MGWUSER.RAWQ", "Q.IN2", null);
    MQMessage t = text("hello AQ");
    t.priority = 2;
    t.replyToQueueName = "REPLY.Q";
    t.userId = "mquser";
    // Q.IN1 gets a text and a bytes message, so the basic queue receives both kinds.
    put("Q.IN1", t, bytes(1, 2, 3));
    put("Q.IN2", bytes(1, 2, 3));

    agent.start();
    await("2", "select count(*) from mgw_aq.browse('MGWUSER.BASICQ')");
    await("1", "select count(*) from mgw_aq.browse('MGWUSER.RAWQ')");
    // The header entries are ordered by name, so format, replyToQueueName and userId appear in
    // that order after text and priority.
    assertEquals("hello AQ|7|MQSTR   |REPLY.Q|mquser", sql("select text || '|' || priority || '|'"
        + " || (select string_agg(coalesce(h->>'text_value', ''), '|' order by h->>'name') from json_array_elements(header) h"
        + "     where h->>'name' in ('MGW_MQ_replyToQueueName', 'MGW_MQ_userId', 'MGW_MQ_format'))"
        + " from mgw_aq.browse('MGWUSER.BASICQ') where text is not null"));
    // The bytes message lands in the basic queue with a null text and its body in raw.
    assertEquals("\\x010203", sql("select raw::text from mgw_aq.browse('MGWUSER.BASICQ') where text is null"));
    assertEquals("\\x010203", sql("select raw::text from mgw_aq.browse('MGWUSER.RAWQ')"));
    // Q.IN1 must be empty, so nothing is left behind on the MQ side.
    assertEquals(null, get("Q.IN1", 0));
  }

  @Test
  public void refusedMessagesGoToTheExceptionQueues() throws Exception
  {
    sql("select dbms_aqadm.create_queue_table('MGWUSER.BASIC_QT', 'SYS.MGW_BASIC_MSG_T')");
    sql("select dbms_aqadm.create_queue('MGWUSER.BASICQ', 'BASIC_QT')");
    // BASIC_EXQ is created with queue_type 1 to serve as the outbound job's exception queue.
    sql("select dbms_aqadm.create_queue('MGWUSER.BASIC_EXQ', 'BASIC_QT', queue_type => 1)");
    sql("select dbms_aqadm.create_queue_table('MGWUSER.RAW_QT', 'RAW')");
    sql("select dbms_aqadm.create_queue('MGWUSER.RAWQ', 'RAW_QT')");
    sql("insert into sys.mgw$_foreign_queues (name, link_name, provider_queue, domain) values ('Q_EXQ', 'MQLINK', 'Q.EXQ', 1)");
    job("OUT1", true, "MGWUSER.BASICQ", "Q.OUT", "MGWUSER.BASIC_EXQ");
    job("IN1", false, "MGWUSER.RAWQ", "Q.IN", "Q_EXQ@MQLINK");
    // MQ refuses priority -5 (2050); a RAW queue refuses a text body (725)
    sql("select mgw_aq.enqueue_basic('MGWUSER.BASICQ', 'bad', null, array[mgw_aq.nv('MGW_MQ_priority', '-5', 6)])");
    sql("select mgw_aq.enqueue_basic('MGWUSER.BASICQ', 'good')");
    // the text comes from a plain JMS client of the broker: no MQMD properties
    try (javax.jms.Connection c = new ActiveMQConnectionFactory("tcp://localhost:" + broker.port).createConnection())
    {
      javax.jms.Session session = c.createSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
      session.createProducer(session.createQueue("Q.IN")).send(session.createTextMessage("not raw"));
    }
    // A bytes body is accepted by the RAW queue, so IN1 both propagates a message and moves one to
    // its exception queue.
    put("Q.IN", bytes(7));

    agent.start();
    // Reads the four characters of good.
    assertEquals("good", get("Q.OUT").readStringOfByteLength(4));
    MQMessage refused = get("Q.EXQ");
    assertEquals("not raw", refused.readStringOfByteLength(refused.getDataLength()));
    await("bad", "select string_agg(text, ',') from mgw_aq.browse('MGWUSER.BASIC_EXQ')");
    await("\\x07", "select raw::text from mgw_aq.browse('MGWUSER.RAWQ')");
    // Each job ends with one propagated message and one moved to its exception queue, listed by
    // subscriber id.
    await("IN1 1 1,OUT1 1 1", "select string_agg(subscriber_id || ' ' || curr_prop_msgs || ' ' || curr_exq_msgs, ','"
        + " order by subscriber_id) from sys.mgw$_subscribers");
    assertEquals(0L, sql("select count(*) from mgw_aq.browse('MGWUSER.BASICQ')"));
    assertEquals(null, get("Q.IN", 0));
  }

  @Test
  public void jobsFailWhileTheBrokerIsDownAndRunWhenItIsBack() throws Exception
  {
    basicAndRawQueues();
    job("OUT1", true, "MGWUSER.BASICQ", "Q.OUT", null);
    job("IN1", false, "MGWUSER.RAWQ", "Q.IN", null);
    // Lists each job's failure count and error text, with - where there is no error.
    String failures = "select string_agg(subscriber_id || ' ' || num_fails || ' ' || coalesce(err_message, '-'), ','"
                      + " order by subscriber_id) from sys.mgw$_subscribers";

    // down at the start: the outbound job retries; the inbound one, with no source queue, gives up
    // (num_fails 16) until it is reset (action 17)
    sql("select mgw_aq.enqueue_basic('MGWUSER.BASICQ', 'a')");
    // The broker is down before the agent starts, so both jobs fail to initialize with errorcode
    // 435.
    broker.stop();
    agent.start();
    await("2", "select count(*) from sys.mgw$_subscribers where err_message like '%errorcode = 435'");
    broker.start();
    // After the broker returns, the outbound job's retry delivers a without any reset.
    assertEquals("a", get("Q.OUT").readStringOfByteLength(1));
    assertEquals(16, sql("select num_fails from sys.mgw$_subscribers where subscriber_id = 'IN1'"));
    sendConfigChange(17, "IN1");
    put("Q.IN", bytes(1));
    await("\\x01", "select string_agg(raw::text, ',') from mgw_aq.browse('MGWUSER.RAWQ')");
    // Both jobs are back to 0 failures and no error.
    await("IN1 0 -,OUT1 0 -", failures);

    // down while the jobs run: both fail, and both run again when it is back
    broker.stop();
    // Enqueued while the broker is down, so the outbound job fails when it tries to send it.
    sql("select mgw_aq.enqueue_basic('MGWUSER.BASICQ', 'b')");
    await("2", "select count(*) from sys.mgw$_subscribers where num_fails > 0 and err_message is not null");
    broker.start();
    put("Q.IN", bytes(2));
    assertEquals("b", get("Q.OUT").readStringOfByteLength(1));
    await("\\x01,\\x02", "select string_agg(raw::text, ',') from mgw_aq.browse('MGWUSER.RAWQ')");
    // Both jobs recover on their own and clear their failures.
    await("IN1 0 -,OUT1 0 -", failures);
  }

  @Test
  public void theMqQueueDepthDrivesPolling() throws Exception
  {
    sql("select dbms_aqadm.create_queue_table('MGWUSER.RAW_QT', 'RAW')");
    sql("select dbms_aqadm.create_queue('MGWUSER.RAWQ', 'RAW_QT')");
    job("IN1", false, "MGWUSER.RAWQ", "Q.IN", null);
    // Log level 1 makes the polling thread log its message counts, which the test waits on.
    agent.start("-logLevel", "1");
    agent.awaitLog("Polling thread: IN1 new msgCount = 0");
    MQQueueManager qm = qmgr();
    MQQueue q = qm.accessQueue("Q.IN", 0x10, null, null, null);
    MQPutMessageOptions syncpoint = new MQPutMessageOptions();
    // These puts stay uncommitted until qm.commit, so the polling thread still sees depth 0.
    syncpoint.options = 2;
    for (int i = 1; i <= 3; i++)
      q.put(bytes(i), syncpoint);
    Thread.sleep(1500);          // polls see depth 0 until the commit
    // No dequeue may start while the puts are uncommitted.
    assertFalse(agent.log().contains("entering deqMessages for job IN1"));
    qm.commit();
    qm.disconnect();
    agent.awaitLog("Polling thread: IN1 new msgCount = 3");
    await("3", "select count(*) from mgw_aq.browse('MGWUSER.RAWQ')");
    // The first dequeue takes all three messages in one batch.
    assertTrue(agent.log().contains("for job IN1 with seqno 0 deqMsgCount = 3"));
  }

  @Test
  public void mqLogQueuesLetAKilledAgentRecoverWithoutLossOrDuplicate() throws Exception
  {
    sql("select mgw_setup.create_gateway('DEFAULT_AGENT', '1', 2, 64, 2)");
    basicAndRawQueues();
    job("OUT1", true, "MGWUSER.BASICQ", "Q.OUT", null);
    job("IN1", false, "MGWUSER.RAWQ", "Q.IN", null);
    // Every job gets a batch size of 10, so a batch open at the kill holds 10 messages.
    sql("update sys.mgw$_subscribers set options = array[('MSGBATCHSIZE', '10')::sys.mgw_property]");
    int n = 200;
    // count(...) forces one enqueue per row of generate_series, giving m1 to m200.
    sql("select count(mgw_aq.enqueue_basic('MGWUSER.BASICQ', 'm' || i)) from generate_series(1, ?) i", n);
    MQMessage[] in = new MQMessage[n];
    for (int i = 0; i < n; i++)
      in[i] = bytes(i >> 8, i & 255);
    put("Q.IN", in);

    child = childAgent();
    // A separate database connection whose open transaction holds the row locks until the
    // rollback.
    try (Connection locks = AgentHarness.db())
    {
      // Hold the AQ log records that the jobs remove next, as soon as each has one, so that each
      // stops mid-batch (and keeps its worker): IN1, which has taken a batch from MQ, written its
      // DEQ log on MGW.ILOG and enqueued the batch on AQ, but cannot replace its ENQ log; and
      // OUT1, which has put its batch on MQ with its ENQ log on MGW.OLOG, but cannot remove its
      // DEQ log nor commit its AQ source, so that batch is both on Q.OUT and on its source.
      locks.setAutoCommit(false);
      long end = System.currentTimeMillis() + 60000;
      boolean in1 = false, out1 = false;
      // Keeps locking until IN1 has a locked log record and MGW.ILOG is non-empty, and OUT1 has
      // one and Q.OUT plus BASICQ hold n + 10 messages, i.e. 210 for n = 200, meaning one batch of
      // 10 sits in both places.
      while (!(in1 && depth("MGW.ILOG") > 0)
             || !(out1 && depth("Q.OUT") + (Long)sql("select count(*) from mgw_aq.browse('MGWUSER.BASICQ')") == n + 10))
      {
        // |= keeps a flag set once a lock was taken; locks from earlier passes stay held in the
        // same transaction.
        in1 |= lockLogRecords(locks, "MGW_RECV_LOG") > 0;
        out1 |= lockLogRecords(locks, "MGW_SEND_LOG") > 0;
        assertTrue(System.currentTimeMillis() < end, "IN1 or OUT1 did not stop mid-batch");
      }
      // The child is killed while the locks are still held; only then are they released.
      child.destroyForcibly().waitFor();
      locks.rollback();
    }
    // The kill left exactly one AQ send log record and one record on MGW.ILOG for recovery to work
    // from.
    assertEquals(1L, sql("select count(*) from mgw_aq.browse('SYS.MGW_SEND_LOG')"));
    assertEquals(1, depth("MGW.ILOG"));

    child = childAgent();
    await("0", "select count(*) from mgw_aq.browse('MGWUSER.BASICQ')");
    await(String.valueOf(n), "select count(distinct raw) from mgw_aq.browse('MGWUSER.RAWQ')");
    sendNotification(NOTIFY, 1, "sdmode", "0");
    // The child must exit with code 0 after the shutdown notification.
    assertEquals(0, child.waitFor());
    assertEquals(n, (long)(Long)sql("select count(*) from mgw_aq.browse('MGWUSER.RAWQ')"));
    assertEquals(0, depth("Q.IN"));
    List<String> out = drain("Q.OUT");
    assertEquals(n, out.size());
    // Q.OUT holds n messages with n distinct bodies, so the batch left on both sides was not
    // delivered twice.
    assertEquals(n, new HashSet<>(out).size());
    // between batches a job keeps one ENQ log on the target side and no DEQ log on the source side
    assertEquals(1, depth("MGW.OLOG"));
    assertEquals(0, depth("MGW.ILOG"));
    assertEquals(1L, sql("select count(*) from mgw_aq.browse('SYS.MGW_RECV_LOG')"));
    assertEquals(0L, sql("select count(*) from mgw_aq.browse('SYS.MGW_SEND_LOG')"));
  }
}
