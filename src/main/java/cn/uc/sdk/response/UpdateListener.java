package cn.uc.sdk.response;

/**
 * Told the update frequency a server reply carries.
 */
public interface UpdateListener {
	void onUpdateFreq(int updateFreq);
}
