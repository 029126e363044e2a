package com.jalvatia.hailstone;

/**
 * Told how a redeem code ended: the award on success, else a code and message (1 used, 2 invalid,
 * 3 sign error, 4 bad data, -1 other).
 */
public interface HSRedeemListener {
	void RedeemSuccess(int award);

	void RedeemFailed(int code, String message);
}
