/*
 * Forwards info and error messages to android.util.Log; String.valueOf turns a null message into
 * the text "null".
 */
package paid.com.didueattherat.lib.base.util;

/** Thin wrapper of android.util.Log. */
public class Log {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
