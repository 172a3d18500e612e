-- Stand-in for the office SQL Server database: PostgreSQL, with the tables that the app's SQL uses
-- and isnull() so that its SQL Server query runs unchanged.
create function isnull(anyelement, anyelement) returns anyelement as 'select coalesce($1, $2)' language sql;

create table options (code integer primary key, subject text not null, grp integer not null);
insert into options (code, subject, grp) values
  (1, 'बीज', 1), (2, 'खाद', 1), (3, 'सिंचाई', 1), (4, 'भुगतान', 1), (5, 'अन्य', 2);

create table complaint (compno integer, code text, subject text, details text, dt text, time text,
  ip text, filename text, picstring text);
