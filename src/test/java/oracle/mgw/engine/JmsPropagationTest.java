/*
 * Runs the message gateway agent's JMS propagation jobs end to end against one embedded broker.
 * Each test writes the setup rows with sql(...): queue tables, a link in sys.mgw$_links, foreign
 * queues, and a subscriber plus schedule per job. It then starts the agent, sends messages through
 * the JMS session opened in setUp, and checks what arrives on the other side and what the agent
 * writes back into sys.mgw$_subscribers and its log. setUp must run first, because every helper
 * uses its session and broker.port. Each test ends with stopAgent, which asks for a clean shutdown
 * and expects exit code 0.
 */
package oracle.mgw.engine;

import static oracle.mgw.engine.AgentHarness.await;
import static oracle.mgw.engine.AgentHarness.sendNotification;
import static oracle.mgw.engine.AgentHarness.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.InvalidDestinationException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;
import javax.jms.Topic;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQMessage;
import org.apache.activemq.command.ConsumerInfo;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs for JMS subscribers (subscriber flags bit 0): AQ JMS queues and topics (the oracle.jms
 * stand-in) to and from MQ JMS queues and topics (com.ibm.mq.jms) and AQ-foreign JMS links, all on
 * one embedded broker, driven as a user drives them: rows with psql, messages with a JMS client.
 */
public class JmsPropagationTest
{
  /**
   * Queue that stopAgent sends the shutdown notification to.
   */
  static final String NOTIFY = "SYS.Mgw_Notify_Queue";
  /**
   * Tests poll this with await until it reads 4 before they send any message.
   */
  static final String STATUS = "select agent_status from sys.mgw$_gateway where agent_name = 'DEFAULT_AGENT'";

  /**
   * Each test instance gets its own broker and agent harness, so no state carries over between
   * tests.
   */
  BrokerHarness broker = new BrokerHarness();
  AgentHarness agent = new AgentHarness();
  Connection jms;
  Session session;

  @BeforeEach
  public void setUp() throws Exception
  {
    // The broker must be up before the connection factory below, which reads broker.port.
    broker.start();
    AgentHarness.loadDatabase();
    sql("select mgw_setup.create_gateway('DEFAULT_AGENT', '1')");
    sql("select dbms_aqadm.create_queue_table('MGWUSER.JMS_QT', 'SYS.AQ$_JMS_MESSAGE')");
    // multiple_consumers makes this table hold the AQ topics that the topic tests create.
    sql("select dbms_aqadm.create_queue_table('MGWUSER.JMS_TOPIC_QT', 'SYS.AQ$_JMS_MESSAGE',"
        + " multiple_consumers => true)");
    ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("tcp://localhost:" + broker.port);
    // JMS needs a client ID on the connection before createDurableSubscriber can be used in the
    // topic test.
    factory.setClientID("TEST_CLIENT");
    jms = factory.createConnection();
    jms.start();
    // The session is not transacted and uses auto-acknowledge, so each receive acknowledges its
    // message at once.
    session = jms.createSession(false, Session.AUTO_ACKNOWLEDGE);
  }

  @AfterEach
  public void tearDown() throws Exception
  {
    // The agent is stopped before the JMS connection and the broker that it connects to.
    agent.stopIfRunning();
    jms.close();
    broker.stop();
  }

  /** An MQ JMS link (interface_type 8 queue, 9 topic) on the broker, with its log queues. */
  void mqJmsLink(String name, int interfaceType, String logPrefix) throws Exception
  {
    // Parameters bind in order. The port is broker.port, so the link reaches the embedded broker,
    // and the log queues are logPrefix.ILOG and logPrefix.OLOG. For example, prefix MGW gives
    // MGW.ILOG and MGW.OLOG, and the recovery test counts records on MGW.OLOG.
    sql("insert into sys.mgw$_links (link_name, agent_name, link_type, queue_manager, hostname, port, channel,"
        + " interface_type, max_connections, inbound_log_queue, outbound_log_queue)"
        + " values (?, 'DEFAULT_AGENT', 1, 'QM1', 'localhost', ?, 'CH1', ?, 1, ?, ?)",
        name, broker.port, interfaceType, logPrefix + ".ILOG", logPrefix + ".OLOG");
  }

  void foreignQueue(String name, String link, String providerQueue, int domain) throws Exception
  {
    // The tests pass domain 1 with queue links and 2 with the topic link.
    sql("insert into sys.mgw$_foreign_queues (name, link_name, provider_queue, domain) values (?, ?, ?, ?)",
        name, link, providerQueue, domain);
  }

  /** A JMS subscriber (flags 1) and its schedule, with one option or none. */
  void jmsJob(String id, String link, int propType, String source, String destination, String exceptionQueue,
              String... option) throws Exception
  {
    // The varargs option is bound as varchar[]. A name/value pair such as MSGBATCHSIZE, 10 yields
    // one mgw_property. An empty option makes o[1] null, so the where clause drops the row and
    // options becomes an empty array.
    sql("insert into sys.mgw$_subscribers (subscriber_id, link_name, prop_type, queue_name, destination, flags,"
        + " exception_queue, options) values (?, ?, ?, ?, ?, 1, ?, array(select (o[1], o[2])::sys.mgw_property"
        + " from (select ?::varchar[] as o) x where o[1] is not null))",
        id, link, propType, source, destination, exceptionQueue, option);
    // Each job gets a schedule with the same id, link, type and endpoints, with latency 1.
    sql("insert into sys.mgw$_schedules (schedule_id, link_name, prop_type, source, destination, latency)"
        + " values (?, ?, ?, ?, ?, 1)", id, link, propType, source, destination);
  }

  void stopAgent() throws Exception
  {
    // Notification type 1 with sdmode 0 requests shutdown; the agent must then exit with code 0.
    sendNotification(NOTIFY, 1, "sdmode", "0");
    assertEquals(0, agent.exitCode());
  }

  /** One message of each JMS type, with a property, priority, correlation id and type. */
  void sendEveryType(Destination to) throws Exception
  {
    // Every message is persistent with time-to-live 0, and its priority is 2 + i: text 2, bytes 3,
    // map 4, stream 5, object 6.
    MessageProducer producer = session.createProducer(to);
    TextMessage text = session.createTextMessage("text body");
    BytesMessage bytes = session.createBytesMessage();
    bytes.writeBytes(new byte[] { 1, 2, 3 });
    MapMessage map = session.createMapMessage();
    map.setString("key", "value");
    map.setInt("count", 7);
    StreamMessage stream = session.createStreamMessage();
    stream.writeString("first");
    stream.writeLong(42L);
    ObjectMessage object = session.createObjectMessage(Integer.valueOf(99));
    Message[] messages = { text, bytes, map, stream, object };
    for (int i = 0; i < messages.length; i++)
    {
      messages[i].setStringProperty("color", "red" + i);
      messages[i].setJMSCorrelationID("corr" + i);
      messages[i].setJMSType("type" + i);
      producer.send(messages[i], DeliveryMode.PERSISTENT, 2 + i, 0);
    }
    producer.close();
  }

  void checkEveryType(Destination from) throws Exception
  {
    MessageConsumer consumer = session.createConsumer(from);
    // Receives expect the send order of sendEveryType; a message of another type in this position
    // fails the cast with ClassCastException.
    TextMessage text = (TextMessage)receive(consumer);
    assertEquals("text body", text.getText());
    BytesMessage bytes = (BytesMessage)receive(consumer);
    // getBodyLength returns a long, so it is cast to size the array; the body here is three bytes.
    byte[] body = new byte[(int)bytes.getBodyLength()];
    bytes.readBytes(body);
    assertEquals("[1, 2, 3]", Arrays.toString(body));
    MapMessage map = (MapMessage)receive(consumer);
    assertEquals("value/7", map.getString("key") + "/" + map.getInt("count"));
    StreamMessage stream = (StreamMessage)receive(consumer);
    assertEquals("first/42", stream.readString() + "/" + stream.readLong());
    ObjectMessage object = (ObjectMessage)receive(consumer);
    // The object body is compared as an Integer, so 99 must survive the trip unchanged.
    assertEquals(99, object.getObject());
    Message[] messages = { text, bytes, map, stream, object };
    for (int i = 0; i < messages.length; i++)
    {
      Message m = messages[i];
      // All four header values are joined into one string so a mismatch shows them together; for i
      // = 0 the expected value is red0/corr0/type0/2.
      assertEquals("red" + i + "/corr" + i + "/type" + i + "/" + (2 + i),
                   m.getStringProperty("color") + "/" + m.getJMSCorrelationID() + "/" + m.getJMSType() + "/"
                   + m.getJMSPriority());
    }
    consumer.close();
  }

  static Message receive(MessageConsumer consumer) throws Exception
  {
    // Waits at most 30 s and fails the test instead of returning null.
    Message m = consumer.receive(30000);
    assertNotNull(m, "no message within 30 s");
    return m;
  }

  List<Message> browse(String queue) throws Exception
  {
    // A browser does not remove messages; Collections.list copies the enumeration at once, so
    // later checks see a snapshot.
    return Collections.list((Enumeration<Message>)session.createBrowser(session.createQueue(queue)).getEnumeration());
  }

  @Test
  public void queuesBothWaysKeepEveryMessageType() throws Exception
  {
    sql("select dbms_aqadm.create_queue('MGWUSER.JSRCQ', 'JMS_QT')");
    sql("select dbms_aqadm.create_queue('MGWUSER.JDSTQ', 'JMS_QT')");
    // Interface type 8 makes this a queue link; the log prefix MGW names its log queues.
    mqJmsLink("MQJLINK", 8, "MGW");
    foreignQueue("DESTQ", "MQJLINK", "Q.OUT", 1);
    foreignQueue("SRCQ", "MQJLINK", "Q.IN", 1);
    // prop_type 1 runs from an AQ source to a foreign destination (JOB_OUT), and 2 runs the other
    // way (JOB_IN).
    jmsJob("JOB_OUT", "MQJLINK", 1, "MGWUSER.JSRCQ", "DESTQ@MQJLINK", null);
    jmsJob("JOB_IN", "MQJLINK", 2, "SRCQ@MQJLINK", "MGWUSER.JDSTQ", null);
    // the AQ JMS link finds the queue and its payload type in the database
    sql("select dbms_aqadm.create_queue_table('MGWUSER.RAW_QT', 'RAW')");
    sql("select dbms_aqadm.create_queue('MGWUSER.RAWQ', 'RAW_QT')");
    jmsJob("JOB_RAW", "MQJLINK", 1, "MGWUSER.RAWQ", "DESTQ@MQJLINK", null);
    // MGWUSER.NOSUCHQ is never created.
    jmsJob("JOB_NONE", "MQJLINK", 1, "MGWUSER.NOSUCHQ", "DESTQ@MQJLINK", null);

    agent.start();
    // Messages are sent only once the agent status reads 4, so the jobs are set up before anything
    // arrives.
    await("4", STATUS);
    sendEveryType(session.createQueue("MGWUSER.JSRCQ"));
    sendEveryType(session.createQueue("Q.IN"));
    checkEveryType(session.createQueue("Q.OUT"));
    checkEveryType(session.createQueue("MGWUSER.JDSTQ"));
    // 5 is the number of messages sendEveryType sends, so each direction must count them all.
    await("5", "select curr_prop_msgs from sys.mgw$_subscribers where subscriber_id = 'JOB_OUT'");
    await("5", "select curr_prop_msgs from sys.mgw$_subscribers where subscriber_id = 'JOB_IN'");
    // a source that is missing or not of a JMS payload type disables its job at once
    await("16/16", "select string_agg(num_fails::text, '/') from sys.mgw$_subscribers"
          + " where subscriber_id in ('JOB_RAW', 'JOB_NONE')");
    // The log lines pin the reason for each disabled job: RAW payload for one, missing queue for
    // the other.
    agent.awaitLog("[720]  Payload type RAW of queue MGWUSER.RAWQ is not supported.");
    agent.awaitLog("[221]  Cannot open AQ queue MGWUSER.NOSUCHQ.");
    stopAgent();
  }

  /** Waits for a durable subscriber of this name on the topic (the broker's consumer advisory). */
  void awaitDurableSubscriber(MessageConsumer advisories, String name) throws Exception
  {
    // Loops until an advisory names the subscription. Each receive waits at most 30 s and fails
    // the test otherwise, so the loop ends either by returning or by an assertion failure.
    for (Message m = receive(advisories); ; m = receive(advisories))
    {
      // Consumer advisories carry a ConsumerInfo; other data structures, and consumers with
      // another subscription name, are skipped.
      Object info = ((ActiveMQMessage)m).getDataStructure();
      if (info instanceof ConsumerInfo && name.equals(((ConsumerInfo)info).getSubscriptionName()))
        return;
    }
  }

  MessageConsumer advisories(String topic) throws Exception
  {
    // The broker publishes consumer changes for a topic on this advisory topic name.
    return session.createConsumer(session.createTopic("ActiveMQ.Advisory.Consumer.Topic." + topic));
  }

  @Test
  public void topicsBothWaysThroughDurableSubscribers() throws Exception
  {
    sql("select dbms_aqadm.create_queue('MGWUSER.JSRCT', 'JMS_TOPIC_QT')");
    sql("select dbms_aqadm.create_queue('MGWUSER.JDSTT', 'JMS_TOPIC_QT')");
    mqJmsLink("MQJTLINK", 9, "MGW.T");
    foreignQueue("DESTT", "MQJTLINK", "T.OUT", 2);
    foreignQueue("SRCT", "MQJTLINK", "T.IN", 2);
    jmsJob("JOB_TOUT", "MQJTLINK", 1, "MGWUSER.JSRCT", "DESTT@MQJTLINK", null);
    jmsJob("JOB_TIN", "MQJTLINK", 2, "SRCT@MQJTLINK", "MGWUSER.JDSTT", null);
    Topic aqOut = session.createTopic("MGWUSER.JDSTT");
    session.createDurableSubscriber(aqOut, "READER").close();
    // Attached before the agent starts, so it is already listening when the agent publishes to
    // T.OUT.
    MessageConsumer mqOut = session.createConsumer(session.createTopic("T.OUT"));
    // The advisory consumers must exist before agent.start, or they would miss the agent's
    // subscriptions.
    MessageConsumer aqAdvisories = advisories("MGWUSER.JSRCT");
    MessageConsumer mqAdvisories = advisories("T.IN");

    agent.start();
    // Publishing before the agent's durable subscriptions (MGW_ plus the job id) exist would leave
    // those topic messages without a subscriber.
    awaitDurableSubscriber(aqAdvisories, "MGW_JOB_TOUT");
    awaitDurableSubscriber(mqAdvisories, "MGW_JOB_TIN");
    // A producer with no destination, so each send names its own topic.
    MessageProducer producer = session.createProducer(null);
    producer.send(session.createTopic("MGWUSER.JSRCT"), session.createTextMessage("to MQ"));
    producer.send(session.createTopic("T.IN"), session.createTextMessage("to AQ"));
    assertEquals("to MQ", ((TextMessage)receive(mqOut)).getText());
    assertEquals("to AQ", ((TextMessage)receive(session.createDurableSubscriber(aqOut, "READER"))).getText());
    await("1", "select curr_prop_msgs from sys.mgw$_subscribers where subscriber_id = 'JOB_TOUT'");
    await("1", "select curr_prop_msgs from sys.mgw$_subscribers where subscriber_id = 'JOB_TIN'");
    // removing the job removes its durable subscriber
    sql("select mgw_setup.send_notification('SYS.Mgw_Config_Queue', 16, guid) from sys.mgw$_subscribers"
        + " where subscriber_id = 'JOB_TOUT'");
    await("0", "select count(*) from sys.mgw$_subscribers where subscriber_id = 'JOB_TOUT'");
    stopAgent();
    // The agent has stopped, so its client ID MGW_JMS_CLIENT is free for this connection.
    Connection agentClient = new ActiveMQConnectionFactory("tcp://localhost:" + broker.port).createConnection();
    agentClient.setClientID("MGW_JMS_CLIENT");
    Session s = agentClient.createSession(false, Session.AUTO_ACKNOWLEDGE);
    // unsubscribe throws InvalidDestinationException because the durable subscription MGW_JOB_TOUT
    // no longer exists.
    assertThrows(InvalidDestinationException.class, () -> s.unsubscribe("MGW_JOB_TOUT"));
    agentClient.close();
  }

  TextMessage text(String body, boolean bad) throws Exception
  {
    TextMessage m = session.createTextMessage(body);
    if (bad)
      m.setBooleanProperty("MGW_BAD_DEST_MSG", true);
    return m;
  }

  List<String> texts(List<Message> messages) throws Exception
  {
    List<String> texts = new ArrayList<String>();
    for (Message m : messages)
      texts.add(((TextMessage)m).getText());
    return texts;
  }

  @Test
  public void badMessagesMoveToExceptionQueues() throws Exception
  {
    sql("select dbms_aqadm.create_queue('MGWUSER.JSRCQ', 'JMS_QT')");
    sql("select dbms_aqadm.create_queue('MGWUSER.JDSTQ', 'JMS_QT')");
    sql("select dbms_aqadm.create_queue('MGWUSER.JNOEXQ', 'JMS_QT')");
    sql("select dbms_aqadm.create_queue('MGWUSER.JEXQ', 'JMS_QT')");
    sql("select dbms_aqadm.create_queue('MGWUSER.JSRCT', 'JMS_TOPIC_QT')");
    mqJmsLink("MQJLINK", 8, "MGW");
    foreignQueue("DESTQ", "MQJLINK", "Q.OUT", 1);
    foreignQueue("DEST2", "MQJLINK", "Q.OUT2", 1);
    foreignQueue("SRCQ", "MQJLINK", "Q.IN", 1);
    foreignQueue("EXQ", "MQJLINK", "Q.EXQ", 1);
    // TEST_BAD_MESSAGES: a message with property MGW_BAD_DEST_MSG fails to send (the code's test hook)
    String[] bad = { "TEST_BAD_MESSAGES", "TRUE" };
    // Outbound from an AQ queue with an AQ exception queue; JOB_TEXQ reads a topic, JOB_INEXQ is
    // inbound with a foreign exception queue, and JOB_NOEXQ has none.
    jmsJob("JOB_EXQ", "MQJLINK", 1, "MGWUSER.JSRCQ", "DESTQ@MQJLINK", "MGWUSER.JEXQ", bad);
    jmsJob("JOB_TEXQ", "MQJLINK", 1, "MGWUSER.JSRCT", "DESTQ@MQJLINK", "MGWUSER.JEXQ", bad);
    jmsJob("JOB_INEXQ", "MQJLINK", 2, "SRCQ@MQJLINK", "MGWUSER.JDSTQ", "EXQ@MQJLINK", bad);
    jmsJob("JOB_NOEXQ", "MQJLINK", 1, "MGWUSER.JNOEXQ", "DEST2@MQJLINK", null, bad);
    MessageConsumer advisories = advisories("MGWUSER.JSRCT");

    agent.start();
    // bad2 is published only after the job's durable subscription exists, so the topic message
    // reaches it.
    awaitDurableSubscriber(advisories, "MGW_JOB_TEXQ");
    MessageProducer producer = session.createProducer(null);
    producer.send(session.createQueue("MGWUSER.JSRCQ"), text("ok1", false));
    producer.send(session.createQueue("MGWUSER.JSRCQ"), text("bad1", true));
    producer.send(session.createQueue("MGWUSER.JSRCQ"), text("ok2", false));
    producer.send(session.createTopic("MGWUSER.JSRCT"), text("bad2", true));
    producer.send(session.createQueue("Q.IN"), text("ok3", false));
    producer.send(session.createQueue("Q.IN"), text("bad3", true));
    producer.send(session.createQueue("MGWUSER.JNOEXQ"), text("bad4", true));
    // Yields propagated/moved-to-exception-queue counts for one job.
    String stats = "select curr_prop_msgs || '/' || curr_exq_msgs from sys.mgw$_subscribers where subscriber_id = ?";
    // JOB_EXQ moves ok1 and ok2 and sends bad1 to MGWUSER.JEXQ, giving 2/1. JOB_TEXQ only gets
    // bad2 (0/1), and JOB_INEXQ gets ok3 and bad3 (1/1).
    await("2/1", stats, "JOB_EXQ");
    await("0/1", stats, "JOB_TEXQ");
    await("1/1", stats, "JOB_INEXQ");
    // without an exception queue the job fails and the message stays
    await("Testing Exception: bad destination message",
          "select err_message from sys.mgw$_subscribers where subscriber_id = 'JOB_NOEXQ'");
    stopAgent();
    // Order is kept: ok1 before ok2, even though bad1 came between them.
    assertEquals(Arrays.asList("ok1", "ok2"), texts(browse("Q.OUT")));
    // Compared as sets because bad1 and bad2 come from two jobs with no fixed order between them.
    assertEquals(new HashSet<String>(Arrays.asList("bad1", "bad2")),
                 new HashSet<String>(texts(browse("MGWUSER.JEXQ"))));
    assertEquals(Arrays.asList("ok3"), texts(browse("MGWUSER.JDSTQ")));
    assertEquals(Arrays.asList("bad3"), texts(browse("Q.EXQ")));
    assertEquals(Arrays.asList("bad4"), texts(browse("MGWUSER.JNOEXQ")));
    // Q.OUT2 stays empty because bad4 never leaves its source.
    assertEquals(0, browse("Q.OUT2").size());
    // a rolled-back batch is back in its queue at once, so recovery finds every message it moves
    assertFalse(agent.log().contains("[415]"), agent.log());
  }

  /** The agent as a user starts it, in a JVM of its own. */
  Process startAgentProcess(File log) throws Exception
  {
    // A separate JVM with the test classpath, told the broker URL by system property, connecting
    // to the harness database as user mgw and logging to the given file.
    ProcessBuilder pb = new ProcessBuilder(
      new File(System.getProperty("java.home"), "bin/java").getPath(),
      "-Doracle.jms.standin.broker=tcp://localhost:" + broker.port, "-cp", System.getProperty("java.class.path"),
      "oracle.mgw.engine.Agent", "-database", "localhost:5432/" + AgentHarness.DATABASE, "-username", "mgw",
      "-password", "mgw", "-connType", "thin", "-agentName", "DEFAULT_AGENT", "-jobid", "1", "-logFile", log.getPath());
    return pb.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
  }

  /** The JMS log records of a job on a log queue: BytesMessages with the job's GUID. */
  int logRecords(String queue, String jobGuid) throws Exception
  {
    // Fails if any message on the queue is not a BytesMessage, then counts those whose
    // MGW_PROP_JOBID equals the job's hex guid.
    int n = 0;
    for (Message m : browse(queue))
    {
      assertTrue(m instanceof BytesMessage, queue + " holds " + m);
      if (jobGuid.equals(m.getStringProperty("MGW_PROP_JOBID")))
        n++;
    }
    return n;
  }

  @Test
  public void logQueuesRecoverAKilledAgentWithoutLossOrDuplicate() throws Exception
  {
    sql("select dbms_aqadm.create_queue('MGWUSER.JSRCQ', 'JMS_QT')");
    mqJmsLink("MQJLINK", 8, "MGW");
    foreignQueue("DESTQ", "MQJLINK", "Q.OUT", 1);
    jmsJob("JOB1", "MQJLINK", 1, "MGWUSER.JSRCQ", "DESTQ@MQJLINK", null, "MSGBATCHSIZE", "10");
    // The hex text of the guid, which logRecords compares with each record's MGW_PROP_JOBID.
    String guid = (String)sql("select encode(guid, 'hex') from sys.mgw$_subscribers");
    File log = File.createTempFile("mgw", ".log");
    log.deleteOnExit();

    MessageProducer producer = session.createProducer(session.createQueue("MGWUSER.JSRCQ"));
    // All 300 messages are queued before the agent starts, so it works through them in batches of
    // 10.
    for (int i = 0; i < 300; i++)
      producer.send(session.createTextMessage("m" + i));
    Process process = startAgentProcess(log);
    // kill it in the middle of its batches, at best while one is open: its dequeue log record is
    // on SYS.MGW_JMS_SEND_LOG
    long end = System.currentTimeMillis() + 60000;
    // Polls every 5 ms until the job has a send log record, Q.OUT has any message, or 60 s pass.
    while (logRecords("SYS.MGW_JMS_SEND_LOG", guid) == 0 && browse("Q.OUT").isEmpty()
           && System.currentTimeMillis() < end)
      Thread.sleep(5);
    // The forced kill skips any shutdown, so recovery has to rely on the log queues.
    process.destroyForcibly().waitFor();
    int delivered = browse("Q.OUT").size();
    // At least one message must still be undelivered, or the kill did not interrupt propagation.
    assertTrue(delivered < 300, "delivered all " + delivered + " before the kill");
    assertEquals(1, logRecords("MGW.OLOG", guid));

    // The restarted agent runs in-thread; the loop checks every 100 ms and fails after 30 s if the
    // source still holds messages.
    agent.start();
    for (end = System.currentTimeMillis() + 30000; browse("MGWUSER.JSRCQ").size() > 0; Thread.sleep(100))
      assertTrue(System.currentTimeMillis() < end, "source not emptied after the restart");
    stopAgent();
    List<Message> out = browse("Q.OUT");
    // 300 messages with 300 distinct texts means nothing was lost or delivered twice.
    assertEquals(300, out.size());
    assertEquals(300, new HashSet<String>(texts(out)).size());
    assertEquals(0, browse("MGWUSER.JSRCQ").size());
    // After recovery the job has no send log record left, and still one record on MGW.OLOG.
    assertEquals(0, logRecords("SYS.MGW_JMS_SEND_LOG", guid));
    assertEquals(1, logRecords("MGW.OLOG", guid));
  }

  @Test
  public void aqForeignJmsLinkJoinsTwoAqJmsQueues() throws Exception
  {
    // The link's log queues use the JMS bytes message type, matching the BytesMessage check in
    // logRecords.
    sql("select dbms_aqadm.create_queue_table('MGWUSER.JMS_LOG_QT', 'SYS.AQ$_JMS_BYTES_MESSAGE')");
    sql("select dbms_aqadm.create_queue('MGWUSER.FILOG', 'JMS_LOG_QT')");
    sql("select dbms_aqadm.create_queue('MGWUSER.FOLOG', 'JMS_LOG_QT')");
    sql("select dbms_aqadm.create_queue('MGWUSER.JSRCQ', 'JMS_QT')");
    sql("select dbms_aqadm.create_queue('MGWUSER.FDSTQ', 'JMS_QT')");
    // AQ_FOREIGN_MSGLINK turns this link's foreign side into AQ, and AQ_DATABASE is bound to the
    // same database, so both ends of the job live there. The port 0 and channel are not used to
    // reach the broker here.
    sql("insert into sys.mgw$_links (link_name, agent_name, link_type, queue_manager, hostname, port, channel,"
        + " max_connections, username, password, inbound_log_queue, outbound_log_queue, options)"
        + " values ('AQFLINK', 'DEFAULT_AGENT', 1, 'QM1', 'localhost', 0, 'CH1', 1, 'mgw', convert_to('mgw', 'UTF8'),"
        + " 'MGWUSER.FILOG', 'MGWUSER.FOLOG', array[('AQ_FOREIGN_MSGLINK', 'TRUE'), ('AQ_DATABASE', ?),"
        + " ('AQ_DBCONN_TYPE', 'thin'), ('AQ_LINK_TYPE', 'jms')]::sys.mgw_property[])",
        "localhost:5432/" + AgentHarness.DATABASE);
    // FDEST names the AQ queue MGWUSER.FDSTQ as its provider queue, so the job propagates AQ to AQ
    // through the link.
    foreignQueue("FDEST", "AQFLINK", "MGWUSER.FDSTQ", 1);
    jmsJob("JOB_AQ", "AQFLINK", 1, "MGWUSER.JSRCQ", "FDEST@AQFLINK", null);

    agent.start();
    await("4", STATUS);
    sendEveryType(session.createQueue("MGWUSER.JSRCQ"));
    checkEveryType(session.createQueue("MGWUSER.FDSTQ"));
    // 5 again equals the messages that sendEveryType sends.
    await("5", "select curr_prop_msgs from sys.mgw$_subscribers where subscriber_id = 'JOB_AQ'");
    stopAgent();
  }
}
