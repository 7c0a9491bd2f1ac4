/*
 * A WebRTC SurfaceViewRenderer that adds nothing, so it offers only the two standard view
 * constructors.
 */
package com.valdario.media.view;

import android.content.Context;
import android.util.AttributeSet;

import org.webrtc.SurfaceViewRenderer;

public class SMSurfaceViewRenderer extends SurfaceViewRenderer
{
    public SMSurfaceViewRenderer(Context context) {
        super(context);
    }

    public SMSurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
