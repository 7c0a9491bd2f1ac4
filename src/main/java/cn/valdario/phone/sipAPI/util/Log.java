/*
 * Static logger that filters messages by a numeric level and forwards them to Android's log. Each
 * method passes only when logLevel is at least its threshold: v needs 5, d 4, i 3, w 2 and e 1, so
 * a level of 0 or below silences every call. When logtoFile is set, messages go to writeLog
 * instead, and on that path the Throwable overloads pass no throwable.
 */
package cn.valdario.phone.sipAPI.util;

public class Log {
	/**
	 * Starts at 5, so every level is logged until setLogLevel lowers it; for example, level 2
	 * keeps only w and e.
	 */
	private static int logLevel = 5;
	private static boolean logtoFile = false;

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	public static int getLogLevel() {
		return logLevel;
	}



	public static void v(String tag, String msg) {
		if (logLevel >= 5) {
			if (logtoFile)
				writeLog("V", tag, msg);
			else
				android.util.Log.v(tag, msg);
		}
	}

	public static void v(String tag, String msg, Throwable tr) {
		if (logLevel >= 5) {
			if (logtoFile)
				writeLog("V", tag, msg);
			else
				android.util.Log.v(tag, msg, tr);
		}
	}

	public static void d(String tag, String msg) {
		if (logLevel >= 4) {
			if (logtoFile)
				writeLog("D", tag, msg);
			else
				android.util.Log.d(tag, msg);
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (logLevel >= 4) {
			if (logtoFile)
				writeLog("D", tag, msg);
			else
				android.util.Log.d(tag, msg, tr);
		}
	}

	public static void i(String tag, String msg) {
		if (logLevel >= 3) {
			if (logtoFile)
				writeLog("I", tag, msg);
			else
				android.util.Log.i(tag, msg);
		}
	}

	static void i(String tag, String msg, Throwable tr) {
		if (logLevel >= 3) {
			if (logtoFile)
				writeLog("I", tag, msg);
			else
				android.util.Log.i(tag, msg, tr);
		}
	}

	public static void w(String tag, String msg) {
		if (logLevel >= 2) {
			if (logtoFile)
				writeLog("W", tag, msg);
			else
				android.util.Log.w(tag, msg);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (logLevel >= 2) {
			if (logtoFile)
				writeLog("W", tag, msg);
			else
				android.util.Log.w(tag, msg, tr);
		}
	}

	public static void e(String tag, String msg) {
		if (logLevel >= 1) {
			if (logtoFile)
				writeLog("E", tag, msg);
			else
				android.util.Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (logLevel >= 1) {
			if (logtoFile)
				writeLog("E", tag, msg);
			else
				android.util.Log.e(tag, msg, tr);
		}
	}

	@SuppressWarnings("unused")
	private static void writeLog(String level, String tag, String msg) {
	}
}
