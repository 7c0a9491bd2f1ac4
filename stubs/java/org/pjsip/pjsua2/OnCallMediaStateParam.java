/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): a call media change; the media are read with Call.getInfo.
 */
package org.pjsip.pjsua2;

public class OnCallMediaStateParam {
}
