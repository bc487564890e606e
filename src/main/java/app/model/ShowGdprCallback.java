/*
 * Handles the server reply to a dialog-shown report. On a failed call, or a reply without success,
 * it queues a record with the upgrade scene so the report is retried later through the helper's
 * upload queue.
 */
package app.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.net.request.AbsRequest;
import app.net.request.AgreeCountResponse;
import app.util.Logger;

/**
 * 弹出界面 上报
 */
public class ShowGdprCallback implements AbsRequest.ResultCallback {

	@NonNull
	public final GdprHelper helper;
	public final long timestamp;
	@NonNull
	public final String msgKey, msgValue;

	public ShowGdprCallback(@NonNull GdprHelper helper, @NonNull String msgKey, @NonNull String msgValue, long timestamp) {
		this.helper = helper;
		this.msgKey = msgKey;
		this.msgValue = msgValue;
		this.timestamp = timestamp;
	}

	@Override
	public void onFinish(int resultCode, @Nullable Object result) {
		final AgreeCountResponse resp = (AgreeCountResponse) result;
		Logger.logTagged("GDPRHelper", "performShowGDPR: onFinish: code=" + resultCode + " resp=" + resp);
		boolean uploadSuccess = false;
		// Code 0 with a null reply still counts as failure.
		if (resultCode == 0 && resp != null) {
			uploadSuccess = resp.isSuccess();
		}
		if (!uploadSuccess) {
			// 若上传数据失败，则将上报信息保存到本地队列缓存下来留待稍后再次上传
			Logger.logTagged("GDPRHelper", "performShowGDPR：onFinish: 上报数据失败，保存到本地队列");
			TraceRecord record = new TraceRecord();
			// Agreement 2 marks a shown-dialog record, unlike 1 for agree and 0 for disagree. The
			// stored time is the one passed to the constructor.
			record.agreement = 2; // 弹出弹窗
			record.scene = GdprHelper.SCENE_UPGRADE;
			record.traceId = msgKey;
			record.said = msgValue;
			record.timestamp = timestamp;
			helper.saveUploadMessage(record);
		}
	}
}
