/*
 * Fetches a defined string by key from native code.
 */
package jp.jalrito.memories;

public class Define {

	public static String getStr(String key) {
		return Getdefinestr(key);
	}

	static native String Getdefinestr(String key);
}
