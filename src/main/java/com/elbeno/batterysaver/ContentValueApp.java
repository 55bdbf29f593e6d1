/*
 * Holds two ad unit ID strings, general and interstitial, in public, non-final static fields.
 */
package com.elbeno.batterysaver;

public class ContentValueApp {
    public static String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String AD_UNIT_ID_INTERSTITIAL = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
}
