-- Plan limits: one PLANS row for every plan number a screen opens (the 9xx numbers repeat the
-- 8xx plan they re-file; DBAdapter maps 9xx to 8xx only for rate lookups). Ages, terms, sums and
-- modes are the ranges the calculators, their spinners and PlanValidator work with.
INSERT INTO PLANS (plan, planname, type, y_rebate, h_rebate, minsum, maxsum, minterm, maxterm,
  minage, maxage, modes, st, profits, loan, bdlean, inforce) VALUES
 (814, 'New Endowment Plan', 'Endowment', 2, 1, 100000, 0, 12, 35, 8, 55, 'YHQMP', '4.5/2.25', 'Y', 'Y', 'TRUE', 'N'),
 (815, 'New Jeevan Anand', 'Endowment', 2, 1, 100000, 0, 15, 35, 18, 50, 'YHQMP', '4.5/2.25', 'Y', 'Y', 'TRUE', 'N'),
 (816, 'New Bima Bachat', 'Money Back', 0, 0, 35000, 0, 9, 15, 15, 50, 'S', '4.5/2.25', 'Y', 'Y', 'FALSE', 'N'),
 (817, 'Single Premium Endowment Plan', 'Endowment', 0, 0, 50000, 0, 10, 25, 0, 65, 'S', '4.5/2.25', 'Y', 'Y', 'FALSE', 'N'),
 (818, 'New Jeevan Nidhi', 'Pension', 2, 1, 100000, 0, 5, 35, 20, 60, 'YHQMS', '1.8/1.8', 'Y', 'N', 'TRUE', 'N'),
 (820, 'New Money Back-20Year', 'Money Back', 2, 1, 100000, 0, 20, 20, 13, 50, 'YHQMP', '4.5/2.25', 'Y', 'Y', 'TRUE', 'N'),
 (821, 'New Money Back-25Year', 'Money Back', 2, 1, 100000, 0, 25, 25, 13, 45, 'YHQMP', '4.5/2.25', 'Y', 'Y', 'TRUE', 'N'),
 (822, 'Anmol Jeevan -II', 'Term', 2, 1, 600000, 2400000, 5, 25, 18, 55, 'YHS', '18/18', 'N', 'N', 'FALSE', 'N'),
 (823, 'Amulya Jeevan -II', 'Term', 2, 1, 2500000, 0, 5, 35, 18, 60, 'YHS', '18/18', 'N', 'N', 'FALSE', 'N'),
 (826, 'Jeevan Shagun', 'Money Back', 0, 0, 50000, 0, 10, 10, 8, 50, 'S', '4.5/2.25', 'Y', 'Y', 'FALSE', 'N'),
 (827, 'Jeevan Rakshak', 'Endowment', 2, 1, 75000, 200000, 10, 20, 8, 55, 'YHQMP', '4.5/2.25', 'Y', 'Y', 'TRUE', 'N'),
 (828, 'Varishtha Pension Bima Yojana', 'Pension', 0, 0, 66665, 1500000, 0, 0, 60, 100, 'S', '0/0', 'N', 'Y', 'FALSE', 'N'),
 (830, 'Limited Premium Endowment', 'Endowment', 2, 1, 300000, 0, 12, 21, 18, 62, 'YHQMP', '4.5/2.25', 'Y', 'Y', 'TRUE', 'N'),
 (831, 'Jeevan Sangam', 'Single Premium', 0, 0, 75000, 0, 12, 12, 12, 60, 'S', '4.5/2.25', 'Y', 'Y', 'FALSE', 'N'),
 (832, 'New Children''s Money Back Plan', 'Money Back', 2, 1, 100000, 0, 13, 25, 0, 12, 'YHQMP', '4.5/2.25', 'Y', 'Y', 'TRUE', 'N'),
 (833, 'Jeevan Lakshya', 'Endowment', 2, 1, 100000, 0, 13, 25, 18, 50, 'YHQMP', '4.5/2.25', 'Y', 'Y', 'TRUE', 'N'),
 (834, 'Jeevan Tarun', 'Money Back', 2, 1, 75000, 0, 13, 25, 0, 12, 'YHQMP', '4.5/2.25', 'Y', 'Y', 'TRUE', 'N'),
 (835, 'New Endowment Plus', 'ULIP', 0, 0, 20000, 0, 10, 20, 0, 50, 'YHQMP', '18/18', 'N', 'N', 'FALSE', 'N'),
 (836, 'Jeevan Labh', 'Endowment', 2, 1, 200000, 0, 16, 25, 8, 59, 'YHQMP', '4.5/2.25', 'Y', 'Y', 'TRUE', 'N'),
 (837, 'Jeevan Shikhar', 'Single Premium', 0, 0, 100000, 0, 10, 10, 8, 60, 'S', '4.5/2.25', 'Y', 'Y', 'FALSE', 'N'),
 (838, 'Jeevan Pragati', 'Endowment', 2, 1, 150000, 0, 12, 20, 12, 45, 'YHQMP', '4.5/2.25', 'Y', 'Y', 'TRUE', 'N'),
 (841, 'Bima Diamond', 'Money Back', 2, 1, 100000, 0, 16, 24, 14, 50, 'YHQMP', '4.5/2.25', 'Y', 'Y', 'TRUE', 'N'),
 (843, 'Aadhaar Stambh', 'Endowment', 2, 1, 75000, 300000, 10, 20, 8, 55, 'YHQMP', '4.5/2.25', 'Y', 'Y', 'TRUE', 'N'),
 (844, 'Aadhaar Shila', 'Endowment', 2, 1, 75000, 300000, 10, 20, 8, 55, 'YHQMP', '4.5/2.25', 'Y', 'Y', 'TRUE', 'N'),
 (845, 'Jeevan Umang', 'Whole Life', 2, 1, 200000, 0, 45, 100, 0, 55, 'YHQMP', '4.5/2.25', 'Y', 'Y', 'TRUE', 'N'),
 (846, 'Jeevan Utkarsh', 'Single Premium', 0, 0, 75000, 0, 12, 12, 8, 60, 'S', '4.5/2.25', 'Y', 'Y', 'FALSE', 'N'),
 (847, 'Jeevan Shiromani', 'Money Back', 2, 1, 10000000, 0, 14, 20, 18, 55, 'YHQMP', '4.5/2.25', 'Y', 'Y', 'TRUE', 'N'),
 (848, 'Bima Shree', 'Money Back', 2, 1, 1000000, 0, 14, 20, 8, 55, 'YHQMP', '4.5/2.25', 'Y', 'Y', 'TRUE', 'N'),
 (849, 'LIC''s Nivesh Plus', 'ULIP', 0, 0, 100000, 0, 10, 25, 0, 70, 'S', '18/18', 'N', 'N', 'FALSE', 'Y'),
 (850, 'Jeevan Shanti', 'Pension', 0, 0, 150000, 0, 1, 20, 30, 85, 'S', '1.8/1.8', 'N', 'Y', 'FALSE', 'N'),
 (852, 'LIC''s SIIP', 'ULIP', 0, 0, 40000, 0, 10, 25, 0, 65, 'YHQMP', '18/18', 'N', 'N', 'FALSE', 'Y'),
 (853, 'NAV JEEVAN', 'Endowment', 2, 1, 100000, 0, 10, 10, 0, 65, 'YHQMS', '4.5/2.25', 'Y', 'Y', 'FALSE', 'N'),
 (855, 'Jeevan Amar', 'Term', 2, 1, 2500000, 0, 10, 40, 18, 65, 'YHS', '18/18', 'N', 'N', 'FALSE', 'Y'),
 (856, 'PMV Vandana Yojana', 'Pension', 0, 0, 150000, 1500000, 10, 10, 60, 100, 'S', '0/0', 'N', 'Y', 'FALSE', 'Y'),
 (857, 'Jeevan Akshay-VII', 'Pension', 0, 0, 100000, 0, 1, 20, 30, 85, 'S', '1.8/1.8', 'N', 'N', 'FALSE', 'Y'),
 (858, 'Jeevan Shanti', 'Pension', 0, 0, 150000, 0, 1, 20, 30, 85, 'S', '1.8/1.8', 'N', 'Y', 'FALSE', 'Y'),
 (859, 'Saral Jeevan Bima', 'Term', 2, 1, 500000, 2500000, 5, 40, 18, 65, 'YHS', '18/18', 'N', 'N', 'FALSE', 'Y'),
 (860, 'Bima Jyoti', 'Endowment', 2, 1, 100000, 0, 15, 20, 0, 60, 'YHQMP', '4.5/2.25', 'N', 'Y', 'TRUE', 'Y'),
 (861, 'BACHAT PLUS', 'Endowment', 2, 1, 100000, 0, 10, 25, 0, 70, 'YHQMS', '4.5/2.25', 'Y', 'Y', 'FALSE', 'Y'),
 (862, 'Saral Pension', 'Pension', 0, 0, 250000, 0, 0, 0, 40, 80, 'S', '1.8/1.8', 'N', 'Y', 'FALSE', 'Y'),
 (863, 'Dhan Rekha', 'Money Back', 2, 1, 200000, 0, 20, 40, 0, 55, 'YHQMS', '4.5/2.25', 'N', 'Y', 'FALSE', 'Y'),
 (905, 'Cancer Cover', 'Health', 2, 1, 1000000, 5000000, 10, 30, 20, 65, 'YH', '18/18', 'N', 'N', 'FALSE', 'Y'),
 (951, 'Micro Bachat', 'Endowment', 2, 1, 50000, 200000, 10, 15, 18, 55, 'YHQMP', '4.5/2.25', 'Y', 'Y', 'TRUE', 'Y'),
 (189, 'Jeevan Akshay-VI', 'Pension', 0, 0, 100000, 0, 0, 0, 30, 85, 'S', '1.8/1.8', 'N', 'N', 'FALSE', 'N'),
 -- unit-linked plans of the newer screens (SpecificProducts, FamilyProtector)
 (735, 'New Endowment Plus', 'ULIP', 0, 0, 20000, 0, 10, 20, 0, 50, 'YHQMP', '18/18', 'N', 'N', 'FALSE', 'Y'),
 (749, 'LIC''s Nivesh Plus', 'ULIP', 0, 0, 100000, 0, 10, 25, 0, 70, 'S', '18/18', 'N', 'N', 'FALSE', 'Y'),
 (752, 'LIC''s SIIP', 'ULIP', 0, 0, 40000, 0, 10, 25, 0, 65, 'YHQMP', '18/18', 'N', 'N', 'FALSE', 'Y'),
 (867, 'LIC''s Pension Plus', 'ULIP', 0, 0, 30000, 0, 10, 42, 25, 75, 'YHQMS', '18/18', 'N', 'N', 'FALSE', 'Y'),
 (873, 'LIC''s Index Plus', 'ULIP', 0, 0, 30000, 0, 10, 25, 0, 60, 'YHQMP', '18/18', 'N', 'N', 'FALSE', 'Y'),
 (886, 'LIC''s Protection Plus', 'ULIP', 0, 0, 30000, 0, 10, 25, 18, 65, 'YHQMS', '18/18', 'N', 'N', 'FALSE', 'Y'),
 -- older plans whose calculators no list opens (the others are in 70_old_plans.sql)
 (43, 'Temporary Assurance', 'Term', 0, 0, 50000, 0, 5, 25, 18, 60, 'S', '18/18', 'N', 'N', 'FALSE', 'N'),
 (50, 'Child.Deferred End.', 'Children', 2, 1, 50000, 0, 10, 25, 0, 12, 'YHQM', '4.5/2.25', 'Y', 'Y', 'TRUE', 'N'),
 (89, 'Jeevan Saathi', 'Endowment', 2, 1, 50000, 0, 10, 25, 18, 50, 'YHQM', '4.5/2.25', 'Y', 'Y', 'TRUE', 'N'),
 (114, 'JEEVAN AADHAR', 'Endowment', 2, 1, 50000, 0, 10, 30, 18, 60, 'YHQMS', '4.5/2.25', 'N', 'N', 'FALSE', 'N'),
 (165, 'Jeevan Saral', 'Endowment', 2, 1, 25000, 0, 10, 35, 12, 60, 'YHQM', '4.5/2.25', 'N', 'Y', 'TRUE', 'N'),
 (809, 'Jeevan Vaibhav', 'Single Premium', 0, 0, 50000, 0, 10, 15, 12, 60, 'S', '4.5/2.25', 'N', 'Y', 'FALSE', 'N'),
 (812, 'Jeevan Nidhi', 'Pension', 2, 1, 100000, 0, 5, 35, 20, 60, 'YHQMS', '1.8/1.8', 'Y', 'N', 'TRUE', 'N');
INSERT INTO PLANS
SELECT plan + 100, planname, type, y_rebate, h_rebate, minsum, maxsum, minterm, maxterm, minage,
  maxage, modes, st, profits, loan, bdlean, 'Y'
FROM PLANS WHERE plan IN (814, 815, 816, 817, 820, 821, 832, 833, 834, 835, 836, 843, 844, 845, 847, 848);

-- Riders for every plan that offers them (the pension, ULIP and cancer plans do not)
INSERT INTO slridermas
WITH p(list) AS (SELECT group_concat(plan) FROM PLANS
  WHERE type NOT IN ('Pension', 'ULIP', 'Health'))
SELECT 1, 'Accident Benefit (DAB)', 25000, 10000000, 18, 65, 70, 5, 100, 5000, 'YHQMS', list FROM p
UNION ALL
SELECT 2, 'Term Rider', 100000, 10000000, 18, 55, 75, 5, 35, 5000, 'YHQM', list FROM p
UNION ALL
SELECT 3, 'Critical Illness Rider (CIR)', 100000, 1000000, 18, 60, 75, 5, 35, 5000, 'YHQM', list FROM p;

-- Sum assured rebate per 1000 of sum assured, by band (one rule for every plan but the term and
-- cancer plans, whose premium per 1000 is below it): nothing below 200000, 1 up to 499999, 1.5 up
-- to 999999, 2 from 1000000 (855 and 816/916 take it as a percent of the premium). Rows per key
-- the lookups use: strMode '' (most plans), S/O (818 853 863, single or other), ppt = term
-- (816/916), ppt 20/25 with S/O (861), ppt = age band 30/50/99 with L/I (855).
CREATE TEMP TABLE band (minsa INTEGER, maxsa INTEGER, rebate REAL);
INSERT INTO band VALUES (1, 199999, 0), (200000, 499999, 1), (500000, 999999, 1.5),
  (1000000, 2000000000, 2);
CREATE TEMP TABLE rkey (plan INTEGER, ppt INTEGER, strMode TEXT);
INSERT INTO rkey SELECT plan, NULL, '' FROM PLANS WHERE type NOT IN ('Term', 'Health');
INSERT INTO rkey SELECT plan, NULL, m FROM PLANS, (SELECT 'S' m UNION ALL SELECT 'O')
  WHERE plan IN (818, 853, 863);
INSERT INTO rkey SELECT 816, n, '' FROM SEQ WHERE n BETWEEN 9 AND 15;
INSERT INTO rkey SELECT 861, p, m FROM (SELECT 20 p UNION ALL SELECT 25),
  (SELECT 'S' m UNION ALL SELECT 'O');
INSERT INTO rkey SELECT 855, p, m FROM (SELECT 30 p UNION ALL SELECT 50 UNION ALL SELECT 99),
  (SELECT 'L' m UNION ALL SELECT 'I');
INSERT INTO REBATE SELECT plan, minsa, maxsa, rebate, ppt, strMode FROM rkey, band;

-- Medical requirements by sum assured and age band (getMedicalReq)
INSERT INTO medical VALUES
 (0, 1000000, 0, 45, 'Non-Medical'),
 (1000001, 2000000000, 0, 45, 'Medical Examination, FBS, Lipidogram'),
 (0, 1000000, 46, 120, 'Medical Examination, ECG'),
 (1000001, 2000000000, 46, 120, 'Medical Examination, ECG, FBS, Lipidogram, Blood Profile');

-- Plan feature text (getPlanFeature): the plan's name and what the tables say of it
INSERT INTO fplandetail
SELECT plan, planname || ' (' || type || '). Entry age ' || minage || ' to ' || maxage
  || (CASE WHEN maxterm > 0 THEN ', term ' || minterm || ' to ' || maxterm || ' years' ELSE '' END)
  || ', minimum sum ' || minsum || '.'
FROM PLANS;

-- Joint life: age added to the elder life for an age difference (getAgeFactor): half of it
INSERT INTO joint SELECT n, n / 2 FROM SEQ WHERE n <= 60;

-- Advance premium: factor for INST instalments paid ahead, discounted 0.25 % per instalment;
-- Y yearly, H half-yearly, T the twelve-month factor, and the other modes by name
INSERT INTO ADPREMIUM
SELECT m, n, ROUND(n * (1 - 0.0025 * n), 4) FROM SEQ,
  (SELECT 'Y' m UNION ALL SELECT 'H' UNION ALL SELECT 'T' UNION ALL SELECT 'Quarterly'
   UNION ALL SELECT 'Monthly' UNION ALL SELECT 'Monthly ECS' UNION ALL SELECT 'SSS')
WHERE n BETWEEN 1 AND 36;

-- Settlement option: yearly instalment per 1000 of the maturity amount
INSERT INTO Settlement SELECT n, ROUND(1000.0 / n, 2) FROM SEQ WHERE n BETWEEN 1 AND 20;
