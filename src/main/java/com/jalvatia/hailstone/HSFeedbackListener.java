package com.jalvatia.hailstone;

/**
 * Told how a feedback submission ended: 0 sent, 1 too soon after the last, 2 bad length,
 * -1 failed to reach the service.
 */
public interface HSFeedbackListener {
	void FeedbackResult(int code, String message);
}
