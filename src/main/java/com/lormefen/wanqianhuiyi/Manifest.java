/*
 * Exposes one permission name as a compile-time string constant.
 */
package com.lormefen.wanqianhuiyi;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.jalrito.memories.permission.C2D_MESSAGE";
    }
}
