/*
 * Holds calls that failed and runs them again once the network comes back. call stores a
 * CallRetryParam under its key in mOrders while retries remain, then runs the Runnable.
 * RetryAfterNetOkInterceptor later reports through recordResult, which drops the order and, on
 * failure, moves it into mRetryCalls. When NetStateObserver reports the network is up,
 * onNetStateChanged drains that list, and each param calls call again with its count raised until
 * the maximum is reached.
 */
package com.cs.bd.commerce.util.retrofit.Interceptor;

import android.content.Context;

import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.commerce.util.observer.NetStateObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RetryAfterNetOkCtrl implements NetStateObserver.OnNetStateChangeListener {

	public static final int DEF_MAX_RETRY_COUNT = 3;

	public static final String RETRY_AFTER_NET_OK_KEY = "retry_after_net_ok_key";

	public Context mContext;

	// key = request key, value = request CallRetryParam
	public HashMap<String, CallRetryParam> mOrders = new HashMap<>();

	/**
	 * Failed calls waiting for the network; every access to this list synchronizes on the list
	 * itself.
	 */
	public List<CallRetryParam> mRetryCalls = new ArrayList<>();

	public static RetryAfterNetOkCtrl sInstance;



	public class CallRetryParam {

		public String mRequestKey;

		public Runnable mRunnable;

		public int mMaxRetryCount = DEF_MAX_RETRY_COUNT;

		public int mRetryCount = 0;

		public CallRetryParam(String requestKey, Runnable runnable) {
			mRequestKey = requestKey;
			mRunnable = runnable;
		}

		public CallRetryParam setMaxRetryCount(int maxRetryCount) {
			mMaxRetryCount = maxRetryCount;
			return this;
		}

		public CallRetryParam setRetryCount(int retryCount) {
			mRetryCount = retryCount;
			return this;
		}

		/**
		 * Does nothing once mRetryCount reaches mMaxRetryCount. For example, with the default 3, a
		 * call that failed at count 2 goes to 3, runs without being stored in mOrders, and so is
		 * never queued again.
		 */
		public void retry() {
			if (mRetryCount < mMaxRetryCount) {
				++mRetryCount;
				LogUtils.i(RetryAfterNetOkInterceptor.TAG
						, new StringBuilder("CallRetryParam#retry() mMaxRetryCount = ")
						.append(mMaxRetryCount)
						.append(", mRetryCount = ")
						.append(mRetryCount)
						.append(", mRequestKey = ")
						.append(mRequestKey)
						.toString());
				RetryAfterNetOkCtrl.this.call(mRequestKey, mMaxRetryCount, mRetryCount, mRunnable);
			}
		}

		@Override
		public String toString() {
			return String.format("{[CallRetryParam] mRequestKey=%s}", mRequestKey);
		}
	}

	public RetryAfterNetOkCtrl(Context context) {
		mContext = context.getApplicationContext();
		NetStateObserver.getInstance(context).registerListener(this);
	}

	public static RetryAfterNetOkCtrl getInstance(Context context) {
		// The first caller's Context fixes the instance; Context arguments from later calls are
		// ignored.
		if (sInstance == null) {
			synchronized (RetryAfterNetOkCtrl.class) {
				if (sInstance == null) {
					sInstance = new RetryAfterNetOkCtrl(context);
				}
			}
		}

		return sInstance;
	}

	public void call(String key, Runnable runnable) {
		call(key, DEF_MAX_RETRY_COUNT, runnable);
	}

	public void call(String key, int maxRetryCount, Runnable runnable) {
		call(key, maxRetryCount, 0, runnable);
	}

	public void call(String key, int maxRetryCount, int retryCount, Runnable runnable) {
		// Only a call with retries left is stored, and a key stored twice replaces the earlier
		// param. The runnable runs on the caller's thread either way.
		if (maxRetryCount > retryCount) {
			mOrders.put(key,
					new CallRetryParam(key, runnable)
							.setMaxRetryCount(maxRetryCount)
							.setRetryCount(retryCount));
		}

		runnable.run();
	}

	public boolean isRetry(String key) {
		CallRetryParam param = findRetryCall(key);

		return param != null;
	}

	public void cancel(String key) {
		mOrders.remove(key);
		removeRetryCall(key);
	}

	/**
	 * A key that was never stored, or was already removed, yields null, which addRetryCall
	 * ignores.
	 */
	public void recordResult(String key, boolean success) {
		CallRetryParam param = mOrders.remove(key);

		if (!success) {
			addRetryCall(param);
		}
	}

	public void addRetryCall(CallRetryParam param) {
		if (param == null) {
			return;
		}

		synchronized (mRetryCalls) {
			mRetryCalls.add(param);
		}
	}

	public CallRetryParam findRetryCall(String key) {
		if (key == null) {
			return null;
		}

		synchronized (mRetryCalls) {
			for (CallRetryParam param : mRetryCalls) {
				if (key.equals(param.mRequestKey)) {
					return param;
				}
			}
		}

		return null;
	}

	public void removeRetryCall(CallRetryParam param) {
		synchronized (mRetryCalls) {
			mRetryCalls.remove(param);
		}
	}

	public void removeRetryCall(String key) {
		if (key == null) {
			return;
		}

		synchronized (mRetryCalls) {
			for (int i=0;i<mRetryCalls.size();i++) {
				CallRetryParam param = mRetryCalls.get(i);
				if (key.equals(param.mRequestKey)) {
					// The i-- keeps the index on the element that shifted into the removed slot,
					// so adjacent matches are all removed.
					mRetryCalls.remove(i--);
				}
			}
		}
	}

	/**
	 * Taking a snapshot and clearing it under the lock lets the retries run outside the lock, so
	 * failures they add go into the emptied list rather than the one being looped over.
	 */
	private List<CallRetryParam> clearRetryCalls() {
		List<CallRetryParam> list = new ArrayList<>();

		synchronized (mRetryCalls) {
			list.addAll(mRetryCalls);
			mRetryCalls.clear();
		}

		return list;
	}

	@Override
	public void onNetStateChanged(boolean netOk) {
		if (netOk) {
			List<CallRetryParam> paramList = clearRetryCalls();
			for (CallRetryParam param : paramList) {
				if (param != null) {
					param.retry();
				}
			}
		}
	}

	@Override
	public void onWifiStateChanged(boolean wifiOk) {

	}
}
