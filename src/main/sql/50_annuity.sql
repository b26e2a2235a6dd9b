-- Annuity (pension) rates per 1000 of purchase price, rule of 00_schema.sql: yearly 40 + age/2,
-- half-yearly, quarterly and monthly 0.98, 0.97 and 0.96 of it; a joint life takes 0.9 of it, and
-- each year of deferment adds 5 %. Where a screen reads a deferred non-yearly rate as a percent of
-- the yearly one (850, 857), those columns hold 98, 97 and 96.
--
-- The tables keyed by a joint life age (and deferment) are views that work the rule out for the
-- key asked for: every age of both lives times every deferment would be most of the database.
CREATE TABLE DEFERMENT (v INTEGER UNIQUE);   -- '' (immediate), then 1..20 years
INSERT INTO DEFERMENT VALUES ('');
INSERT INTO DEFERMENT SELECT n FROM SEQ WHERE n BETWEEN 1 AND 20;
CREATE TABLE JOINTLIFE (v INTEGER UNIQUE);   -- '' (single life), then 0 and the ages 18..100
INSERT INTO JOINTLIFE VALUES ('');
INSERT INTO JOINTLIFE SELECT n FROM SEQ WHERE n = 0 OR n BETWEEN 18 AND 100;
-- the keys each plan's screen and engine read: type I immediate / D deferred, deferred 1 when a
-- deferment is given, joint 0 none (''), 1 a joint age, 2 the deferred single life mark 0
CREATE TABLE ANNUITYOPTION (plan INTEGER, option TEXT, type TEXT, deferred INTEGER, joint INTEGER);
INSERT INTO ANNUITYOPTION
SELECT p.plan, o.option, 'I', 0, CASE WHEN o.option IN ('H', 'I', 'J') THEN 1 ELSE 0 END
FROM (SELECT 850 plan UNION ALL SELECT 857 UNION ALL SELECT 858) p,
  (SELECT 'A' option UNION ALL SELECT 'B' UNION ALL SELECT 'C' UNION ALL SELECT 'D'
   UNION ALL SELECT 'E' UNION ALL SELECT 'F' UNION ALL SELECT 'G' UNION ALL SELECT 'H'
   UNION ALL SELECT 'I' UNION ALL SELECT 'J') o;
INSERT INTO ANNUITYOPTION VALUES (850, 'A', 'D', 1, 2), (850, 'B', 'D', 1, 1),
  (857, 'A', 'D', 0, 2), (857, 'B', 'D', 0, 1), (858, 'S', 'D', 1, 0), (858, 'J', 'D', 1, 1),
  (862, 'F', 'I', 0, 0), (862, 'J', 'I', 0, 1);

CREATE VIEW ANNUITYRATE AS
SELECT o.plan, a.n AS age, o.option, o.type, d.v AS deferment, j.v AS jointlife,
  (40 + a.n / 2.0) * (CASE o.joint WHEN 1 THEN 0.9 ELSE 1 END)
    * (1 + 0.05 * (CASE WHEN d.v = '' THEN 0 ELSE d.v END)) AS y,
  o.type = 'D' AND o.plan IN (850, 857) AS percent
FROM ANNUITYOPTION o, SEQ a, DEFERMENT d, JOINTLIFE j
WHERE a.n BETWEEN 18 AND 100
  AND (d.v = '') = (o.deferred = 0)
  AND CASE o.joint WHEN 0 THEN j.v = '' WHEN 2 THEN j.v = 0
      ELSE typeof(j.v) = 'integer' AND j.v >= 18 END;

CREATE VIEW PENRATE_850 AS
SELECT age, option, type, deferment, jointlife, ROUND(y, 2) AS YLY,
  CASE WHEN percent THEN 98 ELSE ROUND(0.98 * y, 2) END AS HLY,
  CASE WHEN percent THEN 97 ELSE ROUND(0.97 * y, 2) END AS QLY,
  CASE WHEN percent THEN 96 ELSE ROUND(0.96 * y, 2) END AS MLY
FROM ANNUITYRATE WHERE plan = 850;
CREATE VIEW PENRATE_858 AS
SELECT age, option, deferment, jointlife, ROUND(y, 2) AS YLY, ROUND(0.98 * y, 2) AS HLY,
  ROUND(0.97 * y, 2) AS QLY, ROUND(0.96 * y, 2) AS MLY
FROM ANNUITYRATE WHERE plan = 858;
CREATE VIEW PENRATE_857 AS
SELECT age, option, jointlife AS jage, ROUND(y, 2) AS YLY,
  CASE WHEN percent THEN 98 ELSE ROUND(0.98 * y, 2) END AS HLY,
  CASE WHEN percent THEN 97 ELSE ROUND(0.97 * y, 2) END AS QLY,
  CASE WHEN percent THEN 96 ELSE ROUND(0.96 * y, 2) END AS MLY
FROM ANNUITYRATE WHERE plan = 857;
-- 857, joint life options by purchase age and "R" + joint age, modes Y H Q M
CREATE VIEW PENRATE_857_HIJ AS
SELECT age AS page, option, 'R' || jointlife AS mode, ROUND(y, 2) AS Y, ROUND(0.98 * y, 2) AS H,
  ROUND(0.97 * y, 2) AS Q, ROUND(0.96 * y, 2) AS M
FROM ANNUITYRATE WHERE plan = 857 AND type = 'I' AND typeof(jointlife) = 'integer';
-- 862: the screen and engine divide the table value by 400, so it holds 400 times the rate
CREATE VIEW PENRATE_862 AS
SELECT age, option, jointlife AS jage, ROUND(400 * y, 2) AS YLY, ROUND(400 * 0.98 * y, 2) AS HLY,
  ROUND(400 * 0.97 * y, 2) AS QLY, ROUND(400 * 0.96 * y, 2) AS MLY
FROM ANNUITYRATE WHERE plan = 862;

-- 189 (Jeevan Akshay-VI) and 818 (PENRATE810) by age and option 0..9: 0 life, 1..4 guaranteed
-- 5..20 years, 5 return of price, 6 increasing, 7..9 joint life (0.9)
INSERT INTO PENRATE_189
SELECT age, opt, ROUND(y, 2), ROUND(0.98 * y, 2), ROUND(0.97 * y, 2), ROUND(0.96 * y, 2)
FROM (SELECT a.n AS age, o.n AS opt, (40 + a.n / 2.0) * (CASE WHEN o.n >= 7 THEN 0.9 ELSE 1 END) AS y
      FROM SEQ a, SEQ o WHERE a.n BETWEEN 18 AND 100 AND o.n <= 9);
INSERT INTO PENRATE810 SELECT * FROM PENRATE_189;

-- Surrender of annuity plans (850, 857, 858): F1 years of annuity and F2 share of the price by
-- age, F3 percent by years of deferment to run (outdef)
INSERT INTO SurrenderFactor_850
SELECT n, n, ROUND(MAX(1, (100 - n) / 6.0), 2), ROUND(MIN(0.9, 0.3 + n / 200.0), 3),
  MAX(50, 90 - n) FROM SEQ;

-- Unit-linked mortality charge per 1000 of sum at risk by age (849, 852, 835): risk rule
INSERT INTO MOR_849 SELECT n, ROUND(0.5 + n * n / 1000.0, 2) FROM SEQ;
INSERT INTO Expense_802 SELECT n, ROUND(0.5 + n * n / 1000.0, 2) FROM SEQ;
INSERT INTO Expense_ULIP SELECT p.plan, n, ROUND(0.5 + n * n / 1000.0, 2) FROM SEQ,
  (SELECT 835 plan UNION ALL SELECT 935 UNION ALL SELECT 849 UNION ALL SELECT 852) p;
