package com.elravik.framework;

import com.cocos.push.service.helper.CommMethod;

import java.util.Hashtable;

/**
 * The developer info plug-ins are built with. The push ids are the app's manifest meta-data
 * cocos_aid and cocos_cid, read through the context PluginWrapper was given.
 */
public class Wrapper {

	public static Hashtable<String, String> getDeveloperInfo() {
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("coco_aid", CommMethod.getAppIdFromManifest(PluginWrapper.getContext()));
		info.put("coco_cid", CommMethod.getAppChannelFromManifest(PluginWrapper.getContext()));
		return info;
	}
}
