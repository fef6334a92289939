-- Stand-in for the vendor database's built-in SQL functions that the agent's plain SQL uses and
-- PostgreSQL lacks, in schema public: RAWTOHEX, BITAND and the 4-argument DECODE
-- (AdminMgr.getMgwInfo, getSchedIds, setAgentJavaProps).
-- Loaded by mgw.sql.

drop function if exists public.rawtohex(bytea);
drop function if exists public.bitand(numeric, numeric);
drop function if exists public.decode(anyelement, anyelement, anycompatible, anycompatible);

-- RAWTOHEX(raw): upper-case hex text.
create function public.rawtohex(r bytea) returns text
  language sql immutable strict
  return upper(encode(r, 'hex'));

-- BITAND(x, y) on integral values; NULL if either is NULL.
create function public.bitand(x numeric, y numeric) returns numeric
  language sql immutable strict
  return (trunc(x)::bigint & trunc(y)::bigint)::numeric;

-- DECODE(expr, search, result, default): result when expr equals search (NULL matches NULL), else default.
create function public.decode(expr anyelement, search anyelement, result anycompatible, dflt anycompatible)
  returns anycompatible
  language sql immutable
  as 'select case when expr is not distinct from search then result else dflt end';
