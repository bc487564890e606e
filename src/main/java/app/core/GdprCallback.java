/*
 * Handles the outcome of the GDPR prompt raised from UnityPlayerActivity. The result is always
 * forwarded to Unity first. On true, it records the consent with a device hash, an encrypted
 * Android id and one timestamp. It sends these as an AgreeCountRequest, or queues them locally as
 * a TraceRecord when there is no network. On false, it asks the activity to initialize its SDKs
 * instead.
 */
package app.core;

import app.impl.GdprHelperImpl;
import app.model.GdprHelper;
import app.model.ShowGdprCallback;
import app.model.TraceRecord;
import app.net.request.AgreeCountRequest;
import app.util.DeviceUtils;
import app.util.Logger;
import com.welbelio.quizdom.trivia.quiz.UnityPlayerActivity;
import com.welbelio.quizdom.trivia.quiz.unityevent.UnityEventHandler;

public class GdprCallback implements GdprHelper.ResultListener {
    public final UnityPlayerActivity activity;

    public GdprCallback(UnityPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success) {
        UnityEventHandler.openUnityLog(false);

        UnityEventHandler.showPrivateDialog(success);
        if (success) {

            GdprHelper gdprHelper = GdprHelperImpl.getHelper();
            Logger.logUntagged("performShowGDPR:");
            // checkSetup runs before the helper's context and config are read below.
            gdprHelper.checkSetup();
            Logger.logTagged("GDPRHelper",
                    "performShowGDPR: \u5f00\u59cb\u8bf7\u6c42\u670d\u52a1\u5668 countAgree \u63a5\u53e3");
            int versionCode = DeviceUtils.getVersionCode(gdprHelper.context);
            // A single timestamp is taken, so the queued record and the request callback carry the
            // same time.
            long currentTimeMillis = System.currentTimeMillis();
            String traceId = gdprHelper.buildDeviceHash();
            String said = gdprHelper.getEncryptedAndroidId();
            // Offline, the event is kept in the local queue with the same agreement 2 and scene 1 as
            // the online request.
            if (!gdprHelper.isNetworkAvailable()) {
                // no network: keep the record in the local queue
                TraceRecord record = new TraceRecord();
                record.agreement = 2;
                record.scene = 1;
                record.traceId = traceId;
                record.said = said;
                record.timestamp = currentTimeMillis;
                gdprHelper.saveUploadMessage(record);
                Logger.logTagged("GDPRHelper",
                        "performShowGDPR: \u7f51\u7edc\u4e0d\u53ef\u7528\u5bfc\u81f4\u4e0a\u62a5\u6570\u636e\u5931\u8d25\uff0c\u4fdd\u5b58\u5230\u672c\u5730\u961f\u5217",
                        record);
            } else {
                AgreeCountRequest request = new AgreeCountRequest();
                request.cid = gdprHelper.config.cid;
                request.country = DeviceUtils.getCountry2(gdprHelper.context);
                request.vcode = versionCode;
                request.traceId = traceId;
                request.said = said;
                // agree and scene must match the values used for the queued record above.
                request.agree = 2;
                request.scene = 1;
                // The callback gets the same trace id, said and time that the offline record
                // holds.
                request.send(gdprHelper.createRequest(),
                        new ShowGdprCallback(gdprHelper, traceId, said, currentTimeMillis));
            }
        } else {
            // On this path no consent record is stored or sent.
            activity.initSdks();
        }
    }
}
