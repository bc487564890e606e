/*
 * A singleton BroadcastReceiver that caches whether any network is connected and whether that
 * network is Wi-Fi, and registers itself for connectivity broadcasts when it is created. On each
 * broadcast it recomputes both flags and tells every listener only about the flags that changed.
 * For example, a switch from Wi-Fi to mobile data leaves netOk true, so listeners get only
 * onWifiStateChanged(false).
 */
package com.cs.bd.commerce.util.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches connectivity and tells its listeners when the network or the Wi-Fi state changes.
 */
public class NetStateObserver extends BroadcastReceiver {

	public interface OnNetStateChangeListener {

		void onNetStateChanged(boolean netOk);

		void onWifiStateChanged(boolean wifiOk);
	}

	public static NetStateObserver sInstance;

	public Context mContext;

	public boolean mNetOk;

	public boolean mWifiOk;

	public final List<OnNetStateChangeListener> mListeners = new ArrayList<>();

	public NetStateObserver(Context context) {
		mContext = context.getApplicationContext();
		// The state is read before registering, so the first broadcast compares against the real
		// starting state rather than the default false.
		updateState();
		mContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static synchronized NetStateObserver getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new NetStateObserver(context);
		}
		return sInstance;
	}

	public synchronized void registerListener(OnNetStateChangeListener listener) {
		// Adding the same listener again is ignored, so a listener is never called twice for one
		// change.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	private void updateState() {
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		mNetOk = info != null && info.isConnected();
		// info cannot be null here because mNetOk is false whenever it is; Wi-Fi counts only when
		// it is connected.
		mWifiOk = mNetOk && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The old values are saved first so that each flag can still be compared after updateState
		// overwrites it.
		boolean netOk = mNetOk;
		boolean wifiOk = mWifiOk;
		updateState();
		// Iterates over a copy, so a listener may register another listener during the callback
		// without breaking the loop.
		for (OnNetStateChangeListener listener : new ArrayList<>(mListeners)) {
			if (netOk != mNetOk) {
				listener.onNetStateChanged(mNetOk);
			}
			if (wifiOk != mWifiOk) {
				listener.onWifiStateChanged(mWifiOk);
			}
		}
	}
}
