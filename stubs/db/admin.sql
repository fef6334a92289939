-- Stand-in for the vendor database's messaging gateway packages used at start-up and for
-- configuration: SYS.MGWI_ADMIN, SYS.MGWI_CRYPTO and the LOAD_ENTRY functions of the object types
-- SYS.MGWI_MSGLINK, SYS.MGWI_FOREIGNQUEUE, SYS.MGWI_SUBSCRIBER, SYS.MGWI_SCHEDULE, as PL/pgSQL
-- functions in a schema named after the package (SYS.PKG.NAME -> pkg.name).
-- Errors are raised as 'ORA-NNNNN: text'.
-- Loaded by mgw.sql.

create schema mgwi_admin;
create schema mgwi_crypto;
create schema mgwi_msglink;
create schema mgwi_foreignqueue;
create schema mgwi_subscriber;
create schema mgwi_schedule;

-- ---------------------------------------------------------------------------------------------
-- mgwi_admin
-- ---------------------------------------------------------------------------------------------

-- begin ?:=sys.mgwi_admin.mgw_component_version; end;   (A1)
create function mgwi_admin.mgw_component_version() returns varchar
  language sql immutable
  return '23.0.0.0.0';

-- The admin lock: a session-level advisory lock (keys 7447, 1), so it survives the commits done
-- while the agent loads its configuration. Held until unlock_admin or the session ends.
-- holds_lock is the stand-in's own: does this session hold it?
create function mgwi_admin.holds_lock() returns boolean
  language sql stable
  return exists (select 1 from pg_catalog.pg_locks
                  where locktype = 'advisory' and pid = pg_backend_pid() and granted
                    and classid = 7447 and objid = 1 and objsubid = 2);

-- begin sys.mgwi_admin.lock_admin(?); end;   (A3)
-- Waits at most timeout seconds (NULL or negative: no limit), else ORA-04021.
-- Taking it again in the same session is a no-op.
create function mgwi_admin.lock_admin(timeout integer) returns void
  language plpgsql
as $$
declare
  deadline timestamptz;
begin
  if mgwi_admin.holds_lock() then
    return;
  end if;
  if timeout is null or timeout < 0 then
    perform pg_advisory_lock(7447, 1);
    return;
  end if;
  deadline := clock_timestamp() + make_interval(secs => timeout);
  loop
    if pg_try_advisory_lock(7447, 1) then
      return;
    end if;
    if clock_timestamp() >= deadline then
      raise exception 'ORA-04021: timeout occurred while waiting to lock object SYS.MGWI_ADMIN';
    end if;
    perform pg_sleep(0.1);
  end loop;
end;
$$;

-- begin sys.mgwi_admin.unlock_admin; end;   (A4)  Not holding the lock is not an error.
create function mgwi_admin.unlock_admin() returns void
  language plpgsql
as $$
begin
  while mgwi_admin.holds_lock() loop
    perform pg_advisory_unlock(7447, 1);
  end loop;
end;
$$;

-- begin ?:=sys.mgwi_admin.remove_subscriber_by_agent(?); end;   (A15)
-- Deletes the subscriber with this GUID and, when a schedule has the subscriber's id (a job), that
-- schedule too. Returns 0 no such subscriber, 1 subscriber removed (no schedule of its id: an
-- old-style subscriber), 2 subscriber and schedule removed. (3, "schedule missing", is not
-- produced: nothing here tells a job whose schedule is gone from an old-style subscriber.)
create function mgwi_admin.remove_subscriber_by_agent(guid bytea) returns integer
  language plpgsql
as $$
declare
  sid varchar;
begin
  delete from sys.mgw$_subscribers s where s.guid = remove_subscriber_by_agent.guid
    returning s.subscriber_id into sid;
  if not found then
    return 0;
  end if;
  delete from sys.mgw$_schedules where schedule_id = sid;
  if found then
    return 2;
  end if;
  return 1;
end;
$$;

-- ---------------------------------------------------------------------------------------------
-- mgwi_crypto
-- ---------------------------------------------------------------------------------------------

-- begin ? := sys.mgwi_crypto.decrypt_str_11g(?); end;   (N6, and inside the SQL of A7)
-- Secrets are stored unencrypted: the bytes are UTF-8 text.
create function mgwi_crypto.decrypt_str_11g(enc_value bytea) returns varchar
  language sql immutable strict
  return convert_from(enc_value, 'UTF8');

-- ---------------------------------------------------------------------------------------------
-- LOAD_ENTRY: one configuration row as the object the agent reads; NULL when there is none.
-- Attributes the agent does not read (comments, link and queue flags, schedule start time,
-- duration and next time, MSMQ properties) are NULL.
-- ---------------------------------------------------------------------------------------------

-- BEGIN :1 := SYS.MGWI_MSGLINK.LOAD_ENTRY(:2); END;   (A16)  The MQ password comes back as plain text.
create function mgwi_msglink.load_entry(link_name varchar) returns sys.mgwi_msglink
  language sql stable
as $$
  select row(
           l.link_name,
           l.link_type,
           case when l.link_type = 1 then
             row(l.queue_manager, l.hostname, l.port, l.channel, l.interface_type, l.max_connections,
                 l.username, mgwi_crypto.decrypt_str_11g(l.password),
                 l.inbound_log_queue, l.outbound_log_queue)::sys.mgw_mqseries_properties
           end,
           case when l.link_type = 2 then
             row(l.service, l.daemon, l.network, l.cm_name, l.cm_ledger)::sys.mgw_tibrv_properties
           end,
           l.options,
           null,
           l.guid,
           null,
           null,
           l.agent_name
         )::sys.mgwi_msglink
    from sys.mgw$_links l
   where l.link_name = load_entry.link_name
$$;

-- BEGIN :1 := SYS.MGWI_FOREIGNQUEUE.LOAD_ENTRY(:2, :3); END;   (A17)
create function mgwi_foreignqueue.load_entry(name varchar, link_name varchar) returns sys.mgwi_foreignqueue
  language sql stable
as $$
  select row(f.name, f.link_name, f.provider_queue, f.domain, f.options, null, f.guid, null)::sys.mgwi_foreignqueue
    from sys.mgw$_foreign_queues f
   where f.name = load_entry.name and f.link_name = load_entry.link_name
$$;

-- BEGIN :1 := SYS.MGWI_SUBSCRIBER.LOAD_ENTRY(:2); END;   (A18)
create function mgwi_subscriber.load_entry(subscriber_id varchar) returns sys.mgwi_subscriber
  language sql stable
as $$
  select row(s.subscriber_id, s.prop_type, s.queue_name, s.destination, s.rule, s.transformation,
             s.exception_queue, s.guid, s.config_state, s.flags, s.options)::sys.mgwi_subscriber
    from sys.mgw$_subscribers s
   where s.subscriber_id = load_entry.subscriber_id
$$;

-- BEGIN :1 := SYS.MGWI_SCHEDULE.LOAD_ENTRY(:2); END;   (A19)
create function mgwi_schedule.load_entry(schedule_id varchar) returns sys.mgwi_schedule
  language sql stable
as $$
  select row(s.schedule_id, s.prop_type, s.source, s.destination, null, null, null,
             s.latency, s.state, s.guid, s.flags)::sys.mgwi_schedule
    from sys.mgw$_schedules s
   where s.schedule_id = load_entry.schedule_id
$$;
