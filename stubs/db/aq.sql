-- Stand-in for the vendor database's Advanced Queuing (AQ): the AQ object types of the messaging
-- gateway (SYS.MGW_AQ_*_T, SYS.MGW_BASIC_MSG_T, SYS.MGW_TIBRV_MSG_T, ...), queue tables, queues,
-- queue subscribers and messages, and the dictionary views the agent queries: all_queues,
-- all_queue_tables, sys.dba_transformations and, per queue table, OWNER.AQ$<QTABLE> and
-- OWNER.AQ$_<QTABLE>_S.
-- The work itself (enqueue, dequeue, rules, transformations, expiry) is done here by internal
-- functions sys.aq$_*; sys.mgw_aqdriver (aqdriver.sql) and the psql helpers (aqadm.sql) call them.
--
-- Model (the stand-in's own; the vendor keeps one table per queue table):
--   sys.aq$_queue_tables   one row per queue table: owner, name, payload type, single/multiple consumers
--   sys.aq$_queues         one row per queue (qid); every queue table has its default exception
--                          queue AQ$_<QTABLE>_E
--   sys.aq$_subscribers    subscribers of queues of multi-consumer queue tables, with an optional rule
--   sys.aq$_messages       one row per message and consumer: a single-consumer message has consumer '';
--                          a multi-consumer message is copied once per recipient (same msgid), so it is
--                          delivered once to each and is gone when all have removed their copy
--   sys.aq$_transformations  the transformations (a PostgreSQL function or expression)
-- Names are upper case (OWNER.NAME as the agent passes them; a name without owner gets the current
-- user's). The owner of a queue table is a PostgreSQL schema of the lower-case name, created when
-- needed; its views are OWNER.AQ$<QTABLE> = owner."aq$<qtable>", so the agent's unquoted SQL finds them.
-- Message states: 0 READY, 1 WAITING (delay not over), 2 PROCESSED (not kept: retention is 0),
-- 3 EXPIRED. A message whose expiration has passed counts as moved to its exception queue (the one
-- named in its properties when that is a queue of the same queue table, else AQ$_<QTABLE>_E), where
-- it can be dequeued in state EXPIRED; no background process is needed for that.
-- Times are kept as timestamptz and shown as timestamp of the session's time zone.
-- Errors are raised as 'ORA-NNNNN: text'.
-- Loaded by mgw.sql.

drop view if exists public.all_queues;
drop view if exists public.all_queue_tables;

-- ---------------------------------------------------------------------------------------------
-- Object types (attribute order = the Java class's _sqlType array, src/main/java/oracle/mgw/drivers/aq/sqlj)
-- ---------------------------------------------------------------------------------------------

-- SYS.MGW_AQ_DEQUEUE_OPTIONS_T (MgwAqDequeueOptions_T: 12,4,4,4,4,-2,12,12)
-- dequeue_mode 1 browse, 2 locked, 3 remove, 4 remove without data; navigation 1 first message,
-- 2/3 next message; visibility 1 immediate, 2 on commit; wait seconds (0 none, NULL or < 0 forever).
create type sys.mgw_aq_dequeue_options_t as (
  consumer_name  varchar,
  dequeue_mode   integer,
  navigation     integer,
  visibility     integer,
  wait           integer,
  msgid          bytea,
  correlation    varchar,
  transformation varchar
);

-- SYS.MGW_AQ_ENQUEUE_OPTIONS_T (MgwAqEnqueueOptions_T: 4,-2,4,12)
create type sys.mgw_aq_enqueue_options_t as (
  visibility         integer,
  relative_msgid     bytea,
  sequence_deviation integer,
  transformation     varchar
);

-- SYS.MGW_AQ_MESSAGE_PROPS_T (MgwAqMessageProps_T: 4,4,4,12,4,12,91,4,-2,-2,91)
create type sys.mgw_aq_message_props_t as (
  priority        integer,
  delay           integer,
  expiration      integer,
  correlation     varchar,
  attempts        integer,
  exception_queue varchar,
  enqueue_time    timestamp,
  state           integer,
  original_msgid  bytea,
  message_id      bytea,
  dequeue_time    timestamp
);

-- SYS.MGW_NAME_VALUE_T (MgwNameValue_T: 12,4,4,2,12,-2,91); SYS.MGW_NAME_VALUE_ARRAY_T = sys.mgw_name_value_t[]
-- type: 1 text, 2 raw, 3 boolean, 4 byte, 5 short, 6 integer (integer_value), 7 long, 8 float,
-- 9 double (number_value), 10 timestamp (date_value)
create type sys.mgw_name_value_t as (
  name          varchar,
  type          integer,
  integer_value integer,
  number_value  numeric,
  text_value    varchar,
  raw_value     bytea,
  date_value    timestamp
);

-- SYS.MGW_TEXT_VALUE_T (MgwTextValue_T: VARCHAR, CLOB): up to 4000 characters in small_value, else large_value
create type sys.mgw_text_value_t as (
  small_value varchar,
  large_value text
);

-- SYS.MGW_RAW_VALUE_T (MgwRawValue_T: RAW, BLOB): up to 2000 bytes in small_value, else large_value
create type sys.mgw_raw_value_t as (
  small_value bytea,
  large_value bytea
);

-- SYS.MGW_BASIC_MSG_T (MgwBasicMsg_T: 2003,2002,2002)
create type sys.mgw_basic_msg_t as (
  header    sys.mgw_name_value_t[],
  text_body sys.mgw_text_value_t,
  raw_body  sys.mgw_raw_value_t
);

-- SYS.MGW_TIBRV_IFIELD_T (MgwTibrvIField_T: 12,4,4,2,ARRAY,12,RAW,DATE,4,4); SYS.MGW_TIBRV_IFIELDS_T = sys.mgw_tibrv_ifield_t[]
-- SYS.MGW_NUMBER_ARRAY_T = numeric[]. clob_index/blob_index (1..3) point at clob_data1..3/blob_data1..3.
create type sys.mgw_tibrv_ifield_t as (
  field_name         varchar,
  field_id           integer,
  field_type         integer,
  number_value       numeric,
  number_array_value numeric[],
  text_value         varchar,
  raw_value          bytea,
  date_value         timestamp,
  clob_index         integer,
  blob_index         integer
);

-- SYS.MGW_TIBRV_FIELD_T (MgwTibrvField_T: 12,4,4,2,ARRAY,12,RAW,DATE,CLOB,BLOB); only a decode factory in the agent.
create type sys.mgw_tibrv_field_t as (
  field_name         varchar,
  field_id           integer,
  field_type         integer,
  number_value       numeric,
  number_array_value numeric[],
  text_value         varchar,
  raw_value          bytea,
  date_value         timestamp,
  clob_value         text,
  blob_value         bytea
);

-- SYS.MGW_TIBRV_MSG_T (MgwTibrvMsg_T: 12,12,2,12,2,ARRAY,CLOB,CLOB,CLOB,BLOB,BLOB,BLOB)
create type sys.mgw_tibrv_msg_t as (
  send_subject    varchar,
  reply_subject   varchar,
  cm_time_limit   numeric,
  cm_sender_name  varchar,
  cm_sequence_num numeric,
  fields          sys.mgw_tibrv_ifield_t[],
  clob_data1      text,
  clob_data2      text,
  clob_data3      text,
  blob_data1      bytea,
  blob_data2      bytea,
  blob_data3      bytea
);

-- ---------------------------------------------------------------------------------------------
-- Dictionary tables
-- ---------------------------------------------------------------------------------------------

-- payload_type: 'RAW', 'SYS.MGW_BASIC_MSG_T', 'SYS.MGW_TIBRV_MSG_T', or one of the AQ JMS payload
-- type names SYS.AQ$_JMS_[BYTES_|TEXT_|MAP_|STREAM_|OBJECT_]MESSAGE, SYS.ANYDATA (an AQ JMS queue:
-- listed in the views, while its messages live on the broker of the AQ JMS stand-in oracle.jms).
create table sys.aq$_queue_tables (
  id                 serial primary key,
  owner              varchar not null,
  queue_table        varchar not null,
  payload_type       varchar not null,
  multiple_consumers boolean not null,
  by_priority        boolean not null,          -- sort order PRIORITY, ENQ_TIME (else ENQ_TIME)
  comment            varchar,
  unique (owner, queue_table)
);

create table sys.aq$_queues (
  qid             serial primary key,
  owner           varchar not null,
  name            varchar not null,
  queue_table_id  integer not null references sys.aq$_queue_tables on delete cascade,
  exception_queue boolean not null default false,  -- EXCEPTION_QUEUE: no enqueue; messages show EXPIRED
  max_retries     integer,
  retry_delay     integer,
  retention       integer not null default 0,
  comment         varchar,
  unique (owner, name)
);

create table sys.aq$_subscribers (
  subscriber_id serial primary key,
  qid           integer not null references sys.aq$_queues on delete cascade,
  name          varchar not null,
  rule          varchar,                          -- a PostgreSQL condition, see sys.aq$_rule_matches
  unique (qid, name)
);

create table sys.aq$_messages (
  seq             bigserial primary key,          -- enqueue order
  msgid           bytea   not null,               -- 16 bytes, the same for every consumer's copy
  consumer        varchar not null default '',    -- '' on single-consumer queues
  qid             integer not null references sys.aq$_queues on delete cascade,
  exq_id          integer not null references sys.aq$_queues on delete cascade,  -- where it goes when expired
  priority        integer not null,
  delay           integer not null,
  expiration      integer not null,
  correlation     varchar,
  attempts        integer not null default 0,
  exception_queue varchar,                        -- as given in the message properties
  enq_time        timestamptz not null,
  ready_at        timestamptz not null,           -- enq_time + delay
  expire_at       timestamptz,                    -- ready_at + expiration; NULL = never
  original_msgid  bytea,
  raw_payload     bytea,
  basic_payload   sys.mgw_basic_msg_t,
  tibrv_payload   sys.mgw_tibrv_msg_t,
  unique (msgid, consumer)
);
create index on sys.aq$_messages (qid, consumer, seq);
create index on sys.aq$_messages (exq_id, consumer, seq) where expire_at is not null;

-- function_name: a function taking the from_type value and returning the to_type value
-- ('mgwuser.to_basic'), or an expression using source.user_data ('mgwuser.f(source.user_data, 1)').
create table sys.aq$_transformations (
  transformation_id serial primary key,
  owner             varchar not null,
  name              varchar not null,
  from_type         varchar not null,
  to_type           varchar not null,
  function_name     varchar not null,
  unique (owner, name)
);

-- ---------------------------------------------------------------------------------------------
-- Views
-- ---------------------------------------------------------------------------------------------

-- Each message copy with the queue it is in now (eff_qid: the exception queue once expired) and its state.
create view sys.aq$_message_rows as
  select m.*, q.queue_table_id,
         case when x.expired then m.exq_id else m.qid end as eff_qid,
         case when x.expired or q.exception_queue then 3
              when m.ready_at > x.now then 1
              else 0 end as state
    from sys.aq$_messages m
    join sys.aq$_queues q on q.qid = m.qid
   cross join lateral (select clock_timestamp() as now) n
   cross join lateral (select n.now as now, m.expire_at is not null and m.expire_at <= n.now as expired) x;

create function sys.aq$_state_name(state integer) returns varchar
  language sql immutable
  return case state when 0 then 'READY' when 1 then 'WAITING' when 2 then 'PROCESSED' when 3 then 'EXPIRED' end;

-- select * from all_queues where name = ? and owner = ?   (Q1)
create view public.all_queues as
  select q.owner, q.name, t.queue_table, q.qid,
         case when q.exception_queue then 'EXCEPTION_QUEUE' else 'NORMAL_QUEUE' end::varchar as queue_type,
         q.max_retries, q.retry_delay,
         case when q.exception_queue then 'NO' else 'YES' end::varchar as enqueue_enabled,
         'YES'::varchar as dequeue_enabled,
         q.retention::varchar as retention,
         q.comment as user_comment
    from sys.aq$_queues q
    join sys.aq$_queue_tables t on t.id = q.queue_table_id;

-- select * from all_queue_tables where queue_table = ? and owner = ?   (Q2)
create view public.all_queue_tables as
  select t.owner, t.queue_table,
         case when t.payload_type = 'RAW' then 'RAW' else 'OBJECT' end::varchar as type,
         case when t.payload_type = 'RAW' then null else t.payload_type end::varchar as object_type,
         case when t.by_priority then 'PRIORITY, ENQ_TIME' else 'ENQ_TIME' end::varchar as sort_order,
         case when t.multiple_consumers then 'MULTIPLE' else 'SINGLE' end::varchar as recipients,
         'NONE'::varchar as message_grouping,
         '10.0.0'::varchar as compatible,
         null::integer as primary_instance,
         null::integer as secondary_instance,
         1 as owner_instance,
         t.comment as user_comment,
         'NO'::varchar as secure
    from sys.aq$_queue_tables t;

-- select * from sys.dba_transformations where name = ? and owner = ?   (Q3)
create view sys.dba_transformations as
  select t.transformation_id, t.owner, t.name, t.from_type, t.to_type, t.function_name
    from sys.aq$_transformations t;

-- ---------------------------------------------------------------------------------------------
-- Internal functions
-- ---------------------------------------------------------------------------------------------

-- 'owner.name' -> (OWNER, NAME); no owner: the current user's. Double quotes are dropped.
create function sys.aq$_name(full_name varchar, out owner varchar, out name varchar)
  language plpgsql stable
as $$
declare
  s varchar := btrim(full_name);
  p integer := position('.' in coalesce(s, ''));
begin
  if p > 0 then
    owner := upper(btrim(btrim(substr(s, 1, p - 1)), '"'));
    name  := upper(btrim(btrim(substr(s, p + 1)), '"'));
  else
    owner := upper(current_user);
    name  := upper(btrim(s, '"'));
  end if;
end;
$$;

-- ORA-44003 unless n is a plain SQL name (letters, digits, _ $ #; at most 57 characters, so that
-- the view name AQ$_<QTABLE>_S fits PostgreSQL's 63).
create function sys.aq$_check_name(n varchar, what varchar) returns void
  language plpgsql immutable
as $$
begin
  if n is null or n !~ '^[A-Z][A-Z0-9_$#]*$' or length(n) > 57 then
    raise exception 'ORA-44003: invalid SQL name for %: %', what, coalesce(n, 'NULL');
  end if;
end;
$$;

-- Payload type name -> 'raw', 'basic', 'tibrv', 'jms' (names only), NULL if unknown.
create function sys.aq$_payload_kind(payload_type varchar) returns varchar
  language sql immutable
  return case upper(payload_type)
           when 'RAW' then 'raw'
           when 'SYS.MGW_BASIC_MSG_T' then 'basic'
           when 'SYS.MGW_TIBRV_MSG_T' then 'tibrv'
           when 'SYS.AQ$_JMS_MESSAGE' then 'jms'
           when 'SYS.AQ$_JMS_BYTES_MESSAGE' then 'jms'
           when 'SYS.AQ$_JMS_TEXT_MESSAGE' then 'jms'
           when 'SYS.AQ$_JMS_MAP_MESSAGE' then 'jms'
           when 'SYS.AQ$_JMS_STREAM_MESSAGE' then 'jms'
           when 'SYS.AQ$_JMS_OBJECT_MESSAGE' then 'jms'
           when 'SYS.ANYDATA' then 'jms'
         end;

-- The queue of this name, else ORA-24010.
create function sys.aq$_queue(queue_name varchar) returns sys.aq$_queues
  language plpgsql stable
as $$
declare
  n record;
  q sys.aq$_queues;
begin
  n := sys.aq$_name(queue_name);
  select x.* into q from sys.aq$_queues x where x.owner = n.owner and x.name = n.name;
  if not found then
    raise exception 'ORA-24010: QUEUE %.% does not exist', n.owner, coalesce(n.name, 'NULL');
  end if;
  return q;
end;
$$;

-- The queue table of this name, else ORA-24002.
create function sys.aq$_queue_table(queue_table varchar) returns sys.aq$_queue_tables
  language plpgsql stable
as $$
declare
  n record;
  t sys.aq$_queue_tables;
begin
  n := sys.aq$_name(queue_table);
  select x.* into t from sys.aq$_queue_tables x where x.owner = n.owner and x.queue_table = n.name;
  if not found then
    raise exception 'ORA-24002: QUEUE_TABLE %.% does not exist', n.owner, coalesce(n.name, 'NULL');
  end if;
  return t;
end;
$$;

-- The transformation of this name ('OWNER.NAME'), else ORA-24185.
create function sys.aq$_transformation(transformation varchar) returns sys.aq$_transformations
  language plpgsql stable
as $$
declare
  n record;
  t sys.aq$_transformations;
begin
  n := sys.aq$_name(transformation);
  select x.* into t from sys.aq$_transformations x where x.owner = n.owner and x.name = n.name;
  if not found then
    raise exception 'ORA-24185: transformation %.% does not exist', n.owner, coalesce(n.name, 'NULL');
  end if;
  return t;
end;
$$;

-- Applies transformation t to the payload (the one of t.from_type's kind); returns the result in
-- the out value of t.to_type's kind. Any error becomes ORA-25229 ending in "msgid: <hex>" (the
-- agent reads the message id from there); the cause is in the error's detail.
create function sys.aq$_transform(t sys.aq$_transformations, msgid bytea,
                                  in_raw bytea, in_basic sys.mgw_basic_msg_t, in_tibrv sys.mgw_tibrv_msg_t,
                                  out out_raw bytea, out out_basic sys.mgw_basic_msg_t,
                                  out out_tibrv sys.mgw_tibrv_msg_t)
  language plpgsql
as $$
declare
  expr varchar;
  r    record;
begin
  if position('(' in t.function_name) > 0 then
    expr := regexp_replace(t.function_name, 'source\.user_data', '$1', 'gi');
  else
    expr := t.function_name || '($1)';
  end if;
  begin
    case sys.aq$_payload_kind(t.from_type)
      when 'raw'   then execute format('select %s as v', expr) into r using in_raw;
      when 'basic' then execute format('select %s as v', expr) into r using in_basic;
      else              execute format('select %s as v', expr) into r using in_tibrv;
    end case;
    case sys.aq$_payload_kind(t.to_type)
      when 'raw'   then out_raw := r.v;
      when 'basic' then out_basic := r.v;
      else              out_tibrv := r.v;
    end case;
  exception when others then
    raise exception 'ORA-25229: error on transformation of message msgid: %', upper(encode(msgid, 'hex'))
      using detail = format('transformation %s.%s (%s): %s', t.owner, t.name, t.function_name, sqlerrm);
  end;
end;
$$;

-- Does a message with these properties and payload match the subscriber rule? The rule is a
-- PostgreSQL condition over the columns priority, corrid (= correlation), delay, expiration and
-- tab.user_data (the payload: bytea or the object; fields as (tab.user_data).text_body). NULL or
-- blank: every message. A rule in error raises ORA-25448.
create function sys.aq$_rule_matches(rule varchar, subscriber varchar, kind varchar,
                                     priority integer, correlation varchar, delay integer, expiration integer,
                                     raw bytea, basic sys.mgw_basic_msg_t, tibrv sys.mgw_tibrv_msg_t)
  returns boolean
  language plpgsql
as $$
declare
  ok boolean;
begin
  if rule is null or btrim(rule) = '' then
    return true;
  end if;
  begin
    execute format('select (%s)::boolean from (select $1 as priority, $2 as corrid, $2 as correlation, '
                   '$3 as delay, $4 as expiration, %s as user_data) tab',
                   rule, case kind when 'raw' then '$5' when 'basic' then '$6' when 'tibrv' then '$7' else 'null' end)
      into ok using priority, correlation, delay, expiration, raw, basic, tibrv;
  exception when others then
    raise exception 'ORA-25448: rule of subscriber % has errors: %', subscriber, rule
      using detail = sqlerrm;
  end;
  return coalesce(ok, false);
end;
$$;

-- Default exception queue of a queue table: AQ$_<QTABLE>_E.
create function sys.aq$_default_exq(queue_table_id integer) returns integer
  language sql stable
as $$
  select q.qid from sys.aq$_queues q join sys.aq$_queue_tables t on t.id = q.queue_table_id
   where t.id = aq$_default_exq.queue_table_id and q.name = 'AQ$_' || t.queue_table || '_E'
$$;

-- Enqueue of one message. kind = the payload given ('raw', 'basic', 'tibrv'); it must be the
-- queue's payload type, or the from_type of the transformation named in options (whose to_type
-- must be the queue's), else ORA-25215. Multi-consumer queue: a copy for each subscriber whose rule
-- matches, none: ORA-24033. Exception queues take no enqueue (ORA-25207). Returns the message id.
create function sys.aq$_enqueue(p_queue varchar, p_options sys.mgw_aq_enqueue_options_t,
                                p_props sys.mgw_aq_message_props_t, p_kind varchar,
                                p_raw bytea, p_basic sys.mgw_basic_msg_t, p_tibrv sys.mgw_tibrv_msg_t)
  returns bytea
  language plpgsql
as $$
declare
  q      sys.aq$_queues;
  qt     sys.aq$_queue_tables;
  tr     sys.aq$_transformations;
  v      record;
  v_raw   bytea := p_raw;
  v_basic sys.mgw_basic_msg_t := p_basic;
  v_tibrv sys.mgw_tibrv_msg_t := p_tibrv;
  msgid  bytea := uuid_send(gen_random_uuid());
  prio   integer := coalesce(p_props.priority, 1);
  dly    integer := coalesce(p_props.delay, 0);
  expn   integer := coalesce(p_props.expiration, -1);
  now    timestamptz := clock_timestamp();
  ready  timestamptz;
  exq    integer;
  xn     record;
  consumers varchar[];
begin
  q := sys.aq$_queue(p_queue);
  select t.* into qt from sys.aq$_queue_tables t where t.id = q.queue_table_id;
  if q.exception_queue then
    raise exception 'ORA-25207: enqueue failed, queue %.% is disabled from enqueueing', q.owner, q.name;
  end if;
  if p_options.transformation is not null then
    tr := sys.aq$_transformation(p_options.transformation);
    if sys.aq$_payload_kind(tr.from_type) is distinct from p_kind or tr.to_type <> qt.payload_type then
      raise exception 'ORA-25215: user_data type and queue type do not match (transformation %.% from % to %, queue %.% of %)',
        tr.owner, tr.name, tr.from_type, tr.to_type, q.owner, q.name, qt.payload_type;
    end if;
    v := sys.aq$_transform(tr, msgid, p_raw, p_basic, p_tibrv);
    v_raw := v.out_raw;
    v_basic := v.out_basic;
    v_tibrv := v.out_tibrv;
  elsif sys.aq$_payload_kind(qt.payload_type) is distinct from p_kind then
    raise exception 'ORA-25215: user_data type and queue type do not match (queue %.% of %)',
      q.owner, q.name, qt.payload_type;
  end if;

  ready := now + make_interval(secs => greatest(dly, 0));
  if p_props.exception_queue is not null then
    xn := sys.aq$_name(p_props.exception_queue);
    select x.qid into exq from sys.aq$_queues x
     where x.owner = xn.owner and x.name = xn.name and x.queue_table_id = q.queue_table_id;
  end if;
  exq := coalesce(exq, sys.aq$_default_exq(q.queue_table_id));

  if qt.multiple_consumers then
    select array_agg(s.name order by s.subscriber_id) into consumers
      from sys.aq$_subscribers s
     where s.qid = q.qid
       and sys.aq$_rule_matches(s.rule, s.name, sys.aq$_payload_kind(qt.payload_type), prio,
                                p_props.correlation, dly, expn, v_raw, v_basic, v_tibrv);
    if consumers is null then
      raise exception 'ORA-24033: no recipients for message (queue %.%)', q.owner, q.name;
    end if;
  else
    consumers := array[''];
  end if;

  insert into sys.aq$_messages (msgid, consumer, qid, exq_id, priority, delay, expiration, correlation,
                                exception_queue, enq_time, ready_at, expire_at,
                                raw_payload, basic_payload, tibrv_payload)
  select msgid, c, q.qid, exq, prio, dly, expn, p_props.correlation,
         p_props.exception_queue, now, ready,
         case when expn >= 0 then ready + make_interval(secs => expn) end,
         v_raw, v_basic, v_tibrv
    from unnest(consumers) c;
  return msgid;
end;
$$;

-- Dequeue of one message. kind = the payload wanted ('raw', 'basic',
-- 'tibrv'); it must be the queue's payload type, or the to_type of the transformation named in
-- options (whose from_type must be the queue's), else ORA-25215.
-- Multi-consumer queue: consumer_name is required (ORA-25231); single-consumer: it is ignored.
-- dequeue_mode 1 browse (no lock), 2 locked, 3 remove, 4 remove without data; navigation 1 first
-- message, else next after the one last returned to this session for this queue and consumer
-- (the position is a session setting, mgw_aq.browse). By msgid: that message, else ORA-25263 at
-- once. Otherwise the first READY message (or EXPIRED, in an exception queue) in sort order whose
-- correlation is LIKE options.correlation (if given), skipping those locked by other sessions (not
-- when browsing); none: waits options.wait seconds in 0.1 s steps (NULL or < 0: forever), then
-- ORA-25228. Removal and locks last to the end of the transaction (visibility is always on commit).
create function sys.aq$_dequeue(p_queue varchar, p_options sys.mgw_aq_dequeue_options_t, p_kind varchar,
                                out props sys.mgw_aq_message_props_t, out raw bytea,
                                out basic sys.mgw_basic_msg_t, out tibrv sys.mgw_tibrv_msg_t)
  language plpgsql
as $$
declare
  q        sys.aq$_queues;
  qt       sys.aq$_queue_tables;
  tr       sys.aq$_transformations;
  v        record;
  r        sys.aq$_messages;
  cons     varchar;
  dmode    integer := coalesce(p_options.dequeue_mode, 3);
  nav      integer := coalesce(p_options.navigation, 1);
  corr     varchar := p_options.correlation;
  deadline timestamptz;
  now      timestamptz;
  pkey     varchar;
  pos      jsonb;
  pprio    integer;
  pseq     bigint;
  st       integer;
begin
  q := sys.aq$_queue(p_queue);
  select t.* into qt from sys.aq$_queue_tables t where t.id = q.queue_table_id;
  if p_options.transformation is not null then
    tr := sys.aq$_transformation(p_options.transformation);
    if tr.from_type <> qt.payload_type or sys.aq$_payload_kind(tr.to_type) is distinct from p_kind then
      raise exception 'ORA-25215: user_data type and queue type do not match (transformation %.% from % to %, queue %.% of %)',
        tr.owner, tr.name, tr.from_type, tr.to_type, q.owner, q.name, qt.payload_type;
    end if;
  elsif sys.aq$_payload_kind(qt.payload_type) is distinct from p_kind then
    raise exception 'ORA-25215: user_data type and queue type do not match (queue %.% of %)',
      q.owner, q.name, qt.payload_type;
  end if;
  if qt.multiple_consumers then
    cons := upper(btrim(p_options.consumer_name));
    if cons is null or cons = '' then
      raise exception 'ORA-25231: cannot dequeue because CONSUMER_NAME not specified (queue %.%)', q.owner, q.name;
    end if;
  else
    cons := '';
  end if;
  if p_options.wait is not null and p_options.wait >= 0 then
    deadline := clock_timestamp() + make_interval(secs => p_options.wait);
  end if;
  pkey := q.qid || ':' || cons;
  pos := coalesce(nullif(current_setting('mgw_aq.browse', true), ''), '{}')::jsonb;
  if nav <> 1 and pos ? pkey then
    pprio := (pos -> pkey ->> 0)::integer;
    pseq  := (pos -> pkey ->> 1)::bigint;
  end if;

  loop
    now := clock_timestamp();
    if p_options.msgid is not null then
      if dmode = 1 then
        select m.* into r from sys.aq$_messages m
         where m.msgid = p_options.msgid and m.consumer = cons
           and ((m.qid = q.qid and (m.expire_at is null or m.expire_at > now))
                or (m.exq_id = q.qid and m.expire_at <= now))
           and (corr is null or m.correlation like corr);
      else
        select m.* into r from sys.aq$_messages m
         where m.msgid = p_options.msgid and m.consumer = cons
           and ((m.qid = q.qid and (m.expire_at is null or m.expire_at > now))
                or (m.exq_id = q.qid and m.expire_at <= now))
           and (corr is null or m.correlation like corr)
           for update of m;
      end if;
      if not found then
        raise exception 'ORA-25263: no message in queue %.% with message ID %', q.owner, q.name,
          upper(encode(p_options.msgid, 'hex'));
      end if;
      exit;
    end if;
    if dmode = 1 then
      select m.* into r from sys.aq$_messages m
       where m.consumer = cons
         and ((m.qid = q.qid and m.ready_at <= now and (m.expire_at is null or m.expire_at > now))
              or (m.exq_id = q.qid and m.expire_at <= now))
         and (corr is null or m.correlation like corr)
         and (pseq is null or (case when qt.by_priority then m.priority else 0 end, m.seq) > (coalesce(pprio, 0), pseq))
       order by case when qt.by_priority then m.priority else 0 end, m.seq
       limit 1;
    else
      select m.* into r from sys.aq$_messages m
       where m.consumer = cons
         and ((m.qid = q.qid and m.ready_at <= now and (m.expire_at is null or m.expire_at > now))
              or (m.exq_id = q.qid and m.expire_at <= now))
         and (corr is null or m.correlation like corr)
         and (pseq is null or (case when qt.by_priority then m.priority else 0 end, m.seq) > (coalesce(pprio, 0), pseq))
       order by case when qt.by_priority then m.priority else 0 end, m.seq
       limit 1
       for update of m skip locked;
    end if;
    if found then
      pos := jsonb_set(pos, array[pkey], jsonb_build_array(case when qt.by_priority then r.priority else 0 end, r.seq));
      perform set_config('mgw_aq.browse', pos::text, false);
      exit;
    end if;
    if deadline is not null and clock_timestamp() >= deadline then
      raise exception 'ORA-25228: timeout or end-of-fetch during message dequeue from %.%', q.owner, q.name;
    end if;
    perform pg_sleep(0.1);
  end loop;

  if dmode in (3, 4) then
    delete from sys.aq$_messages m where m.seq = r.seq;
  end if;
  st := case when (r.expire_at is not null and r.expire_at <= now) or q.exception_queue then 3
             when r.ready_at > now then 1
             else 0 end;
  props := row(r.priority, r.delay, r.expiration, r.correlation, r.attempts, r.exception_queue,
               r.enq_time::timestamp, st, r.original_msgid, r.msgid, clock_timestamp()::timestamp
              )::sys.mgw_aq_message_props_t;
  if dmode = 4 then
    return;
  end if;
  if tr.transformation_id is not null then
    v := sys.aq$_transform(tr, r.msgid, r.raw_payload, r.basic_payload, r.tibrv_payload);
    raw := v.out_raw;
    basic := v.out_basic;
    tibrv := v.out_tibrv;
  else
    raw := r.raw_payload;
    basic := r.basic_payload;
    tibrv := r.tibrv_payload;
  end if;
end;
$$;

-- The message copy msgid (of consumer, '' for single-consumer queues) now in queue q, locked;
-- ORA-25263 if there is none.
create function sys.aq$_find_locked(q sys.aq$_queues, p_msgid bytea, p_consumer varchar)
  returns sys.aq$_messages
  language plpgsql
as $$
declare
  r   sys.aq$_messages;
  now timestamptz := clock_timestamp();
begin
  select m.* into r from sys.aq$_messages m
   where m.msgid = p_msgid and m.consumer = p_consumer
     and ((m.qid = q.qid and (m.expire_at is null or m.expire_at > now))
          or (m.exq_id = q.qid and m.expire_at <= now))
     for update of m;
  if not found then
    raise exception 'ORA-25263: no message in queue %.% with message ID %', q.owner, q.name,
      upper(coalesce(encode(p_msgid, 'hex'), 'NULL'));
  end if;
  return r;
end;
$$;

-- Consumer key of a queue: '' for single-consumer queues; the upper-cased name (required, else
-- ORA-25231) for multi-consumer ones.
create function sys.aq$_consumer(q sys.aq$_queues, consumer_name varchar) returns varchar
  language plpgsql stable
as $$
declare
  c varchar := upper(btrim(consumer_name));
begin
  if not (select t.multiple_consumers from sys.aq$_queue_tables t where t.id = q.queue_table_id) then
    return '';
  end if;
  if c is null or c = '' then
    raise exception 'ORA-25231: cannot dequeue because CONSUMER_NAME not specified (queue %.%)', q.owner, q.name;
  end if;
  return c;
end;
$$;

-- Removes a message (the consumer's copy) from a queue; ORA-25263 if it is not there.
create function sys.aq$_remove_message(p_queue varchar, p_msgid bytea, p_consumer varchar) returns void
  language plpgsql
as $$
declare
  q sys.aq$_queues := sys.aq$_queue(p_queue);
  r sys.aq$_messages;
begin
  r := sys.aq$_find_locked(q, p_msgid, sys.aq$_consumer(q, p_consumer));
  delete from sys.aq$_messages m where m.seq = r.seq;
end;
$$;

-- Moves a message (the consumer's copy) from queue p_queue to queue p_target (normally an
-- exception queue) under a new message id, which it returns; original_msgid is the old one. The
-- target must have the same payload type (ORA-25215). Into a multi-consumer queue the copy keeps
-- its consumer (a single-consumer message goes to the target's subscribers by rule, ORA-24033 if
-- none). Priority, correlation, exception queue, attempts and enqueue time are kept; no delay, no
-- expiration. ORA-25263 if the message is not there.
create function sys.aq$_move_message(p_queue varchar, p_msgid bytea, p_consumer varchar, p_target varchar)
  returns bytea
  language plpgsql
as $$
declare
  q     sys.aq$_queues := sys.aq$_queue(p_queue);
  tq    sys.aq$_queues := sys.aq$_queue(p_target);
  qt    sys.aq$_queue_tables;
  tqt   sys.aq$_queue_tables;
  r     sys.aq$_messages;
  newid bytea := uuid_send(gen_random_uuid());
  consumers varchar[];
begin
  select t.* into qt from sys.aq$_queue_tables t where t.id = q.queue_table_id;
  select t.* into tqt from sys.aq$_queue_tables t where t.id = tq.queue_table_id;
  r := sys.aq$_find_locked(q, p_msgid, sys.aq$_consumer(q, p_consumer));
  if tqt.payload_type <> qt.payload_type then
    raise exception 'ORA-25215: user_data type and queue type do not match (queue %.% of %, queue %.% of %)',
      q.owner, q.name, qt.payload_type, tq.owner, tq.name, tqt.payload_type;
  end if;
  if not tqt.multiple_consumers then
    consumers := array[''];
  elsif r.consumer <> '' then
    consumers := array[r.consumer];
  else
    select array_agg(s.name order by s.subscriber_id) into consumers
      from sys.aq$_subscribers s
     where s.qid = tq.qid
       and sys.aq$_rule_matches(s.rule, s.name, sys.aq$_payload_kind(tqt.payload_type), r.priority,
                                r.correlation, 0, -1, r.raw_payload, r.basic_payload, r.tibrv_payload);
    if consumers is null then
      raise exception 'ORA-24033: no recipients for message (queue %.%)', tq.owner, tq.name;
    end if;
  end if;
  insert into sys.aq$_messages (msgid, consumer, qid, exq_id, priority, delay, expiration, correlation,
                                attempts, exception_queue, enq_time, ready_at, expire_at, original_msgid,
                                raw_payload, basic_payload, tibrv_payload)
  select newid, c, tq.qid, sys.aq$_default_exq(tq.queue_table_id), r.priority, 0, -1, r.correlation,
         r.attempts, r.exception_queue, r.enq_time, clock_timestamp(), null, r.msgid,
         r.raw_payload, r.basic_payload, r.tibrv_payload
    from unnest(consumers) c;
  delete from sys.aq$_messages m where m.seq = r.seq;
  return newid;
end;
$$;

-- Adds a subscriber (upper-cased) to a queue of a multi-consumer queue table (else ORA-24039);
-- ORA-24034 if it is one already. The rule is checked on a message of NULLs (ORA-25448).
create function sys.aq$_add_subscriber(p_queue varchar, p_name varchar, p_rule varchar) returns void
  language plpgsql
as $$
declare
  q  sys.aq$_queues := sys.aq$_queue(p_queue);
  qt sys.aq$_queue_tables;
  n  varchar := upper(btrim(p_name));
begin
  select t.* into qt from sys.aq$_queue_tables t where t.id = q.queue_table_id;
  if not qt.multiple_consumers then
    raise exception 'ORA-24039: Queue %.% not created for multiple consumers', q.owner, q.name;
  end if;
  if n is null or n = '' then
    raise exception 'ORA-24031: invalid value, subscriber should be non-NULL';
  end if;
  if exists (select 1 from sys.aq$_subscribers s where s.qid = q.qid and s.name = n) then
    raise exception 'ORA-24034: application % is already a subscriber for queue %.%', n, q.owner, q.name;
  end if;
  perform sys.aq$_rule_matches(p_rule, n, sys.aq$_payload_kind(qt.payload_type), null, null, null, null, null, null, null);
  insert into sys.aq$_subscribers (qid, name, rule) values (q.qid, n, nullif(btrim(p_rule), ''));
end;
$$;

-- Removes a subscriber and its messages still in the queue; ORA-24035 if it is none.
create function sys.aq$_remove_subscriber(p_queue varchar, p_name varchar) returns void
  language plpgsql
as $$
declare
  q   sys.aq$_queues := sys.aq$_queue(p_queue);
  n   varchar := upper(btrim(p_name));
  now timestamptz := clock_timestamp();
begin
  delete from sys.aq$_subscribers s where s.qid = q.qid and s.name = n;
  if not found then
    raise exception 'ORA-24035: AQ agent % is not a subscriber for queue %.%', coalesce(n, 'NULL'), q.owner, q.name;
  end if;
  delete from sys.aq$_messages m
   where m.consumer = n and m.qid = q.qid and (m.expire_at is null or m.expire_at > now);
end;
$$;

-- Changes a subscriber's rule (NULL: every message); ORA-24035 if it is none.
create function sys.aq$_alter_subscriber(p_queue varchar, p_name varchar, p_rule varchar) returns void
  language plpgsql
as $$
declare
  q  sys.aq$_queues := sys.aq$_queue(p_queue);
  qt sys.aq$_queue_tables;
  n  varchar := upper(btrim(p_name));
begin
  select t.* into qt from sys.aq$_queue_tables t where t.id = q.queue_table_id;
  if not exists (select 1 from sys.aq$_subscribers s where s.qid = q.qid and s.name = n) then
    raise exception 'ORA-24035: AQ agent % is not a subscriber for queue %.%', coalesce(n, 'NULL'), q.owner, q.name;
  end if;
  perform sys.aq$_rule_matches(p_rule, n, sys.aq$_payload_kind(qt.payload_type), null, null, null, null, null, null, null);
  update sys.aq$_subscribers s set rule = nullif(btrim(p_rule), '') where s.qid = q.qid and s.name = n;
end;
$$;
