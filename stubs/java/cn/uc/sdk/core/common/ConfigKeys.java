/*
 * Stand-in for the UC SDK core's configuration keys (the platform SDK's core is not served).
 * No configuration is loaded here, so every key reads as empty.
 */
package cn.uc.sdk.core.common;

public final class ConfigKeys {

	public static String get(String key) {
		return "";
	}
}
