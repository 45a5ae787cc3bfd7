/*
 * A singleton that registers one connectivity broadcast receiver in init. On each broadcast it
 * reads the active network and passes the status to every registered NetworkInductor. The status
 * is read fresh from ConnectivityManager on every call and never cached, so isNetworkConnected and
 * isWifiConnected reflect the moment of the call. init must run first; before it, the helper
 * reports no network and sends no callbacks.
 */
package com.briteria.framework.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the device's connectivity and tells registered inductors, on the main thread, when it
 * changes.
 */
public class NetworkHelper {

    /**
     * Receives each change of the network status.
     */
    public interface NetworkInductor {
        void onNetworkStatusChanged(NetworkStatus status);
    }

    public enum NetworkStatus {
        NetworkNotReachable, NetworkReachableViaWiFi, NetworkReachableViaWWAN
    }

    private static final NetworkHelper INSTANCE = new NetworkHelper();

    private final List<NetworkInductor> inductors = new CopyOnWriteArrayList<>();
    /**
     * Null until init, so it also records whether the receiver has been registered.
     */
    private Context context;

    public static NetworkHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Later calls return here, so the receiver is registered only once.
        if (this.context != null) {
            return;
        }
        this.context = context.getApplicationContext();
        // Registered without a Handler, so onReceive runs on the main thread.
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkStatus status = getStatus();
                // CopyOnWriteArrayList lets an inductor remove itself during the callback without
                // disturbing the loop.
                for (NetworkInductor inductor : inductors) {
                    inductor.onNetworkStatusChanged(status);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public boolean isNetworkConnected() {
        return getStatus() != NetworkStatus.NetworkNotReachable;
    }

    public boolean isWifiConnected() {
        return getStatus() == NetworkStatus.NetworkReachableViaWiFi;
    }

    public void addNetworkInductor(NetworkInductor inductor) {
        // contains uses equals, so the same inductor is never added twice.
        if (!inductors.contains(inductor)) {
            inductors.add(inductor);
        }
    }

    public void removeNetworkInductor(NetworkInductor inductor) {
        inductors.remove(inductor);
    }

    private NetworkStatus getStatus() {
        NetworkInfo info = context == null ? null
                : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as unreachable.
        if (info == null || !info.isConnected()) {
            return NetworkStatus.NetworkNotReachable;
        }
        // Any connected type other than WiFi, such as mobile or Ethernet, is reported as WWAN.
        return info.getType() == ConnectivityManager.TYPE_WIFI
                ? NetworkStatus.NetworkReachableViaWiFi : NetworkStatus.NetworkReachableViaWWAN;
    }
}
