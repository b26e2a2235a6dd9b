/*
 * Builds the list in a fixed order: first the payment entry, titled "Renewal" for an active
 * licence and "Buy Now" otherwise, then four registration entries. Two more entries follow only
 * when the licence is active, so an active licence gets seven options and an inactive one five.
 */
package util;

import com.velberio.bliss_norvorix.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The licence options Licensing offers: renewal and licence information for an active licence,
 * buying for one that is not.
 */
public class BuyApp {

    public List<BuyAppData> GetAllBuyOptions(boolean isActive) {
        List<BuyAppData> options = new ArrayList<>();
        options.add(new BuyAppData(isActive ? "Renewal" : "Buy Now", R.drawable.payment));
        options.addAll(Arrays.asList(
                new BuyAppData("Register (Online)", R.drawable.c90),
                new BuyAppData("Register (SMS)", R.drawable.sms),
                new BuyAppData("Get License Key", R.drawable.setting),
                new BuyAppData("Mobile Re-register", R.drawable.trial)));
        if (isActive) {
            options.add(new BuyAppData("License Info", R.drawable.note));
            options.add(new BuyAppData("Referral Scheme", R.drawable.c103));
        }
        return options;
    }

    public static class BuyAppData extends MenuData.Data {
        public BuyAppData(String title, int icon) {
            // Unlike BLISSPlanData, these entries pass no target class.
            super(title, icon);
        }
    }
}
