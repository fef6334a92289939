-- Stand-in for the vendor database's dictionary: the SYS object types of the messaging gateway
-- (SYS.MGWI_MSGLINK, SYS.MGW_NOTIF_MSG, ...) as PostgreSQL composite types in schema sys.
-- Attribute order = the order of the Java class's _sqlType array (src/main/java/oracle/mgw/admin/sqlj);
-- attribute names are the vendor's, lower case. A collection type (SYS.MGW_PROPERTIES,
-- SYS.MGW_NOTIF_ELEMENT_LIST) is an array of its element type, e.g. sys.mgw_property[].
-- Loaded by mgw.sql.

-- SYS.MGW_PROPERTY (MgwProperty: 12,12); SYS.MGW_PROPERTIES = sys.mgw_property[]
create type sys.mgw_property as (
  name  varchar,
  value varchar
);

-- SYS.MGW_MQSERIES_PROPERTIES (MgwMqseriesProperties: 12,12,4,12,4,4,12,12,12,12)
create type sys.mgw_mqseries_properties as (
  queue_manager      varchar,
  hostname           varchar,
  port               integer,
  channel            varchar,
  interface_type     integer,
  max_connections    integer,
  username           varchar,
  password           varchar,
  inbound_log_queue  varchar,
  outbound_log_queue varchar
);

-- SYS.MGW_TIBRV_PROPERTIES (MgwTibrvProperties: 12,12,12,12,12)
create type sys.mgw_tibrv_properties as (
  service   varchar,
  daemon    varchar,
  network   varchar,
  cm_name   varchar,
  cm_ledger varchar
);

-- SYS.MGW_MSMQ_PROPERTIES (MgwMsmqProperties: 4,12,12). Only here to keep SYS.MGWI_MSGLINK's
-- attribute positions; link type 3 (MSMQ) has no driver and LOAD_ENTRY leaves it NULL.
create type sys.mgw_msmq_properties as (
  transactional integer,
  username      varchar,
  password      varchar
);

-- SYS.MGWI_MSGLINK (MgwiMsgLink: 12,4,STRUCT,STRUCT,ARRAY,12,-2,4,STRUCT,12)
create type sys.mgwi_msglink as (
  m_linkname     varchar,
  m_linktype     integer,
  m_mqseriesprop sys.mgw_mqseries_properties,
  m_tibrvprop    sys.mgw_tibrv_properties,
  m_options      sys.mgw_property[],
  m_comment      varchar,
  m_guid         bytea,
  m_flags        integer,
  m_msmqprop     sys.mgw_msmq_properties,
  m_agent        varchar
);

-- SYS.MGWI_FOREIGNQUEUE (MgwiForeignQueue: 12,12,12,4,ARRAY,12,BINARY,4)
create type sys.mgwi_foreignqueue as (
  m_name           varchar,
  m_link           varchar,
  m_provider_queue varchar,
  m_domain         integer,
  m_options        sys.mgw_property[],
  m_comment        varchar,
  m_guid           bytea,
  m_flags          integer
);

-- SYS.MGWI_SUBSCRIBER (MgwiSubscriber: 12,4,12,12,12,12,12,-2,4,4,2003)
create type sys.mgwi_subscriber as (
  m_id             varchar,
  m_proptype       integer,
  m_source         varchar,
  m_destination    varchar,
  m_rule           varchar,
  m_transformation varchar,
  m_exceptionqueue varchar,
  m_guid           bytea,
  m_configstate    integer,
  m_flags          integer,
  m_options        sys.mgw_property[]
);

-- SYS.MGWI_SCHEDULE (MgwiSchedule: 12,4,12,12,91,2,12,2,4,-2,4)
create type sys.mgwi_schedule as (
  m_id          varchar,
  m_proptype    integer,
  m_source      varchar,
  m_destination varchar,
  m_starttime   timestamp,
  m_duration    numeric,
  m_nexttime    varchar,
  m_latency     numeric,
  m_state       integer,
  m_guid        bytea,
  m_flags       integer
);

-- SYS.MGW_NOTIF_ELEMENT (MgwNotifElement: 12,12,2,91,-2,4); SYS.MGW_NOTIF_ELEMENT_LIST = sys.mgw_notif_element[]
-- val_type: 1 STR (str_val), 2 LNG (num_val, read as an integer), 3 NUM (num_val), 4 DATE (date_val), 5 RAW (raw_val)
create type sys.mgw_notif_element as (
  name     varchar,
  str_val  varchar,
  num_val  numeric,
  date_val timestamp,
  raw_val  bytea,
  val_type integer
);

-- SYS.MGW_NOTIF_MSG (MgwNotifMsg: INTEGER,RAW,ARRAY)
create type sys.mgw_notif_msg as (
  action integer,
  guid   bytea,
  data   sys.mgw_notif_element[]
);
