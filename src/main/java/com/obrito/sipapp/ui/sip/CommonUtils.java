/*
 * Holds one static flag that MainActivity sets after a login click.
 */
package com.obrito.sipapp.ui.sip;

public class CommonUtils {
    public static boolean isMineClick = false;

}
