package com.valnetec.push.analyse.tracking;

import android.app.Activity;

import java.util.Map;

/**
 * 功能：事件統計接口
 *
 */
public interface EventTracker {

    /**
     * Records an event with a label and an attribute map. Every overload except onEventEnd takes a
     * flag asking the implementation to include a duration if one is available.
     */
    public void onEvent(String eventId,String label,Map<String, Object> attributes, boolean includeDurationIfAvailable);

    /**
     * 記錄事件
     *
     * @param eventId
     * 事件id
     */
    public void onEvent(String eventId,boolean includeDurationIfAvailable);
    /**
     * 記錄事件
     *
     * @param eventId
     * 事件id
     */
    public void onEvent(String eventId,String label,boolean includeDurationIfAvailable);

    /**
     * 記錄事件
     *
     * @param eventId
     * 事件id
     * @param duration
     * 統計時間
     */
    public void onEventDuration(String eventId,long duration,boolean includeDurationIfAvailable);

    /**
     * 記錄事件
     *
     * @param eventId
     * 事件id
     * @param label
     * 分類標籤
     * @param duration
     * 統計時間
     */
    public void onEventDuration(String eventId, String label, long duration,boolean includeDurationIfAvailable);

    /**
     * 記錄事件
     *
     * @param eventId
     * 事件id
     * @param label
     * 分類標籤
     * @param attributes
     * 事件的屬性映射表。包括事件的多個屬性、值。
     * @param duration
     * 統計時間
     */
    public void onEventDuration(String eventId, String label, Map<String,Object> attributes, long duration,boolean includeDurationIfAvailable);

    /**
     * 開始統計一個事件的時間
     *
     * @param eventId
     * 事件id
     */
    public void onEventBegin(String eventId, boolean includeDurationIfAvailable);

    /**
     * 開始統計一個事件的時間
     *
     * @param eventId
     * 事件id
     * @param label
     * 分類標籤
     */
    public void onEventBegin(String eventId, String label,boolean includeDurationIfAvailable);

    /**
     * 開始統計一個事件的時間
     *
     * @param eventId
     * 事件id
     * @param label
     * 分類標籤
     * @param attributes
     * 事件的屬性映射表。包括事件的多個屬性、值。
     */
    public void onEventBegin(String eventId, String label, Map<String, Object> attributes,
                             boolean includeDurationIfAvailable);

    /**
     * 結束統計一個事件的時間
     *
     * @param eventId
     * 事件id
     */
    public void onEventEnd(String eventId);

    /**
     * Lifecycle hooks that take the Activity being paused or resumed.
     */
    public void onPause(Activity activity);

    /**
     * Meant to be paired with onPause for the same Activity.
     */
    public void onResume(Activity activity);
}
