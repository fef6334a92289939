-- Stand-in for the vendor database's AQ driver package of the messaging gateway, SYS.MGW_AQDRIVER,
-- used by the agent's native AQ link (drivers/aq: AQMsgConsumer, AQMsgProducer, AQAdminMgr),
-- as PL/pgSQL functions in schema mgw_aqdriver
-- (sys.mgw_aqdriver.DEQUEUE_RAW_MSG -> mgw_aqdriver.dequeue_raw_msg). The queues and the work are
-- in aq.sql (sys.aq$_*).
-- Parameters are the call's binds in order; binds the Java only registers as OUT are OUT
-- parameters. Queue names are 'OWNER.NAME' (case-insensitive).
-- Errors: ORA-24010 no such queue, ORA-25215 payload type does not match the call (or the
-- transformation), ORA-25228 no message, ORA-25263 no message with that id, ORA-25229 transformation
-- failed (text ends in "msgid: <hex>"), ORA-24033 no recipients, ORA-24034 subscriber exists,
-- ORA-24035 no such subscriber, ORA-24039 not a multi-consumer queue, ORA-25231 consumer name
-- missing on a multi-consumer queue, ORA-25207 enqueue into an exception queue.
-- Loaded by mgw.sql.

create schema mgw_aqdriver;

-- ---------------------------------------------------------------------------------------------
-- Dequeue (D1-D4): {call sys.mgw_aqdriver.DEQUEUE_*_MSG(queue, dequeue options, OUT props, OUT payload ...)}
-- See sys.aq$_dequeue for the options. The message is gone for good when the caller commits.
-- ---------------------------------------------------------------------------------------------

-- D3: {call sys.mgw_aqdriver.DEQUEUE_RAW_MSG(?,?,?,?)}   OUT 3 props, OUT 4 RAW
create function mgw_aqdriver.dequeue_raw_msg(queue_name varchar, dequeue_options sys.mgw_aq_dequeue_options_t,
                                             out message_properties sys.mgw_aq_message_props_t,
                                             out payload bytea)
  language plpgsql
as $$
declare
  d record;
begin
  d := sys.aq$_dequeue(queue_name, dequeue_options, 'raw');
  message_properties := d.props;
  payload := d.raw;
end;
$$;

-- D2: {call sys.mgw_aqdriver.DEQUEUE_BASIC_MSG(?,?,?,?)}   OUT 3 props, OUT 4 SYS.MGW_BASIC_MSG_T
create function mgw_aqdriver.dequeue_basic_msg(queue_name varchar, dequeue_options sys.mgw_aq_dequeue_options_t,
                                               out message_properties sys.mgw_aq_message_props_t,
                                               out payload sys.mgw_basic_msg_t)
  language plpgsql
as $$
declare
  d record;
begin
  d := sys.aq$_dequeue(queue_name, dequeue_options, 'basic');
  message_properties := d.props;
  payload := d.basic;
end;
$$;

-- D1: {call sys.mgw_aqdriver.DEQUEUE_FLAT_BASIC_MSG(?,?,?,?,?,?,?,?,?)}
-- A SYS.MGW_BASIC_MSG_T message taken apart: OUT 3 props, 4 content flags, 5 header
-- (SYS.MGW_NAME_VALUE_ARRAY_T), 6 small text (VARCHAR), 7 large text (CLOB), 8 small raw (RAW),
-- 9 large raw (BLOB). Flags: 0x1 payload not NULL, 0x2 header, 0x4 text body, 0x8 raw body,
-- 0x10 small text, 0x20 large text, 0x40 small raw, 0x80 large raw; 0 = NULL payload.
create function mgw_aqdriver.dequeue_flat_basic_msg(queue_name varchar, dequeue_options sys.mgw_aq_dequeue_options_t,
                                                    out message_properties sys.mgw_aq_message_props_t,
                                                    out content integer,
                                                    out header sys.mgw_name_value_t[],
                                                    out small_text varchar,
                                                    out large_text text,
                                                    out small_raw bytea,
                                                    out large_raw bytea)
  language plpgsql
as $$
declare
  d record;
  b sys.mgw_basic_msg_t;
begin
  d := sys.aq$_dequeue(queue_name, dequeue_options, 'basic');
  message_properties := d.props;
  b := d.basic;
  content := 0;
  if b is distinct from null then
    content := 1;
    header := b.header;
    small_text := (b.text_body).small_value;
    large_text := (b.text_body).large_value;
    small_raw := (b.raw_body).small_value;
    large_raw := (b.raw_body).large_value;
    if header is not null then content := content | 2; end if;
    if b.text_body is distinct from null then content := content | 4; end if;
    if b.raw_body is distinct from null then content := content | 8; end if;
    if small_text is not null then content := content | 16; end if;
    if large_text is not null then content := content | 32; end if;
    if small_raw is not null then content := content | 64; end if;
    if large_raw is not null then content := content | 128; end if;
  end if;
end;
$$;

-- D4: {call sys.mgw_aqdriver.DEQUEUE_TIBRV_MSG(?,?,?,?)}   OUT 3 props, OUT 4 SYS.MGW_TIBRV_MSG_T
create function mgw_aqdriver.dequeue_tibrv_msg(queue_name varchar, dequeue_options sys.mgw_aq_dequeue_options_t,
                                               out message_properties sys.mgw_aq_message_props_t,
                                               out payload sys.mgw_tibrv_msg_t)
  language plpgsql
as $$
declare
  d record;
begin
  d := sys.aq$_dequeue(queue_name, dequeue_options, 'tibrv');
  message_properties := d.props;
  payload := d.tibrv;
end;
$$;

-- ---------------------------------------------------------------------------------------------
-- Enqueue (E1-E3): {call sys.mgw_aqdriver.ENQUEUE_*_MSG(queue, enqueue options, props, payload, OUT msgid)}
-- Props used: priority (default 1), delay (s, default 0), expiration (s after the delay, default
-- -1 = never), correlation, exception_queue. options.transformation (OWNER.NAME) turns the payload
-- into the queue's type. Returns the new 16-byte message id; the message is visible on commit.
-- ---------------------------------------------------------------------------------------------

-- E1: {call sys.mgw_aqdriver.ENQUEUE_RAW_MSG(?,?,?,?,?)}
create function mgw_aqdriver.enqueue_raw_msg(queue_name varchar, enqueue_options sys.mgw_aq_enqueue_options_t,
                                             message_properties sys.mgw_aq_message_props_t,
                                             payload bytea, out msgid bytea)
  language sql
  return sys.aq$_enqueue(queue_name, enqueue_options, message_properties, 'raw', payload, null, null);

-- E2: {call sys.mgw_aqdriver.ENQUEUE_BASIC_MSG(?,?,?,?,?)}
create function mgw_aqdriver.enqueue_basic_msg(queue_name varchar, enqueue_options sys.mgw_aq_enqueue_options_t,
                                               message_properties sys.mgw_aq_message_props_t,
                                               payload sys.mgw_basic_msg_t, out msgid bytea)
  language sql
  return sys.aq$_enqueue(queue_name, enqueue_options, message_properties, 'basic', null, payload, null);

-- E3: {call sys.mgw_aqdriver.ENQUEUE_TIBRV_MSG(?,?,?,?,?)}
create function mgw_aqdriver.enqueue_tibrv_msg(queue_name varchar, enqueue_options sys.mgw_aq_enqueue_options_t,
                                               message_properties sys.mgw_aq_message_props_t,
                                               payload sys.mgw_tibrv_msg_t, out msgid bytea)
  language sql
  return sys.aq$_enqueue(queue_name, enqueue_options, message_properties, 'tibrv', null, null, payload);

-- ---------------------------------------------------------------------------------------------
-- Messages and subscribers (Q7-Q11)
-- ---------------------------------------------------------------------------------------------

-- Q11: {call sys.mgw_aqdriver.remove_message(?,?,?)}   queue, msgid, subscriber (NULL on
-- single-consumer queues). ORA-25263 if the message is not in the queue (for that subscriber).
create function mgw_aqdriver.remove_message(queue_name varchar, msgid bytea, consumer_name varchar)
  returns void
  language sql
  return sys.aq$_remove_message(queue_name, msgid, consumer_name);

-- Q10: {call sys.mgw_aqdriver.move_message(?,?,?,?,?)}   1 the queue the message is in (AQLink
-- passes the job's source queue), 2 msgid, 3 subscriber (NULL on single-consumer queues), 4 the
-- queue to move it to (the exception queue), OUT 5 its new message id. ORA-25263 if the message is
-- not in queue 1. See sys.aq$_move_message.
create function mgw_aqdriver.move_message(queue_name varchar, msgid bytea, consumer_name varchar,
                                          exception_queue varchar, out new_msgid bytea)
  language sql
  return sys.aq$_move_message(queue_name, msgid, consumer_name, exception_queue);

-- Q7: {call sys.mgw_aqdriver.add_queue_subscriber(?,?,?)}   queue, subscriber, rule (NULL: all
-- messages). ORA-24034 if it is a subscriber already.
create function mgw_aqdriver.add_queue_subscriber(queue_name varchar, subscriber varchar, rule varchar)
  returns void
  language sql
  return sys.aq$_add_subscriber(queue_name, subscriber, rule);

-- Q8: {call sys.mgw_aqdriver.remove_queue_subscriber(?,?)}   ORA-24035 if it is no subscriber.
create function mgw_aqdriver.remove_queue_subscriber(queue_name varchar, subscriber varchar)
  returns void
  language sql
  return sys.aq$_remove_subscriber(queue_name, subscriber);

-- Q9: {call sys.mgw_aqdriver.alter_subscriber_rule(?,?,?)}   ORA-24035 if it is no subscriber.
create function mgw_aqdriver.alter_subscriber_rule(queue_name varchar, subscriber varchar, rule varchar)
  returns void
  language sql
  return sys.aq$_alter_subscriber(queue_name, subscriber, rule);
