/*
 * Logging helpers gated by the static enabled flag, which is off by default. Each log method
 * returns at once while it is false, and otherwise builds the message through formatMessage.
 */
package app.util;

import android.text.TextUtils;

import payapi.core.util.ArrayUtils;

public class Logger {

	public static boolean enabled = false;

	public static String formatMessage(String tag, Object... messageSegments) {
		StringBuilder messageBuilder = new StringBuilder();
		// With a non-empty tag, the result starts with the tag and '_'. For example, tag "Check"
		// with segments "a=", 1 gives "Check_a=1", since segments are joined with no separator.
		if (!TextUtils.isEmpty(tag)) {
			messageBuilder.append(tag);
			messageBuilder.append("_");
		}
		for (int i = 0, length = ArrayUtils.getLength(messageSegments); i < length; i++) {
			messageBuilder.append(messageSegments[i]);
		}
		return messageBuilder.toString();
	}

	public static void logError(String tag, Object messageSegment, Throwable error) {
		if (!enabled) {
			return;
		}
		formatMessage(tag, messageSegment);
	}

	public static void logTagged(String tag, Object... messageSegments) {
		if (!enabled) {
			return;
		}
		formatMessage(tag, messageSegments);
	}

	public static void logUntagged(Object... messageSegments) {
		if (!enabled) {
			return;
		}
		formatMessage(null, messageSegments);
	}
}
