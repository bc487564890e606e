/*
 * Retries the queued report upload on every broadcast it receives. processNextUpload itself skips
 * when the queue is empty, the network is down, or an upload is in flight.
 */
package app.model;

import android.content.Context;
import android.content.Intent;

import com.cs.bd.gdpr.core.util.NetworkReceiver;

/**
 * 网络监听器，收到网络变化时尝试再次上传数据
 */
public class NetworkChangeReceiver extends NetworkReceiver {

	public final GdprHelper helper;

	public NetworkChangeReceiver(final GdprHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		helper.processNextUpload();
	}
}
