/*
 * Translates between push model objects and the JSON bodies of numbered commands. The create
 * methods fill request models from CommMethod and the network monitor for a given Context.
 * generatePackageBody turns such a model into a JSON string by command code, where 1001 takes
 * DeviceIds, 1003 GameInfo, 1004 TagCommand, 1005 AliasInfo, 1006 MsgReceipt and 2002 DeviceInfo.
 * generateResponse builds a 1006 acknowledgement for a received message, and parseBody maps a
 * reply string back to a response model for the same codes plus 1002. No method keeps state
 * between calls.
 */
package com.cocos.push.service.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cocos.push.service.model.ActionResponse;
import com.cocos.push.service.model.AliasInfo;
import com.cocos.push.service.model.AliasResponse;
import com.cocos.push.service.model.AppVersionInfo;
import com.cocos.push.service.model.BaseResponse;
import com.cocos.push.service.model.DeviceIds;
import com.cocos.push.service.model.DeviceInfo;
import com.cocos.push.service.model.GameInfo;
import com.cocos.push.service.model.MsgReceipt;
import com.cocos.push.service.model.PushMessage;
import com.cocos.push.service.model.ServiceConfigResponse;
import com.cocos.push.service.model.ServiceConfigResult;
import com.cocos.push.service.model.TagCommand;
import com.cocos.push.service.model.TagResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushPackageCodec
{
    /**
     * Only appid and pkg are set; the caller supplies the alias, and the 1005 encoder sends an
     * empty string if it is still null.
     */
    public static AliasInfo createAliasRequest(Context context)
    {
        AliasInfo aliasRequest = new AliasInfo();
        aliasRequest.setAppId(CommMethod.getAppId(context));
        aliasRequest.setPkg(CommMethod.getAppPackageName(context));
        return aliasRequest;
    }

    /**
     * action is not set here, so the 1003 encoder writes whatever GameInfo holds for it; a null
     * value leaves the action key out of the JSON.
     */
    public static GameInfo createAppStateRequest(Context context)
    {
        GameInfo appStateRequest = new GameInfo();
        appStateRequest.setAppId(CommMethod.getAppId(context));
        appStateRequest.setPkg(CommMethod.getAppPackageName(context));
        appStateRequest.setGameVer(CommMethod.getAppVersionName(context));
        appStateRequest.setChannel(CommMethod.getChannel(context));
        return appStateRequest;
    }

    /**
     * Describes this app itself, with ver fixed to the string "17005". When such entries appear in
     * a 2002 applist only appid, gamever, channel and pkg are written, so ver is not sent.
     */
    public static AppVersionInfo createDeviceSubmit(Context context)
    {
        AppVersionInfo appVersionInfo = new AppVersionInfo();
        appVersionInfo.setAppId(CommMethod.getAppId(context));
        appVersionInfo.setPkg(CommMethod.getAppPackageName(context));
        appVersionInfo.setGamever(CommMethod.getAppVersionName(context));
        appVersionInfo.setChannel(CommMethod.getChannel(context));
        appVersionInfo.setVer(String.valueOf(17005));
        return appVersionInfo;
    }

    /**
     * Builds the device report for command 2002. dt and the app list are not set here, so the
     * encoder sends whatever DeviceInfo holds for them.
     */
    public static DeviceInfo createDeviceSubmitRequest(Context context)
    {
        DeviceInfo deviceStat = new DeviceInfo();
        deviceStat.setCkId(CommMethod.getCkid(context));
        deviceStat.setDvId(CommMethod.getDvid(context));
        deviceStat.setVer("1.0.4");
        deviceStat.setOsv(CommMethod.getOSVersionName(context));
        deviceStat.setDtn(CommMethod.getPhoneModel(context));
        deviceStat.setSr(CommMethod.getDisplayPixels(context));
        deviceStat.setCc(CommMethod.getCountryCode(context));
        deviceStat.setLang(CommMethod.getLanguageCode(context));
        deviceStat.setMac(CommMethod.getMacAddress(context));
        deviceStat.setImei(CommMethod.getIMEI(context));
        deviceStat.setImsi(CommMethod.getIMSI(context));
        deviceStat.setBrand(CommMethod.getManufacturer(context));
        deviceStat.setSim(CommMethod.getProviders(context));
        // net comes from the NetworkMonitor singleton, not from the passed Context.
        deviceStat.setNet(NetworkMonitor.getInstance().getNetState());
        return deviceStat;
    }

    public static DeviceIds createInitRequest(Context context)
    {
        DeviceIds initRequest = new DeviceIds();
        initRequest.setCkId(CommMethod.getCkid(context));
        initRequest.setDvId(CommMethod.getDvid(context));
        // Same fixed ver "1.0.4" and the same ckid and dvid sources as the 2002 device report.
        initRequest.setVer("1.0.4");
        return initRequest;
    }

    /**
     * Returns a MsgReceipt with no fields set; the 1006 encoder reads ret_code, ret_msg, appid,
     * context and msgid from it, so the caller fills those first.
     */
    public static MsgReceipt createPushRequest(Context context)
    {
        return new MsgReceipt();
    }

    public static TagCommand createTagRequest(Context context)
    {
        // cmd and the tag list are left for the caller to set before encoding as 1004.
        TagCommand tagRequest = new TagCommand();
        tagRequest.setAppId(CommMethod.getAppId(context));
        tagRequest.setPkg(CommMethod.getAppPackageName(context));
        return tagRequest;
    }

    /**
     * body must be the model type that the matching case casts to. An unknown cmdType yields "{}".
     * A wrong body type or a JSON error is caught and printed, and the keys put before the failure
     * are still returned, so a failed cast on the first line of a case also yields "{}".
     */
    public static String generatePackageBody(int cmdType, Object body)
    {
        JSONObject bodyLoad = new JSONObject();
        try
        {
            switch (cmdType)
            {
                case 1004:
                {
                    // For a two-tag list this gives {"appid":…,"cmd":…,"pkg":…,"tags":["a","b"]}.
                    TagCommand tagReq = (TagCommand) body;
                    // On Android's org.json, put with a null value removes the key, so any getter
                    // here that returns null simply leaves its key out of the body.
                    bodyLoad.put("appid", tagReq.getAppId());
                    bodyLoad.put("cmd", tagReq.getCmd());
                    bodyLoad.put("pkg", tagReq.getPkg());
                    List<String> tags = tagReq.getTags();
                    if(null != tags && tags.size() > 0)
                    {
                        JSONArray jsonTags = new JSONArray();
                        for(String tag : tags)
                        {
                            jsonTags.put(tag);
                        }
                        bodyLoad.put("tags",jsonTags);
                    }else
                    {
                        // By the same rule, a null or empty tag list sends no tags key at all
                        // rather than an empty array.
                        bodyLoad.put("tags", null);
                    }
                    break;
                }
                case 1001:
                {
                    // Only the identifiers and ver are sent; createInitRequest fills exactly these
                    // three.
                    DeviceIds initReq = (DeviceIds) body;
                    bodyLoad.put("ckid", initReq.getCkId());
                    bodyLoad.put("dvid", initReq.getDvId());
                    bodyLoad.put("ver", initReq.getVer());
                    break;
                }
                case 1003:
                {
                    GameInfo appReq = (GameInfo) body;
                    bodyLoad.put("appid", appReq.getAppId());
                    bodyLoad.put("pkg", appReq.getPkg());
                    bodyLoad.put("gamever", appReq.getGameVer());
                    bodyLoad.put("channel", appReq.getChannel());
                    bodyLoad.put("action", appReq.getAction());
                    break;
                }
                case 2002:
                {
                    // createDeviceSubmitRequest does not set dt or applist, so those keys appear
                    // only if the caller set them on the model.
                    DeviceInfo deviceReq = (DeviceInfo) body;
                    bodyLoad.put("ckid", deviceReq.getCkId());
                    bodyLoad.put("dvid", deviceReq.getDvId());
                    bodyLoad.put("ver", deviceReq.getVer());
                    bodyLoad.put("osv", deviceReq.getOsv());
                    bodyLoad.put("dt", deviceReq.getDt());
                    bodyLoad.put("dtn", deviceReq.getDtn());
                    bodyLoad.put("sr", deviceReq.getSr());
                    bodyLoad.put("cc", deviceReq.getCc());
                    bodyLoad.put("lang", deviceReq.getLang());
                    bodyLoad.put("mac", deviceReq.getMac());
                    bodyLoad.put("imei", deviceReq.getImei());
                    bodyLoad.put("imsi", deviceReq.getImsi());
                    bodyLoad.put("brand", deviceReq.getBrand());
                    bodyLoad.put("sim", deviceReq.getSim());
                    bodyLoad.put("net", deviceReq.getNet());
                    List<AppVersionInfo> applist = deviceReq.getAppList();
                    if (null != applist && applist.size() > 0)
                    {
                        JSONArray appListMsg = new JSONArray();
                        // Each entry is an object of four string fields, e.g.
                        // [{"appid":…,"gamever":…,"channel":…,"pkg":…}].
                        for (int j = 0; j < applist.size(); j++)
                        {
                            AppVersionInfo app = applist.get(j);
                            JSONObject appJson = new JSONObject();
                            appJson.put("appid", app.getAppId());
                            appJson.put("gamever", app.getGamever());
                            appJson.put("channel", app.getChannel());
                            appJson.put("pkg", app.getPkg());
                            appListMsg.put(appJson);
                        }
                        bodyLoad.put("applist", appListMsg);
                    }
                    else
                    {
                        // As with tags, a null or empty app list leaves applist out of the body.
                        bodyLoad.put("applist", null);
                    }
                    break;
                }
                case 1005:
                {
                    AliasInfo aliasReq = (AliasInfo) body;
                    bodyLoad.put("appid", aliasReq.getAppId());
                    bodyLoad.put("pkg", aliasReq.getPkg());
                    String alias = aliasReq.getAlias();
                    // Unlike tags, a null alias is sent as "", so the alias key is always present
                    // in a 1005 body.
                    alias = (null == alias) ? "" : alias;
                    bodyLoad.put("alias", alias);
                    break;
                }
                case 1006:
                {
                    MsgReceipt msgReq = (MsgReceipt) body;
                    bodyLoad.put("ret_code", msgReq.getRetCode());
                    bodyLoad.put("ret_msg", msgReq.getRetMsg());
                    bodyLoad.put("appid", msgReq.getAppId());
                    bodyLoad.put("context", msgReq.getContext());
                    // msgid is nested in a msg object, e.g. {"ret_code":0,…,"msg":{"msgid":"m1"}},
                    // the same nesting that parseBody reads for 1006.
                    JSONObject msgItem = new JSONObject();
                    msgItem.put("msgid", msgReq.getMsgId());
                    bodyLoad.put("msg", msgItem);
                    break;
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return bodyLoad.toString();
    }

    /**
     * Echoes appid, pkg, msgid and appmsg from a received PushMessage, with context, title and msg
     * sent as empty strings. Any other cmdType gives "{}", and a body that is not a PushMessage is
     * caught, which also leaves "{}".
     */
    public static String generateResponse(int cmdType, Object body)
    {
        JSONObject bodyLoad = new JSONObject();
        switch (cmdType)
        {
            case 1006:
            {
                try{
                    PushMessage pushMsg = (PushMessage) body;
                    bodyLoad.put("appid", pushMsg.getAppId());
                    bodyLoad.put("pkg", pushMsg.getPkg());
                    bodyLoad.put("context", "");
                    JSONObject msgItem = new JSONObject();
                    msgItem.put("msgid", pushMsg.getMsgId());
                    JSONObject msgCont = new JSONObject();
                    msgCont.put("title", "");
                    msgCont.put("msg", "");
                    msgCont.put("appmsg", pushMsg.getAppmsg());
                    msgItem.put("content", msgCont);
                    bodyLoad.put("msg", msgItem);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            }

        }
        // Logged through Log.d directly, so it is written even while PushLog debug mode is off.
        Log.d("ccc", "CCPackageMethod.generateResponse " + bodyLoad.toString());
        return bodyLoad.toString();
    }

    /**
     * Returns the response object for cmdType. It returns null for an unknown type, or when body
     * is not valid JSON.
     */
    public static Object parseBody(int cmdType, String body)
    {
        try
        {
            // A body that parses but holds a value of the wrong type also ends in the outer catch
            // and returns null, in every case except 1001, which has its own catch.
            JSONObject keyJson = new JSONObject(body);
            switch (cmdType)
            {
                case 1001:
                    ServiceConfigResult configResult = new ServiceConfigResult();
                    // Because of this inner catch, a bad field still returns the partly filled
                    // result. For example, a non-numeric interval leaves retCode and retMsg set
                    // but interval, timeout and retrys unset.
                    try {
                        // Missing keys fall back to -1 for ret_code, "" for strings and 0 for
                        // strategy numbers; the other cases repeat these defaults.
                        configResult.setRetCode(keyJson.has("ret_code") ? keyJson.getInt("ret_code") : -1);
                        configResult.setRetMsg(keyJson.has("ret_msg") ? keyJson.getString("ret_msg") : "");
                        // Without a strategy object the three timing fields keep the model's own
                        // defaults rather than 0.
                        if(keyJson.has("strategy"))
                        {
                            JSONObject strategyBody = keyJson.getJSONObject("strategy");
                            configResult.setInterval(strategyBody.has("interval") ? strategyBody.getInt("interval") : 0);
                            configResult.setTimeout(strategyBody.has("timeout") ? strategyBody.getInt("timeout") : 0);
                            configResult.setRetrys(strategyBody.has("retrys") ? strategyBody.getInt("retrys") : 0);
                        }
                        return configResult;
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    return configResult;
                case 1004:
                    TagResult tagResult = new TagResult();
                    tagResult.setRetCode(keyJson.has("ret_code") ? keyJson.getInt("ret_code") : -1);
                    tagResult.setRetMsg(keyJson.has("ret_msg") ? keyJson.getString("ret_msg") : "");
                    tagResult.setAppId(keyJson.has("appid") ? keyJson.getString("appid") : "");
                    tagResult.setCmd(keyJson.has("cmd") ? keyJson.getString("cmd") : "");
                    tagResult.setPkg(keyJson.has("pkg") ? keyJson.getString("pkg") : "");
                    // A missing or empty succeed_tags both give a null list, never an empty one; a
                    // value that is not an array throws, and the whole call returns null.
                    if(keyJson.has("succeed_tags"))
                    {
                        JSONArray jsonTags = keyJson.getJSONArray("succeed_tags");
                        if(null != jsonTags && jsonTags.length() > 0)
                        {
                            List<String> tags = new ArrayList<>();
                            for(int i=0;i < jsonTags.length();i++)
                            {
                                tags.add(jsonTags.getString(i));
                            }
                            tagResult.setSuccessTags(tags);
                        }else
                        {
                            tagResult.setSuccessTags(null);
                        }
                    }else
                    {
                        tagResult.setSuccessTags(null);
                    }

                    // failed_tags follows the same rules as succeed_tags.
                    if(keyJson.has("failed_tags"))
                    {
                        JSONArray jsonFailTags = keyJson.getJSONArray("failed_tags");
                        if(null != jsonFailTags && jsonFailTags.length() > 0)
                        {
                            List<String> failTags = new ArrayList<>();
                            for(int i=0;i < jsonFailTags.length();i++)
                            {
                                failTags.add(jsonFailTags.getString(i));
                            }
                            tagResult.setFailTags(failTags);
                        }else
                        {
                            tagResult.setFailTags(null);
                        }
                    }else
                    {
                        tagResult.setFailTags(null);
                    }
                    return tagResult;
                case 2002:
                    BaseResponse deviceRes = new BaseResponse();
                    // ret_code and ret_msg are copied only as a pair. If either is missing,
                    // neither is set and BaseResponse keeps its own defaults instead of the -1
                    // fallback used elsewhere.
                    if (keyJson.has("ret_code") && keyJson.has("ret_msg"))
                    {
                        deviceRes.setRetCode(keyJson.getInt("ret_code"));
                        deviceRes.setRetMsg(keyJson.getString("ret_msg"));
                    }
                    return deviceRes;
                case 1003:
                    ActionResponse actionRes = new ActionResponse();
                    // action is echoed back as a string, "" when the reply omits it.
                    actionRes.setRetCode(keyJson.has("ret_code") ? keyJson.getInt("ret_code") : -1);
                    actionRes.setRetMsg(keyJson.has("ret_msg") ? keyJson.getString("ret_msg") : "");
                    actionRes.setAppId(keyJson.has("appid") ? keyJson.getString("appid") : "");
                    actionRes.setPkg(keyJson.has("pkg") ? keyJson.getString("pkg") : "");
                    actionRes.setAction(keyJson.has("action") ? keyJson.getString("action") : "");
                    return actionRes;
                case 1005:
                    AliasResponse aliasRes = new AliasResponse();
                    aliasRes.setRetCode(keyJson.has("ret_code") ? keyJson.getInt("ret_code") : -1);
                    aliasRes.setRetMsg(keyJson.has("ret_msg") ? keyJson.getString("ret_msg") : "");
                    aliasRes.setAppId(keyJson.has("appid") ? keyJson.getString("appid") : "");
                    aliasRes.setAlias(keyJson.has("alias") ? keyJson.getString("alias") : "");
                    aliasRes.setPkg(keyJson.has("pkg") ? keyJson.getString("pkg") : "");
                    return aliasRes;
                // Same strategy parsing as 1001 but without the inner catch, so a malformed
                // strategy makes the call return null instead of a partial result.
                case 1002:
                    ServiceConfigResponse initRes = new ServiceConfigResponse();
                    initRes.setRetCode(keyJson.has("ret_code") ? keyJson.getInt("ret_code") : -1);
                    initRes.setRetMsg(keyJson.has("ret_msg") ? keyJson.getString("ret_msg") : "");
                    if(keyJson.has("strategy"))
                    {
                        JSONObject strategyBody = keyJson.getJSONObject("strategy");
                        initRes.setInterval(strategyBody.has("interval") ? strategyBody.getInt("interval") : 0);
                        initRes.setTimeout(strategyBody.has("timeout") ? strategyBody.getInt("timeout") : 0);
                        initRes.setRetrys(strategyBody.has("retrys") ? strategyBody.getInt("retrys") : 0);
                    }
                    return initRes;
                case 1006:
                    PushMessage msgDeliver = new PushMessage();
                    msgDeliver.setAppId(keyJson.has("appid")?keyJson.getString("appid"):"");
                    msgDeliver.setContext(keyJson.has("context")?keyJson.getString("context"):"");
                    msgDeliver.setPkg(keyJson.has("pkg")?keyJson.getString("pkg"):"");
                    // Everything below, options included, is read only when msg is present; a
                    // reply without msg returns just appid, context and pkg.
                    if(keyJson.has("msg"))
                    {
                        JSONObject msgItem = keyJson.getJSONObject("msg");
                        // A msg without content keeps title, msg and appmsg at PushMessage's
                        // defaults rather than "".
                        msgDeliver.setMsgId(msgItem.has("msgid")?msgItem.getString("msgid"):"");
                        if(msgItem.has("content"))
                        {
                            JSONObject msgContent = msgItem.getJSONObject("content");
                            msgDeliver.setTitle(msgContent.has("title")?msgContent.getString("title"):"");
                            msgDeliver.setMsg(msgContent.has("msg")?msgContent.getString("msg"):"");
                            msgDeliver.setAppmsg(msgContent.has("appmsg")?msgContent.getString("appmsg"):"");
                        }
                        // These defaults hold unless options changes them: no custom alert, and
                        // alertDelete true. Silent, icon and click fields are left as PushMessage
                        // has them.
                        msgDeliver.setCustomAlert(false);
                        msgDeliver.setAlertDelete(true);
                        if(keyJson.has("options")){
                            // options may hold a JSON object or a string containing JSON.
                            // getString returns its text in both cases, and that text is parsed
                            // again; the body parameter is only reused as a holder for it.
                            body = keyJson.getString("options");
                            JSONObject optionsItem = new JSONObject(body);
                            // A debug entry ends parsing here, so icon, on_click and alert are
                            // skipped even when present. Silent is true only for flag "silent" and
                            // is left unset when there is no flag.
                            if(optionsItem.has("debug")){
                                JSONObject debugItem = optionsItem.getJSONObject("debug");
                                if(debugItem.has("flag")){
                                    boolean isSil = "silent".equals(debugItem.getString("flag")) ? true:false;
                                    msgDeliver.setSilent(isSil);
                                }
                                return msgDeliver;
                            }

                            if(optionsItem.has("icon")){
                                String icUrl = optionsItem.getString("icon");
                                // An icon key with an empty value sets no icon and only logs an
                                // error.
                                if(!TextUtils.isEmpty(icUrl))
                                {
                                    msgDeliver.setIconUrl(icUrl);
                                }else
                                {
                                    PushLog.e(msgDeliver.getMsgId() + ", notifitation push has icon, but icon is empty.");
                                }

                            }
                            if(optionsItem.has("on_click")){
                                JSONObject onClickItem = optionsItem.getJSONObject("on_click");
                                // Only the open_url action is read from on_click; other keys
                                // inside it are ignored.
                                if(onClickItem.has("open_url"))
                                {
                                    JSONObject openUrlItem = onClickItem.getJSONObject("open_url");
                                    if(openUrlItem.has("url"))
                                    {
                                        msgDeliver.setOnClickUrl(openUrlItem.getString("url"));
                                    }
                                    if(openUrlItem.has("confirm"))
                                    {
                                        // confirm is true only for the exact string "yes".
                                        boolean isConfir = "yes".equals(openUrlItem.getString("confirm")) ? true:false;
                                        msgDeliver.setOnClickConfirm(isConfir);
                                    }
                                }
                            }
                            // Any alert object turns on custom alert handling. Inside it, sound
                            // and vibrate default to true when absent and are otherwise true only
                            // for "yes", while delete is false only for "no". For example,
                            // {"alert":{"sound":"no"}} gives sound false, vibrate true and delete
                            // true.
                            if(optionsItem.has("alert")){
                                msgDeliver.setCustomAlert(true);
                                JSONObject alertItem = optionsItem.getJSONObject("alert");
                                if(alertItem.has("sound"))
                                {
                                    msgDeliver.setAlertSound("yes".equals(alertItem.getString("sound")));
                                }else
                                {
                                    msgDeliver.setAlertSound(true);
                                }
                                if(alertItem.has("vibrate"))
                                {
                                    msgDeliver.setAlertVibrate("yes".equals(alertItem.getString("vibrate")));
                                }else
                                {
                                    msgDeliver.setAlertVibrate(true);
                                }
                                if(alertItem.has("delete"))
                                {
                                    boolean isDelete = "no".equals(alertItem.getString("delete")) ? false:true;
                                    msgDeliver.setAlertDelete(isDelete);
                                }else
                                {
                                    msgDeliver.setAlertDelete(true);
                                }
                            }
                        }

                    }
                    return msgDeliver;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

}
