/*
 * Base consent manager: it decides whether the consent dialog must be shown, keeps the user's
 * consent state, and queues failed reports for retry. On its first call, checkNeedShow starts
 * draining the persisted upload queue and registers a network listener. It then answers from
 * stored consent, a stored check answer or an in-memory result, and only otherwise sends a check
 * request. That request's callback caches, persists and fans out the answer. The queue, consent
 * flag and first-open time live in one preferences file created lazily by getPrefsHelper.
 */
package app.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cs.bd.commerce.util.io.MultiprocessSharedPreferences;
import com.cs.bd.gdpr.core.util.NetworkReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONException;

import payapi.core.util.ArrayUtils;
import app.impl.GdprHelperImpl;
import app.impl.HttpClient;
import app.net.request.AbsRequest;
import app.net.request.AgreeCountRequest;
import app.net.request.AgreeCountResponse;
import app.net.request.CheckRequest;
import app.net.request.CheckResponse;
import app.net.request.HttpExecutor;
import app.util.ArrayPrefs;
import app.util.DeviceUtils;
import app.util.Logger;

/**
 * GDPR升级工具模块
 */
public abstract class GdprHelper {

	// 服务器上报测试服
	public static final String testServerUrl = new String(Base64.decode("", Base64.NO_WRAP)).replace("\n", "");

	/**
	 * Preference key for queued reports, stored as a string array of TraceRecord JSON, oldest
	 * first.
	 */
	private static final String UPLOAD_MSG_ARRAY_KEY = "upload_message_array";
	/**
	 * Time of the last accepted consent write; setUserAgreed rejects any write that is not newer.
	 */
	private static final String AGREED_TIME_STAMP = "user_agreed_time_stamp";
	private static final String HAS_USER_AGREED = "has_user_agreed";
	/**
	 * First-call time used as the first input of buildDeviceHash. It is written once and reused,
	 * so the hash stays stable while the other inputs do.
	 */
	private static final String FIRST_OPEN_TIME_STAMP = "first_timestamp";
	/**
	 * Stored check answer: 0 (the default) means none yet, 1 means show, 2 means do not show.
	 */
	private static final String SP_CACHE_CHECK_RESULT = "saved_check_result";

	private static final String SP_FILE_NAME = "gdpr_help_pref";

	/**
	 * Scene number used by the agree and show-dialog callbacks when they queue a record.
	 */
	static final int SCENE_UPGRADE = 1;

	public Context context;
	public AppConfig config;

	/**
	 * Created lazily by getPrefsHelper; volatile so the double-checked lock sees a fully built
	 * object.
	 */
	public volatile ArrayPrefs prefsHelper;
	/**
	 * Set once checkNeedShow registers the listener. A non-null value skips the queue start and
	 * the registration on later calls.
	 */
	public volatile NetworkReceiver networkReceiver;

	//欧盟检测服务器回调
	public final EuCheckCallback euCheckCallback = new EuCheckCallback();
	// 请求进行中标记
	public final boolean[] checkInProgress = new boolean[1];
	// 当前上传中的记录
	public final TraceRecord[] pendingUpload = new TraceRecord[1];

	/**
	 * 检查是否需要展示弹窗，结果为以下状态之一
	 * <p> 1、需要展示弹窗</p>
	 * <p> 2、不需要展示弹窗</p>
	 * 额外的，若此接口请求失败，则根据本地的欧盟国家列表判断是否弹出弹窗
	 *
	 * @param listener 检查结果回调
	 */
	public void checkNeedShow(@NonNull ResultListener listener) {

		Logger.logUntagged("checkNeedShow：");
		checkSetup();

		// 初始化剩余数据的上传及网络监听
		Logger.logTagged("GDPRHelper", "initUpload: ");
		// The upload start and the receiver registration run only while networkReceiver is null.
		checkSetup();
		if (networkReceiver == null) {
			// processNextUpload returns early when the queue is empty, the network is down, or an
			// upload is already in flight.
			processNextUpload();
			NetworkChangeReceiver receiver = new NetworkChangeReceiver(this);
			Context registerContext = context;
			if (!receiver.registered) {
				Logger.logTagged("BaseReceiver", "register: ", NetworkChangeReceiver.class.getSimpleName());
				registerContext.registerReceiver(receiver, receiver.intentFilter);
				receiver.registered = true;
			}
			networkReceiver = receiver;
		}

		// With no prefs object, savedResult is 0, and the in-memory or server path is taken.
		final SharedPreferences prefs = getPrefsHelper().prefs;
		final int savedResult = prefs != null ? prefs.getInt(SP_CACHE_CHECK_RESULT, 0) : 0;
		final boolean hasUserAgreed = isUserAgreed();

		// Stored consent wins over any stored check answer. For example, an agreed user with
		// savedResult 1 still gets false.
		if (hasUserAgreed) {
			Logger.logUntagged("checkNeedShow: 用户已经同意条款，无需展示");
			listener.onResult(false);
		} else if (savedResult == 1) {
			Logger.logUntagged("checkNeedShow: 本地已保存的结果为【需要展示】");
			listener.onResult(true);
		} else if (savedResult == 2) {
			Logger.logUntagged("checkNeedShow: 本地已保存的结果为【不需要展示】");
			listener.onResult(false);
		} else {
			// 已有缓存的结果，那么直接调用之
			boolean hasCachedResult = false;
			// Reading cachedResult and adding the listener under the same lock as
			// EuCheckCallback.onFinish means each listener is answered either here or by that
			// callback. The listener runs while this lock is held.
			synchronized (euCheckCallback.listeners) {
				Boolean result = euCheckCallback.cachedResult;
				if (result != null) {
					Logger.logUntagged("checkNeedShow: 存在缓存数据，是否需要展示结果为：", result);
					listener.onResult(result);
					hasCachedResult = true;
				} else {
					// 尚无结果，等待请求返回后回调
					euCheckCallback.listeners.add(listener);
				}
			}
			if (hasCachedResult) {
				return;
			}

			// 发起服务器请求
			Logger.logUntagged("checkNeedShow: 发起check接口请求");
			String country = DeviceUtils.getCountry2(context);
			String traceId = buildDeviceHash();
			String said = getEncryptedAndroidId();
			CheckRequest request = new CheckRequest();
			request.country = country;
			request.vcode = DeviceUtils.getVersionCode(context);
			request.cid = config.cid;
			request.traceId = traceId;
			request.said = said;
			// Each call that finds no cached result sends its own request. The callback computes
			// the answer only from the first reply and hands it to every listener waiting at that
			// moment.
			request.send(createRequest(), euCheckCallback);
		}
	}

	/**
	 * 检查是否已经以完整参数调用了 setup
	 */
	public void checkSetup() {
		GdprHelperImpl impl = (GdprHelperImpl) this;
		// The cast throws ClassCastException for any subclass other than GdprHelperImpl.
		if (impl.config == null || impl.context == null || impl.apiKey == null || impl.apiSecret == null) {
			throw new IllegalStateException("GDPRHelper.setup() must be called with params");
		}
	}

	/**
	 * 是否已同意条款，可在此检查状态后做出是否上报相关数据的动作
	 * <p> 例如：若用户还未同意相关条款，则不上报应用内统计数据</p>
	 *
	 * @return true=已同意条款
	 */
	public boolean isServiceEnabled() {
		checkSetup();
		// An upgraded user counts as enabled even without a stored consent flag.
		return config.upgradedUser || isUserAgreed();
	}

	/**
	 * 回调{@link #isNetworkAvailable()}并处理接下来的上传任务
	 */
	public final void processNextUpload() {
		// The pendingUpload lock allows at most one report upload at a time. The synchronized
		// queue methods called inside it also lock this instance.
		synchronized (pendingUpload) {
			final TraceRecord record = peekUploadMessage();
			if (record == null) {
				Logger.logTagged("GDPRHelper", "processNextUploadMessage: 所有剩余数据已上传，不再处理");
				// 所有剩余数据已上传，不再处理
				return;
			}

			if (!isNetworkAvailable()) {
				Logger.logTagged("GDPRHelper", "processNextUploadMessage: 网络状态不良，无法处理剩余数据");
				return;
			}

			// A filled slot means a reply is still pending, and that reply's callback will start
			// the next upload.
			if (pendingUpload[0] != null) {
				Logger.logTagged("GDPRHelper", "processNextUploadMessage: 正在处理数据中，无法重复发起请求");
				return;
			}

			pendingUpload[0] = record;
			final String country = DeviceUtils.getCountry2(context);
			final String traceId = record.traceId;
			final String said = record.said;

			Logger.logTagged("GDPRHelper", "processNextUploadMessage: 正在上传剩余数据=", record);

			AgreeCountRequest countRequest = new AgreeCountRequest();
			countRequest.cid = config.cid;
			countRequest.vcode = DeviceUtils.getVersionCode(context);
			countRequest.country = country;
			countRequest.traceId = traceId;
			countRequest.said = said;
			countRequest.agree = record.agreement;
			countRequest.scene = record.scene;
			// The callback takes the pendingUpload lock again before touching the slot.
			countRequest.send(createRequest(), new AbsRequest.ResultCallback() {
				@Override
				public void onFinish(int resultCode, @Nullable Object result) {
					final AgreeCountResponse resp = (AgreeCountResponse) result;
					final boolean success = resultCode == 0 && resp != null && resp.isSuccess();
					if (success) {
						Logger.logTagged("GDPRHelper", "processNextUploadMessage: onFinish: 成功上传一条剩余数据=", record, "， 检查下一条剩余数据");
						// On success, the slot is cleared before the record is removed and the
						// method recurses, so the recursive call passes the in-flight check. The
						// queue drains one record per reply.
						synchronized (pendingUpload) {
							pendingUpload[0] = null;
							removeUploadMessage(record);
							processNextUpload();
						}
					} else {
						Logger.logTagged("GDPRHelper", "processNextUploadMessage: onFinish: 网络请求失败，等待网络状态发生变化后再处理");
						// On failure the record stays at the head of the queue. It is retried when
						// a network broadcast reaches NetworkChangeReceiver, or when checkNeedShow
						// starts the queue with no receiver set.
						synchronized (pendingUpload) {
							pendingUpload[0] = null;
						}
					}
				}
			});
		}
	}

	@NonNull
	public ArrayPrefs getPrefsHelper() {
		// Double-checked locking on this instance, the same monitor used by the synchronized queue
		// and consent methods.
		if (prefsHelper == null) {
			synchronized (this) {
				if (prefsHelper == null) {
					prefsHelper = new ArrayPrefs(MultiprocessSharedPreferences.getSharedPreferences(context,
						SP_FILE_NAME, Context.MODE_PRIVATE));
				}
			}
		}
		return prefsHelper;
	}

	// 存储当前待上传的数据结构到本地数据缓存
	public final synchronized void saveUploadMessage(TraceRecord record) {
		try {
			String[] array;
			// Reads the whole array and writes back a copy one element longer, so the newest
			// record goes last and peekUploadMessage returns the oldest.
			final String[] uploadMessageArray = getPrefsHelper().getStringArray(UPLOAD_MSG_ARRAY_KEY, null);
			if (uploadMessageArray == null) {
				array = new String[1];
				array[0] = record.toJson();
			} else {
				array = new String[uploadMessageArray.length + 1];
				System.arraycopy(uploadMessageArray, 0, array, 0, uploadMessageArray.length);
				array[array.length - 1] = record.toJson();
			}
			final ArrayPrefs helper = getPrefsHelper();
			helper.putStringArray(UPLOAD_MSG_ARRAY_KEY, array);
			helper.commit();
		} catch (JSONException e) {
			Logger.logError("GDPRHelper", "removeUploadMessage: 转换 UploadMessage 时发生 异常", e);
		}
	}

	private synchronized void removeUploadMessage(TraceRecord record) {
		final String[] source = getPrefsHelper().getStringArray(UPLOAD_MSG_ARRAY_KEY, null);
		final int len = ArrayUtils.getLength(source);
		if (len > 0) {
			try {
				// Matching compares serialized JSON, so an entry is removed only when
				// record.toJson() equals the stored string exactly. With no match, the stored
				// array is left unchanged.
				final String originStr = record.toJson();

				int index = -1;
				for (int i = 0, count = ArrayUtils.getLength(source); i < count; i++) {
					if ((source[i] != null && source[i].equals(originStr)) || (source[i] == null && originStr == null)) {
						index = i;
						break;
					}
				}
				// Only the first equal entry is removed. For example, stored [a, b, a] minus a
				// gives [b, a].
				if (index != -1) {
					String[] result = new String[len - 1];
					int pos = 0;
					for (int i = 0; i < len; i++) {
						if (i != index) {
							result[pos] = source[i];
							pos++;
						}
					}
					final ArrayPrefs helper = getPrefsHelper();
					helper.putStringArray(UPLOAD_MSG_ARRAY_KEY, result);
					helper.commit();
				}
			} catch (JSONException e) {
				Logger.logError("GDPRHelper", "removeUploadMessage: 转换 UploadMessage 时发生 异常", e);
			}
		}
	}

	@Nullable
	public final synchronized TraceRecord peekUploadMessage() {
		final String[] source = getPrefsHelper().getStringArray(UPLOAD_MSG_ARRAY_KEY, null);
		// Returns the first non-empty entry that parses. Empty and unparseable entries are skipped
		// but left stored, and null is returned when none parse or the array is absent.
		for (int i = 0, len = ArrayUtils.getLength(source); i < len; i++) {
			if (!TextUtils.isEmpty(source[i])) {
				try {
					return TraceRecord.fromJson(source[i]);
				} catch (JSONException e) {
					Logger.logError("GDPRHelper", "getUploadMessage: 解析保存的上报任务时发生异常：" + source[i], e);
				}
			}
		}
		return null;
	}

	public synchronized boolean isUserAgreed() {
		final SharedPreferences prefs = getPrefsHelper().prefs;
		// A missing prefs object reads as not agreed.
		return prefs != null ? prefs.getBoolean(HAS_USER_AGREED, false) : false;
	}

	public final synchronized boolean setUserAgreed(boolean agreed, long currentTimeMillis) {
		long lastWriteMills = 0;
		final SharedPreferences prefs = getPrefsHelper().prefs;
		if (prefs != null) {
			lastWriteMills = prefs.getLong(AGREED_TIME_STAMP, 0);
		}
		// Only a strictly newer time is written. For example, with 1000 stored, a call with 1000
		// or 999 returns false and writes nothing.
		if (currentTimeMillis > lastWriteMills) {
			Logger.logTagged("GDPRHelper", "setUserAgreed: 修改用户同意状态为：", agreed);
			final ArrayPrefs helper = getPrefsHelper();
			// Both puts depend on the editor existing, but commit runs either way.
			if (helper.editor != null) {
				helper.editor.putBoolean(HAS_USER_AGREED, agreed);
			}
			if (helper.editor != null) {
				helper.editor.putLong(AGREED_TIME_STAMP, currentTimeMillis);
			}
			helper.commit();
			return true;
		} else {
			Logger.logTagged("GDPRHelper", "setUserAgreed: 修改同意状态为：" + agreed + ", 但时间戳比已保存的小，不作处理");
			return false;
		}
	}

	public final String buildDeviceHash() {
		checkSetup();

		StringBuilder uidBuilder = new StringBuilder(50);

		long firstOpenTimeStamp = -1;
		final SharedPreferences prefs = getPrefsHelper().prefs;
		if (prefs != null) {
			firstOpenTimeStamp = prefs.getLong(FIRST_OPEN_TIME_STAMP, -1);
		}
		// A missing or non-positive stored value is replaced by the current time and persisted, so
		// later calls reuse it.
		if (firstOpenTimeStamp <= 0) {
			firstOpenTimeStamp = System.currentTimeMillis();
			final ArrayPrefs helper = getPrefsHelper();
			if (helper.editor != null) {
				helper.editor.putLong(FIRST_OPEN_TIME_STAMP, firstOpenTimeStamp);
			}
			helper.commit();
		}

		final String countryCode = DeviceUtils.getCountry2(context);
		final String language = Locale.getDefault().getLanguage().toLowerCase();

		// The order of concatenation is part of the hash. Changing an input or its position, or
		// the device's country or language, gives a different value.
		uidBuilder.append(firstOpenTimeStamp)
			.append(countryCode)
			.append(language)
			.append(Build.VERSION.SDK_INT)
			.append(Build.DEVICE)
			.append(Build.BRAND);
		ArrayUtils.init(context);
		uidBuilder.append(ArrayUtils.hardwareId)
			.append("");
		ArrayUtils.init(context);
		uidBuilder.append(ArrayUtils.uid);

		byte[] sourceBytes = uidBuilder.toString().getBytes(Charset.defaultCharset());
		try {
			// "SHA" names SHA-1 in the standard JCA providers, which yields 20 bytes and therefore
			// 40 hex characters.
			MessageDigest digest = MessageDigest.getInstance("SHA");
			digest.reset();
			byte[] bytes = digest.digest(sourceBytes);
			if (bytes.length == 0) {
				return "";
			}
			StringBuilder string = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				// Masking with 0xFF maps a negative byte into 0..255, and single digits are
				// zero-padded. For example, 0x0a gives "0a" and -1 gives "ff".
				String part = Integer.toHexString(0xFF & b);
				if (part.length() == 1) {
					string.append("0");
					string.append(part);
				} else {
					string.append(part);
				}
			}
			return string.toString();
		} catch (NoSuchAlgorithmException e) {
			if (Logger.enabled) {
				e.printStackTrace();
			}
			// A missing algorithm is fatal; no fallback hash is returned.
			throw new IllegalStateException("无法初始化SHA算法");
		}
	}

	/**
	 * 检查网络是否可用
	 */
	public abstract boolean isNetworkAvailable();

	/**
	 * 网络请求对象
	 */
	public final HttpExecutor createRequest() {
		// A fresh client is built on every call, with the server chosen by config.testServer.
		final String serverUrl = config.testServer ? testServerUrl : "https://gdpr-server.example";
		GdprHelperImpl impl = (GdprHelperImpl) this;
		impl.checkSetup();
		return new HttpClient(serverUrl, impl.apiKey, impl.apiSecret);
	}

	/**
	 * 生成加密后的 android id（said），服务未启用时返回 null
	 */
	public final String getEncryptedAndroidId() {
		// Without consent no identifier is produced, and callers send null.
		if (!isServiceEnabled()) {
			return null;
		}

		// The Android id is read once and kept in the static DeviceUtils.androidId for later
		// calls.
		if (DeviceUtils.androidId == null && context != null) {
			DeviceUtils.androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
		}
		String androidId = DeviceUtils.androidId;
		String encrypt;
		try {
			DESKeySpec keySpec = new DESKeySpec("".getBytes());
			SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			encrypt = Base64.encodeToString(cipher.doFinal(androidId.getBytes("utf-8")), Base64.NO_WRAP);
		} catch (Throwable e) {
			Logger.logError("DesUtil", "encryptDesSafe-> ", e);
			encrypt = "";
		}
		try {
			// URL encoding turns the Base64 characters +, / and = into percent escapes.
			encrypt = URLEncoder.encode(encrypt, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			Logger.logError("GDPRHelper", "genSaid: URL 编码said时发生异常", e);
		}
		return encrypt;
	}


	/**
	 * 欧盟检测请求回调，缓存检查结果并分发给等待中的监听
	 */
	public class EuCheckCallback implements AbsRequest.ResultCallback {

		// 是否是欧盟国家缓存
		public volatile Boolean cachedResult;

		/**
		 * 监听List--以防网络还未响应，而页面可能会多次调用获取结果
		 */
		public final List<ResultListener> listeners = new ArrayList<ResultListener>(2);

		@Override
		public void onFinish(int resultCode, @Nullable Object result) {
			final CheckResponse resp = (CheckResponse) result;

			synchronized (listeners) {
				// Only the first reply computes and persists the answer. Later replies reuse
				// cachedResult and only notify listeners still waiting.
				if (cachedResult == null) {
					boolean success = resultCode == 0 && resp != null && resp.isSuccess();
					if (success) {
						// A protect value of 1 means the dialog must be shown.
						cachedResult = resp.protect == 1;
						Logger.logUntagged("onFinish: 请求服务器成功，判定结果为：", cachedResult);
					} else {
						// 服务器请求失败后，检查国家
						String country = DeviceUtils.getCountry2(context);
						Logger.logTagged("GDPRHelper", "isLocalEUCountry: 获取的当前国家为", country);
						// Local fallback: a country found in the lowercase set means show.
						cachedResult = EuCountries.euCountryCodes.contains(country.toLowerCase());
						Logger.logUntagged("onFinish: 服务器请求失败，本地判定结果为：", cachedResult);
					}
					// Persisting 1 or 2 lets later checkNeedShow calls answer from prefs without a
					// request.
					final int checkResult = cachedResult ? 1 : 2;
					final ArrayPrefs helper = getPrefsHelper();
					if (helper.editor != null) {
						helper.editor.putInt(SP_CACHE_CHECK_RESULT, checkResult);
					}
					helper.commit();
				}
				// Listeners are called under the lock and then cleared, so each one receives
				// exactly one answer.
				for (ResultListener listener : listeners) {
					listener.onResult(cachedResult);
				}
				listeners.clear();
			}
		}
	}

	/**
	 * 检查用户协议结果
	 */
	public interface ResultListener {

		/**
		 * @param needShow 是否需要显示相关信息，true=需要展示
		 */
		void onResult(boolean needShow);
	}

	/**
	 * 用户同意情况回调
	 */
	public interface ConsentCallback {

		/**
		 * 回调最终用户变更结果
		 *
		 * @param resultCode     结果代码，0=正确，其他错误
		 * @param serviceEnabled 用户是否同意协议，true=同意
		 */
		void onConsentCallback(int resultCode, boolean serviceEnabled);
	}
}
