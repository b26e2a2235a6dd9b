-- Rider rates, for the keys of the plans that read each table (a plan's 8xx and 9xx screens may
-- name different tables), where the rider applies: term rider from age 18 to 55, CIR from 18 to
-- 60, both for terms 5 to 35 ending by age 75 (slridermas; 845 checks age + ppt instead).
-- Risk rule of 00_schema.sql, per 1000 of rider sum per year.
CREATE TEMP TABLE rider (tbl TEXT, plan INTEGER);
INSERT INTO rider VALUES
 ('CRITICAL', 816), ('CRITICAL', 817), ('CRITICAL', 818), ('CRITICAL', 822), ('CRITICAL', 823),
 ('CRITICAL', 826), ('CRITICAL', 827), ('CRITICAL', 831), ('CRITICAL', 832), ('CRITICAL', 833),
 ('CRITICAL', 834), ('CRITICAL', 835), ('CRITICAL', 837), ('CRITICAL', 841), ('CRITICAL', 843),
 ('CRITICAL', 844), ('CRITICAL', 846), ('CRITICAL', 849), ('CRITICAL', 852), ('CRITICAL', 853),
 ('CRITICAL', 855), ('CRITICAL', 859), ('CRITICAL', 861),
 ('CIR_NEW', 814), ('CIR_NEW', 815), ('CIR_NEW', 820), ('CIR_NEW', 821), ('CIR_NEW', 830),
 ('CIR_NEW', 833), ('CIR_NEW', 836), ('CIR_NEW', 838), ('CIR_NEW', 845), ('CIR_NEW', 847),
 ('CIR_NEW', 848), ('CIR_NEW', 951),
 ('CIR_847', 847), ('CIR_847', 848), ('CIR_860', 860), ('CIR_863', 863),
 ('NEWTR', 814), ('NEWTR', 815), ('NEWTR', 816), ('NEWTR', 817), ('NEWTR', 820), ('NEWTR', 821),
 ('NEWTR', 835), ('NEWTR', 838), ('NEWTR', 849), ('NEWTR', 852), ('NEWTR', 951),
 ('TR', 817), ('TR', 818), ('TR', 822), ('TR', 823), ('TR', 827), ('TR', 843), ('TR', 844),
 ('TR', 855), ('TR', 859),
 ('TRNBN', 816), ('TRNBN', 826), ('TRNBN', 831), ('TRNBN', 832), ('TRNBN', 834), ('TRNBN', 837),
 ('TRNBN', 846), ('TRNBN', 853),
 ('TR833', 833), ('TR836', 836), ('TR836', 841), ('TR845', 845), ('TR_847', 847), ('TR_847', 848),
 ('TR860', 860), ('TR_861', 861), ('TR_863', 863), ('TERM830', 830),
 ('CRITICAL', 43), ('CRITICAL', 50), ('CRITICAL', 89), ('CRITICAL', 165), ('CRITICAL', 809),
 ('CRITICAL', 812), ('TR', 43), ('TR', 50), ('TR', 89), ('TR', 165), ('TR', 809), ('TR', 812);

CREATE TEMP VIEW riderkey AS
SELECT DISTINCT r.tbl, g.plan, g.age, g.term, g.ppt,
  ROUND((0.5 + g.age * g.age / 1000.0) * g.term / g.ppt, 2) AS rate
FROM rider r JOIN grid g ON g.plan = r.plan
WHERE g.age BETWEEN 18 AND CASE WHEN r.tbl LIKE 'C%' THEN 60 ELSE 55 END
  AND CASE WHEN g.plan = 845 THEN g.age + g.ppt <= 75 AND g.ppt <= 35
      ELSE g.term BETWEEN 5 AND 35 AND g.age + g.term <= 75 END;

-- CIR: by age/term/ppt (premium), and for the plans DBAdapter.getCirFactor lists, by the plan
-- list of the table and gender M/F (Rate)
-- (933 is matched as it stands, the other 9xx numbers as their 8xx plan)
CREATE TEMP VIEW cir AS
SELECT tbl, CASE tbl WHEN 'CIR_NEW' THEN '814,815,820,821,830,836,838,845,847,848,933'
  WHEN 'CIR_860' THEN '860' WHEN 'CIR_863' THEN '863' END AS plans, age, term, ppt, rate
FROM (SELECT DISTINCT tbl, age, term, ppt, rate FROM riderkey WHERE tbl LIKE 'C%') k;
INSERT INTO CRITICAL SELECT NULL, age, term, ppt, NULL, rate, rate FROM cir WHERE tbl = 'CRITICAL';
INSERT INTO CIR_847 SELECT NULL, age, term, ppt, NULL, rate, rate FROM cir WHERE tbl = 'CIR_847';
INSERT INTO CIR_NEW SELECT plans, age, term, ppt, g, rate, rate FROM cir,
  (SELECT 'M' g UNION ALL SELECT 'F') WHERE tbl = 'CIR_NEW';
INSERT INTO CIR_860 SELECT plans, age, term, ppt, g, rate, rate FROM cir,
  (SELECT 'M' g UNION ALL SELECT 'F') WHERE tbl = 'CIR_860';
INSERT INTO CIR_863 SELECT plans, age, term, ppt, g, rate, rate FROM cir,
  (SELECT 'M' g UNION ALL SELECT 'F') WHERE tbl = 'CIR_863';

-- Term riders by age, term and premium paying term
CREATE TEMP VIEW trk AS SELECT DISTINCT tbl, age, term, ppt, rate FROM riderkey WHERE tbl NOT LIKE 'C%';
INSERT INTO NEWTR (age, term, premterm, rate) SELECT age, term, ppt, rate FROM trk WHERE tbl = 'NEWTR';
INSERT INTO TR (age, term, premterm, rate) SELECT age, term, ppt, rate FROM trk WHERE tbl = 'TR';
INSERT INTO TRNBN (age, term, premterm, rate) SELECT age, term, ppt, rate FROM trk WHERE tbl = 'TRNBN';
INSERT INTO TR833 (age, term, premterm, rate) SELECT age, term, ppt, rate FROM trk WHERE tbl = 'TR833';
INSERT INTO TR836 (age, term, premterm, rate) SELECT age, term, ppt, rate FROM trk WHERE tbl = 'TR836';
INSERT INTO TR845 (age, term, premterm, rate) SELECT age, term, ppt, rate FROM trk WHERE tbl = 'TR845';
INSERT INTO TR_847 (age, term, premterm, rate) SELECT age, term, ppt, rate FROM trk WHERE tbl = 'TR_847';
INSERT INTO TR860 (age, term, premterm, rate) SELECT age, term, ppt, rate FROM trk WHERE tbl = 'TR860';
INSERT INTO TR_861 (age, term, premterm, rate) SELECT age, term, ppt, rate FROM trk WHERE tbl = 'TR_861';
INSERT INTO TR_863 (age, term, premterm, rate) SELECT age, term, ppt, rate FROM trk WHERE tbl = 'TR_863';
INSERT INTO TERM830 (age, term, premterm, rate) SELECT age, term, ppt, rate FROM trk WHERE tbl = 'TERM830';

-- Premium waiver (PWB), percent of the premium it waives. CRITICAL_PWB by the child's age (or,
-- for 845, the proposer's age 18..55) with the plan's term and ppt, under 18 (PWB is offered
-- below that age); PWB_832 (children's plans) and PWB_860 by years to be waived and proposer age
-- band; PWB102 by proposer age and years.
-- Rule: 0.02 * years waived * (1 + proposer age / 100).
INSERT INTO CRITICAL_PWB
SELECT DISTINCT age, term, ppt, ROUND(0.02 * ppt * 1.4, 2) FROM grid WHERE age < 18
UNION
SELECT DISTINCT p.n, g.term, g.ppt, ROUND(0.02 * g.ppt * (1 + p.n / 100.0), 2) FROM grid g, SEQ p
  WHERE g.plan = 845 AND g.age < 18 AND p.n BETWEEN 18 AND 55;
CREATE TEMP TABLE pageband (lo INTEGER, hi INTEGER);
INSERT INTO pageband VALUES (18, 25), (26, 30), (31, 35), (36, 40), (41, 45), (46, 60);
INSERT INTO PWB_832 SELECT t.n, lo, hi, ROUND(0.02 * t.n * (1 + lo / 100.0), 2)
  FROM SEQ t, pageband WHERE t.n BETWEEN 1 AND 25;
INSERT INTO PWB_860 SELECT t.n, lo, hi, ROUND(0.02 * t.n * (1 + lo / 100.0), 2)
  FROM SEQ t, pageband WHERE t.n BETWEEN 1 AND 40;
INSERT INTO PWB102 SELECT p.n, t.n, ROUND(0.02 * t.n * (1 + p.n / 100.0), 2)
  FROM SEQ p, SEQ t WHERE p.n BETWEEN 18 AND 60 AND t.n BETWEEN 1 AND 25;

-- Accident benefit per 1000 (getDAB_special: by term, at most 100, and the plan's ppt):
-- 0.5 + term / 100
CREATE TEMP TABLE dab (tbl TEXT, plan INTEGER);
INSERT INTO dab VALUES ('DAB_853', 853), ('DAB917', 817), ('DAB833', 833), ('ADDB_845', 845),
 ('ADDB_847', 847), ('ADDB_847', 848), ('ADDB_860', 860), ('ADDB_861', 861), ('ADDB_916', 816),
 ('ADDB_936', 836);
CREATE TEMP VIEW dabkey AS
SELECT DISTINCT d.tbl, t.n AS term, g.ppt, 0.5 + t.n / 100.0 AS rate
FROM dab d JOIN (SELECT DISTINCT plan, ppt FROM grid) g ON g.plan = d.plan
  JOIN SEQ t ON t.n BETWEEN 1 AND 100;
INSERT INTO DAB_853 SELECT term, ppt, rate FROM dabkey WHERE tbl = 'DAB_853';
INSERT INTO DAB917 SELECT term, ppt, rate FROM dabkey WHERE tbl = 'DAB917';
INSERT INTO DAB833 SELECT term, ppt, rate FROM dabkey WHERE tbl = 'DAB833';
INSERT INTO ADDB_845 SELECT term, ppt, rate FROM dabkey WHERE tbl = 'ADDB_845';
INSERT INTO ADDB_847 SELECT term, ppt, rate FROM dabkey WHERE tbl = 'ADDB_847';
INSERT INTO ADDB_860 SELECT term, ppt, rate FROM dabkey WHERE tbl = 'ADDB_860';
INSERT INTO ADDB_861 SELECT term, ppt, rate FROM dabkey WHERE tbl = 'ADDB_861';
INSERT INTO ADDB_916 SELECT term, ppt, rate FROM dabkey WHERE tbl = 'ADDB_916';
INSERT INTO ADDB_936 SELECT term, ppt, rate FROM dabkey WHERE tbl = 'ADDB_936';
