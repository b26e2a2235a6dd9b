/*
 * Builds one plan report from the premium and illustration calculations and publishes it into the
 * shared static lists on Logic. Display first constructs a FinalPremiumOutput, which resets
 * Logic.NewModeWisePremium. It then turns each illustration record into a PlanMixList row, fills
 * one family-calendar entry by reflection, and packs the plan-level figures and the rows into a
 * PlanListClass. Each call replaces Logic.NewPlanList but appends to NewFamilyPlanList,
 * NewPlanListPager and NewPlanListContainer, so repeated calls pile up entries in those three.
 */
package com.velberio.bliss_norvorix;

import adapter.FamilyCalendarReport;
import adapter.Illustrtaion;
import adapter.PlanListClass;
import adapter.PlanMixList;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CreateReport {

    public void Display(boolean create) {
        // This must be built before the plan is assembled: its constructor installs a fresh empty
        // Logic.NewModeWisePremium list, and setNewModeWisePremium near the end reads that list.
        FinalPremiumOutput premiumOutput = new FinalPremiumOutput();
        premiumOutput.Finish();
        Illustration illustration = new Illustration();
        // The records drive both the per-year rows and the month name and premium for the calendar
        // entry. The illustration object itself is read again afterwards for plan-wide values such
        // as terms, bonuses and rider sums.
        List<Illustrtaion> records = illustration.Finish();
        List<PlanMixList> planMixes = new ArrayList<>();
        List<FamilyCalendarReport> familyCalendarReports = new ArrayList<>();
        String monthName = "";
        String premium = "";
        for (Illustrtaion record : records) {
            PlanMixList mixList = new PlanMixList();
            mixList.setGivenUserName(record.getGivenUser());
            // Every row carries the same App.AppRandomId, which also becomes the plan's UId, so
            // rows and their plan share one id.
            mixList.setAppId(App.AppRandomId);
            mixList.setPlanType(record.getPlanType());
            mixList.setCurrentYear(record.getCurrentYear());
            mixList.setCurrentAge(record.getCurrentAge());
            mixList.setCurrentPremium(record.getCurrentPremium());
            // Only the two cover amounts are rounded to the nearest whole value; every other
            // figure is copied as given.
            mixList.setNormalRiskCover(Math.round(record.getNormalCover()));
            mixList.setAccidentalRiskCover(Math.round(record.getAccidentalCover()));
            mixList.setReturns(record.getLicReturns());
            mixList.setReinvestReturns(record.getReinvestReturns());
            mixList.setOwnSource(record.getOwnSource());
            mixList.setTaxSaved(record.getTaxSaved());
            mixList.setSurrenderValue(record.getSurrenderAmount());
            mixList.setLoanValue(record.getLoanAmount());
            mixList.setNav(record.getNav());
            mixList.setUlipCharges(record.getChargesDeducted());

            // These guards keep the first non-empty month name and premium, so later records never
            // overwrite them. With no records, both stay as empty strings.
            if (monthName.isEmpty()) monthName = record.getMonthName();
            if (premium.isEmpty()) premium = String.valueOf(record.getCurrentPremium());

            planMixes.add(mixList);
        }

        try {
            FamilyCalendarReport familyCalendarReport = new FamilyCalendarReport();
            familyCalendarReport.setPolicyHolderName(App.FamilyProposerName);
            familyCalendarReport.setPolicyHolderPremium(premium);
            // The report has one field per month; store the premium in the field named after the first month
            Field field = familyCalendarReport.getClass().getDeclaredField(monthName);
            // setAccessible lets the write below succeed even when the month field is private.
            field.setAccessible(true);
            field.set(familyCalendarReport, premium);
            familyCalendarReports.add(familyCalendarReport);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // If monthName is empty, for example because there were no records, or names no
            // declared field, getDeclaredField throws. The calendar entry is then dropped, because
            // add is never reached and familyCalendarReports stays empty.
            AppContext.LogError("CreateReport", e.getMessage());
        }

        // NewPlanList is pointed at this same list object and replaced on every call, while
        // NewFamilyPlanList only grows.
        Logic.NewPlanList = planMixes;
        Logic.NewFamilyPlanList.addAll(planMixes);

        List<PlanListClass> planListClass = new ArrayList<>();
        PlanListClass plan = new PlanListClass();
        plan.setUId(App.AppRandomId);
        plan.setPlanName(Logic.SelectedPlanName);
        plan.setPlanNumber(Logic.SelectedPlan);
        plan.setGivenName(App.GivenName);
        // Given age and proposer age are both filled from illustration.ProposerAge.
        plan.setGivenAge(String.valueOf(illustration.ProposerAge));
        plan.setGivenDob(String.valueOf(illustration.GivenDob));
        plan.setProposerAge(String.valueOf(illustration.ProposerAge));
        plan.setSumAssured("0");
        plan.setPlanTerm(String.valueOf(illustration.PlanTerm));
        plan.setPayingTerm(String.valueOf(illustration.PayingTerm));
        // The mode-wise premium strings are read straight from premiumOutput's public fields,
        // which start out as empty strings.
        plan.setPremiumYear(premiumOutput.BasicPremiumYear);
        plan.setPremiumHalfYear(premiumOutput.BasicPremiumHalfYear);
        plan.setPremiumQuarter(premiumOutput.BasicPremiumQuarter);
        plan.setPremiumMonth(premiumOutput.BasicPremiumMonthly);
        plan.setPremiumSingle(premiumOutput.BasicPremiumSingle);
        plan.setMaturtiyAmount(illustration.MaturityAmount);
        plan.setMaturityDate(illustration.MaturityDate);
        plan.setFinalBonus(illustration.FinalAddBonusAmount);
        plan.setLoyalityBonus(illustration.LoyalityBonusAmount);
        plan.setDABSum(String.valueOf(illustration.DoubleAccidentBenefitSumAssured));
        plan.setCIRSum(String.valueOf(illustration.CriticalIllnessRiderSumAssured));
        plan.setTRSum(String.valueOf(illustration.TermRiderSumAssured));
        plan.setTaxRate(App.GSTRate);
        plan.setRevBonusRate(String.valueOf(illustration.BonusRate));
        plan.setLoyalityBonusRate(String.valueOf(illustration.LoyalAdditionBonusRate));
        plan.setFinalBonusRate(String.valueOf(illustration.FinalBonusRate));
        plan.setGivenDoc(illustration.GivenDoc);
        plan.setPurchasePrice(String.valueOf(illustration.PurchasePrice));
        plan.setSelectedPensionType(illustration.SelectedPensionType);
        plan.setTaxPercentage(String.valueOf(illustration.TaxPercentage));
        plan.setSelectedMode(illustration.SelectedPensionMode);
        plan.setLoanPercentage(String.valueOf(illustration.LoanPercent));
        plan.setReinvestmentPercentage(String.valueOf(illustration.ReInvestPercentage));
        plan.setPlanMixList(planMixes);
        // This reads the list that the FinalPremiumOutput constructor installed at the start of
        // this call.
        plan.setNewModeWisePremium(Logic.NewModeWisePremium);
        plan.setFamilyCalendarReports(familyCalendarReports);
        // One PlanListClass is appended per call, and the container list receives the same rows
        // again, collected across all plans.
        Logic.NewPlanListPager.add(plan);
        Logic.NewPlanListContainer.addAll(planMixes);
    }
}
