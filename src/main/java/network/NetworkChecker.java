/*
 * Asks the ConnectivityManager, looked up once in the constructor, whether the active network is
 * connected.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a network connection.
 */
public class NetworkChecker {

    private final ConnectivityManager connectivityManager;

    public NetworkChecker(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isConnected(Context context) {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, and so false.
        return info != null && info.isConnected();
    }
}
