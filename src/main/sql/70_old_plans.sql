-- The older plans whose calculators no plan list opens (En_2 ... Mb_192, Ci_41 ... Ci_185, B_171,
-- B_175, Si_813, En_807, Mb_178): their PLANS rows, sum rebates and basic premium rates, by the
-- same placeholder rule as 20_premium.sql (kind P savings, R risk per 1000 of sum assured).
-- rule T: terms minterm..maxterm paid for the term, as far as age + term <= maxmat; S: the same
-- terms, single premium (ppt 1; ppt 0 for 171, which reads its terms so); L: the (term, ppt)
-- pairs in otp. The whole-life plans follow their term formulas in ValuesPlan_14.setTerms:
-- 2 one term 80 - age (at least 40) paid for the term, 5 terms 80 - age .. 100 - age paid to
-- age 80, 8 one term 80 - age, single, which PremiumCalculator looks up as term 0. 807 shows
-- the PLANS ages as the proposer's, by which it is rated; its terms follow the child's age.
CREATE TEMP TABLE oshape (plan INTEGER, name TEXT, type TEXT, tbl TEXT, rule TEXT,
  minage INTEGER, maxage INTEGER, minterm INTEGER, maxterm INTEGER, maxmat INTEGER,
  kind TEXT, minsum INTEGER, modes TEXT);
INSERT INTO oshape VALUES
 (2, 'Whole Life With Profit', 'Whole Life', 'RATES', 'W', 12, 50, 40, 68, 100, 'P', 50000, 'YHQM'),
 (5, 'LTD. Payment Whole Life With Profit', 'Whole Life', 'RATES', 'W', 12, 50, 30, 88, 100, 'P', 50000, 'YHQM'),
 (8, 'Single Prem. Whole Life', 'Whole Life', 'RATES', 'W', 12, 60, 20, 68, 100, 'P', 50000, 'S'),
 (14, 'Endowment With Profits', 'Endowment', 'RATES_END', 'T', 12, 50, 10, 35, 75, 'P', 50000, 'YHQM'),
 (48, 'LTD. Payment Endowment', 'Endowment', 'RATES_END', 'T', 12, 50, 10, 35, 75, 'P', 50000, 'YHQM'),
 (75, 'Money Back', 'Money Back', 'RATES', 'L', 12, 45, 20, 25, 70, 'P', 50000, 'YHQM'),
 (88, 'Jeevan Mitra', 'Endowment', 'RATES_END', 'T', 18, 50, 10, 25, 70, 'P', 50000, 'YHQM'),
 (91, 'New Janaraksha Policy', 'Endowment', 'RATES_END', 'T', 18, 50, 10, 25, 70, 'P', 50000, 'YHQM'),
 (93, 'New Money Back', 'Money Back', 'RATES', 'L', 13, 45, 20, 25, 70, 'P', 50000, 'YHQM'),
 (106, 'Jeevan Surabhi-15Year', 'Money Back', 'RATES', 'L', 12, 50, 15, 15, 70, 'P', 50000, 'YHQM'),
 (107, 'Jeevan Surabhi-20Year', 'Money Back', 'RATES', 'L', 12, 45, 20, 20, 70, 'P', 50000, 'YHQM'),
 (108, 'Jeevan Surabhi-25Year', 'Money Back', 'RATES', 'L', 12, 40, 25, 25, 70, 'P', 50000, 'YHQM'),
 (133, 'Endowment 133', 'Endowment', 'RATES_END', 'T', 12, 50, 10, 30, 75, 'P', 50000, 'YHQM'),
 (136, 'Endowment 136', 'Endowment', 'RATES', 'T', 12, 50, 10, 30, 75, 'P', 50000, 'YHQM'),
 (149, 'Jeevan Anand', 'Endowment', 'RATES_END', 'T', 18, 50, 15, 35, 75, 'P', 50000, 'YHQM'),
 (162, 'Jeevan Shree -I', 'Endowment', 'RATES', 'T', 18, 50, 15, 30, 70, 'P', 500000, 'YHQM'),
 (164, 'Anmol Jeevan -I', 'Term', 'RATES', 'T', 18, 55, 5, 25, 70, 'R', 100000, 'YH'),
 (167, 'Jeevan Pramukh', 'Endowment', 'RATES', 'T', 18, 50, 10, 25, 70, 'P', 500000, 'YHQM'),
 (179, 'New Bima Gold', 'Money Back', 'RATES', 'L', 14, 50, 12, 20, 70, 'P', 50000, 'YHQM'),
 (186, 'Jeevan Amrit', 'Endowment', 'RATES_186', 'T', 18, 50, 10, 25, 70, 'P', 50000, 'YHQM'),
 (190, 'Amulya Jeevan -I', 'Term', 'RATES', 'T', 18, 60, 5, 35, 70, 'R', 500000, 'YH'),
 (192, 'Jeevan Bharti -I', 'Endowment', 'RATES', 'T', 18, 50, 15, 25, 70, 'P', 50000, 'YHQM'),
 (41, 'Children Deferred Endowment', 'Children', 'RATES_CHILDREN', 'T', 0, 12, 10, 25, 25, 'P', 50000, 'YHQM'),
 (90, 'Education Annuity Endowment', 'Children', 'RATES_CHILDREN', 'T', 0, 12, 10, 25, 25, 'P', 50000, 'YHQM'),
 (102, 'Jeevan Kishore', 'Children', 'RATES_CHILDREN', 'T', 0, 12, 10, 25, 25, 'P', 50000, 'YHQM'),
 (103, 'Children 103', 'Children', 'RATES_CHILDREN', 'T', 0, 12, 10, 25, 25, 'P', 50000, 'YHQM'),
 (159, 'Komal Jeevan', 'Children', 'RATES_CHILDREN', 'T', 0, 10, 10, 26, 26, 'P', 50000, 'YHQM'),
 (168, 'Jeevan Anurag', 'Children', 'RATES_CHILDREN', 'T', 18, 50, 10, 25, 70, 'P', 50000, 'YHQM'),
 (184, 'Child Career Plan', 'Children', 'RATES_CHILDREN', 'T', 0, 12, 10, 25, 25, 'P', 50000, 'YHQM'),
 (185, 'Child Future Plan', 'Children', 'RATES_CHILDREN', 'T', 0, 12, 10, 25, 25, 'P', 50000, 'YHQM'),
 (171, 'Bima Nivesh-2005', 'Single Premium', 'RATES_SINGLE', 'S', 12, 60, 5, 10, 75, 'P', 50000, 'S'),
 (175, 'Bima Bachat', 'Single Premium', 'RATES_SINGLE', 'S', 15, 50, 9, 15, 65, 'P', 50000, 'S'),
 (813, 'Jeevan Sugam', 'Single Premium', 'RATES_SINGLE', 'S', 12, 60, 10, 25, 75, 'P', 50000, 'S'),
 (178, 'Jeevan Tarang', 'Whole Life', 'RATES_178', 'L', 0, 60, 10, 20, 80, 'P', 50000, 'YHQM'),
 (807, 'Jeevan Ankur', 'Children', 'RATES_END', 'T', 18, 55, 8, 25, 80, 'P', 50000, 'YHQM');

CREATE TEMP TABLE otp (plan INTEGER, term INTEGER, ppt INTEGER);
INSERT INTO otp VALUES (75, 20, 20), (75, 25, 25), (93, 20, 20), (93, 25, 25), (106, 15, 12),
 (107, 20, 15), (108, 25, 18), (179, 12, 12), (179, 16, 16), (179, 20, 20), (178, 10, 10),
 (178, 15, 15), (178, 20, 20);

INSERT INTO PLANS (plan, planname, type, y_rebate, h_rebate, minsum, maxsum, minterm, maxterm,
  minage, maxage, modes, st, profits, loan, bdlean, inforce)
SELECT plan, name, type, 2, 1, minsum, 0, minterm, maxterm, minage, maxage, modes, '4.5/2.25',
  CASE kind WHEN 'P' THEN 'Y' ELSE 'N' END, CASE kind WHEN 'P' THEN 'Y' ELSE 'N' END,
  CASE WHEN modes = 'S' THEN 'FALSE' ELSE 'TRUE' END, 'N'
FROM oshape;

-- the sum rebate bands of 10_plans.sql, none for the term plans; keyed by the strMode that
-- DBAdapter.getSumRebateValues reads: S/O (single or other) for 807 and 178, I for 136
INSERT INTO REBATE (plan, minsa, maxsa, rebate, ppt, strMode)
SELECT plan, minsa, maxsa, rebate, NULL, m
FROM oshape, (SELECT 1 minsa, 199999 maxsa, 0 rebate UNION ALL SELECT 200000, 499999, 1
  UNION ALL SELECT 500000, 999999, 1.5 UNION ALL SELECT 1000000, 2000000000, 2),
  (SELECT '' m UNION ALL SELECT 'S' UNION ALL SELECT 'O' UNION ALL SELECT 'I')
WHERE kind = 'P' AND m = CASE WHEN plan IN (807, 178) THEN m WHEN plan = 136 THEN 'I' ELSE '' END
  AND (plan NOT IN (807, 178) OR m IN ('S', 'O'));

CREATE TEMP TABLE ogrid AS
SELECT s.tbl, s.plan, a.n AS age, t.n AS term,
  CASE s.rule WHEN 'S' THEN CASE s.plan WHEN 171 THEN 0 ELSE 1 END ELSE t.n END AS ppt, s.kind
FROM oshape s JOIN SEQ a ON a.n BETWEEN s.minage AND s.maxage
  JOIN SEQ t ON t.n BETWEEN s.minterm AND s.maxterm
WHERE s.rule IN ('T', 'S') AND a.n + t.n <= s.maxmat
UNION ALL
SELECT s.tbl, s.plan, a.n, o.term, o.ppt, s.kind
FROM oshape s JOIN SEQ a ON a.n BETWEEN s.minage AND s.maxage JOIN otp o ON o.plan = s.plan
WHERE s.rule = 'L' AND a.n + o.term <= s.maxmat
UNION ALL
SELECT s.tbl, s.plan, a.n, CASE WHEN 80 - a.n > 40 THEN 80 - a.n ELSE 40 END,
  CASE WHEN 80 - a.n > 40 THEN 80 - a.n ELSE 40 END, s.kind
FROM oshape s JOIN SEQ a ON a.n BETWEEN s.minage AND s.maxage WHERE s.plan = 2
UNION ALL
SELECT s.tbl, s.plan, a.n, t.n, 80 - a.n, s.kind
FROM oshape s JOIN SEQ a ON a.n BETWEEN s.minage AND s.maxage
  JOIN SEQ t ON t.n BETWEEN 80 - a.n AND 100 - a.n WHERE s.plan = 5
UNION ALL
SELECT s.tbl, s.plan, a.n, 0, 1, s.kind
FROM oshape s JOIN SEQ a ON a.n BETWEEN s.minage AND s.maxage WHERE s.plan = 8;

CREATE TEMP VIEW okeyed AS
SELECT tbl, plan, age, term, ppt,
  ROUND(CASE kind WHEN 'P' THEN 1000.0 * (1 + age / 100.0) / (MAX(ppt, 1) * (1 + 0.03 * CASE plan WHEN 8 THEN 80 - age ELSE term END))
        ELSE (0.5 + age * age / 1000.0) * term / ppt END, 2) AS rate
FROM ogrid ORDER BY plan, age, term, ppt DESC;

INSERT INTO RATES (plan, age, term, ppt, PREMIUM)
  SELECT plan, age, term, ppt, rate FROM okeyed WHERE tbl = 'RATES';
INSERT INTO RATES_END (plan, age, term, ppt, PREMIUM)
  SELECT plan, age, term, ppt, rate FROM okeyed WHERE tbl = 'RATES_END';
INSERT INTO RATES_CHILDREN (plan, age, term, ppt, PREMIUM)
  SELECT plan, age, term, ppt, rate FROM okeyed WHERE tbl = 'RATES_CHILDREN';
INSERT INTO RATES_SINGLE (plan, age, term, ppt, PREMIUM)
  SELECT plan, age, term, ppt, rate FROM okeyed WHERE tbl = 'RATES_SINGLE';
INSERT INTO RATES_186 (plan, age, term, ppt, PREMIUM)
  SELECT plan, age, term, ppt, rate FROM okeyed WHERE tbl = 'RATES_186';
-- 178 reads its terms from aperiod
INSERT INTO RATES_178 (plan, age, term, ppt, aperiod, PREMIUM)
  SELECT plan, age, term, ppt, term, rate FROM okeyed WHERE tbl = 'RATES_178';
