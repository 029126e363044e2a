/*
 * Plug-ins implement this to be driven by the plug-in layer; alias and tag calls come in
 * set/delete pairs taking the same argument types.
 */
package com.elravik.framework;

import java.util.ArrayList;

/**
 * What a push plug-in offers the plug-in layer.
 */
public interface InterfacePush {

	public void setDebugMode(boolean isDebugMode);

	public String getSDKVersion();

	public String getPluginVersion();

	public void startPush();

	public void closePush();

	public void setAlias(String alias);

	public void delAlias(String alias);

	public void setTags(ArrayList<String> tags);

	public void delTags(ArrayList<String> tags);
}
