/*
 * Holds one custom permission name as a string constant.
 */
package com.zalmevia.shop;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.zalmevia.shop.permission.JPUSH_MESSAGE";
    }
}
