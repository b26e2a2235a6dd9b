package util;

import android.app.Activity;
import android.content.Intent;

import com.velberio.bliss_norvorix.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import register.AppStatus;

/**
 * The home screen's menu: the titles HomeActivity's click handler opens screens for.
 */
public class MenuData {

    public List<Data> GetMenuData() {
        return new ArrayList<>(Arrays.asList(
                new Data("Specific Plans", R.drawable.endowment),
                new Data("BLISS Plans", R.drawable.money),
                new Data("BLISS Family Protector", R.drawable.ic_family_protector),
                new Data("Finance Calculator", R.drawable.payment),
                new Data("BMI Calculator", R.drawable.health),
                new Data("LIC Forms", R.drawable.doc)));
    }

    /**
     * One menu or grid item: a title, an icon and, for the grids whose host opens items itself,
     * the screen it opens (null for the home menu, which HomeActivity routes by title).
     */
    public static class Data {
        private final String Title;
        private final int Icon;
        private final Class<?> Target;
        private final boolean RegisteredOnly;

        public Data(String title, int icon) {
            this(title, icon, null, false);
        }

        public Data(String title, int icon, Class<?> target, boolean registeredOnly) {
            Title = title;
            Icon = icon;
            Target = target;
            RegisteredOnly = registeredOnly;
        }

        public String GetTitle() {
            return Title;
        }

        public int GetIcon() {
            return Icon;
        }

        /**
         * Starts the item's screen; an item for registered apps only gives the old menu's
         * "Please Register Your App!" alert to an app that is not registered.
         */
        public void Open(Activity activity) {
            if (Target == null) {
                return;
            }
            if (RegisteredOnly && !Constants.APP_STATUS_REGISTER.equals(new AppStatus(activity).getAppStatus())) {
                CustomAlert.getAlert("Please Register Your App!", activity);
            } else {
                activity.startActivity(new Intent(activity, Target));
            }
        }
    }
}
