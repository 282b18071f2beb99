/*
 * Holds the app's custom permission names as string constants.
 */
package com.zalrelix;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.zalrelix.permission.JPUSH_MESSAGE";
        public static final String RECEIVE_MSG = "com.zalrelix.permission.RECEIVE_MSG";
    }
}
