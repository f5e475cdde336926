/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.telsario.huanreader;

public final class Manifest {
    public static final class permission {
        public static final String huanreader="getui.permission.GetuiService.com.hzpz.huanreader";
    }
}
