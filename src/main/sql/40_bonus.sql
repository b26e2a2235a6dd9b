-- Bonus, loyalty and surrender factors (placeholders, rules as stated with each table).

-- Final additional bonus per 1000 by term band (getFABValue) for the with-profit plans, column
-- FAB1..FAB4 by sum band: 0 under 10 years, then band b = 1 (10-14), 2 (15-19), 3 (20-24), 4 (25
-- and more) gives FAB1 10b, FAB2 15b, FAB3 20b, FAB4 25b.
INSERT INTO NEWFINALBONUS
SELECT (SELECT group_concat(plan) FROM PLANS WHERE profits = 'Y'), f, t, 10 * b, 15 * b, 20 * b, 25 * b
FROM (SELECT 1 f, 9 t, 0 b UNION ALL SELECT 10, 14, 1 UNION ALL SELECT 15, 19, 2
  UNION ALL SELECT 20, 24, 3 UNION ALL SELECT 25, 120, 4);

-- Reversionary bonus per 1000 by bonus category and year of declaration (GetMaturity): 40
INSERT INTO NewBonus
SELECT c, y.n + 1960, 0, 2000000000, 0, 120, 40, 40 FROM SEQ y,
  (SELECT 'WL' c UNION ALL SELECT 'EN' UNION ALL SELECT 'JMJS' UNION ALL SELECT 'MB'
   UNION ALL SELECT 'JMTC' UNION ALL SELECT 'JSRK' UNION ALL SELECT 'JD' UNION ALL SELECT 'JA'
   UNION ALL SELECT 'JB1' UNION ALL SELECT 'JANU' UNION ALL SELECT 'CC' UNION ALL SELECT 'CF'
   UNION ALL SELECT 'JA186' UNION ALL SELECT 'JS' UNION ALL SELECT 'JT' UNION ALL SELECT 'JR')
WHERE y.n BETWEEN 40 AND 80;
-- Final bonus per 1000 by term (getFinalBonus): 10 for 15-19 years, 20 for 20-24, 30 from 25
INSERT INTO FinalBonus VALUES (10, 15, 19, 0, 2000000000), (20, 20, 24, 0, 2000000000),
  (30, 25, 120, 0, 2000000000);
INSERT INTO BonusRate VALUES ('31-Mar-12', 40, 45, 50, 55);
INSERT INTO Loyality VALUES ('159', 0, 120, 0, 120, 20);
INSERT INTO Loyality165 SELECT n, 10 + n, 20 + n FROM SEQ WHERE n BETWEEN 1 AND 40;

-- Surrender value percent by policy year (ppt column) and term: 30 + 60 * year / term, at most
-- 90 (SV; GSVBonus the same); by attained age and years paid (SVW): 30 + 10 * years, at most 90
INSERT INTO SV SELECT t.n, y.n, MIN(90, ROUND(30 + 60.0 * y.n / t.n, 2))
  FROM SEQ t, SEQ y WHERE t.n BETWEEN 1 AND 106 AND y.n BETWEEN 0 AND t.n + 6;
INSERT INTO GSVBonus SELECT * FROM SV;
INSERT INTO SVW SELECT a.n, y.n, MIN(90, 30 + 10 * y.n) FROM SEQ a, SEQ y
  WHERE y.n BETWEEN 0 AND 40;
INSERT INTO SurVal1a SELECT n, 30 + 2 * n FROM SEQ WHERE n BETWEEN 1 AND 40;
INSERT INTO SurVal2a SELECT n, ROUND(30 + n / 2.0, 2) FROM SEQ;
-- paid-up factor of the premiums paid (816/916, 175): 0.3 + 0.05 * years, at most 0.9
INSERT INTO SV_816 SELECT n, MIN(0.9, ROUND(0.3 + 0.05 * n, 2)) FROM SEQ WHERE n BETWEEN 1 AND 40;
INSERT INTO SV_175 SELECT * FROM SV_816;
-- paid-up value percent of the money back plans by years paid: 10 a year, at most 100
INSERT INTO MBSV SELECT n, MIN(100, 10 * n), MIN(100, 10 * n), MIN(100, 10 * n), MIN(100, 10 * n),
  MIN(100, 10 * n) FROM SEQ WHERE n BETWEEN 1 AND 40;
