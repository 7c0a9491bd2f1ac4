/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): an SDP body; nothing reads it.
 */
package org.pjsip.pjsua2;

public class SdpSession {
}
