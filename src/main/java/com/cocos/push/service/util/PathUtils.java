package com.cocos.push.service.util;

import android.content.Context;

import java.io.File;

public class PathUtils
{
    /**
     * The app's private files folder, under which the push cache (joyCache/push) is made.
     */
    public static String getWriteablePath(Context context)
    {
        File base = context.getApplicationContext().getFilesDir();
        new File(base, "joyCache/push").mkdirs();
        return base.getAbsolutePath();
    }
}
