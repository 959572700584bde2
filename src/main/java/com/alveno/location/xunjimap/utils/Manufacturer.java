/*
 * Holds device manufacturer name strings for two phone makers.
 */
package com.alveno.location.xunjimap.utils;

public class Manufacturer {
    public static final String MEIZU = "Meizu";
    public static final String XIAOMI = "Xiaomi";
}
