/*
 * Handles the server reply to a disagree report. On a reply with code 0 it may reset the local
 * consent state, then passes the reply's success flag to the caller. On failure it reports false
 * and, unless clearAgreement is set, queues the report for retry. On both paths it finally clears
 * the helper's checkInProgress flag so another request can start.
 */
package app.model;

import androidx.annotation.Nullable;

import app.net.request.AbsRequest;
import app.net.request.AgreeCountResponse;
import app.util.Logger;

/**
 * 拒绝同意用户条款，上报服务器（用户同意状态false）
 */
public class DisagreeCallback implements AbsRequest.ResultCallback {

	public final GdprHelper helper;
	public final int scene;
	/**
	 * When true, a successful reply wipes local consent and the upgraded-user mark, and a failed
	 * reply is not queued.
	 */
	public final boolean clearAgreement;
	public final long timestamp;
	public final GdprHelper.ConsentCallback callback;
	public final String msgKey, msgValue;

	public DisagreeCallback(GdprHelper helper, int scene, boolean clearAgreement, long timestamp, GdprHelper.ConsentCallback callback, String msgKey, String msgValue) {
		this.helper = helper;
		this.scene = scene;
		this.clearAgreement = clearAgreement;
		this.timestamp = timestamp;
		this.callback = callback;
		this.msgKey = msgKey;
		this.msgValue = msgValue;
	}

	@Override
	public void onFinish(int resultCode, @Nullable Object result) {
		final AgreeCountResponse resp = (AgreeCountResponse) result;
		Logger.logTagged("GDPRHelper", "performDisagree: scene" + scene + "，onFinish: code=" + resultCode + " resp=" + resp);
		if (resultCode == 0 && resp != null) {

			Logger.logUntagged("");

			// 移除本地的同意状态，表示变更为新用户
			if (clearAgreement) {
				Logger.logTagged("GDPRHelper", "onFinish: 移除数据用户同意状态，并将之设置为新用户");
				// setUserAgreed ignores this write when timestamp is not newer than the stored
				// one, but upgradedUser is reset either way.
				helper.setUserAgreed(false, timestamp);
				helper.config.upgradedUser = false;
			}

			final boolean serviceEnabled = resp.isSuccess();
			// serviceEnabled here is the reply's isSuccess() value, not the local consent state.
			callback.onConsentCallback(resultCode, serviceEnabled);

		} else {

			Logger.logUntagged("");

			// callback must be non-null on both paths, and it runs before the progress flag is
			// cleared.
			callback.onConsentCallback(resultCode, false);

			if (!clearAgreement) {
				TraceRecord record = new TraceRecord();
				record.agreement = 0; //不同意数据
				record.scene = scene; // 场景
				record.traceId = msgKey;
				record.said = msgValue;
				record.timestamp = timestamp;
				helper.saveUploadMessage(record);
				Logger.logTagged("GDPRHelper", "performDisagree: onFinish: 上报数据失败，此时为非数据用户，保存到本地队列", record);
			}
		}
		// Runs after either branch, so checkInProgress[0] reads false only once the consent
		// callback has returned.
		synchronized (helper.checkInProgress) {
			helper.checkInProgress[0] = false;
		}
	}
}
