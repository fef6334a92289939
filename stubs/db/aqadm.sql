-- Stand-in for the vendor database's AQ administration and client packages, for a person at psql
-- who sets up and drives the agent's propagation jobs: DBMS_AQADM-style functions
-- (queue tables, queues, subscribers) in schema dbms_aqadm, DBMS_TRANSFORM-style functions
-- (transformations) in schema dbms_transform, and the stand-in's own helpers to enqueue and read
-- RAW, SYS.MGW_BASIC_MSG_T and SYS.MGW_TIBRV_MSG_T messages in schema mgw_aq. Signatures are
-- simplified (only what the jobs need). The queues are those of aq.sql.
-- Loaded by mgw.sql.

create schema dbms_aqadm;
create schema dbms_transform;
create schema mgw_aq;

-- ---------------------------------------------------------------------------------------------
-- dbms_aqadm
-- ---------------------------------------------------------------------------------------------

-- Creates queue table OWNER.QTABLE (no owner: the current user's) with its default exception queue
-- AQ$_<QTABLE>_E, the schema of the owner if missing, and the views OWNER.AQ$<QTABLE> (a row per
-- message and consumer: queue, msg_id, corr_id, msg_priority, msg_state, delay, expiration,
-- enq_time, delay_timestamp, retry_count, exception_queue_owner, exception_queue, user_data,
-- original_msgid, consumer_name, address, protocol) and OWNER.AQ$_<QTABLE>_S (subscribers).
-- queue_payload_type: 'RAW', 'SYS.MGW_BASIC_MSG_T', 'SYS.MGW_TIBRV_MSG_T', or an AQ JMS type name
-- (SYS.AQ$_JMS_TEXT_MESSAGE, ..., SYS.ANYDATA: an AQ JMS queue, its messages on the broker of the
-- AQ JMS stand-in; with multiple_consumers an AQ JMS topic). sort_list 'ENQ_TIME' or
-- 'PRIORITY,ENQ_TIME'. ORA-24001 if it exists.
create function dbms_aqadm.create_queue_table(queue_table varchar, queue_payload_type varchar,
                                              multiple_consumers boolean default false,
                                              sort_list varchar default 'ENQ_TIME',
                                              comment varchar default null)
  returns void
  language plpgsql
as $$
declare
  n      record;
  ptype  varchar := upper(btrim(queue_payload_type));
  kind   varchar := sys.aq$_payload_kind(queue_payload_type);
  tid    integer;
  schema varchar;
  cols   varchar;
begin
  n := sys.aq$_name(queue_table);
  perform sys.aq$_check_name(n.owner, 'owner');
  perform sys.aq$_check_name(n.name, 'queue table');
  if kind is null then
    raise exception 'ORA-00902: invalid datatype % (the stand-in has RAW, SYS.MGW_BASIC_MSG_T, SYS.MGW_TIBRV_MSG_T and the AQ JMS type names)',
      coalesce(queue_payload_type, 'NULL');
  end if;
  if exists (select 1 from sys.aq$_queue_tables t where t.owner = n.owner and t.queue_table = n.name) then
    raise exception 'ORA-24001: cannot create QUEUE_TABLE, %.% already exists', n.owner, n.name;
  end if;
  insert into sys.aq$_queue_tables (owner, queue_table, payload_type, multiple_consumers, by_priority, comment)
  values (n.owner, n.name, ptype, coalesce(multiple_consumers, false),
          upper(btrim(coalesce(sort_list, ''))) like 'PRIORITY%', comment)
  returning id into tid;
  insert into sys.aq$_queues (owner, name, queue_table_id, exception_queue, max_retries, retry_delay, comment)
  values (n.owner, 'AQ$_' || n.name || '_E', tid, true, 0, 0, 'exception queue');

  schema := lower(n.owner);
  if not exists (select 1 from pg_catalog.pg_namespace s where s.nspname = schema) then
    execute format('create schema %I', schema);
  end if;
  execute format(
    'create view %I.%I as
       select q.name as queue, m.msgid as msg_id, m.correlation as corr_id, m.priority as msg_priority,
              sys.aq$_state_name(m.state) as msg_state, m.delay, m.expiration,
              m.enq_time::timestamp as enq_time, m.ready_at::timestamp as delay_timestamp,
              m.attempts as retry_count, x.owner as exception_queue_owner, x.name as exception_queue,
              %s as user_data, m.original_msgid, nullif(m.consumer, '''')::varchar as consumer_name,
              null::varchar as address, 0 as protocol
         from sys.aq$_message_rows m
         join sys.aq$_queues q on q.qid = m.eff_qid
         join sys.aq$_queues x on x.qid = m.exq_id
        where m.queue_table_id = %s',
    schema, 'aq$' || lower(n.name),
    case kind when 'raw' then 'm.raw_payload' when 'basic' then 'm.basic_payload'
              when 'tibrv' then 'm.tibrv_payload' else 'null::varchar' end,
    tid);
  execute format(
    'create view %I.%I as
       select s.subscriber_id, q.name as queue_name, s.name, null::varchar as address, 0 as protocol,
              1 as subscriber_type, null::varchar as trans_name,
              case when s.rule is not null then s.name end::varchar as rule_name, s.rule
         from sys.aq$_subscribers s
         join sys.aq$_queues q on q.qid = s.qid
        where q.queue_table_id = %s',
    schema, 'aq$_' || lower(n.name) || '_s', tid);
end;
$$;

-- Drops a queue table with its queues, subscribers, messages and views (force is accepted and
-- ignored: it always behaves as force => true). ORA-24002 if there is none.
create function dbms_aqadm.drop_queue_table(queue_table varchar, force boolean default false)
  returns void
  language plpgsql
as $$
declare
  t sys.aq$_queue_tables := sys.aq$_queue_table(queue_table);
begin
  execute format('drop view if exists %I.%I', lower(t.owner), 'aq$' || lower(t.queue_table));
  execute format('drop view if exists %I.%I', lower(t.owner), 'aq$_' || lower(t.queue_table) || '_s');
  delete from sys.aq$_queue_tables x where x.id = t.id;
end;
$$;

-- Creates queue OWNER.NAME in a queue table of the same owner (queue_table without owner: the
-- queue's owner); queue_type 0 normal, 1 exception queue (takes no enqueue). The queue can be used
-- at once (no start_queue). ORA-24002 no such queue table, ORA-24006 if the queue exists.
create function dbms_aqadm.create_queue(queue_name varchar, queue_table varchar,
                                        queue_type integer default 0,
                                        max_retries integer default 5,
                                        retry_delay integer default 0,
                                        retention_time integer default 0,
                                        comment varchar default null)
  returns void
  language plpgsql
as $$
declare
  n  record;
  tn record;
  t  sys.aq$_queue_tables;
begin
  n := sys.aq$_name(queue_name);
  perform sys.aq$_check_name(n.owner, 'owner');
  perform sys.aq$_check_name(n.name, 'queue');
  if position('.' in queue_table) > 0 then
    tn := sys.aq$_name(queue_table);
  else
    tn := sys.aq$_name(n.owner || '.' || queue_table);
  end if;
  if tn.owner <> n.owner then
    raise exception 'ORA-24011: queue % and queue table % must have the same owner', queue_name, queue_table;
  end if;
  t := sys.aq$_queue_table(tn.owner || '.' || tn.name);
  if exists (select 1 from sys.aq$_queues q where q.owner = n.owner and q.name = n.name) then
    raise exception 'ORA-24006: cannot create QUEUE, %.% already exists', n.owner, n.name;
  end if;
  insert into sys.aq$_queues (owner, name, queue_table_id, exception_queue, max_retries, retry_delay, retention, comment)
  values (n.owner, n.name, t.id, coalesce(queue_type, 0) = 1, max_retries, retry_delay,
          coalesce(retention_time, 0), comment);
end;
$$;

-- Subscriber of a queue of a multi-consumer queue table. The rule is a PostgreSQL condition over
-- priority, corrid, delay, expiration and tab.user_data, e.g. 'priority < 3', 'corrid like ''ORD%''',
-- '((tab.user_data).text_body).small_value like ''%x%'''. ORA-24034 if it exists, ORA-24039 on a
-- single-consumer queue.
create function dbms_aqadm.add_subscriber(queue_name varchar, subscriber varchar, rule varchar default null)
  returns void
  language sql
  return sys.aq$_add_subscriber(queue_name, subscriber, rule);

-- Removes a subscriber and its pending messages. ORA-24035 if it is none.
create function dbms_aqadm.remove_subscriber(queue_name varchar, subscriber varchar)
  returns void
  language sql
  return sys.aq$_remove_subscriber(queue_name, subscriber);

-- Changes a subscriber's rule (NULL: all messages). ORA-24035 if it is none.
create function dbms_aqadm.alter_subscriber(queue_name varchar, subscriber varchar, rule varchar)
  returns void
  language sql
  return sys.aq$_alter_subscriber(queue_name, subscriber, rule);

-- ---------------------------------------------------------------------------------------------
-- dbms_transform
-- ---------------------------------------------------------------------------------------------

-- Transformation SCHEMA.NAME from one payload type to another (RAW, SYS.MGW_BASIC_MSG_T,
-- SYS.MGW_TIBRV_MSG_T; RAW with schema NULL). transformation: a PostgreSQL function that takes
-- the from_type value and returns the to_type value ('mgwuser.raw_to_basic'), or an expression on
-- source.user_data ('mgwuser.f(source.user_data, 2)'). A subscriber or job names it as
-- 'SCHEMA.NAME'; enqueue/dequeue apply it (failure: ORA-25229). ORA-24184 if it exists.
create function dbms_transform.create_transformation(schema varchar, name varchar,
                                                     from_schema varchar, from_type varchar,
                                                     to_schema varchar, to_type varchar,
                                                     transformation varchar)
  returns void
  language plpgsql
as $$
declare
  o  varchar := upper(btrim(schema));
  nm varchar := upper(btrim(name));
  ft varchar := upper(btrim(coalesce(nullif(btrim(from_schema), '') || '.', '') || from_type));
  tt varchar := upper(btrim(coalesce(nullif(btrim(to_schema), '') || '.', '') || to_type));
begin
  perform sys.aq$_check_name(o, 'schema');
  perform sys.aq$_check_name(nm, 'transformation');
  if coalesce(sys.aq$_payload_kind(ft), 'jms') = 'jms' or coalesce(sys.aq$_payload_kind(tt), 'jms') = 'jms' then
    raise exception 'ORA-24181: type % or % is not supported (RAW, SYS.MGW_BASIC_MSG_T, SYS.MGW_TIBRV_MSG_T)', ft, tt;
  end if;
  if transformation is null or btrim(transformation) = '' then
    raise exception 'ORA-24180: invalid transformation expression: NULL';
  end if;
  if exists (select 1 from sys.aq$_transformations t where t.owner = o and t.name = nm) then
    raise exception 'ORA-24184: transformation %.% already exists', o, nm;
  end if;
  insert into sys.aq$_transformations (owner, name, from_type, to_type, function_name)
  values (o, nm, ft, tt, btrim(transformation));
end;
$$;

-- ORA-24185 if there is none.
create function dbms_transform.drop_transformation(schema varchar, name varchar)
  returns void
  language plpgsql
as $$
declare
  t sys.aq$_transformations := sys.aq$_transformation(schema || '.' || name);
begin
  delete from sys.aq$_transformations x where x.transformation_id = t.transformation_id;
end;
$$;

-- ---------------------------------------------------------------------------------------------
-- mgw_aq: enqueue and read messages from psql (the stand-in's own)
-- ---------------------------------------------------------------------------------------------

-- A header element of SYS.MGW_BASIC_MSG_T from text: type 1 text (default), 2 raw (the UTF-8
-- bytes of value), 3 boolean ('true'/'false' -> integer_value 1/0), 4 byte, 5 short, 6 integer
-- (integer_value), 7 long, 8 float, 9 double (number_value), 10 timestamp (date_value).
create function mgw_aq.nv(name varchar, value text, type integer default 1)
  returns sys.mgw_name_value_t
  language sql immutable
  return row(name, type,
             case when type = 3 then case when value::boolean then 1 else 0 end
                  when type in (4, 5, 6) then value::integer end,
             case when type in (7, 8, 9) then value::numeric end,
             case when type = 1 then value end,
             case when type = 2 then convert_to(value, 'UTF8') end,
             case when type = 10 then value::timestamp end)::sys.mgw_name_value_t;

-- A TIB/Rendezvous field of SYS.MGW_TIBRV_MSG_T from text: field_type 1 boolean, 2-7 and 9 numbers
-- (number_value), 8 IP address and 18 string (text_value), 10 date (date_value), 11-16 number arrays
-- ('{1,2,3}'), 17 opaque and 19 XML (raw_value = the UTF-8 bytes of value).
create function mgw_aq.rv_field(name varchar, field_type integer, value text, field_id integer default 0)
  returns sys.mgw_tibrv_ifield_t
  language sql immutable
  return row(name, field_id, field_type,
             case when field_type = 1 then case when value::boolean then 1 else 0 end
                  when field_type between 2 and 7 or field_type = 9 then value::numeric end,
             case when field_type between 11 and 16 then value::numeric[] end,
             case when field_type in (8, 18) then value end,
             case when field_type in (17, 19) then convert_to(value, 'UTF8') end,
             case when field_type = 10 then value::timestamp end,
             null, null)::sys.mgw_tibrv_ifield_t;

-- Message properties for the enqueue helpers.
create function mgw_aq.props(correlation varchar, priority integer, delay integer, expiration integer,
                             exception_queue varchar)
  returns sys.mgw_aq_message_props_t
  language sql immutable
  return row(priority, delay, expiration, correlation, 0, exception_queue, null, null, null, null, null)
         ::sys.mgw_aq_message_props_t;

-- Enqueues a RAW message (convert_to('text', 'UTF8') for text); returns its message id.
-- Committed at once in psql's autocommit mode.
create function mgw_aq.enqueue_raw(queue_name varchar, payload bytea, correlation varchar default null,
                                   priority integer default 1, delay integer default 0,
                                   expiration integer default -1, exception_queue varchar default null)
  returns bytea
  language sql
  return sys.aq$_enqueue(queue_name, null, mgw_aq.props(correlation, priority, delay, expiration, exception_queue),
                         'raw', payload, null, null);

-- Enqueues a SYS.MGW_BASIC_MSG_T message: text over 4000 characters goes in text_body.large_value
-- (CLOB), raw over 2000 bytes in raw_body.large_value (BLOB); header e.g.
-- array[mgw_aq.nv('MGW_MQ_priority', '5', 6)]. Returns the message id.
create function mgw_aq.enqueue_basic(queue_name varchar, text_body text default null, raw_body bytea default null,
                                     header sys.mgw_name_value_t[] default null,
                                     correlation varchar default null, priority integer default 1,
                                     delay integer default 0, expiration integer default -1,
                                     exception_queue varchar default null)
  returns bytea
  language sql
  return sys.aq$_enqueue(queue_name, null, mgw_aq.props(correlation, priority, delay, expiration, exception_queue),
           'basic', null,
           row(header,
               case when length(text_body) <= 4000 then row(text_body, null)::sys.mgw_text_value_t
                    when text_body is not null then row(null, text_body)::sys.mgw_text_value_t end,
               case when length(raw_body) <= 2000 then row(raw_body, null)::sys.mgw_raw_value_t
                    when raw_body is not null then row(null, raw_body)::sys.mgw_raw_value_t end
              )::sys.mgw_basic_msg_t,
           null);

-- Enqueues a SYS.MGW_TIBRV_MSG_T message; fields e.g. array[mgw_aq.rv_field('name', 8, 'value')].
-- Strings (type 18) over 4000 characters and opaque or XML values (17, 19) over 2000 bytes go in
-- clob_data1..3 / blob_data1..3 (the field gets clob_index / blob_index), as long as slots are
-- free. Returns the message id.
create function mgw_aq.enqueue_tibrv(queue_name varchar, send_subject varchar,
                                     fields sys.mgw_tibrv_ifield_t[] default null,
                                     reply_subject varchar default null,
                                     correlation varchar default null, priority integer default 1,
                                     delay integer default 0, expiration integer default -1,
                                     exception_queue varchar default null)
  returns bytea
  language plpgsql
as $$
declare
  clobs text[] := '{}';
  blobs bytea[] := '{}';
  f     sys.mgw_tibrv_ifield_t;
  i     integer;
begin
  for i in 1 .. coalesce(array_length(fields, 1), 0) loop
    f := fields[i];
    if f.field_type = 18 and length(f.text_value) > 4000 and coalesce(array_length(clobs, 1), 0) < 3 then
      clobs := clobs || f.text_value::text;
      f.clob_index := array_length(clobs, 1);
      f.text_value := null;
    elsif f.field_type in (17, 19) and length(f.raw_value) > 2000 and coalesce(array_length(blobs, 1), 0) < 3 then
      blobs := blobs || f.raw_value;
      f.blob_index := array_length(blobs, 1);
      f.raw_value := null;
    end if;
    fields[i] := f;
  end loop;
  return sys.aq$_enqueue(queue_name, null, mgw_aq.props(correlation, priority, delay, expiration, exception_queue),
           'tibrv', null, null,
           row(send_subject, reply_subject, null, null, null, fields,
               clobs[1], clobs[2], clobs[3], blobs[1], blobs[2], blobs[3])::sys.mgw_tibrv_msg_t);
end;
$$;

-- A message as mgw_aq.browse and mgw_aq.dequeue show it: text = the text body of a basic message
-- (small or large) or a RAW payload read as UTF-8 (NULL if it is not); raw = the raw body of a
-- basic message or the RAW payload; header and tibrv as JSON.
create type mgw_aq.message as (
  queue           varchar,
  msgid           bytea,
  consumer_name   varchar,
  state           varchar,
  priority        integer,
  correlation     varchar,
  enq_time        timestamp,
  delay           integer,
  expiration      integer,
  exception_queue varchar,
  original_msgid  bytea,
  text            text,
  raw             bytea,
  header          json,
  tibrv           json
);

create function mgw_aq.utf8(b bytea) returns text
  language plpgsql immutable
as $$
begin
  return convert_from(b, 'UTF8');
exception when others then
  return null;
end;
$$;

create function mgw_aq.to_message(queue varchar, consumer varchar, state integer,
                                  props sys.mgw_aq_message_props_t, raw bytea, basic sys.mgw_basic_msg_t,
                                  tibrv sys.mgw_tibrv_msg_t)
  returns mgw_aq.message
  language sql
  return row(queue, props.message_id, nullif(consumer, ''), sys.aq$_state_name(state), props.priority,
             props.correlation, props.enqueue_time, props.delay, props.expiration, props.exception_queue,
             props.original_msgid,
             coalesce(((basic).text_body).small_value, ((basic).text_body).large_value, mgw_aq.utf8(raw)),
             coalesce(((basic).raw_body).small_value, ((basic).raw_body).large_value, raw),
             to_json((basic).header), to_json(tibrv))::mgw_aq.message;

-- Lists the messages now in a queue (all consumers, or one), in enqueue order, without removing
-- or locking them; WAITING and EXPIRED ones too.
create function mgw_aq.browse(queue_name varchar, consumer_name varchar default null)
  returns setof mgw_aq.message
  language sql
as $$
  select mgw_aq.to_message(q.owner || '.' || q.name, m.consumer, m.state,
           row(m.priority, m.delay, m.expiration, m.correlation, m.attempts, m.exception_queue,
               m.enq_time::timestamp, m.state, m.original_msgid, m.msgid, null)::sys.mgw_aq_message_props_t,
           m.raw_payload, m.basic_payload, m.tibrv_payload)
    from sys.aq$_message_rows m
    join sys.aq$_queues q on q.qid = m.eff_qid
   where q.qid = (sys.aq$_queue(queue_name)).qid
     and (consumer_name is null or m.consumer = upper(consumer_name))
   order by m.seq
$$;

-- Dequeues (removes) the first message of a queue for a consumer (required on multi-consumer
-- queues), waiting up to wait seconds; ORA-25228 if there is none.
create function mgw_aq.dequeue(queue_name varchar, consumer_name varchar default null, wait integer default 0)
  returns mgw_aq.message
  language plpgsql
as $$
declare
  q sys.aq$_queues := sys.aq$_queue(queue_name);
  d record;
begin
  d := sys.aq$_dequeue(queue_name, row(consumer_name, 3, 1, 2, wait, null, null, null)::sys.mgw_aq_dequeue_options_t,
                       (select sys.aq$_payload_kind(t.payload_type) from sys.aq$_queue_tables t
                         where t.id = q.queue_table_id));
  return mgw_aq.to_message(q.owner || '.' || q.name, consumer_name, (d.props).state, d.props, d.raw, d.basic, d.tibrv);
end;
$$;
