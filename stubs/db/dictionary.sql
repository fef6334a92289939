-- Stand-in for the vendor database's dictionary: the messaging gateway's configuration tables
-- (SYS.MGW$_GATEWAY, MGW$_LINKS, MGW$_FOREIGN_QUEUES, MGW$_SUBSCRIBERS, MGW$_SCHEDULES,
-- MGW$_AGENT_OPTIONS) in schema sys. Only the columns that the agent's SQL
-- and the LOAD_ENTRY objects (admin.sql) need.
-- Secrets are stored unencrypted as bytes (bytea); mgwi_crypto.decrypt_str_11g returns their text.
-- config_state codes (oracle.mgw.admin.DBConstants): 1 CREATE_USER, 2 CREATE_AGENT, 3 DELETE_PENDING.
-- GUIDs are 16 random bytes, like SYS_GUID().
-- Loaded by mgw.sql.

-- One row per agent. Read by AdminMgr.getMgwInfo (A2), setAgentStateInfo (A5/A6),
-- AdminUtil.checkShutdownNeeded (N5).
create table sys.mgw$_gateway (
  agent_name      varchar primary key,          -- case-sensitive, as given to -agentName
  max_connections integer not null default 1,
  max_memory      integer not null default 64,   -- MB (Scheduler uses <<20)
  max_threads     integer not null default 1,
  gw_guid         bytea   not null default uuid_send(gen_random_uuid()),  -- rawtohex() = -mgwguid
  agent_job       integer,
  agent_instance  integer not null default 1,
  agent_status    integer not null default 0,   -- the agent writes 3 initializing, 4 running, 5 shutting down; 6 = broken
  job_instance_id varchar,                      -- must equal the agent's -jobid (string compare), else it shuts down as rogue
  job_flags       integer not null default 0    -- bit 0 = shut down
);

-- Messaging links. link_type 1 = MQ (or AQ-foreign with option AQ_FOREIGN_MSGLINK), 2 = TIB/Rendezvous.
-- The MQ columns feed m_mqseriesprop (type 1), the TIB columns m_tibrvprop (type 2).
create table sys.mgw$_links (
  link_name          varchar primary key,
  agent_name         varchar not null references sys.mgw$_gateway,
  link_type          integer not null,
  -- MQ (link_type 1)
  queue_manager      varchar,
  hostname           varchar,
  port               integer,
  channel            varchar,
  interface_type     integer,                   -- null/1 base MQ, 8 JMS queue, 9 JMS topic, 10 JMS unified
  max_connections    integer,                   -- required for type 1
  username           varchar,
  password           bytea,                     -- unencrypted bytes; LOAD_ENTRY returns the text
  inbound_log_queue  varchar,
  outbound_log_queue varchar,
  -- TIB/Rendezvous (link_type 2)
  service            varchar,
  daemon             varchar,
  network            varchar,
  cm_name            varchar,
  cm_ledger          varchar,
  options            sys.mgw_property[],
  guid               bytea not null unique default uuid_send(gen_random_uuid())
);

-- Registered foreign queues, keyed by (name, link_name).
create table sys.mgw$_foreign_queues (
  name           varchar not null,
  link_name      varchar not null references sys.mgw$_links,
  provider_queue varchar,
  domain         integer,                       -- 2 = topic
  options        sys.mgw_property[],
  guid           bytea not null unique default uuid_send(gen_random_uuid()),
  primary key (name, link_name)
);

-- Subscribers (propagation jobs). link_name is the link of the foreign side of the job.
create table sys.mgw$_subscribers (
  subscriber_id   varchar primary key,
  link_name       varchar not null references sys.mgw$_links,
  prop_type       integer not null,             -- 1 outbound (AQ -> foreign), 2 inbound
  queue_name      varchar,                      -- source
  destination     varchar,
  rule            varchar,
  transformation  varchar,
  exception_queue varchar,
  guid            bytea   not null unique default uuid_send(gen_random_uuid()),
  config_state    integer not null default 1,   -- 1 CREATE_USER, 2 CREATE_AGENT, 3 DELETE_PENDING
  flags           integer not null default 0,   -- bit 0 = JMS subscriber
  options         sys.mgw_property[],           -- e.g. MSGBATCHSIZE
  -- written by the agent
  num_fails       integer not null default 0,
  err_time        timestamp,
  err_message     varchar,
  curr_prop_msgs  integer not null default 0,
  curr_exq_msgs   integer not null default 0
);

-- Propagation schedules. A schedule whose id equals a subscriber's id belongs to that job
-- (mgwi_admin.remove_subscriber_by_agent removes both).
create table sys.mgw$_schedules (
  schedule_id varchar primary key,
  link_name   varchar not null references sys.mgw$_links,
  prop_type   integer not null,                 -- 1 outbound, 2 inbound
  source      varchar,
  destination varchar,
  latency     numeric,                          -- seconds
  state       integer not null default 1,       -- 1 enabled
  guid        bytea   not null unique default uuid_send(gen_random_uuid()),
  flags       integer not null default 0        -- bit 0 set = not loaded by the agent
);

-- Agent options. type 1 rows become Java system properties of the agent (A7).
create table sys.mgw$_agent_options (
  agent_name varchar not null references sys.mgw$_gateway,
  type       integer not null,
  name       varchar not null,
  value      varchar,
  encrypted  integer not null default 0,        -- 1: the value is enc_value (unencrypted bytes)
  enc_value  bytea,
  primary key (agent_name, type, name)
);
