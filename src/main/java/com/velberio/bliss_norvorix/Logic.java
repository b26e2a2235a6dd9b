package com.velberio.bliss_norvorix;

import adapter.FamilyProtectorResultList;
import adapter.Illustrtaion;
import adapter.PlanListClass;
import adapter.PlanMixList;
import adapter.PlanRiders;

import java.util.ArrayList;
import java.util.List;

/**
 * Static staging state shared by the plan screens and the Family Protector report. The ULIP
 * screens (Ulip_873, Ulip_886) leave their mode-wise premiums here when they build a plan.
 */
public class Logic {

	public static List<String> NewModeWisePremium = new ArrayList<String>();

	/** The plan picked in FamilyProtector's plan list: its number (a PlanActivityMap key) and name. */
	public static String SelectedPlan, SelectedPlanName;
	/** The folder of premium_db, as every screen passes it to DBAdapter. */
	public static String DatabasePath = "/data/data/com.velberio.bliss_norvorix/databases/";
	public static boolean IsMixPlan, IsFamilyProtectorPlan;

	/** The illustration rows of the plan just computed, and of all plans added since the Family Protector screen started. */
	public static List<PlanMixList> NewPlanList = new ArrayList<>(), NewFamilyPlanList = new ArrayList<>(),
			NewPlanListContainer = new ArrayList<>();
	/** The plan just computed, as FamilyProtector's plan grid and report list it. */
	public static List<PlanListClass> NewPlanListPager = new ArrayList<>();
	public static List<PlanRiders> NewPlanRiders = new ArrayList<>();
	public static List<FamilyProtectorResultList> FamilyProtectorResults = new ArrayList<>();
	/** FamilyMixCalculator's rows of one plan; then the family's cash-flow summary. */
	public static List<Illustrtaion> ReportIllustration = new ArrayList<>();

	/** Up to three cover images picked in ImageCategoryAdapter, as folder/purpose/file name. */
	public static List<String> SelectedPlanImages;

	public static void SetModeWisePremium(ArrayList<String> modeWisePremium) {
		NewModeWisePremium = modeWisePremium;
	}
}
