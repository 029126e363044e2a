/*
 * Looks up a text string by key in native code.
 */
package jp.jalrito.memories;

public class ConstText {

	public static String get(String key) {
		return Gettext(key);
	}

	static native String Gettext(String key);
}
