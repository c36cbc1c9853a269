-- Database-side functions called by the SQL that PostgresqlSpecific builds.
-- Run by DataAccessExecutor when it creates TAFJ_VOC in a new database; statements end with a line holding /.
-- Records hold the runtime's double-byte marks (field 63742, value 63741, sub-value 63740).
CREATE OR REPLACE FUNCTION FM() RETURNS TEXT AS $$ SELECT chr(63742) $$ LANGUAGE sql IMMUTABLE
/
CREATE OR REPLACE FUNCTION VM() RETURNS TEXT AS $$ SELECT chr(63741) $$ LANGUAGE sql IMMUTABLE
/
CREATE OR REPLACE FUNCTION SM() RETURNS TEXT AS $$ SELECT chr(63740) $$ LANGUAGE sql IMMUTABLE
/
-- Version of these functions (release R20 of version.xml), compared by tDiag with the dbscripts one.
CREATE OR REPLACE FUNCTION getversion() RETURNS TEXT AS $$ SELECT '20.0.0'::TEXT $$ LANGUAGE sql IMMUTABLE
/
CREATE OR REPLACE FUNCTION tafjrightjustify(val TEXT) RETURNS TEXT AS $$
  SELECT CASE WHEN length(val) >= 255 THEN val ELSE lpad(val, 255) END
$$ LANGUAGE sql IMMUTABLE
/
-- 1 when the value matches the jBC pattern (value-mark separated alternatives: nN digits, nA letters,
-- nX any, nL lower, nU upper, 0 for any count, n-m for a range, ... anything, quoted literals), else 0.
CREATE OR REPLACE FUNCTION tafjmatches(val TEXT, pattern TEXT) RETURNS INTEGER AS $$
DECLARE
  alt TEXT; re TEXT; c TEXT; cls TEXT; q TEXT;
  i INT; n INT; k INT; e INT; frm INT; upto INT;
BEGIN
  FOREACH alt IN ARRAY CASE WHEN coalesce(pattern, '') = '' THEN ARRAY[''] ELSE string_to_array(pattern, VM()) END LOOP
    re := ''; i := 1; n := length(alt);
    WHILE i <= n LOOP
      c := substr(alt, i, 1);
      IF c = '"' OR c = '''' OR c = '\' THEN
        k := strpos(substr(alt, i + 1), c);
        IF k = 0 THEN k := n - i + 1; END IF;
        re := re || regexp_replace(substr(alt, i + 1, k - 1), '([.^$*+?()\[\]{}|\\])', '\\\1', 'g');
        i := i + k + 1;
      ELSIF substr(alt, i, 3) = '...' THEN
        re := re || '.*'; i := i + 3;
      ELSIF c ~ '[0-9]' THEN
        k := i;
        WHILE k <= n AND substr(alt, k, 1) ~ '[0-9]' LOOP k := k + 1; END LOOP;
        frm := substr(alt, i, k - i)::INT; upto := frm;
        IF substr(alt, k, 1) = '-' AND substr(alt, k + 1, 1) ~ '[0-9]' THEN
          e := k + 1;
          WHILE e <= n AND substr(alt, e, 1) ~ '[0-9]' LOOP e := e + 1; END LOOP;
          upto := substr(alt, k + 1, e - k - 1)::INT; k := e;
        END IF;
        cls := CASE upper(substr(alt, k, 1)) WHEN 'N' THEN '[0-9]' WHEN 'A' THEN '[[:alpha:]]' WHEN 'X' THEN '.'
               WHEN 'L' THEN '[[:lower:]]' WHEN 'U' THEN '[[:upper:]]' ELSE NULL END;
        IF cls IS NULL OR k > n THEN
          re := re || substr(alt, i, k - i); i := k;
        ELSE
          q := CASE WHEN frm = 0 AND upto = 0 THEN '*' WHEN frm = upto THEN '{' || frm || '}' ELSE '{' || frm || ',' || upto || '}' END;
          re := re || cls || q; i := k + 1;
        END IF;
      ELSE
        re := re || regexp_replace(c, '([.^$*+?()\[\]{}|\\])', '\\\1', 'g'); i := i + 1;
      END IF;
    END LOOP;
    IF coalesce(val, '') ~ ('^(' || re || ')$') THEN RETURN 1; END IF;
  END LOOP;
  RETURN 0;
END;
$$ LANGUAGE plpgsql IMMUTABLE
/
-- 1 when a value of field fld of the record (value vl and sub-value sv when above 0) compares with
-- the criteria as the operator says (EQ NE LT GT LE GE, LK like, UL not like, EQNULL, NENULL), else 0.
-- A field number below 1 takes the whole column as the field.
CREATE OR REPLACE FUNCTION tafjexistsCol(rec TEXT, fld INT, vl INT, sv INT, isnum INT, crit TEXT, op TEXT) RETURNS INTEGER AS $$
DECLARE
  f TEXT; v TEXT; s TEXT; vi INT := 0; si INT; c INT; o TEXT := trim(op);
BEGIN
  IF fld < 1 THEN f := coalesce(rec, ''); ELSE f := coalesce(split_part(coalesce(rec, ''), FM(), fld), ''); END IF;
  FOREACH v IN ARRAY CASE WHEN f = '' THEN ARRAY[''] ELSE string_to_array(f, VM()) END LOOP
    vi := vi + 1;
    CONTINUE WHEN vl > 0 AND vi <> vl;
    si := 0;
    FOREACH s IN ARRAY CASE WHEN v = '' THEN ARRAY[''] ELSE string_to_array(v, SM()) END LOOP
      si := si + 1;
      CONTINUE WHEN sv > 0 AND si <> sv;
      IF o = 'EQNULL' THEN IF s = '' THEN RETURN 1; END IF; CONTINUE; END IF;
      IF o = 'NENULL' THEN IF s <> '' THEN RETURN 1; END IF; CONTINUE; END IF;
      IF o = 'LK' THEN IF s LIKE crit THEN RETURN 1; END IF; CONTINUE; END IF;
      IF o = 'UL' THEN IF s NOT LIKE crit THEN RETURN 1; END IF; CONTINUE; END IF;
      IF isnum = 1 AND s ~ '^[+-]?([0-9]+\.?[0-9]*|\.[0-9]+)?$' AND crit ~ '^[+-]?([0-9]+\.?[0-9]*|\.[0-9]+)?$' THEN
        c := sign(coalesce(nullif(s, '')::NUMERIC, 0) - coalesce(nullif(crit, '')::NUMERIC, 0));
      ELSE
        c := CASE WHEN s COLLATE "C" < crit COLLATE "C" THEN -1 WHEN s = crit THEN 0 ELSE 1 END;
      END IF;
      IF (o = 'EQ' AND c = 0) OR (o = 'NE' AND c <> 0) OR (o = 'LT' AND c < 0) OR (o = 'GT' AND c > 0)
         OR (o = 'LE' AND c <= 0) OR (o = 'GE' AND c >= 0) THEN
        RETURN 1;
      END IF;
    END LOOP;
  END LOOP;
  RETURN 0;
END;
$$ LANGUAGE plpgsql IMMUTABLE
/
CREATE OR REPLACE FUNCTION tafjexistsColClob(rec TEXT, fld INT, vl INT, sv INT, isnum INT, crit TEXT, op TEXT) RETURNS INTEGER AS $$
  SELECT tafjexistsCol(rec, fld, vl, sv, isnum, crit, op)
$$ LANGUAGE sql IMMUTABLE
/
CREATE OR REPLACE FUNCTION tafjexistsColBlob(rec BYTEA, fld INT, vl INT, sv INT, isnum INT, crit TEXT, op TEXT) RETURNS INTEGER AS $$
  SELECT tafjexistsCol(convert_from(rec, 'UTF8'), fld, vl, sv, isnum, crit, op)
$$ LANGUAGE sql IMMUTABLE
/
-- Field fld of the record as a view column shows it: value vl when above 0, the first value when 0,
-- the whole field when -1; NULL when empty (a WITH field EQ "" asks IS NULL).
CREATE OR REPLACE FUNCTION extractValueJS(rec TEXT, fld INT, vl INT) RETURNS TEXT AS $$
  SELECT NULLIF(CASE WHEN fld < 1 THEN ''
                     WHEN vl < 0 THEN split_part(coalesce(rec, ''), FM(), fld)
                     ELSE split_part(split_part(coalesce(rec, ''), FM(), fld), VM(), greatest(vl, 1)) END, '')
$$ LANGUAGE sql IMMUTABLE
/
CREATE OR REPLACE FUNCTION extractValueJB(rec BYTEA, fld INT, vl INT) RETURNS TEXT AS $$
  SELECT extractValueJS(convert_from(rec, 'UTF8'), fld, vl)
$$ LANGUAGE sql IMMUTABLE
/
