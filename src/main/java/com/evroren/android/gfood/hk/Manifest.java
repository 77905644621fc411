/*
 * Holds the custom permission name that guards this app's GCM broadcasts.
 */
package com.evroren.android.gfood.hk;

public final class Manifest {
    public static final class permission {
        /**
         * 用于保护本应用的GCM广播，只有持有该权限的接收者才能收到GCM消息。
        */
        public static final String C2D_MESSAGE="com.evroren.android.gfood.hk.permission.C2D_MESSAGE";
    }
}
