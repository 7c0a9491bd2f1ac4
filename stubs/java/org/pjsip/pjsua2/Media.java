/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): a media port of the conference bridge. Sound devices and the bridge are a plain stand-in: they
 * let the code run and carry no audio.
 */
package org.pjsip.pjsua2;

public class Media {
}
