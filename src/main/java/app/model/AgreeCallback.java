/*
 * Handles the server reply to an agree report. When the call fails, or the reply does not report
 * success, the report is rebuilt as a TraceRecord and appended to the helper's local upload queue
 * so it can be retried later. A successful reply needs no further work.
 */
package app.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.net.request.AbsRequest;
import app.net.request.AgreeCountResponse;
import app.util.Logger;

/**
 * 同意条款上报结果回调，上报失败时保存到本地队列
 */
public class AgreeCallback implements AbsRequest.ResultCallback {

	@NonNull
	public final GdprHelper helper;
	/**
	 * Time of the agreement, copied unchanged into the queued record.
	 */
	public final long timestamp;
	@NonNull
	public final String msgKey, msgValue;

	public AgreeCallback(@NonNull GdprHelper helper, @NonNull String msgKey, @NonNull String msgValue, long timestamp) {
		this.helper = helper;
		this.msgKey = msgKey;
		this.msgValue = msgValue;
		this.timestamp = timestamp;
	}

	@Override
	public void onFinish(int resultCode, @Nullable Object result) {
		final AgreeCountResponse resp = (AgreeCountResponse) result;
		Logger.logTagged("GDPRHelper", "performAgree: onFinish: code=" + resultCode + " resp=" + resp);
		boolean uploadSuccess = false;
		// A non-zero code and a null reply both count as failure, as does a reply whose
		// isSuccess() is false.
		if (resultCode == 0 && resp != null) {
			uploadSuccess = resp.isSuccess();
		}
		if (!uploadSuccess) {
			// 若上传数据失败，则将上报信息保存到本地队列缓存下来留待稍后再次上传
			Logger.logTagged("GDPRHelper", "performAgree：onFinish: 上报数据失败，保存到本地队列");
			// Agreement 1 marks an agree record, and the scene is always SCENE_UPGRADE here.
			TraceRecord record = new TraceRecord();
			record.agreement = 1; //同意数据
			record.scene = GdprHelper.SCENE_UPGRADE;
			record.traceId = msgKey;
			record.said = msgValue;
			record.timestamp = timestamp;
			helper.saveUploadMessage(record);
		}
	}
}
