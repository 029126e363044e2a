/*
 * A daily time window for one package, given as start and end hour and minute. The no-argument
 * constructor leaves all four numbers at 0 and pkg null. The other constructor sets all five
 * fields at once.
 */
package com.cocos.push.service.model;

public class DailyTimeRange {
    private String pkg;
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;

    public DailyTimeRange() {
        super();
    }

    /**
     * No range checks are made: hours and minutes are stored as given, and an end earlier than the
     * start is kept as it is, e.g. start 22:00 with end 6:30.
     */
    public DailyTimeRange(String pkg, int startHour, int startMinute, int endHour, int endMinute) {
        super();
        this.pkg = pkg;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public String getPkg() {
        return pkg;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

}
