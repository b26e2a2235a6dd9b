-- Basic premium rates. First the keys: for each rate plan (the 8xx number stands for its 9xx
-- copy), the ages of its PLANS row times the terms and paying terms it offers, as far as
-- age + term <= maxmat. rule T: every term minterm..maxterm, paid for the whole term; S: the
-- same terms, single premium (ppt 1); L: the (term, ppt) pairs listed in tp; C: term 25 - age
-- (children's plans, ppt = term); J: term 25 - age, ppt 20 - age. kind P: savings rate, R: risk
-- rate (see 00_schema.sql).
CREATE TEMP TABLE shape (plan INTEGER, tbl TEXT, rule TEXT, maxmat INTEGER, kind TEXT);
INSERT INTO shape VALUES
 (814, 'RATES_ENDW', 'T', 75, 'P'), (815, 'RATES_ENDW', 'T', 75, 'P'),
 (827, 'RATES_ENDW', 'T', 70, 'P'), (838, 'RATES_ENDW', 'T', 65, 'P'),
 (843, 'RATES_ENDW', 'T', 70, 'P'), (844, 'RATES_ENDW', 'T', 70, 'P'),
 (835, 'RATES_ENDW', 'T', 70, 'P'), (852, 'RATES_ENDW', 'T', 90, 'P'),
 (830, 'RATES_ENDW', 'L', 75, 'P'), (833, 'RATES_ENDW', 'L', 65, 'P'),
 (836, 'RATES_ENDW', 'L', 75, 'P'),
 (831, 'RATES_ENDW', 'S', 75, 'P'), (837, 'RATES_ENDW', 'S', 75, 'P'),
 (816, 'RATES_SINGLE', 'L', 65, 'P'), (817, 'RATES_SINGLE', 'S', 75, 'P'),
 (826, 'RATES_SINGLE', 'S', 75, 'P'), (846, 'RATES_SINGLE_846', 'S', 75, 'P'),
 (820, 'RATES_MB', 'L', 70, 'P'), (821, 'RATES_MB', 'L', 70, 'P'),
 (841, 'RATES_MB', 'L', 74, 'P'), (832, 'RATES_MB', 'C', 25, 'P'),
 (834, 'RATES_MB', 'J', 25, 'P'),
 (822, 'RATES_TERM', 'T', 70, 'R'), (822, 'RATES_TERM', 'S', 70, 'R'),
 (823, 'RATES_TERM', 'T', 70, 'R'), (823, 'RATES_TERM', 'S', 70, 'R'),
 (818, 'RATES_PEN', 'T', 65, 'P'), (818, 'RATES_PEN', 'S', 65, 'P'),
 (845, 'RATES_845', 'L', 85, 'P'), (847, 'RATES_847', 'L', 69, 'P'),
 (848, 'RATES_848', 'L', 69, 'P'), (860, 'RATES_860', 'L', 80, 'P'),
 (863, 'RATES_863', 'L', 95, 'P'), (853, 'RATE_853', 'L', 75, 'P'),
 (861, 'RATE_861', 'L', 95, 'P'), (951, 'RATE_951', 'T', 70, 'P'),
 (859, 'RATE_859', 'L', 70, 'R'), (855, 'RATE_855', 'L', 80, 'R'),
 (905, 'RATE_905', 'T', 75, 'R'), (849, 'RATES_ULIP', 'S', 95, 'P'),
 (735, 'RATES_ENDW', 'T', 70, 'P'), (752, 'RATES_ENDW', 'T', 90, 'P'),
 (873, 'RATES_ENDW', 'T', 85, 'P'), (749, 'RATES_ULIP', 'S', 95, 'P'),
 (867, 'RATES_ULIP', 'T', 85, 'P'), (867, 'RATES_ULIP', 'S', 85, 'P'),
 (886, 'RATES_ENDW', 'T', 85, 'P'),
 -- older plans (the others are in 70_old_plans.sql)
 (89, 'RATES_END', 'T', 65, 'P'), (50, 'RATES', 'T', 37, 'P'), (43, 'RATES', 'S', 70, 'R'),
 (809, 'RATES_SINGLE', 'L', 75, 'P'), (812, 'RATES_812', 'T', 65, 'P'),
 (812, 'RATES_812', 'S', 65, 'P'), (165, 'RATES_165', 'T', 75, 'P');

CREATE TEMP TABLE tp (plan INTEGER, term INTEGER, ppt INTEGER);
INSERT INTO tp VALUES (816, 9, 1), (816, 12, 1), (816, 15, 1), (820, 20, 15), (821, 25, 20),
 (830, 12, 8), (830, 12, 9), (830, 16, 8), (830, 16, 12), (830, 21, 8), (830, 21, 15),
 (836, 16, 10), (836, 21, 15), (836, 25, 16), (841, 16, 10), (841, 20, 12), (841, 24, 15),
 (853, 10, 5), (853, 10, 1),
 (863, 20, 10), (863, 30, 15), (863, 40, 20), (863, 20, 1), (863, 30, 1), (863, 40, 1);
INSERT INTO tp VALUES (809, 10, 1), (809, 15, 1);
INSERT INTO tp SELECT 833, n, n - 3 FROM SEQ WHERE n BETWEEN 13 AND 25;
INSERT INTO tp SELECT p, n, n - 4 FROM SEQ, (SELECT 847 p UNION ALL SELECT 848)
  WHERE n IN (14, 16, 18, 20);
INSERT INTO tp SELECT 860, n, n - 5 FROM SEQ WHERE n BETWEEN 15 AND 20;
-- 845 (whole life to age 100): Mb_845/945 read this table with term = ppt, 15, 20, 25 or 30
INSERT INTO tp SELECT 845, n, n FROM SEQ WHERE n IN (15, 20, 25, 30);
INSERT INTO tp SELECT 861, n, p FROM SEQ, (SELECT 1 p UNION ALL SELECT 5) WHERE n BETWEEN 10 AND 25;
-- 855: regular, single, limited (term - 5, term - 10); 859: regular, single, limited 5 and 10
INSERT INTO tp SELECT 855, t.n, p.n FROM SEQ t, SEQ p WHERE t.n BETWEEN 10 AND 40
  AND (p.n IN (t.n, 1) OR (p.n IN (t.n - 5, t.n - 10) AND p.n >= 5));
INSERT INTO tp SELECT 859, t.n, p.n FROM SEQ t, SEQ p WHERE t.n BETWEEN 5 AND 40
  AND p.n IN (t.n, 1, 5, 10) AND p.n <= t.n;

CREATE TEMP TABLE grid AS
SELECT s.tbl, s.plan, a.n AS age, t.n AS term, CASE s.rule WHEN 'S' THEN 1 ELSE t.n END AS ppt,
  s.kind
FROM shape s JOIN PLANS p ON p.plan = s.plan JOIN SEQ a ON a.n BETWEEN p.minage AND p.maxage
  JOIN SEQ t ON t.n BETWEEN p.minterm AND p.maxterm
WHERE s.rule IN ('T', 'S') AND a.n + t.n <= s.maxmat
UNION ALL
SELECT s.tbl, s.plan, a.n, tp.term, tp.ppt, s.kind
FROM shape s JOIN PLANS p ON p.plan = s.plan JOIN SEQ a ON a.n BETWEEN p.minage AND p.maxage
  JOIN tp ON tp.plan = s.plan
WHERE s.rule = 'L' AND a.n + tp.term <= s.maxmat
UNION ALL
SELECT s.tbl, s.plan, a.n, 25 - a.n,
  CASE s.rule WHEN 'C' THEN 25 - a.n ELSE 20 - a.n END, s.kind
FROM shape s JOIN PLANS p ON p.plan = s.plan JOIN SEQ a ON a.n BETWEEN p.minage AND p.maxage
WHERE s.rule IN ('C', 'J');

-- the rate of each key (00_schema.sql): kind P savings, R risk. Rows go in by plan,
-- age, term and paying term from the longest, the order in which the screens list terms and
-- paying terms (the first is the one shown); option copies follow each key (CROSS JOIN keeps
-- that order).
CREATE TEMP TABLE keyed AS
SELECT tbl, plan, age, term, ppt,
  ROUND(CASE kind WHEN 'P' THEN 1000.0 * (1 + age / 100.0) / (ppt * (1 + 0.03 * term))
        ELSE (0.5 + age * age / 1000.0) * term / ppt END, 2) AS rate
FROM grid ORDER BY plan, age, term, ppt DESC;

INSERT INTO RATES_ENDW (plan, age, term, ppt, PREMIUM)
  SELECT plan, age, term, ppt, rate FROM keyed WHERE tbl = 'RATES_ENDW';
INSERT INTO RATES_SINGLE (plan, age, term, ppt, PREMIUM)
  SELECT plan, age, term, ppt, rate FROM keyed WHERE tbl = 'RATES_SINGLE';
INSERT INTO RATES_SINGLE_846 (plan, age, term, ppt, PREMIUM)
  SELECT plan, age, term, ppt, rate FROM keyed WHERE tbl = 'RATES_SINGLE_846';
INSERT INTO RATES_TERM (plan, age, term, ppt, PREMIUM)
  SELECT plan, age, term, ppt, rate FROM keyed WHERE tbl = 'RATES_TERM';
INSERT INTO RATES_PEN (plan, age, term, ppt, PREMIUM)
  SELECT plan, age, term, ppt, rate FROM keyed WHERE tbl = 'RATES_PEN';
INSERT INTO RATES_845 (plan, age, term, ppt, PREMIUM)
  SELECT plan, age, term, ppt, rate FROM keyed WHERE tbl = 'RATES_845';
INSERT INTO RATES_847 (plan, age, term, ppt, PREMIUM)
  SELECT plan, age, term, ppt, rate FROM keyed WHERE tbl = 'RATES_847';
INSERT INTO RATES_848 (plan, age, term, ppt, PREMIUM)
  SELECT plan, age, term, ppt, rate FROM keyed WHERE tbl = 'RATES_848';
INSERT INTO RATES_860 (plan, age, term, ppt, PREMIUM)
  SELECT plan, age, term, ppt, rate FROM keyed WHERE tbl = 'RATES_860';
INSERT INTO RATE_951 (plan, age, term, ppt, PREMIUM)
  SELECT plan, age, term, ppt, rate FROM keyed WHERE tbl = 'RATE_951';
INSERT INTO RATES_ULIP (plan, age, term, ppt, PREMIUM)
  SELECT plan, age, term, ppt, rate FROM keyed WHERE tbl = 'RATES_ULIP';
INSERT INTO RATES (plan, age, term, ppt, PREMIUM)
  SELECT plan, age, term, ppt, rate FROM keyed WHERE tbl = 'RATES';
INSERT INTO RATES_END (plan, age, term, ppt, PREMIUM)
  SELECT plan, age, term, ppt, rate FROM keyed WHERE tbl = 'RATES_END';
INSERT INTO RATES_812 (plan, age, term, ppt, PREMIUM)
  SELECT plan, age, term, ppt, rate FROM keyed WHERE tbl = 'RATES_812';
-- 165: SUM, the sum assured for each 100 of monthly premium: 25000 less 100 a year of age; the
-- engine (IMC_165) also reads it by policy year from 1, below the shortest term
INSERT INTO RATES_165 (plan, age, term, ppt, SUM)
  SELECT plan, age, term, ppt, 25000 - 100 * age FROM keyed WHERE tbl = 'RATES_165'
  UNION ALL
  SELECT 165, a.n, t.n, t.n, 25000 - 100 * a.n FROM SEQ a, SEQ t
  WHERE a.n BETWEEN 12 AND 60 AND t.n BETWEEN 1 AND 9;
-- 114: by life age (AGE), the dependant's age band (HAGE 9, 19, 99) and term (1: single)
INSERT INTO RATES_114
  SELECT a.n, h.n, t.n, ROUND(1000.0 * (1 + a.n / 100.0) / ((CASE t.n WHEN 1 THEN 1 ELSE t.n END)
    * (1 + 0.03 * t.n)), 2)
  FROM SEQ a, SEQ h, SEQ t WHERE a.n BETWEEN 18 AND 60 AND h.n IN (9, 19, 99)
    AND (t.n = 1 OR t.n BETWEEN 10 AND 30) AND a.n + t.n <= 80;
INSERT INTO SLANNU114 SELECT n, m, ROUND(40 + n / 2.0, 2) FROM SEQ,
  (SELECT 'Y' m UNION ALL SELECT 'H' UNION ALL SELECT 'Q' UNION ALL SELECT 'M');
-- money back: 834 is read by its survival benefit option "1".."4" in PREMIUM2
INSERT INTO RATES_MB (plan, age, term, ppt, PREMIUM, PREMIUM2)
  SELECT plan, age, term, ppt, rate, o FROM keyed
    LEFT JOIN (SELECT '1' o UNION ALL SELECT '2' UNION ALL SELECT '3' UNION ALL SELECT '4')
      ON plan = 834
  WHERE tbl = 'RATES_MB' ORDER BY keyed.rowid, o;
-- 853: PREMIUM for the single premium option and option one, PREMIUM2 for option two
INSERT INTO RATE_853 (plan, age, term, ppt, PREMIUM, PREMIUM2)
  SELECT plan, age, term, ppt, rate, CAST(rate AS TEXT) FROM keyed WHERE tbl = 'RATE_853';
-- 861: aperiod 1 option A / option 1, 2 option B / option 2; 863: aperiod 1 female, 2 male;
-- 859: aperiod 1 regular, 2 single, 3 limited 10 years, 4 limited 5 years (the screen reads the
-- term list from aperiod 4 and the paying terms from 3 and 4, so every key is in each; the single
-- premium row goes first, as the single premium screen lists every paying term of the term)
INSERT INTO RATE_861 (plan, age, term, ppt, aperiod, PREMIUM)
  SELECT plan, age, term, ppt, a.n, rate FROM keyed CROSS JOIN SEQ a
  WHERE tbl = 'RATE_861' AND a.n IN (1, 2);
INSERT INTO RATES_863 (plan, age, term, ppt, aperiod, PREMIUM)
  SELECT plan, age, term, ppt, a.n, rate FROM keyed CROSS JOIN SEQ a
  WHERE tbl = 'RATES_863' AND a.n IN (1, 2);
INSERT INTO RATE_859 (plan, age, term, ppt, aperiod, PREMIUM)
  SELECT plan, age, term, ppt, a.n, rate FROM keyed CROSS JOIN SEQ a
  WHERE tbl = 'RATE_859' AND a.n BETWEEN 1 AND 4
  ORDER BY plan, age, term, ppt <> 1 OR a.n <> 2, ppt DESC, a.n;
-- 855: aperiod 1..4 by gender and smoking; level (L) and increasing (I) cover
INSERT INTO RATE_855 (plan, age, term, ppt, aperiod, LPREMIUMRATE, IPREMIUMRATE)
  SELECT plan, age, term, ppt, a.n, rate, ROUND(rate * 1.2, 2) FROM keyed CROSS JOIN SEQ a
  WHERE tbl = 'RATE_855' AND a.n BETWEEN 1 AND 4;
-- 905: benefit option BO1 (level) / BO2 (increasing)
INSERT INTO RATE_905 (plan, option, age, term, ppt, MALE, FEMALE, PREMIUM)
  SELECT plan, o, age, term, ppt, rate, rate, rate FROM keyed
    CROSS JOIN (SELECT 'BO1' o UNION ALL SELECT 'BO2')
  WHERE tbl = 'RATE_905';

-- Age extra per 1000 (readAgeExBPFactor; 820/863 read it by ppt for term, 817/833 by term for
-- ppt): (age - 30) / 10. The code raises any factor below 1.5, a missing row included, to 1.5,
-- so rows are kept only from age 46, where the rule gives more.
INSERT INTO Age_extra
SELECT CASE plan WHEN 818 THEN '818' || CASE ppt WHEN 1 THEN 'SP' ELSE 'AP' END ELSE plan END,
  age, CASE WHEN plan IN (820, 863) THEN ppt ELSE term END,
  CASE WHEN plan IN (817, 833) THEN term ELSE ppt END, (age - 30) / 10.0
FROM grid WHERE age >= 46;
