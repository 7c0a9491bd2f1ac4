/*
 * App-wide settings; BASE_URL starts empty and is overwritten by SIPHelper.saveData.
 */
package com.obrito.sipapp;

public final class Constants {

    public static final String PRISONS_URL = "https://api.prisons.example:9528/campus/system/app/";
    public static final long EXIT_TIME = 2000;
    public static final boolean CACHE_IN_SP = true;
    public static final boolean LOG_ENABLE = true;

    public static String BASE_URL = "";

}
