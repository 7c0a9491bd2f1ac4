/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): a call state change; the state is read with Call.getInfo.
 */
package org.pjsip.pjsua2;

public class OnCallStateParam {
}
