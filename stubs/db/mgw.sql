-- Stand-in for the vendor database's messaging gateway dictionary and packages and its AQ queues
-- (the agent's home database), on PostgreSQL 15. Entry file: drops and recreates everything it
-- owns, so it can be run again at any time (all configuration rows, queues and messages are lost).
--   psql -v ON_ERROR_STOP=1 -h localhost -U mgw -d mgw -f stubs/db/mgw.sql
-- See README.md in this folder.

\set ON_ERROR_STOP 1
\set QUIET 1
set client_min_messages = warning;

begin;

-- AQ queue tables of other owners leave their (then empty) owner schemas behind.
drop schema if exists mgw_setup, mgw_notify, mgw_notif_msg, mgw_notif_element, dbms_pipe,
                      mgwi_admin, mgwi_crypto, mgwi_msglink, mgwi_foreignqueue, mgwi_subscriber,
                      mgwi_schedule, mgw_aqdriver, dbms_aqadm, dbms_transform, mgw_aq, sys cascade;

create schema sys;

\ir types.sql
\ir dictionary.sql
\ir builtins.sql
\ir admin.sql
\ir notify.sql
\ir aq.sql
\ir aqdriver.sql
\ir aqadm.sql
\ir setup.sql

commit;
