/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): media types of an SDP m-line.
 */
package org.pjsip.pjsua2;

public enum pjmedia_type {
    PJMEDIA_TYPE_NONE,
    PJMEDIA_TYPE_AUDIO,
    PJMEDIA_TYPE_VIDEO
}
