/*
 * Reports whether a network is connected or connecting. It checks Wi-Fi, then mobile, then the
 * active network, and stops at the first match.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network {

    public static boolean isConnected(Context context) {

        boolean isConnected = false;
        ConnectivityManager connectivity1 =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo can return null on devices without that network type, so each result is
        // null-checked before use.
        NetworkInfo isWifi =
                connectivity1.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (isWifi != null && isWifi.isConnectedOrConnecting()) {
            isConnected = true;
        } else {

            NetworkInfo isMobile =
                    connectivity1.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if(isMobile != null && isMobile.isConnectedOrConnecting())
                isConnected = true;
            else{

                NetworkInfo networkInfo = connectivity1.getActiveNetworkInfo();
                if(networkInfo != null && networkInfo.isConnectedOrConnecting())
                    isConnected = true;
            }

        }

        return isConnected;
    }

}
