/*
 * Holds one table, PLANS, that ties each plan number to its name, category and calculator screen.
 * GetAllProducts turns the rows into Products in table order for the grids and the search, and
 * OpenPlan finds a row by number and starts its screen. The number is the key: two rows, 849 and
 * 749, share one name. The search test counts four rows in "Retirement Plans" (856, 857, 858,
 * 862).
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velberio.bliss_norvorix.*;

import java.util.ArrayList;
import java.util.List;

import norvorix.IMC_Model;

import register.AppStatus;

/**
 * A plan on sale: number, name and category. GetAllProducts lists the plans whose calculator the
 * app holds: SpecificPlan's current plans and the newer plans SpecificProducts opens.
 */
public class Products {

    /**
     * Each row holds number, name, category and screen class, read by index 0 to 3 and cast back.
     * A new row must keep that order and those types, or the casts in GetAllProducts and OpenPlan
     * fail at run time.
     */
    private static final Object[][] PLANS = {
            {"914", "New Endowment Plan", "Endowment Plans", En_914.class},
            {"915", "New Jeevan Anand", "Endowment Plans", En_915.class},
            {"916", "New Bima Bachat", "Money Back Plans", Si_916.class},
            {"917", "Single Premium Endowment Plan", "Endowment Plans", Si_917.class},
            {"920", "New Money Back-20Year", "Money Back Plans", Mb_920.class},
            {"921", "New Money Back-25Year", "Money Back Plans", Mb_921.class},
            {"932", "New Children's Money Back Plan", "Children Plans", Ci_932.class},
            {"933", "Jeevan Lakshya", "Endowment Plans", En_933.class},
            {"934", "Jeevan Tarun", "Children Plans", Mb_934.class},
            {"935", "New Endowment Plus", "Market Linked Plans", Ulip_935.class},
            {"936", "Jeevan Labh", "Endowment Plans", En_936.class},
            {"943", "Aadhaar Stambh", "Endowment Plans", En_943.class},
            {"944", "Aadhaar Shila", "Endowment Plans", En_944.class},
            {"945", "Jeevan Umang", "Whole Life Plans", Mb_945.class},
            {"947", "Jeevan Shiromani", "Money Back Plans", Mb_947.class},
            {"948", "Bima Shree", "Money Back Plans", Mb_948.class},
            {"951", "Micro Bachat", "Micro Insurance Plans", En_951.class},
            {"849", "LIC's Nivesh Plus", "Market Linked Plans", Ulip_849.class},
            {"852", "LIC's SIIP", "Market Linked Plans", Ulip_852.class},
            {"855", "Jeevan Amar", "Term Insurance", Sp_855.class},
            {"856", "PMV Vandana Yojana", "Retirement Plans", Pe_856.class},
            {"857", "Jeevan Akshay-VII", "Retirement Plans", Pe_857.class},
            {"858", "Jeevan Shanti", "Retirement Plans", Pe_858.class},
            {"859", "Saral Jeevan Bima", "Term Insurance", Sp_859.class},
            {"860", "Bima Jyoti", "Endowment Plans", En_860.class},
            {"861", "Bachat Plus", "Endowment Plans", En_861.class},
            {"862", "Saral Pension", "Retirement Plans", Pe_862.class},
            {"863", "Dhan Rekha", "Money Back Plans", Mb_863.class},
            {"905", "Cancer Cover", "Health Plans", He_905.class},
            {"749", "LIC's Nivesh Plus", "Market Linked Plans", Ulip_749.class},
            {"867", "LIC's Pension Plus", "Market Linked Plans", Ulip_867.class},
            {"873", "LIC's Index Plus", "Market Linked Plans", Ulip_873.class},
    };

    private final String Number, Name, Category;

    public Products(String number, String name, String category) {
        Number = number;
        Name = name;
        Category = category;
    }

    public String GetNumber() {
        return Number;
    }

    public String GetName() {
        return Name;
    }

    public String GetCategory() {
        return Category;
    }

    /**
     * Builds a new list from the static table on each call. The receiving instance's own fields
     * play no part, which is why callers use an empty Products.
     */
    public List<Products> GetAllProducts() {
        List<Products> products = new ArrayList<>();
        for (Object[] plan : PLANS) {
            products.add(new Products((String) plan[0], (String) plan[1], (String) plan[2]));
        }
        return products;
    }

    /**
     * Opens the plan's calculator as SpecificPlan does: PLAN_ADDED false and PLAN_SPECIFIC true
     * under "bundle", no annuity mode carried over; an app that is not registered gets the
     * registration prompt instead, except for 917.
     */
    public static void OpenPlan(Context context, String number) {
        // Searches the table in order for an exact match on the number string. An unknown number
        // falls off the end of the loop and nothing starts.
        for (Object[] plan : PLANS) {
            if (plan[0].equals(number)) {
                // 917 opens even in Demo; any other plan needs the status "Register". For example,
                // 914 in Demo shows this alert and starts nothing, as the demo test checks.
                if (!"917".equals(number) && !Constants.APP_STATUS_REGISTER.equals(new AppStatus(context).getAppStatus())) {
                    CustomAlert.getAlert("Please Register Your Application For Full Features!", context);
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("PLAN_ADDED", false);
                bundle.putBoolean("PLAN_SPECIFIC", true);
                new IMC_Model().setAnnuityMode(null);
                // plan[3] is the class column; the return after starting stops the search at the
                // first match.
                context.startActivity(new Intent(context, (Class<?>) plan[3]).putExtra(Constants.APP_PLAN_BUNDLE, bundle));
                return;
            }
        }
    }
}
