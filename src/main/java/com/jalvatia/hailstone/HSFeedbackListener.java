package com.jalvatia.hailstone;

/**
 * Told how a feedback submission ended: 0 sent, 1 too soon after the last, 2 bad length,
 * 3 another submission still sending, -1 failed to reach the service or refused by it.
 */
public interface HSFeedbackListener {
	void FeedbackResult(int code, String message);
}
