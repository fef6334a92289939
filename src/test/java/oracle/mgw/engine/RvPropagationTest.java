/*
 * Runs propagation jobs end to end between AQ queues and RV subjects. Each test writes its link,
 * foreign queues, subscribers and schedules as rows through sql, then starts the agent. It then
 * publishes or listens with an RV transport and checks queue contents, subscriber counters and the
 * agent log. One broker serves the whole class, while gateway, queue tables and agent are set up
 * anew for each test. Configuration rows must exist before start, and listen and publish only work
 * after start, since they use the transport that start opens.
 */
package oracle.mgw.engine;

import static oracle.mgw.engine.AgentHarness.await;
import static oracle.mgw.engine.AgentHarness.sendNotification;
import static oracle.mgw.engine.AgentHarness.sql;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Array;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvDispatcher;
import com.tibco.tibrv.TibrvIPAddr;
import com.tibco.tibrv.TibrvIPPort;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgField;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvXml;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Issue 7: propagation between AQ and TIB/Rendezvous (link type 2) over the Rendezvous stand-in on
 * an embedded broker. The agent is started and configured with SQL as a user does; RV messages are
 * published and read with com.tibco.tibrv, as a user's RV program does.
 * The advisory handler keeps the logger of the first agent of its JVM, as one agent process has one
 * logger, so its test runs first (each test class has its own JVM).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class RvPropagationTest
{
  /**
   * Queue of the shutdown notification that stopAgent sends.
   */
  static final String NOTIFY = "SYS.Mgw_Notify_Queue";
  /**
   * start waits until this query returns 4.
   */
  static final String STATUS = "select agent_status from sys.mgw$_gateway where agent_name = 'DEFAULT_AGENT'";

  /**
   * Static, so one broker started in startBroker serves every test of the class.
   */
  static BrokerHarness broker = new BrokerHarness();
  /**
   * An instance field, so each test gets its own agent.
   */
  AgentHarness agent = new AgentHarness();
  /**
   * Set by start; listen and publish need it, so they must follow start.
   */
  TibrvRvdTransport rv;
  /**
   * Every dispatch queue made by listen, kept so stopAgent can destroy each one.
   */
  List<TibrvQueue> queues = new ArrayList<TibrvQueue>();

  @BeforeAll
  public static void startBroker() throws Exception
  {
    broker.start();
  }

  @AfterAll
  public static void stopBroker() throws Exception
  {
    broker.stop();
  }

  @BeforeEach
  public void gateway() throws Exception
  {
    // The database is loaded before the gateway row and the two queue tables are created on it.
    AgentHarness.loadDatabase();
    sql("select mgw_setup.create_gateway('DEFAULT_AGENT', '1')");
    // Queues for TIB/Rendezvous messages go in TIB_QT and queues for raw payloads in RAW_QT; each
    // test creates its own queues in them.
    sql("select dbms_aqadm.create_queue_table('MGWUSER.TIB_QT', 'SYS.MGW_TIBRV_MSG_T')");
    sql("select dbms_aqadm.create_queue_table('MGWUSER.RAW_QT', 'RAW')");
  }

  /** Shuts the agent down, which closes Tibrv and so the test's transport too. */
  @AfterEach
  public void stopAgent() throws Exception
  {
    // Dispatch queues are destroyed before the agent is told to shut down.
    for (TibrvQueue queue : queues)
      queue.destroy();
    // Removes the log level that start set, so it does not carry into later tests of this JVM.
    System.clearProperty("oracle.mgw.log_level.rv_driver");
    // With no agent log file, the shutdown notice and the exit code check are skipped.
    if (agent.logFile != null)
    {
      // After this notice the agent is expected to exit with code 0.
      sendNotification(NOTIFY, 1, "sdmode", "0");
      assertEquals(0, agent.exitCode());
    }
  }

  /** The link RVLINK to the broker, with link options as name/value pairs. */
  static void link(String... options) throws Exception
  {
    // The first bound value is the daemon tcp:<broker port>, then the options in pairs. For
    // example, link("RV_ADVSUBJECTS", "x") binds three values to one (?, ?) property.
    sql("insert into sys.mgw$_links (link_name, agent_name, link_type, daemon, options)"
        + " values ('RVLINK', 'DEFAULT_AGENT', 2, ?, " + properties(options) + ")",
        prepend("tcp:" + broker.port, options));
  }

  /**
   * A job: foreign queue NAME@RVLINK on an RV subject, subscriber and schedule (latency 1 s) of the
   * same id, between it and an AQ queue; subscriber options as name/value pairs.
   */
  static void job(String id, boolean inbound, String aqQueue, String name, String subject, String... options)
    throws Exception
  {
    // The foreign queue name stands for the RV subject, stored as provider_queue.
    sql("insert into sys.mgw$_foreign_queues (name, link_name, provider_queue) values (?, 'RVLINK', ?)", name, subject);
    // Inbound jobs read the foreign queue NAME@RVLINK and write the AQ queue; outbound jobs do the
    // reverse.
    String src = inbound ? name + "@RVLINK" : aqQueue;
    String dst = inbound ? aqQueue : name + "@RVLINK";
    // Bind order matches the columns: id, prop_type (2 inbound, 1 outbound), source, destination,
    // then option pairs. The nested prepend calls build that order from the innermost call out.
    sql("insert into sys.mgw$_subscribers (subscriber_id, link_name, prop_type, queue_name, destination, options)"
        + " values (?, 'RVLINK', ?, ?, ?, " + properties(options) + ")",
        prepend(id, prepend(inbound ? 2 : 1, prepend(src, prepend(dst, options)))));
    // The schedule uses the subscriber's id and the same source and destination, with latency 1.
    sql("insert into sys.mgw$_schedules (schedule_id, link_name, prop_type, source, destination, latency)"
        + " values (?, 'RVLINK', ?, ?, ?, 1)", id, inbound ? 2 : 1, src, dst);
  }

  static String properties(String... options)
  {
    // Adds one (?, ?) property per name/value pair to an empty array literal. With no options the
    // literal stays empty; four options append two.
    StringBuilder array = new StringBuilder("array[]::sys.mgw_property[]");
    for (int i = 0; i < options.length; i += 2)
      array.append(" || (?, ?)::sys.mgw_property");
    return array.toString();
  }

  static Object[] prepend(Object first, Object[] rest)
  {
    // A copy one longer than rest, with first at index 0 and rest shifted by one.
    Object[] all = new Object[rest.length + 1];
    all[0] = first;
    System.arraycopy(rest, 0, all, 1, rest.length);
    return all;
  }

  /**
   * Starts the agent, waits until the RV listeners of the given inbound jobs exist (RV keeps no
   * message for a later listener), and opens an RV transport to the broker as a user's program does.
   */
  void start(String... inboundJobs) throws Exception
  {
    // Set before agent.start so the agent logs the listener creation lines awaited below.
    System.setProperty("oracle.mgw.log_level.rv_driver", "1");
    agent.start();
    await("4", STATUS);
    // The trailing space keeps a job id from matching a longer id that starts with it.
    for (String job : inboundJobs)
      agent.awaitLog("listener and event queue have been created for subscriber " + job + " ");
    Tibrv.open(2);
    // The transport connects to the broker's daemon address, the same one the link uses.
    rv = new TibrvRvdTransport(null, null, "tcp:" + broker.port);
  }

  /** The messages arriving on a subject, dispatched by a dispatcher thread of their own queue. */
  BlockingQueue<TibrvMsg> listen(String subject) throws Exception
  {
    // Filled by the listener callback on the dispatcher thread and drained by next on the test
    // thread.
    BlockingQueue<TibrvMsg> received = new LinkedBlockingQueue<TibrvMsg>();
    TibrvQueue queue = new TibrvQueue();
    queues.add(queue);
    // The listener's callback only queues the message; tests check it later.
    new TibrvListener(queue, (listener, msg) -> received.add(msg), rv, subject, null);
    // Without a dispatcher thread, events on this queue would never be dispatched and the callback
    // would not run.
    new TibrvDispatcher("listener " + subject, queue);
    return received;
  }

  static TibrvMsg next(BlockingQueue<TibrvMsg> received) throws Exception
  {
    // poll returns null after 30 s, which the assertion turns into a test failure.
    TibrvMsg msg = received.poll(30, TimeUnit.SECONDS);
    assertNotNull(msg, "no RV message within 30 s");
    return msg;
  }

  /** Publishes a message of fields given as name/value pairs, each typed by its value's class. */
  void publish(String subject, Object... nameValues) throws Exception
  {
    TibrvMsg msg = new TibrvMsg();
    msg.setSendSubject(subject);
    // Pairs are read two at a time: even indexes are names, odd indexes are values.
    for (int i = 0; i < nameValues.length; i += 2)
      msg.add((String)nameValues[i], nameValues[i + 1]);
    rv.send(msg);
  }

  /** The fields as name/id/wire type=value, values of arrays and RV value classes spelt out. */
  static String fields(TibrvMsg msg, int from, int to) throws Exception
  {
    StringBuilder text = new StringBuilder();
    for (int i = from; i < to; i++)
    {
      // The RV wire type is read from the field itself, so the test can compare it against
      // expected numbers.
      TibrvMsgField f = msg.getFieldByIndex(i);
      Object v = f.data;
      // Values are turned into comparable text: IP address as dotted text, port as int, XML and
      // type-7 bytes as strings, Date as milliseconds, other arrays as lists. For example,
      // short[]{3} prints as [3].
      if (v instanceof TibrvIPAddr)
        v = ((TibrvIPAddr)v).getAsString();
      else if (v instanceof TibrvIPPort)
        v = ((TibrvIPPort)v).getPort();
      else if (v instanceof TibrvXml)
        v = new String(((TibrvXml)v).getBytes());
      else if (v instanceof Date)
        v = ((Date)v).getTime();
      else if (v instanceof byte[] && f.type == 7)
        v = new String((byte[])v);
      else if (v.getClass().isArray())
      {
        List<Object> items = new ArrayList<Object>();
        for (int j = 0; j < Array.getLength(v); j++)
          items.add(Array.get(v, j));
        v = items;
      }
      // Covers indexes from up to but not including to, separated by single spaces. For example,
      // "b/0/9=true" is name b, id 0, wire type 9.
      text.append(i == from ? "" : " ").append(f.name).append('/').append(f.id).append('/').append(f.type)
          .append('=').append(v);
    }
    return text.toString();
  }

  @Test
  public void outboundTibrvAndRawMessagesArriveOnTheirSubjects() throws Exception
  {
    link();
    sql("select dbms_aqadm.create_queue('MGWUSER.TIBQ', 'TIB_QT')");
    sql("select dbms_aqadm.create_queue('MGWUSER.RAWQ', 'RAW_QT')");
    job("JOBTIB", false, "MGWUSER.TIBQ", "TIBOUT", "mgw.out.tib");
    // With AQ_MSGPROPERTIES TRUE, the raw job also sends the AQ message properties as MGW_AQ_
    // fields, checked below.
    job("JOBRAW", false, "MGWUSER.RAWQ", "RAWOUT", "mgw.out.raw", "AQ_MSGPROPERTIES", "TRUE");
    // No inbound jobs, so there are no listeners to wait for. The test listens after start because
    // listen needs the transport.
    start();
    BlockingQueue<TibrvMsg> tib = listen("mgw.out.tib");
    BlockingQueue<TibrvMsg> raw = listen("mgw.out.raw");

    // Twenty-one fields, one per field type 1 to 19, plus a long clob (type 18) and blob (type
    // 17). Only i32 carries field id 7.
    sql("select mgw_aq.enqueue_tibrv('MGWUSER.TIBQ', 'any.subject', array[mgw_aq.rv_field('b', 1, 'true'),"
        + " mgw_aq.rv_field('f', 2, '1.5'), mgw_aq.rv_field('d', 3, '2.25'), mgw_aq.rv_field('i8', 4, '-8'),"
        + " mgw_aq.rv_field('i16', 5, '300'), mgw_aq.rv_field('i32', 6, '70000', 7),"
        + " mgw_aq.rv_field('i64', 7, '5000000000'), mgw_aq.rv_field('addr', 8, '10.1.2.3'),"
        + " mgw_aq.rv_field('port', 9, '7500'), mgw_aq.rv_field('when', 10, '2024-05-06 07:08:09'),"
        + " mgw_aq.rv_field('fa', 11, '{1.5,2}'), mgw_aq.rv_field('da', 12, '{0.5}'),"
        + " mgw_aq.rv_field('ba', 13, '{1,-2}'), mgw_aq.rv_field('sa', 14, '{3}'), mgw_aq.rv_field('ia', 15, '{4,5}'),"
        + " mgw_aq.rv_field('la', 16, '{6}'), mgw_aq.rv_field('op', 17, 'opaque'), mgw_aq.rv_field('s', 18, 'text'),"
        + " mgw_aq.rv_field('x', 19, '<a/>'), mgw_aq.rv_field('clob', 18, repeat('c', 5000)),"
        + " mgw_aq.rv_field('blob', 17, repeat('b', 3000))], reply_subject => 'mgw.reply')");
    TibrvMsg m = next(tib);
    // The send subject comes from the job's subject, not the 'any.subject' given at enqueue.
    assertEquals("mgw.out.tib", m.getSendSubject());
    assertEquals("mgw.reply", m.getReplySubject());
    assertEquals(21, m.getNumFields());
    // Compares the first 19 fields. Each AQ field type appears as its RV wire type, for example 1
    // as 9 (boolean) and 10 as 3 (a Date compared in milliseconds).
    assertEquals("b/0/9=true f/0/24=1.5 d/0/25=2.25 i8/0/14=-8 i16/0/16=300 i32/7/18=70000 i64/0/20=5000000000"
                 + " addr/0/27=10.1.2.3 port/0/26=7500 when/0/3=" + Timestamp.valueOf("2024-05-06 07:08:09").getTime()
                 + " fa/0/44=[1.5, 2.0] da/0/45=[0.5] ba/0/34=[1, -2] sa/0/36=[3] ia/0/38=[4, 5] la/0/40=[6]"
                 + " op/0/7=opaque s/0/8=text x/0/47=<a/>", fields(m, 0, 19));
    // The 5000-character clob arrives as a string and the 3000-byte blob as bytes.
    assertEquals("c".repeat(5000), m.get("clob"));
    assertEquals("b".repeat(3000), new String((byte[])m.get("blob")));

    byte[] msgid = (byte[])sql("select mgw_aq.enqueue_raw('MGWUSER.RAWQ', convert_to('hello', 'UTF8'),"
                               + " correlation => 'c1', priority => 3, exception_queue => 'MGWUSER.EXQ')");
    m = next(raw);
    // The raw body comes first, then the AQ properties; expiration -1 and delay 0 are the values
    // the enqueue did not set.
    assertEquals("MGW_RAW_MSG/0/7=hello MGW_AQ_priority/0/18=3 MGW_AQ_expiration/0/18=-1 MGW_AQ_delay/0/18=0"
                 + " MGW_AQ_correlation/0/8=c1 MGW_AQ_exception_queue/0/8=MGWUSER.EXQ", fields(m, 0, 6));
    assertTrue(m.get("MGW_AQ_enqueue_time") instanceof Date);
    assertArrayEquals(msgid, (byte[])m.get("MGW_AQ_messageID"));
    // Eight fields: the six compared above, plus the enqueue time and the message id.
    assertEquals(8, m.getNumFields());
    // Ordered by subscriber id, JOBRAW then JOBTIB, each having propagated one message.
    await("1/1", "select string_agg(curr_prop_msgs::text, '/' order by subscriber_id) from sys.mgw$_subscribers");
  }

  @Test
  public void inboundRvMessagesArriveOnTibrvAndRawQueues() throws Exception
  {
    link();
    sql("select dbms_aqadm.create_queue('MGWUSER.TIBINQ', 'TIB_QT')");
    sql("select dbms_aqadm.create_queue('MGWUSER.RAWINQ', 'RAW_QT')");
    job("JOBTIB", true, "MGWUSER.TIBINQ", "TIBIN", "mgw.in.tib");
    job("JOBRAW", true, "MGWUSER.RAWINQ", "RAWIN", "mgw.in.raw", "AQ_MSGPROPERTIES", "TRUE");
    // Both inbound listeners must exist before publishing; a message published earlier would be
    // lost.
    start("JOBTIB", "JOBRAW");

    TibrvMsg m = new TibrvMsg();
    m.setSendSubject("mgw.in.tib");
    m.setReplySubject("mgw.reply");
    // Triples of name, value and the RV wire type to give it.
    Object[] fields = {"b", true, 9, "f", 1.5f, 24, "d", 2.25, 25, "i8", (byte)-8, 14, "i16", (short)300, 16,
                       "i32", 70000, 18, "i64", 5000000000L, 20, "addr", new TibrvIPAddr("10.1.2.3"), 27,
                       "port", new TibrvIPPort(7500), 26, "when", new Date(1000000000000L), 3,
                       "fa", new float[] {1.5f}, 44, "da", new double[] {0.5}, 45, "ba", new byte[] {1, -2}, 34,
                       "sa", new short[] {3}, 36, "ia", new int[] {4, 5}, 38, "la", new long[] {6}, 40,
                       "op", "opaque".getBytes(), 7, "s", "text", 8, "x", new TibrvXml("<a/>".getBytes()), 47,
                       "clob", "c".repeat(5000), 8, "blob", "b".repeat(3000).getBytes(), 7};
    // Steps by three through the triples; the i32 field gets field id 7 and every other field gets
    // 0.
    for (int i = 0; i < fields.length; i += 3)
      m.add((String)fields[i], fields[i + 1], ((Integer)fields[i + 2]).shortValue(), fields[i].equals("i32") ? 7 : 0);
    rv.send(m);
    publish("mgw.in.raw", "MGW_RAW_MSG", "raw bytes".getBytes(), "MGW_AQ_priority", 4, "MGW_AQ_correlation", "c9");

    await("1", "select count(*) from mgw_aq.browse('MGWUSER.TIBINQ')");
    // The header fields come through as stored, and the clob and blob keep their lengths of 5000
    // and 3000.
    assertEquals("mgw.in.tib mgw.reply 0 0 null c5000 b3000", sql(
        "select concat_ws(' ', t->>'send_subject', t->>'reply_subject', t->>'cm_time_limit', t->>'cm_sequence_num',"
        + " coalesce(t->>'cm_sender_name', 'null'), 'c' || length(t->>'clob_data1'),"
        + " 'b' || length(decode(substr(t->>'blob_data1', 3), 'hex'))) from (select tibrv t from mgw_aq.browse('MGWUSER.TIBINQ')) b"));
    // Wire types map back to AQ field types 1 to 19. The clob and blob fields hold indexes 1 into
    // the message's clob and blob lists rather than values.
    assertEquals("b/0/1=1 f/0/2=1.5 d/0/3=2.25 i8/0/4=-8 i16/0/5=300 i32/7/6=70000 i64/0/7=5000000000"
                 + " addr/0/8=10.1.2.3 port/0/9=7500 when/0/10=" + new Timestamp(1000000000000L).toLocalDateTime()
                 + " fa/0/11=[1.5] da/0/12=[0.5] ba/0/13=[1,-2] sa/0/14=[3] ia/0/15=[4,5] la/0/16=[6] op/0/17=opaque"
                 + " s/0/18=text x/0/19=<a/> clob/0/18=clob1 blob/0/17=blob1", sql(
        "select string_agg(concat(f->>'field_name', '/', f->>'field_id', '/', f->>'field_type', '=',"
        + " coalesce(f->>'number_value', f->>'number_array_value', f->>'text_value', f->>'date_value',"
        + " convert_from(decode(substr(f->>'raw_value', 3), 'hex'), 'UTF8'), 'clob' || (f->>'clob_index'),"
        + " 'blob' || (f->>'blob_index'))), ' ') from mgw_aq.browse('MGWUSER.TIBINQ') b,"
        + " json_array_elements(b.tibrv->'fields') f"));

    await("1", "select count(*) from mgw_aq.browse('MGWUSER.RAWINQ')");
    // The raw body, priority 4 and correlation c9 reach the raw queue's message.
    assertEquals("raw bytes/4/c9", sql("select concat_ws('/', text, priority, correlation) from mgw_aq.browse('MGWUSER.RAWINQ')"));
  }

  @Test
  public void fieldOfUnhandledTypeFailsItsMessage() throws Exception
  {
    link();
    sql("select dbms_aqadm.create_queue('MGWUSER.TIBQ', 'TIB_QT')");
    sql("select dbms_aqadm.create_queue('MGWUSER.TIBEXQ', 'TIB_QT')");
    sql("select dbms_aqadm.create_queue('MGWUSER.TIBINQ', 'TIB_QT')");
    job("JOBOUT", false, "MGWUSER.TIBQ", "OUT", "mgw.out");
    job("JOBIN", true, "MGWUSER.TIBINQ", "IN", "mgw.in");
    // A foreign queue on subject mgw.bad, used only as an exception queue.
    sql("insert into sys.mgw$_foreign_queues (name, link_name, provider_queue) values ('BAD', 'RVLINK', 'mgw.bad')");
    // JOBIN's failed messages go to the RV subject mgw.bad; every other subscriber's go to
    // MGWUSER.TIBEXQ.
    sql("update sys.mgw$_subscribers set exception_queue = case subscriber_id when 'JOBIN' then 'BAD@RVLINK'"
        + " else 'MGWUSER.TIBEXQ' end");
    start("JOBIN");
    BlockingQueue<TibrvMsg> out = listen("mgw.out");
    BlockingQueue<TibrvMsg> bad = listen("mgw.bad");

    // inbound: a nested message (type MSG) fails with 901 and goes to the exception subject
    TibrvMsg nested = new TibrvMsg();
    nested.add("n", 1);
    publish("mgw.in", "inner", nested);
    // A second message, published after the failing one, shows the job keeps running.
    publish("mgw.in", "s", "after");
    // The nested message arrives unchanged on the exception subject, with wire type 1.
    assertEquals("inner/0/1={n=1}", fields(next(bad), 0, 1));
    await("after", "select f->>'text_value' from mgw_aq.browse('MGWUSER.TIBINQ') b, json_array_elements(b.tibrv->'fields') f");
    agent.awaitLog("[901]  Unsupported TIB/Rendezvous field type MSG.");

    // outbound: an AQ field of type 20 fails with 730 and goes to the AQ exception queue
    sql("select mgw_aq.enqueue_tibrv('MGWUSER.TIBQ', null, array[mgw_aq.rv_field('u', 20, '1')])");
    sql("select mgw_aq.enqueue_tibrv('MGWUSER.TIBQ', null, array[mgw_aq.rv_field('s', 18, 'after')])");
    // Only the second message reaches the subject; the one with field type 20 does not.
    assertEquals("s/0/8=after", fields(next(out), 0, 1));
    await("1", "select count(*) from mgw_aq.browse('MGWUSER.TIBEXQ')");
    agent.awaitLog("[730]  Invalid value 20 for SYS.MGW_TIBRV_IFIELD_T.FIELD_TYPE.");
    // Each job shows one propagated message and one exception message.
    await("JOBIN 1/1 JOBOUT 1/1", "select string_agg(concat_ws(' ', subscriber_id, curr_prop_msgs || '/' || curr_exq_msgs),"
                                  + " ' ' order by subscriber_id) from sys.mgw$_subscribers");
  }

  @Test
  public void subscriberOptionsSetTheQueueLimitPolicy() throws Exception
  {
    link();
    sql("select dbms_aqadm.create_queue('MGWUSER.RAWINQ', 'RAW_QT')");
    job("NEW", true, "MGWUSER.RAWINQ", "NEW", "mgw.new", "RV_LIMITPOLICY", "DISCARD_NEW", "RV_MAXEVENTS", "2");
    job("FIRST", true, "MGWUSER.RAWINQ", "FIRST", "mgw.first", "RV_LIMITPOLICY", "DISCARD_FIRST", "RV_MAXEVENTS", "3",
        "RV_DISCARDAMOUNT", "2");
    job("LAST", true, "MGWUSER.RAWINQ", "LAST", "mgw.last", "RV_LIMITPOLICY", "DISCARD_LAST", "RV_MAXEVENTS", "3",
        "RV_DISCARDAMOUNT", "2");
    job("NONE", true, "MGWUSER.RAWINQ", "NONE", "mgw.none", "RV_MAXEVENTS", "2");
    job("BADPOLICY", true, "MGWUSER.RAWINQ", "BADPOLICY", "mgw.badpolicy", "RV_LIMITPOLICY", "DISCARD_SOME");
    job("NOMAX", true, "MGWUSER.RAWINQ", "NOMAX", "mgw.nomax", "RV_LIMITPOLICY", "DISCARD_NEW");
    // disabled schedules: the listeners exist, and messages wait in their queues
    sql("update sys.mgw$_schedules set state = 0");
    // BADPOLICY and NOMAX are left out of the wait; the log lines checked at the end show their
    // queue limit setup failing.
    start("NEW", "FIRST", "LAST", "NONE");
    // The wildcard listener sees all four subjects' messages.
    BlockingQueue<TibrvMsg> all = listen("mgw.>");
    for (String job : new String[] {"NEW", "FIRST", "LAST", "NONE"})
      for (int i = 1; i <= 5; i++)
        publish("mgw." + job.toLowerCase(), "MGW_RAW_MSG", (job + i).getBytes());
    // 4 subjects × 5 messages = 20; getting all of them shows the broker sent every publish.
    for (int i = 0; i < 20; i++)
      next(all);
    // Gives the agent's listeners time to receive the same 20 messages.
    Thread.sleep(300);
    // Sends each schedule's guid to the config queue with code 21, after which the held messages
    // are propagated.
    sql("select mgw_setup.send_notification('SYS.Mgw_Config_Queue', 21, guid) from sys.mgw$_schedules");

    // Traced from the limits. NEW (max 2, discard new) keeps 1 and 2. FIRST (max 3, drop 2 oldest)
    // keeps 3 4 5. LAST (max 3, drop 2 newest) has 1 2 3, drops 2 and 3 when 4 arrives, then takes
    // 5. NONE has no policy and keeps all five.
    await("FIRST3 FIRST4 FIRST5 LAST1 LAST4 LAST5 NEW1 NEW2 NONE1 NONE2 NONE3 NONE4 NONE5",
          "select string_agg(text, ' ' order by text) from mgw_aq.browse('MGWUSER.RAWINQ')");
    String log = agent.log();
    assertTrue(log.contains("[908]  Invalid queue limit options for subject mgw.badpolicy, subscriber BADPOLICY."), log);
    assertTrue(log.contains("[909]  Failed to set queue limit policy for subject mgw.nomax, subscriber NOMAX."), log);
  }

  @Test
  @Order(1)
  public void advisoryHandlerLogsItsSubjects() throws Exception
  {
    // Colon-separated advisory subjects; the middle one, bad..subject, cannot be listened to.
    link("RV_ADVSUBJECTS", "_RV.WARN.>:bad..subject:_RV.INFO.SYSTEM.*");
    start();
    // This subject matches none of the listed patterns, so it must not appear in the log.
    publish("_RV.ERROR.SYSTEM.X", "ADV_DESC", "not listened to");
    // Matches _RV.WARN.> and is logged with its message text after a newline.
    publish("_RV.WARN.SYSTEM.CLIENT.SLOWCONSUMER", "ADV_CLASS", "WARN", "ADV_DESC", "slow consumer");
    // Matches _RV.INFO.SYSTEM.*, which stands for one more subject element.
    publish("_RV.INFO.SYSTEM.HOST", "ADV_CLASS", "INFO", "n", 2);
    agent.awaitLog("TIB/Rendezvous advisory message received for link RVLINK on advisory subject"
                   + " _RV.WARN.SYSTEM.CLIENT.SLOWCONSUMER\n{ADV_CLASS=\"WARN\" ADV_DESC=\"slow consumer\"}");
    agent.awaitLog("TIB/Rendezvous advisory message received for link RVLINK on advisory subject"
                   + " _RV.INFO.SYSTEM.HOST\n{ADV_CLASS=\"INFO\" n=2}");
    String log = agent.log();
    assertTrue(log.contains("Failed to listen on TIB/Rendezvous advisory subject bad..subject."), log);
    assertFalse(log.contains("not listened to"), log);
  }
}
