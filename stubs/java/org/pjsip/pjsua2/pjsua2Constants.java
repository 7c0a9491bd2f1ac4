/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): constants.
 */
package org.pjsip.pjsua2;

public interface pjsua2Constants {
    int INVALID_ID = -1;
}
