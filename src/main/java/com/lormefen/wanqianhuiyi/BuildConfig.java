package com.lormefen.wanqianhuiyi;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
