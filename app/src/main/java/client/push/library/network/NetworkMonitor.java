/*
 * Records whether the active network is connected, by its type, once when the monitor is built,
 * and reports that through cached flags. The constructor gets the connectivity service from the
 * given Context and runs updateConnectionStates, which sets the flag matching the active network's
 * type. The getters only return those stored flags, so they keep their construction-time values
 * for the life of the instance. hasConnectedNetwork instead queries every network afresh on each
 * call.
 */
package client.push.library.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

/**
 * Reads the connection state of the device's networks.
 */
public class NetworkMonitor {
    private ConnectivityManager connectivityManager;
    private NetworkInfo activeNetworkInfo;

    private boolean wifiConnected = false;
    private boolean mobileConnected = false;
    private boolean wimaxConnected = false;
    private boolean otherConnected = false;
    private boolean bluetoothConnected = false;

    public NetworkMonitor(Context context){
        super();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connection flags are set only here, so a new instance is needed to see later
        // changes.
        updateConnectionStates(context);
    }

    /**
     * 更新网络情况
     * @param context The context to use
     */
    private void updateConnectionStates(Context context) {
        // Only these four types are checked, so an active network of any other type leaves every
        // flag false.
        int[] networkFamily = {
                ConnectivityManager.TYPE_MOBILE,
                ConnectivityManager.TYPE_WIFI,
                ConnectivityManager.TYPE_WIMAX,
                ConnectivityManager.TYPE_BLUETOOTH
        };
        // Any exception stops the update and leaves the flags as set so far, false by default.
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            for (int i = 0; i < networkFamily.length; i++) {
                final int networkType = networkFamily[i];
                final NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
                // Each pass re-reads the active network and acts only when its type equals this
                // entry; an active Wi-Fi network matches on the second pass and sets
                // wifiConnected.
                if (activeNetInfo != null && activeNetInfo.getType() == networkType) {
                    if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // Uses the connected state, not mere activity, so an active network that
                        // is not yet connected stores false.
                        mobileConnected = activeNetInfo.isConnected();
                    } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        wifiConnected = activeNetInfo.isConnected();
                    } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
                        wimaxConnected = activeNetInfo.isConnected();
                    } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH) {
                        bluetoothConnected = activeNetInfo.isConnected();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Whether the active network is connected
     *
     * @param context
     * @return boolean
     */
    private boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network.
        return info != null && info.isConnected();
    }

    /**
     * 如果设备的任何一种网络连接中被检测到网络，则返回true。
     * @param mContext
     * @return
     */
    public boolean hasConnectedNetwork(Context mContext) {
        ConnectivityManager mConnectivityManager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Looks at all networks, not only the active one, and stops at the first in CONNECTED
        // state; an empty array gives false.
        Network[] allNetworks = mConnectivityManager.getAllNetworks();
        for (Network currentNetwork : allNetworks) {
            if (currentNetwork != null) {
                NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(currentNetwork);
                // Null info or a null state counts as not connected.
                if (networkInfo !=null && networkInfo.getState()!=null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    return true;
                }
            }
        }
        return false;
    }

    /*************************************************************************
     * Detect connection type
     *************************************************************************/

    public boolean isMobileConnected() {
        // Value captured when the monitor was built.
        return mobileConnected;
    }

    public boolean isWimaxConnected() {
        return wimaxConnected;
    }

    public boolean isWifiConnected() {
        return wifiConnected;
    }
}
