/*
 * Runs whole propagation jobs against a freshly loaded database. Each test creates the queues of
 * both owners, registers the link AQLINK with one subscriber and one schedule per job, enqueues
 * messages and starts an agent, then checks the queues, the log queues and the counters in
 * sys.mgw$_subscribers. Most tests run the agent inside this JVM through AgentHarness and stop it
 * with a shutdown notification. The crash, idle-connection and memory tests instead start agent
 * AGENT_R as a child process, so it can be killed or given JVM options. The fields running and
 * child record which of the two stopAgents must end after each test.
 */
package oracle.mgw.engine;

import static oracle.mgw.engine.AgentHarness.await;
import static oracle.mgw.engine.AgentHarness.sendNotification;
import static oracle.mgw.engine.AgentHarness.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Whole propagation jobs between AQ queues of the database stand-in. The foreign side is
 * an AQ-foreign link (an MQ-type link with AQ_FOREIGN_MSGLINK, AQ_DATABASE naming this same
 * database), whose queues belong to owner FGN; the agent's own queues belong to MGWUSER.
 */
public class AqPropagationTest
{
  static final String NOTIFY = "SYS.Mgw_Notify_Queue";
  static final String STATUS = "select agent_status from sys.mgw$_gateway where agent_name = 'DEFAULT_AGENT'";
  /**
   * Gives one entry per subscriber, sorted by id, as id=curr_prop_msgs/curr_exq_msgs/num_fails;
   * JEX=2/1/0, for example, means two messages moved, one sent to the exception queue and no
   * failure.
   */
  static final String STATS = "select string_agg(subscriber_id || '=' || curr_prop_msgs || '/' || curr_exq_msgs || '/'"
    + " || num_fails, ',' order by subscriber_id) from sys.mgw$_subscribers";
  static final String TEXTS = "select string_agg(text, ',') from mgw_aq.browse(?)";
  static final String COUNT = "select count(*) from mgw_aq.browse(?)";
  /**
   * Counts the other sessions on this database, leaving out the one that runs the query.
   */
  static final String CONNECTIONS = "select count(*) from pg_stat_activity where datname = current_database()"
    + " and pid <> pg_backend_pid()";

  AgentHarness agent = new AgentHarness();
  /**
   * Set while the in-JVM agent still needs a shutdown notification, so that stopAgents knows
   * whether to send one.
   */
  boolean running;
  /**
   * The separately started AGENT_R process, if the test made one; it is killed after the test.
   */
  Process child;

  /** In each owner: RAW_QT (RAWQ, RAWQ2, RAWQ3, exception queue EXQ), BAS_QT (BASQ, BASQ2),
   *  TIB_QT (TIBQ), multi-consumer TOP_QT (TOPQ); the transformation MGWUSER.R2B. */
  @BeforeEach
  public void queues() throws Exception
  {
    AgentHarness.loadDatabase();
    for (String o : new String[] {"MGWUSER", "FGN"})
    {
      // Each owner's schema is dropped with everything in it, so the queue tables below are
      // created from nothing.
      sql("drop schema if exists " + o + " cascade");
      sql("select dbms_aqadm.create_queue_table(?, 'RAW')", o + ".RAW_QT");
      sql("select dbms_aqadm.create_queue_table(?, 'SYS.MGW_BASIC_MSG_T')", o + ".BAS_QT");
      sql("select dbms_aqadm.create_queue_table(?, 'SYS.MGW_TIBRV_MSG_T')", o + ".TIB_QT");
      // multiple_consumers lets TOPQ take subscribers through add_subscriber, and each subscriber
      // keeps its own copy of a message.
      sql("select dbms_aqadm.create_queue_table(?, 'RAW', multiple_consumers => true)", o + ".TOP_QT");
      // Each entry is QUEUE/TABLE-PREFIX: BASQ2/BAS, for example, creates queue BASQ2 in table
      // BAS_QT.
      for (String q : "RAWQ/RAW RAWQ2/RAW RAWQ3/RAW BASQ/BAS BASQ2/BAS TIBQ/TIB TOPQ/TOP".split(" "))
        sql("select dbms_aqadm.create_queue(?, ?)", o + "." + q.split("/")[0], q.split("/")[1] + "_QT");
      // EXQ is created with queue_type 1 as the exception queue named in the class comment.
      sql("select dbms_aqadm.create_queue(?, 'RAW_QT', queue_type => 1)", o + ".EXQ");
    }
    // Only FGN has these log queues; the link names FGN.INLOG and FGN.OUTLOG as its inbound and
    // outbound log queues.
    sql("select dbms_aqadm.create_queue_table('FGN.LOG_QT', 'RAW')");
    sql("select dbms_aqadm.create_queue('FGN.INLOG', 'LOG_QT')");
    sql("select dbms_aqadm.create_queue('FGN.OUTLOG', 'LOG_QT')");
    // RAW to SYS.MGW_BASIC_MSG_T: upper-cases the text; refuses 'bad'; sleeps on the texts in sleep_on
    sql("create table mgwuser.sleep_on (text varchar)");
    // The result has one header, converted=yes, which the transformation checks read at header
    // position 0; the 60-second sleep holds an enqueue open while a test kills the agent.
    sql("create function mgwuser.raw_to_basic(r bytea) returns sys.mgw_basic_msg_t language plpgsql as $$ begin"
        + " if convert_from(r, 'UTF8') = 'bad' then raise exception 'refused'; end if;"
        + " if exists (select 1 from mgwuser.sleep_on s where s.text = convert_from(r, 'UTF8')) then"
        + " perform pg_sleep(60); end if;"
        + " return row(array[mgw_aq.nv('converted', 'yes')], row(upper(convert_from(r, 'UTF8')), null)::sys.mgw_text_value_t,"
        + " null)::sys.mgw_basic_msg_t;"
        + " end $$");
    // Registers the function as MGWUSER.R2B, from RAW to SYS.MGW_BASIC_MSG_T; a job uses it
    // through its subscriber's transformation column.
    sql("select dbms_transform.create_transformation('MGWUSER', 'R2B', null, 'RAW', 'SYS', 'MGW_BASIC_MSG_T',"
        + " 'mgwuser.raw_to_basic')");
  }

  @AfterEach
  public void stopAgents() throws Exception
  {
    // destroyForcibly ends the child at once, and waitFor blocks until it has gone.
    if (child != null)
      child.destroyForcibly().waitFor();
    // Only an agent the test left running gets the shutdown notification.
    if (running)
      stopAgent();
  }

  /** Gateway row of the agent, link AQLINK to this database and its foreign queues NAME@AQLINK = FGN.NAME. */
  static void link(String agentName) throws SQLException
  {
    // The gateway row for the named agent has job id '1', which matches the -jobid of both ways
    // this class starts an agent.
    sql("select mgw_setup.create_gateway(?, '1', 4, 64, 2)", agentName);
    // The password column takes bytes, so the text is stored through convert_to; the log queues
    // are the two made only for FGN.
    sql("insert into sys.mgw$_links (link_name, agent_name, link_type, max_connections, username, password,"
        + " inbound_log_queue, outbound_log_queue, options) values ('AQLINK', ?, 1, 2, 'mgw', convert_to('mgw', 'UTF8'),"
        + " 'FGN.INLOG', 'FGN.OUTLOG', array[('AQ_FOREIGN_MSGLINK', 'TRUE')::sys.mgw_property,"
        + " ('AQ_DATABASE', ?)::sys.mgw_property, ('AQ_DBCONN_TYPE', 'thin')::sys.mgw_property])",
        agentName, "localhost:5432/" + AgentHarness.DATABASE);
    // Adds one foreign queue per FGN queue under the same name, skipping queues whose names start
    // with AQ$; TOPQ, the multi-consumer one, gets domain 2 and every other queue domain 1.
    sql("insert into sys.mgw$_foreign_queues (name, link_name, provider_queue, domain)"
        + " select q.name, 'AQLINK', 'FGN.' || q.name, case when q.name = 'TOPQ' then 2 else 1 end"
        + " from sys.aq$_queues q where q.owner = 'FGN' and q.name not like 'AQ$%'");
  }

  /** A job: subscriber and schedule of the same id on AQLINK (type 1 outbound, 2 inbound), latency 1 s. */
  static void job(String id, int type, String source, String dest) throws SQLException
  {
    // On a foreign topic the agent subscribes under MGW_ followed by this id, such as MGW_JTOP.
    sql("insert into sys.mgw$_subscribers (subscriber_id, link_name, prop_type, queue_name, destination)"
        + " values (?, 'AQLINK', ?, ?, ?)", id, type, source, dest);
    sql("insert into sys.mgw$_schedules (schedule_id, link_name, prop_type, source, destination, latency)"
        + " values (?, 'AQLINK', ?, ?, ?, 1)", id, type, source, dest);
  }

  static void enqueueRaw(String queue, String... texts) throws SQLException
  {
    // One enqueue per text, in the given order, so the tests can expect the texts back in that
    // order.
    for (String t : texts)
      sql("select mgw_aq.enqueue_raw(?, convert_to(?, 'UTF8'))", queue, t);
  }

  void startAgent(String... extra) throws Exception
  {
    agent.start(extra);
    running = true;
  }

  void stopAgent() throws Exception
  {
    // Cleared before the exit code is checked, so stopAgents never sends a second shutdown even
    // when that check fails.
    running = false;
    sendNotification(NOTIFY, 1, "sdmode", "0");
    assertEquals(0, agent.exitCode());
  }

  /** Each payload, a multi-consumer source and a transformation, to the foreign queues. */
  @Test
  public void outboundJobsMoveEachPayloadToTheForeignQueues() throws Exception
  {
    link("DEFAULT_AGENT");
    job("JRAW", 1, "MGWUSER.RAWQ", "RAWQ@AQLINK");
    job("JBAS", 1, "MGWUSER.BASQ", "BASQ@AQLINK");
    job("JTIB", 1, "MGWUSER.TIBQ", "TIBQ@AQLINK");
    job("JTOP", 1, "MGWUSER.TOPQ", "RAWQ2@AQLINK");
    job("JTRA", 1, "MGWUSER.RAWQ3", "BASQ2@AQLINK");
    sql("update sys.mgw$_subscribers set transformation = 'MGWUSER.R2B' where subscriber_id = 'JTRA'");
    // For this outbound job the test subscribes MGW_JTOP itself, with a rule; OTHER has no rule
    // and keeps a copy of every message.
    sql("select dbms_aqadm.add_subscriber('MGWUSER.TOPQ', 'MGW_JTOP', 'priority < 5')");
    sql("select dbms_aqadm.add_subscriber('MGWUSER.TOPQ', 'OTHER')");
    // correlation, priority and expiration are checked again on the foreign copy.
    sql("select mgw_aq.enqueue_raw('MGWUSER.RAWQ', convert_to('raw', 'UTF8'), correlation => 'c1', priority => 2,"
        + " expiration => 600)");
    // h1 comes back as text_value v1 and h2 as integer_value 7.
    sql("select mgw_aq.enqueue_basic('MGWUSER.BASQ', 'small', convert_to('bytes', 'UTF8'), array[mgw_aq.nv('h1', 'v1'),"
        + " mgw_aq.nv('h2', '7', 6)], correlation => 'c2', priority => 4)");
    // 5000 characters of text and 3000 bytes from 6000 hex digits are longer than the
    // 4000-character cutoff in the check, so lengths and equality are compared instead.
    sql("select mgw_aq.enqueue_basic('MGWUSER.BASQ', repeat('x', 5000), decode(repeat('ab', 3000), 'hex'))");
    sql("select mgw_aq.enqueue_tibrv('MGWUSER.TIBQ', 'subj.a', array[mgw_aq.rv_field('f', 8, 'value'),"
        + " mgw_aq.rv_field('n', 3, '42'), mgw_aq.rv_field('x', 18, repeat('y', 5000))], correlation => 'c3')");
    // Only t3, at priority 3, passes MGW_JTOP's rule priority < 5; t7 stays for OTHER.
    sql("select mgw_aq.enqueue_raw('MGWUSER.TOPQ', convert_to(t, 'UTF8'), priority => p)"
        + " from (values ('t3', 3), ('t7', 7)) v(t, p)");
    enqueueRaw("MGWUSER.RAWQ3", "transform me");

    startAgent();
    // JBAS counts 2 for its two messages, and every other job moves one.
    await("JBAS=2/0/0,JRAW=1/0/0,JTIB=1/0/0,JTOP=1/0/0,JTRA=1/0/0", STATS);

    assertEquals("raw/2/c1/600", sql("select text || '/' || priority || '/' || correlation || '/' || expiration"
                                     + " from mgw_aq.browse('FGN.RAWQ')"));
    // Rows come back joined by commas: small/bytes with correlation c2, priority 4 and headers
    // v1/7 ordered by name; then lengths 5000/3000 with no correlation, priority 1, and two
    // equality results where the headers would be.
    assertEquals("small/bytes/c2/4/v1/7,5000/3000/-/1/true/true", sql(
      "select string_agg(case when length(text) > 4000 then length(text) || '/' || length(raw) else text || '/'"
      + " || convert_from(raw, 'UTF8') end || '/' || coalesce(correlation, '-') || '/' || priority || '/'"
      + " || coalesce((select string_agg(coalesce(h->>'text_value', h->>'integer_value'), '/' order by h->>'name')"
      + " from json_array_elements(header) h), (text = repeat('x', 5000)) || '/' || (raw = decode(repeat('ab', 3000),"
      + " 'hex'))), ',') from mgw_aq.browse('FGN.BASQ')"));
    // The 5000-character field comes back as clob_data1 and is compared rather than printed.
    assertEquals("subj.a/value/42/true/c3", sql("select (tibrv->>'send_subject') || '/' || (tibrv->'fields'->0->>'text_value')"
      + " || '/' || (tibrv->'fields'->1->>'number_value') || '/' || (tibrv->>'clob_data1' = repeat('y', 5000))"
      + " || '/' || correlation from mgw_aq.browse('FGN.TIBQ')"));
    // only the message of the subscriber MGW_JTOP's rule moved; OTHER keeps its copies
    assertEquals("t3", sql(TEXTS, "FGN.RAWQ2"));
    assertEquals("OTHER:t3,OTHER:t7", sql("select string_agg(consumer_name || ':' || text, ',')"
                                         + " from mgw_aq.browse('MGWUSER.TOPQ')"));
    // R2B upper-cased the text and set the converted header on the way out.
    assertEquals("TRANSFORM ME/yes", sql("select text || '/' || (header->0->>'text_value') from mgw_aq.browse('FGN.BASQ2')"));
    // the dequeue logs are gone, one enqueue log per job stays on the link's outbound log queue
    assertEquals(0L, sql(COUNT, "SYS.MGW_SEND_LOG"));
    // Matches log entries to jobs by correlation, the hex of each subscriber's guid: five jobs
    // give five entries.
    assertEquals(5L, sql("select count(*) from mgw_aq.browse('FGN.OUTLOG') b join sys.mgw$_subscribers s"
                         + " on b.correlation = encode(s.guid, 'hex')"));
    stopAgent();
  }

  /** The same from the foreign queues, a foreign topic subscribed by the agent with the job's rule. */
  @Test
  public void inboundJobsMoveEachPayloadFromTheForeignQueues() throws Exception
  {
    link("DEFAULT_AGENT");
    job("JRAW", 2, "RAWQ@AQLINK", "MGWUSER.RAWQ");
    job("JBAS", 2, "BASQ@AQLINK", "MGWUSER.BASQ");
    job("JTIB", 2, "TIBQ@AQLINK", "MGWUSER.TIBQ");
    job("JTOP", 2, "TOPQ@AQLINK", "MGWUSER.RAWQ2");
    job("JTRA", 2, "RAWQ3@AQLINK", "MGWUSER.BASQ2");
    sql("update sys.mgw$_subscribers set transformation = 'MGWUSER.R2B' where subscriber_id = 'JTRA'");
    // For an inbound job the rule goes in the subscriber row, and the agent puts it on its own
    // subscriber of FGN.TOPQ.
    sql("update sys.mgw$_subscribers set rule = 'priority < 5' where subscriber_id = 'JTOP'");
    sql("select dbms_aqadm.add_subscriber('FGN.TOPQ', 'OTHER')");
    sql("select mgw_aq.enqueue_raw('FGN.RAWQ', convert_to('raw', 'UTF8'), correlation => 'c1', priority => 2,"
        + " expiration => 600)");
    sql("select mgw_aq.enqueue_basic('FGN.BASQ', 'small', convert_to('bytes', 'UTF8'), array[mgw_aq.nv('h1', 'v1')],"
        + " correlation => 'c2', priority => 4)");
    sql("select mgw_aq.enqueue_basic('FGN.BASQ', repeat('x', 5000), decode(repeat('ab', 3000), 'hex'))");
    sql("select mgw_aq.enqueue_tibrv('FGN.TIBQ', 'subj.a', array[mgw_aq.rv_field('n', 3, '42'),"
        + " mgw_aq.rv_field('x', 18, repeat('y', 5000))], correlation => 'c3')");
    enqueueRaw("FGN.RAWQ3", "transform me");

    startAgent();
    // The topic messages are enqueued only after MGW_JTOP exists with the job's rule, so t3
    // reaches it.
    await("priority < 5", "select rule from fgn.aq$_top_qt_s where name = 'MGW_JTOP'");
    sql("select mgw_aq.enqueue_raw('FGN.TOPQ', convert_to(t, 'UTF8'), priority => p)"
        + " from (values ('t3', 3), ('t7', 7)) v(t, p)");
    await("JBAS=2/0/0,JRAW=1/0/0,JTIB=1/0/0,JTOP=1/0/0,JTRA=1/0/0", STATS);

    assertEquals("raw/2/c1/600", sql("select text || '/' || priority || '/' || correlation || '/' || expiration"
                                     + " from mgw_aq.browse('MGWUSER.RAWQ')"));
    // The large message has no header, so coalesce leaves its tail empty; the small one adds its
    // first header, v1.
    assertEquals("small/bytes/c2/4/v1,true/true/-/1", sql(
      "select string_agg(case when length(text) > 4000 then (text = repeat('x', 5000)) || '/'"
      + " || (raw = decode(repeat('ab', 3000), 'hex')) else text || '/' || convert_from(raw, 'UTF8') end || '/'"
      + " || coalesce(correlation, '-') || '/' || priority || coalesce('/' || (header->0->>'text_value'), ''), ',')"
      + " from mgw_aq.browse('MGWUSER.BASQ')"));
    assertEquals("subj.a/42/true/c3", sql("select (tibrv->>'send_subject') || '/' || (tibrv->'fields'->0->>'number_value')"
      + " || '/' || (tibrv->>'clob_data1' = repeat('y', 5000)) || '/' || correlation from mgw_aq.browse('MGWUSER.TIBQ')"));
    assertEquals("t3", sql(TEXTS, "MGWUSER.RAWQ2"));
    assertEquals("TRANSFORM ME", sql(TEXTS, "MGWUSER.BASQ2"));
    // FGN.INLOG ends empty, while SYS.MGW_RECV_LOG holds one entry per job, five in all.
    assertEquals(0L, sql(COUNT, "FGN.INLOG"));
    assertEquals(5L, sql(COUNT, "SYS.MGW_RECV_LOG"));
    stopAgent();
  }

  /** A failing job records num_fails, err_time and err_message; they clear when it runs again. */
  @Test
  public void failureIsRecordedAndClearedWhenTheJobRunsAgain() throws Exception
  {
    link("DEFAULT_AGENT");
    // LATEQ is registered on the link while FGN.LATEQ does not exist yet, so the job fails until
    // the queue is created.
    sql("insert into sys.mgw$_foreign_queues (name, link_name, provider_queue, domain)"
        + " values ('LATEQ', 'AQLINK', 'FGN.LATEQ', 1)");
    job("JLATE", 1, "MGWUSER.RAWQ", "LATEQ@AQLINK");
    enqueueRaw("MGWUSER.RAWQ", "late");
    startAgent();
    // Waits for a recorded failure whose message names JLATE and contains 435.
    await("true", "select num_fails > 0 and err_time is not null and err_message like '%JLATE%435%'"
                  + " from sys.mgw$_subscribers");
    // Once the queue exists, the next run moves the message and resets the counters and error
    // columns.
    sql("select dbms_aqadm.create_queue('FGN.LATEQ', 'RAW_QT')");
    await("1/0/null/null", "select curr_prop_msgs || '/' || num_fails || '/' || coalesce(err_message, 'null') || '/'"
                           + " || coalesce(err_time::text, 'null') from sys.mgw$_subscribers");
    assertEquals("late", sql(TEXTS, "FGN.LATEQ"));
    stopAgent();
  }

  /** A message the destination refuses (its transformation fails) goes to the job's exception
   *  queue; so does one whose transformation fails at the source. */
  @Test
  public void refusedMessageGoesToTheExceptionQueue() throws Exception
  {
    link("DEFAULT_AGENT");
    // JEX is inbound with its exception queue on the foreign side, and JEXO is outbound with a
    // local one; both use R2B, which refuses the text bad.
    job("JEX", 2, "RAWQ@AQLINK", "MGWUSER.BASQ");
    job("JEXO", 1, "MGWUSER.RAWQ", "BASQ@AQLINK");
    sql("update sys.mgw$_subscribers set transformation = 'MGWUSER.R2B', exception_queue = 'EXQ@AQLINK'"
        + " where subscriber_id = 'JEX'");
    sql("update sys.mgw$_subscribers set transformation = 'MGWUSER.R2B', exception_queue = 'MGWUSER.EXQ'"
        + " where subscriber_id = 'JEXO'");
    enqueueRaw("FGN.RAWQ", "one");
    // The id of the bad message is kept so its copy in FGN.EXQ can be found by original_msgid.
    Object bad = sql("select mgw_aq.enqueue_raw('FGN.RAWQ', convert_to('bad', 'UTF8'))");
    enqueueRaw("FGN.RAWQ", "two");
    enqueueRaw("MGWUSER.RAWQ", "three", "bad", "four");
    startAgent();
    // Each job moved two messages and sent one to its exception queue, with no failure.
    await("JEX=2/1/0,JEXO=2/1/0", STATS);
    assertEquals("ONE,TWO", sql(TEXTS, "MGWUSER.BASQ"));
    assertEquals("bad", sql("select text from mgw_aq.browse('FGN.EXQ') where original_msgid = ?", bad));
    assertEquals("THREE,FOUR", sql(TEXTS, "FGN.BASQ"));
    assertEquals("bad", sql(TEXTS, "MGWUSER.EXQ"));
    // The refused messages have left their source queues as well.
    assertEquals(0L, sql(COUNT, "FGN.RAWQ"));
    assertEquals(0L, sql(COUNT, "MGWUSER.RAWQ"));
    agent.awaitLog("of subscriber JEX moved to the exception queue");
    stopAgent();
  }

  /** Counts through the queue views; the latency sets the polling; a disabled job does not run. */
  @Test
  public void schedulesAndLatencyDrivePolling() throws Exception
  {
    link("DEFAULT_AGENT");
    job("JFAST", 1, "MGWUSER.RAWQ", "RAWQ@AQLINK");
    job("JSLOW", 1, "MGWUSER.RAWQ2", "RAWQ2@AQLINK");
    job("JTOP", 1, "MGWUSER.TOPQ", "RAWQ3@AQLINK");
    job("JOFF", 2, "TOPQ@AQLINK", "MGWUSER.RAWQ3");
    // JSLOW's latency of 5 against JFAST's 1 makes it poll less often.
    sql("update sys.mgw$_schedules set latency = 5 where schedule_id = 'JSLOW'");
    // state 0 disables the schedule of JOFF.
    sql("update sys.mgw$_schedules set state = 0 where schedule_id = 'JOFF'");
    sql("select dbms_aqadm.add_subscriber('MGWUSER.TOPQ', 'MGW_JTOP', 'priority < 5')");
    sql("select dbms_aqadm.add_subscriber('MGWUSER.TOPQ', 'OTHER')");
    enqueueRaw("MGWUSER.RAWQ", "a", "b", "c");
    // The delay keeps later waiting, so JFAST counts only the three ready messages.
    sql("select mgw_aq.enqueue_raw('MGWUSER.RAWQ', convert_to('later', 'UTF8'), delay => 600)");
    // t3 and t4 pass MGW_JTOP's rule priority < 5; t7 does not.
    sql("select mgw_aq.enqueue_raw('MGWUSER.TOPQ', convert_to(t, 'UTF8'), priority => p)"
        + " from (values ('t3', 3), ('t4', 4), ('t7', 7)) v(t, p)");

    // Started with -logLevel 1, and the test counts polling lines in the resulting log.
    startAgent("-logLevel", "1");
    // the disabled inbound job subscribes to its foreign topic, but moves nothing
    await("MGW_JOFF", "select string_agg(name, ',') from fgn.aq$_top_qt_s");
    // Enqueued after MGW_JOFF exists, so its copy waits for the disabled job and is still there at
    // the end.
    enqueueRaw("FGN.TOPQ", "off");
    agent.awaitLog("Polling thread: JSLOW new msgCount = 0");
    long end = System.currentTimeMillis() + 30000;
    // Waits up to 30 s for the second JSLOW poll; by then JFAST, with a fifth of the latency, must
    // have polled at least four times.
    while (polls("JSLOW") < 2 && System.currentTimeMillis() < end)
      Thread.sleep(100);
    int fast = polls("JFAST");
    assertTrue(polls("JSLOW") == 2 && fast >= 4, "JFAST polled " + fast + " times in two JSLOW polls");
    assertTrue(agent.log().contains("Polling thread: JFAST new msgCount = 3"), "3 READY messages, one WAITING");
    assertTrue(agent.log().contains("Polling thread: JTOP new msgCount = 2"), "2 for MGW_JTOP's rule");
    // JSLOW's source RAWQ2 is empty, and the disabled JOFF moved nothing.
    await("JFAST=3/0/0,JOFF=0/0/0,JSLOW=0/0/0,JTOP=2/0/0", STATS);
    assertEquals("MGW_JOFF:off", sql("select string_agg(consumer_name || ':' || text, ',') from mgw_aq.browse('FGN.TOPQ')"));
    assertEquals("t3,t4", sql(TEXTS, "FGN.RAWQ3"));
    assertEquals(0L, sql(COUNT, "MGWUSER.RAWQ3"));
    stopAgent();
  }

  /**
   * Counts the polling-thread lines for the job; searching on from i + 1 finds each occurrence
   * once, so a log with three such lines gives 3.
   */
  int polls(String job) throws Exception
  {
    String log = agent.log();
    String line = "Polling thread: " + job + " new msgCount";
    int n = 0;
    for (int i = log.indexOf(line); i >= 0; i = log.indexOf(line, i + 1))
      n++;
    return n;
  }

  /** A subscriber left DELETE_PENDING is cleaned (log records, AQ subscriber) and removed at start-up. */
  @Test
  public void subscriberPendingDeletionIsRemovedAtStartup() throws Exception
  {
    link("DEFAULT_AGENT");
    job("JDEL", 1, "MGWUSER.TOPQ", "RAWQ@AQLINK");
    // The test subscribes MGW_JDEL itself, which the agent later removes, and OTHER, which keeps
    // its copies.
    sql("select dbms_aqadm.add_subscriber('MGWUSER.TOPQ', 'MGW_JDEL')");
    sql("select dbms_aqadm.add_subscriber('MGWUSER.TOPQ', 'OTHER')");
    enqueueRaw("MGWUSER.TOPQ", "moved");
    startAgent();
    await("JDEL=1/0/0", STATS);
    // The single move left one entry on FGN.OUTLOG, which the clean-up must remove.
    assertEquals(1L, sql(COUNT, "FGN.OUTLOG"));
    stopAgent();

    // config_state 3 is DELETE_PENDING; the row is marked while no agent runs.
    sql("update sys.mgw$_subscribers set config_state = 3");
    // left is enqueued while MGW_JDEL still subscribes, yet in the end only OTHER's copy remains.
    enqueueRaw("MGWUSER.TOPQ", "left");
    startAgent();
    await("4", STATUS);
    // The subscriber row goes away after start-up, and the schedule of the same id goes with it.
    await("0", "select count(*) from sys.mgw$_subscribers");
    assertEquals(0L, sql("select count(*) from sys.mgw$_schedules"));
    assertEquals("OTHER", sql("select string_agg(name, ',') from mgwuser.aq$_top_qt_s"));
    assertEquals("OTHER:moved,OTHER:left", sql("select string_agg(consumer_name || ':' || text, ',')"
                                               + " from mgw_aq.browse('MGWUSER.TOPQ')"));
    assertEquals(0L, sql(COUNT, "FGN.OUTLOG"));
    assertEquals("moved", sql(TEXTS, "FGN.RAWQ"));
    stopAgent();
  }

  /** The agent AGENT_R as its own process (so that it can be killed), with JVM options. */
  Process startChild(String... jvmOptions) throws Exception
  {
    // The child's log is a temporary file, removed when this JVM exits.
    File log = File.createTempFile("mgw", ".log");
    log.deleteOnExit();
    List<String> cmd = new ArrayList<String>();
    cmd.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
    cmd.addAll(Arrays.asList(jvmOptions));
    cmd.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), "oracle.mgw.engine.Agent",
      "-database", "localhost:5432/" + AgentHarness.DATABASE, "-username", "mgw", "-password", "mgw",
      "-connType", "thin", "-agentName", "AGENT_R", "-jobid", "1", "-logFile", log.getPath()));
    // The child's output is merged and discarded; the agent writes to its -logFile.
    child = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    return child;
  }

  void stopChild(Process p) throws Exception
  {
    // The shutdown for AGENT_R goes on SYS.MGW_NFY_AGENT_R rather than the default notify queue.
    sendNotification("SYS.MGW_NFY_AGENT_R", 1, "sdmode", "0");
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    assertEquals(0, p.exitValue());
  }

  static Object awaitValue(String stmt) throws Exception
  {
    for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(100))
    {
      Object v = sql(stmt);
      if (v != null)
        return v;
    }
    // fail always throws; returning its result only satisfies the compiler.
    return fail("no value from " + stmt);
  }

  /** The agent killed in the middle of a batch; started again it delivers every message once. */
  @Test
  public void agentKilledInABatchDeliversEachMessageOnce() throws Exception
  {
    link("AGENT_R");
    job("JREC", 2, "RAWQ@AQLINK", "MGWUSER.BASQ");
    // Batches of three with R2B: m1 to m3 come first, then m4 to m6, then m7.
    sql("update sys.mgw$_subscribers set transformation = 'MGWUSER.R2B',"
        + " options = array[('MSGBATCHSIZE', '3')::sys.mgw_property]");
    // The transformation sleeps on m5, so the second batch hangs in the middle of its enqueue.
    sql("insert into mgwuser.sleep_on values ('m5')");
    enqueueRaw("FGN.RAWQ", "m1", "m2", "m3", "m4", "m5", "m6", "m7");

    Process p = startChild();
    // the second batch is being enqueued: the transformation of m5 sleeps
    Object pid = awaitValue("select pid from pg_stat_activity where datname = current_database()"
                            + " and wait_event = 'PgSleep' and query like '%enqueue_raw_msg%'");
    p.destroyForcibly().waitFor();
    // the database notices the dead client and rolls its transaction back
    sql("select pg_terminate_backend(?)", pid);
    await("0", "select count(*) from pg_stat_activity where pid = " + pid);
    // Only the first batch arrived, upper-cased by R2B, and m4 to m7 are still on the source: 7 -
    // 3 = 4.
    assertEquals("M1,M2,M3", sql(TEXTS, "MGWUSER.BASQ"));
    assertEquals(4L, sql(COUNT, "FGN.RAWQ"));
    // two workers: the dequeue logs of the batch being enqueued and maybe of the next one
    assertTrue((Long) sql(COUNT, "FGN.INLOG") >= 1);
    assertEquals(1L, sql(COUNT, "SYS.MGW_ILOG_AGENT_R"));    // the enqueue log of the batch delivered

    // With the sleep list emptied, the restarted agent finishes the rest.
    sql("delete from mgwuser.sleep_on");
    p = startChild();
    await("M1,M2,M3,M4,M5,M6,M7", TEXTS, "MGWUSER.BASQ");
    stopChild(p);
    // Each of the seven arrived exactly once and in order, and the source and its log queue are
    // empty.
    assertEquals("M1,M2,M3,M4,M5,M6,M7", sql(TEXTS, "MGWUSER.BASQ"));
    assertEquals(0L, sql(COUNT, "FGN.RAWQ"));
    assertEquals(0L, sql(COUNT, "FGN.INLOG"));
    assertEquals(1L, sql(COUNT, "SYS.MGW_ILOG_AGENT_R"));
  }

  /** With oracle.mgw.conn_idle_timeout the links' idle connections close, and open again when needed. */
  @Test
  public void idleConnectionsCloseAfterTheTimeout() throws Exception
  {
    link("AGENT_R");
    job("JIDLE", 1, "MGWUSER.RAWQ", "RAWQ@AQLINK");
    // The job's latency of 3 is longer than the idle timeout of 2 given to the child below.
    sql("update sys.mgw$_schedules set latency = 3");
    enqueueRaw("MGWUSER.RAWQ", "one");
    Process p = startChild("-Doracle.mgw.conn_idle_timeout=2", "-Doracle.mgw.event_interval=1");
    await("one", TEXTS, "FGN.RAWQ");
    // Sessions counted while the job is busy; at least four of them must close within 20 seconds.
    long busy = (Long) sql(CONNECTIONS);
    long end = System.currentTimeMillis() + 20000;
    while ((Long) sql(CONNECTIONS) > busy - 4 && System.currentTimeMillis() < end)
      Thread.sleep(200);
    assertTrue((Long) sql(CONNECTIONS) <= busy - 4, busy + " connections before");
    // A new message still arrives over connections opened again.
    enqueueRaw("MGWUSER.RAWQ", "two");
    await("one,two", TEXTS, "FGN.RAWQ");
    stopChild(p);
  }

  /** oracle.mgw.conn_idle_timeout=-1 turns the idle check off, so no connection closes. */
  @Test
  public void idleTimeoutOfMinusOneKeepsTheConnections() throws Exception
  {
    link("AGENT_R");
    job("JIDLE", 1, "MGWUSER.RAWQ", "RAWQ@AQLINK");
    sql("update sys.mgw$_schedules set latency = 3");
    enqueueRaw("MGWUSER.RAWQ", "one");
    Process p = startChild("-Doracle.mgw.conn_idle_timeout=-1", "-Doracle.mgw.event_interval=1");
    await("one", TEXTS, "FGN.RAWQ");
    // For 6 seconds the session count must never fall below the count taken while busy.
    long busy = (Long) sql(CONNECTIONS);
    for (long end = System.currentTimeMillis() + 6000; System.currentTimeMillis() < end; Thread.sleep(200))
      assertTrue((Long) sql(CONNECTIONS) >= busy, busy + " connections before");
    stopChild(p);
  }

  /** The scheduler counts the heap that the JVM may still take as free: a small -Xms does not stop the jobs. */
  @Test
  public void jobsRunWhileTheCommittedHeapIsSmall() throws Exception
  {
    link("AGENT_R");
    job("JMEM", 1, "MGWUSER.RAWQ", "RAWQ@AQLINK");
    // AGENT_R's gateway row gets max_memory 200, while the child starts with a 16 MB initial heap
    // and a 512 MB maximum.
    sql("update sys.mgw$_gateway set max_memory = 200 where agent_name = 'AGENT_R'");
    enqueueRaw("MGWUSER.RAWQ", "one");
    Process p = startChild("-Xms16m", "-Xmx512m");
    await("one", TEXTS, "FGN.RAWQ");
    stopChild(p);
  }
}
