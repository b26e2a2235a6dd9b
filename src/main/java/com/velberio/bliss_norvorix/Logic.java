package com.velberio.bliss_norvorix;

import java.util.ArrayList;
import java.util.List;

/**
 * Static staging state shared by the plan screens and the Family Protector report. The ULIP
 * screens (Ulip_873, Ulip_886) leave their mode-wise premiums here when they build a plan.
 */
public class Logic {

	public static List<String> NewModeWisePremium = new ArrayList<String>();

	/** Up to three cover images picked in ImageCategoryAdapter, as folder/purpose/file name. */
	public static List<String> SelectedPlanImages;

	public static void SetModeWisePremium(ArrayList<String> modeWisePremium) {
		NewModeWisePremium = modeWisePremium;
	}
}
