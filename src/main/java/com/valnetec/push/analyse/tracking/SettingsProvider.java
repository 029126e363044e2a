/*
 * Declares a settings load step and lookups by name; each typed getter takes a fallback string and
 * a typed default, while getAsObject takes only the string.
 */
package com.valnetec.push.analyse.tracking;

/**
 * 功能：設置接口
 *
 */
public interface SettingsProvider {

    public void loadSetting();

    public boolean getAsBoolean(String name, String defValue, boolean defaultValue);

    public double getAsDouble(String name, String defValue, double defaultValue);

    public int getAsInteger(String name, String defValue, int defaultValue);

    public String getAsString(String name, String defValue, String defaultValue);

    public Object getAsObject(String name, String defValue);

}
