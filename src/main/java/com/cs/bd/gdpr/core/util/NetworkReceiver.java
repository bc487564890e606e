/*
 * An abstract BroadcastReceiver that holds a connectivity IntentFilter and a registered flag, so
 * the owner can track whether the receiver is currently registered.
 */
package com.cs.bd.gdpr.core.util;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Base of a receiver for the system's connectivity changes; the owner registers it with intentFilter.
 */
public abstract class NetworkReceiver extends BroadcastReceiver {

    public boolean registered;

    public final IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
}
