/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): list of ints.
 */
package org.pjsip.pjsua2;

public class IntVector extends java.util.ArrayList<Integer> {
}
