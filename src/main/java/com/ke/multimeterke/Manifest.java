package com.ke.multimeterke;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name string; it must match the permission declared in the app manifest.
         */
        public static final String JPUSH_MESSAGE = "com.ke.com.permission.JPUSH_MESSAGE";
    }
}
