-- Stand-in for the vendor database's notification channel of the messaging gateway: the type
-- functions SYS.MGW_NOTIF_ELEMENT.CONSTRUCT_* and SYS.MGW_NOTIF_MSG.CONSTRUCT, the package
-- SYS.MGW_NOTIFY (notification queues and pipes) and the package DBMS_PIPE, as PL/pgSQL functions
-- in a schema named after the package/type.
-- The notification queues (SYS.Mgw_Notify_Queue, SYS.Mgw_Response_Queue, SYS.Mgw_Config_Queue of
-- DEFAULT_AGENT; SYS.MGW_NFY_<agent>, SYS.MGW_RSP_<agent>, SYS.MGW_CFG_<agent> of another agent)
-- are one plain table of messages keyed by the queue name, case-sensitive as the code passes it;
-- the queues of an agent exist while it has a row in sys.mgw$_gateway (mgw_setup.notification_queues),
-- any other name raises ORA-24010. mgw_notify.check_queue is the stand-in's own.
-- Pipes are plain tables too (transactional, unlike the vendor's pipes).
-- Errors are raised as 'ORA-NNNNN: text'.
-- Loaded by mgw.sql.

create schema mgw_notif_element;
create schema mgw_notif_msg;
create schema mgw_notify;
create schema dbms_pipe;

-- ---------------------------------------------------------------------------------------------
-- Type functions
-- ---------------------------------------------------------------------------------------------

-- sys.mgw_notif_element.construct_str(name, value): val_type 1 (STR)   (N4)
create function mgw_notif_element.construct_str(name varchar, value varchar) returns sys.mgw_notif_element
  language sql immutable
  return row(name, value, null, null, null, 1)::sys.mgw_notif_element;

-- The other element constructors of the type (not called by the agent; used by mgw_setup):
-- construct_int: val_type 2 (LNG, read as an integer), construct_num: 3 (NUM),
-- construct_date: 4 (DATE), construct_raw: 5 (RAW).
create function mgw_notif_element.construct_int(name varchar, value bigint) returns sys.mgw_notif_element
  language sql immutable
  return row(name, null, value, null, null, 2)::sys.mgw_notif_element;

create function mgw_notif_element.construct_num(name varchar, value numeric) returns sys.mgw_notif_element
  language sql immutable
  return row(name, null, value, null, null, 3)::sys.mgw_notif_element;

create function mgw_notif_element.construct_date(name varchar, value timestamp) returns sys.mgw_notif_element
  language sql immutable
  return row(name, null, null, value, null, 4)::sys.mgw_notif_element;

create function mgw_notif_element.construct_raw(name varchar, value bytea) returns sys.mgw_notif_element
  language sql immutable
  return row(name, null, null, null, value, 5)::sys.mgw_notif_element;

-- SYS.MGW_NOTIF_MSG.construct(action, guid, data)   (N4)
create function mgw_notif_msg.construct(action integer, guid bytea, data sys.mgw_notif_element[])
  returns sys.mgw_notif_msg
  language sql immutable
  return row(action, guid, data)::sys.mgw_notif_msg;

-- ---------------------------------------------------------------------------------------------
-- Notification queues
-- ---------------------------------------------------------------------------------------------

-- Messages of all notification queues; a dequeue takes the oldest of its queue (lowest id).
create table mgw_notify.messages (
  id         bigserial primary key,
  queue_name varchar not null,
  msgid      bytea   not null default uuid_send(gen_random_uuid()),
  message    sys.mgw_notif_msg
);
create index on mgw_notify.messages (queue_name, id);

-- ORA-24010 unless queue_name is one of mgw_setup.notification_queues (three per gateway row).
create function mgw_notify.check_queue(queue_name varchar) returns void
  language plpgsql stable
as $$
begin
  if not exists (select 1 from mgw_setup.notification_queues q where q.queue_name = check_queue.queue_name) then
    raise exception 'ORA-24010: QUEUE % does not exist', coalesce(queue_name, 'NULL');
  end if;
end;
$$;

-- begin sys.mgw_notify.enqueue(?,?,?); end;   (N2)  OUT msgid = the new message's id (16 bytes).
-- Visible to dequeue once the caller commits.
create function mgw_notify.enqueue(queue_name varchar, message sys.mgw_notif_msg, out msgid bytea)
  language plpgsql
as $$
begin
  perform mgw_notify.check_queue(queue_name);
  insert into mgw_notify.messages (queue_name, message) values (queue_name, message)
    returning messages.msgid into msgid;
end;
$$;

-- begin sys.mgw_notify.dequeue(?,?,?,?); end;   (N1)
-- Removes and returns the oldest committed message of the queue (message, msgid). Waits up to
-- wait seconds (0: no wait; NULL or negative: no limit), polling in 0.1 s steps, else ORA-25228.
-- A message dequeued by another open transaction is skipped. Needs READ COMMITTED to see messages
-- committed while it waits. The removal is undone if the caller rolls back.
create function mgw_notify.dequeue(queue_name varchar, wait integer,
                                   out message sys.mgw_notif_msg, out msgid bytea)
  language plpgsql
as $$
declare
  deadline timestamptz;
  qname    varchar := queue_name;
  r        record;
begin
  perform mgw_notify.check_queue(qname);
  if wait is not null and wait >= 0 then
    deadline := clock_timestamp() + make_interval(secs => wait);
  end if;
  loop
    delete from mgw_notify.messages m
     where m.id = (select n.id from mgw_notify.messages n
                    where n.queue_name = qname
                    order by n.id
                    limit 1
                    for update skip locked)
    returning m.message, m.msgid into r;
    if found then
      message := r.message;
      msgid := r.msgid;
      return;
    end if;
    if deadline is not null and clock_timestamp() >= deadline then
      raise exception 'ORA-25228: timeout or end-of-fetch during message dequeue from %', qname;
    end if;
    perform pg_sleep(0.1);
  end loop;
end;
$$;

-- begin sys.mgw_notify.purge_queue(?); end;   (N3)  Removes every message of the queue.
create function mgw_notify.purge_queue(queue_name varchar) returns void
  language plpgsql
as $$
begin
  perform mgw_notify.check_queue(queue_name);
  delete from mgw_notify.messages m where m.queue_name = purge_queue.queue_name;
end;
$$;

-- ---------------------------------------------------------------------------------------------
-- Pipes (only with -Doracle.mgw.ping_msg_src=pipe: Mgw_Notify_Pipe, Mgw_Response_Pipe)
-- ---------------------------------------------------------------------------------------------

create table dbms_pipe.pipes (
  pipename varchar primary key,
  private  boolean not null default true
);

-- A pipe need not be created to be used (as with the vendor's implicit pipes).
create table dbms_pipe.messages (
  id       bigserial primary key,
  pipename varchar not null,
  message  sys.mgw_notif_msg
);
create index on dbms_pipe.messages (pipename, id);

-- ?:= dbms_pipe.create_pipe(pipename => ?, private => false)   (N7)  Returns 0.
create function dbms_pipe.create_pipe(pipename varchar, maxpipesize integer default 8192,
                                      private boolean default true) returns integer
  language plpgsql
as $$
begin
  insert into dbms_pipe.pipes as p (pipename, private) values (create_pipe.pipename, create_pipe.private)
    on conflict on constraint pipes_pkey do update set private = excluded.private;
  return 0;
end;
$$;

-- ?:= dbms_pipe.remove_pipe(?)   (N7, N11)  Removes the pipe and its messages; 0 also when there is none.
create function dbms_pipe.remove_pipe(pipename varchar) returns integer
  language plpgsql
as $$
begin
  delete from dbms_pipe.messages m where m.pipename = remove_pipe.pipename;
  delete from dbms_pipe.pipes p where p.pipename = remove_pipe.pipename;
  return 0;
end;
$$;

-- dbms_pipe.purge(?)   (N10)  Removes the pipe's messages.
create function dbms_pipe.purge(pipename varchar) returns void
  language plpgsql
as $$
begin
  delete from dbms_pipe.messages m where m.pipename = purge.pipename;
end;
$$;

-- ?:= sys.mgw_notify.send_pipe_message(?,?,?)   (N9)  Returns 0 (timeout ignored: a pipe is never full).
create function mgw_notify.send_pipe_message(pipename varchar, timeout integer, message sys.mgw_notif_msg)
  returns integer
  language plpgsql
as $$
begin
  insert into dbms_pipe.messages (pipename, message) values (pipename, message);
  return 0;
end;
$$;

-- ?:= sys.mgw_notify.get_pipe_message(?,?,?)   (N8)
-- OUT status 0 and the oldest committed message of the pipe (removed), or status 1 (timeout) and
-- NULL after timeout seconds (0: no wait; NULL or negative: no limit), polling in 0.1 s steps.
create function mgw_notify.get_pipe_message(pipename varchar, timeout integer,
                                            out status integer, out message sys.mgw_notif_msg)
  language plpgsql
as $$
declare
  deadline timestamptz;
  pname    varchar := pipename;
  r        record;
begin
  if timeout is not null and timeout >= 0 then
    deadline := clock_timestamp() + make_interval(secs => timeout);
  end if;
  loop
    delete from dbms_pipe.messages m
     where m.id = (select n.id from dbms_pipe.messages n
                    where n.pipename = pname
                    order by n.id
                    limit 1
                    for update skip locked)
    returning m.message into r;
    if found then
      status := 0;
      message := r.message;
      return;
    end if;
    if deadline is not null and clock_timestamp() >= deadline then
      status := 1;
      message := null;
      return;
    end if;
    perform pg_sleep(0.1);
  end loop;
end;
$$;
