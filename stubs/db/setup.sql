-- Stand-in for the vendor database's administration side of the messaging gateway (what its
-- admin package would do for a person): plain helpers in schema mgw_setup, the stand-in's own,
-- for a person at psql to set up an agent and drive its notification channel.
--   mgw_setup.create_gateway(...)           the sys.mgw$_gateway row of an agent
--   mgw_setup.notification_queues           view: the three notification queue names per agent
--   mgw_setup.queue_name(agent, kind)       one of them ('notify', 'response', 'config')
--   mgw_setup.send_notification(queue, action, guid, name, value, ...)
--                                           mgw_notify.enqueue of a message built from (name, value) pairs
--   mgw_setup.send_config_change(action, id, name, value, ...)
--                                           send_notification of one sys.mgw$_* row's change to its agent
--   mgw_setup.log_queue_names(agent)        the AQ log queues of an agent
--   mgw_setup.create_log_queues(agent)      creates them if missing (create_gateway calls it; those of
--                                           DEFAULT_AGENT are created when this file is loaded)
-- Links, foreign queues, subscribers, schedules and agent options are plain INSERTs into the
-- sys.mgw$_* tables (see README.md).
-- Loaded by mgw.sql.

create schema mgw_setup;

-- Notification queue name of an agent: DEFAULT_AGENT (case-sensitive) has SYS.Mgw_Notify_Queue,
-- SYS.Mgw_Response_Queue, SYS.Mgw_Config_Queue; agent A has SYS.MGW_NFY_A, SYS.MGW_RSP_A,
-- SYS.MGW_CFG_A (admin/CmdNotifier.java, admin/ConfigNotifier.java).
create function mgw_setup.queue_name(agent_name varchar, kind varchar) returns varchar
  language sql immutable strict
  return 'SYS.' || case when agent_name = 'DEFAULT_AGENT' then
                      case kind when 'notify'   then 'Mgw_Notify_Queue'
                                when 'response' then 'Mgw_Response_Queue'
                                when 'config'   then 'Mgw_Config_Queue' end
                    else
                      case kind when 'notify'   then 'MGW_NFY_'
                                when 'response' then 'MGW_RSP_'
                                when 'config'   then 'MGW_CFG_' end || agent_name
                    end;

-- The notification queues that exist: three per row of sys.mgw$_gateway (mgw_notify checks
-- queue names against this view).
create view mgw_setup.notification_queues as
  select g.agent_name, k.kind, mgw_setup.queue_name(g.agent_name, k.kind) as queue_name
    from sys.mgw$_gateway g
   cross join (values ('notify', 1), ('response', 2), ('config', 3)) as k(kind, ord)
   order by g.agent_name, k.ord;

-- The AQ log queues of an agent (drivers/aq/AQLinkParamsNFactory.propLogQueue): DEFAULT_AGENT
-- (case-sensitive) has SYS.MGW_SEND_LOG (outbound jobs) and SYS.MGW_RECV_LOG (inbound jobs) for the
-- native AQ link, SYS.MGW_JMS_SEND_LOG and SYS.MGW_JMS_RECV_LOG for the AQ JMS link; agent A has
-- SYS.MGW_OLOG_A, SYS.MGW_ILOG_A, SYS.MGW_JOLOG_A, SYS.MGW_JILOG_A (A upper-cased, as the agent
-- looks queues up). The native ones are single-consumer RAW queues in queue table SYS.MGW_LOG_QT;
-- the JMS ones are AQ JMS queues in queue table SYS.MGW_JMS_LOG_QT of SYS.AQ$_JMS_BYTES_MESSAGE (the
-- agent writes its log records to them as BytesMessages, which live on the broker).
create function mgw_setup.log_queue_names(agent_name varchar)
  returns table (queue_name varchar, queue_table varchar)
  language sql immutable strict
as $$
  select 'SYS.' || case when agent_name = 'DEFAULT_AGENT' then n.dflt else n.prefix || upper(agent_name) end,
         n.qtable
    from (values ('MGW_SEND_LOG', 'MGW_OLOG_', 'SYS.MGW_LOG_QT', 1),
                 ('MGW_RECV_LOG', 'MGW_ILOG_', 'SYS.MGW_LOG_QT', 2),
                 ('MGW_JMS_SEND_LOG', 'MGW_JOLOG_', 'SYS.MGW_JMS_LOG_QT', 3),
                 ('MGW_JMS_RECV_LOG', 'MGW_JILOG_', 'SYS.MGW_JMS_LOG_QT', 4)) as n(dflt, prefix, qtable, ord)
   order by n.ord
$$;

-- Creates the log queues of an agent (and their queue tables) that do not exist yet; returns their names.
create function mgw_setup.create_log_queues(agent_name varchar)
  returns setof varchar
  language plpgsql
as $$
declare
  l record;
begin
  if not exists (select 1 from sys.aq$_queue_tables t where t.owner = 'SYS' and t.queue_table = 'MGW_LOG_QT') then
    perform dbms_aqadm.create_queue_table('SYS.MGW_LOG_QT', 'RAW', comment => 'messaging gateway log queues');
  end if;
  if not exists (select 1 from sys.aq$_queue_tables t where t.owner = 'SYS' and t.queue_table = 'MGW_JMS_LOG_QT') then
    perform dbms_aqadm.create_queue_table('SYS.MGW_JMS_LOG_QT', 'SYS.AQ$_JMS_BYTES_MESSAGE',
                                          comment => 'messaging gateway JMS log queues');
  end if;
  for l in select * from mgw_setup.log_queue_names(create_log_queues.agent_name) loop
    if not exists (select 1 from sys.aq$_queues q where q.owner || '.' || q.name = upper(l.queue_name)) then
      perform dbms_aqadm.create_queue(l.queue_name, l.queue_table, comment => 'messaging gateway log queue');
    end if;
    return next upper(l.queue_name);
  end loop;
end;
$$;

-- Creates (or updates) the gateway row of an agent; returns its GUID in hex (the -mgwguid value).
-- Start the agent with the same -agentName and -jobid. A new row has agent_status 0, job_flags 0.
create function mgw_setup.create_gateway(agent_name      varchar default 'DEFAULT_AGENT',
                                         job_instance_id varchar default '1',
                                         max_connections integer default 1,
                                         max_memory      integer default 64,
                                         max_threads     integer default 1)
  returns varchar
  language plpgsql
as $$
declare
  g bytea;
begin
  insert into sys.mgw$_gateway as gw (agent_name, job_instance_id, max_connections, max_memory, max_threads, agent_job)
  values (create_gateway.agent_name, create_gateway.job_instance_id, create_gateway.max_connections,
          create_gateway.max_memory, create_gateway.max_threads, 1)
  on conflict on constraint "mgw$_gateway_pkey" do update
     set job_instance_id = excluded.job_instance_id,
         max_connections = excluded.max_connections,
         max_memory      = excluded.max_memory,
         max_threads     = excluded.max_threads
  returning gw.gw_guid into g;
  perform mgw_setup.create_log_queues(create_gateway.agent_name);
  return rawtohex(g);
end;
$$;

-- Element type of each notification attribute name, as the agent reads it
-- (AdminUtil.getString -> 1 STR, getInt/getInteger -> 2 LNG, getNumber -> 3 NUM, getBytes -> 5 RAW).
-- Names not listed here, including the grouped '[MPR]group:KEY' / '[MPRCS]group:KEY' names, are STR.
create table mgw_setup.notif_attributes (
  name     varchar primary key,
  val_type integer not null
);
insert into mgw_setup.notif_attributes (name, val_type) values
  ('agent_password', 5), ('password', 5),
  ('latency', 3),
  ('component', 2), ('config_state', 2), ('domain', 2), ('event', 2), ('flags', 2), ('force', 2),
  ('interface_type', 2), ('level', 2), ('log_event', 2), ('log_level', 2), ('max_connections', 2),
  ('max_threads', 2), ('port', 2), ('prop_type', 2), ('sdmode', 2), ('state', 2);

-- Enqueues a notification on queue_name: action, guid (the object's GUID, or NULL) and elements
-- built from the pairs name1, value1, name2, value2, ... (values as text; typed by
-- mgw_setup.notif_attributes; a RAW value is the UTF-8 bytes of the text, i.e. an unencrypted
-- secret). No pairs: data is NULL. Returns the message id. Examples:
--   select mgw_setup.send_notification('SYS.Mgw_Notify_Queue', 2);                      -- ping
--   select mgw_setup.send_notification('SYS.Mgw_Notify_Queue', 1, null, 'sdmode', '0'); -- shutdown
--   select mgw_setup.send_notification(mgw_setup.queue_name('A1', 'notify'), 28, null,
--          'text', 'hello', 'facility', 'PSQL', 'level', '1', 'event', '0', 'component', '0');
create function mgw_setup.send_notification(queue_name varchar, action integer, guid bytea default null,
                                            variadic pairs varchar[] default '{}')
  returns bytea
  language plpgsql
as $$
declare
  elems sys.mgw_notif_element[];
  i     integer;
  n     varchar;
  v     varchar;
  t     integer;
begin
  if coalesce(array_length(pairs, 1), 0) % 2 <> 0 then
    raise exception 'send_notification: pairs must be name, value, name, value, ...';
  end if;
  for i in 1 .. coalesce(array_length(pairs, 1), 0) / 2 loop
    n := pairs[2 * i - 1];
    v := pairs[2 * i];
    t := coalesce((select a.val_type from mgw_setup.notif_attributes a where a.name = n), 1);
    elems := elems || case t
                        when 2 then mgw_notif_element.construct_int(n, v::bigint)
                        when 3 then mgw_notif_element.construct_num(n, v::numeric)
                        when 5 then mgw_notif_element.construct_raw(n, convert_to(v, 'UTF8'))
                        else        mgw_notif_element.construct_str(n, v)
                      end;
  end loop;
  return mgw_notify.enqueue(queue_name, mgw_notif_msg.construct(action, guid, elems));
end;
$$;

-- Sends the configuration change of one sys.mgw$_* row to the config queue of the row's agent, as
-- the vendor's admin package does after writing the row: the row's GUID and the attributes the
-- agent reads for the action (admin/ConfigNotifier.java), options as '[MPR]options:NAME'. id names
-- the row: a link name (actions 5, 6, 8, 9, 11), NAME@LINK of a foreign queue (12, 13), a
-- subscriber id (14-17, 26, 27) or a schedule id (18-22). Extra name/value pairs are appended.
-- Write the row first (a subscriber with config_state 2: the agent refuses 1, CREATE_USER); for a
-- removal send it before deleting the row (a subscriber's row is deleted by the agent). Returns
-- the message id. Examples:
--   select mgw_setup.send_config_change(5, 'MQLINK');                 -- create the MQ link
--   select mgw_setup.send_config_change(16, 'JOB1', 'force', '1');    -- remove a subscriber, forced
create function mgw_setup.send_config_change(action integer, id varchar, variadic pairs varchar[] default '{}')
  returns bytea
  language plpgsql
as $$
declare
  agent varchar;
  g     bytea;
  elems varchar[];
  opts  sys.mgw_property[];
  p     sys.mgw_property;
begin
  if action in (5, 6, 8, 9, 11) then
    select l.agent_name, l.guid, l.options,
           case when l.link_type = 2 then
             array['link_name', l.link_name, 'service', l.service, 'network', l.network, 'daemon', l.daemon,
                   'cm_name', l.cm_name, 'cm_ledger', l.cm_ledger]
           else
             array['link_name', l.link_name, 'username', l.username,
                   'password', convert_from(l.password, 'UTF8'), 'max_connections', l.max_connections::varchar,
                   'queue_manager', l.queue_manager, 'hostname', l.hostname, 'port', l.port::varchar,
                   'channel', l.channel, 'interface_type', l.interface_type::varchar,
                   'inbound_log_queue', l.inbound_log_queue, 'outbound_log_queue', l.outbound_log_queue]
           end
      into agent, g, opts, elems
      from sys.mgw$_links l where l.link_name = id;
  elsif action in (12, 13) then
    select l.agent_name, f.guid, f.options,
           array['name', f.name, 'link_name', f.link_name, 'provider_queue', f.provider_queue,
                 'domain', f.domain::varchar]
      into agent, g, opts, elems
      from sys.mgw$_foreign_queues f join sys.mgw$_links l using (link_name)
     where f.name || '@' || f.link_name = id;
  elsif action in (14, 15, 16, 17, 26, 27) then
    select l.agent_name, s.guid, s.options,
           array['subscriber_id', s.subscriber_id, 'queue_name', s.queue_name, 'destination', s.destination,
                 'rule', s.rule, 'transformation', s.transformation, 'exception_queue', s.exception_queue,
                 'prop_type', s.prop_type::varchar, 'config_state', s.config_state::varchar,
                 'flags', s.flags::varchar]
      into agent, g, opts, elems
      from sys.mgw$_subscribers s join sys.mgw$_links l using (link_name)
     where s.subscriber_id = id;
  elsif action between 18 and 22 then
    select l.agent_name, s.guid, null,
           array['schedule_id', s.schedule_id, 'source', s.source, 'destination', s.destination,
                 'prop_type', s.prop_type::varchar, 'state', s.state::varchar, 'latency', s.latency::varchar]
      into agent, g, opts, elems
      from sys.mgw$_schedules s join sys.mgw$_links l using (link_name)
     where s.schedule_id = id;
  else
    raise exception 'send_config_change: action % names no row; use send_notification', action;
  end if;
  if g is null then
    raise exception 'send_config_change: no row % for action %', id, action;
  end if;
  foreach p in array coalesce(opts, '{}') loop
    elems := elems || array['[MPR]options:' || p.name, p.value];
  end loop;
  return mgw_setup.send_notification(mgw_setup.queue_name(agent, 'config'), action, g,
                                     variadic elems || pairs);
end;
$$;

-- The log queues of DEFAULT_AGENT exist from the start.
do $$ begin perform mgw_setup.create_log_queues('DEFAULT_AGENT'); end $$;
