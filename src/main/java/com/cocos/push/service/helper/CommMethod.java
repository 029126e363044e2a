/*
 * Static helpers for the push service. They read this app's manifest meta-data and package info,
 * look up other packages, and collect device, locale and telephony values. They inspect running
 * processes and services through ActivityManager, and validate alias, tag, silent-time and
 * local-timer parameters. Most lookups catch exceptions and fall back to "", -1, null or false, so
 * callers get a value rather than an exception. getCkid walks a chain of device identifiers and
 * stores a random one as the last resort. createIntent uses getServiceRunning to aim the service
 * intent at whichever package already hosts the push service.
 */
package com.cocos.push.service.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class CommMethod
{

    /**
     * Renders the drawable at its intrinsic size into a new bitmap. Returns null when either size
     * is not positive, since drawables without an intrinsic size report -1, or when creating or
     * drawing throws.
     */
    private static Bitmap drawableToBitmap(Drawable drawable)
    {
        // 取 drawable 的长宽
        Bitmap bitmap = null;
        try
        {
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();

            // Both sizes must be positive for createBitmap. The config is RGB_565 without alpha
            // only when the drawable reports PixelFormat.OPAQUE; otherwise it is ARGB_8888.
            if (w > 0 && h > 0)
            {
                // 取 drawable 的颜色格式
                Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565;
                // 建立对应 bitmap
                bitmap = Bitmap.createBitmap(w, h, config);
                // 建立对应 bitmap 的画布
                Canvas canvas = new Canvas(bitmap);
                // Bounds must be set before draw, or the drawable paints into its default
                // zero-size bounds and the bitmap stays blank.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                drawable.draw(canvas);
                // 把 drawable 内容画到画布中
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Looks for a running CCPushService in any package and targets the "cocos.push.service" intent
     * at that package. If none runs, it falls back to the caller's own package.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent("cocos.push.service");
        String pkg = getServiceRunning(context, "com.cocos.push.service.CCPushService");
        PushLog.d("CommMethod.createIntent getServiceRunning pkg=" + pkg);
        if (pkg == null) {
            pkg = context.getPackageName();
        }
        PushLog.d("CommMethod.createIntent pkg=" + pkg);
        intent.setPackage(pkg);
        return intent;
    }

    /**
     * Returns the class name of the first launcher activity of pkg. Returns "" when pkg is unknown
     * or has no launcher activity, because next() on an empty list throws and is caught.
     */
    public static String getAppActivityByPkg(Context context, String pkg)
    {
        try
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(info.packageName);
            List<ResolveInfo> resolveinfoList = pm.queryIntentActivities(resolveIntent, 0);
            ResolveInfo resolveinfo = resolveinfoList.iterator().next();
            if (resolveinfo != null)
            {
                return resolveinfo.activityInfo.name;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads meta-data "cocos_cid" from this app's own manifest. A numeric value comes back in its
     * String.valueOf form; a missing key or missing meta-data gives "".
     */
    public static String getAppChannelFromManifest(Context context)
    {
        String str = "";
        try
        {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null)
            {
                Object object = ai.metaData.get("cocos_cid");
                if (object != null)
                {
                    str = String.valueOf(object);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Returns pkg's application icon as a bitmap. Returns null for an empty or unknown pkg, or for
     * an icon without an intrinsic size.
     */
    public static Bitmap getAppIcon(Context context, String pkg)
    {
        if (!TextUtils.isEmpty(pkg))
        {
            try
            {
                return drawableToBitmap(context.getApplicationContext().getPackageManager().getApplicationIcon(pkg));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads the appId cached in the push preferences rather than the manifest value. Gives "" when
     * unset or when reading fails.
     */
    public static String getAppId(Context context)
    {

        String appId = "";
        try
        {
            appId = PushPreferences.getSP(context).getString("appId", "");
        }
        catch (Exception e)
        {
            PushLog.d("CCCommMethod.getAppId null");
        }
        return appId;
    }

    /**
     * Same lookup as getAppChannelFromManifest, but for the "cocos_aid" key.
     */
    public static String getAppIdFromManifest(Context context)
    {
        String str = "";
        try
        {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null)
            {
                Object object = ai.metaData.get("cocos_aid");
                if (object != null)
                {
                    str = String.valueOf(object);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Passes the context's own package name through PackageManager. Gives "" only if that lookup
     * throws.
     */
    public static String getAppPackageName(Context context)
    {
        String packageName = "";
        try
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            packageName = info.packageName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * -1 signals that the package lookup failed.
     */
    public static int getAppVersionCode(Context context)
    {
        int versionCode = -1;
        try
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * PackageInfo.versionName can be null when the manifest sets none. "" is returned only when
     * the lookup throws.
     */
    public static String getAppVersionName(Context context)
    {
        String versionName = "";
        try
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Reads the channel cached in the push preferences. Gives "" when unset or when reading fails.
     */
    public static String getChannel(Context context)
    {

        String channel = "";
        try
        {
            channel = PushPreferences.getSP(context).getString("channel", "");
        }
        catch (Exception e)
        {
            PushLog.d("CCCommMethod.getChannel null");
        }
        return channel;
    }

    /**
     * Builds a device key by fallback, moving on whenever a source gives null or "". The order is
     * ANDROID_ID, then the telephony device id, then the Wi-Fi MAC, then Build.SERIAL on API 9 and
     * up, and otherwise a random key kept in the "Joy" preferences. Unlike most helpers here,
     * nothing is caught, so an exception from any of these system calls reaches the caller.
     */
    @SuppressLint("NewApi")
    public static String getCkid(Context context) {
        String ckid = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
        if (ckid == null || "".equals(ckid)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null)
                ckid = telephonyManager.getDeviceId();
            if (ckid == null || "".equals(ckid)) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                ckid = wifiInfo.getMacAddress();
                if (ckid == null || "".equals(ckid)) {
                    if (Build.VERSION.SDK_INT >= 9) {
                        ckid = Build.SERIAL;
                    } else {
                        // The last fallback is "EMULATOR" followed by 32 random characters. It is
                        // created once and read back from the "ckid" preference on later calls.
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("EMULATOR");
                        SharedPreferences sp = context.getSharedPreferences("Joy", Context.MODE_PRIVATE);
                        String temp = sp.getString("ckid", null);
                        if (temp == null || temp.equals(""))
                        {
                            for (int i = 0; i < 32; i++) {
                                // (int)(Math.random() * 100) gives 0..99, and % 30 maps that to
                                // 0..29. So only the first 30 characters of the string can be
                                // picked; for example, 0.734 gives 73 % 30 = 13.
                                int randomid = (int) (Math.random() * 100) % 30;
                                String singleid = "1234567890abcdefghijklmnopqrstuvw".charAt(randomid) + "";
                                buffer.append(singleid);
                            }

                            temp = buffer.toString();
                            Editor editor = sp.edit();
                            editor.putString("ckid", temp);
                            // commit() writes synchronously, so the stored key is already there
                            // for the next call.
                            editor.commit();
                        }
                        ckid = temp;
                    }
                }
            }
        }
        return ckid;
    }

    /**
     * Country of the current configuration locale. It is itself "" when the locale has no country,
     * and "" on failure.
     */
    public static String getCountryCode(Context context)
    {
        String countryCode = "";
        try
        {
            countryCode = context.getResources().getConfiguration().locale.getCountry();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return countryCode;
    }

    /**
     * Returns "height,width" in pixels of the default display, height first, e.g. "1920,1080".
     * Nothing is caught here.
     */
    public static String getDisplayPixels(Context context)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        return new StringBuilder(String.valueOf(dm.heightPixels)).append(",")
                .append(String.valueOf(dm.widthPixels)).toString();
    }

    public static String getDvid(Context context)
    {
        return DeviceIdManager.getInstance().getUniqId(context);
    }

    /**
     * Returns null when there is no TelephonyManager or the system reports no id, but "" when the
     * call throws. Callers must handle both.
     */
    public static String getIMEI(Context context)
    {
        String imei = null;
        try
        {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null)
            {
                imei = telephonyManager.getDeviceId();
            }
        }
        catch (Exception e)
        {
            imei = "";
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * A null subscriber id from the system passes through unchanged. "" is returned when there is
     * no TelephonyManager or the call throws.
     */
    public static String getIMSI(Context context)
    {

        try
        {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null)
            {
                return telephonyManager.getSubscriberId();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    public static String getLanguageCode(Context context)
    {
        String languageCode = "";
        try
        {
            languageCode = context.getResources().getConfiguration().locale.getLanguage();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return languageCode;
    }

    /**
     * Needs ACCESS_WIFI_STATE; without it, or without connection info, the result is "".
     */
    public static String getMacAddress(Context context)
    {
        String macAddr = "";
        try
        {
            if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED)
            {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wi = wifiManager.getConnectionInfo();
                if (wi != null)
                {
                    macAddr = wi.getMacAddress();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Strips the colons, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff". A null MAC becomes "".
        return macAddr == null ? "" : macAddr.replaceAll(":", "");
    }

    public static String getManufacturer(Context context)
    {
        String manufacturer = "";
        try
        {
            manufacturer = Build.MANUFACTURER;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return manufacturer;
    }

    /**
     * Returns the user-visible label of pkg cast to String. An empty pkg, an unknown package or
     * any failure, including the cast, gives "".
     */
    public static String getNameByPackage(Context context, String pkg)
    {

        if (!TextUtils.isEmpty(pkg))
        {
            try
            {
                PackageManager pm = context.getApplicationContext().getPackageManager();

                return (String) pm.getApplicationLabel(pm.getApplicationInfo(pkg,
                        PackageManager.GET_META_DATA));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static String getOSVersionName(Context context)
    {
        String versionName = "";
        try
        {
            versionName = Build.VERSION.RELEASE;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getPhoneModel(Context context)
    {
        String model = "";
        try
        {
            model = Build.MODEL;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Classifies the SIM by subscriber id prefix: "46000", "46002" or "46007" give "1", "46001"
     * gives "2", and "46003" gives "3". Any other prefix, a missing id or a failure gives "".
     */
    public static String getProviders(Context context)
    {
        String carrier = "";
        try
        {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String providers = null;
            if (telephonyManager != null)
            {
                providers = telephonyManager.getSubscriberId();
            }
            if (providers != null)
            {
                if (providers.startsWith("46002") || providers.startsWith("46000")
                        || providers.startsWith("46007"))
                {
                    return "1";
                }
                if (providers.startsWith("46001"))
                {
                    return "2";
                }
                if (providers.startsWith("46003"))
                {
                    return "3";
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return carrier;
    }

    /**
     * Scans up to 1000 running services and returns the package of the first whose class name
     * equals serviceClassName, or null if none does. Unlike most helpers here, failures are not
     * caught.
     */
    public static String getServiceRunning(Context context, String serviceClassName) {
        String pkg = null;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningServiceInfo> runningServiceInfos = (ArrayList<ActivityManager.RunningServiceInfo>) activityManager
                .getRunningServices(1000);
        for (int i = 0; i < runningServiceInfos.size(); i++) {
            if(runningServiceInfos.get(i).service.getClassName().toString()
                    .equals(serviceClassName)){
                pkg = runningServiceInfos.get(i).service.getPackageName();
                break;
            }
        }
        return pkg;
    }

    /**
     * True if any of the first 100 running services lives in this process under a class other than
     * serviceClassName. For example, if this process hosts serviceClassName plus one other
     * service, that other service makes the result true.
     */
    public static boolean hasOtherServiceRuninMyPid(Context context, String serviceClassName) {
        boolean ret = false;
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningServiceInfo> serviceList = activityManager.getRunningServices(100);
        for (int i = 0; i < serviceList.size(); i++) {
            RunningServiceInfo serviceInfo = serviceList.get(i);
            if (serviceInfo.pid == Process.myPid()) {
                if (!TextUtils.equals(serviceInfo.service.getClassName(), serviceClassName)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Valid means non-empty, at most 32 UTF-8 bytes, and only ASCII letters, digits, underscore
     * and CJK ideographs from the two listed ranges. Each such ideograph takes 3 bytes, so 10 of
     * them (30 bytes) pass and 11 (33 bytes) fail.
     */
    public static boolean isAliasParamValid(String alias) {
        boolean valid = false;
        if (!TextUtils.isEmpty(alias)) {
            int byteMaxLen = 32;
            int byteLen = 0;
            try {
                byteLen = alias.getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            if (byteLen <= byteMaxLen) {
                if (Pattern.compile("^[a-zA-Z_0-9\\u4E00-\\u9FA5\\uF900-\\uFA2D]+$").matcher(alias).matches()) {
                    valid = true;
                }
            }
        }
        return valid;
    }

    /**
     * Valid when timestamp is later than now in epoch milliseconds, s is non-empty, and
     * customparam and s are each at most 100 UTF-8 bytes. An empty customparam is accepted. A null
     * customparam throws a NullPointerException, which the outer catch turns into false.
     */
    public static boolean isLocalTimerParamValid(long timestamp, String customparam, String s) {
        boolean valid = false;
        try {
            long currentTime = new Date().getTime();
            if (timestamp > currentTime && !TextUtils.isEmpty(s)) {
                int byteMaxCustomParam = 100;
                int byteMaxS = 100;
                int byteLenCustomParam = 0;
                int byteLenS = 0;
                try {
                    byteLenCustomParam = customparam.getBytes("utf-8").length;
                } catch (UnsupportedEncodingException e1) {
                    // Falls back to the char count if the encoding were unsupported.
                    byteLenCustomParam = customparam.length();
                    e1.printStackTrace();
                }

                try {
                    byteLenS = s.getBytes("utf-8").length;
                } catch (UnsupportedEncodingException e1) {
                    byteLenS = s.length();
                    e1.printStackTrace();
                }

                if (byteLenCustomParam <= byteMaxCustomParam && byteLenS <= byteMaxS) {
                    valid = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valid;
    }

    /**
     * Compares pkg with the package of the top activity in the most recent task. Gives false for
     * an empty pkg, no tasks or any failure. Since API 21, getRunningTasks may report only the
     * caller's own tasks.
     */
    public static boolean isPackageInForeground(Context context, String pkg) {
        boolean inForeground = false;
        if (!TextUtils.isEmpty(pkg)) {
            String currentPkg = "";
            try {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> runingTask = activityManager.getRunningTasks(1);
                currentPkg = runingTask.get(0).topActivity.getPackageName();
                if (pkg.equals(currentPkg)) {
                    inForeground = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return inForeground;
    }

    /**
     * Gives false for an empty pkg or any failure.
     */
    public static boolean isPackageInstalled(Context context, String pkg)
    {
        boolean result = false;

        if (!TextUtils.isEmpty(pkg))
        {
            try
            {
                PackageManager p = context.getPackageManager();

                PackageInfo info = p.getPackageInfo(pkg, 0);
                if (info != null)
                {
                    result = true;
                }
            }
            catch (NameNotFoundException e)
            {

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * True if pkgName is in the package list of any running process whose name does not contain
     * "cocos.push.service". A process hosting only the push service therefore does not count.
     */
    public static boolean isPackageRunning(Context context, String pkgName) {
        boolean running = false;
        if (!TextUtils.isEmpty(pkgName)) {
            try {
                ActivityManager activityManager =
                        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

                List<RunningAppProcessInfo> runingProcess =
                        activityManager.getRunningAppProcesses();

                for (RunningAppProcessInfo processInfo : runingProcess) {

                    String[] pkgNameList = processInfo.pkgList;

                    for (int j = 0; j < pkgNameList.length; j++) {
                        String pn = pkgNameList[j];
                        if (pkgName.equals(pn)
                                && !processInfo.processName.contains("cocos.push.service")) {
                            running = true;
                            // This break leaves only the inner loop. Later processes are still
                            // scanned but cannot turn the result back to false.
                            break;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return running;
    }

    /**
     * Accepts hours 0..23 and minutes 0..59 where the end h2:m2 is strictly after the start h1:m1
     * on the same day. For example, 22:00 to 07:00 and 08:30 to 08:30 are rejected, while 08:30 to
     * 08:31 passes.
     */
    public static boolean isSilentTimeParamValid(int h1, int m1, int h2, int m2) {
        if (h1 >= 0 && h1 <= 23 && h2 >= 0 && h2 <= 23 && m1 >= 0 && m1 <= 59 && m2 >= 0 && m2 <= 59) {
            if (h2 > h1 || (h2 == h1 && m2 > m1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rules as isAliasParamValid but with a 40-byte limit. That allows up to 13 CJK
     * ideographs (39 bytes).
     */
    public static boolean isTagParamValid(String tag) {
        boolean valid = false;
        if (!TextUtils.isEmpty(tag)) {
            int byteMaxLen = 40;
            int byteLen = 0;
            try {
                byteLen = tag.getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            if (byteLen <= byteMaxLen) {
                if (Pattern.compile("^[a-zA-Z_0-9\\u4E00-\\u9FA5\\uF900-\\uFA2D]+$").matcher(tag).matches()) {
                    valid = true;
                }
            }
        }
        return valid;
    }

    /**
     * Looks for the "com.valnetec.push.service" class and stops it through the "coco.push.service"
     * action. The result is true whenever the scan finishes, even if nothing was stopped; false
     * only on an exception.
     */
    public static boolean stopOldPushService(Context context) {
        boolean result = false;
        try {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service. The break means only the first
            // matching service is stopped.
            for (RunningServiceInfo serviceInfo : activityManager
                    .getRunningServices(Integer.MAX_VALUE)) {
                if (serviceInfo.service.getClassName().toString()
                        .equals("com.valnetec.push.service.CCPushService")) {
                    // setComponent addresses the exact running service, so the action string does
                    // not decide which service is stopped.
                    context.stopService(new Intent("coco.push.service").setComponent(serviceInfo.service));
                    PushLog.d("CCCommMethod.stopOldPushService() old push is running");
                    break;
                }
            }
            result = true;
        } catch (Exception e) {

        }
        PushLog.d("CCCommMethod.stopOldPushService() stopService ret=" + result);
        return result;
    }

}
